/*
 * Extends the Jzvd player to replay a recorded live course as video or audio, keep a pager of PPT
 * slides in step with the play position, gate playback behind purchase, VIP and trial rules, and
 * save progress. setData stores the Course01 that nearly every method reads. updateVipState then
 * either calls setupLivePlayback, which starts play, or shows a locked panel. While playing,
 * onProgress refreshes the time labels, calls setPPT, writes progress under "livecourseid:" plus
 * the room id, and checks whether the trial has run out. The single textureView is moved among
 * rl_normalscreen, surface_container and rl_fullscreen by setTextureView, and showCoverImage fills
 * whichever container is left with a slide image.
 */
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
import android.os.Bundle
import com.dalronia.carrytreasure.bean.version7.CourseComInfo
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import java.util.ArrayList
import org.json.JSONObject
import unnamed.AccountUtils
import unnamed.ActivityStack
import unnamed.JsonUtils
import unnamed.LogUtils
import unnamed.NetworkUtils
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import android.net.Uri
import android.os.Build
import android.os.Looper
import androidx.core.content.FileProvider
import com.dalronia.carrytreasure.view.BorderLinearLayout
import java.io.File
import unnamed.AppSettings
import unnamed.FileDirs
import unnamed.PlayStatsReporter
import unnamed.VideoData
import com.gyf.immersionbar.ImmersionBar
import android.app.Activity
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.jz_playback.view.*
import org.greenrobot.eventbus.EventBus
import unnamed.Checks
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import unnamed.MessageEvent
import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveFileActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.view.StarBarView
import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.DialogManager
import unnamed.Encoder
import unnamed.ItemClickListener
import unnamed.PlayProgressUploader
import unnamed.CourseShareDialog
import unnamed.ToastUtils
import unnamed.openUrl
import android.widget.SeekBar
import com.dalronia.carrytreasure.bean.version7.QualifyPlayPptModel
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.ImagePagerAdapter
import unnamed.JsonParser
import unnamed.PlaybackTouchListener
import androidx.recyclerview.widget.RecyclerView
import unnamed.RecyclerViewBinder

/**
 * Behaviour branches on the inherited integers screen and state and on the static
 * Jzvd.FULLSCREEN_ORIENTATION. Each method reacts only to the values it tests, and any other value
 * leaves the layout as it was. Both constructors forward to Jzvd, and init calls super.init before
 * it looks up any view.
 */
class CourseLivePlayBackView : Jzvd {

    /**
     * Runs on the java.util.Timer thread. scheduleHide only tests state and hands hideControls to
     * post(), so the view changes are queued on the view's own thread instead of being made from
     * the timer thread.
     */
    inner class HideTimerTask : TimerTask() {
        override fun run() {
            scheduleHide()
        }
    }

    private var playBackHelper: PlayBackHelper? = null
    /**
     * Set to true by the pager callbacks in setupPptPages when the user pages away from the slide
     * that matches playback. It is cleared again when the user returns to that slide, when a seek
     * bar drag ends, on completion, and by setPPT in screen 0. While it is true, setPPT leaves the
     * pager alone.
     */
    private var controlsLocked = false
    private var evaluateHandler: Handler? = null
    private var isLiveMode = false
    private var startPlayTime = 0L
    private var playedTime = 0L
    /**
     * Set to true in setData when course.inshowppt is non-empty, and cleared by
     * changeBackQuanPingAfter. setPPT does nothing while it is false. setScreenFullscreen and
     * setScreenNormal also read it to decide whether the slide takes the main area.
     */
    private var autoShowPpt = false
    private var savedSurface: SurfaceTexture? = null
    private var mContext: Context? = null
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
    /**
     * Nearly every access check and cache key reads this field, so setData has to run before
     * updateVipState, setupLivePlayback or onProgress. With a null course the keys become
     * "livecourseid:null", because the Kotlin template prints null as text.
     */
    private var course: Course01? = null
    /**
     * Index of the slide the pager currently shows. It is moved by the pager callbacks and by the
     * previous/next buttons, and it is read whenever a slide image is drawn into a container.
     */
    private var pageIndex = 0
    /**
     * Index in pptImages of the slide that setPPT matched to the play position. The pager
     * callbacks compare pageIndex against it to decide whether to show the "current" marker.
     */
    private var currentIndex = 0
    /**
     * Index into speedOptions. The default 1 selects 1.0f. It is mirrored into
     * jzDataSource.objects[0] every time it changes.
     */
    private var speedIndex = 1
    /**
     * Holds the delayed single-tap runnables. Only the two newest are kept, so that a second tap
     * inside doubleClickInterval can cancel them. Dropping an entry from the deque does not remove
     * its posted callback.
     */
    private var pendingTasks = ArrayDeque<Runnable>()
    /**
     * The kind of course set by setPlaySource, setPlayType or replayClick. playType tracks what is
     * loaded right now, and switchVideoAudio changes only playType.
     */
    private var mediaType: String? = "video"
    private var pptImages: List<String>? = ArrayList()
    private var pptList: List<PPTList>? = ArrayList()
    private var buyInfoList: List<StudyBuyInfo>? = ArrayList()
    /**
     * Either "video" or "audio". It decides which URL switchVideoAudio loads next, which
     * background updateAudioBackground draws, and whether the slide windows keep the video
     * surface.
     */
    private var playType: String? = "video"
    private var courseTitle: String? = ""
    private var coverUrl: String? = ""
    /**
     * When true, the small rl_normalscreen window holds the video and surface_container shows the
     * slide. When false, the two are swapped. setScreenFullscreen sets it back to true, and so
     * does completion in screen 0.
     */
    var fullscreenReset = true
    private var setting = true
    /**
     * Either "N" or "Y". Once it is "Y", onProgress stops raising the evaluate prompt.
     * submitEvaluate, onEvaluated, the close button and setScore can set it.
     */
    private var evaluateFlag = "N"

    // Marks the course as evaluated and hides the evaluate prompt.
    private var evaluateRunnable = object : Runnable {
        override fun run() {
            AppCacheStore.saveEvaluated(course?.courseroomid)
            findViewById<View>(R.id.livecourse_evaluate)?.visibility = View.GONE
            evaluateFlag = "Y"
            evaluateHandler?.removeCallbacks(this)
        }
    }
    private var platform: String? = ""

    // Counts play time once a second while the video is playing.
    private val playTimeRunnable: Runnable = object : Runnable {
        override fun run() {
            if (state == 5) {
                AppCacheStore.increasePlayTime()
            }
            timerHandler?.postDelayed(this, 1000L)
        }
    }

    // Shows the PPT slide that belongs to the given play position.
    private fun setPPT(position: Long) {
        // Does nothing for a null or empty switch list, or while autoShowPpt is false.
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
            // divided by 1000 first. A slide is chosen when it is the last one or the next slide's
            // time is after the position. For example, at 125400 ms the position becomes 125 s,
            // and a slide with time 120 wins over one with time 130. A null time throws here.
            if (index == ppts.size - 1 || ppts[index + 1].time?.toLong()!! > position / 1000) {
                // The chosen entry's picurl is matched by string equality against pptImages to get
                // the page index. If no image matches, the method returns without changing
                // anything.
                val currentUrl = ppt.picurl
                for (index2 in pptImages?.indices!!) {
                    if (currentUrl == pptImages?.get(index2)) {
                        currentIndex = index2
                        // In screen 0 this block does not always return. After resizing
                        // rl_normalscreen it falls through, and the code below then also moves
                        // both pagers to the matched slide.
                        if (screen == 0) {
                            controlsLocked = false
                            if (pageIndex == index2) {
                                return
                            }
                            findViewById<View>(R.id.rl_normalscreen).visibility = View.VISIBLE
                            val layoutParams = findViewById<View>(R.id.rl_normalscreen).layoutParams as FrameLayout.LayoutParams
                            // livetype "2" turns the small window into a full-width box whose
                            // height is 0.61 of the width, for example 1080 px wide gives 658 px
                            // tall. The slide is drawn there.
                            if ("2" == course?.livetype) {
                                layoutParams.width = DensityUtil.getScreenWidth(mContext)
                                layoutParams.height = (DensityUtil.getScreenWidth(mContext) * 0.61).toInt()
                                layoutParams.bottomMargin = 0
                                showCoverImage(findViewById(R.id.rl_normalscreen), DensityUtil.getScreenWidth(mContext), (DensityUtil.getScreenWidth(mContext) * 0.61).toInt(), currentUrl)
                            } else {
                                // For any other livetype the window is 110x70 dp, sitting 45 dp
                                // above the bottom. Audio hides it. Otherwise fullscreenReset
                                // decides which container gets the slide and which gets the video
                                // surface.
                                layoutParams.width = DensityUtil.dp2px(mContext, 110f)
                                layoutParams.height = DensityUtil.dp2px(mContext, 70f)
                                layoutParams.bottomMargin = DensityUtil.dp2px(mContext, 45f)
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
                        // While the user browses another slide, the pager is never moved. Only the
                        // "current" label or marker is refreshed, and only once the visible page
                        // matches the played slide again.
                        if (controlsLocked) {
                            if (pageIndex == index2) {
                                controlsLocked = false
                                if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                                    val find = findViewById<BorderTextView>(R.id.ppt_index)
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
                        // Both pagers are set without animation so that the normal and full-screen
                        // pagers stay on the same page.
                        findViewById<ViewPager2>(R.id.ppt_viewpager).setCurrentItem(index2, false)
                        findViewById<ViewPager2>(R.id.viewpager_fullScreen).setCurrentItem(index2, false)
                        if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                            val pptIndexView = findViewById<BorderTextView>(R.id.ppt_index)
                            pptIndexView.text = (index2 + 1).toString() + "/" + pptImages?.size?.toString() + " 当前演示"
                            // With orientation 0 and the slide panel hidden, a 170x94 dp thumbnail
                            // of the slide replaces the contents of rl_fullscreen.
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
                        // With any other orientation, the marker and the "n/total" counter are
                        // refreshed instead. For example, slide index 2 of 9 shows "3/9".
                        findViewById<View>(R.id.iv_ppt_current).visibility = View.VISIBLE
                        findViewById<BorderTextView>(R.id.pptnum).text = (index2 + 1).toString() + "/" + pptImages?.size?.toString()
                        return
                    }
                }
                return
            }
        }
    }

    /**
     * A view can have only one parent, so the texture view is detached before addView. Clearing
     * the old parent's children also drops any cover image that sat beside it, and clearing the
     * target drops one drawn there. For that reason callers draw the cover into the other
     * container.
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
        /**
         * Runs from the delayed single-tap task in onTouch. It refreshes the controls only when no
         * progress-bar drag and no position gesture is in progress.
         */
        @JvmStatic
        fun resumeIfIdle(view: CourseLivePlayBackView) = with(view) {
            if (!mTouchingProgressBar && !mChangePosition) {
                refreshControls()
            }
        }

        /**
         * Debounced with ClickUtils.isFastClick. It acts only when the hosting context is a
         * LiveCourseActivity.
         */
        @JvmStatic
        fun onFreeTakeClick(playBackView: CourseLivePlayBackView, view: View) {
            if (ClickUtils.isFastClick()) {
                return
            }
            val ctx = playBackView.mContext
            if (ctx is LiveCourseActivity) {
                ctx.takeFree()
            }
        }

        /**
         * Old VIP or activity members go to a web page whose URL is built from the web host, the
         * user id and the room id, for example host + "/iweb/topVip?userid=42&crid=7". Everyone
         * else gets VipActivity with the room id.
         */
        @JvmStatic
        fun onVipBuyClick(playBackView: CourseLivePlayBackView, view: View) {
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

        /**
         * Opens the course's inviteactivityurl in BBWebActivity. It does nothing if mContext is
         * null.
         */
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

        /**
         * Follows the same steps as onVipBuyClick. updateVipState attaches these Btn variants when
         * the course is not VIP-only, and the Click variants when it is.
         */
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

        /**
         * The tag on each item holds its index, set in showClarityDialog. The cast fails for any
         * other tag. The source is prepared again at the current position, then the selected child
         * is tinted #fff85959 and the rest white.
         */
        @JvmStatic
        fun onClarityItemClick(playBackView: CourseLivePlayBackView, clarityView: LinearLayout, view: View) {
            with(playBackView) {
                val index: Int = view.tag as Int
                val dataSource = jzDataSource
                dataSource.currentUrlIndex = index
                prepareDataSource(dataSource, currentPositionWhenPlaying)
                findViewById<TextView>(R.id.clarity).text = jzDataSource.getCurrentKey().toString()
                val count = clarityView.childCount
                for (i in 0 until count) {
                    if (i == jzDataSource.currentUrlIndex) {
                        (clarityView.getChildAt(i) as TextView).setTextColor(Color.parseColor("#fff85959"))
                    } else {
                        (clarityView.getChildAt(i) as TextView).setTextColor(Color.parseColor("#ffffff"))
                    }
                }
            }
        }

        /**
         * bottom_progress is shown for every screen value except 2. In screen 0 the host activity
         * is also asked to hide its top view.
         */
        @JvmStatic
        fun hideControlViews(playBackView: CourseLivePlayBackView) {
            with(playBackView) {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_top).visibility = View.GONE
                if (screen != 2) {
                    findViewById<ProgressBar>(R.id.bottom_progress).visibility = View.VISIBLE
                }
                if (screen == 0) {
                    val ctx = mContext
                    if (ctx is LiveCourseActivity) {
                        ctx.setTopViewDismiss(View.GONE)
                    }
                }
            }
        }
    }
    /**
     * Posts evaluateHideTask. It is created in init on the thread that calls init.
     */
    private var hideHandler: Handler? = null
    /**
     * The last known play position in milliseconds. onProgress, the seek gesture and showTrialEnd
     * write it, and checkTrialExpired compares it against the trial length.
     */
    private var playedMillis = 0L
    /**
     * Holds the total duration in whole seconds, taken from onProgress, for example 5400000 ms
     * gives 5400. It is formatted with formatSecondsColon for the cached course entry.
     */
    private var lastUpdateMs = 0L
    private var surfaceTexture: SurfaceTexture? = null
    private var delayHandler: Handler? = null
    /**
     * Two taps closer together than 200 ms count as a double tap. Single-tap work is delayed by
     * this value plus 20, which is 220 ms.
     */
    private var doubleClickInterval = 200L

    /**
     * firstPlay is reset so that the next onPrepared runs onFirstPrepared again. pollTask is
     * stopped, and then the slide containers are cleared for the current screen.
     */
    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        firstPlay = true
        controlsLocked = false
        delayHandler?.removeCallbacks(pollTask)
        if (screen == 0) {
            rl_normalscreen.removeAllViews()
            rl_normalscreen.visibility = View.GONE
            // 从父布局中移除 TextureView
            if (fullscreenReset) {
                if (textureView != null && textureView.parent != null) {
                    (textureView.parent as ViewGroup).removeAllViews()
                }
            } else {
                // When fullscreenReset was false, completion leaves the texture view where it is
                // and only restores the flag to true. The next slide layout then uses the default
                // arrangement.
                fullscreenReset = true
            }
        } else {
            // Outside screen 0 both full-screen containers are emptied. The texture view is
            // detached only when the landscape slide panel was visible.
            rl_fullscreen.removeAllViews()
            surface_container.removeAllViews()
            rl_fullscreen.visibility = View.GONE
            if (rl_ppt_fullscreen.visibility == View.VISIBLE) {
                // Unlike the normal-screen branch, textureView is not null-checked here.
                if (textureView.parent  != null) {
                    (textureView.parent as ViewGroup).removeAllViews()
                }
            }
        }
        showErrorControls()
        cancelTimers()
    }
    /**
     * Stops the per-second counter, shows the loading layout and resets firstPlay, so that a later
     * successful prepare counts as a first play again.
     */
    override fun onStateError() {
        super.onStateError()
        delayHandler?.removeCallbacks(pollTask)
        loading_layout.visibility = View.VISIBLE
        firstPlay = true
        AccountUtils.endPlay(mContext, "2")
    }
    override fun onStateNormal() {
        super.onStateNormal()
        showPlayControls()
        cancelProgressTimer()
        // Detaches any SurfaceTexture from the texture view so that the next prepare starts from a
        // fresh surface.
        if (textureView != null) textureView!!.setSurfaceTexture(null)
    }
    override fun onStatePause() {
        super.onStatePause()
        showPreparingControls()
        cancelTimers()
        delayHandler?.removeCallbacks(pollTask)
        // Stops the hide timers and the listen counter, so that neither keeps running while
        // paused.
        AccountUtils.pausePlay(mContext, -1, "2","","")
    }

    /**
     * i is the progress percent, l the position in ms and l1 the duration in ms. Nothing is saved
     * before the duration is known.
     */
    override fun onProgress(i: Int, l: Long, l1: Long) {
        super.onProgress(i, l, l1)
        if (l1 <= 0L) return
        // A zero percent leaves the three bars where they were instead of pulling them back to the
        // start.
        if (i != 0) {
            bottom_seek_progress_fullscreen.progress = i
            bottom_seek_progress.progress = i
            bottom_progress.progress = i
        }
        current_fullscreen.text = NetworkUtils.formatTime(l)
        total_fullscreen.text = NetworkUtils.formatTime(l1)
        current.text = NetworkUtils.formatTime(l)
        total.text = NetworkUtils.formatTime(l1)
        playedMillis = l
        // Keeps the duration in seconds for the cached course entry written below and in
        // shareLiveCourse.
        lastUpdateMs = l1 / 1000L
        // The slide follows every progress tick, subject to the guards inside setPPT.
        setPPT(l)
        val s = l/1000
        LogUtils.debug("myCourseJzvd","duration="+l1+"，position="+l+"，seconds = "+s+"，state = "+state+"，progress="+i)
        //评价功能
        if ("Y" == course?.isbuy || "Y" ==  course?.ifTopVip) {
            // Without aboutCourseroomid the value is fixed at 70, which passes the 60 test.
            // Otherwise the course speed is scaled by 100, so "0.65" gives 65 and passes, while
            // "0.5" gives 50 and does not.
            var totalSpeed = if (StringUtils.isEmptyOrNull(course?.aboutCourseroomid)) 70.0f else (course?.speed?.toFloat()!!*100)
            // The prompt also needs more than 50 percent progress. The check repeats on every tick
            // until evaluateFlag or the cached flag changes.
            if ("Y" != evaluateFlag && totalSpeed > 60.0f && i > 50) {
                val k = AppCacheStore.isEvaluatedFlag(course?.courseroomid)
                if (!k) {
                    val refreshEvent = RefreshEvent2(true, "showEvaluateTip")
                    EventBus.getDefault().post(refreshEvent)
                    // The RefreshEvent2 is posted in every screen mode, but the panel itself
                    // appears only in screen 1.
                    if (screen == 1) {
                        livecourse_evaluate?.visibility = View.VISIBLE
                        // The evaluate panel is shown only in fullscreen (screen == 1) and hidden
                        // again after 30 seconds.
                        hideHandler?.postDelayed(evaluateHideTask, 30000)
                    }
                }
            }
        }

        // Every tick overwrites the cached course entry, the position in ms and the listen time in
        // seconds under the same key.
        val prefixId = "livecourseid:" + course?.courseroomid
        AppCacheStore.saveLiveBean(prefixId, course?.shareimg, course?.title, course?.adminusername,
            StringUtils.formatSecondsColon(lastUpdateMs.toString()), 0)
        AppCacheStore.saveAudioProgress(prefixId,l,"")
        AppCacheStore.saveAudioListenTime(prefixId, s.toInt(),"")
        val interval = AppCacheStore.getIntervalTime()
        // Seconds since the position held in the inherited field seekToInAdvance, e.g. (65000 -
        // 5000) / 1000 = 60. With an interval of 30 the record syncs when the difference is a
        // multiple of 30. Because progress callbacks can skip or repeat a second, a sync may be
        // missed or sent twice.
        val deltaSec = ((l - this.seekToInAdvance) / 1000).toInt()
        // A zero interval turns the sync off, and second 0 never syncs.
        if (interval != 0 && s != 0L && deltaSec % interval == 0 ) {
            AccountUtils.syncPlayRecord(mContext, prefixId, "N",false,"","",-1)
        }
        // The trial check runs only in state 5. When it fires, showTrialEnd seeks back to the
        // trial limit.
        if (state == 5 && checkTrialExpired()) {
            showTrialEnd()
        }
    }

    /** 正在播放时暂停 */
    fun pauseIfPlaying() {
        // Tests state 5 before acting, so a call in any other state does nothing. stopPlayback
        // relies on that after copying state into curState.
        if (state == 5) {
            mediaInterface.pause()
            onStatePause()
        }
    }

    /** 暂停时继续播放 */
    fun resumePlayback() {
        // Acts only in state 6, mirroring pauseIfPlaying.
        if (state == 6) {
            mediaInterface.start()
            onStatePlaying()
        }
    }
    /**
     * Ends the session and closes the screen. When isAudio is true and playback was in state 5,
     * the course is handed to PlayService so that audio continues in the background.
     */
    fun stopPlayback(isAudio: Boolean) {
        isLiveMode = false
        firstPlay = false
        j2 = true
        AccountUtils.endPlay(mContext, "2")
        // The record sync passes 0 where onProgress passes -1.
        AccountUtils.syncPlayRecord(mContext, "livecourseid:" + course?.courseroomid, "N",false,"","",0)

        delayHandler?.removeCallbacks(pollTask)
        hideHandler?.removeCallbacks(evaluateHideTask)
        // state is read before pauseIfPlaying, because the pause changes it. The audio handoff
        // below depends on the state as it was before the pause.
        val curState = state
        pauseIfPlaying()
        // A user who has not bought the course, is not a top VIP and was not invited gets the
        // activity closed and the players released, with no handoff.
        if ("Y" != course?.isbuy && "Y" != course?.ifTopVip && "Y" != course?.ifInvited) {
            ActivityStack.finishActivity(mContext)
            AccountUtils.release(mContext)
            surfaceTexture = null
            Jzvd.releaseAllVideos()
            return
        }
        if (isAudio && curState == 5) {
            // The audio URL is preferred. Failing that the HD video URL is used, then the SD one.
            val playurl = if (StringUtils.isEmptyOrNull(course?.audiourl)) {
                if (StringUtils.isEmptyOrNull(course?.videourlhd)) course?.videourlsd else course?.videourlhd
            } else course?.audiourl
            val bd = Bundle()
            bd.putString("liveuid", "livecourseid:" + course?.courseroomid)
            bd.putString("trainid", "")
            bd.putString("memberid", "")
            bd.putString("url", playurl)
            bd.putString("coursename", course?.title)
            // The service is told to start from position 0 rather than from the current position.
            bd.putInt("position", 0)
            PlayService.sendAction(mContext!!, "action_start", bd)
        } else {
            // Without a handoff the activity is simply finished. Both paths then release the
            // players and drop the kept surface.
            ActivityStack.finishActivity(mContext)
        }
        AccountUtils.release(mContext)
        surfaceTexture = null
        Jzvd.releaseAllVideos()
    }
    /**
     * Handles a tap on a slide page in screen 1 with orientation 0, using the same single-tap and
     * double-tap scheme as the texture container in onTouch.
     */
    private fun setViewGone(view: View) {
        if (recyclerLayout.visibility == View.VISIBLE) {
            recyclerLayout.visibility = View.GONE
        }
        startHideTimer()
        if (mChangePosition) {
            val totalDuration = getDuration()
            // A zero duration is replaced by 1 to avoid division by zero. For example, a seek
            // target of 30000 in 120000 gives 25.
            val progress = ((mSeekTimePosition * 100) / if (totalDuration == 0L) 1L else totalDuration).toInt()
            bottom_progress.progress = progress
        }

        // The single-tap action runs only if no position or volume gesture started in the
        // meantime.
        val task = Runnable {
            if (mChangePosition || mChangeVolume) {
                return@Runnable
            }
            refreshControls()
        }

        view.postDelayed(task, doubleClickInterval + 20)
        // Only the two newest tasks stay cancellable. An older task already posted still runs.
        pendingTasks.add(task)
        while (pendingTasks.size > 2) {
            pendingTasks.pollFirst()
        }

        val now = System.currentTimeMillis()
        // lastClickTime is shared with the texture tap in onTouch, so a slide tap followed within
        // 200 ms by a video tap also counts as a double tap.
        if (now - lastClickTime < doubleClickInterval) {
            for (runnable in pendingTasks) {
                view.removeCallbacks(runnable)
            }
            // A double tap in state 5 or 6 cancels the pending single taps and clicks both start
            // and start_fullscreen.
            if (state == 5 || state == 6) {
                start.performClick()
                start_fullscreen.performClick()
            }
        }
        lastClickTime = now
    }
    /**
     * The arguments are, in order, the visibility of the top-right group, the bottom bar, an edge
     * value, the loading layout, the poster, bottom_progress and the retry layout. The
     * show*Controls methods pass fixed patterns of these.
     */
    fun setLayoutVisibility(
        topRightVis: Int,
        bottomVis: Int,
        edgeVis: Int,
        loadingVis: Int,
        posterVis: Int,
        progressVis: Int,
        errorVis: Int
    ) {
        // In screen 0 the view's own top bar stays hidden, and the host activity's top view is
        // shown in its place.
        if (screen == 0) {
            layout_top.visibility = View.GONE
            (mContext as? LiveCourseActivity)?.setTopViewDismiss(View.VISIBLE)
        } else {
            layout_top.visibility = View.VISIBLE
            right_layout.visibility = topRightVis
            // The PPT entry follows topRightVis only when slides exist. Otherwise it stays hidden.
            if (pptImages?.isNotEmpty() == true) {
                ll_ppt_layout.visibility = topRightVis
            } else {
                ll_ppt_layout.visibility = View.GONE
            }
        }
        // In state 7 every bottom bar is hidden and only the center background is chosen, by
        // screen and orientation. The bottom-bar arguments are ignored.
        if (state == 7) {
            layout_bottom.visibility = View.GONE
            layout_bottom_fullscreen.visibility = View.GONE
            ll_portrait.visibility = View.GONE
            ll_center_bg.visibility = View.GONE
            if (screen == 0) {
                layout_center.setBackgroundResource(R.mipmap.courselive_normal_bg)
            } else {
                if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                    layout_center.setBackgroundResource(R.mipmap.courselive_landbg_full)
                } else {
                    ll_center_bg.visibility = View.VISIBLE
                }
            }
        } else {
            // In screen 0 the activity's top view follows the bottom bar. For screen values other
            // than 0 and 1, the bottom bars are left unchanged.
            if (screen == 0) {
                layout_bottom.visibility = bottomVis
                layout_bottom_fullscreen.visibility = View.GONE
                ll_portrait.visibility = View.GONE
                (mContext as? LiveCourseActivity)?.setTopViewDismiss(bottomVis)
            } else if (screen == 1) {
                if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                    ll_portrait.visibility = View.GONE
                    layout_bottom_fullscreen.visibility = bottomVis
                    ll_ppt_btn.visibility = bottomVis
                } else {
                    ll_portrait.visibility = bottomVis
                    layout_bottom_fullscreen.visibility = View.VISIBLE
                    ll_layout.visibility = bottomVis
                }
                layout_bottom.visibility = View.GONE
            }
        }

        // These four are applied for every screen and state.
        bottom_progress.visibility = progressVis
        loading_layout.visibility = loadingVis
        poster.visibility = posterVis
        retry_layout.visibility = errorVis
    }

    /**
     * Reposts itself every 1000 ms on delayHandler and counts only in state 5. onPrepared and
     * onStatePlaying make sure only one chain is queued, and pause, error, completion, stop and
     * setPlaySource remove it.
     */
    private val pollTask: Runnable = object : Runnable {
        override fun run() {
            if (state == 5) {
                AppCacheStore.incrementListenDuration()
            }
            delayHandler?.postDelayed(this, 1_000)
        }
    }
    /**
     * Scheduled by startHideTimer 5000 ms after the last interaction, to hide the controls through
     * scheduleHide.
     */
    inner class ProgressTask : TimerTask() {
        override fun run() {
            scheduleHide()
        }
    }
    /**
     * Reset to true by completion and error, and set to false by stopPlayback and by the first
     * onPrepared. It ensures onFirstPrepared runs once per play.
     */
    private var firstPlay = true
    /**
     * The speed is saved in every state. In state 6 playback is resumed before the speed is set,
     * in state 5 only the speed changes, and in states 0 and 7 dismissControls is called instead.
     */
    fun applySpeed(index: Int, value: Float) {
        AppCacheStore.saveAudioSpeed(value)
        if (state == 6) {
            mediaInterface.start()
            onStatePlaying()
            mediaInterface.setSpeed(value)
            speedIndex = index
            // The chosen index is also stored in jzDataSource.objects[0] so it stays in step with
            // the local speedIndex.
            jzDataSource.objects[0] = index
            tv_speed.text = formatSpeed(value)
            tv_speed_fullscreen.text = formatSpeed(value)
        } else if (state == 5) {
            mediaInterface.setSpeed(value)
            speedIndex = index
            jzDataSource.objects[0] = index
            tv_speed.text = formatSpeed(value)
            tv_speed_fullscreen.text = formatSpeed(value)
        }  else if (state == 0 || state == 7) {
            dismissControls()
        }
    }
    /**
     * The request body always carries the user id and the score.
     */
    fun submitEvaluate(score:String) {
        val remarkObject = JSONObject()
        remarkObject.put(IntentKeys.USER_ID, AppCacheStore.getUserId())
        // Without aboutCourseroomid the room id is sent with type "1". Otherwise the same room id
        // goes under COURSE_ID with type "2", after an analytics event is logged.
        if (StringUtils.isEmptyOrNull(course?.aboutCourseroomid)) {
            remarkObject.put(IntentKeys.ROOM_ID, course?.courseroomid)
            remarkObject.put("type", "1")
        } else {
            ServerApi.logEvent(mContext, "7-3-1-7", course?.courseroomid, "")
            remarkObject.put(IntentKeys.COURSE_ID, course?.courseroomid)
            remarkObject.put("type", "2")
        }
        remarkObject.put("score", score)
        ServerApi.request("coursenew-04", mContext, remarkObject.toString(), object :
            ResponseCallback {
            override fun onSuccess(response: String?) {
                if (!StringUtils.isEmptyOrNull(response)) {
                    val commentInfo: CourseComInfo? = JsonUtils.parse(response, CourseComInfo::class.java)
                    // Only a response with status "0" counts as a success. The stars are then
                    // locked, the button hidden and the panel scheduled to close 5 s later,
                    // replacing any earlier scheduled close.
                    if (commentInfo != null && "0" == commentInfo.status) {
                        commentInfo.isscore = "Y"
                        evaluateFlag = "Y"
                        val refreshEvent = RefreshEvent2(true, "refreshQuickEvaluate")
                        refreshEvent.setData(commentInfo.coursescore)
                        EventBus.getDefault().post(refreshEvent)
                        tv_evaluate.text = "感谢你的评分"
                        sv_starQuickView.setIsTouch(false)
                        bt_evaluate.visibility = View.INVISIBLE
                        var thisHandler = hideHandler
                        thisHandler?.removeCallbacks(evaluateHideTask)
                        //5秒之后自动隐藏平价主题
                        thisHandler?.postDelayed(evaluateHideTask, 5000)
                    }
                }
            }

            // On failure nothing changes, so the button stays available for another try.
            override fun onFailure(errorRemark: String?) {}
        })
    }

    /**
     * 试听结束时置为 true
     */
    @JvmField
    var hasStarted = false

    /**
     * The seek-preview dialog, created lazily by showSeekProgress. showTrialEnd dismisses it
     * before seeking.
     */
    @JvmField
    var dialog: Dialog? = null

    /**
     * The video URL that switchVideoAudio and changeQuanPingAfter load when switching back from
     * audio.
     */
    @JvmField
    var currentUrl: String? = ""

    /**
     * The audio URL loaded when switching from video to audio.
     */
    @JvmField
    var audioUrl: String? = ""

    /**
     * Despite its name it holds the last URL passed to AppSettings.setCurrentPlayUrl.
     */
    @JvmField
    var lastRoomId: String? = ""

    override fun onStatePlaying() {
        PlayStatsReporter.reportStatus(mContext, "", "", -1, false)
        // The saved speed is applied before super.onStatePlaying, so that playback resumes at the
        // chosen rate.
        mediaInterface.setSpeed(AppSettings.getPlaySpeed())
        findViewById<RelativeLayout>(R.id.layout_center).visibility = View.GONE
        super.onStatePlaying()
        showLoadingControls()

        val view = this
        // Each entry into playing posts a new 5-second onDelayedStop call on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({ onDelayedStop(view) }, 5000)
        val handler = delayHandler
        // Starts the per-second counter only if it is not already queued, which avoids two chains
        // counting double.
        if (!(handler?.hasCallbacks(pollTask) as Boolean)) {
            delayHandler?.post(pollTask)
        }
    }

    /**
     * Picks the background and the backing colour from playType, screen and orientation. For
     * "video" only the screen 0 background and the colour #19191D differ from the audio path.
     */
    fun updateAudioBackground() {
        if ("video" == playType) {
            if (screen == 0) {
                findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.courselive_normal_bg)
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
            } else {
                if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                    findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.course_audio_bg)
                } else {
                    findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_audio_back).setImageResource(R.mipmap.courselive_audio_bg)
                }
            }
            // Video uses a lighter backing colour than the #090808 used for audio.
            findViewById<View>(R.id.view_audio_back).setBackgroundColor(Color.parseColor("#19191D"))
        } else {
            if (screen == 0) {
                findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.course_audio_bg)
                findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
            } else {
                if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                    findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.video_audio_bg_layout).setBackgroundResource(R.mipmap.course_audio_bg)
                } else {
                    findViewById<LinearLayout>(R.id.ll_audio_back).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_audio_back).setImageResource(R.mipmap.courselive_audio_bg)
                }
            }
            findViewById<View>(R.id.view_audio_back).setBackgroundColor(Color.parseColor("#090808"))
        }
    }

    override fun onPrepared() {
        super.onPrepared()
        handlePrepared()

        //统计播放
        val audiourl = if ("2" == course?.livetype) {
            course?.audiourl
        } else {
            course?.videourlsd
        }
        // livetype "2" looks up the saved record by the audio URL and other courses by the SD
        // video URL. An empty record marks this as a first play for reportPlay.
        val noRecord = StringUtils.isEmpty(AppSettings.getPlayRecord("livecourseid:${course?.courseroomid}", "", audiourl))
        PlayStatsReporter.reportPlay(mContext, "livecourseid:" + course?.courseroomid, "N", noRecord, "", "", -1)
        PlayStatsReporter.reportStatus(mContext, "", "", -1, false)
        // Removing before posting leaves exactly one counter chain, even when prepare runs
        // repeatedly.
        delayHandler?.removeCallbacks(pollTask)
        delayHandler?.post(pollTask)
        // onFirstPrepared runs only on the first prepare since the last completion or error.
        if (firstPlay) {
            firstPlay = false
            onFirstPrepared()
        }
    }

    /**
     * Builds a new ImageView each call, centred inside a #313135 background with black as the
     * placeholder. It replaces all children of the layout, which includes the texture view if it
     * was there.
     */
    fun showCoverImage(layout: FrameLayout, width: Int, height: Int, url: String?) {
        val imageView = ImageView(mContext)
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.setBackgroundColor(Color.parseColor("#313135"))
        imageView.layoutParams = RelativeLayout.LayoutParams(width, height)
        ImageLoader.loadImage(
            url,
            com.dalronia.saleshelper.R.color.black,
            width,
            height,
            imageView
        )
        layout.removeAllViews()
        layout.addView(imageView)
    }


    /**
     * Only ever shows an icon and never hides one. screentype "1" uses tv_shopping_bag, other
     * types use tv_shopping_bag_full, and goods plus screen 1 are required. setScreenNormal hides
     * both icons.
     */
    fun updateShoppingBagIcon() {
        if ("1" == course?.screentype) {
            if (buyInfoList?.isNotEmpty() == true) {
                if (screen == 1) {
                    findViewById<ImageView>(R.id.tv_shopping_bag).visibility = View.VISIBLE
                }
            }
        } else {
            if (buyInfoList?.isNotEmpty() == true) {
                if (screen == 1) {
                    findViewById<ImageView>(R.id.tv_shopping_bag_full).visibility = View.VISIBLE
                }
            }
        }
    }


    //初始化播放视频地址
    fun setPlaySource(
        mTypeArg: String?, //class 是video课程还是audio课程
        url: String?,
        url360p: String?,
        audiourlArg: String?,
        coverImg: String?,
        lineType: String?,
        position: Int
    ) {
        // The start position comes from the saved play position for this room before setUp runs,
        // and the background is refreshed at the end.
        mediaType = mTypeArg
        var uriMobile: Uri
        currentIndex = 0
        audioUrl = audiourlArg
        delayHandler?.removeCallbacks(pollTask)
        hideHandler?.removeCallbacks(evaluateHideTask)
        seekToInAdvance = AppSettings.getPlayPosition("livecourseid:${course?.courseroomid}", "")
        playType = mTypeArg
        if ("video" == mTypeArg) {
            // lineType "1" plays the main url with no stream switch. Any other value plays url360p
            // and shows the switch.
            if ("1" == lineType) {
                currentUrl = url
                findViewById<TextView>(R.id.tv_switch_stream).visibility = View.GONE
                findViewById<View>(R.id.switch_line).visibility = View.GONE
            } else {
                currentUrl = url360p
                findViewById<TextView>(R.id.tv_switch_stream).visibility = View.VISIBLE
                findViewById<View>(R.id.switch_line).visibility = View.VISIBLE
            }
            findViewById<RelativeLayout>(R.id.video_audio_bg_layout).visibility = View.GONE
            // Without an audio URL, the audio switch and its divider are hidden.
            if (StringUtils.isEmpty(audiourlArg)) {
                findViewById<View>(R.id.switch_line).visibility = View.GONE
                findViewById<TextView>(R.id.tv_switch_audio).visibility = View.GONE
            }
            var tempUrl = currentUrl
            //在这里判断是否有已下载的临时文件
            val fileName = StringUtils.buildFileName(tempUrl, mTypeArg)
            // A file with the name built from the URL and media type inside the user download
            // directory is played in place of the remote URL.
            val strSaveDir: String = FileDirs.ImageStore.getUserDownloadDirectory(mContext)
            val localPath = "$strSaveDir$fileName"
            if (File(localPath).exists()) {
                // From API level 24, Build.VERSION_CODES.N, the local file is wrapped in a content
                // URI through the app's FileProvider. Below that a file URI is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //探测N版本
                    uriMobile = FileProvider.getUriForFile(
                        mContext!!,
                        "com.dalronia.saleshelper.FileProvider",
                        File(localPath)
                    )
                } else {
                    uriMobile = Uri.fromFile(File(localPath))
                }
                tempUrl = uriMobile.toString()
                setUp(
                    VideoData(tempUrl, coverImg, course?.adminusername, course?.shareimg),
                    position
                )
            } else {
                setUp(
                    VideoData(tempUrl, coverImg, course?.adminusername, course?.shareimg),
                    position
                )
            }
            // The remote URL is recorded even when a local copy is played.
            lastRoomId = currentUrl
            AppSettings.setCurrentPlayUrl(lastRoomId)
        } else {
            // The audio branch hides the stream switch and shows a "<name>的语音直播" label built from
            // adminusername.
            findViewById<BorderLinearLayout>(R.id.ll_switch).visibility = View.GONE
            findViewById<TextView>(R.id.livename).visibility = View.VISIBLE
            findViewById<TextView>(R.id.livename).text = """${course?.adminusername}的语音直播"""
            findViewById<TextView>(R.id.change_btn).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.video_audio_bg_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.change_btn).setCompoundDrawables(null, null, null, null)
            var finalAudiourl = audioUrl
            val fileName = StringUtils.buildFileName(finalAudiourl, mTypeArg)
            val strSaveDir: String = FileDirs.ImageStore.getUserDownloadDirectory(mContext)
            val localPath = "$strSaveDir$fileName"
            if (File(localPath).exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //探测N版本
                    uriMobile = FileProvider.getUriForFile(
                        getContext()!!,
                        "com.dalronia.saleshelper.FileProvider",
                        File(
                            localPath
                        )
                    )
                } else {
                    uriMobile = Uri.fromFile(File(localPath))
                }
                finalAudiourl = uriMobile.toString()
                setUp(
                    VideoData(finalAudiourl, coverImg, course?.adminusername, course?.shareimg),
                    position
                )
            } else {
                // When no downloaded audio file exists, this branch sets up the audio URL passed
                // in.
                setUp(
                    VideoData(finalAudiourl, coverImg, course?.adminusername, course?.shareimg),
                    position
                )
            }
            // Records the audio URL passed in, not the local file URI.
            lastRoomId = audiourlArg
            AppSettings.setCurrentPlayUrl(lastRoomId)
        }
        updateAudioBackground()
    }

    /**
     * 试听结束时定位到试听时长并提示
     */
    fun showTrialEnd() {
        // Marks the trial as ended so that checkTrialExpired returns false from now on.
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
        hasStarted = true
        // The trial length in minutes becomes milliseconds, for example "3" gives 3*60*1000 =
        // 180000. The position is clamped there and saved both as ms and as seconds, here 180.
        seekToInAdvance = (course!!.tryMinutes!!.toInt() * 60 * 1000).toLong()
        playedMillis = seekToInAdvance
        mediaInterface.seekTo(seekToInAdvance)
        AppSettings.savePlayPosition("livecourseid:${course?.courseroomid}", seekToInAdvance, "")
        AppSettings.savePlaySeconds(
            "livecourseid:${course?.courseroomid}",
            (seekToInAdvance / 1000).toInt(),
            ""
        )
        onTrialEndSeek()
        val liveActivity = mContext as? LiveCourseActivity
        if (liveActivity != null) {
            // Only users who have not bought the course get the tip. Its text and its "N"/"Y" flag
            // depend on whether the course is VIP-only.
            if ("Y" != course?.isbuy) {
                liveActivity.showTip(
                    if ("Y" == course?.onlyForTopVip) "试听已结束，该直播课程仅畅学会员可学"
                    else "试听已结束，该直播课程仅购买后或畅学会员可学",
                    if ("Y" == course?.onlyForTopVip) "N"
                    else "Y"
                )
            }
        }

    }

    fun showLoading() {
        if (findViewById<LinearLayout>(R.id.loading_layout).visibility != View.VISIBLE) {
            findViewById<LinearLayout>(R.id.loading_layout).visibility = View.VISIBLE
        }
    }
    /**
     * The order matters: speedIndex and jzDataSource.objects[0] store positions in this list, and
     * index 1 is 1.0f.
     */
    var speedOptions: List<Float> = mutableListOf(0.7f, 1.0f, 1.2f, 1.5f, 2.0f)


    /**
     * Copies the two VIP flags into the course and then either starts playback or shows the
     * cl_onlyForTopVip panel. switchDefinition calls it again after each stream change.
     */
    fun updateVipState(ifTopVip: String?, ifCanTestTopVip: String?) {
        if (course != null) {
            course!!.ifTopVip = ifTopVip
        }
        if (course != null) {
            course!!.ifCanTestTopVip = ifCanTestTopVip
        }
        // Buyers and top VIPs always play.
        if ("Y" == course?.isbuy || "Y" == course?.ifTopVip) {//已购买或者是vip
            setupLivePlayback()
        } else {
            // For VIP-only courses an invitation also grants play. Otherwise only a trial length
            // other than empty or "0" lets play start.
            if ("Y" == course?.onlyForTopVip) {//仅限vip
                if ("Y" == course?.ifInvited) {//是否被邀请
                    setupLivePlayback()
                } else {
                    if (!StringUtils.isEmptyOrNull(course?.tryMinutes) && "0" != course?.tryMinutes) {//可以试看
                        setupLivePlayback()
                    } else {
                        tv_not_tip?.text = "直播课程回放"//直播课程
                        tv_not_tip_two?.text = "仅畅学会员专享"
                        // The panel's own click listener is cleared, and its buttons get the
                        // handlers wired below.
                        cl_onlyForTopVip.setOnClickListener(null)
                        cl_onlyForTopVip.visibility = View.VISIBLE
                        // Outside an activity, an invite campaign shows its text and hides the
                        // check button. Otherwise the "¥price全场课程免费学" offer appears when the user
                        // may try VIP.
                        if ("Y" != course?.ifActivity) {//未参加活动
                            if ("Y" == course?.ifinviteactivity) {//是否是邀请活动
                                tv_activity.visibility = View.VISIBLE
                                tv_activity.text = course?.inviteactivitytext
                                tv_not_check.visibility = View.GONE
                            } else {
                                if ("Y" == course?.ifTopVip) {//已经购买vip
                                    tv_not_test.visibility = View.GONE
                                } else {
                                    if ("Y" == course?.ifCanTestTopVip) {//是否可以体验vip
                                        var experienceTopVipPrice = course?.experienceTopVipPrice
                                        // The price goes through formatDecimalFromString before
                                        // the currency sign and the fixed suffix are added.
                                        experienceTopVipPrice = "¥" + StringUtils.formatDecimalFromString(experienceTopVipPrice) + "全场课程免费学"
                                        tv_not_test.text = experienceTopVipPrice
                                        tv_not_test.visibility = View.VISIBLE
                                    } else {//不显示体验vip按钮
                                        tv_not_test.visibility = View.GONE
                                    }
                                }
                            }
                        }
                        tv_activity.setOnClickListener(View.OnClickListener {
                            onInviteClick(this, it)
                        })
                        tv_not_test.setOnClickListener(View.OnClickListener {
                            onFreeTakeClick(this, it)
                        })
                        tv_not_check.setOnClickListener(View.OnClickListener {
                            onVipBuyClick(this, it)
                        })

                    }
                }
            } else {//不限vip
                // For courses that are not VIP-only, a trial length alone decides between play and
                // the same panel, wired to the Btn handlers.
                if (!StringUtils.isEmptyOrNull(course?.tryMinutes) && "0" != course?.tryMinutes) {
                    setupLivePlayback()
                } else {
                    tv_not_tip?.text = "直播课程回放"
                    tv_not_tip_two?.text = "仅畅学会员专享"
                    cl_onlyForTopVip.setOnClickListener(null)
                    cl_onlyForTopVip.visibility = View.VISIBLE

                    if ("Y" != course?.ifActivity) {
                        if ("Y" == course?.ifinviteactivity) {
                            tv_activity.visibility = View.VISIBLE
                            tv_activity.text = course?.inviteactivitytext
                            tv_not_check.visibility = View.GONE
                        } else {
                            if ("Y" == course?.ifTopVip) {
                                tv_not_test.visibility = View.GONE
                            } else {
                                if ("Y" == course?.ifCanTestTopVip) {
                                    var experienceTopVipPrice = course?.experienceTopVipPrice
                                    experienceTopVipPrice = "¥" + StringUtils.formatDecimalFromString(experienceTopVipPrice) + "全场课程免费学"
                                    tv_not_test.visibility = View.VISIBLE
                                    tv_not_test.text = experienceTopVipPrice
                                } else {
                                    tv_not_test.visibility = View.GONE
                                }
                            }
                        }
                    }
                    tv_activity.setOnClickListener(View.OnClickListener {
                        onInviteBtnClick(this, it)
                    })
                    tv_not_test.setOnClickListener(View.OnClickListener {
                        onFreeTakeBtnClick(this, it)
                    })

                    tv_not_check.setOnClickListener(View.OnClickListener {
                        onVipBuyBtnClick(this, it)
                    })
                }
            }
        }
    }
    override fun onReset() {
        super.onReset()
        cancelTimers()
    }

    /**
     * The thin bottom_progress bar is also reset, including its buffer layer.
     */
    override fun resetProgress() {
        super.resetProgress()
        bottom_progress.setProgress(0)
        bottom_progress.setSecondaryProgress(0)
    }

    /**
     * Switches the controls to the full-screen set and enlarges the host head image to 100 dp.
     */
    override fun setScreenFullscreen() {
        super.setScreenFullscreen()
        val layoutParams = headimage.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = DensityUtil.dip2px(mContext, 100f)
        layoutParams.height = DensityUtil.dip2px(mContext, 100f)
        if (course != null) ImageLoader.loadImage(course!!.adminheadurl, R.drawable.user_card_head,
                DensityUtil.dip2px(mContext, 100f), DensityUtil.dip2px(mContext, 100f), headimage)
        setLoadingSize(mContext!!.resources.getDimension(R.dimen.jz_start_button_w_h_fullscreen).toInt())
        layout_top.visibility = View.VISIBLE
        layout_bottom_fullscreen.visibility = View.VISIBLE
        layout_bottom.visibility = View.GONE
        // Entering full screen clears the small window and restores fullscreenReset, so that later
        // layouts start from the default arrangement.
        fullscreenReset = true
        rl_normalscreen.removeAllViews()
        rl_normalscreen.visibility = View.GONE
        fullscreen.setImageResource(R.mipmap.suofang)
        // The start icons follow state 5 here, because the layout may have been swapped while
        // playing.
        if (this.state == 5) {
            start.setImageResource(R.mipmap.zanting_bottom)
            start_fullscreen.setImageResource(R.mipmap.zanting_bottom)
        } else {
            start.setImageResource(R.mipmap.bofang_bottom)
            start_fullscreen.setImageResource(R.mipmap.bofang_bottom)
        }
        val speed = AppCacheStore.getAudioSpeed()
        // indexOf returns -1 when the saved speed is not one of speedOptions, and that -1 is what
        // gets stored.
        speedIndex = speedOptions.indexOf(speed)
        val dataSource = jzDataSource
        // arrayOf<Any>(2) makes a one-element array. Its slot 0 is overwritten with speedIndex
        // straight away.
        if (dataSource.objects == null) {
            dataSource.objects = arrayOf<Any>(2)
        }
        jzDataSource.objects[0] = speedIndex
        tv_speed.text = formatSpeed(speed)
        tv_speed_fullscreen.text = formatSpeed(speed)
        tv_playback_live.text = "退出全屏"
        change_btn.visibility = View.VISIBLE
        change_btn.text = "退出全屏"
        updateAudioBackground()
        // Slide controls are set up only when slides exist. Otherwise both slide buttons are
        // hidden.
        if (pptImages?.size != null && pptImages?.size!! > 0 ) {
            if(Jzvd.FULLSCREEN_ORIENTATION==0) {
                layout_center.setBackgroundResource(R.mipmap.courselive_landbg_full)
                ll_portrait.visibility = View.GONE
                iv_ppt_landfull.visibility = View.GONE
                layout_bottom_fullscreen.setBackgroundColor(Color.parseColor("#66000000"))
                layout_bottom_fullscreen.setPadding(0, DensityUtil.dip2px(mContext, 10f), 0, DensityUtil.dip2px(mContext, 20f))
                // The cast to LiveCourseActivity means this path expects that host. On a notched
                // screen the padding moves by the status bar height.
                if (ImmersionBar.hasNotchScreen(mContext as LiveCourseActivity)) {
                    layout_bottom_fullscreen.setPadding(DensityUtil.getStatusBarHeight(mContext), DensityUtil.dip2px(mContext, 5f), 0, DensityUtil.dip2px(mContext, 20f))
                    layout_top.setPadding(DensityUtil.getStatusBarHeight(mContext), DensityUtil.dip2px(mContext, 5f), 0, 0)
                }
            }else{
                // For orientations other than 0 the portrait slide area is shown, the speed list
                // is pinned to the bottom at full width, and the video returns to
                // surface_container.
                ll_portrait.visibility = View.VISIBLE
                ll_center_bg.visibility = View.VISIBLE
                iv_ppt.visibility = View.VISIBLE
                iv_ppt_landfull.visibility = View.GONE
                val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT)
                lp.gravity = Gravity.BOTTOM
                recyclerLayout.layoutParams = lp
                val layoutParams = right_recyclerView.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = DensityUtil.getScreenWidth(mContext)
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                if (ImmersionBar.hasNotchScreen(mContext as LiveCourseActivity)) {
                    layout_bottom_fullscreen.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 10f))
                    layout_top.setPadding(0, DensityUtil.getStatusBarHeight(mContext), 0, 0)
                }
                setTextureView(surface_container)
            }
            // With autoShowPpt set, the slide panel is opened by clicking the matching button, so
            // the same code as a user tap runs.
            if(autoShowPpt) {
                if (Jzvd.FULLSCREEN_ORIENTATION == 0) iv_ppt_landfull.performClick() else iv_ppt.performClick()
            }
        }else{
            iv_ppt_landfull.visibility = View.GONE
            iv_ppt.visibility = View.GONE
        }
        updateShoppingBagIcon()
    }
    //视频总容器
    var renderContainer: FrameLayout? = null

    //子图标
    var switchAudioSubTextView: TextView? = null
    var imageSwitchDef: ImageView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    //各个控制按钮的状态记录
    var subtitleStatus = false//图文
    var quality = 0//0-标清 1- 超清

    //赋值
    lateinit var jzDataSource: VideoData
    /**
     * Toggled by the iv_ppt_full listener set up in init. setScreenNormal resets it after putting
     * rl_ppt back at quanpingPreIndext.
     */
    var isAutoPlaying = false
    var quanpingPreIndext = 0 //全屏前PPT视图在父布局中的位置

    //PPT视图的父布局
    var pptParent: ViewGroup? = null

    /**
     * The synthetic view properties used throughout, such as rl_fullscreen, resolve against this
     * layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.jz_playback
    }

    override fun init(context: Context?) {
        super.init(context)
        // Both handlers use the Looper of the thread that runs init.
        delayHandler = Handler()
        hideHandler = Handler()
        // Marks the base class's Wi-Fi tip as already shown.
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true
        // mContext has to be set before any listener or adapter below reads it.
        this.mContext = context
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

        // Selecting a speed from the full-screen list hides the list, saves the speed and applies
        // it with the same state rules as applySpeed.
        speedAdapter = SpeedAdapter(this.mContext!!, object:SpeedAdapter.SpeedCallback{
            override fun onSpeedSelected(position: Int, speed: Float) {
                (findCachedView(R.id.recyclerLayout) as LinearLayout).setVisibility(View.GONE)
                AppCacheStore.saveAudioSpeed(speed)
                val state = state
                if (state == 6) {
                    // The chosen position is recorded both here and in jzDataSource.objects[0], so
                    // the selection survives when the list is rebuilt from either source.
                    speedIndex = position
                    mediaInterface.start()
                    onStatePlaying()
                    mediaInterface.setSpeed(speed)
                    jzDataSource.objects[0] = position
                    (findCachedView(R.id.tv_speed) as TextView).setText(formatSpeed(speed))
                    (findCachedView(R.id.tv_speed_fullscreen) as BorderTextView).setText(formatSpeed(speed))
                } else if (state == 5){
                    speedIndex = position
                    mediaInterface.setSpeed(speed)
                    jzDataSource.objects[0] = position
                    (findCachedView(R.id.tv_speed) as TextView).setText(formatSpeed(speed))
                    (findCachedView(R.id.tv_speed_fullscreen) as BorderTextView).setText(formatSpeed(speed))
                } else if (state == 0 || state == 7){
                    // States 0 and 7 call dismissControls, which calls clickStart.
                    dismissControls()
                }
            }

            // Purchase selections from this adapter are ignored.
            override fun onBuySelected(id: String, url: String, title: String) {
            }
        })
        (findCachedView(R.id.right_recyclerView) as RecyclerView).setAdapter(speedAdapter)
        RecyclerViewBinder.bind(this.mContext, findCachedView(R.id.right_recyclerView) as RecyclerView, speedAdapter)
        // These three references are kept for outside callers.
        renderContainer = findViewById(R.id.surface_container)
        switchAudioSubTextView = findViewById(R.id.tv_switch_audio)
        imageSwitchDef = findViewById(R.id.tv_switch_stream)
        //全屏播放和退出全屏播放 ，播放音频 切换
        fullscreenButton.setOnClickListener { // 最小化 <->最大化  跳转全屏切换
            // After completion, a "播放视频" label first switches to video, and any label other than
            // "重新播放" then replays.
            if (state == Jzvd.STATE_AUTO_COMPLETE) {
                if (TextUtils.equals(change_btn.text.toString(), "播放视频")) {
                    switchVideoAudio()
                }
                if (!TextUtils.equals(change_btn.text.toString(), "重新播放")) {
                    replayClick()
                } else if (!TextUtils.equals(change_btn.text.toString(), tempReplay)) {
                    ToastUtils.showToast(context, "直播已结束")
                }
            } else {
                // If showAlertTips returns true the click stops here.
                if (ToastLiveUtils.showAlertTips(context as Activity?, course)) {
                    return@setOnClickListener
                }
                // The listener calls changeQuanPingAfter when entering full screen and
                // changeBackQuanPingAfter when leaving it.
                val iOnFullScreenListener: IOnFullScreenListener = object : IOnFullScreenListener {
                    override fun onFullScreen() {
                        changeQuanPingAfter()
                    }

                    override fun onNoneFullScreen() {
                        changeBackQuanPingAfter()
                    }
                }
                // isBclxSo bypasses the purchase check and goes straight to full screen.
                if (Checks.isBclxSo(course?.isobs)) {//送书活动不需要判断是否购买
                    changeQuanPing(context, videoId, iOnFullScreenListener)
                } else if (!Checks.isBuy(course)) {
                    // A user who has not bought the course gets a "ChangeTrialState" event and the
                    // buy dialog.
                    EventBus.getDefault().post("ChangeTrialState")
                    TipsTools.buyLive(
                        context as AppCompatActivity,
                        course,
                        course?.audioexpires,
                        object : TipsTools.onDissmissListener2 {
                            override fun onDissmiss() {}
                        })
                } else if (course!!.getChapterList().size == 0) {
                    // Without chapters there is nothing to replay, so only a toast is shown.
                    showToast(context!!, "暂无回放")
                } else if (course!!.getChapterList().size > 0 && TextUtils.equals(
                        change_btn.text.toString(), "播放视频"
                    )
                ) {
                    switchVideoAudio()
                } else if (TextUtils.equals(change_btn.text.toString(), "重新播放")) {
                    showToast(context!!, "暂无回放")
                } else {
                    changeQuanPing(context, videoId, iOnFullScreenListener)
                }
            }
        }

        // Same decision chain as the full-screen button, ending in startButtonLogic instead of a
        // screen change.
        startButton.setOnClickListener { // 开始播放，回放，暂停
            if (state == Jzvd.STATE_AUTO_COMPLETE) {
                if (TextUtils.equals(change_btn.text.toString(), "播放视频")) {
                    switchVideoAudio()
                }
                if (!TextUtils.equals(change_btn.text.toString(), "重新播放")) {
                    replayClick()
                } else if (!TextUtils.equals(change_btn.text.toString(), tempReplay)) {
                    ToastUtils.showToast(context, "直播已结束")
                }
            } else {
                if (ToastLiveUtils.showAlertTips(context as Activity?, course)) {
                    return@setOnClickListener
                }
                if (Checks.isBclxSo(course?.isobs)) {//送书活动不需要判断是否购买
                    startButtonLogic()
                } else if (!Checks.isBuy(course)) {
                    EventBus.getDefault().post("ChangeTrialState")
                    TipsTools.buyLive(
                        context as AppCompatActivity,
                        course, course?.audioexpires,
                        object : TipsTools.onDissmissListener2 {
                            override fun onDissmiss() {}
                        })
                } else if (course!!.getChapterList().size == 0) {
                    showToast(context, "暂无回放")
                } else if (course!!.getChapterList().size > 0 && TextUtils.equals(
                        change_btn.text.toString(), "播放视频"
                    )
                ) {
                    switchVideoAudio()
                } else if (TextUtils.equals(change_btn.text.toString(), "重新播放")) {
                    showToast(context, "暂无回放")
                } else {
                    startButtonLogic()
                }
            }
        }

        // This lambda replaces the listener set to this earlier in init, since a view holds one
        // click listener. Taps on tv_speed run this code.
        tv_speed.setOnClickListener { // 点击播放速度
            // The menu is built once, with the speedIndex current at that moment.
            if (null == speedMenu) {
                speedMenu = SpeedMenuPop(
                    context as AppCompatActivity,
                    speedIndex,
                    object : UIMenuClickListener {
                        override fun onMenuItemClick(position: Int) {
                            try {
                                // Menu positions start at 1, so position 3 selects speedOptions[2]
                                // = 1.2f and speedIndex 2. Any exception is swallowed, and the
                                // earlier state is kept.
                                val speed: Float = speedOptions.get(position - 1)
                                speedIndex = position - 1
                                dataSource.objects?.set(0, speedIndex)
                                AppSettings.saveAudioSpeed(speed)
                                tv_speed.text = formatSpeed(speed)
                                tv_speed_fullscreen.text =
                                    formatSpeed(speed)
                                PlaybackToolkit.switchSpeedFromIndex(speedIndex)
                                speedMenu!!.setChoiceItem(speedIndex + 1)
                            } catch (e: Exception) {
                            }
                        }

                        override fun onDismiss() {}
                    })
            }
            // A second tap while the menu is open closes it.
            if (speedMenu!!.isShowing) {
                speedMenu!!.dismiss()
                return@setOnClickListener
            }
            speedMenu!!.showAsDropDown(tv_speed, 0, 0, Gravity.TOP)
        }

        //重新播放
        tv_playback_live.setOnClickListener { replayClick() }

        //自动暂停
        iv_ppt_full.setOnClickListener {
            // When isAutoPlaying is already true, startTheAudio runs. Otherwise the flag is set,
            // the icon changes and the hide timers stop.
            if (isAutoPlaying) {
                //继续播放
                startTheAudio()
            } else {
                //暂停
                isAutoPlaying = true
                iv_ppt_full.setImageResource(R.mipmap.courselive_ppt_bofang)
                cancelTimers()
            }
        }
    }

    private val tempReplay = "重新播放"

    /**
     * 格式化播放速度
     */
    fun formatSpeed(speed: Float): String {
        // Float.toString gives "0.7", "1.0", "1.2", "1.5" and "2.0" for the listed options. All of
        // these are three characters long, so each is shown with "×" appended, for example "1.0×".
        val s = speed.toString()
        return if (s.length == 7 && s.substring(5).equals("0")) {
            speed.toInt().toString() + "×"
        } else s + "×"
    }

    /**
     * 是否显示音频状态
     */
    var tempIsAudio = true

    /**
     * 重新播放
     */
    private fun replayClick() {
        // Replays from the stored history entry and does nothing when there is none.
        val entityHistory = MDBracelet.getVideoActivityBack() ?: return
        val jzDataSourceTemp = VideoData()
        val position = 0
        // playtype 0 loads the media URL as video. Any other value loads the audio URL from
        // position 0.
        if (entityHistory.playtype == 0) {
            jzDataSource = VideoData(entityHistory.mediaurl, "")
            playType = "video"
        } else {
            jzDataSource = VideoData(entityHistory.audiourl, "")
            playType = "audio"
            seekToInAdvance = position.toLong() //0
        }
        // mediaType is set to "video" in both cases, while playType records which source was
        // loaded.
        mediaType = "video"
        tempIsAudio = TextUtils.equals("audio", playType)
        // Both sources restart from 0, and the toggle label then offers the other medium.
        prepareDataSource(jzDataSource, position.toLong())
        if (tempIsAudio) {
            //显示切换图文
            setChangeVideoImage()
            change_btn.text = "播放视频"
        } else {
            setChangeAudioImage()
            change_btn.text = "播放音频"
        }
        // Both URLs are stored so that a later switchVideoAudio loads the history entry's media.
        currentUrl = entityHistory.mediaurl
        audioUrl = entityHistory.audiourl
    }

    var progressTimer: Timer? = null
    var progressTask: ProgressTask? = null

    /**
     * 启动计时器
     */
    fun startProgressTimer() {
        cancelProgressTimer()
    }
    /**
     * 取消计时器
     */
    fun cancelProgressTimer() {
        // Cancels only the timer. The task object stays referenced.
        if (progressTimer != null) {
            progressTimer!!.cancel()
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, which is why startHideTimer creates a new
     * Timer every time.
     */
    fun cancelTimers() {
        if (progressTimer != null) {
            progressTimer?.cancel()
        }
        if (progressTask != null) {
            progressTask?.cancel()
        }
    }

    fun changeSubRecyclerViewStatus() {
        if (recyclerLayout.visibility == View.VISIBLE) {
            recyclerLayout.visibility = View.GONE
        }
    }

    /**
     * 切换视频和音频
     */
    fun switchVideoAudio() {
        // 记录当前播放进度
        seekToInAdvance = currentPosition
        // 根据当前播放类型进行切换
        if (TextUtils.equals("video", playType)) { // 从视频切换到音频
            // seekToInAdvance was just set to the current position, so the audio source prepared
            // below continues from the same point.
            playType = "audio"
            video_audio_bg_layout.visibility = View.VISIBLE
            // 隐藏视频切换按钮和线条
            tv_switch_stream.visibility = View.GONE
            findViewById<View>(R.id.switch_line).visibility = View.GONE
            // 设置音频数据源
            prepareDataSource(VideoData(audioUrl, ""), seekToInAdvance)
            if (mContext is LiveCourseActivity) {
                //显示切换图文
                (mContext as LiveCourseActivity).setChangeVideoImage()
            }
            tv_switch_audio.text = "视频"
            change_btn.text = "播放视频"
            // 更新PPT显示
            if (screen == 0) {
                // 小屏模式下移除PPT显示
                rl_normalscreen.removeAllViews()
                rl_normalscreen.visibility = View.GONE
            } else if (pptImages != null && pptImages!!.size != 0) {
                // 有PPT则显示PPT
                if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                    if (autoShowPpt) {
                        //全屏状态PPT切换视频状态
                        rl_ppt_fullscreen.visibility = View.GONE
                        // 填充新的Surface
                        rl_fullscreen.visibility = View.VISIBLE
                        // In this branch the video surface returns to surface_container, and a
                        // 170x94 dp thumbnail of pageIndex is added to rl_fullscreen.
                        setTextureView(surface_container)
                        if (pptImages != null && pptImages!!.size > 0) {
                            val view = ImageView(mContext)
                            view.scaleType = ImageView.ScaleType.CENTER_CROP
                            view.layoutParams = FrameLayout.LayoutParams(DensityUtil.dp2px(mContext, 170f), DensityUtil.dp2px(mContext, 94f))
                            ImageLoader.loadImage(
                                pptImages?.get(pageIndex), R.drawable.newbanner_default, DensityUtil.dp2px(mContext, 170f), DensityUtil.dp2px(
                                    mContext, 94f
                                ), view
                            )
                            rl_fullscreen.addView(view)
                        }
                    } else {
                        setTextureView(surface_container)
                        // 隐藏全屏的PPT和Surface
                        rl_ppt_fullscreen.visibility = View.GONE
                        rl_fullscreen.visibility = View.GONE
                    }
                }
            } else {
                rl_fullscreen.visibility = View.GONE
            }
        } else { // 从音频切换到视频
            //设置按钮状态
            playType = "video"
            // The switch back to video also resumes at seekToInAdvance.
            video_audio_bg_layout.visibility = View.GONE
            // definition "2" brings back the stream switch. Other values keep it hidden.
            if (TextUtils.equals("2", course?.definition)) {//如果支持标清高清，则显示
                tv_switch_stream.visibility = View.VISIBLE
                findViewById<View>(R.id.switch_line).visibility = View.VISIBLE
            }
            // 设置视频数据源
            prepareDataSource(VideoData(currentUrl, ""), seekToInAdvance)
            tv_switch_audio.text = "语音"

            if (mContext is LiveCourseActivity) {
                //显示切换图文
                (mContext as LiveCourseActivity).setChangeAudioImage()
            }
            // 更新PPT显示
            if (screen == 0) {
                if (pptImages != null && pptImages!!.size > 0) {
                    // 小屏播放设置PPT
                    rl_normalscreen.visibility = View.VISIBLE
                    // In screen 0, fullscreenReset decides which of the two containers holds the
                    // slide and which holds the video.
                    if (fullscreenReset) {
                        showCoverImage(surface_container,DensityUtil.getScreenWidth(mContext),(DensityUtil.getScreenWidth(mContext) * 0.61).toInt(),pptImages?.get(pageIndex))
                        setTextureView(rl_normalscreen)
                    }else{
                        showCoverImage(rl_normalscreen,DensityUtil.getScreenWidth(mContext),(DensityUtil.getScreenWidth(mContext) * 0.61).toInt(),pptImages?.get(pageIndex))
                        setTextureView(surface_container)
                    }
                } else {
                    rl_normalscreen.visibility = View.GONE
                }
            } else if (pptImages != null && pptImages!!.size != 0) {// 有PPT则显示PPT
                // With orientation 0 the video moves into rl_fullscreen beside the slide panel.
                rl_fullscreen.visibility = View.GONE
                if (Jzvd.FULLSCREEN_ORIENTATION == 0) { // 全屏显示PPT
                    rl_ppt_fullscreen.visibility = View.VISIBLE
                    rl_fullscreen.visibility = View.VISIBLE
                    setTextureView(rl_fullscreen)
                }
            } else {// 没有PPT则清理surface
                rl_fullscreen.visibility = View.GONE
            }
        }
        // 更新界面状态
        updateAudioBackground()
    }
    /**
     * Stores both URLs, then sets up the audio URL in SCREEN_NORMAL.
     */
    fun setUpUrl(currentUrl: String?, audioUrl: String?, arrayList: ArrayList<String>?) {
        this.currentUrl = currentUrl
        this.audioUrl = audioUrl
        setUp(audioUrl, null, Jzvd.SCREEN_NORMAL, arrayList)
    }

    override fun setUp(
        url: String?,
        title: String?,
        screen: Int,
        arrayList: ArrayList<String>?
    ) {
        super.setUp(url, title, screen, arrayList)
    }
    /**
     * When audio is loaded on entering full screen, the video URL is prepared at seekToInAdvance.
     * playType is left as it is.
     */
    fun changeQuanPingAfter() {
        if (TextUtils.equals("audio", playType)) {
            // 设置视频数据源
            prepareDataSource(VideoData(currentUrl, ""), seekToInAdvance)
            tv_switch_audio.text = "语音"
            iv_ppt_full.setImageResource(R.mipmap.quxiaoquanping)

            if (context is LiveCourseActivity) {
                //显示切换图文
                (context as LiveCourseActivity).setChangeAudioImage()
            }
        }
    }

    // 只刷新ppt图片
    fun refreshPptImage(pageIndex: Int) {
        // Returns when pageIndex is at or past the end of filterPptImages. The index is stored
        // before any drawing.
        if (pageIndex >= filterPptImages?.size!!) return
        this.pageIndex = pageIndex
        val imageUrl = filterPptImages!![pageIndex]
        // For video the small window is hidden first and shown again only when rl_ppt is visible.
        if (TextUtils.equals(mediaType, "video")) rl_normalscreen.visibility = View.GONE
        if (videoPlayRotateScreen) { // 全屏显示PPT
            if (rl_ppt_fullscreen.visibility == View.VISIBLE) {
                val w = DensityUtil.dp2px(context, 170f)
                val h = DensityUtil.dp2px(context, 94f)
                ImageLoader.loadImage(
                    imageUrl,
                    R.drawable.newbanner_default,
                    w,
                    h,
                    rl_fullscreen
                )
            }
        } else { // 非全屏显示PPT
            if (rl_ppt.visibility == View.VISIBLE) {
                //显示视频或者显示pt
                if (TextUtils.equals(mediaType, "video")) {
                    rl_normalscreen.visibility = View.VISIBLE
                }
                // The video goes into rl_normalscreen, and the slide covers the full-width main
                // area at 0.61 of the width.
                setTextureView(rl_normalscreen)
                val w = DensityUtil.getScreenWidth(context)
                val h =
                    (DensityUtil.getScreenWidth(context) * 0.61).toInt()
                showCoverImage(surface_container, w, h, imageUrl)
            }
        }
        // 是否在全屏状态下
        if (videoPlayRotateScreen) {
            // In rotated mode the slide auto-play button is disabled for audio.
            if (TextUtils.equals(playType, "audio")) {
                iv_ppt_full.isEnabled = false
            } else {
                iv_ppt_full.isEnabled = true
            }
            // Showing the portrait strip also darkens the background to #cc000000. Leaving rotated
            // mode restores opaque black.
            if (ll_portrait.visibility == View.GONE) {
                ll_portrait.visibility = View.VISIBLE
                setBackgroundColor(Color.parseColor("#cc000000"))
            }
            if (isAutoPlaying) { //自动播放
                iv_ppt_full.setImageResource(R.mipmap.courselive_ppt_zanting)
            } else {
                iv_ppt_full.setImageResource(R.mipmap.courselive_ppt_bofang)
            }
        } else {
            ll_portrait.visibility = View.GONE
            setBackgroundColor(Color.parseColor("#ff000000"))
        }
    }

    // 全屏状态下,是否自动控制ppt显示视频,true 以ppt为主,显示视频,false 显示视频
    fun changeBackQuanPingAfter() {
        // 以ppt为主,显示视频
        if (autoShowPpt) {
            rl_fullscreen.removeAllViews()
            rl_fullscreen.visibility = View.GONE
            rl_ppt_fullscreen.visibility = View.VISIBLE
            // With autoShowPpt, the video goes to the small window and the landscape slide panel
            // stays visible.
            setTextureView(rl_normalscreen)
            if (isAutoPlaying) { //正在播放
                iv_ppt_full.setImageResource(R.mipmap.courselive_ppt_zanting)
            } else {
                iv_ppt_full.setImageResource(R.mipmap.courselive_ppt_bofang) //显示播放状态
            }
        } else { //显示视频
            // Otherwise the video returns to the main area and recoverPPT rebuilds the slide area.
            setTextureView(surface_container)
            recoverPPT()
        }
        if (context is LiveCourseActivity) {
            (context as LiveCourseActivity).setChangeWindowMode(false)
        }
        // The flag is cleared on every path, so setPPT stops following the play position until
        // setData sets it again.
        autoShowPpt = false
    }

    // 恢复PPT
    fun recoverPPT() {
        // Runs only when filterPptImages has entries. It restores rl_ppt to a 200 dp strip and its
        // content to screen width by 200 dp.
        if (filterPptImages != null && filterPptImages!!.size > 0) {
            rl_fullscreen.visibility = View.GONE
            rl_ppt_fullscreen.visibility = View.GONE
            iv_ppt_full.setImageResource(R.mipmap.courselive_ppt_fangda)
            rl_ppt.rotation = 0f
            rl_ppt.layoutParams = LinearLayout.LayoutParams(
                DensityUtil.getScreenWidth(context),
                DensityUtil.dp2px(context, 200f)
            )
            // controlState is passed as the child index for re-adding rl_ppt.
            rl_ppt_parent.addView(rl_ppt, controlState)
            rl_ppt_content.layoutParams = LayoutParams(
                DensityUtil.getScreenWidth(context),
                DensityUtil.dp2px(context, 200f)
            )
            val pptNorParams = rl_ppt_nor.layoutParams as LayoutParams
            pptNorParams.width =
                DensityUtil.getScreenWidth(context)
            pptNorParams.height = DensityUtil.dp2px(context, 200f) + DensityUtil.dp2px(
                context, 5f
            )
            // Only livetype "2" rebuilds the small window. The isAutoPlaying flag decides which
            // container gets the slide and which gets the video.
            if (TextUtils.equals("2", course?.livetype)) {
                if (pptImages != null && pptImages!!.size > 0) {
                    rl_normalscreen.visibility = View.VISIBLE
                    if (isAutoPlaying) { //正在播放
                        setTextureView(rl_normalscreen)
                        showCoverImage(surface_container,DensityUtil.getScreenWidth(context),(DensityUtil.getScreenWidth(context) * 0.61).toInt(),pptImages?.get(pageIndex))
                    }else{
                        showCoverImage(rl_normalscreen,DensityUtil.getScreenWidth(context),(DensityUtil.getScreenWidth(context) * 0.61).toInt(),pptImages?.get(pageIndex))
                        setTextureView(surface_container)
                    }

                    val normalScreenParams = rl_normalscreen.layoutParams as LayoutParams
                    normalScreenParams.width = DensityUtil.getScreenWidth(context)
                    normalScreenParams.height = (DensityUtil.getScreenWidth(context) * 0.61).toInt()
                    normalScreenParams.bottomMargin = 0
                    setTextureView(surface_container)
                } else {
                    rl_normalscreen.visibility = View.GONE
                }
            }
        }
        // Replaces iv_ppt's earlier click listener, so after recoverPPT runs, taps on iv_ppt use
        // this toggle instead of onClick.
        iv_ppt.setOnClickListener(View.OnClickListener {
            // isUpdateUI blocks a nested click while the layout is being moved.
            if (isUpdateUI) return@OnClickListener
            isUpdateUI = true
            // controlState works as a two-value toggle. ACTION_DOWN means the next tap enlarges
            // the slide, and ACTION_UP means it shrinks it.
            if (controlState == MotionEvent.ACTION_DOWN) {
                iv_ppt.setImageResource(R.mipmap.suoxiao)
                // The slide is rotated 270 degrees and moved into rl_fullscreen as a square whose
                // side is the screen width.
                rl_ppt.rotation = 270f
                iv_ppt_update.setImageResource(R.mipmap.courselive_ppt_fangda)
                rl_ppt_parent.removeView(rl_ppt)
                rl_ppt_fullscreen.visibility = View.VISIBLE
                val pptParams: LayoutParams = rl_ppt.layoutParams as LayoutParams
                pptParams.width = LayoutParams.MATCH_PARENT
                pptParams.height = LayoutParams.MATCH_PARENT
                rl_fullscreen.addView(rl_ppt, pptParams)
                val lp = rl_ppt_content.layoutParams as LayoutParams
                lp.width = DensityUtil.getScreenWidth(context)
                lp.height = DensityUtil.getScreenWidth(context)
                val pptNorParams = rl_ppt_nor.layoutParams as LayoutParams
                pptNorParams.width = DensityUtil.getScreenWidth(context)
                pptNorParams.height = DensityUtil.getScreenWidth(context) +
                        DensityUtil.dp2px(context, 5f)


                // 显示视频播放数据
                if (TextUtils.equals("2", course?.livetype)) { //不是音频
                    // For livetype "2" the small window is hidden and the video follows the slide
                    // into rl_fullscreen.
                    rl_normalscreen.visibility = View.GONE
                    cancelProgressTimer()
                    setTextureView(rl_fullscreen)
                }
                controlState = MotionEvent.ACTION_UP
            } else {
                iv_ppt.setImageResource(R.mipmap.quanping)
                rl_ppt.rotation = 0f
                iv_ppt_update.setImageResource(R.mipmap.suoxiao)
                rl_fullscreen.removeView(rl_ppt)
                rl_ppt_fullscreen.visibility = View.GONE
                rl_ppt.layoutParams = LinearLayout.LayoutParams(
                    DensityUtil.getScreenWidth(context),
                    DensityUtil.dp2px(context, 200f)
                )
                // The reverse step restores the 200 dp strip, plus 5 dp for rl_ppt_nor, and puts
                // the video back in the small window for livetype "2".
                rl_ppt_parent.addView(rl_ppt, controlState)

                rl_ppt_content.layoutParams = LayoutParams(
                    DensityUtil.getScreenWidth(context),
                    DensityUtil.dp2px(context, 200f)
                )
                val pptNorParams = rl_ppt_nor.layoutParams as LayoutParams
                pptNorParams.width =
                    DensityUtil.getScreenWidth(context)
                pptNorParams.height = DensityUtil.dp2px(context, 200f) + DensityUtil.dp2px(
                    context, 5f
                )

                // 显示视频播放数据
                if (TextUtils.equals("2", course?.livetype)) { //不是音频
                    rl_normalscreen.visibility = View.VISIBLE
                    setTextureView(rl_normalscreen)
                }
                controlState = MotionEvent.ACTION_DOWN
            }
            isUpdateUI = false
        })
    }

    /**
     * Starts at ACTION_UP, so the first tap handled by the toggle takes the shrink branch.
     */
    var controlState = MotionEvent.ACTION_UP
    var isUpdateUI = false

    /**
     * 设置播放类型和切换按钮状态
     */
    fun setPlayType(mediaType: String?) {
        this.mediaType = mediaType
        // "audio" hides the video/audio toggle and marks the source as audio. Any other value
        // shows the toggle and marks video.
        change_btn.visibility = if (TextUtils.equals("audio", mediaType)) {
            playType = "audio"
            //设置播放器直接加载的是纯音频
            View.GONE
        } else {
            playType = "video"
            View.VISIBLE
        }
    }


    override fun setScreenNormal() {
        super.setScreenNormal()

        //关闭倍速弹窗
        if (speedMenu != null) {
            // An open speed menu is closed so that it does not stay over the smaller layout.
            if (speedMenu!!.isShowing) {
                speedMenu!!.dismiss()
            }
        }
        // Normal screen always draws on opaque black and hides the evaluate panel and both
        // shopping bags.
        setBackgroundColor(Color.parseColor("#ff000000"))
        findViewById<View>(R.id.layout_top).visibility = View.GONE
        (findViewById<View>(R.id.replay_title) as TextView).visibility = View.GONE
        (findViewById<View>(R.id.livecourse_evaluate) as View).visibility = View.GONE
        tv_shopping_bag.visibility = View.GONE
        tv_shopping_bag_full.visibility = View.GONE

        //重新播放
        (findViewById<View>(R.id.replay_text) as TextView).text = "重新播放"
        // The drawable needs explicit bounds, because setCompoundDrawables does not size it.
        val top = ContextCompat.getDrawable(mContext!!, R.mipmap.bofang_center)
        top?.setBounds(0, 0, top.minimumWidth, top.minimumHeight)
        (findViewById<TextView>(R.id.replay_text)).setCompoundDrawables(top, null, null, null)
        val headImage: CircleImageView = findViewById(R.id.headimage)
        val params = headImage.layoutParams as RelativeLayout.LayoutParams
        params.width = DensityUtil.dp2px(mContext, 60f)
        params.height = DensityUtil.dp2px(mContext, 60f)
        if (course != null) {
            ImageLoader.loadImage(
                course?.adminheadurl,
                R.drawable.user_card_head,
                DensityUtil.dp2px(mContext, 60f),
                DensityUtil.dp2px(mContext, 60f),
                findViewById(R.id.headimage)
            )
        }
        // The loading indicator shrinks to the normal-screen dimension.
        setLoadingSize(mContext?.resources?.getDimension(R.dimen.jz_start_button_w_h_normal)!!.toInt())
        (findViewById<View>(R.id.fullscreen) as ImageView).setImageResource(R.mipmap.quanping)
        findViewById<View>(R.id.layout_bottom_fullscreen).visibility = View.GONE
        findViewById<View>(R.id.layout_bottom).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_portrait).visibility = View.GONE
        if (mContext is LiveCourseActivity) {
            (mContext as LiveCourseActivity).setTopViewDismiss(View.VISIBLE)
        }
        if (state == 5) {
            (findViewById<View>(R.id.start) as ImageView).setImageResource(R.mipmap.zanting_bottom)
            (findViewById<View>(R.id.start_fullscreen) as ImageView).setImageResource(R.mipmap.zanting_bottom)
        } else {
            (findViewById<View>(R.id.start) as ImageView).setImageResource(R.mipmap.bofang_bottom)
            (findViewById<View>(R.id.start_fullscreen) as ImageView).setImageResource(R.mipmap.bofang_bottom)
        }
        //默认播放速度
        val audioSpeed: Float = AppSettings.getAudioSpeed()
        // As in full screen, a saved speed missing from speedOptions yields -1.
        speedIndex = speedOptions.indexOf(audioSpeed)
        //默认播放速度
        if (dataSource.objects == null) {
            dataSource.objects = arrayOf<Any?>(2)
        }
        dataSource.objects[0] = speedIndex
        tv_speed.text = formatSpeed(audioSpeed)
        tv_speed_fullscreen.text = formatSpeed(audioSpeed)
        tv_playback_live.setText("重新播放")
        // State 7 shows the center panel instead of the bottom bar.
        if (state == 7) {
            findViewById<View>(R.id.layout_center).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_center_bg).visibility = View.GONE
            findViewById<View>(R.id.layout_bottom).visibility = View.GONE
        } else {
            findViewById<View>(R.id.layout_center).visibility = View.GONE
            findViewById<View>(R.id.layout_bottom).visibility = View.VISIBLE
        }

        //隐藏播放按钮
        if ("audio" == mediaType) {
            //audio 是纯音频没有按钮
            change_btn.visibility = View.GONE
        }
        // The toggle always offers "播放视频" after leaving full screen.
        change_btn.text = "播放视频"
        //隐藏ppt子列表
        if (recyclerLayout.visibility == View.VISIBLE) {
            recyclerLayout.visibility = View.GONE
        }

        //隐藏全屏ppt
        if (rl_ppt_fullscreen.visibility == View.VISIBLE) {
            // The landscape slide panel is closed. For livetype "1" the video returns to
            // surface_container.
            rl_ppt_fullscreen.visibility = View.GONE
            if ("1" == course?.livetype) {
                rl_fullscreen.visibility = View.GONE
                setTextureView(surface_container)
            }
        }

        // Clears whatever rl_fullscreen holds, including the texture view if it is still there.
        rl_fullscreen.removeAllViews()
        rl_fullscreen.visibility = View.GONE

        if (rl_ppt.visibility == View.VISIBLE) {
            rl_ppt.visibility = View.GONE
        }

        //全屏之后的播放器控制 ppt直接恢复到全屏前的状态
        if (isAutoPlaying) {
            // Undoes the iv_ppt_full rotation: rl_ppt goes back into pptParent at
            // quanpingPreIndext with its 200 dp sizes.
            isAutoPlaying = false
            layout_ppt_fullscreen.visibility = View.GONE
            layout_ppt_fullscreen.removeAllViews()
            rl_ppt.rotation = 0f
            rl_ppt.layoutParams = LinearLayout.LayoutParams(
                DensityUtil.getScreenWidth(mContext),
                DensityUtil.dp2px(mContext, 200f)
            )
            pptParent?.addView(rl_ppt, quanpingPreIndext)
            //显示ppt
            iv_ppt_full.setImageResource(R.mipmap.courselive_ppt_fangda) //全屏播放

            //ppt全屏之前恢复原始大小
            val lp = rl_ppt_content.layoutParams as RelativeLayout.LayoutParams
            lp.width = DensityUtil.getScreenWidth(mContext)
            lp.height = DensityUtil.dp2px(
                mContext,
                200f
            )
            val pptNorParams = rl_ppt_nor.layoutParams as RelativeLayout.LayoutParams
            pptNorParams.width =
                DensityUtil.getScreenWidth(mContext)
            pptNorParams.height = DensityUtil.dp2px(
                mContext,
                200f
            ) + DensityUtil.dp2px(mContext, 5f)
        }

        //普通视频播放逻辑 小屏播放不显示
        rl_normalscreen.removeAllViews()
        // In states 8 and 7 the small window stays empty.
        if (state == 8
            || state == 7
        ) {
            return
        }
        //全屏播放背景更新
        val normalScreenParams = rl_normalscreen.layoutParams as FrameLayout.LayoutParams
        //视频播放过程不同字段控制

        if ("2" == course?.livetype) {
            // livetype "2" shows the slide in a full-width small window only when autoShowPpt is
            // set, then returns.
            if (pptImages != null && pptImages!!.size > 0) {
                if (autoShowPpt) {
                    // 有PPT则显示PPT
                    rl_normalscreen.visibility = View.VISIBLE
                    //小屏播放PPT
                    normalScreenParams.width = DensityUtil.getScreenWidth(mContext)
                    normalScreenParams.height = (DensityUtil.getScreenWidth(mContext) * 0.61).toInt()
                    normalScreenParams.bottomMargin = 0
                    showCoverImage(
                        rl_normalscreen,
                        DensityUtil.getScreenWidth(mContext),
                        (DensityUtil.getScreenWidth(mContext) * 0.61).toInt(),
                        pptImages?.get(pageIndex)
                    )
                } else { //显示视频
                    rl_normalscreen.visibility = View.GONE
                }
            } else {
                rl_normalscreen.visibility = View.GONE
            }
            return
        }

        // Non-audio playback with slides and autoShowPpt puts the video in a 110x70 dp window 45
        // dp above the bottom, with the slide in the main area.
        if ("audio" != playType && (pptImages != null && pptImages!!.size != 0)) {
            if (pptImages != null && pptImages!!.size > 0) {
                if (autoShowPpt) {
                    // 有PPT则显示PPT
                    rl_normalscreen.visibility = View.VISIBLE
                    setTextureView(rl_normalscreen)

                    //小屏播放PPT
                    normalScreenParams.width = DensityUtil.dp2px(mContext, 110f)
                    normalScreenParams.height = DensityUtil.dp2px(mContext, 70f)
                    normalScreenParams.bottomMargin = DensityUtil.dp2px(
                        mContext,
                        45f
                    )
                    showCoverImage(
                        surface_container,
                        DensityUtil.getScreenWidth(mContext),
                        (DensityUtil.getScreenWidth(mContext) * 0.61).toInt(),
                        pptImages?.get(pageIndex)
                    )
                } else { //显示视频
                    rl_normalscreen.visibility = View.GONE
                    setTextureView(surface_container)
                }
            } else {
                rl_normalscreen.visibility = View.GONE
            }
        } else {
            rl_normalscreen.visibility = View.GONE
        }
    }
    /**
     * The volume dialog, built lazily in showVolume.
     */
    private var networkDialog:Dialog?=null
    /**
     * Progress bar inside the seek dialog.
     */
    private var durationBar: ProgressBar? = null
    private var brightnessBar: ProgressBar? = null
    /**
     * Bar, text and icon of the volume dialog, in that order of the three fields starting here.
     */
    private var seekProgress:ProgressBar?= null
    private var pageIndexView:TextView?= null
    private var pptCurrentIcon: ImageView?=null
    private var currentText: TextView? = null
    private var durationText: TextView? = null
    private var coverImage: ImageView? = null
    private var clarityIndex = 0

    /**
     * The params object is changed in place. The new size takes effect at the next layout pass.
     */
    fun setLoadingSize(size: Int) {
        val loadingView = findViewById<ProgressBar>(R.id.loading)
        val params = loadingView.layoutParams
        params.height = size
        params.width = size
    }
    /**
     * Pattern: only the loading layout is visible, and everything else is hidden.
     */
    fun showPauseControls() {
        if (screen == 0 || screen == 1) {
            setLayoutVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE)
            updatePlayIcons()
        }
    }

    /**
     * Each call cancels the running timer and creates a new one. The controls hide 5000 ms after
     * the most recent interaction.
     */
    fun startHideTimer() {
        cancelTimers()
        progressTimer = Timer()
        val task = ProgressTask()
        progressTask = task
        progressTimer?.schedule(task, 5000)
    }

    /**
     * Calls arriving within 200 ms of entering or leaving full screen are dropped. For example, an
     * entry at 1000 ms and a call at 1150 ms gives 150, which is below 200, so the call is
     * ignored.
     */
    override fun setUp(jzDataSource: VideoData, screen: Int, mediaInterfaceClass: Class<*>) {
        if(System.currentTimeMillis() - fullscreenExitTime<200){
            return
        }
        if(System.currentTimeMillis() - fullscreenEnterTime<200){
            return
        }
        super.setUp(jzDataSource, screen, mediaInterfaceClass)
        // The screen mode is applied again after the base setup.
        setScreen(screen)
    }

    /**
     * Pattern: the top-right group, the bottom bar and loading are visible.
     */
    fun showStartControls() {
        if (screen == 0 || screen == 1) {
            setLayoutVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE)
            updatePlayIcons()
        }
    }

    fun setupLivePlayback() {
        // An empty current URL shows the no-playback panel instead of starting. hasplayback "0"
        // reads as still generating, and any other value as no playback.
        if(jzDataSource!=null && StringUtils.isEmptyOrNull(jzDataSource.getCurrentUrl().toString())){
            setLayoutVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE)
            findViewById<RelativeLayout>(R.id.layout_center).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_playback_live).visibility = View.VISIBLE
            if("0"==course?.hasplayback){
                findViewById<TextView>(R.id.tv_playback_live).text = "回放生成中，大约需要半小时"
            }else{
                findViewById<TextView>(R.id.tv_playback_live).text = "本课程无回放"
            }
            findViewById<LinearLayout>(R.id.ll_center_bg).visibility = View.GONE
            findViewById<TextView>(R.id.tv_playback_live).setBackgroundResource(R.drawable.bg_courselive_no_button)
            // 0 is the value of View.VISIBLE, so the activity's top view stays shown.
            if(mContext is LiveCourseActivity){
                (mContext as LiveCourseActivity).setTopViewDismiss(0)
            }
            return
        }

        val serviceIntent = Bundle()
        // The service is asked to create its channel before playback starts.
        PlayService.sendAction(mContext!!, "action_create_channel", serviceIntent)
        AppSettings.saveUserLiveData("livecourseid:" + course?.courseroomid)
        // Other players receive "pauseCurrentPlayer" with this room's key.
        val ln = MessageEvent(true, "pauseCurrentPlayer")
        ln.setData("livecourseid:${course?.courseroomid}")
        EventBus.getDefault().post(ln)

        shareLiveCourse()
        // Only the poster is visible until playback updates the controls.
        setLayoutVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE)

        findViewById<ConstraintLayout>(R.id.cl_onlyForTopVip).visibility = View.GONE
        // Off Wi-Fi, the data-traffic tip shows for 3 seconds.
        if (!NetworkUtils.isWifiConnected(mContext)) {
            findViewById<BorderTextView>(R.id.tv_datatrafic_tip).visibility = View.VISIBLE
            Handler(Looper.getMainLooper()).postDelayed({ hideTrafficTip() }, 3000)
        }

        // The start position is read from the saved audio progress before startPlay runs.
        seekToInAdvance = AppSettings.getAudioProgress("livecourseid:" + course?.courseroomid,"")

        startPlay()

        val listenTime = AppSettings.getAudioListenTime("livecourseid:" + course?.courseroomid,"")
        findViewById<TextView>(R.id.current).text = NetworkUtils.formatTime(listenTime.toLong())
        findViewById<TextView>(R.id.total).text = NetworkUtils.formatTime(clarityIndex.toLong())
        findViewById<TextView>(R.id.current_fullscreen).text = NetworkUtils.formatTime(listenTime.toLong())
        findViewById<TextView>(R.id.total_fullscreen).text = NetworkUtils.formatTime(clarityIndex.toLong())
    }
    /**
     * Pattern: the top-right group, the edge value and the poster are visible.
     */
    fun showErrorControls() {
        if (screen == 0 || screen == 1) {
            setLayoutVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE)
            updatePlayIcons()
        }
    }
    fun showPlayControls() {
        if (screen == 0 || screen == 1) {
            setLayoutVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE)
            updatePlayIcons()
        }
    }
    /**
     * The label names the other stream. A "标清" label loads SD and changes to "高清", and the reverse
     * loads HD.
     */
    fun switchDefinition() {
        if("标清"==findViewById<TextView>(R.id.tv_switch_stream).text.toString()){
            findViewById<TextView>(R.id.tv_switch_stream).text = "高清"
            currentUrl=course?.videourlsd
            changeDataSource(VideoData(course?.videourlsd, course?.title, course?.adminusername, course?.shareimg),screen)
            // Re-running updateVipState applies the access rules to the new source.
            updateVipState(course?.ifTopVip, course?.ifCanTestTopVip)
        }else{
            findViewById<TextView>(R.id.tv_switch_stream).text = "标清"
            currentUrl=course?.videourlhd
            changeDataSource(VideoData(course?.videourlhd, course?.title, course?.adminusername, course?.shareimg),screen)
            updateVipState(course?.ifTopVip, course?.ifCanTestTopVip)
        }
    }
    /**
     * Pattern: only bottom_progress is visible.
     */
    fun showReplayControls() {
        if (screen == 0 || screen == 1) {
            setLayoutVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE)
        }
    }

    /**
     * State 5 shows the pause image, state 7 the play image with the center panel, state 8 only
     * makes the current screen's start button visible, and any other state shows the play image.
     */
    fun updatePlayIcons() {
        when (state) {
            5 ->{
                findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.zanting_bottom)
                findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.zanting_bottom)
                if(screen == 0){
                    findViewById<ImageView>(R.id.start).visibility = View.VISIBLE
                }else if(screen ==1){
                    findViewById<ImageView>(R.id.start_fullscreen).visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
            }
            7 ->{
                findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.bofang_bottom)
                findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.bofang_bottom)
                findViewById<RelativeLayout>(R.id.layout_center).visibility = View.VISIBLE
            }
            8->{
                if(screen == 0){
                    findViewById<ImageView>(R.id.start).visibility = View.VISIBLE
                }else if(screen ==1){
                    findViewById<ImageView>(R.id.start_fullscreen).visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
            }
            else ->{
                findViewById<ImageView>(R.id.start).setImageResource(R.mipmap.bofang_bottom)
                findViewById<ImageView>(R.id.start_fullscreen).setImageResource(R.mipmap.bofang_bottom)
                findViewById<LinearLayout>(R.id.replay_text_layout).visibility = View.GONE
            }
        }
    }
    /**
     * Pattern: the top-right group, the bottom bar and the edge value are visible.
     */
    fun showPreparingControls() {
        if (screen == 0 || screen == 1) {
            setLayoutVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE)
            updatePlayIcons()
        }
    }
    /**
     * Same pattern as showReplayControls.
     */
    fun showCompleteControls() {
        if (screen == 0 || screen == 1) {
            setLayoutVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE)
        }
    }
    /**
     * The window is not focusable, not touch modal and not touchable, so gestures keep reaching
     * the player beneath while it shows. It is centred and sized to its content.
     */
    fun createDialog(localView: View): Dialog{
        val dialog = Dialog(mContext!!, R.style.jz_style_dialog_progress)
        dialog.setContentView(localView)
        val window = dialog.window
        if (null != window) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val params = window.attributes
            params.gravity = Gravity.CENTER
            window.attributes = params
        }
        return dialog
    }


    override fun showBrightness(brightness: Int) {
        super.showBrightness(brightness)
        if (brightnessDialog == null) {
            val localView = LayoutInflater.from(mContext).inflate(R.layout.jz_dialog_brightness, null)
            brightnessText = localView.findViewById(R.id.tv_brightness)
            brightnessBar = localView.findViewById(R.id.brightness_progressbar)
            brightnessDialog = createDialog(localView)
        }
        if (!brightnessDialog!!.isShowing) {
            brightnessDialog!!.show()
        }
        // The percent is clamped to 0..100, so 130 shows 100 and -5 shows 0.
        val brightnessPercent = if(brightness>100)100 else if (brightness <0) 0 else brightness
        brightnessText?.text = "$brightnessPercent%"
        brightnessBar?.progress = brightnessPercent
        // The control layout is adjusted to match the current state.
        dispatchPlayState()
    }

    fun showLoadingControls() {
        if (screen == 0 || screen == 1) {
            setLayoutVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE)
            updatePlayIcons()
        }
    }

    override fun showSeekProgress(offset: Float, seekTime: String, seekTimePosition: Long, totalTime: String, totalTimeDuration: Long) {
        super.showSeekProgress(offset, seekTime, seekTimePosition, totalTime, totalTimeDuration)
        // The dialog is built once and reused, and showTrialEnd dismisses it.
        if (dialog == null) {
            val localView = LayoutInflater.from(mContext).inflate(R.layout.jz_dialog_video_cutomer_progress, null)
            durationBar = localView.findViewById(R.id.duration_progressbar)
            currentText = localView.findViewById(R.id.tv_current)
            durationText = localView.findViewById(R.id.tv_duration)
            coverImage = localView.findViewById(R.id.duration_image_tip)
            dialog = createDialog(localView)
        }
        if (!dialog!!.isShowing) {
            dialog!!.show()
        }
        currentText?.text = seekTime
        durationText?.text = " / $totalTime"
        // The bar is 100 times the position divided by the total, so 45000 of 180000 gives 25. A
        // total of 0 or less shows 0.
        durationBar?.progress = if ((totalTimeDuration <= 0)) 0 else (100 * seekTimePosition / totalTimeDuration).toInt()
        if (offset > 0) {
            coverImage?.setBackgroundResource(R.drawable.jz_forward_icon)
        } else {
            coverImage?.setBackgroundResource(R.drawable.jz_backward_icon)
        }
        dispatchPlayState()
        // The previewed position counts as played for checkTrialExpired, so dragging past the
        // trial limit is noticed.
        playedMillis = seekTimePosition
        if (isSeekRestricted()) {
            onSeekRestricted()
        }
    }

    fun showSeekControls() {
        if (screen == 0 || screen == 1) {
            setLayoutVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE)
            updatePlayIcons()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showVolume(deltaY: Float, volumePercent: Int) {
        super.showVolume(deltaY, volumePercent)
        // Built once. The icon changes at 0 percent or below.
        if (networkDialog == null) {
            val localView = LayoutInflater.from(mContext).inflate(R.layout.jz_dialog_volume, null)
            pptCurrentIcon = localView.findViewById(R.id.volume_image_tip)
            pageIndexView = localView.findViewById(R.id.tv_volume)
            seekProgress =  localView.findViewById(R.id.volume_progressbar)
            networkDialog = createDialog(localView)
        }
        if (!networkDialog!!.isShowing) {
            networkDialog!!.show()
        }
        if (volumePercent <= 0) {
            pptCurrentIcon?.setBackgroundResource(R.drawable.jz_close_volume)
        } else {
            pptCurrentIcon?.setBackgroundResource(R.drawable.jz_add_volume)
        }
        // Clamped to 0..100 before display, as in showBrightness.
        val volumePercentT = if(volumePercent>100)100 else if (volumePercent <0) 0 else volumePercent
        pageIndexView?.text = "$volumePercentT%"
        seekProgress?.progress = volumePercentT
        dispatchPlayState()
    }

    /**
     * Builds a new dialog each call, with one row per entry in urlsMap.
     */
    fun showClarityDialog(){
        dispatchPlayState()
        val inflater = mContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val localView = inflater.inflate(R.layout.jz_layout_clarity, null) as LinearLayout
        val clarityDialog = Dialog(mContext!!, R.style.jz_style_dialog_progress)
        val listener = OnClickListener { v ->
            onClarityItemClick(this, localView, v)
            clarityDialog.dismiss()
        }
        for (i in 0 until jzDataSource.urlsMap.size) {
            val clarityItem = jzDataSource.getKeyFromDataSource(i)
            val itemView = View.inflate(mContext, R.layout.jz_layout_clarity_item, null) as TextView
            itemView.text = clarityItem
            // The row index is stored as the tag that onClarityItemClick reads back as an Int.
            itemView.tag = i
            localView.addView(itemView, i)
            itemView.setOnClickListener(listener)
            // 设置当前选中的清晰度颜色
            if (i == jzDataSource.currentUrlIndex) {
                itemView.setTextColor(Color.parseColor("#fff85959"))
            }
        }
        clarityDialog.setContentView(localView)
        clarityDialog.show()
    }
    /**
     * Shows the no-URL toast when there is no source or no current URL.
     */
    fun onPlayClick() {
        val dataSource = jzDataSource
        if (dataSource == null || dataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
            Toast.makeText(mContext, resources.getString(R.string.no_url), Toast.LENGTH_SHORT).show()
            return
        }
        // State 0 starts playback, and state 7 only refreshes the controls.
        if (state == 0) {
            startPlay()
        } else if (state == 7) {
            refreshControls()
        }
    }

    override fun prepareDataSource(jzDataSource: VideoData, position: Long) {
        super.prepareDataSource(jzDataSource, position)
        // default extra data when none has been set
        if (this.jzDataSource.objects == null) {
            // Guarantees a slot 0 for the speed index written in applySpeed and in the screen
            // changes.
            this.jzDataSource.objects = arrayOf<Any>(2)
        }
    }
    fun startPlayWithUrl() {
        if (jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
            Toast.makeText(mContext, resources.getString(R.string.no_url), Toast.LENGTH_SHORT).show()
            return
        }
        // Resumes from lastPosition instead of the saved progress.
        seekToInAdvance = lastPosition
        startPlay()
    }
    /**
     * State 7 ignores back. Screen 1 delegates to Jzvd.backPress, and any other screen enters full
     * screen.
     */
    fun handleBackPress() {
        if (state == 7){
            return
        }
        if (screen == 1) {
            isPlaybackActive()
        } else {
            gotoFullscreen()
        }
    }

    /**
     * States 0, 8 and 7 keep the controls on screen.
     */
    fun scheduleHide() {
        if (state != 0 && state != 8 && state != 7) {
            post { hideControls() }
        }
    }

    override fun dismissBrightnessDialog() {
        super.dismissBrightnessDialog()
        if (brightnessDialog != null) {
            brightnessDialog!!.dismiss()
        }
    }
    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }
    override fun dismissVolumeDialog() {
        super.dismissVolumeDialog()
        if (networkDialog != null) {
            networkDialog!!.dismiss()
        }
    }

    /**
     * Persists the evaluated flag through AppSettings and cancels any scheduled close of the
     * panel.
     */
    fun onEvaluated() {
        evaluateFlag = "Y"
        AppSettings.saveCourseEvaluated(course?.courseroomid)
        findViewById<View>(R.id.livecourse_evaluate)?.visibility = View.GONE
        hideHandler?.removeCallbacks(evaluateHideTask)
    }
    // rl_ppt 在原父布局中的位置
    var pptIndexInParent = 0
    /**
     * Set to true only by the retry button.
     */
    var isPlay = false
    /**
     * Decides whether rl_ppt_nor_fullscreen is hidden when the landscape slide panel is toggled.
     */
    var hidePptNorFullscreen = false
    // ppt 是否处于旋转全屏
    var isPptFullscreen = false
    // ppt 是否显示在主窗口
    var isPptMain = true

    /**
     * Posted to hideHandler as a Runnable, which TimerTask implements, so it runs on that
     * handler's thread.
     */
    private val evaluateHideTask = EvaluateHideTask()

    inner class EvaluateHideTask : TimerTask() {

        override fun run() {
            onEvaluated()
        }
    }

    /**
     * 点击事件
     * @param v 控件
     */
    override fun onClick(v: View?) {
        // The base class handles the click first, and the branches below add this view's
        // behaviour.
        super.onClick(v)
        when (v?.id) {
            // Once the trial has expired, the start buttons seek to the limit instead of toggling
            // play.
            R.id.start_layout_fullscreen, R.id.start_layout -> {
                if (checkTrialExpired()) {
                    showTrialEnd()
                } else {
                    clickStart()
                }
            }
            2131366248 -> {
                switchToVideo()
            }
            R.id.tv_switch_audio -> {
                switchToAudio()
            }
            // The label decides the action: "退出全屏" acts like back, and "播放视频" switches to video.
            R.id.change_btn -> {
                if (findViewById<TextView>(R.id.change_btn).text.toString() == "退出全屏") {
                    handleBackPress()
                } else if (findViewById<TextView>(R.id.change_btn).text.toString() == "播放视频") {
                    switchToVideo()
                }
            }
            // Opens the slide list with pptImages passed as "piclist".
            R.id.ll_ppt_layout -> {
                mContext?.startActivity<LiveFileActivity>("piclist" to pptImages)
            }
            R.id.iv_courselive_share -> {
                val shareDialog = CourseShareDialog(mContext)
                shareDialog.setInvitationCard(course?.invitationcard)
                shareDialog.setShareInfo(course?.sharetitle, course?.sharecontent, course?.shareurl, course?.shareimg)
                shareDialog.show()
                // When the share dialog closes, onShareDialogDismissed is called.
                shareDialog.getDialog().setOnDismissListener { di -> onShareDialogDismissed(this, di) }
            }
            R.id.iv_courselive_collect -> {
                (mContext as? LiveCourseActivity)?.collect()
            }
            R.id.tv_shopping_bag, R.id.tv_shopping_bag_full -> {
                ServerApi.logEvent(mContext, "5-4-4", course?.courseroomid, "")
                val manager = DialogManager.getInstance()
                // Item types: 1 course, 2 points, 3 series, 4 live, 5 VIP, 6 a link.
                manager.showShoppingBagDialog(
                    mContext,
                    course?.courseroomid,
                    course?.onlyForTopVip,
                    course?.ifTopVip,
                    buyInfoList,
                    Jzvd.FULLSCREEN_ORIENTATION,
                    object : ItemClickListener {
                        override fun onItemClick(i: Int, data: Any, view1: View) {
                            val info = data as StudyBuyInfo
                            when (info.type) {
                                //课程
                                1 -> {
                                    // For this same course, VIP-only courses send non-VIPs to the
                                    // VIP page or the web offer. Other courses open the pay dialog
                                    // unless the user already bought it or is a top VIP.
                                    if (info.itemid == course?.courseroomid) {
                                        if (course?.onlyForTopVip == "Y") {
                                            if (course?.ifTopVip != "Y") {
                                                if (course?.ifOldVip != "Y" && course?.ifActivity != "Y") {
                                                    mContext?.startActivity<VipActivity>(
                                                        IntentKeys.COURSE_ROOM_ID to course?.courseroomid
                                                    )
                                                    return
                                                }
                                                val userid = AppCacheStore.getUserId()
                                                val temUrl = ApiConfig.getBaseUrl()
                                                val go1v1Url = temUrl + "/iweb/topVip?userid=" + userid + "&crid=" + course?.courseroomid
                                                mContext?.startActivity<BBWebActivity>(
                                                    "url" to go1v1Url,
                                                    "title" to "h5page"
                                                )
                                            } else {
                                                ToastUtils.show("你已订阅该课程")
                                            }
                                        } else {
                                            if (course?.ifTopVip != "Y" && course?.isbuy != "Y") {
                                                (mContext as LiveCourseActivity).showPayDialog(
                                                    course?.isvip!!
                                                )
                                                return
                                            }
                                            ToastUtils.show("你已订阅该课程")
                                        }
                                    } else {
                                        // Any other course opens its own detail screen.
                                        mContext?.startActivity<CourseRoomDetailActivity>(
                                            IntentKeys.COURSE_ROOM_ID to info.itemid
                                        )
                                    }
                                }

                                //积分
                                2 -> {
                                    // The user id is encrypted with AesUtil and the configured
                                    // key, then encoded.
                                    val encode = Encoder.encode(
                                        AesUtil.encrypt(AppCacheStore.getUserId(), AesKeyConfig.KEY)
                                    )
                                    // The parameter joins with "&" when the URL already has a
                                    // query. For example, "a?x=1" becomes "a?x=1&userId=…" and "a"
                                    // becomes "a?userId=…".
                                    val hasQuery = info.itemurl?.contains("?")
                                    val pointUrl =
                                        if (hasQuery!!) info.itemurl + "&userId=" + encode else info.itemurl + "?userId=" + encode
                                    mContext?.startActivity<PointsActivity>("desurl" to pointUrl)
                                }

                                //系列课
                                3 -> {
                                    mContext?.startActivity<SeriesDetailActivity>(IntentKeys.SERIES_ID to info.itemid)
                                }

                                //直播
                                4 -> {
                                    mContext?.startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to info.itemid)
                                }

                                // Type 5 uses the same VIP routing as the same-course branch.
                                5 -> {
                                    if (course?.ifOldVip != "Y" && course?.ifActivity != "Y") {
                                        mContext?.startActivity<VipActivity>(
                                            IntentKeys.COURSE_ROOM_ID to course?.courseroomid
                                        )
                                        return
                                    }
                                    val userid = AppCacheStore.getUserId()
                                    val temUrl = ApiConfig.getBaseUrl()
                                    val go1v1Url = temUrl + "/iweb/topVip?userid=" + userid + "&crid=" + course?.courseroomid
                                    mContext?.startActivity<BBWebActivity>(
                                        "url" to go1v1Url,
                                        "title" to "h5page"
                                    )
                                }

                                6 -> {
                                    val url = ImageLoader.formatUrl(info.itemurl)
                                    mContext?.let { it.openUrl(url) }
                                }
                            }
                        }
                    }
                ).setOnDismissListener(android.content.DialogInterface.OnDismissListener { dialog -> onQualityDialogDismissed(this, dialog) })
            }
            R.id.tv_speed -> {
                speedMenu = SpeedMenuPop(R.layout.pop_speed, mContext, speedIndex, speedOptions) { index, speed ->
                    onSpeedSelected(this, index, speed)
                }
                if (speedMenu?.isShowing!!) {
                    speedMenu?.dismiss()
                } else {
                    val popView = LayoutInflater.from(mContext).inflate(R.layout.pop_speed, null)
                    speedMenu?.showAtLocation(popView, Gravity.BOTTOM, 0, 0)
                }
            }
            // Toggles the speed list. Each opening reloads it with speedOptions and speedIndex.
            R.id.tv_speed_fullscreen -> {
                if (findViewById<LinearLayout>(R.id.recyclerLayout).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.GONE
                } else {
                    initSpeedList()
                    findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.VISIBLE
                    speedAdapter?.setData("speed", speedOptions, speedIndex)
                }
            }
            // Both no-playback labels make this button inert.
            R.id.tv_playback_live -> {
                if (findViewById<TextView>(R.id.tv_playback_live).text.toString() == "本课程无回放"
                    || findViewById<TextView>(R.id.tv_playback_live).text.toString() == "回放生成中，大约需要半小时"
                ) {
                    return
                }
                if (findViewById<TextView>(R.id.tv_playback_live).text.toString() == "退出全屏") {
                    exitFullscreen()
                } else {
                    clickStart()
                }
            }
            R.id.iv_ppt -> {
                if (findViewById<RelativeLayout>(R.id.rl_ppt).visibility == View.VISIBLE) {
                    findViewById<RelativeLayout>(R.id.rl_ppt).visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.rl_ppt).visibility = View.VISIBLE
                }
            }
            // Toggles the landscape slide panel and shows a toast when there are no slides.
            R.id.iv_ppt_landfull -> {
                if (pptImages.isNullOrEmpty()) {
                    ToastUtils.show("当前暂无PPT")
                    return
                }
                if (findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility == View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.rl_fullscreen).removeAllViews()
                    // For livetype "1", closing the panel either shows the slide thumbnail with
                    // the video in surface_container, or shows rl_ppt_nor_fullscreen, depending on
                    // hidePptNorFullscreen.
                    if (course?.livetype == "1") {
                        if (hidePptNorFullscreen) {
                            findViewById<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = View.GONE
                            findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.VISIBLE
                            setTextureView(findViewById(R.id.surface_container))
                            if (pptImages != null) {
                                if (pptImages?.size!! > 0) {
                                    val imageView = ImageView(mContext)
                                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                                    imageView.layoutParams = FrameLayout.LayoutParams(
                                        DensityUtil.dp2px(mContext, 170f),
                                        DensityUtil.dp2px(mContext, 94f)
                                    )
                                    ImageLoader.loadImage(
                                        pptImages?.get(pageIndex),
                                        R.drawable.newbanner_default,
                                        DensityUtil.dp2px(mContext, 170f),
                                        DensityUtil.dp2px(mContext, 94f),
                                        imageView
                                    )
                                    findViewById<FrameLayout>(R.id.rl_fullscreen).addView(imageView)
                                }
                            }
                        } else {
                            findViewById<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = View.VISIBLE
                            setTextureView(findViewById(R.id.surface_container))
                            findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.GONE
                        }
                    }
                } else {
                    findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = View.VISIBLE
                    if (hidePptNorFullscreen) {
                        findViewById<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = View.VISIBLE
                    }
                    // Opening the panel for livetype "1" moves the video into rl_fullscreen,
                    // unless audio is playing.
                    if (course?.livetype == "1") {
                        if (playType == "audio") {
                            findViewById<FrameLayout>(R.id.rl_fullscreen).removeAllViews()
                            findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.GONE
                        } else {
                            findViewById<FrameLayout>(R.id.rl_fullscreen).visibility = View.VISIBLE
                            setTextureView(findViewById(R.id.rl_fullscreen))
                        }
                    }
                }
            }
            // Tapping the overlay acts like the landscape slide button.
            R.id.rl_fullscreen -> {
                findViewById<ImageView>(R.id.iv_ppt_landfull).performClick()
            }
            // livetype "2" switches between audio and slide. Other courses swap the video and the
            // slide between the two windows.
            R.id.rl_normalscreen -> {
                if (course?.livetype == "2") {
                    switchAudioPpt()
                    return
                }
                // 交换视频与ppt所在窗口
                isPptMain = !isPptMain
                if (isPptMain) {
                    showCoverImage(
                        findViewById(R.id.surface_container),
                        DensityUtil.getScreenWidth(mContext),
                        (DensityUtil.getScreenWidth(mContext) * 0.61).toInt(),
                        pptImages?.get(pageIndex)
                    )
                    setTextureView(findViewById(R.id.rl_normalscreen))
                } else {
                    showCoverImage(
                        findViewById(R.id.rl_normalscreen),
                        DensityUtil.dp2px(mContext, 110f),
                        DensityUtil.dp2px(mContext, 70f),
                        pptImages?.get(pageIndex)
                    )
                    setTextureView(findViewById(R.id.surface_container))
                }
            }
            // Moves rl_ppt out of layout_bottom_fullscreen into layout_ppt_fullscreen, rotated 90
            // degrees, or puts it back.
            R.id.iv_ppt_full -> {
                isPptFullscreen = !isPptFullscreen
                if (isPptFullscreen) {
                    // 把ppt移到全屏容器并旋转90度
                    findViewById<ImageView>(R.id.iv_ppt_full).setImageResource(R.mipmap.courselive_ppt_suoxiao)
                    pptParent = findViewById<RelativeLayout>(R.id.layout_bottom_fullscreen)
                    // The parent and child index are kept so the restore step can re-insert rl_ppt
                    // at the same place.
                    pptIndexInParent = pptParent?.indexOfChild(findViewById<RelativeLayout>(R.id.rl_ppt))!!
                    pptParent?.removeViewAt(pptIndexInParent)
                    // The height is 1.46 times the screen width, so 1080 gives 1576 after toInt.
                    val pptHeight = DensityUtil.getScreenWidth(mContext) * 1.46
                    val params = FrameLayout.LayoutParams(-1, -1)
                    params.width = DensityUtil.getScreenWidth(mContext)
                    params.height = pptHeight.toInt()
                    params.gravity = Gravity.BOTTOM
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).layoutParams = params
                    findViewById<RelativeLayout>(R.id.rl_ppt).rotation = 90f
                    // Before rotation the slide is pptHeight wide and screen-width tall, so after
                    // the 90 degree turn it fills the area.
                    val pptParams = FrameLayout.LayoutParams(pptHeight.toInt(), DensityUtil.getScreenWidth(mContext))
                    pptParams.gravity = Gravity.CENTER
                    findViewById<RelativeLayout>(R.id.rl_ppt).layoutParams = pptParams
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).addView(findViewById<RelativeLayout>(R.id.rl_ppt))
                    val contentParams = findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
                    contentParams.width = pptHeight.toInt()
                    contentParams.height = DensityUtil.getScreenWidth(mContext)
                    val norParams = findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
                    norParams.width = pptHeight.toInt()
                    norParams.height = DensityUtil.getScreenWidth(mContext) + DensityUtil.dp2px(mContext, 5f)
                } else {
                    // 把ppt放回原父布局
                    findViewById<ImageView>(R.id.iv_ppt_full).setImageResource(R.mipmap.courselive_ppt_fangda)
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).removeAllViews()
                    findViewById<RelativeLayout>(R.id.rl_ppt).rotation = 0f
                    val params = RelativeLayout.LayoutParams(
                        DensityUtil.getScreenWidth(mContext),
                        DensityUtil.dp2px(mContext, 200f)
                    )
                    params.addRule(RelativeLayout.BELOW, 2131364225)
                    findViewById<RelativeLayout>(R.id.rl_ppt).layoutParams = params
                    // Re-inserts rl_ppt at its saved index with a 200 dp height.
                    pptParent?.addView(findViewById<RelativeLayout>(R.id.rl_ppt), pptIndexInParent)
                    val contentParams = findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
                    contentParams.width = DensityUtil.getScreenWidth(mContext)
                    contentParams.height = DensityUtil.dp2px(mContext, 200f)
                    val norParams = findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
                    norParams.width = DensityUtil.getScreenWidth(mContext)
                    norParams.height = DensityUtil.dp2px(mContext, 200f) + DensityUtil.dp2px(mContext, 5f)
                }
            }
            R.id.ppt_pre, R.id.pre_ppt -> {
                // The pager callback also updates pageIndex after setCurrentItem. screentype "1"
                // drives ppt_viewpager, and other types drive viewpager_fullScreen.
                if (pageIndex > 0) {
                    pageIndex--
                    if (course?.screentype == "1") {
                        findViewById<ViewPager2>(R.id.ppt_viewpager).setCurrentItem(pageIndex, false)
                    } else {
                        findViewById<ViewPager2>(R.id.viewpager_fullScreen).setCurrentItem(pageIndex, false)
                    }
                } else if (pageIndex == 0) {
                    ToastUtils.show("已经是第一张了")
                }
            }
            R.id.ppt_next, R.id.next_ppt -> {
                // At the last page only a toast appears.
                if (pageIndex < pptImages!!.size - 1) {
                    pageIndex++
                    if (course?.screentype == "1") {
                        findViewById<ViewPager2>(R.id.ppt_viewpager).setCurrentItem(pageIndex, false)
                    } else {
                        findViewById<ViewPager2>(R.id.viewpager_fullScreen).setCurrentItem(pageIndex, false)
                    }
                } else if (pageIndex == pptImages!!.size - 1) {
                    ToastUtils.show("已经是最后一张了")
                }
            }
            R.id.iv_shouqi -> {
                findViewById<RelativeLayout>(R.id.rl_ppt).visibility = View.GONE
            }
            R.id.backward_video -> {
                // 后退15秒
                seekToManulPosition = mediaInterface.getCurrentPosition().toInt() - 15000
                val media = mediaInterface
                // Jumps 15000 ms back, then saves the new position in seconds and uploads
                // progress.
                media.seekTo(media.getCurrentPosition() - 15000)
                AppCacheStore.savePlayProgress(
                    "livecourseid:" + course?.courseroomid,
                    mediaInterface.getCurrentPosition().toInt() / 1000,
                    ""
                )
                PlayProgressUploader.upload(mContext, "livecourseid:" + course?.courseroomid, "N", false, "", "", -1)
            }
            R.id.forward_video -> {
                // 前进15秒
                seekToManulPosition = mediaInterface.getCurrentPosition().toInt() + 15000
                val media = mediaInterface
                // Jumps 15000 ms forward, with the same save and upload as the backward button.
                media.seekTo(media.getCurrentPosition() + 15000)
                AppCacheStore.savePlayProgress(
                    "livecourseid:" + course?.courseroomid,
                    mediaInterface.getCurrentPosition().toInt() / 1000,
                    ""
                )
                PlayProgressUploader.upload(mContext, "livecourseid:" + course?.courseroomid, "N", false, "", "", -1)
            }
            2131363136 -> {
                switchDefinition()
            }
            R.id.surface_container -> {
                showClarityDialog()
            }
            R.id.back -> {
                handleBackPress()
            }
            // Restarts the hide timer.
            R.id.clarity -> {
                resumePlay()
            }
            // Retries from lastPosition.
            R.id.retry_btn -> {
                isPlay = true
                startPlayWithUrl()
            }
            R.id.replay_text -> {
                if (findViewById<TextView>(R.id.replay_text).text.toString() == "退出全屏") {
                    exitFullscreen()
                } else {
                    clickStart()
                }
            }
            R.id.bt_evaluate -> {
                // 获取评级
                val evaluateStar = findViewById<StarBarView>(R.id.sv_starQuickView)?.starMark?.toInt()
                // A mark of 0 stars sends nothing.
                if (evaluateStar == null || evaluateStar != 0) {
                    submitEvaluate(evaluateStar?.toString()!!)
                }
            }
            R.id.iv_evaluate_close -> {
                // Closing marks the course as evaluated in AppCacheStore and tells the host
                // activity.
                AppCacheStore.setCourseEvaluated(course?.courseroomid)
                findViewById<View>(R.id.livecourse_evaluate).visibility = View.GONE
                evaluateFlag = "Y"
                hideHandler?.apply {
                    removeCallbacks(evaluateHideTask)
                }
                if (mContext is LiveCourseActivity) {
                    (mContext as LiveCourseActivity).closeEvaluate()
                }
            }
        }
    }
    private var playbackListener: PlaybackTouchListener? = null

    /**
     * Keeps the controls visible during a drag.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        super.onStartTrackingTouch(seekBar)
        cancelTimers()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        super.onStopTrackingTouch(seekBar)
        startHideTimer()
        // The drag ends any slide browsing, so setPPT may move the pager again.
        controlsLocked = false
        val total = seekBar!!.progress.toLong()
        setPPT(total)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v.id) {
            // These views get no special handling beyond holding the auto-hide timer while
            // pressed and restarting it on release.
            R.id.backward_video, R.id.bottom_seek_progress, R.id.bottom_seek_progress_fullscreen, R.id.forward_video -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        cancelTimers()
                    }
                    MotionEvent.ACTION_UP -> {
                        startHideTimer()
                    }
                }
            }
            // Texture taps use the same scheme as setViewGone, but the delayed task is
            // resumeIfIdle.
            R.id.textureViewContainer -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                    }
                    MotionEvent.ACTION_UP -> {
                        if (findViewById<LinearLayout>(R.id.recyclerLayout).visibility == View.VISIBLE) {
                            findViewById<LinearLayout>(R.id.recyclerLayout).visibility = View.GONE
                        }
                        startHideTimer()
                        // A zero duration is replaced by 1. For example, 60000 of 240000 gives 25.
                        if (bottomProgressEnabled) {
                            val duration = duration
                            val progress =
                                (playPosition * 100 / if (duration == 0L) 1L else duration).toInt()
                            findViewById<ProgressBar>(R.id.bottom_progress).progress = progress
                        }
                        val delay = doubleClickInterval + 20

                        // 创建新的 Runnable 并加入队列
                        val task = Runnable {
                            resumeIfIdle(this@CourseLivePlayBackView)
                        }

                        // A tap at 1000 ms and another at 1150 ms are 150 apart, which is below
                        // 200, so both queued tasks are cancelled.
                        v.postDelayed(task, delay)

                        // 管理队列
                        pendingTasks.add(task)
                        while (pendingTasks.size > 2) {
                            pendingTasks.pollFirst()
                        }

                        val now = System.currentTimeMillis()
                        // 检测双击
                        if (now - lastClickTime < doubleClickInterval) {
                            // 执行双击逻辑
                            // 取消所有延迟任务
                            pendingTasks.forEach { v.removeCallbacks(it) }
                            // Only states 5 and 6 toggle play on a double tap.
                            if (state == 5 || state == 6) {
                                findViewById<ImageView>(R.id.start).performClick()
                                findViewById<ImageView>(R.id.start_fullscreen).performClick()
                            }
                        }
                        lastClickTime = now
                    }
                }
            }
        }
        // Returning the base result lets the base gestures still run.
        return super.onTouch(v, event)
    }

    /**
     * 重置屏幕状态
     */
    fun resetScreenState() {
        // Screen 0 shows the system bars again only when Jzvd.TOOL_BAR_EXIST is set. Other screens
        // hide them.
        if (screen == 0) {
            if (Jzvd.TOOL_BAR_EXIST) {
                NetworkUtils.showStatusBar(mContext)
                NetworkUtils.showSystemUi(mContext)
            }
        } else {
            NetworkUtils.hideStatusBar(mContext)
            NetworkUtils.hideSystemUi(mContext)
        }
        // When the current player is not this class, or is null, setupLivePlayback restarts this
        // course.
        val currentJzvd: Jzvd? = Jzvd.CURRENT_JZVD as? Jzvd
        if (currentJzvd !is CourseLivePlayBackView) {
            setupLivePlayback()
        }
    }

    /**
     * Returns on null or empty images. screentype "2" fills viewpager_fullScreen, and other types
     * size and fill ppt_viewpager.
     */
    fun setupPptPages(images: List<String>?, pptWidth: Int, pptHeight: Int) {
        if (images.isNullOrEmpty()) return
        if ("2" == course?.screentype) {
            val pptModels: MutableList<QualifyPlayPptModel> = java.util.ArrayList()
            for (i in images.indices) {
                val boardIdModel = QualifyPlayPptModel()
                boardIdModel.imgUrl = images[i]
                pptModels.add(boardIdModel)
            }
            // 适配器
            val pptAdapter = ImagePagerAdapter(
                DensityUtil.getScreenHeight(mContext),
                DensityUtil.getScreenWidth(mContext),
                object : ItemClickListener {
                    // Page taps act only in screen 1 with orientation 0, and then go through
                    // setViewGone.
                    override fun onItemClick(position: Int, data: Any, view: View) {
                        val modeClick = View.OnClickListener {
                            if (screen == 1 && Jzvd.FULLSCREEN_ORIENTATION == 0) {
                                setViewGone(view)
                            }
                        }
                        modeClick.onClick(view)
                    }
                },
                null
            )
            findViewById<ViewPager2>(R.id.viewpager_fullScreen).adapter = pptAdapter
            pptAdapter.setData2(pptModels)

            findViewById<ViewPager2>(R.id.viewpager_fullScreen).setCurrentItem(
                pageIndex,
                false
            )
            // 监听页面变化
            findViewById<ViewPager2>(R.id.viewpager_fullScreen).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                // Paging away from currentIndex locks setPPT and drops the "当前演示" suffix.
                // Returning to that page unlocks it.
                override fun onPageSelected(position: Int) {
                    pageIndex = position
                    if (position == currentIndex) {
                        controlsLocked = false
                        findViewById<BorderTextView>(R.id.ppt_index).text =
                            "${position + 1}/${images.size} 当前演示"
                    } else {
                        controlsLocked = true
                        findViewById<BorderTextView>(R.id.ppt_index).text =
                            "${position + 1}/${images.size}"
                    }
                }

                override fun onPageScrolled(p: Int, o: Float, pi: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}
            })
        }else{
            // 设置ViewPager2容器LayoutParams
            val paramsPPT =
                findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
            // rl_ppt_content and rl_ppt_nor take the given size, and the adapter uses the same
            // size.
            paramsPPT.width = pptWidth
            paramsPPT.height = pptHeight
            val pptNorParams =
                findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
            pptNorParams.width = pptWidth
            pptNorParams.height = pptHeight
            val pptModels: MutableList<QualifyPlayPptModel> = java.util.ArrayList()
            for (i in images.indices) {
                val boardIdModel = QualifyPlayPptModel()
                boardIdModel.imgUrl = images[i]
                pptModels.add(boardIdModel)
            }
            // 适配器
            val pptAdapter = ImagePagerAdapter(pptWidth, pptHeight, object : ItemClickListener {
                override fun onItemClick(position: Int, data: Any, view: View) {
                    val modeClick = View.OnClickListener {
                        if (screen == 1 && Jzvd.FULLSCREEN_ORIENTATION == 0) {
                            setViewGone(view)
                        }
                    }
                    modeClick.onClick(view)
                }
            }, null)
            findViewById<ViewPager2>(R.id.ppt_viewpager).adapter = pptAdapter
            pptAdapter.setData2(pptModels)
            findViewById<ViewPager2>(R.id.ppt_viewpager).setCurrentItem(
                pageIndex,
                false
            )
            // 监听页面变化
            findViewById<ViewPager2>(R.id.ppt_viewpager).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                // The current marker shows only on the slide that matches playback, and the
                // counter reads "position+1/total".
                override fun onPageSelected(position: Int) {
                    if (position == currentIndex) {
                        controlsLocked = false
                        findViewById<ImageView>(R.id.iv_ppt_current).visibility = View.VISIBLE
                    } else {
                        controlsLocked = true
                        findViewById<ImageView>(R.id.iv_ppt_current).visibility = View.GONE
                    }
                    pageIndex = position
                    findViewById<BorderTextView>(R.id.pptnum).text = "${position + 1}/${images.size}"
                }

                override fun onPageScrolled(p: Int, o: Float, pi: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
    }

    /**
     * 缓存当前课程的音频消息和课程信息
     */
    fun shareLiveCourse() {
        // Caches a one-item message list holding the best playable URL, audio first, then HD, then
        // SD.
        val datas: MutableList<ZhiboMessageBean> = java.util.ArrayList()
        val audioMessage = ZhiboMessageBean()
        audioMessage.msg = if(StringUtils.isEmptyOrNull(course?.audiourl)){
            if (StringUtils.isEmptyOrNull(course?.videourlhd)) course?.videourlsd else course?.videourlhd
        }else{
            course?.audiourl
        }
        audioMessage.audiotime = "0"
        // The message id uses "-" where the cache keys use ":".
        audioMessage.msguid = "livecourseid-${course?.courseroomid}"
        audioMessage.msgtype = "audio"
        datas.add(audioMessage)
        AppCacheStore.saveLiveDataContent(
            "livecourseid:${course?.courseroomid}",
            JsonParser.toJson(datas)
        )
        AppCacheStore.saveLiveBean(
            "livecourseid:${course?.courseroomid}",
            course?.shareimg,
            course?.title,
            course?.adminusername,
            StringUtils.formatSecondsColon(
                lastUpdateMs.toString()
            ),
            0
        )
    }

    /**
     * A zero buffer value leaves the three bars unchanged.
     */
    override fun setBufferProgress(bufferProgress: Int) {
        super.setBufferProgress(bufferProgress)
        if(bufferProgress != 0){
            findViewById<SeekBar>(R.id.bottom_seek_progress_fullscreen).secondaryProgress = bufferProgress
            findViewById<SeekBar>(R.id.bottom_seek_progress).secondaryProgress = bufferProgress
            findViewById<ProgressBar>(R.id.bottom_progress).secondaryProgress = bufferProgress
        }
    }

    /**
     * "Y" shows the collected icon. Any other value, null included, shows the plain one.
     */
    fun setCollect(iscollection: String?) {
        if ("Y" == iscollection) {
            (findViewById<ImageView>(R.id.iv_courselive_collect))?.setImageResource(R.mipmap.iv_collection_done)
        } else {
            (findViewById<ImageView>(R.id.iv_courselive_collect))?.setImageResource(R.mipmap.iv_collection)
        }
    }


    @SuppressLint("SetTextI18n")
    fun setData(course: Course01?) {
        // The course is stored first because the steps below and the later access checks read it.
        this.course = course
        ImageLoader.loadImage(
            course?.adminheadurl,
            R.drawable.user_card_head,
            findViewById<CircleImageView>(R.id.headimage)
        )
        // A non-empty inshowppt turns auto-follow on. An empty value does not turn it off.
        if (!StringUtils.isEmptyOrNull(course?.inshowppt)) {
            autoShowPpt = true
        }
        this.pptImages = course?.piclist
        this.pptList = course?.switchlist
        // With slides, the counters start at "1/total" and the pager is sized to screen width by
        // 200 dp. Without slides, every slide control is hidden.
        if (pptImages != null && pptImages?.size != 0) {
            findViewById<RelativeLayout>(R.id.rl_ppt_nor).visibility = View.GONE
            findViewById<BorderLinearLayout>(R.id.ll_ppt_layout).visibility = View.VISIBLE
            findViewById<BorderTextView>(R.id.pptnum).text = "1/" + pptImages?.size.toString()
            findViewById<BorderTextView>(R.id.ppt_index).text =
                "1/" + pptImages?.size.toString() + " 当前演示"
            if (autoShowPpt) {
                findViewById<BorderTextView>(R.id.tv_exit_ppt).text = "课件演示中"
            } else {
                findViewById<BorderTextView>(R.id.tv_exit_ppt).text = "暂未演示课件"
            }
            setupPptPages(
                pptImages,
                DensityUtil.getScreenWidth(mContext),
                DensityUtil.dp2px(mContext, 200f)
            )
        } else {
            findViewById<RelativeLayout>(R.id.rl_ppt_nor).visibility = View.VISIBLE
            findViewById<BorderLinearLayout>(R.id.ll_ppt_layout).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_ppt_landfull).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_ppt).visibility = View.GONE
        }
        // screentype "2" never shows the landscape slide button.
        if("2"==this.course?.screentype){
            findViewById<ImageView>(R.id.iv_ppt_landfull).visibility = View.GONE
        }
        setCollect(this.course?.iscollection)
        setRenqi(course?.renqi)
        AppCacheStore.saveLiveData(
            "livecourseid:${course?.courseroomid}",
            "live"
        )
        // The threshold is 10 dp in pixels, rounded. For example, density 3.0 gives 30.5, which
        // becomes 30.
        playbackListener = PlaybackTouchListener(
            mContext,
            findViewById<FrameLayout>(R.id.parent_layout),
            findViewById<FrameLayout>(R.id.rl_fullscreen),
            (10 * resources.displayMetrics.density + 0.5f).toInt()
        )
        findViewById<FrameLayout>(R.id.rl_fullscreen).setOnTouchListener(playbackListener)
    }

    fun checkTrialExpired(): Boolean {
        // Returns false once the trial end has been shown.
        if (hasStarted) return false
        // VIP / 邀请 / 购买 不受限制
        if ("3" != course?.userrole || "Y" == course?.ifTopVip || "Y" == course?.ifInvited || "Y" == course?.isbuy) return false
        // 试听分钟
        if (StringUtils.isEmptyOrNull(course?.tryMinutes) || "0" == course?.tryMinutes) return false
        // The trial applies only to userrole "3" without VIP, invitation or purchase, and only
        // when tryMinutes is set and not "0".
        val tryMinutes = course?.tryMinutes?.toInt()
        val playedSeconds = playedMillis
        val tryMinutesMillis = tryMinutes?.times(60 * 1000)
        // Compares milliseconds. "5" gives 300000, so 299999 is still inside the trial and 300000
        // has expired.
        val trialExpired = playedSeconds >= tryMinutesMillis!!
        // In screen 1 an expired trial also calls Jzvd.backPress.
        if (trialExpired && screen == 1) {
            isPlaybackActive()
        }
        return trialExpired
    }

    /**
     * Maps state 1 to seek, 5 to complete, 6 to replay and 7 to error controls, and acts only
     * while controlLayout is visible.
     */
    fun dispatchPlayState() {
        when (state) {
            1 -> {
                if (controlLayout.visibility == View.VISIBLE)
                    showSeekControls()
            }
            5 -> {
                if (controlLayout.visibility == View.VISIBLE)
                    showCompleteControls()
            }
            6 -> {
                if (controlLayout.visibility == View.VISIBLE)
                    showReplayControls()
            }
            7 -> {
                if (controlLayout.visibility == View.VISIBLE)
                    showErrorControls()
            }
        }
    }
    /**
     * Views looked up by findCachedView, keyed by id. clearViewCache empties it.
     */
    private val viewCache: MutableMap<Int, View?> = mutableMapOf<Int, View?>()

    override fun onCompletion() {
        // The stored position and the saved progress and listen time for this room are reset to
        // zero before the base class or onStateAutoComplete() runs.
        seekToInAdvance = 0L
        (findCachedView(R.id.recyclerLayout) as LinearLayout).setVisibility(View.GONE)
        AppCacheStore.saveAudioProgress("livecourseid:" + course?.courseroomid, 0L, "")
        AppCacheStore.saveAudioListenTime("livecourseid:" + course?.courseroomid, 0, "")
        // These calls run before the screen branch, so both completion paths report them.
        AccountUtils.updateState(mContext, -1, "2", "", "")
        AccountUtils.resetState(mContext, "2")
        // In mode 1 only onStateAutoComplete() runs; the base onCompletion() and the timer cancel
        // are skipped in that mode.
        if (screen == 1) {
            onStateAutoComplete()
        } else {
            super.onCompletion()
            cancelTimers()
        }
    }

    /** 刷新进度控制条显示 */
    fun refreshControls() {
        // The controls toggle: in state 5 a visible bottom bar leads to showCompleteControls,
        // which hides it, and a hidden bar leads to showLoadingControls, which shows it. State 6
        // toggles the same way, and state 1 always shows the seek controls.
        when (screen) {
            0 -> {
                (findCachedView(R.id.layout_bottom_fullscreen) as RelativeLayout).setVisibility(View.GONE)
                val isBottomVisible = (findCachedView(R.id.layout_bottom) as LinearLayout).getVisibility() == View.VISIBLE
                // The clarity label is refreshed just before the bar is shown.
                if (!isBottomVisible) {
                    (findCachedView(R.id.clarity) as TextView).setText(jzDataSource.currentKey.toString())
                }
                val state = state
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
                // In full screen the visible group depends on Jzvd.FULLSCREEN_ORIENTATION: with 0
                // the full-screen bottom bar is checked, otherwise ll_layout.
                val controlsVisible = if (Jzvd.FULLSCREEN_ORIENTATION == 0) {
                    (findCachedView(R.id.layout_bottom_fullscreen) as RelativeLayout).getVisibility() == View.VISIBLE
                } else {
                    (findCachedView(R.id.ll_layout) as LinearLayout).getVisibility() == View.VISIBLE
                }
                // Same toggle as screen 0, using the visibility chosen by orientation.
                if (!controlsVisible) {
                    (findCachedView(R.id.clarity) as TextView).setText(jzDataSource.currentKey.toString())
                }
                val state = state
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

    fun clearViewCache() {
        viewCache.clear()
    }

    // Looks a view up once and keeps it for later calls
    fun findCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            // Only found views are cached, so a missing id is looked up again on each call.
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }

    /**
     * Returns the result of the static Jzvd.backPress(). handleBackPress and checkTrialExpired
     * call it for its effect and ignore the value.
     */
    fun isPlaybackActive(): Boolean{
        return Jzvd.backPress()
    }

    /**
     * Returns the texture stored by setTexture. stopPlayback clears it.
     */
    fun getTexture(): SurfaceTexture? {
        return surfaceTexture
    }
    /**
     * Only restarts the 5-second hide timer.
     */
    fun resumePlay(){
        startHideTimer()
    }
    fun dismissControls() {
        clickStart()
    }
    fun isNoCurrentJzvd():Boolean{
        return Jzvd.CURRENT_JZVD == null
    }
    /**
     * The list feeds updateShoppingBagIcon and the shopping-bag dialog.
     */
    fun setGoods(v3: List<StudyBuyInfo>?) {
        this.buyInfoList = v3
    }
    /**
     * A null count shows "null人看过", because the string concatenation prints null.
     */
    fun setRenqi(count: String?) {
        (findCachedView(R.id.tv_live_starttime) as TextView).setText(count + "人看过")
    }
    /**
     * Passing "Y" stops the evaluate prompt in onProgress.
     */
    fun setScore(issore: String) {
        this.evaluateFlag = issore
    }
    /**
     * true makes checkTrialExpired return false.
     */
    fun setShowTip(hasStarted: Boolean) {
        this.hasStarted = hasStarted
    }
    fun setTexture(texture: SurfaceTexture?) {
        this.surfaceTexture = texture
    }
}
