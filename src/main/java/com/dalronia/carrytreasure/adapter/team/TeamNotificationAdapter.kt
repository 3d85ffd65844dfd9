/*
 * Lists team notifications, marks unread ones with a colour and a trailing icon, and opens a
 * notification's detail on tap. The adapter holds one mutable list of NoticeInfo, appended by
 * addNotifications or swapped by replaceNotifications, and each call is followed by a full
 * refresh. It passes itself to each view holder so that a tap can mark the item read and redraw
 * the list. On a tap, the item's isnew field changes in place from "1" to "0" before
 * TeamNotifiDetailActivity is started with its noticeid.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.team.TeamNotifiDetailActivity
import com.dalronia.carrytreasure.bean.team.NoticeInfo
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.DensityUtil

class TeamNotificationAdapter(var context:Context) : RecyclerView.Adapter<TeamNotificationAdapter.MyViewHolder>() {

    var notifications:MutableList<NoticeInfo>? = mutableListOf()

    fun addNotifications(list: List<NoticeInfo>) {
        notifications?.addAll(list)
        notifyDataSetChanged()
    }

    fun replaceNotifications(list: MutableList<NoticeInfo>) {
        notifications = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_team_notice, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return notifications!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val info = notifications!!.get(position)
        holder.bind(context, info,this)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(context: Context, info: NoticeInfo, adapter: TeamNotificationAdapter) {
            itemView.findViewById<TextView>(R.id.tv_team_notice_content).text = info.title
            // createtime is shown exactly as received, without parsing.
            itemView.findViewById<TextView>(R.id.tv_team_notice_time).text = info.createtime

            val isnew = info.isnew
            // "0" gives grey text and no icon; "1" gives the default text colour plus an icon at
            // the end; any other value keeps whatever style the recycled row last had.
            when(isnew){
                "0"->{
                    itemView.findViewById<TextView>(R.id.tv_team_notice_content).setTextColor(ContextCompat.getColor(context,R.color.color_888888))
                    itemView.findViewById<TextView>(R.id.tv_team_notice_content).setCompoundDrawables(null,null,null,null)
                }
                "1"->{
                    itemView.findViewById<TextView>(R.id.tv_team_notice_content).setTextColor(ContextCompat.getColor(context,R.color.defaultText))
                    val drawable = ContextCompat.getDrawable(context,R.mipmap.zhibo_home_new_icon)
                    // setCompoundDrawables draws nothing without bounds, so the icon is sized to
                    // its minimum width and height; a null drawable is skipped by the safe call.
                    drawable?.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
                    // Leaves a 4 dp gap, converted to pixels, between the text and the icon.
                    itemView.findViewById<TextView>(R.id.tv_team_notice_content).compoundDrawablePadding = DensityUtil.dipToPx(context,4f)
                    itemView.findViewById<TextView>(R.id.tv_team_notice_content).setCompoundDrawables(null,null,drawable,null)
                }
            }

            itemView.setOnClickListener {
                // Uses the isnew captured during the bind; the item is changed in place and the
                // whole list is redrawn, so this row loses its unread style before the detail
                // screen opens.
                if ("1"==isnew){
                    info.isnew = "0"
                    adapter.notifyDataSetChanged()
                }
                context.startActivity<TeamNotifiDetailActivity>("noticeid" to info.noticeid)
            }
        }
    }
}
