/*
 * Shows a list of Team02Bean rows, each with a rounded picture, a name and a switch icon whose
 * image follows the bean's isshow flag. The host context must be a CommonManageActivity. Tapping
 * the switch flips isshow between "Y" and "N" on the bean itself, then sends the node id and the
 * new flag to that activity's requestCloseOrOpen, then rebinds every row. setDataList replaces the
 * rows with a mutable copy and refreshes.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.team.CommonManageActivity
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_commonmanage.view.*
import unnamed.DensityUtil
import unnamed.ImageLoader

class CommonManageAdapter(var context: Context?) :
    RecyclerView.Adapter<CommonManageAdapter.MyViewHolder>() {
    /**
     * Starts as an empty list, so getItemCount returns 0 before setDataList is first called.
     */
    var beans: MutableList<Team02Bean>? = ArrayList()

    fun setDataList(list: List<Team02Bean>) {
        // toMutableList makes a new list, so later changes to the caller's list do not reach the
        // adapter.
        beans = list.toMutableList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_commonmanage, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return beans!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
        holder.bind(context, beans?.get(i), this)
    }

    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        fun bind(context: Context?, bean: Team02Bean?, adapter: CommonManageAdapter) {
            itemView.apply {
                ImageLoader.loadRoundImage(bean?.nodepic, R.drawable.team_image_default,
                    DensityUtil.dp2px(context,5f),
                    DensityUtil.dp2px(context,30f),
                    DensityUtil.dp2px(context,30f),nodepic)
                nodename.text = bean?.nodename
                // Read once at bind time. Every tap ends in notifyDataSetChanged, which rebinds
                // the row and reads the bean again before the next tap can use this value.
                val isss: String? = bean?.isshow
                // Only the exact string "Y" counts as shown. "N", null or any other value shows
                // the closed icon, and a tap on that row sends "Y".
                if ("Y" == isss) {
                    nodeswiper.setImageResource(R.drawable.user_set_open)
                } else {
                    nodeswiper.setImageResource(R.drawable.user_set_close)
                }
                nodeswiper.setOnClickListener {
                    if ("Y" == isss) {
                        // The bean changes before the request is made, so the rebind at the end
                        // shows the new state whatever the request does.
                        bean?.isshow = "N"
                        (context as CommonManageActivity).requestCloseOrOpen(bean?.nodeid, "N")
                    } else {
                        bean?.isshow = "Y"
                        (context as CommonManageActivity).requestCloseOrOpen(bean?.nodeid, "Y")
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
