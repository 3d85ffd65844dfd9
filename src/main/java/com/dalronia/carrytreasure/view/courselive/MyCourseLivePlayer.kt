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
import org.jetbrains.anko.startActivity
import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.DateUtil
import unnamed.Encoder
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.LiveInfoHelper
import unnamed.PhoneUtils
import unnamed.ToastUtils

class MyCourseLivePlayer @JvmOverloads constructor(context: Context) : JzvdCoursePlayer(context) {
    private var elapsedTime: Long = 0
    private var  isPaused = false
    private var liveInfoHelper:  LiveInfoHelper? = null
    private var tickHandler: Handler? = null
    private var timer: Timer? = null
    private var refreshTask: RefreshTask? = null
    private var payDialog: Dialog? = null
    private var isBarrageOn = false
    private var brightnessDialog : Dialog? = null
    private var dialog: Dialog? = null
    private var loadingProgress: ProgressBar? = null
    private var brightnessProgressBar: ProgressBar? = null
    private var seekProgress: ProgressBar? = null
    private var titleText: TextView? = null
    private var coverImage: ImageView? = null
    private var brightnessText : TextView? = null
    private var priceText : TextView? = null
    private var buyText : TextView? = null
    private var closeImage: ImageView? = null
    private var lastGoneTime: Long = 0
    /**
     * Calls to setViewGone closer together than this cancel the pending hides.
     */
    private var goneDebounceMillis: Long = 200 // 防抖动时间（毫秒）
    private var pendingRunnables: ArrayDeque<Runnable> = ArrayDeque<Runnable>()
    private var isFullScreen: Boolean=false
    private  var course: Course01? = null
    private  var barrageAdapter: CourseBarrageAdapter? = null
    private  var barrageLayoutManager: LinearLayoutManager? = null
    private  var barrageTimer: Timer? = null
    private  var hideShoppingTask: HideShoppingTask? = null
    private  var isPptFullScreen=false
    private  var pptParent: ViewGroup? = null
    private  var pptIndex: Int = 0
    private  var pptIndex2: Int = 0
    private var retryCount = 0
    private var isLivePaused=false
    private var inShowPpt=false
    private var countdownSeconds=0
    private var countdownTarget:Long?=0L
    private var countdownHandler = Handler()

    private fun setTextureView(layout: RelativeLayout){
        // The texture view can have only one parent. Clearing the old parent before adding it
        // avoids the "child already has a parent" exception.
        if (textureView.parent != null) {
            (textureView.parent as ViewGroup).removeAllViews()
        }
        // Clears the target first so the texture view is its only child.
        layout.removeAllViews()
        layout.addView(textureView)
    }

    fun addCoverImage(layout: RelativeLayout, width: Int, height: Int, url: String) {
        val ivCover = ImageView(context)
        ivCover.scaleType = ImageView.ScaleType.CENTER_INSIDE
        ivCover.setBackgroundColor(Color.parseColor("#313135"))
        ivCover.layoutParams = RelativeLayout.LayoutParams(width, height)
        // The width and height given here are also used for the view's layout params, so the image
        // loads at the size it is shown.
        ImageLoader.loadImage(url, com.dalronia.saleshelper.R.color.black, width, height, ivCover)
        // The cover replaces whatever the layout held before, including a texture view placed
        // there by setTextureView.
        layout.removeAllViews()
        layout.addView(ivCover)
    }

     private inner class RefreshTask : TimerTask() {
        override fun run() {
            scheduleStateCheck()
        }
    }

    // 在主线程隐藏购物栏
    private inner class HideShoppingTask : TimerTask() {
        override fun run() {
            // TimerTask runs on the timer's background thread, so the view change is posted to the
            // main looper.
            Handler(Looper.getMainLooper()).post {
                findViewCached(R.id.layout_shopping).visibility = View.GONE
            }
        }
    }

    private var countdownTask = object : Runnable {
        override fun run() {
            // The target and now are both passed as millisecond strings. Elements 1, 2 and 3 of
            // the result are formatted as two-digit hh:mm:ss, for example 01:05:09.
            val ls = DateUtil.getTimeDiff(System.currentTimeMillis().toString(), countdownTarget.toString())
            (findViewCached(R.id.tv_time) as TextView).text = String.format(
                "%02d", ls[1]
            ) + ":" + String.format(
                "%02d",
                ls[2]
            ) + ":" + String.format("%02d", ls[3])
            // Reschedules itself every second until countdownHandler's callbacks are removed.
            countdownHandler.postDelayed(this, 1000)
        }
    }

    override fun A() {
        super.A()
        // Full screen shows the full control set.
        showFullControls()
    }

    override fun B() {
        super.B()
        // Leaving full screen goes back to the top controls only, and the periodic timers are
        // stopped.
        showTopControls()
        stopTimers()
    }

    private var barrageIndex = 0
    private var goodsList: MutableList<StudyBuyInfo>?= ArrayList()
    private var context: Context? = null
    private var barrageMessages: MutableList<String>? = ArrayList()
    var adminName: String? = ""
    var adminHeadUrl: String? = ""
    var sdUrl: String? = ""
    var hdUrl: String? = ""
    var audioUrl: String? = ""
    var streamType: String? = ""
    var coverUrl: String? = ""
    private var barrageEnabled: Boolean = true
    private var barrageHandler = Handler()
    private var hideBarrageTask = object : Runnable {
        override fun run() {
            (findViewCached(R.id.tv_barrage_play) as BorderTextView).visibility = GONE
            // Removes any copy of this runnable still queued, so an earlier-posted hide does not
            // fire again after the barrage is already hidden.
            barrageHandler.removeCallbacks(this)
        }
    }

    private var isFirstPlay: Boolean = true

    protected val liveTickTask: Runnable = object : Runnable {
        override fun run() {
            // 5: 播放中
            if (state == 5) {
                AppCacheStore.incrementListenDuration()
            }
            // Ticks once a second for as long as tickHandler exists. Listening time is counted
            // only while state is 5, so paused or buffering time is not added.
            tickHandler?.postDelayed(this, 1000)
        }
    }

    private var mediaType: String = "video"
    var currentUrl: String? = ""
    private var playUrls: MutableList<String>? = ArrayList()

    private fun setViewGone(view: View) {
        startStatusTimer() // 开启定时检查

        // 延迟执行隐藏视图
        val runnable = Runnable {
            // The check runs when the delay ends, not when it was posted, so a touch or lock that
            // starts during the delay keeps the layout unchanged.
            if (!isTouching && !isLocked)
                refreshLayoutForMode()
        }
        // The hide runs 20 ms after the debounce window closes, so a follow-up call inside that
        // window can still cancel it before it fires.
        view.postDelayed(runnable, goneDebounceMillis + 20)
        pendingRunnables.add(runnable)

        // Only the two newest runnables are kept for cancellation; older ones are dropped from the
        // deque but stay posted on the view and still run.
        while (pendingRunnables.size > 2) {
            pendingRunnables.pollFirst()
        }

        val currentTime = System.currentTimeMillis()
        // Two calls less than goneDebounceMillis apart cancel every tracked runnable, the new one
        // included, so a burst of calls leaves nothing to hide the views until a later call falls
        // outside the window.
        if (currentTime - lastGoneTime < goneDebounceMillis) {
            for (otherRunnable in pendingRunnables) {
                view.removeCallbacks(otherRunnable)
            }
        }
        lastGoneTime = currentTime
    }

    private var viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object {

        fun dismissTopView(jvdPlayer : MyCourseLivePlayer){
            // Only normal screen mode (0) hides the activity's top view. Other modes do nothing.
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
            when(goods.type){
                1->{
                    // The goods item is the course room now playing. Any other room id opens that
                    // room's detail page instead.
                    if (goods.itemid== jvdPlayer.course?.courseroomid){
                        // Courses limited to top VIPs go to the top-VIP web page for old VIPs or
                        // activity users, and to the VIP purchase page for everyone else.
                        if ("Y" == jvdPlayer.course?.onlyForTopVip) {
                            if ("Y" == jvdPlayer.course?.ifTopVip) {
                                ToastUtils.showToast("你已订阅该课程")
                            } else if ("Y" == jvdPlayer.course?.ifOldVip||"Y" == jvdPlayer.course?.ifActivity) {
                                val userId = AppCacheStore.getUserId()
                                val url = "${ApiConfig.getBaseUrl()}/iweb/topVip?userid=$userId&crid=${jvdPlayer.course?.courseroomid}"
                                // Opens the top-VIP web page with the user id and course room id
                                // in the query.
                                jvdPlayer.context?.startActivity<BBWebActivity>(
                                    "url" to url,
                                    "title" to "h5page"
                                )
                            } else {
                                // courseroomid is passed as null when no course is set.
                                jvdPlayer?.context?.run { startActivity<VipActivity>(IntentKeys.COURSE_ROOM_ID to if (jvdPlayer.course!=null)jvdPlayer.course?.courseroomid else null) }
                            }
                        } else {
                            // A user who already bought the course or is a top VIP gets a toast
                            // instead of the pay dialog.
                            if ("Y" == jvdPlayer.course?.ifTopVip || "Y" == jvdPlayer.course?.isbuy) {
                                ToastUtils.showToast("你已订阅该课程")
                            } else {
                                // 1: 全屏模式
                                if (jvdPlayer.screen == 1) {
                                    jvdPlayer.handleBackPressed()
                                }
                                (jvdPlayer.context as LiveCourseActivity).showPayDialog(jvdPlayer.course?.isvip!!)
                            }
                        }
                    }else{
                        jvdPlayer.context?.run { startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ROOM_ID to goods.itemid) }
                    }
                }
                2->{
                    val userId = AppCacheStore.getUserId()
                    // The user id is AES-encrypted and then encoded before it goes into a URL
                    // query parameter.
                    val sign = Encoder.encode(AesUtil.encrypt(userId, AesKeyConfig.KEY))
                    val url = goods.itemurl
                    // Throws if itemurl is null, because of the non-null assertion on contains.
                    // The signed user id is appended with "&" when the URL already has a query
                    // string, otherwise with "?".
                    val finalUrl = if (url?.contains("?")!!) {
                        "${goods.itemurl}&userId=$sign"
                    } else {
                        "${goods.itemurl}?userId=$sign"
                    }
                    jvdPlayer.context?.startActivity<PointsActivity>(
                        "desurl" to finalUrl
                    )
                }
                3->{
                    jvdPlayer.context?.run { startActivity<SeriesDetailActivity>(IntentKeys.SERIES_ID to goods.itemid) }
                }
                4->{
                    jvdPlayer.context?.run { startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to goods.itemid) }
                }
                5->{
                    // Type 5 follows the same VIP routing as the top-VIP-only course branch of
                    // type 1.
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
                    // The item URL is passed through ImageLoader.formatUrl before it is opened.
                    val url = ImageLoader.formatUrl(goods.itemurl)
                    jvdPlayer.context?.let { PhoneUtils.openUrl(it, url) }
                }
            }
        }
    }
}
