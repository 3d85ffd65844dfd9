/*
 * Lists growth-score records, each with a source, a time and a signed score. setData replaces the
 * list, while addDetails appends to it, creating it on first use. Both calls redraw every row.
 * Each bind reads its record from the shared list by position and colours the score by its sign.
 */
package com.dalronia.carrytreasure.adapter.version6

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version6.GrowDetail
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_growth_detail.view.*

class GrowthDetailAdapter(var context: Context) :
    RecyclerView.Adapter<GrowthDetailAdapter.MyHolder>() {
    // Null means no rows; addDetails fills it in lazily.
    var details: MutableList<GrowDetail>? = null
    override fun getItemCount(): Int {
        return if (details == null) 0 else details!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_growth_detail, parent, false))
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(details: MutableList<GrowDetail>?) {
        this.details = details
        notifyDataSetChanged()
    }

    // The list passed in must not be null, because of the !! below.
    fun addDetails(list: List<GrowDetail>?) {
        if (details==null){
            details = mutableListOf()
        }
        details?.addAll(list!!)
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(context, details, position)
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bind(context: Context, list: MutableList<GrowDetail>?, position: Int) {
            val detailModel = list?.get(position)
            itemView.tv_name.setText(detailModel?.source)
            itemView.tv_time.setText(detailModel?.createtime)
            // The score is parsed as a number to pick the style: "5" becomes "+5" in orange, "0"
            // becomes "+0", and "-3" stays "-3" in grey.
            if (detailModel?.score?.toFloat()!! >= 0){
                itemView.tv_num.setText("+"+detailModel.score)
                itemView.tv_num.setTextColor(Color.parseColor("#ff6b36"))
            }else{
                itemView.tv_num.setText(detailModel.score)
                itemView.tv_num.setTextColor(Color.parseColor("#888888"))
            }
        }
    }
}
