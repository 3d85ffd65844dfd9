/*
 * Runs the course detail screen for three kinds of course, told apart by coursetype: "newvideo"
 * courses play in the embedded video view, "video" courses hide both players, and every other type
 * plays audio, either as one track or as PPT slides with one track each. requestCourseDetail sends
 * "course-02", and requestGetData dispatches each reply by request code. The detail reply runs
 * refreshDetail, which builds the tabs, the prices, the share data and the player. It then fires
 * "course-06" and "course-08", whose replies later run applyPlayerInfo and applyLiveInfo. Audio
 * playback is handed to PlayService through action bundles from createPlayArguments. Progress
 * comes back through the listener overrides, which act only on the id "courseid:" plus courseId2.
 * That id, currentIndex, pptList and totalTime are the shared state that EventBus events and
 * clicks change when they switch slide or lesson.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.adapter.version5.CourseDetailPPTAdapter
import com.dalronia.carrytreasure.adapter.version5.SpeedAdapter
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.version7.QualifyPlayPptModel
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.CoursePPTInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.fragment.version7.SectionClassCommentFragment
import com.dalronia.carrytreasure.fragment.version7.SectionClassDraftFragment
import com.dalronia.carrytreasure.fragment.version7.SectionClassWareFragment
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.ImagePagerAdapter
import com.dalronia.carrytreasure.view.courselive.jzvd.CJzvd
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorController
import com.dalronia.saleshelper.R
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs
import org.jetbrains.anko.startActivity
import unnamed.AppCacheStore
import unnamed.ApiConfig
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.PlayerEventListener
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.SpeedCallbackHolder
import unnamed.TabPagerAdapter
import android.content.res.Configuration
import android.widget.ImageView
import com.dalronia.carrytreasure.view.BorderTextView
import org.json.JSONObject
import unnamed.ApiKeys
import unnamed.ItemClickListener
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.view.MyCourseJzvd
import kotlinx.android.synthetic.main.activity_course_room_detailcopy.*
import org.json.JSONException
import unnamed.DateUtil
import unnamed.ImageLoader
import unnamed.ImageStoreKt
import unnamed.JsonParser
import unnamed.PermissionHelper.ResultCallback as PermissionCallback2
import unnamed.PermissionHelper
import unnamed.PlayStatsReporter
import unnamed.RefreshEvent2
import unnamed.StringUtils
import unnamed.LogUtil
import java.io.File
import java.util.ArrayList
import java.util.Date
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import com.dalronia.carrytreasure.view.MultiStateView
import android.annotation.SuppressLint
import android.widget.RelativeLayout
import java.text.SimpleDateFormat
import java.util.Locale
import unnamed.Logger
import unnamed.ToastUtils
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.animation.AnimationUtils
import androidx.viewpager.widget.ViewPager
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import unnamed.ActivityCacheHelper
import unnamed.RecyclerViewBinder
import unnamed.StringUtils.isEmptyOrNull
import unnamed.ViewUtils
import android.graphics.drawable.Drawable
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatTextView
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import org.jetbrains.anko.internals.AnkoInternals
import unnamed.AccountUtils
import unnamed.AppSettings
import unnamed.BitmapCallback
import unnamed.PairFactory
import unnamed.ImageSaver
import unnamed.InputDialog
import unnamed.NetworkUtils
import unnamed.store
import android.hardware.Sensor
import android.view.ViewGroup
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor
import unnamed.CourseHelper
import unnamed.PaySuccessEvent
import unnamed.PayCancelEvent
import unnamed.ResponseCallback
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.event.DiscountEvent
import com.dalronia.carrytreasure.fragment.discount.DiscountFragment
import unnamed.ConfirmPopup
import unnamed.ConfirmInterface
import unnamed.PageActionEvent
import unnamed.TabSwitchEvent
import androidx.media3.exoplayer.ExoPlayer
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import unnamed.MmkvHelper
import unnamed.WeChatUtils

/**
 * Course detail page: top VIP tips, the fragment tabs, prices, share data and the media player
 * setup for video, audio and live courses.
 *
 * 课程直播详情页面
 *
 * Course detail screen that switches between video and audio, moves through the PPT slides and
 * auto-hides the player controls.
 */
class CourseDetailActivity : MyBaseActivity(), PlayerEventListener, PlayService.PlaybackListener {

    //课程
    private var course: Course02? = null
    //直播课或者视频播放器信息
    private var liveInfo: LIVENEW56? = null
    /**
     * Parsed from the "course-06" reply. Every player callback below (isLoading, isPlay,
     * setCurPositionTime, setCurTimeString) does nothing while this is null, so no audio UI
     * changes before the first reply arrives.
     */
    private var playerInfo: LivePlayerInfo? = null
    /**
     * Read from the "trainbean" intent extra in init. When it is present, its trainid and memberid
     * are added to the detail and info requests and passed on to the listen-list and test screens.
     */
    private var trainBean: TeamTrainBean? = null
    /**
     * Created once in init and registered on whichever ViewPager2 setupPptPager fills. It keeps
     * the slide counters in step and records when the user stops swiping.
     */
    private var pageChangeListener: MyOnPageChangeListener? = null
    /**
     * Ties indicator_layout to the fragment viewpager. updateTabStyle asks it for the selected
     * tab, and the tab-selection listener asks it for tab views.
     */
    private var scrollIndicatorBinder: IndicatorController? = null

    //来源
    private var source: String? = ""
    /**
     * Empty when no train bean was passed. It is part of every progress and listen-time cache
     * lookup and is sent in each play bundle, so the same course keeps separate progress per
     * training.
     */
    private var trainId: String? = ""
    //VIP价格
    private var vipPrice: String = "0"
    //原始数据
    private var price: String = "0"

    /**
     * The slides of the current audio, with currentIndex as a zero-based index into them. In "ppt"
     * mode applyPlayerInfo copies playerInfo.pptlist here; otherwise it holds one entry built from
     * the single track, so the pager and navigation code can use one path for both.
     */
    private var pptList: MutableList<CoursePPTInfo>? = ArrayList()
    /**
     * Kept parallel to pptList: setupPptPager clears it and rebuilds one image model per slide,
     * then feeds it to both pager adapters.
     */
    private var pptModels: MutableList<QualifyPlayPptModel>? = ArrayList()
    private var pptAdapter: CourseDetailPPTAdapter? = null
    /**
     * Holds the tab titles and their fragments. On the first load refreshDetail sets the whole
     * list; after that it adds or removes the "文稿" and "课件" tabs by title.
     */
    private var pageHelper: TabPagerAdapter? = null
    /**
     * The three fragments are created once in init and reused across lesson changes. The first
     * load hands them data through arguments bundles; later loads call bindCourse or
     * setIntroduceUrl on the live instances.
     */
    private var commentFragment: SectionClassCommentFragment? = null
    private var draftFragment: SectionClassDraftFragment? = null
    private var wareFragment: SectionClassWareFragment? = null
    private var fragments: MutableList<Fragment>? = null


    // 轮播图多封面加载
    private var bannerAdapter: ImagePagerAdapter? = null
    /**
     * Adapter of the landscape pager vp_landscape. Each adapter is created lazily the first time
     * setupPptPager runs in its orientation and is then refilled with setData2.
     */
    private var landscapeBannerAdapter: ImagePagerAdapter? = null
    /**
     * URLs of the slide images, in slide order, rebuilt with pptModels. The portrait pager passes
     * them to the picture viewer.
     */
    private var imageUrls: MutableList<String>? = ArrayList()
    /**
     * Zero-based index of the current slide, shared by the pagers, the slide list adapter, the
     * play bundle and the navigation buttons. A saved value of -1 is treated as no saved position
     * in applyPlayerInfo.
     */
    private var currentIndex = 0
    /**
     * Used by scheduleHideControls to hide the landscape controls five seconds after the last
     * touch; stopTimer cancels both the timer and its task.
     */
    private var autoScrollTimer: Timer? = null
    private var autoScrollTask: TimerTask? = null
    /**
     * Set when either slide pager stops scrolling. handleMessage snaps the pagers back only once
     * five seconds have passed since this time; lesson changes reset it to 0 so the next check
     * passes at once.
     */
    private var lastInteractionTime: Long = 0L
    /**
     * Lets the portrait pager be snapped back only once; handleMessage clears it on the first
     * snap.
     */
    private var needPageSync = true
    /**
     * Runs on the main looper, and every message it gets goes to handleMessage. That method
     * re-posts message 1 to this handler while the user is still active.
     */
    private val autoScrollHandler = Handler(Looper.getMainLooper()) { handleMessage(this, it) }

    /**
     * refreshDetail builds the tab set from scratch only while this is true, then clears it. Later
     * refreshes edit the existing tabs instead.
     */
    private var firstLoad = true

    private var lastSpeed: Float = 0f

    private var speedAdapter: SpeedAdapter? = null
    /**
     * Only one slide image download runs at a time: the download click returns while this is true,
     * and both download callbacks clear it.
     */
    private var downloading: Boolean = false
    /**
     * In "ppt" mode playAudio starts the service when this is true, even if the cache says the
     * course is already playing or paused. It is set by slide changes and by the play/pause
     * button.
     */
    private var isNewTab: Boolean = false
    // 倍速
    private var playbackMultiples = listOf(
            R.mipmap.zhibo_speed0, R.mipmap.zhibo_speed1, R.mipmap.zhibo_speed2, R.mipmap.zhibo_speed3,
            R.mipmap.zhibo_speed4)
    /**
     * Index into both speedValues and playbackMultiples. init sets it with indexOf on the saved
     * speed, so the saved speed must be one of the values in speedValues, because indexOf gives -1
     * for any other value.
     */
    var speedIndex = 0
    /**
     * Speeds offered in both speed menus, slowest first. A choice stores the float with
     * AppCacheStore.saveAudioSpeed and sends it with "action_speed".
     */
    private var speedValues = listOf(0.7f, 1.0f, 1.2f, 1.5f, 2.0f)
    /**
     * Used only by the tv_room_detail_active click: after the handbook dialog has been shown once
     * it is true, and later clicks on this screen go straight to the pay dialog.
     */
    private var isFullScreen = false
    /**
     * Absolute offset of the app bar from its last callback; AppBarOffsetListener compares it with
     * the total scroll range.
     */
    private var appBarOffset = 0


    /**
     * Taken from course.courseroomid in refreshDetail. It is used for the VIP page links, the
     * share statistics and the evaluated flag in the cache.
     */
    private var courseRoomId: String? = null
    //标记课程id
    private var courseId: String? = null
    //课程id
    private var courseId2: String? = null
    private var extraParam: String? = null
    //是否被收藏
    private var collectState: String? = ""
    private var currentPage = 1

    /**
     * Share dialog for the course. refreshDetail keeps its channel and share data current;
     * onShareClick and the share button fill it again before showing it.
     */
    private var playerHelper: ShareDialog? = null

    // Request codes passed to request() and matched in requestGetData()
    private val MSG_PAGE_SWITCH = 7000

    /**
     * Despite its name, it is the request code of the collect call "course-18". requestGetData
     * updates the collect icon under it.
     */
    private val MSG_SPEED = 7003
    private var loadingAnimation: Animation? = null
    /**
     * Holds the customer service URL dialog so onBackPressed and onDestroy can dismiss it if it is
     * showing.
     */
    private var dialog: Dialog? = null


    // 速度菜单
    private var speedMenu: SpeedMenuPop? = null

    /**
     * Length of the current audio as "mm:ss". The seek listeners and setCurPositionTime split it
     * on ":" and compute minutes × 60 + seconds, so it must have exactly two numeric parts; for
     * example "03:20" gives 200 seconds.
     */
    private var totalTime = "00:00"
    /**
     * "video" or "audio". switchMediaTab stores it, and the rl_video and rl_audio clicks return
     * early when that mode is already active.
     */
    private var playMode = "video"


    /**
     * Audio of the current slide or single track, set by playAudio and sent as "url" in each play
     * bundle. When it is empty, play, seek, backward and forward return early, most with the
     * "暂无可播放语音" toast.
     */
    var audioUrl: String? = ""
    private var autoPlay = false
    private var currentSpeed: Float = 0f
    /**
     * Request code of the player info call "course-06"; its reply sets playerInfo and runs
     * applyPlayerInfo.
     */
    private val MSG_HIDE_EVALUATE = 7004

    /**
     * Request code of the listen-list call "course-08"; its reply sets liveInfo and runs
     * applyLiveInfo.
     */
    private val MSG_UPDATE_TIME = 7005
    /**
     * Runs evaluateRunnable. Every place that posts it removes pending posts first or on close,
     * and onDestroy removes it as well.
     */
    var handler2 = Handler()

    /**
     * Makes playAudio start the service even when the cache says this course is already playing or
     * paused. It is set before lesson switches and by the play/pause button.
     */
    private var forcePlay = false

    /**
     * init gets it; onResume registers jzvdListener for the accelerometer and onPause unregisters
     * it, so the sensor is only listened to while the screen is in front.
     */
    private var sensorManager: SensorManager? = null

    private var jzvdListener: CJzvd.VideoStateListener? = null
    /**
     * When it runs, it saves the evaluate state for courseRoomId, hides the evaluate panel and
     * sets the comment fragment's score state to "Y". It then removes itself from handler2
     * so a second pending post of the same runnable does not run again.
     */
    var evaluateRunnable = object : Runnable {
        override fun run() {
            AppCacheStore.saveEvaluate(courseRoomId)
            findViewById<ConstraintLayout>(R.id.include_evaluate).visibility = View.GONE
            commentFragment?.setScoreState("Y")
            handler2.removeCallbacks(this)
        }
    }

    /**
     * Shows the collapsed title only when the app bar is fully scrolled up. For example, with a
     * total scroll range of 600 px an offset of -600 shows the title and -599 hides it.
     */
    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            appBarOffset = abs(verticalOffset)
            if (appBarOffset >= findViewById<AppBarLayout>(R.id.appbar).totalScrollRange) {
                findViewById<TextView>(R.id.title_tv)?.visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.title_tv)?.visibility = View.GONE
            }
        }
    }


    // 允许拖动
    private fun setupAppBarDrag(activity: CourseDetailActivity) {
        // init posts this call, so it runs after the app bar is laid out. The casts need the app
        // bar to sit directly in a CoordinatorLayout and to have an AppBarLayout.Behavior;
        // otherwise they throw.
        val appBarLayout: AppBarLayout = activity.findViewById(R.id.appbar)

        // 获取 AppBarLayout 的 Behavior
        val behavior = (appBarLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarLayout.Behavior
        // 设置允许拖动
        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                // 允许拖动
                return true
            }
        })
    }


    /**
     * Called by the indicator's transition listener for each tab view. The tab whose position
     * equals the indicator's current item becomes 18sp bold orange, and every other tab becomes
     * 15sp normal grey. positionOffset does not affect the result.
     */
    private fun updateTabStyle(activity: CourseDetailActivity, customView: View, position: Int, positionOffset: Float) {
        val titleView = customView.findViewById<TextView>(R.id.tv_tab)
        if (position == activity.scrollIndicatorBinder?.getCurrentItem()) {
            // 选中的标题变大
            titleView.textSize = 18f
            titleView.typeface = Typeface.DEFAULT_BOLD
            titleView.setTextColor(Color.parseColor("#ed5514"))
        } else {
            // 未选中的标题恢复默认样式
            titleView.textSize = 15f
            titleView.typeface = Typeface.DEFAULT
            titleView.setTextColor(Color.parseColor("#454545"))
        }
    }



    // 回调
    private var playerCallback : SpeedCallbackHolder.Builder? = null

    /**
     * Callback of the portrait SpeedMenuPop. It saves the speed, swaps the wengao icon for the one
     * at the same index, and labels the button "倍速" at 1.0 or, for example, "1.5X" at 1.5. It then
     * sends "action_speed" with the speed added to the usual play bundle.
     */
    private fun onSpeedSelected(index: Int, speed: Float) {
        speedIndex = index
        AppCacheStore.saveAudioSpeed(speed)
        val nav = ContextCompat.getDrawable(this, playbackMultiples[speedIndex])
        nav?.setBounds(0, 0, nav.minimumWidth, nav.minimumHeight)
        findViewById<TextView>(R.id.wengao)?.setCompoundDrawables(null, nav, null, null)
        findViewById<TextView>(R.id.wengao)?.compoundDrawablePadding = DensityUtil.dp2px(this, 8f)
        if (speed == 1.0f) {
            findViewById<TextView>(R.id.iv_coursedetail_speed)?.text = "倍速"
        } else {
            findViewById<TextView>(R.id.iv_coursedetail_speed)?.text = "$speed" + "X"
        }
        val toPlay = createPlayArguments()
        toPlay.putFloat("speed", speed)
        sendPlayerAction("action_speed", toPlay)
    }

    /**
     * Sends the action to PlayService without a permission check; only starting playback goes
     * through requestBluetoothThenPlay.
     */
    private fun sendPlayerAction(action: String, bundle: Bundle) {
        PlayService.sendAction(this, action, bundle)
    }

    /**
     * Click handler handed to the experience dialog. The invite button opens the invite web page
     * with the user id. The confirm button opens the topVip web page with user and room id when
     * the course marks an old VIP or an activity, and VipActivity otherwise.
     */
    private fun onVipButtonClick(activity: CourseDetailActivity, view: View) {
        when (view.id) {
            R.id.tv_buytopvip -> {
                val shareToken = AppCacheStore.getUserId()
                val urlPre = ApiConfig.getBaseUrl()
                activity.startActivity<BBWebActivity>(
                        "url" to "$urlPre/iweb/invite?userid=$shareToken",
                        "title" to "h5page"
                )
            }

            R.id.tv_confirm -> {
                if ("Y" == activity.course?.ifOldVip || "Y" == activity.course?.ifActivity){
                    val shareToken = AppCacheStore.getUserId()
                    val urlPre = ApiConfig.getBaseUrl()
                    val vipUrl = "$urlPre/iweb/topVip?userid=$shareToken&crid=${activity.courseRoomId}"
                    activity.startActivity<BBWebActivity>(
                            "url" to vipUrl,
                            "title" to "h5page"
                    )
                }else{
                    activity.startActivity<VipActivity>(
                            IntentKeys.COURSE_ROOM_ID to activity.courseRoomId
                    )
                }

            }
        }
    }


    /**
     * Share callback handed to the video view in refreshDetail. Fast repeated clicks are dropped
     * before any share data is set.
     */
    private fun onShareClick(activity: CourseDetailActivity,v: View?) {
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            // The plain share fills share data and reward fields from the course, with the gift
            // fields blank, and forces a landscape dialog.
            R.id.ll_coursedetail_dialog -> {
                val data = activity.course
                activity.playerHelper?.setShareData(
                        data?.sharetitle,
                        data?.sharecontent, data?.shareurl, data?.shareimg
                )
                activity.playerHelper?.setOrientation("landscape")
                activity.playerHelper?.setRewardInfo(
                        data?.isextension,
                        data?.extensionmoney,
                        "",
                        "",
                        "",
                        ""
                )
                activity.playerHelper?.showShareDialog()
            }

            // The gift share data is used only when the course allows gifts, the user bought it
            // and the user may give; every other case shares the normal course data. Each case
            // also logs its own event code.
            R.id.ll_coursedetail_gift -> {
                val course = activity.course
                if ("Y" == course?.ifgive) {
                    if ("Y" == course?.isbuy && "Y" == course?.ifusergive) {
                        //直接加探视后台统计
                        ServerApi.logEvent(activity, "4-12-2", activity.courseRoomId, "")
                        activity.playerHelper?.setShareData(
                                course?.givetitle,
                                course?.givecontent, course?.giveurl, course?.giveimg
                        )
                    } else {
                        //直接加探视后台统计
                        ServerApi.logEvent(activity, "4-12-3", activity.courseRoomId, "")
                        activity.playerHelper?.setShareData(
                                course?.sharetitle,
                                course?.sharecontent, course?.shareurl, course?.shareimg
                        )
                    }
                } else {
                    //直接加探视后台统计
                    ServerApi.logEvent(activity, "4-12-3", activity.courseRoomId, "")
                    activity.playerHelper?.setShareData(
                            course?.sharetitle,
                            course?.sharecontent, course?.shareurl, course?.shareimg
                    )
                }
                activity.playerHelper?.setOrientation("landscape")
                // The reward fields are blank here; only the gift flags and the given and received
                // counts go to the dialog, together with the bought flag that follows.
                activity.playerHelper?.setRewardInfo(
                        "",
                        "",
                        course?.ifgive,
                        course?.ifusergive,
                        course?.givenum,
                        course?.receivenum
                )
                activity.playerHelper?.setGiftedFlagY(course?.isbuy)
                activity.playerHelper?.showShareDialog()
            }
        }
    }

    // 五秒内无操作时把两个 ViewPager 切回当前页，否则一秒后再检查
    private fun handleMessage(activity: CourseDetailActivity, msg: Message): Boolean {
        // Because && binds before ||, needPageSync gates only the portrait check, and a landscape
        // pager off the current slide triggers the snap by itself. The method returns false and
        // leaves the message to the handler's default handling. For example, with
        // lastInteractionTime at 10 000 ms and now 12 000 ms the gap is 2 000 ms, so the check is
        // re-posted in one second.
        val currentTime = System.currentTimeMillis()
        if (currentTime - activity.lastInteractionTime >= 5000L) {
            if ((activity.needPageSync && activity.currentIndex != activity.findViewById<ViewPager2>(R.id.viewPager)?.currentItem)
                    || activity.currentIndex != activity.findViewById<ViewPager2>(R.id.vp_landscape)?.currentItem) {
                activity.needPageSync = false
                activity.findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(activity.currentIndex, false)
                activity.findViewById<ViewPager2>(R.id.vp_landscape)?.setCurrentItem(activity.currentIndex, false)
            }
        } else {
            msg.target.sendEmptyMessageDelayed(1, 1000)
        }
        return false
    }



    /**
     * Sets the previous and next lesson icons. The variants ending in 1 are used where a neighbour
     * exists and the plain ones where it does not. Video courses are left alone. With no listen
     * list both icons are plain, "ppt" players defer to updateNavButtons, "oneaudio" players go by
     * the position in the listen list, and any other show type gets plain icons.
     */
    private fun resetPlayerState() {

        if ("newvideo"== course?.coursetype || "video"== course?.coursetype) {
            // 视频课程不做处理
        } else if (liveInfo?.listenlist == null || liveInfo?.listenlist?.size==0) {
            findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg)
            findViewById<ImageView>(R.id.zhibo_next)?.setImageResource(R.mipmap.zhibo_bofangqi_xyg)
        } else {
            if ("ppt" == playerInfo?.showtype) {
               updateNavButtons()
            } else if ("oneaudio" == playerInfo?.showtype) {
                // With a listen list of 3 and this course at index 2, the course counts as last,
                // so next is plain and previous uses its 1 variant. With a single-entry list the
                // course is both first and last, so both icons are plain.
                val isLast = if (liveInfo?.listenlist != null) {
                    findListenIndex() == (liveInfo?.listenlist?.size ?: 0) - 1
                } else {
                    false
                }
                when {
                    findListenIndex() == 0 -> {
                        findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg)
                        if (isLast) {
                            findViewById<ImageView>(R.id.zhibo_next)?.setImageResource(R.mipmap.zhibo_bofangqi_xyg)
                        } else {
                            findViewById<ImageView>(R.id.zhibo_next)?.setImageResource(R.mipmap.zhibo_bofangqi_xyg1)
                        }
                    }
                    isLast -> {
                        findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg1)
                        findViewById<ImageView>(R.id.zhibo_next)?.setImageResource(R.mipmap.zhibo_bofangqi_xyg)
                    }
                    else -> {
                        findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg1)
                        findViewById<ImageView>(R.id.zhibo_next)?.setImageResource(R.mipmap.zhibo_bofangqi_xyg1)
                    }
                }
            } else {
                        findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg)
                        findViewById<ImageView>(R.id.zhibo_next)?.setImageResource(R.mipmap.zhibo_bofangqi_xyg)
            }
        }

    }

    /**
     * Rebuilds the image lists from pptList and fills the pager of the current orientation,
     * creating its adapter on first use. With isSetCurIndex true the pager jumps to currentIndex;
     * with false it copies the other pager's page, which keeps the slide when the orientation
     * changes. An empty pptList returns before anything is cleared, so the pagers keep their old
     * pages.
     */
    private fun setupPptPager(isSetCurIndex: Boolean, ptpViewWidth: Int, pptViewHeight: Int) {
        if (pptList == null || (pptList?.size ?: 0) == 0) return

        imageUrls?.clear()
        pptModels?.clear()
        for (i in pptList?.indices!!) {
            pptList?.get(i)?.imgurl?.let { imageUrls?.add(it) }
            val pptInfo = pptList?.get(i)
            val modelPpt = QualifyPlayPptModel()
            modelPpt.imgUrl = pptInfo?.imgurl
            pptModels?.add(modelPpt)
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            if (bannerAdapter==null){
                bannerAdapter = ImagePagerAdapter(ptpViewWidth, pptViewHeight, object : ItemClickListener {
                    override fun onItemClick(position: Int, data: Any, view: View) {
                        if (ClickUtils.isFastClick()) {
                            return
                        }
                        // showPicViewer takes a 1-based position and subtracts one, so adding one
                        // here opens the tapped image.
                        showPicViewer(position+1, imageUrls, false, view)
                    }
                }, null)
                findViewById<ViewPager2>(R.id.viewPager).adapter = bannerAdapter
            }
            bannerAdapter?.setData2(pptModels)
            if (isSetCurIndex) {
                findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(currentIndex, false)
            } else {
                findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(findViewById<ViewPager2>(R.id.vp_landscape).currentItem, false)
            }
            findViewById<TextView>(R.id.number)?.text = "${findViewById<ViewPager2>(R.id.viewPager)?.currentItem?.plus(1)}/${pptList?.size}"
            // The limit equals the slide count, so the pager keeps every slide page built rather
            // than recreating pages while the user swipes.
            findViewById<ViewPager2>(R.id.viewPager)?.offscreenPageLimit = pptModels?.size!!
            if (pageChangeListener != null) {
                findViewById<ViewPager2>(R.id.viewPager)?.registerOnPageChangeCallback(pageChangeListener!!)
            }
        } else {
            //横屏
            if (landscapeBannerAdapter==null){
                landscapeBannerAdapter = ImagePagerAdapter(ptpViewWidth, pptViewHeight, object : ItemClickListener {
                    override fun onItemClick(position: Int, data: Any, view: View) {
                       // In landscape a tap on a slide shows or hides the player bars instead of
                       // opening the image viewer.
                       toggleControls()
                    }
                }, null)
                findViewById<ViewPager2>(R.id.vp_landscape).adapter = landscapeBannerAdapter
            }
            landscapeBannerAdapter?.setData2(pptModels)
            if (isSetCurIndex) {
                findViewById<ViewPager2>(R.id.vp_landscape)?.setCurrentItem(currentIndex, false)
            } else {
                findViewById<ViewPager2>(R.id.vp_landscape)?.setCurrentItem(findViewById<ViewPager2>(R.id.viewPager).currentItem, false)
            }
            findViewById<BorderTextView>(R.id.tv_coursedetail_num)?.text = "${findViewById<ViewPager2>(R.id.vp_landscape)?.currentItem?.plus(1)}/${pptList?.size}"
            findViewById<ViewPager2>(R.id.vp_landscape)?.offscreenPageLimit = pptModels?.size!!
            if (pageChangeListener != null) {
                findViewById<ViewPager2>(R.id.vp_landscape)?.registerOnPageChangeCallback(pageChangeListener!!)
            }
        }
    }
    /**
     * 收藏课程
     */

    fun requestCourseCollect() {
        // Sends "course-18" with collectState as the wanted state. The MSG_SPEED reply reads the
        // same field for the icon and toast, so the field has to be changed before this call.
        val json = JSONObject()
        json.put(ApiKeys.KEY_USER_ID, getUserid())
        json.put(ApiKeys.KEY_TYPE, "2")
        json.put(ApiKeys.KEY_COURSE_ID, courseId2)
        // collectState is sent unchanged as the collection flag.
        json.put("iscollection", collectState)
        request("course-18", MSG_SPEED, json.toString())
    }

    private var orientation = Configuration.ORIENTATION_PORTRAIT
    private var isAudio: Boolean = false

    /**
     * Applies a fresh course detail. In order, it updates the VIP expiry tip, fires the player
     * info and listen-list requests, builds or edits the tabs, and sets the share, collect and
     * price parts. It then sets up the player for the course type. It runs inside the try of
     * requestGetData, so an exception here, such as a non-numeric time, stops the rest of the
     * refresh without crashing.
     */
    @Throws(JSONException::class)
    fun refreshDetail() {
        // A top VIP user is treated as having bought the course, so every later check of isbuy in
        // this screen passes.
        if ("Y" == course?.ifTopVip) {
            course?.isbuy = "Y"
        }
        //页面数据刷新，发送更新课程列表信息
        val msg = RefreshEvent2(true, "refreshHistory")
        EventBus.getDefault().post(msg)
        if (course?.ifTestTopVip == true){
            //测试VIP状态下，显示的永远是立即开通，另外还要显示一条过期提示
            iv_topvip?.visibility = View.GONE
            tv_vipexpire_open?.text = "立即开通"
            val vipEndtime = course?.vipFailureTime
            if (StringUtils.isEmptyOrNull(vipEndtime) || vipEndtime == "0") {
                include_topvip_tip?.visibility = View.GONE
            } else {
                //有过期时间
                val time = DateUtil.getTimeDiff(System.currentTimeMillis().toString(), vipEndtime).toMutableList()
                // The expiry is parsed as epoch milliseconds. A non-numeric value throws here and
                // ends the refresh through the caller's catch.
                val endTimeMillis = vipEndtime!!.toLong()
                val endData = Date(endTimeMillis)
                val expireDay: Long = if (time[1] <= 0 && time[2] <= 0 && time[3] <= 0) {
                    time[0]
                } else {
                    time[0] + 1
                }
                // For a test VIP the tip shows only when the end date is still ahead and at most 7
                // days away.
                if(endData.after(Date()) && expireDay in 0..7){
                    //过期时间大于当前时间，且距离过期时间为[0,7]天
                    include_topvip_tip?.visibility = View.VISIBLE
                } else {
                    include_topvip_tip?.visibility = View.GONE
                }
                tv_vipexpire_title?.text = course?.vipExpiringSoonText
                tv_vipexpire_desc?.visibility = View.VISIBLE
                tv_vipexpire_desc?.text = course?.vipExpiringSoonDesc
                iv_vipexpire_close?.visibility = View.GONE
            }
        } else {
            //是否显示TOP VIP图片
            if ("Y" == course?.ifTopVip || "Y" == course?.ifOldVip) {
                iv_topvip?.visibility = View.VISIBLE
                val vipEndtime = course?.vipFailureTime
                if (StringUtils.isEmptyOrNull(vipEndtime) || vipEndtime == "0") {
                    include_topvip_tip?.visibility = View.GONE
                } else {
                    //有过期时间
                    val time = DateUtil.getTimeDiff(System.currentTimeMillis().toString(), vipEndtime).toMutableList()
                    val endTimeMillis = vipEndtime?.toLong()
                    val endData = endTimeMillis?.let { Date(it) }
                    val expireDay: Long = if (time[1] <= 0 && time[2] <= 0 && time[3] <= 0) {
                        time[0]
                    } else {
                        time[0] + 1
                    }
                    // Flag saved under "topVipExpireTip"; true hides the tip in the 31 to 90 day
                    // window.
                    val value = AppCacheStore.getValue<Any>("topVipExpireTip", false)
                    val hasShow = value as Boolean
                    if (endData != null && endData.after(Date())) {
                        // With 0 to 30 days left the tip always shows, with 31 to 90 it shows
                        // unless the flag is set, and beyond 90 the flag is reset to false and the
                        // tip's visibility is left as it was. For example, 45 days with the flag
                        // set hides the tip.
                        if (expireDay in 0..30) {
                            include_topvip_tip?.visibility = View.VISIBLE
                        } else if (expireDay in 0..90){
                            if (hasShow) {
                                include_topvip_tip?.visibility = View.GONE
                            } else {
                                include_topvip_tip?.visibility = View.VISIBLE
                            }
                        } else {
                            //过期时间很久，直接清空本地数据
                            AppCacheStore.putValue("topVipExpireTip", false)
                        }
                    } else {
                        include_topvip_tip?.visibility = View.GONE
                    }
                    //距离过期30天以内不显示关闭按钮
                    tv_vipexpire_title.text = course?.vipExpiringSoonText
                    if (expireDay in 0..30) {
                        iv_vipexpire_close?.visibility = View.GONE
                    } else {
                        iv_vipexpire_close?.visibility = View.VISIBLE
                    }
                }
            } else {
                include_topvip_tip?.visibility = View.GONE
            }
        }
        // Both calls are asynchronous, so applyPlayerInfo and applyLiveInfo run only after this
        // method has finished and the course type branch below has set up the layout.
        requestCourseInfo()
        requestLiveCourse()
        val roomId = course?.courseroomid
        AppCacheStore.saveRoomCourseId(roomId,course?.courseid)
        source = course?.source
        if (firstLoad) {
            firstLoad = false
            //有文稿时默认选中第二个标签
            var currentIndex = 1
            val titles: MutableList<String> = ArrayList()
            if (!StringUtils.isEmptyOrNull(course?.introduceurl)) {
                //显示详情页
                val bundle = Bundle()
                bundle.putString("introduceurl", course?.introduceurl)
                draftFragment?.arguments = bundle
                draftFragment?.let { fragments?.add(it) }
                titles.add("文稿")
            } else {
                currentIndex = 0
            }
            // Tabs are added in the order 文稿, 评论, 课件, each only when its condition holds, so the
            // titles and fragments lists stay aligned.
            if (ApiConfig.isLoggedIn()) {
                val bundle = Bundle()
                bundle.putString("courseid", courseId2)
                bundle.putSerializable("info", course)
                commentFragment?.arguments = bundle
                commentFragment?.let { fragments?.add(it) }
                titles.add("评论")
            }
            val delegroomid = course?.pptlist
            if (null != delegroomid && delegroomid.size > 0) {
                val bundle = Bundle()
                bundle.putSerializable("info", course)
                wareFragment?.arguments = bundle
                wareFragment?.let { fragments?.add(it) }
                titles.add("课件")
            }
            // With no tab at all the indicator is hidden and the header's scroll flags are
            // cleared, so the header no longer collapses.
            if (0 == titles.size) {
                indicator_layout.visibility = View.GONE
                val view = ll_detail_head.layoutParams as AppBarLayout.LayoutParams
                view.scrollFlags = 0
            } else {
                indicator_layout.visibility = View.VISIBLE
                val view = ll_detail_head.layoutParams as AppBarLayout.LayoutParams
                view.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                fragments?.let { pageHelper?.setData(titles, it) }
                val pager = this.viewpager
                pager?.setCurrentItem(currentIndex, false)
            }
        } else {
            // On later loads only the draft and courseware tabs are added or removed; the comment
            // tab stays as it was first built and only gets the new course.
            if (StringUtils.isEmptyOrNull(course?.introduceurl)) {
                //删除文稿
                if (pageHelper?.containsTitle("文稿") as Boolean) {
                    pageHelper?.removeTab("文稿", draftFragment)
                }
            } else {
                //不包含文稿的话，增加文稿
                if (!(pageHelper?.containsTitle("文稿") as Boolean)) {
                    pageHelper?.addTab("文稿", draftFragment)
                }
                draftFragment?.setIntroduceUrl(course?.introduceurl)
            }
            //评论
            if (ApiConfig.isLoggedIn()) {
                commentFragment?.bindCourse(course, courseId2)
            }
            if (course?.pptlist != null && course?.pptlist?.size != 0) {
                //不包含课件的话，增加课件
                if (!(pageHelper?.containsTitle("课件") as Boolean)) {
                    pageHelper?.addTab("课件", wareFragment)
                }
                wareFragment?.bindCourse(course)
            } else {
                //删除课件
                if (pageHelper?.containsTitle("课件") as Boolean) {
                    pageHelper?.removeTab("课件", wareFragment)
                }
            }
        }

        //客服
        this.kefu_layout?.visibility = View.VISIBLE

        //分享
        if (StringUtils.isEmptyOrNull(source) || "out" != source) {
            share_layout?.visibility = View.VISIBLE
        } else {
            //封装后的课程不分享
            AppCacheStore.saveOutCourseId(courseId2)
            share_layout?.visibility = View.GONE
            val params = LinearLayout.LayoutParams(DensityUtil.dp(this@CourseDetailActivity, 45f), DensityUtil.dp(this@CourseDetailActivity, 45f))
            collect_layout?.layoutParams = params
        }
        this.collect_layout?.visibility = View.VISIBLE
        // These two formatted prices feed checkPrice, the price buttons, the 199 threshold on the
        // activity button and the discount dialog.
        price = StringUtils.formatPriceText(course?.courseroomprice)
        vipPrice = StringUtils.formatPriceText(course?.courseroomnowprice)
        collectState = course?.iscollection
        courseRoomId = course?.courseroomid
        tv_course_detail_title?.text = course?.coursetitle
        val votesstring = course?.votes
        // Builds the author line as "name | N票 | count"; when votes are empty the middle part is
        // left out.
        iv_course_detail_name?.text = course?.username + " | " +
                (if (StringUtils.isEmptyOrNull(votesstring)) "" else "${votesstring}票 | ") +
                StringUtils.formatStudyCount(course?.renqi)
        if (StringUtils.isEmptyOrNull(course?.hallstest)) {
            this.suitangxiti_layout?.visibility = View.GONE
        } else {
            this.suitangxiti_layout?.visibility = View.VISIBLE
        }
        if ("Y" == collectState) {
            collect_img?.setImageResource(R.mipmap.zhibo_favourite)
        } else {
            collect_img?.setImageResource(R.mipmap.zhibo_unfavourite)
        }

        //刷新支付布局
        if ("Y" == course?.isbuy) {
            this.common_layout?.visibility = View.GONE
            this.course_free_subscribe_layout?.visibility = View.GONE
            if ("Y" == course?.ifreceive) {
                refreshPriceButtons()
            } else {
                if (ApiConfig.isLoggedIn()) {
                    //显示评论
                    this.comment_layout?.visibility = View.VISIBLE
                }
            }
        } else {
            refreshPriceButtons()
        }

        //刷新分享数据
        playerHelper?.setShareChannel("course", course?.invitationcard)
        playerHelper?.setShareData(course?.sharetitle, course?.sharecontent, course?.shareurl, course?.shareimg)

        //释放当前的课程视频播放器
        if (!isAudio && CJzvd.CURRENT_JZVD is MyCourseJzvd) {
            CJzvd.releaseAllVideos()
        }
        // "newvideo" course: it pauses the audio service, shows the video layout, and shows the
        // audio tab only when the course has an audio URL.
        if ("newvideo" == course?.coursetype) {
            val vipParams = ll_topvip_tip?.layoutParams as ConstraintLayout.LayoutParams
            ll_topvip_tip?.setBackgroundResource(R.drawable.bg_course_topvip_tip)
            //左右下边距都是0
            vipParams.leftMargin = 0
            vipParams.rightMargin = 0
            vipParams.bottomMargin = 0
            PlayStatsReporter.report(this@CourseDetailActivity, "")
            val pid = AppCacheStore.getPlayingId()
            if (PlayService.isPlaying(pid)) {
                PlayService.pause()
            }
            rl_live_player?.visibility = View.GONE
            video_layout?.visibility = View.VISIBLE
            val url = course?.videourl
            if (StringUtils.isEmptyOrNull(course?.audiourl)) {
                rl_audio?.visibility = View.GONE
            } else {
                audioUrl = course?.audiourl
                rl_audio?.visibility = View.VISIBLE
            }
            // Caches a one-entry message list for this course under "courseid:" plus the id, with
            // the uid "courseid-" plus id plus URL. The media type stored here is "video", unlike
            // the "audio" stored for audio courses.
            val msgs = mutableListOf<ZhiboMessageBean>()
            val msgsBean = ZhiboMessageBean()
            msgsBean.msg = url
            msgsBean.audiotime = course?.audiotime
            msgsBean.msguid = "courseid-$courseId2$url"
            msgsBean.msgtype = "audio"
            msgs.add(msgsBean)
            AppCacheStore.saveCourseExtra("courseid:$courseId2","")
            AppCacheStore.saveMediaType("courseid:$courseId2", "video")
            AppCacheStore.saveMessageList("courseid:$courseId2", JsonParser.serialize(msgs))
            AppCacheStore.saveAudioInfo("courseid:$courseId2", course?.shareimg, course?.coursetitle, course?.courseroomname, StringUtils.formatSecondsColon(course?.audiotime), 0)
            ImageLoader.load(course?.videopic, R.mipmap.zhibo_bg, myCourseJzvd?.findViewById(R.id.my_jz_video_picture) as ImageView?)
            myCourseJzvd?.setCourse(course) { v -> onShareClick(this@CourseDetailActivity, v) }
            if (ApiConfig.isLoggedIn()) {
                myCourseJzvd?.setEvaluate(commentFragment?.getScoreState())
            }
            playMode = "video"
            switchMediaTab(playMode)
            //视频类型直接加载到播放器
            if (!isAudio) {
                PlayService.sendAction(
                    this@CourseDetailActivity,
                    "action_create_channel",
                    Bundle()
                )
                val name = StringUtils.buildFileName(course?.videourl, "video")
                val videoPath = ImageStoreKt.store.getUserDownloadDirectory(this) + name
                // A downloaded copy is played in preference to the network URL. From API 24 on it
                // is exposed through a FileProvider content URI, since file URIs can no longer be
                // shared across apps there.
                if (File(videoPath).exists()) {
                    //本地文件
                    val uri = if (Build.VERSION.SDK_INT >= 24) {
                        FileProvider.getUriForFile(
                            this@CourseDetailActivity,
                            "com.dalronia.saleshelper.FileProvider",
                            File(videoPath)
                        )
                    } else {
                        Uri.fromFile(File(videoPath))
                    }
                    // setPlayMedia is called only when audiotime converts to an Int. A non-numeric
                    // audiotime throws in toInt and ends the refresh through the caller's catch.
                    if (course?.audiotime?.toInt() != null) {
                        myCourseJzvd?.setPlayMedia(
                            type = "video",
                            playUrl = uri.toString(),
                            title = course?.coursetitle,
                            audiotime = course?.audiotime?.toInt()!!,screen = 0)
                    }
                } else {
                    //网络URL
                    if (course?.audiotime?.toInt() != null) {
                        myCourseJzvd?.setPlayMedia(
                            type = "video",
                            playUrl = course?.videourl,
                            title = course?.coursetitle,
                            audiotime = course?.audiotime?.toInt()!!,screen = 0)
                    }
                }
                // Once the Bluetooth permission is granted the video is paused; a refusal is only
                // logged.
                PermissionHelper.requester.requestBluetooth(this@CourseDetailActivity, object : PermissionCallback2 {
                    override fun onResult(granted: Boolean) {
                        if (granted) {
                            myCourseJzvd?.pauseVideo()
                        } else {
                            LogUtil.i("请允许蓝牙权限或关闭蓝牙")
                        }
                    }
                })
            } else {
                // When the audio flag is set, the flag is cleared and the video is loaded at the
                // player's current screen mode, then paused.
                isAudio = false
                if (course?.audiotime?.toInt() != null) {
                    myCourseJzvd?.setPlayMedia(type="video",
                        playUrl = course?.videourl,
                        title = course?.coursetitle,
                        audiotime = course?.audiotime?.toInt()!!,
                        screen = myCourseJzvd?.screen!!)
                }
                myCourseJzvd?.pauseVideo()
            }
        } else {
            // "video" course: it pauses any playing audio, and both the audio player and the video
            // layout are hidden.
            if ("video" == course?.coursetype) {
                //如果当前在播放音频直播，切换到直播课的时候，设置为暂停
                isAudio = false
                if (PlayService.isPlaying(AppCacheStore.getPlayingId())) {
                    PlayService.pause()
                }
                rl_live_player?.visibility = View.GONE
                video_layout?.visibility = View.GONE
            } else {
                //停止播放
                PlayService.stopService(this@CourseDetailActivity)
                //音频或者多媒体课程
                val vipParams = ll_topvip_tip?.layoutParams as ConstraintLayout.LayoutParams
                ll_topvip_tip?.setBackgroundResource(R.drawable.bg_course_topvip_tip_full)
                //左右下边距都是15
                vipParams.leftMargin = DensityUtil.dp(this, 15f)
                vipParams.rightMargin = DensityUtil.dp(this, 15f)
                vipParams.bottomMargin = DensityUtil.dp(this, 15f)
                AppCacheStore.saveMediaType("courseid:$courseId2", "audio")
                this@CourseDetailActivity.isAudio = false
                this@CourseDetailActivity.video_layout?.visibility = View.GONE
                rl_live_player?.visibility = View.VISIBLE
                title_tv?.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
                title_tv?.setTextColor(ContextCompat.getColor(this,R.color.light_black))
                // The title and button show "播放中" only when this course is both the cached playing
                // id and marked playing.
                if ("courseid:$courseId2" == AppCacheStore.getPlayingId() && AppCacheStore.isPlaying("courseid:$courseId2")) {
                    zhibo_play?.setImageResource(R.mipmap.zhibo_stop)
                    title_tv.text = "播放中"
                    val drawable = ContextCompat.getDrawable(this,R.mipmap.zhibo_stop1)
                    drawable?.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
                    title_tv.setCompoundDrawables(drawable,null,null,null)
                    title_tv.compoundDrawablePadding = DensityUtil.dp(this, 5f)
                } else {
                    zhibo_play?.setImageResource(R.mipmap.zhibo_play)
                    title_tv.text = "已暂停"
                    val drawable = ContextCompat.getDrawable(this,R.mipmap.zhibo_play1)
                    drawable?.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
                    title_tv.setCompoundDrawables(drawable,null,null,null)
                    title_tv.compoundDrawablePadding = DensityUtil.dp(this, 5f)
                }
                // On a reload playerInfo is already known, so it is applied here. On the first
                // load it is still null, and the "course-06" reply applies it instead.
                playerInfo?.let { applyPlayerInfo() }
            }
        }
    }

    /**
     * Rebuilds the slide state from playerInfo, restores the saved slide, updates progress from
     * the cache, refills the pager, then starts audio and refreshes the navigation icons. A top
     * VIP user has alllisten forced to "Y", so every slide counts as free.
     */
    fun applyPlayerInfo() {
        if ("Y" == course?.ifTopVip) playerInfo?.alllisten = "Y"
        //读取记录的播放位置
        currentIndex = AppCacheStore.getLivePosition("courseid:$courseId2")
        //数据初始化
        val showType = playerInfo?.showtype
        pptList?.clear()
        imageUrls?.clear()
        if ("ppt" == showType) {
            if (playerInfo?.pptlist != null && playerInfo?.pptlist?.size != 0) {
                //没有记录的位置时，非全部可听则取第一个免费的ppt
                if (currentIndex == -1) {
                    for (i in playerInfo?.pptlist?.indices!!) {
                        if ("N".equals(playerInfo?.alllisten, true)) {
                            if ("Y".equals(playerInfo?.pptlist?.get(i)?.isfree, true)) {
                                currentIndex = i
                                break
                            }
                        } else {
                            currentIndex = 0
                            break
                        }
                    }
                    if (currentIndex == -1) currentIndex = 0
                }
                findViewById<TextView>(R.id.number)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.number)?.setTextColor(Color.WHITE)
                pptList?.addAll(playerInfo?.pptlist!!)
                // A saved index past the end, for example from a longer earlier slide list, falls
                // back to the first slide.
                if (currentIndex > pptList?.size!! - 1) currentIndex = 0
                findViewById<RecyclerView>(R.id.tab_recyclerView)?.visibility = View.VISIBLE
                totalTime = StringUtils.formatSecondsColon(pptList?.get(currentIndex)?.audiotime)
                val progress = AppCacheStore.getAudioProgress("courseid:$courseId2", trainId)
                val courseListenTime = AppCacheStore.getAudioListenTime("courseid:$courseId2", trainId)
                // Converts the cached progress in milliseconds to seconds, divides by the slide
                // length and scales to 0–1000, the range the seek listeners read back. For
                // example, 90 000 ms of a 300-second slide gives 300.
                val pn = Math.round(progress / 1000.0f).toFloat()
                val sk = pn / pptList?.get(currentIndex)?.audiotime?.toFloat()!! * 1000
                findViewById<SeekBar>(R.id.seekbar)?.progress = sk.toInt()
                findViewById<SeekBar>(R.id.seekbar_coursedetail_progress)?.progress = sk.toInt()
                findViewById<SeekBar>(R.id.seekbar)?.thumb = playerCallback?.buildRoundRect(StringUtils.formatSecondsColon(courseListenTime.toString()) + " / " + totalTime, Color.parseColor("#828282"), 50)
                findViewById<TextView>(R.id.iv_coursedetail_time)?.text = StringUtils.formatSecondsColon(courseListenTime.toString()) + " / " + totalTime
                pptAdapter?.updateData(pptList, currentIndex, playerInfo?.alllisten)
            } else {
                currentIndex = 0
                findViewById<SeekBar>(R.id.seekbar)?.progress = 0
                findViewById<SeekBar>(R.id.seekbar_coursedetail_progress)?.progress = 0
                findViewById<SeekBar>(R.id.seekbar)?.thumb = playerCallback?.buildRoundRect("00:00 / 00:00", Color.parseColor("#828282"), 50)
                findViewById<TextView>(R.id.iv_coursedetail_time)?.text = "00:00 / 00:00"
            }
        }else{
            // A single-track player gets one synthetic slide marked free, so the pager and the
            // play code handle it like a one-slide PPT.
            findViewById<TextView>(R.id.number)?.visibility=View.GONE
            findViewById<RecyclerView>(R.id.tab_recyclerView)?.visibility=View.GONE
            //为了播放一样，把单图数据转成ppt列表的格式
            val info = CoursePPTInfo()
            info.audioid = ""
            info.audiotime = playerInfo?.voicelength
            info.audiourl = playerInfo?.audiourl
            info.imgurl = playerInfo?.courseroomimg
            info.isfree = "Y"
            pptList?.add(info)
            totalTime = StringUtils.formatSecondsColon(playerInfo?.voicelength)
            val courseListenTime = AppCacheStore.getAudioListenTime("courseid:$courseId2", trainId)
            val progress = AppCacheStore.getAudioProgress("courseid:$courseId2", trainId)
            val pn = Math.round(progress / 1000.0f).toFloat()
            val sk = pn / playerInfo?.voicelength!!.toFloat() * 1000
            findViewById<SeekBar>(R.id.seekbar)?.progress = sk.toInt()
            findViewById<SeekBar>(R.id.seekbar_coursedetail_progress)?.progress = sk.toInt()
            findViewById<SeekBar>(R.id.seekbar)?.thumb = playerCallback?.buildRoundRect(StringUtils.formatSecondsColon(courseListenTime.toString()) + " / " + totalTime, Color.parseColor("#828282"), 50)
            findViewById<TextView>(R.id.iv_coursedetail_time)?.text = StringUtils.formatSecondsColon(courseListenTime.toString()) + " / " + totalTime
        }
        //播放器的设置
        if (orientation== Configuration.ORIENTATION_PORTRAIT){//竖屏
            // Portrait slides use the screen width minus 30dp, with a height of 0.56 of that
            // width. At density 3 on a 1080 px screen that is 990 by 554 px.
            val targetWidth = DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this@CourseDetailActivity, 30f)
            setupPptPager(true,targetWidth,(targetWidth * 0.56).toInt())
        }else{
            // Landscape passes the screen height as width and the screen width as height to
            // setupPptPager.
            val sw = DensityUtil.getScreenHeight(this)
            val sh = DensityUtil.getScreenWidth(this)
            setupPptPager(true,sw,sh)
        }
        //播放语音
        playAudio()
        resetPlayerState()
    }

    /**
     * Caches the listen list as JSON, or an empty string when there is none, then refreshes the
     * previous and next icons, which depend on that list.
     */
    fun applyLiveInfo() {
        val listenlist: List<BuyInfo>? = liveInfo?.listenlist
        if (listenlist == null || listenlist.size == 0) {
            AppCacheStore.saveZhuanquLists("")
        } else {
            val buyList = JsonParser.toJson(listenlist)
            AppCacheStore.saveZhuanquLists(buyList)
        }
        resetPlayerState()
    }

    /**
     * 0 shows the content and the bottom bar; 1 and 3 switch the state view and hide the bottom
     * bar. Any other code leaves both unchanged. initData uses 3 before loading, and failures use
     * 1.
     */
    fun setRoomViewState(code: Int) {
        when (code) {
            0->{
                findViewById<MultiStateView>(R.id.multiStateView_room)?.setViewState(0)
                findViewById<LinearLayout>(R.id.ll_room_detail_bottom)?.visibility=View.VISIBLE
            }
            1->{
                findViewById<MultiStateView>(R.id.multiStateView_room)?.setViewState(1)
                findViewById<LinearLayout>(R.id.ll_room_detail_bottom)?.visibility=View.GONE
            }
            3->{
                findViewById<MultiStateView>(R.id.multiStateView_room)?.setViewState(3)
                findViewById<LinearLayout>(R.id.ll_room_detail_bottom)?.visibility=View.GONE
            }
        }
    }

    /**
     * 刷新价格按钮
     */
    @SuppressLint("SetTextI18n")
    fun refreshPriceButtons(){
        (findViewById<BorderTextView>(R.id.tv_room_detail_active)?.layoutParams as LinearLayout.LayoutParams).leftMargin = DensityUtil.dp2px(this,8.0f)
        findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.common_layout)?.visibility = View.GONE
        if("Y" == course?.onlyForTopVip){
            findViewById<BorderTextView>(R.id.tv_room_detail_price)?.text = "直接免费学"
            if("Y" == course?.ifTopVip){
                if(ApiConfig.isCommentEnabled()){
                    findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.common_layout)?.visibility = View.GONE
            }else{
                findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.common_layout)?.visibility = View.VISIBLE

                // During an activity the left price button is hidden, and the right button shows
                // the activity text.
                if("Y" == course?.ifActivity){
                    findViewById<BorderTextView>(R.id.tv_room_detail_price)?.visibility = View.GONE
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setBackgroundResource(R.drawable.bg_btn_course_topvip2)
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.text = course?.activityText
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setTextColor(Color.parseColor("#ffffff"))
                }else{
                    if("Y" == course?.ifinviteactivity){
                        findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setBackgroundResource(R.drawable.bg_topvip_tipactivity)
                        findViewById<BorderTextView>(R.id.tv_room_detail_price)?.text = course?.inviteactivitytext
                        findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setTextColor(Color.parseColor("#ffffff"))

                        findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setBackgroundResource(R.drawable.bg_btn_course_topvip2)
                        findViewById<BorderTextView>(R.id.tv_room_detail_active)?.text = "立即开通"
                        findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setTextColor(Color.parseColor("#ffffff"))

                    }else{
                        // The trial offer reads "¥" plus the trial price plus the fixed suffix.
                        // The tv_vip_coursedetail_price click compares the button text with the
                        // same text.
                        if("Y" == course?.ifCanTestTopVip){
                            val freeInfo = "¥" + StringUtils.formatPriceNumber(course?.experienceTopVipPrice) + "全场课程免费学"
                            findViewById<BorderTextView>(R.id.tv_room_detail_price)?.text = freeInfo
                            findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setTextColor(Color.parseColor("#954b25"))
                            findViewById<BorderTextView>(R.id.tv_room_detail_price)?.visibility = View.VISIBLE
                            findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setBackgroundResource(R.drawable.bg_btn_course_topvip_free)
                        }else{
                            findViewById<BorderTextView>(R.id.tv_room_detail_price)?.visibility = View.GONE
                        }
                    }

                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setBackgroundResource(R.drawable.bg_btn_course_topvip2)
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.text = "直接免费学"
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setTextColor(Color.parseColor("#ffffff"))

                }
            }
        }else{
            // checkPrice is true when either formatted price is above zero; otherwise the course
            // counts as free.
            if(checkPrice()){
                findViewById<LinearLayout>(R.id.course_free_subscribe_layout)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.common_layout)?.visibility = View.VISIBLE
                if("Y" == course?.ifActivity){
                    findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setBackgroundResource(R.drawable.bg_btn_course_topvip)
                    findViewById<BorderTextView>(R.id.tv_room_detail_price)?.text = "直接免费学"
                } else if("Y" == course?.ifCanTestTopVip){
                    val freeInfo = "¥" + StringUtils.formatPriceNumber(course?.experienceTopVipPrice) + "全场课程免费学"
                    findViewById<BorderTextView>(R.id.tv_room_detail_price)?.text = freeInfo
                    findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setBackgroundResource(R.drawable.bg_btn_course_topvip_free)
                }else{
                    findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setBackgroundResource(R.drawable.bg_btn_course_topvip)
                    findViewById<BorderTextView>(R.id.tv_room_detail_price)?.text = "直接免费学"

                }

                findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setTextColor(Color.parseColor("#954b25"))

                findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setTextColor(Color.parseColor("#ffffff"))
                findViewById<BorderTextView>(R.id.tv_room_detail_active)?.visibility = View.VISIBLE

                // With no VIP price the button offers the subscription at the formatted now price.
                // A VIP price of "0" shows "VIP免费", and any other value shows it as the VIP price.
                // A non-numeric VIP price throws in toFloat.
                if(StringUtils.isEmpty(course?.vipPrice)){
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setBackgroundResource(R.drawable.bg_btn_course_normal)
                    findViewById<BorderTextView>(R.id.tv_room_detail_active)?.text = "订阅：" + StringUtils.formatPrice(vipPrice)
                }else{
                    if(0.0f == course?.vipPrice?.toFloat()){
                        findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setBackgroundResource(R.drawable.bg_btn_course_vip)
                        findViewById<BorderTextView>(R.id.tv_room_detail_active)?.text = "VIP免费"
                    }else{
                        findViewById<BorderTextView>(R.id.tv_room_detail_active)?.setBackgroundResource(R.drawable.bg_btn_course_vip)
                        findViewById<BorderTextView>(R.id.tv_room_detail_active)?.text = "VIP价：" + StringUtils.formatPrice(course?.vipPrice)
                    }
                }
            }else {
                findViewById<LinearLayout>(R.id.course_free_subscribe_layout)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.common_layout)?.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.GONE
            }
        }
    }

    /** 更新上一张/下一张按钮 */
    fun updateNavButtons() {
        // 0 is matched first, so a single-slide list takes the first branch. On the first slide,
        // previous is enabled only when an earlier lesson exists. On the last slide, next is
        // disabled only when this is also the last lesson in the listen list.
        when (currentIndex) {
            0 -> {
                val i = findListenIndex()
                if (i > 0) {
                    findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg1)
                } else {
                    findViewById<ImageView>(R.id.zhibo_up)
                        ?.setImageResource(R.mipmap.zhibo_bofangqi_syg)
                }
                findViewById<ImageView>(R.id.zhibo_next)
                    ?.setImageResource(R.mipmap.zhibo_bofangqi_xyg1)
            }

            pptList?.size?.minus(1) -> {
                findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg1)
                val isFinished =
                    liveInfo?.listenlist?.let { findListenIndex() == it.size - 1 } ?: false
                if (isFinished)
                    findViewById<ImageView>(R.id.zhibo_next)
                        ?.setImageResource(R.mipmap.zhibo_bofangqi_xyg)
                else
                    findViewById<ImageView>(R.id.zhibo_next)
                        ?.setImageResource(R.mipmap.zhibo_bofangqi_xyg1)
            }

            else -> {
                findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg1)
                findViewById<ImageView>(R.id.zhibo_next)
                    ?.setImageResource(R.mipmap.zhibo_bofangqi_xyg1)
            }
        }
    }

    /////////////////////////////////////////播放器////////////////////////////////////////
    @SuppressLint("SetTextI18n")
    fun switchMediaTab(mode: String) {
        // Only stores the mode and restyles the two tabs; the callers load the matching media
        // themselves.
        playMode = mode
        if ("video" == mode) {
            findViewById<TextView>(R.id.tv_video)?.apply {
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColor(this@CourseDetailActivity, R.color.defaultText))
            }
            findViewById<View>(R.id.divide_video)?.visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_audio)?.apply {
                typeface = Typeface.DEFAULT
                setTextColor(ContextCompat.getColor(this@CourseDetailActivity, R.color.light_black))
            }
            findViewById<View>(R.id.divide_audio)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_video)?.apply {
                typeface = Typeface.DEFAULT
                setTextColor(ContextCompat.getColor(this@CourseDetailActivity, R.color.light_black))
            }
            findViewById<View>(R.id.divide_video)?.visibility = View.GONE

            findViewById<TextView>(R.id.tv_audio)?.apply {
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColor(this@CourseDetailActivity, R.color.defaultText))
            }
            findViewById<View>(R.id.divide_audio)?.visibility = View.VISIBLE
        }
    }

    /** 启动/重置 5 秒隐藏计时器 */
    fun scheduleHideControls() {
        // The old timer is cancelled first so only one hide is pending. A fresh Timer is created
        // each time because a cancelled java.util.Timer cannot schedule again. The task runs on
        // the timer's thread, so the view changes go through runOnUiThread.
        stopTimer()
        autoScrollTimer = Timer()
        autoScrollTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.speedLayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_coursedetail_top).visibility = View.GONE
                }
            }
        }
        autoScrollTimer?.schedule(autoScrollTask, 5000)
    }

    /**
     * Restarts the hide timer on every tap. With the speed panel open it closes the panel and
     * shows both bars. Otherwise it flips the top and bottom bars one by one, refreshing the
     * "HH:mm" clock whenever a bar is shown.
     */
    fun toggleControls() {
        scheduleHideControls()
        if (findViewById<LinearLayout>(R.id.speedLayout).visibility == View.VISIBLE) {
            //当前速度选择界面显示
            findViewById<LinearLayout>(R.id.speedLayout).visibility = View.GONE
            findViewById<TextView>(R.id.tv_coursedetail_time).text =
                SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
            findViewById<ConstraintLayout>(R.id.cl_coursedetail_top).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility = View.VISIBLE
        } else {
            if (findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility == View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_coursedetail_time).text =
                    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
                findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom).visibility = View.VISIBLE
            }
            if (findViewById<ConstraintLayout>(R.id.cl_coursedetail_top).visibility == View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.cl_coursedetail_top).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_coursedetail_time).text =
                    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
                findViewById<ConstraintLayout>(R.id.cl_coursedetail_top).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds the playlist for PlayService and starts it when allowed. In "ppt" mode every slide
     * becomes one entry, each slide length is cached under its URL, the total is summed, and
     * audioUrl becomes the current slide's audio. A single track becomes one entry. Every
     * exception inside, from a missing length to a bad URL, is caught and logged.
     */
    fun playAudio() {
        if (playerInfo == null) return
        try {
            // 播放
            val audios = ArrayList<ZhiboMessageBean>()
            var time = 0
            if ("ppt" == playerInfo?.showtype) {
                val list = playerInfo?.pptlist
                if (list.isNullOrEmpty()) return
                for (i in list.indices) {
                    if (currentIndex == i) {
                        audioUrl = list[i].audiourl
                    }
                    list[i].audiotime?.let {
                        AppCacheStore.saveLiveIntByKey(
                            list[i].audiourl,
                            it.toInt()
                        )
                    }
                    // A slide with no audiotime makes this cast throw, and the catch below stops
                    // the whole playlist build.
                    time += list[i].audiotime?.toInt() as Int
                    val url = list[i].audiourl
                    // Takes the text between the first "/" and the first "." of the URL, so
                    // "audio/abc.mp3" gives "abc". A "." before the first "/" makes substring
                    // throw, which the catch below logs.
                    val fileName = url?.substring(url.indexOf("/") + 1, url.indexOf("."))
                    val bean = ZhiboMessageBean()
                    bean.msg = list[i].audiourl
                    bean.audiotime = list[i].audiotime
                    bean.msguid = "courseid-$courseId2$fileName"
                    bean.msgtype = "audio"
                    bean.audioid = list[i].audioid
                    bean.listentime = list[i].listentime
                    bean.alllisten = playerInfo?.alllisten
                    bean.isfree = list[i].isfree
                    audios.add(bean)
                }
            } else {
                audioUrl = playerInfo?.audiourl
                time = playerInfo?.voicelength?.toInt() as Int
                AppCacheStore.saveLiveIntByKey(audioUrl, time)
                val fileName = audioUrl?.substring(audioUrl!!.indexOf("/") + 1, audioUrl!!.indexOf("."))
                val bean = ZhiboMessageBean()
                bean.msg = audioUrl
                bean.audiotime = playerInfo?.voicelength
                bean.msguid = "courseid-$courseId2$fileName"
                bean.msgtype = "audio"
                audios.add(bean)
            }
            // Nothing playable: the progress UI is reset to zero, a toast is shown and nothing is
            // cached or started.
            if (StringUtils.isEmptyOrNull(audioUrl) || time == 0) {
                findViewById<SeekBar>(R.id.seekbar)?.progress = 0
                findViewById<SeekBar>(R.id.seekbar_coursedetail_progress)?.progress = 0
                val bkg = playerCallback?.buildRoundRect(
                    "00:00 / 00:00",
                    Color.parseColor("#828282"), 50
                )
                findViewById<SeekBar>(R.id.seekbar)?.thumb = bkg
                findViewById<TextView>(R.id.iv_coursedetail_time)?.text = "00:00 / 00:00"
                ToastUtils.show("暂无可播放语音")
                return
            } else {
                // The cache gets the current name, the playlist, a start position of 0 and a
                // summary with the summed length, and PlayService reads these by the same
                // "courseid:" key.
                AppCacheStore.saveCurrAudioName("courseid:$courseId2", audioUrl)
                AppCacheStore.saveLiveDataContent("courseid:$courseId2", JsonParser.toJson(audios))
                AppCacheStore.saveAudioPosition("courseid:$courseId2", 0, trainId)
                AppCacheStore.saveLiveBean(
                    "courseid:$courseId2",
                    playerInfo?.roompic,
                    playerInfo?.title,
                    playerInfo?.courseroomname,
                    StringUtils.formatSecondsColon(time.toString()),
                    0
                )
                if ("ppt" == playerInfo?.showtype) {
                    // && binds before ||, so the service starts when play is forced, or when the
                    // course is neither playing nor paused, or, in "ppt" mode only, when a slide
                    // was just chosen. A course that is already playing is not restarted by a
                    // plain refresh.
                    if (forcePlay || !AppCacheStore.isAudioPlaying("courseid:$courseId2") && !AppCacheStore.isPaused(
                            "courseid:$courseId2"
                        ) || isNewTab
                    ) {
                        requestBluetoothThenPlay("action_start", createPlayArguments())
                    }
                } else if (forcePlay || !AppCacheStore.isAudioPlaying("courseid:$courseId2") && !AppCacheStore.isPaused(
                        "courseid:$courseId2"
                    )
                ) {
                    requestBluetoothThenPlay("action_start", createPlayArguments())
                }
            }
        } catch (e: Exception) {
            Logger.e("PlayError", e.message)
        }
    }

    /**
     * Only for "newvideo": when handleBack returns true nothing else happens; otherwise startPlay
     * is called on the video view.
     */
    fun checkNewVideo(){
        if ("newvideo" == course?.coursetype) {
            if (findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.handleBack() as Boolean) {
                return
            }
            findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.startPlay()
        }
    }
    private var memberId: String? = null
    private var appBarListener: AppBarOffsetListener? = null

    /**
     * Reads the course id and train data, handles the login redirect, sizes the player and
     * landscape views, wires every click and seek listener, and builds the speed list and the tab
     * pager. The fragments and pageHelper made here are what refreshDetail later fills.
     */
    override fun init() {
        if (null != intent
            && Intent.ACTION_VIEW == intent.action && !isEmptyOrNull(intent.dataString)
        ) {
            val uri = Uri.parse(intent.dataString)
            if (null != uri) {
                courseId = uri.getQueryParameter(IntentKeys.COURSE_ID)
            }
        }
        // A course id from a deep link takes priority over the COURSE_ID extra.
        courseId2 = if (isEmptyOrNull(courseId)) intent?.getStringExtra(IntentKeys.COURSE_ID) else courseId
        // Without a user id the course id goes to TransitionActivity in LoginData, and this screen
        // finishes before any view is set up.
        if (isEmptyOrNull(userid)) {
            val loginData = LoginData()
            loginData.toNext = "coursedetail"
            loginData.courseid = courseId2
            startActivity<TransitionActivity>(
                "loginData" to loginData
            )
            finish()
            return
        }
        val currentActivity = ActivityCacheHelper.getInstance().currentActivity()
        // Finishes the activity the cache helper reports as current when it is a
        // CourseDetailActivity.
        if (currentActivity != null
            && currentActivity::class == CourseDetailActivity::class
        ) {
            ActivityCacheHelper.getInstance().finishActivity(currentActivity)
        }

        playerHelper = ShareDialog(this, -1, this)

        intent?.getParcelableExtra<TeamTrainBean>("trainbean").also {
            trainBean = it
        }
        if (null != trainBean) {
            trainId = trainBean?.getTrainid()
            memberId = trainBean?.getMemberid()
            AppCacheStore.saveTrainId(courseId2, trainId)
            AppCacheStore.saveUserTeamTrainInfo(trainBean)
        } else {
            AppCacheStore.saveTrainId(courseId2, "")
            AppCacheStore.saveUserTeamTrainInfo(null)
        }

        findViewById<RelativeLayout>(R.id.head_layout)?.setBackgroundColor(ContextCompat.getColor(this, com.dalronia.saleshelper.R.color.white))
        findViewById<View>(R.id.topline)?.setVisibility(GONE)

        // Registered here and unregistered in onDestroy; the @Subscribe methods below receive
        // events only in between.
        EventBus.getDefault().register(this)

        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation)
        ViewUtils.initStateView(findViewById<MultiStateView>(R.id.multiStateView_room), this)
        // 设置播放器高度
        val playerHeight = (DensityUtil.screenWidth(this) * 0.613).toInt()
        (findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.layoutParams as LinearLayout.LayoutParams).height =
            playerHeight

        // The top slide area uses the same size rule as the portrait pager: screen width minus
        // 30dp, 0.56 of that high, with 15dp on each side.
        val maxWidth = DensityUtil.screenWidth(this) - DensityUtil.dpToPx(this, 30f)
        val topLayoutParams = LinearLayout.LayoutParams(maxWidth, (maxWidth * 0.56).toInt())
        topLayoutParams.leftMargin = DensityUtil.dpToPx(this, 15f)
        topLayoutParams.rightMargin = DensityUtil.dpToPx(this, 15f)
        findViewById<RelativeLayout>(R.id.topImageLayout)?.layoutParams = topLayoutParams

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        jzvdListener = CJzvd.VideoStateListener()
        playerCallback = SpeedCallbackHolder.builder().beginConfig().fontSize( DensityUtil.dpToPx(this, 17f))
            .width(DensityUtil.dpToPx(this, 60f)).useFont(Typeface.DEFAULT).endConfig()
        findViewById<SeekBar>(R.id.seekbar)?.setThumb(playerCallback?.buildRoundRect("00:00 / 00:00", Color.parseColor("#828282"),50))
        findViewById<TextView>(R.id.iv_coursedetail_time)?.text = "00:00 / 00:00"

        pptAdapter = CourseDetailPPTAdapter(this, this)
        findViewById<RecyclerView>(R.id.tab_recyclerView)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.bottom = DensityUtil.dpToPx(this@CourseDetailActivity, 15f)
            }
        })
        RecyclerViewBinder.bindList(this, findViewById(R.id.tab_recyclerView), pptAdapter, 6)
        appBarListener = AppBarOffsetListener()
        findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(appBarListener)
        findViewById<AppBarLayout>(R.id.appbar).post { setupAppBarDrag(this) }
        findViewById<StarBarView>(R.id.sv_course_starQuickView)?.setIntegerMark(true)
        findViewById<StarBarView>(R.id.sv_course_starQuickView)?.setIsTouch(true)

        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<BorderTextView>(R.id.tv_room_detail_price)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.comment_layout)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.suitangxiti)?.setOnClickListener(this)
        findViewById<TextView>(R.id.zhibo_list)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.zhibo_up)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.zhibo_play)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.zhibo_next)?.setOnClickListener(this)
        findViewById<TextView>(R.id.wengao)?.setOnClickListener(this)
        findViewById<BorderTextView>(R.id.landCheck)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.back_time)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.forward_time)?.setOnClickListener(this)
        findViewById<TextView>(R.id.course_video_list)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_audio)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_video)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.collect_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.kefu_layout)?.setOnClickListener(this)
        findViewById<TextView>(R.id.title_tv).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.tv_room_detail_active).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.course_free_subscribe).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.bt_course_evaluate).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_course_evaluate_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_portrait).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_play).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_backward).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_forward).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_pre).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coursedetail_next).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_coursedetail_speed).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_image_download).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_vipexpire_close).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.tv_vipexpire_open).setOnClickListener(this)

        (findViewById<ImageView>(R.id.iv_coursedetail_back)?.layoutParams as ConstraintLayout.LayoutParams).leftMargin = getStatusBarHeight()
        (findViewById<BorderTextView>(R.id.tv_coursedetail_num)?.layoutParams as RelativeLayout.LayoutParams).leftMargin = getStatusBarHeight() + DensityUtil.dpToPx(this, 20f)
        (findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom)?.layoutParams as RelativeLayout.LayoutParams).leftMargin = getStatusBarHeight()
        (findViewById<ViewPager2>(R.id.vp_landscape)?.layoutParams as RelativeLayout.LayoutParams).leftMargin = getStatusBarHeight()
        (findViewById<View>(R.id.cl_landscape)?.layoutParams as RelativeLayout.LayoutParams).width = DensityUtil.screenHeight(this) + getStatusBarHeight() + getNavBarHeight()
        (findViewById<View>(R.id.cl_landscape)?.layoutParams as RelativeLayout.LayoutParams).height = DensityUtil.screenWidth(this)

        findViewById<SeekBar>(R.id.seekbar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, boolValue: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                if (isEmptyOrNull(audioUrl)) {
                    return
                }
                sendPlayerAction("action_seek_start", createPlayArguments())
            }

            // Converts the 0–1000 progress back to milliseconds using totalTime. For example,
            // "05:00" is 300 seconds, so progress 250 seeks to 75 000 ms.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (isEmptyOrNull(audioUrl)) {
                    return
                }
                val bundle = createPlayArguments()
                val streams = totalTime.split(":")
                val totalTimes= streams[0].toInt() * 60 + streams[1].toInt()
                val progress = seekBar?.let { it.progress / 1000f * totalTimes * 1000f }?.toLong() as Long
                bundle.putLong("seekprogress", progress)
                sendPlayerAction("action_seek_done", bundle)
            }
        })

        // The landscape progress bar works like the portrait one, but it also stops the hide timer
        // while dragging and restarts it on release.
        findViewById<SeekBar>(R.id.seekbar_coursedetail_progress)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, boolValue: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                if (isEmptyOrNull(audioUrl)) {
                    return
                }
                stopTimer()
                sendPlayerAction("action_seek_start", createPlayArguments())
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (isEmptyOrNull(audioUrl)) {
                    return
                }
                scheduleHideControls()
                val bundle = createPlayArguments()
                val streams = totalTime.split(":")
                val totalTimes= streams[0].toInt() * 60 + streams[1].toInt()
                val progress = seekBar?.let { it.progress / 1000f * totalTimes * 1000f }?.toLong() as Long
                bundle.putLong("seekprogress", progress)
                sendPlayerAction("action_seek_done", bundle)
            }
        })

        pageChangeListener = MyOnPageChangeListener()
        val speedsetting = AppCacheStore.getAudioSpeed()
        // The saved speed restores both the icon and the label; a speed of 1 shows "倍速" instead of
        // a number.
        speedIndex = speedValues.indexOf(speedsetting)
        val drawStart = ContextCompat.getDrawable(this, playbackMultiples[speedIndex])
        drawStart?.setBounds(0, 0, drawStart.minimumWidth, drawStart.minimumHeight)
        findViewById<TextView>(R.id.wengao)?.setCompoundDrawables(null, drawStart, null, null)
        findViewById<TextView>(R.id.wengao)?.setCompoundDrawablePadding(DensityUtil.dpToPx(this, 8f))
        if (speedsetting == 1f) {
            findViewById<TextView>(R.id.iv_coursedetail_speed)?.text = "倍速"
        } else {
            findViewById<TextView>(R.id.iv_coursedetail_speed)?.text = "${speedsetting}X"
        }
        // Only the counter's background is made partly transparent, at 80 of 255; the text keeps
        // full opacity.
        findViewById<TextView>(R.id.number)?.background?.alpha = 80
        // Callback of the landscape speed list. It also marks the chosen row in speedAdapter,
        // which the portrait menu does not need.
        val speedCallback = object : SpeedAdapter.SpeedCallback {
            override fun onBuySelected(id: String, url: String, title: String) {

            }

            override fun onSpeedSelected(po: Int, speed: Float) {
                speedIndex = po
                speedAdapter?.setSpeed(po)
                AppCacheStore.saveAudioSpeed(speed)
                // The drawable is picked from playbackMultiples by speedIndex, as above, so the
                // list must stay in the same order as the adapter positions.
                val drawStart = ContextCompat.getDrawable(this@CourseDetailActivity,playbackMultiples[speedIndex])
                drawStart?.setBounds(0, 0, drawStart.minimumWidth, drawStart.minimumHeight)
                findViewById<TextView>(R.id.wengao)?.setCompoundDrawables(null, drawStart, null, null)
                findViewById<TextView>(R.id.wengao)?.setCompoundDrawablePadding(DensityUtil.dpToPx(this@CourseDetailActivity, 8f))
                if (speed == 1f) {
                    findViewById<TextView>(R.id.iv_coursedetail_speed)?.text = "倍速"
                } else {
                    findViewById<TextView>(R.id.iv_coursedetail_speed)?.text = "${speed}X"
                }
                val bundle = createPlayArguments()
                bundle.putFloat("speed",speed)
                sendPlayerAction("action_speed", bundle)
            }
        }
        speedAdapter = SpeedAdapter(this, speedCallback)
        RecyclerViewBinder.bind(this, findViewById(R.id.speedRecyclerView), speedAdapter)

        // The enter-room button shows only when the helper reports a current activity that is not
        // a CourseRoomDetailActivity.
        if (ActivityCacheHelper.getInstance().currentActivity() != null && ActivityCacheHelper.getInstance().currentActivity().javaClass != CourseRoomDetailActivity::class.java) {
            findViewById<BorderTextView>(R.id.enter_courseroom)?.visibility = VISIBLE
            findViewById<BorderTextView>(R.id.enter_courseroom)?.setOnClickListener(this)
        } else {
            findViewById<BorderTextView>(R.id.enter_courseroom)?.visibility = GONE
        }

        fragments = ArrayList()

        draftFragment = SectionClassDraftFragment()
        commentFragment = SectionClassCommentFragment()
        wareFragment = SectionClassWareFragment()

        findViewById<ScrollIndicatorView>(R.id.indicator_layout).setSplitAuto(true)
        val drawableBar = DrawableScrollBar(this, R.drawable.page_scroll_bar2)
        drawableBar.width = DensityUtil.dpToPx(this, 15f)
        drawableBar.height = DensityUtil.dpToPx(this, 3f)
        findViewById<ScrollIndicatorView>(R.id.indicator_layout).setScrollBar(drawableBar)
        scrollIndicatorBinder = IndicatorController(findViewById<ScrollIndicatorView>(R.id.indicator_layout), findViewById<PointerViewPager>(R.id.viewpager))
        scrollIndicatorBinder?.setTabCount(3)
        findViewById<PointerViewPager>(R.id.viewpager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // The comment bar is shown only for a bought course that was not received, with
                // commenting enabled, and only while the "评论" tab is selected.
                override fun onPageSelected(position: Int) {
                    val item = scrollIndicatorBinder?.getTabProvider()?.getItemView(position)
                    val textView = item?.findViewById(R.id.tv_tab) as TextView?
                    val title = textView?.text?.toString()
                    if ("Y" == course?.isbuy){
                        if("Y" == course?.ifreceive){
                            findViewById<RelativeLayout>(R.id.comment_layout).visibility = GONE
                        }else{
                            if (ApiConfig.isCommentEnabled() && "评论" == title) {
                                findViewById<RelativeLayout>(R.id.comment_layout).visibility = VISIBLE
                            } else {
                                findViewById<RelativeLayout>(R.id.comment_layout).visibility = GONE
                            }
                        }

                    }else{
                        findViewById<RelativeLayout>(R.id.comment_layout).visibility = GONE
                    }
                }
            }
        )
        scrollIndicatorBinder?.setOnTransitionListener {
                view, index, selectPos -> updateTabStyle(this, view, index, selectPos)
        }
        pageHelper = TabPagerAdapter(supportFragmentManager, this, 1.2f)
        scrollIndicatorBinder?.setAdapter(pageHelper)
    }

    /**
     * Shows state 3 until the "course-02" reply arrives, which then switches to content or error.
     */
    override fun initData() {
        setRoomViewState(3)
        requestCourseDetail()
    }

    /**
     * PlayService callbacks are filtered to this course's id and ignored before player info
     * exists, while finishing and for "newvideo" courses. Loading shows the spinner and the play
     * icon.
     */
    override fun isLoading(id: String, index: Int, loading: Boolean) {
        super.isLoading(id, index, loading)
        if(id=="courseid:"+courseId2){
            if(playerInfo!=null&&!isFinishing&&!isDestroyed) {
                if("newvideo"!=course?.coursetype) {
                    if (loading) {
                        findViewById<ImageView?>(R.id.zhibo_play)?.setImageResource(R.mipmap.zhibo_play)
                        findViewById<ImageView?>(R.id.zhibo_loading)?.visibility = View.VISIBLE
                        findViewById<ImageView?>(R.id.zhibo_loading)?.startAnimation(loadingAnimation)
                    } else {
                        findViewById<ImageView?>(R.id.zhibo_loading)?.visibility = View.GONE
                        findViewById<ImageView?>(R.id.zhibo_loading)?.clearAnimation()
                    }
                }
            }
        }
    }

    /**
     * Mirrors the play state on both play buttons and the title. A reset additionally zeroes both
     * progress bars and shows "00:00 / " plus totalTime.
     */
    override fun isPlay(id: String, index: Int, playing: Boolean, reset: Boolean) {
        super.isPlay(id, index, playing, reset)
        if(id=="courseid:"+courseId2){
            if(playerInfo!=null&&!isFinishing&&!isDestroyed) {
                if("newvideo"!=course?.coursetype) {
                    if (playing) {
                        findViewById<ImageView?>(R.id.zhibo_play)?.setImageResource(R.mipmap.zhibo_stop)
                        findViewById<ImageView?>(R.id.iv_coursedetail_play)?.setImageResource(R.mipmap.iv_coursedetail_zanting)
                        val drawable: Drawable? = ContextCompat.getDrawable(this, R.mipmap.zhibo_stop1)
                        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.title_tv).setCompoundDrawables(drawable, null, null, null)
                        findViewById<TextView>(R.id.title_tv).compoundDrawablePadding = DensityUtil.dp2px(this, 5f)
                        findViewById<TextView>(R.id.title_tv).text = "播放中"
                    } else {
                        findViewById<ImageView?>(R.id.zhibo_play)?.setImageResource(R.mipmap.zhibo_play)
                        findViewById<ImageView?>(R.id.iv_coursedetail_play)?.setImageResource(R.mipmap.iv_coursedetail_bofang)
                        val drawable: Drawable? = ContextCompat.getDrawable(this, R.mipmap.zhibo_play1)
                        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.title_tv).setCompoundDrawables(drawable, null, null, null)
                        findViewById<TextView>(R.id.title_tv).compoundDrawablePadding = DensityUtil.dp2px(this, 5f)
                        findViewById<TextView>(R.id.title_tv).text = "已暂停"
                    }

                    if(reset){
                        findViewById<ImageView?>(R.id.zhibo_play)?.setImageResource(R.mipmap.zhibo_play)
                        findViewById<ImageView?>(R.id.iv_coursedetail_play)?.setImageResource(R.mipmap.iv_coursedetail_bofang)
                        findViewById<SeekBar?>(R.id.seekbar)?.progress = 0
                        findViewById<SeekBar?>(R.id.seekbar_coursedetail_progress)?.progress = 0
                        findViewById<SeekBar?>(R.id.seekbar)?.thumb = playerCallback?.buildRoundRect("00:00 / " + totalTime, Color.parseColor("#828282"), 50)
                        findViewById<TextView?>(R.id.iv_coursedetail_time)?.text = "00:00 / " + totalTime
                    }
                }
            }
        }
    }

    // Toggles playback: the video view for new-style video courses, otherwise the audio service
    fun notifyOperation() {
        // "video" courses have no player here, so nothing happens for them.
        if("video"==course?.coursetype)return
        if("newvideo"==course?.coursetype){
            findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.togglePlay()
        }else {
            if (PlayService.isPlaying(AppCacheStore.getPlayingId())) {
                PlayService.pause()
            } else if (PlayService.isPaused(AppCacheStore.getPlayingId())) {
                PlayService.resume()
            }
        }
    }

    /**
     * The video back handling runs first, then the helper is told this course is being left, then
     * any open dialog is dismissed before the default back.
     */
    override fun onBackPressed() {
        checkNewVideo()
        ActivityCacheHelper.onLeave(this,courseId)
        if(this.dialog!=null){
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        // One fast-click check guards every button handled below.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (view?.id) {
            // The video player is released before the screen finishes, so playback does not
            // outlive it.
            R.id.leftup_img, R.id.btn_back -> {
                releaseVideo()
                ActivityCacheHelper.remove(this, courseId)
                finish()
            }

            R.id.collect_layout -> {
                collectState = if ("" != collectState) "" else ""
                requestCourseCollect()
            }

            // A new URL dialog replaces the old one each time, and the field keeps it for
            // dismissal later.
            R.id.kefu_layout -> {
                val url = ApiConfig.getSchoolUrl() + ""
                dialog = null
                dialog = InputDialog.getInstance().createUrlDialog(this, url)
                dialog?.show()
            }

            R.id.share_layout -> {
                ServerApi.trackEventWithId(this, "4-12-3", courseRoomId, "")
                playerHelper?.setShareContent(course?.sharetitle, course?.sharecontent, course?.shareurl, course?.shareimg)
                playerHelper?.show()
            }

            R.id.enter_courseroom -> {
                AnkoInternals.internalStartActivity(this, CourseRoomDetailActivity::class.java, arrayOf(PairFactory.of(IntentKeys.COURSE_ROOM_ID, courseRoomId)))
                releaseVideo()
                finish()
            }

            // Sets the dismissed flag and hides the tip, and tells other screens through the
            // "closeTopVipExpire" event.
            R.id.iv_vipexpire_close -> {
                AppSettings.put("topVipExpireTip", true)
                findViewById<View>(R.id.include_topvip_tip)?.visibility = View.GONE
                EventBus.getDefault().post(RefreshEvent2(true, "closeTopVipExpire"))
            }

            R.id.tv_vipexpire_open -> {
                if ("" != course?.ifOldVip && "" != course?.ifActivity) {
                    AnkoInternals.internalStartActivity(this, VipActivity::class.java, arrayOf(PairFactory.of(IntentKeys.COURSE_ROOM_ID, courseRoomId)))
                    return
                }
                val schoolurl = ApiConfig.getSchoolUrl()
                val userid = getUserid()
                val url = "$schoolurl/iweb/topVip?userid=$userid&crid=${course?.courseroomid}"
                AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, arrayOf(PairFactory.of("url", url), PairFactory.of("title", "")))
            }

            // Subscription goes straight to the WeChat order flow in startWechatPay.
            R.id.course_free_subscribe -> {
                startPay()
            }

            R.id.tv_coursedetail_all, R.id.course_video_list, R.id.zhibo_list -> {
                // Opens the lesson list with the current id and train data, using a slide-in
                // transition.
                AnkoInternals.internalStartActivity(this, LiveListenListActivity::class.java, arrayOf(PairFactory.of(IntentKeys.KEY_ID, courseId2), PairFactory.of("trainbean", trainBean)))
                overridePendingTransition(R.anim.activity_open, R.anim.hold)
            }

            R.id.zhibo_up, R.id.iv_coursedetail_pre -> {
                if ("" != playerInfo?.showtype) {
                    if (liveInfo?.listenlist == null) {
                        return
                    }
                    if (liveInfo?.listenlist?.isEmpty() == true) {
                        return
                    }
                    if (findListenIndex() == 0) {
                        ToastUtils.show("暂无上一堂课")
                    } else {
                        // Moving to the previous lesson: a "courseroom" entry pauses any playing
                        // audio and opens LiveCourseActivity. Otherwise courseId2 switches to that
                        // lesson and the detail is reloaded with forcePlay, so the new lesson
                        // starts.
                        var courseuid: String? = liveInfo?.listenlist?.get(findListenIndex() - 1)?.liveuid
                        var filetype = liveInfo?.listenlist?.get(findListenIndex() - 1)?.coursetype
                        if ("audio" != filetype && view?.id == R.id.iv_coursedetail_pre) {
                            ToastUtils.show("已经是第一节")
                        } else if ("courseroom" == filetype) {//跳转到直播室
                            val normal1 = AppSettings.getPlayingUrl()
                            if (PlayService.isPlaying(normal1)) {
                                PlayService.pause()
                            }
                            AnkoInternals.internalStartActivity(this, LiveCourseActivity::class.java, arrayOf(PairFactory.of(IntentKeys.ID, courseuid)))
                        } else {
                            forcePlay = true
                            courseId2 = courseuid
                            requestCourseDetail()
                        }
                    }
                } else {
                    // On the first slide "previous" means the previous lesson, handled as in the
                    // branch above, and the method returns without changing slides.
                    if (currentIndex == 0) {
                        if (liveInfo?.listenlist != null) {
                            if (liveInfo?.listenlist?.isEmpty() == true) {
                            } else {
                                if (findListenIndex() == 0) {
                                    ToastUtils.show("暂无上一堂课")
                                } else {
                                    var courseuid: String? = liveInfo?.listenlist?.get(findListenIndex() - 1)?.liveuid
                                    var filetype = liveInfo?.listenlist?.get(findListenIndex() - 1)?.filetype
                                    if ("audio" != filetype && view?.id == R.id.iv_coursedetail_pre) {
                                        ToastUtils.show("已经是第一节")
                                    } else if ("courseroom" == filetype) {//跳转到直播室
                                        val normal1 = AppSettings.getPlayingUrl()
                                        if (PlayService.isPlaying(normal1)) {
                                            PlayService.pause()
                                        }
                                        AnkoInternals.internalStartActivity(this, LiveCourseActivity::class.java, arrayOf(PairFactory.of(IntentKeys.ID, courseuid)))
                                    } else {
                                        forcePlay = true
                                        courseId2 = courseuid
                                        requestCourseDetail()
                                    }
                                }

                            }
                        }
                        return
                    }
                    AccountUtils.record(this, "")
                    if (pptList == null || pptList?.size == 0) {
                        return
                    }
                    if ("".equals(playerInfo?.alllisten, true) && "".equals(pptList?.get(currentIndex - 1)?.isfree, true)) {
                        showDialog()
                        return
                    }
                    // Steps back one slide, moves both pagers, resets the time shown to the new
                    // slide's length, saves the slide under the course key and plays its audio.
                    currentIndex--
                    isNewTab = true
                    findViewById<TextView>(R.id.number)?.text = "$currentIndex/${pptList?.size}"
                    findViewById<BorderTextView>(R.id.tv_coursedetail_num)?.text = "$currentIndex/${pptList?.size}"
                    findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(currentIndex, false)
                    findViewById<ViewPager2>(R.id.vp_landscape)?.setCurrentItem(currentIndex, false)
                    totalTime = StringUtils.formatSecondsColon(pptList?.get(currentIndex)?.audiotime)
                    val thumb4 = playerCallback?.buildRoundRect("00:00 / $totalTime", Color.parseColor(""), 50)
                    findViewById<SeekBar>(R.id.seekbar)?.setThumb(thumb4)
                    findViewById<TextView>(R.id.iv_coursedetail_time)?.text = "00:00 / $totalTime"
                    pptAdapter?.selectTab(currentIndex)
                    AppSettings.putInt("courseid:$courseId2", currentIndex)
                    playAudio()
                }
                resetPlayerState()
            }

            R.id.videoBack, R.id.ll_coursedetail_back, R.id.class_pause, R.id.zhibo_play, R.id.iv_coursedetail_play, R.id.title_tv -> {
                if (StringUtils.isEmpty(audioUrl)) {
                    ToastUtils.show("暂无可播放语音")
                    return
                }
                // Play and pause both go through "action_pauseorcontinue"; forcePlay and isNewTab
                // are set so a later playAudio starts even though the cache says playing or
                // paused.
                autoPlay = false
                forcePlay = true
                isNewTab = true
                sendPlayerAction("action_pauseorcontinue", createPlayArguments())
            }

            R.id.zhibo_next, R.id.iv_coursedetail_next -> {
                if ("" != playerInfo?.showtype) {
                    if (liveInfo?.listenlist == null) {
                        return
                    }
                    if (liveInfo?.listenlist?.isEmpty() == true) {
                        return
                    }
                    if (findListenIndex() == liveInfo?.listenlist?.size?.minus(1)) {
                        ToastUtils.show("暂无下一堂课")
                    } else {
                        var courseuid: String? = liveInfo?.listenlist?.get(findListenIndex() + 1)?.liveuid
                        var filetype = liveInfo?.listenlist?.get(findListenIndex() + 1)?.filetype
                        if ("audio" != filetype && view?.id == R.id.iv_coursedetail_next) {
                            ToastUtils.show("已经是最后一节")
                        } else if ("courseroom" == filetype) {//跳转到直播室
                            val normal1 = AppSettings.getPlayingUrl()
                            if (PlayService.isPlaying(normal1)) {
                                PlayService.pause()
                            }
                            AnkoInternals.internalStartActivity(this, LiveCourseActivity::class.java, arrayOf(PairFactory.of(IntentKeys.ID, courseuid)))
                        } else {
                            forcePlay = true
                            courseId2 = courseuid
                            requestCourseDetail()
                        }
                    }
                } else {
                    if (pptList == null || pptList?.size == 0) {
                        return
                    }
                    // On the last slide "next" means the next lesson. When this lesson is the last
                    // in the listen list, only a toast is shown.
                    if (pptList != null && currentIndex == pptList!!.size - 1) {
                        if (liveInfo?.listenlist?.size == findListenIndex() + 1) {
                            ToastUtils.show("暂无下一堂课")
                        } else {
                            var courseuid: String? = liveInfo?.listenlist?.get(findListenIndex() + 1)?.liveuid
                            var filetype = liveInfo?.listenlist?.get(findListenIndex() + 1)?.filetype
                            if ("audio" != filetype && view?.id == R.id.iv_coursedetail_next) {
                                ToastUtils.show("已经是最后一节")
                            } else if ("courseroom" == filetype) {//跳转到直播室
                                val normal1 = AppSettings.getPlayingUrl()
                                if (PlayService.isPlaying(normal1)) {
                                    PlayService.pause()
                                }
                                AnkoInternals.internalStartActivity(this, LiveCourseActivity::class.java, arrayOf(PairFactory.of(IntentKeys.ID, courseuid)))
                            } else {
                                forcePlay = true
                                courseId2 = courseuid
                                requestCourseDetail()
                            }
                        }
                        return
                    }
                    AccountUtils.record(this, "")
                    if ("".equals(playerInfo?.alllisten, true) && "".equals(pptList?.get(currentIndex + 1)?.isfree, true)) {
                        showDialog()
                        return
                    }
                    // Steps forward one slide in the same way as the previous branch: both pagers,
                    // length, saved index and audio.
                    currentIndex++
                    isNewTab = true
                    findViewById<TextView>(R.id.number)?.text = "$currentIndex/${pptList?.size}"
                    findViewById<BorderTextView>(R.id.tv_coursedetail_num)?.text = "$currentIndex/${pptList?.size}"
                    findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(currentIndex, false)
                    findViewById<ViewPager2>(R.id.vp_landscape)?.setCurrentItem(currentIndex, false)
                    totalTime = StringUtils.formatSecondsColon(pptList?.get(currentIndex)?.audiotime)
                    val thumb4 = playerCallback?.buildRoundRect("00:00 / $totalTime", Color.parseColor(""), 50)
                    findViewById<SeekBar>(R.id.seekbar)?.setThumb(thumb4)
                    findViewById<TextView>(R.id.iv_coursedetail_time)?.text = "00:00 / $totalTime"
                    pptAdapter?.selectTab(currentIndex)
                    AppSettings.putInt("courseid:$courseId2", currentIndex)
                    playAudio()
                }
                resetPlayerState()
            }

            R.id.wengao -> {
                // Toggles the speed popup. Each opening builds a new popup that starts at the
                // current speedIndex.
                if (speedMenu?.isShowing == true) {
                    speedMenu?.dismiss()
                } else {
                    speedMenu = SpeedMenuPop(R.layout.pop_speed, this, speedIndex, speedValues) { position, speed ->
                        onSpeedSelected(position, speed)
                    }
                    val popView = LayoutInflater.from(this).inflate(R.layout.pop_speed, null)
                    speedMenu?.showAtLocation(popView, Gravity.BOTTOM, 0, 0)
                }
            }

            R.id.suitangxiti -> {
                AnkoInternals.internalStartActivity(this, ClassroomTestActivity::class.java, arrayOf(PairFactory.of(IntentKeys.COURSE_ID, courseId2), PairFactory.of("trainbean", trainBean)))
            }

            R.id.tv_vip_coursedetail_price -> {
                // Which page opens is decided by comparing the price button's current text with
                // the trial label built here.
                val text = "" + StringUtils.formatDecimalFromString(course?.experienceTopVipPrice) + "全场课程免费学"
                if ("" == course?.onlyForTopVip) {
                    if ("" == course?.ifinviteactivity) {
                        AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, arrayOf(PairFactory.of("url", course?.inviteactivityurl), PairFactory.of("title", "")))
                    } else if (text == findViewById<AppCompatTextView>(R.id.tv_room_detail_price)?.text?.toString()) {
                        ServerApi.trackEvent(this, "7-8-5-4")
                        if ("" == course?.ifOldVip) {
                            //跳转到网页
                            val mdlogin = AppSettings.getUserId()
                            val schoolurl = ApiConfig.getSchoolUrl()
                            val url = "$schoolurl/iweb/topVip?type=1&userid=$mdlogin&crid=${courseRoomId}"
                            AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, arrayOf(PairFactory.of("url", url), PairFactory.of("title", "")))
                        } else {
                            AnkoInternals.internalStartActivity(this, VipActivity::class.java, arrayOf(PairFactory.of(IntentKeys.COURSE_ROOM_ID, courseRoomId), PairFactory.of("paytype", "day")))
                        }
                    }
                } else {
                    if (text == findViewById<AppCompatTextView>(R.id.tv_room_detail_price)?.text?.toString()) {
                        ServerApi.trackEvent(this, "7-8-5-4")
                        if ("" == course?.ifOldVip) {
                            //跳转到网页
                            val mdlogin = AppSettings.getUserId()
                            val schoolurl = ApiConfig.getSchoolUrl()
                            val url = "$schoolurl/iweb/topVip?type=1&userid=$mdlogin&crid=${courseRoomId}"
                            AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, arrayOf(PairFactory.of("url", url), PairFactory.of("title", "")))
                        } else {
                            AnkoInternals.internalStartActivity(this, VipActivity::class.java, arrayOf(PairFactory.of(IntentKeys.COURSE_ROOM_ID, courseRoomId), PairFactory.of("paytype", "day")))
                        }
                    } else {
                        ServerApi.trackEvent(this, "7-6-2-9")
                        InputDialog.getInstance().showExperienceDialog(this) { v ->
                            onVipButtonClick(this, v)
                        }
                    }
                }
            }

            R.id.tv_room_detail_active -> {
                if ("" != course?.ifTopVip) {
                    if ("" == course?.onlyForTopVip) {
                        ServerApi.trackEvent(this, "7-6-2-9")
                        if ("" == course?.ifActivity) {
                            val mdlogin = AppSettings.getUserId()
                            val schoolurl = ApiConfig.getSchoolUrl()
                            val url = "$schoolurl/iweb/topVip?userid=$mdlogin&crid=${courseRoomId}"
                            AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, arrayOf(PairFactory.of("url", url), PairFactory.of("title", "")))
                        } else if ("" == course?.ifinviteactivity) {
                            AnkoInternals.internalStartActivity(this, VipActivity::class.java, arrayOf(PairFactory.of(IntentKeys.COURSE_ROOM_ID, courseRoomId)))
                        } else if ("" == course?.ifOldVip) {
                            val mdlogin = AppSettings.getUserId()
                            val schoolurl = ApiConfig.getSchoolUrl()
                            val url = "$schoolurl/iweb/topVip?userid=$mdlogin&crid=${courseRoomId}"
                            AnkoInternals.internalStartActivity(this, BBWebActivity::class.java, arrayOf(PairFactory.of("url", url), PairFactory.of("title", "")))
                        } else {
                            AnkoInternals.internalStartActivity(this, VipActivity::class.java, arrayOf(PairFactory.of(IntentKeys.COURSE_ROOM_ID, courseRoomId)))
                        }
                    } else if (!(price.toFloat() >= 199) && !(vipPrice.toFloat() >= 199)) {
                        showPayDialog(course?.isvip)
                    } else {
                        if (!isFullScreen && ("" == course?.topVipOpened || "" == course?.hasBoughtTopVip)) {
                            isFullScreen = true
                            InputDialog.getInstance().showTakeHandbookDialog(this, course?.ifOldVip, course?.ifActivity, courseRoomId) { v ->
                                onPayButtonClick(v)
                            }
                            return
                        }
                        showPayDialog(course?.isvip)
                    }
                }
            }

            R.id.comment_layout -> {
                commentFragment?.showCommentDialog()
            }

            R.id.class_fullscreen, R.id.landCheck -> {
                // Switches to landscape: the header and system bars are hidden and the orientation
                // field is set before setupPptPager, so the landscape pager is filled and takes
                // the portrait pager's page. The hide timer then starts.
                setHeaderViewGone(false)
                NetworkUtils.hideStatusBar(this)
                NetworkUtils.hideNavigationBar(this)
                orientation = Configuration.ORIENTATION_LANDSCAPE
                setupPptPager(false, DensityUtil.getScreenHeight(this), DensityUtil.getScreenWidth(this))
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                findViewById<View>(R.id.cl_landscape)?.visibility = View.VISIBLE
                val simpleDateFormat = SimpleDateFormat("", Locale.getDefault())
                findViewById<TextView>(R.id.tv_coursedetail_time)?.text = simpleDateFormat.format(Date())
                //定时隐藏控制layout
                scheduleHideControls()
            }

            R.id.iv_coursedetail_back, R.id.iv_coursedetail_portrait -> {
                // Back to portrait: the system bars and header return, the portrait pager takes
                // the landscape page, and the hide timer is cancelled.
                NetworkUtils.showStatusBar(this)
                NetworkUtils.showNavigationBar(this)
                setHeaderViewVisible()
                orientation = Configuration.ORIENTATION_PORTRAIT
                val width = DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 30f)
                setupPptPager(false, width, (width * 0.56).toInt())
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                findViewById<View>(R.id.cl_landscape)?.visibility = View.GONE
                stopTimer()
            }

            R.id.class_speed, R.id.iv_coursedetail_speed -> {
                // The speed panel replaces both bars, and the hide timer stops so the panel stays
                // open until a choice or a tap.
                stopTimer()
                findViewById<ConstraintLayout>(R.id.cl_coursedetail_top)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_coursedetail_bottom)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.speedLayout)?.visibility = View.VISIBLE
                /*打开设置速度的pop*/
                speedAdapter?.setData("speed", speedValues, speedIndex)
            }

            R.id.iv_coursedetail_one, R.id.class_backward, R.id.back_time, R.id.iv_coursedetail_backward -> {
                if (StringUtils.isEmpty(audioUrl)) {
                    ToastUtils.show("暂无可播放语音")
                    return
                }
                // Backward and forward are handled by PlayService; only the bundle with the
                // current slide is sent.
                sendPlayerAction("action_backward", createPlayArguments())
            }

            R.id.iv_coursedetail_three, R.id.class_forward, R.id.forward_time, R.id.iv_coursedetail_forward -> {
                if (StringUtils.isEmpty(audioUrl)) {
                    ToastUtils.show("暂无可播放语音")
                    return
                }
                sendPlayerAction("action_forward", createPlayArguments())
            }

            R.id.rl_video -> {
                // Loads the course video, preferring a downloaded copy, restores the evaluation
                // state for logged-in users and starts playing.
                if ("video" == playMode) {
                    return
                }
                switchMediaTab("video")
                findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.setBackGround("video")
                val videoName = StringUtils.buildFileName(course?.videourl, "video")
                var filePath = store.getUserDownloadDirectory(this) + videoName
                if (File(filePath).exists()) {
                    var uri: Uri? = null
                    uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(this, "com.dalronia.saleshelper.FileProvider", File(filePath))
                    } else {
                        Uri.fromFile(File(filePath))
                    }
                    findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.setPlayMedia("video", uri.toString(), course?.coursetitle, course?.audiotime?.toInt() as Int, 0)
                } else {
                    findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.setPlayMedia("video", course?.videourl, course?.coursetitle, course?.audiotime?.toInt() as Int, 0)
                }
                if (ApiConfig.isLogin()) {
                    findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.setEvaluate(commentFragment?.getScoreState())
                }
                findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.startPlay()
            }

            R.id.rl_audio -> {
                if ("audio" == playMode) {
                    return
                }
                switchMediaTab("audio")
                findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.setBackGround("audio")
                // The audio tab plays the course audio in the same video view, which gets the
                // audio background.
                findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.setPlayMedia("audio", course?.audiourl, course?.coursetitle, course?.audiotime?.toInt() as Int, 0)
                findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.startPlay()
            }

            R.id.tv_coursedetail_start, R.id.bt_course_evaluate -> {
                if (!ApiConfig.isLogin()) {
                    return
                }
                // A star mark of 0 submits nothing; any other mark is sent as the quick score
                // through the comment fragment.
                val mark: Int? = findViewById<StarBarView>(R.id.sv_course_starQuickView)?.starMark?.toInt()
                if (mark != null && mark == 0) {

                } else {/*立即评分*/
                    ServerApi.trackEventWithId(this, "7-3-1-7", courseId2, "")
                    commentFragment?.submitComment(true, "", mark?.toString())
                }
            }

            R.id.tv_coursedetail_end, R.id.iv_course_evaluate_close -> {
                // Closing the evaluation marks the room as evaluated and removes the pending
                // runnable, so the panel is not hidden a second time.
                AppSettings.setEvaluated(courseRoomId)
                findViewById<ConstraintLayout>(R.id.include_evaluate).visibility = View.GONE
                if (ApiConfig.isLogin()) {
                    commentFragment?.setScoreState("")
                }

                handler2.removeCallbacks(evaluateRunnable)
            }

            R.id.class_download, R.id.iv_image_download -> {
                if (downloading) {
                    return
                }
                if (pptList == null || pptList?.size == 0) {
                    return
                }
                // The image comes from the landscape pager's current slide. A file already saved
                // under its URL hash and name stops the download, as does an active download.
                val url = pptList?.get(findViewById<ViewPager2>(R.id.vp_landscape).currentItem)?.imgurl
                val filename = StringUtils.buildFileName(url, "image")
                val hashurl = StringUtils.buildQrUrlHash(url, "")
                val share = File(store.getPicturesDirectory(this) + hashurl + filename)
                if (share.exists()) {
                    ToastUtils.show("")
                    return
                }
                downloading = true
                ServerApi.loadBitmap(this, url, object : BitmapCallback {
                    override fun onSuccess(bitmap: Bitmap?) {
                        downloading = false
                        super.onSuccess(bitmap)
                        val processed = ImageSaver.processBitmap(this@CourseDetailActivity, bitmap, "")
                        ImageSaver.saveBitmap(this@CourseDetailActivity, processed, hashurl + filename)
                        // The processed bitmap is recycled right after saving, so it must not be
                        // used after this call.
                        processed?.recycle()
                        ToastUtils.show("")
                    }

                    override fun onFailure(resultMsg: String?) {
                        super.onFailure(resultMsg)
                        downloading = false
                        ToastUtils.show("图片下载失败")
                    }
                })
            }

            else -> {
            }
        }
    }

    /**
     * Aliases of the request codes that requestFaile matches; the detail code equals
     * MSG_PAGE_SWITCH and the collection code equals MSG_SPEED.
     */
    val RequestSuccessCourceDetail: Int = MSG_PAGE_SWITCH
    val RequestSuccessCourceFree: Int = 7001
    val RequestCourceCollection: Int = MSG_SPEED
    var currTab: Int = 0
    var courseTitle: String? = null
    var courseImage: String? = null
    var courseHelper: CourseHelper? = null
    var coursePrice: String = "0"
    var isPlayRecorded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_course_room_detailcopy)
    }

    /**
     * Undoes what init set up: the EventBus registration, pending messages on the inherited
     * handler, the open dialog, the evaluation runnable and the pager child views.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)

        // 关闭弹窗
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        handler2.removeCallbacks(evaluateRunnable)



        findViewById<ViewGroup?>(R.id.viewPager)?.removeAllViews()
        findViewById<ViewGroup?>(R.id.vp_landscape)?.removeAllViews()
    }

    /**
     * Slide list click. A locked slide, when not everything is listenable, opens the trial-ended
     * dialog. Clicking the current slide only re-syncs both pagers. Any other slide moves the
     * pagers, the saved index and the time, then refreshes the icons and plays the slide.
     */
    override fun onItemClick(holder: RecyclerView.ViewHolder?, item: Any?) {
        val temP = item as CoursePPTInfo
        // indexOf works only while the clicked item is the same object held in pptList, which
        // holds as long as the adapter is fed from that list.
        val targetIndex = pptList?.indexOf(temP)
        AccountUtils.checkLogin(this, "")
        if ("N".equals(playerInfo?.alllisten, true) && "N".equals(
                temP.isfree,
                true
            )
        ) {
            showDialog()
            return
        }

        findViewById<SeekBar?>(R.id.seekbar)?.progress = 0
        findViewById<SeekBar?>(R.id.seekbar_coursedetail_progress)?.progress = 0
        val newThumb = playerCallback?.buildRoundRect(
            "00:00 / 00:00",
            Color.parseColor("#828282"), 50
        )
        findViewById<SeekBar?>(R.id.seekbar)?.thumb = newThumb
        findViewById<TextView?>(R.id.iv_coursedetail_time)?.text = "00:00 / 00:00"

        /************************判断是否是点击选中的同一个item ************************/
        if (currentIndex == targetIndex) {
            findViewById<ViewPager2?>(R.id.viewPager)?.setCurrentItem(currentIndex, false)
            findViewById<ViewPager2?>(R.id.vp_landscape)?.setCurrentItem(currentIndex, false)
            return
        }

        isNewTab = true
        currentIndex = targetIndex!!
        AppCacheStore.putInt(
            "courseid:" + courseId2,
            targetIndex
        )
        // The counter is 1-based for display. With currentIndex 0 and five slides it shows "1/5".
        findViewById<TextView?>(R.id.number)?.text = "${(currentIndex + 1)}/${pptList?.size}"
        findViewById<BorderTextView?>(R.id.tv_coursedetail_num)?.text =
            "${(currentIndex + 1)}/${pptList?.size}"
        findViewById<ViewPager2?>(R.id.viewPager)?.setCurrentItem(currentIndex, false)
        findViewById<ViewPager2?>(R.id.vp_landscape)?.setCurrentItem(currentIndex, false)

        pptAdapter?.selectTab(currentIndex)
        //更新当前音频的播放时间
        totalTime = StringUtils.timeAudioFormat(pptList?.get(currentIndex)?.audiotime)
        val timeThumb = playerCallback?.buildRoundRect(
            "00:00 / $totalTime",
            Color.parseColor("#828282"), 50
        )
        findViewById<SeekBar?>(R.id.seekbar)?.thumb = timeThumb
        findViewById<TextView?>(R.id.iv_coursedetail_time)?.text = "00:00 / $totalTime"

        resetPlayerState()
        playAudio()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume so the accelerometer listener is only active while the screen is in
        // front.
        sensorManager?.unregisterListener(jzvdListener)
    }

    override fun onResume() {
        super.onResume()
        //注册
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorManager?.registerListener(jzvdListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payCancelResult(event: PayCancelEvent) {
        if ("course" == event.type) {
            var intent: Intent = intentFor<HomePageActivity>("upStep" to "guidePage", "flag" to 6, "tabid" to "01")
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    /**
     * 支付成功后刷新课程详情
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent) {
        // Any course, VIP or VIP group payment reloads the detail so the bought and VIP flags
        // refresh. A course payment with the needRecord extra also records an action.
        if ("course" == event.payType() || "vip" == event.payType() || "vipgroup" == event.payType()) {
            requestCourseDetail()
            if ("course" == event.payType()) {
                if ("Y" == intent?.getStringExtra("needRecord"))
                    ServerApi.recordAction(this, "5-0-1-6-1", "", courseId2)
            }
        }
    }

    /**
     * Cancels both the Timer and the task, so no hide is pending after this call.
     */
    fun stopTimer() {
        autoScrollTimer?.cancel()
        autoScrollTask?.cancel()
    }

    /**
     * position is 1-based and converted back to an index for the viewer. A null list throws on
     * indices.
     */
    fun showPicViewer(position: Int?, picList: List<String>?, isLand: Boolean, view: View?) {
        val al = ArrayList<GroupPic>()
        for (i in picList?.indices!!) {
            val gp = GroupPic()
            gp.picurl = picList[i]
            al.add(gp)
        }
        if (position != null) {
            DragImageViewer.startWithoutElement(this, al, position - 1, isLand)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshVote(event: RefreshEvent2) {
        //刷新新的列表数据
        if (event.needRefresh() && "refreshPlayer" == event.action()) {
            if (findViewById<View>(R.id.cl_landscape).visibility == View.VISIBLE) {
                val filetype = liveInfo?.listenlist?.get(findListenIndex() + 1)?.filetype
                if ("audio" != filetype) {
                    LogUtil.show("已经是最后一节")
                    return
                }
            }
            // Reloading another lesson: the tabs reset to video, any video is released, this
            // course's audio is paused, and the flags are cleared. The detail is then requested
            // 300 ms later with the new id.
            switchMediaTab("video")
            if ("newvideo" == course?.coursetype)
                findViewById<MyCourseJzvd?>(R.id.myCourseJzvd)?.releasePlayer()
            //当前播放暂停吧
            if ("courseid:$courseId2" == AppCacheStore.getPlayingKey()) {
                sendPlayerAction("action_pause", createPlayArguments())
            }
            autoPlay = false
            isPlayRecorded = false
            lastInteractionTime = 0L
            courseId2 = event.courseId()
            isNewTab = false

            forcePlay = true
            handler.postDelayed({
                onReloadClick()
            }, 300)

        } else if (event.needRefresh() && "changeaudioorvideo" == event.action()) {
            //切换音频视频
            if ("bgshow" == event.extra()) {
                //切换到音频
                switchMediaTab("audio")
            } else {
                //切换到视频
                switchMediaTab("video")
            }
        } else if (event.needRefresh() && "changecollection" == event.action()) {
            //修改收藏
            collectState = if ("Y" == collectState) {
                "N"
            } else {
                "Y"
            }
            requestCourseCollect()
        } else if (event.needRefresh() && "changecourse" == event.action()) {
            //切换课程
            switchMediaTab("video")
            autoPlay = true
            forcePlay = true
            isNewTab = true
            lastInteractionTime = 0L
            courseId2 = event.courseId()
            requestCourseDetail()
        } else if (event.needRefresh() && "pausePlayer" == event.action()) {
            //暂停播放
            if ("newvideo" == course?.coursetype) {
                findViewById<MyCourseJzvd?>(R.id.myCourseJzvd)?.pauseVideo()
            }
        } else if (event.needRefresh() && "pauseVideoPlayer" == event.action()) {
            //暂停视频
            if ("newvideo" == course?.coursetype) {
                findViewById<MyCourseJzvd?>(R.id.myCourseJzvd)?.pauseVideo()
            }
        } else if ("refreshQuickEvaluate" == event.action()) {
            findViewById<TextView?>(R.id.tv_course_evaluate)?.text = "感谢你的评分"
            findViewById<StarBarView?>(R.id.sv_course_starQuickView)?.setIsTouch(false)
            findViewById<BorderTextView?>(R.id.bt_course_evaluate)?.visibility = View.INVISIBLE
            handler2.removeCallbacks(evaluateRunnable)
            handler2.postDelayed(evaluateRunnable, 5000)
        }
    }

    /**
     * 断开当前视频播放
     */
    fun releaseVideo() {
        // Only "newvideo" courses hold a player to release.
        if ("newvideo" == course?.coursetype)
            findViewById<MyCourseJzvd?>(R.id.myCourseJzvd)?.releasePlayer()
    }

    /**
     * Sends one API request and routes both outcomes to requestGetData or requestFaile with the
     * request code. Types starting with "coursenew" use the new API. Without a network connection
     * it only shows error state 1 and a toast, and no callback runs.
     */
    fun request(type: String, what: Int, option: String) {
        if (!NetworkUtils.isConnected(this)) {
            setRoomViewState(1)
            LogUtil.show("当前无网络")
        } else {
            if (type.startsWith("coursenew")) {
                ServerApi.requestNewApi(
                    type,
                    this@CourseDetailActivity,
                    option,
                    object : ResponseCallback {
                        override fun onSuccess(content: String?) {
                            requestGetData(what, content)
                            waitDlgDismiss()
                        }

                        override fun onFailure(err: String?) {
                            requestFaile(what, err)
                            waitDlgDismiss()
                        }
                    })
            } else {
                ServerApi.requestApi(
                    type,
                    this@CourseDetailActivity,
                    option,
                    object : ResponseCallback {
                        override fun onSuccess(content: String?) {
                            requestGetData(what, content)
                            waitDlgDismiss()
                        }

                        override fun onFailure(err: String?) {
                            requestFaile(what, err)
                            waitDlgDismiss()
                        }
                    })
            }
        }
    }

    /**
     * Only failures of the detail codes switch to the error state; other failed requests change
     * nothing on screen.
     */
    override fun requestFaile(what: Int, err: String?) {
        when (what) {
            RequestSuccessCourceDetail, RequestSuccessCourceFree -> {
                LogUtil.show("数据加载错误~")
                setRoomViewState(1)
            }
        }
    }

    /**
     * A reply is handled only when it has CODE "0"; the request code then picks which field is
     * parsed and which apply method runs. Any other code shows the server MSG and sets the error
     * state for the detail request, or the content state for the rest. Parse errors are printed
     * and leave the screen as it was.
     */
    override fun requestGetData(requestCode: Int, result: String?) {
        try {
            if (!StringUtils.isWhitespace(result)){

                val json = JSONObject(result)
                if (json.has(IntentKeys.CODE) && "0" == json.getString(IntentKeys.CODE)) {
                    when (requestCode) {
                        MSG_HIDE_EVALUATE -> {
                            playerInfo = JsonParser.parse(result, LivePlayerInfo::class.java)
                            playerInfo?.let { applyPlayerInfo() }
                        }
                        MSG_PAGE_SWITCH -> {
                            course = JsonParser.parse(result, Course02::class.java)
                            // A null parse result counts as a failed load and shows the error
                            // state instead of refreshing.
                            if (course!=null){
                                setRoomViewState(0)
                                refreshDetail()
                            }else{
                                setRoomViewState(1)
                            }
                        }
                        MSG_UPDATE_TIME -> {
                            liveInfo = JsonParser.parse(result, LIVENEW56::class.java)
                            liveInfo?.let { applyLiveInfo() }
                        }
                        MSG_SPEED -> {
                            EventBus.getDefault().post(LocalRefreshEvent("introdetail","21",-1,""))
                            findViewById<MyCourseJzvd>(R.id.myCourseJzvd)?.setCollect(this.collectState)
                            if ("Y" == this.collectState){
                                findViewById<ImageView>(R.id.collect_img)?.setImageResource(R.mipmap.zhibo_favourite)
                                ToastUtils.show("收藏成功")
                            }else{
                                findViewById<ImageView>(R.id.collect_img)?.setImageResource(R.mipmap.zhibo_unfavourite)
                                ToastUtils.show("已取消收藏")
                            }
                        }
                    }

                } else {
                    if (json.has(IntentKeys.MSG)) {
                        ToastUtils.show(json.getString(IntentKeys.MSG))
                    }
                    when (requestCode) {
                        MSG_PAGE_SWITCH -> {
                            setRoomViewState(1)
                        }
                        else->{
                            setRoomViewState(0)
                        }
                    }
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    override fun setBufferedPositionTime(id: String, playertype: Int, time: Long) {
        super.setBufferedPositionTime(id, playertype, time)
        if (id == "courseid:$courseId2" && playerInfo != null && !isFinishing && !isDestroyed) {
            if ("newvideo" == course?.coursetype) {

            }
        }
    }

    /**
     * Converts the position to the 0–1000 progress. For example, "04:10" is 250 seconds, and 125
     * 400 ms rounds to 125 seconds, giving 500.
     */
    override fun setCurPositionTime(id: String, playertype: Int, time: Long, index: Int) {
        super.setCurPositionTime(id, playertype, time, index)
        if (id == "courseid:$courseId2") {
            if (findViewById<SeekBar>(R.id.seekbar)?.max!! > 0 && playerInfo != null && !isFinishing && !isDestroyed) {
                if ("newvideo" == course?.coursetype) {

                } else {
                    //计算音频长度
                    val len = totalTime.split(":")
                    val times =
                        len[0].toInt() * 60 + (len[1].toInt())
                    val speed = ((Math.round(time / 1000.0f).toFloat()) / times) * 1000
                    findViewById<SeekBar>(R.id.seekbar)?.progress = speed.toInt()
                    findViewById<SeekBar>(R.id.seekbar_coursedetail_progress)?.progress = speed.toInt()
                }
            }
        }
    }

    /**
     * Updates the thumb and time text, then decides whether to show the evaluation panel. It shows
     * for a bought or top VIP course with course.speed × 100 above 60, no score yet, no evaluated
     * flag, and more than half the track played. For "ppt" the slide index must also be past half
     * the slide count, so with 5 slides that is index 3 or more. The panel then hides after 30
     * seconds.
     */
    override fun setCurTimeString(id: String, playertype: Int, curTimeString: String) {
        super.setCurTimeString(id, playertype, curTimeString)
        if (id == "courseid:$courseId2") {
            if (findViewById<SeekBar>(R.id.seekbar)?.max!! > 0 && playerInfo != null && !isFinishing && !isDestroyed) {
                if ("newvideo" == course?.coursetype) {

                } else {
                    var thumb =
                        playerCallback?.buildRoundRect("$curTimeString / $totalTime", Color.parseColor("#828282"), 50)
                    findViewById<SeekBar>(R.id.seekbar)?.thumb = thumb
                    findViewById<TextView>(R.id.iv_coursedetail_time)?.text = "$curTimeString / $totalTime"
                    if ("newvideo" != course?.coursetype) {
                        if ("video" != course?.coursetype) {
                            if ("Y" == course?.isbuy || "Y" == course?.ifTopVip) {
                                if (course?.speed?.toFloat()!!*100 > 60 &&
                                    ("Y" != commentFragment?.getScoreState()) && !AppCacheStore.isEvaluated(
                                        courseRoomId
                                    ) && DateUtil.toSeconds(curTimeString) > (DateUtil.toSeconds(
                                        totalTime
                                    ) * 0.5)
                                ) {
                                    // ppt并且index >50% 弹出来评价
                                    if ("ppt" == playerInfo?.showtype) {
                                        if (currentIndex > (pptList?.size!! / 2)) {
                                            findViewById<ConstraintLayout>(R.id.include_evaluate).visibility = View.VISIBLE
                                            handler2.postDelayed(evaluateRunnable, 30 * 1000.toLong())
                                        }
                                    } else {
                                        findViewById<ConstraintLayout>(R.id.include_evaluate).visibility = View.VISIBLE
                                        handler2.postDelayed(evaluateRunnable, 30 * 1000.toLong())
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts only to positive durations of this course, and no branch changes the screen.
     */
    override fun setDurationTime(id: String, playertype: Int, time: Long) {
        super.setDurationTime(id, playertype, time)
        if (id == "courseid:$courseId2") {
            if (time > 0) {
                if (playerInfo != null && !isFinishing && !isDestroyed) {
                    if ("newvideo" == course?.coursetype) {

                    } else {

                    }
                }
            }
        }
    }



    /**
     * Trial-ended prompt; confirming runs onBackPressed through CancelDialogListener with flag 1.
     */
    fun showDialog() {
        val confirmDialog2 = ConfirmPopup()
        confirmDialog2.show(
            this, "试听内容已结束，订阅学习全部课程", "", true,
            "确定", false,
            "取消",
        CancelDialogListener()
        )
    }

    /**
     * Opens the discount dialog with room and price data. When both prices are above zero, price
     * is the original and vipPrice the special price; otherwise the positive one is the original.
     * For example, 199 and 99 give original 199 and special 99, while 0 and 49 give 49. The !!
     * calls throw when the course or the flags are null.
     */
    fun showPayDialog(vipPay: Boolean?) {
        val discountFragment = DiscountFragment()
        discountFragment.show(supportFragmentManager, "DISCOUNT")
        var bundle = Bundle()

        bundle.putString(IntentKeys.USER_ID, userid)
        bundle.putString(IntentKeys.TYPE, "C")
        bundle.putString(IntentKeys.COURSE_ROOM_ID, this.courseRoomId)
        var course = Course01()
        course.title = this.course?.courseroomtitle
        course.points = this.course?.points
        course.shareimg = this.course?.shareimg
        course.vipPrice = this.course?.vipPrice
        course.price = this.course?.courseroomprice
        course.nowprice = this.course?.courseroomnowprice
        course.personType = this.course?.personType
        course.trainPoint = this.course?.trainPoint
        course.rewardPoint = this.course?.rewardPoint
        course.transPoint = this.course?.transPoint


        bundle.putSerializable("info", course)
        var discountEvent = DiscountEvent()

        if (this.price.toFloat() > 0 && this.vipPrice.toFloat() > 0) {
            discountEvent.originalPrice = this.price
            discountEvent.specialPrice = this.vipPrice
        } else {
            if (this.vipPrice.toFloat() > 0) {
                discountEvent.originalPrice = this.vipPrice
            } else {
                discountEvent.originalPrice = this.price
            }
        }

        discountEvent.price = this.course?.codeprice
        discountEvent.codeid = this.course?.codeid
        discountEvent.type = this.course?.codetype
        discountEvent.discount = this.course?.discount
        discountEvent.isIsvip = this.course?.isvip!!
        discountEvent.vipprice = this.course?.vipPrice
        discountEvent.vipsave = this.course?.vipSavePrice
        discountEvent.isVippay = vipPay!!
        discountEvent.giftnum = this.course?.giftnum
        discountEvent.mystatus = this.course?.mystatus
        discountEvent.jifenSum = this.course?.jifenSum
        discountEvent.personCode = this.course?.personCode

        bundle.putSerializable("detail", discountEvent)
        discountFragment.arguments = bundle

    }


    /**
     * Builds the bundle every PlayService action gets. The key "liveuid" is the same "courseid:"
     * id the callbacks filter on, and "position" is currentIndex in "ppt" mode and -1 otherwise.
     */
    fun createPlayArguments(): Bundle {
        val showtype = if (playerInfo != null && "ppt" == playerInfo?.showtype) currentIndex else -1
        val b = Bundle()
        b.putString("liveuid", "courseid:$courseId2")
        b.putString("trainid", trainId)
        b.putString("memberid", memberId)
        b.putString("url", audioUrl)
        b.putString("coursename", course?.coursetitle)
        b.putInt("position", showtype)
        return b
    }

    /**
     * Requests the detail for courseId2, adding the train ids when present; the reply goes through
     * MSG_PAGE_SWITCH to refreshDetail.
     */
    fun requestCourseDetail() {
        val obj = JSONObject()
        if (trainBean != null) {
            obj.put("trainid", trainBean?.trainid)
            obj.put("memberid", trainBean?.memberid)
        }
        obj.put(IntentKeys.USER_ID, userid)
        obj.put(IntentKeys.COURSE_ID, courseId2)
        val jsonStr = obj.toString()
        request("course-02", MSG_PAGE_SWITCH, jsonStr)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateDetail(pageActionEvent: PageActionEvent) {
        if ("test" == pageActionEvent.tag && "update" == pageActionEvent.action) {
            autoPlay = false
            requestCourseDetail()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateTab(tabSwitchEvent: TabSwitchEvent) {
        if (tabSwitchEvent.isSelected) {//选中
            isNewTab = true
            findViewById<SeekBar>(R.id.seekbar)?.progress = 0
            findViewById<SeekBar>(R.id.seekbar_coursedetail_progress)?.progress = 0
            currentIndex = tabSwitchEvent.index
            Logger.log("CourseTab", currentIndex.toString())
            AppCacheStore.saveLivePosition("courseid:$courseId2", currentIndex)
            findViewById<TextView>(R.id.number)?.text = (currentIndex + 1).toString() + "/" + pptList?.size
            findViewById<BorderTextView>(R.id.tv_coursedetail_num)?.text = (currentIndex + 1).toString() + "/" + pptList?.size
            findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(currentIndex, false)
            findViewById<ViewPager2>(R.id.vp_landscape)?.setCurrentItem(currentIndex, false)
            pptAdapter?.selectTab(currentIndex)

            //计算音频长度
            totalTime = StringUtils.formatSecondsColon(pptList?.get(currentIndex)?.audiotime)
            //设置时间
            var thumb = playerCallback?.buildRoundRect("00:00 / $totalTime", Color.parseColor("#828282"), 50)
            findViewById<SeekBar>(R.id.seekbar)?.thumb = thumb
            findViewById<TextView>(R.id.iv_coursedetail_time)?.text = "00:00 / $totalTime"

            resetPlayerState()
            playAudio()
        } else {
            showDialog()
        }
    }

    private inner class CancelDialogListener : ConfirmInterface, ConfirmPopup.ConfirmCallback {
        /**
         * The popup's confirm button is routed to onClick with flag 1, which leaves the screen.
         */
        override fun onConfirm() = onClick(1)

        override fun onClick(flag: Int) {
            if (flag == 1) {
                onBackPressed()
            }
        }
    }
    var isNewCourse = false

    var x = 0f
    var y = 0f
    var isAutoScrollTab = false

    /**
     * 网络请求
     */
    private fun requestCourseInfo() {
        val `object` = JSONObject()
        `object`.put(IntentKeys.USER_ID, getUserid())
        `object`.put(IntentKeys.TYPE, "2")
        `object`.put(IntentKeys.COURSE_ID, courseId2)
        if (trainBean != null) {
            `object`.put("trainid", trainBean?.trainid)
            `object`.put("memberid", trainBean?.memberid)
        }
        request("course-06", MSG_HIDE_EVALUATE, `object`.toString())
    }

    /**
     * Position of courseId2 in the listen list. It returns 0 when there is no list, an empty list
     * or no match, so a missing course looks like the first lesson.
     */
    private fun findListenIndex(): Int {
        if (liveInfo == null) return 0 else {
            val list = liveInfo?.listenlist ?: return 0
            if (list.isEmpty()) return 0 else {
                for (i in list.indices) {
                    val uid = list[i]?.liveuid
                    if (uid == courseId2) {
                        return i
                    }
                }
                return 0
            }
        }
    }

    /**
     * Requests the listen list for this course; the reply goes through MSG_UPDATE_TIME to
     * applyLiveInfo.
     */
    private fun requestLiveCourse() {
        val `object` = JSONObject()
        `object`.put("userid", getUserid())
        `object`.put("type", "2")
        `object`.put("liveuid", "")
        `object`.put(IntentKeys.COURSE_ID, courseId2)
        request("course-08", MSG_UPDATE_TIME, `object`.toString())
    }

    /**
     * 微信支付
     */
    private fun startWechatPay() {
        var message = "下单失败"
        val api = WXAPIFactory.createWXAPI(this, ApiConfig.WX_APP_ID)
        showLoadingDialog()
        val `object` = JSONObject()
        `object`.put(IntentKeys.USER_ID, getUserid())
        `object`.put(IntentKeys.ROOM_ID, courseRoomId)
        `object`.put(IntentKeys.PAY_TYPE, "3")
        `object`.put(IntentKeys.COUPON_ID, "")
        `object`.put("groupbuy", "N")
        ServerApi.postToPath(ApiConfig.CREATE_ORDER, this, `object`.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                cancelLoadingDialog()
                if (StringUtils.isEmpty(response)) {
                    ToastUtils.show(message)
                } else {
                    val `object` = JSONObject(response)
                    if (`object`.has("status") && "0" == `object`.getString("status")) {
                        val isfree = if (`object`.has("isfree")) `object`.getString("isfree") else "N"
                        if ("Y" == isfree) {
                            val paySuccessEvent = PaySuccessEvent()
                            paySuccessEvent.setType("course")
                            EventBus.getDefault().post(paySuccessEvent)
                            message = "订阅成功!"
                            ToastUtils.show(message)
                        } else {
                            if (!WeChatUtils.isWeChatInstalled(this@CourseDetailActivity)) {
                                ToastUtils.show("未安装微信")
                            } else {
                                val wxSdkVersion = api?.wxAppSupportAPI!!
                                if (wxSdkVersion < 570425345) {
                                    ToastUtils.show("请更新微信客户端")
                                } else {
                                    val req = PayReq()
                                    val appId = if (`object`.has("appid")) `object`.getString("appid") else ""
                                    req.appId = appId
                                    val partnerId = if (`object`.has("partnerid")) `object`.getString("partnerid") else ""
                                    req.partnerId = partnerId
                                    val prepayId = if (`object`.has("prepayid")) `object`.getString("prepayid") else ""
                                    req.prepayId = prepayId
                                    val packageValue = if (`object`.has("package")) `object`.getString("package") else ""
                                    req.packageValue = packageValue
                                    val nonceStr = if (`object`.has("noncestr")) `object`.getString("noncestr") else ""
                                    req.nonceStr = nonceStr
                                    val timeStamp = if (`object`.has("timestamp")) `object`.getString("timestamp") else ""
                                    req.timeStamp = timeStamp
                                    val sign = if (`object`.has("sign")) `object`.getString("sign") else ""
                                    req.sign = sign
                                    val orderid = if (`object`.has("orderid")) `object`.getString("orderid") else ""
                                    api.sendReq(req)
                                    val mmkv = MmkvHelper.getMmkv("GetDevice")
                                    mmkv?.encode("wxpaytype", "course")
                                    mmkv?.encode("orderid", orderid)
                                }
                            }
                        }
                    } else {
                        message = if (`object`.has("msg")) `object`.getString("msg") else "下单失败"
                        ToastUtils.show(message)
                    }
                }
            }

            override fun onFailure(response: String?) {
                cancelLoadingDialog()
                ToastUtils.show("下单失败")
            }
        })
    }

    /**
     * These overrides pass through to the PlaybackListener defaults; super<...> chooses that
     * interface because a second interface declares the same methods.
     */
    override fun getPlayer(player: ExoPlayer) {
        super<PlayService.PlaybackListener>.getPlayer(player)
    }

    override fun setDurationTimeString(timeString: String, duration: Int, durationString: String) {
        super<PlayService.PlaybackListener>.setDurationTimeString(timeString, duration, durationString)
    }

    override fun setOldPosition(url: String, position: Int) {
        super<PlayService.PlaybackListener>.setOldPosition(url, position)
    }

    override fun setVideoSizeChanged(width: Int, height: Int) {
        super<PlayService.PlaybackListener>.setVideoSizeChanged(width, height)
    }

    fun onPayButtonClick(view: View?) {
        showPayDialog(course?.isvip)
    }

    fun onReloadClick() {
        requestCourseDetail()
    }

    /**
     * Starts playback only after the Bluetooth permission check; a refusal shows a toast and
     * nothing plays.
     */
    private fun requestBluetoothThenPlay(action: String, bundle: Bundle) {
        PermissionHelper.requestBluetooth(this, object : PermissionHelper.ResultCallback {
            override fun onResult(hasPermission: Boolean) {
                if (hasPermission) {
                    PlayService.startPlay(this@CourseDetailActivity, action, bundle)
                } else {
                    ToastUtils.show("请允许蓝牙权限或关闭蓝牙")
                }
            }
        })
    }

    /**
     * True when either formatted price is above zero. For example, "0" and "0" give false, while
     * "0" and "9.9" give true. A non-numeric price throws.
     */
    fun checkPrice(): Boolean {
        return price.toFloat() > 0 || vipPrice.toFloat() > 0
    }

    private fun startPay() {
        startWechatPay()
    }

    /**
     * Page callback shared by both slide pagers. When a pager goes idle it records the time and,
     * while isAutoScrollTab is set and this course is playing, asks handleMessage to check at
     * once. A selected page updates both counters, 1-based, so page 0 of 5 reads "1/5".
     */
    inner class MyOnPageChangeListener : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            if (state == 0) { // SCROLL_STATE_IDLE
                lastInteractionTime = System.currentTimeMillis()
                // 当页面不再滚动时，如果自动轮播已开启，则重启
                if (isAutoScrollTab && AppCacheStore.isAudioPlaying("courseid:$courseId2")) {
                    autoScrollHandler.sendEmptyMessageDelayed(1, 0)
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            val view = findViewById<TextView>(R.id.number)
            view?.text = (position + 1).toString() + "/" + pptList?.size
            val textView = findViewById<BorderTextView>(R.id.tv_coursedetail_num)
            textView?.text = (position + 1).toString() + "/" + pptList?.size
        }
    }




}
