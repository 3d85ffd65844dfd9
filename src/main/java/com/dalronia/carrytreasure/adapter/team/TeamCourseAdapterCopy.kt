/*
 * Binds TeamCourse rows into item_choose_class views for TeamChoiceCourseActivityCopy and relies
 * on that activity throughout. The choice icon shows the selected state from the activity's static
 * selectedCourses, tapping it calls the activity's updateSelect, and tapping the row opens
 * CourseDetailFragment through the activity's supportFragmentManager. The constructor's context
 * must therefore be that activity. bindCourse also measures the price text once it is filled and
 * caps the author line's width so that name and price share one line.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.team.TeamChoiceCourseActivityCopy
import com.dalronia.carrytreasure.bean.team.TeamCourse
import com.dalronia.carrytreasure.fragment.team.CourseDetailFragment
import com.dalronia.saleshelper.R
import unnamed.ColorResSpan
import unnamed.DensityUtil
import unnamed.StringUtils

class TeamCourseAdapterCopy(mContext: Context) : RecyclerView.Adapter<TeamCourseAdapterCopy.TeamViewHolder>() {
    /**
     * Used for drawables, colors and screen metrics, and cast to TeamChoiceCourseActivityCopy in
     * both click handlers.
     */
    private var context: Context = mContext
    var courses: MutableList<TeamCourse> = mutableListOf()

    inner class TeamViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        // Fills title, badges and lecturer line first, then the price, because the author line's
        // maximum width depends on how wide the price text turns out.
        fun bindCourse(position: Int) {
            val teamCourse = courses[position]
            val tv_live_title = itemView.findViewById<TextView>(R.id.tv_live_title)
            val iv_live_type = itemView.findViewById<ImageView>(R.id.iv_live_type)
            if (tv_live_title != null) {
                tv_live_title.setText(teamCourse.title)
            }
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
            if ("Y".equals(teamCourse.istest, true)
            ) {
                if (iv_live_test != null) {
                    iv_live_test.setVisibility(View.VISIBLE)
                }
            } else {
                if (iv_live_test != null) {
                    iv_live_test.setVisibility(View.GONE)
                }
            }



            val iv_choice_live = itemView.findViewById<ImageView>(R.id.iv_choice_live)
            // The icon reflects membership at bind time only; it changes after updateSelect once
            // the row is bound again.
            if (TeamChoiceCourseActivityCopy.selectedCourses?.contains(teamCourse) as Boolean) {
                if (iv_choice_live != null) {
                    iv_choice_live.setImageDrawable(
                        ContextCompat.getDrawable(
                            context, R.mipmap.team_selected
                        )
                    )
                }
            } else {
                if (iv_choice_live != null) {
                    iv_choice_live.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.mipmap.team_unselected
                        )
                    )
                }
            }
            // The suffix is removed wherever it occurs; null or empty names are shown unchanged.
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
                tv_live_author.setText(lecturername)
            }
            if (!StringUtils.isEmptyOrNull(teamCourse.coursetext)) {
                if (tv_live_author != null) {
                    tv_live_author.append(" | " + teamCourse.coursetext)
                }
            }

            // This is the price view, whose measured width feeds the author line's limit.
            val tv_live_num = itemView.findViewById<TextView>(R.id.tv_live_price)
            // measured width of the price text, used to limit the author line
            var num: Int? = null
            // Example: price "99" and nowprice "49" give " 99  49" with " 99 " in light gray;
            // price only gives " 99 "; nowprice only gives " 49 "; neither gives "" and a width of
            // 0.
            if (!StringUtils.isEmptyOrNull(teamCourse.price)
                && teamCourse.price!!.toFloat() != 0f) {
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
                    if (tv_live_num != null) {
                        tv_live_num.setText(spannableStringBuilder)
                        // A (0, 0) measure spec is UNSPECIFIED, so measuredWidth is the text's
                        // natural width, not limited by the current layout.
                        tv_live_num.measure(0, 0)
                        num = tv_live_num.measuredWidth
                    }
                } else {
                    if (tv_live_num != null) {
                        tv_live_num.setText(" " + teamCourse.price + " ")
                        tv_live_num.measure(0, 0)
                        num = tv_live_num.measuredWidth
                    }
                }
            } else {
                if (!StringUtils.isEmptyOrNull(teamCourse.nowprice)
                    && teamCourse.nowprice!!.toFloat() > 0
                ) {
                    if (tv_live_num != null) {
                        tv_live_num.setText(" " + teamCourse.nowprice + " ")
                        tv_live_num.measure(0, 0)
                        num = tv_live_num.measuredWidth
                    }
                } else {
                    if (tv_live_num != null) {
                        tv_live_num.setText("")
                    }
                    // Set even when the price view is missing, so the width calculation below has
                    // a value in this case.
                    num = 0
                }
            }
            // Same id as tv_live_author, so findViewById returns that same view.
            val tv_live_author_copy = itemView.findViewById<TextView>(R.id.tv_live_author)
            if (tv_live_author_copy != null) {
                // Example: if screenWidth gives 1080, dpToPx gives 288 for 96dp and the price
                // measures 150, the author line is capped at 642 pixels.
                tv_live_author_copy.setMaxWidth(DensityUtil.screenWidth(context) - DensityUtil.dpToPx(context,96f) - num!!)
            }
            // Together with the width cap, long author text is cut to one line ending in an
            // ellipsis instead of wrapping under the price.
            if (tv_live_author != null) {
                tv_live_author.setSingleLine(true)
            }
            if (tv_live_author != null) {
                tv_live_author.setEllipsize(TextUtils.TruncateAt.END)
            }
        }
    }

    /**
     * Keeps the caller's list object, so later addCourses calls append into it; every visible row
     * is rebound.
     */
    fun updateCourses(courses: MutableList<TeamCourse>) {
        this.courses = courses
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return courses.size
    }

    override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
        holder.bindCourse(position)
        val selectLive = holder.itemView.findViewById<ImageView>(R.id.iv_choice_live)
        // Selection is handled by the activity; this adapter holds no selection state of its own.
        selectLive?.setOnClickListener { view: View? ->
            (context as TeamChoiceCourseActivityCopy)
                .updateSelect(
                    courses[position]
                )
        }
        // Passes the course id and the course's own type to the detail dialog, shown under the tag
        // "COURSEDETAIL".
        holder.itemView.setOnClickListener { view: View? ->
            val courseDetailFragment = CourseDetailFragment()
            val bundle = Bundle()
            bundle.putString("id", courses[position].courseid)
            bundle.putString("type", courses[position].type)
            courseDetailFragment.setArguments(bundle)
            courseDetailFragment.show(
                (context as TeamChoiceCourseActivityCopy).supportFragmentManager,
                "COURSEDETAIL"
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        // With a null parent, the layout_ attributes on the layout's root are not applied as
        // layout params.
        return TeamViewHolder(View.inflate(parent.context, R.layout.item_choose_class, null))
    }

    /**
     * Appends to the current list and rebinds all rows, not just the new ones.
     */
    fun addCourses(courses: List<TeamCourse>) {
        this.courses.addAll(courses)
        notifyDataSetChanged()
    }
}
