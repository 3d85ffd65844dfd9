/*
 * Binds a list of QualifyArea into RecyclerView rows that show the area name and a selected or
 * unselected look, and passes row clicks to the listener with the position and item. Rows whose
 * ifselect is "0" get orange text, a visible check image and the selected background; all others
 * get dark text, a hidden image and the plain background. setData replaces the list and rebinds
 * every row.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version7.QualifyArea
import com.dalronia.saleshelper.R
import unnamed.OnItemClickListener

class QualifyAreaAdapter(
    var context: Context,
    var listener: OnItemClickListener
) :
    RecyclerView.Adapter<QualifyAreaAdapter.MyHolder>() {

    class MyHolder(view: View) : RecyclerView.ViewHolder(view)

    var beans: MutableList<QualifyArea>? = null

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return if (beans == null) 0 else beans!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val qualifyArea = beans?.get(position)
        holder.itemView.findViewById<TextView>(R.id.tv_area).text = qualifyArea?.areaName
        // Writing the literal first keeps a null ifselect or item in the unselected branch. Both
        // branches set text colour, image visibility and background, because a recycled holder
        // would otherwise keep the previous row's styling.
        if ("0" == qualifyArea?.ifselect) {
            holder.itemView.findViewById<TextView>(R.id.tv_area)
                .setTextColor(Color.parseColor("#ff6435"))
            holder.itemView.findViewById<ImageView>(R.id.iv_area_selected)
                .setVisibility(View.VISIBLE)
            holder.itemView.findViewById<RelativeLayout>(R.id.btl_area)
                .setBackgroundResource(R.drawable.bg_item_qualify_area)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_area)
                .setTextColor(Color.parseColor("#333333"))
            holder.itemView.findViewById<ImageView>(R.id.iv_area_selected)
                .setVisibility(View.GONE)
            holder.itemView.findViewById<RelativeLayout>(R.id.btl_area)
                .setBackgroundResource(R.drawable.bg_item_qualify_area_no)
        }
        // qualifyArea is non-null here because position is below the size of a non-null list.
        holder.itemView.setOnClickListener { v -> listener.onItemClick(position, qualifyArea!!) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // Passing the parent with attachToRoot false lets the row's layout_ attributes be applied
        // while RecyclerView adds the view itself.
        val v = LayoutInflater.from(context).inflate(R.layout.item_qualify_area, parent, false)
        return MyHolder(v)
    }

    fun setData(beans: MutableList<QualifyArea>?) {
        this.beans = beans
        notifyDataSetChanged()
    }

}
