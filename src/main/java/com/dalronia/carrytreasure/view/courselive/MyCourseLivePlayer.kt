/*
 * Drives a live-course video view built on JzvdCoursePlayer. It pulls the stream through a
 * V2TXLivePlayerImpl into the inherited textureView, switches between video and audio URLs and
 * between two definitions, and pages lecture slides in two ViewPager2 pagers. It also feeds a chat
 * barrage list, shows a shopping card, VIP and trial gates, and gesture overlays for brightness,
 * volume and seeking. setData(course) fills the views and starts the countdown loop,
 * setVideoSource picks a URL and calls setUp, and startPlayback then calls startPlayer unless the
 * course is a special class. Base-class state callbacks route into show… helpers that mostly end
 * in updateLayoutVisibility. Where the video and slides sit depends on shared flags (screen,
 * mediaType, inShowPpt, isFirstPlay, pptIndex2 and the presented-slide index kept in retryCount).
 */
package com.dalronia.carrytreasure.view.courselive

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.adapter.version5.videolive.CourseBarrageAdapter
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import java.util.ArrayDeque
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.DateUtil
import unnamed.Encoder
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.PhoneUtils
import unnamed.ToastUtils
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderLinearLayout
import unnamed.DensityUtil
import unnamed.NetworkUtils
import unnamed.PriceSpan
import unnamed.RefreshEvent2
import unnamed.StringUtils
import android.util.AttributeSet
import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.view.MyCountDownView
import com.dalronia.carrytreasure.view.christmasview.HeartLayout
import de.hdodenhof.circleimageview.CircleImageView
import android.view.LayoutInflater
import androidx.viewpager2.widget.ViewPager2
import unnamed.ActivityStack
import android.annotation.SuppressLint
import android.view.WindowManager
import com.dalronia.carrytreasure.bean.version5.courselive.ChatInfo
import com.dalronia.carrytreasure.bean.version5.courselive.ChatModel
import com.dalronia.carrytreasure.bean.version7.QualifyPlayPptModel
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.ImagePagerAdapter
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.tencent.live2.V2TXLiveDef
import org.json.JSONObject
import unnamed.ChatListUtils
import unnamed.ItemClickListener
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ScreenUtils
import unnamed.ServerApi
import android.view.Gravity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveFileActivity
import java.util.ArrayList
import unnamed.ConfigUrl
import unnamed.CourseShareDialog
import unnamed.LogUtil
import unnamed.InputDialog
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import unnamed.PlayStatsReporter
import android.app.Activity
import com.dalronia.carrytreasure.bean.version5.courselive.LiveNew152Info
import com.dalronia.carrytreasure.view.marqueeview.MarqueeView
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.live2.impl.V2TXLivePlayerImpl
import unnamed.IMMessageEvent
import unnamed.ImFacade
import unnamed.TouchController
import android.content.DialogInterface
import unnamed.AccountUtils

// Playback mode switching, PPT page display, the brightness overlay and a timer that hides the shopping layer.
// Members used here that are declared elsewhere in the class:
//   private fun setTextureView(layout: RelativeLayout)
//   fun addCoverImage(layout: RelativeLayout, width: Int, height: Int, url: String?)
//   fun trackCourseView()
//   fun setVideoSource(streamType: String?, coverUrl: String?, audioUrl: String?, sdUrl: String?, hdUrl: String?, index: Int)
//   fun handleBackPressed(): Boolean
//   fun createOverlayDialog(view: View): Dialog
//   fun updateControlsVisibility()
//   fun pausePlayback()
//   fun restartPlayer(flag: Boolean)
//   fun updateLayoutVisibility(rightVisibility: Int, bottomVisibility: Int, topVisibility: Int, loadingVisibility: Int, threeButtonVisibility: Int, moreDataTrafficVisibility: Int, retryVisibility: Int)
//   fun updateAudioBackground()
//   fun findViewCached(id: Int): View
class MyCourseLivePlayer : JzvdCoursePlayer {
    /**
     * Passed as text to StringUtils.formatSecondsColon when shareCourse writes the play record.
     */
    private var elapsedTime: Long = 0
    /**
     * Set to true by updateUserList when the current user's own id is reported as connected, and
     * set back to false on the matching disconnect. While it is true, the chat input's confirm
     * handler shows the mute toast and sends nothing.
     */
    private var  isPaused = false
    /**
     * Created in init. It carries the one-second liveTickTask loop, which onStatePreparing starts
     * and setVideoSource, restartPlayer and onLiveEnded stop.
     */
    private var mainHandler: Handler? = null
    /**
     * A new Timer is made on every startStatusTimer call, because a cancelled java.util.Timer
     * cannot take new tasks. stopTimers cancels both the timer and refreshTask.
     */
    private var timer: Timer? = null
    private var refreshTask: RefreshTask? = null
    /**
     * Overlay dialog for seek gestures. onSeekTouch builds it lazily on first use and
     * onSeekDismiss hides it; later gestures reuse the same instance.
     */
    private var payDialog: Dialog? = null
    /**
     * Armed to true by resetLiveFlags. onLiveEnded clears it, so the end layer is built only once
     * per arming; without the flag, onLiveEnded shows the waiting state instead.
     */
    private var isBarrageOn = false
    /**
     * Built once by setBrightness and kept, so repeated brightness gestures only update its text
     * and bar.
     */
    private var brightnessDialog : Dialog? = null
    /**
     * Volume overlay dialog, built lazily by onVolumeTouch and dismissed by onVolumeDismiss.
     */
    private var dialog: Dialog? = null
    /**
     * loadingProgress, priceText, buyText and closeImage are views inside the seek dialog: the
     * progress bar, the current time, the " / total" text and the forward/backward icon.
     */
    private var loadingProgress: ProgressBar? = null
    /**
     * Progress bar inside the brightness dialog; brightnessText beside it shows the same value as
     * a percentage.
     */
    private var brightnessProgressBar: ProgressBar? = null
    /**
     * seekProgress, titleText and coverImage belong to the volume dialog: bar, percentage text and
     * mute/add icon.
     */
    private var seekProgress: ProgressBar? = null
    private var titleText: TextView? = null
    private var coverImage: ImageView? = null
    private var brightnessText : TextView? = null
    private var priceText : TextView? = null
    private var buyText : TextView? = null
    private var closeImage: ImageView? = null
    /**
     * Wall-clock time of the previous setViewGone call, used to detect two calls closer together
     * than goneDebounceMillis.
     */
    private var lastGoneTime: Long = 0
    /**
     * Debounce window. setViewGone posts its refresh after this value plus 20 ms, so the refresh
     * always lands after the window has closed.
     */
    private var goneDebounceMillis: Long = 200 // 防抖动时间（毫秒）
    /**
     * Holds at most the two most recent refresh runnables posted by setViewGone, so a fast second
     * call can remove both from the view's queue.
     */
    private var pendingRunnables: ArrayDeque<Runnable> = ArrayDeque<Runnable>()
    /**
     * Cleared by restartPlayer and resetLiveFlags.
     */
    private var isFullScreen: Boolean=false
    /**
     * Course set by setData. Almost every branch compares its "Y"/"1"/"2" string flags; while it
     * is null, each such comparison is false, so entitlement checks behave as not bought and not
     * VIP.
     */
    private  var course: Course01? = null
    /**
     * Created in init over the barrage XRecyclerView. loadBarrageMessages, setBarrage and
     * sendImMessage add rows through it.
     */
    private  var barrageAdapter: CourseBarrageAdapter? = null
    private  var barrageLayoutManager: LinearLayoutManager? = null
    /**
     * Timer that hides the shopping card, created by scheduleShoppingHide and cancelled by
     * cancelShoppingTimer.
     */
    private  var barrageTimer: Timer? = null
    private  var hideShoppingTask: HideShoppingTask? = null
    /**
     * Toggled by the iv_ppt_full click. When true, rl_ppt is rotated inside layout_ppt_fullscreen;
     * applyNormalLayout puts it back and resets the flag.
     */
    private  var isPptFullScreen=false
    /**
     * pptParent and pptIndex record rl_ppt's original parent and child position before it is moved
     * into the rotated container, so both restore paths can reinsert it at the same place.
     */
    private  var pptParent: ViewGroup? = null
    private  var pptIndex: Int = 0
    /**
     * Slide shown in the pagers and thumbnails; an index into barrageMessages. Page callbacks, the
     * prev/next buttons and portrait showPptPage move it.
     */
    private  var pptIndex2: Int = 0
    /**
     * Index of the slide the lecturer is presenting, set by showPptPage from the matched URL. The
     * pager callbacks compare the selected page with it to tell whether the viewer is on the live
     * slide.
     */
    private var retryCount = 0
    /**
     * True while the viewer has paged away from the presented slide. In that state showPptPage
     * leaves the pagers where they are instead of jumping to the new slide.
     */
    private var isLivePaused=false
    /**
     * True while the lecturer has a slide on show: set by showPpt and by setData when
     * course.inshowppt is not empty, cleared by resetPptLayout.
     */
    private var inShowPpt=false
    private var countdownSeconds=0
    /**
     * Epoch-millisecond target read by countdownTask: course.realstarttime, or the time setData
     * ran when that field is empty.
     */
    private var countdownTarget:Long?=0L
    /**
     * Handler() without a looper binds to the looper of the thread that builds the view.
     * countdownTask reposts itself on it every second.
     */
    private var countdownHandler = Handler()

    /**
     * Gives textureView a single parent. A View with a parent cannot be added again, so its
     * current parent is emptied first. This also drops any cover image sharing that parent. The
     * target is emptied so the video is its only child.
     */
    private fun setTextureView(layout: RelativeLayout){
        if (textureView.parent != null) {
            (textureView.parent as ViewGroup).removeAllViews()
        }
        layout.removeAllViews()
        layout.addView(textureView)
    }

    /**
     * Replaces every child of layout with one ImageView of width×height px showing url on a dark
     * background. It is used to put a slide where the video was before the video moves elsewhere.
     */
    fun addCoverImage(layout: RelativeLayout, width: Int, height: Int, url: String?) {
        val ivCover = ImageView(context)
        ivCover.scaleType = ImageView.ScaleType.CENTER_INSIDE
        ivCover.setBackgroundColor(Color.parseColor("#313135"))
        ivCover.layoutParams = RelativeLayout.LayoutParams(width, height)
        ImageLoader.loadImage(url, com.dalronia.saleshelper.R.color.black, width, height, ivCover)
        layout.removeAllViews()
        layout.addView(ivCover)
    }

     /**
      * Runs on the Timer's own thread. scheduleStateCheck therefore posts its view work back to
      * the UI thread instead of touching views here.
      */
     private inner class RefreshTask : TimerTask() {
        override fun run() {
            scheduleStateCheck()
        }
    }

    // 在主线程隐藏购物栏
    private inner class HideShoppingTask : TimerTask() {
        /**
         * Timer threads must not touch views, so the hide is posted to the main looper.
         */
        override fun run() {
            Handler(Looper.getMainLooper()).post {
                findViewCached<View>(R.id.layout_shopping).visibility = View.GONE
            }
        }
    }

    /**
     * Every second, writes elements 1, 2 and 3 of DateUtil.getTimeDiff(now, countdownTarget) into
     * tv_time as zero-padded two-digit fields joined by colons. Element 0 is not shown. setData
     * starts it, and restartPlayer and onLiveEnded remove it.
     */
    private var countdownTask = object : Runnable {
        override fun run() {
            val ls = DateUtil.getTimeDiff(System.currentTimeMillis().toString(), countdownTarget.toString())
            (findViewCached(R.id.tv_time) as TextView).text = String.format(
                "%02d", ls[1]
            ) + ":" + String.format(
                "%02d",
                ls[2]
            ) + ":" + String.format("%02d", ls[3])
            // Reposts itself, so the loop runs until removeCallbacks(countdownTask) is called.
            countdownHandler.postDelayed(this, 1000)
        }
    }

    /**
     * Idle state: right, top and three-button layers visible.
     */
    override fun onStateNormal() {
        super.onStateNormal()
        showFullControls()
    }

    /**
     * On pause the controls stay up: top controls are shown and the auto-hide timer is cancelled
     * so scheduleStateCheck does not fire.
     */
    override fun onStatePause() {
        super.onStatePause()
        showTopControls()
        stopTimers()
    }

    private var barrageIndex = 0
    /**
     * Goods from setGoods, handed unchanged to the shopping bag dialog.
     */
    private var goodsList: List<StudyBuyInfo>?= ArrayList()
    /**
     * Assigned in init. Many branches cast it with "as LiveCourseActivity", which throws
     * ClassCastException when the player sits in any other context.
     */
    private var context: Context? = null
    /**
     * Holds the slide image URLs from course.piclist (setData), not chat text. pptIndex2 and the
     * presented index both index it, and every get(pptIndex2) assumes the list is long enough.
     */
    private var barrageMessages: MutableList<String>? = ArrayList()
    /**
     * adminName and adminHeadUrl are copied from the course by setData; adminHeadUrl feeds both
     * avatar views.
     */
    var adminName: String? = ""
    var adminHeadUrl: String? = ""
    var sdUrl: String? = ""
    var hdUrl: String? = ""
    var audioUrl: String? = ""
    /**
     * streamType "1" means HD only with the definition switch hidden; switchPlayMode shows the
     * switch again only for "2".
     */
    var streamType: String? = ""
    /**
     * Holds the cover argument of setVideoSource, which is used as a mode code: "2" selects audio,
     * and applyNormalLayout, showPptPage and resetPptLayout compare it with "1"/"2" to choose
     * layouts.
     */
    var coverUrl: String? = ""
    /**
     * User's barrage on/off choice. updateLayoutVisibility and applyFullscreenLayout keep
     * barrage_layout hidden and et_barrage invisible while it is false.
     */
    private var barrageEnabled: Boolean = true
    /**
     * barrageHandler carries hideBarrageTask, which clears the viewer-entry line setIntoLive
     * shows.
     */
    private var barrageHandler = Handler()
    private var hideBarrageTask = object : Runnable {
        override fun run() {
            (findViewCached(R.id.tv_barrage_play) as BorderTextView).visibility = GONE
            barrageHandler.removeCallbacks(this)
        }
    }

    /**
     * Chooses which portrait container holds the video when a slide is on show. When true, the
     * slide fills surface_container and the video sits in the small rl_normalscreen window; when
     * false, the two swap. The start click flips it and applyFullscreenLayout resets it to true.
     */
    private var isFirstPlay: Boolean = true

    /**
     * Adds one unit to the cached listen duration for each second spent in state 5, reposting
     * itself forever. Starting it twice would double the count, so onStatePreparing removes it
     * before posting.
     */
    protected val liveTickTask: Runnable = object : Runnable {
        override fun run() {
            // 5: 播放中
            if (state == 5) {
                AppCacheStore.incrementListenDuration()
            }
            mainHandler?.postDelayed(this, 1000)
        }
    }

    /**
     * "video" or "audio". setVideoSource and switchPlayMode set it; pausePlayback,
     * updateAudioBackground and the PPT layouts branch on it.
     */
    private var mediaType: String = "video"
    /**
     * Video URL last started. switchPlayMode restarts it when leaving audio, and switchDefinition
     * updates it on a successful switch.
     */
    var currentUrl: String? = ""
    /**
     * Filled from course.shutuplist, so it holds user ids rather than stream URLs. updateUserList
     * only edits it for the current user and only when it already has entries.
     */
    private var playUrls: MutableList<String>? = ArrayList()

    /**
     * Tap handling for the fullscreen surface and the slide pager. It restarts the 5 s status
     * timer, then posts refreshLayoutForMode 220 ms later unless the progress bar is being touched
     * or the view is locked.
     */
    private fun setViewGone(view: View) {
        startStatusTimer() // 开启定时检查

        // 延迟执行隐藏视图
        val runnable = Runnable {
            // Checked when the runnable runs, not when it is posted, so a lock applied during the
            // delay still blocks the refresh.
            if (!mTouchingProgressBar && !isLocked)
                refreshLayoutForMode()
        }
        // Example: taps at t=0 and t=150 ms. The second tap sees 150 < 200 and removes both queued
        // runnables, including its own, so no refresh runs. A third tap at t=500 is 350 ms after
        // the last one and refreshes normally.
        view.postDelayed(runnable, goneDebounceMillis + 20)
        pendingRunnables.add(runnable)

        // Drops the oldest entries so only the latest two runnables are tracked.
        while (pendingRunnables.size > 2) {
            pendingRunnables.pollFirst()
        }

        val currentTime = System.currentTimeMillis()
        if (currentTime - lastGoneTime < goneDebounceMillis) {
            for (otherRunnable in pendingRunnables) {
                view.removeCallbacks(otherRunnable)
            }
        }
        // Updated on every call, so a steady stream of taps less than 200 ms apart keeps
        // cancelling refreshes.
        lastGoneTime = currentTime
    }

    /**
     * Created lazily by findViewByIdCached. See clearViewCache for when cached views go stale.
     */
    private var viewCache: MutableMap<Int, View>? = null

    companion object {

        fun dismissTopView(jvdPlayer : MyCourseLivePlayer){
            // Only screen 0 inside a LiveCourseActivity hides the activity's top view; any other
            // screen value, or any other context, does nothing.
            when (jvdPlayer.screen) {
                // 0: 普通（非全屏）模式
                0 -> {
                    val context = jvdPlayer.context
                    if (context is LiveCourseActivity) {
                        context.setTopViewDismiss(View.GONE)
                    }
                }
            }
        }

        // 处理点击逻辑
        fun handleGoodsClick(goods: StudyBuyInfo, jvdPlayer: MyCourseLivePlayer, view: View) {
            // Routes a shopping item by type 1–6; any other type is ignored. Type 1 compares
            // itemid with the current course room to pick between buying this course and opening
            // another.
            when(goods.type){
                1->{
                    // The item is the current course, so the user is sent to a purchase or VIP
                    // path instead of a detail page.
                    if (goods.itemid== jvdPlayer.course?.courseroomid){
                        // Courses reserved for top VIPs: existing top VIPs get a toast, old-VIP or
                        // activity users get the top-VIP web page, everyone else the VIP activity.
                        if ("Y" == jvdPlayer.course?.onlyForTopVip) {
                            if ("Y" == jvdPlayer.course?.ifTopVip) {
                                ToastUtils.showToast("你已订阅该课程")
                            } else if ("Y" == jvdPlayer.course?.ifOldVip||"Y" == jvdPlayer.course?.ifActivity) {
                                // The web page is built from the API base URL with the user id and
                                // the course room id as query parameters.
                                val userId = AppCacheStore.getUserId()
                                val url = "${ApiConfig.getBaseUrl()}/iweb/topVip?userid=$userId&crid=${jvdPlayer.course?.courseroomid}"
                                jvdPlayer.context?.startActivity<BBWebActivity>(
                                    "url" to url,
                                    "title" to "h5page"
                                )
                            } else {
                                jvdPlayer?.context?.run { startActivity<VipActivity>(IntentKeys.COURSE_ROOM_ID to if (jvdPlayer.course!=null)jvdPlayer.course?.courseroomid else null) }
                            }
                        } else {
                            // Normal courses: top VIP or already bought means subscribed;
                            // otherwise the pay dialog opens.
                            if ("Y" == jvdPlayer.course?.ifTopVip || "Y" == jvdPlayer.course?.isbuy) {
                                ToastUtils.showToast("你已订阅该课程")
                            } else {
                                // 1: 全屏模式
                                if (jvdPlayer.screen == 1) {
                                    // Fullscreen is left first so the pay dialog appears over the
                                    // normal layout. course.isvip must be non-null: the !! on the
                                    // next line throws otherwise.
                                    jvdPlayer.handleBackPressed()
                                }
                                (jvdPlayer.context as LiveCourseActivity).showPayDialog(jvdPlayer.course?.isvip!!)
                            }
                        }
                    }else{
                        // Any other course room opens its own detail screen.
                        jvdPlayer.context?.run { startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ROOM_ID to goods.itemid) }
                    }
                }
                2->{
                    val userId = AppCacheStore.getUserId()
                    // The user id is AES-encrypted with AesKeyConfig.KEY and then encoded before
                    // going into the URL.
                    val sign = Encoder.encode(AesUtil.encrypt(userId, AesKeyConfig.KEY))
                    val url = goods.itemurl
                    // Picks the separator: "page" becomes "page?userId=…" and "page?b=1" becomes
                    // "page?b=1&userId=…". itemurl must be non-null, since the !! throws on null.
                    val finalUrl = if (url?.contains("?")!!) {
                        "${goods.itemurl}&userId=$sign"
                    } else {
                        "${goods.itemurl}?userId=$sign"
                    }
                    jvdPlayer.context?.startActivity<PointsActivity>(
                        "desurl" to finalUrl
                    )
                }
                // Types 3 and 4 open the series or live-room detail using itemid as the id extra.
                3->{
                    jvdPlayer.context?.run { startActivity<SeriesDetailActivity>(IntentKeys.SERIES_ID to goods.itemid) }
                }
                4->{
                    jvdPlayer.context?.run { startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to goods.itemid) }
                }
                5->{
                    // Same VIP routing as the top-VIP branch of type 1, without the current-course
                    // check.
                    if ("Y" == jvdPlayer.course?.ifOldVip||"Y" == jvdPlayer.course?.ifActivity) {
                        val userId = AppCacheStore.getUserId()
                        val url = "${ApiConfig.getBaseUrl()}/iweb/topVip?userid=$userId&crid=${jvdPlayer.course?.courseroomid}"
                        jvdPlayer.context?.startActivity<BBWebActivity>(
                            "url" to url,
                            "title" to "h5page"
                        )
                    } else {
                        jvdPlayer?.context?.run { startActivity<VipActivity>(IntentKeys.COURSE_ROOM_ID to if (jvdPlayer.course!=null)jvdPlayer.course?.courseroomid else null) }
                    }
                }
                6->{
                    // Type 6 opens the formatted itemurl through PhoneUtils.openUrl.
                    val url = ImageLoader.formatUrl(goods.itemurl)
                    jvdPlayer.context?.let { PhoneUtils.openUrl(it, url) }
                }
            }
        }
    }

    /**
     * Shows the shopping card for one item. showOrderStr holds "<position>,<seconds>s": the first
     * part chooses the item, the second schedules the hide. An empty or null list returns before
     * anything changes.
     */
    private fun showShoppingLayout(showOrderStr:String?,studyList:List<StudyBuyInfo>?){
        if (studyList == null || studyList.size == 0){return}
        // findViewCached already throws when the view is missing, so this !! adds nothing.
        findViewCached<View>(R.id.layout_shopping)!!.visibility = View.VISIBLE
        // 全角逗号统一替换为半角逗号
        val normalizedOrderStr = if (showOrderStr?.contains("，")!!) {
            // Normalises full-width commas so "三，15s" and "三,15s" split the same way. showOrderStr
            // must be non-null, because the !! on the contains result throws for null.
            showOrderStr.replace("，", ",")
        } else {
            showOrderStr
        }
        // Split result, e.g. ["三","15s"]; without a comma it is a one-element list and no hide
        // timer is scheduled.
        val splitOrder = normalizedOrderStr?.split(",")
        // If the split result is not seen as a MutableList, orderList is null: no hide is
        // scheduled and the numeral parser receives null.
        val orderList: List<String>? = if (splitOrder is MutableList<*>){splitOrder}else{null}
        if (orderList != null && orderList.size > 1){
            // "15s" → "15" → 15 seconds. Text that is not a number after removing s/S throws
            // NumberFormatException.
            val internal = orderList[1].replace("s","").replace("S","").toLong()
            // Each call creates a new Timer and task in barrageTimer and hideShoppingTask.
            scheduleShoppingHide(internal)
        }
        // Converts the first part to a 1-based position and subtracts one; if
        // StringUtils.chineseNumeralToInt returns 3, index is 2.
        val index: Int = StringUtils.chineseNumeralToInt(orderList?.get(0)) - 1
        // Out-of-range indexes, including the -1 from a result of 0, fall back to the first item.
        // With 2 items and index 5, item 0 is shown.
        val goods =
            studyList[(if (index >= studyList.size || index < 0) 0 else index)]
        // Cover is loaded at 57×76 dp with 5 dp rounded corners.
        ImageLoader.loadRoundImage(
            goods.itempic,
            R.color.color_f5f5f5,
            DensityUtil.dip2px(
                context,
                5f
            ),
            DensityUtil.dip2px(context, 57f),
            DensityUtil.dip2px(context, 76f),
            (findViewCached(R.id.iv_shopping_image) as ImageView?)
        )
        (findViewCached(R.id.tv_shopping_title) as TextView).text = goods.itemname
        (findViewCached(R.id.tv_tocourse) as BorderTextView).visibility = View.GONE
        // Points part: costpoints that is non-empty and not zero becomes "<costpoints>金币";
        // otherwise empty. A non-numeric costpoints throws in toFloat.
        val priceText = if (!StringUtils.isEmptyOrNull(goods?.costpoints) && goods?.costpoints?.toFloat() != 0f) {
            goods?.costpoints + "金币"
        } else {
            ""
        }
        // Cash part depends on the points part. No points: a positive nowprice becomes "<price>元",
        // otherwise "免费". With points: a positive nowprice becomes "<price>元+", otherwise "".
        // Example: nowprice 0 and costpoints "100" give "100金币".
        val cashText = if (StringUtils.isEmptyOrNull(priceText)) {
            if (!StringUtils.isEmptyOrNull(goods?.nowprice) && goods?.nowprice?.toFloat()!! > 0f) {
                StringUtils.formatPriceText(goods.nowprice) + "元"
            } else {
                "免费"
            }
        } else {
            if (!StringUtils.isEmptyOrNull(goods?.nowprice) && goods?.nowprice?.toFloat()!! > 0f) {
                StringUtils.formatPriceText(goods.nowprice) + "元+"
            } else {
                ""
            }
        }
        (findViewCached(R.id.sub) as TextView?)?.visibility = View.VISIBLE
        (findViewCached(R.id.iv_shopping_price) as TextView?)?.text = cashText + priceText
        // Original price shows only when price is set and not zero. The span starts at index 3,
        // right after the three-character "原价：" prefix, so PriceSpan styles only the amount.
        if (!StringUtils.isEmptyOrNull(goods.price) && goods.price?.toFloat() != 0f){
            val span = SpannableString("原价：" + StringUtils.formatPriceText(goods.price) + "元 ")
            span.setSpan(
                PriceSpan(
                    context,
                    R.color.light_gray, 12f
                ), 3, span.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            (findViewCached(R.id.sub) as TextView?)?.text = span
        }else{
            (findViewCached(R.id.sub) as TextView?)?.text = ""
            (findViewCached(R.id.sub) as TextView?)?.visibility = View.GONE
        }
        // Top VIPs see no price for types 1, 3 and 4; the card shows the "去听课" button instead.
        if ("Y" == course?.ifTopVip) {
            // A null goods type counts as 0, so it matches none of 1, 3, 4 or 6.
            if ((goods?.type ?: 0) == 1 || (goods?.type ?: 0) == 3 || (goods?.type ?: 0) == 4){
                (findViewCached(R.id.iv_shopping_price) as TextView?)?.text = ""
                (findViewCached(R.id.sub) as TextView?)?.visibility = View.GONE
                (findViewCached(R.id.sub) as TextView?)?.text = ""
                (findViewCached(R.id.tv_tocourse) as BorderTextView?)?.visibility = View.VISIBLE
                (findViewCached(R.id.tv_tocourse) as BorderTextView?)?.text = "去听课"
            }
        }else if ("Y" == goods.onlyForTopVip){
            (findViewCached(R.id.iv_shopping_price) as TextView?)?.text = "畅学会员专享"
            (findViewCached(R.id.sub) as TextView?)?.text = ""
            (findViewCached(R.id.sub) as TextView?)?.visibility = View.GONE
        }
        // Type 6 always switches to the "去查看" button with no price, whatever the VIP result above.
        if ((goods?.type ?: 0) == 6){
            (findViewCached(R.id.tv_tocourse) as BorderTextView).visibility = View.VISIBLE
            (findViewCached(R.id.tv_tocourse) as BorderTextView).text = "去查看"
            (findViewCached(R.id.iv_shopping_price) as TextView).text = ""
            (findViewCached(R.id.sub) as TextView).text = ""
            (findViewCached(R.id.sub) as TextView?)?.visibility = View.GONE
        }
        (findViewCached(R.id.rl_shopping_content) as ConstraintLayout).setOnClickListener{view ->
            handleGoodsClick(
                goods,
                this,
                view
            )
        }
    }

    override fun onStatePlaying() {
        // Besides the delayed retry check, playback start shows the controls and decides whether
        // the one-time trial or top-VIP hint appears.
        super.onStatePlaying()
        // Schedules a retry five seconds after this state is entered; it restarts the player only
        // if playback has left the playing state by then.
        Handler(Looper.getMainLooper()).postDelayed({
            if (state != STATE_PLAYING) {
                retryAfterDismiss()
            }
        }, 5000)
        // Shows the right, bottom and top layers together when playback begins.
        showBottomBarAndTop()
        // cou must end up as a numeric string: on the paid branch below, a null cou throws on the
        // !! and a non-numeric one throws in toFloat.
        val cou = StringUtils.formatPriceText(course?.liveprice)
        // Top-VIP-only courses: top VIPs get the member hint; others get the trial tip only when
        // the activity allows trial and they were not invited.
        if ("Y" == course?.onlyForTopVip) {
            if ("Y" == course?.ifTopVip) {
                showTopVipHint()
            } else {
                (findViewCached(R.id.btv_onlytopvip) as BorderTextView?)?.visibility = View.GONE
                // Casts context to LiveCourseActivity; canTry() decides whether trial listening is
                // allowed.
                if ((context as LiveCourseActivity).canTry()) {
                    if ("Y" != course?.ifInvited) {
                        showLivingTryTip()
                    } else {
                        (findViewCached(R.id.btv_livingtry) as BorderTextView?)?.visibility =
                            View.GONE
                    }
                } else {
                    (findViewCached(R.id.btv_livingtry) as BorderTextView?)?.visibility = View.GONE
                }
            }
        } else {
            // Paid courses (price > 0) show the trial tip only to users who have neither bought
            // nor hold top VIP.
            if (cou?.toFloat()!! > 0) {
                if ("Y" != course?.isbuy && "Y" != course?.ifTopVip) {
                    if ((context as LiveCourseActivity).canTry()) {
                        showLivingTryTip()
                    } else {
                        (findViewCached(R.id.btv_livingtry) as BorderTextView?)?.visibility =
                            View.GONE
                    }
                }
            }
        }
    }

    override fun onStatePreparing() {
        super.onStatePreparing()
        // Removing before posting keeps one tick chain alive even when preparing is entered
        // several times.
        mainHandler?.removeCallbacks(liveTickTask)
        mainHandler?.post(liveTickTask)
        // Preparing shows the loading and three-button layers.
        showCenterControls()
    }

    /**
     * Mirrors connect/disconnect events for the current user only. Other users' ids are ignored.
     */
    fun updateUserList(connected: Boolean , userId: String?) {
        // Example: list ["a"], own id "b" connects → list ["a","b"] and isPaused true. If the list
        // was empty it stays empty, though isPaused still changes.
        if (connected) {
            if (AppCacheStore.getUserId() == userId) {
                isPaused = true
                if (playUrls != null && playUrls?.size!! > 0 && !playUrls?.contains(userId)!!) {
                    playUrls?.add(userId!!)
                }
            }
        } else {
            // Disconnect reverses it: isPaused false and the id removed if present.
            if (AppCacheStore.getUserId() == userId) {
                isPaused = false
                if (playUrls != null && playUrls?.size!! > 0 && playUrls?.contains(userId)!!) {
                    playUrls?.remove(userId)
                }
            }
        }
    }

    /**
     * Switching URL shows the loading layer until playback resumes.
     */
    override fun onStatePreparingChangeUrl() {
        super.onStatePreparingChangeUrl()
        showLoadingState()
    }

    /**
     * Stores all stream addresses, then calls setUp with the one for the current mode.
     */
    fun setVideoSource(
        type: String?,
        cover: String?,
        audio: String?,
        sd: String?,
        hd: String?,
        position: Int
    ) {
        // Stored so switchPlayMode and switchDefinition can restart later without the caller
        // passing them again.
        audioUrl = audio
        streamType = type
        coverUrl = cover
        sdUrl = sd
        hdUrl = hd
        // Stops the tick loop on every source change; it restarts only when the player reports the
        // state handled by onStatePreparing().
        mainHandler?.removeCallbacks(liveTickTask)

        // cover "2" is treated as an audio-only course: the SD/HD switch is hidden and the audio
        // background shown.
        if ("2" == cover) {
            mediaType = "audio"
            (findViewCached(R.id.ll_switch) as BorderLinearLayout).visibility = View.GONE
            (findViewCached(R.id.video_audio_bg_layout) as FrameLayout).visibility = View.VISIBLE
            val finalUrl = audio
            setUp(finalUrl, "", position)
        } else {
            mediaType = "video"
            // type "1" plays HD with no definition choice; any other type starts on SD and shows
            // the switch labelled "标清".
            if ("1" == type) {
                // 不支持切换，隐藏切换按钮
                val finalUrl = hd
                setUp(finalUrl, "", position)
                (findViewCached(R.id.tv_switch_stream) as TextView).visibility = View.GONE
                findViewCached<View>(R.id.switch_line)!!.visibility = View.GONE
                currentUrl = finalUrl
            } else {
                // 支持切换，默认标清
                val finalUrl = sd
                setUp(finalUrl, "", position)
                (findViewCached(R.id.tv_switch_stream) as TextView).visibility = View.VISIBLE
                (findViewCached(R.id.tv_switch_stream) as TextView).text = "标清"
                currentUrl = finalUrl
            }
        }
        // Refreshes the background for the mode and screen just chosen.
        updateAudioBackground()
    }

    override fun onStatePreparingPlaying() {
        super.onStatePreparingPlaying()
        // Shows the playing layout: right, bottom and loading layers.
        showPlayingState()
    }

    /**
     * Only shows the loading layout; it never hides it.
     */
    fun showLoading() {
        if ((findViewCached(R.id.loading_layout) as LinearLayout).visibility !=
            View.VISIBLE) {
            (findViewCached(R.id.loading_layout) as LinearLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Applies new VIP flags from the server, hides the VIP gate and decides again whether to play
     * or gate.
     */
    fun updateTopVipState(isWatchVip: String?, isVegasVip: String?) {
        // Writes straight into course, so later checks across the class see the updated flags.
        this.course?.ifTopVip = isWatchVip
        this.course?.ifCanTestTopVip = isVegasVip
        (findViewCached(R.id.cl_onlyForTopVip) as ConstraintLayout?)?.visibility = View.GONE
        //是否试听
        val isTry = (this.context as LiveCourseActivity).canTry()
        // Bought or top VIP: play at once.
        if ("Y" == course?.isbuy || "Y" == course?.ifTopVip) {
            //购买直接听课了
            startPlayback()
        } else if ("Y" == this.course?.onlyForTopVip) {
            // Top-VIP-only course: users who are neither invited nor allowed to try see the gate;
            // everyone else plays.
            if ("Y" != this.course?.ifInvited && !isTry) {
                (findViewCached(R.id.cl_onlyForTopVip) as ConstraintLayout).setOnClickListener(
                    null
                )
                (findViewCached(R.id.cl_onlyForTopVip) as ConstraintLayout).visibility =
                    View.VISIBLE
                // The gate's extra text: an invite activity shows its own text; otherwise non-VIPs
                // who can test top VIP see the trial price line.
                if ("Y" != this.course?.ifActivity) {
                    if ("Y" == this.course?.ifinviteactivity) {
                        (findViewCached(R.id.tv_activity) as TextView).visibility = View.VISIBLE
                        (findViewCached(R.id.tv_activity) as TextView).text =
                            this.course?.inviteactivitytext
                        (findViewCached(R.id.tv_not_check) as TextView).visibility =
                            View.GONE
                    } else if ("Y" != this.course?.ifTopVip) {
                        if ("Y" == this.course?.ifCanTestTopVip) {
                            // Builds the trial offer as "¥<experienceTopVipPrice>全场课程免费学".
                            val content =
                                "¥" + StringUtils.formatDecimalFromString(course?.experienceTopVipPrice) + "全场课程免费学"
                            (findViewCached(R.id.tv_not_test) as BorderTextView).visibility =
                                View.VISIBLE
                            (findViewCached(R.id.tv_not_test) as BorderTextView).text = content
                        } else {
                            (findViewCached(R.id.tv_not_test) as BorderTextView).visibility =
                                View.GONE
                        }
                    } else {
                        (findViewCached(R.id.tv_not_test) as BorderTextView).visibility =
                            View.GONE
                    }
                }
            } else {
                startPlayback()
            }
        } else {
            // Other courses play when trial is allowed and are gated otherwise.
            if (isTry){
                startPlayback()
            }else{
                (findViewCached(R.id.cl_onlyForTopVip) as ConstraintLayout).setOnClickListener(
                    null
                )
                (findViewCached(R.id.cl_onlyForTopVip) as ConstraintLayout).visibility =
                    View.VISIBLE
                if ("Y" != this.course?.ifActivity) {
                    if ("Y" == this.course?.ifinviteactivity) {
                        (findViewCached(R.id.tv_activity) as TextView).visibility = View.VISIBLE
                        (findViewCached(R.id.tv_activity) as TextView).text =
                            this.course?.inviteactivitytext
                        (findViewCached(R.id.tv_not_check) as TextView).visibility =
                            View.GONE
                    } else if ("Y" != this.course?.ifTopVip) {
                        if ("Y" == this.course?.ifCanTestTopVip) {
                            val content =
                                "¥" + StringUtils.formatDecimalFromString(course?.experienceTopVipPrice) + "全场课程免费学"
                            (findViewCached(R.id.tv_not_test) as BorderTextView).visibility =
                                View.VISIBLE
                            (findViewCached(R.id.tv_not_test) as BorderTextView).text = content
                        } else {
                            (findViewCached(R.id.tv_not_test) as BorderTextView).visibility =
                                View.GONE
                        }
                    } else {
                        (findViewCached(R.id.tv_not_test) as BorderTextView).visibility =
                            View.GONE
                    }
                }
            }
        }
    }


    fun startStatusTimer() {
        //停止定时器
        stopTimers()
        //启动定时器
        timer = Timer()
        // One-shot task: scheduleStateCheck runs once, 5 s after the last restart. Every restart
        // cancels the previous one through stopTimers.
        refreshTask = RefreshTask()
        timer?.schedule(refreshTask,5000)
    }

    override fun reset() {
        super.reset()
        // A reset player must not fire the pending hide check.
        stopTimers()
    }


    /**
     * Starts playback of this course in the foreground view.
     */
    fun startPlayback() {
        val intent = Bundle()
        // Asks PlayService to create its channel before any audio starts.
        PlayService.sendAction(context!!, "action_create_channel", intent)
        // 通知暂停当前播放器
        val event = RefreshEvent2(true, "pauseCurrentPlayer")
        // The event carries "livecourseid:<room id>" so other players can pause and tell which
        // course took over.
        val livingInfo = "livecourseid:"+course?.courseroomid
        event.setExtra(livingInfo)
        EventBus.getDefault().post(event)

        // Shows only the three-button layer while the stream connects.
        updateLayoutVisibility(
            View.GONE, View.GONE, View.GONE, View.GONE,
            View.VISIBLE, View.GONE,View.GONE
        )
        // Off Wi-Fi, the data-traffic tip is shown for 3 s.
        if (!NetworkUtils.isWifiConnected(context)) {
            (findViewCached(R.id.tv_datatrafic_tip) as BorderTextView).visibility = View.VISIBLE
            Handler().postDelayed({ hideDataTrafficTip() }, 3000)
        }
        // addTextureView comes from the base player and attaches the render surface before the
        // stream starts.
        addTextureView()
        // Special-class courses skip startPlayer here and no stream is pulled.
        if ("Y" != course?.ifSpecialClass) {
            startPlayer()
        }
    }

    fun stopTimers() {
        //停止定时器
        timer?.cancel()
        // The task is cancelled too, so a task already taken by the Timer thread does not run.
        refreshTask?.cancel()
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    /**
     * The lecturer has put url on show. The slide placeholders are swapped for slide content in
     * both normal and fullscreen layouts.
     */
    fun showPpt(url: String?) {
        inShowPpt = true
        // screentype "1" enables the PPT toggle button.
        if ("1"==course?.screentype){
            findViewById<ImageView>(R.id.iv_live_ppt).visibility = VISIBLE
        }
        findViewById<BorderLinearLayout>(R.id.ll_ppt_layout).visibility = VISIBLE
        if (!StringUtils.isEmptyOrNull(url)) {
            showPptPage(url)
            // In fullscreen the toggle is clicked so the rl_ppt branch of onClick runs.
            if (1 == screen) {
                findViewById<ImageView>(R.id.iv_live_ppt).performClick()
            }
        }

        findViewById<RelativeLayout>(R.id.rl_ppt_nor).visibility = GONE
        findViewById<RelativeLayout>(R.id.rl_ppt_content).visibility = VISIBLE
        findViewById<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = GONE
        findViewById<FrameLayout>(R.id.rl_ppt_content_fullscreen).visibility = VISIBLE

    }

    /**
     * Fullscreen layout: 100 dp avatar, fullscreen loading size and fullscreen chrome. The small
     * portrait window is cleared because the video leaves it in fullscreen.
     */
    override fun applyFullscreenLayout() {
        super.applyFullscreenLayout()
        val headImage = findViewById<CircleImageView>(R.id.headimage)
        val headParams: RelativeLayout.LayoutParams =
            headImage.layoutParams as RelativeLayout.LayoutParams
        headParams.width = DensityUtil.dpToPx(context, 100f)
        headParams.height = DensityUtil.dpToPx(context, 100f)
        course?.let {
            ImageLoader.load(
                it.adminheadurl, R.drawable.user_card_head,
                DensityUtil.dpToPx(context, 100f),
                DensityUtil.dpToPx(context, 100f), headImage
            )
        }
        // context and the dimension must be non-null; the !! throws otherwise.
        val dimension = context?.resources?.getDimension(R.dimen.jz_start_button_w_h_fullscreen)
        setLoadingSize(dimension!!.toInt())
        findViewById<LinearLayout>(R.id.layout_top).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.ll_right_top).visibility = VISIBLE
        findViewById<BorderLinearLayout>(R.id.ll_ppt_layout).visibility = VISIBLE
        findViewById<View>(R.id.layout_bottom_fullscreen).visibility = VISIBLE
        findViewById<ImageView>(R.id.iv_barrage).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.ll_right).visibility = VISIBLE
        findViewById<RelativeLayout>(R.id.barrage_layout).visibility = VISIBLE
        findViewById<RelativeLayout>(R.id.layout_bottom).visibility = GONE
        // Resets so returning to portrait starts with the video in the small window.
        isFirstPlay = true
        findViewById<RelativeLayout>(R.id.rl_normalscreen).removeAllViews()
        findViewById<RelativeLayout>(R.id.rl_normalscreen).visibility = GONE
        // Voice lives (livetype "2") show change_btn with the exit label and no drawables.
        if ("2"==course?.livetype){
            findViewById<TextView>(R.id.change_btn).visibility = VISIBLE
            findViewById<TextView>(R.id.change_btn).text = "退出全屏"
            findViewById<TextView>(R.id.change_btn).setCompoundDrawables(null, null, null,null)
        }
        var barrage_layout = findViewById<RelativeLayout>(R.id.barrage_layout)
        val layoutParams:RelativeLayout.LayoutParams = barrage_layout.layoutParams as RelativeLayout.LayoutParams
        // FULLSCREEN_ORIENTATION 0 uses a fixed 300 dp barrage width and a 190 dp input. On
        // notched screens, padding of the status bar height is added on the left of the bottom bar
        // and the top bar.
        if (JzvdCoursePlayer.FULLSCREEN_ORIENTATION == 0) {
            var et_barrage = findViewById<TextView>(R.id.et_barrage)
            (et_barrage.layoutParams as RelativeLayout.LayoutParams).width = DensityUtil.dpToPx(context, 190f)
            if (ImmersionBar.hasNotchScreen(context as LiveCourseActivity)) {
                findViewById<View>(R.id.layout_bottom_fullscreen)
                    .setPadding(NetworkUtils.statusBarHeight(context), 0, 0, 0)
                findViewById<LinearLayout>(R.id.layout_top).setPadding(
                    NetworkUtils.statusBarHeight(context), DensityUtil.dpToPx(context, 20f), 0, 0
                )
            }
            layoutParams.width = DensityUtil.dpToPx(context, 300f)
            // Trial bar shows only for users not bought, not top VIP and not invited, on courses
            // whose total trial time is not 0. Zero remaining seconds shows the ended text.
            if ("Y" != course?.ifTopVip && "Y" != course?.isbuy && "Y" != course?.ifInvited
                && course?.totalLivingTrySecs != 0 ) {
                findViewById<BorderLinearLayout>(R.id.bl_full_try).visibility = VISIBLE
                if (course?.livingTrySeconds==0) {
                    findViewById<MyCountDownView>(R.id.try_countDown_fullscreen).setText("试听结束")
                }
            } else {
                findViewById<BorderLinearLayout>(R.id.bl_full_try).visibility = GONE
            }
        } else {
            findViewById<BorderLinearLayout>(R.id.bl_full_try).visibility = GONE
            if (ImmersionBar.hasNotchScreen(context as LiveCourseActivity)) {
                findViewById<View>(R.id.layout_bottom_fullscreen).setPadding(0, 0, 0, 0)
                findViewById<LinearLayout>(R.id.layout_top).setPadding(
                    0, NetworkUtils.statusBarHeight(context), 0, 0
                )
            }
            // Other orientations make the barrage nearly full width: 1080 px screen at density 3
            // gives 1080 − 90 = 990 px. The video is moved back into surface_container.
            layoutParams.width =  DensityUtil.screenWidth(context)-DensityUtil.dpToPx(context, 30f)
            var surface_container = findViewById<RelativeLayout>(R.id.surface_container)
            setTextureView(surface_container)
        }

        // Background depends on mediaType, screen and orientation, so it is refreshed after the
        // layout change.
        updateAudioBackground()
        // A slide on show is reopened by running the PPT toggle's click path.
        if (inShowPpt) {
            findViewById<ImageView>(R.id.iv_live_ppt).performClick()
        }

        if(!barrageEnabled){
            findViewById<TextView>(R.id.et_barrage).visibility = INVISIBLE
            findViewById<ImageView>(R.id.iv_barrage).performClick()
        }else{
            findViewById<TextView>(R.id.et_barrage).visibility = VISIBLE
        }
    }

    fun cancelShoppingTimer() {
        barrageTimer?.cancel()
        barrageTimer = null
    }

    /** Hides the shopping layout after [time] seconds. */
    fun scheduleShoppingHide(time: Long) {
        // Each call creates a new Timer and task; cancelShoppingTimer clears only the latest
        // timer.
        barrageTimer = Timer()
        hideShoppingTask = HideShoppingTask()
        // time is in seconds: 15 becomes a 15000 ms delay.
        barrageTimer?.schedule(hideShoppingTask, time * 1000)
    }

    /**
     * Returns to portrait: black background, 60 dp avatar and the normal loading size. The
     * fullscreen containers and the rotated PPT are undone, the exit label is set and the small
     * window is rebuilt.
     */
    override fun applyNormalLayout() {
        super.applyNormalLayout()
        setBackgroundColor(Color.parseColor("#ff000000"))
        findViewById<LinearLayout>(R.id.layout_top).visibility = GONE
        (context as? LiveCourseActivity)?.setTopViewDismiss(0)
        // Avatar size is set in place on the existing layout params.
        val headImage = findViewById<CircleImageView>(R.id.headimage)
        val headParams: RelativeLayout.LayoutParams =
            headImage.layoutParams as RelativeLayout.LayoutParams
        headParams.width = DensityUtil.dpToPx(context, 60f)
        headParams.height = DensityUtil.dpToPx(context, 60f)
        if (course != null) {
            ImageLoader.load(
                course!!.adminheadurl, R.drawable.user_card_head,
                DensityUtil.dpToPx(context, 60f),
                DensityUtil.dpToPx(context, 60f), headImage
            )
        }
        findViewById<LinearLayout>(R.id.ll_audio_back).visibility = GONE
        if ("2"==course?.livetype){
            findViewById<TextView>(R.id.change_btn).visibility = GONE
        }
        val dimension = context?.resources?.getDimension(R.dimen.jz_start_button_w_h_normal)
        setLoadingSize(dimension!!.toInt())
        findViewById<View>(R.id.layout_bottom_fullscreen).visibility = GONE
        findViewById<BorderLinearLayout>(R.id.bl_full_try).visibility = GONE
        findViewById<ImageView>(R.id.iv_barrage).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.ll_right).visibility = VISIBLE
        findViewById<HeartLayout>(R.id.christmasView).clearAnimation()
        findViewById<RelativeLayout>(R.id.layout_bottom).visibility = VISIBLE
        // If the fullscreen PPT overlay was open, video lives move the video back into
        // surface_container.
        if ( findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility == VISIBLE) {
            findViewById<FrameLayout>(R.id.rl_ppt_fullscreen).visibility = GONE
            if ("1"==course?.livetype){
                findViewById<RelativeLayout>(R.id.rl_fullscreen).removeAllViews()
                findViewById<RelativeLayout>(R.id.rl_fullscreen).visibility = GONE

                var surface_container = findViewById<RelativeLayout>(R.id.surface_container)
                setTextureView(surface_container)
            }

        }
        // rl_fullscreen is emptied and hidden whatever happened above.
        findViewById<RelativeLayout>(R.id.rl_fullscreen).removeAllViews()
        findViewById<RelativeLayout>(R.id.rl_fullscreen).visibility = GONE
        if ( findViewById<RelativeLayout>(R.id.rl_ppt).visibility == VISIBLE) {
            findViewById<RelativeLayout>(R.id.rl_ppt).visibility = GONE
        }
        // Undoes the iv_ppt_full rotation: rotation 0, 200 dp height, reinserted at pptIndex in
        // pptParent.
        if (isPptFullScreen) {
            isPptFullScreen = false
            findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).visibility = GONE
            findViewById<FrameLayout>(R.id.layout_ppt_fullscreen).removeAllViews()
            findViewById<RelativeLayout>(R.id.rl_ppt).rotation = 0f
            // LinearLayout.LayoutParams match the parent rl_ppt is returned to.
            findViewById<RelativeLayout>(R.id.rl_ppt).layoutParams = LinearLayout.LayoutParams(DensityUtil.screenWidth(context), DensityUtil.dpToPx(context,200f))
            pptParent?.addView(findViewById<RelativeLayout>(R.id.rl_ppt), pptIndex)
            findViewById<ImageView>(R.id.iv_ppt_full).setImageResource(R.mipmap.courselive_ppt_fangda)
            (findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams).width = DensityUtil.screenWidth(context)
            (findViewById<RelativeLayout>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams).height = DensityUtil.dpToPx(context,200f)
            (findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams).width = DensityUtil.screenWidth(context)
            (findViewById<RelativeLayout>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams).height = DensityUtil.dpToPx(context,200f)+DensityUtil.dpToPx(context,5f)

        }

        // With no audio, SD or HD URL there is nothing to replay. hasplayback "0" shows the
        // replay-pending text, anything else "no replay"; otherwise the button reads "看回放".
        if (StringUtils.isEmptyOrNull(course?.audiourl) && StringUtils.isEmptyOrNull(course?.videourlsd) && StringUtils.isEmptyOrNull(course?.videourlhd)){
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

        // Audio course ("2") with a slide: the slide fills a window as wide as the screen and 61%
        // as tall. At 1080 px width that is 1080×658, from 658.8 truncated.
        if ("2" == coverUrl) {
            if (inShowPpt){
                findViewById<RelativeLayout>(R.id.rl_normalscreen).visibility = VISIBLE
                layoutParams.width = DensityUtil.screenWidth(context)
                layoutParams.height = (DensityUtil.screenWidth(context)*0.61).toInt()
                layoutParams.bottomMargin = 0
                // barrageMessages must hold an entry at pptIndex2, or get() throws.
                addCoverImage(findViewById(R.id.rl_normalscreen), DensityUtil.screenWidth(context), (DensityUtil.screenWidth(context)*0.61).toInt(), barrageMessages?.get(pptIndex2))
            }else{
                findViewById<RelativeLayout>(R.id.rl_normalscreen).visibility = GONE
            }
        }else if ("audio" == mediaType) {
            // Audio mode without the "2" cover has no small window.
            findViewById<RelativeLayout>(R.id.rl_normalscreen).visibility = GONE
        } else {
            // Video with a slide: a 110×70 dp window 45 dp above the bottom takes the video, while
            // the slide goes into surface_container.
            if (inShowPpt){
                findViewById<RelativeLayout>(R.id.rl_normalscreen).visibility = VISIBLE
                layoutParams.width = DensityUtil.dpToPx(context, 110f)
                layoutParams.height = DensityUtil.dpToPx(context, 70f)
                layoutParams.bottomMargin = DensityUtil.dpToPx(context, 45f)
                addCoverImage(findViewById(R.id.surface_container),DensityUtil.screenWidth(context), (DensityUtil.screenWidth(context)*0.61).toInt(), barrageMessages?.get(pptIndex2))
                var rl_normalscreen = findViewById<RelativeLayout>(R.id.rl_normalscreen)
                setTextureView(rl_normalscreen)
            }else{
                findViewById<RelativeLayout>(R.id.rl_normalscreen).visibility = GONE
            }
        }


    }

    /**
     * Toggles between the audio stream and the video stream of the running player and re-places
     * the video and slide views for the new mode.
     */
    fun switchPlayMode() {
        if ("video" == mediaType) {
            // Switching to audio hides the definition switch and shows the audio background.
            this.mediaType = "audio"
            (findViewCached(R.id.tv_switch_audio) as TextView).text = "视频"
            (findViewCached(R.id.video_audio_bg_layout) as FrameLayout).visibility =
                View.VISIBLE
            (findViewCached(R.id.tv_switch_stream) as TextView).visibility = GONE
            findViewCached<View>(R.id.switch_line).visibility =
                GONE
            // Shows the loading layout while the new address connects.
            trackCourseView()
            // Restarts the existing live player with audioUrl; the player instance is not rebuilt.
            livePlayer?.startPlay(audioUrl)
            (findViewCached(R.id.change_btn) as TextView).text = "播放视频"
            if (context is LiveCourseActivity) {
                (context as LiveCourseActivity).setChangeVideoImage()
            }

            // screen == 0 is the portrait branch; in audio mode the small slide window is cleared
            // so nothing sits over the audio background.
            if (screen == 0) { //竖屏
                (findViewCached(R.id.rl_normalscreen) as RelativeLayout).removeAllViews()
                (findViewCached(R.id.rl_normalscreen) as RelativeLayout).visibility = GONE
            } else if (inShowPpt && JzvdCoursePlayer.FULLSCREEN_ORIENTATION == 0) {
                (findViewCached(R.id.rl_ppt_fullscreen) as FrameLayout).visibility =
                    GONE
                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility =
                    View.VISIBLE

                // Fullscreen with a slide in orientation 0: the PPT overlay closes, the video
                // returns to surface_container and a 170×94 dp thumbnail of the current slide
                // fills rl_fullscreen.
                val fullScreenLayout =
                    findViewCached(R.id.surface_container) as RelativeLayout
                setTextureView(fullScreenLayout)
                barrageMessages?.let {
                    if (it.size > 0) {
                        val imageView = ImageView(context)
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        imageView.layoutParams = RelativeLayout.LayoutParams(
                            DensityUtil.dpToPx(context, 170f),
                            DensityUtil.dpToPx(context, 94f)
                        )
                        ImageLoader.load(
                            it[pptIndex2], com.dalronia.saleshelper.R.color.black,
                            DensityUtil.dpToPx(context, 170f),
                            DensityUtil.dpToPx(context, 94f),
                            imageView
                        )
                        (findViewCached(R.id.rl_fullscreen) as RelativeLayout).removeAllViews()
                        (findViewCached(R.id.rl_fullscreen) as RelativeLayout).addView(
                            imageView
                        )
                    }
                }
            } else {
                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility = GONE
            }
        } else {
            // Back to video: the definition switch returns only when streamType is "2".
            this.mediaType = "video"
            (findViewCached(R.id.tv_switch_audio) as TextView).text = "语音"
            (findViewCached(R.id.video_audio_bg_layout) as FrameLayout).visibility = GONE
            if ("2" == streamType) {
                (findViewCached(R.id.tv_switch_stream) as TextView).visibility = View.VISIBLE
                findViewCached<View>(R.id.switch_line).visibility = View.VISIBLE
            }
            trackCourseView()
            // Resumes with currentUrl, the address last started or switched to.
            livePlayer?.startPlay(currentUrl)
            if (context is LiveCourseActivity) {
                (context as LiveCourseActivity).setChangeAudioImage()
            }
            if (screen == 0) { //竖屏
                if (inShowPpt) {
                    (findViewCached(R.id.rl_normalscreen) as RelativeLayout).visibility =
                        View.VISIBLE
                    // The slide and video land in the containers that isFirstPlay selects: the
                    // slide full width in surface_container when true, or in a 100×70 dp small
                    // window when false.
                    if (isFirstPlay) {
                        val surfaceContainer =
                            findViewCached(R.id.surface_container) as RelativeLayout
                        addCoverImage(
                            surfaceContainer,
                            DensityUtil.screenWidth(context),
                            (DensityUtil.screenWidth(context) * 0.61).toInt(),
                            barrageMessages?.get(pptIndex2)
                        )
                        val rlWebcontainer =
                            findViewCached(R.id.rl_normalscreen) as RelativeLayout
                        setTextureView(rlWebcontainer)
                    } else {
                        val rlNormalscreen =
                            findViewCached(R.id.rl_normalscreen) as RelativeLayout
                        addCoverImage(
                            rlNormalscreen,
                            DensityUtil.dpToPx(context, 100f),
                            DensityUtil.dpToPx(context, 70f),
                            barrageMessages?.get(pptIndex2)
                        )
                        val layout = findViewCached(R.id.surface_container) as RelativeLayout
                        setTextureView(layout)
                    }
                } else {
                    (findViewCached(R.id.rl_normalscreen) as RelativeLayout).removeAllViews()
                    (findViewCached(R.id.rl_normalscreen) as RelativeLayout).visibility = GONE
                }
            } else if (inShowPpt && JzvdCoursePlayer.FULLSCREEN_ORIENTATION == 0) {
                (findViewCached(R.id.rl_ppt_fullscreen) as FrameLayout).visibility =
                    View.VISIBLE
                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility = View.VISIBLE
                val rlFullscreen = findViewCached(R.id.rl_fullscreen) as RelativeLayout
                setTextureView(rlFullscreen)
            } else {
                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility = GONE
            }
        }
        updateAudioBackground()
    }

    /**
     * The lecturer stopped presenting. Live-following is resumed, slide placeholders return and
     * the small slide window is removed.
     */
    fun resetPptLayout() {
        isLivePaused = false
        inShowPpt = false
        (findViewCached(R.id.rl_ppt_nor) as RelativeLayout).visibility = View.VISIBLE
        (findViewCached(R.id.rl_ppt_content) as RelativeLayout).visibility = GONE
        (findViewCached(R.id.rl_ppt_nor_fullscreen) as RelativeLayout).visibility = View.VISIBLE
        (findViewCached(R.id.rl_ppt_content_fullscreen) as FrameLayout).visibility = GONE
        // In portrait the small window is emptied. A video course whose video sat in the small
        // window (coverUrl "1", video mode, isFirstPlay) gets the video back in surface_container.
        if (screen == 0) {    //竖屏
            (findViewCached(R.id.rl_normalscreen) as RelativeLayout).removeAllViews()
            (findViewCached(R.id.rl_normalscreen) as RelativeLayout).visibility = GONE
            if ("1" == coverUrl&&"video" == mediaType&&isFirstPlay) {
                val layout = findViewCached(R.id.surface_container) as RelativeLayout
                setTextureView(layout)
            }
        } else if (JzvdCoursePlayer.FULLSCREEN_ORIENTATION == 0 && (findViewCached(R.id.rl_ppt_fullscreen) as FrameLayout).visibility == GONE) {
            (findViewCached(R.id.rl_fullscreen) as RelativeLayout).removeAllViews()
            (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility = GONE
        }
    }

    /**
     * Moves the display to the slide the lecturer is presenting. The portrait windows are laid out
     * again, and both pagers follow unless the viewer is browsing another page.
     */
    fun showPptPage(url: String?) {
        val size = barrageMessages?.size
        if (size != null) {
            if (size > 0) {
                // A URL not found in the list falls back to index 0.
                var targetIndex = 0
                // Example: list [a, b, c] and url c give targetIndex 2 and the labels "3/3".
                for (i in 0 until barrageMessages!!.size) {
                    if (url == barrageMessages!![i]) {
                        targetIndex = i
                        break
                    }
                }
                // Recorded as the presented slide; the pager callbacks compare against it.
                this.retryCount = targetIndex
                if (screen == 0) {
                    // Portrait always follows the lecturer, so the viewer's position is overridden
                    // here.
                    this.pptIndex2 = targetIndex
                    isLivePaused = false
                    val rlNormalscreen =
                        findViewCached(R.id.rl_normalscreen) as RelativeLayout
                    rlNormalscreen.visibility = View.VISIBLE

                    val layoutParams = rlNormalscreen.layoutParams as FrameLayout.LayoutParams
                    // Audio courses show the slide in a full-width window at 61% height; video
                    // courses use the 110×70 dp window with a 45 dp bottom margin.
                    if ("2" == coverUrl) {
                        layoutParams.width = DensityUtil.screenWidth(context)
                        layoutParams.height = (DensityUtil.screenWidth(context) * 0.61).toInt()
                        layoutParams.bottomMargin = 0
                        addCoverImage(
                            rlNormalscreen,
                            DensityUtil.screenWidth(context),
                            (DensityUtil.screenWidth(context) * 0.61).toInt(),
                            url
                        )
                    } else {
                        layoutParams.width = DensityUtil.dpToPx(context, 110f)
                        layoutParams.height = DensityUtil.dpToPx(context, 70f)
                        layoutParams.bottomMargin = DensityUtil.dpToPx(context, 45f)
                        // Audio mode without the "2" cover hides the small window completely.
                        if ("audio" == mediaType) {
                            rlNormalscreen.visibility = GONE
                        } else {
                            // The slide and video are placed in the containers that isFirstPlay
                            // selects, as in the start-button swap.
                            if (isFirstPlay) {
                                val surfaceContainer =
                                    findViewCached(R.id.surface_container) as RelativeLayout
                                addCoverImage(
                                    surfaceContainer,
                                    DensityUtil.screenWidth(context),
                                    (DensityUtil.screenWidth(context) * 0.61).toInt(),
                                    url
                                )
                                val rlWebcontainer =
                                    findViewCached(R.id.rl_normalscreen) as RelativeLayout
                                setTextureView(rlWebcontainer)
                            } else {
                                val rlNormalscreen =
                                    findViewCached(R.id.rl_normalscreen) as RelativeLayout
                                addCoverImage(
                                    rlNormalscreen,
                                    DensityUtil.dpToPx(context, 110f),
                                    DensityUtil.dpToPx(context, 70f),
                                    url
                                )
                                val rlWebcontainer =
                                    findViewCached(R.id.surface_container) as RelativeLayout
                                setTextureView(rlWebcontainer)
                            }
                        }
                    }
                }
                // isLivePaused is reset to false in the screen == 0 branch above, so in portrait
                // the paused path never runs and the pager and counters are always updated.
                if (isLivePaused) {
                    // The viewer is browsing. Only when they already sit on the newly presented
                    // page does following resume and the page get marked as current; the pagers
                    // are not moved.
                    if (pptIndex2 == targetIndex) {
                        isLivePaused = false
                        if (JzvdCoursePlayer.FULLSCREEN_ORIENTATION == 0) {
                            (findViewCached(R.id.pptnum_fullscreen) as BorderTextView).text =
                                "${targetIndex + 1}/${barrageMessages?.size} 当前演示"
                        } else {
                            (findViewCached(R.id.iv_ppt_current) as ImageView).visibility =
                                View.VISIBLE
                        }
                    }
                } else {
                    (findViewCached(R.id.ppt_index) as BorderTextView).text =
                        "${targetIndex + 1}/${barrageMessages?.size}"
                    (findViewCached(R.id.ppt_viewPager) as ViewPager2).setCurrentItem(
                        targetIndex,
                        false
                    )
                    (findViewCached(R.id.viewpager_fullScreen) as ViewPager2).setCurrentItem(
                        targetIndex,
                        false
                    )
                    // Orientation 0 labels the fullscreen counter as current. While the PPT
                    // overlay is closed, a 170×94 dp thumbnail of pptIndex2 replaces
                    // rl_fullscreen's contents.
                    if (JzvdCoursePlayer.FULLSCREEN_ORIENTATION == 0) {
                        (findViewCached(R.id.pptnum_fullscreen) as BorderTextView).text =
                            "${targetIndex + 1}/${barrageMessages?.size} 当前演示"
                        if ((findViewCached(R.id.rl_ppt_fullscreen) as FrameLayout).visibility == GONE) {
                            (findViewCached(R.id.rl_fullscreen) as RelativeLayout).removeAllViews()
                            val imageView = ImageView(context)
                            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                            imageView.layoutParams = RelativeLayout.LayoutParams(
                                DensityUtil.dpToPx(context, 170f),
                                DensityUtil.dpToPx(context, 94f)
                            )
                            ImageLoader.load(
                                barrageMessages?.get(pptIndex2),
                                com.dalronia.saleshelper.R.color.black,
                                DensityUtil.dpToPx(context, 170f),
                                DensityUtil.dpToPx(context, 94f),
                                imageView
                            )
                            (findViewCached(R.id.rl_fullscreen) as RelativeLayout).addView(
                                imageView
                            )
                        }
                    } else {
                        (findViewCached(R.id.iv_ppt_current) as ImageView).visibility =
                            View.VISIBLE
                        (findViewCached(R.id.pptnum_fullscreen) as BorderTextView).text =
                            "${targetIndex + 1}/${barrageMessages?.size}"
                    }
                }
            }
        }
    }

    /**
     * Switches definition based on the stream label. Only a startPlay result of 0 counts as
     * success; on any other result a failure toast is shown and currentUrl stays unchanged.
     */
    fun switchDefinition() {
        if (livePlayer != null) {
            // The label reads "标清" while SD plays, so true here means switch up to HD.
            val isHd =
                "标清" == (findViewCached(R.id.tv_switch_stream) as TextView).text.toString()
            if (isHd) {
                val result = livePlayer?.startPlay(hdUrl)
                if (result != null && result == 0) {
                    trackCourseView()
                    (findViewCached(R.id.tv_switch_stream) as TextView).text = "高清"
                    currentUrl = hdUrl
                } else {
                    ToastUtils.show("切换失败")
                }
            } else {
                (findViewCached(R.id.tv_switch_stream) as TextView).text = "标清"
                // The label is set to "标清" before the attempt, so it already reads SD if the
                // switch fails.
                val result = livePlayer?.startPlay(sdUrl)
                if (result != null && result == 0) {
                    trackCourseView()
                    (findViewCached(R.id.tv_switch_stream) as TextView).text = "标清"
                    currentUrl = sdUrl
                } else {
                    ToastUtils.show("切换失败")
                }
            }
        }
    }

    /**
     * Sets the loading spinner to size×size px by changing its layout params in place.
     */
    fun setLoadingSize(size: Int) {
        val progressBar = findViewCached(R.id.loading) as ProgressBar
        val layoutParams = progressBar.layoutParams
        layoutParams.height = size
        layoutParams.width = size
    }

    fun updateVipTrialPrompt() {
        // screen == 1 is fullscreen; it is exited first so the VIP prompt shows in the normal
        // layout.
        if (screen == 1) {
            handleBackPressed()
        }
        // Stops audio or video on the live player according to mediaType.
        pausePlayback()
        // false means no handoff to the background PlayService.
        restartPlayer(false)
        // A null click listener still marks the layout clickable, so taps on the gate do not fall
        // through to the player below.
        val onlyForTopVip =
            findViewCached(R.id.cl_onlyForTopVip) as ConstraintLayout?
        onlyForTopVip?.setOnClickListener(null)
        onlyForTopVip?.visibility = View.VISIBLE

        // Non-VIPs who can test top VIP see the trial price line.
        if ("Y" != course?.ifTopVip) {
            if ("Y" == course?.ifCanTestTopVip) {
                val priceLabel = "¥" + StringUtils.formatDecimalFromString(course?.experienceTopVipPrice) + "全场课程免费学"
                (findViewCached(R.id.tv_not_test) as BorderTextView).visibility = View.VISIBLE
                (findViewCached(R.id.tv_not_test) as BorderTextView).text = priceLabel
            } else {
                (findViewCached(R.id.tv_not_test) as BorderTextView).visibility = GONE
            }
        } else {
            (findViewCached(R.id.tv_not_test) as BorderTextView).visibility = GONE
        }
        // Reloads live information through ActivityStack after the gate appears.
        ActivityStack.loadLiveInfo(context, true)
    }

    fun showLoadingState() {
        if (screen == 0 || screen == 1) {
            // Visibility codes are Android's (0 VISIBLE, 8 GONE) in the order right, bottom, top,
            // loading, three-button, traffic, retry; only loading is visible.
            updateLayoutVisibility(8, 8, 8, 0, 8, 8, 8)
            showRetryMessage()
        }
    }

    /**
     * Shows the trial tip once per course room.
     */
    fun showLivingTryTip() {
        // state == -1 is skipped, so no tip is shown for that state.
        if (state == -1) return
        // A stored time of 0 means not shown yet. Saving first keeps later play starts from
        // showing it again.
        if (0L == AppCacheStore.getTopTryTime(course?.courseroomid)) {
            AppCacheStore.saveTopTryTime(course?.courseroomid)
            // Minutes use integer division: 300 s gives 5 and 90 s gives 1. A null total prints
            // "null".
            val btvLivingtry = findViewCached(R.id.btv_livingtry) as BorderTextView?
            btvLivingtry?.visibility = View.VISIBLE
            (findViewCached(R.id.btv_livingtry) as BorderTextView?)?.text =
                "可试听" + (course?.totalLivingTrySecs?.div(60)) + "分钟，开通畅学会员免费"
            val mHandler = Handler()
            // Hides the tip 5 s later.
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    val btv = findViewCached(R.id.btv_livingtry) as BorderTextView?
                    btv?.visibility = GONE
                    mHandler.removeCallbacks(this)
                }
            }, 5000)
        }
    }

    fun showPlayingState() {
        if (screen == 0 || screen == 1) {
            // Right, bottom and loading visible; top, three-button and retry hidden.
            updateLayoutVisibility(0, 0, 8, 0, 8, 8, 8)
            showRetryMessage()
        }
    }

    fun showEndState() {
        if (screen == 0 || screen == 1) {
            // Right, top and three-button visible; bottom and loading hidden.
            updateLayoutVisibility(0, 8, 0, 8, 0, 8, 8)
            showRetryMessage()
        }
    }

    /**
     * Only state 8 changes anything: retry title and button texts are set for the play failure.
     * Every other state leaves them as they are.
     */
    fun showRetryMessage() {
        if (state != 5)
            if (state != 7)
                if (state == 8) {
                    val retryTitle = findViewCached(R.id.retry_title) as TextView
                    retryTitle.text = "视频播放失败"
                    val retryTv = findViewCached(R.id.retry_btn) as TextView
                    retryTv.text = "重新加载"
                }
    }

    fun showWaitingState() {
        when (screen) {
            0 -> {
                // Portrait shows top and retry; fullscreen also shows the right layer. Other
                // screen values change nothing.
                updateLayoutVisibility(8, 8, 0, 8, 8, 8, 0)
                showRetryMessage()
            }

            1 -> {
                updateLayoutVisibility(0, 8, 0, 8, 8, 8, 0)
                showRetryMessage()
            }
        }
    }

    /**
     * Brightness gesture overlay. The dialog is built once, its value clamped and the control
     * layers refreshed.
     */
    override fun setBrightness(brightness: Int) {
        super.setBrightness(brightness)
        if (this.brightnessDialog == null) {
            val layoutInflater = LayoutInflater.from(context)
            val inflate = layoutInflater.inflate(R.layout.jz_dialog_brightness, null)
            this.brightnessText = inflate.findViewById(R.id.tv_brightness) as TextView
            this.brightnessProgressBar = inflate.findViewById(R.id.brightness_progressbar) as ProgressBar
            this.brightnessDialog = createOverlayDialog(inflate)
        }
        // show() only when hidden, so repeated gesture steps do not show it again.
        if (!brightnessDialog!!.isShowing) {
            brightnessDialog?.show()
        }
        // Clamped for display: 130 becomes "100%" and -5 becomes "0%".
        val pro = brightness.coerceIn(0, 100)
        brightnessText?.text = "$pro%"
        brightnessProgressBar?.progress = pro
        // Keeps the control layers consistent with the state while the gesture runs.
        updateControlsVisibility()
    }

    /**
     * Runs after every gesture update. It re-applies the state's layer only while bottomContainer
     * is visible: state 1 center controls, 5 the bottom bar, 6 hidden bottom controls, 7 end
     * state. Other states do nothing.
     */
    fun updateControlsVisibility() {
        when (state) {
            1 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    showCenterControls()
                }
            }

            5 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    showBottomBar()
                }
            }

            6 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    hideBottomControls()
                }
            }

            7 -> {
                if (bottomContainer.visibility == View.VISIBLE) {
                    showEndState()
                }
            }
        }
    }

    override fun onBrightnessDismiss() {
        super.onBrightnessDismiss()
        // The same dialog instance stays cached for the next gesture.
        brightnessDialog?.dismiss()
    }

    override fun onSeekDismiss() {
        super.onSeekDismiss()
        payDialog?.dismiss()
    }

    override fun onVolumeDismiss() {
        super.onVolumeDismiss()
        dialog?.dismiss()
    }

    /**
     * Applies the fill or fit mode to the live player's rendering as well as the base player's.
     */
    override fun setFillMode() {
        super.setFillMode()
        livePlayer?.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill)
    }
    override fun setFitMode() {
        super.setFitMode()
        livePlayer?.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit)
    }

    fun handleBack() {
        // Ignored in state 7. Fullscreen exits; otherwise the render switches to fill mode.
        if (state != 7) {
            if (screen == 1) {
                handleBackPressed()
            } else {
                setFillMode()
            }
        }
    }

    /**
     * Toggles the controls on a tap. The visibility of layout_bottom in portrait, or ll_right in
     * fullscreen, decides: visible leads to the hiding call, hidden to the showing call. State 1
     * always shows center controls.
     */
    fun refreshLayoutForMode() {
        when (screen) {
            0 -> {
                findViewCached<View>(R.id.layout_bottom_fullscreen).visibility = GONE
                // Read after forcing layout_bottom_fullscreen to GONE, so only the portrait bar
                // decides.
                val bottomVisible = findViewCached<View>(R.id.layout_bottom).visibility == VISIBLE
                when (state) {
                    1 -> showCenterControls()
                    5 -> if (bottomVisible) showBottomBar() else showBottomBarAndTop()
                    6 -> if (bottomVisible) hideBottomControls() else showTopControls()
                }
            }
            1 -> {
                findViewCached<View>(R.id.layout_bottom).visibility = GONE
                // layout_bottom is hidden first; ll_right then tells whether the fullscreen
                // controls are up.
                val showBottom = findViewCached<View>(R.id.ll_right).visibility == VISIBLE
                when (state) {
                    1 -> showCenterControls()
                    5 -> if (showBottom) showBottomBar() else showBottomBarAndTop()
                    6 -> if (showBottom) hideBottomControls() else showTopControls()
                }
            }
        }
    }

    /**
     * Only the sixth argument is VISIBLE, so right, bottom, top, loading, three-button and retry
     * layers are all hidden.
     */
    fun showBottomBar() {
        if (screen == 0 || screen == 1) {
            updateLayoutVisibility(
                GONE,
                GONE,
                GONE,
                GONE,
                GONE,
                VISIBLE,
                GONE
            )
        }
    }

    /**
     * Right, bottom and top layers visible, loading and retry hidden.
     */
    fun showBottomBarAndTop() {
        if (screen == 0 || screen == 1) {
            updateLayoutVisibility(VISIBLE, VISIBLE, VISIBLE, GONE, GONE, GONE, GONE)
            showRetryMessage()
        }
    }

    fun showTopControls() {
        if (screen == 0 || screen == 1) {
            updateLayoutVisibility(VISIBLE, VISIBLE, VISIBLE, GONE, GONE, GONE, GONE)
            showRetryMessage()
        }
    }

    /**
     * Right, top and three-button visible; bottom hidden.
     */
    fun showFullControls() {
        if (screen == 0 || screen == 1) {
            updateLayoutVisibility(VISIBLE, GONE, VISIBLE, GONE, VISIBLE, GONE, GONE)
            showRetryMessage()
        }
    }

    /**
     * Same arguments as showBottomBar, without touching the retry text.
     */
    fun hideBottomControls() {
        if (screen == 0 || screen == 1) {
            updateLayoutVisibility(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE)
        }
    }

    /**
     * Loading and three-button visible, the rest hidden.
     */
    fun showCenterControls() {
        if (screen == 0 || screen == 1) {
            updateLayoutVisibility(GONE, GONE, GONE, VISIBLE, VISIBLE, GONE, GONE)
            showRetryMessage()
        }
    }

    /**
     * Volume gesture overlay. The icon and value come from stepCount, not steps.
     */
    @SuppressLint("SetTextI18n")
    override fun onVolumeTouch(steps: Float, stepCount: Int) {
        super.onVolumeTouch(steps, stepCount)
        // Built once and reused, like the brightness dialog.
        if (dialog == null) {
            val localView =
                LayoutInflater.from(context).inflate(R.layout.jz_dialog_volume, null)
            coverImage = localView.findViewById(R.id.volume_image_tip)
            titleText = localView.findViewById(R.id.tv_volume)
            seekProgress = localView.findViewById(R.id.volume_progressbar)
            dialog = createOverlayDialog(localView)
        }
        if (!dialog?.isShowing!!) {
            dialog?.show()
        }

        // A stepCount of 0 or less shows the mute icon.
        coverImage?.setBackgroundResource(if (stepCount <= 0) R.drawable.jz_close_volume else R.drawable.jz_add_volume)
        var volume = stepCount

        // Clamped to 0..100 for the label and bar.
        if (volume > 100) {
            volume = 100
        } else if (volume < 0) {
            volume = 0
        }
        titleText?.text = "$volume%"
        seekProgress?.progress = volume
        updateControlsVisibility()
    }

    /**
     * Seek gesture overlay showing target time, total time, progress percentage and direction.
     */
    override fun onSeekTouch(steps: Float, seekTime: String, progress: Long, totalTime: String, videoLength: Long) {
        super.onSeekTouch(steps, seekTime, progress, totalTime, videoLength)
        if (payDialog == null) {
            val localView =
                LayoutInflater.from(context).inflate(R.layout.jz_dialog_video_cutomer_progress, null)
            loadingProgress = localView
                .findViewById(R.id.duration_progressbar)
            priceText = localView.findViewById(R.id.tv_current)
            buyText = localView.findViewById(R.id.tv_duration)
            closeImage = localView
                .findViewById(R.id.duration_image_tip)
            payDialog = createOverlayDialog(localView)
        }
        if (!payDialog?.isShowing!!) {
            payDialog?.show()
        }
        priceText?.text = seekTime
        buyText?.text = " / $totalTime"
        // Long arithmetic: 30000 of 120000 gives 25. A length of 0 or less gives 0 instead of
        // dividing by zero.
        loadingProgress?.progress = if (videoLength <= 0) 0 else (progress * 100 / videoLength).toInt()
        // Positive steps mean forward.
        if (steps > 0) {
            closeImage?.setBackgroundResource(R.drawable.jz_forward_icon)
        } else {
            closeImage?.setBackgroundResource(R.drawable.jz_backward_icon)
        }
        updateControlsVisibility()
    }

    /**
     * Called from the Timer thread.
     */
    fun scheduleStateCheck() {
        // States 0, 7 and 8 keep the top view.
        if (state != 0 && state != 8 && state != 7) {
            // post moves the work to the UI thread before views are touched.
            post {
                dismissTopView(this@MyCourseLivePlayer)
            }
        }

    }

    /**
     * Runs after the chat, share and shopping dialogs close. It restores or hides the system bars
     * and starts playback again only if another kind of player is current.
     */
    fun preparePlayback() {
        // 普通屏恢复系统栏，全屏隐藏系统栏
        if (screen == 0) {
            // Portrait shows the status bar and system UI again only when TOOL_BAR_EXIST is set;
            // fullscreen always hides both.
            if (JzvdCoursePlayer.TOOL_BAR_EXIST) {
                ScreenUtils.showStatusBar(context)
                ScreenUtils.showSystemUI(context)
            }
        } else {
            ScreenUtils.hideStatusBar(context)
            ScreenUtils.hideSystemUI(context)
        }
        // Entitled users (bought, top VIP or invited) get the playing key "livecourseid:<room
        // id>".
        if ("Y" == course?.isbuy || "Y" == course?.ifTopVip || "Y" == course?.ifInvited) {
            AppCacheStore.setPlayingKey("livecourseid:" + course?.courseroomid)
        }
        // Playback restarts only when currentPlayer is not a MyCourseLivePlayer.
        if (currentPlayer !is MyCourseLivePlayer) {
            startPlayback()
        }
    }

    /**
     * Loads chat history for the barrage. It asks the server for up to 1000 messages of all types
     * for this room and shows them after the lecturer's notice.
     */
    fun loadBarrageMessages() {
        val barrageQuery  = JSONObject()
        barrageQuery.put("userid",AppCacheStore.getUserId())
        barrageQuery.put("courseroomid",course?.courseroomid)
        barrageQuery.put("type","all")
        barrageQuery.put("number","1000")
        barrageQuery.put("inittype","02")

        // ServerApi handles the network call; results arrive in the callbacks below.
        ServerApi.request("videolive-02",context,
            barrageQuery.toString(),object : ResponseCallback{
                override fun onSuccess(result: String?) {
                    if(!StringUtils.isEmpty(result)){
                        val mChatModel = JsonParser.fromJson<ChatModel?>(result, ChatModel::class.java)
                        // Only status "0" updates the list; other statuses and failures leave the
                        // barrage as it is.
                        if("0" == mChatModel?.status){
                            // A null msglist leaves listTemp null, so the notice is not added and
                            // the adapter gets an empty list.
                            val listTemp = mChatModel?.msglist?.toMutableList()
                            //通告
                            val ts = ChatInfo()
                            // The notice is a synthetic "tips" message built from the course's
                            // admin name and intips, put at index 0.
                            ts.msgtype="tips"
                            ts.username=course?.adminusername
                            ts.msg=course?.intips
                            ts.createtime=System.currentTimeMillis().toString()
                            listTemp?.add(0,ts)
                            val mList = ArrayList<ChatInfo>()
                            if(!listTemp.isNullOrEmpty()){
                                for (n in 0 until listTemp.size){
                                    // Image messages are dropped; the barrage shows text rows
                                    // only.
                                    if("img" != listTemp[n].msgtype){
                                        mList.add(listTemp[n])
                                    }
                                }
                                // ChatListUtils.reorder rearranges mList before it reaches the
                                // adapter.
                                ChatListUtils.reorder(mList)
                            }
                            // Hands the list to the adapter together with the recycler so the
                            // adapter can scroll it.
                            barrageAdapter?.setDataAndScroll(mList,findViewCached(R.id.recyclerView_barrage) as XRecyclerView)
                        }
                    }
                }

                override fun onFailure(msg: String?) {
                }

            })
    }

    fun handleBackPressed(): Boolean {
        val player = currentPlayer
        // With entries in CONTAINER_LIST, back restores fit mode; with none and a non-normal screen
        // mode, fullscreen is closed. Returns whether back was consumed.
        if (CONTAINER_LIST.size != 0 && player != null) {   //退出全屏
            player.setFitMode()
            return true
        } else if (CONTAINER_LIST.size == 0 && player != null && player.screen != 0) {
            // 关闭全屏
            player.exitFullscreen()
            return true
        }
        return false
    }

    /**
     * Sizes the slide areas and binds one shared image adapter to both the normal and the
     * fullscreen pager. Both pagers start at pptIndex2.
     */
    fun layoutPptPages(imageUrls: List<String>?,width: Int, height: Int) {
        val mParams = findViewCached<View>(R.id.rl_ppt_content).layoutParams as RelativeLayout.LayoutParams
        mParams.width = width
        mParams.height = height
        // The placeholder is 5 dp taller than the content area.
        val pptNorParams = findViewCached<View>(R.id.rl_ppt_nor).layoutParams as RelativeLayout.LayoutParams
        pptNorParams.width = width
        pptNorParams.height = height + DensityUtil.dpToPx(context, 5f)
        // A null or empty list only sizes the areas; no adapter is set.
        imageUrls?.let {
            if(it.isNotEmpty()){
                val mImages = ArrayList<QualifyPlayPptModel>()
                for (i in it.indices){
                    val m = QualifyPlayPptModel()
                    m.imgUrl = it[i]
                    mImages.add(m)
                }
                // Taps on a slide count only in fullscreen (screen 1) with lockState 0 while the
                // PPT overlay is showing. They then go through the setViewGone debounce.
                val pagerAdapter = ImagePagerAdapter(width,height,object : ItemClickListener{
                    override fun onItemClick(position: Int, o: Any, itemView: View) {
                        if (screen == 1 && lockState == 0) {
                            if(findViewCached<View>(R.id.rl_ppt_fullscreen).visibility == View.VISIBLE){
                                setViewGone(itemView)
                            }
                        }
                    }

                },null)
                (findViewCached(R.id.ppt_viewPager) as ViewPager2).adapter = pagerAdapter
                // setData2 fills the adapter after it is attached to the first pager.
                pagerAdapter.setData2(mImages)
                (findViewCached(R.id.ppt_viewPager) as ViewPager2).setCurrentItem(pptIndex2, false)
                (findViewCached(R.id.ppt_viewPager) as ViewPager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    // Normal pager: landing on the presented slide resumes following and shows the
                    // current marker; any other page pauses following.
                    override fun onPageSelected(position: Int) {
                        if(position == retryCount){
                            isLivePaused = false
                            findViewCached<View>(R.id.iv_ppt_current).visibility = View.VISIBLE
                        }else{
                            isLivePaused = true
                            findViewCached<View>(R.id.iv_ppt_current).visibility = View.GONE
                        }
                        // The shown index follows the swipe, so prev/next and thumbnails continue
                        // from here.
                        pptIndex2 = position
                        (findViewCached(R.id.ppt_index) as BorderTextView).text = "${position + 1}/${it.size}"
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }

                })
                (findViewCached(R.id.viewpager_fullScreen) as ViewPager2).adapter = pagerAdapter
                (findViewCached(R.id.viewpager_fullScreen) as ViewPager2).setCurrentItem(pptIndex2, false)
                (findViewCached(R.id.viewpager_fullScreen) as ViewPager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    // Fullscreen pager: the same following logic; the counter gains the current
                    // suffix only on the presented page.
                    override fun onPageSelected(position: Int) {
                        pptIndex2 = position
                        if(position == retryCount){
                            isLivePaused = false
                            (findViewCached(R.id.pptnum_fullscreen) as BorderTextView).text = "${position + 1}/${it.size} 当前演示"
                        }else{
                            isLivePaused = true
                            (findViewCached(R.id.pptnum_fullscreen) as BorderTextView).text = "${position + 1}/${it.size}"
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }

                })
                //是否跳转到开讲
                if(inShowPpt){
                    // With a slide already on show, the pagers jump to course.inshowppt.
                    showPptPage(course?.inshowppt)
                }
            }
        }

    }

    /**
     * Prepares data for background audio. A single audio message with playurlaudio and the
     * course's play record are saved under "livecourseid:<room id>".
     */
    fun shareCourse() {
        val mList = java.util.ArrayList<ZhiboMessageBean>()
        val mBean = ZhiboMessageBean()
        // An empty playurlaudio is stored as "" rather than null.
        val url: String? = if (StringUtils.isEmpty(course?.playurlaudio)) "" else course?.playurlaudio
        mBean.msg = url
        mBean.audiotime = "0"
        // msguid joins "livecourseid-", the room id and the URL.
        mBean.msguid = "livecourseid-" + course?.courseroomid + url
        mBean.msgtype = "audio"
        mList.add(mBean)
        AppCacheStore.saveMessageList(
            "livecourseid:" + course?.courseroomid, JsonParser.toJson(
                mList
            )
        )
        // The record holds share image, title, admin name and elapsedTime formatted with colons.
        AppCacheStore.savePlayRecord(
            "livecourseid:" + course?.courseroomid, course?.shareimg,
            course?.title,course?.adminusername,StringUtils.formatSecondsColon(elapsedTime.toString()),0
        )
    }

    /**
     * Dialog for the gesture overlays. It cannot take focus or touches and does not block touches
     * outside, so the swipe continues reaching the player below.
     */
    fun createOverlayDialog(view: View): Dialog {
        return Dialog(context!!, R.style.jz_style_dialog_progress).apply {
            setContentView(view)
            window?.apply {
                // The three flags together let every touch pass through the dialog window.
                addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
                addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val params = attributes
                params.gravity = android.view.Gravity.CENTER
                attributes = params
            }
        }
    }

    /**
     * Set when the retry button requests fullscreen.
     */
    private var fullscreenRequested = false

    //点赞次数
    private var likeCount = 0


    override fun onClick(v: View?) {
        // super.onClick runs first, so the base player's handling of shared ids comes before these
        // branches.
        super.onClick(v)
        when (v?.id) {
            R.id.iv_courselive_back -> {
                exitFullscreen()
            }
            // The retry button sends the player into fullscreen.
            R.id.retry_btn -> {
                fullscreenRequested = true
                gotoFullscreen()
            }
            R.id.tv_switch_audio -> {
                switchPlayMode()
            }
            // A tap on the fullscreen video area runs the PPT toggle.
            R.id.rl_fullscreen -> {
                (findViewCached(R.id.iv_live_ppt) as ImageView).performClick()
            }
            R.id.iv_live_zan -> {//点赞
                // Adds one to the displayed like count and reports the new text to the activity.
                // The label must hold an integer, or toInt throws.
                likeCount++
                val likeNum = (findViewCached(R.id.tv_zan_num) as BorderTextView).text.toString().toInt()
                (findViewCached(R.id.tv_zan_num) as BorderTextView).text = (likeNum + 1).toString()
                (findViewCached(R.id.christmasView) as HeartLayout).addHeart()
                (context as LiveCourseActivity).setChatRoomEntry(
                    "likeLiveNum",
                    (findViewCached(R.id.tv_zan_num) as BorderTextView).text.toString()
                )
            }
            R.id.start -> {
                //音频直播单独处理
                if ("2" == course?.livetype) {
                    toggleAudioPlay()
                } else {
                    //视频直播，则切换视频和封面的显示位置
                    isFirstPlay = !isFirstPlay
                    // Example: isFirstPlay turns true, so the slide fills surface_container at 61%
                    // height and the video moves into the small window. False reverses this with a
                    // 110×70 dp slide.
                    if (isFirstPlay) {
                        addCoverImage(
                            findViewCached(R.id.surface_container) as RelativeLayout,
                            DensityUtil.getScreenWidth(context),
                            (DensityUtil.getScreenWidth(context) * 0.61).toInt(),
                            barrageMessages?.get(pptIndex2),
                        )
                        setTextureView(findViewCached(R.id.rl_normalscreen) as RelativeLayout)
                    } else {
                        addCoverImage(
                            findViewCached(R.id.rl_normalscreen) as RelativeLayout,
                            DensityUtil.dip2px(context, 110f),
                            DensityUtil.dip2px(context, 70f),
                            barrageMessages?.get(pptIndex2),
                        )
                        setTextureView(findViewCached(R.id.surface_container) as RelativeLayout)
                    }
                }
            }
            R.id.exit_btn -> {//按钮文字为“看回放”时重新加载数据，为“退出全屏”时退出全屏
                // The branch is picked by the button's current text: "看回放" reloads the activity
                // data and "退出全屏" leaves fullscreen.
                if ((findViewCached(R.id.exit_btn) as BorderTextView).text.toString() == "看回放") {
                    if (context is LiveCourseActivity) {
                        (context as LiveCourseActivity).initViewData()
                    }
                }else if((findViewCached(R.id.exit_btn) as BorderTextView).text.toString() == "退出全屏"){
                    exitFullscreen()
                }
            }
            R.id.tv_give_points -> {
                // The points dialog of the live room's gift sheet: personType "Y" gets the first
                // one, everyone else the new one.
                if ("Y" == course?.personType) {
                    // InputDialog.getInstance() is used with a null-safe call, so a null instance
                    // shows nothing.
                    InputDialog.getInstance()?.showPointsDialog(context)
                } else {
                    InputDialog.getInstance()?.showNewPointsDialog(context, true)
                }
            }
            // Chat input: empty text is ignored, and muted users get a toast instead of a send.
            R.id.tv_send, R.id.et_barrage -> {
                val dialog = InputDialog.getInstance()?.showInputDialog(
                    context,
                    "说点什么吧...",
                    0,
                    "",
                    object : InputDialog.OnDialogResultListener {
                        override fun onConfirm(dialog: Dialog?, s: String?) {
                            if (StringUtils.isEmptyOrNull(s)) return
                            if (isPaused) {
                                LogUtil.showToast("您当前已被禁言，请联系管理员")
                                return
                            }
                            this@MyCourseLivePlayer.sendChatMessage("txt", s)
                        }
                        override fun onCancel(dialog: Dialog?) {}

                    })
                dialog?.show()
                dialog?.setOnDismissListener { di->
                    onFirstDialogDismiss(di)
                }

                // Stops the auto-hide timer while the input dialog is open.
                stopTimers()
            }
            // Share dialog gets the invitation card and share texts; closing it runs
            // preparePlayback.
            R.id.tv_share -> {//分享
                val shareDialog = CourseShareDialog(context)
                shareDialog.setInvitationCard(course?.invitationcard)
                shareDialog.setShareInfo(course?.sharetitle, course?.sharecontent, course?.shareurl, course?.shareimg)
                shareDialog.show()
                shareDialog.getDialog().setOnDismissListener { di->
                    onSecondDialogDismiss(di)
                }

            }
            R.id.iv_courselive_collect -> {//收藏。
                (context as? LiveCourseActivity)?.collect()
            }
            // Opens the file screen with the slide URL list as "piclist".
            R.id.ll_file -> {//资料，跳转到资料页面显示
                context?.startActivity<LiveFileActivity>(
                    "piclist" to barrageMessages
                )
            }
            // The action is chosen by change_btn's label: "退出全屏" exits fullscreen and "播放视频"
            // switches back to video.
            R.id.livefullscreen -> {
                val str = (findViewCached(R.id.change_btn) as TextView).text.toString()
                if(str == "退出全屏") {
                    //退出全屏
                    exitFullscreen()
                }else if(str == "播放视频"){
                    playVideo()
                }
            }
            R.id.change_btn -> {
                playVideo()
            }
            R.id.goodsbag, R.id.tv_shopping_bag -> {//点击商品购物车
                // Logs event "5-4-4" for this room before the bag opens.
                ServerApi.logEvent(context, "5-4-4", course?.courseroomid, "")
                // The bag's item routing matches handleGoodsClick; closing the bag runs
                // preparePlayback.
                InputDialog.getInstance().showShoppingBagDialog(
                    context,
                    course?.courseroomid,
                    course?.onlyForTopVip,
                    course?.ifTopVip,
                    goodsList,
                    screen,
                    object : ItemClickListener {
                        override fun onItemClick(i: Int, data: Any, view: View) {
                            val info = data as StudyBuyInfo
                            when(info.type){
                                1->{//课程
                                    //判断是否是当前课程，是则购买，不是则跳转
                                    if(info.itemid == course?.courseroomid) {
                                        //判断是否可以看高阶课程
                                        if("Y" == course?.onlyForTopVip){
                                            if("Y" != course?.ifTopVip){
                                                //判断是否是活动邀请人
                                                if("Y" != course?.ifOldVip && "Y" != course?.ifActivity){
                                                    // return leaves onItemClick, so the web page below
                                                    // is never opened for these users.
                                                    context?.startActivity<VipActivity>(
                                                        IntentKeys.COURSE_ROOM_ID to course?.courseroomid
                                                    )
                                                    return
                                                }
                                                val userid = AppCacheStore.getUserId()
                                                val urlStr = ConfigUrl.getBaseUrl() + "/iweb/topVip?userid=${userid}&crid=${course?.courseroomid}"
                                                context?.startActivity<BBWebActivity>(
                                                    "url" to urlStr,
                                                    "title" to "h5page"
                                                )
                                            }else{
                                                LogUtil.showToast("你已订阅该课程")
                                            }
                                        }else{
                                            if("Y" != course?.ifTopVip && "Y" != course?.isbuy){
                                                //未订阅，弹出购买
                                                (context as LiveCourseActivity).showPayDialog(course?.isvip!!)
                                                return
                                            }
                                            LogUtil.showToast("你已订阅该课程")
                                        }
                                    }else{
                                        context?.startActivity<CourseRoomDetailActivity>(
                                            IntentKeys.COURSE_ROOM_ID to info.itemid
                                        )
                                    }
                                }
                                2->{//H5连接
                                    // Here the id is encrypted with AesKeyConfig.AES_KEY; the
                                    // separator is chosen from whether itemurl has "?", as in
                                    // handleGoodsClick.
                                    val userId = Encoder.encode(AesUtil.encrypt(AppCacheStore.getUserId(), AesKeyConfig.AES_KEY))
                                    val finalUrl = if(info.itemurl?.contains("?")!!)info.itemurl + "&userId=$userId" else info.itemurl + "?userId=$userId"
                                    context?.startActivity<PointsActivity>(
                                        "desurl" to finalUrl
                                    )
                                }
                                3->{//系列课页
                                    context?.startActivity<SeriesDetailActivity>(
                                        IntentKeys.SERIES_ID to info.itemid
                                    )
                                }
                                4->{//直播间
                                    context?.startActivity<LiveDetailActivity>(
                                        IntentKeys.LIVE_ID to info.itemid
                                    )
                                }
                                5->{//今日特惠
                                    //判断是否是活动邀请人
                                    if("Y" != course?.ifOldVip && "Y" != course?.ifActivity){
                                        context?.startActivity<VipActivity>(
                                            IntentKeys.COURSE_ROOM_ID to course?.courseroomid
                                        )
                                    }else{
                                        val userid = AppCacheStore.getUserId()
                                        val urlStr = ConfigUrl.getBaseUrl() + "/iweb/topVip?userid=${userid}&crid=${course?.courseroomid}"
                                        context?.startActivity<BBWebActivity>(
                                            "url" to urlStr,
                                            "title" to "h5page"
                                        )
                                    }
                                }
                                6->{//美好相册
                                    val urlStr = ImageLoader.formatUrl(info.itemurl)
                                    context?.let { PhoneUtils.openUrl(it, urlStr) }
                                }
                            }
                        }
                    }).apply {
                    setOnDismissListener { di->
                        onThirdDialogDismiss(di)
                    }
                }
            }
            R.id.tv_topvip_open, R.id.tv_not_check -> {//开通VIP按钮
                // Users who are neither old VIP nor in the activity go to the VIP screen; the
                // others get the top-VIP web page.
                if("Y" != course?.ifOldVip && "Y" != course?.ifActivity){//判断是否是活动邀请人
                    context?.startActivity<VipActivity>(
                        IntentKeys.COURSE_ROOM_ID to course?.courseroomid
                    )
                }else{
                    val userid = AppCacheStore.getUserId()
                    val urlStr = ConfigUrl.getBaseUrl() + "/iweb/topVip?userid=${userid}&crid=${course?.courseroomid}"
                    context?.startActivity<BBWebActivity>(
                        "url" to urlStr,
                        "title" to "h5page"
                    )
                }
            }
            // The invitation banner opens course.inviteactivityurl in the web screen.
            R.id.layout_invitation -> {//直播页的邀请广告条
                context?.startActivity<BBWebActivity>(
                    "url" to course?.inviteactivityurl,
                    "title" to "h5page"
                )
            }
            R.id.layout_install -> {
                (context as? LiveCourseActivity)?.takeFree()
            }
            R.id.iv_close -> {//点过一次就关闭显示
                // Cancelling first stops the hide task from running after the manual close.
                cancelShoppingTimer()
                findViewCached<View>(R.id.layout_shopping).visibility = View.GONE
            }
            R.id.ppt_pre, R.id.pre_ppt -> {// 上一页
                // Steps back one slide in the pager matching screentype ("1" normal, otherwise
                // fullscreen). The pager's callback then updates the labels and the following
                // flag. Index 0 only shows a toast.
                if (pptIndex2 > 0) {
                    pptIndex2--//往前移动
                    if ("1" == course?.screentype) {
                        (findViewCached(R.id.ppt_viewPager) as ViewPager2).setCurrentItem(
                            pptIndex2,
                            false
                        );
                    } else {
                        (findViewCached(R.id.viewpager_fullScreen) as ViewPager2).setCurrentItem(
                            pptIndex2,
                            false
                        );
                    }
                } else if (pptIndex2 == 0) {
                    LogUtil.showToast("已经是第一张了")
                }
            }
            R.id.ppt_next, R.id.next_ppt -> {// 下一页
                // barrageMessages must be non-null or the !! throws. With 5 slides, index 3 moves
                // to 4 and index 4 shows the last-page toast.
                if (pptIndex2 < barrageMessages?.size!! - 1) {
                    pptIndex2++
                    if ("1" == course?.screentype) {
                        (findViewCached(R.id.ppt_viewPager) as ViewPager2).setCurrentItem(
                            pptIndex2,
                            false
                        );
                    } else {
                        (findViewCached(R.id.viewpager_fullScreen) as ViewPager2).setCurrentItem(
                            pptIndex2,
                            false
                        );
                    }
                } else if (pptIndex2 == barrageMessages?.size!! - 1) {
                    LogUtil.showToast("已经是最后一张了")
                }
            }
            R.id.iv_barrage -> {//开关弹幕
                // Shows or hides the barrage list and sets the input to VISIBLE or INVISIBLE;
                // INVISIBLE keeps its layout space.
                barrageEnabled = !barrageEnabled
                if (barrageEnabled) {
                    (findViewCached(R.id.barrage_layout) as RelativeLayout).visibility =
                        View.VISIBLE
                    (findViewCached(R.id.iv_barrage) as ImageView).setImageResource(R.mipmap.courselive_danmu_open01)
                    (findViewCached(R.id.et_barrage) as TextView).visibility =
                        View.VISIBLE
                } else {
                    (findViewCached(R.id.barrage_layout) as RelativeLayout).visibility =
                        View.GONE
                    (findViewCached(R.id.iv_barrage) as ImageView).setImageResource(R.mipmap.courselive_danmu_guan01)
                    (findViewCached(R.id.et_barrage) as TextView).visibility =
                        View.INVISIBLE
                }
            }
            R.id.iv_ppt_full -> {//PPT播放全屏
                // Toggles a rotated full-height view of the slides.
                isPptFullScreen = !isPptFullScreen
                if (isPptFullScreen) {
                    (findViewCached(R.id.iv_ppt_full) as ImageView).setImageResource(R.mipmap.courselive_ppt_suoxiao)
                    //从原父容器中取出PPT布局，旋转后放入全屏容器
                    val parent = (findViewCached(R.id.rl_ppt) as RelativeLayout).parent
                    // Parent and index are saved so the closing branch and applyNormalLayout can
                    // put rl_ppt back where it was.
                    pptParent = parent as ViewGroup
                    pptIndex = pptParent?.indexOfChild(findViewCached(R.id.rl_ppt) as RelativeLayout)!!
                    pptParent?.removeViewAt(pptIndex)
                    // Container height is 1.46× the screen width: 1080 px gives 1576, from 1576.8
                    // truncated.
                    val pptHeight = (DensityUtil.getScreenWidth(context) * 1.46).toInt()
                    val params = FrameLayout.LayoutParams(-1, -1)
                    params.width = DensityUtil.getScreenWidth(context)
                    params.height = pptHeight
                    // The container sits at the bottom of its parent.
                    params.gravity = Gravity.BOTTOM
                    (findViewCached(R.id.layout_ppt_fullscreen) as FrameLayout).layoutParams = params
                    (findViewCached(R.id.rl_ppt) as RelativeLayout).rotation = 90f
                    // Laid out 1576×1080 and rotated 90°, the slide view fills the 1080×1576
                    // container.
                    val pptParams = FrameLayout.LayoutParams(pptHeight, DensityUtil.getScreenWidth(context))
                    pptParams.gravity = Gravity.CENTER
                    (findViewCached(R.id.rl_ppt) as RelativeLayout).layoutParams = pptParams
                    (findViewCached(R.id.layout_ppt_fullscreen) as FrameLayout).visibility = View.VISIBLE
                    (findViewCached(R.id.layout_ppt_fullscreen) as FrameLayout).addView(findViewCached(R.id.rl_ppt) as RelativeLayout)
                    // The content and placeholder sizes follow the swapped axes; the placeholder
                    // keeps its extra 5 dp.
                    val contentParams = (findViewCached(R.id.rl_ppt_content) as RelativeLayout).layoutParams as RelativeLayout.LayoutParams
                    contentParams.width = pptHeight
                    contentParams.height = DensityUtil.getScreenWidth(context)
                    val norParams = (findViewCached(R.id.rl_ppt_nor) as RelativeLayout).layoutParams as RelativeLayout.LayoutParams
                    norParams.width = pptHeight
                    norParams.height = DensityUtil.getScreenWidth(context) + DensityUtil.dip2px(context, 5f)
                } else {
                    (findViewCached(R.id.iv_ppt_full) as ImageView).setImageResource(R.mipmap.courselive_ppt_fangda)
                    (findViewCached(R.id.layout_ppt_fullscreen) as FrameLayout).visibility = View.GONE
                    (findViewCached(R.id.layout_ppt_fullscreen) as FrameLayout).removeAllViews()
                    (findViewCached(R.id.rl_ppt) as RelativeLayout).rotation = 0f
                    (findViewCached(R.id.rl_ppt) as RelativeLayout).layoutParams = LinearLayout.LayoutParams(
                        DensityUtil.getScreenWidth(context),
                        DensityUtil.dip2px(context, 200f)
                    )
                    //放回原父容器的原位置
                    pptParent?.addView(findViewCached(R.id.rl_ppt) as RelativeLayout, pptIndex)
                    // Closing restores the 200 dp content height and the 205 dp placeholder.
                    val contentParams = (findViewCached(R.id.rl_ppt_content) as RelativeLayout).layoutParams as RelativeLayout.LayoutParams
                    contentParams.width = DensityUtil.getScreenWidth(context)
                    contentParams.height = DensityUtil.dip2px(context, 200f)
                    val norParams = (findViewCached(R.id.rl_ppt_nor) as RelativeLayout).layoutParams as RelativeLayout.LayoutParams
                    norParams.width = DensityUtil.getScreenWidth(context)
                    norParams.height = DensityUtil.dip2px(context, 200f) + DensityUtil.dip2px(context, 5f)
                }
            }
            // Hides rl_ppt without changing inShowPpt.
            R.id.iv_live_ppt_close -> {
                (findViewCached(R.id.rl_ppt) as RelativeLayout).visibility = View.GONE
            }
            // Scrolls to the last adapter row; barrageAdapter must be non-null for the !!.
            R.id.tv_new_message -> {//新消息
                (findViewCached(R.id.tv_new_message) as BorderTextView).visibility = View.GONE
                (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).scrollToPosition(
                    barrageAdapter?.itemCount!! - 1
                )
            }
            R.id.iv_live_ppt -> {//PPT收起
                // Portrait toggles the fullscreen PPT overlay; other screens toggle rl_ppt.
                if (screen == 0) {
                    if ((findViewCached(R.id.rl_ppt_fullscreen) as FrameLayout).visibility == View.VISIBLE) {
                        (findViewCached(R.id.rl_ppt_fullscreen) as FrameLayout).visibility =
                            View.GONE
                        //视频直播恢复视频原状态
                        if ("1" == course?.livetype) {
                            (findViewCached(R.id.rl_fullscreen) as RelativeLayout).removeAllViews()
                            (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility =
                                View.VISIBLE
                            setTextureView(findViewCached(R.id.surface_container) as RelativeLayout)
                            // Closing the overlay in a video live: the video returns to
                            // surface_container, and a 170×94 dp thumbnail of pptIndex2 fills
                            // rl_fullscreen while a slide is on show; without a slide
                            // rl_fullscreen is hidden.
                            if (inShowPpt) {
                                barrageMessages?.run {
                                    if (this.size > 0) {
                                        val imageView = ImageView(context)
                                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                                        imageView.layoutParams = RelativeLayout.LayoutParams(
                                            DensityUtil.dip2px(context, 170f),
                                            DensityUtil.dip2px(context, 94f)
                                        )
                                        ImageLoader.loadImage(
                                            barrageMessages?.get(
                                                pptIndex2
                                            ), com.dalronia.saleshelper.R.color.black,
                                            DensityUtil.dip2px(context, 170f),
                                            DensityUtil.dip2px(context, 94f), imageView
                                        )
                                        (findViewCached(R.id.rl_fullscreen) as RelativeLayout).addView(
                                            imageView
                                        )
                                    }
                                }
                            } else {
                                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility =
                                    View.GONE
                            }
                        }
                    } else { //全屏打开
                        (findViewCached(R.id.rl_ppt_fullscreen) as FrameLayout).visibility =
                            View.VISIBLE
                        // Opening the overlay in a video live moves the video into rl_fullscreen,
                        // unless in audio mode, where rl_fullscreen is emptied and hidden.
                        if ("1" == (course?.livetype ?: "")) {
                            if ("audio" == mediaType){
                                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility = View.GONE
                                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).removeAllViews()
                            }else{
                                (findViewCached(R.id.rl_fullscreen) as RelativeLayout).visibility = View.VISIBLE
                                setTextureView(findViewCached(R.id.rl_fullscreen) as RelativeLayout)
                            }
                        }
                    }
                } else {
                    //切换PPT的显示
                    if ((findViewCached(R.id.rl_ppt) as RelativeLayout).visibility == View.VISIBLE) {
                        (findViewCached(R.id.rl_ppt) as RelativeLayout).visibility = View.GONE
                    } else {
                        (findViewCached(R.id.rl_ppt) as RelativeLayout).visibility = View.VISIBLE
                    }
                }
            }
        }
    }
    /**
     * 进度条触摸
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when(v.id){
            // Pressing the barrage, PPT or like button holds the auto-hide timer; releasing
            // restarts the 5 s countdown.
            R.id.iv_barrage, R.id.iv_live_ppt, R.id.iv_live_zan -> {//进度条
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {//进度条点击
                        stopTimers()
                    }
                    MotionEvent.ACTION_UP -> {//进度条抬起
                        startStatusTimer()
                    }
                }
            }

            R.id.surface_container -> {//进度条
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {//进度条点击
                    }
                    MotionEvent.ACTION_UP -> {//进度条抬起
                        if (mChangePosition) {
                            val duration = getDuration()
                            val progress = currentPosition * 100 / (if (duration == 0L) 1L else duration)
                        }
                        // Releasing on the surface runs the debounced control toggle.
                        setViewGone(v)
                    }
                }
            }
        }
        // Always returns the base result, so the base player still handles the gesture.
        return super.onTouch(v, event)
    }
    override fun init(context: Context?) {
        // super.init builds the views first; every lookup below depends on them.
        super.init(context)
        mainHandler = Handler()
        // Marks the base player as a live course.
        isLiveCourse = true
        this.context = context
        (findViewCached(R.id.iv_courselive_back) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.tv_switch_stream) as TextView).setOnClickListener(this)
        (findViewCached(R.id.tv_switch_audio) as TextView).setOnClickListener(this)
        (findViewCached(R.id.iv_courselive_share) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_courselive_collect) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.ll_ppt_check) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.change_btn) as TextView).setOnClickListener(this)
        (findViewCached(R.id.tv_shopping_bag) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_barrage) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_live_ppt) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_live_zan) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_ppt_full) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_shouqi) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.iv_shopping_close) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.rl_fullscreen) as RelativeLayout).setOnClickListener(this)
        (findViewCached(R.id.et_barrage) as TextView).setOnClickListener(this)
        (findViewCached(R.id.exit_btn) as BorderTextView).setOnClickListener(this)
        (findViewCached(R.id.live_end) as RelativeLayout).setOnClickListener(null)
        (findViewCached(R.id.retry_btn) as TextView).setOnClickListener(this)
        (findViewCached(R.id.ppt_pre) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.pre_ppt) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.ppt_next) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.next_ppt) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.tv_new_message) as BorderTextView).setOnClickListener(this)
        (findViewCached(R.id.retry_btn) as TextView).setOnClickListener(this)
        (findViewCached(R.id.tv_topvip_open) as TextView).setOnClickListener(this)
        (findViewCached(R.id.rl_normalscreen) as RelativeLayout).setOnClickListener(this)
        (findViewCached(R.id.tv_topvip_open) as TextView).setOnClickListener(this)
        (findViewCached(R.id.tv_not_test) as BorderTextView).setOnClickListener(this)
        (findViewCached(R.id.tv_not_check) as TextView).setOnClickListener(this)
        (findViewCached(R.id.tv_activity) as TextView).setOnClickListener(this)
        //顶部留出状态栏的高度
        (findViewCached(R.id.layout_top) as LinearLayout)
            .setPadding(0, DensityUtil.getStatusBarHeight(context), 0, 0)
        // context must be non-null here.
        barrageAdapter = CourseBarrageAdapter(context!!)
        barrageLayoutManager = LinearLayoutManager(this.context)
        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).layoutManager = barrageLayoutManager
        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).adapter = barrageAdapter
        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).setPullRefreshEnabled(false)
        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).setLoadingMoreEnabled(false)
        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).setRefreshing(false)
        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).refreshComplete()
        //检测新消息
        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).addOnScrollListener(object: RecyclerView.OnScrollListener(){
            // Idle scrolling restarts the auto-hide timer and active scrolling stops it. The
            // new-message badge hides once the last visible position equals itemCount.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    startStatusTimer()
                }else{
                    stopTimers()
                }



                var layoutManager = recyclerView.layoutManager

                if (layoutManager is LinearLayoutManager) {
                    //获取可视的最后一个view
                    var lastItemPosition = layoutManager.findLastVisibleItemPosition()

                    if (barrageAdapter != null && lastItemPosition==barrageAdapter!!.itemCount){
                        (findViewCached(R.id.tv_new_message) as BorderTextView).visibility = View.GONE
                    }
                }

            }
        })


        //屏幕渐变蒙板
        //1.创建画笔
        var paint = Paint()
        //设置混合模式，返回两层绘制交集，保留下层内容
        var porterDuffXfermode =
            PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        // DST_IN keeps the list's pixels only as much as the mask drawn over them is opaque.
        paint.xfermode = porterDuffXfermode

        // 2。创建遮罩(也就是蒙板）
        // 遮罩渐变色
        // 渐变色(起始X坐标，起始Y坐标，结束X坐标，结束Y坐标，颜色集合，位置集合（可以为null），渐变模式)
        val linearGradient = LinearGradient(
            0F,
            0F,
            0F,
            100F,
            intArrayOf(Color.TRANSPARENT, Color.BLACK),
            null,
            Shader.TileMode.CLAMP
        )

        (findViewCached(R.id.recyclerView_barrage) as XRecyclerView).addItemDecoration(object :RecyclerView.ItemDecoration(){
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                // Items draw into this offscreen layer. The saved count is stored so onDrawOver
                // can restore this exact layer after masking.
                pendingIndex = c.saveLayer(0F,0F,parent.width.toFloat(),parent.height.toFloat(),paint ,
                    Canvas.ALL_SAVE_FLAG
                )
            }

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Puts 4 dp above each row.
                outRect.top = DensityUtil.dip2px(this@MyCourseLivePlayer.context,4F)
            }

            // RecyclerView calls onDrawOver after the children, so the mask applies to the drawn
            // rows. Rows in the top 100 px fade out toward the top edge, e.g. about half alpha at
            // y=50. Rows from 100 to 200 px stay opaque, and pixels below the 200 px rect are not
            // covered by the mask.
            override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDrawOver(c, parent, state)
                // 绘制蒙板
                paint.setXfermode(porterDuffXfermode)
                // Xfermode is set again on each frame because it is cleared to null below after
                // drawing.
                paint.setShader(linearGradient)
                //矩形(起始X坐标，起始Y坐标，结束X坐标，结束Y坐标，画笔)
                c.drawRect(0F, 0F, parent.right.toFloat(), 200F, paint)
                // 混合模式赋值为空
                paint.setXfermode(null)
                //显示在图层之上
                c.restoreToCount(pendingIndex);
            }
        })
    }


    fun showTopVipHint(){
        // State -1 is skipped.
        if (-1==state){
            return
        }
        var topTagTime = AppCacheStore.getTopTagTime(course?.courseroomid)
        // A stored time of 0 means the member tag was never shown for this room. The time is saved
        // and the tag shown for 5 s.
        if (0L == topTagTime) {
            AppCacheStore.saveTopTagTime(course?.courseroomid)
            (findViewCached(R.id.btv_onlytopvip) as BorderTextView?)?.visibility = View.VISIBLE
            val handler = Handler()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    (findViewCached(R.id.btv_onlytopvip) as BorderTextView?)?.visibility = View.GONE
                    handler.removeCallbacks(this)
                }
            }, 5 * 1000L)
        }
    }
    fun pausePlayback() {
        if (livePlayer!=null){
            // Pauses the stream side matching mediaType.
            if ("video" == mediaType) {
                livePlayer?.pauseVideo()
            } else {
                livePlayer?.pauseAudio()
            }
        }

    }

    fun sendBarrage(text: String?) {
        if (!StringUtils.isEmptyOrNull(text)){
            // Despite the name, removes the barrage row whose msgid equals text; null or empty
            // text is ignored.
            barrageAdapter?.removeByMsgid(text)
        }
    }

    override fun startPlayback2() {
        // Clears any pending seek position before starting.
        seekToInAdvance=0L
        // Fullscreen runs only onPlayerStart. Other screens run the base start, stop the auto-hide
        // timer and report "1" unless the course is a special class.
        if (screen==1){
            onPlayerStart()
        }else{
            super.startPlayback2()
            stopTimers()
            if ("Y" != course?.ifSpecialClass) {
                PlayStatsReporter.report(context, "1")
            }
        }
    }

    fun restartPlayer(isOrder: Boolean) {
        // Stopping clears all repeating loops (tick, countdown, barrage hide) so none keeps
        // running after the player is released.
        isStopped = true
        isFullScreen = false
        if ("Y" != course?.ifSpecialClass) {
            PlayStatsReporter.report(context, "1")
        }
        mainHandler?.removeCallbacks(liveTickTask)
        countdownHandler.removeCallbacks(countdownTask)
        barrageHandler.removeCallbacks(hideBarrageTask)
        // onPlayerStop is a base-player hook.
        onPlayerStop()
        // Users not entitled (not bought, not top VIP, not invited) only release the player; no
        // background playback starts.
        if ("Y" != course?.isbuy && "Y" != course?.ifTopVip && "Y" != course?.ifInvited) {
            JzvdCoursePlayer.releaseAll()
            return
        }
        // Only isOrder together with state 5 hands playback to PlayService so it continues in the
        // background.
        if (isOrder && state==5) {
            //转到后台音频服务继续播放
            shareCourse()
            // When course.audiourl is empty the HD play URL is used, or SD when HD is empty too;
            // otherwise playurlaudio.
            val url: String? =
                if (StringUtils.isEmptyOrNull(course?.audiourl)) if (StringUtils.isEmptyOrNull(course?.playurlhd)) course?.playurlsd else course?.playurlhd
                else course?.playurlaudio
            val bundle: Bundle = Bundle()
            bundle.putString("liveuid", "livecourseid:" + course?.courseroomid)
            bundle.putString("trainid", "")
            bundle.putString("memberid", "")
            bundle.putString("url", url)
            bundle.putString("coursename", course?.title)
            bundle.putInt("position", 0)
            PlayService.sendAction(context!!, "action_start", bundle)
        }
        // Releases every player after any handoff has been sent.
        JzvdCoursePlayer.releaseAll()
    }

    fun setBarrage(chatInfo: ChatInfo?) {
        // A message without goods becomes a barrage row; one with goods opens the shopping card
        // instead.
        if (chatInfo?.goodslist == null || chatInfo?.goodslist?.size==0) {
            barrageAdapter?.addItem(chatInfo)
            val lastVisibleItemPosition = barrageLayoutManager?.findLastVisibleItemPosition()
            // After the add, the list scrolls on only if the last visible position equals the new
            // last index. Otherwise the new-message badge appears.
            if (lastVisibleItemPosition!=-1 && lastVisibleItemPosition==barrageAdapter!!.itemCount-1){
                (findViewCached(R.id.recyclerView_barrage) as XRecyclerView?)?.scrollToPosition(barrageAdapter?.itemCount!!)
            }else{
                (findViewCached(R.id.tv_new_message) as BorderTextView).visibility = View.VISIBLE
            }
        } else {
            showShoppingLayout(chatInfo?.msg, chatInfo?.goodslist)
        }
    }




    fun setCollect(iscollect: String?) {
        if ("Y" == iscollect) {
            (findViewCached(R.id.iv_courselive_collect) as ImageView).setImageResource(R.mipmap.iv_collection_done)
        } else {
            (findViewCached(R.id.iv_courselive_collect) as ImageView).setImageResource(R.mipmap.iv_collection)
        }
    }
    //全屏布局的触摸处理
    private var liveInfoHelper: TouchController? = null

    //定时执行 scheduleStateCheck
    inner class StateCheckTask : TimerTask() {
        /**
         * Runs on the Timer thread; scheduleStateCheck posts its view work to the UI thread.
         */
        override fun run() {
            scheduleStateCheck()
        }
    }

    /**
     * fun 设置开始播放的课程信息
     */
    fun setData(course: Course01?) {
        // Must run after init. It fills the views from course, starts the countdown, sets up the
        // slides and the touch controller, and records the course.
        this.course = course
        this.adminName = course?.adminusername
        this.adminHeadUrl = course?.adminheadurl
        findViewCached<TextView>(R.id.tv_username).text = course?.adminusername
       // Mute list from course.shutuplist, read and edited by updateUserList.
       this.playUrls = course?.shutuplist?.toMutableList()
        // Voice lives (livetype "2") show the live name; video lives show the audio switch only
        // when playurlaudio is set.
        if("2" == course?.livetype){
            findViewCached<TextView>(R.id.livename).visibility = View.VISIBLE
            findViewCached<TextView>(R.id.livename).text = course?.adminusername + "的语音直播"
        }else{
            findViewCached<TextView>(R.id.livename).visibility = View.GONE
            if (!StringUtils.isEmptyOrNull(course?.playurlaudio)){
                findViewCached<TextView>(R.id.tv_switch_audio).visibility = View.VISIBLE
            }else{
                findViewCached<View>(R.id.switch_line).visibility = View.GONE
                findViewCached<TextView>(R.id.tv_switch_audio).visibility = View.GONE
            }
        }
        //设置头像
        ImageLoader.loadImage(
            adminHeadUrl,
            R.drawable.user_card_head,
            findViewCached<CircleImageView>(R.id.ci_head)
        )
        ImageLoader.loadImage(
            adminHeadUrl,
            R.drawable.user_card_head,
            findViewCached<CircleImageView>(R.id.headimage)
        )
        //设置是否展示收藏
        setCollect(course?.iscollection)
        //课程倒计时时间
        if (StringUtils.isEmptyOrNull(course?.realstarttime)) {
            countdownTarget =System.currentTimeMillis()
        } else {
            // realstarttime must hold a number; a non-numeric value throws in toLong.
            countdownTarget = course?.realstarttime?.toLong()
        }
        // Posting again starts a further copy of the countdown loop on the same handler.
        countdownHandler.post(countdownTask)
        //ppt的
        barrageMessages = course?.piclist?.toMutableList()
        val inshowpptempty =
            StringUtils.isEmptyOrNull(course?.inshowppt)
        // A non-empty inshowppt means a slide is already on show.
        if (!inshowpptempty) {
            inShowPpt = true
        }
        // With slides, the placeholder text changes and the PPT toggles appear only while a slide
        // is on show. Slides are laid out at full width and 200 dp high.
        if (barrageMessages != null && barrageMessages?.size != 0) {//有ppt
            findViewCached<TextView>(R.id.tv_noppt_tip).text = "讲师当前暂未演示PPT"
            findViewCached<TextView>(R.id.tv_noppt_tip_fullscreen).text ="讲师当前暂未演示PPT"
            findViewCached<ImageView>(R.id.iv_live_ppt).visibility = View.GONE
            findViewCached<LinearLayout>(R.id.ll_ppt_check).visibility = View.GONE
            //有推荐PPT 展示PPT的所在layout
            if (inShowPpt) {
                findViewCached<RelativeLayout>(R.id.rl_ppt_nor).visibility = View.GONE
                findViewCached<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = View.GONE
                findViewCached<RelativeLayout>(R.id.rl_ppt_content).visibility = View.VISIBLE
                findViewCached<FrameLayout>(R.id.rl_ppt_content_fullscreen).visibility = View.VISIBLE
                findViewCached<ImageView>(R.id.iv_live_ppt).visibility = View.VISIBLE
                findViewCached<LinearLayout>(R.id.ll_ppt_check).visibility = View.VISIBLE
            } else {//没有推荐PPT  不显示PPT所在layout
                findViewCached<RelativeLayout>(R.id.rl_ppt_nor).visibility = View.VISIBLE
                findViewCached<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = View.VISIBLE
                findViewCached<RelativeLayout>(R.id.rl_ppt_content).visibility = View.GONE
                findViewCached<FrameLayout>(R.id.rl_ppt_content_fullscreen).visibility = View.GONE
            }
            //设置ppt的index
            findViewCached<BorderTextView>(R.id.ppt_index).text = "1/" + barrageMessages?.size
            // Counters start at "1/<count>"; showPptPage corrects them when a slide is on show.
            findViewCached<BorderTextView>(R.id.pptnum_fullscreen).text = "1/" + barrageMessages?.size
            //设置显示ppt的宽度和高度
            val width = DensityUtil.getScreenWidth(context)
            val height = DensityUtil.dp2px(context, 200f)
            // layoutPptPages jumps to inshowppt when a slide is already on show.
            layoutPptPages(barrageMessages, width, height)
        } else {//无ppt
            findViewCached<RelativeLayout>(R.id.rl_ppt_nor).visibility = View.VISIBLE
            findViewCached<RelativeLayout>(R.id.rl_ppt_content).visibility = View.GONE
            findViewCached<ImageView>(R.id.iv_live_ppt).visibility = View.GONE
            findViewCached<FrameLayout>(R.id.rl_ppt_content_fullscreen).visibility = View.GONE
            findViewCached<RelativeLayout>(R.id.rl_ppt_nor_fullscreen).visibility = View.VISIBLE
            findViewCached<TextView>(R.id.tv_noppt_tip).text = "讲师当前暂未上传PPT"
            findViewCached<TextView>(R.id.tv_noppt_tip_fullscreen).text ="讲师当前暂未上传PPT"
            findViewCached<ImageView>(R.id.iv_live_ppt).visibility = View.GONE
            findViewCached<LinearLayout>(R.id.ll_ppt_check).visibility = View.GONE
        }
        //竖屏时隐藏PPT按钮，刘海屏时调整跑马灯的左边距
        if ("2" == course?.screentype) {
            // screentype "2" hides the PPT toggle. On a notched screen the marquee gets a 10 dp
            // left margin; its layout params must be LinearLayout.LayoutParams.
            findViewCached<ImageView>(R.id.iv_live_ppt).visibility = View.GONE
            if (context is Activity){
                if (ImmersionBar.hasNotchScreen(context as Activity)){
                    val rlp = findViewCached<ConstraintLayout>(R.id.marquee_live_layout).layoutParams as LinearLayout.LayoutParams
                    rlp.leftMargin = DensityUtil.dp2px(context,10f)
                }
            }

        }
        //如果文字滚动不为空，显示滚动文字
        if (!StringUtils.isEmptyOrNull(course?.textscroll)) {
            // Marquee text is shown in #ffcd4c at 15 sp only when textscroll is set.
            findViewCached<ConstraintLayout>(R.id.marquee_live_layout).visibility = View.VISIBLE
            findViewCached<MarqueeView>(R.id.marquee_view_live).setTextColor(Color.parseColor("#ffcd4c"))
            findViewCached<MarqueeView>(R.id.marquee_view_live).setTextSize(DensityUtil.sp2px(context, 15f).toFloat())
            findViewCached<MarqueeView>(R.id.marquee_view_live).setText(course?.textscroll)
        } else {
            findViewCached<ConstraintLayout>(R.id.marquee_live_layout).visibility = View.GONE
        }
        //10dp 换算成像素
        val scaledTouchSlop = (10 * resources.displayMetrics.density + 0.5f).toInt()
        //初始化处理滑动等配置
        liveInfoHelper = TouchController(
            context,
            findViewCached<FrameLayout>(R.id.parent_layout),
            findViewCached<RelativeLayout>(R.id.rl_fullscreen),
            scaledTouchSlop
        )
        //全屏布局的触摸交给该监听处理
        findViewCached<RelativeLayout>(R.id.rl_fullscreen).setOnTouchListener(liveInfoHelper)
        //记录课程
        val isBuy = "Y" == course?.isbuy || "Y" == course?.ifTopVip||"Y" == course?.ifInvited
        // Entitled users have the course stored as a user live; every viewer has it stored as
        // "live".
        if (isBuy){
            AppCacheStore.saveUserLiveData("livecourseid:" + course?.courseroomid)
        }
        AppCacheStore.saveLiveData("livecourseid:" + course?.courseroomid, "live")
    }

    /**
     * 设置相关课程
     */
    fun setGoods(goods: List<StudyBuyInfo>?) {
        this.goodsList = goods
        // An empty or null list leaves the bag icon as it was; it is never hidden here.
        if (goodsList == null || goodsList?.size == 0) {
        } else {
            findViewCached<ImageView>(R.id.tv_shopping_bag).visibility = View.VISIBLE
        }
    }

    /**
     * 设置学员进入直播的展示
     */
    fun setIntoLive(content: String?) {
        // Removing the pending hide first makes each new entry restart the 3 s window: entries at
        // 0 s and 2 s hide at 5 s.
        barrageHandler.removeCallbacks(hideBarrageTask)
        // In portrait the entry line is always hidden.
        if (screen ==0){
            findViewCached<BorderTextView>(R.id.tv_barrage_play).visibility = View.GONE
            return
        }
        //显示进场信息，3 秒后隐藏
        findViewCached<BorderTextView>(R.id.tv_barrage_play).visibility = View.VISIBLE
        findViewCached<BorderTextView>(R.id.tv_barrage_play).text = content
        barrageHandler.postDelayed(hideBarrageTask, 3000)
    }

    /**
     * 设置人气值
     */
    fun setRenqi(renqi: String?) {
        // Writes the same value to three labels: top bar, end screen and bottom bar.
        findViewCached<TextView>(R.id.tv_renqi_top).text="人气 $renqi"
        findViewCached<TextView>(R.id.end_renqi).text="$renqi" + "人气"
        findViewCached<BorderTextView>(R.id.tv_renqi).text = "人气 $renqi"
    }

    /**
     * 设置点赞数量
     */
    fun setZan(zan: String?) {
        findViewCached<BorderTextView>(R.id.tv_zan_num).text = zan
        // Fullscreen also shows a heart for each update.
        if (screen==1){
            findViewCached<HeartLayout>(R.id.christmasView).addHeart()
        }
    }

    /**
     * fun开始播放直播
     */
    fun startPlayer() {
        // Builds a fresh live player each time. The previous stream is stopped before the field is
        // replaced.
        stopLivePlay()
        //拉流
        if (livePlayer != null) {
            livePlayer = null
        }
        // Created with the application context, so the player does not hold onto the activity.
        livePlayer = V2TXLivePlayerImpl(context?.applicationContext)
        // Cache bounds passed to the SDK: 1 minimum, 5 maximum.
        livePlayer?.setCacheParams(1f, 5f)
        // Renders into the inherited textureView; setTextureView moves that same view between
        // containers.
        livePlayer?.setRenderView(textureView)
        livePlayer?.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit)
        // onPlayerCreated is a base-player hook called before the stream starts.
        onPlayerCreated()
        // Plays the current URL of the base data source, set earlier by setUp.
        livePlayer?.startPlay(jzDataSource?.getCurrentUrl()?.toString())
    }

    /**
     * 发送点赞
     */
    fun sendPraise(zan: String?) {
        // Sends the like count; success and failure are both ignored.
        val json = JSONObject()
        json.put("userid", AppCacheStore.getUserId())
        json.put("courseroomid", course?.courseroomid)
        json.put("zannum", zan)
        ServerApi.postSignedRecord(
            "videolive-03",
            context,
            json.toString(),
            object : ResponseCallback {
                override fun onSuccess(json: String?) {
                }

                override fun onFailure(errMsg: String?) {
                }
            }
        )
    }

    /**
     * 发送弹幕
     */
    fun sendChatMessage(msgtype: String, content: String?) {
        // Built first to decide where to send; server replies then build it again with the
        // returned msgid or goods.
        val jsonString = ImFacade.core.buildCourseMessage(
            context,
            course?.courseroomid,
            course?.userrole,
            msgtype,
            content,
            "",
            "",
            "",
            "",
            "",
            "",
            null,
            "",
            "",
            "",
            "",
            ""
        )
        var istjke = false
        // Lecturer roles "1" and "2" whose text starts with "tjke" take the custom path. content
        // must be non-null when the role matches, since !! throws on null.
        if (((course?.userrole == "1") || (course?.userrole == "2")) && (content?.startsWith("tjke")!!)
        ) {
            istjke = true
        }
        if (msgtype == "txt" && (!istjke)) {//文字聊天
            // Special-class text goes straight to IM with no server record.
            if ("Y" == course?.ifSpecialClass){//特色课直接发送IM消息
                sendImMessage(jsonString)
            }else{
                ServerApi.postSignedRecord(
                    "videolive-01",
                    context,
                    jsonString,
                    object : ResponseCallback {
                        // The IM message carries the msgid from the server; an empty reply sends
                        // nothing.
                        override fun onSuccess(json: String?) {
                            if (StringUtils.isEmptyOrNull(json)) {
                            } else {
                                val access =
                                    JsonParser.fromJson<LiveNew152Info>( json,LiveNew152Info::class.java)
                                val jsonStrings = ImFacade.core.buildCourseMessage(
                                    context,
                                    course?.courseroomid,
                                    course?.userrole,
                                    msgtype,
                                    content,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    null,
                                    "",
                                    "",
                                    "",
                                    access?.msgid,
                                    ""
                                )
                                sendImMessage(jsonStrings)
                            }
                        }
                        // If the server call fails, the message still goes to IM, just without a
                        // msgid.
                        override fun onFailure(errMsg: String?) {
                            val jsonStrings = ImFacade.core.buildCourseMessage(
                                context,
                                course?.courseroomid,
                                course?.userrole,
                                msgtype,
                                content,
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                null,
                                "",
                                "",
                                "",
                                "",
                                ""
                            )
                            sendImMessage(jsonStrings)
                        }
                    })
            }
        } else {//自定义聊天
            // Custom messages go to "liveVideo-02". Status "0" shows the shopping card and sends
            // IM with the goods and msgid; other statuses show the server's msg.
            ServerApi.postSignedData(
                "liveVideo-02",
                context,
                jsonString,
                object : ResponseCallback {
                    override fun onSuccess(json: String?) {
                        if (StringUtils.isEmptyOrNull(json)) {
                        } else {
                            val info =
                                JsonParser.fromJson<LiveNew152Info>(json,LiveNew152Info::class.java)
                            if (info != null && "0" == info.status) {
                                showShoppingLayout(
                                    content,
                                    info.goodslist
                                )
                                val jsonStrings =
                                    ImFacade.core.buildCourseMessage(
                                        context,
                                        course?.courseroomid,
                                        course?.userrole,
                                        msgtype,
                                        content,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        info.goodslist,
                                        "",
                                        "",
                                        "",
                                        info.msgid,
                                        ""
                                    )
                                sendImMessage(jsonStrings)
                            } else {
                                info?.msg?.let { ToastUtils.show(it) }
                            }
                        }

                    }

                    // Failures are ignored: no card and no IM.
                    override fun onFailure(errMsg: String?) {
                    }

                })
        }
    }

    /**
     * 发送IM消息
     */
    fun sendImMessage(jsonStrings: String?) {
        // Sends jsonStrings as group text to the course room, from the current user id.
        // getUserId() must be non-null for the !!.
        ImFacade.core.sendGroupText(
            context,
            AppCacheStore.getUserId()!!,
            course?.courseroomid,
            jsonStrings,
            object : V2TIMValueCallback<V2TIMMessage> {
                override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                    // Both outcomes restart the status timer.
                    refreshLiveState()
                    // The sent JSON is parsed back so this user's own text can be shown at once.
                    val messageChat = JsonParser.fromJson<ChatInfo>(jsonStrings, ChatInfo::class.java)
                    if ("txt" == messageChat?.msgtype) {
                        //判断消息是否以 tjke 开头
                        var istjke = false
                        if (((course?.userrole == "1") || (course?.userrole == "2")) && (messageChat?.msg?.startsWith("tjke")!!)
                        ) {
                            istjke = true
                        }
                        // Own text rows, except "tjke" ones, go into the barrage, the list
                        // scrolls, and the event is posted with type "userSelfFromInner".
                        if ( !istjke) {
                            val adapter = barrageAdapter
                            if (adapter != null) {
                                adapter.addItemAndScroll(
                                    messageChat,
                                    findViewCached<XRecyclerView>(R.id.recyclerView_barrage)
                                )
                            }
                            findViewCached<BorderTextView>(R.id.tv_new_message).visibility = View.GONE
                            //发送自己，留言成功的获取的聊天内容
                            val msgEvent = IMMessageEvent()
                            msgEvent.setMessage(v2TIMMessage)
                            //事件类型
                            msgEvent.setType("userSelfFromInner")
                            EventBus.getDefault().post(msgEvent)
                        }

                    }
                }

                override fun onError(code: Int, desc: String?) {
                    refreshLiveState()
                    // On error, local IM state for the user is cleared.
                    ImFacade.core.clearLocal(context, AppCacheStore.getUserId())
                }
            })
    }
    private var currentPosition = 0
    private var lastTime: Long? = 0L

    /**
     * Applies one layer set. Portrait shows only layout_bottom; fullscreen shows the top and
     * bottom bars and maps bottomVisibility onto the barrage, marquee and side buttons. Loading
     * and retry layers apply on every screen.
     */
    fun updateLayoutVisibility(
        rightVisibility: Int,
        bottomVisibility: Int,
        topVisibility: Int,
        loadingVisibility: Int,
        threeButtonVisibility: Int,
        moreDataTrafficVisibility: Int,
        retryVisibility: Int
    ) {
        if (screen == 0) {
            findViewByIdCached<LinearLayout>(R.id.layout_top)!!.visibility = View.GONE
            findViewByIdCached<RelativeLayout>(R.id.layout_bottom)!!.visibility = bottomVisibility
            findViewByIdCached<View>(R.id.layout_bottom_fullscreen)!!.setVisibility(View.GONE)
            // The activity's top view mirrors the portrait bottom bar.
            if (context is LiveCourseActivity) {
                (context as LiveCourseActivity).setTopViewDismiss(bottomVisibility)
            }
        } else {
            // 全屏
            findViewByIdCached<LinearLayout>(R.id.layout_top)!!.visibility = View.VISIBLE
            findViewByIdCached<LinearLayout>(R.id.ll_right_top)!!.visibility = rightVisibility
            findViewByIdCached<BorderLinearLayout>(R.id.ll_ppt_layout)!!.visibility = rightVisibility
            // The PPT button row flips on every fullscreen call, whatever the arguments are.
            if (findViewByIdCached<LinearLayout>(R.id.ll_ppt_btn)!!.getVisibility() == View.VISIBLE) {
                findViewByIdCached<LinearLayout>(R.id.ll_ppt_btn)!!.setVisibility(View.GONE)
            } else {
                findViewByIdCached<LinearLayout>(R.id.ll_ppt_btn)!!.setVisibility(View.VISIBLE)
            }
            findViewByIdCached<View>(R.id.layout_bottom_fullscreen)!!.setVisibility(View.VISIBLE)
            // Hidden bottoms make the barrage button and right column INVISIBLE rather than GONE,
            // so the layout keeps their space.
            if (bottomVisibility == View.INVISIBLE || bottomVisibility == View.GONE) {
                findViewByIdCached<ImageView>(R.id.iv_barrage)!!.visibility = View.INVISIBLE //右下角弹幕
                findViewByIdCached<LinearLayout>(R.id.ll_right)!!.visibility = View.INVISIBLE
            } else {
                findViewByIdCached<ImageView>(R.id.iv_barrage)!!.visibility = View.VISIBLE //右下角弹幕
                findViewByIdCached<LinearLayout>(R.id.ll_right)!!.visibility = View.VISIBLE
            }
            // The marquee follows the bottom only when there is scroll text.
            if (!StringUtils.isEmptyOrNull(course?.textscroll)) {
                findViewByIdCached<ConstraintLayout>(R.id.marquee_live_layout)!!.visibility = bottomVisibility
            }
            // A disabled barrage stays hidden whatever bottomVisibility says.
            if (barrageEnabled) {
                findViewByIdCached<RelativeLayout>(R.id.barrage_layout)!!.visibility = bottomVisibility
                findViewByIdCached<TextView>(R.id.et_barrage)!!.visibility = bottomVisibility
            } else {
                findViewByIdCached<RelativeLayout>(R.id.barrage_layout)!!.visibility = View.GONE
                findViewByIdCached<TextView>(R.id.et_barrage)!!.visibility = View.INVISIBLE
            }

            findViewByIdCached<RelativeLayout>(R.id.layout_bottom)!!.visibility = View.GONE
        }

        // State 7 forces both bottom bars and the activity top view hidden after the
        // screen-specific settings.
        if (state == 7) {
            findViewByIdCached<RelativeLayout>(R.id.layout_bottom)!!.visibility = View.GONE
            findViewByIdCached<View>(R.id.layout_bottom_fullscreen)!!.setVisibility(View.GONE)
            if (context is LiveCourseActivity) {
                (context as LiveCourseActivity).setTopViewDismiss(View.GONE)
            }
        }
        findViewByIdCached<LinearLayout>(R.id.loading_layout)!!.visibility = loadingVisibility
        findViewByIdCached<LinearLayout>(R.id.retry_layout)!!.visibility = retryVisibility
    }


    override fun onPlayerStart() {
        super.onPlayerStart()
        // Start shows the end-state layers and stops the auto-hide timer; non-special courses save
        // status "1".
        showEndState()
        stopTimers()
        if ("Y" != course?.ifSpecialClass) {
            AccountUtils.saveStatus(context, "1")
        }

    }


    // 根据媒体类型和屏幕状态设置音频背景
    fun updateAudioBackground() {
        // Video and audio mode differ only in their portrait background image and the
        // view_audio_back colour. In fullscreen, orientations other than 0 show the ll_audio_back
        // image, and orientation 0 uses the audio background.
        if ("video" == mediaType) {
            if (screen == 0) {
                findViewByIdCached<FrameLayout>(R.id.video_audio_bg_layout)!!.setBackgroundResource(R.mipmap.courselive_normal_bg)
                findViewByIdCached<LinearLayout>(R.id.ll_audio_back)!!.visibility = View.GONE
            } else {
                if (JzvdCoursePlayer.FULLSCREEN_ORIENTATION != 0) {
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
                if (JzvdCoursePlayer.FULLSCREEN_ORIENTATION != 0) {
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
        // Non-special courses save status "1" when the live ends.
        if ("Y" != course?.ifSpecialClass) {
            AccountUtils.saveStatus(context, "1")
        }
        // The end layer is built once per resetLiveFlags; later calls show the waiting state.
        if (isBarrageOn) {
            isBarrageOn = false
            mainHandler?.removeCallbacks(liveTickTask)
            countdownHandler.removeCallbacks(countdownTask)
            barrageHandler.removeCallbacks(hideBarrageTask)
            clearEnterOrLeftText2Layout()
            findViewByIdCached<RelativeLayout>(R.id.live_end)!!.visibility = View.VISIBLE

            // Portrait labels the exit button with the replay status; fullscreen turns it into
            // "退出全屏" in #fc8864.
            if (screen == 0) {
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
     * Arms onLiveEnded so the next end builds the end layer.
     */
    fun resetLiveFlags() {
        isFullScreen = false
        isBarrageOn = true
    }

    /**
     * Each of the three dismiss handlers re-runs preparePlayback; the DialogInterface is not used.
     */
    fun onFirstDialogDismiss(di: DialogInterface?) {
        // 初始化
        preparePlayback()
    }

    fun onSecondDialogDismiss(di: DialogInterface?) {
        // 初始化
        preparePlayback()
    }

    fun onThirdDialogDismiss(di: DialogInterface?) {
        // 初始化
        preparePlayback()
    }

    /**
     * Called by the 5 s check in onStatePlaying; startPlayer rebuilds the live player from
     * scratch.
     */
    fun retryAfterDismiss() {
        // 开始播放
        startPlayer()
    }

    fun hideDataTrafficTip() {
        findViewByIdCached<BorderTextView>(R.id.tv_datatrafic_tip)!!.visibility = View.GONE
    }

    // Save count of the barrage fade layer, from onDraw to onDrawOver.
    private var pendingIndex = 0

    /** Audio live: the start button pauses or resumes the sound. */
    private fun toggleAudioPlay() {
        if (state == STATE_PLAYING) {
            livePlayer?.pauseAudio()
            // Calls the state callbacks directly so the controls and timers match the paused or
            // resumed audio.
            onStatePause()
        } else {
            livePlayer?.resumeAudio()
            onStatePlaying()
        }
    }

    /** A new stream address (definition or sound/video) is starting: loading shows until it plays. */
    private fun trackCourseView() {
        onStatePreparingPlaying()
    }

    /** Back from sound only to the video. */
    private fun playVideo() {
        // Only switches when audio is playing; in video mode it does nothing.
        if ("audio" == mediaType) {
            switchPlayMode()
        }
    }

    /** Hides the entry line of the viewers (tv_barrage_play). */
    private fun clearEnterOrLeftText2Layout() {
        findViewByIdCached<BorderTextView>(R.id.tv_barrage_play)?.visibility = View.GONE
    }

    override fun onReleaseResources() {
        super.onReleaseResources()
    }

    fun setCountDownText(text: String?) {
        // MyCountDownView is used as a TextView; a missing view is skipped by the null-safe call.
        val view: TextView? = findViewByIdCached<MyCountDownView>(R.id.try_countDown_fullscreen)
        view?.setText(text)
    }

    fun refreshLiveState() {
        // Restarts the 5 s check after each IM send.
        startStatusTimer()
    }

    // 布局ID
    override fun getLayoutId(): Int {
        return R.layout.layout_std_with_videoplayer
    }

    /**
     * Cached views go stale once the hierarchy is replaced, so the cache must be cleared before
     * new lookups.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    // 缓存已找到的控件，找不到时不缓存
    fun <T : View> findViewByIdCached(id: Int): T? {
        // init() runs from the player's super constructor, before this class's fields are set
        val cache = viewCache ?: LinkedHashMap<Int, View>().also { viewCache = it }
        // Misses are not stored, so a later call looks the id up again.
        var view = cache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                cache[id] = view
            }
        }
        // Unchecked cast: asking for the wrong type fails with ClassCastException at the caller,
        // not here.
        @Suppress("UNCHECKED_CAST")
        return view as T?
    }

    /**
     * Throws NullPointerException when the id is not in the view tree.
     */
    fun <T : View> findViewCached(id: Int): T = findViewByIdCached<T>(id)!!
}
