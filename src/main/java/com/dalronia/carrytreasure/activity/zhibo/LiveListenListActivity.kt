/*
 * Shows a course's catalogue as a list that can be filtered by section through a popup. onCreate
 * reads the course id and train bean, registers with EventBus, sets up a recycler with refresh and
 * load-more turned off, and calls initData. A successful "course-08" reply hands its sections to
 * filterData, which rebuilds titleList, the flat course list and courseMap, keyed by section
 * title. The popup then swaps the adapter's items for the chosen title's courses. Play-state
 * changes, from EventBus events or the inner receiver, are passed to adapter.setPlayingState.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.zhibo.ListenListAdapter
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.version7.CourseMunu
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.popwindow.DownloadWindow
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import java.util.concurrent.ConcurrentHashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.OnItemClickListener
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ViewUtils
import unnamed.AppCacheStore
import unnamed.ItemStatusEvent
import unnamed.ResponseCallback
import unnamed.ToastUtils

class LiveListenListActivity : BaseActivity(), View.OnClickListener {

    var adapter: ListenListAdapter? = null
    var trainbean: TeamTrainBean? = null
    /**
     * Passed to each new DownloadWindow and updated when a popup item is clicked; filterData does
     * not reset it.
     */
    var currIndex = 0 //记录popwindow中Button的索引
    /**
     * Flat list of every course from every section, untitled ones included; filterData also stores
     * this same instance in courseMap under "全部章节".
     */
    var list: MutableList<BuyInfo>? = mutableListOf()
    var courseid: String? = ""
    var titleList: MutableList<String>? = mutableListOf()
    var courseMap: ConcurrentHashMap<String, List<BuyInfo>>? = ConcurrentHashMap()

    /**
     * 对返回的课程数据进行解析
     */
    fun filterData(list: List<CourseMunu>?) {
        // Clearing all three first means a repeat call, such as a retry from the error page,
        // rebuilds the data instead of appending to it.
        titleList?.clear()
        this.list?.clear()
        courseMap?.clear()
        // A null list from the server is treated as an empty result.
        list?.indices?.forEach {
            val munu = list[it]
            val sectiontitle = munu.sectiontitle
            if (!StringUtils.isEmptyOrNull(sectiontitle)){
                val courselist = munu.courselist
                // Only titled sections that have courses get an entry in the popup; a null
                // courselist is skipped.
                if ((courselist?.size ?: 0) > 0){
                    titleList?.add(sectiontitle!!)
                    courseMap?.put(sectiontitle!!, munu.courselist!!)
                }
            }
            // Courses are added to the flat list whether or not the section has a title. For
            // example, sections ("A",[c1,c2]) and ("",[c3]) give titleList ["全部章节","A"] and
            // courseMap {"A":[c1,c2], "全部章节":[c1,c2,c3]}.
            munu.courselist?.let { this.list?.addAll(it) }
        }
        // Inserting at index 0 after the loop keeps the all-sections entry first in the popup,
        // matching the initial currIndex of 0.
        titleList?.add(0,"全部章节")
        courseMap?.put("全部章节", this.list!!)
        adapter?.updateItems(this.list!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listenlist)
        courseid = intent?.getStringExtra(IntentKeys.KEY_ID)
        trainbean = intent?.getParcelableExtra("trainbean")
        findViewById<ImageView>(R.id.btn_back).setImageResource(R.mipmap.navi_arrow_down)
        findViewById<TextView>(R.id.title_tv).text = "课程目录"
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.btv_course).setOnClickListener(this)
        // The catalogue is loaded in a single request, so pull-to-refresh and load-more are
        // disabled and any refresh indicator is stopped.
        findViewById<XRecyclerView>(R.id.xrecycleview).setPullRefreshEnabled(false)
        findViewById<XRecyclerView>(R.id.xrecycleview).setLoadingMoreEnabled(false)
        findViewById<XRecyclerView>(R.id.xrecycleview).stopRefresh()
        findViewById<XRecyclerView>(R.id.xrecycleview).stopLoadMore()
        findViewById<XRecyclerView>(R.id.xrecycleview).setRefreshing(false)
        findViewById<XRecyclerView>(R.id.xrecycleview).layoutManager = LinearLayoutManager(this)
        adapter = ListenListAdapter(this, userid)
        adapter?.updateTeamTrain(trainbean)
        findViewById<XRecyclerView>(R.id.xrecycleview).adapter = adapter
        findViewById<MultiStateView>(R.id.multiStateView).setViewState(3)
        initData()
    }
    fun initData() {
        val job = JSONObject()
        job.put("userid", userid)
        job.put("type", "2")
        job.put(IntentKeys.KEY_ID, courseid)
        ServerApi.requestData("course-08", this@LiveListenListActivity, job.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                // The state is set to 0 on every success callback before the body is checked; the
                // error branches then replace it through setErrorPage.
                findViewById<MultiStateView>(R.id.multiStateView).setViewState(0)
                if (StringUtils.isEmptyOrNull(s)) {
                    setErrorPage()
                    return
                }
                val resultBean = JsonParser.fromJson(s, LIVENEW56::class.java)
                // A reply that fails to parse gives a null resultBean and lands in the else
                // branch, where the null-safe msg lookup shows no toast but the error page still
                // appears.
                if ("0" == resultBean?.status) {
                    filterData(resultBean.sectionlist)
                } else {
                    resultBean?.msg?.let { ToastUtils.show(it) }
                    setErrorPage()
                }
            }

            override fun onFailure(s: String?) {
                setErrorPage()
            }
        })
    }

    override fun onClick(v: View?) {
        // The fast-click guard drops rapid repeats for both the back and section buttons.
        if (ClickUtils.isFastClick()) {
            return
        }
        when(v?.id){
            R.id.btn_back -> finishActivity()
            R.id.btv_course -> {
                // A new popup is built on each click from the current titleList and currIndex; the
                // click listener maps the chosen title back to its courses.
                val window: PopupWindow = DownloadWindow(this,currIndex,titleList, object : OnItemClickListener {
                    override fun onItemClick(position: Int, data: Any) {
                        currIndex = position
                        val s = data as String
                        findViewById<BorderTextView>(R.id.btv_course)?.text = s
                        // The title text returned by the popup is the key into courseMap, so it
                        // must match a key that filterData stored.
                        adapter?.updateItems(courseMap?.get(s)!! as MutableList<BuyInfo>)
                    }

                })
                if (window.isShowing){
                    window.dismiss()
                }else{
                    window.showAsDropDown(v)
                }
            }
        }
    }
    fun setErrorPage() {
        // The retry action reruns initData, and filterData clears the old data before rebuilding
        // it.
        ViewUtils.showErrorPage(findViewById<MultiStateView>(R.id.multiStateView)) {
            initData()
        }
    }


    override fun finish() {
        super.finish()
        // The close animation is applied after every finish, including the back button, because
        // finishActivity routes through finish.
        overridePendingTransition(0, R.anim.activity_close)
    }
    fun finishActivity() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so that events stop arriving after the activity
        // is destroyed.
        EventBus.getDefault().unregister(this)
    }
    /**
     * 直播状态监听变化的Receiver类
     */
    inner class VoiceBroadcastReciver : BroadcastReceiver() {
        /**
         * Only the "overall_play_start" action is handled; any other action is ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            when (action) {
                "overall_play_start" -> {
                    val liveuid = intent?.getStringExtra("liveuid")
                    // Broadcasts for any liveuid other than the one AppCacheStore records as
                    // playing are ignored.
                    if (liveuid != AppCacheStore.getPlayingLiveUid()) {
                        return
                    }
                    if (adapter == null) {
                        return
                    }
                    // Either live or voice playback for this liveuid counts as playing; otherwise
                    // the adapter is told it has stopped.
                    if (AppCacheStore.isLivePlaying(liveuid) || AppCacheStore.isVoicePlaying(liveuid)) {
                        adapter?.setPlayingState(liveuid, true)
                    } else {
                        adapter?.setPlayingState(liveuid, false)
                    }
                }
            }
        }

    }
    /**
     * 使用EventBus来处理直播间播放状态的变化
     *
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun playEventMethod(event: ItemStatusEvent) {
        // A row is marked playing if the event says so or if AppCacheStore reports voice playback
        // for that liveuid. This runs on the main thread, as ThreadMode.MAIN requests, so the
        // adapter can be updated directly.
        when {
            event.isPlaying() || AppCacheStore.isVoicePlaying(event.getLiveUid()) -> {
                adapter?.setPlayingState(event.getLiveUid(), true)
            }
            else -> {
                adapter?.setPlayingState(event.getLiveUid(), false)
            }
        }
    }
}
