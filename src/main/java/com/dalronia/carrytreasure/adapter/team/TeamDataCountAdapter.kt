/*
 * Shows TrainInfo records in a RecyclerView, one item_teamdatacount row per record, and opens
 * TeamDataCountDetailActivity when a row is tapped. Callers either swap in a new list with
 * replaceTrainInfos or append a page with addTrainInfos, and both redraw every row through
 * notifyDataSetChanged. onCreateViewHolder inflates the row, and onBindViewHolder hands the record
 * at that position to MyViewHolder.bind, which fills the title, member and time views and sets the
 * click.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.team.TeamDataCountDetailActivity
import com.dalronia.carrytreasure.bean.team.TrainInfo
import com.dalronia.saleshelper.R

import org.jetbrains.anko.internals.AnkoInternals

import unnamed.DateUtil
import unnamed.StringUtils

class TeamDataCountAdapter(var context: Context) :
    RecyclerView.Adapter<TeamDataCountAdapter.MyViewHolder>() {
    /**
     * Starts as an empty list, so getItemCount returns 0 before any data arrives; no code here
     * sets it to null.
     */
    var trainInfos: MutableList<TrainInfo>? = ArrayList()

    fun replaceTrainInfos(list: MutableList<TrainInfo>) {
        // Keeps the caller's list object itself, so later addTrainInfos calls append into that
        // same list.
        trainInfos = list
        notifyDataSetChanged()
    }

    fun addTrainInfos(list: List<TrainInfo>) {
        // Appends after the existing rows, e.g. 10 rows plus a page of 10 gives 20; the ?. skips
        // the add if the field is null.
        trainInfos?.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(context, trainInfos!![position])
    }

    override fun getItemCount(): Int {
        return trainInfos!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_teamdatacount, parent, false
        )
        return MyViewHolder(view)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            context: Context, info: TrainInfo
        ) {
            // Both branches below set visibility explicitly because RecyclerView reuses holders,
            // and a reused row may still carry the state of an earlier record.
            itemView.findViewById<TextView>(R.id.title).text = info.trainname
            itemView.findViewById<TextView>(R.id.title).typeface = Typeface.DEFAULT_BOLD
            val member = info.membernum
            if (StringUtils.isEmptyOrNull(member)) {
                // INVISIBLE rather than GONE keeps the space the text takes in the layout.
                itemView.findViewById<TextView>(R.id.member).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.member).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.member).text = "执行成员：$member"
            }
            val createTime = info.createtime
            if (!StringUtils.isEmptyOrNull(createTime)) {
                itemView.findViewById<TextView>(R.id.time).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.time).text =
                    DateUtil.formatDate(createTime)
            } else {
                itemView.findViewById<TextView>(R.id.time).visibility = View.INVISIBLE
            }
            // Each bind replaces the listener with one that captures this bind's info, so a reused
            // row opens the record it currently shows, passing title, trainid, coursenum and
            // membernum as extras.
            itemView.setOnClickListener {
                AnkoInternals.internalStartActivity(
                    context, TeamDataCountDetailActivity::class.java, arrayOf(
                        "title" to info.trainname,
                        "trainid" to (info.trainid),
                        "coursenum" to info.allcoursenum,
                        "membernum" to info.membernum
                    )
                )
            }
        }

    }
}
