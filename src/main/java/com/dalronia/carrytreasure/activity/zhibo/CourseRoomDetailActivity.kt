/*
 * Shows the detail screen for one course room. It takes the course id from a deep link or from
 * intent extras, and sends users without a user id to a login transition. A silent request then
 * decides whether the course opens here or in the live or recorded-video screen. Otherwise the
 * screen fetches the detail and binds it. The flow runs init, then initData, checkLiveVideo,
 * getCourseRoomDetail, request, requestGetData and finally bindCourseData, which builds the pager
 * fragments on the first load and only rebinds them later. The parsed Course01 held in detailBean
 * is the shared state that the click handlers, share buttons, bottom price bar and fragments read.
 * EventBus subscribers for payment success or cancel and for refresh events re-enter this path, so
 * they depend on the registration in init and the unregistration in onDestroy.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.Community.AttentionInfo
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.event.DiscountEvent
import com.dalronia.carrytreasure.fragment.discount.DiscountFragment
import com.dalronia.carrytreasure.fragment.discount.GiftDiscountFragment
import com.dalronia.carrytreasure.fragment.livefragment.CourseAboutFragment
import com.dalronia.carrytreasure.fragment.livefragment.CourseCommentFragment
import com.dalronia.carrytreasure.fragment.livefragment.CourseDetailFragment
import com.dalronia.carrytreasure.fragment.livefragment.CourseListFragment
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.BasePager2Adapter
import com.dalronia.saleshelper.R
import java.util.ArrayList
import java.util.Date
import kotlin.math.abs
import kotlinx.android.synthetic.main.activity_course_room_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONException
import org.json.JSONObject
import unnamed.ActivityCacheHelper
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.MmkvHelper
import unnamed.NetworkUtils
import unnamed.PayCancelEvent
import unnamed.PaySuccessEvent
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils
import unnamed.WeChatUtils

/**
 * Overrides the MyBaseActivity hooks init, initData, requestGetData and requestFaile, and serves
 * as the click listener for the views registered in init, so onClick dispatches them all by view
 * id.
 */
class CourseRoomDetailActivity : MyBaseActivity() {
    /**
     * The page fragments stay null until the first successful bind creates them in bindCourseData,
     * so calls made before then go through safe calls and do nothing.
     */
    private var detailFragment: CourseDetailFragment? = null
    /**
     * Stays null for the life of the screen when ApiConfig.isCommentEnabled() is false, because
     * bindCourseData then never creates it and the pager gets no comment page.
     */
    private var commentFragment: CourseCommentFragment? = null
    private var aboutFragment: CourseAboutFragment? = null

    /**
     * Created empty in init and attached to the pager right away; bindCourseData hands it the
     * fragment list once, on the first load.
     */
    private var pagerAdapter: BasePager2Adapter? = null
    /**
     * Attached to the app bar once, in the first-load branch of bindCourseData, so repeated
     * refreshes do not stack listeners.
     */
    private var offsetListener: AppBarOffsetListener? = null

    /**
     * Absolute vertical offset of the app bar in pixels, as last reported by AppBarOffsetListener.
     * The "refreshOffset" event adds it to the list scroll value to decide whether back_to_top
     * shows.
     */
    private var scrollOffset:Int = 0

    /**
     * Set by updatePriceView: true when the course's isactivity flag is "Y" and the active button
     * takes the activity style, false when it shows a subscribe or VIP price.
     */
    private var activityFlag:Boolean = false
    /**
     * Raised by payResult before the detail is re-fetched. bindCourseData clears it when it shows
     * the give dialog, so that dialog appears once per successful payment rather than on every
     * refresh.
     */
    private var paidRefresh:Boolean = false
    /**
     * Kept so onDestroy can cancel the give dialog if it is still showing when the activity goes
     * away.
     */
    private var giveDialog: Dialog? = null
    private var tipDialog: Dialog? = null
    /**
     * Mirrors RefreshEvent2.isRefresh from the last "refreshComment" event; the half-progress
     * satisfaction check runs only when it is false.
     */
    private var refreshFlag = false

    //用于判断多次调用功能的dialog设置
    private var topVipAskShown = false
    /**
     * Set to true when the gift discount flow starts, and set back to false by payOrder and
     * showDiscountDialog.
     */
    private var discountShown  = false
    /**
     * Set by a "course" payment success. bindCourseData consumes it to show the buy-success dialog
     * once, for a priced course whose ifgive is not "Y".
     */
    private var seniorTeachingPending = false

    /**
     * Course id from the deep-link query string. When it is non-empty it overrides every intent
     * extra, and it is passed to ActivityCacheHelper.handleExit on each exit path: toolbar, error
     * back and system back.
     */
    private var uriCourseRoomId: String? = null
    /**
     * The id sent with every request on this screen; initData fixes it before any request is made.
     */
    private var courseRoomId: String? = null
    /**
     * "Y" asks bindCourseData to toast a subscribe prompt when the course is not bought; it
     * defaults to "N" when the extra is absent.
     */
    private var showToast: String? = null
    private var detailBean:Course01? = null
    private var shareUtils: ShareDialog? = null
    private var listFragment: CourseListFragment? = null
    /**
     * Formatted from detailBean.price in bindCourseData. It starts at "0" so checkPrice reports a
     * free course until data arrives. Several callers parse it with toFloat, so it must stay
     * numeric text.
     */
    private var originalPrice = "0"
    /**
     * Formatted from detailBean.nowprice in bindCourseData. When it is greater than zero it takes
     * precedence over originalPrice in the subscribe label and in the discount event.
     */
    private var specialPrice = "0"
    /**
     * Sent as "orderby" on every detail request; a "refreshClassification" event replaces it and
     * re-fetches.
     */
    private var orderBy = "classification"
    /**
     * Tag for the course detail request. requestGetData binds data, and requestGetData or
     * requestFaile switches to the failure state, only for responses carrying this code.
     */
    private val requestCode = 8000
    var guidepage: String? = ""
    /**
     * True until the first successful bind builds the fragments and attaches the offset listener;
     * later binds take the rebind branch instead.
     */
    private var firstLoad = true
    /**
     * Read from the intent. When it is true, bindCourseData hides the bottom common and comment
     * bars whatever the purchase state, and the value is passed to every fragment in their shared
     * bundle.
     */
    private var vipChoose: Boolean? = false
    /**
     * A non-empty value makes bindCourseData open the pager on the comment page instead of the
     * detail or list page; it is also forwarded to the fragments and to CourseRoomNewActivity.
     */
    private var commentId: String? = ""

    /**
     * Evaluated on each read, so it is false while detailBean is null. Because bindCourseData
     * rewrites isbuy to "Y" for top-VIP or invited users, it is also true for them after a bind.
     */
    val buyStatus:Boolean
        get() {
            return "Y" == detailBean?.isbuy
        }

    /**
     * Public accessors over the private fields, read from inner callbacks such as the offset
     * listener and the confirm popup.
     */
    var mShareUtils: ShareDialog?
        get() = shareUtils
        set(value) { shareUtils = value }

    var mDetailBean: Course01?
        get() = detailBean
        set(value) { detailBean = value }
    /**
     * "notify" routes the first bind to the comment page like a comment id does, and is forwarded
     * when the screen hands off to CourseRoomNewActivity.
     */
    private var notifyFlag:String? = ""
    /**
     * Runs before initData. It reads the intent flags, registers for EventBus, wires the click
     * listeners to onClick, sizes the header image, makes the app bar draggable and attaches an
     * empty pager adapter; no network work happens here.
     */
    override fun init() {
        setHeaderViewBlackVisible()
        guidepage = intent?.getStringExtra("guidepage")
        commentId = intent?.getStringExtra("commentid")
        notifyFlag = intent?.getStringExtra("notify")
        vipChoose = intent?.getBooleanExtra("vipChoose",false)
        // Registration must happen before any payment or refresh event can arrive, and it is
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        // The toolbar back button, the error-page back button and onBackPressed all run the same
        // exit steps: handleExit with the URI id, clearing the "courseroom" step key, then
        // finishing.
        toolBar.setNavigationOnClickListener {
            ActivityCacheHelper.handleExit(this,uriCourseRoomId)
            AppApplication.getApp().clearStepOneKey("courseroom")
            finish()
        }
        ViewUtils.setRetryClickListener(multiStateView_room, this)
        val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // The header image height follows the screen width at a ratio of 0.61. For example, a
        // screen 1080 px wide gives 658 px, since 658.8 is truncated by toInt.
        params.height = (DensityUtil.getScreenWidth(this) * 0.61).toInt()
        iv_room_top_img?.layoutParams = params
        // With comments disabled the tab is hidden and the pager holds three pages, so page index
        // 2 becomes the about page.
        if(!ApiConfig.isCommentEnabled()){
            usercomment.visibility = View.GONE
        }
        iv_extension?.setOnClickListener(this)
        iv_share?.setOnClickListener(this)
        iv_give?.setOnClickListener(this)
        tv_room_detail_free_layout?.setOnClickListener(this)
        tv_room_detail_price?.setOnClickListener(this)
        comment_layout.setOnClickListener(this)
        error_back.setOnClickListener(this)
        cl_ware_tip.setOnClickListener(this)
        courselist.setOnClickListener(this)
        coursedetail.setOnClickListener(this)
        usercomment.setOnClickListener(this)
        aboutcourse.setOnClickListener(this)
        back_to_top.setOnClickListener(this)
        tv_room_detail_active?.setOnClickListener(this)
        course_free_subscribe?.setOnClickListener(this)
        tv_topay?.setOnClickListener(this)
        iv_vipexpire_close?.setOnClickListener(this)
        tv_vipexpire_open?.setOnClickListener(this)
        iv_collect?.setOnClickListener(this)
         //AppBarLayout始终允许拖动
        appbarlayout.post {
            val layoutParams = appbarlayout.layoutParams as CoordinatorLayout.LayoutParams
            val behavior =  layoutParams.behavior as AppBarLayout.Behavior
            behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                    return true
                }
            })
        }
        //初始化ViewPager和FragmentAdapter
        pagerAdapter = BasePager2Adapter(this)
        // Attached with no pages yet; bindCourseData supplies the fragments once the first detail
        // response is parsed.
        viewpager.adapter = pagerAdapter

    }

    override fun onClick(v: View?) {
        // Drops rapid repeat taps on every button routed through this handler, which keeps orders
        // and dialogs from being started twice.
        if (ClickUtils.isFastClick()) {
            return
        }

        when (v?.id) {
            R.id.error_back -> {
                ActivityCacheHelper.handleExit(this,uriCourseRoomId)
                AppApplication.getApp().clearStepOneKey("courseroom")
                finish()
            }
            R.id.cl_ware_tip -> {
                //关闭气泡
                AppCacheStore.put("downWareTip", false)
                cl_ware_tip.visibility = View.GONE
            }
            // Page indices are 0 detail, 1 list, 2 comment and 3 about when comments are enabled;
            // the tab styling is applied directly here as well as from onPageSelected.
            R.id.courselist -> {
                viewpager?.setCurrentItem(1)
                setCourseListVisible()
            }
            R.id.coursedetail -> {
                viewpager?.setCurrentItem(0)
                setCourseDetailVisible()
            }
            R.id.usercomment -> {
                viewpager?.setCurrentItem(2)
                setCourseCommentVisible()
            }
            // With comments disabled there are only three pages, and ViewPager2 clamps index 3 to
            // the last page, which is the about page.
            R.id.aboutcourse -> {
                viewpager?.setCurrentItem(3)
                setCourseAboutVisible()
            }
            // Scrolls the current page's list back to its first item. Detail, list and comment
            // pages are handled; the about page only gets the header reset. It then resets the app
            // bar offset to zero, which re-expands the header.
            R.id.back_to_top->{
                if (viewpager.currentItem == 1) {
                    listFragment?.recyclerView?.scrollToPosition(0)
                }else if (viewpager.currentItem == 0) {
                    detailFragment?.recyclerView?.scrollToPosition(0)
                }else if (viewpager.currentItem == 2 && ApiConfig.isCommentEnabled()) {
                    commentFragment?.recyclerView?.scrollToPosition(0)
                }
                val layoutParams = appbarlayout?.layoutParams as CoordinatorLayout.LayoutParams
                val behavior = layoutParams.behavior       //获取appbar的behavior实例
                if (behavior is AppBarLayout.Behavior) {
                    // An offset of zero is the fully expanded header, so it is written only when
                    // the bar has been moved.
                    if (behavior.topAndBottomOffset != 0) { //当前已经不在正常位置
                        behavior.topAndBottomOffset = 0
                    }
                }
                back_to_top.visibility = View.GONE
            }
            // Passes the current collection state to the detail fragment, which carries out the
            // collect or uncollect.
            R.id.iv_collect -> {
                detailFragment?.collectCourse(detailBean?.iscollection)
            }
            // Logs the share path, then fills the dialog with the course's plain share content.
            // All six extras are empty, so no give or extension options apply.
            R.id.iv_share -> {
                ServerApi.addUserPath(this, "4-12-3", courseRoomId, "")
                shareUtils?.setShareData(detailBean?.sharetitle, detailBean?.sharecontent, detailBean?.shareurl, detailBean?.shareimg)
                shareUtils?.setShareExtra("", "", "", "", "", "")
                shareUtils?.setIsBuy(detailBean?.isbuy)
                shareUtils?.show()
            }
            // Acts only when the course allows giving. A buyer who may give gets the give content
            // and a different path code; everyone else gets the ordinary share content. The give
            // counts go into the extras either way.
            R.id.iv_give -> {
                if ("Y" == detailBean?.ifgive) {
                    if (buyStatus && "Y" == detailBean?.ifusergive) {
                        ServerApi.addUserPath(this, "4-12-2", courseRoomId, "")
                        shareUtils?.setShareData(detailBean?.givetitle, detailBean?.givecontent, detailBean?.giveurl, detailBean?.giveimg)
                    } else {
                        ServerApi.addUserPath(this, "4-12-3", courseRoomId, "")
                        shareUtils?.setShareData(detailBean?.sharetitle, detailBean?.sharecontent, detailBean?.shareurl, detailBean?.shareimg)
                    }
                    shareUtils?.setShareExtra("", "", detailBean?.ifgive, detailBean?.ifusergive, detailBean?.givenum, detailBean?.receivenum)
                    shareUtils?.setIsBuy(detailBean?.isbuy)
                    shareUtils?.show()
                }
            }
            // Shares the course content with the extension flag and money as extras, so the dialog
            // can show the earning option.
            R.id.iv_extension -> {
                shareUtils?.setShareData(detailBean?.sharetitle, detailBean?.sharecontent, detailBean?.shareurl, detailBean?.shareimg)
                shareUtils?.setShareExtra(detailBean?.isextension, detailBean?.extensionmoney, "", "", "", "")
                shareUtils?.show()
            }
            // Closing the expiry banner stores "topVipExpireTip" as true. bindCourseData reads it
            // to keep the banner hidden while 31 to 90 days remain.
            R.id.iv_vipexpire_close -> {
                AppCacheStore.put("topVipExpireTip", true)
                include_topvip_tip.visibility = View.GONE
            }
            // Old VIPs and users in an activity open the top-VIP web page with their user id and
            // course id; others go to VipActivity for this course.
            R.id.tv_vipexpire_open -> {
                if("Y" == detailBean?.ifOldVip || "Y" == detailBean?.ifActivity){
                    AnkoInternals.internalStartActivity(
                        this,
                        BBWebActivity::class.java,
                        arrayOf(
                            "url" to ApiConfig.getH5Host() + "/iweb/topVip?userid=" + getUserid() + "&crid=" + courseRoomId,
                            "title" to "h5page"
                        )
                    )
                }else {
                    AnkoInternals.internalStartActivity(
                        this,
                        VipActivity::class.java,
                        arrayOf(
                            IntentKeys.COURSE_ROOM_ID to courseRoomId
                        )
                    )
                }
            }
            //加载失败页面的重试
            R.id.loading_page_fail -> {
                // State 3 is the loading view (see setPageState). A retry fetches the detail
                // directly and does not repeat the live or recorded check made in checkLiveVideo.
                multiStateView_room.setViewState(3)
                getCourseRoomDetail()
            }
            R.id.tv_room_detail_free_layout -> {
                if (viewpager?.currentItem != 1) {
                    viewpager?.setCurrentItem(1)
                    setCourseListVisible()
                }
            }
            // The price label's current text decides the action, so this string must be built
            // exactly as updatePriceView builds it. If the two ever differ, the tap falls through
            // to the free-learn check below.
            R.id.tv_room_detail_price -> {
                val experienceText = "¥" + StringUtils.getSimplePrice(detailBean?.experienceTopVipPrice) + "全场课程免费学"
                if(experienceText == tv_room_detail_price?.text?.toString()){
                    ServerApi.addClickPath(this,"7-8-5-4")
                    if ("Y" == detailBean?.ifOldVip) {
                        AnkoInternals.internalStartActivity(
                            this,
                            BBWebActivity::class.java,
                            arrayOf(
                                "url" to ApiConfig.getH5Host() + "/iweb/topVip" +
                                        "?type=1" +
                                        "&userid=" + AppCacheStore.getUserId() +
                                        "&crid=" + courseRoomId,
                                "title" to "h5page"
                            )
                        )
                    }else {
                        AppApplication.getApp().setUserPathKey("CourseRoomBottom", true)
                        AnkoInternals.internalStartActivity(
                            this,
                            VipActivity::class.java,
                            arrayOf(
                                IntentKeys.COURSE_ROOM_ID to courseRoomId,
                                "paytype" to "day"
                            )
                        )
                    }
                }else if("直接免费学" == tv_room_detail_price?.text?.toString()){
                    // Logs the click, then opens a dialog whose listener tells its two buttons
                    // apart by view id: one opens the invite web page, the other opens the top-VIP
                    // page or VipActivity.
                    ServerApi.addClickPath(this, "7-6-2-9")
                    DialogManager.getInstance().showVipFreeDialog(this, View.OnClickListener {
                        v ->
                        when (v.id) {
                            R.id.tv_buytopvip -> {
                                //邀请页面
                                AnkoInternals.internalStartActivity(
                                    this@CourseRoomDetailActivity,
                                    BBWebActivity::class.java,
                                    arrayOf(
                                        "url" to ApiConfig.getH5Host() + "/iweb/invite?userid=" + AppCacheStore.getUserId() + "&crid=" + courseRoomId,
                                        "title" to "h5page"
                                    )
                                )
                            }
                            R.id.tv_confirm -> {
                                // Same routing rule as the expiry banner's open button: old VIPs
                                // and users in an activity get the web page, everyone else gets
                                // VipActivity.
                                if ("Y" == detailBean?.ifOldVip || "Y" == detailBean?.ifActivity) {
                                    AnkoInternals.internalStartActivity(
                                        this@CourseRoomDetailActivity,
                                        BBWebActivity::class.java,
                                        arrayOf(
                                            "url" to ApiConfig.getH5Host() + "/iweb/topVip?userid=" + AppCacheStore.getUserId() + "&crid=" + courseRoomId,
                                            "title" to "h5page"
                                        )
                                    )
                                } else {
                                    AppApplication.getApp().setUserPathKey("CourseRoomBottom", true)
                                    AnkoInternals.internalStartActivity(
                                        this@CourseRoomDetailActivity,
                                        VipActivity::class.java,
                                        arrayOf(IntentKeys.COURSE_ROOM_ID to courseRoomId)
                                    )
                                }
                            }
                        }
                    })
                }
            }
            R.id.course_free_subscribe -> {
                // Creates a free subscription order through getOrderPay with no group id.
                subscribeCourse()
            }
            R.id.comment_layout -> {
                // Only buyers may write a comment. Others get a toast whose text depends on
                // whether the course is for top VIPs only.
                if (buyStatus) {
                    commentFragment?.showWriteDialog()
                } else {
                    val tip = if ("Y" == detailBean?.onlyForTopVip) "请先开通畅学会员" else "请先订阅课程"
                    ToastUtils.show(tip)
                }
            }
            //进入专享VIP页面
            R.id.tv_room_detail_active -> {
                // A top-VIP user already has access, so the bottom action does nothing for them.
                if("Y" == detailBean?.ifTopVip){
                        return
                }
                // Courses for top VIPs only send the user to open membership instead of buying the
                // single course.
                if ("Y" == detailBean?.onlyForTopVip){
                        //topvip开通按钮点击
                        ServerApi.addClickPath(this,"7-6-2-9")
                    if("Y" == detailBean?.ifActivity || "Y" == detailBean?.ifOldVip){
                            AnkoInternals.internalStartActivity(
                                this,
                                BBWebActivity::class.java,
                                arrayOf(
                                    "url" to ApiConfig.getH5Host() + "/iweb/topVip?userid=" + AppCacheStore.getUserId() + "&crid=" + courseRoomId,
                                    "title" to "h5page"
                                )
                            )
                        }else {
                            AppApplication.getApp().setUserPathKey("CourseRoomBottom", true)
                            AnkoInternals.internalStartActivity(this, VipActivity::class.java, arrayOf(IntentKeys.COURSE_ROOM_ID to courseRoomId))
                        }
                }else{ //普通课程
                    // For an ordinary course running an activity, tourlorpay "1" opens the
                    // activity URL and any other value opens the gift dialog with the group-buy
                    // price.
                    if ("Y".equals(detailBean?.isactivity, true)) {
                        if ("1" == detailBean?.tourlorpay) {
                            // An empty activity URL stops here with a toast, so the web page is
                            // never opened blank.
                            if(StringUtils.isEmpty(detailBean?.activeurl)){
                                ToastUtils.show("暂无活动地址")
                                return
                            }
                            // The share model is passed as an extra only when the bean has one, so
                            // the web page gets no null extra.
                            val sharemodel = detailBean?.sharemodel
                            if (sharemodel == null) {
                                AnkoInternals.internalStartActivity(
                                    this,
                                    BBWebActivity::class.java,
                                    arrayOf(
                                        "url" to detailBean?.activeurl,
                                        "title" to "h5page"))
                            }else {
                                AnkoInternals.internalStartActivity(
                                    this,
                                    BBWebActivity::class.java,
                                    arrayOf(
                                        "url" to detailBean?.activeurl,
                                        "title" to "h5page",
                                        "sharemodel" to sharemodel
                                    )
                                )
                            }
                        } else {
                            val groupbuymoney = detailBean?.groupbuymoney
                            showGiftDialog("", groupbuymoney)
                        }
                    } else {
                        // Records which list the user came from before any purchase dialog opens.
                        ubda()
                        // For courses priced at 199 or more, a membership dialog comes before the
                        // discount dialog once per screen instance, if any of the three flags is
                        // "Y". For example, price "299.00" with seniorprivateteaching "Y" shows
                        // the membership dialog on the first tap; later taps go straight to the
                        // discount dialog because topVipAskShown stays true.
                        if ((originalPrice.toFloat() >= 199)
                            || (specialPrice.toFloat() >= 199)) {
                            if (!topVipAskShown
                                && ("Y" == detailBean?.seniorprivateteaching
                                        || "Y" == detailBean?.topVipOpened
                                        || "Y" == detailBean?.hasBoughtTopVip)) {
                                topVipAskShown = true
                                DialogManager.getInstance().showTakeHandbookDialog(this,
                                    detailBean?.ifOldVip,
                                    detailBean?.ifActivity,
                                    courseRoomId,
                                    View.OnClickListener {
                                        showDiscountDialog(detailBean?.isvip!!)
                                    })
                            } else {
                                showDiscountDialog(detailBean?.isvip!!)
                            }
                        } else {
                            showDiscountDialog(detailBean?.isvip!!)
                        }
                    }
                }
            }
            // Pays an order that already exists; the button does nothing when the bean has no
            // order id.
            R.id.tv_topay -> {
                if (!StringUtils.isEmpty(detailBean?.orderid)) {
                    payOrder()
                }
            }
        }
    }

    /**
     * Runs the same exit steps as the toolbar and error-page back buttons before the default back
     * handling finishes the activity.
     */
    override fun onBackPressed() {
        ActivityCacheHelper.handleExit(this,uriCourseRoomId)
        AppApplication.getApp().clearStepOneKey("courseroom")
        super.onBackPressed()
    }

    /**
     * 支付已有订单
     */
    fun payOrder() {
        // Clears the gift flag, marking this payment as a normal course order rather than a gift.
        discountShown = false
        showLoadingDialog()
        // The request carries only the user id and the existing order id; the server returns
        // either a free-order result or WeChat pay parameters.
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID, getUserid())
        jsonObject.put("orderid", detailBean?.orderid)
        ServerApi.postUrl(ApiConfig.ORDER_PAY, this, jsonObject.toString(), object : ResponseCallback {
            // A status of "0" means the order was accepted. isfree "Y" posts a PaySuccessEvent,
            // which this activity's own payResult receives and then re-fetches. Any other value
            // starts WeChat pay, whose callback stores the pay type, this bean's order id and the
            // course id in the "GetDevice" MMKV store.
            override fun onSuccess(data: String) {
                cancelLoadingDialog()
                if (StringUtils.isEmpty(data)) {
                    ToastUtils.show("下单失败")
                    return
                }
                try {
                    val jsonObject = JSONObject(data)
                    if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                        val isfree = if (jsonObject.has("isfree")) jsonObject.getString("isfree") else "N"
                        if ("Y" == isfree) {
                            val paySuccessEvent = PaySuccessEvent()
                            paySuccessEvent.type = "course"
                            paySuccessEvent.courseid = courseRoomId
                            EventBus.getDefault().post(paySuccessEvent)
                            ToastUtils.show("订阅成功!")
                        } else {
                            WeChatUtils.pay(this@CourseRoomDetailActivity, jsonObject) {
                                val mmkv = MmkvHelper.getMmkv("GetDevice")
                                mmkv?.encode("wxpaytype", "course")
                                mmkv?.encode("orderid", mDetailBean?.orderid)
                                mmkv?.encode("wxpaycourseid", courseRoomId)
                            }
                        }
                    } else {
                        // Shows the server's msg when one is present, otherwise the generic
                        // order-failure text.
                        var msg = "下单失败"
                        if (jsonObject.has("msg")) {
                            msg = jsonObject.getString("msg")
                        }
                        ToastUtils.show(msg)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(data: String) {
                // A failed call closes the loading dialog and reports order failure; it does not
                // change the page state.
                cancelLoadingDialog()
                ToastUtils.show("下单失败")
            }
        }
        )
    }

    /**
     * Builds the give-tip dialog from the bean's give content and keeps a reference so onDestroy
     * can cancel it.
     */
    private fun showGiveDialog() {
        giveDialog = DialogManager.getInstance().showCourseGiveTipDialog(this, detailBean?.givetitle,
                detailBean?.givecontent,
                detailBean?.giveurl,
                detailBean?.giveimg)
        giveDialog?.show()
    }

    /**
     * Opens the course discount sheet. The DiscountEvent it receives pairs the prices as follows:
     * both positive pass both; only the special price positive passes it as the original;
     * otherwise the original alone is passed. For example, price 99 and nowprice 59 pass both,
     * while price 0 and nowprice 59 pass 59 as the original.
     */
    private fun showDiscountDialog(isvip: Boolean) {
        discountShown = false
        val dialog = DiscountFragment()
        dialog.show(supportFragmentManager, "DISCOUNT")
        val bundle = Bundle()
        bundle.putString(IntentKeys.USER_ID, getUserid())
        bundle.putString(IntentKeys.TYPE, "C")
        bundle.putString(IntentKeys.COURSE_ROOM_ID, courseRoomId)
        bundle.putSerializable("info", detailBean)
        val discountEvent = DiscountEvent()
        if (originalPrice.toFloat() > 0 && specialPrice.toFloat() > 0){
            discountEvent.originalPrice = originalPrice
            discountEvent.specialPrice = specialPrice
        }else if(specialPrice.toFloat() > 0){
            discountEvent.originalPrice = specialPrice
        }else {
            discountEvent.originalPrice = originalPrice
        }
        discountEvent.price = detailBean?.codeprice
        discountEvent.codeid = detailBean?.codeid

        discountEvent.type = detailBean?.codetype
        discountEvent.discount = detailBean?.discount
        discountEvent.isIsvip = detailBean?.isvip!!
        discountEvent.vipprice = detailBean?.vipPrice
        discountEvent.vipsave = detailBean?.vipSavePrice
        discountEvent.mystatus = detailBean?.mystatus
        discountEvent.jifenSum = detailBean?.jifenSum
        discountEvent.personCode = detailBean?.personCode
        // VIP pricing is offered only when the bean has a VIP price; otherwise isVippay is false
        // whatever the caller passed.
        if (StringUtils.isEmpty(detailBean?.vipPrice)) {
            discountEvent.isVippay = false
        } else {
            discountEvent.isVippay = isvip
        }
        discountEvent.giftnum = detailBean?.giftnum
        bundle.putSerializable("detail", discountEvent)
        dialog.arguments = bundle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is installed through the base class's setupLayout, which is expected to drive
        // the init and initData hooks.
        setupLayout(R.layout.activity_course_room_detail)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the EventBus subscription made in init, cancels the give dialog if it is
        // still open, and stops the limited-free countdown view.
        EventBus.getDefault().unregister(this)
        if (giveDialog != null && giveDialog!!.isShowing) {
            giveDialog!!.cancel()
        }
        limitCountDown.cancel()
    }

    /**
     * 支付成功
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent) {
        // Course, VIP and VIP-group payments all refresh this screen; other payment types are
        // ignored.
        if ("course" == event.type ||
                "vip" == event.type ||
                    "vipgroup" == event.type) {
            // When a group id comes back and the course runs an activity, the group id is appended
            // directly to activeurl, followed by the user id parameters. activeurl must therefore
            // already end where a group id belongs.
            if (!StringUtils.isEmpty(event.groupid)) {
                if ("Y".equals(detailBean?.isactivity, true)) {
                    AnkoInternals.internalStartActivity(
                        this,
                        BBWebActivity::class.java,
                        arrayOf(
                            "url" to detailBean?.activeurl + event.groupid + "&suid=" + userid + "&isapp=Y&userid=" + userid,
                            "title" to "h5page"
                        )
                    )
                }
            }
            // Only a course purchase arms the buy-success dialog, while paidRefresh is raised for
            // all three types; both are consumed by the next bindCourseData.
            if ("course" == event.type){
                seniorTeachingPending = true
            }
            paidRefresh = true
            // Re-fetches the detail so the new purchase state drives the bottom bar and the
            // one-time dialogs, then posts a bare Boolean true for other EventBus subscribers.
            getCourseRoomDetail()
            EventBus.getDefault().post(true)
            if ("course" == event.type){
                //付费成功后按需记录 5-0-1-6-1
                if ("Y"==intent?.getStringExtra("needRecord")){
                    if (!StringUtils.isEmpty(intent?.getStringExtra(IntentKeys.RECORD_ID))){
                        ServerApi.addUserPath(this,"5-0-1-6-1","",intent?.getStringExtra(IntentKeys.RECORD_ID))
                    }
                }
            }
        }
    }

    override fun initData() {
        //通过链接打开时从URL中取课程id
        if (intent != null && Intent.ACTION_VIEW == intent.action && !StringUtils.isEmpty(intent.dataString)) {
            val uri = Uri.parse(intent.dataString)
            if (uri != null) {
                uriCourseRoomId = uri.getQueryParameter(IntentKeys.COURSE_ROOM_ID)
            }
        }

        // A non-empty URI id wins. Otherwise the first non-null extra is used, in the order course
        // room id, room id, course id, room course id. If none is present the id stays null.
        courseRoomId = if (StringUtils.isEmpty(uriCourseRoomId)) {
            intent?.getStringExtra(IntentKeys.COURSE_ROOM_ID) ?: intent?.getStringExtra(IntentKeys.ROOM_ID) ?: intent?.getStringExtra(IntentKeys.COURSE_ID) ?: intent?.getStringExtra(IntentKeys.ROOM_COURSE_ID)
        } else {
            uriCourseRoomId
        }

        // Defaults to "N" when the extra is absent, so the subscribe prompt appears only when the
        // opener asks for it.
        showToast = if (intent != null && intent.hasExtra("showtoast")) intent?.getStringExtra("showtoast") else "N"

        // With no user id, the screen hands its target and course id to the login transition in a
        // LoginData and finishes, skipping all setup below, so shareUtils stays null.
        if (StringUtils.isEmpty(userid)) {
            val loginData = LoginData()
            loginData.toNext = "courseroomdetail"
            loginData.courseroomid = courseRoomId
            loginData.showtoast = showToast
            loginData.source = intent?.getStringExtra("source")
            AnkoInternals.internalStartActivity(this, TransitionActivity::class.java, arrayOf("loginData" to loginData))
            finish()
        } else {
            // The share dialog exists only for logged-in users, and the share, give and extension
            // buttons all use it.
            shareUtils = ShareDialog(this, -1, this)

            // With at most four pages, a limit of 3 keeps every page alive from any position, so
            // switching tabs does not rebuild the fragments.
            viewpager?.offscreenPageLimit = 3
            viewpager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Keeps the tab styling in step with swipes. Index 2 is the comment page only when
                // comments are enabled; otherwise it is the about page, matching how
                // bindCourseData builds the list.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 ->
                            setCourseDetailVisible()
                        1 ->
                            setCourseListVisible()
                        2 -> {
                            if (ApiConfig.isCommentEnabled()) {
                                setCourseCommentVisible()
                            } else {
                                setCourseAboutVisible()
                            }
                        }
                        3 ->
                            setCourseAboutVisible()
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
            // Shows the loading state, then checkLiveVideo decides whether this screen fetches the
            // detail or hands off to another activity.
            setPageState(3)
            checkLiveVideo()
        }
    }

    /**
     * Resets the share icons, then shows the extension icon when the extension money is positive
     * and the give icon when a buyer may give. It picks one popup text and sizes the title around
     * the visible icons. The popup shows at most once per course, since AppCacheStore records it,
     * and hides after 5000 ms.
     */
    private fun updateShareButtons() {
        pop_layout.visibility = View.GONE
        iv_share.visibility = View.VISIBLE
        iv_give.visibility = View.GONE
        iv_extension.visibility = View.GONE
        val isshow = AppCacheStore.isShowSharePop(courseRoomId)
        val params =
                pop_layout.layoutParams as RelativeLayout.LayoutParams
        // Marks that the extension icon and its "share to earn" popup text took priority; the give
        // popup text is then skipped and margins are adjusted around it.
        var iswu = false
        if ("Y" == detailBean?.isextension) {
            if (detailBean?.extensionmoney?.toFloat()!! > 0) {
                iv_extension.visibility = View.VISIBLE
                if (isshow) {
                    pop_layout.visibility = View.VISIBLE
                }
                tv_content.text = "分享赚" + StringUtils.getFormatPrice(detailBean?.extensionmoney) + "元"
                params.rightMargin = DensityUtil.dip2px(this, 20f)
                iswu = true
            } else {
                iv_extension.visibility = View.GONE
            }
        } else {
            iv_extension.visibility = View.GONE
        }
        // When giving is allowed and the user has bought, a user who may give gets the give icon
        // and, unless the extension already claimed it, the give popup text. A buyer who cannot
        // give loses the share icon when the extension icon is shown.
        if ("Y" == detailBean?.ifgive) {
            if (buyStatus) {
                if ("Y" == detailBean?.ifusergive) {
                    if (!iswu) {
                        if (isshow) {
                            pop_layout.visibility = View.VISIBLE
                        }
                        tv_content.text = "免费送好友一起学"
                    }
                    iv_give.visibility = View.VISIBLE
                } else {
                    if (iswu) {
                        params.rightMargin = DensityUtil.dip2px(this, 65f)
                        iv_share.visibility = View.GONE
                    }
                }
            }
        } else {
            // When giving is not offered, the share icon gives way to the extension icon, so only
            // one of the two is visible.
            params.rightMargin = DensityUtil.dip2px(this, 20f)
            if (iswu) {
                iv_share.visibility = View.GONE
            } else {
                iv_share.visibility = View.VISIBLE
            }
        }
        if (pop_layout.visibility == View.VISIBLE) {
            AppCacheStore.setSharePopShown(courseRoomId)
            handler?.postDelayed(
                    { pop_layout.visibility = View.GONE }, 5000)
        }
        // The title's max width is the screen minus 175 dp, minus 50 dp more for each visible give
        // or extension icon. For example, a 1080 px screen at density 3 with the give icon visible
        // leaves 1080 − 525 − 150 = 405 px.
        var width = DensityUtil.dip2px(this, 75f) + DensityUtil.dip2px(this, 100f)
        if (iv_give.visibility == View.VISIBLE) {
            width += DensityUtil.dip2px(this, 50f)
        }
        if (iv_extension.visibility == View.VISIBLE) {
            width += DensityUtil.dip2px(this, 50f)
        }
        // Repaints the collect icon with the light variant; AppBarOffsetListener may switch it to
        // the white variant once the header collapses.
        setCollection(detailBean?.iscollection)
        tv_title.maxWidth = DensityUtil.getScreenWidth(this) - width

    }

    /**
     * Builds the detail request from the user id, course id and current sort order, adding the
     * team training ids when the intent carries a trainbean. It sends the request with the shared
     * requestCode so requestGetData binds the reply.
     */
    fun getCourseRoomDetail() {
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID, getUserid())
        jsonObject.put(IntentKeys.COURSE_ROOM_ID, courseRoomId)
        jsonObject.put("orderby", orderBy)
        val trainBean = intent?.getParcelableExtra<TeamTrainBean>("trainbean")
        if (trainBean != null) {
            jsonObject.put("trainid", trainBean.trainid)
            jsonObject.put("memberid", trainBean.memberid)
        }
        jsonObject.put("sourcefrom", intent?.getStringExtra("source"))
        request("course-19", requestCode, jsonObject.toString())
    }

    /**
     * Offline calls fail immediately with the failure state and a toast; no request is sent.
     * Otherwise the response goes to requestGetData or requestFaile, and the wait dialog is
     * dismissed after each.
     */
    fun request(type: String, requestCode: Int, option: String) {
        if (!NetworkUtils.isConnected(this)) {
            setPageState(1)
            ToastUtils.show("当前无网络")
            return
        }

        ServerApi.request(type, this, option, object : ResponseCallback {
            override fun onSuccess(data: String?) {
                requestGetData(requestCode, data)
                waitDlgDismiss()
            }

            override fun onFailure(data: String?) {
                requestFaile(requestCode, data)
                waitDlgDismiss()
            }
        })
    }

    /**
     * A blank body is ignored, which leaves the page in its current state, such as loading. A
     * status of "0" parses the detail and binds it. A failed parse or any other status sets the
     * failure state for the detail request.
     */
    override fun requestGetData(i: Int, data: String?) {
        try {
            if (StringUtils.isBlank(data)) {
                return
            }
            val jsonObject = JSONObject(data!!)
            if (jsonObject.has(IntentKeys.STATUS) && "0" == jsonObject.getString(IntentKeys.STATUS)) {
                if (i == requestCode) {
                    // A null result from the parser counts as a failure, so the error page appears
                    // instead of a half-bound screen.
                    detailBean = JsonParser.fromJson(data, Course01::class.java)
                    if (detailBean != null) {
                        setPageState(0)
                        bindCourseData()
                    } else {
                        setPageState(1)
                    }
                }
            } else {
                // An absent or empty msg falls back to the default text, so the toast and the
                // failure state are still shown.
                val msg = if (!StringUtils.isEmpty(jsonObject.optString(IntentKeys.MSG))) jsonObject.optString(IntentKeys.MSG) else "请求数据失败"
                // The toast is shown for any request code, but only the detail request switches
                // the page to the failure state.
                ToastUtils.show(msg)
                if (i == requestCode) {
                    setPageState(1)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any transport failure shows the error page, whatever the request code.
     */
    override fun requestFaile(i: Int, data: String?) {
        setPageState(1)
    }

    /**
     * Asks silently which screen fits the course. isvideolive "Y" opens the live screen. Otherwise
     * ifAllVideoCourse "Y" opens the recorded screen with the training, source, notify and comment
     * extras. In both cases this activity finishes. Any other answer, an empty body or a failure
     * falls back to loading the detail here.
     */
    private fun checkLiveVideo() {
        //判断该点直播，还是录播，还是普通课程
        val json = JSONObject()
        json.put("userid", userid)
        json.put(IntentKeys.COURSE_ROOM_ID, courseRoomId)
        ServerApi.requestSilent("liveVideo-05", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                if (StringUtils.isEmpty(data)) {
                    getCourseRoomDetail()
                } else {
                    val bean = JsonParser.fromJson(data, CircleCommonInfo::class.java)
                    if ("Y" == bean?.isvideolive) {
                        //跳到直播详情
                        AnkoInternals.internalStartActivity(
                                this@CourseRoomDetailActivity,
                                LiveCourseActivity::class.java,
                                arrayOf(
                                        IntentKeys.COURSE_ROOM_ID to courseRoomId,
                                        "source" to intent?.getStringExtra("source")
                                )
                        )
                        // Finishing first and then calling overridePendingTransition swaps this
                        // screen out with the fade animation instead of the default transition.
                        finish()
                        overridePendingTransition(R.anim.fade, R.anim.hold)
                    } else if ("Y" == bean?.ifAllVideoCourse) {
                        val trainBean = intent?.getParcelableExtra<TeamTrainBean>("trainbean")
                        //跳到录播
                        AnkoInternals.internalStartActivity(
                                this@CourseRoomDetailActivity,
                                CourseRoomNewActivity::class.java,
                                arrayOf(
                                        IntentKeys.COURSE_ROOM_ID to courseRoomId,
                                        "trainbean" to trainBean,
                                        "source" to intent?.getStringExtra("source"),
                                        "notify" to notifyFlag,
                                        "commentid" to commentId
                                )
                        )
                        finish()
                        overridePendingTransition(R.anim.fade, R.anim.hold)
                    } else {
                        getCourseRoomDetail()
                    }
                }
            }

            override fun onFailure(data: String?) {
                getCourseRoomDetail()
            }
        })
    }

    /**
     * Dispatches on event.type. Comment counts, sort order, satisfaction, scroll offset, audition,
     * comment reloads, header collapse and closing the expiry banner are handled; unknown types
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshVote(event: RefreshEvent2) {
        // A count of "0" clears the label instead of showing zero.
        if ("refreshComment" == event.type) {
            if ("0" != event.value) {
                tv_comment_nums.text = event.value
            } else {
                tv_comment_nums.text = ""
            }
            refreshFlag = event.isRefresh
            // For buyers, the satisfaction dialog appears once per course, when finished lessons
            // exceed half the total using integer division. For example, 7 lessons give 3, so
            // finishing 4 triggers it and finishing 3 does not.
            if (!refreshFlag) {
                var totlesize = 0
                for (item in detailBean?.sectionlist!!) {
                    totlesize += item.courselist.size
                }
                //只要是购买的用户
                if (buyStatus) {
                    if (detailBean?.finishNum!! > totlesize / 2) {
                        if (!AppCacheStore.isHalfDialogShown(courseRoomId)) {
                            AppCacheStore.setHalfDialogShown(courseRoomId)
                            dialogHelper?.showSatisfactionDialog(this, detailBean)
                        }
                    }
                }
            }
            // The write-comment bar shows only when comments are enabled, the user has bought the
            // course and the comment page is current.
            if (ApiConfig.isCommentEnabled()) {
                if (buyStatus) {
                    if (viewpager?.currentItem == 2) {
                        comment_layout?.visibility = View.VISIBLE
                    } else {
                        comment_layout?.visibility = View.GONE
                    }
                } else {
                    comment_layout?.visibility = View.GONE
                }
            } else {
                comment_layout?.visibility = View.GONE
            }
        } else if ("refreshClassification" == event.type) {
            // Stores the new sort order and re-fetches, so getCourseRoomDetail sends it as
            // "orderby".
            orderBy = event.value
            getCourseRoomDetail()
        } else if ("refreshSatisfaction" == event.type) {
            // The share invitation appears only when the course pays a positive extension amount.
            // Confirming sets the extension extras and opens the share dialog.
            if (detailBean?.extensionmoney?.toFloat()!! > 0) {
                val confirm = ConfirmPopup()
                confirm.show(this, "分享课程给好友，每成功售出1单，平台会奖励您" + detailBean?.extensionmoney + "元现金红包", "感谢您的学习与反馈", true, "去分享", true, "取消",
                        object : ConfirmPopup.Callback {
                            override fun onConfirm() {
                                shareUtils?.setShareExtra(mDetailBean?.isextension,
                                        mDetailBean?.extensionmoney, "", "", "", "")
                                shareUtils?.show()
                            }

                            override fun onCancel() {}
                        })
            }
        } else if ("refreshOffset" == event.type) {
            // The list's reported scroll plus the header offset must reach 4000 px for back_to_top
            // to show. For example, "3800" plus a header offset of 300 gives 4100, which is
            // visible.
            val offset = event.value?.toInt()?.plus(scrollOffset)
            if (offset!! >= 4000) {
                back_to_top?.visibility = View.VISIBLE
            } else {
                back_to_top?.visibility = View.GONE
            }
        }else if ("refreshaudition" == event.type) {
            // Re-fetches the detail so the audition counts in the bottom bar are redrawn.
            getCourseRoomDetail()
        } else if ("sendReply" == event.type) {
            // After a reply or a detail-page comment, the comment list is reset and reloaded from
            // the first page; without the comment fragment this is skipped.
            if (ApiConfig.isCommentEnabled()) {
                commentFragment?.recyclerView?.reset()
                commentFragment?.requestComments(detailBean, 0)
            }
        } else if ("coursedetailcomment" == event.type) {
            if (ApiConfig.isCommentEnabled()) {
                commentFragment?.recyclerView?.reset()
                commentFragment?.requestComments(detailBean, 0)
            }
        } else if ("headCollapsed" == event.type) {
            //折叠ViewPager头部
            appbarlayout?.setExpanded(false)
        } else if ("closeTopVipExpire" == event.type) {
            //关闭topVip失效
            include_topvip_tip.visibility = View.GONE
        }
    }

    /**
     * Cancelling a course payment returns to the home page. CLEAR_TOP removes the activities above
     * it, the extras select its guide step and tab, and this screen finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payCancelResult(event: PayCancelEvent) {
        if ("course" == event.type) {
            val intent2 = AnkoInternals.createIntent(
                    this,
                    HomePageActivity::class.java,
                    arrayOf(
                            "upStep" to "guidePage",
                            "flag" to 6,
                            "tabid" to "01"
                    )
            )
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent2)
            finish()
        }
    }

    /**
     * 设置页面加载状态
     * @param i 0表示加载成功 1加载失败
     */
    private fun setPageState(i: Int) {
        // error_back is hidden first so that only state 1 shows it. State 0 shows content and the
        // bottom bar, 1 the error view, and 3 the loading view; any other value only hides
        // error_back.
        error_back?.visibility = View.GONE
        when (i) {
            0 -> {
                multiStateView_room?.setViewState(0)
                ll_room_detail_bottom?.visibility = View.VISIBLE
            }
            1 -> {
                error_back?.visibility = View.VISIBLE
                multiStateView_room?.setViewState(1)
                ll_room_detail_bottom?.visibility = View.GONE
            }
            3 -> {
                multiStateView_room?.setViewState(3)
                ll_room_detail_bottom?.visibility = View.GONE
            }
        }
    }

    /**
     * Stores the state back on the bean, so the offset listener and the next collect tap read the
     * updated value, then swaps the icon.
     */
    fun setCollection(iscollection: String?) {
        detailBean?.iscollection = iscollection
        if ("Y" == iscollection) {
            iv_collect.setImageResource(R.mipmap.iv_collection_done)
        } else {
            iv_collect.setImageResource(R.mipmap.iv_collection)
        }
    }

    /**
     * 显示课程
     */
    fun setCourseListVisible() {
        //点击课程列表
        ServerApi.addUserPath(this, "4-8-2", "", "")
        // Bolds and darkens the list tab and shows its underline, dims the other three, and hides
        // the write-comment bar, which belongs to the comment page.
        tv_courselist?.typeface = Typeface.DEFAULT_BOLD
        tv_courselist?.setTextColor(ContextCompat.getColor(this, R.color.color_222222))
        line_courselist?.visibility = View.VISIBLE
        tv_coursedetail?.typeface = Typeface.DEFAULT
        tv_coursedetail?.setTextColor(ContextCompat.getColor(this, R.color.news_number))
        line_coursedetail?.visibility = View.GONE
        tv_usercomment?.typeface = Typeface.DEFAULT
        tv_usercomment?.setTextColor(ContextCompat.getColor(this, R.color.news_number))
        line_usercomment?.visibility = View.GONE
        tv_aboutcourse?.typeface = Typeface.DEFAULT
        tv_aboutcourse?.setTextColor(ContextCompat.getColor(this, R.color.news_number))
        line_aboutcourse?.visibility = View.GONE
        comment_layout?.visibility = View.GONE
    }

    /**
     * 显示课程详情
     */
    fun setCourseDetailVisible() {
        // Same styling pattern with the detail tab highlighted; each tab method also logs its own
        // path code.
        ServerApi.addUserPath(this, "4-8-1", "", "")
        tv_courselist?.typeface = Typeface.DEFAULT
        tv_courselist?.setTextColor(ContextCompat.getColor(this, R.color.news_number))
        line_courselist?.visibility = View.GONE
        tv_coursedetail?.typeface = Typeface.DEFAULT_BOLD
        tv_coursedetail?.setTextColor(ContextCompat.getColor(this, R.color.color_222222))
        line_coursedetail?.visibility = View.VISIBLE
        tv_usercomment?.typeface = Typeface.DEFAULT
        tv_usercomment?.setTextColor(ContextCompat.getColor(this, R.color.news_number))
        line_usercomment?.visibility = View.GONE
        tv_aboutcourse?.typeface = Typeface.DEFAULT
        tv_aboutcourse?.setTextColor(ContextCompat.getColor(this, R.color.news_number))
        line_aboutcourse?.visibility = View.GONE
        comment_layout?.visibility = View.GONE
    }

    /**
     * 显示课程评论
     */
    fun setCourseCommentVisible() {
        // Highlights the comment tab and underline and dims the other three tabs.
        ServerApi.addUserPath(this, "4-8-3", "", "")
        tv_courselist?.typeface = Typeface.DEFAULT
        tv_courselist?.setTextColor(ContextCompat.getColor(this, R.color.news_number))
        line_courselist?.visibility = View.GONE
        tv_coursedetail?.typeface = Typeface.DEFAULT
        tv_coursedetail?.setTextColor(ContextCompat.getColor(this, R.color.news_number))
        line_coursedetail?.visibility = View.GONE
        tv_usercomment?.typeface = Typeface.DEFAULT_BOLD
        tv_usercomment?.setTextColor(ContextCompat.getColor(this, R.color.color_222222))
        line_usercomment?.visibility = View.VISIBLE
        tv_aboutcourse?.typeface = Typeface.DEFAULT
        tv_aboutcourse?.setTextColor(ContextCompat.getColor(this, R.color.news_number))
        line_aboutcourse?.visibility = View.GONE
        // The write-comment bar shows only for buyers whose ifreceive is not "Y", and only when
        // comments are enabled.
        if (ApiConfig.isCommentEnabled()) {
            if ("Y" == detailBean?.isbuy && "Y" != detailBean?.ifreceive) {
                comment_layout?.visibility = View.VISIBLE
            } else {
                comment_layout?.visibility = View.GONE
            }
        } else {
            comment_layout?.visibility = View.GONE
        }
    }

    /**
     * 显示关于课程
     */
    fun setCourseAboutVisible() {
        //点击关于课程
        ServerApi.addUserPath(this, "7-3-1-1", "", "")
        // Highlights the about tab and hides the write-comment bar.
        tv_courselist?.typeface = Typeface.DEFAULT
        tv_courselist?.setTextColor(ContextCompat.getColor(this, R.color.news_number))
        line_courselist?.visibility = View.GONE
        tv_coursedetail?.typeface = Typeface.DEFAULT
        tv_coursedetail?.setTextColor(ContextCompat.getColor(this, R.color.news_number))
        line_coursedetail?.visibility = View.GONE
        tv_usercomment?.typeface = Typeface.DEFAULT
        tv_usercomment?.setTextColor(ContextCompat.getColor(this, R.color.news_number))
        line_usercomment?.visibility = View.GONE
        tv_aboutcourse?.typeface = Typeface.DEFAULT_BOLD
        tv_aboutcourse?.setTextColor(ContextCompat.getColor(this, R.color.color_222222))
        line_aboutcourse?.visibility = View.VISIBLE
        comment_layout?.visibility = View.GONE
    }

    /**
     * Applies one parsed detail to the whole screen. It sets purchase overrides, header, share
     * buttons, prices, the membership expiry banner, fragments, audition info and the bottom bar,
     * then chooses the starting page. The steps depend on their order, because later steps read
     * the flags and prices set by earlier ones.
     */
    private fun bindCourseData() {
        if (detailBean == null) {
            ToastUtils.show("数据出错")
            return
        }
        // Senior private teaching turns off the top-VIP flags before anything below reads them, so
        // such users follow the ordinary purchase path.
        if ("Y" == detailBean?.seniorprivateteaching) {
            detailBean?.ifTopVip = "N"
            detailBean?.ifTestTopVip = false
        }
        // Top-VIP or invited users are treated as buyers from here on, which makes buyStatus true
        // for every check below.
        if ("Y" == detailBean?.ifTopVip ||
            "Y" == detailBean?.ifInvited){
            detailBean?.isbuy = "Y"
        }
        // Stamps this screen's id on the bean so the fragments, which receive the bean in their
        // bundle, use the same id.
        detailBean?.courseroomid = courseRoomId!!
        tv_title?.text = detailBean?.title
        updateShareButtons()
        // Courses with source "out" hide the share icon even when updateShareButtons has just
        // shown it.
        if ("out" == detailBean?.source) {
            iv_share.visibility = View.GONE
        }
        ImageLoader.load(detailBean?.topimg, R.mipmap.zhibo_bg, iv_room_top_img)
        shareUtils?.setInvitationCard("course", detailBean?.invitationcard)

        // Both prices must be set before checkPrice and updatePriceView run below, because they
        // read these strings.
        originalPrice = StringUtils.getFormatPrice(detailBean?.price)
        specialPrice = StringUtils.getFormatPrice(detailBean?.nowprice)

        tv_room_detail_active?.text = detailBean?.activetext
        if ("Y" == showToast && "Y" != detailBean?.isbuy) {
            ToastUtils.show("请先订阅该课程")
        }
        if ("Y" == detailBean?.ifshowauditioncoupon) {

            // The coupon dialog receives the audition coupon price and the course id joined by a
            // comma.
            dialogHelper.showCouponDialog(this, detailBean?.topimg,"coursecoupon",
                detailBean?.auditioncouponprice + "," + courseRoomId)
        }

        // The trial top-VIP branch shows the expiry banner only while the expiry time, read as
        // epoch milliseconds, is still ahead and 0 to 7 days remain. The day count rounds up
        // whenever any of the three smaller fields of the difference is positive: [2,5,0,0] gives
        // 3 and [2,0,0,0] gives 2.
        if (detailBean?.ifTestTopVip as Boolean){
            iv_topvip.visibility = View.GONE
            tv_vipexpire_open.text = "立即开通"
            if (StringUtils.isEmpty(detailBean?.vipFailureTime)) {
                include_topvip_tip.visibility = View.GONE
            }else if ("0" == detailBean?.vipFailureTime) {
                include_topvip_tip.visibility = View.GONE
            }else {
                val array = DateUtil.getTimeDiff((System.currentTimeMillis()).toString() + "", detailBean?.vipFailureTime)
                val date = Date(java.lang.Long.parseLong(detailBean?.vipFailureTime!!))
                var day = array[0]
                if ((array[1] <= 0) && (array[2] <= 0) && (array[3] <= 0)) {
                    day = array[0]
                } else {
                    day = array[0] + 1
                }
                if (date.after(Date())) {
                    if (day in 0..7) {
                        include_topvip_tip.visibility = View.VISIBLE
                    } else {
                        include_topvip_tip.visibility = View.GONE
                    }
                } else {
                    include_topvip_tip.visibility = View.GONE
                }
                tv_vipexpire_title.text = detailBean?.vipExpiringSoonText
                tv_vipexpire_desc.visibility = View.VISIBLE
                tv_vipexpire_desc.text = detailBean?.vipExpiringSoonDesc
                iv_vipexpire_close.visibility = View.GONE
            }
        }else if ("Y" == detailBean?.ifTopVip || "Y" == detailBean?.ifOldVip) {
            // For top or old VIPs the banner always shows, with no close button, when 0 to 30 days
            // remain. From 31 to 90 days it shows unless the user closed it. Beyond 90 days the
            // closed flag is reset, so the banner returns once the 90-day window starts.
            iv_topvip.visibility = View.VISIBLE
            if (StringUtils.isEmpty(detailBean?.vipFailureTime)) {
                include_topvip_tip.visibility = View.GONE
            }else if ("0" == detailBean?.vipFailureTime) {
                include_topvip_tip.visibility = View.GONE
            }else {
                val array = DateUtil.getTimeDiff((System.currentTimeMillis()).toString() + "", detailBean?.vipFailureTime)
                val date = Date(java.lang.Long.parseLong(detailBean?.vipFailureTime!!))
                var day = array[0]
                if ((array[1] <= 0) && (array[2] <= 0) && (array[3] <= 0)) {
                    day = array[0]
                } else {
                    day = array[0] + 1
                }
                val showflag = AppCacheStore.get("topVipExpireTip", false) as Boolean
                if (date.after(Date())) {
                    if (day in 0..30) {
                        include_topvip_tip.visibility = View.VISIBLE
                    }else if (day in 0..90){
                        if (showflag) {
                            include_topvip_tip.visibility = View.GONE

                        }else {
                            include_topvip_tip.visibility = View.VISIBLE
                        }
                    } else {
                        // Resetting here means a banner the user closed far from expiry reappears
                        // in the next window.
                        AppCacheStore.put("topVipExpireTip", false)
                    }
                } else {
                    include_topvip_tip.visibility = View.GONE
                }
                tv_vipexpire_title.text = detailBean?.vipExpiringSoonText
                if (day in 0..30) {
                    iv_vipexpire_close.visibility = View.GONE
                }else {
                    iv_vipexpire_close.visibility = View.VISIBLE
                }
            }
        }else {
            include_topvip_tip.visibility = View.GONE
        }
        // On the first load one shared bundle is given to every fragment. They are added as
        // detail, list, optional comment, about, which fixes the page indices used elsewhere. The
        // offset listener is attached here so it is added once.
        if (firstLoad) {
            val fragments: MutableList<Fragment> = ArrayList()
            val bundle = Bundle()
            bundle.putSerializable("info", detailBean)
            bundle.putString("type", "course")
            bundle.putBoolean("vipChoose", vipChoose!!)
            bundle.putString(IntentKeys.COURSE_ROOM_ID, courseRoomId)
            bundle.putParcelable("trainbean", intent?.getParcelableExtra<TeamTrainBean>("trainbean"))
            bundle.putString("commentid", commentId)
            detailFragment = CourseDetailFragment()
            detailFragment!!.arguments = bundle
            listFragment = CourseListFragment()
            listFragment!!.arguments = bundle
            aboutFragment = CourseAboutFragment()
            aboutFragment!!.arguments = bundle

            fragments.add(detailFragment!!)
            fragments.add(listFragment!!)
            if (ApiConfig.isCommentEnabled()) {
                commentFragment = CourseCommentFragment()
                commentFragment!!.arguments = bundle
                fragments.add(commentFragment!!)
            }
            fragments.add(aboutFragment!!)
            pagerAdapter?.setData(fragments)
            offsetListener = AppBarOffsetListener()
            appbarlayout.addOnOffsetChangedListener(offsetListener)
            firstLoad = false
        } else {
            // Later loads reuse the fragments and push the fresh bean into them instead of
            // rebuilding the pager; the comment list is reloaded from its first page.
            detailFragment?.bindCourse(detailBean)
            listFragment?.bindCourse(detailBean)
            detailFragment?.bindCourse(detailBean)
            if (ApiConfig.isCommentEnabled()) {
                commentFragment?.requestComments(detailBean, 0)
            }
            aboutFragment?.bindCourse(detailBean)
        }
        // The audition entry shows for top-VIP-only or priced courses with a non-"0" audition
        // count. It displays used over total, such as "1/3", and the tip text changes once every
        // audition has been used.
        if (("Y" == detailBean?.onlyForTopVip || checkPrice()) && "0" != detailBean?.auditionnum) {
            iv_audition?.visibility = View.VISIBLE
            tv_room_detail_free_layout?.visibility = View.VISIBLE
            tv_room_detail_free?.text = "${detailBean?.hadauditionnum}/${detailBean?.auditionnum}"
            pay_layout.visibility = View.GONE
            if ("0" == detailBean?.auditionnum) {
                recieve_tip.visibility = View.GONE
            } else {
                recieve_tip.visibility = View.VISIBLE
            }
            recieve_tip.setBackgroundColor(ContextCompat.getColor(this, R.color.color_fff3e5))
            recieve_tip.setTextColor(ContextCompat.getColor(this, R.color.color_ae7c41))
            val tip = if (detailBean?.hadauditionnum == detailBean?.auditionnum) {
                "你已试听" + detailBean?.hadauditionnum + "节，一定对这个课程很感兴趣吧！"
            } else {
                "你可以任选" + detailBean?.auditionnum + "节课，免费试听学习"
            }
            recieve_tip.text = tip
        } else {
            // Without auditions the price button takes a 15 dp left margin to fill the space the
            // audition entry would use.
            recieve_tip.visibility = View.GONE
            iv_audition?.visibility = View.GONE
            tv_room_detail_free_layout?.visibility = View.GONE
            val layoutParams =
                tv_room_detail_price.layoutParams as LinearLayout.LayoutParams
            layoutParams.leftMargin = DensityUtil.dip2px(this, 15f)
        }
        // vipChoose wins over purchase state, then a bought course, and otherwise the unbought
        // price bar.
        if (vipChoose == true) {
            common_layout.visibility = View.GONE
            comment_layout?.visibility = View.GONE
        } else if (buyStatus) {
            course_free_subscribe_layout.visibility = View.GONE
            common_layout?.visibility = View.GONE
            pay_layout.visibility = View.GONE
            iv_audition?.visibility = View.GONE
            // Right after a paid refresh of a priced, giftable course, the give dialog opens once;
            // clearing the flag keeps later refreshes from reopening it.
            if ("Y" == detailBean?.ifgive && checkPrice() && paidRefresh) {
                paidRefresh = false
                showGiveDialog()
            }
            if ("Y" != detailBean?.ifgive && checkPrice() && seniorTeachingPending) {
                seniorTeachingPending = false
                dialogHelper?.showBuySuccessDialog(this,
                    detailBean?.seniorprivateteaching)
            }
            cl_limitfree.visibility = View.GONE
            recieve_tip.visibility = View.GONE
            comment_layout?.visibility = View.GONE
            // Buyers with a received course see the receive time; otherwise a limited-time course
            // starts its countdown, and VIPs who may not listen still get the price bar. Only an
            // ordinary buyer can see the write-comment bar, and only on the comment page.
            if ("Y" == detailBean?.ifreceive) {
                recieve_tip.visibility = View.VISIBLE
                recieve_tip.text = detailBean?.receivetime
                updatePriceView()
            } else {
                if ("Y" == detailBean?.iflearnlimit) {
                    showLimitFree()
                    updatePriceView()
                } else {
                    if ("Y" == detailBean?.vipnothear) {
                        updatePriceView()
                    } else {
                        if (ApiConfig.isCommentEnabled() && viewpager.currentItem == 2) {
                            comment_layout?.visibility = View.VISIBLE
                        }
                    }
                }
            }

        } else {
            // Unbought users get the price bar. A priced course with a pending order shows the pay
            // bar, whose countdown receives obligationfailuretime × 1000; for example, "900"
            // becomes 900000.
            updatePriceView()
            //付费逻辑
            if (checkPrice()) {
                if (detailBean?.obligation == "Y") {
                    pay_layout.visibility = View.VISIBLE
                    detailBean?.obligationfailuretime?.toLong()?.times(1000)?.let {
                        pay_countDown?.startPayCountDown(it, "剩", true, false, false, false, true)
                    }
                } else {
                    pay_layout.visibility = View.GONE
                }
            } else {
                pay_layout.visibility = View.GONE
            }
        }

        // With no comment id and no notify flag, the first page depends on access: top VIPs who
        // can listen, buyers and other users who can listen start on the list, and everyone else
        // starts on the detail. Otherwise page 2 opens without animation.
        if (StringUtils.isEmpty(commentId) && "notify" != notifyFlag) {
            if ("Y" == detailBean?.ifTopVip) { //topVip
                if ("Y" == detailBean?.ishear) {
                    viewpager?.setCurrentItem(1, false)
                    setCourseListVisible()
                } else {
                    viewpager?.setCurrentItem(0, false)
                    setCourseDetailVisible()
                }
            }  else if (buyStatus || "Y" == detailBean?.ishear) {
                viewpager?.setCurrentItem(1, false)
                setCourseListVisible()
            } else {
                viewpager?.setCurrentItem(0, false)
                setCourseDetailVisible()
            }
        } else {
            viewpager?.setCurrentItem(2, false)
            setCourseCommentVisible()
        }
    }

    /**
     * Maps the recorded entry source to a path code and logs it with the course id and title; a
     * source outside the five handled values logs nothing.
     */
    fun ubda() {
        //展示详情，做埋点记录
        when (AppApplication.getApp().existUserPath("CourseRoom")) {
            "HomeBenefitItemCourseRoom" -> {
                ServerApi.addUserPath(this, "8-7-22", courseRoomId, detailBean?.title)
            }
            "WelfareItemCourseRoom" -> {
                ServerApi.addUserPath(this, "8-7-23", courseRoomId, detailBean?.title)
            }
            "HotListItemCourseRoom" -> {
                ServerApi.addUserPath(this, "8-7-19", courseRoomId, detailBean?.title)
            }
            "NewListItemCourseRoom" -> {
                ServerApi.addUserPath(this, "8-7-20", courseRoomId, detailBean?.title)
            }
            "HomeBarCourseListItemCourseRoom" -> {
                ServerApi.addUserPath(this, "8-7-21", courseRoomId, detailBean?.title)
            }
        }
    }

    private fun showLimitFree() {
        // When the expiry banner is visible the countdown strip is not shown, and a toast
        // announces the limited free period instead.
        if (include_topvip_tip.visibility == View.VISIBLE) { //会员到期提示显示时不展示限时免费倒计时
            cl_limitfree.visibility = View.GONE
            ToastUtils.show("本课程限时免费听")
        }else {
            cl_limitfree.visibility = View.VISIBLE
            // Rounds the remaining time up to whole days as in the expiry banner. More than 2 days
            // shows a static day label, for example [3,1,0,0] gives 4 days. Otherwise it starts a
            // live countdown to the end timestamp, which hides the strip and re-fetches when it
            // runs out.
            val nowtime = System.currentTimeMillis().toString() + ""
            val learnlimitendtimestamp = detailBean?.learnlimitendtimestamp
            val array = DateUtil.getTimeDiff(nowtime, learnlimitendtimestamp)
            var day = array[0]
            if ((array[1] <= 0) && (array[2] <= 0) && (array[3] <= 0)) {
                day = array[0]
            } else {
                day = array[0] + 1
            }
            if (day > 2) {
                tv_limit_free.visibility = View.VISIBLE
                limitCountDown.visibility = View.GONE
                limitCountDown.cancel()
                tv_limit_free.text = "倒计时" + day + "天"
            } else {
                tv_limit_free.visibility = View.GONE
                limitCountDown.visibility = View.VISIBLE
                learnlimitendtimestamp?.let {
                    limitCountDown.startCountDown(it.toLong(),"倒计时 ", true, true)
                }
                limitCountDown.setOverTimeListener {
                    cl_limitfree.visibility = View.GONE
                    getCourseRoomDetail()
                }
            }
        }
    }

    private fun updatePriceView() {
        // Resets the active button margin and hides both bottom bars before picking the layout, so
        // nothing from a previous bind stays visible.
        val params = tv_room_detail_active.layoutParams as LinearLayout.LayoutParams
        params.leftMargin = DensityUtil.dip2px(this, 8f)
        comment_layout?.visibility = View.GONE
        common_layout?.visibility = View.GONE
        // Top-VIP-only courses show a free-learn label for non-members. In an activity, the price
        // button is hidden and the activity text is used. Otherwise the trial price label appears
        // when a trial is offered.
        if ("Y" == detailBean?.onlyForTopVip){
            tv_room_detail_price.text = "直接免费学"
            if ("Y" != detailBean?.ifTopVip) {
                common_layout?.visibility = View.VISIBLE
                if ("Y" == detailBean?.ifActivity) {
                    tv_room_detail_price?.visibility = View.GONE
                    tv_room_detail_active.setBackgroundResource(R.drawable.bg_btn_course_topvip2)
                    tv_room_detail_active.text = detailBean?.activityText
                    tv_room_detail_active.setTextColor(Color.parseColor("#ffffff"))
                }else {
                    if("Y" == detailBean?.ifCanTestTopVip){ //适用于专享VIP体验
                        val text1 = "¥" + StringUtils.getSimplePrice(detailBean?.experienceTopVipPrice) + "全场课程免费学"
                        tv_room_detail_price?.text = text1
                        tv_room_detail_price?.setTextColor(Color.parseColor("#954b25"))
                        tv_room_detail_price?.visibility = View.VISIBLE
                        tv_room_detail_price?.setBackgroundResource(R.drawable.bg_btn_course_topvip_free)
                    }else {
                        tv_room_detail_price?.visibility = View.GONE
                    }
                    tv_room_detail_active.setBackgroundResource(R.drawable.bg_btn_course_topvip2)
                    tv_room_detail_active.text = "直接免费学"
                    tv_room_detail_active.setTextColor(Color.parseColor("#ffffff"))
                }
            }
        }else {
            // A course with both prices at zero shows the free subscribe bar instead of the price
            // bar.
            if (!checkPrice()) {
                course_free_subscribe_layout.visibility = View.VISIBLE
                common_layout.visibility = View.GONE
                comment_layout?.visibility = View.GONE
            } else {
                course_free_subscribe_layout.visibility = View.GONE
                common_layout.visibility = View.VISIBLE
                // The price label text chosen here is what onClick compares against, so changes
                // must keep both places in step.
                if ("Y" == detailBean?.ifActivity) {
                    tv_room_detail_price?.text = "直接免费学"
                    tv_room_detail_price.setBackgroundResource(R.drawable.bg_btn_course_topvip)
                }else if("Y" == detailBean?.ifCanTestTopVip){
                    //UI适用于专享VIP体验
                    val text1 = "¥" + StringUtils.getSimplePrice(detailBean?.experienceTopVipPrice) + "全场课程免费学"
                    tv_room_detail_price?.text = text1
                    tv_room_detail_price?.setBackgroundResource(R.drawable.bg_btn_course_topvip_free)
                }else {
                    tv_room_detail_price?.text = "直接免费学"
                    tv_room_detail_price.setBackgroundResource(R.drawable.bg_btn_course_topvip)
                }
                tv_room_detail_price?.setTextColor(Color.parseColor("#954b25"))
                // VIPs who may not listen and senior private teaching users lose the free-learn
                // label, and the active button moves left to fill its place.
                if ("Y" == detailBean?.vipnothear || "Y" == detailBean?.seniorprivateteaching) {
                    tv_room_detail_price?.visibility = View.GONE
                    val params2 = tv_room_detail_active.layoutParams as LinearLayout.LayoutParams
                    params2.leftMargin = DensityUtil.dip2px(this, 15f)
                }
                tv_room_detail_active?.setTextColor(Color.parseColor("#ffffff"))
                if ("Y".equals(detailBean?.isactivity, true)) {
                    tv_room_detail_active.visibility = View.VISIBLE
                    tv_room_detail_active?.setBackgroundResource(R.drawable.bg_btn_course_normal)
                    activityFlag = true
                } else {
                    tv_room_detail_active.visibility = View.VISIBLE
                    // Without a VIP price the button offers a subscription at the special price
                    // when positive, otherwise the original. For example, price "99.00" and
                    // nowprice "59.00" give 59. A VIP price of zero reads "VIP free"; any other
                    // value shows that price.
                    if (StringUtils.isEmpty(detailBean?.vipPrice)) {
                        tv_room_detail_active?.setBackgroundResource(R.drawable.bg_btn_course_normal)
                        tv_room_detail_active?.text = "订阅：" + StringUtils.getFormatPrice(if (specialPrice.toFloat() > 0) specialPrice else originalPrice)
                    } else {
                        if(0.0F == detailBean?.vipPrice?.toFloat()){
                            tv_room_detail_active?.setBackgroundResource(R.drawable.bg_btn_course_vip)
                            tv_room_detail_active?.text = "VIP免费"
                        }else{
                            tv_room_detail_active?.setBackgroundResource(R.drawable.bg_btn_course_vip)
                            tv_room_detail_active?.text = "VIP价：" + StringUtils.getFormatPrice(detailBean?.vipPrice)
                        }
                    }
                    activityFlag = false
                }
            }
        }

        //试听入口显示时按可用宽度调整价格字号
        if(tv_room_detail_free_layout.visibility == View.VISIBLE){
            // When the audition entry shares the bar, the price text is fitted to half the width
            // left after 75 dp, minus 23 dp, starting from 15. For example, a 1080 px screen at
            // density 3 gives (1080 − 225) / 2 = 427 px, and 427 − 69 = 358 px.
            val width = (DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this,75f))/2
            val fontSize = ViewUtils.getFitTextSize(tv_room_detail_price, 15F, tv_room_detail_price.text.toString(), width-DensityUtil.dip2px(this,23f))
            tv_room_detail_price.textSize = fontSize
        }
    }

    /**
     * A course counts as paid when either formatted price parses above zero, so "0.00" for both
     * means free.
     */
    fun checkPrice(): Boolean {
        return originalPrice.toFloat() > 0
                || specialPrice.toFloat() > 0
    }

    private fun subscribeCourse() {
        // Free subscription uses the same order call with no group buy and an empty group id.
        getOrderPay("订阅成功！", "N", "")
    }

    /**
     * Creates a course order and closes the tip dialog first. A free order posts a PaySuccessEvent
     * carrying any group id the server returned. Otherwise WeChat pay starts, and its callback
     * stores its argument as the order id in the "GetDevice" MMKV store.
     */
    fun getOrderPay(tip: String, groupbuy: String, groupid: String?) {
        if (tipDialog != null && tipDialog!!.isShowing) {
            tipDialog!!.dismiss()
        }
        showLoadingDialog()
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID, getUserid())
        jsonObject.put(IntentKeys.COURSE_ID, courseRoomId)
        jsonObject.put(IntentKeys.ORDER_KIND, "3")
        jsonObject.put(IntentKeys.ORDER_PARAM, "")
        jsonObject.put("groupid", groupid)
        jsonObject.put("groupbuy", groupbuy)
        ServerApi.postUrl(ApiConfig.ORDER_CREATE, this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                cancelLoadingDialog()
                if (StringUtils.isEmpty(data)) {
                    ToastUtils.show("下单失败")
                    return
                }
                // A body that is not valid JSON reports order failure and stops instead of only
                // logging.
                val jsonObject = try {
                    JSONObject(data!!)
                } catch (e: JSONException) {
                    ToastUtils.show("下单失败")
                    return
                }
                if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                    val isfree = if (jsonObject.has("isfree")) jsonObject.getString("isfree") else "N"
                    val groupid = if (jsonObject.has("groupid")) jsonObject.getString("groupid") else ""
                    if ("Y" == isfree) {
                        val paySuccessEvent = PaySuccessEvent()
                        paySuccessEvent.type = "course"
                        paySuccessEvent.groupid = groupid
                        paySuccessEvent.courseid = courseRoomId
                        EventBus.getDefault().post(paySuccessEvent)
                        ToastUtils.show(tip)
                    } else {
                        WeChatUtils.pay(this@CourseRoomDetailActivity, jsonObject) {
                            val mmkv = MmkvHelper.getMmkv("GetDevice")
                            mmkv?.encode("wxpaytype", "course")
                            mmkv?.encode("orderid", it)
                            mmkv?.encode("wxpaycourseid", courseRoomId)
                        }
                    }
                } else {
                    var msg = "下单失败"
                    if (jsonObject.has("msg")) {
                        msg = jsonObject.getString("msg")
                    }
                    ToastUtils.show(msg)
                }
            }

            override fun onFailure(data: String?) {
                cancelLoadingDialog()
                ToastUtils.show("下单失败")
            }
        })
    }

    //显示赠送好友
    fun showGiftDialog(groupid: String?, price: String?) {
        // Users in a group go to the activity page, unless the activity pays through the discount
        // flow. A user not in a group goes straight to the gift discount.
        if (tipDialog != null && tipDialog!!.isShowing) {
            tipDialog!!.dismiss()
        }
        if ("Y" == detailBean?.ingroup) {
            var activeurl = detailBean?.activeurl
            if ("Y".equals(detailBean?.isactivity, true)) {
                if ("1" != detailBean?.tourlorpay) {
                    showGiftDiscount(price, groupid)
                    return
                }
                activeurl = detailBean?.activeurl
            }
            // A missing activity URL stops with a toast instead of opening an empty page.
            if(StringUtils.isEmpty(activeurl)){
                ToastUtils.show("暂无活动地址")
                return
            }
            val sharemodel = detailBean?.sharemodel
            if (sharemodel == null) {
                AnkoInternals.internalStartActivity(
                        this,
                    BBWebActivity::class.java,
                    arrayOf(
                        "url" to activeurl,
                        "title" to "h5page"))
            }else {
                AnkoInternals.internalStartActivity(
                        this,
                    BBWebActivity::class.java,
                    arrayOf(
                        "url" to activeurl,
                        "title" to "h5page",
                        "sharemodel" to sharemodel
                    )
                )
            }
        } else {
            showGiftDiscount(price, groupid)
        }
    }

    //赠送好友
    private fun showGiftDiscount(price: String?, groupid: String?) {
        // Marks the flow as a gift. The order is placed directly when there is no gift count,
        // mystatus is not "0" and points is "0". Otherwise the gift discount sheet opens with the
        // given price as the original price.
        discountShown = true
        if ((StringUtils.isEmpty(detailBean?.giftnum)
            || "0" == detailBean?.giftnum)
            && "0" != detailBean?.mystatus && "0" == detailBean?.points) {
            //直接下单
            getOrderPay("支付成功！", "Y", groupid)
        } else {
            val dialog = GiftDiscountFragment()
            dialog.show(supportFragmentManager, "DISCOUNT")
            val bundle = Bundle()
            bundle.putString(IntentKeys.USER_ID, getUserid())
            bundle.putString(IntentKeys.COURSE_ROOM_ID, courseRoomId)
            bundle.putSerializable("info", detailBean)
            val discountEvent = DiscountEvent()
            discountEvent.originalPrice = price
            discountEvent.giftnum = detailBean?.giftnum
            discountEvent.mystatus = detailBean?.mystatus
            discountEvent.jifenSum = detailBean?.jifenSum
            discountEvent.personCode = detailBean?.personCode

            bundle.putString("groupid", groupid)
            bundle.putString("type", "C")
            bundle.putSerializable("detail", discountEvent)
            dialog.arguments = bundle
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun guanzhuAuthor(event: AttentionInfo) {
        // Follow changes reach the detail fragment, which shows the author's follow state.
        detailFragment?.updateAttention(event.isattention)
    }

    /**
     * Switches the toolbar style on scroll. Past 300 px it uses dark icons on white with a visible
     * title; otherwise it uses light icons over the background image with a transparent title. For
     * example, a vertical offset of −450 becomes 450 and gives the collapsed style.
     */
    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            scrollOffset = abs(verticalOffset)
            if (scrollOffset > 300) {
                iv_share.setImageResource(R.mipmap.iv_course_share2)
                toolBar.setNavigationIcon(R.mipmap.iv_course_back2)
                iv_give.setImageResource(R.mipmap.iv_course_give2)
                iv_extension.setImageResource(R.mipmap.iv_course_extension2)
                tv_title.setTextColor(ContextCompat.getColor(this@CourseRoomDetailActivity, R.color.color_2A2A2A))
                toolBar.setBackgroundColor(Color.parseColor("#ffffff"))
                // The collect icon is repainted in the matching variant, so the collection state
                // must already be stored on the bean by setCollection.
                if ("Y" == mDetailBean?.iscollection) {
                    iv_collect.setImageResource(R.mipmap.iv_collection_done_white)
                } else {
                    iv_collect.setImageResource(R.mipmap.iv_collection_white)
                }
            } else {
                iv_share.setImageResource(R.mipmap.iv_course_share)
                iv_give.setImageResource(R.mipmap.iv_course_give)
                iv_extension.setImageResource(R.mipmap.iv_course_extension)
                toolBar.setNavigationIcon(R.mipmap.iv_course_back)
                tv_title.setTextColor(ContextCompat.getColor(this@CourseRoomDetailActivity, R.color.transparen))
                toolBar.setBackgroundResource(R.mipmap.livecourse_normal_bg)
                if ("Y" == mDetailBean?.iscollection) {
                    iv_collect.setImageResource(R.mipmap.iv_collection_done)
                } else {
                    iv_collect.setImageResource(R.mipmap.iv_collection)
                }
            }

            val location = IntArray(2)
            tab_layout?.getLocationOnScreen(location)
            val tabLayoutY = location[1] - DensityUtil.dip2px(this@CourseRoomDetailActivity,50f)
            val heightLepth = DensityUtil.getScreenHeight(this@CourseRoomDetailActivity) - DensityUtil.dip2px(this@CourseRoomDetailActivity,50f)
        }
    }
}
