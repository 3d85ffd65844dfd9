/*
 * Lists the classes of one series, marks the new ones, and opens the course room when a row is
 * tapped. setDataAndPosition stores both the list and the series position used in the analytics
 * code, then redraws all rows.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.version7.SeriesInnerClass
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.IntentKeys
import unnamed.ServerApi

class SeriesClassAdapter(var context: Context) : RecyclerView.Adapter<SeriesClassAdapter.MyHolder>() {
    var items: List<SeriesInnerClass>? = null
    /**
     * The position of the series as set by setDataAndPosition, not the position of any row, so
     * every row in this adapter reports the same event code.
     */
    var position = 0

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyHolder, index: Int) {
        val sic = items?.get(index)
        // Only the exact string "Y" shows the badge; the else branch hides it again on recycled
        // rows.
        if ("Y" == sic?.ifnew) {
            holder.itemView.findViewById<ImageView>(R.id.iv_series_new).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_series_new).visibility = View.GONE
        }
        holder.itemView.findViewById<TextView>(R.id.tv_series_title).text = sic?.title
        holder.itemView.findViewById<TextView>(R.id.tv_series_username).text = sic?.roomusername
        holder.itemView.setOnClickListener {
            // The field is read when the tap happens, so position 0 gives "7-8-1-2" and position 3
            // gives "7-8-1-8". The event is reported before the course room opens.
            val eventCode = "7-8-1-" + (position * 2 + 2)
            ServerApi.reportEvent(context, eventCode, sic?.courseroomid, "")
            context.startActivity<CourseRoomDetailActivity>(
                IntentKeys.COURSE_ROOM_ID to sic?.courseroomid
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_series, parent, false)
        return MyHolder(view)
    }

    fun setDataAndPosition(data: List<SeriesInnerClass>?, pos: Int) {
        items = data
        position = pos
        notifyDataSetChanged()
    }

    class MyHolder(view: View):RecyclerView.ViewHolder(view)
}
