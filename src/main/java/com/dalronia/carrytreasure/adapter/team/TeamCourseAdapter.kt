/*
 * Shows TeamCourse entries in a RecyclerView, one item_choose_class row each, with title, badges,
 * lecturer line, study count and price. TeamViewHolder.bindCourse fills a row from the shared
 * courses list. onBindViewHolder then attaches two click handlers: the choice icon posts a
 * TeamCourseSelectEvent on the default EventBus with the adapter's type and the course, and the
 * whole row opens a CourseDetailFragment dialog. Selection is not stored here; each bind reads a
 * static selectedCourses collection, chosen by whether type is "aggregation". Rows are bound with
 * context!! and clicked with fragmentManager!!, so both must be set first.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.team.TeamChoiceAggregationActivity
import com.dalronia.carrytreasure.activity.team.TeamChoiceCourseActivity
import com.dalronia.carrytreasure.bean.team.TeamCourse
import com.dalronia.carrytreasure.fragment.team.CourseDetailFragment
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import unnamed.ColorResSpan
import unnamed.StringUtils
import unnamed.TeamCourseSelectEvent

class TeamCourseAdapter() : RecyclerView.Adapter<TeamCourseAdapter.TeamViewHolder>() {
    /**
     * Rows index straight into this list by adapter position, so it should only change through
     * updateCourses or addCourses, which notify the RecyclerView.
     */
    var courses: MutableList<TeamCourse> = mutableListOf()
    var context: Context? = null
    var fragmentManager: FragmentManager? = null
    /**
     * Sent with every select event and compared with "aggregation" to pick whose selection set
     * drives the choice icon; the two-argument constructor leaves it null, which selects
     * TeamChoiceCourseActivity's set.
     */
    var type: String? = null

    constructor(mContext: Context?, manager: FragmentManager?) : this() {
        this.context = mContext
        this.fragmentManager = manager
    }

    constructor(mContext: Context?, manager: FragmentManager?, type: String?) : this() {
        this.context = mContext
        this.fragmentManager = manager
        this.type = type
    }

    /**
     * Keeps the caller's list object itself, so later addCourses calls append into that same list;
     * notifyDataSetChanged rebinds every visible row.
     */
    fun updateCourses(courses: MutableList<TeamCourse>) {
        this.courses = courses
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return this.courses.size
    }

    override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
        holder.bindCourse(position)
        val ivSelectCourse = holder.itemView.findViewById<ImageView>(R.id.iv_choice_live)
        if (ivSelectCourse != null) {
            // Only posts the event; the icon changes when the row is next bound, after a
            // subscriber has updated the selected set.
            ivSelectCourse.setOnClickListener { view: View? ->
                EventBus.getDefault().post(TeamCourseSelectEvent(type, courses[position]))
            }
        }
        // The dialog gets the course's own type, not the adapter's type, along with the course id,
        // and is shown under the tag "COURSEDETAIL".
        holder.itemView.setOnClickListener { view: View? ->
            val courseDetailFragment = CourseDetailFragment()
            val bundle = Bundle()
            bundle.putString("id", courses[position].courseid)
            bundle.putString("type", courses[position].type)
            courseDetailFragment.setArguments(bundle)
            courseDetailFragment.show(fragmentManager!!, "COURSEDETAIL")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        // With a null parent, the layout_ attributes on the layout's root are not applied as
        // layout params.
        return TeamViewHolder(View.inflate(parent.context, R.layout.item_choose_class, null))
    }

    /**
     * Adds to the end of the current list, which after updateCourses is the caller's list, then
     * rebinds all rows.
     */
    fun addCourses(courses: List<TeamCourse>) {
        this.courses.addAll(courses)
        notifyDataSetChanged()
    }

    inner class TeamViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Looks up each child view by id and skips any that is missing, so the same holder works
         * with layouts that lack some of these views.
         */
        fun bindCourse(position: Int) {
            val teamCourse = courses[position]
            val tv_live_title = itemView.findViewById<TextView>(R.id.tv_live_title)
            val iv_live_type = itemView.findViewById<ImageView>(R.id.iv_live_type)
            if (tv_live_title != null) {
                tv_live_title.setText(teamCourse.title)
            }
            // The official badge shows only for exactly "Y"; the test badge below also accepts
            // "y", since that comparison ignores case.
            if ("Y" == teamCourse.isofficial) {
                if (iv_live_type != null) {
                    iv_live_type.setVisibility(View.VISIBLE)
                }
            } else {
                if (iv_live_type != null) {
                    iv_live_type.setVisibility(View.GONE)
                }
            }
            val iv_live_test = itemView.findViewById<ImageView>(R.id.iv_live_test)
            if ("Y".equals(teamCourse.istest, true)) {
                if (iv_live_test != null) {
                    iv_live_test.setVisibility(View.VISIBLE)
                }
            } else {
                if (iv_live_test != null) {
                    iv_live_test.setVisibility(View.GONE)
                }
            }
            val iv_choice_live = itemView.findViewById<ImageView>(R.id.iv_choice_live)

            // The selected icon appears only when the chosen collection contains this course, so a
            // course must be added there before the next rebind for the icon to change.
            val isAggregationCourse = "aggregation" == type
            if (isAggregationCourse) {
                if (TeamChoiceAggregationActivity.selectedCourses.contains(teamCourse)) {
                    if (iv_choice_live != null) {
                        iv_choice_live.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!, R.mipmap.team_selected
                            )
                        )
                    }
                } else {
                    if (iv_choice_live != null) {
                        iv_choice_live.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!,
                                R.mipmap.team_unselected
                            )
                        )
                    }
                }
            } else {
                if (TeamChoiceCourseActivity.selectedCourses?.contains(teamCourse) as Boolean) {
                    if (iv_choice_live != null) {
                        iv_choice_live.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!, R.mipmap.team_selected
                            )
                        )
                    }
                } else {
                    if (iv_choice_live != null) {
                        iv_choice_live.setImageDrawable(
                            ContextCompat.getDrawable(
                                context!!,
                                R.mipmap.team_unselected
                            )
                        )
                    }
                }
            }


            // The suffix is removed wherever it occurs in the name; null or empty names skip this
            // and are shown unchanged.
            var lecturername = teamCourse.lecturername
            if (!StringUtils.isEmptyOrNull(lecturername)
            ) {
                // strip the live-room suffix from the lecturer's name
                if (lecturername?.contains("的直播间")!!) {
                    lecturername = lecturername.replace("的直播间", "")
                }
            }

            val tv_live_author = itemView.findViewById<TextView>(R.id.tv_live_author)

            if (tv_live_author != null) {
                tv_live_author.setText(lecturername);
            }
            // The author line ends up as "name | coursetext" when course text is present,
            // otherwise just the name.
            if (!StringUtils.isEmptyOrNull(teamCourse.coursetext)) {
                if (tv_live_author != null) {
                    tv_live_author.append(" | " + teamCourse.coursetext)
                }
            }
            val tv_live_num = itemView.findViewById<TextView>(R.id.tv_live_num)
            if (tv_live_num != null) {
                // Formatting of the raw count is left to StringUtils.formatStudyCount.
                tv_live_num.setText(StringUtils.formatStudyCount(teamCourse.renqi))
            }

            var tv_live_price = itemView.findViewById<TextView>(R.id.tv_live_price)
            // Example: price "99" and nowprice "49" give " 99  49" with the first four characters
            // (" 99 ") in light gray; price "99" and nowprice "0" give " 99 "; price "0" and
            // nowprice "10" give " 10 "; both missing give "". A value that is not a number makes
            // toFloat throw NumberFormatException.
            if (!StringUtils.isEmptyOrNull(teamCourse.price)
                && teamCourse.price!!.toFloat() != 0f
            ) {
                if (!StringUtils.isEmptyOrNull(teamCourse.nowprice)
                    && teamCourse.nowprice!!.toFloat() > 0
                ) {
                    val strTitle = " " + teamCourse.price + " "
                    val spannableStringBuilder = SpannableString(strTitle + " " + teamCourse.nowprice)
                    spannableStringBuilder.setSpan(
                        ColorResSpan(
                            context,
                            R.color.font_lightgray
                        ), 0, strTitle.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    // The price is the last thing bindCourse sets, so returning here skips nothing
                    // else.
                    if (tv_live_price == null) {
                        return
                    }
                    tv_live_price.setText(spannableStringBuilder)
                } else {
                    if (tv_live_price == null) {
                        return
                    }
                    tv_live_price.setText(" " + teamCourse.price + " ")
                }
            } else {
                if (!StringUtils.isEmptyOrNull(teamCourse.nowprice)
                    && teamCourse.nowprice!!.toFloat() > 0
                ) {
                    if (tv_live_price == null) {
                        return
                    }
                    tv_live_price.setText(" " + teamCourse.nowprice + " ")
                } else {
                    // Cleared explicitly so a recycled row does not keep an earlier course's
                    // price.
                    if (tv_live_price != null) {
                        tv_live_price.setText("")
                    }
                }
            }

        }
    }
}
