/*
 * Fills a detail list of VIP benefits, each row showing an optional group heading, a name, an
 * optional time and a saving amount. updateData replaces both the items and a category code in one
 * step and then redraws. The category decides whether the saving is labelled as already made or
 * still possible. Rows receive the whole list so the last one can hide its bottom divider.
 */
package com.dalronia.carrytreasure.adapter.version4p3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version4p3.VipMasterInfo
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_vip_dialog_detail.view.*
import unnamed.StringUtils

class VipDetailListAdapter(var context: Context) : RecyclerView.Adapter<VipDetailListAdapter.MyViewHolder>() {

    /**
     * Starts as an empty list, not null, so getItemCount works before the first updateData call.
     */
    var items: MutableList<VipMasterInfo>? = ArrayList()
    /**
     * Default category "00" falls into the can-save label branch in bindItem.
     */
    var category: String? = "00"

    fun updateData(items: MutableList<VipMasterInfo>?, category: String?) {
        this.items = items
        this.category = category
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vip_dialog_detail, parent, false))
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItem(context, position, items, category)
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindItem(context: Context, position: Int, list: List<VipMasterInfo>?, s: String?) {
            val info = list?.get(position)
            // Rows with a parentTitle show a heading and its divider, and all other rows hide
            // both, set each time because views are recycled.
            if (StringUtils.isEmptyOrNull(info?.parentTitle)) {
                itemView.title_text.setVisibility(View.GONE)
                itemView.divide_line.setVisibility(View.GONE)
            } else {
                itemView.title_text.setVisibility(View.VISIBLE)
                itemView.divide_line.setVisibility(View.VISIBLE)
                itemView.title_text.text = info?.parentTitle
            }
            itemView.name_text.text = info?.title
            if (StringUtils.isEmptyOrNull(info?.createtime)) {
                itemView.createtime_text.setVisibility(View.GONE)
            } else {
                itemView.createtime_text.setVisibility(View.VISIBLE)
                itemView.createtime_text.text = info?.createtime
            }
            // Categories "01" and "02" use the already-saved label; any other value, including the
            // default "00" and null, uses the can-save label.
            if ("01" == s || "02" == s) {
                itemView.savemoney_text_left.text = "已省"
            } else {
                itemView.savemoney_text_left.text = "可省"
            }
            // A value containing "/月" is shown exactly as given, and any other value is passed
            // through formatPriceText before the ¥ sign is added.
            val economize = if (info?.economizeprice?.contains("/月")!!) info.economizeprice else StringUtils.formatPriceText(info.economizeprice)
            itemView.savemoney_text_right.text = "¥$economize"
            // Only the last row hides its bottom divider; with 4 items, position 3 hides it and
            // positions 0 to 2 show it.
            if (position == list!!.size - 1) {
                itemView.divide_bottom_view.setVisibility(View.GONE)
            } else {
                itemView.divide_bottom_view.setVisibility(View.VISIBLE)
            }
        }
    }
}
