/*
 * Renders a ranked list of RankingInfo entries. Each row shows a padded rank number, a formatted
 * popularity count, a title and a memo, and tapping a row opens a detail screen chosen by the
 * entry's type. Rows are filled through the base adapter's bindItem hook, and setData and addData
 * change the list contents, so each rank always follows the entry's current position in items.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.adapter.MyBaseAdapter
import com.dalronia.carrytreasure.bean.team.RankingInfo
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.IntentKeys
import unnamed.StringUtils

class RankingSingleListAdapter(context: Context, var layout: Int) : MyBaseAdapter<RankingInfo>(context, layout) {

    /**
     * Replaces the whole list, so ranks restart from 01 on the next bind.
     */
    fun setData(data: MutableList<RankingInfo>) {
        replaceItems(data)
    }

    /**
     * Appends after the existing entries, which keep their ranks while new ones continue the
     * count.
     */
    fun addData(data: MutableList<RankingInfo>) {
        addItems(data)
    }

    // type "1" opens a live, "2" a course, anything else a course room
    private fun openDetail(info: RankingInfo, adapter: RankingSingleListAdapter, it: View) {
        // A null or empty type opens nothing, so taps on such rows have no effect.
        if (!StringUtils.isEmptyOrNull(info.type)) {
            if ("1" == info.type) {
                context.startActivity<LiveDetailActivity>(IntentKeys.LIVE_COURSE_ID to info.courseid, "personid" to info?.personid)
            } else if ("2" == info.type) {
                context.startActivity<CourseDetailActivity>(IntentKeys.COURSE_ID to info.courseid)
            } else {
                context.startActivity<CourseRoomDetailActivity>(IntentKeys.ROOM_COURSE_ID to info.courseid)
            }
        }
    }

    override fun bindItem(holder: MyHolder, position: Int) {
        val info = items[position]
        val itemRankingNum = holder.findCachedView(R.id.item_ranking_num) as? TextView
        // Positions 0 to 8 are zero-padded: position 0 shows "01" and position 8 shows "09", while
        // position 9 shows "10".
        if (position < 9) {
            itemRankingNum?.text = "0" + (position + 1)
        } else {
            itemRankingNum?.text = ((position + 1)).toString()
        }
        // Only the first three ranks get the highlight color; every other rank is grey.
        when (position) {
            0, 1, 2 -> {
                itemRankingNum?.setTextColor(Color.parseColor("#FFFDAA45"));
            }
            else -> {
                itemRankingNum?.setTextColor(Color.parseColor("#FF888888"));
            }
        }
        val itemRenqi = holder.findCachedView(R.id.item_renqi) as? TextView
        itemRenqi?.text = StringUtils.formatStudyCount(info.renqi)
        val addressName = holder.findCachedView(R.id.addressname) as? TextView
        setTextOrHide(addressName, info?.title)
        val itemInfo = holder.findCachedView(R.id.item_info) as? TextView
        setTextOrHide(itemInfo, info.memo)
        // The last row swaps the dashed divider for blank space, and every other row sets both
        // views back, since recycled views can carry either state.
        if (position == items.size - 1) {
            val dashedLine = holder.findCachedView(R.id.item_line)
            dashedLine?.visibility = View.GONE
            val emptySpace = holder.findCachedView(R.id.item_empty_space)
            emptySpace?.visibility = View.VISIBLE
        } else {
            val dashedLine = holder.findCachedView(R.id.item_line)
            dashedLine?.visibility = View.VISIBLE
            val emptySpace = holder.findCachedView(R.id.item_empty_space)
            emptySpace?.visibility = View.GONE
        }
        // The listener captures this row's info, so a tap opens the entry bound to the row at that
        // moment.
        holder.itemView.setOnClickListener {
            openDetail(info, this, it)
        }
    }
}
