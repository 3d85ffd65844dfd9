/*
 * Shows the lessons of one training as a single flat list of live items, loaded from the server in
 * pages. onCreate reads the title, training id and member id extras, registers for EventBus
 * events, attaches the adapter and starts the first request. The "team-40" response is parsed into
 * Team03Info, and buildLessonItems turns its lesson, section and live nesting into CourseItemInfo
 * rows. Each row also carries its lesson's fields. Posted ItemStatusEvents update the adapter's
 * playing state, and a posted Boolean true reloads the data.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamMyTrainDetailAdapter
import com.dalronia.carrytreasure.bean.team.LessonInfo
import com.dalronia.carrytreasure.bean.team.Team03Info
import com.dalronia.carrytreasure.bean.zhibo.CourseItemInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.ItemStatusEvent
import unnamed.JsonHelper

class TeamMyTrainDetailActivity: BaseListActivity() {
    var team40Info: Team03Info? = null
    var adapter: TeamMyTrainDetailAdapter? = null
    private var trainId: String? = ""
    private var memberId: String? = ""
    var mCourseId: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setLayoutManager(LinearLayoutManager(this))
        setItTitle(intent?.getStringExtra("title")!!)
        EventBus.getDefault().register(this)
        // Both ids are read before the adapter is built, because the adapter takes them in its
        // constructor.
        trainId = intent?.getStringExtra("trainid")
        memberId = intent?.getStringExtra("memberid")
        adapter = TeamMyTrainDetailAdapter(this,trainId,memberId)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        initRequest()
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    fun initRequest(){
        val jsonobject = JSONObject()
        jsonobject.put("userid",userid)
        jsonobject.put("trainid",trainId)
        handleRequest("team-40", jsonobject, object : BaseListActivity.DataCallBack {
            override fun onSuccess(resultJson: String?, currentPage: Int) {
                team40Info = JsonHelper.fromJson(resultJson, Team03Info::class.java)
                // Only a non-empty lesson list builds rows. An empty first page switches the state
                // view to state 2, and an empty later page just ends the load-more spinner.
                if (team40Info?.lessonlist != null && team40Info?.lessonlist?.size!! > 0) {
                    buildLessonItems(currentPage, team40Info?.lessonlist)
                } else {
                    if (currentPage == 0)
                        findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
                    else{
                        findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                    }
                }
            }
        })
    }
    fun buildLessonItems(currentPage: Int?, lessonInfoList: List<LessonInfo>?) {
        // 将课程、章节、直播展开为一个列表
        val myList = ArrayList<CourseItemInfo>()
        // The only caller passes a non-empty list.
        for (i in lessonInfoList?.indices!!) {
            val sectionInfos = lessonInfoList[i].sectionlist
            for (j in sectionInfos.indices) {
                val liveInfos = sectionInfos[j].livelist
                for (k in liveInfos.indices) {
                    val channelInfo = liveInfos[k]
                    // Only the first live row of each section carries the section title in
                    // titleParent.
                    if (k == 0) {
                        channelInfo.titleParent = sectionInfos[j].sectiontitle
                    }
                    // Only the first row of each lesson, meaning its first section and first live,
                    // gets titleArea, and it is left empty for lesson type "1". For example, a
                    // lesson with 2 sections of 3 lives gives 6 rows: row 0 gets titleArea and
                    // titleParent, and row 3 gets only the second section's titleParent.
                    if (j==0&&k==0){
                        if ("1" == lessonInfoList[i].type)
                            channelInfo.titleArea = ""
                        else
                            channelInfo.titleArea = lessonInfoList[i].title
                    }
                    channelInfo.typeArea = lessonInfoList[i].type
                    channelInfo.isfree = lessonInfoList[i].isfree
                    channelInfo.isbuyArea = lessonInfoList[i].isbuy
                    channelInfo.priceArea = lessonInfoList[i].price
                    channelInfo.nowpriceArea = lessonInfoList[i].nowprice
                    channelInfo.testnum = lessonInfoList[i].testnum
                    channelInfo.isfreeArea = lessonInfoList[i].isfree
                    channelInfo.courseidArea = lessonInfoList[i].courseid
                    channelInfo.ismicroArea = lessonInfoList[i].ismicro
                    channelInfo.ismicro = lessonInfoList[i].ismicro
                    // Only the last live of the last section is flagged; in the 6-row example that
                    // is row 5 alone.
                    channelInfo.showItemLien = k == liveInfos.size - 1 && j == sectionInfos.size - 1
                    myList.add(channelInfo)
                }
            }
        }
        // Page 0 replaces the adapter's courses, and any later page appends to them.
        if (currentPage==0) {
            adapter?.refreshCourses(myList)
        }else {
            adapter?.addCourses(myList)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) // 在UI线程执行
    fun changeStatus(event: ItemStatusEvent) {
        adapter?.setPlayingState(event.courseId, event.isPlaying)
    }

    @Subscribe(threadMode = ThreadMode.MAIN) // 在UI线程执行
    fun changePlayStatus(isplay: Boolean?) {
        if (isplay == true)
            initRequest()
    }
}
