/*
 * Renders a list of course category tabs, where each bean's `isselected` flag decides the row
 * styling. `setData` supplies the beans. `setSelectedId` marks the one whose `classoneid` matches
 * and rebinds every row. Rows with `classtype` "ismaster" get their own text colour and show the
 * `vip_free` label in both states. A click passes the bound position and bean to the supplied
 * listener.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version4.ClassOneBean
import com.dalronia.saleshelper.R
import unnamed.OnItemClickListener

class LiveTypesAdapter(var context: Context, var listener: OnItemClickListener) :
    RecyclerView.Adapter<LiveTypesAdapter.MyViewHolder>() {
    /**
     * Stays null until `setData` runs; both `setSelectedId` and binding dereference it with `!!`.
     */
    var beans: List<ClassOneBean>? = null

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return if (beans == null) 0 else beans!!.size
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Safe to dereference only because `getItemCount` returns 0 while `beans` is null, so no
        // row is bound before `setData`.
        val bean: ClassOneBean = beans!![position]
        // Each branch sets background, indicator visibility, text size, typeface, colour and
        // `vip_free` visibility. Setting all of them keeps recycled rows from keeping the other
        // state's styling.
        if (bean.isselected) {
            holder.itemView.findViewById<RelativeLayout>(R.id.item_layout)
                ?.setBackgroundColor(ContextCompat.getColor(context, com.dalronia.saleshelper.R.color.white))
            holder.itemView.findViewById<TextView>(R.id.selected_view)?.visibility = View.VISIBLE
            // Master categories swap the indicator drawable and title colour but keep the selected
            // size and bold face.
            if ("ismaster" == bean.classtype) {
                holder.itemView.findViewById<TextView>(R.id.selected_view)
                    ?.setBackgroundResource(R.drawable.bg_course_master_select)
                holder.itemView.findViewById<TextView>(R.id.live_type_name)?.setTextColor(
                    ContextCompat.getColor(context, R.color.color_BD8E61)
                )
                holder.itemView.findViewById<TextView>(R.id.vip_free)?.visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<TextView>(R.id.selected_view)
                    ?.setBackgroundResource(R.drawable.bg_course_select)
                holder.itemView.findViewById<TextView>(R.id.live_type_name)?.setTextColor(
                    ContextCompat.getColor(context, R.color.defaultText)
                )
                holder.itemView.findViewById<TextView>(R.id.vip_free)?.visibility = View.GONE
            }
            holder.itemView.findViewById<TextView>(R.id.live_type_name)?.textSize = 14f
            holder.itemView.findViewById<TextView>(R.id.live_type_name)?.typeface = Typeface.DEFAULT_BOLD

        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.item_layout)
                ?.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f7f7f7))
            holder.itemView.findViewById<TextView>(R.id.selected_view)?.visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.live_type_name)?.textSize = 13f
            holder.itemView.findViewById<TextView>(R.id.live_type_name)?.typeface = Typeface.DEFAULT
            if ("ismaster" == bean.classtype) {
                holder.itemView.findViewById<TextView>(R.id.live_type_name)?.setTextColor(
                    ContextCompat.getColor(context, R.color.color_BD8E61)
                )
                holder.itemView.findViewById<TextView>(R.id.vip_free)?.visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<TextView>(R.id.live_type_name)?.setTextColor(
                    ContextCompat.getColor(context, R.color.color_888888)
                )
                holder.itemView.findViewById<TextView>(R.id.vip_free)?.visibility = View.GONE
            }
        }

        holder.itemView.findViewById<TextView>(R.id.live_type_name)?.text = bean.title

        // The listener receives the position captured at bind time. Every data or selection change
        // rebinds all rows through `notifyDataSetChanged`, which keeps that position current.
        holder.itemView.setOnClickListener{
            listener.onItemClick(position, bean)
        }
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    fun setSelectedId(selectedId: String?) {
        // Selection is exclusive: each bean is set true or false, so at most the beans sharing the
        // matching id stay selected. A null id selects only beans whose `classoneid` is null.
        beans!!.forEach {
            it.isselected = it.classoneid == selectedId
        }
        notifyDataSetChanged()
    }

    fun setData(list: List<ClassOneBean>) {
        // Keeps the caller's list object, so `setSelectedId` mutates the caller's beans.
        beans = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Inflating against the parent without attaching keeps the item layout's own size and
        // margin attributes.
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_livetypes, parent, false)
        return MyViewHolder(view)
    }
}
