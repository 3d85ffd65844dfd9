/*
 * Shows a series course's introduction page: it takes the series id from a deep link or an intent
 * extra, sends the user to login when no user id is stored, loads the series through the live-11
 * request and binds price, owner, join, score, voice and tab state from the returned
 * SeriesIntroBean. All server calls made through request() come back into requestGetData or
 * requestFaile, routed by request code. Attention and collection keep a pending Y/N value in a
 * field that is written into seriesIntro only when the server answers with status "0". Buying
 * branches on seriesType into a WeChat order, a discount sheet or a password dialog. EventBus
 * events for payment, password, discount and comment changes trigger reloads or partial redraws.
 * The three tab fragments are created on the first successful load and receive fresh data on later
 * loads, while the voice introduction plays through a VoicePlayer that is released in onStop.
 */
package com.dalronia.carrytreasure.activity.version5

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.media3.common.Player
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhibo.CouponSettingActivity
import com.dalronia.carrytreasure.activity.zhibo.CreateDirectActivity
import com.dalronia.carrytreasure.activity.zhibo.JoinPeopleActivity
import com.dalronia.carrytreasure.activity.zhibo.PublishCommentActivity
import com.dalronia.carrytreasure.activity.zhibo.ZhiBoCreateSeriesActivity
import com.dalronia.carrytreasure.activity.zhibo.ZhiBoVoiceActivity
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.zhibo.SeriesIntroBean
import com.dalronia.carrytreasure.event.DiscountEvent
import com.dalronia.carrytreasure.fragment.discount.DiscountFragment
import com.dalronia.carrytreasure.fragment.version5.SeriesCommentFragment
import com.dalronia.carrytreasure.fragment.version5.SeriesDetailFragment
import com.dalronia.carrytreasure.fragment.version5.SeriesListFragment
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.BasePager2Adapter
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import unnamed.ActivityCacheHelper
import unnamed.ActivityLauncher
import unnamed.AppCacheStore
import unnamed.ApiConfig
import unnamed.ClickGuard
import unnamed.CommentCountEvent
import unnamed.DialogManager
import unnamed.DensityUtils
import unnamed.ImFacade
import unnamed.ImageLoadHelper
import unnamed.ImageStore
import unnamed.IntentKeys
import unnamed.JsonHelper
import unnamed.KeyboardHelper
import unnamed.OffsetListener
import unnamed.PasswordEvent
import unnamed.PayCancelEvent
import unnamed.PaySuccessEvent
import unnamed.PermissionHelper
import unnamed.PriceSpan
import unnamed.RefreshEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareHelper
import unnamed.StateViewHelper
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.VoicePlayer
import unnamed.WeChatUtils

class SeriesDetailActivity : MyBaseActivity() {

    /**
     * Read from the "trainbean" extra in init and forwarded unchanged to the three tab fragments
     * through their shared argument bundle.
     */
    private var trainBean: TeamTrainBean? = null

    private var shareHelper: ShareHelper? = null
    /**
     * Absolute app bar offset in pixels, written by AppBarOffsetListener. 0 means fully expanded,
     * the only value at which pull-to-refresh stays enabled.
     */
    private var scrollOffset: Int = 0

    /**
     * Last successfully parsed live-11 response. It is null until the first load, replaced on
     * every reload, and changed in place by attention, collection and password results.
     */
    var seriesIntro: SeriesIntroBean? = null
    /**
     * Holds the most recent password dialog so a correct-password response can dismiss it. Each
     * showPasswordDialog call replaces it.
     */
    private var passwordDialog: Dialog? = null
    /**
     * Obtained from VoicePlayer.getInstance in bindSeriesData. It stays null before the first
     * successful load, so voice icon taps do nothing until then.
     */
    private var audioPlayer: VoicePlayer? = null
    /**
     * Created on the first showCommentDialog call and reused afterwards.
     */
    private var commentDialog: Dialog? = null
    private var detailFragment: SeriesDetailFragment? = null
    private var listFragment: SeriesListFragment? = null
    /**
     * Kept so comment events and successful posts can reload its first page through refreshSeries.
     */
    var commentFragment: SeriesCommentFragment? = null
    private var offsetListener: AppBarOffsetListener? = null
    /**
     * Series id from the deep link query, preferred over the intent extra. It is also passed to
     * ActivityCacheHelper.onPageBack when leaving the page.
     */
    private var uriSeriesId: String? = ""
    /**
     * Effective series id sent with every request. saveZhiboMessage requires it to be non-null.
     */
    private var seriesId: String? = ""
    // 折扣信息
    private var codeId: String? = ""
    /**
     * Owner id copied from seriesIntro.personid in updateRole. It is used as the attention target
     * and as the profile page extra.
     */
    private var personId: String? = ""
    /**
     * Decides what the buy button does: "1" starts a WeChat order, "2" opens the password dialog,
     * "3" opens the discount sheet, and any other value does nothing.
     */
    private var seriesType: String? = ""
    /**
     * Empty server prices are stored as "0" by bindSeriesData. This lets the toFloat calls there
     * and in updatePriceText (needPay, payMonth, originalPrice) parse them without failing on
     * blank text.
     */
    private var originalPrice: String? = ""
    private var needPay: String? = ""
    /**
     * codePrice, discount and codeType are filled from the server and overwritten by a
     * DiscountEvent. showDiscountDialog hands them to the discount sheet.
     */
    private var codePrice: String? = ""
    private var discount: String? = ""
    private var codeType: String? = ""
    /**
     * Raw isbuy flag. Only the exact string "Y" counts as bought when the buy button is shown or
     * hidden.
     */
    private var isBuy: String? = ""
    private var isSpecial: String? = "" //是否有系列课特价
    private var payMonth: String? = ""
    private var specialPrice: String? = "" //系列课特价(没有特价设置0)
    /**
     * 1 for a visitor, 0 when the series' personid equals the logged-in user id. It starts at 1,
     * so owner-only taps stay blocked until the first load runs updateRole.
     */
    private var roleType = 1
    /**
     * These codes route each response in requestGetData and requestFaile. introRequestCode also
     * decides whether a failure resets the refresh spinner and state view.
     */
    private val introRequestCode = 400
    private val attentionRequestCode = 401
    private val collectRequestCode = 402
    private val unusedRequestCode = 404
    private val passwordRequestCode = 405
    // 是否关注(Y:关注N:取消)
    private var roomAttention: String? = "N"
    // 是否收藏（Y:收藏 N:取消）
    private var isCollected: String? = "N"
    /**
     * True until the first successful bind builds the pager fragments and the app bar listener.
     * Later binds only push new data into them.
     */
    private var firstLoad = true

    // 语音介绍
    private var voiceUrl: String? = ""
    /**
     * Lets a visitor's load start the voice intro automatically. onStop clears it, and the owner's
     * recording screen result sets it.
     */
    private var autoPlayVoice = true
    /**
     * Derived from voiceUrl in downloadAndPlayVoice: the last path segment with ".mp3" and ".amr"
     * removed, so "a/b/intro.mp3" becomes "intro".
     */
    private var voiceFileName: String? = ""

    /**
     * Registration happens before the login check. The early finish() still leads to onDestroy,
     * where the subscriber is unregistered.
     */
    override fun init() {
        EventBus.getDefault().register(this)
        // Deep link case: an ACTION_VIEW intent carries the series id as a query parameter of its
        // data string.
        if (intent != null && Intent.ACTION_VIEW == intent.action) {
            if (!StringUtils.isEmpty(intent.dataString)) {
                val uri = Uri.parse(intent.dataString)
                if (uri != null) {
                    uriSeriesId = uri.getQueryParameter(IntentKeys.SERIES_ID)
                }
            }
        }

        // The deep link id wins. An empty or missing query value falls back to the SERIES_ID
        // extra.
        seriesId = if (!StringUtils.isEmpty(uriSeriesId)) uriSeriesId else intent.getStringExtra(IntentKeys.SERIES_ID)

        // Without a stored user id the page cannot load. It hands the series id to
        // TransitionActivity with toNext "seriesintrodetail" and closes itself.
        if (StringUtils.isEmpty(getUserid())) {
            val loginData = LoginData()
            loginData.toNext = "seriesintrodetail"
            loginData.seriesid = seriesId
            startActivity<TransitionActivity>("loginData" to loginData)
            finish()
            return
        }

        // The codeId from the extra goes out with the first detail request. bindSeriesData then
        // replaces it with the server's codeid.
        trainBean = intent.getParcelableExtra("trainbean")
        codeId = intent.getStringExtra(IntentKeys.CODE_ID)
        //原价增加删除线
        findViewById<TextView>(R.id.tv_data_price_original).paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
        findViewById<TextView>(R.id.tv_data_price_original).paint.setAntiAlias(true)
        // ShareHelper is created here but only receives its content in bindSeriesData, after the
        // series has loaded.
        shareHelper = ShareHelper(this, -1, this)

        // Pull-to-refresh simply re-runs the detail request. bindSeriesData or requestFaile stops
        // the spinner afterwards.
        val layout = findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)
        layout?.setColorSchemeResources(R.color.systemcolor)
        layout?.setOnRefreshListener {
            requestSeriesDetail()
        }
        StateViewHelper.setupStateView(findViewById<MultiStateView>(R.id.multiStateView), this)
        // Every click goes through onClick, which first drops rapid repeats via ClickGuard.
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.collect_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_intro_series_discount).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_intro_series_edit).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_intro_user).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.iv_intro_attention).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_intro_create).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_data_join).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.tv_intro_series_buy).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_zhibo_voice_intro).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_zhibo_voice_intro).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.coursedetail).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.courselist).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.usercomment).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_data_score).setOnClickListener(this)
        findViewById<TextView>(R.id.write_player_comment).setOnClickListener(this)

        // 调整背景图为1080/575的比例
        // 布局高度
        val height = (0.53f * DensityUtils.getScreenWidth(this)).toInt()
        // 设置view的布局参数
        findViewById<ImageView>(R.id.iv_intro_backgroud).layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height
        )
        findViewById<ImageView>(R.id.mask_img).layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height
        )

        // 设置ViewPager的最大缓存页面数
        findViewById<ViewPager2>(R.id.viewpager)?.offscreenPageLimit = 3
        // The offscreen limit of 3 keeps all three tab pages alive, so switching tabs does not
        // recreate them. Page 0, the detail tab, is selected at start.
        findViewById<ViewPager2>(R.id.viewpager)?.currentItem = 0
        findViewById<ViewPager2>(R.id.viewpager)?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Page indices follow the fragment list order built in bindSeriesData: 0 detail, 1
            // list, 2 comments. Swipes and tab header clicks share the same styling methods.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        setSeriesDetailVisible()
                    }
                    1 -> {
                        setSeriesListVisible()
                    }
                    2 -> {
                        setSeriesCommentVisible()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    /**
     * Puts the state view into state 3 before the first load. bindSeriesData and requestFaile
     * later set it to 0.
     */
    override fun initData() {
        findViewById<MultiStateView>(R.id.multiStateView).viewState = 3
        requestSeriesDetail()
    }

    /**
     * Sends live-25 with user, series and password. The answer's isright flag is handled under
     * passwordRequestCode in requestGetData, and request() closes the wait dialog shown here on
     * either outcome.
     */
    private fun checkPassword(password: String) {
        waitDlgShow()
        val json = JSONObject()
        json.put(IntentKeys.USER_ID, getUserid())
        json.put(IntentKeys.SERIES_ID, seriesId)
        json.put(IntentKeys.PASSWORD, password)
        request("live-25", passwordRequestCode, json.toString())
    }

    /**
     * Playback waits for storage permission because the voice file is first saved in the download
     * directory. A denial only shows a toast.
     */
    private fun checkAudioPermission() {
        PermissionHelper.requestStorageIfNeeded(this, object : PermissionHelper.ResultCallback {
            override fun onResult(ok: Boolean) {
                if (ok) {
                    downloadAndPlayVoice()
                } else {
                    ToastUtils.show("请允许相应权限")
                }
            }
        })
    }

    /**
     * The first call builds the dialog with a 1000 character limit and installs its listener.
     * Later calls re-show the cached dialog.
     */
    private fun showCommentDialog() {
        if (commentDialog == null) {
            commentDialog = dialogHelper.showCommentDialog(this, "撰写评论", 1000, "")
            dialogHelper.setDialogListener(object : DialogManager.OnDialogResultListener {
                override fun onConfirm(dialog: Dialog?, content: String?) {
                    // An empty confirmation just dismisses. Text over 1000 characters is refused
                    // with a toast and not sent; otherwise the keyboard is hidden before posting.
                    if (!StringUtils.isEmpty(content)) {
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.show("评论内容不能为空")
                        } else {
                            if (content!!.length > 1000) {
                                ToastUtils.show("评论最多可输入1000字")
                            } else {
                                KeyboardHelper.hideSoftInput(this@SeriesDetailActivity)
                                saveZhiboMessage(content)
                            }
                        }
                    }
                    // Dismissed on every confirm, including when the text was rejected, so the
                    // user must reopen the dialog to retry.
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: Dialog?) {
                }
            })
        } else {
            commentDialog!!.show()
        }
    }

    /**
     * Callers only run this when voiceUrl is not empty. A null URL would leave voiceFileName null
     * and throw at the !! below.
     */
    private fun downloadAndPlayVoice() {
        voiceFileName = voiceUrl?.let { it.substring(it.lastIndexOf("/") + 1) }
        voiceFileName = voiceFileName?.replace(".mp3", "")?.replace(".amr", "")
        val file = File(ImageStore.getDownloadDirectory(this), voiceFileName!!)
        // A file already present under that name skips the download. Otherwise
        // ServerApi.downloadFile stores it there, and playback starts unless the callback data is
        // "N". A failed download is silent.
        if (file.exists()) {
            this.playVoiceIntro()
        } else {
            ServerApi.downloadFile(this, ImageStore.getDownloadDirectory(this), voiceFileName, voiceUrl, object : ResponseCallback {
                override fun onSuccess(data: String) {
                    if ("N" != data) {
                        this@SeriesDetailActivity.playVoiceIntro()
                    }
                }

                override fun onFailure(data: String) = Unit
            })
        }
    }

    private fun playVoiceIntro() {
        // The icon switches to the animated drawable, which the cast below requires. The
        // STATE_ENDED listener and the pause paths put the static zhibo_yuyin4 image back.
        findViewById<ImageView>(R.id.iv_zhibo_voice_intro).setImageResource(R.drawable.voice_play_anim)
        val animationDrawable = findViewById<ImageView>(R.id.iv_zhibo_voice_intro).drawable as AnimationDrawable
        animationDrawable.start()
        // Pauses PlayService when it is playing the id cached in AppCacheStore, so the intro does
        // not play on top of it.
        if (PlayService.isPlaying(AppCacheStore.getPlayingId())) {
            PlayService.pause()
        }
        audioPlayer?.play(voiceUrl)
    }

    /**
     * Every branch below closes the loading dialog before it reports: WeChat missing, client too
     * old, order answered, or order failed.
     */
    private fun payByWechat() {
        showLoadingDialog()
        val api = WXAPIFactory.createWXAPI(this, ApiConfig.WX_APP_ID)
        when {
            !WeChatUtils.isWeChatInstalled(this) -> {
                cancelLoadingDialog()
                ToastUtils.show("未安装微信")
            }
            // Clients whose wxAppSupportAPI is below this constant are asked to update instead of
            // being sent a payment request.
            api.wxAppSupportAPI < 0x22000001 -> {
                cancelLoadingDialog()
                ToastUtils.show("请更新微信客户端")
            }
            else -> {
                // The order request uses this series as COURSE_ID, ORDER_TYPE "2", an empty
                // ORDER_EXTRA and groupbuy "N".
                val jsonObject = JSONObject()
                try {
                    jsonObject.put(IntentKeys.USER_ID, getUserid())
                    jsonObject.put(IntentKeys.COURSE_ID, seriesId)
                    jsonObject.put(IntentKeys.ORDER_TYPE, "2")
                    jsonObject.put(IntentKeys.ORDER_EXTRA, "")
                    jsonObject.put("groupbuy", "N")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                ServerApi.postToPath(ApiConfig.CREATE_ORDER, this, jsonObject.toString(), object : ResponseCallback {
                    override fun onSuccess(data: String) {
                        this@SeriesDetailActivity.cancelLoadingDialog()
                        if (StringUtils.isEmpty(data)) {
                            ToastUtils.show("下单失败")
                        } else {
                            try {
                                val json = JSONObject(data)
                                // Only status "0" counts as a created order. Any other status
                                // shows the server's msg, or "下单失败" when msg is missing.
                                if (json.has("status") && "0" == json.getString("status")) {
                                    // A free order (isfree "Y") skips WeChat and posts a local
                                    // PaySuccessEvent of type series. payResult in this activity
                                    // receives it and refreshes the page.
                                    val isFree = if (json.has("isfree")) json.getString("isfree") else "N"
                                    if ("Y" == isFree) {
                                        val event = PaySuccessEvent()
                                        event.setPayType("series")
                                        event.setCourseId(seriesId)
                                        EventBus.getDefault().post(event)
                                        ToastUtils.show("订阅成功!")
                                    } else {
                                        // Each PayReq field comes from the same-named lowercase
                                        // key, with an empty string when the key is absent. The
                                        // request is sent before the order id is stored.
                                        val req = PayReq()
                                        req.appId = if (json.has("appid")) {
                                            json.getString("appid")
                                        } else {
                                            ""
                                        }
                                        req.partnerId = if (json.has("partnerid")) {
                                            json.getString("partnerid")
                                        } else {
                                            ""
                                        }
                                        req.prepayId = if (json.has("prepayid")) {
                                            json.getString("prepayid")
                                        } else {
                                            ""
                                        }
                                        req.packageValue = if (json.has("package")) {
                                            json.getString("package")
                                        } else {
                                            ""
                                        }
                                        req.nonceStr = if (json.has("noncestr")) {
                                            json.getString("noncestr")
                                        } else {
                                            ""
                                        }
                                        req.timeStamp = if (json.has("timestamp")) {
                                            json.getString("timestamp")
                                        } else {
                                            ""
                                        }
                                        req.sign = if (json.has("sign")) {
                                            json.getString("sign")
                                        } else {
                                            ""
                                        }
                                        api.sendReq(req)
                                        val orderId = if (json.has("orderid")) {
                                            json.getString("orderid")
                                        } else {
                                            ""
                                        }
                                        // The pay type "series", the order id and the series id
                                        // are saved under wxpaytype, orderid and wxpaycourseid
                                        // after the request is handed to WeChat.
                                        sharedPreferences?.encode("wxpaytype","series")
                                        sharedPreferences?.encode("orderid", orderId)
                                        sharedPreferences?.encode("wxpaycourseid", seriesId)

                                    }
                                } else {
                                    var msg = "下单失败"
                                    if (json.has("msg")) {
                                        msg = json.getString("msg")
                                    }
                                    ToastUtils.show(msg)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onFailure(data: String) {
                        this@SeriesDetailActivity.cancelLoadingDialog()
                        ToastUtils.show("下单失败")
                    }
                })
            }
        }
    }

    /**
     * A cancelled live or series payment leaves this page. It opens HomePageActivity with
     * CLEAR_TOP and the upStep, flag 6 and tabid "01" extras, then finishes; other pay types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payCancelResult(event: PayCancelEvent) {
        if ("live" == event.payType || "series" == event.payType) {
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


    /**
     * Handles live and series payments, including the free-order event posted by payByWechat. If
     * the comment tab is showing with its input bar hidden, the bar is shown at once. The reload
     * then brings in the new isbuy value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent) {
        if ("live" != event.getPayType() && "series" != event.getPayType()) return
        if (findViewById<ViewPager2>(R.id.viewpager).currentItem == 2 && findViewById<RelativeLayout>(R.id.comment_layout).visibility == View.GONE) {
            // 只有当评论的fragment刚好显示的时候才显示状态
            findViewById<RelativeLayout>(R.id.comment_layout).visibility = View.VISIBLE
        }
        requestSeriesDetail()
    }

    /**
     * Both back paths, system back and btn_back, report uriSeriesId to ActivityCacheHelper before
     * leaving.
     */
    override fun onBackPressed() {
        ActivityCacheHelper.onPageBack(this, uriSeriesId)
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        if (ClickGuard.isFastClick()) return

        when (v?.id) {
            R.id.btn_back -> {
                ActivityCacheHelper.onPageBack(this, uriSeriesId)
                finish()
            }
            // Tab headers set the pager item and apply the tab style directly. The page callback
            // then applies the same style again.
            R.id.coursedetail -> {
                // 系列课详情
                findViewById<ViewPager2>(R.id.viewpager)?.currentItem = 0
                setSeriesDetailVisible()
            }
            R.id.courselist -> {
                // 系列课列表
                findViewById<ViewPager2>(R.id.viewpager)?.currentItem = 1
                setSeriesListVisible()
            }
            R.id.usercomment -> {
                // 系列课评论列表
                findViewById<ViewPager2>(R.id.viewpager)?.currentItem = 2
                setSeriesCommentVisible()
            }
            // Opens PublishCommentActivity in "check" mode. bindSeriesData disables this row when
            // scorenum is "0".
            R.id.rl_data_score -> {
                startActivity<PublishCommentActivity>("upStep" to "check", IntentKeys.SERIES_ID to seriesId)
            }
            R.id.collect_layout -> {
                // Only visitors can collect. The new value is the opposite of the server's
                // iscollection, compared ignoring case: "Y" becomes "N" and anything else becomes
                // "Y". It stays pending in isCollected until live-49 succeeds.
                if (roleType == 1) {
                    isCollected = if (!"Y".equals(seriesIntro?.iscollection, ignoreCase = true)) "Y" else "N"
                    requestCollect()
                }
            }
            R.id.share_layout -> {
                shareHelper?.showShareDialog()
            }
            R.id.rl_intro_user -> {
                // 个人信息
                val topActivity = ActivityCacheHelper.getInstance().getTopActivity()
                // If the activity reported as top is already a NewOtherPersonCenterActivity, this
                // page finishes instead of opening another profile on top.
                if (null != topActivity && topActivity.javaClass == NewOtherPersonCenterActivity::class.java) {
                    finish()
                } else {
                    startActivity<NewOtherPersonCenterActivity>(IntentKeys.USER_ID to personId)
                }
            }
            R.id.tv_intro_create -> {

                // Creating a live session needs seriesIntro.isrenzheng to be exactly "Y". A null
                // intro also gets the toast.
                if ("Y" == seriesIntro?.isrenzheng) {
                    startActivity<CreateDirectActivity>(IntentKeys.SERIES_ID to seriesId)
                } else {
                    ToastUtils.show("创建直播需要实名认证")
                }
            }
            R.id.layout_intro_series_edit -> {
                // Opens the series editor with CREATE_MODE 2, the series id and the current
                // SeriesIntroBean.
                startActivity<ZhiBoCreateSeriesActivity>(IntentKeys.CREATE_MODE to 2, IntentKeys.SERIES_ID to seriesId, "series_intro_data" to seriesIntro)
            }
            R.id.layout_intro_series_discount -> {
                // The coupon screen gets the special price when isSpecial is "Y" (ignoring case),
                // otherwise the original price. bindSeriesData has already turned empty values of
                // both into "0".
                val price = if ("Y".equals(isSpecial, ignoreCase = true)) specialPrice else originalPrice
                startActivity<CouponSettingActivity>("from" to 1, "id" to seriesId, "name" to seriesIntro?.title, "money" to price)
            }
            R.id.iv_zhibo_voice_intro -> {
                // Does nothing until a load has created the player and a voice URL exists. A
                // playing intro is paused and its icon reset; otherwise the permission check leads
                // to download and play.
                if (audioPlayer != null && !StringUtils.isEmpty(voiceUrl)) {
                    if (audioPlayer!!.isPlaying()) {
                        findViewById<ImageView>(R.id.iv_zhibo_voice_intro).setImageResource(R.drawable.zhibo_yuyin4)
                        audioPlayer!!.pause()
                    } else {
                        checkAudioPermission()
                    }
                }
            }
            R.id.tv_intro_series_buy -> {
                when (seriesType) {
                    "1" -> {
                        payByWechat()
                    }
                    "3" -> {
                        showDiscountDialog()
                    }
                    "2" -> {
                        // 需要输入密码
                        showPasswordDialog()
                    }
                    else -> {
                    }
                }
            }
            R.id.iv_intro_attention -> {
                // Visitor only. roomAttention flips relative to seriesIntro.roomattention, with
                // anything but "Y" becoming "Y", and is written back when live-47 succeeds.
                if (roleType == 1) {
                    roomAttention = if ("Y" != seriesIntro?.roomattention) "Y" else "N"
                    requestAttention()
                }
            }
            // bindSeriesData enables this row only for the owner, so only the owner reaches the
            // join list.
            R.id.rl_data_join -> {
                // 查看已加入列表
                startActivity<JoinPeopleActivity>(IntentKeys.TYPE to "1", IntentKeys.SERIES_ID to seriesId)
            }
            R.id.write_player_comment -> {
                showCommentDialog()
            }
            R.id.ll_zhibo_voice_intro -> {
                // Owner only. The recording screen's result sets autoPlayVoice: any non-OK result
                // clears it, and an OK result sets it to whether the "flag" extra is "Y" (ignoring
                // case).
                if (roleType == 0) {
                    val intent = Intent()
                    intent.setClass(this, ZhiBoVoiceActivity::class.java)
                    intent.putExtra(IntentKeys.TYPE, "2")
                    intent.putExtra(IntentKeys.SERIES_ID, seriesId)
                    intent.putExtra("series_data", seriesIntro)
                    ActivityLauncher.launchForResult(this, intent, null) { result: ActivityResult ->
                        if (Activity.RESULT_OK != result.resultCode) {
                            autoPlayVoice = false
                        } else {
                            val data = result.data
                            val flag = data?.getStringExtra("flag")
                            autoPlayVoice = "Y".equals(flag, ignoreCase = true)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_seriesdetail)
    }

    /**
     * Pairs with the register call in init, including the early-finish path when no user is logged
     * in.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Leaving the screen pauses and releases the voice player and turns off auto-play, so a later
     * reload does not start the intro again by itself.
     */
    override fun onStop() {
        super.onStop()
        if (audioPlayer != null) {
            findViewById<ImageView>(R.id.iv_zhibo_voice_intro).setImageResource(R.drawable.zhibo_yuyin4)
            audioPlayer!!.pause()
            audioPlayer!!.release()
            autoPlayVoice = false
        }
    }

    /**
     * live-11 carries the current codeId, so after a DiscountEvent a reload asks for the price
     * with the chosen code.
     */
    private fun requestSeriesDetail() {
        val json = JSONObject()
        json.put(IntentKeys.USER_ID, getUserid())
        json.put(IntentKeys.SERIES_ID, seriesId)
        json.put(IntentKeys.CODE_ID, codeId)
        request("live-11", introRequestCode, json.toString())
    }

    /**
     * Another screen can report an accepted password this way. The intro is marked as no longer
     * needing a password and the buy button is hidden, the same as the live-25 success path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun passwordBack(event: PasswordEvent) {
        if ("intro" == event.getFrom() && "password" == event.getAction()) {
            // 输入密码后
            seriesIntro?.needinputpassword = "N"
            findViewById<BorderTextView>(R.id.tv_intro_series_buy).visibility = View.GONE
        }
    }

    /**
     * A non-empty count such as "5" gives the tab "评论(5)" and the header "所有评论（5）". An empty count
     * resets both labels, and a successful sendReply reloads the first comment page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshVote(event: CommentCountEvent) {
        // 刷新
        if (event.isSuccess() && "refreshCommentSeries" == event.getFlag()) {
            if (StringUtils.isEmpty(event.getCount())) {
                findViewById<TextView>(R.id.tv_usercomment).text = "评论"
                findViewById<TextView>(R.id.total_comment_number).text = "所有评论"
            } else {
                findViewById<TextView>(R.id.tv_usercomment).text = "评论(${event.getCount()})"
                findViewById<TextView>(R.id.total_comment_number).text = "所有评论（${event.getCount()}）"
            }
        } else if (event.isSuccess() && "sendReply" == event.getFlag()) {
            commentFragment?.refreshSeries(seriesIntro, 0)
        }
    }

    /**
     * Only createdirect events of type "13" or "14" reload the series. All other events are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshActivityData(event: LocalRefreshEvent) {
        if ("createdirect" == event.which && ("13" == event.type || "14" == event.type)) {
            this.requestSeriesDetail()
        }
    }

    /**
     * Posts the comment for this series via live-98 as a "txt" chat message built by ImFacade, so
     * seriesId must be non-null. Success reloads comment page 0; failure shows the returned text.
     */
    fun saveZhiboMessage(content: String) {
        val messageJson = ImFacade.buildChatMessageJson(
                getUserid(),
                "",
                "",
                "",
                "",
                "",
                0,
                false,
                "",
                null,
                "txt",
                content,
                0,
                0,
                "N",
                "N",
                "",
                "",
                "",
                "S",
                "",
                "",
                seriesId!!
        )
        ServerApi.postSignedAction("live-98", this, messageJson, object : ResponseCallback {
            override fun onSuccess(data: String) {
                commentFragment?.refreshSeries(seriesIntro, 0)
            }

            override fun onFailure(data: String) {
                ToastUtils.show(data)
            }
        })
    }

    /**
     * Parses every successful response. A missing status shows "服务器异常", a status other than "0"
     * shows msg, and malformed JSON is only logged.
     */
    override fun requestGetData(requestCode: Int, data: String?) {
        try {
            val json = JSONObject(data)
            if (json.has("status")) {
                if ("0".equals(json.getString("status"), ignoreCase = true)) {
                    if (requestCode == introRequestCode) {
                        // 系列课程介绍
                        seriesIntro = JsonHelper.fromJson(data, SeriesIntroBean::class.java)
                        this.bindSeriesData()
                    } else if (requestCode == attentionRequestCode) {
                        // Fan count example: userfensi "12" with roomAttention "Y" gives 13, and
                        // with "N" gives 11. An empty count is treated as "0".
                        seriesIntro?.roomattention = roomAttention
                        val fans = seriesIntro?.userfensi
                        val followNum = if (StringUtils.isEmpty(fans)) "0" else fans
                        val count: Int
                        if ("Y".equals(roomAttention, ignoreCase = true)) {
                            showError("关注成功")
                            count = followNum!!.toInt() + 1
                        } else {
                            showError("已取消关注")
                            count = followNum!!.toInt() - 1
                        }
                        updateAttentionButton()
                        val num = count.toString()
                        seriesIntro?.userfensi = num
                        findViewById<TextView>(R.id.personRenqi).text = StringUtils.formatStudyCount(seriesIntro?.userrenqi) + " | " + num + "粉丝"
                    } else if (requestCode == collectRequestCode) {
                        // Other screens are told through a LocalRefreshEvent "introdetail"/"21"
                        // that carries the series id. The pending isCollected value is then stored
                        // in seriesIntro and the icon updated.
                        EventBus.getDefault().post(LocalRefreshEvent("introdetail", "21", -1, seriesId))
                        if ("Y".equals(isCollected, ignoreCase = true)) {
                            showError("收藏成功")
                        } else {
                            showError("已取消收藏")
                        }
                        seriesIntro?.iscollection = isCollected
                        if ("Y" == isCollected) {
                            findViewById<ImageView>(R.id.collect_img).setImageResource(R.mipmap.zhibo_favourite)
                        } else {
                            findViewById<ImageView>(R.id.collect_img).setImageResource(R.mipmap.zhibo_unfavourite)
                        }
                    } else if (requestCode == passwordRequestCode) {
                        // 密码校验
                        val isright = json.getString("isright")
                        // A wrong password keeps the dialog open so the user can try again.
                        if ("Y".equals(isright, ignoreCase = true)) {
                            // 密码校验成功
                            if (passwordDialog != null && passwordDialog!!.isShowing) {
                                passwordDialog!!.dismiss()
                            }
                            seriesIntro?.needinputpassword = "N"
                            findViewById<BorderTextView>(R.id.tv_intro_series_buy).visibility = View.GONE
                        } else {
                            showError("密码错误，请重新输入~")
                        }
                    }
                } else {
                    showError(json.getString("msg"))
                }
            } else {
                showError("服务器异常")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Must run before any roleType check in bindSeriesData. String equality with getUserid()
     * decides owner (0) versus visitor (1).
     */
    private fun updateRole() {
        personId = seriesIntro?.personid
        roleType = if (personId != getUserid()) 1 else 0
    }

    /**
     * Subscribes to plain String events. Only "refreshheader" triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setGuanzhu(flag: String) {
        if ("refreshheader" == flag) {
            this.requestSeriesDetail()
        }
    }

    /**
     * A RefreshEvent with action "refresh" reloads comment page 0 without reloading the series.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: RefreshEvent) {
        // 刷新评论
        if ("refresh" == event.getAction()) {
            commentFragment?.refreshSeries(seriesIntro, 0)
        }
    }

    /**
     * Stores the code chosen in the discount sheet, so the next live-11 request sends the new
     * codeId. updatePriceText redraws the buy label from needPay, payMonth and isSpecial.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setDiscount(event: DiscountEvent?) {
        if (event != null && "discount" == event.flag) {
            codeId = event.codeid
            codeType = event.type
            discount = event.discount
            codePrice = event.price
            updatePriceText()
        }
    }

    /**
     * The comment input bar appears only for the owner or when isbuy is exactly "Y". All three tab
     * methods share one pattern: the selected header is 15sp in color_5A52AF with its underline
     * shown, the others are 13sp light_black with the underline gone.
     */
    fun setSeriesCommentVisible() {
        val commentLayout = findViewById<RelativeLayout>(R.id.comment_layout)
        if (roleType == 0 || "Y" == seriesIntro?.isbuy) {
            commentLayout?.visibility = View.VISIBLE
        } else {
            commentLayout?.visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_courselist)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
        findViewById<TextView>(R.id.tv_courselist)?.setTextColor(ContextCompat.getColor(this, R.color.light_black))
        findViewById<TextView>(R.id.line_courselist)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_coursedetail)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
        findViewById<TextView>(R.id.tv_coursedetail)?.setTextColor(ContextCompat.getColor(this, R.color.light_black))
        findViewById<TextView>(R.id.line_coursedetail)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_usercomment)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
        findViewById<TextView>(R.id.tv_usercomment)?.setTextColor(ContextCompat.getColor(this, R.color.color_5A52AF))
        findViewById<TextView>(R.id.line_usercomment)?.visibility = View.VISIBLE
    }

    /**
     * The comment input bar belongs to the comment tab only, so the detail and list tabs hide it.
     */
    fun setSeriesDetailVisible() {
        findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_courselist)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
        findViewById<TextView>(R.id.tv_courselist)?.setTextColor(ContextCompat.getColor(this, R.color.light_black))
        findViewById<TextView>(R.id.line_courselist)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_coursedetail)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
        findViewById<TextView>(R.id.tv_coursedetail)?.setTextColor(ContextCompat.getColor(this, R.color.color_5A52AF))
        findViewById<TextView>(R.id.line_coursedetail)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_usercomment)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
        findViewById<TextView>(R.id.tv_usercomment)?.setTextColor(ContextCompat.getColor(this, R.color.light_black))
        findViewById<TextView>(R.id.line_usercomment)?.visibility = View.GONE
    }

    fun setSeriesListVisible() {
        findViewById<RelativeLayout>(R.id.comment_layout)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_courselist)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
        findViewById<TextView>(R.id.tv_courselist)?.setTextColor(ContextCompat.getColor(this, R.color.color_5A52AF))
        findViewById<TextView>(R.id.line_courselist)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_coursedetail)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
        findViewById<TextView>(R.id.tv_coursedetail)?.setTextColor(ContextCompat.getColor(this, R.color.light_black))
        findViewById<TextView>(R.id.line_coursedetail)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_usercomment)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
        findViewById<TextView>(R.id.tv_usercomment)?.setTextColor(ContextCompat.getColor(this, R.color.light_black))
        findViewById<TextView>(R.id.line_usercomment)?.visibility = View.GONE
    }

    /**
     * Sends live-47 with the owner as ATTENTION_ID and the pending Y/N as TYPE. request() closes
     * the wait dialog.
     */
    private fun requestAttention() {
        waitDlgShow()
        val json = JSONObject()
        json.put(IntentKeys.USER_ID, getUserid())
        json.put(IntentKeys.ATTENTION_ID, personId)
        json.put(IntentKeys.TYPE, roomAttention)
        request("live-47", attentionRequestCode, json.toString())
    }

    /**
     * Reads roomAttention. Callers set it from seriesIntro during bind, or after a successful
     * live-47.
     */
    private fun updateAttentionButton() {
        if ("Y".equals(roomAttention, ignoreCase = true)) {
            findViewById<BorderTextView>(R.id.iv_intro_attention).text = "已关注"
            findViewById<BorderTextView>(R.id.iv_intro_attention).setTextColor(ContextCompat.getColor(this, R.color.light_gray))
        } else {
            findViewById<BorderTextView>(R.id.iv_intro_attention).text = "+关注"
            findViewById<BorderTextView>(R.id.iv_intro_attention).setTextColor(ContextCompat.getColor(this, R.color.color_5d53b6))
        }
    }

    /**
     * needPay and payMonth must be numeric strings; bindSeriesData sets them to "0" when empty.
     * Without a special price, needPay "99" and payMonth "10" give afterDiscount 89.0 and the
     * label "订阅：" plus formatPrice("89.0"). With a special price the label shows needPay, then the
     * original price styled by PriceSpan.
     */
    private fun updatePriceText() {
        val totalPrice = needPay!!.toFloat()
        val afterDiscount = totalPrice - payMonth!!.toFloat()
        if ("Y".equals(isSpecial, ignoreCase = true)) {
            // 有系列课特价
            val bottomTxt = "特价优惠：" + StringUtils.formatPrice(needPay) + " "
            val builder = SpannableString(bottomTxt + StringUtils.formatPrice(originalPrice))
            builder.setSpan(PriceSpan(this, com.dalronia.saleshelper.R.color.white, 13F), bottomTxt.length, builder.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<BorderTextView>(R.id.tv_intro_series_buy).text = builder
        } else {
            // 没有系列课特价
            val bottomTxt = "订阅：" + StringUtils.formatPrice(afterDiscount.toString())
            findViewById<BorderTextView>(R.id.tv_intro_series_buy).text = bottomTxt
        }
    }

    /**
     * Sends live-49 with TYPE "2" and the pending iscollection value.
     */
    private fun requestCollect() {
        val json = JSONObject()
        json.put(IntentKeys.USER_ID, getUserid())
        json.put(IntentKeys.TYPE, "2")
        json.put(IntentKeys.SERIES_ID, seriesId)
        json.put("iscollection", isCollected)
        request("live-49", collectRequestCode, json.toString())
    }

    /**
     * The spinner is stopped first, so it stops even when the parsed bean is null. In that case
     * only a toast is shown and the state view keeps its current state.
     */
    private fun bindSeriesData() {
        findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isRefreshing = false

        if (seriesIntro == null) {
            ToastUtils.show("数据出错")
            return
        }
        findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
        findViewById<RelativeLayout>(R.id.collect_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.share_layout).visibility = View.VISIBLE
        // roleType has to be set here because every visibility choice below depends on it.
        this.updateRole()

        ImageLoadHelper.load(seriesIntro?.backgroundpic, R.mipmap.zhibo_bg, findViewById<ImageView>(R.id.iv_intro_backgroud))
        findViewById<TextView>(R.id.tv_intro_title).text = seriesIntro?.title
        // Lesson label: opennum "3" with seriesnum "0" reads "更新  3讲", "3" with "10" reads "更新/总讲数
        // 3/10讲", and both "0" reads "暂无课程".
        val openNum = if (StringUtils.isEmpty(seriesIntro?.opennum)) "0" else seriesIntro?.opennum
        val seriesNum = if (StringUtils.isEmpty(seriesIntro?.seriesnum)) "0" else seriesIntro?.seriesnum
        if ("0" == openNum && "0" == seriesNum) {
            findViewById<TextView>(R.id.tv_intro_class).text = "暂无课程"
        } else if ("0" != openNum && "0" == seriesNum) {
            findViewById<TextView>(R.id.tv_intro_class).text = String.format("更新  %s讲", openNum)
        } else {
            findViewById<TextView>(R.id.tv_intro_class).text = String.format("更新/总讲数  %s/%s讲", openNum, seriesNum)
        }
        findViewById<TextView>(R.id.tv_intro_firedegree).text = seriesIntro?.firedegree
        // 主播头像相关
        ImageLoadHelper.load(seriesIntro?.headurl, R.drawable.user_card_head, findViewById<CircleImageView>(R.id.iv_intro_head_image))
        findViewById<TextView>(R.id.tv_intro_name).text = seriesIntro?.username
        // 粉丝相关
        val userfensi = if (StringUtils.isEmpty(seriesIntro?.userfensi)) "0" else seriesIntro?.userfensi
        val userrenqi = StringUtils.formatStudyCount(seriesIntro?.userrenqi)
        // Reads as the fan count, "粉丝 | ", then the formatStudyCount text with "次学习" replaced by
        // "人气".
        findViewById<TextView>(R.id.personRenqi).text = "$userfensi" + "粉丝" + " | " + userrenqi.replace("次学习", "人气")

        // 价格相关
        seriesType = seriesIntro?.seriestype
        // Blank prices and codes become "0" so later toFloat calls work. isSpecial and isBuy stay
        // raw and may be null.
        originalPrice = if (StringUtils.isEmpty(seriesIntro?.price)) "0" else seriesIntro?.price
        isSpecial = seriesIntro?.isspecial
        specialPrice = if (StringUtils.isEmpty(seriesIntro?.specialprice)) "0" else seriesIntro?.specialprice

        isBuy = seriesIntro?.isbuy
        needPay = if (StringUtils.isEmpty(seriesIntro?.needpay)) "0" else seriesIntro?.needpay
        payMonth = if (StringUtils.isEmpty(seriesIntro?.paymonth)) "0" else seriesIntro?.paymonth
        // Replaces any codeId from the intent with the server's value.
        codeId = seriesIntro?.codeid
        codePrice = if (StringUtils.isEmpty(seriesIntro?.codeprice)) "0" else seriesIntro?.codeprice
        codeType = if (StringUtils.isEmpty(seriesIntro?.codetype)) "0" else seriesIntro?.codetype
        discount = if (StringUtils.isEmpty(seriesIntro?.discount)) "0" else seriesIntro?.discount
        // A positive original price selects the paid layout. Zero or less selects the free layout,
        // with no price row and no discount entry.
        if (originalPrice!!.toFloat() > 0.0f) {
            findViewById<RelativeLayout>(R.id.rl_data_price).visibility = View.VISIBLE
            if ("Y".equals(isSpecial, ignoreCase = true)) {
                // 有特价
                findViewById<TextView>(R.id.tv_data_price_title).text = "特价优惠："
                findViewById<TextView>(R.id.tv_data_price).text = StringUtils.formatPrice(specialPrice)
                findViewById<TextView>(R.id.tv_data_price_original).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_data_price_original).text = StringUtils.formatPrice(originalPrice)
            } else {
                // 无特价
                findViewById<TextView>(R.id.tv_data_price_title).text = "价格："
                findViewById<TextView>(R.id.tv_data_price).text = StringUtils.formatPrice(originalPrice)
                findViewById<TextView>(R.id.tv_data_price_original).visibility = View.GONE
            }

            // The owner sees the discount entry instead of a buy button. A visitor sees the buy
            // button unless isBuy is "Y".
            if (roleType == 0) {
                // 作者身份
                findViewById<BorderTextView>(R.id.tv_intro_series_buy).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_intro_series_discount).visibility = View.VISIBLE
            } else {
                // 非作者身份
                findViewById<LinearLayout>(R.id.layout_intro_series_discount).visibility = View.GONE
                if ("Y" == isBuy) {
                    findViewById<BorderTextView>(R.id.tv_intro_series_buy).visibility = View.GONE
                } else {
                    findViewById<BorderTextView>(R.id.tv_intro_series_buy).visibility = View.VISIBLE
                }
            }
            // Called for both roles, so the label text is set even when the button is hidden.
            updatePriceText()
        } else {
            findViewById<RelativeLayout>(R.id.rl_data_price).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_intro_series_discount).visibility = View.GONE
            if (roleType == 1) {
                // Free series for visitors: type "1" offers "免费订阅" unless already bought, and type
                // "2" shows the password button only while needinputpassword is "Y". For other
                // types the button's visibility is left as it was.
                if ("1" == seriesType) {
                    if ("Y" == isBuy) {
                        findViewById<BorderTextView>(R.id.tv_intro_series_buy).visibility = View.GONE
                    } else {
                        findViewById<BorderTextView>(R.id.tv_intro_series_buy).visibility = View.VISIBLE
                        findViewById<BorderTextView>(R.id.tv_intro_series_buy).text = "免费订阅"
                        findViewById<BorderTextView>(R.id.tv_intro_series_buy).setContentColorResource(R.color.color_7361ed)
                    }
                } else if ("2" == seriesType) {
                    if ("Y" == seriesIntro?.needinputpassword) {
                        findViewById<BorderTextView>(R.id.tv_intro_series_buy).visibility = View.VISIBLE
                        findViewById<BorderTextView>(R.id.tv_intro_series_buy).setContentColorResource(R.color.color_7361ed)
                        findViewById<BorderTextView>(R.id.tv_intro_series_buy).text = "输入系列课密码进入直播"
                    }
                }
            } else {
                // 作者身份
                findViewById<LinearLayout>(R.id.layout_intro_series_edit).setBackgroundResource(R.drawable.selector_series_bottom_left2)
            }
        }

        // 加入人头相关
        val joinList = seriesIntro?.joinlist
        // Rebuilt on every load. The container is cleared, then one 24dp avatar with a 6dp right
        // margin and 2px padding is added per entry; at density 3 that is a 72 px square spaced 18
        // px apart.
        if (joinList != null && joinList.size > 0) {
            // 有人加入
            findViewById<LinearLayout>(R.id.ll_data_join_people).removeAllViews()
            val count = joinList.size
            var i = 0
            while (i < count) {
                val user = joinList[i]
                val headImg = ImageView(this)
                val lp = LinearLayout.LayoutParams(DensityUtils.dp2px(activity, 24F), DensityUtils.dp2px(activity, 24F))
                lp.rightMargin = DensityUtils.dp2px(activity, 6F)
                headImg.layoutParams = lp
                headImg.setPadding(2, 2, 2, 2)
                headImg.setBackgroundResource(R.drawable.heardbg2)
                ImageLoadHelper.loadWithSize(user.personpic, R.drawable.user_card_head, DensityUtils.dp2px(activity, 24F), DensityUtils.dp2px(activity, 24F), headImg)
                findViewById<LinearLayout>(R.id.ll_data_join_people).addView(headImg)
                i++
            }
            findViewById<TextView>(R.id.tv_data_join_no).visibility = View.GONE
        } else {
            // 没人加入
            findViewById<TextView>(R.id.tv_data_join_no).visibility = View.VISIBLE
        }

        // 评价相关
        var scorenum = if (StringUtils.isEmpty(seriesIntro?.scorenum)) "0" else seriesIntro?.scorenum
        // Ratings exist when scorenum is not "0", and the number and stars use score, shown as
        // "0.0" when empty. Otherwise the row is hidden and disabled so it cannot open the comment
        // screen.
        if ("0" != scorenum) {
            findViewById<RelativeLayout>(R.id.rl_data_score).visibility = View.VISIBLE
            findViewById<StarBarView>(R.id.star_data_score).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_data_score_number).setTextColor(ContextCompat.getColor(this, R.color.color_f9aa00))
            findViewById<TextView>(R.id.tv_data_scorenum).text = "($scorenum)"
            val score = seriesIntro?.score
            findViewById<TextView>(R.id.tv_data_score_number).text = if (StringUtils.isEmpty(score)) "0.0" else score
            findViewById<StarBarView>(R.id.star_data_score).setStarMark(((if (StringUtils.isEmpty(score)) "0.0" else score!!).toFloat()))
            findViewById<ImageView>(R.id.iv_data_evaluate_arrow).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_data_score).setEnabled(true)
        } else {
            findViewById<RelativeLayout>(R.id.rl_data_score).visibility = View.GONE
            findViewById<StarBarView>(R.id.star_data_score).visibility = View.GONE
            findViewById<TextView>(R.id.tv_data_score_number).setTextColor(ContextCompat.getColor(this, R.color.font_lightgray))
            findViewById<TextView>(R.id.tv_data_score_number).text = "暂无评价"
            findViewById<ImageView>(R.id.iv_data_evaluate_arrow).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_data_score).setEnabled(false)
        }

        // Owner: join row clickable, series tools and create entry shown, follow and collect
        // hidden. Visitor: join arrow only when someone has joined, row disabled, attention and
        // collection state taken from the server flags, and 95dp side margins on the title.
        if (roleType == 0) {
            findViewById<RelativeLayout>(R.id.rl_data_join).setEnabled(true)
            findViewById<ImageView>(R.id.iv_data_join_more).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_data_join_more).setImageResource(R.drawable.all_more)
            findViewById<LinearLayout>(R.id.layout_intro_series).visibility = View.VISIBLE
            findViewById<BorderTextView>(R.id.iv_intro_attention).visibility = View.GONE
            findViewById<LinearLayout>(R.id.tv_intro_create_layout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.collect_layout).visibility = View.GONE
        } else {
            if (joinList != null && joinList.size > 0) {
                findViewById<ImageView>(R.id.iv_data_join_more).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_data_join_more).visibility = View.GONE
            }
            findViewById<ImageView>(R.id.iv_data_join_more).setImageResource(R.mipmap.zhibo_pingjia_people_more)
            findViewById<RelativeLayout>(R.id.rl_data_join).setEnabled(false)
            findViewById<BorderTextView>(R.id.iv_intro_attention).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.tv_intro_create_layout).visibility = View.GONE
            roomAttention = seriesIntro?.roomattention
            updateAttentionButton()
            isCollected = seriesIntro?.iscollection
            if ("Y" == isCollected) {
                findViewById<ImageView>(R.id.collect_img).setImageResource(R.mipmap.zhibo_favourite)
            } else {
                findViewById<ImageView>(R.id.collect_img).setImageResource(R.mipmap.zhibo_unfavourite)
            }
            val params = findViewById<TextView>(R.id.title_tv).layoutParams as RelativeLayout.LayoutParams
            params.leftMargin = DensityUtils.dp2px(this, 95F)
            params.rightMargin = DensityUtils.dp2px(this, 95F)
        }

        if (shareHelper != null) {
            shareHelper!!.setShareData(seriesIntro?.title, seriesIntro?.intro, seriesIntro?.shareurl, seriesIntro?.listpic)
        }
        // Share content comes from the intro, and the "zb" channel gets the invite card URL.
        shareHelper?.setShareChannel("zb", seriesIntro?.invitecardurl)
        voiceUrl = seriesIntro?.voiceurl
        // A player listener is added on each load. When playback ends it restores the static voice
        // icon.
        audioPlayer = VoicePlayer.getInstance(this)
        audioPlayer?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (Player.STATE_ENDED == playbackState) {
                    findViewById<ImageView>(R.id.iv_zhibo_voice_intro).setImageResource(R.drawable.zhibo_yuyin4)
                }
            }
        })
        // With no voice URL the owner gets a record entry and visitors lose the row. With a URL
        // the owner gets a manage entry, and a visitor gets the play entry; while autoPlayVoice
        // holds, playback starts right after the permission check.
        if (StringUtils.isEmpty(voiceUrl)) {
            if (roleType == 0) {
                findViewById<LinearLayout>(R.id.ll_zhibo_voice_intro).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_zhibo_voice_intro).text = "录制语音介绍"
            } else {
                findViewById<LinearLayout>(R.id.ll_zhibo_voice_intro).visibility = View.GONE
            }
        } else {
            if (roleType == 0) {
                findViewById<TextView>(R.id.tv_zhibo_voice_intro).text = "管理语音介绍"
            } else {
                findViewById<TextView>(R.id.tv_zhibo_voice_intro).text = "　语音介绍　"
                if (autoPlayVoice) {
                    // 是否要播放
                    checkAudioPermission()
                }
            }
            findViewById<LinearLayout>(R.id.ll_zhibo_voice_intro).visibility = View.VISIBLE
        }

        // The three fragments share one argument bundle holding the bean, the series id, the
        // "series" type and trainBean. Their list order fixes tab indices 0, 1 and 2, and the app
        // bar listener is added only here, so it is registered once.
        if (firstLoad) {
            val fragmentList = ArrayList<Fragment>(3)
            val bundle = Bundle()
            bundle.putSerializable("info", seriesIntro)
            bundle.putString(IntentKeys.SERIES_ID, seriesId)
            bundle.putString("type", "series")
            bundle.putParcelable("trainbean", trainBean)
            detailFragment = SeriesDetailFragment().apply { arguments = bundle }
            listFragment = SeriesListFragment().apply { arguments = bundle }
            commentFragment = SeriesCommentFragment().apply { arguments = bundle }
            fragmentList.add(detailFragment!!)
            fragmentList.add(listFragment!!)
            fragmentList.add(commentFragment!!)
            val adapter = BasePager2Adapter(this)
            findViewById<ViewPager2>(R.id.viewpager)?.adapter = adapter
            adapter.setData(fragmentList)
            offsetListener = AppBarOffsetListener()
            findViewById<AppBarLayout>(R.id.appbarlayout).addOnOffsetChangedListener(offsetListener)
            firstLoad = false
        } else {
            // Reloads push the new bean into the existing fragments, and the comment fragment
            // starts again at page 0.
            detailFragment?.bindSeriesIntro(seriesIntro)
            listFragment?.updateSeriesList(seriesIntro)
            commentFragment?.loadSeriesPage(seriesIntro, 0)
        }

    }

    /**
     * Each call creates a new dialog stored in passwordDialog. Input is trimmed of leading and
     * trailing characters at or below space; empty input shows an error and keeps the dialog open,
     * otherwise live-25 checks it.
     */
    private fun showPasswordDialog() {
        passwordDialog = dialogHelper.showMimaDialog(this, "系列课密码", "", "请向直播分享人索要该系列课密码。")
        dialogHelper.setEditDialogListener(object : DialogManager.OnEditDialogListener {
            override fun onConfirm(dialog: Dialog, ed: EditText) {
                val password = ed.text.toString().trim { it <= ' ' }

                if (StringUtils.isEmpty(password)) showError("请输入系列课密码~")
                else checkPassword(password)
            }

            override fun onCancel(dialog: Dialog) {
                dialog.dismiss()
            }
        })
    }

    /**
     * Opens the discount sheet with the user id, TYPE "X", the series id and, under "detail", a
     * DiscountEvent snapshot of the current prices and code.
     */
    private fun showDiscountDialog() {
        val df = DiscountFragment()
        df.show(supportFragmentManager, "DISCOUNT")
        val bundle = Bundle()
        bundle.putString(IntentKeys.USER_ID, getUserid())
        bundle.putString(IntentKeys.TYPE, "X")
        bundle.putString(IntentKeys.SERIES_ID, seriesId)
        val event = DiscountEvent()
        event.originalPrice = originalPrice
        event.specialPrice = specialPrice
        event.payMonth = payMonth
        event.price = codePrice
        event.codeid = codeId
        event.type = codeType
        event.discount = discount
        bundle.putSerializable("detail", event)
        df.arguments = bundle
    }

    /**
     * Common wrapper for signed action posts. The wait dialog is closed on both outcomes,
     * non-empty success data goes to requestGetData under the given code, empty success data is
     * dropped, and failures go to requestFaile.
     */
    private fun request(request: String, requestCode: Int, json: String) {
        ServerApi.postSignedAction(request, activity, json, object : ResponseCallback {
            override fun onSuccess(data: String) {
                waitDlgDismiss()
                if (!StringUtils.isEmpty(data)) {
                    this@SeriesDetailActivity.requestGetData(requestCode, data)
                }
            }

            override fun onFailure(data: String) {
                waitDlgDismiss()
                requestFaile(requestCode, data)
            }
        })
    }

    /**
     * For the detail request the spinner is stopped and the state view is set to 0, leaving the
     * state set by initData. Every failure then toasts the returned text.
     */
    override fun requestFaile(requestCode: Int, data: String?) {
        if (requestCode == introRequestCode) {
            findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isRefreshing = false
            findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
        }
        ToastUtils.show(data!!)
    }

    /**
     * Switches the title between the series title and "系列课详情" depending on where the tab bar sits.
     * Pull-to-refresh is enabled only while the app bar is fully expanded.
     */
    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        private var listener: OffsetListener? = null

        fun setListener(listener: OffsetListener) {
            this.listener = listener
        }

        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            scrollOffset = Math.abs(verticalOffset) // 滑动总偏移量
            val array = IntArray(2)
            findViewById<LinearLayout>(R.id.tab_layout)?.getLocationOnScreen(array)
            val tabHeight = DensityUtils.dp2px(this@SeriesDetailActivity, 50F)
            val navHeight = DensityUtils.getStatusBarHeight(this@SeriesDetailActivity)
            val viewTop = array[1]

            // Example at density 3 with a 72 px status bar: tab height and threshold are 150 px
            // each. The series title therefore appears once the tab bar's screen top reaches 150 +
            // 72 + 150 = 372 px or less.
            if (viewTop - tabHeight - navHeight <= DensityUtils.dp2px(this@SeriesDetailActivity, 50F)) {
                // 到达顶部
                findViewById<TextView>(R.id.title_tv).text = seriesIntro?.title
            } else {
                findViewById<TextView>(R.id.title_tv).text = "系列课详情"
            }
            // abs() is never negative, so refresh is enabled only at offset 0, when the header is
            // fully expanded.
            findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout).isEnabled = (scrollOffset <= 0)
        }
    }

}
