/*
 * Backs a reorderable list of courses, where rows can be dragged into a new order and deleted. The
 * hosting Activity is cast to ItemClickListener. Tapping a row's delete view reports the row's
 * current position with action code 0, and removeItem takes a row out of the list. onItemMove
 * swaps entries in the backing list as rows move, and getData returns that same list, so the
 * caller reads the final order from it. Each row shows the title, official and test badges, the
 * lecturer name with course text, and a price line.
 */
package com.dalronia.carrytreasure.adapter.team

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.bean.team.TeamCourse
import com.dalronia.carrytreasure.bean.zhibo.IntroduceBean
import com.dalronia.saleshelper.R

import java.util.ArrayList
import java.util.Collections

import unnamed.ColorResSpan
import unnamed.ItemClickListener
import unnamed.ItemTouchHelperAdapter
import unnamed.StringUtils

/**
 * The no-argument constructor leaves activity and the click listener null, so delete taps are
 * ignored and prices get no gray span context.
 */
class TeamTrainCreateAdapter() : RecyclerView.Adapter<TeamTrainCreateAdapter.TeamViewHolder>(), ItemTouchHelperAdapter {

    private var courses: MutableList<TeamCourse> = ArrayList()
    private var activity: Activity? = null
    private var itemClickListener: ItemClickListener? = null
    /**
     * The Activity must implement ItemClickListener, or the cast throws ClassCastException.
     */
    constructor(activity: Activity) : this() {
        this.activity = activity
        itemClickListener = activity as ItemClickListener
    }

    fun setData(mData: MutableList<TeamCourse>) {
        courses = mData
        this.notifyDataSetChanged()
    }

    /**
     * Returns the live list, so reordering and removals done through this adapter are already in
     * it.
     */
    fun getData(): MutableList<TeamCourse> {
        return courses
    }

    override fun getItemCount(): Int {
        return courses.size
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        // Inflated with no root, so the row takes default params when RecyclerView attaches it.
        val itemView: View = View.inflate(parent.context, R.layout.item_train_class, null)
        return TeamViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TeamViewHolder, i: Int) {
        holder.bindCourse(i)
        // Reads adapterPosition when the tap happens, not the bound index i, so the position stays
        // correct after moves or removals that did not rebind this row.
        holder.itemView?.findViewById<TextView>(R.id.tv_class_delete)?.setOnClickListener {
            itemClickListener?.onItemClick(holder.adapterPosition, 0, holder.itemView)
        }
    }

    /**
     * Deletion by bean and dismissal by position both report false and change nothing; rows are
     * removed only through removeItem.
     */
    override fun onItemDelete(bean: IntroduceBean?): Boolean {
        return false
    }

    /**
     * Positions at or past the end are ignored.
     */
    fun removeItem(position: Int) {
        if (position < courses.size) {
            courses.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    override fun onItemDismiss(position: Int): Boolean {
        return false
    }

    /**
     * Swaps two entries, which keeps the list in step with the view for a move to the adjacent
     * position. A longer jump exchanges only the two ends and does not shift the entries between
     * them.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        Collections.swap(courses, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    inner class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindCourse(i: Int) {
            val course = courses[i]
            itemView.findViewById<TextView>(R.id.tv_course_name)?.text = course.title
            if ("Y" == course.isofficial) {
                itemView.findViewById<ImageView>(R.id.iv_course_type)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_course_type)?.visibility = View.GONE
            }
            val htig = "Y".equals(course.istest, true)
            if (htig) {
                itemView.findViewById<ImageView>(R.id.iv_course_test)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_course_test)?.visibility = View.GONE
            }
            var name: String? = course.lecturername
            if (!StringUtils.isEmptyOrNull(name)) {
                // Removes every occurrence of "的直播间" from the lecturer name before it is shown.
                val flag = name?.contains("的直播间", false)
                if (flag!!) {
                    name = name?.replace("的直播间", "", false)
                }
            }
            itemView.findViewById<TextView>(R.id.tv_class_author)?.text = name
            if (!StringUtils.isEmptyOrNull(course.coursetext)) {
                itemView.findViewById<TextView>(R.id.tv_class_author)
                    ?.append(" | " + course.coursetext)
            }
            // With a nonzero price and a positive now-price, both are shown and the first part is
            // grayed. For example, price "99" and now-price "49" give " 99  49", with the span
            // covering the first 4 characters, " 99 ".
            if (!StringUtils.isEmptyOrNull(course.price) && course.price!!.toFloat() != 0.0f) {
                if (!(StringUtils.isEmptyOrNull(course.nowprice) || (course.nowprice?.toFloat()
                        ?: 0.0f) <= 0.0f)
                ) {
                    val spanStr =
                        SpannableString(" " + course.price + " " + " " + course.nowprice)
                    spanStr.setSpan(
                        ColorResSpan(
                            activity,
                            R.color.font_lightgray
                        ), 0, (" " + course.price + " ").length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    itemView.findViewById<TextView>(R.id.tv_class_price)?.text = spanStr
                } else {
                    itemView.findViewById<TextView>(R.id.tv_class_price)?.text =
                        " " + course.price + " "
                }
            } else {
                // Without a usable price, only a positive now-price is shown, and otherwise the
                // price text is cleared so a recycled row drops its old value.
                if (!StringUtils.isEmptyOrNull(course.nowprice) && course.nowprice?.toFloat()!! > 0.0f) {
                    itemView.findViewById<TextView>(R.id.tv_class_price)?.text =
                        " " + course.nowprice + " "
                } else {
                    itemView.findViewById<TextView>(R.id.tv_class_price)?.text = ""
                }
            }
        }
    }
}
