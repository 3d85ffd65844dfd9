package com.dalronia.carrytreasure.view.courselive.playback

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.adapter.version5.SpeedAdapter
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.saleshelper.R
import java.util.TimerTask
import unnamed.AccountUtils
import unnamed.AppCacheStore
import unnamed.RecyclerViewBinder

class CourseLivePlayBackView : Jzvd {

    private var controlsLocked: Boolean = false
    private var hideHandler: Handler? = null
    private var hasStarted: Boolean = false
    private var surfaceTexture: SurfaceTexture? = null
    private var context: Context? = null
    private var speedAdapter: SpeedAdapter? = null
    private var delayHandler: Handler? = null
    private var course: Course01? = null
    private var pageIndex: Int = 0
    private var currentIndex: Int = 0
    private val viewCache: MutableMap<Int, View?> = mutableMapOf<Int, View?>()
    private var speedIndex = 1
    private var buyInfoList: List<StudyBuyInfo>? = ArrayList()
    private var evaluateFlag = "N"

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {

    }

    override fun v(context: Context?) {
        super.v(context)
        delayHandler = Handler()
        hideHandler = Handler()
        // This sets a flag shared by every Jzvd, not only this view.
        Jzvd.J2 = true
        this.context = context
        (findCachedView(R.id.poster) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.back) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.clarity) as TextView).setOnClickListener(this)
        (findCachedView(R.id.retry_btn) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_speed) as TextView?)?.setOnClickListener(this)
        (findCachedView(R.id.backward_video) as ImageView?)?.setOnClickListener(this)
        (findCachedView(R.id.iv_courselive_share) as ImageView?)?.setOnClickListener(this)
        (findCachedView(R.id.iv_courselive_collect) as ImageView?)?.setOnClickListener(this)
        (findCachedView(R.id.replay_text) as TextView?)?.setOnClickListener(this)
        (findCachedView(R.id.forward_video) as ImageView?)?.setOnClickListener(this)
        (findCachedView(R.id.start_layout_fullscreen) as LinearLayout?)?.setOnClickListener(this)
        (findCachedView(R.id.start_layout) as LinearLayout?)?.setOnClickListener(this)
        (findCachedView(R.id.tv_speed_fullscreen) as BorderTextView?)?.setOnClickListener(this)
        (findCachedView(R.id.change_btn) as TextView?)?.setOnClickListener(this)
        (findCachedView(R.id.iv_shouqi) as ImageView?)?.setOnClickListener(this)
        (findCachedView(R.id.iv_ppt_full) as ImageView?)?.setOnClickListener(this)
        (findCachedView(R.id.rl_fullscreen) as FrameLayout?)?.setOnClickListener(this)
        (findCachedView(R.id.iv_ppt) as ImageView?)?.setOnClickListener(this)
        (findCachedView(R.id.ll_ppt_layout) as BorderLinearLayout?)?.setOnClickListener(this)
        (findCachedView(R.id.iv_ppt_landfull) as ImageView?)?.setOnClickListener(this)
        (findCachedView(R.id.tv_switch_audio) as TextView?)?.setOnClickListener(this)
        (findCachedView(R.id.tv_shopping_bag) as ImageView?)?.setOnClickListener(this)
        (findCachedView(R.id.tv_shopping_bag_full) as ImageView?)?.setOnClickListener(this)
        (findCachedView(R.id.tv_playback_live) as TextView?)?.setOnClickListener(this)
        (findCachedView(R.id.bottom_seek_progress) as SeekBar).setOnTouchListener(this)
        (findCachedView(R.id.backward_video) as ImageView).setOnTouchListener(this)
        (findCachedView(R.id.bottom_seek_progress_fullscreen) as SeekBar).setOnTouchListener(this)
        (findCachedView(R.id.forward_video) as ImageView).setOnTouchListener(this)
        (findCachedView(R.id.ppt_pre) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.pre_ppt) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.ppt_next) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.tv_switch_stream) as TextView).setOnClickListener(this)
        (findCachedView(R.id.next_ppt) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.rl_normalscreen) as FrameLayout).setOnClickListener(this)
        (findCachedView(R.id.bt_evaluate) as BorderTextView).setOnClickListener(this)
        (findCachedView(R.id.iv_evaluate_close) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.bottom_seek_progress_fullscreen) as SeekBar?)?.setOnSeekBarChangeListener(this)
        (findCachedView(R.id.layout_center) as RelativeLayout).setOnClickListener(null)

        // The adapter needs the context stored just above; calling this before the context is set
        // would throw.
        speedAdapter = SpeedAdapter(this.context!!, object:SpeedAdapter.SpeedCallback{
            override fun onSpeedSelected(position: Int, speed: Float) {
                (findCachedView(R.id.recyclerLayout) as LinearLayout).setVisibility(View.GONE)
                AppCacheStore.saveAudioSpeed(speed)
                // Each branch reads the state once into a local, so every check in that branch
                // tests the same value even if the player changes it meanwhile.
                val state = b
                // In state 6 playback is resumed before the new speed is applied; in state 5 only
                // the speed changes; states 0 and 7 just close the controls.
                if (state == 6) {
                    // The chosen position is recorded both here and in d.h[0], so the selection
                    // survives when the list is rebuilt from either source.
                    speedIndex = position
                    h.start()
                    G()
                    h.setSpeed(speed)
                    d.h[0] = position
                    (findCachedView(R.id.tv_speed) as TextView).setText(formatSpeed(speed))
                    (findCachedView(R.id.tv_speed_fullscreen) as BorderTextView).setText(formatSpeed(speed))
                } else if (state == 5){
                    speedIndex = position
                    h.setSpeed(speed)
                    d.h[0] = position
                    (findCachedView(R.id.tv_speed) as TextView).setText(formatSpeed(speed))
                    (findCachedView(R.id.tv_speed_fullscreen) as BorderTextView).setText(formatSpeed(speed))
                } else if (state == 0 || state == 7){
                    dismissControls()
                }
            }

            // Buy selections from the list are ignored in this view.
            override fun onBuySelected(id: String, url: String, title: String) {
            }
        })
        (findCachedView(R.id.right_recyclerView) as RecyclerView).setAdapter(speedAdapter)
        RecyclerViewBinder.bind(this.context, findCachedView(R.id.right_recyclerView) as RecyclerView, speedAdapter)
    }

    override fun w() {
        // The stored position and the saved progress and listen time for this room are reset to
        // zero before the base class or C() runs.
        l = 0L
        (findCachedView(R.id.recyclerLayout) as LinearLayout).setVisibility(View.GONE)
        // With no course set, the key becomes "livecourseid:null", so progress is still written,
        // just under that key.
        AppCacheStore.saveAudioProgress("livecourseid:" + course?.courseroomid, 0L, "")
        AppCacheStore.saveAudioListenTime("livecourseid:" + course?.courseroomid, 0, "")
        AccountUtils.updateState(context, -1, "2", "", "")
        AccountUtils.resetState(context, "2")
        // In mode 1 only C() runs; the base w() and the timer cancel are skipped in that mode.
        if (c == 1) {
            C()
        } else {
            super.w()
            cancelTimers()
        }
    }

    /** 刷新进度控制条显示 */
    fun refreshControls() {
        // Only modes 0 and 1 are handled; any other value leaves the controls as they are.
        when (c) {
            0 -> {
                (findCachedView(R.id.layout_bottom_fullscreen) as RelativeLayout).setVisibility(View.GONE)
                // Visibility is read before any show call, because those calls may change it and
                // the branches below depend on the value from before.
                val isBottomVisible = (findCachedView(R.id.layout_bottom) as LinearLayout).getVisibility() == View.VISIBLE
                // The clarity label is refreshed only while the bottom bar is hidden, so it is
                // current by the time the bar appears.
                if (!isBottomVisible) {
                    (findCachedView(R.id.clarity) as TextView).setText(d.c().toString())
                }
                val state = b
                if (state == 1) {
                    showSeekControls()
                } else if (state == 5) {
                    if (isBottomVisible) {
                        showCompleteControls()
                    } else {
                        showLoadingControls()
                    }
                } else if (state == 6) {
                    if (isBottomVisible) {
                        showReplayControls()
                    } else {
                        showPreparingControls()
                    }
                }
            }
            1 -> {
                // 全屏模式
                (findCachedView(R.id.layout_bottom) as LinearLayout).setVisibility(View.GONE)
                // In full screen the visible group depends on Jzvd.G2: with 0 the full-screen
                // bottom bar is checked, otherwise ll_layout.
                val controlsVisible = if (Jzvd.G2 == 0) {
                    (findCachedView(R.id.layout_bottom_fullscreen) as RelativeLayout).getVisibility() == View.VISIBLE
                } else {
                    (findCachedView(R.id.ll_layout) as LinearLayout).getVisibility() == View.VISIBLE
                }
                if (!controlsVisible) {
                    (findCachedView(R.id.clarity) as TextView).setText(d.c().toString())
                }
                val state = b
                if (state == 1) {
                    showSeekControls()
                } else if (state == 5) {
                    if (controlsVisible) {
                        showCompleteControls()
                    } else {
                        showLoadingControls()
                    }
                } else if (state == 6) {
                    if (controlsVisible) {
                        showReplayControls()
                    } else {
                        showPreparingControls()
                    }
                }
            }
        }
    }

    /**
     * Cached views belong to the current layout; call this after the layout is replaced, or
     * lookups keep returning the old views.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    // Looks a view up once and keeps it for later calls
    fun findCachedView(viewId: Int): View? {
        // A miss is not cached, so an id absent from the layout is looked up again on every call;
        // only found views are stored.
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }

    fun isPlaybackActive(): Boolean{
        return Jzvd.e()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_std_with_courseplayback
    }

    fun getTexture(): SurfaceTexture? {
        return surfaceTexture
    }

    /**
     * A speed of exactly 1 shows the label "倍速"; any other value shows as a number, e.g. 1.5
     * becomes "1.5X".
     */
    fun formatSpeed(speed: Float): String {
        return if (speed == 1f) "倍速" else speed.toString() + "X"
    }
    fun resumePlay(){
        startHideTimer()
    }
    /**
     * Each timer tick calls scheduleHide(); the task runs on the timer thread, not the main
     * thread.
     */
    inner class ProgressTask : TimerTask() {
        override fun run() {
            scheduleHide()
        }
    }
    fun dismissControls() {
        j()
    }
    fun isNoCurrentJzvd():Boolean{
        return Jzvd.D2 == null
    }
    fun setGoods(v3: List<StudyBuyInfo>?) {
        this.buyInfoList = v3
    }
    /**
     * A null count is shown as "null人看过", since string concatenation turns null into "null".
     */
    fun setRenqi(count: String?) {
        (findCachedView(R.id.tv_live_starttime) as TextView).setText(count + "人看过")
    }
    fun setScore(issore: String) {
        this.evaluateFlag = issore
    }
    fun setShowTip(hasStarted: Boolean) {
        this.hasStarted = hasStarted
    }
    fun setTexture(texture: SurfaceTexture?) {
        this.surfaceTexture = texture
    }
}
