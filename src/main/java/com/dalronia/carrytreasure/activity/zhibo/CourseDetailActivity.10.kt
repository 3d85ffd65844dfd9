package com.dalronia.carrytreasure.activity.zhibo

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.adapter.version5.CourseDetailPPTAdapter
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.CoursePPTInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MyCourseJzvd
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.carrytreasure.view.courselive.jzvd.CJzvd
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor
import unnamed.AccountUtils
import unnamed.AppCacheStore
import unnamed.CourseHelper
import unnamed.EventBus
import unnamed.PaySuccessEvent
import unnamed.PayCancelEvent
import unnamed.PlayerEventListener
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.SpeedCallbackHolder
import unnamed.StringUtils2
import unnamed.LogUtil
import unnamed.NetworkUtils

class CourseDetailActivity : MyBaseActivity(), PlayService.PlaybackListener, PlayerEventListener {

    var jzvdListener: CJzvd.VideoStateListener? = null
    var sensorManager: SensorManager? = null
    var speedMenu: SpeedMenuPop? = null

    var playerInfo: LivePlayerInfo? = null
    var liveInfo: LIVENEW56? = null
    var dialog: Dialog? = null
    var mPPTlist: MutableList<CoursePPTInfo>? = null

    var playerCallback: SpeedCallbackHolder.Builder? = null
    lateinit var totalTime: String
    val handler: Handler
    lateinit var handler2: Handler

    val RequestSuccessCourceDetail: Int
    val RequestSuccessCourceFree: Int
    val RequestCourceCollection: Int

    var autoScrollTimer: Timer? = null
    var autoScrollTask: TimerTask? = null
    var lastInteractionTime: Long = 0L
    var currTab: Int = 0
    var isNewTab = false
    var forcePlay = false
    var pptAdapter: CourseDetailPPTAdapter? = null
    var autoPlay = false
    var courseTitle: String? = null
    var courseId2: String? = null
    var courseImage: String? = null
    var collectState: String? = null
    var courseHelper: CourseHelper? = null
    var course: Course02? = null
    var coursePrice: String = "0"
    var vipPrice: String = "0"
    var isPlayRecorded = false
    lateinit var evaluateRunnable: Runnable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_course_room_detailcopy)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)

        // 关闭弹窗
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        handler2.removeCallbacks(evaluateRunnable)



        findViewById<ViewGroup?>(R.id.viewPager)?.removeAllViews()
        findViewById<ViewGroup?>(R.id.vp_landscape)?.removeAllViews()
    }

    override fun onItemClick(holder: RecyclerView.ViewHolder?, item: Any?) {
        val temP = item as CoursePPTInfo
        val targetIndex = mPPTlist?.indexOf(temP)
        AccountUtils.checkLogin(this, "")
        // Both flags must be "N" (case-insensitive) to block the tap with the dialog. A null
        // alllisten or isfree lets playback go ahead.
        if ("N".equals(playerInfo?.alllisten, true) && "N".equals(
                temP.isfree,
                true
            )
        ) {
            showDialog()
            return
        }

        findViewById<SeekBar?>(R.id.seekbar)?.progress = 0
        findViewById<SeekBar?>(R.id.seekbar_coursedetail_progress)?.progress = 0
        val newThumb = playerCallback?.build(
            "00:00 / 00:00",
            Color.parseColor("#828282"), 50
        )
        findViewById<SeekBar?>(R.id.seekbar)?.thumb = newThumb
        findViewById<TextView?>(R.id.iv_coursedetail_time)?.text = "00:00 / 00:00"

        /************************判断是否是点击选中的同一个item ************************/
        if (currTab == targetIndex) {
            findViewById<ViewPager2?>(R.id.viewPager)?.setCurrentItem(currTab, false)
            findViewById<ViewPager2?>(R.id.vp_landscape)?.setCurrentItem(currTab, false)
            return
        }

        isNewTab = true
        currTab = targetIndex!!
        // The selected index is saved under "courseid:" plus the course id. refreshVote compares
        // the playing key against that same prefix, so the two formats must stay in step.
        AppCacheStore.putInt(
            "courseid:" + courseId2,
            targetIndex
        )
        // The counter is 1-based for display. With currTab 0 and five slides it shows "1/5".
        findViewById<TextView?>(R.id.number)?.text = "${(currTab + 1)}/${mPPTlist?.size}"
        findViewById<BorderTextView?>(R.id.tv_coursedetail_num)?.text =
            "${(currTab + 1)}/${mPPTlist?.size}"
        findViewById<ViewPager2?>(R.id.viewPager)?.setCurrentItem(currTab, false)
        findViewById<ViewPager2?>(R.id.vp_landscape)?.setCurrentItem(currTab, false)

        pptAdapter?.selectTab(currTab)
        //更新当前音频的播放时间
        totalTime = StringUtils2.timeAudioFormat(mPPTlist?.get(currTab)?.audiotime)
        val timeThumb = playerCallback?.build(
            "00:00 / $totalTime",
            Color.parseColor("#828282"), 50
        )
        findViewById<SeekBar?>(R.id.seekbar)?.thumb = timeThumb
        findViewById<TextView?>(R.id.iv_coursedetail_time)?.text = "00:00 / $totalTime"

        // The player state is reset before playAudio, so the new slide starts from a clean state.
        resetPlayerState()
        playAudio()
    }

    override fun onPause() {
        super.onPause()
        // The accelerometer listener is registered in onResume and removed in onPause, so it is
        // active only while the screen is in the foreground.
        sensorManager?.unregisterListener(jzvdListener)
    }

    override fun onResume() {
        super.onResume()
        //注册
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorManager?.registerListener(jzvdListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payCancelResult(event: PayCancelEvent) {
        if ("course" == event.type) {
            var intent: Intent = intentFor<HomePageActivity>("upStep" to "guidePage", "flag" to 6, "tabid" to "01")
            // CLEAR_TOP drops the activities above the home page before this one finishes.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    /**
     * 支付成功后刷新课程详情
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent) {
        // The detail is refreshed for course, vip and vipgroup payments. The action is recorded
        // only for a course purchase when the launching intent carried needRecord "Y".
        if ("course" == event.payType() || "vip" == event.payType() || "vipgroup" == event.payType()) {
            requestCourseDetail()
            if ("course" == event.payType()) {
                if ("Y" == intent?.getStringExtra("needRecord"))
                    ServerApi.recordAction(this, "5-0-1-6-1", "", courseId2)
            }
        }
    }

    fun stopTimer() {
        // The timer and the task are both cancelled. The fields are kept, so a new timer needs new
        // objects.
        autoScrollTimer?.cancel()
        autoScrollTask?.cancel()
    }

    fun showPicViewer(position: Int?, str: List<String>?, isLand: Boolean, view: View?) {
        val al = ArrayList<GroupPic>()
        for (i in str?.indices!!) {
            val gp = GroupPic()
            gp.picurl = str[i]
            al.add(gp)
        }
        if (position != null) {
            // Position is treated as 1-based, so a position of 3 opens the viewer at index 2. With
            // a null position no viewer opens, but the list is still built.
            DragImageViewer.startWithoutElement(this, al, position - 1, isLand)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshVote(event: RefreshEvent2) {
        //刷新新的列表数据
        if (event.needRefresh() && "refreshPlayer" == event.action()) {
            if (findViewById<View>(R.id.cl_landscape).visibility == View.VISIBLE) {
                // In landscape this looks at the item after the current one. If that item is
                // missing (filetype is null) or is not audio, the refresh stops here and nothing
                // is reset.
                val filetype = liveInfo?.listenlist?.get(findListenIndex() + 1)?.filetype
                if ("audio" != filetype) {
                    LogUtil.show("已经是最后一节")
                    return
                }
            }
            switchMediaTab("video")
            if ("newvideo" == course?.coursetype)
                findViewById<MyCourseJzvd?>(R.id.myCourseJzvd)?.clearPendingCallbacks()
            //当前播放暂停吧
            if ("courseid:$courseId2" == AppCacheStore.getPlayingKey()) {
                sendPlayAction("action_pause", createPlayArguments())
            }
            autoPlay = false
            isPlayRecorded = false
            lastInteractionTime = 0L
            courseId2 = event.courseId()
            isNewTab = false

            // forcePlay and the new courseId2 are set before the reload. The 300 ms delay lets the
            // pause and the video teardown run first.
            forcePlay = true
            handler.postDelayed({
                onReloadClick(this)
            }, 300)

        } else if (event.needRefresh() && "changeaudioorvideo" == event.action()) {
            //切换音频视频
            if ("bgshow" == event.extra()) {
                //切换到音频
                switchMediaTab("audio")
            } else {
                //切换到视频
                switchMediaTab("video")
            }
        } else if (event.needRefresh() && "changecollection" == event.action()) {
            //修改收藏
            collectState = if ("Y" == collectState) {
                "N"
            } else {
                "Y"
            }
            requestCourseCollect()
        } else if (event.needRefresh() && "changecourse" == event.action()) {
            //切换课程
            switchMediaTab("video")
            // Unlike refreshPlayer, switching course keeps isNewTab true and autoPlay on, and
            // reloads the detail at once with no delay.
            autoPlay = true
            forcePlay = true
            isNewTab = true
            lastInteractionTime = 0L
            courseId2 = event.courseId()
            requestCourseDetail()
        } else if (event.needRefresh() && "pausePlayer" == event.action()) {
            //暂停播放
            if ("newvideo" == course?.coursetype) {
                findViewById<MyCourseJzvd?>(R.id.myCourseJzvd)?.pausePlay()
            }
        } else if (event.needRefresh() && "pauseVideoPlayer" == event.action()) {
            //暂停视频
            if ("newvideo" == course?.coursetype) {
                findViewById<MyCourseJzvd?>(R.id.myCourseJzvd)?.stopIfPlaying()
            }
        } else if ("refreshQuickEvaluate" == event.action()) {
            findViewById<TextView?>(R.id.tv_course_evaluate)?.text = "感谢你的评分"
            findViewById<StarBarView?>(R.id.sv_course_starQuickView)?.setIsTouch(false)
            findViewById<BorderTextView?>(R.id.bt_course_evaluate)?.visibility = View.INVISIBLE
            // The earlier callback is removed first, so only one evaluateRunnable is ever pending.
            // It runs five seconds after the latest rating.
            handler2.removeCallbacks(evaluateRunnable)
            handler2.postDelayed(evaluateRunnable, 5000)
        }
    }

    /**
     * 断开当前视频播放
     */
    fun releaseVideo() {
        if ("newvideo" == course?.coursetype)
            findViewById<MyCourseJzvd?>(R.id.myCourseJzvd)?.clearPendingCallbacks()
    }

    fun request(type: String, what: Int, option: String) {
        if (!NetworkUtils.isConnected(this)) {
            setRoomViewState(1)
            LogUtil.show("当前无网络")
        } else {
            // The "coursenew" prefix picks the newer API. Both callbacks handle the result before
            // dismissing the wait dialog.
            if (type.startsWith("coursenew")) {
                ServerApi.requestNewApi(
                    type,
                    this@CourseDetailActivity,
                    option,
                    object : ResponseCallback {
                        override fun onSuccess(content: String?) {
                            requestGetData(what, content)
                            waitDlgDismiss()
                        }

                        override fun onFailure(err: String?) {
                            requestFaile(what, err)
                            waitDlgDismiss()
                        }
                    })
            } else {
                ServerApi.requestApi(
                    type,
                    this@CourseDetailActivity,
                    option,
                    object : ResponseCallback {
                        override fun onSuccess(content: String?) {
                            requestGetData(what, content)
                            waitDlgDismiss()
                        }

                        override fun onFailure(err: String?) {
                            requestFaile(what, err)
                            waitDlgDismiss()
                        }
                    })
            }
        }
    }

    override fun requestFaile(what: Int, err: String?) {
        when (what) {
            // Only the detail and free requests show an error and switch the room to state 1.
            // Other request failures are ignored here.
            RequestSuccessCourceDetail, RequestSuccessCourceFree -> {
                LogUtil.show("数据加载错误~")
                setRoomViewState(1)
            }
        }
    }

    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            appBarOffset = Math.abs(verticalOffset)
            // The title appears only once the app bar has scrolled its full range.
            if (appBarOffset >= findViewById<AppBarLayout>(R.id.appbar).totalScrollRange) {
                findViewById<TextView?>(R.id.title_tv)?.visibility = View.VISIBLE
            } else {
                findViewById<TextView?>(R.id.title_tv)?.visibility = View.GONE
            }
        }
    }
}
