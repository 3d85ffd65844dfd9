package com.dalronia.carrytreasure.view.courselive

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayDeque
import java.util.TimerTask
import unnamed.DensityUtils
import unnamed.ImageLoader2
import unnamed.UserUtil

/**
 * Player view for recorded course lessons; builds on Jzvd and reads its one-letter fields b (state
 * codes 1, 5, 6, 7, 8) and c (0 or 1) as the shown branches use them.
 */
class CourseLivePlayBackView(context: Context?) : Jzvd(context) {
    var course: Course01? = null
    var clickIntervalMs = 200L
    var lastClickTime = 0L
    /**
     * Holds at most the two newest delayed single-tap runnables, so a second tap can cancel both.
     */
    var pendingTasks = ArrayDeque<Runnable>()

    var playType = "video"

    /**
     * Listed in the order speedIndex counts; speedIndex 1 is the 1.0 entry.
     */
    var speedList:MutableList<Float> = mutableListOf(0.7f,1.0f,1.2F,1.5F,2F)
    var speedIndex:Int = 1

    var isNormalScreen = true
    inner class ProgressTimerTask : TimerTask() {
        override fun run() {
            hideControls()
        }
    }
    private fun setViewGone(view: View) {
        // Any tap on the surface first closes the recyclerLayout panel if it is open.
        if (findViewById<LinearLayout>(R.id.recyclerLayout).visibility == View.VISIBLE){
            findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.GONE
        }
        reserveSlotTwo()
        if (H) {
            val duration = getDuration()
            // Gives the percentage played, e.g. M = 30000 with a duration of 120000 gives 25. A
            // zero duration is treated as 1 to avoid dividing by zero.
            val progress = (M * 100 / (if (duration == 0L) 1L else duration)).toInt()
            findViewById<ProgressBar>(R.id.bottom_progress).progress = progress
        }
        // Delayed so that a double tap can cancel the single-tap handling
        Runnable {
            if (!isTouchEnabled && !isControlsVisible) {
                triggerTimerUpdate()
            }
        }.also { newRunnable ->
            view.postDelayed(newRunnable, (clickIntervalMs + 20))
            pendingTasks.add(newRunnable)
            // Drops the oldest entries so the queue never holds more than two runnables.
            while (pendingTasks.size > 2) {
                pendingTasks.pollFirst()
            }
        }

        val now = System.currentTimeMillis()
        // A second tap inside clickIntervalMs counts as a double tap. It removes every pending
        // single-tap runnable, then clicks both start buttons while b is 5 or 6.
        if (now - lastClickTime < clickIntervalMs) {
            pendingTasks.forEach { task ->
                view.removeCallbacks(task)
            }
            if (b == 5 || b == 6) {
                findViewById<ImageView>(R.id.start).performClick()
                findViewById<ImageView>(R.id.start_fullscreen).performClick()
            }
        }
        // Updated on every tap, so three quick taps count as two double taps in a row.
        lastClickTime = now
    }

    /**
     * Refreshes the overlay for the current state only while the bottom bar is showing; an
     * unlisted state leaves it unchanged.
     */
    private fun refreshBottomPanel() {
        when (b) {
            1 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    showHiddenLayout()
                }
            }
            6 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    showCoverOnlyLayout()
                }
            }
            5 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    showCoverLayout()
                }
            }

            7 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    showPausedLayout()
                }
            }
        }
    }

    /**
     * Chooses the overlay for c. For c = 1 the fullscreen bottom bar decides, or ll_layout when T2
     * is not 0; for c = 0 the normal bottom bar decides. Whether that bar is hidden picks the
     * playback or controls layout over the cover layout.
     */
    private fun updateBottomLayout() {

        when (c) {
            1 -> {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
                val isLiveHidden = (if (Jzvd.T2 == 0) {
                    findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).visibility
                } else {
                    findViewById<LinearLayout>(R.id.ll_layout).visibility
                }) != View.VISIBLE
                if (isLiveHidden){
                    // The clarity label is filled in only while the bar is hidden, so it is
                    // current before the bar appears.
                    findViewById<TextView>(R.id.clarity).text = jzDataSource.b().toString()
                }

                when (b) {
                    1 -> showHiddenLayout()
                    6 -> if (isLiveHidden) showPlaybackLayout() else showCoverOnlyLayout()
                    5 -> if (isLiveHidden) showControlsLayout() else showCoverLayout()
                }
            }
            0 -> {
                findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
                val isLiveHidden = findViewById<LinearLayout>(R.id.layout_bottom).visibility != View.VISIBLE
                if (isLiveHidden){
                    findViewById<TextView>(R.id.clarity).text = jzDataSource.b().toString()
                }
                when (b) {
                    1 -> showHiddenLayout()
                    6 ->{
                        if(isLiveHidden) showPlaybackLayout() else showCoverOnlyLayout()
                    }
                    5 -> if(isLiveHidden) showControlsLayout() else showCoverLayout()
                }
            }
        }
    }
    /**
     * The "video" and other play types differ in the c = 0 background and the back-view colour;
     * the other two branches are the same for both.
     */
    private fun updateAudioBackground(){
        if ("video" == playType){
            if (c == 0) {
                findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.courselive_normal_bg)
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
            } else if (Jzvd.T2 == 0) {
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.course_audio_bg)
            } else {
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_audio_back).setImageResource(R.mipmap.courselive_audio_bg)
            }
            findViewById<View>(R.id.view_audio_back).setBackgroundColor(Color.parseColor("#19191D"))
        }else{
            if (c == 0) {
                findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.course_audio_bg)
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
            } else if (Jzvd.T2 == 0) {
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.course_audio_bg)
            } else {
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_audio_back).setImageResource(R.mipmap.courselive_audio_bg)
            }
            findViewById<View>(R.id.view_audio_back).setBackgroundColor(Color.parseColor("#090808"))
        }
    }
    var lastPosition: Long = 0L
    var trialFinished = false
    var mContext: Context? = null
    /**
     * Ends the free trial. It stores tryMinutes as a millisecond position, e.g. 5 minutes gives
     * 300000, then seeks there and pauses.
     */
    private fun startTrialPlayback() {


        trialFinished = true
        // The !! throws if course or tryMinutes is null, so course must be set before this runs.
        val seekPosition = (course?.tryMinutes?.toInt()
            ?.times(60 * 1000))!!.toLong()
        l = seekPosition
        lastPosition = l
        h_3?.seekTo(l)

        // The progress key is the same for both saves; the first writes milliseconds and the
        // second whole seconds, e.g. 300000 and then 300.
        UserUtil.saveCourseProgress(mContext, "livecourseid:" + course?.courseroomid, l, "")
        UserUtil.saveCourseProgress(mContext, "livecourseid:" + course?.courseroomid, (l / 1000).toInt(), "")
        pausePlayback()
        if (mContext is LiveCourseActivity){
            (mContext as LiveCourseActivity).showTip("试听已结束，该直播课程仅畅学会员可学", "${if ("Y" == course?.onlyForTopVip) "N" else "Y"}")
        }
    }
    /**
     * Sets the start icons and which start button shows for state b. The c = 0 view uses start and
     * the c = 1 view uses start_fullscreen.
     */
    private fun updatePlayIcons() {
        when (b) {
            5 -> {
                findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.zanting_bottom)
                findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.zanting_bottom)
                if (c == 0){
                    findViewById<ImageView>(R.id.start).visibility = View.VISIBLE
                }else if (c == 1){
                    findViewById<ImageView>(R.id.start_fullscreen).visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
            }

            7 -> {
                findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.bofang_bottom)
                findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.bofang_bottom)
                findViewById<RelativeLayout>(R.id.layout_center).visibility = VISIBLE
            }
            8 -> {
                if (c == 0) {
                    findViewById<ImageView>(R.id.start).visibility = VISIBLE
                } else if (c == 1) {
                    findViewById<ImageView>(R.id.start_fullscreen).visibility = VISIBLE
                }
                findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
            }

            else -> {
                findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.bofang_bottom)
                findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.bofang_bottom)
                findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
            }
        }
    }
    override fun A() {
        super.A()
        // Both bars are cleared after the base reset so a reused view does not show the last
        // lesson's progress.
        findViewById<ProgressBar>(R.id.bottom_progress).progress = 0
        findViewById<ProgressBar>(R.id.bottom_progress).secondaryProgress = 0
    }
    var pptPictures:MutableList<String>? = ArrayList()
    /**
     * Switches to the fullscreen layout, then applies the image, icons, speed label, background
     * and PPT layout on top of what the base class sets up.
     */
    override fun B() {
        super.B()
        findViewById<CircleImageView>(R.id.headimage).layoutParams.apply {
            this as RelativeLayout.LayoutParams
            width = DensityUtils.dpToPx(mContext,100f)
            height = DensityUtils.dpToPx(mContext,100f)
        }
        if (course != null){
            ImageLoader2.loadImage(mContext, course?.adminheadurl, R.drawable.user_card_head,DensityUtils.dpToPx(mContext,100f),DensityUtils.dpToPx(mContext,100f), findViewById<CircleImageView>(R.id.headimage))
        }

        // The !! throws when mContext is null, so mContext must be assigned before this runs.
        setLoadingSize(mContext?.resources?.getDimension(R.dimen.jz_start_button_w_h_fullscreen)!!.toInt())

        findViewById<RelativeLayout>(R.id.layout_top).visibility = VISIBLE
        findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE

        isNormalScreen = true
        // The normal-screen container is emptied and hidden so the fullscreen layout is the only
        // one shown.
        findViewById<FrameLayout>(R.id.rl_normalscreen).removeAllViews()
        findViewById<FrameLayout>(R.id.rl_normalscreen).visibility = View.GONE
        findViewById<ImageView>(R.id.fullscreen).setImageResource(R.mipmap.suofang)
        if (b == 5) {
            findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.zanting_bottom)
            findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.zanting_bottom)
        }else{
            findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.bofang_bottom)
            findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.bofang_bottom)
        }

        val videoSpeed= UserUtil.getPlaybackSpeed(mContext)
        // indexOf returns -1 when the saved speed is not in speedList, and that -1 is stored in
        // jzDataSource.f[0] unchanged.
        speedIndex = speedList.indexOf(videoSpeed)
        if(jzDataSource.f == null){
            // arrayOf(2) makes a one-element array holding 2, so index 0 exists when it is written
            // next.
            jzDataSource.f = arrayOf(2)
        }
        jzDataSource.f[0] = speedIndex
        findViewById<TextView>(R.id.tv_speed).text = videoSpeed.toString() + "X"
        findViewById<BorderTextView>(R.id.tv_speed_fullscreen).text = videoSpeed.toString() + "X"
        findViewById<TextView>(R.id.tv_playback_live).text = "退出全屏"
        findViewById<TextView>(R.id.change_btn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.change_btn).text = "退出全屏"
        //根据是否是音频隐藏或者显示背景
        updateAudioBackground()
        //是否有配图ppt，如果是横屏全屏的话都切换一下
        if (pptPictures!=null && pptPictures!!.size>0){
            if (Jzvd.T2 == 0){
                findViewById<RelativeLayout>(R.id.layout_center).setBackgroundResource(R.mipmap.courselive_landbg_full )
                findViewById<LinearLayout>(R.id.ll_portrait).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_ppt_landfull).visibility = VISIBLE
                findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).setBackgroundColor(Color.parseColor("#66000000"))
                findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).setPadding(0,DensityUtils.dpToPx(mContext,10f),0,DensityUtils.dpToPx(mContext,20f))
                // The cast throws when mContext is not a LiveCourseActivity.
                if(ImmersionBar.hasNotchScreen(mContext as LiveCourseActivity)){
                    findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).setPadding(DensityUtils.getStatusBarHeight(mContext),DensityUtils.dpToPx(mContext,5f),0,DensityUtils.dpToPx(mContext,20f))
                    findViewById<RelativeLayout>(R.id.layout_top).setPadding(DensityUtils.getStatusBarHeight(mContext),DensityUtils.dpToPx(mContext,5f),0,0)
                }
            }else{
                findViewById<LinearLayout>(R.id.ll_portrait).visibility = VISIBLE
                findViewById<LinearLayout>(R.id.ll_center_bg).visibility = VISIBLE
                findViewById<ImageView>(R.id.iv_ppt).visibility = VISIBLE
                findViewById<ImageView>(R.id.iv_ppt_landfull).visibility = View.GONE
                findViewById<ImageView>(R.id.tv_shopping_bag_full).visibility = View.GONE
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.BOTTOM
                findViewById<LinearLayout>(R.id.recyclerLayout).layoutParams = layoutParams
                findViewById<RecyclerView>(R.id.right_recyclerView).layoutParams.apply {
                    this as LinearLayout.LayoutParams
                    width = DensityUtils.getScreenWidth(mContext)
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                if(ImmersionBar.hasNotchScreen(mContext as LiveCourseActivity)){
                    findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).setPadding(0,0,0,DensityUtils.dpToPx(mContext, 10f))
                    findViewById<RelativeLayout>(R.id.layout_top).setPadding(0,DensityUtils.getStatusBarHeight(mContext),0,0)
                }
                var surfContainer = findViewById<FrameLayout>(R.id.surface_container)
                // The texture view is attached again after the layout params change, and only on
                // this T2 ≠ 0 path.
                setTextureView(surfContainer)
            }
            // Clicking the visible PPT image for the current T2 opens the PPT view at once.
            if (Jzvd.T2 == 0){
                findViewById<ImageView>(R.id.iv_ppt_landfull).performClick()
            }else{
                findViewById<ImageView>(R.id.iv_ppt).performClick()
            }
        }else{
            findViewById<ImageView>(R.id.iv_ppt_landfull).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_ppt).visibility = View.GONE
        }
    }
}
