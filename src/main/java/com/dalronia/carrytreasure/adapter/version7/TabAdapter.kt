/*
 * Shows KnowledgeTag names as a horizontal-style tab strip in a RecyclerView. setData supplies the
 * tags. selectTab marks one tag as selected by writing its ifSelect to "Y" and all the others to
 * "N", then redraws. onBindViewHolder colors each tab from that flag. A tap only reports the
 * position and tag to the listener, so the caller must call selectTab itself for the highlight to
 * move.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version5.knowledge.KnowledgeTag
import com.dalronia.saleshelper.R
import unnamed.DensityUtils
import unnamed.OnItemClickListener

class TabAdapter(var context: Context,var itemClickListener: OnItemClickListener?) : RecyclerView.Adapter<TabAdapter.MyHolder>() {
    var tags: List<KnowledgeTag>? = ArrayList()
    override fun getItemCount(): Int {
        // tags is dereferenced with !!, so setData must not receive null.
        return tags!!.size
    }
    fun setData(list: List<KnowledgeTag>?){
        tags  =list
        notifyDataSetChanged()
    }
    /**
     * This changes the tag objects in place. For example, selectTab(2) on four tags leaves N, N,
     * Y, N. A position outside the range leaves every tag "N", and a null list throws.
     */
    fun selectTab(position: Int){
        for (index in tags?.indices!!){
            if (index == position){
                tags!![index].ifSelect = "Y"
            }else{
                tags!![index].ifSelect = "N"
            }
        }
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.tab_top, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val tag = tags!![position]
        val tvTable = holder.itemView.findViewById<TextView>(R.id.tv_tab)
        // Each tab wraps its text width and fills the row height, with 15dp of horizontal padding
        // on each side.
        tvTable.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        tvTable.text = tag.name
        var pxnum = DensityUtils.dip2px(context,15f)
        tvTable.setPadding(pxnum,0,pxnum,0)
        if ("Y" == tag.ifSelect){
            tvTable.setTextColor(Color.parseColor("#ed5514"))
        }else{
            tvTable.setTextColor(Color.parseColor("#454545"))
        }
        // The position is captured at bind time. It stays correct because every data change calls
        // notifyDataSetChanged, which rebinds every row.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (itemClickListener!=null) {
                    itemClickListener?.onItemClick(position, tag)
                }
            }
        })
    }

    inner class MyHolder(view: View): RecyclerView.ViewHolder(view)

}
