/*
 * Binds a mixed list of visitor entries, where each entry's type picks one of four row layouts: a
 * course, article or short-video title; a visitor header; or a visit record. The adapter owns one
 * list, which setData replaces and appendVisitors extends, and each holder reads its neighbours in
 * that list. A record row looks at the rows before and after it to decide its connector line and
 * rounded background, so records form a card under their visitor header. Tapping a title opens the
 * matching detail screen through the companion helpers, which drop repeated fast taps.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity
import com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.version5.VisitorInfo
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_myvisitor_detail.view.*

import org.jetbrains.anko.startActivity

import unnamed.ClickUtils
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.MmkvHelper

class VisitorDetailAdapter(var context: Context, var activityType: String?) : RecyclerView.Adapter<VisitorDetailAdapter.MyHolder>() {
    /**
     * Starts empty rather than null, so appendVisitors can add to it before any setData call;
     * getItemCount dereferences it with !!.
     */
    var visitors: MutableList<VisitorInfo>? = mutableListOf()

    /**
     * Keeps the existing rows and adds the new page after them; the argument must be non-null
     * because of the !!.
     */
    fun appendVisitors(list: List<VisitorInfo>?) {
        visitors?.run {
            addAll(list!!)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_myvisitor_detail, parent, false)
        return MyHolder(view)
    }

    /**
     * Replaces the whole list rather than copying it, so the adapter shares the caller's list.
     */
    fun setData(list: MutableList<VisitorInfo>?) {
        visitors = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = visitors?.size!!

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(context, visitors, position, activityType)
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Rows are recycled, so the four optional sections are hidden first and only the ones for
         * this type are shown again. Otherwise a row could keep sections from an entry of another
         * type.
         */
        fun bind(context: Context, list: List<VisitorInfo>?, position: Int, activityType: String?) {
            val info : VisitorInfo? = list?.get(position)
            itemView.title_layout.visibility = View.GONE
            itemView.user_layout.visibility = View.GONE
            itemView.record_layout.visibility = View.GONE
            itemView.divide_layout.visibility = View.GONE
            // Type "1" is a course, "2" an article, "3" a visitor header, "4" a visit record and
            // "5" a short video. Any other type leaves all four sections hidden.
            when (info?.type) {
                //课程
                "1" -> {
                    itemView.title_layout.visibility = View.VISIBLE
                    itemView.divide_layout.visibility = View.VISIBLE
                    itemView.title_tv.text = "课程：${info.coursetitle}"
                    itemView.content_layout.setBackgroundResource(R.drawable.top_visitor_item)
                    itemView.title_tv.setOnClickListener {
                        openCourseRoom(context, info, it)
                    }
                }
                //文章
                "2" -> {
                    itemView.title_layout.visibility = View.VISIBLE
                    itemView.divide_layout.visibility = View.VISIBLE
                    itemView.title_tv.text = "文章：${info.coursetitle}"
                    itemView.content_layout.setBackgroundResource(R.drawable.top_visitor_item)
                    itemView.title_tv.setOnClickListener {
                        openInforDetail(context, info, it)
                    }
                }
                //访客
                "3" -> {
                    // When activityType is "1", the header gets the top-rounded background and a
                    // divider. Otherwise it is a plain white row with no divider.
                    if("1" == activityType){
                        itemView.content_layout.setBackgroundResource(R.drawable.top_visitor_item)
                        itemView.divide_layout.visibility = View.VISIBLE
                    }else{
                        itemView.divide_layout.visibility = View.GONE
                        itemView.content_layout.setBackgroundColor(ContextCompat.getColor(context,com.dalronia.saleshelper.R.color.white))
                    }
                    itemView.user_layout.visibility = View.VISIBLE
                    ImageLoader.loadImage(info?.headurl,R.drawable.user_card_head,itemView.user_head)
                    itemView.username.text = info?.nickname
                }
                //访问记录
                "4" -> {
                    itemView.record_layout.visibility = View.VISIBLE
                    // A record directly under a visitor header hides its upper connector line. In
                    // the list [3, 4, 4], the record at 1 hides it and the record at 2 shows it.
                    list?.get(position-1)?.let {
                        if("3" == it.type){
                            itemView.lineTop.visibility = View.INVISIBLE
                        }else{
                            itemView.lineTop.visibility = View.VISIBLE
                        }
                    }
                    // A record followed by a non-record entry ends its card, so it gets the
                    // bottom-rounded background and no separator line. If another record follows,
                    // the row stays white and keeps its line. For [3, 4, 4, 1], the record at 1
                    // stays white and the record at 2 is rounded.
                    if(position<(list?.size!!-1)){
                        list[position+1].let {
                            if("4" != it.type){
                                itemView.content_layout.setBackgroundResource(R.drawable.bottom_visitor_item)
                                itemView.line.visibility = View.GONE
                            }else{
                                itemView.content_layout.setBackgroundColor(ContextCompat.getColor(context,com.dalronia.saleshelper.R.color.white))
                                itemView.line.visibility = View.VISIBLE
                            }
                        }
                    }
                    itemView.record_time.text = info?.visittime
                    itemView.record_title.text = info?.visittitle
                }
                //短视频
                "5" -> {
                    itemView.title_layout.visibility = View.VISIBLE
                    itemView.divide_layout.visibility = View.VISIBLE
                    itemView.title_tv.text = "短视频：${info.coursetitle}"
                    itemView.content_layout.setBackgroundResource(R.drawable.top_visitor_item)
                    itemView.title_tv.setOnClickListener {
                        openShortVideo(context, info, it)
                    }
                }
            }

            // Applied after the type-specific styling, so the final row always takes the
            // bottom-rounded background and no line, whatever its type.
            if(null != list){
                if(position == (list.size-1)){
                    itemView.content_layout.setBackgroundResource(R.drawable.bottom_visitor_item)
                    itemView.line.visibility = View.GONE
                }
            }
        }

        companion object {
            /**
             * Each opener returns without navigating when ClickUtils.isFastClick() reports true.
             * The entry's courseid is passed as the id for every target screen.
             */
            fun openShortVideo(context: Context, info: VisitorInfo, view: View) {
                if (ClickUtils.isFastClick()) {
                    return
                }
                context.startActivity<ShortVideoDetailActivity>("svid" to info.courseid, "position" to 0)
            }

            fun openInforDetail(context: Context, info: VisitorInfo, view: View) {
                if (ClickUtils.isFastClick()) {
                    return
                }
                // Writes "ispush" = "N" into the "GetDevice" MMKV store before the article screen
                // starts.
                MmkvHelper.getMmkv("GetDevice")?.encode("ispush", "N")
                context.startActivity<NewInforDetailsActivity>("inforid" to info.courseid)
            }

            fun openCourseRoom(context: Context, info: VisitorInfo, view: View) {
                if (ClickUtils.isFastClick()) {
                    return
                }
                context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ID to info.courseid)
            }
        }
    }
}
