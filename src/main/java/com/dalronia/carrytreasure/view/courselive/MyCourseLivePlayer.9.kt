package com.dalronia.carrytreasure.view.courselive

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.adapter.version5.videolive.CourseBarrageAdapter
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MyCountDownView
import com.dalronia.saleshelper.R
import java.util.TimerTask
import unnamed.AccountUtils
import unnamed.AppCacheStore
import unnamed.StringUtils2

class MyCourseLivePlayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : JzvdCoursePlayer(context, attrs) {

    private var context: Context? = null
    private var isFullScreen = false
    private var mainHandler: Handler? = null
    private var isLivePaused = false
    private var barrageIndex = 0
    private var barrageAdapter: CourseBarrageAdapter? = null
    private var isBarrageOn: Boolean = false
    private var course: Course01? = null
    private var pptIndex = 0
    private var currentPosition = 0
    private var barrageEnabled = true
    private var lastTime: Long? = 0L
    private var countdownHandler = Handler()
    private var mediaType = "video"
    private var barrageHandler = Handler()


    /**
     * Hides the barrage text and drops any pending copies of itself from barrageHandler.
     */
    private val hideBarrageTask = object : Runnable {
        override fun run() {
            findViewByIdCached<BorderTextView>(R.id.tv_barrage_play)!!.visibility = View.GONE // 隐藏弹幕
            barrageHandler.removeCallbacks(this)
        }
    }

    private var isPaused = false

    /**
     * Reposts itself every 1000 ms for as long as mainHandler is set, and adds one second of
     * listening time only on ticks where state is 5. onLiveEnded stops it with removeCallbacks.
     */
    private val liveTickTask = object : Runnable {
        override fun run() {
            if (state == 5) {
                AppCacheStore.incrementListenDuration()
            }
            mainHandler?.postDelayed(this, 1000)
        }
    }

    fun updateLayoutVisibility(
        rightVisibility: Int,
        bottomVisibility: Int,
        topVisibility: Int,
        loadingVisibility: Int,
        threeButtonVisibility: Int,
        moreDataTrafficVisibility: Int,
        retryVisibility: Int
    ) {
        // With screen 0 the top bar and the full-screen bottom bar are always hidden, and the
        // activity's top view follows the bottom bar.
        if (screen == 0) {
            findViewByIdCached<LinearLayout>(R.id.layout_top)!!.visibility = View.GONE
            findViewByIdCached<RelativeLayout>(R.id.layout_bottom)!!.visibility = bottomVisibility
            findViewByIdCached<View>(R.id.layout_bottom_fullscreen)!!.setVisibility(View.GONE)
            if (context is LiveCourseActivity) {
                (context as LiveCourseActivity).setTopViewDismiss(bottomVisibility)
            }
        } else {
            // 全屏
            findViewByIdCached<LinearLayout>(R.id.layout_top)!!.visibility = View.VISIBLE
            findViewByIdCached<LinearLayout>(R.id.ll_right_top)!!.visibility = rightVisibility
            findViewByIdCached<BorderLinearLayout>(R.id.ll_ppt_layout)!!.visibility = rightVisibility
            // Toggles on every call no matter which visibilities are passed in, so two calls in a
            // row in full screen bring ll_ppt_btn back to where it started.
            if (findViewByIdCached<LinearLayout>(R.id.ll_ppt_btn)!!.getVisibility() == View.VISIBLE) {
                findViewByIdCached<LinearLayout>(R.id.ll_ppt_btn)!!.setVisibility(View.GONE)
            } else {
                findViewByIdCached<LinearLayout>(R.id.ll_ppt_btn)!!.setVisibility(View.VISIBLE)
            }
            findViewByIdCached<View>(R.id.layout_bottom_fullscreen)!!.setVisibility(View.VISIBLE)
            if (bottomVisibility == View.INVISIBLE || bottomVisibility == View.GONE) {
                findViewByIdCached<ImageView>(R.id.iv_barrage)!!.visibility = View.INVISIBLE //右下角弹幕
                findViewByIdCached<LinearLayout>(R.id.ll_right)!!.visibility = View.INVISIBLE
            } else {
                findViewByIdCached<ImageView>(R.id.iv_barrage)!!.visibility = View.VISIBLE //右下角弹幕
                findViewByIdCached<LinearLayout>(R.id.ll_right)!!.visibility = View.VISIBLE
            }
            // The marquee follows the bottom bar only when there is scroll text. Otherwise its
            // visibility is left as it is.
            if (!StringUtils2.isEmptyOrNull(course?.textscroll)) {
                findViewByIdCached<ConstraintLayout>(R.id.marquee_live_layout)!!.visibility = bottomVisibility
            }
            // When the barrage is disabled, its layout and input stay hidden even while the bottom
            // bar is shown.
            if (barrageEnabled) {
                findViewByIdCached<RelativeLayout>(R.id.barrage_layout)!!.visibility = bottomVisibility
                findViewByIdCached<TextView>(R.id.et_barrage)!!.visibility = bottomVisibility
            } else {
                findViewByIdCached<RelativeLayout>(R.id.barrage_layout)!!.visibility = View.GONE
                findViewByIdCached<TextView>(R.id.et_barrage)!!.visibility = View.INVISIBLE
            }

            findViewByIdCached<RelativeLayout>(R.id.layout_bottom)!!.visibility = View.GONE
        }

        // Runs after both screen branches, so when state is 7 the bottom bars and the activity's
        // top view stay hidden whatever was set above.
        if (state == 7) {
            findViewByIdCached<RelativeLayout>(R.id.layout_bottom)!!.visibility = View.GONE
            findViewByIdCached<View>(R.id.layout_bottom_fullscreen)!!.setVisibility(View.GONE)
            if (context is LiveCourseActivity) {
                (context as LiveCourseActivity).setTopViewDismiss(View.GONE)
            }
        }
        // Loading and retry are applied in both screen modes, after everything else.
        findViewByIdCached<LinearLayout>(R.id.loading_layout)!!.visibility = loadingVisibility
        findViewByIdCached<LinearLayout>(R.id.retry_layout)!!.visibility = retryVisibility
    }


    override fun onPlayerStart() {
        super.onPlayerStart()
        showEndState()
        stopTimers()
        // Saves status "1" for every course except one whose ifSpecialClass is "Y". A null course
        // also saves it.
        if ("Y" != course?.ifSpecialClass) {
            AccountUtils.saveStatus(context, "1")
        }

    }


    // 根据媒体类型和屏幕状态设置音频背景
    fun updateAudioBackground() {
        // Any mediaType other than "video" takes the audio branch. In full screen a nonzero
        // audioMode shows the audio back image in both branches. Only the normal-screen background
        // and the view_audio_back colour differ by media type.
        if ("video" == mediaType) {
            if (screen == 0) {
                findViewByIdCached<FrameLayout>(R.id.video_audio_bg_layout)!!.setBackgroundResource(R.mipmap.courselive_normal_bg)
                findViewByIdCached<LinearLayout>(R.id.ll_audio_back)!!.visibility = View.GONE
            } else {
                if (JzvdCoursePlayer.audioMode != 0) {
                    findViewByIdCached<LinearLayout>(R.id.ll_audio_back)!!.visibility = View.VISIBLE
                    findViewByIdCached<ImageView>(R.id.iv_audio_back)!!.setImageResource(R.mipmap.courselive_audio_bg)
                } else {
                    findViewByIdCached<LinearLayout>(R.id.ll_audio_back)!!.visibility = View.GONE
                    findViewByIdCached<FrameLayout>(R.id.video_audio_bg_layout)!!.setBackgroundResource(R.mipmap.course_audio_bg)
                }
            }
            findViewByIdCached<View>(R.id.view_audio_back)!!.setBackgroundColor(Color.parseColor("#19191D"))
        } else {
            if (screen == 0) {
                findViewByIdCached<FrameLayout>(R.id.video_audio_bg_layout)!!.setBackgroundResource(R.mipmap.course_audio_bg)
                findViewByIdCached<LinearLayout>(R.id.ll_audio_back)!!.visibility = View.GONE
            } else {
                if (JzvdCoursePlayer.audioMode != 0) {
                    findViewByIdCached<LinearLayout>(R.id.ll_audio_back)!!.visibility = View.VISIBLE
                    findViewByIdCached<ImageView>(R.id.iv_audio_back)!!.setImageResource(R.mipmap.courselive_audio_bg)
                } else {
                    findViewByIdCached<LinearLayout>(R.id.ll_audio_back)!!.visibility = View.GONE
                    findViewByIdCached<FrameLayout>(R.id.video_audio_bg_layout)!!.setBackgroundResource(R.mipmap.course_audio_bg)
                }
            }
            findViewByIdCached<View>(R.id.view_audio_back)!!.setBackgroundColor(Color.parseColor("#090808"))
        }
    }



    // 直播结束
    override fun onLiveEnded() {
        super.onLiveEnded()
        if ("Y" != course?.ifSpecialClass) {
            AccountUtils.saveStatus(context, "1")
        }
        // The end screen is shown only while isBarrageOn is true. The flag is cleared here, so a
        // second call falls through to showWaitingState until resetLiveFlags sets it again.
        if (isBarrageOn) {
            isBarrageOn = false
            // Stops the tick, countdown and barrage-hide callbacks so none of them fire over the
            // end screen.
            mainHandler?.removeCallbacks(liveTickTask)
            countdownHandler.removeCallbacks(countdownTask)
            barrageHandler.removeCallbacks(hideBarrageTask)
            clearEnterOrLeftText2Layout()
            findViewByIdCached<RelativeLayout>(R.id.live_end)!!.visibility = View.VISIBLE

            if (screen == 0) {
                // hasplayback "0" means a playback is being generated. Any other value, including
                // null, shows that there is no playback.
                if ("0" == course?.hasplayback) {
                    findViewByIdCached<BorderTextView>(R.id.exit_btn)!!.setText("回放生成中，大约需要半小时")
                } else {
                    findViewByIdCached<BorderTextView>(R.id.exit_btn)!!.setText("本课程无回放")
                }
                findViewByIdCached<BorderTextView>(R.id.exit_btn)!!.setContentColorResource("#36373d")
            } else {
                findViewByIdCached<BorderTextView>(R.id.exit_btn)!!.setText("退出全屏")
                findViewByIdCached<BorderTextView>(R.id.exit_btn)!!.setContentColorResource("#fc8864")
            }
        } else {
            showWaitingState()
        }
    }

    /**
     * Setting isBarrageOn to true makes the next onLiveEnded show the end screen.
     */
    fun resetLiveFlags() {
        isFullScreen = false
        isBarrageOn = true
    }

    fun onFirstDialogDismiss(di: DialogInterface?) {
        // 初始化
        initPlayback()
    }

    fun onSecondDialogDismiss(di: DialogInterface?) {
        // 初始化
        initPlayback()
    }

    fun onThirdDialogDismiss(di: DialogInterface?) {
        // 初始化
        initPlayback()
    }

    fun retryAfterDismiss() {
        // 开始播放
        startPlayer()
    }

    fun hideDataTrafficTip() {
        findViewByIdCached<BorderTextView>(R.id.tv_datatrafic_tip)!!.visibility = View.GONE
    }

    override fun onReleaseResources() {
        super.onReleaseResources()
    }

    fun setCountDownText(text: String?) {
        // The safe call means a missing view makes this do nothing instead of throwing.
        val view: TextView? = findViewByIdCached<MyCountDownView>(R.id.try_countDown_fullscreen)
        view?.setText(text)
    }

    fun refreshLiveState() {
        startStatusTimer()
    }

    // 布局ID
    override fun getLayoutId(): Int {
        return R.layout.layout_std_with_videoplayer
    }

    /**
     * Runs on the Timer's own thread, not the main thread.
     */
    internal inner class RefreshTask : TimerTask() {
        override fun run() {
            scheduleStateCheck()
        }
    }

    /**
     * The TimerTask runs off the main thread, so the view change is posted to the main looper.
     */
    internal inner class HideShoppingTask : TimerTask() {
        override fun run() {
            Handler(Looper.getMainLooper()).post { findViewByIdCached<View>(R.id.layout_shopping)!!.visibility = View.GONE }
        }
    }

    private val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    // 缓存已找到的控件，找不到时不缓存
    fun <T : View> findViewByIdCached(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        @Suppress("UNCHECKED_CAST")
        return view as T?
    }

}
