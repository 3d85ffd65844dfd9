/*
 * Lists CourseInfo records in the item_teamdatacount row layout, and trainId switches how the rows
 * behave. With a trainId, the first row shows its empty_tv view, member text gets a label prefix
 * and taps open TeamDataCountLeftActivity; without one, showtext is shown as is and taps are
 * ignored. Each bind also formats createtime with the yyyy.MM.dd pattern and sets icons for
 * official and test courses. onBindViewHolder passes the position along so bind can single out row
 * 0, and both list-changing methods refresh every row via notifyDataSetChanged.
 */
package com.dalronia.carrytreasure.adapter.team

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.team.TeamDataCountLeftActivity
import com.dalronia.carrytreasure.bean.team.CourseInfo
import com.dalronia.saleshelper.R

import org.jetbrains.anko.internals.AnkoInternals

import java.text.SimpleDateFormat
import java.util.Date

import unnamed.IntentKeys
import unnamed.StringUtils

class TeamDataCountFragmentAdapter(var context: Context, var trainId: String?) :
    RecyclerView.Adapter<TeamDataCountFragmentAdapter.MyViewHolder>() {
    /**
     * Empty at start, so the item count is 0 until data is set.
     */
    var courseInfos: MutableList<CourseInfo>? = ArrayList()

    fun replaceCourseInfos(list: MutableList<CourseInfo>) {
        courseInfos = list
        notifyDataSetChanged()
    }

    fun addCourseInfos(list: List<CourseInfo>) {
        courseInfos?.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(context, position, courseInfos!![position], trainId)
    }

    override fun getItemCount(): Int {
        return courseInfos!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_teamdatacount, parent, false
        )
        return MyViewHolder(view)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SimpleDateFormat")
        fun bind(
            context: Context, position: Int, info: CourseInfo,
            trainId: String?
        ) {
            // Only position 0 with a non-empty trainId shows empty_tv; every other case hides it,
            // which also clears the view on a reused holder that earlier sat at position 0.
            if (!StringUtils.isEmptyOrNull(trainId) && position == 0) {
                itemView.findViewById<TextView>(R.id.empty_tv).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.empty_tv).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.title).text = info.title
            val member = info.showtext
            if (StringUtils.isEmptyOrNull(member)) {
                itemView.findViewById<TextView>(R.id.member).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.member).visibility = View.VISIBLE
                // Without trainId the text is shown bare; with it, the text gets the same prefix
                // TeamDataCountAdapter uses.
                if (StringUtils.isEmptyOrNull(trainId)) {
                    itemView.findViewById<TextView>(R.id.member).text = member
                } else {
                    itemView.findViewById<TextView>(R.id.member).text = "执行成员：$member"
                }
            }
            val createTime = info.createtime
            if (!StringUtils.isEmptyOrNull(createTime)) {
                itemView.findViewById<TextView>(R.id.time).visibility = View.VISIBLE
                @SuppressLint("SimpleDateFormat") val formatter = SimpleDateFormat("yyyy.MM.dd")
                // createtime is parsed with toLong and read by Date as epoch milliseconds, so it
                // must hold a plain integer string.
                val date = Date(createTime!!.toLong())
                itemView.findViewById<TextView>(R.id.time).text =formatter.format(date)
            } else {
                itemView.findViewById<TextView>(R.id.time).visibility = View.INVISIBLE
            }
            // Only an exact, case-sensitive "Y" shows the official icon, while istest below is
            // compared ignoring case.
            if ("Y" == info.isofficial) {
                itemView.findViewById<ImageView>(R.id.iv_live_type).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_live_type).visibility = View.GONE
            }
            // istest becomes "1" for "y" or "Y" and "0" for anything else, null included; this
            // string sets the test icon and is passed on as the hastest extra.
            val isTest = if ("Y".equals(info.istest, ignoreCase = true)) { //如果是Y
                "1"
            } else {
                "0"
            }
            // isTest is always "0" or "1", so one of these branches always runs and a reused row
            // never keeps the old icon state.
            if ("0" == isTest) {
                itemView.findViewById<ImageView>(R.id.team_ti_icon).visibility = View.GONE
            } else if ("1" == isTest) {
                itemView.findViewById<ImageView>(R.id.team_ti_icon).visibility = View.VISIBLE
            }
            itemView.setOnClickListener {
                // Rows of a list without trainId do nothing when tapped.
                if (StringUtils.isEmptyOrNull(trainId)) {
                    return@setOnClickListener
                }
                // uptype is always "left", and courseid goes under the IntentKeys.COURSE_ID key
                // while the other extras use literal keys.
                AnkoInternals.internalStartActivity(
                    context, TeamDataCountLeftActivity::class.java, arrayOf(
                        "title" to info.title,
                        IntentKeys.COURSE_ID to (info.courseid),
                        "trainid" to (trainId),
                        "coursetype" to info.type,
                        "uptype" to ("left"),
                        "hastest" to (isTest)
                    )
                )
            }
        }

    }
}
