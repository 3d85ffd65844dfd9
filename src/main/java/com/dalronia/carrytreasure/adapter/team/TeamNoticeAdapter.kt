/*
 * Shows team notices with their title, a formatted creation time and a recalled marker, and routes
 * taps by recall state. notices changes only through addNotices and replaceNotices, and both
 * refresh the whole list. onBindViewHolder binds the row and sets a click listener that calls
 * onNoticeItemClick with the bound position. That method either hands a recalled notice to the
 * hosting TeamNoticeActivity or opens TeamNotifiDetailActivity.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.team.TeamNoticeActivity
import com.dalronia.carrytreasure.activity.team.TeamNotifiDetailActivity
import com.dalronia.carrytreasure.bean.team.NoticeInfo
import com.dalronia.saleshelper.R
import java.text.SimpleDateFormat
import org.jetbrains.anko.startActivity
import unnamed.DateUtil
import unnamed.StringExt
import unnamed.StringUtils

class TeamNoticeAdapter(var context:Context) : RecyclerView.Adapter<TeamNoticeAdapter.TeamViewHolder>() {

    /**
     * The setter is private, so outside code must go through addNotices or replaceNotices, which
     * both trigger a redraw.
     */
    var notices:MutableList<NoticeInfo> =mutableListOf()
        private set

    fun addNotices(list: List<NoticeInfo>) {
        notices.addAll(list)
        notifyDataSetChanged()
    }

    fun replaceNotices(list: MutableList<NoticeInfo>) {
        notices = list
        notifyDataSetChanged()
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        // Inflated with a null parent, so the item root's layout attributes are not resolved
        // against the RecyclerView.
        val view = View.inflate(parent.context,R.layout.item_team_notice,null)
        return  TeamViewHolder(view)
    }

    override fun getItemCount(): Int {
       return notices.size
    }

    override fun onBindViewHolder(holder: TeamViewHolder, i: Int) {
        holder.bind(context,i,notices[i])
        // The listener captures the position i from this bind and looks the notice up again when
        // tapped.
        holder.itemView.setOnClickListener { onNoticeItemClick(this,i, it) }
    }

    inner class TeamViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        fun bind(context: Context, i: Int, info:NoticeInfo) {

            itemView.findViewById<TextView>(R.id.tv_team_notice_content).text = info.title

            val time = info.createtime
            if (!StringUtils.isEmptyOrNull(time)){
                // createtime must match this pattern, or SimpleDateFormat.parse throws
                // ParseException; the parsed epoch milliseconds are passed to
                // DateUtil.formatMillis as a string.
                val sdf =SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

                val d = sdf.parse(time!!)
                itemView.findViewById<TextView>(R.id.tv_team_notice_time).text = DateUtil.formatMillis("${d.time}")
            }

            // isrecall "Y" in either case shows the revoked label; any other value, null included,
            // hides it.
            if (StringExt.equalsIgnoreCase("Y",info.isrecall,true)){
                itemView.findViewById<TextView>(R.id.revoked).visibility = View.VISIBLE
            }else{
                itemView.findViewById<TextView>(R.id.revoked).visibility = View.GONE
            }
        }

    }

    fun onNoticeItemClick(adapter: TeamNoticeAdapter, i: Int, view: View?) {
        // A recalled notice goes to onItemEvent, which needs the context to be a
        // TeamNoticeActivity; any other notice opens the detail screen with options "revoke" and
        // its isrecall value.
        if (StringExt.equalsIgnoreCase("Y",adapter.notices[i].isrecall,true)){
            (adapter.context as TeamNoticeActivity).onItemEvent(adapter.notices[i])
        }else {
            adapter.context.startActivity<TeamNotifiDetailActivity>(
                "noticeid" to adapter.notices[i].noticeid,
                "options" to "revoke",
                "isrecall" to adapter.notices[i].isrecall
            )
        }
    }


}
