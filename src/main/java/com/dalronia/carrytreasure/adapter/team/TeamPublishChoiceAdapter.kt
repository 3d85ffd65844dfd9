/*
 * Shows a tappable list of lessons, each row with its name, its creation date and a selected or
 * unselected mark. Selection is held in two places, each lesson's lessonselect flag and the shared
 * selectedLessons list. The click handlers change both together and then redraw every row. Each
 * row's mark is drawn only from the flag, so anything put into selectedLessons from outside must
 * agree with the flags.
 */
package com.dalronia.carrytreasure.adapter.team

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.team.LessonInfo
import com.dalronia.saleshelper.R
import java.text.SimpleDateFormat
import java.util.Date

class TeamPublishChoiceAdapter(var context: Context) : RecyclerView.Adapter<TeamPublishChoiceAdapter.MyViewHolder>() {

    /**
     * Must stay non-null, because getItemCount and onBindViewHolder read it with !!.
     */
    var lessons: MutableList<LessonInfo>? = arrayListOf()
    /**
     * getSelectedData returns this same list object, so the caller sees later taps as they happen.
     */
    var selectedLessons: MutableList<LessonInfo>? = arrayListOf()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_teampublishchoice, parent, false)
        return MyViewHolder(view)
    }

    fun addLessons(list: List<LessonInfo>) {
        lessons?.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Does not redraw or set lessonselect, so rows keep their old marks until the flags agree.
     */
    fun addSelectedLessons(list: List<LessonInfo>) {
        selectedLessons?.addAll(list)
    }

    fun getSelectedData(): MutableList<LessonInfo>? {
        return selectedLessons
    }

    /**
     * Keeps the caller's list itself, so later addLessons calls change the caller's list as well.
     */
    fun replaceLessons(list: MutableList<LessonInfo>) {
        lessons = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val lesson = lessons!![position]
        holder.bind(lesson, this, selectedLessons)
    }

    override fun getItemCount(): Int {
        return lessons!!.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * createtime must hold epoch milliseconds as digits; a null or non-numeric value throws.
         * The date is formatted in the device's default time zone.
         */
        @SuppressLint("SimpleDateFormat")
        fun bind(info: LessonInfo, adapter: TeamPublishChoiceAdapter, selectedLessons: MutableList<LessonInfo>?) {
            itemView.findViewById<TextView>(R.id.title).text = info.lessonname
            val formatter = SimpleDateFormat("yyyy.MM.dd")
            val date = Date(info.createtime!!.toLong())
            itemView.findViewById<TextView>(R.id.time).text = formatter.format(date)
            // Read once per bind; the listeners below use this copy, which stays current because
            // each tap rebinds every row through notifyDataSetChanged.
            val isSelected = info.lessonselect!!
            if (isSelected) {
                itemView.findViewById<ImageView>(R.id.choiceimage).setImageResource(R.mipmap.team_selected)
            } else {
                itemView.findViewById<ImageView>(R.id.choiceimage).setImageResource(R.mipmap.team_unselected)
            }
            val itemLayout = itemView.findViewById<RelativeLayout>(R.id.itemLayout)
            // A tap on the row flips the state. It removes or adds the lesson in selectedLessons,
            // sets the flag and swaps the image, so the list and the flag stay in step.
            itemLayout.setOnClickListener {
                if (isSelected) {
                    selectedLessons?.remove(info)
                    info.lessonselect = false
                    itemView.findViewById<ImageView>(R.id.choiceimage).setImageResource(R.mipmap.team_unselected)
                } else {
                    selectedLessons?.add(info)
                    info.lessonselect = true
                    itemView.findViewById<ImageView>(R.id.choiceimage).setImageResource(R.mipmap.team_selected)
                }
                adapter.notifyDataSetChanged()
            }
            // Same toggle on the mark itself, so a tap on the image flips the state too.
            itemView.findViewById<ImageView>(R.id.choiceimage).setOnClickListener {
                if (isSelected) {
                    selectedLessons?.remove(info)
                    info.lessonselect = false
                    itemView.findViewById<ImageView>(R.id.choiceimage).setImageResource(R.mipmap.team_unselected)
                } else {
                    selectedLessons?.add(info)
                    info.lessonselect = true
                    itemView.findViewById<ImageView>(R.id.choiceimage).setImageResource(R.mipmap.team_selected)
                }
                adapter.notifyDataSetChanged()
            }
        }
    }


}
