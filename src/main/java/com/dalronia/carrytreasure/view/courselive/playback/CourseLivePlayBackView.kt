package com.dalronia.carrytreasure.view.courselive.playback

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.adapter.version5.SpeedAdapter
import com.dalronia.carrytreasure.bean.version5.PPTList
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import java.util.ArrayDeque
import java.util.Timer
import java.util.TimerTask
import org.jetbrains.anko.startActivity
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.PlayBackHelper

class CourseLivePlayBackView(context: Context) : Jzvd(context) {

    inner class HideTimerTask : TimerTask() {
        override fun run() {
            scheduleHide()
        }
    }

    private var playBackHelper: PlayBackHelper? = null
    private var controlsLocked = false
    private var evaluateHandler: Handler? = null
    private var isLiveMode = false
    private var startPlayTime = 0L
    private var playedTime = 0L
    private var autoShowPpt = false
    private var savedSurface: SurfaceTexture? = null
    private var mContext: Context? = null
    private var dismissTimer: Timer? = null
    private var dismissTask: HideTimerTask? = null
    private var progressDialog: Dialog? = null
    private var volumeDialog: Dialog? = null
    private var brightnessDialog: Dialog? = null
    private var dialogProgressBar: ProgressBar? = null
    private var volumeProgressBar: ProgressBar? = null
    private var brightnessProgressBar: ProgressBar? = null
    private var seekTimeText: TextView? = null
    private var progressIcon: ImageView? = null
    private var totalTimeText: TextView? = null
    private var volumeText: TextView? = null
    private var brightnessText: TextView? = null
    private var volumeIcon: ImageView? = null
    private var lastClickTime = 0L
    private var speedMenu: SpeedMenuPop? = null
    private var speedAdapter: SpeedAdapter? = null
    private var selectedIndex = 0
    private var timerHandler: Handler? = null
    private var isPrepared = false
    private var course: Course01? = null
    private var pageIndex = 0
    private var currentIndex = 0
    private var pptFullscreen = false
    private var parentGroup: ViewGroup? = null
    private var parentIndex = 0
    /**
     * Playback speed choices. speedIndex 1 selects 1.0x as the default.
     */
    private var speedList: List<Float> = listOf(0.7f, 1.0f, 1.2f, 1.5f, 2.0f)
    private var speedIndex = 1
    private var clickInterval = 200L
    private var pendingTasks = ArrayDeque<Runnable>()
    private var mediaType: String? = "video"
    private var pptImages: List<String>? = ArrayList()
    private var pptList: List<PPTList>? = ArrayList()
    private var buyInfoList: List<StudyBuyInfo>? = ArrayList()
    private var playType: String? = "video"
    private var courseTitle: String? = ""
    private var coverUrl: String? = ""
    var fullscreenReset = true
    private var setting = true
    private var evaluateFlag = "N"

    // Marks the course as evaluated and hides the evaluate prompt.
    private var evaluateRunnable = object : Runnable {
        override fun run() {
            AppCacheStore.saveEvaluated(course?.courseroomid)
            findViewById<View>(R.id.livecourse_evaluate)?.visibility = View.GONE
            evaluateFlag = "Y"
            // After the evaluate prompt is hidden, any further pending run of this runnable is
            // cancelled so it fires at most once per posting.
            evaluateHandler?.removeCallbacks(this)
        }
    }
    private var platform: String? = ""

    // Counts play time once a second while the video is playing.
    private val playTimeRunnable: Runnable = object : Runnable {
        override fun run() {
            // Play time is counted only when state is 5. The runnable reposts itself every 1000 ms
            // until its callbacks are removed from timerHandler.
            if (state == 5) {
                AppCacheStore.increasePlayTime()
            }
            timerHandler?.postDelayed(this, 1000L)
        }
    }

    // Shows the PPT slide that belongs to the given play position.
    private fun setPPT(position: Long) {
        val ppts = pptList ?: return
        if (ppts.size <= 0) {
            return
        }
        if (!autoShowPpt) {
            return
        }
        for (index in ppts.indices) {
            val ppt = ppts[index]
            // Slide times are in seconds while the position is in milliseconds, so the position is
            // divided by 1000 first. The first slide whose time is at or after the position is
            // chosen. For example, at 125400 ms the position becomes 125 s, and a slide with time
            // 130 wins over one with time 120. A slide with a null time throws here.
            if (ppt.time?.toLong()!! >= position / 1000) {
                val currentUrl = ppt.picurl
                for (index2 in pptImages?.indices!!) {
                    if (currentUrl == pptImages?.get(index2)) {
                        currentIndex = index2
                        if (screen == 0) {
                            controlsLocked = false
                            // This return comes before any layout work, so the small window is
                            // rebuilt only when the matched slide differs from the page already
                            // shown.
                            if (pageIndex == index2) {
                                return
                            }
                            findViewById<View>(R.id.rl_normalscreen).visibility = View.VISIBLE
                            val layoutParams = findViewById<View>(R.id.rl_normalscreen).layoutParams as FrameLayout.LayoutParams
                            // For livetype "2", the slide fills the screen width at 61% of that
                            // width in height. For example, a 1080 px wide screen gives a 1080 x
                            // 658 box. Other live types use a small 110 x 70 dp corner box
                            // instead.
                            if ("2" == course?.livetype) {
                                layoutParams.width = DensityUtil.getScreenWidth(mContext)
                                layoutParams.height = (DensityUtil.getScreenWidth(mContext) * 0.61).toInt()
                                layoutParams.bottomMargin = 0
                                showCoverImage(findViewById(R.id.rl_normalscreen), DensityUtil.getScreenWidth(mContext), (DensityUtil.getScreenWidth(mContext) * 0.61).toInt(), currentUrl)
                            } else {
                                layoutParams.width = DensityUtil.dp2px(mContext, 110f)
                                layoutParams.height = DensityUtil.dp2px(mContext, 70f)
                                layoutParams.bottomMargin = DensityUtil.dp2px(mContext, 45f)
                                // Audio playback has nothing to show in the corner box, so the box
                                // is hidden rather than given the texture view.
                                if ("audio" == playType) {
                                    findViewById<View>(R.id.rl_normalscreen).visibility = View.GONE
                                } else if (fullscreenReset) {
                                    showCoverImage(findViewById(R.id.surface_container), DensityUtil.getScreenWidth(mContext), (DensityUtil.getScreenWidth(mContext) * 0.61).toInt(), currentUrl)
                                    setTextureView(findViewById(R.id.rl_normalscreen))
                                } else {
                                    showCoverImage(findViewById(R.id.rl_normalscreen), DensityUtil.dp2px(mContext, 110f), DensityUtil.dp2px(mContext, 70f), currentUrl)
                                    setTextureView(findViewById(R.id.surface_container))
                                }
                            }
                        }
                        // While controlsLocked is set, the pagers are not moved, so a page the
                        // user chose stays put. The lock is released only once playback reaches
                        // that same page again, and then the "current" marker is shown.
                        if (controlsLocked) {
                            if (pageIndex == index2) {
                                controlsLocked = false
                                if (Jzvd.pptScreenType == 0) {
                                    val find = findViewById<BorderTextView>(R.id.ppt_index)
                                    // The label is 1-based. For example, index2 = 2 of 10 images
                                    // reads "3/10 当前演示".
                                    find.text = (index2 + 1).toString() + "/" + pptImages?.size?.toString() + " 当前演示"
                                } else {
                                    findViewById<View>(R.id.iv_ppt_current).visibility = View.VISIBLE
                                }
                            }
                            return
                        }
                        if (pageIndex == index2) {
                            return
                        }
                        // Both pagers are moved without animation so the normal and fullscreen
                        // views stay on the same slide.
                        findViewById<ViewPager2>(R.id.ppt_viewpager).setCurrentItem(index2, false)
                        findViewById<ViewPager2>(R.id.viewpager_fullScreen).setCurrentItem(index2, false)
                        if (Jzvd.pptScreenType == 0) {
                            val find2 = findViewById<BorderTextView>(R.id.ppt_index)
                            find2.text = (index2 + 1).toString() + "/" + pptImages?.size?.toString() + " 当前演示"
                            // The 170 x 94 dp slide thumbnail in rl_fullscreen is replaced only
                            // while the fullscreen PPT panel is hidden.
                            if (findViewById<View>(R.id.rl_ppt_fullscreen).visibility == View.GONE) {
                                val ppt = ImageView(mContext)
                                ppt.scaleType = ImageView.ScaleType.CENTER_CROP
                                ppt.layoutParams = FrameLayout.LayoutParams(
                                        DensityUtil.dp2px(mContext, 170f),
                                        DensityUtil.dp2px(mContext, 94f)
                                )
                                ImageLoader.loadImage(pptImages?.get(index2), R.drawable.newbanner_default, DensityUtil.dp2px(mContext, 170f), DensityUtil.dp2px(mContext, 94f), ppt)
                                findViewById<FrameLayout>(R.id.rl_fullscreen).removeAllViews()
                                findViewById<FrameLayout>(R.id.rl_fullscreen).addView(ppt)
                            }
                            return
                        }
                        findViewById<View>(R.id.iv_ppt_current).visibility = View.VISIBLE
                        findViewById<BorderTextView>(R.id.pptnum).text = (index2 + 1).toString() + "/" + pptImages?.size?.toString()
                        return
                    }
                }
                // Only the first slide that passes the time test is used. If its picture is not
                // found in pptImages, the method stops without trying later slides.
                return
            }
        }
    }

    /**
     * A view can have only one parent. The texture view is first taken out of its current parent,
     * and that parent's other children are removed too, before it is added to the new frame at
     * full size.
     */
    private fun setTextureView(layout: FrameLayout) {
        if (textureView.parent != null) {
            val parent = textureView.parent
            (parent as ViewGroup).removeAllViews()
        }
        layout.removeAllViews()
        layout.addView(textureView, FrameLayout.LayoutParams(-1, -1, Gravity.CENTER))
    }

    companion object {
        @JvmStatic
        fun resumeIfIdle(view: CourseLivePlayBackView) = with(view) {
            // Controls are refreshed only when the user is not dragging the progress bar or
            // changing position, so an automatic refresh cannot undo a gesture that is in
            // progress.
            if (!touchingProgressBar && !changingPosition) {
                refreshControls()
            }
        }

        @JvmStatic
        fun onFreeTakeClick(playBackView: CourseLivePlayBackView, view: View) {
            // Fast repeated taps are dropped. This guard is at the top of every click handler so
            // one tap opens only one screen.
            if (ClickUtils.isFastClick()) {
                return
            }
            val ctx = playBackView.mContext
            // takeFree exists only on LiveCourseActivity. In any other host, the tap does nothing.
            if (ctx is LiveCourseActivity) {
                ctx.takeFree()
            }
        }

        @JvmStatic
        fun onVipBuyClick(playBackView: CourseLivePlayBackView, view: View) {
            if (ClickUtils.isFastClick()) {
                return
            }
            val course = playBackView.course
            val code: String
            // Old VIP or activity courses open the web VIP page with the user id and the course
            // room id. All other courses open VipActivity.
            if ("Y" == course?.ifOldVip || "Y" == course?.ifActivity) {
                val userId = AppCacheStore.getUserId()
                code = "${ApiConfig.getWebHost()}/iweb/topVip?userid=$userId&crid=${playBackView.course?.courseroomid}"
                val ctx = playBackView.mContext
                if (ctx != null) {
                    // Nothing opens when mContext is null.
                    ctx.startActivity<BBWebActivity>("url" to code, "title" to "h5page")
                }
            } else {
                val ctx = playBackView.mContext
                if (ctx != null) {
                    ctx.startActivity<VipActivity>(IntentKeys.COURSE_ROOM_ID to playBackView.course?.courseroomid)
                }
            }
        }

        @JvmStatic
        fun onInviteClick(playBackView: CourseLivePlayBackView, view: View) {
            if (ClickUtils.isFastClick()) {
                return
            }
            val ctx = playBackView.mContext
            if (ctx != null) {
                ctx.startActivity<BBWebActivity>("url" to playBackView.course?.inviteactivityurl, "title" to "h5page")
            }
        }

        @JvmStatic
        fun onFreeTakeBtnClick(playBackView: CourseLivePlayBackView, view: View) {
            if (ClickUtils.isFastClick()) {
                return
            }
            val ctx = playBackView.mContext
            if (ctx is LiveCourseActivity) {
                ctx.takeFree()
            }
        }

        @JvmStatic
        fun onVipBuyBtnClick(playBackView: CourseLivePlayBackView, view: View) {
            if (ClickUtils.isFastClick()) {
                return
            }
            val course = playBackView.course
            val code: String
            if ("Y" == course?.ifOldVip || "Y" == course?.ifActivity) {
                val userId = AppCacheStore.getUserId()
                code = "${ApiConfig.getWebHost()}/iweb/topVip?userid=$userId&crid=${playBackView.course?.courseroomid}"
                val ctx = playBackView.mContext
                if (ctx != null) {
                    ctx.startActivity<BBWebActivity>("url" to code, "title" to "h5page")
                }
            } else {
                val ctx = playBackView.mContext
                if (ctx != null) {
                    ctx.startActivity<VipActivity>(IntentKeys.COURSE_ROOM_ID to playBackView.course?.courseroomid)
                }
            }
        }

        @JvmStatic
        fun onInviteBtnClick(playBackView: CourseLivePlayBackView, view: View) {
            if (ClickUtils.isFastClick()) {
                return
            }
            val ctx = playBackView.mContext
            if (ctx != null) {
                ctx.startActivity<BBWebActivity>("url" to playBackView.course?.inviteactivityurl, "title" to "h5page")
            }
        }

        @JvmStatic
        fun onClarityItemClick(playBackView: CourseLivePlayBackView, clarityView: LinearLayout, view: View) {
            with(playBackView) {
                // The clicked clarity item carries its URL index as an Int tag. Any other tag type
                // throws here.
                val index: Int = view.tag as Int
                val dataSource = jzDataSource
                dataSource.currentUrlIndex = index
                // The new source is prepared from the current position, so changing clarity keeps
                // the playback position.
                prepareDataSource(dataSource, currentPositionWhenPlaying)
                findViewById<TextView>(R.id.clarity).text = jzDataSource.getCurrentKey().toString()
                val count = clarityView.childCount
                // This assumes the children of clarityView are TextViews in the same order as the
                // data source URLs. The selected one is coloured red and the rest white.
                for (i in 0 until count) {
                    if (i == jzDataSource.currentUrlIndex) {
                        (clarityView.getChildAt(i) as TextView).setTextColor(Color.parseColor("#fff85959"))
                    } else {
                        (clarityView.getChildAt(i) as TextView).setTextColor(Color.parseColor("#ffffff"))
                    }
                }
            }
        }

        @JvmStatic
        fun hideControlViews(playBackView: CourseLivePlayBackView) {
            with(playBackView) {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_top).visibility = View.GONE
                // The thin bottom progress bar stays visible when the controls hide, except when
                // screen is 2.
                if (screen != 2) {
                    findViewById<ProgressBar>(R.id.bottom_progress).visibility = View.VISIBLE
                }
                // On the normal screen (0), the host activity's top view is hidden as well.
                if (screen == 0) {
                    val ctx = mContext
                    if (ctx is LiveCourseActivity) {
                        ctx.setTopViewDismiss(View.GONE)
                    }
                }
            }
        }
    }
}
