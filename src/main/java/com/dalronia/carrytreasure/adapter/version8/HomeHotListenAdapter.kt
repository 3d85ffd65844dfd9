/*
 * Shows a list of LiveBean course rooms as item_home_hotlisten rows and opens a room when a row is
 * tapped. Callers replace, extend or clear the shared liveList, and each change is followed by a
 * full notifyDataSetChanged. onBindViewHolder hands each holder the list, position, type and
 * rankOffset, while the holder reads location straight from the adapter. When location is
 * "hotclass", rows show rank badges chosen by type; otherwise the rank view is hidden. A tap first
 * goes to the listener, then opens CourseRoomDetailActivity, or TransitionActivity when no user id
 * is cached.
 */
package com.dalronia.carrytreasure.adapter.version8

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.OnItemClickListener
import unnamed.StringUtils

/**
 * type picks the rank style ("0", "1", "2") and decides whether a tap clears the isnew flag ("3",
 * "4").
 */
class HomeHotListenAdapter(var context: Context,var type:String,var listener: OnItemClickListener) : RecyclerView.Adapter<HomeHotListenAdapter.MyViewHolder>() {

    /**
     * Stays null until a setter runs, and getItemCount reports 0 in that state.
     */
    var liveList:MutableList<LiveBean>?=null

    /**
     * Used only by type "2" numbering: with rankOffset 20, position 0 shows "21".
     */
    private var rankOffset = 0

    //当前位置，为 hotclass 时显示排行
    private var location:String?=""

    /**
     * Keeps the caller's list reference without copying it, and leaves the earlier location and
     * rankOffset in place.
     */
    fun setData(liveList: MutableList<LiveBean>) {
        this.liveList = liveList
        notifyDataSetChanged()
    }

    /**
     * location and rankOffset can only be changed here.
     */
    fun setDataAndLocation(liveList: MutableList<LiveBean>,rankOffset: Int,location:String) {
        this.liveList = liveList
        this.rankOffset = rankOffset
        this.location = location
        notifyDataSetChanged()
    }

    /**
     * Items are added only when a list is already held; before any setter runs nothing is added,
     * but the view is still refreshed.
     */
    fun appendData(liveList: MutableList<LiveBean>){
        liveList?.let {
            this.liveList?.addAll(it)
        }
        notifyDataSetChanged()
    }

    /**
     * Empties the held list in place, and that list is the one the caller passed in.
     */
    fun clearData() {
        liveList?.clear()
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return liveList?.size ?:0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeHotListenAdapter.MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_hotlisten, parent, false)
        return MyViewHolder(view)
    }

    /**
     * p1 is the adapter position, used both as the list index and as the rank.
     */
    override fun onBindViewHolder(holder: HomeHotListenAdapter.MyViewHolder, p1: Int) {
        holder?.bindItem(context,liveList, p1,type,rankOffset,this,listener)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        /**
         * location is not a parameter; the inner class reads the adapter's current field.
         */
        fun bindItem(
            context: Context,
            livedata: MutableList<LiveBean>?,
            pos: Int,
            type: String,
            rankOffset: Int,
            adapter: HomeHotListenAdapter,
            listener: OnItemClickListener
        ) {
            val bean =livedata?.get(pos)
            // Holders are recycled, and only this branch sets rank backgrounds and text, while
            // only the else branch hides rank_num_image. This branch makes it visible again, so a
            // holder hidden for another location shows the rank.
            if ("hotclass" == location) {
                itemView.findViewById<TextView>(R.id.rank_num_image).visibility = View.VISIBLE
                ImageLoader.loadRounded(bean?.roompic,R.drawable.bg_item_livehomeweek, DensityUtil.dp(context,5f),DensityUtil.dp(context,55f),DensityUtil.dp(context,55f), itemView.findViewById(R.id.item_headpic))
                // Text is reset first so that only the numbered branches write a number; the no1
                // to no3 badges carry no text.
                itemView.findViewById<TextView>(R.id.rank_num_image).text = ""
                when(type){
                    "0" -> {
                        // update_time is hidden before the position check so a recycled holder
                        // from position 0 doesn't keep it visible.
                        itemView.findViewById<TextView>(R.id.update_time).visibility = View.GONE
                        // Position 0 gets the no1 badge plus update_time. Position 4 falls to
                        // else, showing the no4 background with "5".
                        when(pos){
                            0 -> {
                                itemView.findViewById<TextView>(R.id.rank_num_image).setBackgroundResource(R.mipmap.home_live_no1)
                                itemView.findViewById<TextView>(R.id.update_time).visibility = View.VISIBLE
                            }
                            1 -> itemView.findViewById<TextView>(R.id.rank_num_image).setBackgroundResource(R.mipmap.home_live_no2)
                            2 -> itemView.findViewById<TextView>(R.id.rank_num_image).setBackgroundResource(R.mipmap.home_live_no3)
                            else -> {
                                itemView.findViewById<TextView>(R.id.rank_num_image).setBackgroundResource(R.mipmap.home_live_no4)
                                itemView.findViewById<TextView>(R.id.rank_num_image).text = (pos+1).toString()
                            }
                        }
                    }
                    "1" ->{
                        // Type "1" sets badges for the top three only. Positions 3 and above have
                        // their background cleared, with empty text.
                        when(pos){
                            0 -> {
                                itemView.findViewById<TextView>(R.id.rank_num_image).setBackgroundResource(R.mipmap.home_live_no1)
                            }
                            1 -> itemView.findViewById<TextView>(R.id.rank_num_image).setBackgroundResource(R.mipmap.home_live_no2)
                            2 -> itemView.findViewById<TextView>(R.id.rank_num_image).setBackgroundResource(R.mipmap.home_live_no3)
                            else -> itemView.findViewById<TextView>(R.id.rank_num_image).setBackgroundResource(0)
                        }
                    }
                    "2" ->{
                        itemView.findViewById<TextView>(R.id.rank_num_image).setBackgroundResource(R.mipmap.home_live_no4)
                        // Example: rankOffset 10 and pos 2 give the text "13".
                        itemView.findViewById<TextView>(R.id.rank_num_image).text = (rankOffset+pos + 1).toString()
                    }
                }
            } else {
                itemView.findViewById<TextView>(R.id.rank_num_image).visibility = View.GONE
                ImageLoader.loadRounded(
                    bean?.sharepic,
                    R.drawable.bg_item_livehomeweek,
                    DensityUtil.dp(context, 5f),
                    DensityUtil.dp(context, 55f),
                    DensityUtil.dp(context, 55f),
                    itemView.findViewById(R.id.item_headpic)
                )
            }
            itemView.findViewById<TextView>(R.id.item_title).text = bean?.title
            //副标题为作者名称+课程数
            val desc = if (bean?.classnum != null) {
                if (bean.classnum != 0) "${bean.username} | 共${bean.classnum}讲" else bean.username
            } else {
                bean?.username
            }
            itemView.findViewById<TextView>(R.id.item_desc).text = desc
            itemView.setOnClickListener {
                // Fast repeat taps are dropped before the listener or any navigation runs.
                if (ClickUtils.isFastClick()) return@setOnClickListener
                listener?.onItemClick(pos, bean!!)
                val userId = AppCacheStore.getUserId()
                // The flag changes on the bean held in liveList, so the full redraw and any later
                // bind see "N".
                if( ("3" == type || "4" == type) && "Y" == bean?.isnew){
                    bean?.isnew = "N"
                    adapter.notifyDataSetChanged()
                }
                // Without a cached user id, the LoginData carries the target name
                // "courseroomdetail" and the room id to TransitionActivity.
                if (StringUtils.isEmptyOrNull(userId)) {
                    // 未登录时先经过渡页登录
                    val loginData = LoginData()
                    loginData.toNext = "courseroomdetail"
                    loginData.courseroomid = bean?.id
                    context.startActivity<TransitionActivity>("loginData" to loginData)
                } else {
                    context.startActivity<CourseRoomDetailActivity>(
                        IntentKeys.COURSE_ROOM_ID to bean?.id
                    )
                }
            }

        }
    }
}
