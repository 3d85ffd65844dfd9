/*
 * Shows the detail page of one live course: it resolves the course id from a deep link or intent
 * extras, sends users without a user id to a login transition, requests the course detail, and
 * renders prices, role-specific controls, a voice intro and a two-page pager of detail and comment
 * fragments. renderIntro fills introBean, role, seriesId and the price fields that onClick reads,
 * so buttons act on defaults until the first response arrives. Server calls go through request,
 * which hands successful bodies to requestGetData by request code. EventBus subscribers update the
 * same fields and views after payment, password checks, coupon choice, refresh signals and comment
 * changes.
 */
package com.dalronia.carrytreasure.activity.version5

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.media3.common.Player
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhibo.JoinPeopleActivity
import com.dalronia.carrytreasure.activity.zhibo.LivePlayerActivity
import com.dalronia.carrytreasure.activity.zhibo.MasterLectureActivity
import com.dalronia.carrytreasure.activity.zhibo.PublishCommentActivity
import com.dalronia.carrytreasure.activity.zhibo.ZhiBoCreateSeriesActivity
import com.dalronia.carrytreasure.activity.zhibo.ZhiBoVoiceActivity
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.zhibo.ZhiBoIntroBean
import com.dalronia.carrytreasure.event.DiscountEvent
import com.dalronia.carrytreasure.fragment.discount.DiscountFragment
import com.dalronia.carrytreasure.fragment.version5.SeriesCommentFragment
import com.dalronia.carrytreasure.fragment.version5.SeriesDetailFragment
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MyCountDownView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.BasePager2Adapter
import com.dalronia.saleshelper.R
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.util.Date
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.ActivityCacheHelper
import unnamed.ActivityLauncher
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.ChangeBankEvent
import unnamed.ClickUtils
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImFacade
import unnamed.ImageLoader
import unnamed.ImageStore
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.OffsetListener
import unnamed.PayCancelEvent
import unnamed.PaySuccessEvent
import unnamed.PermissionHelper
import unnamed.RefreshEvent
import unnamed.RefreshEvent2
import unnamed.PageActionEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.TextColorSpan
import unnamed.ToastUtils
import unnamed.VoicePlayer
import unnamed.WeChatUtils

/**
 * Screen state is mostly kept as nullable strings copied from introBean, with flags compared
 * against "Y" or "N" rather than held as booleans; userid, dialogHelper, showError,
 * getSharedPreferences and the wait and loading dialogs used below come from MyBaseActivity.
 */
class LiveDetailActivity : MyBaseActivity() {
    /**
     * Parcelable read from the "trainbean" extra; it is forwarded to whichever lecture or player
     * screen enterLive opens, and when present its trainid is stored for liveId through
     * AppCacheStore.
     */
    private var trainBean: TeamTrainBean? = null
    private var shareHelper: ShareDialog? = null
    /**
     * Null until the first successful detail response. Click paths read it through safe calls, so
     * before the load every flag check such as "Y" == introBean?.ismember is false.
     */
    var introBean: ZhiBoIntroBean? = null
    private var voicePlayer: VoicePlayer? = null
    private var passwordDialog: Dialog? = null
    private var commentDialog: Dialog? = null
    private var seriesDetailFragment: SeriesDetailFragment? = null
    var seriesCommentFragment: SeriesCommentFragment? = null
    /**
     * Request codes passed to request and matched again in requestGetData to pick the success
     * handler; each must stay distinct or two responses would run the same branch.
     */
    val ZHIBO_INTRO = 500
    val SET_ATTENTION = 501
    val CHECK_PASSWORD = 502
    val SET_COLLECTION = 509
    /**
     * Filled only from the query parameters of an ACTION_VIEW intent; when non-empty it takes
     * precedence over every id extra, and it is handed to ActivityCacheHelper.exit when the screen
     * is left by back.
     */
    private var urlCourseId: String? = ""          //携带参数
    private var inviterId: String? = ""
    private var liveId: String? = ""
    var seriesId: String? = ""
    /**
     * Request type from the TYPE extra; the value "zb" makes the buy button close the page and
     * suppresses voice auto-play.
     */
    private var source: String? = ""  // 请求类型
    /**
     * Starts as the CODE_ID extra and goes out with the first detail request; renderIntro then
     * overwrites it with the response's codeid, and setDiscount replaces it when a coupon is
     * picked or cleared.
     */
    private var codeId: String? = ""  // 优惠券ID
    /**
     * Empty on the first detail request; updateRole sets it from introBean.personid, so later
     * refreshes send the host id from the response.
     */
    private var hostId: String? = ""  // 主播id
    /**
     * Price strings fall back to "0" in renderIntro when the response leaves them empty, which
     * gives the toFloat comparisons on them a number to parse.
     */
    private var price: String? = ""  //直播的价格
    private var needPay: String? = ""
    private var codePrice: String? = ""  //优惠券的价格
    private var discount: String? = ""  //优惠折扣
    private var codeType: String? = ""  //优惠券类型
    private var isBuy: String? = ""  //是否购买
    private var isSpecial: String? = ""  //是否是特价期
    private var payMonth: String? = ""  //月均价格
    private var specialPrice: String? = ""  //课程的特价
    private var seriesPrice: String? = ""  //系列课价格
    private var seriesIsSpecial: String? = ""  //系列课是否特价
    private var seriesSpecialPrice: String? = ""  //系列课特价
    /**
     * Compared with System.currentTimeMillis() in showDiscountDialog, so it is used as epoch
     * milliseconds; the default 0 reads as an expired special price until renderIntro parses
     * specialtime.
     */
    private var specialTime: Long? = 0  //课程的限时特价时间
    /**
     * Written only on the single-course special-price path of renderIntro; showDiscountDialog and
     * updateBuyButton read the last stored value.
     */
    private var allSpecial: String? = ""  //课程是否全程特价
    private var singleFree: String? = ""  //是否免费试听
    private var liveType: String? = "" //直播类型
    private var voiceUrl: String? = "" //语音下载地址
    /**
     * Derived in ensureVoiceAndPlay from the last path segment of voiceUrl and used as the name of
     * the downloaded file.
     */
    private var voiceFileName: String? = "" //语音下载文件

    /**
     * Hold the state being requested, not the confirmed one: onClick sets them to the opposite of
     * introBean, and only a successful response copies them back into introBean.
     */
    private var roomAttention: String? = "N" //关注状态
    private var isCollection: String? = "N" //收藏
    /**
     * Defaults to STUDENT; updateRole switches it to ANCHOR when the course's personid equals the
     * current userid.
     */
    private var role = STUDENT
    /**
     * Cleared in onStop when a player exists and set from the voice editor's result; renderIntro
     * auto-plays only while it is true and source is not "zb".
     */
    private var autoPlayVoice = true  // 是否自动播放语音介绍
    /**
     * Lets renderIntro build the fragments, adapter and app-bar listener once; later responses
     * only push the new introBean into the existing fragments.
     */
    private var firstLoad = true
    private var offsetListener: OffsetChangedListener? = null
    /**
     * Set just before showPasswordDialog and read when the server reports a correct password;
     * values other than 0 and 1 run nothing.
     */
    private var passwordAction = 0  // 0 进入课程  1 进入文章

    /**
     * Tracks app-bar collapse to switch the toolbar title and to allow pull-to-refresh only at the
     * top; it is registered once, on renderIntro's first load.
     */
    inner class OffsetChangedListener : AppBarLayout.OnOffsetChangedListener {
        private var listener: OffsetListener? = null
        fun setListener(listener: OffsetListener) {
            this.listener = listener
        }

        override fun onOffsetChanged(
            appBarLayout: AppBarLayout?,
            verticalOffset: Int
        ) {
            // Screen y of the tab row. The title switches to the course title once y - 50dp -
            // statusBar <= 50dp; at density 3 with a 72px status bar that means y <= 150 + 72 +
            // 150 = 372px.
            val location = IntArray(2)
            val tabLayout = findViewById<LinearLayout>(R.id.tab_layout)
            tabLayout?.getLocationOnScreen(location)
            if (location[1] - DensityUtil.dpToPx(
                    this@LiveDetailActivity,
                    50f
                ) - DensityUtil.getStatusBarHeight(this@LiveDetailActivity) <= DensityUtil.dpToPx(
                    this@LiveDetailActivity,
                    50f
                )
            ) {
                findViewById<TextView>(R.id.title_tv).text = introBean?.title
            } else {
                findViewById<TextView>(R.id.title_tv).text = "课程详情"
            }
            // verticalOffset is 0 only when the app bar is fully expanded, so any collapse
            // disables the swipe refresh and keeps it from competing with the scroll.
            val px = abs(verticalOffset)
            findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isEnabled = px <= 0
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views are looked up with findViewById each time they are used; lookups written without
        // ?. assume the view exists in activity_livedetail.
        setupLayout(R.layout.activity_livedetail)
    }

    override fun init() {
        // Registered before the login check, so the early return below still leaves the
        // subscription in place until onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // Deep links carry the course id and inviter as URI query parameters; other launches only
        // carry an optional inviter extra, for example from an invitation card.
        if (Intent.ACTION_VIEW == intent?.action) {
            val url = intent?.dataString
            if (!StringUtils.isEmptyOrNull(url)) {
                val uri = Uri.parse(intent?.dataString)
                if (uri != null) {
                    urlCourseId = uri.getQueryParameter(IntentKeys.LIVE_ID)
                    inviterId = uri.getQueryParameter("inviter")
                }
            }
        } else {
            //看看是不是从邀请卡跳转而来
            inviterId = intent.getStringExtra("inviter")
        }
        // 课程id
        liveId = if (!StringUtils.isEmptyOrNull(urlCourseId)) {
            // A non-empty deep-link id wins; otherwise the first non-null of LIVE_ID, LIVE_UID and
            // LIVE_COURSE_ID is used. An empty-string extra is not null, so it still stops the
            // chain.
            urlCourseId
        } else {
            intent.getStringExtra(IntentKeys.LIVE_ID) ?: intent.getStringExtra(IntentKeys.LIVE_UID) ?: intent.getStringExtra(IntentKeys.LIVE_COURSE_ID)
        }
        //请求类型
        source = intent.getStringExtra(IntentKeys.TYPE)
        //优惠券的ID
        codeId = intent.getStringExtra(IntentKeys.CODE_ID)
        // Without a user id the course id and inviter travel in LoginData so the login flow can
        // come back to this course; returning here skips all view wiring, and requestLiveDetail
        // also returns early on an empty userid.
        if (StringUtils.isEmptyOrNull(userid)) {
            val mData = LoginData()
            mData.toNext = "introdetail"
            mData.inviter = inviterId
            mData.liveuid = liveId
            startActivity<TransitionActivity>("loginData" to mData)
            finish()
            return
        }
        // Joins the IM group named by liveId with hyphens removed, the same transformation
        // sendComment uses for its target group.
        ImFacade.joinGroupAndListen(liveId?.replace("-", ""), EmptyMemberCallback())
        trainBean =
            intent.getParcelableExtra("trainbean")
        // Assigning flags replaces the paint's existing flags, so anti-aliasing is set again
        // together with the strike-through used for the original price.
        findViewById<TextView>(R.id.tv_data_price_original).paint.flags =
            Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        findViewById<TextView>(R.id.tv_data_price_original).paint.isAntiAlias = true
        shareHelper = ShareDialog(this, -1, this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRereshLayout)?.setColorSchemeResources(R.color.systemcolor)
        // Pull-to-refresh re-runs the detail request; the spinner is stopped at the start of
        // renderIntro.
        findViewById<SwipeRefreshLayout>(R.id.swipeRereshLayout)?.setOnRefreshListener {
            requestLiveDetail()
        }
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.collect_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tv_intro_edit).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_user).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_intro_btn).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.iv_zhibo_intro_attention).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_data_join).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_data_score).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.tv_intro_live_buy).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_series_open).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_zhibo_voice_intro).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_zhibo_voice_intro).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.coursedetail).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.usercomment).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_data_score).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_data_artical).setOnClickListener(this)
        findViewById<TextView>(R.id.write_player_comment).setOnClickListener(this)
        // The header image and its mask get a height of 53% of the screen width; a 1080px-wide
        // screen gives (1080 * 0.53).toInt() = 572px.
        var mLeft = (DensityUtil.getScreenWidth(this) * 0.53f).toInt()
        //view相对于layout的参数
        findViewById<ImageView>(R.id.iv_zhibo_intro_backgroud).layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mLeft)
        findViewById<ImageView>(R.id.mask_img).layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mLeft)
        // With two pages, a limit of 2 keeps both the detail and the comment fragment alive while
        // swiping.
        findViewById<ViewPager2>(R.id.viewpager)?.offscreenPageLimit = 2
        //初始化滚动组件要显示的界面,注意一定要跟要显示的数组个数匹配
        findViewById<ViewPager2>(R.id.viewpager)?.setCurrentItem(0)
        findViewById<ViewPager2>(R.id.viewpager)?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Keeps the tab header styles in step with swipes; the tab header clicks in onClick do
            // the same by setting currentItem and calling the same methods.
            override fun onPageSelected(position: Int) {
                // 此方法是页面跳转完后得到调用，arg0是你当前选中的页面的Position（位置编号）。
                when (position) {
                    0 -> {
                        showIntroTab()
                    }
                    1 -> {
                        showCommentTab()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

    }

    override fun initData() {
        // The state view is set to 3 while loading; renderIntro sets it to 0 once a bean has been
        // parsed.
        findViewById<MultiStateView>(R.id.multiStateView).viewState = 3
        requestLiveDetail()
    }


    /**
     * Reports the deep-link id to ActivityCacheHelper before leaving, as the back button in
     * onClick does.
     */
    override fun onBackPressed() {
        ActivityCacheHelper.exit(this, urlCourseId)
        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        // Pauses and releases the intro player and turns auto-play off, so a later renderIntro
        // does not restart the intro on its own; the voicePlayer reference is kept and renderIntro
        // fetches a player again through VoicePlayer.getInstance.
        if (null != voicePlayer) {
            findViewById<ImageView>(R.id.iv_zhibo_voice_intro)?.setImageResource(R.drawable.zhibo_yuyin4)
            voicePlayer?.pause()
            voicePlayer?.release()
            autoPlayVoice = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Closes the page only for the "finishIntroDetail" action aimed at this liveId; null events
     * and other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishPage(hd: ChangeBankEvent?) {
        if (null == hd) {
            return
        }
        if ("finishIntroDetail" == hd.action && liveId == hd.liveId) {
            finish()
        }
    }

    override fun onClick(v: View?) {
        // Rapid repeat clicks are dropped before any branch runs.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.btn_back -> {
                ActivityCacheHelper.exit(this, urlCourseId)
                finish()
            }
            R.id.share_layout -> {
                shareHelper?.showShareDialog()
            }
            R.id.iv_zhibo_intro_attention -> {
                if (role != STUDENT) {
                    return
                }
                // Toggles against introBean's confirmed state: "Y" requests "N", anything else,
                // including a null bean or field, requests "Y". Anchors cannot follow or collect
                // their own course.
                roomAttention = if (!"Y".equals(introBean?.roomattention, ignoreCase = true)) {
                    "Y"
                } else {
                    "N"
                }
                requestAttention()
            }
            R.id.collect_layout -> {
                if (role != STUDENT) {
                    return
                }
                isCollection = if (!"Y".equals(introBean?.iscollection, ignoreCase = true)) {
                    "Y"
                } else {
                    "N"
                }
                requestCollection()
            }
            R.id.rl_data_score -> {
                // renderIntro disables this row when the score count is "0", so clicks arrive only
                // when scores exist.
                startActivity<PublishCommentActivity>("upStep" to "check", IntentKeys.LIVE_ID to liveId)
            }
            R.id.tv_intro_edit -> {
                startActivity<ZhiBoCreateSeriesActivity>(
                    IntentKeys.PAGE_TYPE to 3,
                    IntentKeys.LIVE_ID to liveId,
                    "zhibo_intro_data" to introBean
                )
            }
            R.id.rl_user -> {
                openPersonCenter()
            }
            R.id.rl_data_join -> {
                startActivity<JoinPeopleActivity>(
                    IntentKeys.TYPE to "2",
                    IntentKeys.LIVE_ID to liveId
                )
            }
            R.id.rl_series_open -> {
                openSeriesDetail()
            }
            R.id.ll_intro_btn -> {
                enterLive()
            }
            R.id.iv_zhibo_voice_intro -> {
                // Acts only once a player exists and an intro URL is known; a playing intro is
                // paused with the static icon restored, anything else goes through the storage
                // permission to download and play.
                if (null != voicePlayer && !StringUtils.isEmptyOrNull(voiceUrl)) {
                    if (voicePlayer?.isPlaying() == true) {
                        findViewById<ImageView>(R.id.iv_zhibo_voice_intro).setImageResource(R.drawable.zhibo_yuyin4)
                        voicePlayer?.pause()
                    } else {
                        //请求文件权限
                        requestAudioPermission()
                    }
                }
            }
            R.id.ll_zhibo_voice_intro -> {
                // Only the anchor of a non-series course may record or manage the intro. The
                // editor's result turns auto-play on only for RESULT_OK with flag "Y"; any other
                // result turns it off.
                if (role != ANCHOR || !StringUtils.isEmptyOrNull(seriesId)) {
                    return
                }
                val intent = Intent()
                intent.setClass(
                    this,
                    ZhiBoVoiceActivity::class.java
                )
                intent.putExtra(IntentKeys.TYPE, "1")
                intent.putExtra(IntentKeys.LIVE_ID, liveId)
                intent.putExtra("intro_data", introBean)
                ActivityLauncher.launch(this, intent, null) { result ->
                    if (Activity.RESULT_OK == result.resultCode && null != result.data) {
                        autoPlayVoice = "Y".equals(result.data?.getStringExtra("flag"), ignoreCase = true)
                    } else {
                        autoPlayVoice = false
                    }
                }
            }
            R.id.coursedetail -> {
                findViewById<ViewPager2>(R.id.viewpager)?.currentItem = 0
                showIntroTab()
            }
            R.id.write_player_comment -> {
                showCommentDialog()
            }
            R.id.usercomment -> {
                findViewById<ViewPager2>(R.id.viewpager)?.currentItem = 1
                showCommentTab()
            }
            R.id.rl_data_artical -> {
                // Anchors, buyers, members and admins open the article directly. For others,
                // needinputpassword decides: any value other than "N", null included, enters the
                // gated branch. Example: a student who has not bought a non-series course with
                // liveType "2" gets passwordAction = 1 and the password dialog; liveType "1" opens
                // the article and "3" asks to subscribe.
                if (role == ANCHOR) {
                    openArticle()
                } else {
                    // 看是否能学习
                    if ("Y" == isBuy || "Y" == introBean?.ismember || "Y" == introBean?.isadmin
                    ) {
                        openArticle()
                    } else {
                        if ("N" != introBean?.needinputpassword) {
                            if (StringUtils.isEmptyOrNull(seriesId)) {
                                when (liveType) {
                                    "1" -> {
                                        openArticle()
                                    }
                                    "2" -> {
                                        passwordAction = 1
                                        showPasswordDialog()
                                    }
                                    "3" -> {
                                        showError("请先订阅课程")
                                    }
                                    else -> {

                                    }

                                }
                            } else {
                                // Inside a series a positive series price blocks access;
                                // seriesPrice must parse as a float here, which renderIntro's "0"
                                // fallback covers for empty responses. A free series then asks for
                                // the password only when needinputpassword is "Y".
                                if (!StringUtils.isEmptyOrNull(seriesPrice) && seriesPrice?.toFloat()!! > 0f) {
                                    showError("请先订阅课程")
                                } else {
                                    if ("Y".equals(introBean?.needinputpassword, ignoreCase = true)) {
                                        //需要输入密码
                                        passwordAction = 1
                                        showPasswordDialog()
                                    } else {
                                        openArticle()
                                    }
                                }
                            }

                        } else {
                            openArticle()
                        }
                    }
                }
            }
            R.id.tv_intro_live_buy -> {
                // When opened from the "zb" source the button just closes the page.
                if ("zb".equals(source, ignoreCase = true)) {
                    finish()
                    return
                }
                if ("Y" == introBean?.singlefree || "Y" == isBuy) {
                    enterLive()
                } else if ("Y" != introBean?.ismember && "Y" != introBean?.isadmin) {
                    // The branch is chosen from the button's current text, which renderIntro and
                    // updateBuyButton set, so changing those labels changes behaviour. "免费订阅" is
                    // tested first because it also contains "订阅"; labels such as "订阅：…" or
                    // "特价优惠：…" open the coupon dialog.
                    if ("免费订阅" == findViewById<BorderTextView>(R.id.tv_intro_live_buy).text.toString()) {
                        payForLive()
                    } else if (findViewById<BorderTextView>(R.id.tv_intro_live_buy).text.toString()
                            .contains("订阅") ||
                        findViewById<BorderTextView>(R.id.tv_intro_live_buy).text.toString()
                            .contains("特价")
                    ) {
                        showDiscountDialog()
                    } else if (role == STUDENT && "2" == liveType && "Y" == introBean?.needinputpassword) {
                        //需要输入课程密码
                        passwordAction = 0
                        // A student on a password-protected course (liveType "2") enters through
                        // the password dialog; a correct answer runs enterLive.
                        showPasswordDialog()
                    } else if (role != ANCHOR && "1" != liveType && !"Y".equals(
                            isBuy,
                            ignoreCase = true
                        ) && StringUtils.isEmptyOrNull(seriesId)
                    ) {
                        // 未购买的付费课程只有会员、管理员或无需密码时可进入
                        if ("Y".equals(
                                introBean?.ismember,
                                ignoreCase = true
                            ) || "Y".equals(introBean?.isadmin, ignoreCase = true) || "N".equals(
                                introBean?.needinputpassword,
                                ignoreCase = true
                            )
                        ) {
                            // An unbought paid single course enters only when the user is a member
                            // or admin or the course needs no password; otherwise the click does
                            // nothing.
                            enterLive()
                        }
                    } else {
                        enterLive()
                    }


                } else {
                    enterLive()
                }
            }
        }
    }

    /**
     * 进入主播个人主页
     */
    private fun openPersonCenter() {
        // When the person-center screen is already on top, finishing returns to it instead of
        // stacking a second copy; otherwise CLEAR_TOP closes the screens above an existing
        // instance in the task.
        val currentActivity = ActivityCacheHelper.getInstance().topActivity
        if (null != currentActivity && currentActivity::class.java == NewOtherPersonCenterActivity::class.java) {
            finish()
        } else {
            val intent = intentFor<NewOtherPersonCenterActivity>(
                IntentKeys.USER_ID to hostId
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    /**
     * 进入文章详情
     */
    private fun openArticle() {
        // Stores "ispush" = "N" in the base preferences store before opening the article
        // identified by introBean.inforid.
        getSharedPreferences()?.encode("ispush", "N")
        startActivity<NewInforDetailsActivity>(
            "inforid" to introBean?.inforid,
            "sex" to "TA",
            "upStep" to "artical"
        )
    }

    /**
     * 进入直播间
     */
    private fun enterLive() {
        // A course not marked over that has not begun opens MasterLectureActivity for everyone;
        // after the begin time, students who are neither member nor admin get LivePlayerActivity
        // and the rest MasterLectureActivity; a course with isover "Y" opens LivePlayerActivity.
        // begintime must parse, since the result is dereferenced with !!.
        if (null != trainBean) {
            AppCacheStore.saveTrainId(liveId, trainBean?.trainid)
        }
        if ("Y" != introBean?.isover) {
            val begintime = DateUtil.parse(introBean?.begintime)
            val nowDate = Date(begintime!!.time)
            val nDate = Date(System.currentTimeMillis())
            // Example: a begintime ten minutes ahead makes nDate.before(nowDate) true, so even a
            // student lands on MasterLectureActivity.
            if (nDate.before(nowDate)) {
                startActivity<MasterLectureActivity>(
                    IntentKeys.LIVE_ID to liveId,
                    "trainbean" to trainBean,
                    "inviter" to inviterId
                )
            } else {
                if (role != ANCHOR && "Y" != introBean?.ismember && "Y" != introBean?.isadmin) {
                    startActivity<LivePlayerActivity>(
                        IntentKeys.LIVE_ID to liveId,
                        "trainbean" to trainBean,
                        "inviter" to inviterId
                    )
                } else {
                    startActivity<MasterLectureActivity>(
                        IntentKeys.LIVE_ID to liveId,
                        "trainbean" to trainBean,
                        "inviter" to inviterId
                    )
                }
            }
        } else {
            startActivity<LivePlayerActivity>(
                IntentKeys.LIVE_ID to liveId,
                "trainbean" to trainBean,
                "inviter" to inviterId
            )
        }
    }

    /**
     * 进入系列课详情
     */
    private fun openSeriesDetail() {
        val currentActivity = ActivityCacheHelper.getInstance().topActivity
        // Same top-activity check as openPersonCenter, here against SeriesDetailActivity, passing
        // the series and host ids.
        if (null != currentActivity && currentActivity::class.java == SeriesDetailActivity::class.java) {
            finish()
        } else {
            val intent = intentFor<SeriesDetailActivity>(
                IntentKeys.SERIES_ID to seriesId,
                IntentKeys.HOST_ID to hostId
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }


    /**
     * Both outcomes of the group join made in init are ignored, so a failed join shows nothing.
     */
    private class EmptyMemberCallback : V2TIMValueCallback<MutableList<V2TIMGroupMemberFullInfo>> {
        override fun onSuccess(v2TIMGroupMemberFullInfos: MutableList<V2TIMGroupMemberFullInfo>?) {

        }

        override fun onError(code: Int, desc: String?) {

        }
    }

    /**
     * 显示评论
     */
    private fun showCommentTab() {
        // The comment input is shown to anchors and to students whose introBean.isbuy is "Y"; the
        // tab labels swap sizes (13sp and 15sp), colours and underline to mark the comment tab.
        if (role != ANCHOR) {
            if ("Y" != introBean?.isbuy) {
                findViewById<RelativeLayout>(R.id.comment_layout).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.comment_layout).visibility = View.VISIBLE
            }
        } else {
            findViewById<RelativeLayout>(R.id.comment_layout).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_coursedetail)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        findViewById<TextView>(R.id.tv_coursedetail)?.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.light_black
            )
        )
        findViewById<TextView>(R.id.line_coursedetail)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_usercomment)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        findViewById<TextView>(R.id.tv_usercomment)?.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_5A52AF
            )
        )
        findViewById<TextView>(R.id.line_usercomment)?.visibility = View.VISIBLE
    }


    /**
     * 显示课程详情
     */
    @SuppressLint("SetTextI18n")
    private fun showIntroTab() {
        // The comment input is hidden on the detail tab for every role; the label styling mirrors
        // showCommentTab.
        findViewById<RelativeLayout>(R.id.comment_layout).visibility = View.GONE
        findViewById<TextView>(R.id.tv_coursedetail)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        findViewById<TextView>(R.id.tv_coursedetail)?.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_5A52AF
            )
        )
        findViewById<TextView>(R.id.line_coursedetail)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_usercomment)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        findViewById<TextView>(R.id.tv_usercomment)?.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.light_black
            )
        )
        findViewById<TextView>(R.id.line_usercomment)?.visibility = View.GONE
    }

    /**
     * 输入直播或系列课密码
     */
    private fun showPasswordDialog() {
        val title: String
        val hint: String
        val emptyTip: String
        // Wording depends on whether the course belongs to a series; the empty-input tip is
        // captured by the listener below.
        if (StringUtils.isEmptyOrNull(seriesId)) {
            title = "直播密码"
            hint = "请向直播分享人索要该直播密码"
            emptyTip = "请输入直播密码~"
        } else {
            title = "系列课密码"
            hint = "请向直播分享人索要该系列课密码"
            emptyTip = "请输入系列课密码~"
        }
        passwordDialog = dialogHelper.showPasswordInputDialog(this, title, "", hint)
        // The listener is set on the shared dialogHelper. An empty trimmed entry only shows the
        // tip and leaves the dialog open; otherwise the password goes to the server, and the
        // dialog closes only when requestGetData sees a correct answer.
        dialogHelper.setPasswordListener(object : DialogManager.OnPasswordListener {
            override fun onConfirm(dialog: Dialog, editText: EditText) {
                val password = editText.text.toString().trim()
                if (StringUtils.isEmptyOrNull(password)) {
                    showError(emptyTip)
                } else {
                    checkPassword(password)
                }
            }

            override fun onCancel(dialog: Dialog) {
                dialog.dismiss()
            }
        })
    }

    /**
     * 校验密码
     */
    private fun checkPassword(password: String) {
        // The wait dialog shown here is dismissed by request's callback on both success and
        // failure.
        waitDlgShow()
        val params = JSONObject()
        params.put(IntentKeys.USER_ID, userid)
        params.put(IntentKeys.LIVE_ID, liveId)
        params.put(IntentKeys.PASSWORD, password)
        request("live-25", CHECK_PASSWORD, params.toString())
    }

    override fun requestGetData(code: Int, data: String?) {
        // Handles every successful response: status "0" dispatches by request code, another status
        // shows the server's msg, a body without status shows a generic server error, and
        // malformed JSON is only printed. request only calls this with non-empty data.
        try {
            val jobj = JSONObject(data!!)
            if (jobj.has("status")) {
                if ("0".equals(jobj.getString("status"), ignoreCase = true)) {
                    if (code == ZHIBO_INTRO) {
                        // The whole response is parsed into the bean; renderIntro then rebuilds
                        // every view from it.
                        introBean = JsonParser.parse(
                            data,
                            ZhiBoIntroBean::class.java
                        )
                        renderIntro()
                    } else if (code == SET_ATTENTION) {
                        // 关注
                        introBean?.roomattention = roomAttention
                        // By here the requested state is confirmed in introBean; the
                        // "refreshheader" string goes to other subscribers before the button and
                        // fan count update.
                        EventBus.getDefault().post("refreshheader")
                        updateAttentionResult()
                    } else if (code == CHECK_PASSWORD) {
                        // On a correct password the dialog closes, the action chosen by
                        // passwordAction runs, and PageActionEvent is broadcast. passwordBack, in
                        // this same screen, then clears the password requirement.
                        if ("Y".equals(jobj.getString("isright"), ignoreCase = true)) {
                            if (passwordDialog?.isShowing == true) {
                                passwordDialog?.dismiss()
                            }
                            //密码正确,进入文章或课程页面
                            when (passwordAction) {
                                0 -> {
                                    enterLive()
                                }
                                1 -> {
                                    openArticle()
                                }
                            }
                            EventBus.getDefault().post(PageActionEvent("intro", "password"))
                        } else {
                            showError("密码错误，请重新输入")
                        }
                    } else if (code == SET_COLLECTION) {
                        // Posts a LocalRefreshEvent carrying this liveId before updating local
                        // state, then commits isCollection into introBean and swaps the favourite
                        // icon.
                        EventBus.getDefault().post(
                            LocalRefreshEvent(
                                "introdetail",
                                "21",
                                -1,
                                liveId
                            )
                        )
                        if ("Y".equals(isCollection, ignoreCase = true)) {
                            showError("收藏成功")
                        } else {
                            showError("已取消收藏")
                        }
                        introBean?.iscollection = isCollection
                        if ("Y" == isCollection) {
                            findViewById<ImageView>(R.id.collect_img).setImageResource(R.mipmap.zhibo_favourite)
                        } else {
                            findViewById<ImageView>(R.id.collect_img).setImageResource(R.mipmap.zhibo_unfavourite)
                        }
                    }
                } else {
                    showError(jobj.getString("msg"))
                }
            } else {
                showError("服务器异常")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun requestFaile(code: Int, data: String?) {
        // Shows the failure text as a toast; request passes it straight through from its callback.
        ToastUtils.showToast(data!!)
    }

    private fun request(path: String, code: Int, params: String) {
        // Wraps the signed POST: the wait dialog is dismissed on both outcomes, and a success with
        // an empty body runs no handler at all.
        ServerApi.postSignedAction(path, this, params, object : ResponseCallback {
            override fun onSuccess(data: String) {
                waitDlgDismiss()
                if (!StringUtils.isEmptyOrNull(data)) {
                    requestGetData(code, data)
                }
            }

            override fun onFailure(data: String) {
                waitDlgDismiss()
                requestFaile(code, data)
            }
        })
    }

    /**
     * 请求直播详情
     */
    private fun requestLiveDetail() {
        if (StringUtils.isEmptyOrNull(userid)) {
            return
        }
        val params = JSONObject()
        params.put(IntentKeys.USER_ID, userid)  // 用户id
        params.put(IntentKeys.LIVE_ID, liveId)
        // hostId and codeId are empty or intent-supplied on the first call and taken from the last
        // response afterwards.
        params.put(IntentKeys.HOST_ID, hostId)
        params.put(IntentKeys.CODE_ID, codeId)
        params.put("inviter", inviterId)
        request("live-21", ZHIBO_INTRO, params.toString())
    }

    @SuppressLint("SetTextI18n")
    private fun renderIntro() {
        // The spinner is stopped before the null check, so a failed parse still ends the refresh.
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isRefreshing = false
        if (introBean == null) {
            ToastUtils.showToast("数据出错")
            return
        }
        // Collect, share and series rows are reset here; later steps turn parts on or off
        // depending on role and purchase state.
        findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
        findViewById<RelativeLayout>(R.id.collect_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.share_layout).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_series_open).visibility = View.GONE
        // 判断用户和主播的角色，更换显示布局
        updateRole()
        // updateRole has just set role and hostId, which every role check below relies on. An
        // empty livetype is treated as "1"; later branches compare liveType against "1", "2" and
        // "3".
        liveType =
            if (StringUtils.isEmptyOrNull(introBean?.livetype)) "1" else introBean?.livetype
        ImageLoader.display(
            introBean?.backgroundpic,
            R.mipmap.zhibo_bg,
            findViewById<ImageView>(R.id.iv_zhibo_intro_backgroud)
        )
        findViewById<TextView>(R.id.tv_zhibo_intro_title).text = introBean?.title
        findViewById<TextView>(R.id.tv_intro_time).text = introBean?.begintime
        findViewById<TextView>(R.id.tv_zhibo_intro_firedegree).text = introBean?.firedegree
        ImageLoader.display(
            introBean?.headurl,
            R.drawable.user_card_head,
            findViewById<CircleImageView>(R.id.iv_zhibo_intro_head_image)
        )
        findViewById<TextView>(R.id.tv_zhibo_intro_name).text = introBean?.username
        // Fan count falls back to "0"; the popularity text is formatted by StringUtils and its
        // "次学习" suffix replaced with "人气" before both are joined as "<fans>粉丝 | <popularity>".
        val fenSi = if (StringUtils.isEmptyOrNull(introBean?.userfensi)) {
            "0"
        } else {
            introBean?.userfensi
        }
        //人气
        val personRenqi = StringUtils.formatStudyCount(introBean?.userrenqi)
        findViewById<TextView>(R.id.personRenqi).text =
            fenSi + "粉丝" + " | " + personRenqi.replace("次学习", "人气")
        val liveJoinList = introBean?.joinlist
        // Each refresh removes the old avatars before adding one 24dp image per joined person,
        // with 6dp spacing and 2px padding inside the ring background.
        if (liveJoinList != null && liveJoinList.size > 0) {
            findViewById<LinearLayout>(R.id.ll_data_join_people).removeAllViews()
            for (i in liveJoinList.indices) {
                val bean = liveJoinList[i]
                val imageView = ImageView(this)
                val linparams =
                    LinearLayout.LayoutParams(
                        DensityUtil.dpToPx(this, 24f),
                        DensityUtil.dpToPx(this, 24f)
                    )
                linparams.rightMargin = DensityUtil.dpToPx(this, 6f)
                imageView.layoutParams = linparams
                imageView.setBackgroundResource(R.drawable.heardbg2)
                imageView.setPadding(2, 2, 2, 2)
                ImageLoader.displaySized(
                    bean.personpic,
                    R.drawable.user_card_head,
                    DensityUtil.dpToPx(this, 24f), DensityUtil.dpToPx(this, 24f), imageView
                )
                findViewById<LinearLayout>(R.id.ll_data_join_people).addView(imageView)
            }
            findViewById<TextView>(R.id.tv_data_join_no).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_data_join_no).visibility = View.VISIBLE
        }
        // An empty score count is treated as "0", which hides and disables the score row;
        // otherwise the count, the score (fallback "0.0") and the star mark are shown. score must
        // parse as a float when present.
        val scoreNumber = if (StringUtils.isEmptyOrNull(introBean?.scorenum)) {
            "0"
        } else {
            introBean?.scorenum
        }
        if ("0" == scoreNumber) {
            findViewById<RelativeLayout>(R.id.rl_data_score).visibility = View.GONE
            findViewById<StarBarView>(R.id.star_data_score).visibility = View.GONE
            findViewById<TextView>(R.id.tv_data_score_number).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.font_lightgray
                )
            )
            findViewById<TextView>(R.id.tv_data_score_number).text = "暂无评价"
            findViewById<ImageView>(R.id.iv_data_evaluate_arrow).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_data_score).isEnabled = false
        } else {
            findViewById<RelativeLayout>(R.id.rl_data_score).visibility = View.VISIBLE
            findViewById<StarBarView>(R.id.star_data_score).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_data_score_number).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_f9aa00
                )
            )
            findViewById<TextView>(R.id.tv_data_scorenum).text = "($scoreNumber)"
            val score = introBean?.score
            findViewById<TextView>(R.id.tv_data_score_number).text =
                if (StringUtils.isEmptyOrNull(score)) "0.0" else score
            findViewById<StarBarView>(R.id.star_data_score).setStarMark(
                if (StringUtils.isEmptyOrNull(
                        score
                    )
                ) 0.0f else score!!.toFloat()
            )
            findViewById<ImageView>(R.id.iv_data_evaluate_arrow).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_data_score).isEnabled = true

        }



        // Copies pricing and purchase fields from the bean. Prices, payMonth, code price, code
        // type and discount fall back to "0"; flags such as isSpecial, isBuy and singleFree keep
        // null. codeId is replaced by the response even when the intent supplied one.
        price = if (StringUtils.isEmptyOrNull(introBean?.price)) {
            "0"
        } else {
            introBean?.price
        }
        isSpecial = introBean?.isspecial
        specialPrice =
            if (StringUtils.isEmptyOrNull(introBean?.specialprice)) "0" else introBean?.specialprice
        seriesId = introBean?.seriesid
        seriesPrice =
            if (StringUtils.isEmptyOrNull(introBean?.seriesprice)) "0" else introBean?.seriesprice
        seriesIsSpecial = introBean?.seriesisspecial
        seriesSpecialPrice =
            if (StringUtils.isEmptyOrNull(introBean?.seriesspecialprice)) "0" else introBean?.seriesspecialprice
        needPay = if (StringUtils.isEmptyOrNull(introBean?.needpay)) "0" else introBean?.needpay
        payMonth = if (StringUtils.isEmptyOrNull(introBean?.paymonth)) "0" else introBean?.paymonth
        singleFree = introBean?.singlefree
        isBuy = introBean?.isbuy
        codeId = introBean?.codeid
        codePrice =
            if (StringUtils.isEmptyOrNull(introBean?.codeprice)) "0" else introBean?.codeprice
        codeType = if (StringUtils.isEmptyOrNull(introBean?.codetype)) "0" else introBean?.codetype
        discount = if (StringUtils.isEmptyOrNull(introBean?.discount)) "0" else introBean?.discount
        // Three button modes: the anchor sees the management layout without a buy button; a user
        // who has not bought and is neither member nor admin sees a purchase-state label; everyone
        // else gets "进入直播".
        if (role == ANCHOR) {
            findViewById<LinearLayout>(R.id.layout_intro_zhibo).visibility = View.VISIBLE
            findViewById<BorderTextView>(R.id.tv_intro_live_buy).visibility = View.GONE
        } else if ("Y" != isBuy && "Y" != introBean?.ismember && "Y" != introBean?.isadmin) {
            findViewById<LinearLayout>(R.id.layout_intro_zhibo).visibility = View.GONE
            findViewById<BorderTextView>(R.id.tv_intro_live_buy).visibility = View.VISIBLE
            findViewById<BorderTextView>(R.id.tv_intro_live_buy).setContentColorResource(R.color.color_7361ed)
            // Course inside a series: pricing comes from the series fields, and the price row
            // stays hidden unless the series costs more than 0.
            if (!StringUtils.isEmptyOrNull(seriesId)) {
                //系列课
                findViewById<RelativeLayout>(R.id.rl_series_open).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_series_tag).text = "系列课"
                findViewById<TextView>(R.id.tv_series_title).text = introBean?.seriestitle
                findViewById<RelativeLayout>(R.id.rl_data_price).visibility = View.GONE
                if (!StringUtils.isEmptyOrNull(seriesPrice) && seriesPrice?.toFloat()!! > 0f) {
                    findViewById<RelativeLayout>(R.id.rl_data_price).visibility = View.VISIBLE
                    //订阅费用
                    if ("Y" == seriesIsSpecial) {
                        // Special series pricing shows the special price with the regular one as
                        // the struck-through original; otherwise the original is cleared.
                        findViewById<TextView>(R.id.tv_data_price_title).text = "特价优惠："
                        findViewById<TextView>(R.id.tv_data_price).text =
                            StringUtils.formatPriceText(seriesSpecialPrice)
                        findViewById<TextView>(R.id.tv_data_price_original).text =
                            StringUtils.formatPriceText(seriesPrice)
                    } else {
                        findViewById<TextView>(R.id.tv_data_price_title).text = "价格："
                        findViewById<TextView>(R.id.tv_data_price).text =
                            StringUtils.formatPriceText(seriesPrice)
                        findViewById<TextView>(R.id.tv_data_price_original).text = ""
                    }
                    //免费试听
                    if ("Y" == singleFree) {
                        // A free trial overrides the price label with "免费试听" in the accent colour;
                        // onClick then enters the live room because singlefree is "Y".
                        findViewById<BorderTextView>(R.id.tv_intro_live_buy).setContentColorResource(R.color.color_FD6A6C)
                        findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = "免费试听"
                    } else {
                        updateBuyButton()
                    }
                } else {
                    // Free series: the label reflects livetype and password need; "免费订阅" here is
                    // the exact text onClick matches to start payForLive.
                    if ("2" == introBean?.livetype && "Y" == introBean?.needinputpassword) {
                        //需要输入系列课密码
                        findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = "输入系列课密码进入课程"
                    } else if ("2" == introBean?.livetype && "Y" != introBean?.needinputpassword) {
                        //不需要密码，直接进入直播
                        findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = "进入直播"
                    } else if ("1" == introBean?.livetype && "Y" != isBuy) {
                        //公开课，尚未订阅
                        findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = "免费订阅"
                    } else {
                        //公开课，可进入
                        findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = "进入直播"
                    }
                }
            } else {
                // Only livetype "3" with a positive price is treated as paid; price is "0" when
                // the response left it empty, so toFloat has something to parse.
                if ("3" == introBean?.livetype && price?.toFloat()!! > 0f) {
                    //收费课程
                    findViewById<RelativeLayout>(R.id.rl_data_price).visibility = View.VISIBLE
                    if ("Y".equals(isSpecial, ignoreCase = true)) {
                        //特价期
                        findViewById<TextView>(R.id.tv_data_price).text =
                            StringUtils.formatPriceText(specialPrice)
                        findViewById<TextView>(R.id.tv_data_price_original).text =
                            StringUtils.formatPriceText(price)
                        // allSpecial is stored here only, for later use by showDiscountDialog and
                        // updateBuyButton.
                        allSpecial = introBean?.allspecial
                        if ("Y".equals(allSpecial, ignoreCase = true)) {
                            //全局特价
                            findViewById<TextView>(R.id.tv_data_price_title).text = "特价优惠："
                            findViewById<MyCountDownView>(R.id.tv_live_special_time).visibility =
                                View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_data_price_title).text = "限时特价："
                            findViewById<MyCountDownView>(R.id.tv_live_special_time).visibility =
                                View.VISIBLE
                            // The countdown starts from specialtime with the prefix "距结束 "; when
                            // it runs out, the countdown hides and the regular price replaces the
                            // special one in the price row.
                            if (!StringUtils.isEmptyOrNull(introBean?.specialtime)) {
                                specialTime = introBean?.specialtime?.toLong()
                                findViewById<MyCountDownView>(R.id.tv_live_special_time).setOverTimeListener {
                                    findViewById<MyCountDownView>(R.id.tv_live_special_time).visibility =
                                        View.GONE
                                    findViewById<TextView>(R.id.tv_data_price_title).text = "价格："
                                    findViewById<TextView>(R.id.tv_data_price).text =
                                        StringUtils.formatPriceText(price)
                                }
                                findViewById<MyCountDownView>(R.id.tv_live_special_time).startCountDown(
                                    specialTime!!,
                                    "距结束 ",
                                    false
                                )
                            }
                        }
                    } else {
                        //非特价期
                        findViewById<TextView>(R.id.tv_data_price_title).text = "价格："
                        findViewById<TextView>(R.id.tv_data_price).text =
                            StringUtils.formatPriceText(price)
                    }
                    updateBuyButton()
                } else {
                    findViewById<RelativeLayout>(R.id.rl_data_price).visibility = View.GONE
                    // Free single course: the label depends on password need (liveType "2") and
                    // subscription (liveType "1"); onClick reads these labels back.
                    if ("2" == liveType && "Y" == introBean?.needinputpassword) {
                        //需要输入课程密码
                        findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = "输入密码进入课程"
                    } else if ("1" == liveType && "Y" != isBuy) {
                        //公开课，尚未订阅
                        findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = "免费订阅"
                    } else {
                        findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = "进入课程"
                    }

                }

            }
        } else {
            //已购买、会员或管理员
            findViewById<LinearLayout>(R.id.layout_intro_zhibo).visibility = View.GONE
            // Bought, member or admin: a plain enter button in the default colour.
            findViewById<BorderTextView>(R.id.tv_intro_live_buy).visibility = View.VISIBLE
            findViewById<BorderTextView>(R.id.tv_intro_live_buy).setContentColorResource(R.color.color_7361ed)
            findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = "进入直播"
        }
        //处理文章按钮
        if (StringUtils.isEmptyOrNull(introBean?.inforid)) {
            // The article row appears only when the course links to an article id.
            findViewById<RelativeLayout>(R.id.rl_data_artical).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_data_artical).visibility = View.VISIBLE
        }
        // Anchors can open the participant list and cannot follow or collect; students get a
        // disabled participant row, 95dp title margins, and follow and collect controls reflecting
        // the response.
        if (role == ANCHOR) {
            findViewById<RelativeLayout>(R.id.rl_data_join).isEnabled = true
            findViewById<ImageView>(R.id.iv_data_join_more).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_data_join_more).setImageResource(R.drawable.all_more)
            findViewById<RelativeLayout>(R.id.collect_layout).visibility = View.GONE
            findViewById<BorderTextView>(R.id.iv_zhibo_intro_attention).visibility = View.GONE
        } else {
            if (liveJoinList != null && liveJoinList.size > 0) {
                findViewById<ImageView>(R.id.iv_data_join_more).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_data_join_more).visibility = View.GONE
            }
            findViewById<ImageView>(R.id.iv_data_join_more).setImageResource(R.mipmap.zhibo_pingjia_people_more)
            findViewById<RelativeLayout>(R.id.rl_data_join).isEnabled = false
            val rllp =
                findViewById<TextView>(R.id.title_tv).layoutParams as RelativeLayout.LayoutParams
            rllp.leftMargin = DensityUtil.dpToPx(this, 95f)
            rllp.rightMargin = DensityUtil.dpToPx(this, 95f)
            findViewById<BorderTextView>(R.id.iv_zhibo_intro_attention).visibility = View.VISIBLE
            // The confirmed attention and collection states from the response reset the pending
            // fields that onClick toggles.
            roomAttention = introBean?.roomattention
            if ("Y".equals(roomAttention, ignoreCase = true)) {
                findViewById<BorderTextView>(R.id.iv_zhibo_intro_attention).text = "已关注"
                findViewById<BorderTextView>(R.id.iv_zhibo_intro_attention).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.light_gray
                    )
                )
            } else {
                findViewById<BorderTextView>(R.id.iv_zhibo_intro_attention).text = "+关注"
                findViewById<BorderTextView>(R.id.iv_zhibo_intro_attention).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.color_5d53b6
                    )
                )
            }
            isCollection = introBean?.iscollection
            if ("Y" == isCollection) {
                findViewById<ImageView>(R.id.collect_img).setImageResource(R.mipmap.zhibo_favourite)
            } else {
                findViewById<ImageView>(R.id.collect_img).setImageResource(R.mipmap.zhibo_unfavourite)
            }
        }
        // Share content and the invite-card channel are refreshed from each response.
        shareHelper?.setShareData(introBean?.title, introBean?.intro, introBean?.shareurl, introBean?.listpic)
        shareHelper?.setShareChannel("zb", introBean?.invitecardurl)
        voiceUrl = introBean?.voiceurl
        //音频资源
        voicePlayer = VoicePlayer.getInstance(this)
        // On STATE_ENDED the listener resets the intro icon to the static frame; the other states
        // do nothing.
        voicePlayer?.addListener(object : Player.Listener {
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}

            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> {
                        // 空闲状态
                    }

                    Player.STATE_BUFFERING -> {
                        // 缓冲状态
                    }

                    Player.STATE_READY -> {
                        // 准备播放
                    }

                    Player.STATE_ENDED -> {
                        // 播放完成
                        findViewById<ImageView>(R.id.iv_zhibo_voice_intro).setImageResource(R.drawable.zhibo_yuyin4)
                    }
                }
            }
        })
        // Anchors of a non-series course see the voice row, labelled for recording or managing
        // depending on whether a URL exists. Others see it only with a URL, and the intro
        // auto-plays unless source is "zb" or autoPlayVoice was cleared.
        if (role == ANCHOR && StringUtils.isEmptyOrNull(seriesId)) {
            findViewById<LinearLayout>(R.id.ll_zhibo_voice_intro).visibility = View.VISIBLE
            if (StringUtils.isEmptyOrNull(voiceUrl)) {
                findViewById<TextView>(R.id.tv_zhibo_voice_intro).text = "录制语音介绍"
            } else {
                findViewById<TextView>(R.id.tv_zhibo_voice_intro).text = "管理语音介绍"
            }
        } else {
            if (StringUtils.isEmptyOrNull(voiceUrl)) {
                findViewById<LinearLayout>(R.id.ll_zhibo_voice_intro).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_zhibo_voice_intro).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_zhibo_voice_intro).text = "　语音介绍　"
                //非主播进入
                if (!"zb".equals(source, ignoreCase = true) && autoPlayVoice) {
                    //请求文件权限
                    requestAudioPermission()
                }
            }
        }
        if (firstLoad) {
            // Both fragments share one bundle holding the bean, the "live" type and the series and
            // live ids; the pager, fragment list and app-bar listener are set up once and
            // firstLoad is cleared.
            val fragmentList = mutableListOf<Fragment>()
            val bundle = Bundle()
            bundle.putSerializable("info", introBean)
            bundle.putString("type", "live")
            bundle.putString(IntentKeys.SERIES_ID, seriesId)
            bundle.putString(IntentKeys.LIVE_ID, liveId)
            seriesDetailFragment = SeriesDetailFragment()
            seriesDetailFragment!!.arguments = bundle
            seriesCommentFragment = SeriesCommentFragment()
            seriesCommentFragment!!.arguments = bundle
            fragmentList.add(seriesDetailFragment!!)
            fragmentList.add(seriesCommentFragment!!)
            val adapter = BasePager2Adapter(this)
            findViewById<ViewPager2>(R.id.viewpager)?.adapter = adapter
            adapter.setData(fragmentList)
            offsetListener = OffsetChangedListener()
            findViewById<AppBarLayout>(R.id.appbarlayout).addOnOffsetChangedListener(offsetListener)
            firstLoad = false
        } else {
            // Later responses are pushed into the existing fragments; the comment fragment reloads
            // with 0 as its second argument.
            seriesDetailFragment?.bindZhiBoIntro(introBean)
            seriesCommentFragment?.loadLivePage(introBean, 0)
        }



    }

    //申请文件相关权限
    private fun requestAudioPermission() {

        // Storage permission is requested before the intro file is checked or downloaded; denial
        // only shows a toast.
        PermissionHelper.requester.requestStorageIfNeeded(this, object : PermissionHelper.ResultCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    ensureVoiceAndPlay()
                } else {
                    ToastUtils.showToast("请允许相应权限")
                }
            }
        })
    }

    private fun ensureVoiceAndPlay() {
        // The file name is the last path segment of voiceUrl without ".mp3" or ".amr":
        // "a/b/intro.mp3" gives "intro". A URL without "/" is kept whole, since lastIndexOf
        // returns -1 and substring then starts at 0.
        voiceFileName = voiceUrl?.substring(voiceUrl?.lastIndexOf("/")!! + 1)
        voiceFileName = voiceFileName?.replace(".mp3", "")
        voiceFileName = voiceFileName?.replace(".amr", "")
        // An existing file in the download directory skips the download. A download result of "N"
        // or a failure leaves the intro silent; playVoiceIntro passes voiceUrl to the player on
        // both paths.
        if (File(ImageStore.getDownloadDirectory(this), voiceFileName!!).exists()) {
            playVoiceIntro()
        } else {
            ServerApi.downloadFile(
                this, ImageStore.getDownloadDirectory(this), voiceFileName,
                voiceUrl, object : ResponseCallback {
                    override fun onSuccess(data: String) {
                        if ("N" != data) {
                            //下载成功
                            playVoiceIntro()
                        }
                    }

                    override fun onFailure(data: String) {

                    }
                }
            )
        }
    }

    /**
     * 播放音频
     */
    private fun playVoiceIntro() {
        // The icon becomes an animation and is started; the cast needs voice_play_anim to be an
        // AnimationDrawable. PlayService is paused when it is playing the cached audio key, so two
        // sources do not play together.
        findViewById<ImageView>(R.id.iv_zhibo_voice_intro).setImageResource(R.drawable.voice_play_anim)
        (findViewById<ImageView>(R.id.iv_zhibo_voice_intro).drawable as AnimationDrawable).start()


        if (PlayService.isPlaying(AppCacheStore.getCurrentAudioKey())) {
            PlayService.pause()
        }
        voicePlayer?.play(voiceUrl)
    }

    /**
     * 更新角色切换
     */
    private fun updateRole() {
        // Role is recomputed from each response: a personid equal to userid makes the viewer the
        // anchor and shows the edit entry.
        hostId = introBean?.personid
        if (hostId != userid) {
            findViewById<LinearLayout>(R.id.tv_intro_edit).visibility = View.GONE
            role = STUDENT
        } else {
            findViewById<LinearLayout>(R.id.tv_intro_edit).visibility = View.VISIBLE
            role = ANCHOR
        }
    }

    /**
     * 请求关注
     */
    private fun requestAttention() {
        waitDlgShow()
        val params = JSONObject()
        params.put(IntentKeys.USER_ID, userid)
        params.put(IntentKeys.HOST_ID, hostId)
        // TYPE carries the requested state, "Y" to follow and "N" to unfollow.
        params.put(IntentKeys.TYPE, roomAttention)
        request("live-47", SET_ATTENTION, params.toString())
    }

    /**
     * 更新关注结果
     */
    @SuppressLint("SetTextI18n")
    private fun updateAttentionResult() {
        // Adjusts the fan count locally instead of reloading: fans "12" become 13 after a follow
        // and 11 after an unfollow. userfensi must be an integer string. The text here is built as
        // "<popularity> | <fans>粉丝".
        val fenSi = if (StringUtils.isEmptyOrNull(introBean?.userfensi)) {
            "0"
        } else {
            introBean?.userfensi
        }
        var fenSiNumber = fenSi!!.toInt()
        if ("Y".equals(roomAttention, ignoreCase = true)) {
            findViewById<BorderTextView>(R.id.iv_zhibo_intro_attention).text = "已关注"
            findViewById<BorderTextView>(R.id.iv_zhibo_intro_attention).setTextColor(
                ContextCompat.getColor(
                    this, R.color.light_gray
                )
            )
            fenSiNumber++
            showError("关注成功")
        } else {
            findViewById<BorderTextView>(R.id.iv_zhibo_intro_attention).text = "+关注"
            findViewById<BorderTextView>(R.id.iv_zhibo_intro_attention).setTextColor(
                ContextCompat.getColor(
                    this, R.color.color_5d53b6
                )
            )
            fenSiNumber--
            showError("取消关注")
        }
        introBean?.userfensi = "$fenSiNumber"
        //人气
        val personRenqi = StringUtils.formatStudyCount(introBean?.userrenqi)
        findViewById<TextView>(R.id.personRenqi).text =
            personRenqi + " | " + fenSiNumber + "粉丝"
    }

    /**
     * 显示优惠券选择弹窗
     */
    private fun showDiscountDialog() {
        // Computes the amounts passed to the coupon dialog. Series courses use the series price
        // and, when special, the series special price. Single courses use specialPrice when the
        // special is global or specialTime is still ahead of now. Example: price "99", isSpecial
        // "Y", allSpecial "N" and a past specialTime leave discountPrice at "0".
        var allPrice: String? = "0"
        var discountPrice: String? = "0"
        if (!StringUtils.isEmptyOrNull(seriesId)) {
            allPrice = seriesPrice
            if ("Y" == seriesIsSpecial) {
                discountPrice = seriesSpecialPrice
            }
        } else {
            allPrice = price
            if ("Y".equals(isSpecial, ignoreCase = true)) {
                if ("Y".equals(allSpecial, ignoreCase = true)) {
                    //全局特价
                    discountPrice = specialPrice
                } else {
                    if (specialTime!! > System.currentTimeMillis()) {
                        //在特价期间
                        discountPrice = specialPrice
                    }
                }
            }
        }
        val dialog = DiscountFragment()
        dialog.show(supportFragmentManager, "DISCOUNT")
        val bundle = Bundle()
        bundle.putString(IntentKeys.USER_ID, userid)
        // TYPE is "L" with LIVE_ID for single courses and "X" with SERIES_ID for courses in a
        // series.
        if (StringUtils.isEmptyOrNull(seriesId)) {
            bundle.putString(IntentKeys.TYPE, "L")
            bundle.putString(IntentKeys.LIVE_ID, liveId)
        } else {
            bundle.putString(IntentKeys.TYPE, "X")
            bundle.putString(IntentKeys.SERIES_ID, seriesId)
        }

        // The current coupon state (price, id, type, discount) and payMonth travel inside a
        // DiscountEvent; setDiscount handles DiscountEvents flagged "discount".
        val detail = DiscountEvent()
        detail.originalPrice = allPrice
        detail.specialPrice = discountPrice
        detail.payMonth = payMonth
        detail.price = codePrice
        detail.codeid = codeId
        detail.type = codeType
        detail.discount = discount
        bundle.putSerializable("detail", detail)
        dialog.arguments = bundle
    }

    /**
     * 更新购买按钮
     */
    private fun updateBuyButton() {
        // Builds the purchase label; the words "订阅" and "特价" must stay in it because onClick
        // routes to the coupon dialog by matching them.
        findViewById<BorderTextView>(R.id.tv_intro_live_buy).setContentColorResource(R.color.color_FD6A6C)
        if (!StringUtils.isEmptyOrNull(seriesId) && seriesPrice?.toFloat()!! > 0f) {
            //系列课，并且非免费
            if ("Y" == seriesIsSpecial) {
                //特价状态
                var preStr = "特价优惠："
                // Special label: "特价优惠：<special> <original>", with a white 13 TextColorSpan
                // covering the original price from preStr.length to the end, so the span starts
                // right after the space following the special price.
                preStr += "${StringUtils.formatPriceText(seriesSpecialPrice)} "
                val deText: Spannable =
                    SpannableString(preStr + "${StringUtils.formatPriceText(seriesPrice)}")
                val sp = TextColorSpan(
                    this,
                    com.dalronia.saleshelper.R.color.white,
                    13f
                )
                deText.setSpan(sp, preStr.length, deText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = deText
            } else {
                val op = "订阅：${StringUtils.formatPriceText(seriesPrice)}"
                findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = op
            }
        } else {
            if ("Y".equals(isSpecial, ignoreCase = true)) {
                //处于特价期
                var preStr = "限时特价："
                // Single course: "特价优惠：" when the special is global, "限时特价：" otherwise, then the
                // same span layout; without a special it reads "订阅：<price>".
                if ("Y" == allSpecial) {
                    preStr = "特价优惠："
                }
                preStr += "${StringUtils.formatPriceText(specialPrice)} "
                val deText: Spannable = SpannableString(preStr + "${StringUtils.formatPriceText(price)}")
                val sp = TextColorSpan(
                    this,
                    com.dalronia.saleshelper.R.color.white,
                    13f
                )
                deText.setSpan(sp, preStr.length, deText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = deText
            } else {
                val op = "订阅：${StringUtils.formatPriceText(price)}"
                findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = op
            }
        }

    }

    /**
     * 设置收藏
     */
    private fun requestCollection() {
        // Sends TYPE "1" with the live id and the requested iscollection state; success is handled
        // under SET_COLLECTION.
        waitDlgShow()
        val params = JSONObject()
        params.put(IntentKeys.USER_ID, userid)
        params.put(IntentKeys.TYPE, "1")
        params.put(IntentKeys.LIVE_ID, liveId)
        params.put("iscollection", isCollection)
        request("live-49", SET_COLLECTION, params.toString())
    }

    /**
     * 免费订阅或微信支付下单
     */
    private fun payForLive() {
        showLoadingDialog()
        // WeChat must be installed and support payments before any order is placed; both checks
        // close the loading dialog and stop.
        val msgApi = WXAPIFactory.createWXAPI(this, ApiConfig.WX_APP_ID)
        if (!WeChatUtils.isInstalled(this)) {
            cancelLoadingDialog()
            ToastUtils.showToast("未安装微信")
            return
        } else if (msgApi.wxAppSupportAPI < Build.PAY_SUPPORTED_SDK_INT) {
            cancelLoadingDialog()
            ToastUtils.showToast("请更新微信客户端")
            return
        }
        val json = JSONObject()
        // Series courses order the series with pay type "2"; single courses order the live course
        // with "1". Group buying is sent as "N".
        val goodsId = if (StringUtils.isEmptyOrNull(seriesId)) liveId else seriesId
        val type = if (StringUtils.isEmptyOrNull(seriesId)) "1" else "2"
        json.put(IntentKeys.USER_ID, userid)
        json.put(IntentKeys.GOODS_ID, goodsId)
        json.put(IntentKeys.PAY_TYPE, type)
        json.put(IntentKeys.REMARK, "")
        json.put("groupbuy", "N")
        ServerApi.postToPath(
            ApiConfig.wxPayPath,
            this, json.toString(),
            object : ResponseCallback {
                override fun onSuccess(data: String) {
                    cancelLoadingDialog()
                    var msg: String
                    if (StringUtils.isEmptyOrNull(data)) {
                        ToastUtils.showToast("下单失败")
                    } else {
                        try {
                            val jobj = JSONObject(data)
                            if (jobj.has("status") && "0" == jobj.getString("status")) {
                                // A free order completes locally: a PaySuccessEvent of type "live"
                                // is posted, which payResult in this screen handles. Otherwise a
                                // PayReq is filled from the response, with "" for any absent
                                // field, and handed to WeChat.
                                val isFree = if (jobj.has("isfree")) {
                                    jobj.getString("isfree")
                                } else {
                                    "N"
                                }
                                if ("Y" == isFree) {
                                    val event = PaySuccessEvent()
                                    event.type = "live"
                                    event.courseId = liveId
                                    EventBus.getDefault().post(event)
                                    ToastUtils.showToast("订阅成功!")
                                } else {
                                    val req = PayReq()
                                    req.appId = if (jobj.has("appid")) jobj.getString("appid") else ""
                                    req.partnerId =
                                        if (jobj.has("partnerid")) jobj.getString("partnerid") else ""
                                    req.prepayId =
                                        if (jobj.has("prepayid")) jobj.getString("prepayid") else ""
                                    req.packageValue =
                                        if (jobj.has("package")) jobj.getString("package") else ""
                                    req.nonceStr =
                                        if (jobj.has("noncestr")) jobj.getString("noncestr") else ""
                                    req.timeStamp =
                                        if (jobj.has("timestamp")) jobj.getString("timestamp") else ""
                                    req.sign = if (jobj.has("sign")) jobj.getString("sign") else ""
                                    val orderid =
                                        if (jobj.has("orderid")) jobj.getString("orderid") else ""
                                    msgApi.sendReq(req)
                                    // Order type, order id and course id are stored in preferences
                                    // after the request is sent.
                                    getSharedPreferences()?.encode("wxpaytype", "live")
                                    getSharedPreferences()?.encode("orderid", orderid)
                                    getSharedPreferences()?.encode("wxpaycourseid", liveId)
                                }
                            } else {
                                // A non-zero status shows the server's msg, or a generic
                                // order-failed text when msg is absent.
                                msg = "下单失败"
                                if (jobj.has("msg")) {
                                    msg = jobj.getString("msg")
                                }
                                ToastUtils.showToast(msg)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(data: String) {
                    cancelLoadingDialog()
                    ToastUtils.showToast("下单失败")
                }
            }
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun passwordBack(event: PageActionEvent) {
        // Runs after the correct-password broadcast; clears the password requirement on the bean
        // and shows an enter button.
        if ("intro" == event.page && "password" == event.action) {
            introBean?.needinputpassword = "N"
            findViewById<LinearLayout>(R.id.layout_intro_zhibo).visibility = View.GONE
            findViewById<BorderTextView>(R.id.tv_intro_live_buy).visibility = View.VISIBLE
            findViewById<BorderTextView>(R.id.tv_intro_live_buy).setContentColorResource(R.color.color_7361ed)
            findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = "进入课程"
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payCancelResult(event: PayCancelEvent) {
        // A cancelled live or series payment leaves this page for the home screen with its guide
        // extras, clearing screens above it.
        if ("live" == event.type || "series" == event.type) {
            val intent = intentFor<HomePageActivity>(
                "upStep" to "guidePage",
                "flag" to 6,
                "tabid" to "01"
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent) {
        // Marks the course as bought in both introBean and isBuy so onClick's buy branch enters
        // directly; if the comment tab is open, its input is revealed. A Boolean true is posted
        // for other subscribers.
        if ("live" == event.type || "series" == event.type) {
            if (findViewById<ViewPager2>(R.id.viewpager).currentItem == 1) {
                if (findViewById<RelativeLayout>(R.id.comment_layout).visibility == View.GONE) {
                    findViewById<RelativeLayout>(R.id.comment_layout).visibility = View.VISIBLE
                }
            }
            findViewById<LinearLayout>(R.id.layout_intro_zhibo).visibility = View.GONE
            findViewById<BorderTextView>(R.id.tv_intro_live_buy).visibility = View.VISIBLE
            findViewById<BorderTextView>(R.id.tv_intro_live_buy).setContentColorResource(R.color.color_7361ed)
            findViewById<BorderTextView>(R.id.tv_intro_live_buy).text = "进入课程"
            introBean?.isbuy = "Y"
            isBuy = "Y"
            EventBus.getDefault().post(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshActivityData(event: LocalRefreshEvent) {
        // Reloads the detail when a "createdirect" event of type "13" or "14" arrives.
        if ("createdirect" == event.which && ("13" == event.type || "14" == event.type)) {
            requestLiveDetail()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: RefreshEvent) {
        // Reloads the comment fragment for a "refresh" action.
        if ("refresh" == event.action) {
            seriesCommentFragment?.refreshLive(introBean, 0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshVote(hd: RefreshEvent2) {
        // A successful count update rewrites both comment labels, falling back to plain text when
        // the count is empty; a successful reply reloads the comment list.
        if (hd.isSuccess && "refreshComment" == hd.type) {
            //刷新评论
            if (StringUtils.isEmptyOrNull(hd.content)) {
                findViewById<TextView>(R.id.tv_usercomment).text = "评论"
                findViewById<TextView>(R.id.total_comment_number).text = "所有评论"
            } else {
                findViewById<TextView>(R.id.tv_usercomment).text = "评论(" + hd.content + ")"
                findViewById<TextView>(R.id.total_comment_number).text = "所有评论（" + hd.content + "）"
            }

        } else if (hd.isSuccess && "sendReply" == hd.type) {
            seriesCommentFragment?.refreshLive(introBean, 0)

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setDiscount(event: DiscountEvent?) {
        if (event != null && "discount" == event.flag) {
            // Type "-1" clears the coupon (codeId "", codeType "-1", codePrice "0") but leaves
            // discount as it was; other types copy the chosen coupon. The buy label is rebuilt
            // either way.
            if ("-1" == event.type) {
                codeId = ""
                codeType = "-1"
                codePrice = "0"
            } else {
                codeId = event.codeid
                codeType = event.type
                codePrice = event.price
                discount = event.discount
            }
            updateBuyButton()
        }
    }

    private fun showCommentDialog() {
        // The dialog and its listener are created once; later calls re-show the same dialog.
        if (null == commentDialog) {
            commentDialog = dialogHelper.showCommentDialog(
                this,
                "撰写评论",
                1000,
                ""
            )
            dialogHelper.setDialogListener(object : DialogManager.OnDialogResultListener {
                override fun onConfirm(dialog: Dialog?, obj: String?) {
                    // Blank text is ignored and text over 1000 characters shows a limit toast; the
                    // dialog is dismissed after confirm in every case, including the over-limit
                    // one.
                    if (!StringUtils.isEmptyOrNull(obj)) {
                        if (TextUtils.isEmpty(
                                obj
                            )
                        ) {
                            ToastUtils.showToast("评论内容不能为空")
                        } else if (obj!!.length > 1000) {
                            ToastUtils.showToast("评论最多可输入" + 1000 + "字")
                        } else {
                            KeyboardUtils.hideKeyboard(this@LiveDetailActivity)
                            sendComment(obj)
                        }
                    }
                    if (dialog != null) {
                        dialog.dismiss()
                    }
                }

                override fun onCancel(dialog: Dialog?) {}
            })
        } else {
            commentDialog?.let {
                it.show()
            }
        }
    }


    private fun sendComment(comment: String) {
        // Sends the comment as a text message to the IM group (liveId without hyphens); only after
        // the IM send succeeds is the message rebuilt with the returned V2TIMMessage and posted to
        // the server. An IM failure shows a toast and nothing is saved.
        val comment_data = ImFacade.buildChatMessageJson(
            userid,
            "", "",
            "", "", liveId?.replace("-", ""), 0, false, "", null, "txt", comment, 0, 0,
            "N", "N",
            "", "", "", "S", "", "", ""
        )
        ImFacade.sendGroupText(
            this, userid,
            liveId?.replace("-", ""),
            comment_data, object : V2TIMValueCallback<V2TIMMessage> {
                override fun onSuccess(ms: V2TIMMessage?) {
                    val commentStr = ImFacade.buildChatMessageJson(
                        userid,
                        "", "",
                        "", "", liveId?.replace("-", ""), 0, false, "", ms, "txt", comment, 0, 0,
                        "N", "N",
                        "", "", "", "S", "", "", ""
                    )
                    //将评论上传
                    saveZhiboMessage(commentStr)
                }

                override fun onError(code: Int, desc: String?) {
                    ToastUtils.showToast("评论失败")
                }
            })

    }


    /**
     * 上传评论至自己服务器
     */
    fun saveZhiboMessage(str: String) {
        // Posts the message JSON to "live-98"; both outcomes are ignored, so the user sees nothing
        // either way.
        ServerApi.postSignedAction("live-98",
            this,
            str,
            object : ResponseCallback {
                override fun onSuccess(data: String) {
                }

                override fun onFailure(data: String) {
                }
            }
        )
    }

    /**
     * Role values compared against role; STUDENT is the default until updateRole runs.
     */
    companion object {
        // 主播
        private const val ANCHOR = 0
        // 学员
        private const val STUDENT = 1
    }

}
