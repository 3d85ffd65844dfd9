/*
 * Shows a list of free courses in a RecyclerView, each row with a cover image, an optional tag,
 * title, subtitle, nickname, official badge and a lecture-count line. Rows are filled from
 * zhiboList, which setData replaces, appendData extends and clear empties, each followed by a full
 * refresh. Tapping a row logs an event and opens a live, series or course-room detail screen by
 * the course type, or a login transition screen when no user id is cached. markBought flags a
 * course as bought, and a bind carrying a non-empty payload rewrites only that row's price label
 * to show it as subscribed.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R

import org.jetbrains.anko.internals.AnkoInternals

import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.ServerApi
import unnamed.StringUtils

class FreeCourseAdapter(
    var context: Context
) : RecyclerView.Adapter<FreeCourseAdapter.MyHolder>() {
    /**
     * Backing list, null until setData or appendData runs, in which case getItemCount reports 0.
     * setData keeps the caller's list itself, so clear and appendData later change that same list.
     */
    var zhiboList :MutableList<ZhiBoInfo>?=null
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * Reads the item at position from the list passed in and fills each view of the row,
         * looking views up by id on every bind. A null list gives a null item, so the text views
         * are set to null.
         */
        fun bindItem(context:Context,zhiboInfos:List<ZhiBoInfo>?,position:Int){
            val courseInfo = zhiboInfos?.get(position)
            // The three dp values are turned into pixels for the screen's density before loading,
            // and bg_item_livehomeweek is passed as the drawable resource.
            ImageLoader.loadRounded(courseInfo?.getListimg(), R.drawable.bg_item_livehomeweek, DensityUtil.dp2px(context, 5f), DensityUtil.dp2px(context, 76f), DensityUtil.dp2px(context, 101f), itemView.findViewById(R.id.item_zhibo_pic))
            // Both branches set visibility because holders are recycled, so a tag hidden for one
            // row must be shown again when the view is reused for a row that has a tag.
            if (StringUtils.isEmptyOrNull(courseInfo?.tag)){
                itemView.findViewById<BorderTextView>(R.id.live_tag).visibility = View.GONE
            }else {
                itemView.findViewById<BorderTextView>(R.id.live_tag).visibility = View.VISIBLE
                itemView.findViewById<BorderTextView>(R.id.live_tag).text = courseInfo?.tag
            }
            itemView.findViewById<TextView>(R.id.item_zhibo_title).text = courseInfo?.getTitle()
            itemView.findViewById<TextView>(R.id.desc_text).text = courseInfo?.getSubtitle()
            itemView.findViewById<TextView>(R.id.tv_renqi).text = courseInfo?.getNickname()
            // Only an exact, case-sensitive "Y" shows the badge; the safe call lets this pass if
            // the layout has no official_tag view.
            if ("Y" ==courseInfo?.getIsofficial()){
                itemView.findViewById<ImageView>(R.id.official_tag)?.visibility = View.VISIBLE
            }else {
                itemView.findViewById<ImageView>(R.id.official_tag)?.visibility = View.GONE
            }
            // The study count is added only when renqi is neither empty nor "0": classnum 12 with
            // renqi "350" gives "共12讲 | " plus the formatted count, while renqi "0" gives just
            // "共12讲".
            if (!StringUtils.isEmptyOrNull(courseInfo?.getRenqi()) && "0"!=courseInfo?.getRenqi()){
                itemView.findViewById<TextView>(R.id.new_price).text = "共"+ courseInfo?.getClassnum()+"讲 | "+StringUtils.formatStudyCount(courseInfo?.getRenqi())
            }else{
                itemView.findViewById<TextView>(R.id.new_price).text = "共"+ courseInfo?.getClassnum()+"讲"
            }
            // The user id is read at click time, so a login after binding takes effect without a
            // rebind; every click logs "8-7-0" with the course id and title first.
            itemView.setOnClickListener {
                val userId = AppCacheStore.getUserId()
                ServerApi.logEvent(context, "8-7-0", courseInfo?.getCourseid(), courseInfo?.getTitle())
                // Not logged in: go through the login transition page first
                when(courseInfo?.getType()){
                    "1"-> {
                        // With no cached user id, a LoginData holding the next-screen key and the
                        // course id goes to TransitionActivity under "loginData"; otherwise the
                        // live detail screen opens with the id.
                        if (StringUtils.isEmptyOrNull(userId)){
                            val loginData = LoginData().apply {
                                toNext = "introdetail"
                                liveuid = courseInfo?.getCourseid()
                            }
                            AnkoInternals.internalStartActivity(context,TransitionActivity::class.java, arrayOf(
                                "loginData" to loginData))
                        }else {
                            AnkoInternals.internalStartActivity(context, LiveDetailActivity::class.java, arrayOf(
                                IntentKeys.LIVE_ID to courseInfo?.getCourseid()))
                        }
                    }
                    "2"-> {
                        // Same pattern as type "1", but with the series key and
                        // SeriesDetailActivity.
                        if (StringUtils.isEmptyOrNull(userId)){
                            val loginData = LoginData().apply {
                                toNext = "seriesintrodetail"
                                seriesid = courseInfo?.getCourseid()
                            }
                            AnkoInternals.internalStartActivity(context,TransitionActivity::class.java, arrayOf(
                                "loginData" to loginData))
                        }else {
                            AnkoInternals.internalStartActivity(context, SeriesDetailActivity::class.java, arrayOf(
                                IntentKeys.SERIES_ID to courseInfo?.getCourseid()))
                        }
                    }
                    "3" -> {
                        // Same pattern again, with the course-room key and
                        // CourseRoomDetailActivity.
                        if (StringUtils.isEmptyOrNull(userId)){
                            val loginData = LoginData().apply {
                                toNext = "courseroomdetail"
                                courseroomid = courseInfo?.getCourseid()
                            }
                            AnkoInternals.internalStartActivity(context,TransitionActivity::class.java, arrayOf(
                                "loginData" to loginData))
                        }else {
                            AnkoInternals.internalStartActivity(context, CourseRoomDetailActivity::class.java, arrayOf(
                                IntentKeys.COURSE_ROOM_ID to courseInfo?.getCourseid()))
                        }
                    }
                }
            }
        }
    }

     /**
      * Empties the list in place, which also empties a list handed in through setData; with a null
      * list only the refresh runs.
      */
     fun clear(){
        zhiboList?.clear()
         notifyDataSetChanged()
    }

     /**
      * Creates the list on first use, then appends and refreshes every row rather than inserting a
      * range.
      */
     fun appendData(infos: List<ZhiBoInfo>) {
        if (zhiboList == null) {
            zhiboList = mutableListOf()
        }

         zhiboList?.addAll(infos)
         notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return zhiboList?.size ?: 0
    }

    /**
     * Scans for the first item whose course id equals s, sets its ifbuy to "Y" and stops there;
     * the refresh runs even when nothing matched.
     */
    fun markBought(s: String?) {
        for (item in (zhiboList!!.indices)){
            if (s==zhiboList!![item].getCourseid()){
                val info = zhiboList?.get(item)
                info?.setIfbuy("Y")
                break
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_freecourse, parent, false))
    }

    /**
     * Any non-empty payload is treated as a subscription update: when ifbuy is "Y" (ignoring
     * case), the label becomes "共N讲/已订阅" in #ff662f, and otherwise the row is left unchanged. An
     * empty payload falls through to the full bind.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int, payloads: MutableList<Any>) {
        // Partial refresh: only update the subscription label
        if (payloads.isNotEmpty()){
            val courseInfo = zhiboList?.get(position)
            if ("Y".equals(courseInfo?.getIfbuy(),true)){
                holder.itemView.findViewById<TextView>(R.id.new_price).text = "共"+ courseInfo?.getClassnum()+"讲/已订阅"
                holder.itemView.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#ff662f"))
            }
        }else{
            onBindViewHolder(holder,position)
        }
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindItem(context,zhiboList,position)
    }

    /**
     * Keeps a reference to the list it is given rather than a copy of it.
     */
    fun setData(infos: MutableList<ZhiBoInfo>) {
        this.zhiboList = infos
        notifyDataSetChanged()
    }
}
