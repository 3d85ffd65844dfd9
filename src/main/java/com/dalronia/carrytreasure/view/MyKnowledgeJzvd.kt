/*
 * Extends the JzvdKnow player with controls for one QuestionBean's media: an inline bar
 * (layout_bottom) used on screen 0 and a second bar (layout_bottom_fullscreen) used on screen 1,
 * plus speed, clarity, collect, share and 15 s seek buttons. The base class reports playback
 * through its onState callbacks, which map to show/hide helpers that all pass through
 * applyLayoutVisibility and updateStartButtonIcon, while a Timer-based HideControlsTask hides the
 * bars 5 s after the last interaction. bindQuestion should precede playQuestion and
 * updateRetryAndTime, because the question id forms the "knowledge:<id>" key under which progress
 * and listen time are kept in AppCacheStore. The chosen speed is stored in AppCacheStore and
 * re-applied in onStatePlaying.
 */
package com.dalronia.carrytreasure.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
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

import com.dalronia.carrytreasure.adapter.version5.SpeedAdapter
import com.dalronia.carrytreasure.bean.version5.knowledge.QuestionBean
import com.dalronia.carrytreasure.view.courselive.jzvd.knowledge.JzvdKnow
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R

import java.util.ArrayDeque
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.layout_std_with_customer_ui_knowledge.view.*

import org.greenrobot.eventbus.EventBus
import unnamed.AppCacheStore
import unnamed.CacheChecker
import unnamed.DensityUtil
import unnamed.Logger
import unnamed.NetworkUtils
import unnamed.RecyclerViewBinder
import unnamed.RefreshEvent2

/**
 * The hide timer and the three gesture dialogs, with their child views, are created lazily and
 * then reused for as long as this view exists.
 */
class MyKnowledgeJzvd : JzvdKnow {
    /**
     * Assigned in init; several methods unwrap it with !!, so they must not run before init.
     */
    private var context: Context? = null
    /**
     * hideTimer and hideTask are replaced together by scheduleControlsHide and cancelled together
     * by cancelHideTimer; a cancelled java.util.Timer cannot schedule again, so a new Timer is
     * made on each restart.
     */
    private var hideTimer: Timer? = null
    private var hideTask: HideControlsTask? = null
    private var progressDialog: Dialog? = null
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
    /**
     * Time of the previous ACTION_UP on surface_container, compared with doubleTapInterval to
     * detect a double tap.
     */
    private var lastTouchTime = 0L
    private var speedMenu: SpeedMenuPop? = null
    /**
     * Set by bindQuestion; its questionid builds the "knowledge:<id>" cache key, and while it is
     * null the template produces "knowledge:null".
     */
    private var question: QuestionBean? = null
    private var speedAdapter: SpeedAdapter? = null
    /**
     * Length passed to playQuestion; only updateRetryAndTime shows it as the total time, while
     * onProgress shows the player's own duration.
     */
    private var totalDuration = 0
    private var handler: Handler? = null
    /**
     * Set by the retry button and cleared by resetTextureState; while true, updateRetryAndTime
     * starts playback without showing the non-Wi-Fi prompt.
     */
    private var mobileDataAllowed = false
    var texture: SurfaceTexture? = null
    /**
     * speedIndex indexes speedList, so the default 1 selects 1f; it seeds SpeedMenuPop and
     * SpeedAdapter and is written to dataSource.extras[0] on each change.
     */
    var speedList = listOf(0.7f, 1f, 1.2f, 1.5f, 2f)
    var speedIndex = 1
    var doubleTapInterval: Long = 200 // 双击阈值
    /**
     * Runnables posted by recent taps on surface_container, trimmed to the newest two so a double
     * tap can cancel the delayed toggle of both taps.
     */
    private var pendingTasks = ArrayDeque<Runnable>()


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    )

    /**
     * Runs on the Timer's background thread, which is why hideControlsOnTimer posts its view
     * changes back to the UI thread.
     */
    private inner class HideControlsTask : TimerTask() {
        override fun run() {
            hideControlsOnTimer()
        }
    }

    /**
     * Routes every control's clicks to this view's onClick and the fullscreen seek bar to the seek
     * listener, then builds the speed list shown inside the player.
     */
    override fun init(context: Context?) {
        super.init(context)
        handler = Handler()
        // Written through the class name, so this flag is shared by all JzvdKnow instances, not
        // only this one.
        JzvdKnow.WIFI_TIP_DIALOG_SHOWED = true
        this.context = context
        poster.setOnClickListener(this)
        back.setOnClickListener(this)
        clarity.setOnClickListener(this)
        retry_btn.setOnClickListener(this)
        tv_speed?.setOnClickListener(this)
        backward_video?.setOnClickListener(this)
        replay_text?.setOnClickListener(this)
        forward_video?.setOnClickListener(this)
        start_layout_fullscreen?.setOnClickListener(this)
        start_layout?.setOnClickListener(this)
        tv_speed_fullscreen?.setOnClickListener(this)
        fullscreen_fullscreen?.setOnClickListener(this)
        full_collect_layout.setOnClickListener(this)
        bottom_seek_progress_fullscreen?.setOnSeekBarChangeListener(this)
        // Serves the speed list shown in recyclerLayout from tv_speed_fullscreen; each pick hides
        // the list and saves the speed before acting on the current state.
        speedAdapter = SpeedAdapter(this.context!!, object : SpeedAdapter.SpeedCallback {
            override fun onSpeedSelected(position: Int, speedNum: Float) {
                recyclerLayout.visibility = View.GONE
                AppCacheStore.saveAudioSpeed(speedNum)

                // State 6 resumes playback and enters the playing state before applying the speed;
                // state 5 applies it directly; states 0 and 7 start playback instead, and the chosen
                // speed is still saved and later applied by onStatePlaying.
                when (state) {
                    6 -> {
                        speedIndex = position
                        mediaInterface.start()
                        onStatePlaying()
                        mediaInterface.setSpeed(speedNum)
                        // extras[0] keeps the chosen index with the data source; onEnterFullscreen
                        // and onEnterNormalScreen rewrite it from the saved speed.
                        dataSource.extras[0] = position
                        tv_speed.text = "${speedNum}X"
                        tv_speed_fullscreen.text = "${speedNum}X"
                    }

                    5 -> {
                        speedIndex = position
                        mediaInterface.setSpeed(speedNum)
                        dataSource.extras[0] = position
                        tv_speed.text = "${speedNum}X"
                        tv_speed_fullscreen.text = "${speedNum}X"
                    }

                    0, 7 -> onStartClick()
                }
            }

            override fun onBuySelected(id: String, url: String, title: String) {

            }

        })
        right_recyclerView.adapter = speedAdapter
        RecyclerViewBinder.bind(
            this.context,
            right_recyclerView,
            speedAdapter
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_std_with_customer_ui_knowledge
    }

    override fun setUpMedia(
        jzDataSource: CacheChecker,
        screen: Int,
        mediaInterfaceClass: Class<*>
    ) {
        // Drops setup requests arriving within 200 ms of the last click or last setup, both times
        // kept by the base class; e.g. a call 150 ms after the previous setup returns without
        // touching title or screen.
        if (System.currentTimeMillis() - lastClickTime < 200L) {
            return
        }
        if (System.currentTimeMillis() - lastSetUpTime < 200L) {
            return
        }
        super.setUpMedia(jzDataSource, screen, mediaInterfaceClass)
        title.text = jzDataSource.title
        // Only this overload sets the screen; the position overload used by the clarity popup
        // leaves the current screen as it is.
        setScreen(screen)
    }

    /**
     * Used by the clarity popup to reload at a given position; unlike the other overload it has no
     * 200 ms guard.
     */
    override fun setUpMedia(jzDataSource: CacheChecker, position: Long) {
        super.setUpMedia(jzDataSource, position)
        title.text = jzDataSource.title
    }

    override fun onClick(v: View?) {
        // super.onClick runs first, so the base handling of a view id happens before the branches
        // below.
        super.onClick(v)
        when (v?.id) {
            R.id.start_layout, R.id.start_layout_fullscreen -> onStartClick()
            R.id.full_collect_layout -> {
                // Flips between "Y" and "N"; any value other than "Y", including the null of an
                // unbound question, becomes "Y". The event is posted before setCollect updates the
                // icon and the question.
                var collect = if ("Y" == question?.iscollection) "N" else "Y"
                EventBus.getDefault().post(RefreshEvent2(true, "changecollection"))
                setCollect(collect)
            }
            R.id.tv_speed -> {
                // A new SpeedMenuPop is built on each tap, seeded with the current speedIndex; its
                // item callback follows the same per-state steps as the SpeedAdapter callback in
                // init.
                speedMenu = SpeedMenuPop(
                    R.layout.pop_speed,
                    context,
                    speedIndex,
                    speedList,
                    object : SpeedMenuPop.MenuItemClick {
                        override fun itemclick(index: Int, speedNum: Float) {
                            AppCacheStore.saveAudioSpeed(speedNum)
                            when(state){
                                6 -> {
                                    speedIndex = index
                                    mediaInterface.start()
                                    onStatePlaying()
                                    mediaInterface.setSpeed(speedNum)
                                    dataSource.extras[0] = index
                                    tv_speed.text = "${speedNum}X"
                                    tv_speed_fullscreen.text = "${speedNum}X"
                                }
                                5 -> {
                                    speedIndex = index
                                    mediaInterface.setSpeed(speedNum)
                                    dataSource.extras[0] = index
                                    tv_speed.text = "${speedNum}X"
                                    tv_speed_fullscreen.text = "${speedNum}X"
                                }
                                0, 7 -> onStartClick()
                            }
                        }

                    })
                if(speedMenu?.isShowing!!){
                    speedMenu?.dismiss()
                }else{
                    val localView: View = LayoutInflater.from(context).inflate(R.layout.pop_speed, null)
                    speedMenu?.showAtLocation(localView, Gravity.BOTTOM, 0, 0)
                }
            }
            R.id.tv_speed_fullscreen -> {
                // Toggles the in-player speed list; on opening, controls are hidden first and the
                // adapter is refreshed with the current speedIndex so the highlighted entry
                // matches.
                if (recyclerLayout.visibility == View.VISIBLE) {
                    recyclerLayout.visibility = View.GONE
                } else {
                    hideControlsForSpeed()
                    recyclerLayout.visibility = View.VISIBLE
                    speedAdapter?.setSpeedData("speed", speedList, speedIndex)
                }
            }
            R.id.backward_video -> {
                // Seeks 15,000 ms back, e.g. from 40,000 ms to 25,000 ms; the listen time saved
                // afterwards is currentPosition as read after seekTo, in whole seconds.
                seekPositionOnPlay = mediaInterface.currentPosition.toInt() - 15000
                mediaInterface.seekTo((mediaInterface.currentPosition - 15000))
                AppCacheStore.saveAudioListenTime("knowledge:${question?.questionid}",
                    mediaInterface.currentPosition.toInt() / 1000,"")
            }
            R.id.forward_video -> {
                // Same as backward_video but 15,000 ms forward, e.g. from 40,000 ms to 55,000 ms.
                seekPositionOnPlay = mediaInterface.currentPosition.toInt() + 15000
                mediaInterface.seekTo((mediaInterface.currentPosition + 15000))
                AppCacheStore.saveAudioListenTime("knowledge:${question?.questionid}",
                    mediaInterface.currentPosition.toInt() / 1000,"")
            }
            R.id.fullscreen_fullscreen -> handleBackOrExit()
            R.id.surface_container -> resetControlsTimer()
            R.id.back -> handleBackPress()
            R.id.clarity -> showClarityList()
            R.id.retry_btn -> {
                // Marks mobile data as allowed for this view, so later updateRetryAndTime calls
                // skip the non-Wi-Fi prompt until resetTextureState clears it.
                mobileDataAllowed = true
                playWithMobileData()
            }
            R.id.replay_text ->{
                // Branches on the label text: the exit-fullscreen label calls backPress, and any
                // other label, including the one onEnterNormalScreen sets, restarts playback.
                if("退出全屏" == replay_text.text.toString()){
                    backPress()
                }else{
                    onStartClick()
                }
            }
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v.id) {
            // Keeps controls up while the seek bar is pressed: the hide timer is cancelled on down
            // and the 5 s countdown restarted on up.
            R.id.bottom_seek_progress -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> cancelHideTimer()
                    MotionEvent.ACTION_UP -> scheduleControlsHide()
                }
            }
            R.id.surface_container -> {
                if (event.action == MotionEvent.ACTION_UP) {
                    if (recyclerLayout.visibility == View.VISIBLE) {
                        recyclerLayout.visibility = View.GONE
                    }
                    scheduleControlsHide()
                    // When changePosition is set, bottom_progress gets seekTimePosition as a
                    // percentage of the duration, with a zero duration replaced by 1; e.g. 30,000
                    // of 120,000 ms gives 25.
                    if (changePosition) {
                        val duration = getDuration()
                        val progress = (seekTimePosition * 100 / (if (duration == 0L) 1L else duration)).toInt()
                        findViewById<ProgressBar>(R.id.bottom_progress).progress = progress
                    }
                    // 单击延迟切换控制条，双击则取消单击并切换播放/暂停
                    val runnable = Runnable {
                        // The gesture flags are read when the runnable runs, not when it is
                        // posted, so a tap that turned into a position or volume gesture does not
                        // toggle the controls.
                        if (!changePosition && !changeVolume) {
                            updateLayoutsForOrientation()
                        }
                    }
                    // With the 200 ms default the runnable fires 220 ms later. Taps at 0 and 150
                    // ms: the second is within 200 ms, so both runnables are removed before
                    // firing. Taps at 0 and 300 ms: the first runnable has already run.
                    v.postDelayed(runnable, doubleTapInterval + 20)
                    pendingTasks.add(runnable)
                    // Only the newest two runnables are kept, which is as many as one double tap
                    // needs to cancel.
                    while (pendingTasks.size > 2) {
                        pendingTasks.pollFirst()
                    }
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - lastTouchTime < doubleTapInterval) {
                        for (task in pendingTasks) {
                            v.removeCallbacks(task)
                        }
                        // In states 5 and 6 a double tap clicks both start and start_fullscreen;
                        // in other states it only cancels the pending single-tap toggles.
                        if (state == 5 || state == 6) {
                            start.performClick()
                            start_fullscreen.performClick()
                        }
                    }
                    lastTouchTime = currentTimeMillis
                }
            }
        }
        // The base handler always runs afterwards, so its own gesture processing still sees every
        // event.
        return super.onTouch(v, event)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        super.onStartTrackingTouch(seekBar)
        // Pairs with onStopTrackingTouch: dragging the seek bar cancels the hide timer and
        // releasing it restarts the 5 s countdown.
        cancelHideTimer()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        super.onStopTrackingTouch(seekBar)
        scheduleControlsHide()
    }

    private fun showClarityList() {
        // Visible controls are hidden first through updateVisibilityForState, then a fresh popup
        // is built on each call.
        updateVisibilityForState()

        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.jz_layout_clarity, null) as LinearLayout
        val onClickListener =
            View.OnClickListener { v ->
                val definition = v.tag as Int
                dataSource.currentIndex = definition
                setUpMedia(dataSource, getCurrentPositionWhenPlaying())
                clarity.text = dataSource.currentClarityName().toString()
                for (j in 0 until layout.childCount) {
                    val clarityItem: TextView = layout.getChildAt(j) as TextView
                    if (j == dataSource.currentIndex) {
                        clarityItem.setTextColor(Color.parseColor("#fff85959"))
                    } else {
                        clarityItem.setTextColor(Color.parseColor("#ffffff"))
                    }
                }
            }
        // One TextView per URL in dataSource, tagged with its index; the current index starts in
        // the highlight colour, the rest in the item layout's default colour.
        val length: Int = dataSource.urls.size
        for (j in 0 until length) {
            val text = dataSource.clarityNameAt(j)
            val clarityItem: TextView =
                View.inflate(context, R.layout.jz_layout_clarity_item, null) as TextView
            clarityItem.text = text
            clarityItem.tag = j
            layout.addView(clarityItem, j)
            clarityItem.setOnClickListener(onClickListener)
            if (j == dataSource.currentIndex) {
                clarityItem.setTextColor(Color.parseColor("#fff85959"))
            }
        }
        val clarityPopup = PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        clarityPopup.showAsDropDown(clarity)
    }

    /**
     * Shows a toast and returns when there is no usable URL; state 0 starts the video, state 7
     * only toggles the controls, other states do nothing.
     */
    fun onPlayClick() {
        if (dataSource == null || dataSource.urls.isEmpty() || dataSource.currentUrl() == null) {
            Toast.makeText(context, resources.getString(R.string.no_url), Toast.LENGTH_SHORT).show()
            return
        }
        if (state == 0) {
            startVideo()
        } else if (state == 7) {
            updateLayoutsForOrientation()
        }
    }

    fun playWithMobileData() {
        if (dataSource.urls.isEmpty() || dataSource.currentUrl() == null) {
            Toast.makeText(context, resources.getString(R.string.no_url), Toast.LENGTH_SHORT).show()
            return
        }
        // Starts from resumePosition rather than from the per-question progress that playQuestion
        // reads.
        startPosition = resumePosition
        startVideo()
    }

    // 按当前屏幕模式切换控制条的显示
    private fun updateLayoutsForOrientation() {
        // Screen 0 tests layout_bottom and screen 1 tests layout_bottom_fullscreen, hiding the
        // other bar first. In state 5 a visible bar is hidden and a hidden one shown, state 6 does
        // the same with its paused variants, state 1 always shows the preparing layout, and other
        // states leave the bars alone.
        when (screen) {
            0 -> {
                findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
                // The clarity label is refreshed only when the tested bar is hidden, which in
                // states 5 and 6 is when this tap is about to show it.
                when (findViewById<LinearLayout>(R.id.layout_bottom).visibility != View.VISIBLE) {
                    true -> clarity.text = dataSource.currentClarityName().toString()
                    else -> {}
                }
                when (state) {
                    1 -> showPreparingLayout()
                    5 -> {
                        if (findViewById<LinearLayout>(R.id.layout_bottom).visibility == View.VISIBLE) {
                            hideControlsForSpeed()
                        } else {
                            showPlayingControls()
                        }
                    }

                    6 -> {
                        if (findViewById<LinearLayout>(R.id.layout_bottom).visibility == View.VISIBLE) {
                            hideControlsWhenPaused()
                        } else {
                            showFullControlsLayout()
                        }
                    }
                }
            }
            1 -> {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
                when (findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility != View.VISIBLE) {
                    true -> clarity.text = dataSource.currentClarityName().toString()
                    else -> {}
                }
                when (state) {
                    1 -> showPreparingLayout()
                    5 -> {
                        if (findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility == View.VISIBLE) {
                            hideControlsForSpeed()
                        } else {
                            showPlayingControls()
                        }
                    }

                    6 -> {
                        if (findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility == View.VISIBLE) {
                            hideControlsWhenPaused()
                        } else {
                            showFullControlsLayout()
                        }
                    }
                }
            }

            else -> null
        }
    }

    // 控制条显示时，按当前状态把它们隐藏
    private fun updateVisibilityForState() {
        // Acts only while bottomContainer is visible, and states without a branch are left
        // unchanged; the clarity popup and every gesture-dialog update call it.
        when (state) {
            1 -> if (bottomContainer.visibility == View.VISIBLE) showPreparingLayout()
            5 -> if (bottomContainer.visibility == View.VISIBLE) hideControlsForSpeed()
            6 -> if (bottomContainer.visibility == View.VISIBLE) hideControlsWhenPaused()
            7 -> if (bottomContainer.visibility == View.VISIBLE) showControlsLayout()
        }
    }

    // 重新开始隐藏控制条的计时
    private fun resetControlsTimer() {
        scheduleControlsHide()
    }

    private fun onStartClick() {
        clickStart()
    }

    private fun cancelHideTimer() {
        hideTimer?.cancel()
        hideTask?.cancel()
    }

    /**
     * Cancels any earlier countdown, then schedules a new HideControlsTask 5,000 ms ahead on a new
     * Timer thread.
     */
    private fun scheduleControlsHide() {
        cancelHideTimer()
        hideTimer = Timer()
        hideTask = HideControlsTask().also {
            hideTimer?.schedule(it, 5000)
        }
    }

    private fun hideControlsOnTimer() {
        // States 0, 7 and 8 keep their controls; in any other state all three bars are hidden on
        // the UI thread via post, and bottom_progress is shown unless screen is 2.
        if (state != 0 && state != 8 && state != 7) {
            post {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_top).visibility = View.GONE
                if (screen != 2) {
                    findViewById<ProgressBar>(R.id.bottom_progress).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onStateNormal() {
        super.onStateNormal()
        showBottomProgressOnly()
    }

    override fun onStatePreparing() {
        super.onStatePreparing()
        showPreparingLayout()
    }

    override fun onStatePrepared() {
        super.onStatePrepared()
        // Nothing here reschedules the hide timer; it restarts only on the next touch, seek-bar
        // release or surface click.
        cancelHideTimer()
    }

    override fun onStatePlaying() {
        // Runs on each call, before super.onStatePlaying, so playback resumes at whatever speed
        // AppCacheStore last saved, whichever path led here.
        mediaInterface.setSpeed(AppCacheStore.getAudioSpeed())
        super.onStatePlaying()
        hideControlsForSpeed()
    }

    override fun onStatePause() {
        // Showing the full controls and cancelling the timer keeps them on screen for as long as
        // this state lasts.
        super.onStatePause()
        showFullControlsLayout()
        cancelHideTimer()
    }

    override fun onStateError() {
        super.onStateError()
        showErrorLayout()
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        // Same pattern as onStatePause: controls shown and the hide timer cancelled so they do not
        // auto-hide.
        showControlsLayout()
        cancelHideTimer()
    }

    override fun onStateBufferingPlaying() {
        super.onStateBufferingPlaying()
        showLoadingLayout()
    }

    override fun onStateBuffering() {
        super.onStateBuffering()
        showBufferingLayout()
    }

    /**
     * Switches to layout_bottom_fullscreen, sizes the loading spinner for fullscreen, and
     * re-derives speedIndex and both speed labels from the speed saved in AppCacheStore.
     */
    override fun onEnterFullscreen() {
        super.onEnterFullscreen()
        // The retry prompt text is replaced only off Wi-Fi; on Wi-Fi the retry views keep whatever
        // text they already had.
        if (!NetworkUtils.isWifiConnected(context)) {
            findViewById<TextView>(R.id.retry_title).text = "您正在使用非WIFI网络\n继续播放将消耗流量"
            findViewById<TextView>(R.id.retry_btn).text = "继续播放"
        }
        setLoadingSize(context?.resources?.getDimension(R.dimen.jz_start_button_w_h_fullscreen)!!.toInt())
        findViewById<LinearLayout>(R.id.layout_top).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
        findViewById<ImageView>(R.id.fullscreen).setImageResource(R.mipmap.suofang)
        findViewById<ImageView>(R.id.fullscreen_fullscreen).setImageResource(R.mipmap.suofang)
        // Both start buttons get the same icon so whichever bar is shown matches; state 5 gets
        // zanting_bottom and every other state bofang_bottom.
        if (state == 5) {
            start.setImageResource(R.mipmap.zanting_bottom)
            start_fullscreen.setImageResource(R.mipmap.zanting_bottom)
        } else {
            start.setImageResource(R.mipmap.bofang_bottom)
            start_fullscreen.setImageResource(R.mipmap.bofang_bottom)
        }
        findViewById<TextView>(R.id.title).text = dataSource.title
        val speed = AppCacheStore.getAudioSpeed()
        speedIndex = speedList.indexOf(speed)
        if (dataSource.extras == null) {
            dataSource.extras = arrayOf<Any?>(2)
        }
        dataSource.extras[0] = speedIndex
        findViewById<TextView>(R.id.tv_speed).text = "${speed}X"
        findViewById<TextView>(R.id.tv_speed_fullscreen).text = "${speed}X"
    }

    /**
     * Counterpart of onEnterFullscreen for the inline bar: black background, top bar hidden, title
     * cleared, replay label and icon reset, spinner sized for normal screen.
     */
    override fun onEnterNormalScreen() {
        super.onEnterNormalScreen()
        setBackgroundColor(Color.parseColor("#ff000000"))
        findViewById<LinearLayout>(R.id.layout_top).visibility = View.GONE
        replay_text.text = "重新播放"
        val drawable: Drawable? = ContextCompat.getDrawable(context!!, R.mipmap.bofang_center)
        // setCompoundDrawables draws nothing without bounds, so the drawable is bounded to its
        // minimum size before being attached.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        replay_text.setCompoundDrawables(drawable, null, null, null)
        setLoadingSize(context?.resources?.getDimension(R.dimen.jz_start_button_w_h_normal)!!.toInt())
        if (!NetworkUtils.isWifiConnected(context)) {
            findViewById<TextView>(R.id.retry_title).text = "您正在使用非WIFI网络\n继续播放将消耗流量"
            findViewById<TextView>(R.id.retry_btn).text = "继续播放"
        }
        findViewById<ImageView>(R.id.fullscreen).setImageResource(R.mipmap.quanping)
        findViewById<ImageView>(R.id.fullscreen_fullscreen).setImageResource(R.mipmap.quanping)
        findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
        if (state == 5) {
            start.setImageResource(R.mipmap.zanting_bottom)
            start_fullscreen.setImageResource(R.mipmap.zanting_bottom)
        } else {
            start.setImageResource(R.mipmap.bofang_bottom)
            start_fullscreen.setImageResource(R.mipmap.bofang_bottom)
        }
        findViewById<TextView>(R.id.title).text = ""
        val speed = AppCacheStore.getAudioSpeed()
        speedIndex = speedList.indexOf(speed)
        if (dataSource.extras == null) {
            dataSource.extras = arrayOf<Any?>(2)
        }
        dataSource.extras[0] = speedIndex
        findViewById<TextView>(R.id.tv_speed).text = "${speed}X"
        findViewById<TextView>(R.id.tv_speed_fullscreen).text = "${speed}X"
    }

    // === 布局控制方法 ===
    private fun applyLayoutVisibility(
        topLayout: Int,
        bottomLayout: Int,
        bottomProgress: Int,
        loadingLayout: Int,
        poster: Int,
        bottomProgressBar: Int,
        retryLayout: Int
    ) {
        // Every show/hide helper passes through here. The top bar is forced GONE on screen 0; in
        // state 7 both bottom bars are hidden whatever is passed; otherwise bottomLayout goes to
        // the current screen's bar and the other bar is hidden. On any other screen value the
        // bottom bars are left unchanged.
        if (screen == 0) findViewById<LinearLayout>(R.id.layout_top).visibility = View.GONE
        else findViewById<LinearLayout>(R.id.layout_top).visibility = topLayout
        if (state == 7) {
            findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
        } else {
            if (screen == 0) {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = bottomLayout
                findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
            } else if (screen == 1) {
                findViewById<LinearLayout>(R.id.layout_bottom_fullscreen).visibility = bottomLayout
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
            }
        }
        // bottomProgressBar, loadingLayout, poster and retryLayout are applied whatever the screen
        // or state.
        findViewById<ProgressBar>(R.id.bottom_progress).visibility = bottomProgressBar
        findViewById<LinearLayout>(R.id.loading_layout).visibility = loadingLayout
        findViewById<ImageView>(R.id.poster).visibility = poster
        findViewById<LinearLayout>(R.id.retry_layout).visibility = retryLayout
    }

    /**
     * Each helper from here on passes fixed visibility values and acts only on screens 0 and 1;
     * all except the two hide variants then refresh the start icon.
     */
    private fun showPreparingLayout() {
        if (screen == 0 || screen == 1) {
            applyLayoutVisibility(
                View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE,
                View.INVISIBLE, View.INVISIBLE
            )
            updateStartButtonIcon()
        }
    }

    private fun showBufferingLayout() {
        if (screen == 0 || screen == 1) {
            applyLayoutVisibility(
                View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE,
                View.GONE, View.GONE
            )
            updateStartButtonIcon()
        }
    }

    private fun showErrorLayout() {
        // Error layouts differ only in the top bar: hidden on screen 0, which
        // applyLayoutVisibility would force anyway, and shown on screen 1; retry_layout becomes
        // visible on both.
        if (screen == 0) {
            applyLayoutVisibility(
                View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE,
                View.GONE, View.VISIBLE
            )
            updateStartButtonIcon()
        } else if (screen == 1) {
            applyLayoutVisibility(
                View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE,
                View.GONE, View.VISIBLE
            )
            updateStartButtonIcon()
        }
    }

    private fun showFullControlsLayout() {
        if (screen == 0 || screen == 1) {
            applyLayoutVisibility(
                View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE,
                View.GONE, View.GONE
            )
            updateStartButtonIcon()
        }
    }

    fun showLoadingLayout() {
        if (screen == 0 || screen == 1) {
            applyLayoutVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE)
            updateStartButtonIcon()
        }
    }

    fun showControlsLayout() {
        if (screen == 0 || screen == 1) {
            applyLayoutVisibility(
                View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE,
                View.GONE, View.GONE
            )
            updateStartButtonIcon()
        }
    }

    fun showBottomProgressOnly() {
        if (screen == 0 || screen == 1) {
            applyLayoutVisibility(
                View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE,
                View.INVISIBLE, View.INVISIBLE
            )
            updateStartButtonIcon()
        }
    }

    /**
     * hideControlsWhenPaused and hideControlsForSpeed pass identical values: everything hidden
     * except bottom_progress.
     */
    private fun hideControlsWhenPaused() {
        if (screen == 0 || screen == 1) {
            applyLayoutVisibility(
                View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
                View.VISIBLE, View.GONE
            )
        }
    }

    private fun hideControlsForSpeed() {
        if (screen == 0 || screen == 1) {
            applyLayoutVisibility(
                View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
                View.VISIBLE, View.GONE
            )
        }
    }

    private fun showPlayingControls() {
        if (screen == 0 || screen == 1) {
            applyLayoutVisibility(
                View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE,
                View.GONE, View.GONE
            )
            updateStartButtonIcon()
        }
    }


    // === 工具方法 ===
    private fun updateStartButtonIcon() {
        // Only states 5, 7 and 8 have branches: 5 sets the zanting_bottom icon and shows the
        // current screen's start button, 7 shows replay_text_layout, 8 keeps the icon images, and
        // every other state gets bofang_bottom with replay hidden.
        when (state) {
            5 -> {
                start.setImageResource(R.mipmap.zanting_bottom)
                start_fullscreen.setImageResource(R.mipmap.zanting_bottom)
                if (screen == 0) start.visibility = View.VISIBLE
                else if (screen == 1) start_fullscreen.visibility = View.VISIBLE
                replay_text_layout.visibility = View.GONE
            }

            7 -> {
                start.setImageResource(R.mipmap.bofang_bottom)
                start_fullscreen.setImageResource(R.mipmap.bofang_bottom)
                replay_text_layout.visibility = View.VISIBLE
            }

            8 -> {
                if (screen == 0) start.visibility = View.VISIBLE
                else if (screen == 1) start_fullscreen.visibility = View.VISIBLE
                replay_text_layout.visibility = View.GONE
            }

            else -> {
                start.setImageResource(R.mipmap.bofang_bottom)
                start_fullscreen.setImageResource(R.mipmap.bofang_bottom)
                replay_text_layout.visibility = View.GONE
            }
        }
    }

    private fun setLoadingSize(size: Int) {
        // Writes the same pixel size into the width and height of the loading ProgressBar's
        // existing layout params.
        findViewById<ProgressBar>(R.id.loading).layoutParams.apply {
            width = size
            height = size
        }
    }

    override fun onProgress(progress: Int, position: Long, duration: Long) {
        super.onProgress(progress, position, duration)
        // A progress of 0 does not overwrite the three bars, so they keep the last non-zero value,
        // while the time labels are refreshed on every call.
        if (progress != 0) {
            findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen).progress = progress
            findViewById<SeekBar>(R.id.bottom_seek_progress).progress = progress
            findViewById<ProgressBar>(R.id.bottom_progress).setProgress(progress)
        }
        findViewById<TextView>(R.id.current_fullscreen).text = NetworkUtils.stringForTime(position)
        findViewById<TextView>(R.id.total_fullscreen).text = NetworkUtils.stringForTime(duration)
        findViewById<TextView>(R.id.current).text = NetworkUtils.stringForTime(position)
        findViewById<TextView>(R.id.total).text = NetworkUtils.stringForTime(duration)

        // Position and duration arrive in ms; position1 is whole seconds for the listen-time
        // store, e.g. 65,432 ms gives 65.
        val position1 = (position / 1000).toInt()
        //更新音频记录
        Logger.d("myKnowledgeJzvd","duration=$duration，position=$position，seconds = $position1，state = $state" +
                "，progress=$progress")
        // Only state 5 saves the live position under the question key and the current URL; state 7
        // resets both stores to zero; other states save nothing.
        if (state == 5) {
            AppCacheStore.saveAudioProgress("knowledge:${question?.questionid}", position, "")
            AppCacheStore.saveAudioListenTime("knowledge:${question?.questionid}", position1,"")
            NetworkUtils.saveProgress(context,dataSource.currentUrl(), position)
        } else if (state == 7) {
            AppCacheStore.saveAudioProgress("knowledge:${question?.questionid}", 0L, "")
            AppCacheStore.saveAudioListenTime("knowledge:${question?.questionid}", 0,"")
            NetworkUtils.saveProgress(context,dataSource.currentUrl(), 0L)
        }
    }

    override fun onCompletion() {
        // Clears startPosition and the saved progress so the next start begins at 0. On screen 1
        // only onStateAutoComplete runs and super.onCompletion is skipped; on other screens super
        // runs and the hide timer is cancelled.
        startPosition = 0L
        recyclerLayout.visibility = View.GONE
        Logger.d("myKnowledgeJzvd","onCompletion")
        AppCacheStore.saveAudioProgress("knowledge:${question?.questionid}", 0L, "")
        NetworkUtils.saveProgress(context, question?.videourl, 0L)
        if (screen == 1) {
            onStateAutoComplete()
        } else {
            super.onCompletion()
            cancelHideTimer()
        }
    }

    override fun showProgressDialog(
        deltaX: Float,
        seekTimePosition: String,
        seekTime: Long,
        totalTimeDuration: String,
        totalTime: Long
    ) {
        super.showProgressDialog(deltaX, seekTimePosition, seekTime, totalTimeDuration, totalTime)
        // The dialog and its child views are inflated once and reused; later calls only update the
        // texts, the bar and the direction icon.
        if (progressDialog == null) {
            val localView: View = LayoutInflater.from(context).inflate(R.layout.jz_dialog_video_cutomer_progress, null)
            durationProgress = localView.findViewById(R.id.duration_progressbar)
            durationCurrentText = localView.findViewById(R.id.tv_current)
            durationTotalText = localView.findViewById(R.id.tv_duration)
            durationImage = localView.findViewById(R.id.duration_image_tip)
            progressDialog = createCenterDialog(localView)
        }
        if (!progressDialog!!.isShowing) {
            progressDialog?.show()
        }
        durationCurrentText?.text = seekTimePosition
        durationTotalText?.text = " / $totalTimeDuration"
        // Bar value is seekTime*100/totalTime, e.g. 45,000 of 180,000 ms gives 25; a totalTime of
        // 0 or less gives 0.
        durationProgress?.progress = if (totalTime <= 0) 0 else (seekTime * 100 / totalTime).toInt()
        // A positive deltaX shows the forward icon; zero or negative shows the backward icon.
        if (deltaX > 0) {
            durationImage?.setBackgroundResource(R.drawable.jz_forward_icon)
        } else {
            durationImage?.setBackgroundResource(R.drawable.jz_backward_icon)
        }
        updateVisibilityForState()
    }

    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        progressDialog?.dismiss()
    }

    @SuppressLint("SetTextI18n")
    override fun showVolumeDialog(deltaY: Float, volumePercent: Int) {
        super.showVolumeDialog(deltaY, volumePercent)
        if (volumeDialog == null) {
            val localView: View = LayoutInflater.from(context).inflate(R.layout.jz_dialog_volume, null)
            volumeImage = localView.findViewById(R.id.volume_image_tip)
            volumeText = localView.findViewById(R.id.tv_volume)
            volumeProgress = localView.findViewById(R.id.volume_progressbar)
            volumeDialog = createCenterDialog(localView)
        }
        if (!volumeDialog!!.isShowing) {
            volumeDialog?.show()
        }
        // The icon is chosen from the raw percent before clamping: -5 shows jz_close_volume and
        // reads 0%, while 130 shows jz_add_volume and reads 100%.
        if (volumePercent <= 0) {
            volumeImage?.setBackgroundResource(R.drawable.jz_close_volume)
        } else {
            volumeImage?.setBackgroundResource(R.drawable.jz_add_volume)
        }
        val volume = when {
            volumePercent > 100 -> 100
            volumePercent < 0 -> 0
            else -> volumePercent
        }
        volumeText?.text = "$volume%"
        volumeProgress?.progress = volume
        updateVisibilityForState()
    }

    override fun dismissVolumeDialog() {
        super.dismissVolumeDialog()
        volumeDialog?.dismiss()
    }

    override fun showBrightnessDialog(percent: Int) {
        super.showBrightnessDialog(percent)
        var percent = percent
        if (brightnessDialog == null) {
            val view = LayoutInflater.from(context).inflate(R.layout.jz_dialog_brightness, null)
            brightnessText = view.findViewById<View>(R.id.tv_brightness) as TextView
            brightnessProgress = view.findViewById<View>(R.id.brightness_progressbar) as ProgressBar
            brightnessDialog = createCenterDialog(view)
        }
        if (!brightnessDialog!!.isShowing) {
            brightnessDialog?.show()
        }
        // Clamped into 0..100 before both the text and the bar use it, e.g. 120 becomes 100 and -3
        // becomes 0.
        if (percent > 100) {
            percent = 100
        } else if (percent < 0) {
            percent = 0
        }
        brightnessText?.text = "$percent%"
        brightnessProgress?.progress = percent
        updateVisibilityForState()
    }

    override fun dismissBrightnessDialog() {
        super.dismissBrightnessDialog()
        brightnessDialog?.dismiss()
    }

    /**
     * Shared by the three gesture dialogs: the window takes no focus and no touches, which go to
     * the window behind it, and it is wrap-sized and centred.
     */
    private fun createCenterDialog(localView: View): Dialog {
        val dialog = Dialog(this.context!!, R.style.jz_style_dialog_progress)
        dialog.setContentView(localView)
        dialog.window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            attributes = attributes.apply {
                gravity = Gravity.CENTER
            }
        }
        return dialog
    }

    /**
     * Shows the share and collect buttons and syncs the collect icon. setCollect unwraps its
     * argument with !!, so a null question or a null iscollection throws here.
     */
    fun bindQuestion(
        question: QuestionBean?,
        onShare: View.OnClickListener,
    ) {
        this.question = question
        findViewById<LinearLayout>(R.id.full_share_layout).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.full_collect_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.full_share_layout).setOnClickListener(onShare)
        setCollect(question?.iscollection)
    }

    fun playQuestion(audioUrl: String?, audioTitle: String?, videoDuration: Int, audioType: Int) {
        totalDuration = videoDuration
        // Reads the saved per-question progress into startPosition before setup so playback starts
        // from there; videoDuration is kept only for updateRetryAndTime's labels.
        startPosition = AppCacheStore.getAudioProgress("knowledge:${question?.questionid}", "")
        setUpMedia(audioUrl, audioTitle, audioType, JZMediaExo::class.java)
    }

    fun showLoading() {
        if (findViewById<LinearLayout>(R.id.loading_layout).visibility != View.VISIBLE) {
            findViewById<LinearLayout>(R.id.loading_layout).visibility = View.VISIBLE
        }
    }

    fun updateRetryAndTime() {
        // Shows only the poster, then either the non-Wi-Fi retry prompt or startVideo. The prompt
        // needs all three: no Wi-Fi, mobileDataAllowed false, and a mobile play key in
        // AppCacheStore other than this question's key; otherwise playback starts.
        applyLayoutVisibility(
            View.GONE,
            View.GONE,
            View.GONE,
            View.GONE,
            View.VISIBLE,
            View.GONE,
            View.GONE
        )
        val netWork = NetworkUtils.isWifiConnected(context)
        if (!netWork && !mobileDataAllowed && AppCacheStore.getMobilePlayKey() != ("knowledge:${question?.questionid}")
        ) {
            findViewById<LinearLayout>(R.id.retry_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.retry_title).text = "您正在使用非WIFI网络\n继续播放将消耗流量"
            findViewById<TextView>(R.id.retry_btn).text = "继续播放"
            val drawable: Drawable? = ContextCompat.getDrawable(context!!, R.mipmap.bofang_center)
            // Bounds are set explicitly for setCompoundDrawables, with the top edge offset by 1
            // dp.
            drawable?.setBounds(
                0,
                DensityUtil.dp2px(getContext(), 1f),
                drawable.minimumWidth,
                drawable.minimumHeight
            )
            findViewById<TextView>(R.id.retry_btn).setCompoundDrawablePadding(
                DensityUtil.dp2px(
                    getContext(),
                    10f
                )
            )
            findViewById<TextView>(R.id.retry_btn).setCompoundDrawables(drawable, null, null, null)
        } else {
            startVideo()
        }
        // The time labels come from the saved listen time and totalDuration rather than from the
        // player, so they are filled even before playback reports progress.
        val time = AppCacheStore.getAudioListenTime("knowledge:${question?.questionid}", "")
        val duration = time.toLong()
        findViewById<TextView>(R.id.current).text = NetworkUtils.stringForTime(duration)
        findViewById<TextView>(R.id.total).text = NetworkUtils.stringForTime(totalDuration.toLong())
        findViewById<TextView>(R.id.current_fullscreen).text = NetworkUtils.stringForTime(duration)
        findViewById<TextView>(R.id.total_fullscreen).text = NetworkUtils.stringForTime(totalDuration.toLong())
    }

    fun setCollect(collect: String?) {
        // Writes collect into question, which the safe call skips when question is null, and picks
        // the icon; only "Y" counts as collected.
        question?.iscollection = collect!!
        if ("Y" == collect) {
            findViewById<ImageView>(R.id.full_collect_img).setImageResource(R.mipmap.zhibo_favourite)
        } else {
            findViewById<ImageView>(R.id.full_collect_img).setImageResource(R.mipmap.favorite_bai)
        }
    }

    fun resetTextureState() {
        // Clearing mobileDataAllowed makes the next updateRetryAndTime prompt again off Wi-Fi; the
        // texture is dropped and all players are released through the base class.
        mobileDataAllowed = false
        texture = null
        releaseAllVideos()
    }

    override fun setBufferProgress(bufferProgress: Int) {
        super.setBufferProgress(bufferProgress)
        // As in onProgress, a zero value leaves the secondary progress of all three bars
        // unchanged.
        if (bufferProgress != 0) {
            findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen).secondaryProgress = bufferProgress
            findViewById<SeekBar>(R.id.bottom_seek_progress).secondaryProgress = bufferProgress
            findViewById<ProgressBar>(R.id.bottom_progress).secondaryProgress = bufferProgress
        }
    }

    override fun resetProgressAndTime() {
        super.resetProgressAndTime()
        // Also zeroes both progress values of bottom_progress after the base reset.
        findViewById<ProgressBar>(R.id.bottom_progress).progress = 0
        findViewById<ProgressBar>(R.id.bottom_progress).secondaryProgress = 0
    }

    fun handleBackPress(): Boolean {
        // Returns true when the back action was handled: a non-empty jzvdStack sends the current
        // player back to normal screen, an empty stack with the current player on a screen other
        // than 0 clears its float screen, and otherwise it returns false.
        return when {
            jzvdStack.isNotEmpty() && currentJzvd != null -> {
                currentJzvd?.gotoNormalScreen()
                true
            }

            jzvdStack.isEmpty() && currentJzvd != null && currentJzvd?.screen != 0 -> {
                currentJzvd?.clearFloatScreen()
                true
            }

            else -> false
        }
    }

    fun handleBackOrExit() {
        // State 7 ignores the button; screen 1 goes through handleBackPress, and any other screen
        // calls quit.
        if (state == 7) return
        if (screen == 1) handleBackPress() else quit()
    }
}
