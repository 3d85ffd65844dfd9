/*
 * Shows a list of knowledge items, each with an avatar, a name and an author line, and reports
 * taps to the listener passed in along with the item. markItemSelected sets the ifinto flag on one
 * item and redraws the list.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.bean.version4p3.LiveNew97Info
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_vip_knowledge.view.*

import unnamed.ImageLoader
import unnamed.StringUtils
import unnamed.ItemClickListener as OnKnowledgeClickListener

class KnowVipAdapter(
    var context: Context?,
    var listener: OnKnowledgeClickListener,
) :
    RecyclerView.Adapter<KnowVipAdapter.MyHolder>() {
    /**
     * Starts empty so the count is 0 until setData replaces it by reference.
     */
    var knowledgeList: List<LiveNew97Info.KnowledgeList>? = mutableListOf()

    override fun getItemCount(): Int {
        return knowledgeList!!.size
    }

    fun setData(list: List<LiveNew97Info.KnowledgeList>?) {
        knowledgeList = list
        notifyDataSetChanged()
    }

    /**
     * Sets ifinto to "Y" on the item at position only and leaves every other item unchanged. A
     * position outside the list changes nothing but still triggers a full redraw.
     */
    fun markItemSelected(position: Int) {
        for (i in knowledgeList!!.indices) {
            if (i == position) {
                knowledgeList!![i].ifinto = "Y"
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyHolder {

        val inflate = LayoutInflater.from(context).inflate(
            R.layout.item_vip_knowledge, parent,
            false
        )
        return MyHolder(inflate)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val bean = knowledgeList!![position]
        ImageLoader.load(
            context,
            bean.picurl,
            R.drawable.user_card_head,
            holder.itemView.civ_userhead
        )
        holder.itemView.tv_name?.text = (bean.name)
        val lecturer = bean.lecturer
        val name = bean.username
        // With no lecturer the line is just the username. With a lecturer, an empty username gives
        // the lecturer alone, and otherwise the result is "name | lecturer", for example "Ann |
        // Bo".
        val title = if (StringUtils.isEmpty(lecturer)) "" else if (StringUtils.isEmpty(name)) bean.lecturer else " | ${bean.lecturer}"
        holder.itemView.tv_desc?.text = (name + title)
        // The listener receives the position and bean captured when this row was bound.
        holder.itemView.setOnClickListener {
            listener.onItemClick(position, bean)
        }
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
