/*
 * Extends the CJzvd player into a course player that plays a course's video or audio and remembers
 * where the user stopped. It also handles speed and clarity choice, moving to the next item in the
 * course list, and a rating prompt. The course is passed in through setCourse, and playback starts
 * through setPlayMedia and startPlay; these read the shared `course` field, so setCourse must come
 * first. Player callbacks (onStateX, onProgress, onAutoCompletion) save the position and seconds
 * to AppCacheStore, report progress through AccountUtils, and post RefreshEvent2 messages on
 * EventBus so other screens stay in step. A java.util.Timer hides the controls after 5 s, and a
 * main-thread Handler adds one second of play time for each second spent in state 5. Most control
 * layouts come in three copies (normal, landscape fullscreen and portrait fullscreen), and the UI
 * methods pick among them by currentScreen and getVideoScreen.
 */
package com.dalronia.carrytreasure.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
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
import android.view.ViewGroup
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
import com.dalronia.carrytreasure.adapter.version5.SpeedAdapter
import com.dalronia.carrytreasure.bean.version7.CourseComInfo
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.courselive.jzvd.CJzvd
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.ArrayDeque
import java.util.Timer
import java.util.TimerTask
import unnamed.AccountUtils
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.CacheChecker
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.Logger
import unnamed.NetworkUtils
import unnamed.PlaybackHelper
import unnamed.RecyclerViewBinder
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils

/**
 * Screen-mode branches test currentScreen against 0 and 1 and play-state branches test
 * currentState against numeric values. The same numbers are used throughout, so any new branch has
 * to use the same values.
 */
class MyCourseJzvd : CJzvd {
    /**
     * Set in init and used for every dialog, toast, inflater and server call; several uses unwrap
     * it with !!, so these methods must not run before init.
     */
    private var appContext: Context? = null

    /**
     * Created anew on each startDismissTimer, because a cancelled java.util.Timer cannot schedule
     * again.
     */
    private var hideTimer: Timer? = null
    private var hideTask: DismissTask? = null

    /**
     * The three gesture dialogs and their inner views are inflated on first use and then reused,
     * so each layout is inflated at most once per player.
     */
    private var durationDialog: Dialog? = null
    private var brightnessDialog: Dialog? = null
    private var volumeDialog: Dialog? = null
    private var durationProgress: ProgressBar? = null
    private var brightnessProgress: ProgressBar? = null
    private var volumeProgress: ProgressBar? = null
    private var volumeText: TextView? = null
    private var volumeImage: ImageView? = null
    private var brightnessText: TextView? = null
    private var durationCurrentText: TextView? = null
    private var durationTotalText: TextView? = null
    private var durationImage: ImageView? = null
    //上次点击的时间
    private var lastTapTime: Long = 0

    /**
     * Set only by setCourse; nearly every cache key below is built as "courseid:" plus its
     * courseid, so a null course gives the key "courseid:null".
     */
    private var course: Course02? = null
    private var speedAdapter: SpeedAdapter? = null
    /**
     * Length passed to setPlayMedia, shown by startPlay in the total labels before the player
     * reports its own duration through onProgress.
     */
    private var totalDuration: Int = 0
    /**
     * Built on the main looper in init; it posts and removes timeUpdateRunnable, and it stays null
     * until init runs, so earlier calls through ?. do nothing.
     */
    private var mainHandler: Handler? = null
    /**
     * Set to true by startDismissTimer and to false by hideControls when the timer fires.
     */
    private var timerRunning: Boolean = false
    /**
     * Set to true before a retry or a course switch and cleared by releasePlayer.
     */
    private var courseSwitching: Boolean = false

    /**
     * Course speed value times 100, set in setCourse; onProgress shows the rating prompt only when
     * it is above 60.
     */
    var totalSpeed = 0.0f

    /**
     * Holds the most recent speed or course popup, so setScreenNormal can dismiss it when leaving
     * fullscreen.
     */
    private var speedMenuPop: SpeedMenuPop? = null
    var texture: SurfaceTexture? = null
    /**
     * Released and cleared in releaseToBackground if it is held.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    // 倍速选项
    private val speedOptions = listOf(0.7f, 1f, 1.2f, 1.5f, 2f)
    /**
     * Index into speedOptions; the start value 1 picks 1f, and setScreenFullscreen and
     * setScreenNormal reset it from the stored speed.
     */
    private var speedIndex = 1

    private val DOUBLE_TAP_INTERVAL = 200L // 双击超时时间（200ms）
    /**
     * Holds the single-tap runnables that are waiting, so a second tap can cancel them; onTouch
     * trims it to the last two.
     */
    private val pendingRunnables = ArrayDeque<Runnable>() // 待执行的Runnable队列

    /**
     * Either "video" or "audio"; the change_btn branch flips it and setPlayMedia and setBackGround
     * overwrite it.
     */
    private var playType: String? = "video"
    private var ignoredFlag: String? = "N"
    /**
     * Subset of listenList whose filetype is "newvideo", filled by getCourseList; used for the
     * fullscreen course list and for the next item when currentScreen is 1.
     */
    private var newVideoList: MutableList<BuyInfo>? = mutableListOf()
    /**
     * Full list returned by getCourseList; used to find the next item when currentScreen is 0.
     */
    private var listenList: MutableList<BuyInfo>? = mutableListOf()

    /**
     * "Y" once the user has rated or closed the prompt; while it is "Y", onProgress does not show
     * the rating panel again.
     */
    private var evaluate: String? = "N"
    var mEvaluateHandler: Handler = Handler()
    /**
     * Runs the same steps as the close button of the rating panel: it marks the course room as
     * rated, hides the panel and sets evaluate. It fires 30 s after the prompt appears, or 5 s
     * after a score is accepted.
     */
    var mEvaluateRunnable: Runnable = object : Runnable {
        override fun run() {
            //将课程加入到已评价的课程中并隐藏评价
            AppCacheStore.addEvaluatedCourse(course?.courseroomid)
            findViewById<View>(R.id.include_evaluate).visibility = View.GONE
            evaluate = "Y"
            mEvaluateHandler.removeCallbacks(this)
        }
    }
    /**
     * Reposts itself every 1000 ms once started, so it runs until removeCallbacks stops it (in
     * pause, error, completion, release, setPlayMedia and setBackGround). While it runs, one
     * second of play time is added only when the state is 5.
     */
    private val timeUpdateRunnable = object : Runnable {
        override fun run() {
            if (currentState == 5) {
                AppCacheStore.addPlayTime()
            }
            // 每秒更新一次
            mainHandler?.postDelayed(this, 1000)
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes)

    /**
     * Calls super first so CJzvd handles its own ids, then handles this layout's extra controls by
     * view id.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.back -> {
                handleBack()
            }
            R.id.backward_video, R.id.backward_video_port -> {
                // Moves 15 s back and stops at the start. For example, a position of 10 000 ms
                // gives -5 000, so it seeks to 0; a position of 40 000 ms seeks to 25 000.
                seekPosition = getCurrentPositionWhenPlaying().toInt() - 15000
                if (seekPosition < 0) { // 退到开始位置
                    mediaInterface.seekTo(0)
                } else { // 正常后退15秒
                    mediaInterface.seekTo(seekPosition.toLong())
                }
                // Reads the position again after the seek, stores it as whole seconds for this
                // course and reports progress, so a jump is saved at once rather than at the next
                // report step.
                AppCacheStore.setPlaySeconds("courseid:" + course?.courseid,
                        getCurrentPositionWhenPlaying().toInt() / 1000, "")
                AccountUtils.reportProgress(appContext, "courseid:" + course?.courseid, "N", false, "", "", -1)
            }
            R.id.bt_evaluate -> {
                // Reads the current star mark as an Int; a mark of 0 sends nothing.
                val starMark = findViewById<StarBarView>(R.id.sv_starQuickView)?.starMark?.toInt()
                if (starMark != 0) {
                    submitScore(starMark?.toString()!!)
                }
            }
            // Switches the same course between its audio and video URLs. It rebuilds the source
            // with setPlayMedia and restarts playback, keeping currentScreen, then posts
            // "changeaudioorvideo" with "bgshow" or "bghide" so listeners can match the
            // background.
            R.id.change_btn, R.id.full_audio_layout -> {
                val event = RefreshEvent2(true, "changeaudioorvideo")
                if ("video" == playType) {
                    playType = "audio"
                    event.setData("bgshow")
                    findViewById<ImageView>(R.id.full_audio_image).setImageResource(R.mipmap.shipin)
                    findViewById<RelativeLayout>(R.id.video_audio_bg_layout).visibility = View.VISIBLE
                    // Both branches pass course.audiotime as the duration, so the total shown
                    // before playback is the same for audio and video.
                    setPlayMedia("audio", course?.audiourl, course?.coursetitle, course?.audiotime?.toInt()!!, currentScreen)
                    startPlay()
                } else {
                    playType = "video"
                    event.setData("bghide")
                    findViewById<RelativeLayout>(R.id.video_audio_bg_layout).visibility = View.GONE
                    findViewById<ImageView>(R.id.full_audio_image).setImageResource(R.mipmap.erji)
                    setPlayMedia("video", course?.videourl, course?.coursetitle, course?.audiotime?.toInt()!!, currentScreen)
                    startPlay()
                }
                EventBus.getDefault().post(event)
            }
            R.id.clarity -> {
                buildClarityLayout()
            }
            R.id.forward_video, R.id.forward_video_port -> {
                seekPosition = getCurrentPositionWhenPlaying().toInt() + 15000 // 当前位置加15秒
                if (seekPosition > getDuration()) { // 快进到结尾时直接跳至结尾
                    mediaInterface.seekTo(getDuration())
                } else { // 正常快进15秒
                    mediaInterface.seekTo(seekPosition.toLong())
                }
                AppCacheStore.setPlaySeconds("courseid:" + course?.courseid,
                        getCurrentPositionWhenPlaying().toInt() / 1000, "")
                AccountUtils.reportProgress(appContext, "courseid:" + course?.courseid, "N", false, "", "", -1)
            }
            R.id.full_collect_layout -> {
                // Flips the collection flag: "Y" becomes "N", and any other value, including null,
                // becomes "Y". The event is posted before setCollect updates the icon.
                val s = if ("Y" == course?.iscollection) "N" else "Y"
                EventBus.getDefault().post(RefreshEvent2(true, "changecollection"))
                setCollect(s)
            }
            R.id.fullscreen_fullscreen, R.id.fullscreen_fullscreen_port -> {
                toggleFullscreen()
            }
            R.id.iv_evaluate_close -> {
                AppCacheStore.addEvaluatedCourse(course?.courseroomid)
                findViewById<View>(R.id.include_evaluate).visibility = View.GONE
                evaluate = "Y"
                mEvaluateHandler.removeCallbacks(mEvaluateRunnable)
            }
            R.id.replay_text -> {
                // The label decides the action: onStateAutoComplete sets "退出全屏" after the last
                // item in fullscreen, so tapping then leaves fullscreen. setScreenNormal resets
                // the label, and then tapping restarts playback.
                if ("退出全屏" == findViewById<TextView>(R.id.replay_text).text.toString()) {
                    exitFullscreen()
                } else {
                    clickStart()
                }
            }
            R.id.retry_btn -> {
                // Sets courseSwitching before the retry; releasePlayer is what clears it again.
                courseSwitching = true
                onRetry()
            }
            R.id.start_layout, R.id.start_layout_fullscreen, R.id.start_layout_fullscreen_port -> {
                clickStart()
            }
            // 右侧课程列表部分
            R.id.tv_list_fullscreen -> {
                // Second tap hides the side panel. When showing it, the RecyclerView width is set
                // to 70% of the screen width, the controls are cleared so they do not overlap, and
                // the adapter is filled with newVideoList, marking the current course.
                if (findViewById<LinearLayout>(R.id.recyclerLayout).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.GONE
                } else {
                    val param =
                            findViewById<RecyclerView>(R.id.right_recyclerView).layoutParams as LinearLayout.LayoutParams
                    param.width = (DensityUtil.getScreenWidth(appContext) * 0.7).toInt()
                    changeUiToPlayingClear()
                    findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.VISIBLE
                    speedAdapter?.setBuyData("course", newVideoList, course?.courseid)
                }
            }
            R.id.tv_list_fullscreen_port -> {
                val width = (DensityUtil.getScreenWidth(appContext) * 0.7f).toInt()
                // A new popup is built on every tap with the current course list; picking an item
                // calls onCourseSelected. The popup is shown at the bottom, using a freshly
                // inflated pop_speed view as its parent.
                speedMenuPop = SpeedMenuPop(R.layout.pop_speed, appContext, course?.courseid, width, newVideoList) { index, courseid ->
                    onCourseSelected(index, courseid)
                }

                if (speedMenuPop!!.isShowing) {
                    speedMenuPop?.dismiss()
                } else {
                    val inflater = LayoutInflater.from(appContext)
                    val views = inflater.inflate(R.layout.pop_speed, null)
                    speedMenuPop?.showAtLocation(views, Gravity.BOTTOM, 0, 0)
                }
            }
            R.id.tv_speed, R.id.tv_speed_fullscreen_port -> { //倍速弹窗
                // Same pattern as the course popup, but lists speedOptions with speedIndex marked
                // and sends the pick to onSpeedSelected.
                speedMenuPop = SpeedMenuPop(R.layout.pop_speed, appContext, speedIndex, speedOptions) { index, speed ->
                    onSpeedSelected(index, speed)
                }

                if (speedMenuPop!!.isShowing) {
                    speedMenuPop?.dismiss()
                } else {
                    val inflater = LayoutInflater.from(appContext)
                    val views = inflater.inflate(R.layout.pop_speed, null)
                    speedMenuPop?.showAtLocation(views, Gravity.BOTTOM, 0, 0)
                }
            }
            R.id.tv_speed_fullscreen -> {
                if (findViewById<LinearLayout>(R.id.recyclerLayout).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.GONE
                } else {
                    val param =
                            findViewById<RecyclerView>(R.id.right_recyclerView).layoutParams as LinearLayout.LayoutParams
                    // The speed panel uses 80% of the screen height for its width and reuses the
                    // same RecyclerView and adapter as the course list, switched to speed data.
                    param.width = (DensityUtil.getScreenHeight(appContext) * 0.8).toInt()
                    changeUiToPlayingClear()
                    findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.VISIBLE
                    speedAdapter?.setSpeedData("speed", speedOptions, speedIndex)
                }
            }
        }
    }

    /**
     * Keeps the controls on screen while the user drags the seek bar; onStopTrackingTouch restarts
     * the 5 s hide timer.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        super.onStartTrackingTouch(seekBar)
        cancelDismissTimer()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        super.onStopTrackingTouch(seekBar)
        startDismissTimer()
    }

    /**
     * Handles a single tap on the video surface (toggle the controls) and a double tap
     * (play/pause). Touches on the bottom seek bar only pause and restart the auto-hide timer.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        event.x
        event.y
        val id = v.id
        if (id != R.id.bottom_seek_progress) {
            if (id == R.id.surface_container && event.action == MotionEvent.ACTION_UP) {
                if (findViewById<LinearLayout>(R.id.recyclerLayout).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.GONE
                }
                startDismissTimer()
                // If the touch ended a drag-seek, bottom_progress is moved to the seek target
                // right away. A duration of 0 is replaced by 1 so the division cannot fail.
                if (changePosition) {
                    val duration = getDuration()
                    // Example: seekTimePosition 30 000 ms with duration 120 000 ms gives 30 000 *
                    // 100 / 120 000 = 25.
                    val progress = (seekTimePosition * 100 / (if (duration == 0L) 1L else duration)).toInt()
                    findViewById<ProgressBar>(R.id.bottom_progress).progress = progress
                }
                // 单击延迟执行，双击时取消
                val runnable = Runnable {
                    if (!changePosition && !changeVolume) {
                        onClickUiToggle()
                    }
                }
                // Runs 220 ms later, just past the 200 ms double-tap window, so a second tap
                // inside the window can still cancel it before it fires.
                v.postDelayed(runnable, DOUBLE_TAP_INTERVAL + 20)
                pendingRunnables.add(runnable)
                // Only the last two runnables are kept, since only the current tap and the one
                // before it can be part of a double tap.
                while (pendingRunnables.size > 2) {
                    pendingRunnables.pollFirst()
                }
                val currentTimeMillis = System.currentTimeMillis()
                // Example: taps at t = 1000 and t = 1150 ms differ by 150 < 200, so both pending
                // toggles are removed. In state 5 or 6, start, start_fullscreen and
                // start_fullscreen_port are then clicked in turn. lastTapTime is updated after the
                // check so the next tap is measured from this one.
                if (currentTimeMillis - lastTapTime < DOUBLE_TAP_INTERVAL) {
                    for (pending in pendingRunnables) {
                        v.removeCallbacks(pending)
                    }
                    if (currentState == 5 || currentState == 6) {
                        findViewById<ImageView>(R.id.start).performClick()
                        findViewById<ImageView>(R.id.start_fullscreen).performClick()
                        findViewById<ImageView>(R.id.start_fullscreen_port).performClick()
                    }
                }
                lastTapTime = currentTimeMillis
            }
        } else {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> cancelDismissTimer()
                MotionEvent.ACTION_UP -> startDismissTimer()
            }
        }
        // Always returns false, leaving the event unconsumed.
        return false
    }

    /**
     * 播放进度
     */
    override fun onProgress(percent: Int, current: Long, duration: Long) {
        // Called with the percent, position and duration in ms. It updates all three progress bars
        // and time labels, caches the duration, may show the rating prompt, and in state 5 saves
        // the position and reports progress.
        super.onProgress(percent, current, duration)
        // A duration of 0 or less means nothing is known yet; returning here keeps the labels and
        // the cache unchanged.
        if (duration <= 0) {
            return
        }
        // A percent of 0 leaves the bars alone, so a zero report does not reset a bar the user
        // just moved.
        if (percent != 0) {
            findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen).progress = percent //全屏
            findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen_port).progress = percent //全屏
            findViewById<SeekBar>(R.id.bottom_seek_progress).progress = percent //普通
            findViewById<ProgressBar>(R.id.bottom_progress).progress = percent
        }
        findViewById<TextView>(R.id.current_fullscreen).text = NetworkUtils.stringForTime(current) //全屏
        findViewById<TextView>(R.id.current_fullscreen_port).text = NetworkUtils.stringForTime(current) //全屏
        findViewById<TextView>(R.id.current).text = NetworkUtils.stringForTime(current) //普通
        findViewById<TextView>(R.id.total_fullscreen).text = NetworkUtils.stringForTime(duration) //全屏
        findViewById<TextView>(R.id.total_fullscreen_port).text = NetworkUtils.stringForTime(duration) //全屏
        findViewById<TextView>(R.id.total).text = NetworkUtils.stringForTime(duration) //普通
        // Stored in whole seconds under the video URL, even while the audio URL is playing.
        AppCacheStore.setVideoDuration(course?.videourl, (duration / 1000).toInt())
        val currentTime = current / 1000
        Logger.info("myCourseJzvd", "duration=${duration}，position=${current}，seconds = $currentTime，state = $currentState，progress=${percent}")
        // The rating prompt is only for logged-in users who bought the course or have the isTopVip
        // flag.
        val isVipFree = ApiConfig.isLoggedIn() && ("Y" == course?.isbuy || "Y" == course?.ifTopVip)
        if (isVipFree) {
            // The prompt needs all three: evaluate is not "Y", totalSpeed is above 60 and more
            // than half has played. It is shown only if the course room is not yet in the rated
            // set.
            if ("Y" != evaluate && totalSpeed > 60 && percent > 50) {//观看百分之60以上，上传提示评分
                if (!AppCacheStore.isCourseEvaluated(course?.courseroomid)) {
                    findViewById<View>(R.id.include_evaluate)?.visibility = View.VISIBLE
                    mEvaluateHandler.postDelayed(mEvaluateRunnable, 30 * 1000L)
                }
            }
        }
        // Only in state 5 are the position (ms), whole seconds and per-URL progress saved, so
        // pauses and seeks in other states do not overwrite the resume point.
        if (currentState == 5) {
            AppCacheStore.setPlayPosition("courseid:" + course?.courseid, current, "")
            AppCacheStore.setPlaySeconds("courseid:" + course?.courseid, currentTime.toInt(), "")
            NetworkUtils.saveProgress(appContext, dataSource?.currentUrl(), current)

            val stepTime = AppCacheStore.getReportInterval()
            // Reports every stepTime seconds counted from the resume point. Example: stepTime 30,
            // current 95 000 ms, seekToInAdvance 5 000 ms gives (90 000 / 1000) = 90, and 90 % 30
            // = 0, so it reports. A stepTime of 0 or a position under 1 s never reports.
            if (0 != stepTime && 0L != currentTime && (((current - seekToInAdvance) / 1000).toInt()) % stepTime == 0) {//每X秒进行一次累计
                AccountUtils.reportProgress(appContext, "courseid:" + course?.courseid, "N", false, "", "", -1)
            }
        }
    }

    /**
     * Shows the complete UI, stops auto-hide, clears the playing marker, then either moves to the
     * next item in the list or, at the end of the list in fullscreen, offers to exit.
     */
    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        changeUiToComplete()
        cancelDismissTimer()
        // currentScreen 0 walks the full listenList; currentScreen 1 walks only the "newvideo"
        // items.
        val list = if (currentScreen == 0) listenList else newVideoList
        AppCacheStore.removePlaying("courseid:" + course?.courseid)
        if (!list.isNullOrEmpty()) {
            // Counts items until one has a liveuid equal to the current courseid; if none match,
            // index ends equal to list.size and is reset to 0 below.
            var index = 0
            val loop = list.iterator()
            while (loop.hasNext()) {
                val info = loop.next()
                if (course?.courseid == info.liveuid) {
                    break
                }
                index++
            }
            // 列表中没有当前课程时按第一个处理
            if (index >= list.size) {
                index = 0
            }
            // Example: list [A, B, C] with B current gives index 1 < 2, so C is next. If the
            // current course is missing, index 0 makes list[1] next. With C current, or a one-item
            // list, it falls to the else branch.
            if (index < list.size - 1) {//播放列表中的下一个
                Logger.debug("CourseZ", "111111111111111")
                // courseSwitching is set before the "changecourse" event, whose id is the next
                // liveuid, reaches its listeners.
                prepareCourseSwitch(list[index + 1].liveuid)
                val event = RefreshEvent2(true, "changecourse")
                event.setId(list[index + 1].liveuid)
                EventBus.getDefault().post(event)

                findViewById<ImageView>(R.id.full_audio_image).setImageResource(R.mipmap.erji)
                findViewById<RelativeLayout>(R.id.video_audio_bg_layout).visibility = View.GONE
                // The progress bars are reset to 0 so the next item does not start with the
                // previous item's full bar.
                resetSeekProgress()
            } else {//是最后一个
                // Only currentScreen 1 changes the replay label to "退出全屏" with the suofang icon,
                // which turns the replay_text click into exitFullscreen.
                if (currentScreen == 1) {
                    //显示重播
                    findViewById<TextView>(R.id.replay_title).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.replay_text).text = "退出全屏"
                    val topRight: Drawable? = ContextCompat.getDrawable(appContext!!, R.mipmap.suofang)
                    topRight?.setBounds(0, 0, topRight.minimumWidth, topRight.minimumHeight)
                    findViewById<TextView>(R.id.replay_text).setCompoundDrawables(topRight, null, null, null)
                }
            }
        }
    }

    /**
     * Stops the one-second counter and clears the playing marker, so an errored item neither gains
     * play time nor looks active; loading_layout is also shown.
     */
    override fun onStateError() {
        super.onStateError()
        AppCacheStore.removePlaying("courseid:" + course?.courseid)
        mainHandler?.removeCallbacks(timeUpdateRunnable)
        findViewById<LinearLayout>(R.id.loading_layout).visibility = View.VISIBLE
        AccountUtils.notifyStop(appContext, "")
    }

    override fun onStateNormal() {
        super.onStateNormal()
        changeUiToNormal()
    }

    /**
     * Marks the course as not playing, stops the play-time counter and the hide timer, and reports
     * the pause.
     */
    override fun onStatePause() {
        super.onStatePause()
        changeUiToPauseShow()
        AppCacheStore.setPlayingState("courseid:" + course?.courseid, false)
        mainHandler?.removeCallbacks(timeUpdateRunnable)
        cancelDismissTimer()
        AccountUtils.notifyPause(appContext, -1, "", "", "")
    }

    /**
     * Cancels both the Timer and its task. Either may be null before the first startDismissTimer.
     */
    fun cancelDismissTimer() {
        if (hideTimer != null) {
            hideTimer!!.cancel()
        }
        if (hideTask != null) {
            hideTask!!.cancel()
        }
    }

    /**
     * Runs on the java.util.Timer background thread; hideControls moves the view changes to the UI
     * thread through post.
     */
    inner class DismissTask : TimerTask() {

        override fun run() {
            Logger.debug("111111", "timer dismiss")
            hideControls()
        }
    }

    /**
     * The stored speed is applied to the media each time playback starts, which is how a speed
     * picked while stopped (see onSpeedSelected) takes effect.
     */
    override fun onStatePlaying() {
        super.onStatePlaying()
        changeUiToPlayingClear()
        AppCacheStore.setPlayingState("courseid:" + course?.courseid, true)
        AccountUtils.notifyPlaying(appContext, "", "", -1, false)
        mediaInterface.setSpeed(AppCacheStore.getPlaySpeed())
        // Removing any queued copy before posting keeps a second copy of the one-second counter
        // from running. Both onStatePreparing and onStatePlaying start it.
        mainHandler?.removeCallbacks(timeUpdateRunnable)
        mainHandler?.post(timeUpdateRunnable)
    }

    /**
     * Sets the loading spinner to a square of the given size; setScreenFullscreen and
     * setScreenNormal pass different dimension resources.
     */
    fun setLoadingSize(height: Int) {
        val loadingImg: ViewGroup.LayoutParams = findViewById<ProgressBar>(R.id.loading).layoutParams
        loadingImg.height = height
        loadingImg.width = height
    }

    /**
     * The fourth reportProgress argument is true when AppCacheStore has no cache path for this
     * course's video URL. The counter is restarted here as well as in onStatePlaying.
     */
    override fun onStatePreparing() {
        super.onStatePreparing()
        changeUiToPreparing()
        AccountUtils.reportProgress(appContext, "courseid:" + course?.courseid, "N",
                StringUtils.isEmpty(AppCacheStore.getCachePath("courseid:" + course?.courseid, "", course?.videourl)), "", "", -1)
        AccountUtils.notifyPlaying(appContext, "", "", -1, false)
        mainHandler?.removeCallbacks(timeUpdateRunnable)
        mainHandler?.post(timeUpdateRunnable)
    }

    /**
     * The seven arguments to setAllControlsVisibility are, in order: top, bottom, start, loading,
     * poster, bottom progress, retry. Here only loading is shown.
     */
    fun changeUiToPreparingChangeUrl() {
        when (currentScreen) {
            0, 1 -> {
                setAllControlsVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE)
                updateStartImage()
            }
        }
    }

    override fun onStatePreparingChangeUrl() {
        super.onStatePreparingChangeUrl()
        changeUiToPreparingChangeUrl()
    }

    /**
     * Keeps the top and bottom bars and shows loading while a new URL gets ready.
     */
    fun changeUiToPreparingPlaying() {
        when (currentScreen) {
            0, 1 -> {
                setAllControlsVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE)
                updateStartImage()
            }
        }
    }

    override fun onStatePreparingPlaying() {
        super.onStatePreparingPlaying()
        changeUiToPreparingPlaying()
    }

    /**
     * Shows the top bar, start button and poster; setAllControlsVisibility still hides the bottom
     * bars while currentState is 7.
     */
    fun changeUiToComplete() {
        when (currentScreen) {
            0, 1 -> {
                setAllControlsVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE,
                        View.VISIBLE, View.GONE, View.GONE)
                updateStartImage()
            }
        }
    }

    /**
     * 全屏的时候根据视频宽高切换横竖屏控件
     */
    override fun onVideoSizeChanged(width: Int, height: Int) {
        super.onVideoSizeChanged(width, height)
        Log.d("videoSize", "width=$width,height=$height")
        // width >= height chooses the landscape fullscreen bar, so a square video counts as
        // landscape. Example: 720x1280 shows include_portrait_full and hides
        // layout_bottom_fullscreen.
        changeOrientation(width, height)
        if (currentScreen == 1) {
            refreshOrientation()
            if (width >= height) {//横屏
                findViewById<View>(R.id.include_portrait_full).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.VISIBLE
            } else {//竖屏
                findViewById<View>(R.id.include_portrait_full).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
            }
        }
    }

    /**
     * Both screens show start and retry; currentScreen 0 hides the top bar and currentScreen 1
     * shows it.
     */
    fun changeUiToError() {
        when (currentScreen) {
            0 -> {
                setAllControlsVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE)
                updateStartImage()
            }
            1 -> {
                setAllControlsVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE)
                updateStartImage()
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE for bottom, loading and bottom progress, so those views keep
     * their space in the layout.
     */
    fun changeUiToNormal() {
        when (currentScreen) {
            0, 1 -> {
                setAllControlsVisibility(View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.INVISIBLE, View.GONE)
                updateStartImage()
            }
        }
    }

    /**
     * Makes loading_layout visible if it is not already.
     */
    fun showLoading() {
        if (findViewById<LinearLayout>(R.id.loading_layout).visibility != View.VISIBLE) {
            findViewById<LinearLayout>(R.id.loading_layout).visibility = View.VISIBLE
        }
    }

    //开始播放，非WIFI时显示流量提示
    fun startPlay() {
        // Shows only the poster before startVideo, then posts "pauseCurrentPlayer" with this
        // course's key, so other players can stop before this one starts.
        setAllControlsVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE)
        //暂停可能存在的其他播放
        val event = RefreshEvent2(true, "pauseCurrentPlayer")
        // The id uses the same "courseid:" key as the cache, so listeners can tell this player's
        // own event apart.
        event.setId("courseid:" + course?.courseid)
        EventBus.getDefault().post(event)
        startVideo()
        // On a non-WiFi network the traffic tip is shown for 3 s, using a Handler on the calling
        // thread's looper.
        if (!NetworkUtils.isWifiConnected(appContext)) {
            findViewById<BorderTextView>(R.id.tv_datatrafic_tip).visibility = View.VISIBLE
            Handler().postDelayed({
                findViewById<BorderTextView>(R.id.tv_datatrafic_tip).visibility = View.GONE
            }, 3000)
        }
        // Fills the time labels from the cached seconds and totalDuration, so they show the resume
        // point before the first onProgress.
        val history = AppCacheStore.getPlaySeconds("courseid:" + course?.courseid, "")
        findViewById<TextView>(R.id.current).text = NetworkUtils.stringForTime(history.toLong())
        findViewById<TextView>(R.id.total).text = NetworkUtils.stringForTime(totalDuration.toLong())
        findViewById<TextView>(R.id.current_fullscreen).text = NetworkUtils.stringForTime(history.toLong())
        findViewById<TextView>(R.id.current_fullscreen_port).text = NetworkUtils.stringForTime(history.toLong())
        findViewById<TextView>(R.id.total_fullscreen).text = NetworkUtils.stringForTime(totalDuration.toLong())
        findViewById<TextView>(R.id.total_fullscreen_port).text = NetworkUtils.stringForTime(totalDuration.toLong())
    }

    /**
     * Hides everything except the thin bottom progress bar; the start image is left as it is.
     */
    fun changeUiToPauseClear() {
        when (currentScreen) {
            0, 1 -> {
                setAllControlsVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
                        View.VISIBLE, View.GONE)
            }
        }
    }

    /**
     * Stops the auto-hide timer once playback completes.
     */
    override fun onCompletion() {
        super.onCompletion()
        cancelDismissTimer()
    }

    /**
     * Shows top, bottom and start with loading, poster and retry hidden, then updates the start
     * image for the current state.
     */
    fun changeUiToPauseShow() {
        when (currentScreen) {
            0, 1 -> {
                setAllControlsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE,
                        View.GONE, View.GONE, View.GONE)
                updateStartImage()
            }
        }
    }

    /**
     * Also clears bottom_progress, which the super call does not touch.
     */
    override fun resetProgressAndTime() {
        super.resetProgressAndTime()
        findViewById<ProgressBar>(R.id.bottom_progress).progress = 0
        findViewById<ProgressBar>(R.id.bottom_progress).secondaryProgress = 0
    }

    /**
     * Same visibility set as changeUiToPauseClear, but also updates the start image.
     */
    fun changeUiToPlayingClear() {
        when (currentScreen) {
            0, 1 -> {
                setAllControlsVisibility(GONE, GONE, GONE, GONE,
                        GONE, VISIBLE, GONE)
                updateStartImage()
            }
        }
    }

    /**
     * Resizes the fullscreen-only parts: the rating panel sits 95 dp from the bottom and the head
     * image is 100 dp. It picks the landscape or portrait bottom bar, switches the icons to the
     * shrink image and restores the speed label.
     */
    override fun setScreenFullscreen() {
        super.setScreenFullscreen()
        // Off WiFi, the retry panel text changes to a traffic warning with a "继续播放" button.
        if (!NetworkUtils.isWifiConnected(appContext)) {
            var text = "您正在使用非WIFI网络\n继续播放将消耗流量"
            findViewById<TextView>(R.id.retry_title).text = text
            text = "继续播放"
            findViewById<TextView>(R.id.retry_btn).text = text
        }

        (findViewById<View>(R.id.include_evaluate).layoutParams as RelativeLayout.LayoutParams).bottomMargin = DensityUtil.dip2px(appContext, 95f)
        // The head image layout size and the size requested from ImageLoader are both 100 dp here
        // and 60 dp in setScreenNormal.
        val headimageParams = findViewById<CircleImageView>(R.id.headimage).layoutParams as RelativeLayout.LayoutParams
        headimageParams.width = DensityUtil.dip2px(appContext, 100f)
        headimageParams.height = DensityUtil.dip2px(appContext, 100f)
        if (course != null) {
            ImageLoader.loadCircle(course?.headurl, R.drawable.user_card_head, DensityUtil.dip2px(appContext, 100f), DensityUtil.dip2px(appContext, 100f), findViewById<CircleImageView>(R.id.headimage))
        }
        // Uses the fullscreen dimension for the spinner size; a missing appContext throws here
        // through !!.
        setLoadingSize(appContext?.resources?.getDimension(R.dimen.jz_start_button_w_h_fullscreen)!!.toInt())
        findViewById<LinearLayout>(R.id.layout_top).visibility = View.VISIBLE
        // Chooses which bottom bar to show by the video's shape: layout_bottom_fullscreen when it
        // is at least as wide as tall, include_portrait_full otherwise.
        if (getVideoScreen() == 0) {//横屏
            findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.VISIBLE
            findViewById<View>(R.id.include_portrait_full).visibility = View.GONE
        } else {//竖屏
            findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
            findViewById<View>(R.id.include_portrait_full).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
        //全屏
        findViewById<ImageView>(R.id.fullscreen).setImageResource(R.mipmap.suofang)
        findViewById<ImageView>(R.id.fullscreen_fullscreen).setImageResource(R.mipmap.suofang)
        findViewById<ImageView>(R.id.fullscreen_fullscreen_port).setImageResource(R.mipmap.suofang)
        // The start icons depend on state: zanting_bottom in state 5 and bofang_bottom otherwise,
        // on all three start buttons.
        if (currentState == 5) {
            findViewById<ImageView>(R.id.start)
                    .setImageResource(R.mipmap.zanting_bottom)
            findViewById<ImageView>(R.id.start_fullscreen)
                    .setImageResource(R.mipmap.zanting_bottom)
            findViewById<ImageView>(R.id.start_fullscreen_port)
                    .setImageResource(R.mipmap.zanting_bottom)
        } else {
            findViewById<ImageView>(R.id.start)
                    .setImageResource(R.mipmap.bofang_bottom)
            findViewById<ImageView>(R.id.start_fullscreen)
                    .setImageResource(R.mipmap.bofang_bottom)
            findViewById<ImageView>(R.id.start_fullscreen_port)
                    .setImageResource(R.mipmap.bofang_bottom)
        }
        findViewById<TextView>(R.id.title).text = dataSource?.title

        // speedIndex is restored from the stored speed by exact float match. A speed not in
        // speedOptions gives indexOf = -1.
        val speed = AppCacheStore.getPlaySpeed()
        speedIndex = speedOptions.indexOf(speed)
        // dataSource.objects[0] carries speedIndex. An absent array is created with one slot
        // holding 2, and the next step overwrites it with speedIndex.
        if (dataSource != null && dataSource?.objects == null) {
            dataSource?.objects = arrayOfNulls<Any>(1)
            dataSource?.objects!![0] = 2
        }
        if (dataSource?.objects != null) {
            dataSource?.objects!![0] = speedIndex
        }

        // 更新UI显示
        findViewById<TextView>(R.id.tv_speed).text = formatSpeed(speed)
        findViewById<TextView>(R.id.tv_speed_fullscreen).text = formatSpeed(speed)
        findViewById<TextView>(R.id.tv_speed_fullscreen_port).text = formatSpeed(speed)
    }

    /**
     * Shows the top and bottom bars and the start button with loading, poster and bottom progress
     * hidden, then updates the start image.
     */
    fun changeUiToPlayingShow() {
        when (currentScreen) {
            0, 1 -> {
                setAllControlsVisibility(VISIBLE, VISIBLE, VISIBLE, GONE,
                        GONE, GONE, GONE)
                updateStartImage()
            }
        }
    }

    /**
     * Undoes setScreenFullscreen: it closes any speed or course popup, moves the rating panel to
     * 50 dp, shrinks the head image to 60 dp, restores the "重新播放" replay label and shows only
     * layout_bottom.
     */
    override fun setScreenNormal() {
        super.setScreenNormal()
        // The popup is dismissed here because it was opened from fullscreen controls that this
        // method hides.
        if (speedMenuPop != null) {
            if (speedMenuPop!!.isShowing) {
                speedMenuPop!!.dismiss()
            }
        }

        (findViewById<View>(R.id.include_evaluate).layoutParams as RelativeLayout.LayoutParams).bottomMargin = DensityUtil.dip2px(appContext, 50f)
        // Sets an opaque black background.
        setBackgroundColor(Color.parseColor("#ff000000"))
        findViewById<LinearLayout>(R.id.layout_top).visibility = View.GONE
        findViewById<TextView>(R.id.replay_title).visibility = View.GONE
        // Resetting the label makes replay_text restart playback again instead of exiting
        // fullscreen.
        findViewById<TextView>(R.id.replay_text).text = "重新播放"
        val topRight: Drawable? = ContextCompat.getDrawable(appContext!!, R.mipmap.bofang_center)
        topRight?.setBounds(0, 0, topRight.minimumWidth, topRight.minimumHeight)
        findViewById<TextView>(R.id.replay_text).setCompoundDrawables(topRight, null, null, null)
        val headimageParams = findViewById<CircleImageView>(R.id.headimage).layoutParams as RelativeLayout.LayoutParams
        headimageParams.width = DensityUtil.dip2px(appContext, 60f)
        headimageParams.height = DensityUtil.dip2px(appContext, 60f)
        if (course != null) {
            ImageLoader.loadCircle(course?.headurl, R.drawable.user_card_head, DensityUtil.dip2px(appContext, 60f), DensityUtil.dip2px(appContext, 60f), findViewById<CircleImageView>(R.id.headimage))
        }
        setLoadingSize(appContext?.resources?.getDimension(R.dimen.jz_start_button_w_h_normal)!!.toInt())
        if (!NetworkUtils.isWifiConnected(appContext)) {
            var text = "您正在使用非WIFI网络\n继续播放将消耗流量"
            findViewById<TextView>(R.id.retry_title).text = text
            text = "继续播放"
            findViewById<TextView>(R.id.retry_btn).text = text
        }
        findViewById<ImageView>(R.id.fullscreen).setImageResource(R.mipmap.quanping)
        findViewById<ImageView>(R.id.fullscreen_fullscreen).setImageResource(R.mipmap.quanping)
        findViewById<ImageView>(R.id.fullscreen_fullscreen_port).setImageResource(R.mipmap.quanping)
        findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
        findViewById<View>(R.id.include_portrait_full).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
        if (currentState == 5) {
            findViewById<ImageView>(R.id.start)
                    .setImageResource(R.mipmap.zanting_bottom)
            findViewById<ImageView>(R.id.start_fullscreen)
                    .setImageResource(R.mipmap.zanting_bottom)
            findViewById<ImageView>(R.id.start_fullscreen_port)
                    .setImageResource(R.mipmap.zanting_bottom)
        } else {
            findViewById<ImageView>(R.id.start)
                    .setImageResource(R.mipmap.bofang_bottom)
            findViewById<ImageView>(R.id.start_fullscreen)
                    .setImageResource(R.mipmap.bofang_bottom)
            findViewById<ImageView>(R.id.start_fullscreen_port)
                    .setImageResource(R.mipmap.bofang_bottom)
        }
        findViewById<TextView>(R.id.title).setText("")
        // 读取倍速设置
        val speed = AppCacheStore.getPlaySpeed()
        // Same restore as in setScreenFullscreen: the stored speed goes into speedIndex, into
        // dataSource.objects[0] and into all three speed labels.
        speedIndex = speedOptions.indexOf(speed)
        if (dataSource != null && dataSource?.objects == null) {
            dataSource?.objects = arrayOfNulls<Any>(1)
            dataSource?.objects!![0] = 2
        }
        if (dataSource?.objects != null) {
            dataSource?.objects!![0] = speedIndex
        }

        // 更新UI显示
        findViewById<TextView>(R.id.tv_speed).text = formatSpeed(speed)
        findViewById<TextView>(R.id.tv_speed_fullscreen).text = formatSpeed(speed)
        findViewById<TextView>(R.id.tv_speed_fullscreen_port).text = formatSpeed(speed)
    }

    /**
     * Every argument except loading and poster is INVISIBLE or GONE, so only the spinner and
     * poster are left.
     */
    fun changeUiToPreparing() {
        when (currentScreen) {
            0, 1 -> {
                setAllControlsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE,
                        VISIBLE, INVISIBLE, GONE)
                updateStartImage()
            }
        }
    }

    /**
     * Builds a popup with one row per clarity URL, each row tagged with its index. Tapping a row
     * switches the URL at the current position and repaints the highlight.
     */
    fun buildClarityLayout() {
        clearControlsIfVisible()
        val inflater = appContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val tmpLayout = inflater.inflate(R.layout.jz_layout_clarity, null)
        val clarityLayout = tmpLayout as LinearLayout

        // Each row's tag is its index in urlsMap. The handler sets currentUrlIndex, calls
        // changeUrl at the current position, updates the clarity label, then colors the chosen row
        // #fff85959 and the rest white.
        val onClarityClickListener = View.OnClickListener { v ->
            val position = v.tag as Int
            dataSource?.currentUrlIndex = position
            changeUrl(dataSource, getCurrentPositionWhenPlaying())
            findViewById<TextView>(R.id.clarity).text = dataSource?.currentKey().toString() //普通

            val clarityCount = clarityLayout.childCount
            for (j in 0 until clarityCount) {
                if (dataSource != null && j == dataSource!!.currentUrlIndex) {
                    val tmpTextView = clarityLayout.getChildAt(j) as TextView //代表分辨率
                    tmpTextView.setTextColor(Color.parseColor("#fff85959"))
                } else {
                    val tmpTextView = clarityLayout.getChildAt(j) as TextView //代表分辨率
                    tmpTextView.setTextColor(Color.parseColor("#ffffff"))
                }
            }
        }
        // Throws through !! if there is no dataSource or urlsMap; an empty map gives a popup with
        // no rows.
        val clarities = dataSource?.urlsMap?.size!!
        var position = 0
        //初始化分辨率列表UI
        while (position < clarities) {
            val clarityItem = dataSource?.keyAt(position)
            val tmp = View.inflate(appContext, R.layout.jz_layout_clarity_item, null)
            val clarityTextView = tmp as TextView //代表分辨率
            clarityTextView.text = clarityItem
            // The tag is the index that the click handler reads back with v.tag as Int.
            clarityTextView.tag = position
            clarityLayout.addView(clarityTextView, position)
            clarityTextView.setOnClickListener(onClarityClickListener)
            // 根据当前清晰度设置字体颜色
            if (dataSource != null && position == dataSource!!.currentUrlIndex) {
                clarityTextView.setTextColor(Color.parseColor("#fff85959"))
            }
            ++position
        }
        // The popup wraps its content, is focusable and drops down under the clarity label.
        val clarityPopWindow = PopupWindow(clarityLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        clarityPopWindow.showAsDropDown(findViewById<TextView>(R.id.clarity))
    }

    /**
     * Retries only when there is a current URL. An urlsMap that is null counts as not empty here,
     * so the currentUrl() check is what decides.
     */
    fun onRetry() {
        if (dataSource?.urlsMap?.isEmpty() != true && dataSource?.currentUrl() != null) {
            // Retries from lastPlayPosition rather than from 0.
            seekToInAdvance = lastPlayPosition
            startVideo()
            return
        }
        Toast.makeText(appContext, resources.getString(R.string.no_url), Toast.LENGTH_SHORT).show()
    }

    /**
     * Calls clickStart only in state 5; in other states it does nothing.
     */
    fun pauseVideo() {
        if (currentState == 5) {
            clickStart()
        }
    }

    // Plays when paused or not started, pauses when playing.
    fun togglePlay() {
        clickStart()
    }

    /**
     * Ignores the call if it comes within 200 ms of lastSetUpTime or of lastScreenChangeTime. In
     * that case neither super.setUp, the title nor setScreen runs.
     */
    override fun setUp(source: CacheChecker?, screen: Int, objects: Class<*>?) {
        // 200ms 内的重复调用直接忽略
        if (System.currentTimeMillis() - lastSetUpTime < 200) {
            return
        }
        if (System.currentTimeMillis() - lastScreenChangeTime < 200) {
            return
        }
        // After super.setUp, the title label shows the source title and setScreen applies the
        // screen value.
        super.setUp(source, screen, objects)
        findViewById<TextView>(R.id.title).text = source?.title
        setScreen(screen)
    }

    /**
     * Wraps a view in a centered dialog that wraps its content, for the brightness, volume and
     * seek overlays.
     */
    fun createDialogWithView(localView: View): Dialog {
        val newDialog = Dialog(appContext!!, R.style.jz_style_dialog_progress)
        newDialog.setContentView(localView)
        val window = newDialog.window
        if (window != null) {
            // The three flags make the dialog window take no focus and no touches, so the gesture
            // under way keeps reaching the player beneath it.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val localLayoutParams = window.attributes
            localLayoutParams.gravity = Gravity.CENTER
            window.attributes = localLayoutParams
        }
        return newDialog
    }

    /**
     * 隐藏控制栏
     */
    fun hideControls() {
        // Clears timerRunning. The bars are hidden only when currentState is not 0, 7 or 8, so the
        // controls stay in those states.
        timerRunning = false
        if (currentState != 0
                && currentState != 8
                && currentState != 7
        ) {
            // post runs the view changes on the UI thread, because hideControls is called from the
            // Timer's own thread.
            post {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
                if (getVideoScreen() == 0) {
                    findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.include_portrait_full).visibility = View.GONE
                }
                findViewById<LinearLayout>(R.id.layout_top).visibility = View.GONE
            }
        }
    }

    //亮度
    override fun showBrightnessDialog(percent: Int) {
        super.showBrightnessDialog(percent)
        var percent = percent
        // Inflated once on first use; later calls only update the text and progress.
        if (brightnessDialog == null) {
            val tmpContainer = LayoutInflater.from(appContext).inflate(R.layout.jz_dialog_brightness, null)
            brightnessText = tmpContainer.findViewById(R.id.tv_brightness)
            brightnessProgress = tmpContainer.findViewById(R.id.brightness_progressbar)
            brightnessDialog = createDialogWithView(tmpContainer)
        }
        if (!brightnessDialog?.isShowing!!) {
            brightnessDialog?.show()
        }
        // Clamps to 0–100 before display. Example: 130 shows "100%" and -4 shows "0%".
        if (percent > 100) {
            percent = 100
        } else if (percent < 0) {
            percent = 0
        }
        brightnessText?.text = "$percent%"
        brightnessProgress?.progress = percent
        clearControlsIfVisible()
    }

    //底部控制栏显示时切换到对应状态的无控制栏界面
    fun clearControlsIfVisible() {
        // Acts only when layout_bottom is visible. It switches states 1, 5, 6 and 7 to their
        // control-free layouts and leaves other states alone.
        if (currentState == 1) {
            val currentBottomLayout: LinearLayout? = findViewById<LinearLayout>(R.id.layout_bottom)
            if (currentBottomLayout != null && currentBottomLayout.visibility == View.VISIBLE) {
                changeUiToPreparing()
            }
        } else if (currentState == 5) {
            val currentBottomLayout: LinearLayout? = findViewById<LinearLayout>(R.id.layout_bottom)
            if (currentBottomLayout != null && currentBottomLayout.visibility == View.VISIBLE) {
                changeUiToPlayingClear()
            }
        } else if (currentState == 6) {
            val currentBottomLayout: LinearLayout? = findViewById<LinearLayout>(R.id.layout_bottom)
            if (currentBottomLayout != null && currentBottomLayout.visibility == View.VISIBLE) {
                changeUiToPauseClear()
            }
        } else if (currentState == 7) {
            val currentBottomLayout: LinearLayout? = findViewById<LinearLayout>(R.id.layout_bottom)
            if (currentBottomLayout != null && currentBottomLayout.visibility == View.VISIBLE) {
                changeUiToComplete()
            }
        }
    }

    /**
     * Shows the seek overlay during a horizontal drag and clears the controls behind it.
     */
    override fun showProgressDialog(//快进
            deltaX: Float,
            seekTime: String?,
            seekTimePosition: Long,
            totalTime: String?,
            totalTimeDuration: Long
    ) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration)
        // Inflated once and reused.
        if (durationDialog == null) {
            val tmpContainer = LayoutInflater.from(appContext).inflate(R.layout.jz_dialog_video_cutomer_progress, null)
            durationProgress = tmpContainer.findViewById(R.id.duration_progressbar)
            durationCurrentText = tmpContainer.findViewById(R.id.tv_current)
            durationTotalText = tmpContainer.findViewById(R.id.tv_duration)
            durationImage = tmpContainer.findViewById(R.id.duration_image_tip)
            durationDialog = createDialogWithView(tmpContainer)
        }
        if (durationDialog != null && durationDialog?.isShowing != true) {
            durationDialog!!.show()
        }
        durationCurrentText?.text = seekTime
        durationTotalText?.text = " / $totalTime"
        // Example: seekTimePosition 45 000 of 180 000 ms shows 25. A total of 0 or less shows 0
        // instead of dividing.
        durationProgress?.progress = if (totalTimeDuration <= 0) 0 else (seekTimePosition * 100 / totalTimeDuration).toInt()
        // A positive deltaX gets the forward icon; zero or negative gets the backward icon.
        if (deltaX > 0) {
            durationImage?.setBackgroundResource(R.drawable.jz_forward_icon)
        } else {
            durationImage?.setBackgroundResource(R.drawable.jz_backward_icon)
        }
        clearControlsIfVisible()
    }

    /**
     * Shows the volume overlay. The mute icon is chosen from the raw value before clamping: -5
     * shows the mute icon and 0%, and 120 shows the louder icon and 100%.
     */
    @SuppressLint("SetTextI18n")
    override fun showVolumeDialog(deltaY: Float, volumePercent: Int) {
        super.showVolumeDialog(deltaY, volumePercent)
        var volumePercent = volumePercent
        if (volumeDialog == null) {
            val localView = LayoutInflater.from(appContext).inflate(R.layout.jz_dialog_volume, null)
            volumeImage = localView.findViewById(R.id.volume_image_tip)
            volumeText = localView.findViewById(R.id.tv_volume)
            volumeProgress = localView.findViewById(R.id.volume_progressbar)
            volumeDialog = createDialogWithView(localView)
        }
        if (!volumeDialog?.isShowing!!) {
            volumeDialog?.show()
        }
        if (volumePercent <= 0) {
            volumeImage?.setBackgroundResource(R.drawable.jz_close_volume)
        } else {
            volumeImage?.setBackgroundResource(R.drawable.jz_add_volume)
        }
        if (volumePercent > 100) {
            volumePercent = 100
        } else if (volumePercent < 0) {
            volumePercent = 0
        }
        volumeText?.text = "$volumePercent%"
        volumeProgress?.progress = volumePercent
        clearControlsIfVisible()
    }

    /**
     * Toggles the controls for a single tap. It checks the bottom bar that is visible for this
     * screen and video shape, and switches between the "show" and "clear" layouts for states 5 and
     * 6; state 1 always gets the preparing layout.
     */
    fun onClickUiToggle() {
        // currentScreen 0 checks layout_bottom and always hides both fullscreen bars first.
        if (currentScreen == 0) {
            if (getVideoScreen() == 0) {
                findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
            } else {
                findViewById<View>(R.id.include_portrait_full).visibility = View.GONE
            }
            // The clarity label is refreshed just before the bar is shown, so it matches the
            // current URL key.
            if (findViewById<LinearLayout>(R.id.layout_bottom).visibility != View.VISIBLE) {
                findViewById<TextView>(R.id.clarity).text = dataSource?.currentKey().toString()
            }
            if (currentState == 5) {
                if (findViewById<LinearLayout>(R.id.layout_bottom).visibility == View.VISIBLE) {
                    changeUiToPlayingClear()
                } else {
                    changeUiToPlayingShow()
                }
            } else if (currentState == 6) {
                if (findViewById<LinearLayout>(R.id.layout_bottom).visibility == View.VISIBLE) {
                    changeUiToPauseClear()
                } else {
                    changeUiToPauseShow()
                }
            } else if (currentState == 1) {
                changeUiToPreparing()
            }
        } else if (currentScreen == 1) {
            findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
            // Under currentScreen 1, layout_bottom is always hidden and the bar checked is the
            // landscape or portrait fullscreen bar, chosen by getVideoScreen.
            if (getVideoScreen() == 0) {
                if (findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility != View.VISIBLE) {
                    findViewById<TextView>(R.id.clarity).text = dataSource?.currentKey()?.toString()
                }
            } else {
                if (findViewById<View>(R.id.include_portrait_full).visibility != View.VISIBLE) {
                    findViewById<TextView>(R.id.clarity).text = dataSource?.currentKey()?.toString()
                }
            }
            if (currentState == 5) {
                if (getVideoScreen() == 0) {
                    if (findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility == View.VISIBLE) {
                        changeUiToPlayingClear()
                    } else {
                        changeUiToPlayingShow()
                    }
                } else {
                    if (findViewById<View>(R.id.include_portrait_full).visibility == View.VISIBLE) {
                        changeUiToPlayingClear()
                    } else {
                        changeUiToPlayingShow()
                    }
                }
            } else if (currentState == 6) {
                if (getVideoScreen() == 0) {
                    if (findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility == View.VISIBLE) {
                        changeUiToPauseClear()
                    } else {
                        changeUiToPauseShow()
                    }
                } else {
                    if (findViewById<View>(R.id.include_portrait_full).visibility == View.VISIBLE) {
                        changeUiToPauseClear()
                    } else {
                        changeUiToPauseShow()
                    }
                }
            } else if (currentState == 1) {
                changeUiToPreparing()
            }
        }
    }

    /**
     * 选择倍速后的逻辑
     */
    private fun onSpeedSelected(index: Int, speed: Float) {
        // The speed is stored first in every case. In state 5 or 6 it is applied to the media and
        // the labels now. In state 0 or 7 clickStart runs and onStatePlaying applies the stored
        // speed. In any other state it is only stored.
        AppCacheStore.setPlaySpeed(speed)
        // 判断播放器的播放状态来处理倍速变更
        if (currentState == 6) {
            speedIndex = index
            mediaInterface.setSpeed(speed)
            if (dataSource?.objects != null) {
                dataSource?.objects!![0] = index
            }
            // 更新UI
            findViewById<TextView>(R.id.tv_speed).text = formatSpeed(speed)
            findViewById<TextView>(R.id.tv_speed_fullscreen).text = formatSpeed(speed)
            findViewById<TextView>(R.id.tv_speed_fullscreen_port).text = formatSpeed(speed)
        } else if (currentState == 5) {
            speedIndex = index
            mediaInterface.setSpeed(speed)
            if (dataSource?.objects != null) {
                dataSource?.objects!![0] = index
            }
            // 更新UI
            findViewById<TextView>(R.id.tv_speed).text = formatSpeed(speed)
            findViewById<TextView>(R.id.tv_speed_fullscreen).text = formatSpeed(speed)
            findViewById<TextView>(R.id.tv_speed_fullscreen_port).text = formatSpeed(speed)
        } else if (currentState == 0 || currentState == 7) {
            clickStart()
        }
    }

    // 在课程列表弹窗中选择课程
    private fun onCourseSelected(position: Int, courseid: String) {
        // Picking the item already playing does nothing. The check compares the "courseid:" key
        // with AppCacheStore.getPlayingId, which setPlayMedia writes.
        if (("courseid:$courseid") != AppCacheStore.getPlayingId()) {
            prepareCourseSwitch(courseid)
            val event = RefreshEvent2(true, "changecourse")
            event.setId(courseid)
            EventBus.getDefault().post(event)
        }
    }

    // 标记正在切换课程
    private fun prepareCourseSwitch(courseId: String?) {
        // Marks that a course switch is under way before the "changecourse" event is posted by the
        // caller.
        courseSwitching = true

        val request = JSONObject().apply {
            put(IntentKeys.USER_ID, AppCacheStore.getUserId())
            put(IntentKeys.COURSE_ID, courseId)
        }
    }

    /**
     * After the super call, the title is updated and dataSource.objects gets a one-slot array
     * holding 2 if it had none.
     */
    override fun changeUrl(source: CacheChecker?, position: Long) {
        super.changeUrl(source, position)
        findViewById<TextView>(R.id.title).text = source?.title
        if (dataSource != null && dataSource?.objects == null) {
            dataSource?.objects = arrayOfNulls<Any>(1)
            dataSource?.objects!![0] = 2
        }
    }

    /**
     * Landscape when width >= height, so a video whose size is still 0x0 counts as landscape.
     */
    private fun getVideoScreen(): Int {
        return if (videoWidth >= videoHeight) {
            CJzvd.VIDEO_LANDSCAPE
        } else {
            CJzvd.VIDEO_PORTRAIT
        }
    }

    /**
     * Also dismisses this class's own dialog.
     */
    override fun dismissBrightnessDialog() {
        super.dismissBrightnessDialog()
        brightnessDialog?.dismiss()
    }

    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        durationDialog?.dismiss()
    }

    override fun dismissVolumeDialog() {
        super.dismissVolumeDialog()
        volumeDialog?.dismiss()
    }

    /**
     * Clears the resume data before anything else: seekToInAdvance, the cached position and
     * seconds, and the per-URL progress all go to 0, so the next play starts at the beginning. It
     * also stops the counter, hides the side list and reports completion and stop.
     */
    override fun onAutoCompletion() {
        seekToInAdvance = 0L
        mainHandler?.removeCallbacks(timeUpdateRunnable)
        findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.GONE
        AccountUtils.notifyComplete(appContext, -1, "", "", "")
        AccountUtils.notifyStop(appContext, "")
        AppCacheStore.setPlayPosition("courseid:" + course?.courseid, 0, "")
        AppCacheStore.setPlaySeconds("courseid:" + course?.courseid, 0, "")
        NetworkUtils.saveProgress(appContext, dataSource?.currentUrl(), 0)
        // currentScreen 1 goes straight to onStateAutoComplete without calling super; other
        // screens use the superclass path and stop the hide timer.
        if (currentScreen == 1) {
            onStateAutoComplete()
        } else {
            super.onAutoCompletion()
            cancelDismissTimer()
        }
    }

    override fun setBufferProgress(bufferProgress: Int) {
        super.setBufferProgress(bufferProgress)
        // A buffer value of 0 is ignored, so a zero report does not wipe the secondary progress.
        if (bufferProgress != 0) {
            findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen).secondaryProgress = bufferProgress
            findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen_port).secondaryProgress = bufferProgress
            findViewById<SeekBar>(R.id.bottom_seek_progress).secondaryProgress = bufferProgress
            findViewById<ProgressBar>(R.id.bottom_progress).secondaryProgress = bufferProgress
        }
    }

    /**
     * After super.init, it builds the main-thread handler, stores the context and attaches this
     * view as click and seek listener to this layout's extra controls. It also creates the adapter
     * that serves both the speed and course lists.
     */
    override fun init(context: Context) {
        super.init(context)
        val mainLooper = Looper.getMainLooper()
        mainHandler = Handler(mainLooper)
        // Sets the CJzvd static WIFI_TIP_DIALOG_SHOWED to true.
        CJzvd.WIFI_TIP_DIALOG_SHOWED = true
        appContext = context
        findViewById<ImageView>(R.id.poster).setOnClickListener(this)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.clarity).setOnClickListener(this)
        findViewById<TextView>(R.id.retry_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_speed)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.backward_video)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.backward_video_port)?.setOnClickListener(this)
        findViewById<TextView>(R.id.replay_text)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.forward_video)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.forward_video_port)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.start_layout_fullscreen)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.start_layout_fullscreen_port)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.start_layout)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_speed_fullscreen)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_speed_fullscreen_port)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.full_audio_layout)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_list_fullscreen)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_list_fullscreen_port)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.fullscreen_fullscreen)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.fullscreen_fullscreen_port)?.setOnClickListener(this)
        findViewById<TextView>(R.id.change_btn)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.full_collect_layout).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.bt_evaluate).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_evaluate_close).setOnClickListener(this)
        findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen)?.setOnSeekBarChangeListener(this)
        findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen_port)?.setOnSeekBarChangeListener(this)
        findViewById<StarBarView>(R.id.sv_starQuickView)?.setIntegerMark(true)
        // Adapter rows call back here. Both callbacks hide the side panel first; a course click on
        // the item already playing stops there.
        val callback = object : SpeedAdapter.OnItemClickListener {
            override fun onSpeedClick(position: Int, speed: Float) {
                findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.GONE
                onSpeedSelected(position, speed)
            }

            override fun onCourseClick(id: String, url: String, title: String) {
                findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.GONE
                if ("courseid:$id" == AppCacheStore.getPlayingId()) {
                    return
                }
                prepareCourseSwitch(id)
                val event = RefreshEvent2(true, "changecourse")
                event.setId(id)
                EventBus.getDefault().post(event)
            }
        }
        // The one adapter serves both panels; the buttons switch it with setSpeedData or
        // setBuyData.
        speedAdapter = SpeedAdapter(appContext!!, callback)
        findViewById<RecyclerView>(R.id.right_recyclerView).adapter = speedAdapter
        RecyclerViewBinder.bind(appContext, findViewById<RecyclerView>(R.id.right_recyclerView), speedAdapter)
    }

    /**
     * Returns the result of the static CJzvd.backPress.
     */
    fun handleBack(): Boolean {
        return CJzvd.backPress()
    }

    /**
     * Hands playback off when the view goes to the background. It releases the wake lock, clears
     * the playing marker and reports stop and progress. In state 5 it then asks PlayService to
     * continue the course, and in other states it stops PlaybackHelper, before releasing the
     * player.
     */
    fun releaseToBackground() {
        if (wakeLock != null) {
            if (wakeLock?.isHeld!!) {
                wakeLock?.release()
            }
            wakeLock = null
        }
        AppCacheStore.removePlaying("courseid:" + course?.courseid)
        AccountUtils.notifyStop(appContext, "")
        AccountUtils.reportProgress(appContext, "courseid:" + course?.courseid, "N", false, "", "", 0)
        if (currentState == 5) {
            val bundle = Bundle()
            // Audio is preferred: the background service gets audiourl unless it is empty, and
            // only then videourl.
            val url = if (StringUtils.isEmpty(course?.audiourl)) course?.videourl else course?.audiourl
            bundle.putString("liveuid", "courseid:" + course?.courseid)
            bundle.putString("trainid", "")
            bundle.putString("memberid", "")
            bundle.putString("url", url)
            bundle.putString("coursename", course?.coursetitle)
            bundle.putInt("position", -1)
            PlayService.sendAction(appContext!!, "action_start", bundle)
        } else {
            PlaybackHelper.stop(appContext)
        }
        // releasePlayer runs last, after the handoff data has been read from the current state.
        releasePlayer()
    }

    /**
     * Clears courseSwitching, cancels any pending rating hide and the play-time counter, then
     * releases all CJzvd players.
     */
    fun releasePlayer() {
        courseSwitching = false
        mEvaluateHandler.removeCallbacks(mEvaluateRunnable)
        mainHandler?.removeCallbacks(timeUpdateRunnable)
        CJzvd.releaseAllVideos()
    }

    /**
     * Applies one visibility per control group. The bottom value goes to layout_bottom when
     * currentScreen is 0, or to the landscape or portrait fullscreen bar when it is 1.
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
        // The top bar is always GONE when currentScreen is 0, whatever topVisibility is passed.
        if (currentScreen == 0) {
            findViewById<LinearLayout>(R.id.layout_top).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_top).visibility = topVisibility
        }
        Logger.debug("111111", "setAllControlsVisiblity,state=$currentState")
        // In state 7 every bottom bar is hidden regardless of bottomVisibility, so the complete
        // screen never shows them.
        if (currentState == 7) {
            findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
            if (getVideoScreen() == 0) {
                findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
            } else {
                findViewById<View>(R.id.include_portrait_full).visibility = View.GONE
            }
        } else if (currentScreen == 0) {
            findViewById<LinearLayout>(R.id.layout_bottom).visibility = bottomVisibility
            if (getVideoScreen() == 0) {
                findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
            } else {
                findViewById<View>(R.id.include_portrait_full).visibility = View.GONE
            }
        } else if (currentScreen == 1) {
            if (getVideoScreen() == 0) {
                findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = bottomVisibility
            } else {
                findViewById<View>(R.id.include_portrait_full).visibility = bottomVisibility
            }
            findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
        }
        // Loading, poster and retry are applied the same way on every screen.
        findViewById<LinearLayout>(R.id.loading_layout).visibility = loadingVisibility
        findViewById<ImageView>(R.id.poster).visibility = posterVisibility
        findViewById<LinearLayout>(R.id.retry_layout).visibility = retryVisibility
    }

    /**
     * Restarts the 5 s countdown to hideControls. Calling it again before it fires replaces the
     * earlier countdown rather than adding a second one.
     */
    fun startDismissTimer() {
        Logger.debug("111111", "timer start")
        timerRunning = true
        // The old timer is cancelled first; it cannot be reused once cancelled, so a fresh Timer
        // is made.
        cancelDismissTimer()
        hideTimer = Timer()
        val task = DismissTask()
        hideTask = task
        hideTimer?.schedule(task, 5000)
    }

    /**
     * Sets the start icons and replay row from the state: zanting_bottom in state 5, bofang_bottom
     * in state 7 and others. The replay row is shown only in state 7 when the course is the last
     * item.
     */
    fun updateStartImage() {
        if (currentState == 5) {
            findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.zanting_bottom)
            findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.zanting_bottom)
            findViewById<ImageView>(R.id.start_fullscreen_port).setImageResource(R.mipmap.zanting_bottom)
            if (currentScreen == 0) {
                findViewById<ImageView>(R.id.start).visibility = View.VISIBLE
            } else if (currentScreen == 1) {
                findViewById<ImageView>(R.id.start_fullscreen).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.start_fullscreen_port).visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
        } else if (currentState == 7) {
            findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.bofang_bottom)
            findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.bofang_bottom)
            findViewById<ImageView>(R.id.start_fullscreen_port).setImageResource(R.mipmap.bofang_bottom)
            // 当前课程是列表中最后一个时显示重播
            var isLast = true
            // Uses the same list choice as onStateAutoComplete. Example: a 3-item list with the
            // current course at index 2 keeps isLast true; at index 0 it is false. A list of 1 or
            // 0 items stays last, and a missing course is treated as index 0.
            if (currentScreen == 0) {
                if (listenList?.size!! > 1) {
                    val index = listenList?.indices!!.firstOrNull {
                        course?.courseid == listenList?.get(it)?.liveuid
                    } ?: 0
                    if (index < listenList?.size!! - 1) {
                        isLast = false
                    }
                }
            } else if (currentScreen == 1) {
                if (newVideoList?.size!! > 1) {
                    val index = newVideoList?.indices!!.firstOrNull {
                        course?.courseid == newVideoList?.get(it)?.liveuid
                    } ?: 0
                    if (index < newVideoList?.size!! - 1) {
                        isLast = false
                    }
                }
            }
            // The replay row is shown here but not hidden otherwise in state 7.
            if (isLast) {
                findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.VISIBLE
            }
        } else if (currentState == 8) {
            // In state 8 the start button for the screen is made visible without changing its
            // icon.
            if (currentScreen == 0) {
                findViewById<ImageView>(R.id.start).visibility = View.VISIBLE
            } else if (currentScreen == 1) {
                findViewById<ImageView>(R.id.start_fullscreen).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.start_fullscreen_port).visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
        } else {
            // All other states show the bofang_bottom icon and hide the replay row.
            findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.bofang_bottom)
            findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.bofang_bottom)
            findViewById<ImageView>(R.id.start_fullscreen_port).setImageResource(R.mipmap.bofang_bottom)
            findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
        }
    }

    /**
     * Stores the play type, stops the counter and reports a pause. It then shows the audio
     * background and shipin icon for any type other than "video".
     */
    fun setBackGround(type: String?) {
        playType = type
        mainHandler?.removeCallbacks(timeUpdateRunnable)
        AccountUtils.notifyPause(appContext, -1, "", "", "")
        if ("video" == type) {
            findViewById<ImageView>(R.id.full_audio_image).setImageResource(R.mipmap.erji)
            findViewById<RelativeLayout>(R.id.video_audio_bg_layout).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.full_audio_image).setImageResource(R.mipmap.shipin)
            findViewById<RelativeLayout>(R.id.video_audio_bg_layout).visibility = View.VISIBLE
        }
    }

    /**
     * Throws through !! if value is null. A null course leaves the flag unset but still updates
     * the icon.
     */
    fun setCollect(value: String?) {
        course?.iscollection = value!!
        if ("Y" == value) {
            findViewById<ImageView>(R.id.full_collect_img).setImageResource(R.mipmap.zhibo_favourite)
        } else {
            findViewById<ImageView>(R.id.full_collect_img).setImageResource(R.mipmap.favorite_bai)
        }
    }

    /**
     * Prepares a new source without starting it; callers then call startPlay.
     */
    fun setPlayMedia(type: String?, playUrl: String?, title: String?, audiotime: Int, screen: Int) {
        playType = type
        // audiotime is stored as given and startPlay shows it as the total.
        totalDuration = audiotime
        AppCacheStore.setPlayingUrl(course?.videourl)
        mainHandler?.removeCallbacks(timeUpdateRunnable)
        AppCacheStore.setPlayingId("courseid:" + course?.courseid)
        // Resumes from the cached position for this course, so the next start seeks there.
        seekToInAdvance = AppCacheStore.getPlayPosition("courseid:" + course?.courseid, "")

        // The CacheChecker gets the play URL and title plus the course room name and share image.
        setUpSource(CacheChecker(playUrl, title, course?.courseroomname, course?.shareimg), screen)
        // The audio/video switch is shown only if the course has an audio URL; its icon reflects
        // the type that was passed.
        if (StringUtils.isEmpty(course?.audiourl)) {
            findViewById<RelativeLayout>(R.id.full_audio_layout).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.full_audio_layout).visibility = View.VISIBLE
            if ("video" == type) {
                findViewById<ImageView>(R.id.full_audio_image).setImageResource(R.mipmap.erji)
            } else {
                findViewById<ImageView>(R.id.full_audio_image).setImageResource(R.mipmap.shipin)
            }
        }
    }

    /**
     * Stores the course, derives totalSpeed, starts getCourseList and sets up the share, gift and
     * collect buttons. It throws through !! if info or info.speed is null.
     */
    fun setCourse(info: Course02?, listener: View.OnClickListener) {
        course = info
        // Example: a speed of "0.65" gives totalSpeed 65, which clears the above-60 check in
        // onProgress.
        totalSpeed = info?.speed?.toFloat()!! * 100
        getCourseList()
        // Courses whose source is "out" are recorded as such, hide sharing and get a 45x45 dp
        // collect button.
        if (!StringUtils.isEmpty(info!!.source) && "out" == info.source) {
            AppCacheStore.addOutCourse(info.courseid)
            findViewById<LinearLayout>(R.id.full_share_layout).visibility = View.GONE
            val params = LinearLayout.LayoutParams(DensityUtil.dip2px(appContext, 45f), DensityUtil.dip2px(appContext, 45f))
            findViewById<RelativeLayout>(R.id.full_collect_layout).layoutParams = params
        } else {
            findViewById<LinearLayout>(R.id.full_share_layout).visibility = View.VISIBLE
            var isShowShare = false
            // The red-packet share row is shown only when isextension is "Y" and extensionmoney is
            // above 0; isShowShare remembers that.
            if ("Y" == info.isextension) {//分享赚钱
                if (info.extensionmoney?.toFloat()!! > 0f) {
                    isShowShare = true
                    findViewById<LinearLayout>(R.id.full_share_course_layout).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.full_share_course_btn).setImageResource(R.mipmap.kecheng_hongbao)
                } else {
                    findViewById<ImageView>(R.id.full_share_course_btn).setImageResource(R.mipmap.sharebai)
                    findViewById<LinearLayout>(R.id.full_share_course_layout).visibility = View.GONE
                }
            } else {
                findViewById<ImageView>(R.id.full_share_course_btn).setImageResource(R.mipmap.sharebai)
                findViewById<LinearLayout>(R.id.full_share_course_layout).visibility = View.GONE
            }
            // Gift rules: when ifgive and isbuy are "Y", ifusergive "Y" shows the gift icon.
            // Otherwise the main share row is hidden if the red-packet row is showing, or gets the
            // plain share icon if not.
            if ("Y" == info.ifgive) {//是否赠送
                if ("Y" == info.isbuy) {//是否购买
                    if ("Y" == info.ifusergive) {//可以赠送礼物
                        findViewById<LinearLayout>(R.id.full_share_course_layout).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.full_share_btn).setImageResource(R.mipmap.share_kecheng_liwu_top)
                    } else {//不可赠送礼物
                        if (isShowShare) {
                            findViewById<LinearLayout>(R.id.full_share_layout).visibility = View.GONE
                        }
                        findViewById<ImageView>(R.id.full_share_btn).setImageResource(R.mipmap.sharebai)
                    }
                }
            } else {//课程不能赠送
                if (isShowShare) {
                    findViewById<LinearLayout>(R.id.full_share_layout).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.full_share_btn).setImageResource(R.mipmap.sharebai)
                }
            }
        }
        findViewById<RelativeLayout>(R.id.full_collect_layout).visibility = View.VISIBLE
        // Both share rows send clicks to the caller's listener, so sharing itself is handled
        // outside this view.
        findViewById<LinearLayout>(R.id.full_share_layout).setOnClickListener(listener)
        findViewById<LinearLayout>(R.id.full_share_course_layout).setOnClickListener(listener)
        // Runs last, so the collect icon matches info.iscollection.
        setCollect(info.iscollection)
    }

    /**
     * Loads the course's listen list from "course-08" without waiting. Both lists are cleared
     * first, so until the reply arrives they are empty and autocomplete finds no next item.
     */
    private fun getCourseList() {
        newVideoList?.clear()
        listenList?.clear()
        val request = JSONObject()
        request.put("userid", AppCacheStore.getUserId())
        request.put("type", "2")
        request.put("liveuid", "")
        request.put(IntentKeys.COURSE_ID, course?.courseid)
        ServerApi.postSignedAction("course-08", appContext, request.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                if (!StringUtils.isEmpty(data)) {
                    val mBuyList = JsonParser.instance.fromJson(data, LIVENEW56::class.java)
                    // listenList is replaced by the parsed list. A response without listenlist
                    // leaves an empty list.
                    listenList = mBuyList?.listenlist ?: mutableListOf()
                    // Each item with filetype "newvideo" is added to newVideoList, which backs the
                    // fullscreen list and the currentScreen 1 next-item logic.
                    listenList!!.filter {
                        "newvideo" == it.filetype
                    }.forEach {
                        newVideoList?.add(it)
                    }
                    // The list buttons become INVISIBLE when there are no "newvideo" items. An
                    // empty reply or a failure leaves them as they were.
                    if (newVideoList != null && newVideoList!!.size == 0) {
                        findViewById<TextView>(R.id.tv_list_fullscreen).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tv_list_fullscreen_port).visibility = View.INVISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_list_fullscreen).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_list_fullscreen_port).visibility = View.VISIBLE
                    }
                }
            }

            override fun onFailure(data: String?) {
            }
        })
    }

    /**
     * Sends an analytics event and then posts the score to "coursenew-04"; it reacts only when the
     * reply's status is "0".
     */
    fun submitScore(score: String) {
        ServerApi.trackEvent(appContext, "7-3-1-7", course?.courseid, "")
        val request = JSONObject()
        request.put(IntentKeys.USER_ID, AppCacheStore.getUserId())
        request.put(IntentKeys.COURSE_ID, course?.courseid)
        request.put("type", "2")
        request.put("score", score)
        ServerApi.postAction("coursenew-04", appContext, request.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                if (!StringUtils.isEmpty(data)) {
                    val courseInfo = JsonParser.instance.fromJson(data, CourseComInfo::class.java) ?: return
                    // On a status of "0", evaluate is set, "refreshQuickEvaluate" is posted with
                    // the course score, the thanks text is shown, the stars are locked and the
                    // button is hidden.
                    if ("0" == courseInfo.status) {
                        evaluate = "Y"
                        val event = RefreshEvent2(true, "refreshQuickEvaluate")
                        event.setData(courseInfo.coursescore)
                        EventBus.getDefault().post(event)
                        findViewById<TextView>(R.id.tv_evaluate).text = "感谢你的评分"
                        findViewById<StarBarView>(R.id.sv_starQuickView).setIsTouch(false)
                        findViewById<BorderTextView>(R.id.bt_evaluate).visibility = View.INVISIBLE
                        // The thank-you panel stays for 5 s, then mEvaluateRunnable hides it and
                        // records the rating.
                        mEvaluateHandler.postDelayed(mEvaluateRunnable, 5 * 1000L)
                    }
                }
            }

            override fun onFailure(data: String?) {

            }
        })
    }

    /**
     * Sets all four progress bars to 0 and leaves their secondary (buffer) progress as it is.
     */
    fun resetSeekProgress() {
        findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen).progress = 0
        findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen_port).progress = 0
        findViewById<SeekBar>(R.id.bottom_seek_progress).progress = 0
        findViewById<ProgressBar>(R.id.bottom_progress).progress = 0
    }

    // 格式化速度显示
    fun formatSpeed(speed: Float): String {
        // 1.0 shows the "倍速" label; any other value shows Float.toString plus "X". For example,
        // 1.5f gives "1.5X" and 2f gives "2.0X".
        return if (speed == 1.0f) "倍速" else "${speed}X"
    }

    /**
     * Tells CJzvd which layout to inflate, so every findViewById id used above must exist in
     * layout_std_with_customer_ui.
     */
    override fun getLayoutId(): Int {
        return R.layout.layout_std_with_customer_ui
    }

    /**
     * Passing "Y" stops onProgress from showing the rating prompt for this player.
     */
    fun setEvaluate(evaluate: String?) {
        this.evaluate = evaluate
    }
}
