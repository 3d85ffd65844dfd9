/*
 * Renders a course list: each row shows a duration, with listening progress and test text added, a
 * play-state colour and icon, and at most one trailing tag icon. Row state comes from fields that
 * bindData and updatePlaying set and that bind reads on every redraw; every update calls
 * notifyDataSetChanged. bindData stores the playing course per liveId in AppCacheStore, and bind
 * compares rows against that stored value to choose the tag. Taps go to the listener first, then
 * markNewCourseRead clears the item's new flag and reports the view to the server.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.zhibo.CourseItemInfo
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TagIconSpan

class CourseChildListAdapter(var context: Context) :
        RecyclerView.Adapter<CourseChildListAdapter.MyHolder>() {
    /**
     * May be null; getItemCount then reports zero rows.
     */
    var items: MutableList<CourseItemInfo>? = null
    /**
     * Key for the AppCacheStore last-live lookup in bind; only bindData sets it.
     */
    private var liveId:String? = ""
    private var currentCourseId: String? = ""
    /**
     * A row is highlighted only when its courseid equals currentCourseId and this flag is true.
     */
    private var playing = false
    private var itemClickListener: ItemClickListener? = null
    override fun getItemCount(): Int {
        return if (null == items) 0 else items!!.size
    }

    /**
     * 标记某条课程为已读
     */
    fun markNewCourseRead(info:CourseItemInfo?){
        // Only items flagged "Y" are changed: the flag becomes "N" in place, so the next bind
        // drops the new icon, and later taps on the same item send no further report.
        var item:CourseItemInfo? = info
        if (null != item && "Y" == item.isnew){
            item.isnew = "N"
            reportCourseView(context,item.courseid)
            notifyDataSetChanged()
        }
    }

    /**
     * 上传数据
     */
    fun reportCourseView(mContext: Context?, courseId: String?) {
        val paramsInfo = JSONObject()
        paramsInfo.put(IntentKeys.USER_ID, AppCacheStore.getUserId())
        paramsInfo.put(IntentKeys.COURSE_ID, courseId)
        // Both callbacks ignore the result, so the item stays marked read locally whether or not
        // the report succeeds.
        ServerApi.postSignedAction("course-21",
                mContext, paramsInfo.toString(),object : ResponseCallback {
            override fun onSuccess(res: String?) {

            }
            override fun onFailure(error: String?) {}
        })
    }

    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Returns whatever the final setOnClickListener call returns: Unit, or null when the row
         * has no ll_content view.
         */
        fun bind(mContext: Context, data: List<CourseItemInfo>?, pos: Int): Unit? {
            val view = itemView
            // The last row hides its divider.
            if (pos == data!!.size - 1) { //最后一个
                view.findViewById<View>(R.id.line)?.visibility = View.INVISIBLE
            } else {
                view.findViewById<View>(R.id.line)?.visibility = View.VISIBLE
            }
            val item = data!![pos]
            // Kept when audiotime is empty, null or "0".
            var length = "00'00\""
            if (!StringUtils.isEmptyOrNull(item.audiotime) && "0" != item.audiotime) {
                length = StringUtils.formatSecondsQuote(item.audiotime)
            }
            var haveToStudy = ""
            if (!StringUtils.isWhitespace(item.proportion)){
                // proportion is read as a fraction: "0.35" gives 35 and "已听35%", while "1" or more
                // gives "已听完". Zero or less leaves the text empty.
                val proportion = item.proportion.toFloat()*100
                if (proportion >= 100){
                    haveToStudy = "已听完"
                }else if (proportion > 0){
                    haveToStudy = "已听${proportion.toInt()}%"
                }
            }
            // Joins progress and test text with " | ", uses whichever one is present, or stays
            // empty.
            var testToStudy = ""
            if (!StringUtils.isWhitespace(item.hallstest)){
                if (StringUtils.isWhitespace(haveToStudy)){
                    testToStudy = item.hallstest
                }else{
                    testToStudy = haveToStudy + " | "+ item.hallstest
                }
            }else{
                if (!StringUtils.isWhitespace(haveToStudy)){
                    testToStudy = haveToStudy
                }
            }
            // For example, the default length with 35% progress and no test text shows "00'00\" |
            // 已听35%".
            if (StringUtils.isEmptyOrNull(testToStudy)){
                view.findViewById<TextView>(R.id.tv_course_length).text = length
            }else{
                view.findViewById<TextView>(R.id.tv_course_length).text = length + " | " + testToStudy
            }
            // Both branches set the colour and icon, so a recycled view never keeps the previous
            // row's play state.
            if (item.courseid == currentCourseId && playing) {
                view.findViewById<TextView>(R.id.tv_course_inner_title)?.setTextColor(Color.parseColor("#ff662f"))
                view.findViewById<ImageView>(R.id.rl_course_player).setImageResource(R.mipmap.zhibo_zhuanlan_play_btn)
            } else {
                view.findViewById<TextView>(R.id.tv_course_inner_title).setTextColor(Color.parseColor("#454545"))
                view.findViewById<ImageView>(R.id.rl_course_player).setImageResource(R.mipmap.zhibo_zhuanlan_play_btn2)
            }
            // The four-character placeholder "icon" is fully covered by the span over 0..4, so the
            // image takes its place; the title follows after a space.
            if ("courseroom" == item.coursetype) {
                val imageSpan = TagIconSpan(mContext, R.mipmap.iv_course_shipin)
                val spanString = SpannableString("icon")
                spanString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                view.findViewById<TextView>(R.id.tv_course_inner_title).text = spanString
                view.findViewById<TextView>(R.id.tv_course_inner_title).append(" " + item.title)
            } else {
                view.findViewById<TextView>(R.id.tv_course_inner_title).text = item.title
            }
            // Only one tag is added: last-played comes first, then audition, then new. An audition
            // item gets no tag unless the context is CourseRoomDetailActivity, buyStatus is false
            // and checkPrice() is true. In that case it also gets no new icon, even when isnew is
            // "Y".
            if (AppCacheStore.getLastLive(liveId) == item.courseid){
                view.findViewById<TextView>(R.id.tv_course_inner_title).append(" ")
                val imageSpan = TagIconSpan(mContext, R.mipmap.iv_course_scxd)
                val spanString = SpannableString("icon")
                spanString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                view.findViewById<TextView>(R.id.tv_course_inner_title).append(spanString)
            }else{
                if ("Y" == item.iscourseaudition) {
                    if (mContext is CourseRoomDetailActivity){
                        if (!mContext.buyStatus && mContext.checkPrice()){
                            view.findViewById<TextView>(R.id.tv_course_inner_title).append(" ")
                            val imageSpan = TagIconSpan(mContext, R.mipmap.iv_course_yst)
                            val spanString = SpannableString("icon")
                            spanString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            view.findViewById<TextView>(R.id.tv_course_inner_title).append(spanString)
                        }
                    }
                } else if ("Y" == item.isnew) {
                    view.findViewById<TextView>(R.id.tv_course_inner_title).append(" ")
                    val imageSpan = TagIconSpan(mContext, R.mipmap.zhibo_home_new_icon1)
                    val spanString = SpannableString("icon")
                    spanString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    view.findViewById<TextView>(R.id.tv_course_inner_title).append(spanString)
                }
            }
            // The listener runs before markNewCourseRead, so it still sees isnew as "Y" on a new
            // course.
            view.findViewById<ImageView>(R.id.rl_course_player)?.setOnClickListener {
                if (null != itemClickListener) itemClickListener!!.onItemClick(pos,item,view.findViewById<ImageView>(R.id.rl_course_player))
                markNewCourseRead(item)
            }
            return view.findViewById<LinearLayout>(R.id.ll_content)?.setOnClickListener {
                if (null != itemClickListener) itemClickListener!!.onItemClick(pos,item,view.findViewById<LinearLayout>(R.id.ll_content))
                markNewCourseRead(item)
            }
        }
    }

    /**
     * 更新所有数据
     */
    fun updateItems(list: MutableList<CourseItemInfo>?) {
        this.items = list
        // Redraws the whole list, whatever the adapter showed before; a null list shows no rows.
        notifyDataSetChanged()
    }

    /**
     * 清空所有数据
     */
    fun clearItems() {
        // The removed range comes from itemCount while the list still holds its rows. The list is
        // then cleared in place, which also empties the caller's list passed to updateItems or
        // bindData.
        notifyItemRangeRemoved(0, itemCount)
        if (null != items) items!!.clear()
    }

    /**
     * 改变需要选择条目状态
     *
     * @param courseId：Str音频id
     * @param isPlaying：bool is playing or pause
     */
    fun bindData(list: MutableList<CourseItemInfo>?, courseId: String?, isPlaying: Boolean, live_id:String?) {
        this.items = list
        this.currentCourseId= courseId
        playing = isPlaying
        liveId = live_id
        // The last-live value is saved only while playing with a non-empty courseId, so a pause
        // keeps the earlier saved course.
        if (isPlaying && !StringUtils.isEmptyOrNull(courseId))
            AppCacheStore.saveLastLive(liveId,currentCourseId)
        notifyDataSetChanged()
    }

    /**
     * Unlike bindData, this leaves the saved last-live course unchanged, so the last-played tag
     * does not move.
     */
    fun updatePlaying(courseId: String?, isPlaying: Boolean) {
        currentCourseId= courseId
        playing = isPlaying
        notifyDataSetChanged()
    }

    fun setItemClickListener(mItemClickListener: ItemClickListener) {
        this.itemClickListener = mItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_child_courselist, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // Passes the whole list so bind can detect the last row; adapter fields are read at bind
        // time.
        holder.bind(context, items, position)
    }
}
