/*
 * Lists ReplyBean items, each as the sender name followed by a full-width colon and then the
 * message text. setData swaps in the whole list, which may be null, and redraws every row.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version5.ReplyBean
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_series_reply.view.*

class SeriesReplyAdapter(var context: Context) : RecyclerView.Adapter<SeriesReplyAdapter.MyHolder>() {
    var replies: List<ReplyBean>? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setData(replies: List<ReplyBean>?) {
        this.replies = replies
        notifyDataSetChanged()
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindReply(list: List<ReplyBean>?, pos : Int) {
            // bindReply is only called for positions below getItemCount, and that count is 0 when
            // the list is null, so the !! is only reached with a non-null list.
            val it  = list!![pos]
            itemView.reply_role.text = it.rusename+"："
            itemView.reply_content.text = it.rmsg
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so setData(null) clears all rows without throwing.
        return if (replies == null) {
            0
        } else {
            replies!!.size
        }
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindReply(replies, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_series_reply, parent, false)
        return MyHolder(view)
    }

}
