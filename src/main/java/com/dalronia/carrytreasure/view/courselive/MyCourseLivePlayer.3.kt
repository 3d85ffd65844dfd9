package com.dalronia.carrytreasure.view.courselive

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MyCountDownView
import com.dalronia.carrytreasure.view.christmasview.HeartLayout
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Timer
import java.util.TimerTask
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.NetworkUtils
import unnamed.StringUtils2

class MyCourseLivePlayer : JzvdCoursePlayer{

    var playerContext: Context?= null
    var course:Course01?=null
    var barrageTimer: Timer? = null
    var hideShoppingTask: HideShoppingTask? = null
    var isPptFullScreen = false
    var pptParent: ViewGroup?=null
    var pptIndex = 0
    var pptIndex2= 0
    var inShowPpt = false
    var coverUrl: String? = ""
    var barrageEnabled = true
    var barrageMessages: MutableList<String>? = mutableListOf<String>()
    var mediaType: String = "video" // "video" or "audio"
    var isFirstPlay = true

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    /**
     * Marks the player as showing slides before any layout work, because applyFullscreenLayout and
     * applyNormalLayout read inShowPpt to decide whether to replay the slide toggle and place the
     * small video window.
     */
    fun showPpt(url: String?) {
        inShowPpt = true
        if ("1"==course?.screentype){
            findViewById<ImageView>(R.id.iv_live_ppt).visibility = VISIBLE
        }
        findViewById<BorderLinearLayout>(R.id.ll_ppt_layout).visibility = VISIBLE
        if (!StringUtils2.isEmptyOrNull(url)) {
            showPptPage(url)
            // In fullscreen mode the slide toggle is clicked right after the page is shown so the
            // fullscreen slide view picks it up; with an empty url neither the page nor the click
            // happens, but the containers below are still switched.
            if (1 == screen) {
                findViewById<ImageView>(R.id.iv_live_ppt).performClick()
            }
        }

        findViewById<RelativeLayout>(R.id.rl_ppt_nor).visibility = GONE
        findViewById<RelativeLayout>(R.id.rl_ppt_content).visibility = VISIBLE
        findViewById<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = GONE
        findViewById<FrameLayout>(R.id.rl_ppt_content_fullscreen).visibility = VISIBLE

    }

    override fun applyFullscreenLayout() {
        super.applyFullscreenLayout()
        val headImage = findViewById<CircleImageView>(R.id.headimage)
        val layoutParams1: RelativeLayout.LayoutParams =
            headImage.layoutParams as RelativeLayout.LayoutParams
        layoutParams1.width = DensityUtil.dpToPx(playerContext, 100f)
        layoutParams1.height = DensityUtil.dpToPx(playerContext, 100f)
        course?.let {
            ImageLoader.load(
                it.adminheadurl, R.drawable.user_card_head,
                DensityUtil.dpToPx(playerContext, 100f),
                DensityUtil.dpToPx(playerContext, 100f), headImage
            )
        }
        val dimension = playerContext?.resources?.getDimension(R.dimen.jz_start_button_w_h_fullscreen)
        // Throws if playerContext is null or has no resources, so playerContext must be set before
        // the player switches layout.
        setLoadingSize(dimension!!.toInt())
        findViewById<LinearLayout>(R.id.layout_top).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.ll_right_top).visibility = VISIBLE
        findViewById<BorderLinearLayout>(R.id.ll_ppt_layout).visibility = VISIBLE
        findViewById<View>(R.id.layout_bottom_fullscreen).visibility = VISIBLE
        findViewById<ImageView>(R.id.iv_barrage).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.ll_right).visibility = VISIBLE
        findViewById<RelativeLayout>(R.id.barrage_layout).visibility = VISIBLE
        findViewById<RelativeLayout>(R.id.layout_bottom).visibility = GONE
        // Resetting isFirstPlay on every entry to fullscreen makes the next playback behave as a
        // first play again.
        isFirstPlay = true
        findViewById<RelativeLayout>(R.id.rl_normalscreen).removeAllViews()
        findViewById<RelativeLayout>(R.id.rl_normalscreen).visibility = GONE
        if ("2"==course?.livetype){
            findViewById<TextView>(R.id.change_btn).visibility = VISIBLE
            findViewById<TextView>(R.id.change_btn).text = "退出全屏"
            findViewById<TextView>(R.id.change_btn).setCompoundDrawables(null, null, null,null)
        }
        var barrage_layout = findViewById<RelativeLayout>(R.id.barrage_layout)
        val layoutParams:RelativeLayout.LayoutParams = barrage_layout.layoutParams as RelativeLayout.LayoutParams
        // Zero is treated as the landscape-style branch: notch padding goes on the left, using the
        // status bar height, and the barrage bar is a fixed 300dp wide.
        if (JzvdCoursePlayer.fullscreenOrientation == 0) {
            var et_barrage = findViewById<TextView>(R.id.et_barrage)
            (et_barrage.layoutParams as RelativeLayout.LayoutParams).width = DensityUtil.dpToPx(playerContext, 190f)
            // The cast fails with an exception if playerContext is not a LiveCourseActivity, so
            // this layout depends on being hosted by that activity.
            if (ImmersionBar.hasNotchScreen(playerContext as LiveCourseActivity)) {
                findViewById<View>(R.id.layout_bottom_fullscreen)
                    .setPadding(NetworkUtils.statusBarHeight(playerContext), 0, 0, 0)
                findViewById<LinearLayout>(R.id.layout_top).setPadding(
                    NetworkUtils.statusBarHeight(playerContext), DensityUtil.dpToPx(playerContext, 20f), 0, 0
                )
            }
            layoutParams.width = DensityUtil.dpToPx(playerContext, 300f)
            // The trial banner is shown only when the viewer is neither a top VIP, a buyer nor
            // invited, and the course has a non-zero trial length; a null course also passes these
            // checks, since null differs from both "Y" and 0.
            if ("Y" != course?.ifTopVip && "Y" != course?.isbuy && "Y" != course?.ifInvited
                && course?.totalLivingTrySecs != 0 ) {
                findViewById<BorderLinearLayout>(R.id.bl_full_try).visibility = VISIBLE
                // A remaining trial time of zero means the trial has already run out, so the
                // countdown shows its finished text instead of counting.
                if (course?.livingTrySeconds==0) {
                    findViewById<MyCountDownView>(R.id.try_countDown_fullscreen).setText("试听结束")
                }
            } else {
                findViewById<BorderLinearLayout>(R.id.bl_full_try).visibility = GONE
            }
        } else {
            findViewById<BorderLinearLayout>(R.id.bl_full_try).visibility = GONE
            if (ImmersionBar.hasNotchScreen(playerContext as LiveCourseActivity)) {
                findViewById<View>(R.id.layout_bottom_fullscreen).setPadding(0, 0, 0, 0)
                findViewById<LinearLayout>(R.id.layout_top).setPadding(
                    0, NetworkUtils.statusBarHeight(playerContext), 0, 0
                )
            }
            // In the other orientation the barrage bar fills the screen width less a 30dp margin,
            // for example 1080px minus 90px at 3x density.
            layoutParams.width =  DensityUtil.screenWidth(playerContext)-DensityUtil.dpToPx(playerContext, 30f)
            var surface_container = findViewById<RelativeLayout>(R.id.surface_container)
            setTextureView(surface_container)
        }

        updateAudioBackground()
        // Clicking the slide toggle again restores the slide view that was showing before the
        // switch, since removing child views above cleared it.
        if (inShowPpt) {
            findViewById<ImageView>(R.id.iv_live_ppt).performClick()
        }

        // With barrages disabled, the input is hidden and the barrage toggle is clicked so its
        // state matches barrageEnabled after the layout change.
        if(!barrageEnabled){
            findViewById<TextView>(R.id.et_barrage).visibility = INVISIBLE
            findViewById<ImageView>(R.id.iv_barrage).performClick()
        }else{
            findViewById<TextView>(R.id.et_barrage).visibility = VISIBLE
        }
    }

    inner class HideShoppingTask : TimerTask() {
        override fun run() {
            // TimerTask.run executes on the Timer's background thread; view visibility must be
            // changed on the main thread, so the hide is posted to the main looper.
            Handler(Looper.getMainLooper()).post {
                hideShoppingLayout()
            }
        }

        private fun hideShoppingLayout() {
            findViewById<View>(R.id.layout_shopping).visibility = GONE
        }
    }

    fun cancelShoppingTimer() {
        // Cancelling the Timer also drops any task still waiting on it, so a scheduled hide will
        // not fire after this call.
        barrageTimer?.cancel()
        barrageTimer = null
    }

    /** Hides the shopping layout after [time] seconds. */
    fun scheduleShoppingHide(time: Long) {
        // Each call replaces barrageTimer with a new Timer without cancelling the previous one, so
        // a timer already scheduled keeps running and can still hide the layout; call
        // cancelShoppingTimer first to keep only one pending hide.
        barrageTimer = Timer()
        hideShoppingTask = HideShoppingTask()
        // The delay argument is in milliseconds, so seconds are scaled by 1000: a time of 5 hides
        // the layout after 5000 ms.
        barrageTimer?.schedule(hideShoppingTask, time * 1000)
    }

    override fun applyNormalLayout() {
        super.applyNormalLayout()
        // parseColor of "#ff000000" gives opaque black as the background behind the video in
        // normal layout.
        setBackgroundColor(Color.parseColor("#ff000000"))
        findViewById<LinearLayout>(R.id.layout_top).visibility = GONE
        (playerContext as? LiveCourseActivity)?.setTopViewDismiss(0)
        val headImage = findViewById<CircleImageView>(R.id.headimage)
        val layoutParams1: RelativeLayout.LayoutParams =
            headImage.layoutParams as RelativeLayout.LayoutParams
        layoutParams1.width = DensityUtil.dpToPx(playerContext, 60f)
        layoutParams1.height = DensityUtil.dpToPx(playerContext, 60f)
        if (course != null) {
            ImageLoader.load(
                course!!.adminheadurl, R.drawable.user_card_head,
                DensityUtil.dpToPx(playerContext, 60f),
                DensityUtil.dpToPx(playerContext, 60f), headImage
            )
        }
        findViewById<LinearLayout>(R.id.ll_audio_back).visibility = GONE
        if ("2"==course?.livetype){
            findViewById<TextView>(R.id.change_btn).visibility = GONE
        }
        val dimension = playerContext?.resources?.getDimension(R.dimen.jz_start_button_w_h_normal)
        setLoadingSize(dimension!!.toInt())
        findViewById<View>(R.id.layout_bottom_fullscreen).visibility = GONE
        findViewById<BorderLinearLayout>(R.id.bl_full_try).visibility = GONE
        findViewById<ImageView>(R.id.iv_barrage).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.ll_right).visibility = VISIBLE
        findViewById<HeartLayout>(R.id.christmasView).clearAnimation()
        findViewById<RelativeLayout>(R.id.layout_bottom).visibility = VISIBLE
        // When the slide fullscreen container was visible, a live type of "1" also needs the video
        // texture moved back from rl_fullscreen into surface_container before that container is
        // cleared.
        if ( findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility == VISIBLE) {
            findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = GONE
            if ("1"==course?.livetype){
                findViewById<RelativeLayout>(R.id.rl_fullscreen).removeAllViews()
                findViewById<RelativeLayout>(R.id.rl_fullscreen).visibility = GONE

                var surface_container = findViewById<RelativeLayout>(R.id.surface_container)
                setTextureView(surface_container)
            }

        }
        findViewById<RelativeLayout>(R.id.rl_fullscreen).removeAllViews()
        findViewById<RelativeLayout>(R.id.rl_fullscreen).visibility = GONE
        if ( findViewById<RelativeLayout>(R.id.rl_ppt).visibility == VISIBLE) {
            findViewById<RelativeLayout>(R.id.rl_ppt).visibility = GONE
        }
        // Undoes the slide fullscreen: the rotation is reset, the slide view gets a 200dp high
        // normal size and is put back into pptParent at its saved index pptIndex, so pptParent and
        // pptIndex must have been saved when the view was taken out.
        if (isPptFullScreen) {
            isPptFullScreen = false
            findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).visibility = GONE
            findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).removeAllViews()
            findViewById<RelativeLayout>(R.id.rl_ppt).rotation = 0f
            findViewById<RelativeLayout>(R.id.rl_ppt).layoutParams = LinearLayout.LayoutParams(DensityUtil.screenWidth(playerContext), DensityUtil.dpToPx(playerContext,200f))
            pptParent?.addView(findViewById<RelativeLayout>(R.id.rl_ppt), pptIndex)
            findViewById<ImageView>(R.id.iv_ppt_full).setImageResource(R.mipmap.courselive_ppt_fangda)
            (findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams).width = DensityUtil.screenWidth(playerContext)
            (findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams).height = DensityUtil.dpToPx(playerContext,200f)
            (findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams).width = DensityUtil.screenWidth(playerContext)
            (findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams).height = DensityUtil.dpToPx(playerContext,200f)+DensityUtil.dpToPx(playerContext,5f)

        }

        // With no audio, standard or high definition video url, the button text depends on
        // hasplayback: "0" means a playback is still being generated, any other value means there
        // is no playback.
        if (StringUtils2.isEmptyOrNull(course?.audiourl) && StringUtils2.isEmptyOrNull(course?.videourlsd) && StringUtils2.isEmptyOrNull(course?.videourlhd)){
            if ("0" == course?.hasplayback){
                findViewById<BorderTextView>(R.id.exit_btn).text = "回放生成中，大约需要半小时"
                findViewById<BorderTextView>(R.id.exit_btn).setContentColorResource("#36373d")
            }else{
                findViewById<BorderTextView>(R.id.exit_btn).text = "本课程无回放"
                findViewById<BorderTextView>(R.id.exit_btn).setContentColorResource("#36373d")
            }
        }else{
            findViewById<BorderTextView>(R.id.exit_btn).text = "看回放"
        }
        val layoutParams: FrameLayout.LayoutParams = findViewById<RelativeLayout>(R.id.rl_normalscreen).layoutParams as FrameLayout.LayoutParams

        if ("2" == coverUrl) {
            if (inShowPpt){
                findViewById<RelativeLayout>(R.id.rl_normalscreen).visibility = VISIBLE
                layoutParams.width = DensityUtil.screenWidth(playerContext)
                // The cover height keeps a ratio of 0.61 to the screen width, for example 1080px
                // wide gives 658px high.
                layoutParams.height = (DensityUtil.screenWidth(playerContext)*0.61).toInt()
                layoutParams.bottomMargin = 0
                // get throws if pptIndex2 is outside barrageMessages, so the index must stay
                // within the list while slides are showing; a null list passes null instead.
                addCoverImage(findViewById(R.id.rl_normalscreen), DensityUtil.screenWidth(playerContext), (DensityUtil.screenWidth(playerContext)*0.61).toInt(), barrageMessages?.get(pptIndex2))
            }else{
                findViewById<RelativeLayout>(R.id.rl_normalscreen).visibility = GONE
            }
        }else if ("audio" == mediaType) {
            findViewById<RelativeLayout>(R.id.rl_normalscreen).visibility = GONE
        } else {
            if (inShowPpt){
                findViewById<RelativeLayout>(R.id.rl_normalscreen).visibility = VISIBLE
                layoutParams.width = DensityUtil.dpToPx(playerContext, 110f)
                layoutParams.height = DensityUtil.dpToPx(playerContext, 70f)
                layoutParams.bottomMargin = DensityUtil.dpToPx(playerContext, 45f)
                // For video the full-size cover goes into surface_container while the texture is
                // moved into the small 110x70dp window 45dp from the bottom, so the slides take
                // the main area.
                addCoverImage(findViewById(R.id.surface_container),DensityUtil.screenWidth(playerContext), (DensityUtil.screenWidth(playerContext)*0.61).toInt(), barrageMessages?.get(pptIndex2))
                var rl_normalscreen = findViewById<RelativeLayout>(R.id.rl_normalscreen)
                setTextureView(rl_normalscreen)
            }else{
                findViewById<RelativeLayout>(R.id.rl_normalscreen).visibility = GONE
            }
        }


    }

}
