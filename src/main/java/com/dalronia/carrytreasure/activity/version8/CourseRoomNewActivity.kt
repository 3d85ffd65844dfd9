/*
 * Shows one course room: onCreate sizes the header and builds the tab pager, then
 * getCourseRoomDetail requests "course-19" and stores the result in courseDetail, from which
 * setDetail fills the header, VIP expiry banner, tabs, bottom price bar and share icons. Playing a
 * lesson goes through playVideo, which requests "course-02" into courseVideoInfo, adds or removes
 * the document tab and loads the CourseVideoView. Clicks land in onClick, and EventBus events feed
 * changes back in, so the bus is registered before the first request and unregistered in
 * onDestroy. Orders are placed by getOrderPay or submitLiveOrder; a free result posts a
 * PayResultEvent, which payResult turns into another detail reload.
 */
package com.dalronia.carrytreasure.activity.version8

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.Community.AttentionInfo
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.CourseItemInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.event.DiscountEvent
import com.dalronia.carrytreasure.fragment.discount.DiscountFragment
import com.dalronia.carrytreasure.fragment.discount.GiftDiscountFragment
import com.dalronia.carrytreasure.fragment.livefragment.CourseCommentFragment
import com.dalronia.carrytreasure.fragment.livefragment.CourseDetailFragment
import com.dalronia.carrytreasure.fragment.livefragment.CourseListFragment
import com.dalronia.carrytreasure.fragment.version7.SectionClassDraftFragment
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MyCountDownView
import com.dalronia.carrytreasure.view.courselive.courseroom.CourseRoomJzvd
import com.dalronia.carrytreasure.view.courselive.courseroom.CourseVideoView
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiConfig
import unnamed.AudioFloatHelper
import unnamed.ClickUtil
import unnamed.ConfirmDialog
import unnamed.ConfirmPopup
import unnamed.TabPagerAdapter
import unnamed.CourseRoomTracker
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.DialogHelper
import unnamed.GsonHelper
import unnamed.ImageLoader
import unnamed.Keys
import unnamed.MessageEvent
import unnamed.MmkvHelper
import unnamed.NetUtil
import unnamed.PayCancelEvent
import unnamed.PayHelper
import unnamed.PayResultEvent
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ShareDialog
import unnamed.SpUtil
import unnamed.StringUtil
import unnamed.TabBadge
import unnamed.TabBadgeView
import unnamed.ToastUtil
import unnamed.ViewUtil
import java.util.Date

/**
 * Serves as the click listener for every button wired in onCreate, so each tap reaches onClick and
 * is dispatched there by view id.
 */
class CourseRoomNewActivity : BaseActivity(), View.OnClickListener {
    private var shareDialog: ShareDialog? = null
    private var dialogHelper: DialogHelper? = null
    private var giveDialog: Dialog? = null
    /**
     * Both flags are set to true only by a "course" PayResultEvent. setDetail clears each one when
     * it uses it, so the give dialog or the private-teaching dialog appears once after a paid
     * purchase reload and not on later reloads.
     */
    private var needPrivateTeachingDialog = false
    private var needGiveDialog = false
    /**
     * Set to false by showDiscountDialog and submitLiveOrder and to true by showGiftDiscount.
     */
    private var giftDialogShowing = false
    /**
     * True after course-02 returns a non-empty introduceurl. The comment tab then moves from pager
     * index 2 to index 3, and every check of "is the comment tab current" has to read this flag.
     */
    private var hasDocumentTab = false
    /**
     * Set by the "changecourse" event so that the next playVideo reads the player's current
     * position instead of releasing all players. playVideo resets it after one use.
     */
    private var changingCourse = false
    /**
     * Limits the top VIP upsell dialog from the active button to one showing per activity
     * instance. Later taps fall through to the discount dialog.
     */
    private var topVipDialogShown = false
    /**
     * Holds the latest course-19 response. It is null until the first success and is replaced on
     * every reload. setDetail changes some of its fields (ifTopVip, ifTestTopVip, isbuy), so later
     * reads see the adjusted values and not the raw server values.
     */
    private var courseDetail: Course01? = null
    /**
     * Holds the latest course-02 response. It is null until a lesson has been requested, and the
     * audio/video toggle reads its URLs.
     */
    private var courseVideoInfo: Course02? = null
    private var detailFragment: CourseDetailFragment? = null
    private var listFragment: CourseListFragment? = null
    private var draftFragment: SectionClassDraftFragment? = null
    private var commentFragment: CourseCommentFragment? = null
    private var pagerAdapter: TabPagerAdapter? = null
    private var indicatorPager: IndicatorPager? = null
    /**
     * Badge bound to the comment tab's view. playVideo rebinds it to index 2 or index 3 whenever
     * the document tab is removed or added.
     */
    private var badgeView: TabBadge? = null
    private var offsetListener: AppBarOffsetListener? = null
    /**
     * Absolute app bar offset in pixels from the last offset callback. The "refreshOffset" event
     * adds it to the list offset to decide whether the back-to-top button shows.
     */
    private var scrollOffset: Int = 0
    private var courseId: String? = ""
    /**
     * Sent as "orderby" in the course-19 request. A "refreshClassification" event replaces it and
     * reloads.
     */
    private var orderBy = "classification"
    /**
     * The three initial tab titles. The document tab is appended later as a fourth page through
     * pagerAdapter.addTab.
     */
    private var tabTitles = mutableListOf("简介", "目录", "评论")
    private var tabFragments = mutableListOf<Fragment>()
    /**
     * The fragments, badge and offset listener are built only on the first successful setDetail.
     * Every later reload rebinds the existing fragments.
     */
    private var firstLoad = true
    /**
     * Formatted price strings from price and nowprice. They are parsed with toFloat in checkPrice,
     * showDiscountDialog and the active button, so "0" before the first load reads as a free
     * course.
     */
    private var originalPrice: String = "0"
    private var discountPrice: String = "0"
    /**
     * When commentId is non-empty or notifyType equals "notify", setDetail opens the third tab
     * instead of the default intro or catalog tab.
     */
    private var commentId: String? = ""
    private var notifyType: String? = ""
    /**
     * Either "video" or "audio". It is flipped by the audio button, synced by the
     * "changeaudioorvideo" event and reset to "video" on each playVideo.
     */
    private var playMode = "video"
    private var danmuEnabled = true

    /**
     * Only view setup happens here. Anything that depends on course data waits for setDetail,
     * which runs after the course-19 request started at the end succeeds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_courseroomnew)
        setHeaderViewBlackVisible()

        // The extras are read once. A missing room id leaves courseId null, and that null is sent
        // unchanged in the requests.
        courseId = intent?.getStringExtra(Keys.COURSEROOMID)
        commentId = intent?.getStringExtra("commentid")
        notifyType = intent?.getStringExtra("notify")
        val activity = this
        // Registered before any request is made, so a PayResultEvent or RefreshEvent2 posted
        // during loading is delivered. onDestroy unregisters it.
        EventBus.getDefault().register(this)
        ViewUtil.setRetryListener(findViewById<MultiStateView>(R.id.multiStateView), activity)
        shareDialog = ShareDialog(this, -1, activity)
        dialogHelper = DialogHelper.getInstance()

        val layoutParams = findViewById<ImageView>(R.id.iv_room_top_img).layoutParams as ConstraintLayout.LayoutParams
        // The header image and the video view share the same height of 0.61 times the screen
        // width. For example, a width of 1080 px gives 658.8, which toInt truncates to 658 px.
        layoutParams.height = (DensityUtil.getScreenWidth(activity) * 0.61).toInt()

        val videoParams = findViewById<CourseVideoView>(R.id.videoView).getLayoutParams() as
                LinearLayout.LayoutParams
        videoParams.height = (DensityUtil.getScreenWidth(activity) * 0.61).toInt()

        // Posted so that it runs after the first layout pass. By then the coordinator has attached
        // the app bar behavior that disableAppBarDrag casts to AppBarLayout.Behavior.
        findViewById<AppBarLayout>(R.id.appbarlayout).post {
            disableAppBarDrag()
        }

        val indicatorLayout = findViewById<ScrollIndicatorView>(R.id.indicator_layout)
        indicatorLayout?.setSplitAuto(false)
        // The sliding tab underline is a drawable that is 15 dp wide and 3 dp tall.
        val bar = DrawableScrollBar(this, R.drawable.page_scroll_bar2)
        bar.setWidth(DensityUtil.dip2px(this, 15f))
        bar.setHeight(DensityUtil.dip2px(this, 3f))
        findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setScrollBar(bar)
        indicatorPager = IndicatorPager(
            findViewById<ScrollIndicatorView>(R.id.indicator_layout),
            findViewById<ViewPager>(R.id.viewpager)
        )
        indicatorPager?.setPageOffscreenLimit(3)

        // Called as tabs move, so the tab matching the pager's current item is restyled as
        // selected.
        indicatorPager?.setOnTransitionListener { v, position, selectPercent ->
            styleTabView(v, position, selectPercent)
        }
        pagerAdapter = TabPagerAdapter(supportFragmentManager, this, 1.0f)
        indicatorPager?.setAdapter(pagerAdapter)
        // The comment input bar shows only when the comment tab is current and the course is
        // bought. For example, with the document tab present, currentItem 3 qualifies; without it,
        // currentItem 2 qualifies.
        indicatorPager?.setOnIndicatorPageChangeListener(object : IndicatorPager.OnIndicatorPageChangeListener {
            override fun onIndicatorPageChange(preItem: Int, currentItem: Int) {
                val showCommentLayout = if (hasDocumentTab) currentItem == 3 else currentItem == 2
                if (showCommentLayout && getBuyStatus()) {
                    findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.GONE
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
        val iaudition = findViewById<ImageView>(R.id.iv_audition)?.layoutParams
                as ConstraintLayout.LayoutParams
        // Shifts the audition icon 95 dp from the start of its constraint parent.
        iaudition.marginStart = DensityUtil.dip2px(this, 95f)

        findViewById<Toolbar>(R.id.toolBar)?.setNavigationOnClickListener { view ->
            onNavigationBack(view)
        }
        supportActionBar?.elevation = 0f
        findViewById<Toolbar>(R.id.toolBar)?.elevation = 0f
        findViewById<ImageView>(R.id.error_back)?.setOnClickListener(activity)
        findViewById<ImageView>(R.id.iv_collect)?.setOnClickListener(activity)
        findViewById<ImageView>(R.id.iv_audio)?.setOnClickListener(activity)
        findViewById<ImageView>(R.id.iv_share)?.setOnClickListener(activity)
        findViewById<ImageView>(R.id.iv_give)?.setOnClickListener(activity)
        findViewById<ImageView>(R.id.iv_extension)?.setOnClickListener(activity)
        findViewById<TextView>(R.id.dm_tv)?.setOnClickListener(activity)
        findViewById<ImageView>(R.id.iv_dm_switch)?.setOnClickListener(activity)
        findViewById<ImageView>(R.id.back_to_top)?.setOnClickListener(activity)
        findViewById<ImageView>(R.id.iv_vipexpire_close)?.setOnClickListener(activity)
        findViewById<LinearLayout>(R.id.tv_room_detail_free_layout)?.setOnClickListener(activity)
        findViewById<TextView>(R.id.tv_room_detail_price)?.setOnClickListener(activity)
        findViewById<BorderTextView>(R.id.course_free_subscribe)?.setOnClickListener(activity)
        findViewById<RelativeLayout>(R.id.comment_layout)?.setOnClickListener(activity)
        findViewById<TextView>(R.id.tv_room_detail_active)?.setOnClickListener(activity)
        findViewById<BorderTextView>(R.id.tv_vipexpire_open)?.setOnClickListener(activity)
        findViewById<TextView>(R.id.tv_topay)?.setOnClickListener(activity)
        // Shows multi-state 3 and hides the bottom bar while course-19 is in flight. Success later
        // switches to state 0, and failure switches to state 1.
        setPageState(3)
        getCourseRoomDetail()
    }

    /**
     * Text size is 15 in both branches. Only the tab equal to the pager's current item becomes
     * bold #222222; every other tab is regular #454545.
     */
    private fun styleTabView(v: View, position: Int, selectPercent: Float) {
        val textView = v.findViewById<TextView>(R.id.tv_tab)
        if (indicatorPager != null &&
            position == indicatorPager?.getCurrentItem()
        ) {
            textView.textSize = 15f
            textView.setTypeface(Typeface.DEFAULT_BOLD)
            textView.setTextColor(Color.parseColor("#222222"))
        } else {
            textView.textSize = 15f
            textView.setTypeface(Typeface.DEFAULT)
            textView.setTextColor(Color.parseColor("#454545"))
        }
    }

    /**
     * Installs a drag callback whose canDrag returns true in every case, so touches on the app bar
     * itself may drag it.
     */
    private fun disableAppBarDrag() {
        val params =
            findViewById<AppBarLayout>(R.id.appbarlayout).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior as AppBarLayout.Behavior
        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return true
            }
        })
    }

    override fun onClick(v: View?) {
        // A tap arriving too soon after the previous one, as judged by ClickUtil, is dropped for
        // every id.
        if (ClickUtil.isFastClick()) return
        when (v?.id) {
            R.id.iv_collect -> detailFragment?.collectCourse(courseDetail?.iscollection)

            // Switches the player between the audio URL and the video URL of the current lesson
            // and swaps the button icon. It then restarts from position 0, using audiotime as the
            // length. courseVideoInfo and its audiotime must be loaded, because the !! throws
            // otherwise.
            R.id.iv_audio -> {
                val newUrl: String?
                if ("video" == playMode) {
                    playMode = "audio"
                    newUrl = courseVideoInfo?.audiourl
                    findViewById<ImageView>(R.id.iv_audio).setImageResource(R.mipmap.iv_livecourse_shipin)
                } else {
                    playMode = "video"
                    newUrl = courseVideoInfo?.videourl
                    findViewById<ImageView>(R.id.iv_audio).setImageResource(R.mipmap.iv_livecourse_erji)
                }
                findViewById<CourseVideoView>(R.id.videoView)?.setBackGround(playMode)
                findViewById<CourseVideoView>(R.id.videoView)
                    ?.setMediaSource(
                        playMode,
                        newUrl,
                        courseVideoInfo?.coursetitle,
                        courseVideoInfo?.audiotime?.toInt()!!,
                        0
                    )
                findViewById<CourseVideoView>(R.id.videoView)?.startVideo()
            }

            // Plain share: the course's share fields, portrait orientation, all six extra fields
            // empty and the buy status.
            R.id.iv_share -> {
                shareDialog?.setShareContent(
                    courseDetail?.sharetitle,
                    courseDetail?.sharecontent,
                    courseDetail?.shareurl, courseDetail?.shareimg
                )
                shareDialog?.setOrientation("portrait")
                shareDialog?.setExtraInfo("", "", "", "", "", "")
                shareDialog?.setBuyStatus(courseDetail?.isbuy)
                shareDialog?.show()
            }

            // Does nothing unless the course allows giving. A buyer who may give shares the give
            // title, content, URL and image; anyone else shares the normal content. Both paths
            // pass the give and receive counts as the last extras.
            R.id.iv_give -> {
                if (courseDetail?.ifgive == "Y") {
                    if (getBuyStatus() && courseDetail?.ifusergive == "Y") {
                        NetUtil.logCourseEvent(this, "4-12-2", courseId, "")
                        shareDialog?.setShareContent(
                            courseDetail?.givetitle,
                            courseDetail?.givecontent,
                            courseDetail?.giveurl, courseDetail?.giveimg
                        )
                    } else {
                        NetUtil.logCourseEvent(this, "4-12-3", courseId, "")
                        shareDialog?.setShareContent(
                            courseDetail?.sharetitle,
                            courseDetail?.sharecontent,
                            courseDetail?.shareurl, courseDetail?.shareimg
                        )
                    }
                    shareDialog?.setOrientation("portrait")
                    shareDialog?.setExtraInfo(
                        "", "", courseDetail?.ifgive, courseDetail?.ifusergive,
                        courseDetail?.givenum, courseDetail?.receivenum
                    )
                    shareDialog?.setBuyStatus(courseDetail?.isbuy)
                    shareDialog?.show()
                }
            }

            // Promotion share: the first two extra fields carry isextension and extensionmoney so
            // the dialog can show the reward.
            R.id.iv_extension -> {
                shareDialog?.setShareContent(
                    courseDetail?.sharetitle,
                    courseDetail?.sharecontent,
                    courseDetail?.shareurl, courseDetail?.shareimg
                )
                shareDialog?.setOrientation("portrait")
                shareDialog?.setExtraInfo(
                    courseDetail?.isextension, courseDetail?.extensionmoney, "", "", "",
                    ""
                )
                shareDialog?.show()
            }

            // Sending danmaku requires listen permission from hasListenAuth. Blank input is not
            // sent, and the dialog is dismissed either way.
            R.id.dm_tv -> {
                if (!hasListenAuth()) {
                    ToastUtil.show("请先订阅课程")
                    return
                }
                dialogHelper?.showInputDialog(this, "发弹幕", 30, "")
                dialogHelper?.setOnInputListener(object : DialogHelper.OnInputListener {
                    override fun onConfirm(dialog: Dialog?, text: String?) {
                        if (!StringUtil.isEmpty(text)) {
                            findViewById<CourseVideoView>(R.id.videoView)?.sendDanmaku(text, true)
                        }
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: Dialog?) {}
                })
            }

            // Needs the same listen permission. It flips the flag, then updates the icon through
            // dmSwitch and the player's danmaku visibility.
            R.id.iv_dm_switch -> {
                if (!hasListenAuth()) {
                    ToastUtil.show("请先订阅课程")
                    return
                }
                danmuEnabled = !danmuEnabled
                dmSwitch(danmuEnabled)
                findViewById<CourseVideoView>(R.id.videoView)?.setDanmakuVisible(danmuEnabled)
            }

            R.id.back_to_top -> {
                // Scrolls only the first three pages to the top. A fourth document page is not
                // handled here.
                when (findViewById<ViewPager>(R.id.viewpager).currentItem) {
                    0 -> detailFragment?.getRecyclerView()?.scrollToPosition(0)
                    1 -> listFragment?.getRecyclerView()?.scrollToPosition(0)
                    2 -> commentFragment?.getRecyclerView()?.scrollToPosition(0)
                }
                val params: CoordinatorLayout.LayoutParams =
                    findViewById<AppBarLayout>(R.id.appbarlayout)?.layoutParams
                        as CoordinatorLayout.LayoutParams
                val behavior = params.behavior
                if (behavior is AppBarLayout.Behavior) {
                    val appBarLayoutBehavior = behavior
                    // Setting the behavior's offset to 0 fully expands the app bar. It is written
                    // only when the bar is not already at 0.
                    val verticalOffset = appBarLayoutBehavior.topAndBottomOffset
                    if (verticalOffset != 0)
                        appBarLayoutBehavior.topAndBottomOffset = 0
                }
                findViewById<ImageView>(R.id.back_to_top).visibility = View.GONE
            }

            R.id.error_back -> onNavigationBack(v)
            R.id.iv_vipexpire_close -> {
                // Persists the close so setDetail keeps the banner hidden while the expiry is 31
                // to 90 days away. It is cleared again once the expiry is more than 90 days away.
                SpUtil.put("topVipExpireTip", true)
                findViewById<View>(R.id.include_topvip_tip).visibility = View.GONE
            }

            // 重新加载
            R.id.loading_page_fail -> {
                // Shows the pending state again and repeats the course-19 request.
                findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
                getCourseRoomDetail()
            }

            R.id.tv_topay -> {
                // Pays the pending order already on the course. Without an orderid the tap is
                // ignored.
                if (!StringUtil.isEmpty(courseDetail?.orderid)) {
                    submitLiveOrder()
                }
            }

            R.id.tv_vipexpire_open -> {
                // Users who are neither old VIPs nor in the activity go to the native VIP screen.
                // Everyone else gets the web top VIP page with the user id and course room id in
                // the query.
                if ("Y" != courseDetail?.ifOldVip && "Y" != courseDetail?.ifActivity) {
                    startActivity<VipActivity>(Keys.COURSEROOMID to courseId)
                    return
                }
                startActivity<BBWebActivity>(
                    "url" to "${ApiConfig.getBaseUrl()}/iweb/topVip?userid=${getUserid()}&crid=$courseId",
                    "title" to "h5page"
                )
            }

            R.id.tv_room_detail_active -> {
                // Ignored for top VIPs. For top-VIP-only courses it routes like the renew button.
                // Otherwise, for a non-activity course, it logs the entry path, may upsell top VIP
                // and then opens the discount dialog. An activity course with tourlorpay other
                // than "1" opens the gift dialog; with "1", it opens the activity URL.
                if ("Y" != courseDetail?.ifTopVip) {
                    if ("Y" == courseDetail?.onlyForTopVip) {
                        NetUtil.logEvent(this, "7-6-2-9")
                        if ("Y" != courseDetail?.ifActivity && "Y" != courseDetail?.ifOldVip) {
                            AppApplication.getApp().setUserPathKey("CourseRoomBottom", true)
                            startActivity<VipActivity>(Keys.COURSEROOMID to courseId)
                            return
                        }
                        startActivity<BBWebActivity>(
                            "url" to "${ApiConfig.getBaseUrl()}/iweb/topVip?userid=${SpUtil.getUserId()}&crid=$courseId",
                            "title" to "h5page"
                        )
                    } else if (!"Y".equals(courseDetail?.isactivity, true)) {
                        ubda()
                        // A course with original price "299" and discount "0" passes, because 299
                        // ≥ 199. The upsell then needs the dialog not yet shown, no senior private
                        // teaching, and top VIP opened or bought.
                        if (originalPrice.toFloat() >= 199f || discountPrice.toFloat() >= 199f) {
                            if (!topVipDialogShown && courseDetail?.seniorprivateteaching != "Y"
                                && (courseDetail?.topVipOpened == "Y" || courseDetail?.hasBoughtTopVip == "Y")
                            ) {
                                topVipDialogShown = true
                                DialogHelper.getInstance().showTopVipDialog(
                                    this,
                                    courseDetail?.ifOldVip,
                                    courseDetail?.ifActivity,
                                    courseId
                                ) { view -> onTopVipPayClick(view) }
                                return
                            }
                        }
                        // isvip must be non-null here, because the !! throws otherwise. Its value
                        // decides whether the dialog may offer VIP pricing.
                        showDiscountDialog(courseDetail?.isvip!!)
                    } else if ("1" != courseDetail?.tourlorpay) {
                        showGiftDialog("", courseDetail?.groupbuymoney)
                    } else if (StringUtil.isEmpty(courseDetail?.activeurl)) {
                        ToastUtil.show("暂无活动地址")
                    } else {
                        val sharemodel = courseDetail?.sharemodel
                        // The share model is forwarded only when present, so the web page gets its
                        // share settings only for courses that define them.
                        if (sharemodel == null)
                            startActivity<BBWebActivity>(
                                "url" to courseDetail?.activeurl,
                                "title" to "h5page"
                            )
                        else
                            startActivity<BBWebActivity>(
                                "url" to courseDetail?.activeurl,
                                "title" to "h5page",
                                "sharemodel" to sharemodel
                            )
                    }
                }
            }

            R.id.tv_room_detail_price -> {
                // The button's action is chosen by matching its current text. This string has to
                // be built exactly as updatePriceButtons builds it, or the tap falls through to
                // the free-study check.
                val topVipPrice = "¥${StringUtil.formatPrice(courseDetail?.experienceTopVipPrice)}全场课程免费学"
                if (topVipPrice == findViewById<TextView>(R.id.tv_room_detail_price)?.text?.toString()) {
                    NetUtil.logEvent(this, "7-8-5-4")
                    if (courseDetail?.ifOldVip == "Y") {
                        // Old VIPs get the web top VIP page with type=1. Others get the native VIP
                        // screen with paytype "day".
                        startActivity<BBWebActivity>(
                            "url" to "${ApiConfig.getBaseUrl()}/iweb/topVip?type=1&userid=${SpUtil.getUserId()}&crid=$courseId",
                            "title" to "h5page"
                        )
                    } else {
                        AppApplication.getApp().setUserPathKey("CourseRoomBottom", true)
                        startActivity<VipActivity>(
                            Keys.COURSEROOMID to courseId,
                            "paytype" to "day"
                        )
                    }
                } else if ("直接免费学" == findViewById<TextView>(R.id.tv_room_detail_price)?.text?.toString()) {
                    NetUtil.logEvent(this, "7-6-2-9")
                    DialogHelper.getInstance().showFreeStudyDialog(this) { view -> onFreeStudyDialogClick(view) }
                }
            }

            R.id.course_free_subscribe -> subscribeCourse()
            R.id.comment_layout -> {
                // Only buyers may write a comment. Others get a toast, and top-VIP-only courses
                // get a different text.
                if (getBuyStatus()) {
                    commentFragment?.showWriteDialog()
                } else {
                    ToastUtil.show(
                        if ("Y" == courseDetail?.onlyForTopVip) "请先开通畅学会员" else "请先订阅课程"
                    )
                }
            }

            R.id.tv_room_detail_free_layout -> {
                // The audition counter jumps to the catalog page at index 1 unless that page is
                // already showing.
                val position = findViewById<ViewPager>(R.id.viewpager)?.currentItem == 1
                if (!position)
                    findViewById<ViewPager>(R.id.viewpager)?.currentItem = 1
            }

            else -> {}

        }
    }

    /**
     * True only for isbuy "Y". setDetail forces isbuy to "Y" for top VIPs and invited users, so
     * they count as buyers after the first load.
     */
    fun getBuyStatus(): Boolean = (courseDetail?.isbuy == "Y")

    override fun onBackPressed() {
        // Runs the same exit steps as the toolbar back button in onNavigationBack: pause playback,
        // report the exit and clear the "courseroom" step key.
        closeVideo()
        CourseRoomTracker.onExit(this, courseId)
        AppApplication.getApp().clearStepOneKey("courseroom")
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancels the give dialog if it is still on screen. It then stops the limit countdown and
        // releases the player so no timer or media keeps running after the screen is gone.
        if (null != giveDialog && giveDialog!!.isShowing) {
            giveDialog!!.cancel()
        }
        findViewById<MyCountDownView>(R.id.limitCountDown).cancel()
        findViewById<CourseVideoView>(R.id.videoView)?.releaseResources()
    }

    /**
     * Updates both the model flag and the icon. The icon shown here is the expanded-header
     * variant; AppBarOffsetListener switches to the white variants when the header is collapsed.
     */
    fun setCollection(collection: String?) {
        courseDetail?.iscollection = collection
        if ("Y" == collection) {
            findViewById<ImageView>(R.id.iv_collect).setImageResource(R.mipmap.iv_collection_done)
        } else {
            findViewById<ImageView>(R.id.iv_collect).setImageResource(R.mipmap.iv_collection)
        }
    }

    fun setTopBtnVisible(visible: Int) {
        findViewById<LinearLayout>(R.id.toolBar_icons)?.visibility = visible
    }

    /**
     * Swaps the toolbar's look once the header has scrolled more than 300 px. For example, an
     * offset of -350 gives 350, so the alternate icons and a white toolbar are used; -200 restores
     * the original icons and the background image.
     */
    private inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(layout: AppBarLayout?, i: Int) {
            scrollOffset = Math.abs(i)
            if (scrollOffset > 300) {
                findViewById<ImageView>(R.id.iv_share).setImageResource(R.mipmap.iv_course_share2)
                findViewById<Toolbar>(R.id.toolBar).setNavigationIcon(R.mipmap.iv_course_back2)
                findViewById<ImageView>(R.id.iv_give).setImageResource(R.mipmap.iv_course_give2)
                findViewById<ImageView>(R.id.iv_extension)
                    .setImageResource(R.mipmap.iv_course_extension2)
                findViewById<Toolbar>(R.id.toolBar)
                    .setBackgroundColor(Color.parseColor("#ffffff"))
                if ("Y" == courseDetail?.iscollection) {
                    findViewById<ImageView>(R.id.iv_collect)
                        .setImageResource(R.mipmap.iv_collection_done_white)
                } else {
                    findViewById<ImageView>(R.id.iv_collect)
                        .setImageResource(R.mipmap.iv_collection_white)
                }
            } else {
                findViewById<ImageView>(R.id.iv_share).setImageResource(R.mipmap.iv_course_share)
                findViewById<ImageView>(R.id.iv_give).setImageResource(R.mipmap.iv_course_give)
                findViewById<ImageView>(R.id.iv_extension)
                    .setImageResource(R.mipmap.iv_course_extension)
                findViewById<Toolbar>(R.id.toolBar)
                    .setNavigationIcon(R.mipmap.iv_course_back)
                findViewById<Toolbar>(R.id.toolBar)
                    .setBackgroundResource(R.mipmap.livecourse_normal_bg)
                if ("Y" == courseDetail?.iscollection) {
                    findViewById<ImageView>(R.id.iv_collect)
                        .setImageResource(R.mipmap.iv_collection_done)
                } else {
                    findViewById<ImageView>(R.id.iv_collect)
                        .setImageResource(R.mipmap.iv_collection)
                }
            }
        }
    }

    private fun onNavigationBack(view: View?) {
        closeVideo()
        CourseRoomTracker.onExit(this, courseId)
        AppApplication.getApp().clearStepOneKey("courseroom")
        finish()
    }

    /**
     * Does nothing while the player is idle. It pauses only when the user has listen permission,
     * because without it playback is not expected.
     */
    fun closeVideo() {
        val state = findViewById<CourseVideoView>(R.id.videoView)?.isIdle() as Boolean
        if (state) {
            return
        }
        if (hasListenAuth()) {
            findViewById<CourseVideoView>(R.id.videoView)?.pauseIfPlaying()
        }
    }

    /**
     * Stops the background play service when it is playing the id saved as currently playing.
     * Called before a lesson autostarts, so two sources do not play at once.
     */
    fun closeNotify() {
        val playId = SpUtil.getPlayingId()
        val playStatus = playId;
        if (PlayService.isPlaying(playStatus)) {
            PlayService.stop()
        }
    }

    /**
     * Stores the flag and sets the matching icon. Callers that also need the player change call
     * setDanmakuVisible themselves.
     */
    fun dmSwitch(open: Boolean) {
        danmuEnabled = open
        if (danmuEnabled) {
            findViewById<ImageView>(R.id.iv_dm_switch)?.setImageResource(R.mipmap.dm_open)
        } else {
            findViewById<ImageView>(R.id.iv_dm_switch)?.setImageResource(R.mipmap.dm_close)
        }
    }

    fun hasListenAuth(): Boolean {//true，播放，false，不播放
        // A null count skips toInt and compares null with 0, which counts as non-zero. With
        // auditionnum "3" and hadauditionnum "0", the audition clause is false, so permission then
        // rests on buying, top VIP or a received gift.
        val auth = getBuyStatus() || "Y" == courseDetail?.ifTopVip || (
                courseDetail?.auditionnum?.toInt() != 0
                        && courseDetail?.hadauditionnum?.toInt() != 0) || courseDetail?.ifreceive == "Y"
        return auth
    }

    /**
     * The error back button is hidden first in every case. 0 shows content and the bottom bar, 1
     * shows the error view with its back button, and 3 is used while a request runs. Any other
     * value only hides the back button.
     */
    private fun setPageState(i: Int) {
        findViewById<ImageView>(R.id.error_back)?.visibility = View.GONE
        when (i) {
            0 -> {
                findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                findViewById<LinearLayout>(R.id.ll_room_detail_bottom)?.visibility = View.VISIBLE
            }

            1 -> {
                findViewById<ImageView>(R.id.error_back)?.visibility = View.VISIBLE
                findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(1)
                findViewById<LinearLayout>(R.id.ll_room_detail_bottom)?.visibility = View.GONE
            }

            3 -> {
                findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
                findViewById<LinearLayout>(R.id.ll_room_detail_bottom)?.visibility = View.GONE
            }
        }
    }

    /**
     * Called from onCreate, retry, limit-free expiry, a classification change and every accepted
     * pay result. Each successful response replaces courseDetail and runs setDetail again.
     */
    fun getCourseRoomDetail() {
        val obj = JSONObject()
        obj.put(Keys.USERID, getUserid())
        obj.put(Keys.COURSEROOMID, courseId)
        obj.put("orderby", orderBy)
        val trainbean = intent?.getParcelableExtra<TeamTrainBean>("trainbean")
        // Team training context from the launching intent is sent only when present, and the same
        // fields are added in playVideo.
        if (trainbean != null) {
            obj.put("trainid", trainbean.trainid)
            obj.put("memberid", trainbean.memberid)
        }
        obj.put("sourcefrom", intent?.getStringExtra("source"))

        NetUtil.requestApi("course-19", this, obj.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                courseDetail = GsonHelper.fromJson(data, Course01::class.java)
                // A body that parses to null is treated like a failure and shows the error state.
                if (courseDetail != null) {
                    setPageState(0)
                    setDetail()
                } else {
                    setPageState(1)
                }
            }

            override fun onFailure(data: String?) {
                // Shows the server message when one is given, then the error state.
                if (data != null) ToastUtil.show(data)
                setPageState(1)
            }
        })
    }

    /**
     * Rebuilds the whole screen from courseDetail and runs on every successful detail response. It
     * adjusts the model, then in order fills the prices, share icons, images, coupon dialog, VIP
     * banner, fragments, price bar and bottom layouts, and finally picks the starting tab.
     */
    fun setDetail() {
        // Senior private teaching cancels the top VIP flags. This has to run before the next check
        // so these users are not marked as bought through ifTopVip.
        if (courseDetail?.seniorprivateteaching=="Y"){
            courseDetail?.ifTopVip = "N"
            courseDetail?.ifTestTopVip = false
        }
        if ("Y" == courseDetail?.ifTopVip || "Y" == courseDetail?.ifInvited) {
            // From here on, top VIPs and invited users pass getBuyStatus and get the bought
            // layout.
            courseDetail?.isbuy = "Y"
        }
        originalPrice = StringUtil.getFormatPrice(courseDetail?.price)
        discountPrice = StringUtil.getFormatPrice(courseDetail?.nowprice)

        updateShareIcons()

        if ("out" == courseDetail?.source) findViewById<ImageView>(R.id.iv_share).visibility =
            View.GONE

        shareDialog?.setInvitationCard("course", courseDetail?.invitationcard)
        ImageLoader.load(courseDetail?.topimg, R.mipmap.zhibo_bg, findViewById<ImageView>(R.id.iv_room_top_img))
        ImageLoader.load(
            courseDetail?.topimg,
            R.mipmap.zhibo_bg,
            findViewById<CourseVideoView>(R.id.videoView)?.findViewById<ImageView>(R.id.iv_course_top_video_bg)
        )
        findViewById<TextView>(R.id.tv_room_detail_active)?.setText(courseDetail?.activetext)
        //判断是否显示折扣券
        if ("Y" == courseDetail?.ifshowauditioncoupon) {
            // The coupon dialog receives the audition coupon price and the course room id joined
            // by a comma, such as "9.9," followed by the id.
            dialogHelper?.showCouponDialog(
                this,
                courseDetail?.topimg, "coursecoupon",
                "" + courseDetail?.auditioncouponprice + "," + courseId
            )
        }
        // Trial top VIP. ifTestTopVip must be non-null, because the !! throws otherwise. The
        // banner shows only when vipFailureTime is in the future and the rounded-up count is from
        // 0 to 7, and it cannot be closed.
        if (courseDetail?.ifTestTopVip!!) {
            findViewById<ImageView>(R.id.iv_topvip).visibility = View.GONE
            findViewById<BorderTextView>(R.id.tv_vipexpire_open).text = "立即开通"
            val vipFailureTime = courseDetail?.vipFailureTime
            if (StringUtil.isEmpty(vipFailureTime) || "0" == vipFailureTime) {
                findViewById<View>(R.id.include_topvip_tip).visibility = View.GONE
            } else {
                val inteveral =
                    DateUtil.getTimeDiff(System.currentTimeMillis().toString(), vipFailureTime)
                // vipFailureTime is read as epoch milliseconds for the Date comparison.
                val date = Date(vipFailureTime!!.toLong())
                val isAfterNow = date.after(Date())
                var diffTime: Long = 0
                // Any remainder in elements 1–3 of the difference rounds element 0 up. For
                // example, [2, 5, 0, 0] gives 3, which is below 8, so the banner shows; [2, 0, 0,
                // 0] stays 2.
                diffTime =
                    if (inteveral[1] <= 0 && inteveral[2] <= 0 && inteveral[3] <= 0)
                        inteveral[0]
                    else (inteveral[0] + 1)

                if (isAfterNow && 0 <= diffTime && diffTime < 8) {
                    findViewById<View>(R.id.include_topvip_tip).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.include_topvip_tip).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tv_vipexpire_title).text =
                    courseDetail?.vipExpiringSoonText
                findViewById<TextView>(R.id.tv_vipexpire_desc).apply {
                    visibility = View.VISIBLE
                    text = courseDetail?.vipExpiringSoonDesc
                }
                findViewById<ImageView>(R.id.iv_vipexpire_close).visibility = View.GONE
            }

        } else if ("Y" == courseDetail?.ifTopVip || "Y" == courseDetail?.ifOldVip) {
            findViewById<ImageView>(R.id.iv_topvip).visibility = View.VISIBLE
            val vipFailureTime = courseDetail?.vipFailureTime
            if (StringUtil.isEmpty(vipFailureTime) || "0" == vipFailureTime) {
                findViewById<View>(R.id.include_topvip_tip).visibility = View.GONE
            } else {
                val inteveral =
                    DateUtil.getTimeDiff(System.currentTimeMillis().toString(), vipFailureTime)
                val date = Date(vipFailureTime!!.toLong())
                val isAfterNow = date.after(Date())
                var diffTime: Long = 0
                diffTime =
                    if (inteveral[1] <= 0 && inteveral[2] <= 0 && inteveral[3] <= 0)
                        inteveral[0]
                    else (inteveral[0] + 1)
                val tipClose = SpUtil.get("topVipExpireTip", false) as Boolean

                if (isAfterNow) {
                    if (0 <= diffTime && diffTime < 31) {
                        findViewById<View>(R.id.include_topvip_tip).visibility = View.VISIBLE
                    } else if (0 <= diffTime && diffTime < 91) {

                        if (tipClose) {
                            findViewById<View>(R.id.include_topvip_tip).visibility =
                                View.GONE
                        } else {
                            findViewById<View>(R.id.include_topvip_tip).visibility =
                                View.VISIBLE
                        }
                    } else {
                        // Only the stored flag changes in this branch. The banner's visibility is
                        // left as it was.
                        SpUtil.put("topVipExpireTip", false)
                    }
                } else {
                    findViewById<View>(R.id.include_topvip_tip).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tv_vipexpire_title).text =
                    courseDetail?.vipExpiringSoonText
                if (0 <= diffTime && diffTime < 31) {
                    findViewById<ImageView>(R.id.iv_vipexpire_close).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_vipexpire_close).visibility = View.VISIBLE
                }
            }
        } else {
            findViewById<View>(R.id.include_topvip_tip).visibility = View.GONE
        }
        // All three fragments receive the same bundle. The document fragment is created here but
        // added to the pager only when playVideo finds an introduceurl.
        if (firstLoad) {
            val bundle = Bundle()
            bundle.putSerializable("info", courseDetail)
            bundle.putString("type", "course")
            bundle.putString(Keys.COURSEROOMID, courseId)
            bundle.putParcelable("trainbean", intent?.getParcelableExtra<TeamTrainBean>("trainbean"))
            detailFragment = CourseDetailFragment()
            detailFragment!!.arguments = bundle
            listFragment = CourseListFragment()
            listFragment?.arguments = bundle
            commentFragment = CourseCommentFragment()
            commentFragment?.arguments = bundle
            draftFragment = SectionClassDraftFragment()
            tabFragments.add(detailFragment!!)
            tabFragments.add(listFragment!!)
            tabFragments.add(commentFragment!!)
            // 设置ViewPager的adapter
            pagerAdapter?.setData(tabTitles, tabFragments)
            // The badge starts on item 2, the comment tab, with transparent background and empty
            // text. The "refreshComment" event later fills in the count.
            val tabView = findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.getItemView(2)
            if (tabView != null) {
                val tabText = tabView.findViewById<TextView>(R.id.tv_tab)
            }
            val badge = TabBadgeView(this@CourseRoomNewActivity)
            badge.setBadgeBackgroundColor(Color.parseColor("#00000000"))
            badgeView = badge
            badge.setBadgeTextColor(Color.parseColor("#999999"))
            badge.setBadgeText("")
            badge.setBadgeTextSize(12f, true)
            badge.setShowShadow(false)
            badge.setBadgeGravity(Gravity.END or Gravity.TOP)
            badge.setGravityOffset(-5f, 5f, true)
            badge.bindTarget(tabView)
            //appbar监听
            offsetListener = AppBarOffsetListener()
            // Added once, because this block runs only while firstLoad is true.
            findViewById<AppBarLayout>(R.id.appbarlayout).addOnOffsetChangedListener(offsetListener)
            firstLoad = false
        } else {
            // Later reloads push the new detail into the existing fragments and reload comments
            // from page 0.
            detailFragment?.bindCourse(courseDetail)
            listFragment?.bindCourse(courseDetail)
            commentFragment?.requestComments(courseDetail, 0)
        }
        //根据不同类型的课程显示不同的价格
        if ("Y" == courseDetail?.onlyForTopVip || checkPrice()) {
            if ("0" != courseDetail?.auditionnum) {
                findViewById<ImageView>(R.id.iv_audition)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.tv_room_detail_free_layout)?.visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_room_detail_free)?.text =
                    "${courseDetail?.hadauditionnum}/${courseDetail?.auditionnum}"
                findViewById<ConstraintLayout>(R.id.pay_layout).visibility = View.GONE
                if ("0".equals(courseDetail?.auditionnum))
                    findViewById<TextView>(R.id.recieve_tip).visibility = View.GONE
                else
                    findViewById<TextView>(R.id.recieve_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.recieve_tip)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_fff3e5
                        )
                    )
                findViewById<TextView>(R.id.recieve_tip)
                    .setTextColor(ContextCompat.getColor(this, R.color.color_ae7c41))
                // Compared as strings. "3" and "3" mean every audition is used and pick the first
                // tip text; otherwise the tip names how many lessons may be chosen.
                if (courseDetail?.hadauditionnum.equals(courseDetail?.auditionnum)) {
                    findViewById<TextView>(R.id.recieve_tip).text =
                        "你已试听" + courseDetail?.hadauditionnum + "节，一定对这个课程很感兴趣吧！"
                } else {
                    findViewById<TextView>(R.id.recieve_tip).text =
                        "你可以任选" + courseDetail?.auditionnum + "节课，免费试听学习"
                }
            } else {
                findViewById<TextView>(R.id.recieve_tip).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_audition)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.tv_room_detail_free_layout)?.visibility = View.GONE
                var layoutParams =
                    findViewById<TextView>(R.id.tv_room_detail_price).layoutParams
                        as LinearLayout.LayoutParams
                layoutParams.leftMargin = DensityUtil.dip2px(this, 15f)
            }
        } else {
            findViewById<TextView>(R.id.recieve_tip).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_audition)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.tv_room_detail_free_layout)?.visibility = View.GONE
            val tvRoomDetailPrice =
                findViewById<TextView>(R.id.tv_room_detail_price).layoutParams
                    as LinearLayout.LayoutParams
            tvRoomDetailPrice.leftMargin = DensityUtil.dip2px(this, 15f)
        }


        // Bought users lose the subscribe, price, pay and audition parts. Received, limited-free
        // and VIP-not-included courses still get price buttons. Any other bought course shows the
        // comment bar only when the comment tab is current.
        if (getBuyStatus()) {
            findViewById<LinearLayout>(R.id.course_free_subscribe_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.common_layout)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.pay_layout).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_audition)?.visibility = View.GONE

            // The two one-time dialogs exclude each other on ifgive, and each needs a priced
            // course and the flag set by a course payment.
            if (courseDetail?.ifgive == "Y" && checkPrice() && needGiveDialog) {
                needGiveDialog = false
                showGiveDialog()
            }
            if (courseDetail?.ifgive != "Y" && checkPrice() && needPrivateTeachingDialog) {
                needPrivateTeachingDialog = false
                dialogHelper?.showPrivateTeachingDialog(this, courseDetail?.seniorprivateteaching)
            }
            //隐藏限时免费看
            findViewById<ConstraintLayout>(R.id.cl_limitfree).visibility = View.GONE
            findViewById<TextView>(R.id.recieve_tip).visibility = View.GONE
            //隐藏评论框
            findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.GONE
            //已领取福利
            if (courseDetail?.ifreceive == "Y") {
                findViewById<TextView>(R.id.recieve_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.recieve_tip).text = courseDetail?.receivetime
                updatePriceButtons()
            } else if (courseDetail?.iflearnlimit == "Y") {
                // 限时免费看相关逻辑
                showLimitFreeCountdown()
                updatePriceButtons()
            } else if (courseDetail?.vipnothear == "Y") {
                updatePriceButtons()
            } else {
                if ((findViewById<ViewPager>(R.id.viewpager).currentItem) == (if (hasDocumentTab) 3 else 2))
                    findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.VISIBLE
            }
        } else {
            updatePriceButtons()
            if (checkPrice()) {
                if ("Y" == courseDetail?.obligation) {
                    findViewById<ConstraintLayout>(R.id.pay_layout).visibility = View.VISIBLE
                    // The failure time arrives in seconds and is multiplied into milliseconds for
                    // the countdown. For example, 1234 becomes 1234000. When it is missing, the
                    // pay bar shows with no countdown.
                    val timestamp = courseDetail?.obligationfailuretime?.toLong()?.times(1000)
                    if (null != timestamp) findViewById<MyCountDownView>(R.id.pay_countDown)?.startPayCountDown(
                        timestamp,
                        "剩",
                        true,
                        false,
                        false,
                        false,
                        true
                    )
                } else {
                    findViewById<ConstraintLayout>(R.id.pay_layout).visibility = View.GONE
                }
            } else {
                findViewById<ConstraintLayout>(R.id.pay_layout).visibility = View.GONE
            }
        }
        // Without a comment or notify link, top VIPs open the catalog if ishear is "Y" and the
        // intro otherwise. Other users open the intro only when they have not bought and ishear is
        // not "Y". A link opens index 2.
        if (StringUtil.isEmpty(commentId) && (notifyType != "notify")) {
            if ("Y" == courseDetail?.ifTopVip) {
                if ("Y" == courseDetail?.ishear)
                    findViewById<ViewPager>(R.id.viewpager)?.setCurrentItem(1, false)
                else findViewById<ViewPager>(R.id.viewpager)?.setCurrentItem(0, false)
            } else {
                if (!getBuyStatus() && ("Y" != courseDetail?.ishear))
                    findViewById<ViewPager>(R.id.viewpager)?.setCurrentItem(0, false)
                else findViewById<ViewPager>(R.id.viewpager)?.setCurrentItem(1, false)
            }
        } else {
            findViewById<ViewPager>(R.id.viewpager)?.setCurrentItem(2, false)
        }
    }

    /**
     * Resets the active button margin to 8 dp and hides the comment and common layouts. It then
     * fills the price bar for one of three cases: top-VIP-only, free (subscribe bar) or priced.
     * onClick compares the price text set here.
     */
    private fun updatePriceButtons() {
        val btnLayoutParams =
            findViewById<TextView>(R.id.tv_room_detail_active).layoutParams as LinearLayout.LayoutParams
        btnLayoutParams.leftMargin = DensityUtil.dip2px(this, 8f)
        findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.common_layout)?.visibility = View.GONE
        // Top-VIP-only courses leave the bar hidden for top VIPs. For others, activity users see
        // activityText on the active button. Everyone else sees the free-study label, plus the
        // experience price button when ifCanTestTopVip is "Y".
        if ("Y" == courseDetail?.onlyForTopVip) {
            findViewById<TextView>(R.id.tv_room_detail_price).text = "直接免费学"
            if ("Y" != courseDetail?.ifTopVip) {
                findViewById<LinearLayout>(R.id.common_layout)?.visibility = View.VISIBLE
                if("Y" == courseDetail?.ifActivity){
                    findViewById<TextView>(R.id.tv_room_detail_price)?.visibility = View.GONE
                    findViewById<TextView>(R.id.tv_room_detail_active)
                        .setBackgroundResource(R.drawable.bg_btn_course_topvip2)
                    findViewById<TextView>(R.id.tv_room_detail_active).text = courseDetail?.activityText
                    findViewById<TextView>(R.id.tv_room_detail_active).setTextColor(Color.parseColor("#ffffff"))
                }else{
                    val isCan = "Y" == courseDetail?.ifCanTestTopVip
                    if (isCan) {
                        val topVipPrice = "¥${StringUtil.formatPrice(courseDetail?.experienceTopVipPrice)}全场课程免费学"
                        findViewById<TextView>(R.id.tv_room_detail_price)?.text = topVipPrice
                        findViewById<TextView>(R.id.tv_room_detail_price)
                            ?.setTextColor(Color.parseColor("#954b25"))
                        findViewById<TextView>(R.id.tv_room_detail_price)?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_room_detail_price)
                            ?.setBackgroundResource(R.drawable.bg_btn_course_topvip_free)
                    }else{
                        findViewById<TextView>(R.id.tv_room_detail_price)?.visibility = View.GONE
                    }
                    findViewById<TextView>(R.id.tv_room_detail_active)
                        .setBackgroundResource(R.drawable.bg_btn_course_topvip2)
                    findViewById<TextView>(R.id.tv_room_detail_active).text = "直接免费学"
                    findViewById<TextView>(R.id.tv_room_detail_active).setTextColor(Color.parseColor("#ffffff"))
                }

            }
        } else if (!checkPrice()) {
            findViewById<LinearLayout>(R.id.course_free_subscribe_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.common_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.course_free_subscribe_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.common_layout).visibility = View.VISIBLE
            // The experience price label is used only when trial top VIP is allowed and the user
            // is not in the activity; otherwise the free-study label is used.
            if("Y" == courseDetail?.ifActivity || "Y" != courseDetail?.ifCanTestTopVip){
                findViewById<TextView>(R.id.tv_room_detail_price)?.text = "直接免费学"
                findViewById<TextView>(R.id.tv_room_detail_price)
                    .setBackgroundResource(R.drawable.bg_btn_course_topvip)
            }else{
                val topVipPrice = "¥${StringUtil.formatPrice(courseDetail?.experienceTopVipPrice)}全场课程免费学"
                findViewById<TextView>(R.id.tv_room_detail_price)?.text = topVipPrice
                findViewById<TextView>(R.id.tv_room_detail_price)
                    ?.setBackgroundResource(R.drawable.bg_btn_course_topvip_free)
            }
            findViewById<TextView>(R.id.tv_room_detail_price)
                ?.setTextColor(Color.parseColor("#954b25"))
            // Hides the price button for VIP-not-included and senior private teaching courses, and
            // widens the active button's margin to 15 dp to fill the space.
            if("Y" == courseDetail?.vipnothear || "Y" == courseDetail?.seniorprivateteaching){
                findViewById<TextView>(R.id.tv_room_detail_price)?.visibility = View.GONE
                val btnLayoutParams =
                    findViewById<TextView>(R.id.tv_room_detail_active).layoutParams as LinearLayout.LayoutParams
                btnLayoutParams.leftMargin = DensityUtil.dip2px(this, 15f)
            }
            findViewById<TextView>(R.id.tv_room_detail_active)?.setTextColor(Color.parseColor("#ffffff"))
            // Activity courses keep the activetext set in setDetail. With no vipPrice the button
            // shows the discount price, formatted again. A vipPrice that parses to 0, such as
            // "0.00", shows the VIP free label; any other vipPrice shows it as the VIP price.
            if ("Y".equals(courseDetail?.isactivity, true)) {
                findViewById<TextView>(R.id.tv_room_detail_active).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_room_detail_active)
                    ?.setBackgroundResource(R.drawable.bg_btn_course_normal)
            } else {
                findViewById<TextView>(R.id.tv_room_detail_active).visibility = View.VISIBLE
                if (StringUtil.isEmpty(courseDetail?.vipPrice)) {
                    findViewById<TextView>(R.id.tv_room_detail_active)
                        ?.setBackgroundResource(R.drawable.bg_btn_course_normal)
                    findViewById<TextView>(R.id.tv_room_detail_active)?.text =
                        "订阅：" + StringUtil.getFormatPrice(discountPrice)
                } else {
                    findViewById<TextView>(R.id.tv_room_detail_active)
                        ?.setBackgroundResource(R.drawable.bg_btn_course_vip)
                    if (0f == courseDetail?.vipPrice?.toFloat()) {
                        findViewById<TextView>(R.id.tv_room_detail_active)?.text = "VIP免费"
                    } else {
                        findViewById<TextView>(R.id.tv_room_detail_active)?.text =
                            "VIP价：" + StringUtil.getFormatPrice(
                                courseDetail?.vipPrice
                            )
                    }
                }
            }
        }
        if (findViewById<LinearLayout>(R.id.tv_room_detail_free_layout).visibility == View.VISIBLE) {
            // The available width is half of the screen width after 75 dp, less 23 dp. On a 1080
            // px screen at density 3 that is (1080 − 225) / 2 − 69 = 358 px, which fitTextSize
            // uses to shrink the 15 sp text.
            val textSize: Int = (DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 75f)) / 2 - DensityUtil.dip2px(this, 23f)
            findViewById<TextView>(R.id.tv_room_detail_price).textSize =
                ViewUtil.fitTextSize(
                    findViewById<TextView>(R.id.tv_room_detail_price), 15f,
                    findViewById<TextView>(R.id.tv_room_detail_price).text.toString(),
                    textSize
                )
        }
    }

    /**
     * Resets the icons, then shows the promotion icon when extensionmoney is above 0 and the give
     * icon for buyers allowed to give. Share is hidden where promotion replaces it. The pop tip is
     * shown only while SpUtil still allows it for this course, and it is hidden 5 seconds later.
     */
    private fun updateShareIcons(){
        findViewById<View>(R.id.pop_layout).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_share).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_give).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_extension).visibility = View.GONE
        val showPopLayout = SpUtil.isShowSharePop(courseId)
        val popLayoutParams = findViewById<View>(R.id.pop_layout).layoutParams
                    as ConstraintLayout.LayoutParams
        var hIsExtension = false
        // When isextension is "Y", extensionmoney must be present, because the !! throws
        // otherwise.
        if (courseDetail?.isextension == "Y" && courseDetail?.extensionmoney?.toFloat()!! > 0f) {
            hIsExtension = true
            findViewById<ImageView>(R.id.iv_extension).visibility = View.VISIBLE
            if (showPopLayout)
                findViewById<View>(R.id.pop_layout).visibility = View.VISIBLE
            findViewById<BorderTextView>(R.id.tv_content).text =
                "分享赚" + StringUtil.getFormatPrice(courseDetail?.extensionmoney) + "元"
            popLayoutParams.rightMargin = DensityUtil.dip2px(this, 20f)
        } else {
            findViewById<ImageView>(R.id.iv_extension).visibility = View.GONE
        }
        if (courseDetail?.ifgive == "Y") {
            if (getBuyStatus()) {
                if (courseDetail?.ifusergive == "Y") {
                    // The give tip replaces the pop text only when no promotion text is already
                    // there.
                    if (!hIsExtension) {
                        if (showPopLayout)
                            findViewById<View>(R.id.pop_layout).visibility = View.VISIBLE
                        findViewById<BorderTextView>(R.id.tv_content).text = "免费送好友一起学"
                    }
                    findViewById<ImageView>(R.id.iv_give).visibility = View.VISIBLE
                } else {
                    if (hIsExtension) {
                        // A buyer who may not give, on a promotion course, loses the share icon,
                        // and the pop tip moves 70 dp from the end.
                        popLayoutParams.rightMargin = DensityUtil.dip2px(this, 70f)
                        findViewById<ImageView>(R.id.iv_share).visibility = View.GONE
                    }
                }
            }
        } else {
            popLayoutParams.rightMargin = DensityUtil.dip2px(this, 20f)
            if (hIsExtension) {
                findViewById<ImageView>(R.id.iv_share).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.iv_share).visibility = View.VISIBLE
            }
        }
        // Recording the showing before the delayed hide means the tip is not offered again for
        // this course.
        if (findViewById<View>(R.id.pop_layout).visibility == View.VISIBLE) {
            SpUtil.setSharePopShown(courseId)
            handler?.postDelayed({ hidePopLayout() }, 5000)
        }
        // Re-applies the collect icon, because the icon resets above do not cover it.
        setCollection(courseDetail?.iscollection)
    }

    private fun hidePopLayout() {
        findViewById<View>(R.id.pop_layout).visibility = View.GONE
    }

    private fun showLimitFreeCountdown() {
        // When the VIP banner is on screen, the limit-free bar is hidden and a toast is shown
        // instead.
        if (findViewById<View>(R.id.include_topvip_tip).visibility == View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.cl_limitfree).visibility = View.GONE
            ToastUtil.show("本课程限时免费听")
        } else {
            findViewById<ConstraintLayout>(R.id.cl_limitfree).visibility = View.VISIBLE
            val stopTime = courseDetail?.learnlimitendtimestamp
            val inteveral =
                DateUtil.getTimeDiff(System.currentTimeMillis().toString(), stopTime)
            // Same rounding as the VIP banner. For example, [1, 3, 0, 0] gives 2, which is not
            // above 2, so the live countdown is used; [5, 0, 0, 0] shows a day count of 5.
            val diffTime =
                if (inteveral[1] <= 0 && inteveral[2] <= 0 && inteveral[3] <= 0) inteveral[0]
                else (inteveral[0] + 1)
            if (diffTime > 2) {
                findViewById<TextView>(R.id.tv_limit_free).visibility = View.VISIBLE
                findViewById<MyCountDownView>(R.id.limitCountDown).visibility = View.GONE
                findViewById<MyCountDownView>(R.id.limitCountDown).cancel()
                findViewById<TextView>(R.id.tv_limit_free).text =
                    "倒计时${diffTime}天"
            } else {
                findViewById<TextView>(R.id.tv_limit_free).visibility = View.GONE
                findViewById<MyCountDownView>(R.id.limitCountDown).visibility = View.VISIBLE
                stopTime?.toLong()?.let {
                    findViewById<MyCountDownView>(R.id.limitCountDown).startCountDown(
                        it, "倒计时 ", true, true
                    )
                }
                // When the countdown ends, onLimitFreeExpired hides the bar and reloads the
                // detail, so the screen reflects the course state after the free period.
                findViewById<MyCountDownView>(R.id.limitCountDown).setOverTimeListener {
                    onLimitFreeExpired()
                }
            }
        }
    }

    private fun onLimitFreeExpired() {
        findViewById<ConstraintLayout>(R.id.cl_limitfree).visibility = View.GONE
        getCourseRoomDetail()
    }

    /**
     * Logs one course event chosen by the stored "CourseRoom" entry path, with the course room id
     * and title. Unknown or empty paths log nothing.
     */
    fun ubda() {
        val userPath = AppApplication.getApp().existUserPath("CourseRoom")
        if (!StringUtil.isEmpty(userPath) && userPath != null) {
            when (userPath) {
                "HotListItemCourseRoom" -> NetUtil.logCourseEvent(this, "8-7-19", courseId, courseDetail?.title)
                "HomeBarCourseListItemCourseRoom" -> NetUtil.logCourseEvent(this, "8-7-21", courseId, courseDetail?.title)
                "HomeBenefitItemCourseRoom" -> NetUtil.logCourseEvent(this, "8-7-22", courseId, courseDetail?.title)
                "WelfareItemCourseRoom" -> NetUtil.logCourseEvent(this, "8-7-23", courseId, courseDetail?.title)
                "NewListItemCourseRoom" -> NetUtil.logCourseEvent(this, "8-7-20", courseId, courseDetail?.title)
                else -> {}
            }
        }
    }

    /**
     * Arguments are attached just after show(). The show transaction is committed asynchronously,
     * so they are in place before the dialog fragment is created.
     */
    private fun showDiscountDialog(member: Boolean) {
        giftDialogShowing = false
        val dialog = DiscountFragment()
        dialog.show(supportFragmentManager, "DISCOUNT")
        val args = Bundle()
        args.putString(Keys.USERID, getUserid())
        args.putString(Keys.TYPE, "C")
        args.putString(Keys.COURSEROOMID, courseId)
        args.putSerializable("info", courseDetail)
        val detail = DiscountEvent()
        // With original "99" and discount "49", both are passed. With original "0" and discount
        // "49", 49 becomes the original price. With both at "0", the original "0" is passed.
        if (originalPrice.toFloat() > 0 && discountPrice.toFloat() > 0) {
            detail.originalPrice = originalPrice
            detail.specialPrice = discountPrice
        } else if (discountPrice.toFloat() > 0) {
            detail.originalPrice = discountPrice
        } else {
            detail.originalPrice = originalPrice
        }
        detail.price = courseDetail?.codeprice
        detail.codeid = courseDetail?.codeid
        detail.type = courseDetail?.codetype
        detail.discount = courseDetail?.discount
        detail.isIsvip = courseDetail?.isvip!!
        detail.vipprice = courseDetail?.vipPrice
        detail.vipsave = courseDetail?.vipSavePrice
        detail.mystatus = courseDetail?.mystatus
        detail.jifenSum = courseDetail?.jifenSum
        detail.personCode = courseDetail?.personCode
        // VIP payment is offered only when the course has a vipPrice and the caller reports a VIP.
        if (StringUtil.isEmpty(courseDetail?.vipPrice)) {
            detail.isVippay = false
        } else {
            detail.isVippay = member
        }
        detail.giftnum = courseDetail?.giftnum
        args.putSerializable("detail", detail)
        dialog.arguments = args
    }

    /**
     * Members of a group on an activity course with tourlorpay "1" open the activity URL. Members
     * on any other activity course get the gift discount. Members on a non-activity course open
     * the activity URL too, or see a toast when it is empty. Non-members always get the gift
     * discount.
     */
    fun showGiftDialog(groupId: String?, originalPrice: String?) {
        if ("Y" == courseDetail?.ingroup) {
            var url = courseDetail?.activeurl
            if ("Y".equals(courseDetail?.isactivity, true)) {
                if ("1" == courseDetail?.tourlorpay) {
                    url = courseDetail?.activeurl
                } else {
                    showGiftDiscount(originalPrice, groupId)
                    return
                }
            }
            if (StringUtil.isEmpty(url)) {
                ToastUtil.show("暂无活动地址")
                return
            }
            val sharemodel = courseDetail?.sharemodel
            if (sharemodel == null)
                startActivity<BBWebActivity>(
                    "url" to courseDetail?.activeurl,
                    "title" to "h5page"
                )
            else
                startActivity<BBWebActivity>(
                    "url" to courseDetail?.activeurl,
                    "title" to "h5page",
                    "sharemodel" to sharemodel
                )
        } else {
            showGiftDiscount(originalPrice, groupId)
        }
    }

    private fun showGiftDiscount(originalPrice: String?, groupId: String?) {
        giftDialogShowing = true
        // With no gifts, mystatus not "0" and points "0", nothing is left to choose in the dialog,
        // so a group-buy order is placed directly.
        if ((StringUtil.isEmpty(courseDetail?.giftnum) || "0" == courseDetail?.giftnum)
            && "0" != courseDetail?.mystatus && "0" == courseDetail?.points
        ) {
            getOrderPay("支付成功！", "Y", groupId)
        } else {
            val fragment = GiftDiscountFragment()
            fragment.show(supportFragmentManager, "DISCOUNT")
            val args = Bundle()
            args.putString(Keys.USERID, getUserid())
            args.putString(Keys.COURSEROOMID, courseId)
            args.putSerializable("info", courseDetail)
            val detail = DiscountEvent()
            detail.originalPrice = originalPrice
            detail.giftnum = courseDetail?.giftnum
            detail.mystatus = courseDetail?.mystatus
            detail.jifenSum = courseDetail?.jifenSum
            detail.personCode = courseDetail?.personCode
            args.putString("groupid", groupId)
            args.putString("type", "C")
            args.putSerializable("detail", detail)
            fragment.arguments = args
        }
    }

    private fun showGiveDialog() {
        giveDialog = DialogHelper.getInstance().createGiveDialog(
            this, courseDetail?.givetitle,
            courseDetail?.givecontent,
            courseDetail?.giveurl, courseDetail?.giveimg
        )
        giveDialog?.show()
    }

    private fun subscribeCourse() {
        // A free subscription places an order with groupbuy "N" and no group. A free result
        // reloads the page through the PayResultEvent it posts.
        getOrderPay("订阅成功！", "N", "")
    }

    fun clickPlay() {
        findViewById<CourseVideoView>(R.id.videoView)?.togglePlay()
    }

    fun releaseVideo() {
        findViewById<CourseVideoView>(R.id.videoView)?.releaseResources()
    }

    /**
     * Priced when either formatted price is above zero. For example, "0" with "0.00" counts as
     * free, while "0" with "9.9" counts as priced.
     */
    fun checkPrice(): Boolean = (originalPrice.toFloat() > 0f || discountPrice.toFloat() > 0f)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payCancelResult(payCancel: PayCancelEvent) {
        // A cancelled course payment returns to the home page with CLEAR_TOP and the tab extras,
        // and closes this screen.
        if ("course" == payCancel.type) {
            val intent = Intent(this, HomePageActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("upStep", "guidePage")
            intent.putExtra("flag", 6)
            intent.putExtra("tabid", "01")
            startActivity(intent)
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshVote(message: RefreshEvent2) {
        if ("refreshComment" == message.type) {
            // The comment count badge shows the value unless it is "0", in which case the text is
            // cleared.
            if ("0" != message.value) {
                badgeView?.setBadgeText(message.value)
            } else {
                badgeView?.setBadgeText("")
            }
            // On a first comment result, a buyer who has finished more than half of all lessons
            // sees the satisfaction dialog once per course. Integer division applies: 9 lessons
            // gives 4, so finishNum 5 qualifies. sectionlist and finishNum must be non-null,
            // because the !! throws otherwise.
            if (!message.isRefresh) {
                var courseSum = 0
                for (course in courseDetail?.sectionlist!!) {
                    courseSum += course.courselist.size
                }
                if (getBuyStatus()) {
                    if ((courseDetail?.finishNum!! > courseSum / 2) && !SpUtil.isSatisfactionShown(courseId)) {
                        SpUtil.setSatisfactionShown(courseId)
                        dialogHelper?.showSatisfactionDialog(this, courseDetail)
                    }
                }
            }
            if (getBuyStatus() && findViewById<ViewPager>(R.id.viewpager)?.currentItem == (if (hasDocumentTab) 3 else 2)) {
                findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.GONE
            }
        } else if ("refreshClassification" == message.type) {
            orderBy = message.value
            getCourseRoomDetail()
        } else if ("refreshSatisfaction" == message.type) {
            // Offered after the satisfaction dialog, unless extensionmoney parses to 0. Confirming
            // opens the share dialog with the promotion extras.
            if (courseDetail?.extensionmoney?.toFloat() != 0f) {
                ConfirmPopup().show(
                    this,
                    "分享课程给好友，每成功售出1单，平台会奖励您" + courseDetail?.extensionmoney + "元现金红包", "感谢您的学习与反馈",
                    true, "去分享", true, "取消", object : ConfirmPopup.OnDialogClickListener {
                        override fun onConfirm() {
                            shareDialog?.setExtraInfo(
                                courseDetail?.isextension, courseDetail?.extensionmoney,
                                "", "", "", ""
                            )
                            shareDialog?.show()
                        }

                        override fun onCancel() {}
                    })
            }
        } else if ("refreshOffset" == message.type) {
            //右下角返回顶部按钮隐显
            val verLocation = message.value?.toInt()?.plus(scrollOffset)
            if (verLocation!! >= 4000) {
                findViewById<ImageView>(R.id.back_to_top)?.visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.back_to_top)?.visibility = View.GONE
            }
        } else if ("refreshaudition" == message.type) {
            // The texts are rebuilt from the counts already in courseDetail; no new request is
            // made.
            findViewById<TextView>(R.id.tv_room_detail_free)?.text =
                "${courseDetail?.hadauditionnum}/${courseDetail?.auditionnum}"
            findViewById<TextView>(R.id.recieve_tip).text =
                if (courseDetail?.hadauditionnum.equals(courseDetail?.auditionnum))
                    "你已试听" + courseDetail?.hadauditionnum + "节，一定对这个课程很感兴趣吧！"
                else "你可以任选" + courseDetail?.auditionnum + "节课，免费试听学习"


        } else if ("sendReply" == message.type) {
            commentFragment?.getRecyclerView()?.refresh()
            commentFragment?.requestComments(courseDetail, 0)
        }else if ("coursedetailcomment" == message.type) {
            commentFragment?.getRecyclerView()?.refresh()
            commentFragment?.requestComments(courseDetail, 0)
        } else if ("headCollapsed" == message.type) {
            findViewById<AppBarLayout>(R.id.appbarlayout).setExpanded(false)
        } else if ("initFirstVideo" == message.type) {
            if (StringUtil.isEmpty(message.courseId)) return
            val course = CourseItemInfo()
            course.courseid = message.courseId
            playVideo(course, message.isPlaying)
        } else if ("closeTopVipExpire" == message.type) {
            findViewById<View>(R.id.include_topvip_tip).visibility = View.GONE
        } else if ("changecourse" == message.type) {
            // Keeps the player's position across the switch; playVideo reads the position and
            // clears the flag.
            changingCourse = true
            val course = CourseItemInfo()
            course.courseid = message.id
            playVideo(course, true)
        } else if ("changeaudioorvideo" == message.type) {
            val playModeOne = message.data
            // Only syncs the flag and the icon with a mode change made elsewhere; "bgshow" means
            // audio.
            if ("bgshow" == playModeOne) {
                playMode = "audio"
                findViewById<ImageView>(R.id.iv_audio).setImageResource(R.mipmap.iv_livecourse_shipin)
            } else {
                playMode = "video"
                findViewById<ImageView>(R.id.iv_audio).setImageResource(R.mipmap.iv_livecourse_erji)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(result: PayResultEvent) {
        // For course, VIP and VIP group payments: a group result on an activity course opens the
        // activity URL with the group and user appended. Course payments arm the one-time dialogs.
        // All three reload the detail and post true on the bus.
        if ("course" == result.payType || "vip" == result.payType || "vipgroup" == result.payType) {
            if (!StringUtil.isEmpty(result.groupId) && "Y".equals(courseDetail?.isactivity, true)) {
                startActivity<BBWebActivity>(
                    "url" to courseDetail?.activeurl + result.groupId + "&suid=" + getUserid() + "&isapp=Y&userid=" + getUserid(),
                    "title" to "h5page"
                )
            }
            if ("course" == result.payType) {
                needPrivateTeachingDialog = true
                needGiveDialog = true
            }
            getCourseRoomDetail()
            EventBus.getDefault().post(true)
            if ("course" == result.payType && "Y" == intent?.getStringExtra("needRecord")
                && !StringUtil.isEmpty(intent?.getStringExtra(Keys.COURSEID))
            ) {
                // Logged only when the launching intent asked for a record and carried a course
                // id.
                NetUtil.logCourseEvent(this@CourseRoomNewActivity, "5-0-1-6-1", "", intent?.getStringExtra(Keys.COURSEID))
            }
        }
    }

    private fun onFreeStudyDialogClick(view: View) {
        when (view.id) {
            R.id.tv_confirm -> {
                // Routes the same way as the VIP renew button. The other button opens the web
                // invite page for the stored user.
                if ("Y" != courseDetail?.ifOldVip && "Y" != courseDetail?.ifActivity) {
                    AppApplication.getApp().setUserPathKey("CourseRoomBottom", true)
                    startActivity<VipActivity>(Keys.COURSEROOMID to courseId)
                    return
                }
                startActivity<BBWebActivity>(
                    "url" to "${ApiConfig.getBaseUrl()}/iweb/topVip?userid=${SpUtil.getUserId()}&crid=$courseId",
                    "title" to "h5page"
                )
            }
            R.id.tv_buytopvip -> {
                val userid = SpUtil.getUserId()
                startActivity<BBWebActivity>(
                    "url" to "${ApiConfig.getBaseUrl()}/iweb/invite?userid=$userid",
                    "title" to "h5page"
                )
            }

            else -> {}
        }
    }

    private fun onTopVipPayClick(view: View?) {
        // isvip must be non-null, because the !! throws otherwise.
        showDiscountDialog(courseDetail?.isvip!!)
    }

    /**
     * Creates an order for product type "3". A status of "0" with isfree "Y" posts a course
     * PayResultEvent to this screen and shows the tip; a status of "0" otherwise starts payment
     * and saves the order id. Any other status shows the server message.
     */
    fun getOrderPay(tip: String, groupbuy: String, groupId: String?) {
        showLoadingDialog()
        val obj = JSONObject()
        obj.put(Keys.USERID, getUserid())
        obj.put(Keys.PRODUCTID, courseId)
        obj.put(Keys.PRODUCTTYPE, "3")
        obj.put(Keys.COUPONID, "")
        obj.put("groupid", groupId)
        obj.put("groupbuy", groupbuy)
        NetUtil.postRequest(ApiConfig.ORDER_CREATE, this, obj.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                cancelLoadingDialog()
                if (StringUtil.isEmpty(data)) {
                    ToastUtil.show("下单失败")
                } else {
                    val jsonObject = JSONObject(data!!)
                    if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                        val isFree = if (jsonObject.has("isfree")) jsonObject.getString("isfree") else "N"
                        val groupid = if (jsonObject.has("groupid")) jsonObject.getString("groupid") else ""
                        if ("Y" == isFree) {
                            val event = PayResultEvent()
                            event.setPayType("course")
                            event.setGroupId(groupid)
                            event.setProductId(courseId)
                            EventBus.getDefault().post(event)
                            ToastUtil.show(tip)
                        } else {
                            PayHelper.startPay(
                                this@CourseRoomNewActivity,
                                jsonObject
                            ) { orderId -> saveCoursePayInfo(orderId) }
                        }
                    } else {
                        val msg = if (jsonObject.has("msg")) jsonObject.getString(
                            "msg"
                        ) else "下单失败"
                        ToastUtil.show(msg)
                    }
                }
            }

            override fun onFailure(data: String?) {
                cancelLoadingDialog()
                ToastUtil.show("下单失败")
            }
        })
    }

    // 微信支付回调时用来识别课程订单
    private fun saveCoursePayInfo(orderId: String?) {
        // submitLiveOrder's callback writes the same three keys with type "live" and the course's
        // pending order id, so the last payment started decides what is stored.
        val mmkv = MmkvHelper.getMmkv("GetDevice")
        mmkv?.encode("wxpaytype", "course")
        mmkv?.encode("orderid", orderId)
        mmkv?.encode("wxpaycourseid", courseId)
    }

    /**
     * Pays the order already pending on the course instead of creating one. The response is
     * handled like getOrderPay, except that malformed JSON is caught and printed.
     */
    private fun submitLiveOrder() {
        giftDialogShowing = false
        showLoadingDialog()
        val obj = JSONObject()
        obj.put(Keys.USERID, getUserid())
        obj.put("orderid", courseDetail?.orderid)
        NetUtil.postRequest(ApiConfig.ORDER_PAY, this, obj.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                cancelLoadingDialog()
                if (StringUtil.isEmpty(data)) {
                    ToastUtil.show("下单失败")
                } else {
                    try {
                        val jsonObject = JSONObject(data)
                        if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                            val isFree = if (jsonObject.has("isfree")) jsonObject.getString("isfree") else "N"
                            if ("Y" == isFree) {
                                val event = PayResultEvent()
                                event.setPayType("course")
                                event.setProductId(courseId)
                                EventBus.getDefault().post(event)
                                ToastUtil.show("订阅成功!")
                            } else {
                                PayHelper.startPay(
                                    this@CourseRoomNewActivity,
                                    jsonObject
                                ) { saveLivePayInfo() }
                            }
                        } else {
                            val msg = if (jsonObject.has("msg")) jsonObject.getString(
                                "msg"
                            ) else "下单失败"
                            ToastUtil.show(msg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(data: String) {
                cancelLoadingDialog()
                ToastUtil.show("下单失败")
            }
        })
    }

    private fun saveLivePayInfo() {
        val mmkv = MmkvHelper.getMmkv("GetDevice")
        mmkv?.encode("wxpaytype", "live")
        mmkv?.encode("orderid", courseDetail?.orderid)
        mmkv?.encode("wxpaycourseid", courseId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun guanzhuAuthor(event: AttentionInfo) {
        // Passes the new follow state to the intro fragment's author view.
        detailFragment?.updateAttention(event.isattention)
    }

    /**
     * Loads one lesson through course-02 and stops with a toast when the status is not "0". It
     * then syncs the document tab and badge, hands both models to the player, and saves the play
     * record, source, list and info under "courseid:" plus the lesson id. Last, it either
     * autostarts or shows the poster.
     */
    fun playVideo(course: CourseItemInfo, isFromRefresh: Boolean) {
        showLoadingDialog()
        val obj = JSONObject()
        val trainbean = intent?.getParcelableExtra<TeamTrainBean>("trainbean")
        if (trainbean != null) {
            obj.put("trainid", trainbean.trainid)
            obj.put("memberid", trainbean.memberid)
        }
        obj.put(Keys.USERID, getUserid())
        obj.put(Keys.COURSEID, course.courseid)
        NetUtil.requestApi("course-02", this, obj.toString(), object : ResponseCallback {

            override fun onSuccess(data: String?) {
                courseVideoInfo = GsonHelper.fromJson(data, Course02::class.java)
                cancelLoadingDialog()
                if ("0" != courseVideoInfo?.status) {
                    courseVideoInfo?.msg?.let { ToastUtil.show(it) }
                    return
                }
                if (findViewById<LinearLayout>(R.id.ll_video).visibility == View.GONE) {
                    showTopVideoLayout()
                }

                if (StringUtil.isEmpty(courseVideoInfo?.introduceurl)) {
                    hasDocumentTab = false
                    // Removing or adding the document tab moves the comment tab's view between
                    // index 2 and index 3, so the badge is rebound to match.
                    pagerAdapter?.removeTab("文稿", draftFragment!!)
                    val tabView =
                        findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.getItemView(2)
                    badgeView?.bindTarget(tabView)
                } else {
                    hasDocumentTab = true
                    pagerAdapter?.addTab("文稿", draftFragment!!)
                    draftFragment?.loadUrl(courseVideoInfo?.introduceurl)
                    val tabView =
                        findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.getItemView(3)
                    badgeView?.bindTarget(tabView)
                }
                playMode = "video"
                if (StringUtil.isEmpty(courseVideoInfo?.audiourl))
                    findViewById<ImageView>(R.id.iv_audio)?.visibility = View.GONE
                else findViewById<ImageView>(R.id.iv_audio)?.visibility = View.VISIBLE
                findViewById<CourseVideoView>(R.id.videoView)?.invalidate(
                    courseDetail,
                    courseVideoInfo
                ){view->onPlayerShareClick(view)}

                findViewById<CourseVideoView>(R.id.videoView)?.setEvaluate("Y")
                findViewById<CourseVideoView>(R.id.videoView)?.setDanmakuVisible(true)
                val playList = mutableListOf<ZhiboMessageBean>()
                val play = ZhiboMessageBean()
                play.msg = courseVideoInfo!!.videourl
                play.audiotime = courseVideoInfo?.audiotime
                // The list entry id joins the lesson id and its video URL, so the same lesson with
                // another URL gets another id.
                play.msguid = "courseid-${courseVideoInfo!!.courseid}${courseVideoInfo!!.videourl}"
                play.msgtype = "audio"
                playList.add(play)
                SpUtil.setPlayRecord("courseid:" + courseVideoInfo!!.courseid, "")
                SpUtil.setPlaySource(
                    "courseid:" + courseVideoInfo!!.courseid,
                    "roomvideo:$courseId"
                )
                SpUtil.setPlayList(
                    "courseid:" + courseVideoInfo!!.courseid,
                    GsonHelper.toJson(playList)
                )
                SpUtil.setPlayInfo(
                    "courseid:" + courseVideoInfo!!.courseid,
                    courseDetail?.shareimg,
                    courseVideoInfo!!.coursetitle,
                    courseVideoInfo!!.courseroomname,
                    StringUtil.parseInt(courseVideoInfo!!.audiotime),
                    0
                )
                var position = 0
                // A course change keeps the player's current position, read through the
                // CourseRoomJzvd cast. Otherwise all players are released and playback starts at
                // 0.
                if (changingCourse) {
                    position = (findViewById<CourseVideoView>(R.id.videoView) as
                            CourseRoomJzvd?)!!.currentPosition
                    changingCourse = false
                } else {
                    CourseRoomJzvd.releaseAll()
                }
                val url = courseVideoInfo?.videourl
                findViewById<CourseVideoView>(R.id.videoView)?.setMediaSource("video",
                    url, courseVideoInfo?.coursetitle,
                    courseVideoInfo?.audiotime?.toInt() as Int, position
                )
                // Before autoplay, background audio is stopped and the lesson is marked as
                // current. Listeners are then told to refresh history and the floating audio view
                // is refreshed.
                if (isFromRefresh) {
                    closeNotify()
                    SpUtil.setCurrentPlay(
                        "courseid:" + (courseVideoInfo?.courseid)
                    )
                    val refresh = RefreshEvent2(true, "refreshHistory")
                    EventBus.getDefault().post(refresh)
                    AudioFloatHelper.refresh(this@CourseRoomNewActivity, "")
                    findViewById<CourseVideoView>(R.id.videoView)?.startVideo()
                } else findViewById<CourseVideoView>(R.id.videoView)?.changeUiToPosterShow()
            }

            override fun onFailure(data: String?) {
                data?.let { ToastUtil.show(it) }
                cancelLoadingDialog()
            }
        })
    }

    // 横屏播放时点击的分享按钮
    private fun onPlayerShareClick(view: View?) {
        if (ClickUtil.isFastClick()) return
        when (view?.id) {
            R.id.full_share_layout -> {
                // Buyers who may give share the give content; others share the normal content, in
                // landscape with empty extras.
                if ("Y" == courseDetail?.ifgive && getBuyStatus() && "Y" == courseDetail?.ifusergive) {
                    shareDialog?.setShareContent(
                        courseDetail?.givetitle,
                        courseDetail?.givecontent,
                        courseDetail?.giveurl, courseDetail?.giveimg
                    )
                } else {
                    shareDialog?.setShareContent(
                        courseDetail?.sharetitle,
                        courseDetail?.sharecontent,
                        courseDetail?.shareurl, courseDetail?.shareimg
                    )
                }
                shareDialog?.setOrientation("landscape")
                shareDialog?.setExtraInfo("", "", "", "", "", "")
                shareDialog?.setBuyStatus(courseDetail?.isbuy)
                shareDialog?.show()
            }

            R.id.full_share_course_layout -> {
                shareDialog?.setOrientation("landscape")
                shareDialog?.setShareContent(
                    courseDetail?.sharetitle,
                    courseDetail?.sharecontent,
                    courseDetail?.shareurl, courseDetail?.shareimg
                )
                // Promotion extras are sent only when the course is a promotion and extensionmoney
                // does not parse to 0.
                if ("Y" == courseDetail?.isextension && courseDetail?.extensionmoney?.toFloat() != 0f) {
                    shareDialog?.setExtraInfo(
                        courseDetail?.isextension, courseDetail?.extensionmoney, "", "", "", ""
                    )
                } else {
                    shareDialog?.setExtraInfo("", "", "", "", "", "")
                }
                shareDialog?.setBuyStatus(courseDetail?.isbuy)
                shareDialog?.show()
            }
        }
    }

    fun showTopVideoLayout() {
        // With listen permission, the app bar is collapsed and its scroll flags are cleared so the
        // header no longer collapses or expands with the content, and the image is swapped for the
        // video. Without permission, the image stays and the video stays hidden.
        if (hasListenAuth()) {
            findViewById<AppBarLayout>(R.id.appbarlayout)?.setExpanded(false)
            val params = findViewById<CollapsingToolbarLayout>(R.id.toollbar_layout)?.layoutParams
                    as AppBarLayout.LayoutParams
            params.scrollFlags = 0
            findViewById<ImageView>(R.id.iv_room_top_img).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_video).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_room_top_img).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_video).visibility = View.GONE
        }
    }
}
