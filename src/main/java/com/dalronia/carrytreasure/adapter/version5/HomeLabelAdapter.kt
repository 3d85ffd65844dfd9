/*
 * Shows a vertical list of labels, and each row builds its own nested course list from that
 * label's classList. Each row's HomeLabelChildAdapter receives the row's labelName and the
 * adapter-wide ifTopVip flag. Calling updateLabels swaps in new data and redraws every row.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version5.LabelClass
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_home_label.view.*
import unnamed.RecyclerSetup

class HomeLabelAdapter(context: Context) : RecyclerView.Adapter<HomeLabelAdapter.MyHolder>() {
    var context = context
    var labelList:MutableList<LabelClass> = mutableListOf()
    /**
     * Passed unchanged to every child adapter, where "Y" hides the free tag and treats each course
     * as already paid for.
     */
    var ifTopVip: String? = ""

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(
            context: Context,
            list: MutableList<LabelClass>,
            position: Int,
            ifTopVip: String?
        ) {
            with(itemView) {
                val lc = list[position]
                labelName.text = lc.labelName
                // A fresh child adapter is built on every bind, so a recycled row never keeps the
                // previous label's courses.
                val childAdapter = HomeLabelChildAdapter(
                    context, lc.classList, lc.labelName, ifTopVip
                )
                RecyclerSetup.initRecyclerView(context, label_child_recyclerView, childAdapter)
            }
        }

    }

    override fun getItemCount() = labelList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_home_label,
            parent, false
        )
        return MyHolder(view)
    }

    /**
     * The list reference is stored as given, not copied. notifyDataSetChanged gives no positions,
     * so every row is rebound.
     */
    fun updateLabels(list: MutableList<LabelClass>, ifTopVip: String) {
        labelList = list
        this.ifTopVip = ifTopVip
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) =
        holder.bind(context, labelList, position, ifTopVip)
}
