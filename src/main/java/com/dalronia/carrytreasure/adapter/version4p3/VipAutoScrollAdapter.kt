/*
 * Feeds an auto-scrolling strip of OfficialClass cards that repeats without end. It reports
 * Int.MAX_VALUE rows and wraps each position onto the list by modulo. Each card shows a cover
 * image, a VIP price and a struck-through original price over a partly transparent price panel.
 * setItemsAndCategory swaps in new data and rebinds everything.
 */
package com.dalronia.carrytreasure.adapter.version4p3

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version4p3.LiveNew97Info
import com.dalronia.saleshelper.R
import unnamed.DensityUtils
import unnamed.ImageLoader

class VipAutoScrollAdapter(var context: Context) : RecyclerView.Adapter<VipAutoScrollAdapter.MyViewHolder>() {
     var items: MutableList<LiveNew97Info.OfficialClass>? = ArrayList()
    /**
     * Starts as "00" and is replaced, possibly by null, each time setItemsAndCategory runs. It is
     * handed to every bind.
     */
    var category: String? = "00"
     fun setItemsAndCategory(list: MutableList<LiveNew97Info.OfficialClass>?, category: String?) {
        this.items = list
                this.category = category
        notifyDataSetChanged()
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(context: Context, i: Int, list: List<LiveNew97Info.OfficialClass>?, category: String?) {
            // A null or empty list leaves the card as inflated or as last bound, and keeps the
            // modulo below from dividing by zero.
            if (list == null || list.size == 0) {

            } else {
                // With 4 classes, position 9 shows class 9 % 4 = 1.
                val oc = list[i % list.size]
                ImageLoader.loadImage(context, oc.topimg, R.color.background, itemView.findViewById<ImageView>(R.id.item_image))
                val layout = itemView.findViewById<LinearLayout>(R.id.price_layout)
                val background = layout.background
                // Drawable alpha runs from 0 to 255, so 125 is a little under half opaque.
                background.alpha = 125
                itemView.findViewById<TextView>(R.id.vip_price).text = "VIP价¥${oc.discountPrice}"
                itemView.findViewById<TextView>(R.id.original_price).text = "原价¥${oc.price}"
                // Assigning flags replaces all of the paint's existing flags with just these two.
                itemView.findViewById<TextView>(R.id.original_price).paint.flags =
                        Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                itemView.findViewById<TextView>(R.id.original_price).paint.isAntiAlias = true

                val layout1 = itemView.findViewById<RelativeLayout>(R.id.item_layout)
                val params = layout1?.layoutParams as RelativeLayout.LayoutParams
                // Tests the raw position, not the wrapped index, so only adapter position 1 is
                // pulled 28dp to the left. Every other position, including later repeats of the
                // same class, is reset to 0 so that recycled holders drop the offset.
                if (i == 1) {
                    params.leftMargin = -DensityUtils.dp2px(context, 28f)
                } else {
                    params.leftMargin = 0
                }

            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_auto_scroll, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(context, position, items, category)
    }

    override fun getItemCount(): Int
    {
        return Int.MAX_VALUE // 设置很大的值，使得可以循环滚动
    }
}
