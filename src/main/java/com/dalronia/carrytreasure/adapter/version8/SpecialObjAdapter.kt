/*
 * Lists FriendTopic title and subtitle rows and opens PyqSubjectActivity for the tapped topic
 * after logging the tap. setData replaces the list and redraws all rows, and a null list shows no
 * rows.
 */
package com.dalronia.carrytreasure.adapter.version8

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version8.PyqSubjectActivity
import com.dalronia.carrytreasure.bean.version8.FriendTopic
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.ServerApi

class SpecialObjAdapter constructor(var context: Context): RecyclerView.Adapter<SpecialObjAdapter.MyHolder>() {
    var items : List<FriendTopic>? = null


    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val topic = items?.get(position)
        holder.itemView.findViewById<TextView>(R.id.tv_specialobj_title).text = topic?.title
        holder.itemView.findViewById<TextView>(R.id.tv_specialobj_sub).text = topic?.subtitle
        // Rebinding replaces the listener, so a recycled row opens its current topic.
        holder.itemView.setOnClickListener { openTopicDetail(topic, it) }
    }

    fun setData(items : List<FriendTopic>?) {
        this.items = items
        notifyDataSetChanged()
    }

    private fun openTopicDetail(topic: FriendTopic?, view: View) {
        // The event is logged before the activity starts, with topicid and title as its target.
        ServerApi.logEventWithTarget(context, "8-0-3", topic?.topicid, topic?.title)
        // The screen receives topicid and title under plain string keys. A null topic passes nulls
        // for both.
        context.startActivity<PyqSubjectActivity>("topicid" to topic?.topicid,
            "title" to topic?.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_pyq_specialobj, parent, false))
    }

    class MyHolder(view: View): RecyclerView.ViewHolder(view)

}
