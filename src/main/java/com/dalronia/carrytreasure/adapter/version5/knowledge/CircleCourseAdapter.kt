/*
 * Renders purchase rows for a Q&A circle: each LiveBean gets a title, a tip line and a price, and
 * a tap notifies the ItemClickListener and then opens a screen. Rows of type "vip" read as a
 * membership and open VipActivity. Any other type reads as a single course and opens
 * CourseRoomDetailActivity with its course room id. setData replaces the whole list and redraws.
 */
package com.dalronia.carrytreasure.adapter.version5.knowledge

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_circle_course.view.*

import org.jetbrains.anko.startActivity

import unnamed.ItemClickListener
import unnamed.ParamKeys
import unnamed.ResColorSpan
import unnamed.StringUtils

class CircleCourseAdapter(var context: Context, var listener: ItemClickListener) :
    RecyclerView.Adapter<CircleCourseAdapter.MyHolder>() {
    /**
     * getItemCount and onBindViewHolder dereference this with !!, so setData must not pass null
     * while the list is attached.
     */
    private var courses: MutableList<LiveBean>? = ArrayList()

    override fun getItemCount(): Int {
        return courses!!.size
    }

    fun setData(list: MutableList<LiveBean>?) {
        courses = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_circle_course, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val course = courses!![position]
        if ("vip" == course.type) {
            holder.itemView.tv_title.text = course.title
            holder.itemView.tv_tips.text = "购买后可学习所有问题"
            holder.itemView.tv_tips.setTextColor(Color.parseColor("#454545"))
            holder.itemView.tv_price.text = "¥" + course.nowprice + "/年"
        } else {
            holder.itemView.tv_title.text = "购课《" + course.title + "》"
            holder.itemView.tv_tips.text = "购买后只可加入当前答疑圈子"
            holder.itemView.tv_tips.setTextColor(Color.parseColor("#666666"))
        }
        // Price precedence: a non-empty groupprice wins and is shown as a group-buy price;
        // otherwise a non-empty price is shown before nowprice; otherwise only nowprice is shown.
        if (StringUtils.isEmpty(course.groupprice)) {
            if (StringUtils.isEmpty(course.price)) {
                holder.itemView.tv_price.text = "¥" + course.nowprice;
            } else {
                // original price shown greyed out in front of the current price
                val content = "¥" + course.price + "  ¥" + course.nowprice;
                // Only "¥" plus the original price is grey: for price "99" and nowprice "49" the
                // text is "¥99  ¥49" and characters 0 to 3 are tinted.
                val span = SpannableString(content);
                span.setSpan(
                    ResColorSpan(context, R.color.light_gray),
                    0, ("¥" + course.price).length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                holder.itemView.tv_price.text = span;
            }
        } else {
            holder.itemView.tv_price.text = "团购价：" + course.groupprice
        }

        // Position and course are captured when the row is bound, and the listener hears of the
        // tap before navigation starts.
        holder.itemView.setOnClickListener {
            listener.onItemClick(position, course, it)
            if ("vip" == course.type) {
                context.startActivity<VipActivity>()
            } else {
                context.startActivity<CourseRoomDetailActivity>(
                    ParamKeys.COURSE_ROOM_ID to course.courseroomid
                )
            }
        }
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
