/*
 * Lists Team02Bean link entries; each row shows a name, an address and either a loaded icon or a
 * coloured initial. The adapter holds the item list by reference. Its Context must be a
 * TeamAddExternalLinkActivity, because a tap on a row passes that row's bean to the activity's
 * onItemEvent.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.team.TeamAddExternalLinkActivity
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.saleshelper.R
import unnamed.ApiConfig
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.StringUtils

class TeamAddExternalLinkAdapter(context: Context) : RecyclerView.Adapter<TeamAddExternalLinkAdapter.MyViewHolder>() {

    private var context : Context = context
    /**
     * addItems appends into this same list object, while setItems swaps the reference without
     * redrawing.
     */
    private var items : MutableList<Team02Bean>? = ArrayList()

    fun setItems(items : MutableList<Team02Bean>?){
        this.items=items
    }
    fun addItems(items : MutableList<Team02Bean>) {
        this.items?.addAll(items)
        notifyDataSetChanged()
    }
    fun replaceItems(items : MutableList<Team02Bean>) {
        this.items=items
        notifyDataSetChanged()
    }
    fun setContext(context: Context){
        this.context=context
    }
    fun getContext(): Context {
        return context
    }
    fun getItems():MutableList<Team02Bean>? = items
    fun getItemList():MutableList<Team02Bean>? = items


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_team_addexternallink, parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindLink(context,items?.get(position))
        // The click handler reads items at the position captured when this row was bound.
        holder.itemView.setOnClickListener{
           (context as TeamAddExternalLinkActivity).onItemEvent(items!![position])
        }
    }

    override fun getItemCount(): Int {
        // items must be non-null whenever RecyclerView asks for the count.
        return items!!.size
    }
    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Each call sets which of the two views is visible, so a recycled row never shows both the
         * icon and the initial.
         */
        fun bindLink(context: Context, info: Team02Bean?): Unit? {
            itemView.findViewById<TextView>(R.id.linkname).text = info?.nodename
            itemView.findViewById<TextView>(R.id.linkaddress).text = info?.desurl
            var pic = info?.nodepic
            // The method returns the value of this if expression, which is whatever the chosen
            // branch ends with.
            return if(!StringUtils.isEmptyOrNull(pic)){
                //显示头像
                itemView.findViewById<TextView>(R.id.team_link_nourl).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.linkicon).visibility = View.VISIBLE
                // A path that does not start with "http" gets the server base prepended, so
                // "img/a.png" becomes ApiConfig.baseUrl() + "img/a.png"; any other value is used
                // as is. The three size arguments are converted from dp to pixels for this device.
                ImageLoader.load(if (!pic!!.startsWith("http")) ApiConfig.baseUrl() + pic else pic,
                    R.drawable.team_image_default,DensityUtil.dpToPx(context,5f),DensityUtil.dpToPx(context,35f),DensityUtil.dpToPx(context,35f), itemView.findViewById(R.id.linkicon))
            }else{
                // 显示首字母
                itemView.findViewById<TextView>(R.id.team_link_nourl).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.linkicon).visibility = View.GONE
                if(!StringUtils.isEmptyOrNull(info?.nodename)){
                    // Shows only the first character, so a nodename of "Docs" gives "D".
                    itemView.findViewById<TextView>(R.id.team_link_nourl).text=info?.nodename?.substring(0,1)
                }
                // The match ignores case, so "#ff883d" also picks the first background. A null
                // color, or any value other than these two, gets the default background.
                var color : String?= info?.nodecolor
                if("#FF883D".equals(color, true)){
                    itemView.findViewById<TextView>(R.id.team_link_nourl)?.setBackgroundResource(R.drawable.team_link_nourl_ff883d)
                }else if("#18C195".equals(color, true)){
                    itemView.findViewById<TextView>(R.id.team_link_nourl)?.setBackgroundResource(R.drawable.team_link_nourl_18c195)
                }else{
                    itemView.findViewById<TextView>(R.id.team_link_nourl)?.setBackgroundResource(R.drawable.team_link_nourl_409efb)
                }
            }
        }
    }
}
