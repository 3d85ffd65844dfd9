/*
 * Shows a list of lessons, each row giving a title and creation time plus an edit label whose taps
 * go to an ItemClickListener. Rows read straight from lessons at bind time, so every change to
 * that list must go through the setter or addLessons so the view is told to redraw.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.bean.team.LessonInfo
import com.dalronia.saleshelper.R

import unnamed.ItemClickListener

class TeamTrainLessonAdapter() :
    RecyclerView.Adapter<TeamTrainLessonAdapter.LessonViewHolder>() {

    /**
     * Assigning a list keeps the caller's reference rather than a copy, so later addLessons calls
     * append into that same list.
     */
    var lessons =  mutableListOf<LessonInfo>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var context: Context? =  null
    var listener: ItemClickListener? = null

    /**
     * The context doubles as the click listener and must implement ItemClickListener, or the cast
     * throws.
     */
    constructor(context: Context?) : this() {
        this.context = context
        this.listener = context as ItemClickListener
    }

    fun addLessons(mData: List<LessonInfo>) {
        lessons.addAll(mData)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return lessons.size
    }

    override fun onBindViewHolder(holder: LessonViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonViewHolder {
        val itemView = View.inflate(parent.context, R.layout.item_train_lesson_layout, null)
        return LessonViewHolder(itemView)
    }

    inner class LessonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            val lessonInfo = lessons[position]
            itemView?.findViewById<TextView>(R.id.tv_lesson_title)?.text = lessonInfo.lessonname
            itemView?.findViewById<TextView>(R.id.tv_lesson_time)?.text = lessonInfo.createtime
            val edit = itemView?.findViewById<TextView>(R.id.tv_lesson_edit)
            edit
                ?.setOnClickListener {
                    // position is the value captured when the row was bound, not re-read at click
                    // time.
                    listener?.onItemClick(position, lessonInfo, itemView.findViewById<TextView>(R.id.tv_lesson_edit))
                }
        }
    }
}
