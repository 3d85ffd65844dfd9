package com.dalronia.carrytreasure.view.courselive.courseroom

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity
import com.dalronia.carrytreasure.adapter.version5.SpeedAdapter
import com.dalronia.carrytreasure.bean.version7.CourseComInfo
import com.dalronia.carrytreasure.bean.version8.DMResultInfo
import com.dalronia.carrytreasure.bean.version8.DanMuBean
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import java.io.InputStream
import java.util.ArrayDeque
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import kotlin.math.floor
import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.loader.ILoader
import master.flame.danmaku.danmaku.loader.IllegalDataException
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser
import master.flame.danmaku.ui.widget.DanmakuView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.AccountUtils
import unnamed.ActivityStack
import unnamed.AppCacheStore
import unnamed.CacheChecker
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.Logger
import unnamed.NetworkUtils
import unnamed.RecyclerViewBinder
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.SensitiveWordFilter
import unnamed.ServerApi
import unnamed.StringUtils

class CourseVideoView : CourseRoomJzvd {
    /**
     * The last popup built by the tv_speed or tv_list_fullscreen_port click; onRetry dismisses it
     * if it is still showing.
     */
    private var speedMenuPop: SpeedMenuPop? = null
    var texture: SurfaceTexture? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var hideEnabled = false
    /**
     * Built in initView as an empty parser; sendDanmaku reads its displayer density to size the
     * text, so it must be set before any danmaku is sent.
     */
    private var danmakuParser: BaseDanmakuParser? = null
    /**
     * Configured once in initView; its danmakuFactory creates every danmaku that sendDanmaku adds
     * to the dmfView.
     */
    private var danmakuContext: DanmakuContext? = null
    private var danmuDialog: DialogManager? = null
    /**
     * Used only by sendDanmaku to check user input; initView warms it on a background thread.
     */
    private var sensitiveFilter: SensitiveWordFilter? = null
    /**
     * Playback position in fractional seconds, refreshed on every progress callback;
     * sendDanmakuToServer sends it as the danmaku's vtime.
     */
    private var currentSeconds = 0f
    /**
     * Set in initView. Several methods force-unwrap it or cast it to CourseRoomNewActivity, so the
     * view has to live inside that activity.
     */
    private var mContext: Context? = null
    /**
     * A new Timer is made on each startHideTimer call, because a cancelled Timer cannot be
     * scheduled again.
     */
    private var hideTimer: Timer? = null
    private var hideTask: HideControlsTask? = null
    /**
     * The three gesture dialogs and their child views are inflated on the first gesture of each
     * kind and reused afterwards; the onDismiss callbacks only hide them.
     */
    private var seekDialog: Dialog? = null
    private var brightnessDialog: Dialog? = null
    private var volumeDialog: Dialog? = null
    private var durationProgress: ProgressBar? = null
    private var brightnessProgress: ProgressBar? = null
    private var volumeProgress: ProgressBar? = null
    private var volumeText: TextView? = null
    private var volumeIcon: ImageView? = null
    private var brightnessText: TextView? = null
    private var currentText: TextView? = null
    private var durationText: TextView? = null
    private var durationIcon: ImageView? = null
    /**
     * Time of the previous ACTION_UP on the surface, compared against tapWindowMs to detect a
     * double tap.
     */
    private var lastTapTime: Long = 0
    /**
     * Set by invalidate. A null course turns every "courseid:${course?.courseid}" key into
     * "courseid:null".
     */
    private var course: Course02? = null
    /**
     * Danmaku fetched from the server, kept in createtime order of arrival; onProgressAndTime
     * replays the entries whose vtime falls in the current second.
     */
    private var danmuList: MutableList<DanMuBean>? = null
    private var courseDetail: Course01? = null
    /**
     * One adapter serves the right-hand panel in two modes: speed choices (setSpeedList) and the
     * video course list (setCourseList).
     */
    private var speedAdapter: SpeedAdapter? = null
    /**
     * Total length in seconds, passed in by setMediaSource; startPlay shows it in the total labels
     * until the player reports a real duration.
     */
    private var totalSeconds = 0
    /**
     * Bound to the main looper in initView; carries progressRunnable.
     */
    private var mainHandler: Handler? = null
    private var replayRequested = false
    /**
     * Course speed times 100, e.g. a speed of "0.75" gives 75. onProgressAndTime shows the
     * evaluate prompt only when this is above 60.
     */
    var totalSpeed = 0f

    // Created on first use, because the parent constructor already looks up views
    private var viewCache: MutableMap<Int, View>? = null

    /**
     * The selectable playback rates. speedIndex 1 points at 1.0, and speedList.indexOf returns -1
     * for a saved rate that is not in this list.
     */
    private var speedList: List<Float> = listOf(0.7f, 1.0f, 1.2f, 1.5f, 2.0f)
    private var speedIndex = 1
    /**
     * The single-tap runnable waits tapWindowMs + 20 ms, e.g. 220 ms, so it fires only after a
     * possible second tap has been checked.
     */
    private var tapWindowMs: Long = 200 // 双击时间窗口
    /**
     * Pending single-tap runnables; onTouch trims it to the latest two, which are the ones a
     * double tap has to cancel.
     */
    private var pendingRunnables: ArrayDeque<Runnable> = ArrayDeque()
    /**
     * "video" or "audio"; the change_btn click uses it to decide which URL to switch to next.
     */
    private var mediaType: String? = "video"
    private var mediaFlag: String? = "N"
    /**
     * Cursor for incremental danmaku fetches: the createtime of the last item received. An empty
     * value makes fetchDanmaku start a new list.
     */
    private var endTime: String? = ""
    /**
     * Filled by getCourseList. videoCourses holds the "newvideo" entries of listenCourses;
     * onPlayCompleted and updateStartButtonIcon use listenCourses in screen 0 and videoCourses in
     * screen 1.
     */
    private var videoCourses: MutableList<BuyInfo>? = ArrayList()
    private var listenCourses: MutableList<BuyInfo>? = ArrayList()
    /**
     * "Y" once the evaluate prompt has been closed, submitted or auto-hidden; onProgressAndTime
     * does not show the prompt again while it is "Y".
     */
    private var evaluate: String? = "N"
    var mEvaluateHandler = Handler()
    /**
     * Hides the evaluate panel and records it as handled, both in AppCacheStore and in evaluate.
     * It runs 30 s after the prompt appears or 5 s after a successful submit.
     */
    var mEvaluateRunnable: Runnable = object : Runnable {
        override fun run() {
            AppCacheStore.saveEvaluate(course?.courseroomid)
            (findViewCached(R.id.include_evaluate) as View).visibility = View.GONE
            evaluate = "Y"
            mEvaluateHandler.removeCallbacks(this)
        }
    }
    var dmHandler = Handler()
    /**
     * Fetches danmaku and re-posts itself every 300,000 ms (5 × 60 × 1000). It stops only when
     * dmHandler callbacks are removed: on completion, stop, disabling danmaku, or a restart
     * through startDanmakuRefresh.
     */
    var dmRunnable: Runnable = object : Runnable {
        override fun run() {
            fetchDanmaku()
            dmHandler.postDelayed(this, (5 * 60 * 1000L))
        }
    }
    /**
     * When false, sendDanmaku drops both user and server danmaku; toggled by the iv_dm_switch
     * buttons and setDanmakuVisible.
     */
    private var danmakuEnabled = true
    /**
     * Once-a-second ticker that adds one second of listen time while state is 5. It keeps
     * re-posting itself, so each path that stops counting removes it first, and each path that
     * starts counting removes it before posting, so only one copy runs.
     */
    private val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            if (state == 5) {
                AppCacheStore.incrementListenDuration()
            }
            mainHandler?.postDelayed(this, 1000)
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributes: AttributeSet) : super(context, attributes)

    /**
     * Clears both lists and then fills them from the "course-08" response for the current course.
     * The lists stay empty until the reply arrives, and they also stay empty after a failure or an
     * empty reply.
     */
    private fun getCourseList() {
        videoCourses?.clear()
        listenCourses?.clear()
        val jsonObject = JSONObject()
        jsonObject.put("userid", AppCacheStore.getUserId())
        jsonObject.put("type", "2")
        jsonObject.put("liveuid", "")
        jsonObject.put(IntentKeys.KEY_COURSE_ID, course?.courseid)
        ServerApi.postSignedAction(
            "course-08",
            mContext,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    // An empty result changes nothing more, so the list buttons keep whatever
                    // visibility they had.
                    if (!StringUtils.isEmptyOrNull(result)) {
                        val data: LIVENEW56? = JsonParser.fromJson(result, LIVENEW56::class.java)
                        // listenCourses is replaced by the parsed list. AppCacheStore gets its
                        // JSON, or an empty string when there is no entry.
                        listenCourses = data?.listenlist ?: ArrayList()
                        if (!listenCourses.isNullOrEmpty()) {
                            AppCacheStore.saveZhuanquLists(JsonParser.toJson(listenCourses!!))
                        } else {
                            AppCacheStore.saveZhuanquLists("")
                        }
                        // A missing listenlist has been replaced by an empty list above.
                        val videoFilter = listenCourses!!.filter { listenCourse -> "newvideo" == listenCourse.filetype }
                        videoFilter.forEach { videoCourse ->
                            videoCourses?.add(videoCourse)
                        }
                        // INVISIBLE rather than GONE keeps the buttons' space in the layout when
                        // the course has no video entries.
                        if (videoCourses?.size == 0) {
                            (findViewCached(R.id.tv_list_fullscreen) as TextView).visibility =
                                View.INVISIBLE
                            (findViewCached(R.id.tv_list_fullscreen_port) as TextView).visibility =
                                View.INVISIBLE
                        } else {
                            (findViewCached(R.id.tv_list_fullscreen) as TextView).visibility =
                                View.VISIBLE
                            (findViewCached(R.id.tv_list_fullscreen_port) as TextView).visibility =
                                View.VISIBLE
                        }
                    }
                }

                // On failure the lists remain as cleared above, so auto-advance and the replay
                // logic see no further courses.
                override fun onFailure(result: String?) {
                }
            })
    }

    // Landscape when the video is at least as wide as it is high
    private fun getVideoScreen(): Int {
        return if (videoWidth >= videoHeight) {
            CourseRoomJzvd.VIDEO_SCREEN_LANDSCAPE
        } else {
            CourseRoomJzvd.VIDEO_SCREEN_PORTRAIT
        }
    }

    /**
     * Starts playback with only the poster shown. First it posts a "pauseCurrentPlayer" event
     * tagged with this course's key, so other players can stop. It then warns about mobile data
     * for 3 s when not on Wi-Fi, and fills the time labels from the saved seconds until the first
     * progress callback replaces them.
     */
    fun startPlay() {
        setAllControlsVisibility(
            View.GONE,
            View.GONE,
            View.GONE,
            View.GONE,
            View.VISIBLE,
            View.GONE,
            View.GONE
        )
        val refreshEvent2 = RefreshEvent2(true, "pauseCurrentPlayer")
        refreshEvent2.setId("courseid:${course?.courseid}")
        EventBus.getDefault().post(refreshEvent2)
        startVideo()
        if (!NetworkUtils.isWifi(mContext)) {
            (findViewCached(R.id.tv_datatrafic_tip) as BorderTextView).visibility =
                View.VISIBLE
            Handler().postDelayed({
                (findViewCached(R.id.tv_datatrafic_tip) as BorderTextView).visibility =
                    View.GONE
            }, 3000)
        }

        // The position saved by onProgressAndTime in whole seconds, so the labels resume where the
        // last session stopped, e.g. 125 shows as the formatted time for 125 s.
        val lastPos = AppCacheStore.getPlaySeconds("courseid:${course?.courseid}", "")
        (findViewCached(R.id.current) as TextView).text = NetworkUtils.formatTime(lastPos.toLong())
        (findViewCached(R.id.total) as TextView).text =
            NetworkUtils.formatTime(totalSeconds.toLong())

        (findViewCached(R.id.current_fullscreen) as TextView).text =
            NetworkUtils.formatTime(lastPos.toLong())
        (findViewCached(R.id.current_fullscreen_port) as TextView).text =
            NetworkUtils.formatTime(lastPos.toLong())
        (findViewCached(R.id.total_fullscreen) as TextView).text =
            NetworkUtils.formatTime(totalSeconds.toLong())
        (findViewCached(R.id.total_fullscreen_port) as TextView).text =
            NetworkUtils.formatTime(totalSeconds.toLong())
    }

    /**
     * Runs on each position update from the base player. It mirrors progress into the four bars
     * and the times into the six labels, stores the duration, and in state 5 also replays server
     * danmaku, saves the position and may report a play record.
     */
    override fun onProgressAndTime(progress: Int, position: Long, duration: Long) {
        super.onProgressAndTime(progress, position, duration)
        // No duration yet means nothing is mirrored or saved, so a zero length is never stored for
        // the URL.
        if (duration <= 0L) return
        // A progress of 0 is not copied, so the bars keep their previous value on such a tick.
        if (progress != 0) {
            (findViewCached(R.id.bottom_seek_progress_fullscreen) as SeekBar).progress =
                progress
            (findViewCached(R.id.bottom_seek_progress_fullscreen_port) as SeekBar).progress =
                progress
            (findViewCached(R.id.bottom_seek_progress) as SeekBar).progress = progress
            (findViewCached(R.id.bottom_progress) as ProgressBar).progress = progress
        }
        (findViewCached(R.id.current_fullscreen) as TextView).text =
            NetworkUtils.formatTime(position)
        (findViewCached(R.id.current_fullscreen_port) as TextView).text =
            NetworkUtils.formatTime(position)
        (findViewCached(R.id.current) as TextView).text = NetworkUtils.formatTime(position)
        (findViewCached(R.id.total_fullscreen) as TextView).text =
            NetworkUtils.formatTime(duration)
        (findViewCached(R.id.total_fullscreen_port) as TextView).text =
            NetworkUtils.formatTime(duration)
        (findViewCached(R.id.total) as TextView).text = NetworkUtils.formatTime(duration)
        // Stored in whole seconds keyed by the video URL, e.g. 600,900 ms becomes 600.
        AppCacheStore.saveDuration(course?.videourl, (duration / 1000).toInt())
        currentSeconds = position / 1000f
        Logger.d(
            "myCourseJzvd",
            "duration=" + duration + "，position=" + position + "，seconds = " + currentSeconds + "，state = " + state + "，progress=" + progress
        )
        // The prompt needs the course bought or top-VIP, evaluate not "Y", totalSpeed above 60 and
        // more than half played. For example, speed 0.8 (totalSpeed 80) at progress 51 passes if
        // AppCacheStore has no evaluation recorded for this room.
        if (("Y" == course?.isbuy || "Y" == course?.ifTopVip) && "Y" != evaluate && totalSpeed > 60f && progress > 50) {
            if (!AppCacheStore.isEvaluated(course?.courseroomid)) {
                findViewCached(R.id.include_evaluate)?.visibility = View.VISIBLE
                mEvaluateHandler.postDelayed(mEvaluateRunnable, 30000)
            }
        }
        if (state == 5) {
            if (danmuList != null && danmuList?.size != 0) {
                for (i in danmuList!!.indices) {
                    val bean = danmuList?.get(i)
                    // An entry fires when its vtime lies in the last whole second: at position
                    // 12,300 ms the bound is 12, so entries with 11 ≤ vtime < 12 are sent as
                    // non-user danmaku.
                    if (bean?.vtime!! < (position / 1000) && bean.vtime!! >= ((position / 1000) - 1)) {
                        sendDanmaku(bean.content, false)
                    }
                }
            }
            // The same key stores the position in milliseconds and in seconds; setMediaSource
            // reads the millisecond value back as the resume point.
            AppCacheStore.savePlayPosition("courseid:${course?.courseid}", position, "")
            AppCacheStore.savePlaySeconds(
                "courseid:${course?.courseid}",
                (position / 1000).toInt(),
                ""
            )
            NetworkUtils.saveProgress(mContext, dataSource?.getCurrentUrl(), position)
            // With an interval of N seconds, a play record is sent whenever the seconds played
            // since seekToInAdvance are a multiple of N. For example, N = 30, seekToInAdvance
            // 10,000 and position 40,500 give 30 % 30 = 0. Interval 0 and the first second are
            // excluded.
            val integral = AppCacheStore.getIntegralInterval()
            if (integral != 0 && (position / 1000) != 0L) {
                if (((position - seekToInAdvance) / 1000).toInt() % integral == 0) {
                    AccountUtils.updatePlayRecord(
                        mContext,
                        "courseid:${course?.courseid}",
                        "N",
                        false,
                        "",
                        "",
                        -1
                    )
                }
            }
        }
    }

    /**
     * Restarts the 5 s countdown that hides the controls. Any earlier timer is cancelled first, so
     * only the latest call's countdown can fire.
     */
    fun startHideTimer() {
        hideEnabled = true
        cancelHideTimer()
        hideTimer = Timer()
        val task = HideControlsTask()
        hideTask = task
        hideTimer?.schedule(task, 5000)
    }

    /**
     * Runs on the Timer's own thread, which is why hideControls posts its view changes back to the
     * view.
     */
    inner class HideControlsTask : TimerTask() {
        override fun run() {
            hideControls()
        }
    }

    /**
     * Stops the hide timer and danmaku polling, then looks for the next course in the list for the
     * current screen. If one follows, a "changecourse" event asks for it and the audio background
     * and bars are reset. On the last course in screen 1, the replay control turns into the label
     * that onClick treats as a way out of full screen.
     */
    override fun onPlayCompleted() {
        super.onPlayCompleted()
        changeUiToComplete()
        cancelHideTimer()
        dmHandler.removeCallbacks(dmRunnable)
        val listDatas: MutableList<BuyInfo>? =
            if (screen == 0) listenCourses else videoCourses
        var courseIndex = 0
        if (listDatas != null && listDatas.size > 0) {
            for (i in listDatas.indices) {
                // A course missing from the list leaves courseIndex at 0, so the advance goes to
                // the list's second entry.
                if (course?.courseid == listDatas[i].liveuid) {
                    courseIndex = i
                    break
                }
            }
            if (courseIndex < (listDatas.size - 1)) {
                val refreshEvent2 = RefreshEvent2(true, "changecourse")
                refreshEvent2.setId(listDatas[courseIndex + 1].liveuid)
                EventBus.getDefault().post(refreshEvent2)
                (findViewCached(R.id.full_audio_image) as ImageView).setImageResource(R.mipmap.erji)
                (findViewCached(R.id.video_audio_bg_layout) as RelativeLayout).visibility =
                    View.GONE
                resetSeekBars()
                return
            } else {
                //已经是最后一节
                if (screen == 1) {
                    (findViewCached(R.id.replay_title) as TextView).visibility = View.VISIBLE
                    (findViewCached(R.id.replay_text) as TextView).text = "退出全屏"
                    val drawable = ContextCompat.getDrawable(mContext!!, R.mipmap.suofang)
                    // setCompoundDrawables draws with the drawable's current bounds, so they are
                    // set to its intrinsic minimum size first.
                    drawable?.setBounds(
                        0,
                        0,
                        drawable.minimumWidth,
                        drawable.minimumHeight
                    )
                    (findViewCached(R.id.replay_text) as TextView).setCompoundDrawables(
                        drawable,
                        null,
                        null,
                        null
                    )
                }
            }
        }
    }

    /**
     * Sets the start-button icons and the replay panel for the current state. State 5 shows one
     * icon; state 7 shows the other icon and decides whether to offer replay; state 8 only makes
     * the buttons visible; every other state shows the same icon as state 7 with no replay.
     */
    fun updateStartButtonIcon() {
        when (state) {
            5 -> {
                (findViewCached(R.id.start) as ImageView).setImageResource(R.mipmap.zanting_bottom)
                (findViewCached(R.id.start_fullscreen) as ImageView).setImageResource(R.mipmap.zanting_bottom)
                (findViewCached(R.id.start_fullscreen_port) as ImageView).setImageResource(R.mipmap.zanting_bottom)
                if (screen == 0) (findViewCached(R.id.start) as ImageView).visibility = View.VISIBLE
                else if (screen == 1) {
                    (findViewCached(R.id.start_fullscreen) as ImageView).visibility = View.VISIBLE
                    (findViewCached(R.id.start_fullscreen_port) as ImageView).visibility = View.VISIBLE
                }
                (findViewCached(R.id.replay_text_layout) as LinearLayout).visibility = View.GONE
            }

            7 -> {
                (findViewCached(R.id.start) as ImageView).setImageResource(R.mipmap.bofang_bottom)
                (findViewCached(R.id.start_fullscreen) as ImageView).setImageResource(R.mipmap.bofang_bottom)
                (findViewCached(R.id.start_fullscreen_port) as ImageView).setImageResource(R.mipmap.bofang_bottom)
                // Replay is offered unless a later course exists in the screen's list. In a list
                // of 3, index 1 hides replay because 1 < 2, while index 2 shows it. A one-item
                // list always shows it, and a course not found counts as index 0.
                var isAddReplay = true
                if (screen == 0) {
                    // The non-null assertion requires the list to be non-null; getCourseList
                    // stores an empty list when the server sends no listenlist.
                    if (listenCourses!!.size > 1) {
                        var index = 0
                        for (i in listenCourses!!.indices) {
                            if (course?.courseid == listenCourses?.get(i)?.liveuid) {
                                index = i
                                break
                            }
                        }
                        if (index < listenCourses!!.size - 1) {
                            isAddReplay = false
                        }
                    }
                } else if (screen == 1) {
                    if (videoCourses!!.size > 1) {
                        var index = 0
                        for (i in videoCourses!!.indices) {
                            if (course?.courseid == videoCourses?.get(i)?.liveuid) {
                                index = i
                                break
                            }
                        }
                        if (index < videoCourses!!.size - 1) {
                            isAddReplay = false
                        }
                    }
                }
                if (isAddReplay) {
                    (findViewCached(R.id.replay_title) as TextView?)?.visibility = View.VISIBLE
                    (findViewCached(R.id.replay_text_layout) as LinearLayout).visibility = View.VISIBLE
                }
            }

            8 -> {
                if (screen == 0) (findViewCached(R.id.start) as ImageView).visibility = View.VISIBLE
                else if (screen == 1) {
                    (findViewCached(R.id.start_fullscreen) as ImageView).visibility = View.VISIBLE
                    (findViewCached(R.id.start_fullscreen_port) as ImageView).visibility = View.VISIBLE
                }
                (findViewCached(R.id.replay_text_layout) as LinearLayout).visibility = View.GONE
            }

            else -> {
                (findViewCached(R.id.start) as ImageView).setImageResource(R.mipmap.bofang_bottom)
                (findViewCached(R.id.start_fullscreen) as ImageView).setImageResource(R.mipmap.bofang_bottom)
                (findViewCached(R.id.start_fullscreen_port) as ImageView).setImageResource(R.mipmap.bofang_bottom)
                (findViewCached(R.id.replay_text_layout) as LinearLayout).visibility = View.GONE
            }
        }
    }

    /**
     * The ticker stops while loading, so buffering time is not counted as listening; updateLoading
     * reports the loading state with an empty id.
     */
    override fun showLoading() {
        super.showLoading()
        mainHandler?.removeCallbacks(progressRunnable)
        (findViewCached(R.id.loading_layout) as LinearLayout).visibility = View.VISIBLE
        AccountUtils.updateLoading(mContext, "")
    }

    override fun onVideoStarted() {
        super.onVideoStarted()
        changeUiToPosterShow()
    }

    /**
     * On pause the UI changes, the ticker and hide timer stop, a pause is reported and the danmaku
     * view pauses with the video.
     */
    override fun onVideoPaused() {
        super.onVideoPaused()
        changeUiToPauseShow()
        mainHandler?.removeCallbacks(progressRunnable)
        cancelHideTimer()
        AccountUtils.notifyPaused(mContext, -1, "", "", "")
        (findViewCached(R.id.dmfView) as DanmakuView?)?.pause()
    }

    override fun onVideoResumed() {
        super.onVideoResumed()
        changeUiToPlayingClear()
        AccountUtils.notifyPlaying(mContext, "", "", -1, false)
        // The stored rate is applied again on every resume, so a speed saved while paused or
        // stopped takes effect here.
        mediaInterface.setSpeed(AppCacheStore.getSpeed())
        // Any queued progress ticker is removed before posting, so resuming twice does not double
        // the counting.
        mainHandler?.removeCallbacks(progressRunnable)
        mainHandler?.post(progressRunnable)
        (findViewCached(R.id.dmfView) as DanmakuView?)?.resume()
    }

    /**
     * Reports a play record at start. ss is true when AppCacheStore has no record yet for this
     * course key and video URL, and that flag is passed on to updatePlayRecord.
     */
    override fun onVideoStarting() {
        super.onVideoStarting()
        changeUiToPreparing()
        val ss = StringUtils.isEmptyOrNull(
            AppCacheStore.getPlayRecord("courseid:${course?.courseid}", "", course?.videourl)
        )
        AccountUtils.updatePlayRecord(mContext, "courseid:${course?.courseid}", "N", ss, "", "", -1)
        AccountUtils.notifyPlaying(mContext, "", "", -1, false)
        mainHandler?.removeCallbacks(progressRunnable)
        mainHandler?.post(progressRunnable)
    }

    override fun onVideoPlaying() {
        super.onVideoPlaying()
        changeUiToLoading()
    }

    /**
     * Adds one danmaku at the overlay's current time. It returns early when danmaku is off or the
     * context cannot create one. For user input (isClick), the sensitive-word check runs first,
     * and the text is uploaded only after it is shown.
     */
    fun sendDanmaku(content: String?, isClick: Boolean) {
        if (!danmakuEnabled) {
            return
        }
        val ctx = danmakuContext
        val factory = ctx?.danmakuFactory
        val danmaku: BaseDanmaku = (if (ctx != null && factory != null) factory.createDanmaku(1, ctx) else null) ?: return
        //先检查敏感词
        val filteredContent = sensitiveFilter?.filter(content)
        // Either tag in the filtered text counts as a hit for user input; the toast lists the
        // words that findWords reports and nothing is shown or sent. Server danmaku (isClick
        // false) skips this block.
        if (isClick && (filteredContent?.contains("<mgc>") == true || filteredContent?.contains(
                "</mgc>"
            ) == true)
        ) {
            //toast提示语
            mContext?.let {
                Toast.makeText(
                    it,
                    "弹幕包含敏感词" + sensitiveFilter?.findWords(content),
                    Toast.LENGTH_SHORT
                ).show()
            }
            return
        }
        val gradientColors = listOf("#93E7FF", "#FFFFFF")
        // floor(random × 2) yields 0 or 1, picking one of the two colours at random.
        val randomNum = floor(Math.random() * 2).toInt()
        danmaku.text = content
        danmaku.padding = 25
        danmaku.isLive = false
        // Both the dmfView time and the parser's density are force-unwrapped, so a missing overlay
        // or displayer throws here.
        danmaku.time = (findViewCached(R.id.dmfView) as DanmakuView?)?.currentTime!!
        // Size scales with density: a density of 3.0 gives 15 × 2.4 = 36.
        danmaku.textSize = 15f * (danmakuParser?.displayer?.density!! - 0.6f)
        danmaku.textShadowColor = Color.parseColor("#646464")
        danmaku.textColor = Color.parseColor(gradientColors[randomNum])
        (findViewCached(R.id.dmfView) as DanmakuView?)?.addDanmaku(danmaku)
        if (isClick) {
            sendDanmakuToServer(content)
        }
    }

    override fun onStateNormal() {
        super.onStateNormal()
        changeUiToLoadingShow()
    }

    /**
     * In screen 1 the bottom controls follow the video's shape. For example, 1280×720 keeps the
     * landscape bar, while 720×1280 shows the portrait panel instead.
     */
    override fun onVideoSizeChanged(width: Int, height: Int) {
        super.onVideoSizeChanged(width, height)
        Log.d("videoSize", "width=$width,height=$height")
        updateVideoSize(width, height)
        if (screen == 1) {
            refreshFullscreen()
            if (width >= height) {
                (findViewCached(R.id.include_portrait_full) as View).visibility = View.GONE
                (findViewCached(R.id.layout_bottom_fullscreen) as LinearLayout).visibility = View.VISIBLE
            } else {
                (findViewCached(R.id.include_portrait_full) as View).visibility = View.VISIBLE
                (findViewCached(R.id.layout_bottom_fullscreen) as LinearLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Both are cancelled; the Timer cannot be reused afterwards, which is why startHideTimer
     * always makes a new one.
     */
    fun cancelHideTimer() {
        hideTimer?.cancel()
        hideTask?.cancel()
    }

    fun setLoadingSize(height: Int) {
        // The existing params object is changed in place with a square size; onPlayError and
        // onRetry pass different dimension resources.
        val loading = findViewCached(R.id.loading) as ProgressBar
        val loadingLayoutParams = loading.layoutParams
        loadingLayoutParams.height = height
        loadingLayoutParams.width = height
    }

    /**
     * Presets pass, in order: top, bottom, start, loading, poster, bottom progress and retry
     * visibility. This one shows only the loading layout; every preset acts only in screens 0 and
     * 1.
     */
    fun changeUiToLoading() {
        if (screen == 0 || screen == 1) {
            setAllControlsVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE)
            updateStartButtonIcon()
        }
    }

    override fun onPlayStopped() {
        super.onPlayStopped()
        cancelHideTimer()
    }

    /**
     * Top and bottom bars plus the loading layout are visible.
     */
    fun changeUiToLoadingShow() {
        if (screen == 0 || screen == 1) {
            setAllControlsVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE)
            updateStartButtonIcon()
        }
    }

    override fun resetProgressAndTime() {
        super.resetProgressAndTime()
        (findViewCached(R.id.bottom_progress) as ProgressBar).progress = 0
        (findViewCached(R.id.bottom_progress) as ProgressBar).secondaryProgress = 0
    }

    /**
     * Top bar, start and poster visible; setAllControlsVisibility also hides every bottom bar
     * while state is 7.
     */
    fun changeUiToComplete() {
        if (screen == 0 || screen == 1) {
            setAllControlsVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE)
            updateStartButtonIcon()
        }
    }

    /**
     * Applies the larger layout values: danmaku top margin 60 dp, evaluate margin 95 dp, a 100 dp
     * avatar, the top bar shown and the normal bottom bar hidden. The danmaku area is set to two
     * thirds of the screen height. It also syncs icons, title and speed labels. onRetry sets the
     * smaller counterparts.
     */
    override fun onPlayError() {
        super.onPlayError()
        if (!NetworkUtils.isWifi(mContext)) {
            (findViewCached(R.id.retry_title) as TextView).text =
                "您正在使用非WIFI网络\n继续播放将消耗流量"
            (findViewCached(R.id.retry_btn) as TextView).text = "继续播放"
        }
        ((findViewCached(R.id.dmfView) as DanmakuView?)?.layoutParams as RelativeLayout.LayoutParams).topMargin =
            DensityUtil.dip2px(mContext, 60f)
        ((findViewCached(R.id.include_evaluate) as View).layoutParams as RelativeLayout.LayoutParams).bottomMargin =
            DensityUtil.dip2px(mContext, 95f)
        val headParams =
            (findViewCached(R.id.headimage) as CircleImageView).layoutParams as RelativeLayout.LayoutParams
        headParams.width = DensityUtil.dip2px(mContext, 100f)
        headParams.height = DensityUtil.dip2px(mContext, 100f)
        if (course != null) {
            ImageLoader.loadImage(
                course?.headurl, R.drawable.user_card_head,
                DensityUtil.dip2px(mContext, 100f), DensityUtil.dip2px(mContext, 100f),
                findViewCached(R.id.headimage) as CircleImageView?
            )
        }
        setLoadingSize(mContext?.resources?.getDimension(R.dimen.jz_start_button_w_h_fullscreen)!!.toInt())
        (findViewCached(R.id.layout_top) as LinearLayout).visibility = View.VISIBLE
        val dmfViewLayoutParams =
            (findViewCached(R.id.dmfView) as DanmakuView).layoutParams as RelativeLayout.LayoutParams
        if (getVideoScreen() == 0) {
            (findViewCached(R.id.layout_bottom_fullscreen) as LinearLayout).visibility = View.VISIBLE
            (findViewCached(R.id.include_portrait_full) as View).visibility = View.GONE
            // Two thirds of the height, e.g. 1080 px gives 720 px. The portrait branch measures
            // the real screen height through the context cast to Activity.
            dmfViewLayoutParams.height = (DensityUtil.getScreenHeight(mContext) * 2) / 3
        } else {
            (findViewCached(R.id.layout_bottom_fullscreen) as LinearLayout).visibility = View.GONE
            (findViewCached(R.id.include_portrait_full) as View).visibility = View.VISIBLE
            dmfViewLayoutParams.height =
                (DensityUtil.getRealScreenHeight(mContext as? Activity) * 2) / 3
        }
        (findViewCached(R.id.layout_bottom) as LinearLayout).visibility = View.GONE
        (findViewCached(R.id.fullscreen) as ImageView).setImageResource(R.mipmap.suofang)
        (findViewCached(R.id.fullscreen_fullscreen) as ImageView).setImageResource(R.mipmap.suofang)
        (findViewCached(R.id.fullscreen_fullscreen_port) as ImageView).setImageResource(R.mipmap.suofang)
        if (state == 5) {
            (findViewCached(R.id.start) as ImageView).setImageResource(R.mipmap.zanting_bottom)
            (findViewCached(R.id.start_fullscreen) as ImageView).setImageResource(R.mipmap.zanting_bottom)
            (findViewCached(R.id.start_fullscreen_port) as ImageView).setImageResource(R.mipmap.zanting_bottom)
        } else {
            (findViewCached(R.id.start) as ImageView).setImageResource(R.mipmap.bofang_bottom)
            (findViewCached(R.id.start_fullscreen) as ImageView).setImageResource(R.mipmap.bofang_bottom)
            (findViewCached(R.id.start_fullscreen_port) as ImageView).setImageResource(R.mipmap.bofang_bottom)
        }
        (findViewCached(R.id.title) as TextView).text = dataSource?.title
        val speed = AppCacheStore.getSpeed()
        // Keeps speedIndex and the data source's slot 0 in step with the saved rate. For example,
        // a saved 1.5 gives index 3, and a rate not in speedList gives -1.
        speedIndex = speedList.indexOf(speed)
        // A data source without objects gets a one-slot array seeded with 2, which the next line
        // overwrites.
        if (dataSource?.objects == null && dataSource != null) {
            dataSource?.objects = arrayOfNulls(1)
            dataSource?.objects?.set(0, 2)
        }
        dataSource?.objects?.set(0, speedIndex)
        val speedText = formatSpeed(speed)
        (findViewCached(R.id.tv_speed) as TextView).text = speedText
        (findViewCached(R.id.tv_speed_fullscreen) as TextView).text = speedText
        (findViewCached(R.id.tv_speed_fullscreen_port) as TextView).text = speedText
    }

    /**
     * The retry layout is shown with the start control. Screen 1 also passes a visible top bar;
     * screen 0 hides it either way.
     */
    fun changeUiToError() {
        if (screen == 0) {
            setAllControlsVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE)
            updateStartButtonIcon()
        } else if (screen == 1) {
            setAllControlsVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE)
            updateStartButtonIcon()
        }
    }

    /**
     * Applies the smaller layout values (danmaku margin 30 dp, evaluate margin 50 dp, 60 dp
     * avatar), black background, replay label and icon, normal bottom bar, icons and speed labels.
     * The mobile-data text is set on the retry views when not on Wi-Fi.
     */
    override fun onRetry() {
        super.onRetry()
        if (speedMenuPop != null && speedMenuPop!!.isShowing) {
            speedMenuPop?.dismiss()
        }
        ((findViewCached(R.id.dmfView) as DanmakuView?)?.layoutParams as RelativeLayout.LayoutParams).topMargin =
            DensityUtil.dip2px(mContext, 30f)
        ((findViewCached(R.id.include_evaluate) as View).layoutParams as RelativeLayout.LayoutParams).bottomMargin =
            DensityUtil.dip2px(mContext, 50f)
        setBackgroundColor(Color.parseColor("#ff000000"))
        (findViewCached(R.id.layout_top) as LinearLayout).visibility = View.GONE
        (findViewCached(R.id.replay_title) as TextView).visibility = View.GONE
        (findViewCached(R.id.replay_text) as TextView).text = "重新播放"
        val drawable = ContextCompat.getDrawable(mContext!!, R.mipmap.bofang_center)
        drawable?.setBounds(
            0,
            0,
            drawable.minimumWidth,
            drawable.minimumHeight
        )
        (findViewCached(R.id.replay_text) as TextView).setCompoundDrawables(
            drawable,
            null,
            null,
            null
        )
        val headParams =
            (findViewCached(R.id.headimage) as CircleImageView).layoutParams as RelativeLayout.LayoutParams
        headParams.width = DensityUtil.dip2px(mContext, 60f)
        headParams.height = DensityUtil.dip2px(mContext, 60f)
        if (course != null) {
            ImageLoader.loadImage(
                course?.headurl, R.drawable.user_card_head,
                DensityUtil.dip2px(mContext, 60f), DensityUtil.dip2px(mContext, 60f),
                findViewCached(R.id.headimage) as CircleImageView?
            )
        }
        setLoadingSize(mContext?.resources?.getDimension(R.dimen.jz_start_button_w_h_normal)!!.toInt())
        if (!NetworkUtils.isWifi(mContext)) {
            (findViewCached(R.id.retry_title) as TextView).text =
                "您正在使用非WIFI网络\n继续播放将消耗流量"
            (findViewCached(R.id.retry_btn) as TextView).text = "继续播放"
        }
        (findViewCached(R.id.fullscreen) as ImageView).setImageResource(R.mipmap.quanping)
        (findViewCached(R.id.fullscreen_fullscreen) as ImageView).setImageResource(R.mipmap.quanping)
        (findViewCached(R.id.fullscreen_fullscreen_port) as ImageView).setImageResource(R.mipmap.quanping)
        (findViewCached(R.id.layout_bottom_fullscreen) as LinearLayout).visibility = View.GONE
        (findViewCached(R.id.include_portrait_full) as View).visibility = View.GONE
        (findViewCached(R.id.layout_bottom) as LinearLayout).visibility = View.VISIBLE
        if (state == 5) {
            (findViewCached(R.id.start) as ImageView).setImageResource(R.mipmap.zanting_bottom)
            (findViewCached(R.id.start_fullscreen) as ImageView).setImageResource(R.mipmap.zanting_bottom)
            (findViewCached(R.id.start_fullscreen_port) as ImageView).setImageResource(R.mipmap.zanting_bottom)
        } else {
            (findViewCached(R.id.start) as ImageView).setImageResource(R.mipmap.bofang_bottom)
            (findViewCached(R.id.start_fullscreen) as ImageView).setImageResource(R.mipmap.bofang_bottom)
            (findViewCached(R.id.start_fullscreen_port) as ImageView).setImageResource(R.mipmap.bofang_bottom)
        }
        (findViewCached(R.id.title) as TextView).text = ""
        val speed = AppCacheStore.getSpeed()
        speedIndex = speedList.indexOf(speed)
        if (dataSource?.objects == null && dataSource != null) {
            dataSource?.objects = arrayOfNulls(1)
            dataSource?.objects?.set(0, 2)
        }
        dataSource?.objects?.set(0, speedIndex)
        val speedText = formatSpeed(speed)
        (findViewCached(R.id.tv_speed) as TextView).text = speedText
        (findViewCached(R.id.tv_speed_fullscreen) as TextView).text = speedText
        (findViewCached(R.id.tv_speed_fullscreen_port) as TextView).text = speedText
        ((findViewCached(R.id.dmfView) as DanmakuView).layoutParams as RelativeLayout.LayoutParams).height =
            (DensityUtil.dip2px(mContext, 230f) * 2) / 3
    }

    /**
     * Top, start and poster visible, the rest INVISIBLE, so they keep their layout space; retry
     * GONE.
     */
    fun changeUiToPosterShow() {
        if (screen == 0 || screen == 1) {
            setAllControlsVisibility(View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE)
            updateStartButtonIcon()
        }
    }

    /**
     * Only the bottom progress argument is visible; unlike the other presets, the start icon is
     * not refreshed here.
     */
    fun changeUiToPauseClear() {
        if (screen == 0 || screen == 1) {
            setAllControlsVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE)
        }
    }

    fun changeUiToPauseShow() {
        if (screen == 0 || screen == 1) {
            setAllControlsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE)
            updateStartButtonIcon()
        }
    }

    fun changeUiToPlayingClear() {
        if (screen == 0 || screen == 1) {
            setAllControlsVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE)
            updateStartButtonIcon()
        }
    }

    /**
     * Calls arriving within 200 ms of the base class's last fullscreen enter or exit time are
     * dropped, so a layout change during the transition does not set the source up again.
     */
    override fun setUp(source: CacheChecker?, screen: Int, mediaInterfaceClass: Class<*>?) {
        if ((System.currentTimeMillis() - gobackFullscreenTime) < 200L) return
        if ((System.currentTimeMillis() - gotoFullscreenTime) < 200L) return
        super.setUp(source, screen, mediaInterfaceClass)
        (findViewCached(R.id.title) as TextView).text = source?.title
        setScreen(screen)
    }

    fun changeUiToPlayingShow() {
        if (screen == 0 || screen == 1) {
            setAllControlsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE)
            updateStartButtonIcon()
        }
    }

    fun changeUiToPreparing() {
        if (screen == 0 || screen == 1) {
            setAllControlsVisibility(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE)
            updateStartButtonIcon()
        }
    }

    /**
     * Shows a popup listing each clarity key, with the current one highlighted. Tapping one
     * switches currentIndex, reloads through onUrlSet at the current position, updates the label
     * and recolours every row.
     */
    fun showClarityList() {
        hideControlsForDialog()
        val inflater = mContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.jz_layout_clarity, null) as LinearLayout
        val listener = View.OnClickListener { view ->
            val index = view.tag as Int
            dataSource?.currentIndex = index
            onUrlSet(dataSource, currentPositionWhenPlaying)
            (findViewCached(R.id.clarity) as TextView).text = dataSource?.getCurrentKey().toString()
            for (i in 0 until layout.childCount) {
                if (dataSource != null && i == dataSource!!.currentIndex) {
                    (layout.getChildAt(i) as TextView).setTextColor(Color.parseColor("#fff85959"))
                } else {
                    (layout.getChildAt(i) as TextView).setTextColor(Color.parseColor("#ffffff"))
                }
            }
        }
        // A data source without a URL map throws here.
        val count = dataSource?.urlMap?.size!!
        for (i in 0 until count) {
            val key = dataSource?.getKey(i)
            val item = View.inflate(mContext, R.layout.jz_layout_clarity_item, null) as TextView
            item.text = key
            item.tag = i
            layout.addView(item, i)
            item.setOnClickListener(listener)
            if (dataSource != null && i == dataSource!!.currentIndex) {
                item.setTextColor(Color.parseColor("#fff85959"))
            }
        }
        // The popup is focusable, so a touch outside it dismisses it.
        val clarityPop = PopupWindow(
            layout,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            true
        )
        clarityPop.showAsDropDown(findViewCached(R.id.clarity) as TextView)
    }

    /**
     * Restarts from the last known position when a current URL exists; otherwise a toast reports
     * that there is no URL.
     */
    fun retryPlay() {
        val noUrls = dataSource?.urlMap?.isEmpty() == true
        if (!noUrls && dataSource?.getCurrentUrl() != null) {
            seekToInAdvance = mCurrentPosition
            startVideo()
            return
        }
        Toast.makeText(mContext, resources.getString(R.string.no_url), Toast.LENGTH_SHORT).show()
    }

    // Nothing has been set up or played yet.
    fun isIdle(): Boolean = state == STATE_IDLE

    /**
     * Only in state 5 does this call togglePlay; other states are left unchanged.
     */
    fun pauseIfPlaying() {
        if (state == 5) {
            togglePlay()
        }
    }

    /**
     * Shows the brightness overlay with the percent clamped to 0–100, e.g. 130 shows 100% and −5
     * shows 0%.
     */
    override fun onBrightnessGesture(percent: Int) {
        super.onBrightnessGesture(percent)
        if (brightnessDialog == null) {
            val localView = LayoutInflater.from(mContext).inflate(R.layout.jz_dialog_brightness, null)
            brightnessText = localView.findViewById(R.id.tv_brightness) as TextView?
            brightnessProgress = localView.findViewById(R.id.brightness_progressbar) as ProgressBar?
            brightnessDialog = createOverlayDialog(localView)
        }
        if (!brightnessDialog!!.isShowing) brightnessDialog?.show()
        var resultPercent = percent
        when {
            resultPercent > 100 -> resultPercent = 100
            resultPercent < 0 -> resultPercent = 0
        }
        brightnessText?.text = "$resultPercent%"
        brightnessProgress?.progress = resultPercent
        hideControlsForDialog()
    }

    /**
     * The flags make the overlay non-focusable and non-touchable, so the swipe gesture keeps
     * reaching the player beneath while it is shown.
     */
    fun createOverlayDialog(localView: View): Dialog {
        return Dialog(mContext!!, R.style.jz_style_dialog_progress).apply {
            setContentView(localView)
            window?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
                addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                val attr = this.attributes
                attr.gravity = Gravity.CENTER
                this.attributes = attr
            }
        }
    }

    /**
     * Shows the seek overlay with the target and total times. The bar shows the target as a
     * percent, e.g. 90,000 of 600,000 ms gives 15. A zero total shows 0 instead of dividing. A
     * positive deltaX picks the forward icon.
     */
    override fun onSeekGesture(
        deltaX: Float,
        seekTime: String?,
        seekTimePosition: Long,
        totalTime: String?,
        totalTimeDuration: Long
    ) {
        super.onSeekGesture(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration)
        // 调节进度，进度条时间位置变化
        if (seekDialog == null) {
            val localView =
                LayoutInflater.from(mContext).inflate(R.layout.jz_dialog_video_cutomer_progress, null)
            durationProgress = localView.findViewById(R.id.duration_progressbar) as ProgressBar?
            currentText = localView.findViewById(R.id.tv_current) as TextView?
            durationText = localView.findViewById(R.id.tv_duration) as TextView?
            durationIcon = localView.findViewById(R.id.duration_image_tip) as ImageView?
            seekDialog = createOverlayDialog(localView)
        }
        if (seekDialog?.isShowing == false) seekDialog?.show()
        currentText?.text = seekTime
        durationText?.text = " / $totalTime"
        durationProgress?.progress =
            if (totalTimeDuration > 0L) (seekTimePosition * 100 / totalTimeDuration).toInt() else 0
        if (deltaX > 0) {
            durationIcon?.setBackgroundResource(R.drawable.jz_forward_icon)
        } else {
            durationIcon?.setBackgroundResource(R.drawable.jz_backward_icon)
        }
        hideControlsForDialog()
    }

    /**
     * A null stream yields an empty parser, so no danmaku is preloaded. Otherwise the stream is
     * read with the library's Bili-format loader; load can throw IllegalDataException.
     */
    @Throws(IllegalDataException::class)
    fun loadDanmakuParser(stream: InputStream?): BaseDanmakuParser {
        if (stream == null) {
            return object : BaseDanmakuParser() {}
        }
        val loader: ILoader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI)
        loader.load(stream)
        val parser: BaseDanmakuParser = BiliDanmukuParser()
        parser.load(loader.dataSource)
        return parser
    }

    @SuppressLint("SetTextI18n")
    override fun onVolumeGesture(deltaY: Float, volumePercent: Int) {
        super.onVolumeGesture(deltaY, volumePercent)
        // 滚动调节音量时显示
        if (volumeDialog == null) {
            val localView = LayoutInflater.from(mContext).inflate(R.layout.jz_dialog_volume, null)
            volumeIcon = localView.findViewById(R.id.volume_image_tip) as ImageView?
            volumeText = localView.findViewById(R.id.tv_volume) as TextView?
            volumeProgress = localView.findViewById(R.id.volume_progressbar) as ProgressBar?
            volumeDialog = createOverlayDialog(localView)
        }
        if (!volumeDialog!!.isShowing) volumeDialog?.show()
        if (volumePercent <= 0) {
            volumeIcon?.setBackgroundResource(R.drawable.jz_close_volume)
        } else {
            volumeIcon?.setBackgroundResource(R.drawable.jz_add_volume)
        }
        var resultPercent = volumePercent
        when {
            resultPercent > 100 -> resultPercent = 100
            resultPercent < 0 -> resultPercent = 0
        }
        volumeText?.text = "$resultPercent%"
        volumeProgress?.progress = resultPercent
        hideControlsForDialog()
    }

    /**
     * Called from HideControlsTask on the Timer thread, so the view changes are posted to the UI
     * thread. States 0, 8 and 7 keep their controls.
     */
    fun hideControls() {
        hideEnabled = false
        if (state != 0 && state != 8 && state != 7) {
            post {
                (findViewCached(R.id.layout_bottom) as LinearLayout).visibility = View.GONE
                if (getVideoScreen() == 0) {
                    (findViewCached(R.id.layout_bottom_fullscreen) as LinearLayout).visibility = View.GONE
                } else {
                    (findViewCached(R.id.include_portrait_full) as View).visibility = View.GONE
                }
                (findViewCached(R.id.layout_top) as LinearLayout).visibility = View.GONE
                (mContext as CourseRoomNewActivity).setTopBtnVisible(View.GONE)
            }
        }
    }

    /**
     * Makes sure the data source has a one-slot objects array, seeded with 2, before speed code
     * writes slot 0.
     */
    override fun onUrlSet(source: CacheChecker?, position: Long) {
        super.onUrlSet(source, position)
        (findViewCached(R.id.title) as TextView).text = source?.title
        if (dataSource?.objects == null && dataSource != null) {
            dataSource?.objects = arrayOfNulls(1)
            dataSource?.objects?.set(0, 2)
        }
    }

    /**
     * Before an overlay dialog is shown, switches to the matching clear preset if the normal
     * bottom bar is visible. For example, in state 5 with the bar shown it calls
     * changeUiToPlayingClear.
     */
    fun hideControlsForDialog() {
        when (state) {
            1 -> if ((findViewCached(R.id.layout_bottom) as LinearLayout?)?.visibility == View.VISIBLE) {
                changeUiToPreparing()
            }
            5 -> if ((findViewCached(R.id.layout_bottom) as LinearLayout?)?.visibility == View.VISIBLE) {
                changeUiToPlayingClear()
            }
            6 -> if ((findViewCached(R.id.layout_bottom) as LinearLayout?)?.visibility == View.VISIBLE) {
                changeUiToPauseClear()
            }
            7 -> if ((findViewCached(R.id.layout_bottom) as LinearLayout?)?.visibility == View.VISIBLE) {
                changeUiToComplete()
            }
        }
    }

    override fun onDismissBrightness() {
        super.onDismissBrightness()
        brightnessDialog?.dismiss()
    }

    /**
     * Handles a single tap: it flips the controls between the show and clear presets according to
     * whether the bar for this screen and orientation is visible. State 1 always uses the
     * preparing preset. The clarity label is refreshed just before the bar is shown.
     */
    fun toggleControls() {
        if (screen == 0) {
            if (getVideoScreen() == 0) {
                (findViewCached(R.id.layout_bottom_fullscreen) as LinearLayout).visibility = View.GONE
            } else {
                (findViewCached(R.id.include_portrait_full) as View).visibility = View.GONE
            }
            if ((findViewCached(R.id.layout_bottom) as LinearLayout).visibility != View.VISIBLE) {
                (findViewCached(R.id.clarity) as TextView).text = dataSource?.getCurrentKey().toString()
            }
            when (state) {
                1 -> changeUiToPreparing()
                5 -> {
                    if ((findViewCached(R.id.layout_bottom) as LinearLayout).visibility == View.VISIBLE) {
                        changeUiToPlayingClear()
                    } else {
                        changeUiToPlayingShow()
                    }
                }
                6 -> {
                    if ((findViewCached(R.id.layout_bottom) as LinearLayout).visibility == View.VISIBLE) {
                        changeUiToPauseClear()
                    } else {
                        changeUiToPauseShow()
                    }
                }
            }
        } else if (screen == 1) {
            (findViewCached(R.id.layout_bottom) as LinearLayout).visibility = View.GONE
            if (getVideoScreen() == 0) {
                if ((findViewCached(R.id.layout_bottom_fullscreen) as LinearLayout).visibility != View.VISIBLE) {
                    (findViewCached(R.id.clarity) as TextView).text = dataSource?.getCurrentKey()?.toString()
                }
            } else if ((findViewCached(R.id.include_portrait_full) as View).visibility != View.VISIBLE) {
                (findViewCached(R.id.clarity) as TextView).text = dataSource?.getCurrentKey()?.toString()
            }
            when (state) {
                1 -> changeUiToPreparing()
                5 -> {
                    if (getVideoScreen() == 0) {
                        if ((findViewCached(R.id.layout_bottom_fullscreen) as LinearLayout).visibility == View.VISIBLE) {
                            changeUiToPlayingClear()
                        } else {
                            changeUiToPlayingShow()
                        }
                    } else if ((findViewCached(R.id.include_portrait_full) as View).visibility == View.VISIBLE) {
                        changeUiToPlayingClear()
                    } else {
                        changeUiToPlayingShow()
                    }
                }
                6 -> {
                    if (getVideoScreen() == 0) {
                        if ((findViewCached(R.id.layout_bottom_fullscreen) as LinearLayout).visibility == View.VISIBLE) {
                            changeUiToPauseClear()
                        } else {
                            changeUiToPauseShow()
                        }
                    } else if ((findViewCached(R.id.include_portrait_full) as View).visibility == View.VISIBLE) {
                        changeUiToPauseClear()
                    } else {
                        changeUiToPauseShow()
                    }
                }
            }
        }
    }

    override fun onDismissSeek() {
        super.onDismissSeek()
        seekDialog?.dismiss()
    }

    override fun onDismissVolume() {
        super.onDismissVolume()
        volumeDialog?.dismiss()
    }

    /**
     * Releases the wake lock and danmaku overlay. If the video is in state 5, it toggles play and
     * hands the course to PlayService with "action_start", the key, URL and title. In state 6 it
     * stops playback through ActivityStack. Both paths end in stopPlayback, which cancels the
     * loops and releases all players.
     */
    fun releaseResources() {
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
        (findViewCached(R.id.dmfView) as DanmakuView?)?.release()
        if (state == 5) {
            togglePlay()
            val bundle = Bundle()
            val url = course?.videourl
            bundle.putString("liveuid", "courseid:${course?.courseid}")
            bundle.putString("trainid", "")
            bundle.putString("memberid", "")
            bundle.putString("url", url)
            bundle.putString("coursename", course?.coursetitle)
            bundle.putInt("position", -1)
            PlayService.sendAction(mContext!!, "action_start", bundle)
        } else if (state == 6) {
            ActivityStack.stopPlayback(mContext)
        }
        stopPlayback()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.back -> onBackClick()
            R.id.backward_video, R.id.backward_video_port -> {
                // Jumps back 15 s, never below 0: at 9,000 ms the target −6,000 is stored in
                // seekToManualPosition, but the seek goes to 0.
                val back = currentPositionWhenPlaying.toInt() - 15000
                seekToManualPosition = back
                if (back < 0) {
                    mediaInterface.seekTo(0L)
                } else {
                    mediaInterface.seekTo(back.toLong())
                }
                // Saves currentPositionWhenPlaying as read at this point and reports a play
                // record.
                AppCacheStore.savePlaySeconds(
                    "courseid:${course?.courseid}",
                    currentPositionWhenPlaying.toInt() / 1000,
                    ""
                )
                AccountUtils.updatePlayRecord(mContext, "courseid:${course?.courseid}", "N", false, "", "", -1)
            }
            R.id.bt_evaluate -> {
                val mark = (findViewCached(R.id.sv_starQuickView) as StarBarView?)?.starMark?.toInt()
                if (mark == null || mark != 0) {
                    submitEvaluate(mark!!.toString())
                }
            }
            R.id.change_btn, R.id.full_audio_layout -> {
                //视频-音频切换
                val refreshEvent2 = RefreshEvent2(true, "changeaudioorvideo")
                // Switches between the course's audio and video URLs. The audio background is
                // shown or hidden, the media source is set again and playback restarts. Both
                // branches parse audiotime as the total length, so a null or non-numeric value
                // throws. A "bgshow" or "bghide" event follows.
                if ("video" == mediaType) {
                    mediaType = "audio"
                    refreshEvent2.setData("bgshow")
                    (findViewCached(R.id.full_audio_image) as ImageView).setImageResource(R.mipmap.shipin)
                    (findViewCached(R.id.video_audio_bg_layout) as RelativeLayout).visibility =
                        View.VISIBLE

                    setMediaSource(
                        "audio",
                        course?.audiourl,
                        course?.coursetitle,
                        Integer.parseInt(course?.audiotime!!),
                        screen
                    )
                    startPlay()
                } else {
                    mediaType = "video"
                    refreshEvent2.setData("bghide")
                    (findViewCached(R.id.video_audio_bg_layout) as RelativeLayout).visibility =
                        View.GONE
                    (findViewCached(R.id.full_audio_image) as ImageView).setImageResource(R.mipmap.erji)

                    setMediaSource(
                        "video",
                        course?.videourl,
                        course?.coursetitle,
                        Integer.parseInt(course?.audiotime!!),
                        screen
                    )
                    startPlay()
                }
                EventBus.getDefault().post(refreshEvent2)
            }
            R.id.clarity -> showClarityList()
            R.id.dm_tv_fs, R.id.dm_tv_fs_portrait -> {
                // The input listener is attached after the dialog is shown. Blank text is ignored,
                // and the dialog is dismissed either way on confirm.
                danmuDialog?.showInputDialog(mContext, "发弹幕", 30, "")
                danmuDialog?.setOnInputListener(object : DialogManager.OnInputListener {
                    override fun onConfirm(dialog: Dialog?, text: String?) {
                        if (!StringUtils.isEmptyOrNull(text)) {
                            sendDanmaku(text, true)
                        }
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: Dialog?) {
                    }
                })
            }
            R.id.forward_video, R.id.forward_video_port -> {
                // Jumps forward 15 s, capped at the duration: at 590,000 of 600,000 ms the target
                // 605,000 exceeds it, so the seek goes to 600,000.
                seekToManualPosition = currentPositionWhenPlaying.toInt() + 15000
                if (seekToManualPosition > duration) mediaInterface.seekTo(duration)
                else mediaInterface.seekTo(seekToManualPosition.toLong())
                AppCacheStore.savePlaySeconds(
                    "courseid:${course?.courseid}",
                    currentPositionWhenPlaying.toInt() / 1000,
                    ""
                )
                AccountUtils.updatePlayRecord(mContext, "courseid:${course?.courseid}", "N", false, "", "", -1)
            }
            R.id.full_collect_layout -> {
                // The flag is flipped locally, a "changecollection" event is posted, and
                // setCollect stores the new value and updates the icon.
                val iscollection =
                    if ("Y" == courseDetail?.iscollection) "N" else "Y"
                val event = RefreshEvent2(true, "changecollection")
                EventBus.getDefault().post(event)
                setCollect(iscollection)
            }
            R.id.fullscreen_fullscreen, R.id.fullscreen_fullscreen_port -> {
                toggleFullscreen()
            }
            R.id.iv_dm_switch_fs, R.id.iv_dm_switch_fs_portrait -> {
                // Flips the danmaku switch and tells the host activity the new state.
                danmakuEnabled = !danmakuEnabled
                setDanmakuVisible(danmakuEnabled)
                (mContext as CourseRoomNewActivity).dmSwitch(danmakuEnabled)
            }
            // Closing the prompt records it as evaluated and cancels the pending auto-hide.
            R.id.iv_evaluate_close -> {
                AppCacheStore.saveEvaluate(course?.courseroomid)
                (findViewCached(R.id.include_evaluate) as View).visibility = View.GONE
                evaluate = "Y"
                mEvaluateHandler.removeCallbacks(mEvaluateRunnable)
            }
            R.id.replay_text -> {
                // The label set by onPlayCompleted for the last course in screen 1 turns this
                // control into a way back to normal screen; any other label replays.
                if ("退出全屏" == (findViewCached(R.id.replay_text) as TextView).text.toString()) {
                    gotoNormalScreen()
                } else {
                    togglePlay()
                }
            }
            R.id.retry_btn -> {
                replayRequested = true
                retryPlay()
            }
            R.id.start, R.id.start_fullscreen, R.id.start_fullscreen_port -> {
                // The current play id is stored before toggling; it is the value the course-list
                // callbacks compare against. In state 0 the host is asked to close its
                // notification, if the host is a CourseRoomNewActivity.
                AppCacheStore.setCurrentPlayId("courseid:${course?.courseid}")
                if (state == 0) {
                    (mContext as? CourseRoomNewActivity)?.closeNotify()
                }
                togglePlay()
            }
            R.id.tv_list_fullscreen -> {
                // Toggles the right-hand panel as a video course list, 70% of the screen width
                // wide, e.g. 756 px on a 1080 px screen.
                if ((findViewCached(R.id.recyclerLayout) as LinearLayout).visibility == View.VISIBLE) {
                    (findViewCached(R.id.recyclerLayout) as LinearLayout).visibility = View.GONE
                } else {
                    val param =
                        (findViewCached(R.id.right_recyclerView) as RecyclerView).layoutParams as LinearLayout.LayoutParams
                    param.width = (DensityUtil.getScreenWidth(mContext) * 0.7).toInt()
                    changeUiToPlayingClear()
                    (findViewCached(R.id.recyclerLayout) as LinearLayout).visibility = View.VISIBLE
                    speedAdapter?.setCourseList("course", videoCourses, course?.courseid)
                }
            }
            R.id.tv_list_fullscreen_port -> {
                val popWidth = (DensityUtil.getScreenWidth(mContext) * 0.7f).toInt()
                // Builds a bottom popup of the video courses. Choosing an entry that is not the
                // current play id calls onCourseChosen and posts "changecourse" with that id.
                speedMenuPop = SpeedMenuPop(
                    R.layout.pop_speed, mContext, course?.courseid, popWidth, videoCourses
                ) { _: Int, courseId: String ->
                    if ("courseid:$courseId" != AppCacheStore.getCurrentPlayId()) {
                        onCourseChosen(courseId)
                        val refreshEvent2 = RefreshEvent2(true, "changecourse")
                        refreshEvent2.setId(courseId)
                        EventBus.getDefault().post(refreshEvent2)
                    }
                }
                if (speedMenuPop!!.isShowing) {
                    speedMenuPop?.dismiss()
                } else {
                    val rootView =
                        LayoutInflater.from(mContext).inflate(R.layout.pop_speed, null)
                    speedMenuPop?.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
                }
            }
            R.id.tv_speed, R.id.tv_speed_fullscreen_port -> {
                // The chosen rate is always saved. In states 6 and 5 it is applied at once and the
                // labels and index update. In states 0 and 7 playback starts, and the saved rate
                // is what onVideoResumed applies.
                speedMenuPop = SpeedMenuPop(
                    R.layout.pop_speed, mContext, speedIndex, speedList
                ) { position: Int, speed: Float ->
                    AppCacheStore.saveSpeed(speed)
                    if (state == 6 || state == 5) {
                        speedIndex = position
                        mediaInterface.setSpeed(speed)
                        dataSource?.objects?.set(0, position)
                        (findViewCached(R.id.tv_speed) as TextView).text = formatSpeed(speed)
                        (findViewCached(R.id.tv_speed_fullscreen) as TextView).text =
                            formatSpeed(speed)
                        (findViewCached(R.id.tv_speed_fullscreen_port) as TextView).text =
                            formatSpeed(speed)
                    } else if (state == 0 || state == 7) {
                        togglePlay()
                    }
                }
                if (speedMenuPop!!.isShowing) {
                    speedMenuPop?.dismiss()
                } else {
                    val rootView =
                        LayoutInflater.from(mContext).inflate(R.layout.pop_speed, null)
                    speedMenuPop?.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
                }
            }
            R.id.tv_speed_fullscreen -> {
                // Toggles the right-hand panel as the speed list, 80% of the screen height wide,
                // e.g. 864 px when the height is 1080.
                if ((findViewCached(R.id.recyclerLayout) as LinearLayout).visibility == View.VISIBLE) {
                    (findViewCached(R.id.recyclerLayout) as LinearLayout).visibility = View.GONE
                } else {
                    val param =
                        (findViewCached(R.id.right_recyclerView) as RecyclerView).layoutParams as LinearLayout.LayoutParams
                    param.width = (DensityUtil.getScreenHeight(mContext) * 0.8).toInt()
                    changeUiToPlayingClear()
                    (findViewCached(R.id.recyclerLayout) as LinearLayout).visibility = View.VISIBLE
                    speedAdapter?.setSpeedList("speed", speedList, speedIndex)
                }
            }
            else -> {
            }
        }
    }

    /**
     * The hide countdown pauses while the seek bar is dragged.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        super.onStartTrackingTouch(seekBar)
        cancelHideTimer()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        super.onStopTrackingTouch(seekBar)
        // On release the countdown restarts, and on-screen danmaku is cleared because the position
        // has jumped.
        startHideTimer()
        (findViewCached(R.id.dmfView) as DanmakuView?)?.clearDanmakusOnScreen()
    }

    /**
     * On the seek bar, touch down and up stop and restart the hide countdown. On the video
     * surface, each ACTION_UP schedules a single-tap toggle. A second tap within tapWindowMs
     * cancels the pending toggles and performs a click on the start buttons instead. Returning
     * false leaves the event to other handlers.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (v.id) {
            R.id.bottom_seek_progress -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> cancelHideTimer()
                    MotionEvent.ACTION_UP -> startHideTimer()
                }
            }
            R.id.surface_container -> {
                if (event.action == MotionEvent.ACTION_UP) {
                    if ((findViewCached(R.id.recyclerLayout) as LinearLayout).visibility == View.VISIBLE) {
                        (findViewCached(R.id.recyclerLayout) as LinearLayout).visibility = View.GONE
                    }
                    startHideTimer()
                    if (mChangePosition) {
                        val duration = duration
                        // The drag target as a percent of the duration, with a zero duration
                        // replaced by 1: 30,000 of 600,000 ms gives 5.
                        val progress =
                            (mSeekTimePosition * 100 / (if (duration == 0L) 1L else duration)).toInt()
                        (findViewCached(R.id.bottom_progress) as ProgressBar).progress = progress
                    }
                    // A single tap toggles the controls unless a second tap follows within the window
                    val runnable = Runnable {
                        if (!mChangePosition && !mChangeVolume) {
                            toggleControls()
                        }
                    }
                    v.postDelayed(runnable, tapWindowMs + 20)
                    pendingRunnables.add(runnable)
                    while (pendingRunnables.size > 2) {
                        pendingRunnables.pollFirst()
                    }
                    val currentTimeMillis = System.currentTimeMillis()
                    // Taps at 1,000 and 1,150 ms are 150 ms apart, under the 200 ms window, so
                    // both queued toggles are removed before they fire at 220 ms.
                    if (currentTimeMillis - lastTapTime < tapWindowMs) {
                        for (pending in pendingRunnables) {
                            v.removeCallbacks(pending)
                        }
                        if (state == 5 || state == 6) {
                            (findViewCached(R.id.start) as ImageView).performClick()
                            (findViewCached(R.id.start_fullscreen) as ImageView).performClick()
                            (findViewCached(R.id.start_fullscreen_port) as ImageView).performClick()
                        }
                    }
                    lastTapTime = currentTimeMillis
                }
            }
        }
        return false
    }

    /**
     * Removes all three handler loops before releasing the players, so none of them keeps running
     * afterwards.
     */
    fun stopPlayback() {
        replayRequested = false
        mEvaluateHandler.removeCallbacks(mEvaluateRunnable)
        dmHandler.removeCallbacks(dmRunnable)
        mainHandler?.removeCallbacks(progressRunnable)
        CourseRoomJzvd.releaseAllVideos()
    }

    /**
     * Requests danmaku newer than endTime for the current course and appends them to danmuList.
     * The last item's createtime becomes the next cursor. A null parse result throws at the
     * isSuccess check, and a failure leaves list and cursor as they were.
     */
    fun fetchDanmaku() {
        val params = JsonParser.createJsonObject()
        params.put("courseid", course?.courseid)
        params.put("endtime", endTime)
        // An empty endTime starts a fresh list; otherwise the incremental response is added to
        // the old list.
        if (StringUtils.isEmptyOrNull(endTime)) {
            danmuList = ArrayList()
        } else if (danmuList == null) {
            danmuList = ArrayList()
        }
        ServerApi.postSignedData(
            "coursenew-41",
            mContext,
            params.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    if (!StringUtils.isEmptyOrNull(result)) {
                        val danmakuResult = JsonParser.fromJson(
                            result,
                            DMResultInfo::class.java
                        )
                        if (danmakuResult?.isSuccess!!) {
                            val list = danmakuResult.danmuList
                            if (list != null && list.size > 0) {
                                endTime = list[list.size - 1].createtime
                                danmuList?.addAll(list)
                            }
                        }
                    }
                }

                override fun onFailure(result: String?) {
                }
            })
    }

    fun resetSeekBars() {
        // 重置播放器当前位置
        (findViewCached(R.id.bottom_seek_progress_fullscreen) as SeekBar).progress =
            0
        (findViewCached(R.id.bottom_seek_progress_fullscreen_port) as SeekBar).progress =
            0
        (findViewCached(R.id.bottom_seek_progress) as SeekBar).progress =
            0
        (findViewCached(R.id.bottom_progress) as ProgressBar).progress = 0
    }

    /**
     * Any pending fetch is removed before one runs at once. A reset empties the cursor, so
     * fetchDanmaku starts a new list, and clears the overlay.
     */
    fun startDanmakuRefresh(isReset: Boolean) {
        dmHandler.removeCallbacks(dmRunnable)
        if (isReset) {
            endTime = ""
            (findViewCached(R.id.dmfView) as DanmakuView?)?.clearDanmakusOnScreen()
        }
        dmHandler.post(dmRunnable)
    }

    /**
     * Marks the media type and switches the audio-background panel and icon. It also stops the
     * progress ticker and reports a pause.
     */
    fun setBackGround(flag: String?) {
        mediaType = flag
        mainHandler?.removeCallbacks(progressRunnable)
        AccountUtils.notifyPaused(mContext, -1, "", "", "")
        if ("video" == flag) {
            (findViewCached(R.id.full_audio_image) as ImageView).setImageResource(R.mipmap.erji)
            (findViewCached(R.id.video_audio_bg_layout) as RelativeLayout).visibility =
                View.GONE
        } else {
            (findViewCached(R.id.full_audio_image) as ImageView).setImageResource(R.mipmap.shipin)
            (findViewCached(R.id.video_audio_bg_layout) as RelativeLayout).visibility =
                View.VISIBLE
        }
    }

    /**
     * Mirrors the buffered amount into the secondary progress of all four bars; a zero value
     * leaves them unchanged.
     */
    override fun setBufferProgress(bufferProgress: Int) {
        super.setBufferProgress(bufferProgress)
        if (bufferProgress != 0) {
            (findViewCached(R.id.bottom_seek_progress_fullscreen) as SeekBar).secondaryProgress =
                bufferProgress
            (findViewCached(R.id.bottom_seek_progress_fullscreen_port) as SeekBar).secondaryProgress =
                bufferProgress
            (findViewCached(R.id.bottom_seek_progress) as SeekBar).secondaryProgress =
                bufferProgress
            (findViewCached(R.id.bottom_progress) as ProgressBar).secondaryProgress = bufferProgress
        }
    }

    fun setCollect(iscollection: String?) {
        // A null value leaves the stored flag as it is; the icon follows "Y" or anything else.
        iscollection?.let { courseDetail?.iscollection = it }
        if ("Y" == iscollection) {
            (findViewCached(R.id.full_collect_img) as ImageView).setImageResource(R.mipmap.zhibo_favourite)
        } else {
            (findViewCached(R.id.full_collect_img) as ImageView).setImageResource(R.mipmap.favorite_bai)
        }
    }

    /**
     * Uploads user danmaku with the playback second from currentSeconds; both outcomes are
     * ignored.
     */
    fun sendDanmakuToServer(content: String?) {
        // 发送弹幕到服务器
        val params = JsonParser.createJsonObject()
        params.put("courseid", course?.courseid)
        params.put("content", content)
        params.put("vtime", currentSeconds)
        ServerApi.postSignedData(
            "coursenew-42",
            mContext,
            params.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                }

                override fun onFailure(result: String?) {
                }
            })
    }

    /**
     * Sends the star score for the course room. On status "0" it marks the course evaluated,
     * broadcasts the returned course score, locks the stars, hides the button and schedules the
     * panel to close 5 s later.
     */
    fun submitEvaluate(score: String) {
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.KEY_USER_ID, AppCacheStore.getUserId())
        jsonObject.put(IntentKeys.KEY_COURSE_ROOM_ID, course?.courseroomid)
        jsonObject.put("type", "1")
        jsonObject.put("score", score)

        ServerApi.postSignedData(
            "coursenew-04",
            mContext,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    if (!StringUtils.isEmptyOrNull(result)) {
                        val courseCom =
                            JsonParser.fromJson(result, CourseComInfo::class.java)
                        if ("0" == courseCom?.status) {
                            evaluate = "Y"
                            val event = RefreshEvent2(true, "refreshQuickEvaluate")
                            event.setData(courseCom.coursescore)
                            EventBus.getDefault().post(event)
                            (findViewCached(R.id.tv_evaluate) as TextView).text = "感谢你的评分"
                            (findViewCached(R.id.sv_starQuickView) as StarBarView).setIsTouch(false)
                            (findViewCached(R.id.bt_evaluate) as BorderTextView).visibility = View.INVISIBLE
                            mEvaluateHandler.postDelayed(mEvaluateRunnable, 5000)
                        }
                    }
                }

                override fun onFailure(result: String?) {
                }
            })
    }

    @Throws(IllegalDataException::class)
    override fun initView(context: Context) {
        super.initView(context)
        val mainLooper = Looper.getMainLooper()
        mainHandler = Handler(mainLooper)
        // Sets the base class's static flag to true for every player instance.
        CourseRoomJzvd.WIFI_TIP_DIALOG_SHOWED = true
        mContext = context
        (findViewCached(R.id.poster) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.back) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.clarity) as TextView).setOnClickListener(this)
        (findViewCached(R.id.retry_btn) as TextView).setOnClickListener(this)
        (findViewCached(R.id.tv_speed) as TextView?)?.setOnClickListener(this)
        (findViewCached(R.id.backward_video) as ImageView?)?.setOnClickListener(this)
        (findViewCached(R.id.backward_video_port) as ImageView?)?.setOnClickListener(this)
        (findViewCached(R.id.replay_text) as TextView?)?.setOnClickListener(this)
        (findViewCached(R.id.forward_video) as ImageView?)?.setOnClickListener(this)
        (findViewCached(R.id.forward_video_port) as ImageView?)?.setOnClickListener(this)
        (findViewCached(R.id.start_layout_fullscreen) as LinearLayout?)?.setOnClickListener(this)
        (findViewCached(R.id.start_layout_fullscreen_port) as LinearLayout?)?.setOnClickListener(this)
        (findViewCached(R.id.start_layout) as LinearLayout?)?.setOnClickListener(this)
        (findViewCached(R.id.tv_speed_fullscreen) as TextView?)?.setOnClickListener(this)
        (findViewCached(R.id.tv_speed_fullscreen_port) as TextView?)?.setOnClickListener(this)
        (findViewCached(R.id.full_audio_layout) as RelativeLayout?)?.setOnClickListener(this)
        (findViewCached(R.id.tv_list_fullscreen) as TextView?)?.setOnClickListener(this)
        (findViewCached(R.id.tv_list_fullscreen_port) as TextView?)?.setOnClickListener(this)
        (findViewCached(R.id.fullscreen_fullscreen) as ImageView?)?.setOnClickListener(this)
        (findViewCached(R.id.fullscreen_fullscreen_port) as ImageView?)?.setOnClickListener(this)
        (findViewCached(R.id.change_btn) as TextView?)?.setOnClickListener(this)
        (findViewCached(R.id.full_collect_layout) as RelativeLayout).setOnClickListener(this)
        (findViewCached(R.id.bt_evaluate) as BorderTextView).setOnClickListener(this)
        (findViewCached(R.id.iv_evaluate_close) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_dm_switch_fs) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_dm_switch_fs_portrait) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.dm_tv_fs) as TextView).setOnClickListener(this)
        (findViewCached(R.id.dm_tv_fs_portrait) as TextView).setOnClickListener(this)
        (findViewCached(R.id.bottom_seek_progress_fullscreen) as SeekBar?)?.setOnSeekBarChangeListener(
            this
        )
        (findViewCached(R.id.bottom_seek_progress_fullscreen_port) as SeekBar?)?.setOnSeekBarChangeListener(
            this
        )
        (findViewCached(R.id.sv_starQuickView) as StarBarView?)?.setIntegerMark(true)

        // The panel callbacks close the panel first. A speed choice follows the same state rules
        // as the tv_speed popup. A course choice equal to the current play id is ignored.
        speedAdapter = SpeedAdapter(
            mContext!!,
            object : SpeedAdapter.SpeedCallback {
                //选择倍速回调
                override fun onSpeedSelected(position: Int, speed: Float) {
                    (findViewCached(R.id.recyclerLayout) as LinearLayout).visibility = View.GONE
                    AppCacheStore.saveSpeed(speed)
                    if (state == 6 || state == 5) {
                        speedIndex = position
                        mediaInterface.setSpeed(speed)
                        dataSource?.objects?.set(0, position)
                        (findViewCached(R.id.tv_speed) as TextView).text = formatSpeed(speed)
                        (findViewCached(R.id.tv_speed_fullscreen) as TextView).text =
                            formatSpeed(speed)
                        (findViewCached(R.id.tv_speed_fullscreen_port) as TextView).text =
                            formatSpeed(speed)
                    } else if (state == 0 || state == 7) {
                        togglePlay()
                    }
                }

                override fun onBuySelected(id: String, url: String, title: String) {
                    (findViewCached(R.id.recyclerLayout) as LinearLayout).visibility = View.GONE
                    if ("courseid:$id" == AppCacheStore.getCurrentPlayId()) {
                        return
                    }
                    onCourseChosen(id)
                    val refreshEvent2 = RefreshEvent2(true, "changecourse")
                    refreshEvent2.setId(id)
                    EventBus.getDefault().post(refreshEvent2)
                }
            })
        (findViewCached(R.id.right_recyclerView) as RecyclerView).adapter = speedAdapter
        RecyclerViewBinder.bind(
            mContext,
            findViewCached(R.id.right_recyclerView) as RecyclerView,
            speedAdapter
        )
        danmakuContext = DanmakuContext.create()
        val maxLines = HashMap<Int, Int>()
        // Key 1 is the same type that sendDanmaku passes to createDanmaku, so this line cap
        // applies to every danmaku added here.
        maxLines[1] = 3
        val overlapDanmakuTypes = HashMap<Int, Boolean>()
        overlapDanmakuTypes[6] = true
        overlapDanmakuTypes[4] = true
        danmakuContext
            ?.setDanmakuStyle(2, 2.0f)
            ?.setDuplicateMergingEnabled(false)
            ?.setScrollSpeedFactor(2.0f)
            ?.setScaleTextSize(1.2f)
            ?.setMaximumLines(maxLines)
            ?.setOverlappingAllowed(overlapDanmakuTypes)

        // The overlay is prepared with the empty parser and starts itself in the prepared
        // callback; all content is added later at run time.
        danmakuParser = loadDanmakuParser(null)
        (findViewCached(R.id.dmfView) as DanmakuView?)?.setCallback(object : DrawHandler.Callback {
            override fun updateTimer(timer: DanmakuTimer?) {
            }

            override fun drawingFinished() {
            }

            override fun danmakuShown(danmaku: BaseDanmaku?) {
            }

            override fun prepared() {
                (findViewCached(R.id.dmfView) as DanmakuView?)?.start()
            }
        })
        (findViewCached(R.id.dmfView) as DanmakuView?)?.showFPS(false)
        (findViewCached(R.id.dmfView) as DanmakuView?)?.enableDanmakuDrawingCache(true)
        (findViewCached(R.id.dmfView) as DanmakuView?)?.prepare(danmakuParser, danmakuContext)
        danmuDialog = DialogManager.getInstance()
        sensitiveFilter = SensitiveWordFilter()
        // 在后台初始化敏感词系统
        val executor = Executors.newSingleThreadExecutor()
        try {
            executor.execute {
                sensitiveFilter?.filter("初始化")
            }
        } finally {
            executor.shutdown()
        }
    }

    /**
     * Applies one preset. In screen 0 the top bar is always hidden, while the host's top buttons
     * follow topVisibility. In state 7 every bottom bar is hidden. Otherwise screen 0 drives
     * layout_bottom, and screen 1 drives the landscape bar or the portrait panel depending on the
     * video's shape.
     */
    fun setAllControlsVisibility(
        topVisibility: Int,
        bottomVisibility: Int,
        startVisibility: Int,
        loadingVisibility: Int,
        posterVisibility: Int,
        bottomProgressVisibility: Int,
        retryVisibility: Int
    ) {
        if (screen == 0) {
            (findViewCached(R.id.layout_top) as LinearLayout).visibility = View.GONE
        } else {
            (findViewCached(R.id.layout_top) as LinearLayout).visibility = topVisibility
        }
        (mContext as CourseRoomNewActivity).setTopBtnVisible(topVisibility)
        if (state == 7) {
            (findViewCached(R.id.layout_bottom) as LinearLayout).visibility = View.GONE
            if (getVideoScreen() == 0) {
                (findViewCached(R.id.layout_bottom_fullscreen) as LinearLayout).visibility = View.GONE
            } else {
                (findViewCached(R.id.include_portrait_full) as View).visibility = View.GONE
            }
        } else {
            if (screen == 0) {
                (findViewCached(R.id.layout_bottom) as LinearLayout).visibility = bottomVisibility
                if (getVideoScreen() == 0) {
                    (findViewCached(R.id.layout_bottom_fullscreen) as LinearLayout).visibility = View.GONE
                } else {
                    (findViewCached(R.id.include_portrait_full) as View).visibility = View.GONE
                }
            } else if (screen == 1) {
                if (getVideoScreen() == 0) {
                    (findViewCached(R.id.layout_bottom_fullscreen) as LinearLayout).visibility = bottomVisibility
                } else {
                    (findViewCached(R.id.include_portrait_full) as View).visibility = bottomVisibility
                }
                (findViewCached(R.id.layout_bottom) as LinearLayout).visibility = View.GONE
            }
        }
        (findViewCached(R.id.loading_layout) as LinearLayout).visibility = loadingVisibility
        (findViewCached(R.id.poster) as ImageView).visibility = posterVisibility
        (findViewCached(R.id.retry_layout) as LinearLayout).visibility = retryVisibility
    }

    /**
     * Binds a course and its detail to the view and fetches the course list. totalSpeed is derived
     * from the course speed, and a null speed throws. The share and collect buttons are then set
     * up from the detail's flags; the collect button is always shown.
     */
    fun invalidate(
        data: Course01?,
        course: Course02?,
        onClickListener: View.OnClickListener
    ) {
        this.course = course
        this.courseDetail = data
        totalSpeed = course?.speed?.toFloat()!! * 100
        getCourseList()
        // Detail with source "out" hides sharing and gives the collect button a fixed 45 dp
        // square.
        if (!StringUtils.isEmptyOrNull(data?.source) && "out" == data?.source) {
            (findViewCached(R.id.full_share_layout) as LinearLayout).visibility = View.GONE
            val layoutParams = LinearLayout.LayoutParams(
                DensityUtil.dip2px(mContext, 45f),
                DensityUtil.dip2px(mContext, 45f)
            )
            (findViewCached(R.id.full_collect_layout) as RelativeLayout).layoutParams = layoutParams
        } else {
            (findViewCached(R.id.full_share_layout) as LinearLayout).visibility = View.VISIBLE
            var hasExtension = false
            // A positive extension amount shows the course-share button with its special icon.
            // Zero, or no extension, hides that button.
            if ("Y" == data?.isextension) {
                if (data!!.extensionmoney?.toFloat()!! > 0) {
                    (findViewCached(R.id.full_share_course_layout) as LinearLayout).visibility =
                        View.VISIBLE
                    (findViewCached(R.id.full_share_course_btn) as ImageView).setImageResource(R.mipmap.kecheng_hongbao)
                    hasExtension = true
                } else {
                    (findViewCached(R.id.full_share_course_btn) as ImageView).setImageResource(R.mipmap.sharebai)
                    (findViewCached(R.id.full_share_course_layout) as LinearLayout).visibility =
                        View.GONE
                }
            } else {
                (findViewCached(R.id.full_share_course_btn) as ImageView).setImageResource(R.mipmap.sharebai)
                (findViewCached(R.id.full_share_course_layout) as LinearLayout).visibility =
                    View.GONE
            }
            // When giving is allowed and the course is bought, a user who may give gets the gift
            // icon with the course-share button shown. Otherwise, an extension already offered
            // hides the plain share button. Without giving, the same rule applies to the unbought
            // case too.
            if ("Y" == data?.ifgive) {
                if ("Y" == data!!.isbuy) {
                    if ("Y" == data.ifusergive) {
                        (findViewCached(R.id.full_share_course_layout) as LinearLayout).visibility =
                            View.VISIBLE
                        (findViewCached(R.id.full_share_btn) as ImageView).setImageResource(R.mipmap.share_kecheng_liwu_top)
                    } else {
                        if (hasExtension) {
                            (findViewCached(R.id.full_share_layout) as LinearLayout).visibility =
                                View.GONE
                        }
                        (findViewCached(R.id.full_share_btn) as ImageView).setImageResource(R.mipmap.sharebai)
                    }
                }
            } else {
                if (hasExtension) {
                    (findViewCached(R.id.full_share_layout) as LinearLayout).visibility = View.GONE
                } else {
                    (findViewCached(R.id.full_share_btn) as ImageView).setImageResource(R.mipmap.sharebai)
                }
            }
        }
        (findViewCached(R.id.full_collect_layout) as RelativeLayout).visibility =
            View.VISIBLE
        (findViewCached(R.id.full_share_layout) as LinearLayout).setOnClickListener(
            onClickListener
        )
        (findViewCached(R.id.full_share_course_layout) as LinearLayout).setOnClickListener(
            onClickListener
        )
        setCollect(data?.iscollection)
    }

    /**
     * Clears the saved position, seconds and progress to zero and stops the ticker. In screen 1 it
     * then takes the onPlayCompleted path, which may advance to the next course, instead of the
     * base reset.
     */
    override fun resetPlayer() {
        seekToInAdvance = 0L
        mainHandler?.removeCallbacks(progressRunnable)
        (findViewCached(R.id.recyclerLayout) as LinearLayout).visibility = View.GONE
        AccountUtils.notifyStopped(mContext, -1, "", "", "")
        AccountUtils.updateLoading(mContext, "")
        AppCacheStore.savePlayPosition("courseid:${course?.courseid}", 0L, "")
        AppCacheStore.savePlaySeconds("courseid:${course?.courseid}", 0, "")
        NetworkUtils.saveProgress(mContext, dataSource?.getCurrentUrl(), 0L)
        if (screen == 1) {
            onPlayCompleted()
        } else {
            super.resetPlayer()
            cancelHideTimer()
        }
    }

    /**
     * Loads a URL into the base player. The saved millisecond position is read into
     * seekToInAdvance before setUpSource, so playback resumes there. The current URL stored is
     * always the course's video URL, even for audio. The audio toggle is shown only when the
     * course has an audio URL.
     */
    fun setMediaSource(
        type: String?,
        url: String?,
        title: String?,
        totalTime: Int,
        screen: Int
    ) {
        mediaType = type
        totalSeconds = totalTime
        AppCacheStore.saveCurrentUrl(course?.videourl)
        mainHandler?.removeCallbacks(progressRunnable)
        seekToInAdvance = AppCacheStore.getPlayPosition("courseid:${course?.courseid}", "")
        setUpSource(
            CacheChecker(
                url,
                title,
                course?.courseroomname,
                course?.shareimg
            ), screen
        )

        if (StringUtils.isEmptyOrNull(course?.audiourl)) {
            (findViewCached(R.id.full_audio_layout) as RelativeLayout).visibility = View.GONE
        } else {
            (findViewCached(R.id.full_audio_layout) as RelativeLayout).visibility = View.VISIBLE
            if ("video" == type) {
                (findViewCached(R.id.full_audio_image) as ImageView).setImageResource(R.mipmap.erji)
            } else {
                (findViewCached(R.id.full_audio_image) as ImageView).setImageResource(R.mipmap.shipin)
            }
        }
    }

    /**
     * Turning danmaku off also stops the periodic fetch. Turning it on shows the overlay but does
     * not restart fetching; startDanmakuRefresh does that.
     */
    fun setDanmakuVisible(visible: Boolean) {
        danmakuEnabled = visible
        if (visible) {
            (findViewCached(R.id.iv_dm_switch_fs) as ImageView?)?.setImageResource(R.mipmap.dm_open2)
            (findViewCached(R.id.iv_dm_switch_fs_portrait) as ImageView?)?.setImageResource(R.mipmap.dm_open2)
            (findViewCached(R.id.dmfView) as DanmakuView?)?.show()
        } else {
            (findViewCached(R.id.iv_dm_switch_fs) as ImageView?)?.setImageResource(R.mipmap.dm_close2)
            (findViewCached(R.id.iv_dm_switch_fs_portrait) as ImageView?)?.setImageResource(R.mipmap.dm_close2)
            dmHandler.removeCallbacks(dmRunnable)
            (findViewCached(R.id.dmfView) as DanmakuView?)?.hide()
        }
    }

    fun showLoadingIfHidden() {
        if ((findViewCached(R.id.loading_layout) as LinearLayout).visibility != View.VISIBLE) {
            (findViewCached(R.id.loading_layout) as LinearLayout).visibility = View.VISIBLE
        }
    }

    fun onBackClick(): Boolean {
        return CourseRoomJzvd.backPress()
    }

    /**
     * A rate of 1.0 shows the plain speed label; any other rate shows the number with "X", e.g.
     * 1.5 gives "1.5X".
     */
    fun formatSpeed(speed: Float): String {
        return if (speed == 1.0f) "倍速" else speed.toString() + "X"
    }

    fun onCourseChosen(courseId: String?) {}

    override fun getLayoutId(): Int {
        return R.layout.layout_std_with_courseroom
    }

    fun resetView() {
        resetVideoView()
    }

    fun setEvaluate(evaluate: String?) {
        this.evaluate = evaluate
    }

    /**
     * After clearing, the next lookups go back to findViewById and fill the cache again.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Caches views by id on first lookup. A missing view is not cached, so it is looked up again
     * next time. A cached view stays in the map until clearViewCache.
     */
    fun findViewCached(id: Int): View? {
        val cache = viewCache ?: LinkedHashMap<Int, View>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                cache[id] = view
            }
        }
        return view
    }
}
