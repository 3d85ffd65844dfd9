/*
 * Displays a list of SpecialModel circles, each with an avatar, a title, a subtitle, a date range
 * and a "join" button, and opens a circle screen when a row is tapped. The button and the tap
 * target both depend on the adapter-wide ifVip flag and on the item's own caninto and ifinto
 * flags. The button also depends on isend, but the tap does not. setData replaces the list and
 * clear empties it in place; both then redraw the whole list.
 */
package com.dalronia.carrytreasure.adapter.version5.knowledge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.knowledge.CircleInfoActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.CircleMyQuestionActivity
import com.dalronia.carrytreasure.bean.version5.knowledge.SpecialModel
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.startActivity

import unnamed.DateUtil
import unnamed.ImageLoader

class KnowledgeLectureAdapter(var context: Context, var ifVip: String) :
    RecyclerView.Adapter<KnowledgeLectureAdapter.MyHolder>() {
    /**
     * This must be non-null whenever RecyclerView asks for the count or binds a row, because both
     * getItemCount and onBindViewHolder use !!.
     */
    var items: MutableList<SpecialModel>? = ArrayList()
    override fun getItemCount(): Int {
        return items!!.size
    }

    /**
     * Keeps the caller's list object rather than a copy, so a later clear() also empties the
     * caller's list.
     */
    fun setData(list: MutableList<SpecialModel>?) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_knowledge_lecture, parent, false)
        return MyHolder(view)
    }
/**
 * Empties the current list in place and redraws. If items is null, nothing is cleared, but the
 * redraw still runs.
 */
fun clear(){
    items?.clear()
    notifyDataSetChanged()
}
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = items!![position]
        ImageLoader.load(context, item.picurl, R.drawable.user_card_head, holder.itemView.findViewById<CircleImageView>(R.id.ci_head))
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.name
        holder.itemView.findViewById<TextView>(R.id.tv_subtitle).text = item.username + " | " + item.lecturer
        // Both starttime and endtime must be non-null. Each is converted to a Long and formatted
        // to day precision, giving text such as the prefix, then "2024.01.05-2024.02.05".
        holder.itemView.findViewById<TextView>(R.id.tv_time).text = "答疑时间：" + DateUtil.format(item.starttime?.toLong()!!, "yyyy.MM.dd") + "-" + DateUtil.format(item.endtime?.toLong()!!, "yyyy.MM.dd")
        //是否结束
        if ("Y" == item.isend) {
            // An ended circle hides the button whatever its membership or VIP state.
            holder.itemView.findViewById<BorderTextView>(R.id.btv_view).visibility = View.GONE
        } else {
            //是否是大会员
            if ("Y" == ifVip) {
                //是否加入
                if ("Y" == item.ifinto) {
                    holder.itemView.findViewById<BorderTextView>(R.id.btv_view).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<BorderTextView>(R.id.btv_view).visibility = View.VISIBLE
                    holder.itemView.findViewById<BorderTextView>(R.id.btv_view).setContentColorResource("#ed5514")
                    holder.itemView.findViewById<BorderTextView>(R.id.btv_view).text = "加入圈子"
                }
            } else {
                // For non-VIP users, caninto not being "Y" shows the button even if ifinto is "Y".
                // For example, caninto "N" with ifinto "Y" leaves the button visible.
                if ("Y" == item.caninto) {
                    //是否加入
                    if ("Y" == item.ifinto) {
                        holder.itemView.findViewById<BorderTextView>(R.id.btv_view).visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<BorderTextView>(R.id.btv_view).visibility = View.VISIBLE
                        holder.itemView.findViewById<BorderTextView>(R.id.btv_view).setContentColorResource("#ed5514")
                        holder.itemView.findViewById<BorderTextView>(R.id.btv_view).text = "加入圈子"
                    }
                } else {
                    holder.itemView.findViewById<BorderTextView>(R.id.btv_view).visibility = View.VISIBLE
                    holder.itemView.findViewById<BorderTextView>(R.id.btv_view).setContentColorResource("#ed5514")
                    holder.itemView.findViewById<BorderTextView>(R.id.btv_view).text = "加入圈子"
                }
            }
        }

        // The listener captures this row's item, so each rebind replaces it. The question screen
        // opens only when ifinto is "Y" and either ifVip or caninto is "Y". Every other case,
        // including ended circles, opens the info screen.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //是否是大会员
                if ("Y" == ifVip) {
                    //是否加入
                    if ("Y" == item.ifinto) {
                        context.startActivity<CircleMyQuestionActivity>("circleId" to item.circleid)
                    } else {
                        context.startActivity<CircleInfoActivity>("circleId" to item.circleid)
                    }
                } else {
                    if ("Y" == item.caninto) {
                        //是否加入
                        if ("Y" == item.ifinto) {
                            context.startActivity<CircleMyQuestionActivity>("circleId" to item.circleid)
                        } else {
                            context.startActivity<CircleInfoActivity>("circleId" to item.circleid)
                        }
                    } else {
                        context.startActivity<CircleInfoActivity>("circleId" to item.circleid)
                    }
                }
            }

        })
    }

    /**
     * The holder caches no views, so every bind looks them up again with findViewById.
     */
    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
