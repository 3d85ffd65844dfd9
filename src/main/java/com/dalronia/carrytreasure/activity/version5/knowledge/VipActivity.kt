/*
 * Shows the VIP membership center. It sizes header, banner and card views to the screen width,
 * fetches the member's state with a signed vip-01 request, and renders either a purchase layout
 * with year and 7-day cards or a member layout with courses, banners and gift panels. initViews
 * registers for EventBus and builds the adapters, share helper and surprise popup, then
 * setupProtocolText starts the first load; each successful load flows through
 * initCourseVipViewData into selectPayType and showPriceText, which write the bottom price bar.
 * The open button and the cards lead to showDiscountDialog, whose close may call
 * requestVipBenefit, which patches liveInfo's code before the next dialog. Payment events reload
 * the data, and a VIP payment also sets needReloadCode so that reload shows an ad picture.
 * onCreate as written opens the topVip web page and finishes in both branches, going through
 * TransitionActivity first when userid is empty.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.version4.HomeHotListActivity
import com.dalronia.carrytreasure.activity.version4p3.VipRecordActivity
import com.dalronia.carrytreasure.activity.version5.MasterClassActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.adapter.version7.CouponVipAdapter
import com.dalronia.carrytreasure.adapter.version7.CourseVipAdapter
import com.dalronia.carrytreasure.adapter.version7.MasterNoVipAdapter
import com.dalronia.carrytreasure.adapter.version7.TopVipBagAdapter
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.carrytreasure.bean.version4p3.LiveNew97Info
import com.dalronia.carrytreasure.bean.version7.VipBenefitInfo
import com.dalronia.carrytreasure.event.DiscountEvent
import com.dalronia.carrytreasure.fragment.discount.VipDiscountFragment
import com.dalronia.carrytreasure.view.BorderRelativeLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.bannerpager.BannerPager
import com.dalronia.carrytreasure.view.bannerpager.BannerViewData
import com.dalronia.carrytreasure.view.bannerpager.TransformViewPager
import com.dalronia.carrytreasure.view.bannerpager.TransformViewPagerFull
import com.dalronia.saleshelper.R

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.ApiConfig
import unnamed.AppLinkNavigator
import unnamed.ClickUtils
import unnamed.ClickableColorSpan
import unnamed.DensityUtil
import unnamed.DragTouchListener
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.ActivityCacheHelper
import unnamed.StringUtils
import unnamed.OnItemClickListener
import unnamed.ViewUtils
import unnamed.ServerApi
import unnamed.PayCancelEvent
import unnamed.PaySuccessEvent
import unnamed.RecyclerViewBinder
import unnamed.ResponseCallback
import unnamed.ShareDialog
import unnamed.DialogManager
import unnamed.ToastUtils
import unnamed.StrikethroughColorSpan
import unnamed.VipHelper
import unnamed.VipSurprisePopup

class VipActivity : BaseActivity(), View.OnClickListener {

    /**
     * Obtained from DialogManager.getInstance() in initViews; every use goes through ?., so before
     * initViews runs, the detail, customer-service and gift dialogs are silently skipped.
     */
    var dialogManager: DialogManager? = null

    //================ Adapters ================
    var couponAdapter: CouponVipAdapter? = null
    /**
     * Adapter for the courselist section of the member layout; initCourseVipViewData fills it
     * together with ifTopVip.
     */
    var courseAdapter: CourseVipAdapter? = null
    /**
     * Second CourseVipAdapter, built with the "master" mode string, which receives
     * masterClassListVip in the member layout.
     */
    var masterCourseAdapter: CourseVipAdapter? = null

    /**
     * Value of the IntentKeys.CRID extra, or empty when the extra is absent; it is appended to
     * every topVip web URL and handed to the discount dialog bundle.
     */
    var crid: String? = ""
    /**
     * Most recent parsed vip-01 response, replaced on each successful load. requestVipBenefit also
     * overwrites its codeid and codeprice in place, so the next year-card dialog uses the surprise
     * code. Reads go through ?., so a null value yields blank text or hidden sections.
     */
    var liveInfo: LiveNew97Info? = null

    /**
     * Created in initViews and filled from liveInfo's vipshare fields when the share button is
     * tapped; onDestroy sets it back to null.
     */
    var shareHelper: ShareDialog? = null
    /**
     * Single-column list adapter for the Q&A images built from picTextListPart in the purchase
     * layout.
     */
    var qaAdapter: MasterNoVipAdapter? = null
    /**
     * Five-column grid adapter bound to the rights RecyclerView in initViews.
     */
    var profitAdapter: MasterNoVipAdapter? = null
    /**
     * Two-column grid adapter for the gift-bag RecyclerView.
     */
    var giftBagAdapter: TopVipBagAdapter? = null

    /**
     * payResult sets this after a vip or vipgroup payment. The next initCourseVipViewData clears
     * it and calls loadVipAdPicture, so the ad picture is requested once per such payment.
     * payCancleResult clears it.
     */
    var needReloadCode = false
    //年卡 "year"、体验卡 "day"
    var payType: String? = "year"

    //惊喜弹框
    var vipHelper: VipHelper? = null
    /**
     * Built in initViews; requestVipBenefit reads isShowing with !!, so this must be set before
     * any benefit response arrives.
     */
    var surprisePopup: VipSurprisePopup? = null

    /**
     * Height-to-width ratio of the activity banner: a 1005 px wide banner gets (1005 *
     * 0.23).toInt() = 231 px.
     */
    var bannerRatio = 0.23


    /**
     * Sizes the header areas and reads the pay type and crid extras, then opens the topVip web
     * page and finishes in both branches. Without a userid it routes through TransitionActivity
     * with a LoginData that targets the same page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)
        setHeaderViewGone(true)
        // Top padding equal to the status bar height keeps the header content below the status bar
        // while its background extends under it.
        findViewById<LinearLayout>(R.id.ll_head).setPadding(0, statusBarHeight, 0, 0)

        //屏宽的48%加状态栏高度是头部背景图片的展示高度
        val headerHeight = DensityUtil.getScreenWidth(this) * 0.48
        // Header height is 48% of screen width plus the status bar: on a 1080 px screen with a 72
        // px status bar that is 518 + 72 = 590 px.
        val headerLayoutParams =
            findViewById<ConstraintLayout>(R.id.rl_head).layoutParams as LinearLayout.LayoutParams
        headerLayoutParams.height = headerHeight.toInt() + statusBarHeight
        // The purchase-layout header uses 37.3% of screen width (402 px on a 1080 px screen) plus
        // the status bar; initCourseVipViewData replaces this with 60% when a top banner is shown.
        val topvipheaderHeight = DensityUtil.getScreenWidth(this) * 0.373
        val topvipheaderLayoutParams = findViewById<ConstraintLayout>(R.id.cl_topVip).layoutParams as LinearLayout.LayoutParams
        topvipheaderLayoutParams.height = topvipheaderHeight.toInt() + statusBarHeight
        findViewById<ConstraintLayout>(R.id.cl_topVip).setPadding(0, statusBarHeight, 0, 0)
        // Card height is 58.8% of half the width left after a 34 dp margin. At 1080 px and density
        // 3 that is (1080 - 102) / 2 * 0.588, about 287 px, applied to both the left (year) and
        // the right (day) card.
        val businessWidth = ((DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 34f)) / 2 * 0.588f).toInt()
        (findViewById<ConstraintLayout>(R.id.cl_left).layoutParams as ConstraintLayout.LayoutParams).height=businessWidth
        (findViewById<ConstraintLayout>(R.id.cl_right).layoutParams as ConstraintLayout.LayoutParams).height=businessWidth

        // A "paytype" extra replaces the default "year"; selectPayType and showDiscountDialog only
        // test for "year", so any other value is treated as the 7-day card.
        if (intent.hasExtra("paytype")) {
            payType = intent.getStringExtra("paytype")
        }
        crid = if (intent.hasExtra(IntentKeys.CRID)) intent.getStringExtra(IntentKeys.CRID) else ""
        // With an empty userid the LoginData tells TransitionActivity to continue to the topVip
        // web page, whose URL carries crid but no userid.
        if (StringUtils.isEmptyOrNull(userid)) {
            val loginData = LoginData().apply {
                toNext = "bbweb"
                title = "h5page"
                url = ApiConfig.getIwebBaseUrl() + "/iweb/topVip?crid=" + crid
            }
            AnkoInternals.internalStartActivity(
                this, TransitionActivity::class.java,
                arrayOf(Pair("loginData", loginData))
            )
            finish()
            return
        } else {
            // The URL carries both crid and userid, e.g. base + "/iweb/topVip?crid=&userid=42"
            // when no crid extra was passed.
            AnkoInternals.internalStartActivity(
                this, BBWebActivity::class.java, arrayOf(
                    Pair("title", "h5page"),
                    Pair("url", (ApiConfig.getIwebBaseUrl() + "/iweb/topVip?crid="+crid+"&userid="+userid))
                )
            )
            finish()
        }
    }

    /**
     * Unregisters the EventBus subscriber that initViews registers and drops the share dialog
     * reference so it does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        shareHelper = null
    }

    /**
     * Runs the same cleanup as the btn_back branch of MyClick, so the system back key and the
     * header back button leave the same cached state.
     */
    override fun onBackPressed() {
        ActivityCacheHelper.clear(this, "")
        AppApplication.getApp().clearStepOneKey("vip")
        super.onBackPressed()
    }

    /**
     * A cancelled payment only refreshes the data; clearing needReloadCode keeps a cancelled
     * attempt from showing the ad picture.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payCancleResult(event: PayCancelEvent) {
        needReloadCode = false
        loadVipInfo()
    }

    /**
     * Runs on the main thread for every payment success and reloads the page, except for goods
     * purchases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent) {
        // Plain goods purchases don't affect the membership page, so nothing is reloaded.
        if ("goods" == event.goodsType()) {
            return
        }
        // Only these two goods types arm the ad picture; other non-goods types still reload, but
        // without it.
        if ("vip" == event.goodsType() || "vipgroup" == event.goodsType()) {
            needReloadCode = true
        }
        // Reset to year before reloading, so selectPayType shows the year card again and
        // loadVipAdPicture sends code "1".
        payType = "year"
        loadVipInfo()
    }

    /**
     * Makes the two agreement titles in the protocol text tappable, each opening its page in
     * BBWebActivity, then starts the first vip-01 load. initViews calls it last, after the
     * adapters and popup exist.
     */
    fun setupProtocolText() {

        val protocolText = findViewById<TextView>(R.id.protocol_text)
        // The span positions below are found by searching this literal, so changing its wording or
        // punctuation moves or breaks the links.
        protocolText.text = "开通即视为同意《示例畅学会员服务协议》、《示例售后服务协议》"


        // Opens the member-service agreement page under the iweb base URL.
        val onUserAgreementClick = View.OnClickListener {
            val link = ApiConfig.getIwebBaseUrl()
            AnkoInternals.internalStartActivity(
                this, BBWebActivity::class.java,
                arrayOf(
                    Pair("url", "$link/iweb/cxVipUser"),
                    Pair("title", "h5page")
                )
            )
        }
        // Opens the after-sales agreement page under the iweb base URL.
        val onSalesAgreementClick = View.OnClickListener {
            val link = ApiConfig.getIwebBaseUrl()
            AnkoInternals.internalStartActivity(
                this, BBWebActivity::class.java,
                arrayOf(
                    Pair("url", "$link/iweb/salesAgreement"),
                    Pair("title", "h5page")
                )
            )
        }

        // trim() runs before indexing, so the offsets computed below are positions in the trimmed
        // string that the SpannableString wraps.
        val fullText = protocolText.text.toString().trim()
        val spannableString = SpannableString(fullText)

        // 使用 indexOf 动态查找链接位置
        val userProtocolStart = fullText.indexOf("意") + 1
        // Worked through: the first 意 is at index 6, so the first link starts at 7 (the 《). The
        // first 》 is at 18, so the link ends at 19 (exclusive) and covers the first bracketed
        // title.
        val userProtocolEnd = fullText.indexOf("》") + 1

        // The 、 is at index 19, so the second link runs from 20 to the text length 30 and covers
        // the second bracketed title through the end.
        val saleProtocolStart = fullText.indexOf("、") + 1
        val saleProtocolEnd = fullText.length

        spannableString.setSpan(
            ClickableColorSpan(
                onUserAgreementClick, "#ab6f49", true
            ), userProtocolStart, userProtocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ClickableColorSpan(
                onSalesAgreementClick, "#ab6f49", true
            ), saleProtocolStart, saleProtocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        protocolText.text = spannableString
        // LinkMovementMethod routes taps on the text to clickable spans; without it the spans
        // would only be coloured.
        protocolText.movementMethod = LinkMovementMethod.getInstance()


        // Puts the state view into state 3 before requesting; loadVipInfo switches it to state 0
        // when any response or error arrives.
        findViewById<MultiStateView>(R.id.multiStateView).setViewState(3)
        loadVipInfo()

    }

    /**
     * Logs which entry the user came from when the open button is tapped. The value text encodes
     * card and history: the year card with hasBoughtTopVip "Y" gives the renewal label, the year
     * card otherwise gives the first-opening label, and any other payType gives the 7-day trial
     * label.
     */
    fun ubda() {
        // Any tag not matched below, or an empty one, logs nothing.
        val entryPoint = AppApplication.getApp().existUserPath("Vip")
        val isYearCard = "year" == payType
        val trackingValueEntry = if (isYearCard) {
            if ("Y" == liveInfo?.hasBoughtTopVip) "续费正式会员" else "首次开通正式会员"
        } else {
            "开通7天体验会员"
        }
        if (entryPoint != null && !StringUtils.isEmptyOrNull(entryPoint)) {
            when (entryPoint) {
                "MeVipEntryVip" -> {
                    // This entry splits by history: a renewing year-card buyer gets one event
                    // code, and everyone else, including day-card buyers, gets the other.
                    ServerApi.logEvent(
                        this,
                        if ("year" == payType && "Y" == liveInfo?.hasBoughtTopVip) "8-7-13" else "8-7-12",
                        "",
                        trackingValueEntry
                    )
                }

                "CourseRoomBannerVip" -> {
                    ServerApi.logEvent(this, "8-7-16", "", trackingValueEntry)
                }

                "CourseRoomBottomVip" -> {
                    ServerApi.logEvent(this, "8-7-17", "", trackingValueEntry)
                }

                "BuyBannerEntryVip" -> {
                    ServerApi.logEvent(this, "8-7-14", "", trackingValueEntry)
                }

                "HomeAdDialogVip" -> {
                    ServerApi.logEvent(this, "8-7-15", "", trackingValueEntry)
                }
            }
        }
    }

    /**
     * Click handler for the header, ad, detail, share, open-button, record, discount and rule
     * views; it uses the same fast-click guard as onClick.
     */
    fun MyClick(view: View) {
        // isFastClick throttles repeated taps; a suppressed tap does nothing.
        if (ClickUtils.isFastClick()) {
            return
        }

        when (view.id) {
            R.id.btn_back -> {//返回键
                ActivityCacheHelper.clear(this, "")
                AppApplication.getApp().clearStepOneKey("vip")
                this@VipActivity.finish()
            }

            R.id.iv_ad_cancel, R.id.rl_ad -> {//关闭弹框图片
                findViewById<RelativeLayout>(R.id.rl_ad_layout).visibility = View.GONE
            }

            R.id.btn_detail -> {
                // Shows the detail dialog from the current liveInfo, which may still be null
                // before the first load; the trailing lambda is empty.
                dialogManager?.showVipDetailDialog(this, liveInfo) {}
            }

            R.id.btn_share -> {//分享按钮
                // Share data is copied from liveInfo at tap time, so it reflects the latest load.
                shareHelper?.setShareData(
                    liveInfo?.vipsharetitle,
                    liveInfo?.vipsharedesc,
                    liveInfo?.vipshareurl,
                    liveInfo?.vipsharepic
                )
                shareHelper?.showShareDialog()
            }

            R.id.bottom_layout_open -> {

                // The button text doubles as state: showPriceText and updateOpenButton write it,
                // and this branch reads it back to decide what to do.
                val titleText = findViewById<BorderTextView>(R.id.bottom_layout_open)?.text?.toString()

                // updateOpenButton sets this label when the membership is neither opened nor
                // bought, so the tap only shows a toast and opens no dialog.
                if ("即将上线" == titleText) {
                    ToastUtils.show("权益调整，即将上线")
                    return
                }

                // Entry tracking runs before the label-based event and the dialog, so both events
                // fire for the same tap.
                ubda()

                // Each label that showPriceText writes maps to its own event code; any other text
                // logs nothing here but still opens the dialog.
                when {

                    "立即开通" == findViewById<BorderTextView>(R.id.bottom_layout_open)?.text?.toString() -> ServerApi.logSimpleEvent(
                        this,
                        "7-6-2-6"
                    )

                    "立即续费" == findViewById<BorderTextView>(R.id.bottom_layout_open)?.text?.toString() -> ServerApi.logSimpleEvent(
                        this,
                        "7-6-2-7"
                    )

                    "立即升级" == findViewById<BorderTextView>(R.id.bottom_layout_open)?.text?.toString() -> ServerApi.logSimpleEvent(
                        this,
                        "7-6-2-8"
                    )
                }

                showDiscountDialog()
            }

            // Both record entries open the same page with pageType "course".
            R.id.topvip_record -> {//点击权益领取记录
                AnkoInternals.internalStartActivity(
                    this@VipActivity,
                    VipRecordActivity::class.java,
                    arrayOf(Pair("pageType", "course"))
                )
            }

            R.id.vip_detail_record -> {//点击权益领取记录
                AnkoInternals.internalStartActivity(
                    this@VipActivity,
                    VipRecordActivity::class.java,
                    arrayOf(Pair("pageType", "course"))
                )
            }

            // tourlorpay "1" sends the user to the activity web page; any other value opens the
            // payment dialog.
            R.id.btn_discount -> {
                if ("1" == liveInfo?.tourlorpay) {
                    AnkoInternals.internalStartActivity(
                        this@VipActivity, BBWebActivity::class.java, arrayOf(
                            Pair("title", "h5page"),
                            Pair("url", liveInfo?.activityurl)
                        )
                    )
                } else {
                    showDiscountDialog()
                }
            }

            // The rules page is under getBaseUrl, not the iweb base used elsewhere in this class.
            R.id.tv_viprule -> {//会员规则
                val link = ApiConfig.getBaseUrl()
                AnkoInternals.internalStartActivity(
                    this@VipActivity, BBWebActivity::class.java, arrayOf(
                        Pair("url", "$link/web/viprule.shtml"),
                        Pair("title", "h5page")
                    )
                )
            }
        }
    }

    /**
     * Handles the views that initViews registers with setOnClickListener(this), behind the same
     * fast-click guard.
     */
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) {
            return
        }

        when (v?.id) {
            R.id.iv_kefu -> {//客服
                // Opens the customer-service page with kf=10 in the dialog that
                // showUploadAudioDialog returns; a null manager or null dialog skips it.
                val kfh = ApiConfig.getIwebBaseUrl() + "/iweb/kfPageNew?kf=" + "10"
                dialogManager?.showUploadAudioDialog(this, kfh)?.show()
            }

            R.id.iv_upgrade_known -> {
                // Tapping the upgrade image places a vip-02 order with type "1"; the gift panel's
                // close icon below sends type "2".
                createOrder("1")
            }

            // With an active campaign (ifactivity "Y") the bottom image behaves like btn_discount;
            // otherwise it opens the topVip web page with userid and crid.
            R.id.iv_vip_bottom -> {
                ServerApi.logSimpleEvent(this, "7-6-2-4")
                if ("Y" == liveInfo?.ifactivity) {
                    if ("1" == liveInfo?.tourlorpay) {
                        AnkoInternals.internalStartActivity(
                            this@VipActivity, BBWebActivity::class.java, arrayOf(
                                Pair("title", "h5page"),
                                Pair("url", liveInfo?.activityurl)
                            )
                        )
                    } else {
                        showDiscountDialog()
                    }
                } else {
                    AnkoInternals.internalStartActivity(
                        this@VipActivity, BBWebActivity::class.java, arrayOf(
                            Pair("url", ApiConfig.getIwebBaseUrl() + "/iweb/topVip?userid=" + userid + "&crid=" + crid),
                            Pair("title", "h5page")
                        )
                    )
                }
            }

            R.id.masterclass_more -> {//查看更多课程
                AnkoInternals.internalStartActivity(this@VipActivity, MasterClassActivity::class.java, arrayOf())
            }

            // The gift panel reacts only when canhandbookgift is "Y"; other values ignore the tap.
            R.id.view_dlb_take -> {
                if ("Y" == liveInfo?.canhandbookgift) {
                    AnkoInternals.internalStartActivity(
                        this, BBWebActivity::class.java, arrayOf(
                            Pair("title", "h5page"),
                            Pair("url", liveInfo?.handbookgifturl)
                        )
                    )
                }
            }

            R.id.vip_dlb_close -> {
                createOrder("2")
            }

            R.id.officialcourse_more -> {//查看更多课程
                AnkoInternals.internalStartActivity(this@VipActivity, HomeHotListActivity::class.java, arrayOf())
            }
        }
    }

    /**
     * Builds every view and helper that the load and render methods use: EventBus registration,
     * share helper, scroll-driven header, draggable customer-service icon, banner and image sizes,
     * adapters, surprise popup and click listeners. It must run before loadVipInfo, which it
     * reaches last through setupProtocolText.
     */
    fun initViews() {

        // Registration enables payResult and payCancleResult; onDestroy undoes it.
        EventBus.getDefault().register(this)

        dialogManager = DialogManager.getInstance()

        // 分享
        shareHelper = ShareDialog(this, -1, this)

        // The header fades from transparent to white as the content scrolls. Below 30 px the icons
        // and title are white; from 30 to 149 the alpha equals scrollY, so 80 gives argb(80, 255,
        // 255, 255), about 31% opaque; from 150 up it is fully opaque. The cap at 150 keeps the
        // alpha inside 0..255.
        findViewById<NestedScrollView>(R.id.osv_content).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                when {
                    scrollY >= 150 -> {
                        findViewById<ImageView>(R.id.iv_share).setImageResource(R.mipmap.share)
                        findViewById<ImageView>(R.id.btn_back).setImageResource(R.mipmap.all_back)
                        findViewById<LinearLayout>(R.id.ll_head).setBackgroundColor(Color.argb(0xff, 0xff, 0xff, 0xff))
                        findViewById<TextView>(R.id.tv_title).setTextColor(Color.argb(0xff, 0x45, 0x45, 0x45))
                    }
                    scrollY >= 30 -> {
                        findViewById<ImageView>(R.id.iv_share).setImageResource(R.mipmap.share)
                        findViewById<ImageView>(R.id.btn_back).setImageResource(R.mipmap.all_back)
                        findViewById<LinearLayout>(R.id.ll_head).setBackgroundColor(Color.argb(scrollY, 0xff, 0xff, 0xff))
                        findViewById<TextView>(R.id.tv_title).setTextColor(Color.argb(scrollY, 0x45, 0x45, 0x45))
                    }
                    else -> {
                        // Below 30 the background alpha is still scrollY, so it is nearly
                        // transparent, and the white icons stay readable on the header image.
                        findViewById<ImageView>(R.id.iv_share).setImageResource(R.mipmap.sharebai)
                        findViewById<ImageView>(R.id.btn_back).setImageResource(R.mipmap.all_back_white)
                        findViewById<LinearLayout>(R.id.ll_head).setBackgroundColor(Color.argb(scrollY, 0xff, 0xff, 0xff))
                        findViewById<TextView>(R.id.tv_title).setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff))
                    }
                }
            })

        // The last argument is 10 dp converted to pixels and rounded: at density 3 that is (30 +
        // 0.5).toInt() = 30.
        val kefuSwip = DragTouchListener(
            this,
            findViewById<MultiStateView>(R.id.multiStateView),
            findViewById<ImageView>(R.id.iv_kefu),
            (10 * resources.displayMetrics.density + 0.5f).toInt()
        )
        findViewById<ImageView>(R.id.iv_kefu)?.setOnTouchListener(kefuSwip)
        // The icon has a touch listener for dragging and a click listener; onClick handles
        // R.id.iv_kefu.
        findViewById<ImageView>(R.id.iv_kefu).setOnClickListener(this)

        // Activity banner width is the screen width minus 25 dp, and its height uses bannerRatio:
        // 1080 - 75 = 1005 px wide and 231 px high at density 3.
        val displayWidthActive = DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 25f)
        val bannerHeightActive = (displayWidthActive * bannerRatio).toInt()
        val bannerLayoutParamsActive = findViewById<BannerPager>(R.id.bannerPager)?.layoutParams as ConstraintLayout.LayoutParams
        bannerLayoutParamsActive.height = bannerHeightActive
        findViewById<BannerPager>(R.id.bannerPager)?.setBannerSize(displayWidthActive, bannerHeightActive)
        // Taps go to onActiveBannerClick with the banner position, which indexes
        // liveInfo.activeurllist.
        findViewById<BannerPager>(R.id.bannerPager)?.setOnBannerListener { position, obj -> onActiveBannerClick(position, obj) }

        val displayWidthTopVip = DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 20f)
        // The top banner is 19.7% as high as it is wide: 1020 px (1080 minus 20 dp at density 3)
        // gives 200 px.
        val bannerHeightTopVip = (displayWidthTopVip * 0.197).toInt()
        val bannerLayoutParamsTopVip = findViewById<BannerPager>(R.id.topVipBanner).layoutParams as ConstraintLayout.LayoutParams
        bannerLayoutParamsTopVip.height = bannerHeightTopVip
        findViewById<BannerPager>(R.id.topVipBanner).setBannerSize(displayWidthTopVip, bannerHeightTopVip)
        findViewById<BannerPager>(R.id.topVipBanner).setOnBannerListener { position, obj -> onTopBannerClick(position, obj) }

        val bookwidth= DensityUtil.getScreenWidth(this)-DensityUtil.dp2px(this, 30f)
        // The gift-book image is 1.3 times as high as it is wide: 990 px wide (30 dp margin at
        // density 3) gives 1287 px.
        val bookHeight=(bookwidth*1.3).toInt()
        (findViewById<ImageView>(R.id.iv_book).layoutParams as ConstraintLayout.LayoutParams).height = bookHeight

        // The bottom image height is 32.8% of screen width, e.g. 354 px on a 1080 px screen.
        val bottomWidth= (DensityUtil.getScreenWidth(this)* 0.328).toInt()
        (findViewById<ImageView>(R.id.iv_vip_bottom).layoutParams as LinearLayout.LayoutParams).height = bottomWidth

        // The string argument selects the adapter's mode; the same class serves the Q&A list below
        // with "topVipQa".
        profitAdapter = MasterNoVipAdapter(this, "topVipRight", VipItemClickListener())
        RecyclerViewBinder.bindGrid(
            this,
            findViewById<RecyclerView>(R.id.topvip_profit_recyclerView),
            profitAdapter,
            5
        )
        qaAdapter = MasterNoVipAdapter(this, "topVipQa", VipSecondItemClickListener())
        RecyclerViewBinder.bindLinear(this, findViewById<RecyclerView>(R.id.topvip_qa_recyclerView), qaAdapter)
        giftBagAdapter = TopVipBagAdapter(this)
        RecyclerViewBinder.bindGrid(
            this,
            findViewById<RecyclerView>(R.id.topvip_giftbag_recyclerView),
            giftBagAdapter,
            2
        )

        masterCourseAdapter = CourseVipAdapter(this,"master")
        RecyclerViewBinder.bindLinear(this, findViewById<RecyclerView>(R.id.master_recyclerView), masterCourseAdapter)


        // 优惠券列表
        couponAdapter = CouponVipAdapter(this@VipActivity, object : OnItemClickListener {
            // Item data from the coupon adapter is cast to LiveNew97Info.CouponList; any other
            // type would throw ClassCastException.
            override fun onItemClick(pos: Int, data: Any) {
                val coupon = data as LiveNew97Info.CouponList
                // 非体验会员且优惠券未使用时，跳转首页对应tab
                if ("00" != liveInfo?.vipGrade && "Y" != coupon.used) {
                    // Opens tab "05" of the home page with upStep "guidePage" and flag 4.
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing home page in the task and closes
                    // what sits above it, and this screen then finishes.
                    val intent = AnkoInternals.createIntent(
                        this@VipActivity, HomePageActivity::class.java, arrayOf(
                            Pair("upStep", "guidePage"),
                            Pair("flag", 4),
                            Pair("tabid", "05")
                        )
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    this@VipActivity.finish()
                }
            }
        })
        RecyclerViewBinder.bindGrid(
            this,
            findViewById<RecyclerView>(R.id.coupon_recyclerView),
            couponAdapter,
            2
        )


        courseAdapter = CourseVipAdapter(this,"course")
        RecyclerViewBinder.bindLinear(this, findViewById<RecyclerView>(R.id.course_recyclerView), courseAdapter)

        // Clicking the popup view reopens the discount dialog, which by then carries the surprise
        // codeid written by requestVipBenefit.
        surprisePopup =
            VipSurprisePopup(this, VipTimerTickListener(), VipTimerFinishListener()) { _: View ->
                showDiscountDialog()
            }

        findViewById<View>(R.id.iv_upgrade_known)?.setOnClickListener(this)
        findViewById<BorderRelativeLayout>(R.id.masterclass_more)?.setOnClickListener(this)
        findViewById<BorderRelativeLayout>(R.id.officialcourse_more)?.setOnClickListener(this)

        findViewById<View>(R.id.view_dlb_take)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.vip_dlb_close)?.setOnClickListener(this)

        findViewById<ImageView>(R.id.iv_vip_bottom)?.setOnClickListener(this)


        // Selecting the year card logs its event and restores the bottom price bar and protocol
        // text that the 7-day branch of selectPayType may have hidden. It also hides the activity
        // text before redrawing prices.
        findViewById<ConstraintLayout>(R.id.cl_left)?.setOnClickListener(View.OnClickListener {
            ServerApi.logSimpleEvent(this, "7-8-5-1")
            findViewById<ConstraintLayout>(R.id.ll_bottom).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_activity).visibility=View.GONE
            findViewById<TextView>(R.id.protocol_text).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_notake_experience).visibility=View.GONE
            payType="year"
            selectPayType(payType)
        })
        // The 7-day card leaves bottom-bar visibility to selectPayType, which hides the bar when
        // ifExperiencedTopVip is "Y".
        findViewById<ConstraintLayout>(R.id.cl_right)?.setOnClickListener({
            ServerApi.logSimpleEvent(this, "7-8-5-2")
            findViewById<TextView>(R.id.tv_activity).visibility=View.GONE
            payType="day"
            selectPayType(payType)
        })

        // Starts the first data load; it runs last because the load callbacks use the adapters and
        // popup created above.
        setupProtocolText()

    }

    /**
     * Turns a tap on the activity banner into a Team02Bean and lets AppLinkNavigator route it. The
     * position indexes activeurllist directly, which works because initCourseVipViewData built the
     * banners from that list in the same order. A null or empty list ignores the tap.
     */
    fun onActiveBannerClick(position: Int, data: BannerViewData?) {
        if (liveInfo?.activeurllist != null && liveInfo?.activeurllist?.size != 0) {
            val advlist = liveInfo?.activeurllist?.get(position)
            ServerApi.logEvent(this, "7-0-8-5", advlist?.activeid, "")
            val bean = Team02Bean()
            bean.type = advlist?.bannertype
            bean.sharevalue = advlist?.sharevalue
            bean.desurl = advlist?.desurl
            bean.isshare = advlist?.isShare
            bean.inforid = advlist?.inforid
            bean.needlogin = advlist?.needlogin
            bean.value = advlist?.value
            bean.advname = advlist?.advname
            // Empty strings fill the navigator's remaining parameters.
            AppLinkNavigator.jump(this, AppCacheStore.getUserId(), bean, "", "", "", "")
        }
    }

    /**
     * The top banner data carries only desurl and bannertype "1", set in initCourseVipViewData, so
     * only those are copied. data must be non-null, because the as cast throws on null.
     */
    fun onTopBannerClick(position: Int, data: BannerViewData?) {
        val viewData = data as BannerViewData
        ServerApi.logEvent(this, "8-6-4", "", viewData.desurl)
        val bean = Team02Bean()
        bean.type = viewData.bannertype
        bean.desurl = viewData.desurl
        AppLinkNavigator.jump(this, AppCacheStore.getUserId(), bean, "", "", "", "")
    }

    /**
     * Posts a vip-02 order for the current user; vipOpenAgain is both the request's type field and
     * the callback's argument. A null argument throws at the !! before the request is posted.
     */
    fun createOrder(vipOpenAgain: String?) {
        val jsonObject = JSONObject()
        jsonObject.put("userid", AppCacheStore.getUserId())
        jsonObject.put("type", vipOpenAgain)
        ServerApi.postSignedData("vip-02", this, jsonObject.toString(), VipStatusCallback(vipOpenAgain!! , this))
    }


    fun updateOpenButton(type: String?) {
        // showPriceText calls this after writing the label. If the membership is neither opened
        // nor bought, the label becomes the grey coming-soon text, which makes MyClick show a
        // toast instead of the dialog.
        if ("Y" != liveInfo?.topVipOpened && "Y" != liveInfo?.hasBoughtTopVip) {
            findViewById<BorderTextView>(R.id.bottom_layout_open)?.apply {
                text = "即将上线"
                setContentColorResource("#c8c8c8")
                setTextColor(Color.parseColor("#ffffff"))
            }
        }
    }

    //底部按钮赋值
    fun showPriceText(tv_discountPrice: String, isNewPrice: Boolean) {

        // Chooses the prefix and the button label from the member flags, then styles prefix plus
        // price. For ifTopVip "Y" on the year card, a non-zero temporaryTopPrice gives the
        // limited-offer prefix, ifTestTopVip other than "Y" gives the renewal prefix, and "Y"
        // gives the opening prefix. Otherwise a temporary price also wins, and without one
        // hasBoughtTopVip picks the renewal or opening text.
        val prefix = if ("Y" == liveInfo?.ifTopVip) {
            if (isNewPrice) {
                findViewById<BorderTextView>(R.id.bottom_layout_open).text = "立即续费"
                // temporaryTopPrice counts only when it is non-empty and not 0.0 after toFloat();
                // a non-numeric string makes toFloat() throw NumberFormatException.
                if (!StringUtils.isEmptyOrNull(liveInfo?.vipGoods?.temporaryTopPrice) && 0.0f != liveInfo?.vipGoods?.temporaryTopPrice?.toFloat()) {
                    "限时优惠   "
                } else if ("Y" != liveInfo?.ifTestTopVip) {
                    "续费   "
                } else {
                    findViewById<BorderTextView>(R.id.bottom_layout_open).text = "立即开通"
                    "开通   "
                }
            } else {
                findViewById<BorderTextView>(R.id.bottom_layout_open).text = "立即开通"
                "开通   "
            }
        } else {
            val renewText = if (isNewPrice) {
                if ("Y" == liveInfo?.hasBoughtTopVip) {
                    findViewById<BorderTextView>(R.id.bottom_layout_open).text = "立即续费"
                    "续费   "
                } else {
                    findViewById<BorderTextView>(R.id.bottom_layout_open).text = "立即开通"
                    "开通   "
                }
            } else {
                findViewById<BorderTextView>(R.id.bottom_layout_open).text = "立即开通"
                "开通   "
            }
            if (!StringUtils.isEmptyOrNull(liveInfo?.vipGoods?.temporaryTopPrice) && 0.0f != liveInfo?.vipGoods?.temporaryTopPrice?.toFloat()) {
                "限时优惠   "
            } else {
                // renewText already ends in three spaces, so this prefix ends in six.
                renewText + "   "
            }
        }

        // Runs after the label is set, so its coming-soon override wins.
        updateOpenButton("")
        // Worked example with prefix "限时优惠   " (7 chars) and price "¥199/年 ¥298/年": the prefix
        // spans 0..7, the first ¥ 7..8 and "/年" 11..13, and the strike-through covers 14..20, the
        // second amount.
        val text = prefix + tv_discountPrice

        val builder = SpannableString(text)

        builder.setSpan(
            AbsoluteSizeSpan(DensityUtil.sp2px(this, 13f)),
            0,
            prefix.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        builder.setSpan(
            ForegroundColorSpan(Color.parseColor("#ffffff")),
            0,
            prefix.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // Only the ¥ sign is shrunk; the digits after it keep the TextView's own size. indexOf
        // needs a ¥ in the price, and every string that selectPayType passes has one.
        builder.setSpan(
            AbsoluteSizeSpan(DensityUtil.sp2px(this, 13f)),
            text.indexOf("¥"),
            text.indexOf("¥") + 1,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // Year prices end with "/年", so the "/" and the next character are shrunk. A second ¥
        // means two amounts, and the later one is struck through.
        if (isNewPrice) {
            builder.setSpan(
                AbsoluteSizeSpan(DensityUtil.sp2px(this, 13f)),
                text.indexOf("/"),
                text.indexOf("/") + 2,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            if (text.indexOf("¥") != text.lastIndexOf("¥")) {
                builder.setSpan(
                    AbsoluteSizeSpan(DensityUtil.sp2px(this, 13f)),
                    text.lastIndexOf("¥"),
                    text.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                builder.setSpan(
                    StrikethroughColorSpan(
                        this,
                        R.color.color_8296a7, 13f
                    ),
                    text.lastIndexOf("¥"), text.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
        } else {
            // The 7-day price "¥X/7天" has a three-character unit, so everything from "/" to the
            // end is shrunk.
            builder.setSpan(
                AbsoluteSizeSpan(DensityUtil.sp2px(this, 13f)),
                text.indexOf("/"),
                text.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        // TypefaceSpan(Typeface) exists only from API 28, so older devices skip these family
        // spans.
        if (Build.VERSION.SDK_INT >= 28) {
            val typeface = Typeface.DEFAULT
            builder.setSpan(TypefaceSpan(typeface), 0, text.indexOf("¥") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            builder.setSpan(TypefaceSpan(typeface), text.indexOf("/"), text.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        findViewById<TextView>(R.id.tv_price).text = builder
    }


    /**
     * Fetches the member state with a signed vip-01 request (userid, isvipcenter "Y"). Any
     * response first switches the state view to 0 and an empty body stops there. Status "0"
     * renders through initCourseVipViewData; any other status toasts msg and installs a retry that
     * sets state 3 and calls this method again.
     */
    fun loadVipInfo() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("isvipcenter", "Y")
        ServerApi.postSignedData("vip-01", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                findViewById<MultiStateView>(R.id.multiStateView).setViewState(0)
                if (StringUtils.isEmptyOrNull(data)) return
                liveInfo = JsonParser.fromJson(data, LiveNew97Info::class.java)

                when (liveInfo?.status) {
                    "0" -> {
                        initCourseVipViewData()
                    }

                    else -> {
                        liveInfo?.msg?.let { ToastUtils.show(it) }
                        ViewUtils.setRetryListener(findViewById<MultiStateView>(R.id.multiStateView)) {
                            findViewById<MultiStateView>(R.id.multiStateView).setViewState(3)
                            loadVipInfo()
                        }
                    }
                }
            }

            // Errors only switch the state view; liveInfo keeps its previous value and no retry
            // listener is installed.
            override fun onError(data: String?) {
                findViewById<MultiStateView>(R.id.multiStateView).setViewState(0)
            }
        })
    }

    //选择付费类型改付费类型
    fun selectPayType(payType: String?) {
        // Only "year" selects the year card; "day", null or any other value takes the 7-day
        // branch.
        val isYear = "year" == payType
        if (isYear) {
            findViewById<ConstraintLayout>(R.id.cl_left).setBackgroundResource(R.mipmap.iv_topvip_select_bg)
            findViewById<ConstraintLayout>(R.id.cl_right).setBackgroundResource(R.mipmap.iv_topvip_unselect_bg)
            findViewById<ImageView>(R.id.iv_topvip_year).setImageResource(R.mipmap.iv_topvip_select)
            findViewById<ImageView>(R.id.iv_topvip_day).setImageResource(R.mipmap.iv_topvip_unselect)
            val toptext =
                StringUtils.formatDecimalFromString(liveInfo?.vipGoods?.topprice)
            // The year price is "¥top/年", or "¥top/年 ¥temporary/年" when a non-zero
            // temporaryTopPrice exists; showPriceText then strikes through the second amount.
            val showPrice =if (StringUtils.isEmptyOrNull(liveInfo?.vipGoods?.temporaryTopPrice) || 0.0f == liveInfo?.vipGoods?.temporaryTopPrice?.toFloat()) {
                "¥" + toptext + "/年"
            } else {
                "¥" + toptext + "/年" + " ¥"+StringUtils.formatDecimalFromString(liveInfo?.vipGoods?.temporaryTopPrice)+"/年"
            }
            showPriceText(showPrice,true)
        } else {
            findViewById<ConstraintLayout>(R.id.cl_left).setBackgroundResource(R.mipmap.iv_topvip_unselect_bg)
            findViewById<ConstraintLayout>(R.id.cl_right).setBackgroundResource(R.mipmap.iv_topvip_select_bg)
            findViewById<ImageView>(R.id.iv_topvip_year).setImageResource(R.mipmap.iv_topvip_unselect)
            findViewById<ImageView>(R.id.iv_topvip_day).setImageResource(R.mipmap.iv_topvip_select)
            // When ifExperiencedTopVip is "Y", the price bar and protocol are hidden and the
            // notice layout is shown instead of a 7-day price.
            if("Y"==liveInfo?.ifExperiencedTopVip){
                findViewById<ConstraintLayout>(R.id.ll_bottom).visibility=View.GONE
                findViewById<TextView>(R.id.protocol_text).visibility=View.GONE
                findViewById<LinearLayout>(R.id.ll_notake_experience).visibility=View.VISIBLE
            }else{
                findViewById<ConstraintLayout>(R.id.ll_bottom).visibility=View.VISIBLE
                findViewById<TextView>(R.id.protocol_text).visibility=View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_notake_experience).visibility=View.GONE
                val toptext =
                    "¥${StringUtils.formatDecimalFromString(liveInfo?.experienceTopVipPrice)}/7天"
                showPriceText(toptext,false)
            }
        }
    }

    // 年卡/体验卡价格文字样式，有两个价格时第二个价格单独着色
    fun showOriginalPrice(originalPricewithyuan: String, isTopVip: Boolean) {
        // Position of the second amount's ¥ when there are two; otherwise it equals the first ¥'s
        // position.
        val last = originalPricewithyuan.lastIndexOf("¥")
        val builder = SpannableString(originalPricewithyuan)
        // Shrinks only the first character, so the string must start with ¥, as both calls in
        // initCourseVipViewData build it. For "¥199 ¥298", the ¥ at 0 is shrunk and 5..9 is shrunk
        // and struck through.
        builder.setSpan(
            AbsoluteSizeSpan(DensityUtil.sp2px(this, 12f)),
            0,
            1,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        if (originalPricewithyuan.indexOf("¥") != originalPricewithyuan.lastIndexOf("¥")) {
            builder.setSpan(
                AbsoluteSizeSpan(DensityUtil.sp2px(this, 12f)),
                last,
                originalPricewithyuan.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            builder.setSpan(
                StrikethroughColorSpan(this, R.color.light_gray, 12f),
                    last,
                originalPricewithyuan.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            if (Build.VERSION.SDK_INT >= 28) {
                builder.setSpan(
                        TypefaceSpan(Typeface.DEFAULT),
                        last,
                   originalPricewithyuan.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
        }
        // isTopVip picks the target: true writes the year card's price and false the 7-day card's.
        if (isTopVip) findViewById<TextView>(R.id.tv_topvip_yearprice).text = builder else findViewById<TextView>(
            R.id.tv_topvip_dayprice
        ).text = builder
    }


    // 刷新数据方法

    fun initCourseVipViewData() {

        // Consumes the flag set by payResult, so the ad picture is requested once per VIP payment
        // and not on every later reload.
        if (needReloadCode) {
            needReloadCode = false
            loadVipAdPicture()
        }
        // The bottom bar, protocol and shadow start visible; the branches below may hide them
        // again.
        findViewById<LinearLayout>(R.id.vip_detail_bottom_layout).visibility = View.VISIBLE

        //设置底部展示
        findViewById<ConstraintLayout>(R.id.ll_bottom).visibility = View.VISIBLE
        findViewById<TextView>(R.id.protocol_text).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_bottom_shadow).visibility = View.VISIBLE

        // The card chooser appears only when both topVipOpened and topVipTestOpend are "Y".
        if("Y"==liveInfo?.topVipOpened){
            if("Y"==liveInfo?.topVipTestOpend){
                findViewById<ConstraintLayout>(R.id.vipKinds)?.visibility=View.VISIBLE
            }else{
                findViewById<ConstraintLayout>(R.id.vipKinds)?.visibility=View.GONE
            }
        }else{
            findViewById<ConstraintLayout>(R.id.vipKinds)?.visibility=View.GONE
        }

        // These start hidden on each render and are shown again below only when their data or
        // flags call for it.
        findViewById<BannerPager>(R.id.topVipBanner).visibility=View.GONE

        //隐藏分享按钮
        findViewById<ImageView>(R.id.iv_share).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_vip_bottom).visibility=View.GONE

        findViewById<TextView>(R.id.tv_activity).visibility=View.GONE

        // vipGrade "00" or ifTopVip "Y" picks the purchase layout (ll_newVip); everyone else gets
        // the member layout (ll_oldVip) with no bottom price bar.
        if ("00" == liveInfo?.vipGrade || "Y" == liveInfo?.ifTopVip) {

            findViewById<TextView>(R.id.tv_title).text="畅学会员"
            findViewById<ImageView>(R.id.iv_share).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_oldVip).visibility=View.GONE
            findViewById<LinearLayout>(R.id.ll_newVip).visibility=View.VISIBLE

            findViewById<NestedScrollView>(R.id.osv_content)?.setBackgroundColor(Color.parseColor("#FCECCB"))


            val toptext =
                StringUtils.formatDecimalFromString(liveInfo?.vipGoods?.topprice)
            // Card prices have no unit suffix, unlike selectPayType's bottom bar; a non-zero
            // temporaryTopPrice adds a second amount that showOriginalPrice strikes through.
            val showPrice =
                if (StringUtils.isEmptyOrNull(liveInfo?.vipGoods?.temporaryTopPrice) || 0.0f == liveInfo?.vipGoods?.temporaryTopPrice?.toFloat()) {
                    "¥" + toptext
                } else {
                    "¥" + toptext + " ¥"+StringUtils.formatDecimalFromString(liveInfo?.vipGoods?.temporaryTopPrice)
                }
            showOriginalPrice(showPrice,true)

            val showPrice2 ="¥"+StringUtils.formatDecimalFromString(liveInfo?.experienceTopVipPrice)
            showOriginalPrice(showPrice2,false)

            ImageLoader.loadResized(
                liveInfo?.headurl,
                R.drawable.user_card_head,
                DensityUtil.dp2px(this, 35f),
                DensityUtil.dp2px(this, 35f),
                findViewById<CircleImageView>(R.id.civ_topvip)
            )

            findViewById<TextView>(R.id.topvip_detail_username).text = liveInfo?.username
            findViewById<TextView>(R.id.topvip_detail_daoqi).text = liveInfo?.failuretime

            // The tag shows only for ifTopVip "Y"; a user who reaches this layout through vipGrade
            // "00" alone does not get it.
            if("Y"==liveInfo?.ifTopVip){
                findViewById<ImageView>(R.id.iv_topvip_tag).visibility=View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.iv_topvip_tag).visibility=View.GONE
            }

            findViewById<TextView>(R.id.topvip_year_title).text=liveInfo?.vipGoods?.vipTitle

            findViewById<TextView>(R.id.exper_title).text=liveInfo?.experienceTopVipTitle
            // The trial tag switches to its used image once ifExperiencedTopVip is "Y", the same
            // flag that makes selectPayType hide the 7-day price bar.
            if("Y"==liveInfo?.ifExperiencedTopVip){
                findViewById<ImageView>(R.id.iv_experi_tag).setImageResource(R.mipmap.iv_topvip_oncedone)
            }else{
                findViewById<ImageView>(R.id.iv_experi_tag).setImageResource(R.mipmap.iv_topvip_once)
            }

            //Q-A
            if (!liveInfo?.picTextListPart.isNullOrEmpty()) {
                findViewById<View>(R.id.layout_topvip_qa).visibility=View.VISIBLE
                // Q&A entries are mapped into NotVipClass items that carry only pic and title, the
                // shape MasterNoVipAdapter takes.
                val qaList= mutableListOf<LiveNew97Info.NotVipClass>()
                for (qa in liveInfo?.picTextListPart!!) {
                    val temp =
                        LiveNew97Info.NotVipClass()
                    temp.pic = qa.image
                    temp.title = qa.title
                    qaList.add(temp)
                }
                qaAdapter?.updateQaList(qaList)
            }else{
                findViewById<View>(R.id.layout_topvip_qa).visibility=View.GONE
            }

            val displayWidth = DensityUtil.getScreenWidth(this)
            //常规课程
            if(liveInfo?.lessonPart==null){
                // The section is hidden when lessonPart is null; when it is present, its
                // lessonList must be non-null, since the loop below uses !!.
                findViewById<View>(R.id.layout_topvip_freecourse).visibility=View.GONE
            }else{
                findViewById<View>(R.id.layout_topvip_freecourse).visibility=View.VISIBLE

                //背景
                val courseWidth = displayWidth - DensityUtil.dp2px(this, 15f)
                val bgWidth = courseWidth
                // The background is 1.43 times as high as it is wide: at 1080 px and density 3 it
                // is 1080 - 45 = 1035 px wide and 1480 px high, with 7.5 dp side margins.
                val bgHeight = (courseWidth * 1.43f).toInt()

                val courseBgParams = findViewById<ImageView>(R.id.iv_course_bg)?.layoutParams as ConstraintLayout.LayoutParams

                courseBgParams.height = bgHeight
                courseBgParams.leftMargin= DensityUtil.dp2px(this, 7.5f)
                courseBgParams.rightMargin= DensityUtil.dp2px(this, 7.5f)

                ImageLoader.loadResized(
                    liveInfo?.lessonPart?.lessonBg,
                    R.color.color_f5f5f5,
                    bgWidth.toInt(),
                    bgHeight.toInt(),
                    findViewById<ImageView>(R.id.iv_course_bg)
                )

                //图片轮播:
                val topvipWidth = displayWidth - DensityUtil.dp2px(this, 40f)
                // The pager sits 95 dp down inside the background; at 1080 px and density 3 it is
                // 960 px wide and (960 * 1.223).toInt() = 1174 px high.
                val topVipParams = findViewById<TransformViewPager>(R.id.topvip_viewpager)?.layoutParams as ConstraintLayout.LayoutParams

                val topvipHeight = (topvipWidth * 1.223f).toInt()
                topVipParams.height = topvipHeight

                topVipParams.topMargin=DensityUtil.dp2px(this, 95f)

                topVipParams.rightMargin=DensityUtil.dp2px(this, 20f)
                topVipParams.rightMargin=DensityUtil.dp2px(this, 20f)

                val imgList= mutableListOf<BannerViewData>()

                // Each lesson image URL becomes a BannerViewData with only bannerpic set.
                for (img in liveInfo?.lessonPart?.lessonList!!) {
                    val temp = BannerViewData()
                    temp.bannerpic = img
                    imgList.add(temp)
                }

                findViewById<TransformViewPager>(R.id.topvip_viewpager).setImages(imgList,false,true)
            }


            //即将上架课程

            if(liveInfo?.upcomingListPart.isNullOrEmpty()){
                // The upcoming pager is hidden for a null or empty list; otherwise its height is
                // 1.069 times its width, so 1035 px wide gives 1106 px.
                findViewById<TransformViewPagerFull>(R.id.topvip_upcoming).visibility=View.GONE
            }else{
                findViewById<TransformViewPagerFull>(R.id.topvip_upcoming).visibility=View.VISIBLE

                val upcomingWidth = displayWidth - DensityUtil.dp2px(this, 15f)
                val upcomingHeight = (upcomingWidth * 1.069f).toInt()
                val layoutParams = findViewById<TransformViewPagerFull>(R.id.topvip_upcoming)?.layoutParams as LinearLayout.LayoutParams
                layoutParams.height = upcomingHeight
                layoutParams.topMargin= DensityUtil.dp2px(this, 5f)
                layoutParams.rightMargin=DensityUtil.dp2px(this, 7.5f)
                layoutParams.rightMargin=DensityUtil.dp2px(this, 7.5f)

                val imgList= mutableListOf<BannerViewData>()

                for (img in liveInfo?.upcomingListPart!!) {
                    val temp = BannerViewData()
                    temp.bannerpic = img
                    imgList.add(temp)
                }

                findViewById<TransformViewPagerFull>(R.id.topvip_upcoming).setData(imgList,false,false)
            }

            //顶部banner
            if(null!=liveInfo?.banner){
                // A banner object wins over the activity fallback. Either way the header grows to
                // 60% of screen width plus the status bar (648 px plus the bar on a 1080 px
                // screen), replacing the 37.3% set in onCreate.
                val topBannerHeight = (DensityUtil.getScreenWidth(this) * 0.6).toInt()
                val layoutParams = findViewById<ConstraintLayout>(R.id.cl_topVip).layoutParams as LinearLayout.LayoutParams
                layoutParams.height = topBannerHeight+statusBarHeight

                findViewById<BannerPager>(R.id.topVipBanner).visibility=View.VISIBLE
                val topBanners: MutableList<BannerViewData> = ArrayList<BannerViewData>()
                val viewData = BannerViewData()
                viewData.bannerpic = liveInfo?.banner?.picurl
                viewData.desurl = liveInfo?.banner?.desurl
                viewData.bannertype = "1"
                topBanners.add(viewData)
                // The single entry has bannertype "1" and a desurl, which onTopBannerClick
                // forwards to the navigator.
                findViewById<BannerPager>(R.id.topVipBanner)?.setBannerData(topBanners, 2)
            }else{
                // Without a banner object, a non-empty activityurl builds the same one-item banner
                // from activityBanner.
                if(!StringUtils.isEmptyOrNull(liveInfo?.activityurl)){
                    val topBannerHeight = (DensityUtil.getScreenWidth(this) * 0.6).toInt()
                    val layoutParams = findViewById<ConstraintLayout>(R.id.cl_topVip).layoutParams as LinearLayout.LayoutParams
                    layoutParams.height = topBannerHeight+statusBarHeight

                    findViewById<BannerPager>(R.id.topVipBanner).visibility=View.VISIBLE
                    val topBanners: MutableList<BannerViewData> = ArrayList<BannerViewData>()
                    val viewData = BannerViewData()
                    viewData.bannerpic = liveInfo?.activityBanner
                    viewData.desurl = liveInfo?.activityurl
                    viewData.bannertype = "1"
                    topBanners.add(viewData)
                    findViewById<BannerPager>(R.id.topVipBanner)?.setBannerData(topBanners, 2)
                }
            }
            // During an active campaign the price bar gives way to the campaign text, the top
            // banner is shown and the year card is drawn unselected; otherwise selectPayType draws
            // the current card and price.
            if("Y"==liveInfo?.ifactivity){
                findViewById<ConstraintLayout>(R.id.ll_bottom).visibility = View.GONE

                findViewById<TextView>(R.id.tv_activity).visibility=View.VISIBLE
                findViewById<BannerPager>(R.id.topVipBanner).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_activity).text=liveInfo?.activitytext

                findViewById<ConstraintLayout>(R.id.cl_left).setBackgroundResource(R.mipmap.iv_topvip_unselect_bg)
                findViewById<ImageView>(R.id.iv_topvip_year).setImageResource(R.mipmap.iv_topvip_unselect)
            }else{
                selectPayType(payType)
            }

        }else{
            // The member layout has no price bar, protocol or shadow and a white background; each
            // section shows only when its list or picture is present.
            findViewById<TextView>(R.id.tv_title).text = "会员中心"

            findViewById<LinearLayout>(R.id.ll_oldVip)?.visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_newVip)?.visibility=View.GONE

            findViewById<ConstraintLayout>(R.id.ll_bottom).visibility = View.GONE
            findViewById<TextView>(R.id.protocol_text).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_bottom_shadow)?.visibility = View.GONE

            findViewById<NestedScrollView>(R.id.osv_content)?.setBackgroundColor(Color.parseColor("#ffffff"))

            if (!liveInfo?.courselist.isNullOrEmpty()) {
                findViewById<View>(R.id.include_course)?.visibility=View.VISIBLE

                courseAdapter?.updateData(liveInfo?.courselist, liveInfo?.ifTopVip,"")
            } else {
                findViewById<View>(R.id.include_course)?.visibility=View.GONE
            }

            ImageLoader.loadResized(
                liveInfo?.headurl,
                R.drawable.user_card_head,
                DensityUtil.dp2px(this, 35f),
                DensityUtil.dp2px(this, 35f),
                findViewById<CircleImageView>(R.id.civ_vip)
            )
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first; a missing resource leaves the name without an icon.
            val vipIconDrawable = ContextCompat.getDrawable(this, R.mipmap.wode_vip_small)
            if (vipIconDrawable != null) {
                vipIconDrawable.setBounds(
                    0,
                    0,
                    vipIconDrawable.minimumWidth,
                    vipIconDrawable.minimumHeight
                )
                findViewById<TextView>(R.id.vip_detail_username).setCompoundDrawables(null, null, vipIconDrawable, null)
            }
            findViewById<TextView>(R.id.vip_detail_username).text = liveInfo?.username
            findViewById<TextView>(R.id.vip_detail_daoqi)?.text = liveInfo?.failuretime
            // Savings text from the formatted totalPrice and the consultation count: a price
            // formatted as 120 and consultnum 3 give "为您节省¥120，共咨询3个问题".
            findViewById<TextView>(R.id.tv_learnday)?.text =
                "为您节省¥" + StringUtils.formatPriceText(liveInfo?.totalPrice) + "，共咨询" + liveInfo?.consultnum + "个问题"
            findViewById<TextView>(R.id.tv_masternum)?.text = "已累计" + liveInfo?.masterNum + "节"

            masterCourseAdapter?.updateData(liveInfo?.masterClassListVip, liveInfo?.ifTopVip,"")

            // Each activeurllist entry becomes a banner in the same order, so the position in
            // onActiveBannerClick lines up with the list.
            if (liveInfo?.activeurllist != null && liveInfo?.activeurllist!!.isNotEmpty()) {
                findViewById<BannerPager>(R.id.bannerPager)?.visibility = View.VISIBLE
                var list= mutableListOf<BannerViewData>()
                for (i in liveInfo?.activeurllist!!.indices) {
                    val bannerViewData = BannerViewData()
                    bannerViewData.bannername = liveInfo?.activeurllist!![i].advname
                    bannerViewData.bannerpic = liveInfo?.activeurllist!![i].picurl
                    bannerViewData.desurl = liveInfo?.activeurllist!![i].desurl
                    bannerViewData.bannercode = liveInfo?.activeurllist!![i].advcode
                    bannerViewData.bannertype = liveInfo?.activeurllist!![i].bannertype
                    bannerViewData.inforid = liveInfo?.activeurllist!![i].inforid
                    bannerViewData.title = liveInfo?.activeurllist!![i].title
                    bannerViewData.titlepic = liveInfo?.activeurllist!![i].titlepic
                    bannerViewData.bgcolor = liveInfo?.activeurllist!![i].bgcolor
                    list.add(bannerViewData)
                }
                findViewById<BannerPager>(R.id.bannerPager)?.setBannerData(list, 2)
            }else{
                findViewById<BannerPager>(R.id.bannerPager)?.visibility=View.GONE
            }


            // The gift-book panel shows when ifshowhandbookgift is "Y". Its image is fitted to the
            // screen width minus 30 dp, and the close icon appears only when
            // ifcanclosehandbookgift is "Y".
            if ("Y" == liveInfo?.ifshowhandbookgift) {
                findViewById<ConstraintLayout>(R.id.cl_book)?.visibility=View.VISIBLE

                val width1 = DensityUtil.getScreenWidth(this)-DensityUtil.dp2px(this, 30f)

                ImageLoader.loadFitWidth(
                    liveInfo?.handbookgiftpic,
                    R.color.color_f5f5f5,width1,
                    findViewById<ImageView>(R.id.iv_book)
                )

                if ("Y"==liveInfo?.ifcanclosehandbookgift){
                    findViewById<ImageView>(R.id.vip_dlb_close).visibility=View.VISIBLE
                }else{
                    findViewById<ImageView>(R.id.vip_dlb_close).visibility=View.GONE
                }

            }else{
                findViewById<ConstraintLayout>(R.id.cl_book)?.visibility=View.GONE
            }

            //底部控件展示赋值
            if(StringUtils.isEmptyOrNull(liveInfo?.bottompic)){
                // Without bottompic the bottom image is hidden; otherwise it loads and taps on it
                // go to onClick.
                findViewById<ImageView>(R.id.iv_vip_bottom)?.visibility=View.GONE
            }else{
                findViewById<ImageView>(R.id.iv_vip_bottom)?.visibility=View.VISIBLE

                ImageLoader.loadImage(liveInfo?.bottompic,R.color.color_f5f5f5,findViewById<ImageView>(R.id.iv_vip_bottom))
            }

        }

        // Runs for both layouts: when showupgradepic is "Y", the upgrade picture is fitted to the
        // screen width minus 10 dp.
        val displayWidth = DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 10f)
        if ("Y" == liveInfo?.showupgradepic) {
            findViewById<ConstraintLayout>(R.id.cl_upgrade)?.visibility=View.VISIBLE
            ImageLoader.loadFitWidth(
                liveInfo?.upgradepic,
                R.color.color_f5f5f5,displayWidth,
                findViewById<ImageView>(R.id.iv_upgrade)
            )
        }else{
            findViewById<ConstraintLayout>(R.id.cl_upgrade)?.visibility=View.GONE
        }


        //优惠券列表
        couponAdapter?.refreshCoupons(liveInfo?.couponlist)

        // A non-empty testTopVipRenewImg shows the gift dialog on every render whose data carries
        // it. Confirm claims the reward through postRewardType, and ClaimRewardCallback dismisses
        // the dialog. Cancel dismisses it and opens the fit dialog; the dismiss listener is empty.
        if (!StringUtils.isEmptyOrNull(liveInfo?.testTopVipRenewImg)) {
            dialogManager?.showExpTopVipGiftDialog(
                this,
                liveInfo?.testTopVipRenewImg,
                object : DialogManager.OnDialogResultListener {
                    override fun onConfirm(dialog: Dialog?, extra: String?) {
                        ServerApi.postRewardType(
                            this@VipActivity,
                            "test_top_vip_remian_7_days",
                            ClaimRewardCallback(dialog)
                        )
                    }

                    override fun onCancel(dialog: Dialog?) {
                        dialog?.dismiss()
                        dialogManager?.showTopVipFitDialog(this@VipActivity, "300")
                    }

                },
                object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface) {}
                })

        }

    }

    /**
     * Nested rather than inner, so it holds only the dialog and no reference to the activity; both
     * outcomes dismiss the dialog and ignore the response body.
     */
    class ClaimRewardCallback(private val dialog: Dialog?) : ResponseCallback {
        override fun onSuccess(data: String?) {
            dialog?.dismiss()
        }

        override fun onError(data: String?) {
            dialog?.dismiss()
        }
    }

    /**
     * Asks livenew-99 for a post-payment picture, sending code "1" for the year card and "2"
     * otherwise; because payResult resets payType to year first, that path always sends "1".
     */
    fun loadVipAdPicture() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("code", if ("year" == payType) "1" else "2")
        ServerApi.postSignedAction(
            "livenew-99",
            this,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(data: String?) {
                    if (!StringUtils.isEmptyOrNull(data)) {
                        // The body is parsed as a raw JSON object; a body that is not valid JSON
                        // makes this constructor throw JSONException.
                        val jsonObject1 = JSONObject(data)
                        if (jsonObject1.has("status") && "0"
                            == jsonObject1.getString("status")
                        ) {
                            // Status "0" with a non-empty picurl shows the free-tip dialog, and
                            // status "0" without picurl does nothing; any other status toasts msg
                            // when present.
                            if (jsonObject1.has("picurl")) {
                                val picurl = jsonObject1.getString("picurl")
                                if (StringUtils.isEmptyOrNull(picurl)) return
                                DialogManager.getInstance()
                                    .showFreeTipDialog(
                                        this@VipActivity, false, picurl,
                                        VipPermissionClickListener(this@VipActivity, picurl)
                                    )
                            }
                        } else if (jsonObject1.has("msg")) {
                            val msg = jsonObject1.getString("msg")
                            ToastUtils.show(msg)
                        }
                    }
                }

                // Network errors are ignored and no picture appears.
                override fun onError(data: String?) {}
            })
    }


    // 弹出开通/续费的支付弹框
    fun showDiscountDialog() {
        // Opens VipDiscountFragment with the user, member flags, payType, goods, crid and a
        // DiscountEvent of price and points data. show() only commits a transaction that runs
        // later on the main thread, so the arguments and listener set below are in place before
        // the fragment is created.
        val dialog = VipDiscountFragment()
        dialog.show(supportFragmentManager, "DISCOUNT")
        val bundle = Bundle()
        bundle.putString(IntentKeys.USER_ID, userid)
        bundle.putString("ifTopVip", liveInfo?.ifTopVip)
        bundle.putString("ifTestTopVip", liveInfo?.ifTestTopVip)//是否已开通体验会员
        bundle.putString("payType", payType)
        bundle.putSerializable("goods", liveInfo?.vipGoods)
        bundle.putString(IntentKeys.CRID, crid)
        var detail = DiscountEvent()

        when ("year" == payType) {
            true -> {
                // Year card: the original price is topprice, and the discount code fields come
                // from liveInfo, which requestVipBenefit may have replaced with a surprise code.
                detail.originalPrice = liveInfo?.vipGoods?.topprice
                detail.codeid = liveInfo?.codeid
                detail.price = liveInfo?.codeprice
                detail.type = liveInfo?.codetype
            }

            false -> {
                // 7-day card: logs its event and passes the trial goodsid; experienceTopVipGoodsid
                // must be non-null, or the !! throws before the dialog gets its arguments.
                ServerApi.logSimpleEvent(
                    this,
                    "7-8-5-3"
                )
                detail.originalPrice = liveInfo?.experienceTopVipPrice
                bundle.putInt("goodsid", liveInfo?.experienceTopVipGoodsid!!)
            }
        }
        // The points fields are filled for both card types.
        detail.apply {
            mystatus = liveInfo?.mystatus
            jifenSum = liveInfo?.jifenSum
            personCode = liveInfo?.personCode
            personType = liveInfo?.personType
            trainPoint = liveInfo?.trainPoint
            rewardPoint = liveInfo?.rewardPoint
            transPoint = liveInfo?.transPoint
        }
        bundle.putSerializable("detail", detail)
        dialog.arguments = bundle
        dialog.setOnPayDialogListener(object : VipDiscountFragment.PayDialogListener{
            override fun onSelected(selectedDialog: DialogFragment, selectedData: String) {
            }
            // Closing the dialog on the year card, outside a campaign and before the surprise was
            // received, requests a benefit from vip-08; onSelected does nothing.
            override fun onClosed(closedDialog: DialogFragment) {
                // 处理关闭事件
                if("year" == payType&&"Y"!=liveInfo?.ifactivity&&"Y"!=liveInfo?.ifReceivedVipSurprise){
                    requestVipBenefit()
                }
            }
        })

    }


    /**
     * Requests a surprise benefit with vip-08. On success with a codeid it writes codeid and
     * codeprice into liveInfo, binds the remaining time and image to surprisePopup, and shows or
     * dismisses the popup.
     */
    fun requestVipBenefit() {
        val jsonObject = JSONObject().apply {
            put("userid", userid)
        }

        ServerApi.postSignedData("vip-08", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                if (StringUtils.isEmptyOrNull(data)) return
                val benefitInfo = JsonParser.fromJson(data, VipBenefitInfo::class.java)
                // A null benefitInfo or isSuccess throws at the !!; an empty codeid leaves
                // everything unchanged.
                if (benefitInfo?.isSuccess!! && !StringUtils.isEmptyOrNull(benefitInfo?.codeid)) {

                    liveInfo?.codeid = benefitInfo?.codeid
                    liveInfo?.codeprice = benefitInfo?.codeprice?.toString()

                    // failuretime is treated as epoch milliseconds, matching
                    // System.currentTimeMillis(), so an expiry 600000 ms ahead binds 600000; a
                    // missing failuretime binds null.
                    val time: Long? = if (benefitInfo?.failuretime != null) {
                        benefitInfo?.failuretime?.minus(System.currentTimeMillis())
                    } else {
                        null
                    }
                    surprisePopup?.bindData(time, benefitInfo?.surpriseimg)

                    // isShowing uses !!, so surprisePopup must already exist from initViews; a
                    // response that arrives while the popup is open dismisses it instead of
                    // showing it again.
                    if (surprisePopup?.isShowing!!) { //禁用反复弹出
                        surprisePopup?.dismiss()
                    } else {
                        // The popup is placed at the bottom, using a freshly inflated
                        // dialog_topvip_benefit view as its parent.
                        val anchorView =
                            LayoutInflater.from(this@VipActivity).inflate(R.layout.dialog_topvip_benefit, null)
                        surprisePopup?.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0)
                    }

                }
            }

            override fun onError(data: String?) {
            }
        })
    }

}
