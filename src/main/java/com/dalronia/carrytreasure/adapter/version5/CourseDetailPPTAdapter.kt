/*
 * Draws a row of course part buttons labelled P1, P2 and so on, and highlights the one at
 * currentTab. When whole-course listening is "N", free parts get their own style. updateData and
 * setData replace the data, selectTab moves the highlight, and each call redraws every row.
 * Tapping a button only reports the holder and its CoursePPTInfo to the PlayerEventListener. The
 * adapter itself does not change currentTab on a click.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.zhibo.CoursePPTInfo
import com.dalronia.saleshelper.R
import unnamed.ClickUtils
import unnamed.PlayerEventListener

class CourseDetailPPTAdapter(var context:Context,var listener: PlayerEventListener) :
    RecyclerView.Adapter<CourseDetailPPTAdapter.MyHolder>(){
    //数据
    var pptList: MutableList<CoursePPTInfo>? = null
    //当前item
    var currentTab = 0
    //是否整体试听
    var allListen: String? = "N"
    override fun getItemCount(): Int {
        return pptList?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindItem(pptList,position,currentTab,allListen,listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.course_ppt_item, parent, false)
        return MyHolder(view)
    }

    /**
     * Sets the list, the highlighted index and allListen in one call, so the first draw already
     * uses all three.
     */
    fun updateData(list: MutableList<CoursePPTInfo>?,tab:Int,allListen:String?) {
        pptList = list
        currentTab = tab
        this.allListen = allListen
        notifyDataSetChanged()
    }

    /**
     * Moves the highlight. An index outside the list leaves no row highlighted.
     */
    fun selectTab(tab:Int) {
        currentTab = tab
        notifyDataSetChanged()
    }

    /**
     * Replaces only the list and keeps currentTab, so the highlight stays at the same index in the
     * new list.
     */
    fun setData(list:MutableList<CoursePPTInfo>?) {
        pptList = list
        notifyDataSetChanged()
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bindItem(
            list: MutableList<CoursePPTInfo>?,
            position: Int,
            currTab: Int,
            allListen: String?,
            listener: PlayerEventListener
        ): Unit? {
            val info = list?.get(position)
            // The label comes from the position rather than from the data, so the first row always
            // reads "P1".
            itemView.findViewById<TextView>(R.id.textView)?.text = "P"+(position+1)
            val isfree = info?.isfree
            val selectTextColor: Int
            // The selected row uses the selected background whatever its isfree value. Unselected
            // rows are styled free only when allListen is "N" and isfree is exactly "Y".
            if (position == currTab) {
                itemView.findViewById<TextView>(R.id.textView)?.setBackgroundResource(R.drawable.course_pptstyle_selected)
                selectTextColor = Color.parseColor("#FFFFFF")
            }else {
                if ("N" == allListen) {
                    if ("Y" == isfree) {
                        itemView.findViewById<TextView>(R.id.textView)?.setBackgroundResource(R.drawable.course_pptstyle_free)
                        selectTextColor = Color.parseColor("#FF9516")
                    }else {
                        itemView.findViewById<TextView>(R.id.textView)?.setBackgroundResource(R.drawable.course_pptstyle_normal)
                        selectTextColor = Color.parseColor("#6F64DE")
                    }
                }else {
                    itemView.findViewById<TextView>(R.id.textView)?.setBackgroundResource(R.drawable.course_pptstyle_normal)
                    selectTextColor = Color.parseColor("#6F64DE")
                }
            }
            itemView.findViewById<TextView>(R.id.textView)?.setTextColor(selectTextColor)
            // The returned value is the result of the safe call on setOnClickListener: null if the
            // row has no textView, otherwise Unit. onBindViewHolder discards it.
            return itemView.findViewById<TextView>(R.id.textView)?.setOnClickListener {
                onTabClick(listener, this, info, it)
            }
        }

        companion object {
            private fun onTabClick(
                listener: PlayerEventListener,
                holder: MyHolder,
                info: CoursePPTInfo?,
                view: View
            ) {
                // Fast repeat taps are dropped before the listener is called. Moving the highlight
                // is left to the listener, which can call selectTab.
                if (ClickUtils.isFastClick()) {
                    return
                }
                listener.onItemClick(holder,info)
            }
        }

    }
}
