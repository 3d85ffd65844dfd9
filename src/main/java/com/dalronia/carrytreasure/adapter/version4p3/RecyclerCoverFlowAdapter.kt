/*
 * Feeds a cover-flow style RecyclerView that scrolls as if endless. It reports Int.MAX_VALUE rows
 * and maps each position back onto the MasterClassList with a modulo. Each row loads a rounded
 * cover image and forwards taps to the OnItemClickListener given at construction.
 */
package com.dalronia.carrytreasure.adapter.version4p3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version4p3.LiveNew97Info
import com.dalronia.saleshelper.R
import unnamed.DensityUtils
import unnamed.ImageLoader

class RecyclerCoverFlowAdapter(
        var context: Context,
        var listener: OnItemClickListener
) :
        RecyclerView.Adapter<RecyclerCoverFlowAdapter.MyViewHolder>() {

     var items: MutableList<LiveNew97Info.MasterClassList>? = ArrayList()


    /**
     * Accepts null, which leaves every row without an image or click handler.
     */
    fun setData(list: MutableList<LiveNew97Info.MasterClassList>?) {
        this.items = list
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(
                context: Context,
                list: MutableList<LiveNew97Info.MasterClassList>?,
                i: Int,
                listener: OnItemClickListener?
        ) {
            // A null or empty list skips binding entirely, which also keeps the modulo below from
            // dividing by zero.
            if (list != null && list.size != 0) {
                // The position wraps onto the list: with 3 items, position 7 shows item 7 % 3 = 1.
                // The three size arguments are given in dp and converted to pixels first.
                ImageLoader.loadRoundedImage(
                        context,
                        list[i % list.size].roomheadpic,
                        R.color.color_F4ECE7,
                        DensityUtils.dp2px(context, 5f),
                        DensityUtils.dp2px(context, 100f),
                        DensityUtils.dp2px(context, 133f),
                        itemView.findViewById<ImageView>(R.id.iv_big)
                )
                itemView.findViewById<ImageView>(R.id.iv_big).setOnClickListener {
                    // Passes the raw adapter position, not the wrapped list index. With 3 items, a
                    // tap on position 7 reports 7, so a listener that indexes the list must apply
                    // the same modulo.
                    listener?.onItemClick(i)
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.item_gallery_recycleview, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(context, items, position, listener)
    }
    override fun getItemCount(): Int
    {
        return Int.MAX_VALUE // 设置很大的值，使得可以循环滚动
    }
}
