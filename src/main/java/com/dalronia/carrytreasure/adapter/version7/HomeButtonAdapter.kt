/*
 * Shows the home page's grid of menu buttons from a list of Advlist items, each with a 35dp icon,
 * a name and an optional badge. The badge shows a remote image from showtext if there is one, or
 * else a "new" or "hot" icon from the flags, and is hidden otherwise. Button id "35" then hides
 * its badge once today's sign tag for the current user is stored. Clicks are debounced and passed
 * to the listener given to the constructor.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.bean.Advlist
import com.dalronia.saleshelper.R

import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.OnItemClickListener
import unnamed.StringUtils

class HomeButtonAdapter(
    var context: Context, var listener: OnItemClickListener
) : RecyclerView.Adapter<HomeButtonAdapter.MyHolder>() {
    var adverts:List<Advlist>?=null
    class MyHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return adverts?.size?:0
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val advList = adverts?.get(position)
        // One pixel size is used for both width and height, so the icon is square.
        val iconSize = DensityUtil.dp2px(context,35f)
        ImageLoader.loadSized(advList?.getButtonpic(), R.color.background,  iconSize, iconSize, holder.itemView.findViewById(R.id.grid_item))
        holder.itemView.findViewById<TextView>(R.id.grid_name).text = advList?.getButtonname()
        // A non-empty showtext is loaded as the badge image and takes priority over the isnew and
        // ishot flags.
        if (!StringUtils.isEmptyOrNull(advList?.getShowtext())){
            holder.itemView.findViewById<ImageView>(R.id.btn_hot).visibility = View.VISIBLE
            ImageLoader.load(advList?.getShowtext(), holder.itemView.findViewById(R.id.btn_hot))
        }else {
            // isnew is checked before ishot, so an item flagged both gets the "new" icon; both
            // checks ignore case.
            if ("Y".equals(advList?.getIsnew(),true)){
                holder.itemView.findViewById<ImageView>(R.id.btn_hot).setImageResource(R.mipmap.home_yuanbtn_new)
                holder.itemView.findViewById<ImageView>(R.id.btn_hot).visibility = View.VISIBLE
            }else if ("Y".equals(advList?.getIshot(),true)){
                holder.itemView.findViewById<ImageView>(R.id.btn_hot).setImageResource(R.mipmap.home_live_hot)
                holder.itemView.findViewById<ImageView>(R.id.btn_hot).visibility = View.VISIBLE
            }else {
                holder.itemView.findViewById<ImageView>(R.id.btn_hot).visibility = View.GONE
            }
        }
        // Button "35": hide the badge once today's tag for the current user is stored
        if ("35" == advList?.getId()){
            if (!StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                val signTag = AppCacheStore.getSignTag()
                val userStamp = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd") + AppCacheStore.getUserId()
                if (signTag == userStamp) {
                    holder.itemView.findViewById<ImageView>(R.id.btn_hot).visibility = View.GONE
                }
            }
        }
        holder.itemView.setOnClickListener {
            onButtonClick(position,advList,it)
        }
    }

    private fun onButtonClick(position: Int, advList: Advlist?, view: View) {
        // A click that isFastClick reports as too soon is dropped.
        if (ClickUtils.isFastClick()) {
            return
        }

        // The listener gets the position and item captured when the row was bound.
        listener.onItemClick(position, advList!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.header_homepage_gridmenu, parent, false))
    }

    fun setData(advertList: List<Advlist>?) {
        this.adverts = advertList
        notifyDataSetChanged()
    }

    /**
     * Rebinds every row without changing the list, which also re-checks the sign tag for button
     * "35".
     */
    fun refresh() {
        notifyDataSetChanged()
    }

    /**
     * Ids equal positions, so an item's id changes if the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
