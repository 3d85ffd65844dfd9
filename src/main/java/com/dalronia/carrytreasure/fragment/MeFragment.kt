/*
 * Runs the personal page: onCreateView inflates the layout, and initView sizes the header to the
 * status bar, registers with EventBus, builds the badge, grids, banner and listeners, then either
 * shows the logged-out look or starts loading. Loading is a chain. loadUserInfo posts liveVideo-08
 * into userInfo, then, on success or failure, calls loadHomeInfo, which posts livenew-96 into
 * homeInfo and renders with showVipState, updateServiceLists and showPopups; loadMessageCount runs
 * alongside and feeds the badge. userInfo and homeInfo are the shared state every renderer reads.
 * Most navigation taps set pendingRefresh so onResume reloads once on return. WeChat binding goes
 * from bindWxAccount through a confirm dialog to requestWxBind, with the unbinding flag choosing
 * whether an unbind is followed by a new bind.
 */
package com.dalronia.carrytreasure.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.MessageActivity
import com.dalronia.carrytreasure.activity.MyCollectionNewActivity
import com.dalronia.carrytreasure.activity.SettingActivity
import com.dalronia.carrytreasure.activity.UserInfoActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.version6.GrowthLevelActivity
import com.dalronia.carrytreasure.activity.version6.StudyRankActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.ListenerHistoryActivity
import com.dalronia.carrytreasure.activity.zhibo.MyCouponActivity
import com.dalronia.carrytreasure.adapter.MyServiceAdapter
import com.dalronia.carrytreasure.adapter.NormalServiceAdapter
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.PSNS01Info
import com.dalronia.carrytreasure.bean.ServiceItem
import com.dalronia.carrytreasure.bean.WXBean
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.carrytreasure.bean.version4p3.LiveNew96Info
import com.dalronia.carrytreasure.utils.view.DividerGridItemDecoration
import com.dalronia.carrytreasure.view.MyViewSwitcher
import com.dalronia.carrytreasure.view.bannerpager.BannerPager
import com.dalronia.carrytreasure.view.bannerpager.BannerViewData
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ApiConfig
import unnamed.AppLinkNavigator
import unnamed.AppUtils
import unnamed.BadgeFactory
import unnamed.BadgeView
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.DialogBuilder
import unnamed.DialogManager
import unnamed.DragTouchListener
import unnamed.ImageLoader
import unnamed.ItemClickListener
import unnamed.JsonParser
import unnamed.LoginHelper
import unnamed.Logger
import unnamed.MmkvHelper
import unnamed.NetworkUtils
import unnamed.DialogManager.OnDialogResultListener
import unnamed.PopupManager
import unnamed.RecyclerViewBinder
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

/**
 * Every view lookup goes through rootView with safe calls, so renderers called before the view
 * exists, or after it is gone, do nothing instead of failing.
 */
class MeFragment : Fragment(), View.OnClickListener {

    /**
     * Set in onCreateView; null before that, which turns every findViewById chain here into a
     * no-op.
     */
    private var rootView: View? = null
    /**
     * WeChat nickname shown on the bind item; filled from the profile reply or the bind reply, and
     * cleared whenever the item is rendered as unbound.
     */
    internal var nickname: String? = ""
    private var headUrl: String? = ""
    /**
     * Starts as a fresh instance so renderers that run before the first reply read an object, not
     * null; each liveVideo-08 reply replaces it whole.
     */
    private var userInfo: PSNS01Info? = PSNS01Info()
    /**
     * Same pattern for the livenew-96 reply; onBannerClick, showVipState, updateServiceLists and
     * showPopups all read whatever the last reply left here.
     */
    private var homeInfo: LiveNew96Info? = LiveNew96Info()
    /**
     * The larger four-column grid, and the only adapter given a click listener; the WeChat bind
     * item in it is also patched in place through updateWeChatBind.
     */
    internal var myServiceAdapter: MyServiceAdapter? = null
    private var toolServiceAdapter: MyServiceAdapter? = null
    private var normalServiceAdapter: NormalServiceAdapter? = null
    private var wxApi: IWXAPI? = null
    /**
     * Id of the other account that the server reports (hadbinduserid) as already holding this
     * WeChat; empty when there is none. The continue-binding path unbinds this id.
     */
    internal var bindUserId = ""

    /**
     * Badge attached to message_layout in initView; set to 0 whenever no user is logged in.
     */
    private var messageBadge: BadgeView? = null

    /**
     * Copied from homeInfo on each successful logged-in home reply.
     */
    private var ifPerfect: String? = "Y"

    /**
     * Starts the WeChat login tagged WX_BIND_TAG; the user data comes back as a RefreshEvent2 that
     * getWx turns into bindWxAccount.
     */
    private var wxLoginHelper: PopupManager? = null

    /** Starts a WeChat login from this page's activity (UnbindCallback, after freeing the other account); null once detached. */
    internal val loginHelper: LoginHelper? get() = activity?.let { LoginHelper(it) }

    /**
     * DialogManager instance taken in initView and used for the customer-service dialog.
     */
    private var popupManager: DialogManager? = null
    /**
     * Makes the growth-upgrade dialog appear at most once per fragment instance, however many
     * times showPopups runs.
     */
    private var promptShown = false
    /**
     * Set before opening most screens. onResume reloads only while it is true and clears it first;
     * the login/logout event clears it as well because that handler reloads on its own.
     */
    private var pendingRefresh = false

    /**
     * Copied from the profile reply and written to MMKV under "auditstatus".
     */
    private var auditStatus: String? = ""

    /**
     * Customer-service dialog; replaced with a newly built one on every tap.
     */
    private var kefuDialog: Dialog? = null
    /**
     * Builds the dialog from the server base URL plus a fixed page path and shows it at once;
     * popupManager must already be set by initView, or nothing is shown.
     */
    private fun onKefuClick(view: View) {
        if (kefuDialog != null) {
            kefuDialog = null
        }
        val serverUrl = ApiConfig.getBaseUrl() + "/iweb/kfPageNew?kf=10"
        //初始化客服dialog

        kefuDialog = popupManager?.showUploadAudioDialog(requireActivity(), serverUrl)

        //显示客服dialog
        kefuDialog?.show()
    }

    /**
     * True while a continue-binding unbind is in progress. requestWxBind reads it when it sends
     * the request. Every wx-01 or wx-02 reply clears it, and so does onResume.
     */
    private var unbinding = false

    /**
     * Tapping the VIP switcher: the fast-click guard drops repeated taps, the tap is logged, then
     * a logged-out user goes to the login transition and a logged-in one goes to the VIP page.
     */
    private fun onVipClick(view: View) {
        if (ClickUtils.isFastClick()) {
            return
        }
        ServerApi.logSimpleEvent(requireActivity(), "7-6-2-3")
        if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
            requireActivity().startActivity<TransitionActivity>()
        } else {
            // Returning from the VIP page reloads, so a purchase there shows up in the membership
            // state.
            pendingRefresh = true
            AppApplication.getApp().setUserPathKey("MeVipEntry", true)
            requireActivity().startActivity<VipActivity>()
        }
    }

    /**
     * Fades the top bar in as the page scrolls, using scrollY straight as the alpha in the lower
     * ranges.
     */
    private fun onScrollChanged(
        view: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // From 150 px on, the bar is fully opaque white, the grey divider is shown and the header
        // strip turns white.
        if (scrollY >= 150) {
            rootView?.findViewById<TextView>(R.id.line)?.visibility = View.VISIBLE
            rootView?.findViewById<TextView>(R.id.line)?.setBackgroundColor(Color.argb(255, 221, 221, 221))
            rootView?.findViewById<LinearLayout>(R.id.top_layout)?.setBackgroundColor(
                Color.argb(255, 255, 255, 255)
            )
            rootView?.findViewById<TextView>(R.id.background_header)?.setBackgroundColor(Color.parseColor("#ffffff"))
        } else if (scrollY in 30..149) {
            rootView?.findViewById<TextView>(R.id.line)?.visibility = View.VISIBLE
            rootView?.findViewById<TextView>(R.id.line)?.setBackgroundColor(
                Color.argb(
                    scrollY,
                    221,
                    221,
                    221
                )
            )
            rootView?.findViewById<LinearLayout>(R.id.top_layout)?.setBackgroundColor(
                Color.argb(
                    scrollY, 255, 255,
                    255
                )
            )
            rootView?.findViewById<TextView>(R.id.background_header)?.setBackgroundColor(Color.parseColor("#ffffff"))
        } else {
            rootView?.findViewById<TextView>(R.id.line)?.visibility = View.GONE
            rootView?.findViewById<LinearLayout>(R.id.top_layout)?.setBackgroundColor(
                Color.argb(
                    scrollY,
                    255, 255, 255
                )
            )
            rootView?.findViewById<TextView>(R.id.background_header)?.setBackgroundColor(Color.parseColor("#907efb"))
        }
    }
    
    /**
     * Maps the pager position back into homeInfo.bannerList. This relies on the pager data having
     * been built from that same list in the same order by loadHomeInfo.
     */
    private fun onBannerClick(index: Int, data: BannerViewData) {
        if (homeInfo?.bannerList == null || homeInfo?.bannerList?.size == 0) {
            return
        }
        val Advlist = homeInfo?.bannerList?.get(index)
        var hdUrl = Advlist?.desurl
        // Only the logged URL falls back to value when desurl is empty; the bean below still
        // carries desurl and value separately.
        if (StringUtils.isEmptyOrNull(Advlist?.desurl)) {
            hdUrl = Advlist?.value
        }
        ServerApi.logEvent(
            requireActivity(),
            "6-0-2-5",
            Advlist?.activeid,
            hdUrl
        )
        // Copies the banner fields into a Team02Bean, the shape that
        // AppLinkNavigator.handleBannerClick takes, together with the current user id.
        val bean = Team02Bean()
        bean.type = Advlist?.bannertype
        bean.sharevalue = Advlist?.sharevalue
        bean.desurl = Advlist?.desurl
        bean.isshare = Advlist?.isShare
        bean.inforid = Advlist?.inforid
        bean.needlogin = Advlist?.needlogin
        bean.value = Advlist?.value
        bean.advname = Advlist?.advname
        AppLinkNavigator.handleBannerClick(requireActivity(), AppCacheStore.getUserId(), bean, "", "", "", "")
    }

    /**
     * Sends most views to onClick, which holds the shared fast-click guard. The customer-service
     * icon and the VIP switcher get their own lambdas instead.
     */
    fun bindClickListeners() {
        rootView?.findViewById<LinearLayout>(R.id.top_head)?.setOnClickListener(this)
        rootView?.findViewById<CircleImageView>(R.id.headImg)?.setOnClickListener(this)
        rootView?.findViewById<LinearLayout>(R.id.unloginLayout)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.setting)?.setOnClickListener(this)
        rootView?.findViewById<ConstraintLayout>(R.id.myListenHistory)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.img_tongzhi)?.setOnClickListener(this)
        rootView?.findViewById<ConstraintLayout>(R.id.cl_week_study)?.setOnClickListener(this)
        rootView?.findViewById<ConstraintLayout>(R.id.cl_collect)?.setOnClickListener(this)
        rootView?.findViewById<ConstraintLayout>(R.id.cl_coupon)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_rank)?.setOnClickListener(this)
        rootView?.findViewById<TextView>(R.id.tv_rankStr)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_activity)?.setOnClickListener(this)
        // This handler does not pass through onClick, so it has no fast-click guard; onVipClick
        // below checks the guard itself.
        rootView?.findViewById<ImageView>(R.id.me_kf)?.setOnClickListener {
            onKefuClick(
                it
            )
        }
        rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.setOnClickListener {
            onVipClick(
                it
            )
        }
    }

    /**
     * Posts the user id, a new-version flag and the app version to liveVideo-08. The result drives
     * the head image, name, collect and study counts and the MMKV profile cache, then hands off to
     * loadHomeInfo.
     */
    fun loadUserInfo() {
        val obj = JSONObject()
        obj.put("userid", AppCacheStore.getUserId())
        obj.put("isNewVerson", "Y")
        obj.put("version", AppUtils.getVersion(requireActivity()))
        ServerApi.postSignedData(
            "liveVideo-08",
            requireActivity(),
            obj.toString(),
            object : ResponseCallback {
                override fun onSuccess(data: String) {
                    if (!StringUtils.isEmptyOrNull(data)) {
                        // userInfo is replaced before the status check, so after a non-"0" reply
                        // the later renderers read this reply's object.
                        userInfo = JsonParser.fromJson(data, PSNS01Info::class.java)
                        if ("0" == userInfo?.status) {
                            headUrl = userInfo?.headurl
                            ImageLoader.displayWithPlaceholder(
                                headUrl,
                                R.drawable.user_card_head,
                                rootView?.findViewById<CircleImageView>(R.id.headImg)
                            )
                            nickname = userInfo?.nickname
                            auditStatus = userInfo?.auditstatus
                            rootView?.findViewById<TextView>(R.id.me_collect)?.apply {
                                text = userInfo?.collectnum?.toString()
                            }

                            //计算用户名显示长度
                            val maxTitleWidth =
                                DensityUtil.screenHeight(requireActivity()) - DensityUtil.dpToPx(requireActivity(), 144F)
                            if (!StringUtils.isEmptyOrNull(userInfo?.username)) {
                                rootView?.findViewById<TextView>(R.id.username)?.maxWidth =
                                    maxTitleWidth
                                // The host must be a HomePageActivity for this cast to succeed.
                                // Its keyword filter marks flagged words with mgc tags, and any
                                // such tag replaces the whole name with a fixed violation label.
                                val mm =
                                    (requireActivity() as HomePageActivity).keyWordFilter(
                                        userInfo?.username
                                    )
                                if (mm?.contains("<mgc>") == true || mm?.contains(
                                        "</mgc>"
                                    ) == true
                                ) {
                                    rootView?.findViewById<TextView>(R.id.username)?.text =
                                        "违规昵称"
                                } else {
                                    rootView?.findViewById<TextView>(R.id.username)?.text =
                                        userInfo?.username
                                }
                            }
                            rootView?.findViewById<TextView>(R.id.me_listenHistory_num)?.text =
                                userInfo?.studynum
                            // Writes the profile fields into the MMKV store "GetDevice"; null
                            // values are passed through as they are.
                            val mmkv = MmkvHelper.getMmkv("GetDevice")
                            mmkv?.apply {
                                encode("compname", userInfo?.compname)
                                encode("headurl", headUrl)
                                encode("idcardcode", userInfo?.idcardcode)
                                encode("username", userInfo?.username)
                                encode("auditstatus", auditStatus)
                                encode("sex", userInfo?.sex)
                                encode("realname", userInfo?.realname)
                            }
                        }
                    }
                    // The home request follows every success reply, empty ones included, and the
                    // failure path does the same. This way updateServiceLists and showPopups run
                    // after userInfo has had its chance to update.
                    loadHomeInfo()
                }

                override fun onFailure(data: String) {
                    loadHomeInfo()
                }
            })
        // Started at once, without waiting for the profile reply; the badge is updated on its own.
        loadMessageCount()
    }

    /**
     * Posts the user id to livenew-96 and renders membership, rank, coupons, weekly study time and
     * banners from homeInfo. An empty reply or a failure changes nothing, so the page keeps its
     * last render.
     */
    fun loadHomeInfo() {
        val obj = JSONObject()
        obj.put("userid", AppCacheStore.getUserId())
        ServerApi.postSignedAction("livenew-96", requireActivity(), obj.toString(), object :
            ResponseCallback {
            override fun onSuccess(data: String) {
                if (StringUtils.isEmptyOrNull(data)) {
                    return
                }
                homeInfo = JsonParser.fromJson(data, LiveNew96Info::class.java)
                if ("0" == homeInfo?.status) {
                    // Membership code: "01" when classVip is "Y" or "T" or knowledgeVip is "Y"
                    // (case ignored), else "00". For example, classVip "t" with knowledgeVip "N"
                    // gives "01", and a null classVip counts as not a member.
                    var vipstate: String? = "00"
                    if (!StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                        vipstate = if (homeInfo?.classVip.equals("Y", true)) {
                            "01"
                        } else {
                            if(homeInfo?.classVip.equals("T", true)){
                                "01"
                            }else {
                                if (homeInfo?.knowledgeVip.equals("Y", true)) {
                                    "01"
                                } else {
                                    "00"
                                }
                            }
                        }
                    } else {
                        // With no user id, only the non-member look and the service lists are
                        // rendered; rank, coupons, study time, banners and popups are skipped.
                        showVipState("00")
                        updateServiceLists()
                        return;
                    }
                    // Runs before the rank and coupon views below are filled in. For a logged-in
                    // non-member, the rank and coupon values that showVipState resets are
                    // overwritten right after.
                    showVipState(vipstate)
                    ifPerfect = homeInfo?.ifPerfect


                    //晋升等级
                    rootView?.findViewById<TextView>(R.id.tv_rankStr)?.text = homeInfo?.rankStr
                    // Ranks "1" to "5" pick their badge; any other value, null included, falls
                    // back to the first-tier image.
                    val rankRes = when (homeInfo?.rank) {
                        "1" -> R.mipmap.wode_xinrui
                        "2" -> R.mipmap.wode_zishen
                        "3" -> R.mipmap.wode_jingying
                        "4" -> R.mipmap.wode_daka
                        "5" -> R.mipmap.wode_wangpai
                        else -> R.mipmap.wode_xinrui
                    }
                    rootView?.findViewById<ImageView>(R.id.iv_rank)?.setImageResource(rankRes)


                    //优惠券数量
                    rootView?.findViewById<TextView>(R.id.me_coupon)?.text =
                        homeInfo?.couponnum

                    // 优惠券显示小红点
                    val couponTime = homeInfo?.coupontime
                    // The red dot shows only while the server's coupon time is later than the
                    // stored one. Tapping the coupon entry stores the current time, which hides
                    // the dot until the server reports a newer coupon.
                    if (couponTime != null && couponTime > AppCacheStore.getCouponTime()) {
                        rootView?.findViewById<ImageView>(R.id.iv_coupon_alert)?.visibility =
                            View.VISIBLE
                    } else {
                        rootView?.findViewById<ImageView>(R.id.iv_coupon_alert)?.visibility =
                            View.GONE
                    }

                    //周学习时长
                    val weekStudy = "${homeInfo?.learnTime ?: "null"}分钟"
                    val ss = SpannableStringBuilder(weekStudy)
                    homeInfo?.learnTime?.let {
                        ss.setSpan(
                            AbsoluteSizeSpan((DensityUtil.dpToPx(requireActivity(), 21F))),
                            0,
                            it.length,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                        )
                    }
                    rootView?.findViewById<TextView>(R.id.me_week_study)?.text = ss

                    //banner
                    val advlistList = homeInfo?.bannerList
                    var big: BannerPager? = null
                    // An empty or missing banner list hides the pager. Otherwise each entry is
                    // mapped in order to a BannerViewData, which keeps positions aligned with
                    // bannerList for onBannerClick.
                    if (advlistList == null || advlistList.isEmpty()) {
                        big = rootView?.findViewById<BannerPager>(R.id.me_banner)
                        big?.visibility = View.GONE
                    } else {
                        big = rootView?.findViewById<BannerPager>(R.id.me_banner)
                        big?.visibility = View.VISIBLE
                        val dataS: MutableList<BannerViewData> = ArrayList()
                        advlistList.forEach {
                            val data = BannerViewData()
                            data.bannername = it.advname
                            data.bannerpic = it.picurl
                            data.desurl = it.desurl
                            data.bannercode = it.bannercode
                            data.bannertype = it.bannertype
                            data.inforid = it.inforid
                            data.title = it.title
                            data.titlepic = it.titlepic
                            data.bgcolor = it.bgcolor
                            dataS.add(data)
                        }
                        rootView?.findViewById<BannerPager>(R.id.me_banner)?.setDatas(dataS, 2)
                    }
                    // The service lists and popups are refreshed only on a "0" status for a
                    // logged-in user.
                    updateServiceLists()
                    showPopups()
                } else {
                    // A non-"0" status falls back to the non-member look and leaves the other
                    // views as they were.
                    showVipState("00")
                }
            }

            override fun onFailure(data: String) {}
        })
    }

    /**
     * Logged out, the badge is cleared without a request. Otherwise it posts to qar-37 and shows
     * the returned "num".
     */
    fun loadMessageCount() {
        if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
            messageBadge?.setBadgeCount(0)
            return
        }
        val params = JSONObject()
        params.put("userid", AppCacheStore.getUserId())
        ServerApi.postSignedCommand("qar-37", requireActivity(), params.toString(),
            object : ResponseCallback {
                override fun onSuccess(data: String) {
                    // The count defaults to "0" when a "0" reply has no "num". Bad JSON is logged
                    // and swallowed, so the badge keeps its previous value.
                    var count = "0"
                    try {
                        if (!StringUtils.isEmptyOrNull(data)) {
                            val obj = JSONObject(data)
                            val status = obj.getString("status")
                            if ("0" == status) {
                                if (obj.has("num")) {
                                    count = obj.getString("num")
                                }
                                setMessageCount(count)
                            }
                        }
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }
                }

                override fun onFailure(data: String) {}
            })
    }

    /**
     * 设置消息个数
     *
     * @param count String
     */
    fun setMessageCount(count: String) {
        val countStr = Integer.parseInt(count)
        messageBadge?.setBadgeCount(countStr)
    }

    /**
     * Rebuilds all three service lists from scratch on every call, from the current userInfo and
     * homeInfo, and hands them to the adapters. initView calls it with the initial objects, and
     * loadHomeInfo calls it after each reply.
     */
    fun updateServiceLists() {
        val userid = AppCacheStore.getUserId()
        // Same membership rule as in loadHomeInfo, but with no login check here.
        val vipstate: String? = if (homeInfo?.classVip.equals("Y", true)) {
            "01"
        } else {
            if(homeInfo?.classVip.equals("T", true)){
                "01"
            }else {
                if (homeInfo?.knowledgeVip.equals("Y", true)) {
                    "01"
                } else {
                    "00"
                }
            }
        }

        // 微信绑定
        var headres = 0
        var title: String? = ""
        if (!StringUtils.isEmptyOrNull(userid)) {
            if ("Y" == userInfo?.isbind) {
                headres = R.mipmap.wode_ybdwx
                title = "已绑定"
            } else {
                headres = R.mipmap.wode_bdwx
                title = "未绑定"
                nickname = ""
            }
        } else {
            headres = R.mipmap.wode_bdwx
            title = "未绑定"
            nickname = ""
        }
        // Purchased courses, orders and downloads; one more item is inserted at index 1 below, so
        // it sits second in the list.
        val meServerInfos = mutableListOf(
            ServiceItem("buy", "已购课程", R.mipmap.me_course),
            ServiceItem("order", "我的订单", R.mipmap.me_order),
            ServiceItem("download", "我的下载", R.mipmap.me_download)
        )
        // Mall (with its points URL), tools and cooperation; the lecturer item may be inserted at
        // index 2, between tools and cooperation.
        val meServerInfos_tool = mutableListOf(
            ServiceItem("shop", "商城", R.mipmap.wode_jfsc, pointsUrl = homeInfo?.mypointsurlNew),
            ServiceItem("tool", "展业工具", R.mipmap.wode_tool),
            ServiceItem("cooperate", "商务合作", R.mipmap.wode_qyzq)
        )

        // Ten items at this point, from wallet to growth. The later inserts use fixed index 9 and
        // size minus 2, so changing this order moves those items.
        val meServerInfos2 = mutableListOf(
            ServiceItem("wallet", "钱包", R.mipmap.wode_qianbao),
            ServiceItem(
                "ware",
                "我的课件",
                R.mipmap.me_kejian,
                pointsUrl = userInfo?.coursewareurl
            ),
            ServiceItem(
                "invite",
                homeInfo?.invitetext,
                R.mipmap.wode_yqyl,
                shareUrl = homeInfo?.shareweburl,
                tagUrl = homeInfo?.invitetag,
                iconUrl = homeInfo?.inviteicon
            ),
            ServiceItem("wx", title, headres, nickname = nickname),
            ServiceItem("attention", "关注", R.mipmap.wode_guanzhu),
            ServiceItem("fans", "粉丝", R.mipmap.wode_fans),
            ServiceItem("code", "激活码", R.mipmap.wode_jihuoma, vipGrade = vipstate, vipTime = homeInfo?.viptime),
            ServiceItem("mainhome", "个人主页", R.mipmap.wode_community),
            ServiceItem("feedback", "意见反馈", R.mipmap.wode_yjfk),
            ServiceItem("grow", "成长值", R.mipmap.wode_growth)
        )
        // 登录且开启会员礼品卡时展示礼品卡入口，否则展示邀请入口
        if (!StringUtils.isEmptyOrNull(userid) && userInfo?.showVipDistribution as Boolean) {
            meServerInfos.add(1, ServiceItem("vipcard", "会员礼品卡", R.mipmap.me_vipcard, showAlert = userInfo?.showVipDistributionRed as Boolean, vipDistributionImg = userInfo?.vipDistributionImg))
        } else {
            meServerInfos.add(1, ServiceItem("invite", homeInfo?.invitetext, R.mipmap.wode_yqyl, shareUrl = homeInfo?.shareweburl, tagUrl = homeInfo?.invitetag, iconUrl = homeInfo?.inviteicon))
        }
        // The lecturer card goes in at index 9 of the ten-item list, between feedback and growth,
        // making eleven items.
        if (!AppCacheStore.isLecturerEntryHidden(requireActivity())) {
            meServerInfos_tool.add(
                2,
                ServiceItem("maincourse", "我讲的课", R.mipmap.wode_wjdk)
            )
            meServerInfos2.add(9, ServiceItem("maincard", "个人名片", R.mipmap.wode_cards))
        }

        // The plan item goes two slots from the end. With the card present (11 items) it lands at
        // index 9, after feedback; without it (10 items) it lands at index 8, before feedback. The
        // floating activity image is shown only in this case.
        if (!StringUtils.isEmptyOrNull(userid) && !StringUtils.isEmptyOrNull(userInfo?.distributionurl)) {
            rootView?.findViewById<ImageView>(R.id.iv_activity)?.visibility = View.VISIBLE
            ImageLoader.display(userInfo?.distributionimg, rootView?.findViewById<ImageView>(R.id.iv_activity))
            meServerInfos2.add(
                meServerInfos2.size - 2,
                ServiceItem("mainplan", "引荐计划", R.mipmap.wode_vipplan, planUrl = userInfo?.distributionurl)
            )
        } else {
            rootView?.findViewById<ImageView>(R.id.iv_activity)?.visibility = View.GONE
        }
        // The protocol entry, when present, is appended after growth, and the team entry is always
        // appended last.
        if ("Y" == userInfo?.ifShowLecturerAgree) {
            meServerInfos2.add(ServiceItem("mainprotocol", "我的协议", R.mipmap.wode_agreement, planUrl = userInfo?.lecturerAgreeUrl))
        }

        meServerInfos2.add(ServiceItem("team", "团队", R.mipmap.wode_team))

        normalServiceAdapter?.setData(meServerInfos)
        toolServiceAdapter?.setData(meServerInfos_tool)
        myServiceAdapter?.setData(meServerInfos2)
    }

    /**
     * Shows at most one dialog per call; the first condition that holds, in the order listed,
     * wins. It runs after every successful logged-in home load, so a qualifying field that stays
     * set brings the same dialog back on each reload.
     */
    fun showPopups() {
        val popupManager = DialogManager.getInstance()
        when {
            // showCompleteInfoPopup must be non-null for this cast, or it throws before any other
            // branch is tried.
            userInfo?.showCompleteInfoPopup as Boolean -> {
                popupManager.showCompleteInfoDialog(requireActivity())
            }
            !StringUtils.isEmptyOrNull(userInfo?.newregisterimg) -> {
                popupManager.showGuideDialog(requireActivity(), userInfo?.newregisterimg, userInfo?.newregisterurl)
            }
            !StringUtils.isEmptyOrNull(userInfo?.vipcouponimgurl) -> {
                popupManager.showMeVipTipDialog(requireActivity(), userInfo?.vipcouponimgurl, "vipcoupon", "")
            }
            !StringUtils.isEmptyOrNull(userInfo?.testTopVipRenewImg) -> {
                popupManager.showExpTopVipGiftDialog(
                    requireActivity(),
                    userInfo?.testTopVipRenewImg,
                    object : OnDialogResultListener {
                        // Both buttons only dismiss the dialog, and the dismiss listener does
                        // nothing.
                        override fun onCancel(dialog: Dialog) {
                            dialog.dismiss()
                        }
                        override fun onConfirm(dialog: Dialog, i: String?) {
                            dialog.dismiss()
                        }
                    },
                    object: DialogInterface.OnDismissListener{
                        override fun onDismiss(dialog: DialogInterface?) {
                        }
                    })
            }
            !StringUtils.isEmptyOrNull(userInfo?.listenRewardImg) -> {
                popupManager.showMeVipTipDialog(
                    requireActivity(),
                    userInfo?.listenRewardImg,
                    "vipcoupon_ten",
                    ""
                )
            }
            !StringUtils.isEmptyOrNull(userInfo?.handbookgifturl) -> {
                popupManager.showHandbookSimpleDialog(requireActivity(), userInfo?.handbookgifturl)
            }
            else -> {
                // The growth-upgrade dialog shows only when no other popup qualified, ifprompt is
                // 0 and it has not already been shown by this instance.
                if (homeInfo?.ifprompt == 0 && !promptShown) {
                    promptShown = true
                    popupManager.showGrowthUpgradeDialog(requireActivity(), homeInfo?.rank)
                }
            }
        }
    }

    /**
     * Posts the given user id to wx-02. A "0" reply is taken to mean that account's WeChat binding
     * was removed; any other status, an empty reply or bad JSON leaves everything as it was.
     */
    private fun requestWxBind(userId: String) {
        val unbind = JSONObject()
        unbind.put("userid", userId)
        val serverName = "wx-02"
        // Reads the mode when the request is sent, because the reply clears unbinding before
        // acting on it.
        val retryBind = unbinding
        ServerApi.postSignedData(serverName, requireActivity(), unbind.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                unbinding = false
                try {
                    if (StringUtils.isEmptyOrNull(data) || "0" != JSONObject(data).getString("status")) {
                        return
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return
                }
                // Continue-binding case: the other account is now free, so WeChat login starts
                // again, and its result reaches bindWxAccount through getWx.
                if (retryBind) {
                    wxLoginHelper?.startWxLogin(ApiConfig.WX_BIND_TAG)
                } else {
                    // Unbinding the current account: local state is marked unbound and the grid
                    // item is updated in place, with no reload.
                    userInfo?.isbind = "N"
                    nickname = ""
                    myServiceAdapter?.updateWeChatBind("N", nickname)
                }
            }

            override fun onFailure(data: String) {
                unbinding = false
            }
        })
    }

    /**
     * Puts the page in the logged-out look. loadHomeInfo is started asynchronously with an empty
     * user id, while the view resets below run at once.
     */
    private fun resetBindState() {
        userInfo?.isbind = "N"
        homeInfo?.ifTopVip = "N"
        homeInfo?.viptext = "每月上新好课免费听 尊享3大特权"
        loadHomeInfo()
        rootView?.findViewById<CircleImageView>(R.id.headImg)?.setImageResource(R.mipmap.wode_unlogin_head)
        rootView?.findViewById<LinearLayout>(R.id.unloginLayout)?.visibility = View.VISIBLE
        rootView?.findViewById<LinearLayout>(R.id.loginLayout)?.visibility = View.GONE
        rootView?.findViewById<TextView>(R.id.username)?.text = ""
        rootView?.findViewById<TextView>(R.id.me_listenHistory_num)?.text = "0"
        // The span over character 0 to 1 enlarges the single "0", matching the format loadHomeInfo
        // uses for real values.
        val ss = SpannableStringBuilder("0分钟")
        ss.setSpan(
            AbsoluteSizeSpan((DensityUtil.dpToPx(requireActivity(), 21F))),
            0,
            1,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        rootView?.findViewById<TextView>(R.id.me_week_study)?.text = ss
        rootView?.findViewById<TextView>(R.id.me_collect)?.text = "0"
        messageBadge?.setBadgeCount(0)
        rootView?.findViewById<ImageView>(R.id.iv_activity)?.visibility = View.GONE
    }

    /**
     * Clears all VIP decorations, then applies one of three branches. ifTopVip "Y" comes first
     * whatever vipstate is, then vipstate "01", then the non-member look. Each branch sets the
     * switcher's pair of texts and restarts its timer.
     */
    private fun showVipState(vipstate: String?) {
        rootView?.findViewById<ImageView>(R.id.head_topvip)?.visibility = View.GONE
        rootView?.findViewById<ImageView>(R.id.head_vip)?.visibility = View.GONE
        rootView?.findViewById<ImageView>(R.id.iv_vip)?.visibility = View.INVISIBLE
        rootView?.findViewById<ConstraintLayout>(R.id.cl_vip)?.setBackgroundResource(R.mipmap.wode_topvip_bg)
        if ("Y" == homeInfo?.ifTopVip) {
            rootView?.findViewById<ImageView>(R.id.head_topvip)?.visibility = View.VISIBLE
            rootView?.findViewById<CircleImageView>(R.id.headImg)?.setBorderColor(resources.getColor(R.color.color_FFEFDC))
            // Top-VIP texts: a trial asks to renew, an expiring one warns of expiry, and otherwise
            // the texts invite the user to view the benefits.
            if ("Y" == homeInfo?.ifTestTopVip) {
                rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.setData(
                    mutableListOf(
                        "权益升级啦!",
                        "立即续费"
                    )
                )
                rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.startTimer()
            } else {
                if ("Y" == homeInfo?.willexpire) {
                    rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.setData(
                        mutableListOf(
                            "即将过期!",
                            "立即续费"
                        )
                    )
                    rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.startTimer()
                } else {
                    rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.setData(
                        mutableListOf(
                            "权益升级啦!",
                            "立即查看"
                        )
                    )
                    rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.startTimer()
                }
            }
        } else if ("01" == vipstate) {
            rootView?.findViewById<ConstraintLayout>(R.id.cl_vip)?.setBackgroundResource(R.mipmap.wode_vip_bg)
            rootView?.findViewById<ImageView>(R.id.head_vip)?.visibility = View.VISIBLE
            rootView?.findViewById<ImageView>(R.id.iv_vip)?.visibility = View.VISIBLE

            rootView?.findViewById<CircleImageView>(R.id.headImg)?.setBorderColor(resources.getColor(R.color.color_FFEFDC))

            // Regular members are offered a trial when the server allows it, and an upgrade
            // otherwise.
            if ("Y".equals(userInfo?.ifCanTestTopVip)) {
                rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.setData(
                    mutableListOf(
                        "权益升级啦!",
                        "立即体验"
                    )
                )
                rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.startTimer()
            } else {
                //升级Vip
                rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.setData(
                    mutableListOf(
                        "权益升级啦!",
                        "立即升级"
                    )
                )
                rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.startTimer()
            }
        } else {
            //没有vip
            rootView?.findViewById<CircleImageView>(R.id.headImg)?.setBorderColor(resources.getColor(R.color.color_f5f5f5))

            // Resets the rank badge and title, and below them the coupon count and dot. This holds
            // when logged out or on a non-"0" status; a logged-in non-member has these values
            // rewritten by loadHomeInfo right after this call.
            rootView?.findViewById<ImageView>(R.id.iv_rank)?.setImageResource(R.mipmap.wode_xinrui)
            rootView?.findViewById<TextView>(R.id.tv_rankStr)?.text = ""
            //升级会员
            if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.setData(
                    mutableListOf(
                        "权益升级啦!",
                        "立即登录"
                    )
                )
                rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.startTimer()
            } else {
                rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.setData(
                    mutableListOf(
                        "权益升级啦!",
                        "立即开通"
                    )
                )
                rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.startTimer()
            }
            rootView?.findViewById<TextView>(R.id.me_coupon)?.text = "0"
            rootView?.findViewById<ImageView>(R.id.iv_coupon_alert)?.visibility = View.GONE
        }
        // Falls back to the default benefit text when viptext is empty; resetBindState writes that
        // same text into homeInfo.
        var des: String? =
            if (StringUtils.isEmptyOrNull(homeInfo?.viptext)) "每月上新好课免费听 尊享3大特权" else homeInfo?.viptext
        rootView?.findViewById<TextView>(R.id.tv_vip_desc)?.text = des
        // Measures the switcher unconstrained to get its natural width, then adds 38 dp; for
        // example, 200 px plus 114 px (38 dp at density 3) gives 314 px. That width and the text
        // go to ViewUtils.getFitTextSize, and the returned size is applied to the description.
        rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val tempWidth = rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.measuredWidth
            ?.plus(DensityUtil.dpToPx(requireActivity(), 38f))
        if (tempWidth != null) {
            rootView?.findViewById<TextView>(R.id.tv_vip_desc)?.setTextSize(
                ViewUtils.getFitTextSize(requireActivity(), rootView?.findViewById<TextView>(R.id.tv_vip_desc), des, tempWidth)
            )
        }
    }

    /**
     * The positive label is also the mode switch, because onUnbindConfirm branches on its text. It
     * is used with "解除绑定" to unbind this account and "继续绑定" to take over the WeChat.
     */
    private fun showConfirmDialog(
        title: String,
        message: String,
        negative: String,
        positive: String
    ) {
        val builder = DialogBuilder(requireActivity())
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(positive) { dialog: DialogInterface, id: Int ->
            onUnbindConfirm(
                positive,
                dialog,
                id
            )
        }
            .setNegativeButton(negative) { dialog: DialogInterface, id: Int ->
                onDialogCancel(dialog, id)
            }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * "解除绑定" unbinds the current user. Any other label sets unbinding and unbinds bindUserId, so
     * the reply then starts a new WeChat login.
     */
    private fun onUnbindConfirm(positive: String, dialog: DialogInterface, id: Int) {
        if ("解除绑定" == positive) {
            requestWxBind(AppCacheStore.getUserId());
        } else {
            unbinding = true
            requestWxBind(bindUserId)
        }
        dialog.cancel()
    }

    private fun onDialogCancel(dialog: DialogInterface, id: Int) {
        dialog.cancel()
    }

    /**
     * Needs an openid and returns at once without one. The other WeChat fields are added only when
     * non-empty, and the user id and device code are always sent to wx-01.
     */
    fun bindWxAccount(bean: WXBean?) {
        val objs = JSONObject()
        if (StringUtils.isEmptyOrNull(bean?.openid)) {
            return
        }
        if (!StringUtils.isEmptyOrNull(bean?.openid)) {
            objs.put("openid", bean?.openid)
        }
        if (!StringUtils.isEmptyOrNull(bean?.unionid)) {
            objs.put("unionid", bean?.unionid)
        }
        if (!StringUtils.isEmptyOrNull(bean?.nickname)) {
            objs.put("nickname", bean?.nickname)
        }
        if (!StringUtils.isEmptyOrNull(bean?.sex)) {
            objs.put("sex", bean?.sex)
        }
        if (!StringUtils.isEmptyOrNull(bean?.headimgurl)) {
            objs.put("headimgurl", bean?.headimgurl)
        }
        objs.put("userid", AppCacheStore.getUserId())
        objs.put("equipcode", AppUtils.getDeviceCode(requireActivity()))
        ServerApi.postSignedData("wx-01", requireActivity(), objs.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                // Cleared on any reply, so a finished continue-binding attempt does not carry over
                // to later unbinds.
                unbinding = false
                try {
                    if (!StringUtils.isEmptyOrNull(data)) {
                        val objs = JSONObject(data)
                        val status = objs.getString("status")
                        if ("0" == status) {
                            // A non-empty hadbinduserid means the WeChat already belongs to
                            // another account, so the user is asked whether to take it over
                            // instead of finishing the bind.
                            if (objs.has("hadbinduserid")) {
                                bindUserId = objs.getString("hadbinduserid")
                            } else {
                                bindUserId = ""
                            }
                            if (!StringUtils.isEmptyOrNull(bindUserId)) {
                                showConfirmDialog(
                                    "",
                                    "此微信号已绑定其它账号\n继续绑定会解除原账号绑定关系",
                                    "取消",
                                    "继续绑定"
                                )
                            } else {
                                // Bound: the nickname comes from the reply and must be present, or
                                // the JSONException is caught and no toast or update happens.
                                nickname = objs.getString("nickname")
                                myServiceAdapter?.updateWeChatBind("Y", nickname)
                                ToastUtils.showShort("已成功绑定微信")
                            }
                        } else if ("1" == status) {
                            // Status "1" shows the server message, or a generic failure when it is
                            // empty; other statuses are silent. A reply without "msg" throws and
                            // is caught with no toast.
                            if (!StringUtils.isEmptyOrNull(objs.getString("msg"))) {
                                ToastUtils.showShort(objs.getString("msg"))
                            } else {
                                ToastUtils.showShort("绑定失败")
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(data: String) {
                unbinding = false
                ToastUtils.showShort("网络连接超时")
            }
        })
    }

    // 接收微信用户信息事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getWx(event: RefreshEvent2) {
        if (event.action() == "getWxUserInfo" && ApiConfig.WX_BIND_TAG == event.tag()) {
            val wxbean = JsonParser.fromJson(event.data(), WXBean::class.java)
            bindWxAccount(wxbean)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent) {
        if ("loginorout" == localRefreshEvent.getWhich()) {
            pendingRefresh = false
            if (!StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                rootView?.findViewById<LinearLayout>(R.id.loginLayout)?.visibility = View.VISIBLE
                rootView?.findViewById<LinearLayout>(R.id.unloginLayout)?.visibility = View.GONE
                if (NetworkUtils.isConnected(requireActivity())) loadUserInfo()
            } else {
                resetBindState()
            }
        }

    }

    /**
     * Must run once per view creation, after rootView is set. It registers this fragment with
     * EventBus (paired with the unregister in onDestroy), wires every grid, badge and listener,
     * and then starts the first load.
     */
    fun initView() {
        // The status bar height sets the header strip's height and the top bar's padding, so the
        // content starts below the status bar.
        val statusBarHeight = ImmersionBar.getStatusBarHeight(requireActivity())
        val layoutParms = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight
        )
        rootView?.findViewById<TextView>(R.id.background_header)?.layoutParams = layoutParms
        rootView?.findViewById<LinearLayout>(R.id.top_layout)
            ?.setPadding(0, statusBarHeight, 0, 0)
        val headBgParams =
            rootView?.findViewById<RelativeLayout>(R.id.wode_head_bg)?.layoutParams as LinearLayout.LayoutParams
        // For example, 2000 px times 0.48 gives 960, plus a 72 px status bar gives a 1032 px head
        // background.
        headBgParams.height =
            ((DensityUtil.screenHeight(requireActivity())) * 0.48).toInt() + statusBarHeight
        val topHeadParams =
            rootView?.findViewById<LinearLayout>(R.id.top_head)?.layoutParams as RelativeLayout.LayoutParams
        // The head block sits 50 dp below the status bar.
        topHeadParams.topMargin =
            DensityUtil.dpToPx(requireActivity(), 50F) + statusBarHeight
        EventBus.getDefault().register(this)
        val ss = SpannableStringBuilder("0分钟")
        val size = DensityUtil.dpToPx(requireActivity(), 21F)
        ss.setSpan(
            AbsoluteSizeSpan(size),
            0,
            1,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        rootView?.findViewById<TextView>(R.id.me_week_study)?.text = ss

        // Must exist before any bind tap, because the grid listener and requestWxBind start WeChat
        // login through it.
        wxLoginHelper = PopupManager(requireActivity())

        popupManager = DialogManager.getInstance()
        // Logged-out texts shown until showVipState replaces them.
        rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.setData(
            mutableListOf(
                "权益升级啦!",
                "立即登录"
            )
        )
        rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.startTimer()

        val badgeFactory = BadgeFactory(requireActivity())
        messageBadge = badgeFactory.createBadge(rootView?.findViewById<RelativeLayout>(R.id.message_layout))
        messageBadge?.apply {
            setBadgeTextSize(9f, true)
            setHideOnNull(false)
            setBadgePadding(2f, true)
            setBadgeGravity(Gravity.END or Gravity.TOP)
            setBadgeMargin(6f, 10f, true)
        }
        // Reacts only to the two bind titles. "未绑定" starts WeChat login, and "已绑定" offers to
        // unbind through showConfirmDialog; every other item is left to the adapter.
        myServiceAdapter = MyServiceAdapter(requireActivity(), object : ItemClickListener {
            override fun onItemClick(pos: Int, data: Any, view: View) {
                val serverItem = data as ServiceItem
                if ("未绑定" == serverItem.title) {//未绑定
                    wxLoginHelper?.startWxLogin(ApiConfig.WX_BIND_TAG)
                } else if ("已绑定" == serverItem.title) {//已绑定
                    showConfirmDialog(
                        "",
                        "已绑定微信号：$nickname",
                        "取消",
                        "解除绑定"
                    )
                }
            }
        })
        // Keeps these grids from taking focus inside the scroll view; the same is done for the
        // other two grids below.
        rootView?.findViewById<RecyclerView>(R.id.recyclerView_myService)?.isFocusable = false
        rootView?.findViewById<RecyclerView>(R.id.recyclerView_myService)?.clearFocus()
        // Main grid in four columns, normal grid in two with a divider decoration, and tool grid
        // in four with no click listener.
        RecyclerViewBinder.setupGrid(requireActivity(), rootView?.findViewById<RecyclerView>(R.id.recyclerView_myService),
            myServiceAdapter, 4
        )

        rootView?.findViewById<RecyclerView>(R.id.recyclerView_normalService)?.isFocusable = false
        rootView?.findViewById<RecyclerView>(R.id.recyclerView_normalService)?.clearFocus()
        normalServiceAdapter = NormalServiceAdapter(requireActivity())
        rootView?.findViewById<RecyclerView>(R.id.recyclerView_normalService)?.addItemDecoration(
            DividerGridItemDecoration(
                requireActivity(),
                1,
                R.color.color_f0f0f0
            )
        )
        RecyclerViewBinder.setupGrid(requireActivity(), rootView?.findViewById<RecyclerView>(R.id.recyclerView_normalService),
            normalServiceAdapter, 2
        )

        rootView?.findViewById<RecyclerView>(R.id.recyclerView_normalService2)?.isFocusable = false
        rootView?.findViewById<RecyclerView>(R.id.recyclerView_normalService2)?.clearFocus()
        toolServiceAdapter = MyServiceAdapter(requireActivity(), null)
        RecyclerViewBinder.setupGrid(requireActivity(), rootView?.findViewById<RecyclerView>(R.id.recyclerView_normalService2),
            toolServiceAdapter, 4
        )

        wxApi = WXAPIFactory.createWXAPI(requireActivity(), ApiConfig.WX_APP_ID, false);
        // Sends scroll changes to onScrollChanged to drive the top-bar fade.
        rootView?.findViewById<NestedScrollView>(R.id.scrollview)
            ?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY)
            })

        // Banner width is DensityUtil.screenHeight minus 24 dp, and its height is 22% of that; for
        // example, 1008 px wide gives 221 px tall, with a 15 dp top margin.
        val params = LinearLayout.LayoutParams(-1, -1)
        val width = DensityUtil.screenHeight(requireActivity()) - DensityUtil.dpToPx(requireActivity(), 24F)
        val height = (width * 0.22).toInt()
        params.height = height
        params.topMargin = DensityUtil.dpToPx(requireActivity(), 15F)
        rootView?.findViewById<BannerPager>(R.id.me_banner)?.layoutParams = params
        rootView?.findViewById<BannerPager>(R.id.me_banner)?.setSize(width, height)
        rootView?.findViewById<BannerPager>(R.id.me_banner)
            ?.setOnBannerListener { position, data ->
                onBannerClick(position, data)
            }

        // Renders default lists from the initial objects right away, so the grids are filled
        // before any reply arrives.
        updateServiceLists()
        bindClickListeners()

        // Logged out goes straight to the reset look. Logged in shows the logged-in layout and
        // loads when connected, or shows a network toast otherwise.
        if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
            resetBindState()
        } else {
            rootView?.findViewById<LinearLayout>(R.id.loginLayout)?.visibility = View.VISIBLE
            rootView?.findViewById<LinearLayout>(R.id.unloginLayout)?.visibility = View.GONE
            if (NetworkUtils.isConnected(requireActivity())) loadUserInfo() else ToastUtils.showShort(
                "请检查网络"
            )
        }

        val parentWidth = rootView?.findViewById<FrameLayout>(R.id.parent_layout)
        val images = rootView?.findViewById<ImageView>(R.id.iv_activity)
        val statusBarHeight_ = 10
        val scale = resources.displayMetrics.density
        // Converts 10 dp to pixels with +0.5 rounding; at density 3 that is 30.5, truncated to 30.
        val heightPixels = (statusBarHeight_ * scale + 0.5f).toInt() //10dp转像素值

        // Makes the floating activity image draggable inside parent_layout, passing it the 10 dp
        // pixel value.
        val touchListener = DragTouchListener(
            requireActivity(),
            parentWidth,
            images,
            heightPixels
        )
        rootView?.findViewById<ImageView>(R.id.iv_activity)?.setOnTouchListener(touchListener);
    }

    /**
     * One fast-click guard covers every id. Most targets set pendingRefresh before opening their
     * screen, so the page reloads when the user comes back.
     */
    override fun onClick(v: View) {
        val vid = v.id
        if (ClickUtils.isFastClick()) {
            return
        }
        when (vid) {
            R.id.setting -> {
                ServerApi.logSimpleEvent(requireActivity(), "6-0-1-11")
                pendingRefresh = true
                requireActivity().startActivity<SettingActivity>()
            }

            R.id.unloginLayout -> requireActivity().startActivity<TransitionActivity>()
            R.id.headImg -> {
                // A logged-out head tap goes to login with toNext "usercenter", and a logged-in
                // one opens the profile editor.
                if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                    val loginData = LoginData()
                    loginData.toNext = "usercenter"
                    requireActivity().startActivity<TransitionActivity>("loginData" to loginData)
                } else {
                    pendingRefresh = true
                    requireActivity().startActivity<UserInfoActivity>()
                }
            }

            R.id.iv_rank, R.id.tv_rankStr -> {
                pendingRefresh = true
                ServerApi.logSimpleEvent(requireActivity(), "6-0-1-2")
                requireActivity().startActivity<GrowthLevelActivity>()
            }

            // 成长等级入口（不上报事件）
            2131364316 -> {
                pendingRefresh = true
                requireActivity().startActivity<GrowthLevelActivity>()
            }

            R.id.cl_week_study -> {
                pendingRefresh = true
                ServerApi.logSimpleEvent(requireActivity(), "6-0-1-5")
                requireActivity().startActivity<StudyRankActivity>()
            }

            R.id.img_tongzhi -> {
                pendingRefresh = true
                ServerApi.logSimpleEvent(requireActivity(), "6-0-1-10")
                requireActivity().startActivity<MessageActivity>()
            }

            R.id.myListenHistory -> {
                ServerApi.logSimpleEvent(requireActivity(), "6-0-1-4")
                if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                    val loginData = LoginData()
                    loginData.toNext = "listenerhistory"
                    requireActivity().startActivity<TransitionActivity>("loginData" to loginData)
                } else {
                    pendingRefresh = true
                    requireActivity().startActivity<ListenerHistoryActivity>()
                }
            }

            R.id.cl_collect -> {
                ServerApi.logSimpleEvent(requireActivity(), "6-0-2-3")
                pendingRefresh = true
                requireActivity().startActivity<MyCollectionNewActivity>()
            }

            // The image is visible only when updateServiceLists found a distribution URL for a
            // logged-in user.
            R.id.iv_activity -> requireActivity().startActivity<BBWebActivity>(
                "title" to "h5page",
                "url" to userInfo?.distributionurl
            )

            R.id.cl_coupon -> {
                ServerApi.logSimpleEvent(requireActivity(), "6-0-2-4")
                // Stores now as the coupon time and hides the dot before navigating, even when
                // logged out, so the dot stays off until the server reports a later coupon.
                AppCacheStore.saveCouponTime(System.currentTimeMillis())
                rootView?.findViewById<ImageView>(R.id.iv_coupon_alert)?.visibility = View.GONE
                if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                    //未登录
                    val loginData = LoginData()
                    loginData.toNext = "mycoupon"
                    loginData.flag = 1
                    requireActivity().startActivity<TransitionActivity>("loginData" to loginData)
                } else {
                    pendingRefresh = true
                    requireActivity().startActivity<MyCouponActivity>()
                }
            }

        }
    }

    /**
     * Each created view goes through initView, which fills rootView's widgets and starts loading.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_me, container, false)
        initView()
        return rootView
    }

    /**
     * Removes the EventBus subscription made in initView and stops the switcher's timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        rootView?.findViewById<MyViewSwitcher>(R.id.myViewSwitcher)?.stopTimer()
    }

    /**
     * Runs when the fragment is shown or hidden by its container. Every unhide reloads (logged in
     * and connected) or resets (logged out), with no pendingRefresh check.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Logger.d("MePageStatus", "onHiddenChanged")
        if (!hidden) {
            if (!StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                rootView?.findViewById<LinearLayout>(R.id.loginLayout)?.visibility = View.VISIBLE
                rootView?.findViewById<LinearLayout>(R.id.unloginLayout)?.visibility = View.GONE
                if (NetworkUtils.isConnected(requireActivity())) loadUserInfo()
            } else {
                resetBindState()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with startAutoPlay in onResume, so the banner cycles only while the page is in the
        // foreground.
        rootView?.findViewById<BannerPager>(R.id.me_banner)?.stopAutoPlay()
    }

    override fun onResume() {
        super.onResume()
        Logger.d("MePageStatus", "onResume")
        // Drops any unfinished continue-binding mode each time the page comes back.
        unbinding = false
        rootView?.findViewById<BannerPager>(R.id.me_banner)?.startAutoPlay()
        // The normal grid adapter gets its refresh check on every resume, even when no reload
        // follows.
        if (normalServiceAdapter != null) {
            normalServiceAdapter?.refreshIfNeeded()
        }
        // The rest runs only after a screen opened from this page returns; plain resumes stop
        // here.
        if (!pendingRefresh) {
            return;
        }
        pendingRefresh = false
        if (!StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
            rootView?.findViewById<LinearLayout>(R.id.loginLayout)?.visibility = View.VISIBLE
            rootView?.findViewById<LinearLayout>(R.id.unloginLayout)?.visibility = View.GONE
            if (NetworkUtils.isConnected(requireActivity())) loadUserInfo()
        } else {
            resetBindState()
        }
    }
}
