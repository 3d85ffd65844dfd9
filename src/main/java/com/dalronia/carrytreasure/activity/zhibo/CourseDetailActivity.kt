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

class CourseDetailActivity : MyBaseActivity(), PlayerEventListener, PlayService.PlaybackListener {

    private var course: Course02? = null
    private var liveInfo: LIVENEW56? = null
    private var playerInfo: LivePlayerInfo? = null
    private var trainBean: TeamTrainBean? = null
    private var pageChangeListener: MyOnPageChangeListener? = null
    private var scrollIndicatorBinder: IndicatorController? = null

    private var source: String? = ""
    private var trainId: String? = ""
    private var vipPrice: String = "0"
    private var price: String = "0"

    private var pptList: MutableList<CoursePPTInfo>? = ArrayList()
    private var qualifyPptList: MutableList<QualifyPlayPptModel>? = ArrayList()
    private var pptAdapter: CourseDetailPPTAdapter? = null
    private var pageHelper: TabPagerAdapter? = null
    private var commentFragment: SectionClassCommentFragment? = null
    private var draftFragment: SectionClassDraftFragment? = null
    private var wareFragment: SectionClassWareFragment? = null
    private var fragments: MutableList<Fragment>? = null


    // 轮播图多封面加载
    private var bannerAdapter: ImagePagerAdapter? = null
    private var landscapeBannerAdapter: ImagePagerAdapter? = null
    private var bannerList: MutableList<String>? = ArrayList()
    private var currentIndex = 0
    private var autoScrollTimer: Timer? = null
    private var autoScrollTask: TimerTask? = null
    private var lastInteractionTime: Long = 0L
    private var needPageSync = true
    /**
     * The handler is bound to the main looper, so handleMessage touches the ViewPager2 views on
     * the UI thread even when messages are sent from a Timer thread.
     */
    private val autoScrollHandler = Handler(Looper.getMainLooper()) { handleMessage(this, it) }

    private var firstLoad = true

    private var lastSpeed: Float = 0f

    private var speedAdapter: SpeedAdapter? = null
    private var downloading: Boolean = false
    private var isNewTab: Boolean = false
    // 倍速
    private var playbackMultiples = listOf(
            R.mipmap.zhibo_speed0, R.mipmap.zhibo_speed1, R.mipmap.zhibo_speed2, R.mipmap.zhibo_speed3,
            R.mipmap.zhibo_speed4)
    var speedIndex = 0
    private var speedValues = listOf(0.7f, 1.0f, 1.2f, 1.5f, 2.0f)
    private var isFullScreen = false
    private var appBarOffset = 0
    private var appBarOffsetListener: AppBarOffsetListener? = null


    private var courseRoomId: String? = null
    private var courseId: String? = null
    private var courseId2: String? = null
    private var extraParam: String? = null
    private var collectState: String? = ""
    private var currentPage = 1

    private var playerHelper: ShareDialog? = null

    private val MSG_PAGE_SWITCH = 7000

    private val MSG_SPEED = 7003
    private var loadingAnimation: Animation? = null
    private var dialog: Dialog? = null


    private var speedMenu: SpeedMenuPop? = null

    private var totalTime = "00:00"
    private var playMode = "video"


    var audioUrl: String? = ""
    private var autoPlay = false
    private var currentSpeed: Float = 0f
    private val MSG_HIDE_EVALUATE = 7004

    private val MSG_UPDATE_TIME = 7005
    var mEvaluateHandler = Handler()

    private var forcePlay = false

    private var sensorManager: SensorManager? = null

    private var jzvdListener: CJzvd.VideoStateListener? = null
    /**
     * When it runs, it saves the evaluate state for courseRoomId, hides the evaluate panel and
     * sets the comment fragment's score state to "Y". It then removes itself from mEvaluateHandler
     * so a second pending post of the same runnable does not run again.
     */
    var evaluateRunnable = object : Runnable {
        override fun run() {
            AppCacheStore.saveEvaluate(courseRoomId)
            findViewById<ConstraintLayout>(R.id.include_evaluate).visibility = View.GONE
            commentFragment?.setScoreState("Y")
            mEvaluateHandler.removeCallbacks(this)
        }
    }

    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            // verticalOffset is zero or negative as the bar collapses, so the absolute value gives
            // the collapsed distance. For example, -300 gives 300.
            appBarOffset = abs(verticalOffset)
            // The title shows only when the bar is fully collapsed, which is when the offset has
            // reached totalScrollRange. At any partial offset it stays hidden.
            if (appBarOffset >= findViewById<AppBarLayout>(R.id.appbar).totalScrollRange) {
                findViewById<TextView>(R.id.title_tv)?.visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.title_tv)?.visibility = View.GONE
            }
        }
    }


    // 允许拖动
    private fun setupAppBarDrag(activity: CourseDetailActivity) {
        val appBarLayout: AppBarLayout = activity.findViewById(R.id.appbar)

        // 获取 AppBarLayout 的 Behavior
        val behavior = (appBarLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarLayout.Behavior
        // 设置允许拖动
        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            // Returning true always lets the user drag the app bar by touching it directly, not
            // only by scrolling the content below it.
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                // 允许拖动
                return true
            }
        })
    }


    private fun updateTabStyle(activity: CourseDetailActivity, customView: View, position: Int, positionOffset: Float) {
        val titleView = customView.findViewById<TextView>(R.id.tv_tab)
        // The style depends on whether position matches the indicator's current item, not on
        // positionOffset. A null controller gives a null item, so every tab gets the unselected
        // style.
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



    private var playerCallback : SpeedCallbackHolder.SpeedCallback? = null

    private fun onSpeedSelected(index: Int, speed: Float) {
        speedIndex = index
        AppCacheStore.saveAudioSpeed(speed)
        // speedIndex is taken from the caller's index with no range check. An index outside
        // playbackMultiples throws IndexOutOfBoundsException here.
        val nav = ContextCompat.getDrawable(this, playbackMultiples[speedIndex])
        nav?.setBounds(0, 0, nav.minimumWidth, nav.minimumHeight)
        findViewById<TextView>(R.id.wengao)?.setCompoundDrawables(null, nav, null, null)
        findViewById<TextView>(R.id.wengao)?.compoundDrawablePadding = DensityUtil.dp2px(this, 8f)
        // At exactly 1.0 the label reads "倍速". Any other speed shows the float followed by X, so
        // 1.5f shows "1.5X" and 2.0f shows "2.0X".
        if (speed == 1.0f) {
            findViewById<TextView>(R.id.iv_coursedetail_speed)?.text = "倍速"
        } else {
            findViewById<TextView>(R.id.iv_coursedetail_speed)?.text = "$speed" + "X"
        }
        // The speed is saved and the label is updated before the player action is sent, so the
        // stored speed and the UI change even if the player ignores the action.
        val toPlay = createPlayArguments()
        toPlay.putFloat("speed", speed)
        sendPlayerAction("action_speed", toPlay)
    }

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
                // Old-VIP or activity users go to the web VIP page, which carries both the user id
                // and courseRoomId. Everyone else goes to the native VipActivity. A null course
                // falls through to VipActivity.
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
                            IntentKeys.ROOM_ID to activity.courseRoomId
                    )
                }

            }
        }
    }


    private fun onShareClick(activity: CourseDetailActivity,v: View?) {
        // Rapid repeat taps are dropped so that one tap cannot open the share dialog twice.
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.ll_coursedetail_dialog -> {
                val data = activity.course
                activity.playerHelper?.setShareData(
                        data?.sharetitle,
                        data?.sharecontent, data?.shareurl, data?.shareimg
                )
                // Both share paths set landscape orientation and reward info before calling
                // showShareDialog, so the dialog picks up the values from this tap.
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

            R.id.ll_coursedetail_gift -> {
                val course = activity.course
                if ("Y" == course?.ifgive) {
                    // The gift share content is used only when the course allows giving, the user
                    // has bought it and the user is allowed to give. Every other case logs
                    // "4-12-3" and falls back to the normal share content.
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
                // Here the first two reward fields are blank and the gift fields are filled. This
                // is the reverse of the plain share path, which fills only the first two.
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
        val currentTime = System.currentTimeMillis()
        if (currentTime - activity.lastInteractionTime >= 5000L) {
            // The needPageSync flag only gates the portrait pager. A mismatch on the landscape
            // pager alone still forces both pagers back to currentIndex. A missing view gives a
            // null currentItem, which never equals currentIndex, so that also counts as a
            // mismatch.
            if ((activity.needPageSync && activity.currentIndex != activity.findViewById<ViewPager2>(R.id.viewPager)?.currentItem)
                    || activity.currentIndex != activity.findViewById<ViewPager2>(R.id.vp_landscape)?.currentItem) {
                // Clearing the flag stops the portrait comparison from triggering again. The
                // landscape comparison is still checked on later calls.
                activity.needPageSync = false
                // Passing false makes the jump without a scroll animation, so both pagers land on
                // currentIndex straight away.
                activity.findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(activity.currentIndex, false)
                activity.findViewById<ViewPager2>(R.id.vp_landscape)?.setCurrentItem(activity.currentIndex, false)
            }
        } else {
            msg.target.sendEmptyMessageDelayed(1, 1000)
        }
        return false
    }




}
