/*
 * Builds and drives a membership page inside a lazily loaded fragment. initView3 sizes the image
 * tiles and banner from the screen width, creates the list adapters and points every click at
 * onClick or an adapter listener. initData shows the loading state and calls requestVipInfo. That
 * call posts vip-01, stores the parsed reply in vipInfo and calls refreshViews, which picks a
 * layout for top-tier or other members and fills the lists. Click handlers read the stored
 * vipInfo. EventBus is registered in initView3 and unregistered in onDestroy, and refresh or
 * payment events reload the page.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.version4.HomeHotListActivity
import com.dalronia.carrytreasure.activity.version4p3.VipChooseCourseActivity
import com.dalronia.carrytreasure.activity.version5.MasterClassActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.CircleMyQuestionActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.adapter.version7.CouponVipAdapter
import com.dalronia.carrytreasure.adapter.version7.CourseVipAdapter
import com.dalronia.carrytreasure.adapter.version7.KnowVipAdapter
import com.dalronia.carrytreasure.adapter.version7.MasterNoVipAdapter
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.carrytreasure.bean.version4p3.LiveNew97Info
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.BorderRelativeLayout
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.ObservableScrollView
import com.dalronia.carrytreasure.view.bannerpager.BannerPager
import com.dalronia.carrytreasure.view.bannerpager.BannerViewData
import com.dalronia.saleshelper.R

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

import unnamed.DensityUtils
import unnamed.DialogHelper
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.IntentFactory
import unnamed.ItemClickListener
import unnamed.PairFactory
import unnamed.ParamKeys
import unnamed.PayEvent
import unnamed.RecyclerSetup
import unnamed.ResponseCallback
import unnamed.ShareDialog
import unnamed.StringUtil
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.TypeEvent
import unnamed.UrlConfig
import unnamed.UserUtil

class CourseVipFragment : LazyFragment(), View.OnClickListener {
    /**
     * Latest reply parsed by requestVipInfo, kept even when its status is not "0"; null until a
     * non-empty reply arrives, and every click handler reads it, so a tap before that sees null
     * fields.
     */
    private var vipInfo: LiveNew97Info? = null
    private var masterAdapter: MasterNoVipAdapter? = null
    private var masterCourseAdapter: CourseVipAdapter? = null
    /**
     * Drives the knowledge list for members outside the top tier, fed with knowledge items
     * converted to NotVipClass; its clicks post the "05" event through VipEventClickListener.
     */
    private var knowledgeMasterAdapter: MasterNoVipAdapter? = null
    /**
     * Drives the knowledge list for top-tier members; a tap either opens the circle or joins it
     * first through enterCircle.
     */
    private var knowVipAdapter: KnowVipAdapter? = null
    private var couponAdapter: CouponVipAdapter? = null
    /**
     * Bound to course_recyclerView in initView3 and also to the top-tier course list in
     * refreshViews.
     */
    private var courseAdapter: CourseVipAdapter? = null
    /**
     * Shows course pictures in the top course slot for members outside the top tier.
     */
    private var notVipCourseAdapter: MasterNoVipAdapter? = null
    /**
     * Banner height as a fraction of its width; initView3 traces the resulting size.
     */
    private var bannerRatio = 0.23
    /**
     * Every view lookup in this class goes through it, so lookups made before initView3 sets it do
     * nothing.
     */
    private var rootView: View? = null// 缓存Fragment view

    override fun getLayoutId(): Int {
        return R.layout.fragment_coursevip
    }

    override fun initView3(view: View?) {
        super.initView3(view)
        rootView = view
        // The isRegistered check keeps a repeated initView3 from registering twice; onDestroy
        // pairs this with unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Starts with the spinner off; both requestVipInfo callbacks turn it off again after each
        // load.
        rootView?.findViewById<SwipeRefreshLayout>(R.id.freshing_head)?.setRefreshing(false)
        rootView?.findViewById<SwipeRefreshLayout>(R.id.freshing_head)?.setColorSchemeResources(R.color.textColor)
        val screenWidth = DensityUtils.getScreenWidth(activity)
        // The top popup image keeps a 0.65 height-to-width ratio: on a 1080 px screen where 20 dp
        // is 60 px, width 1020 gives height 663. The params are changed in place, with no
        // setLayoutParams call.
        val topVipWidth = screenWidth - DensityUtils.dp2px(activity, 20f)
        val topviplayoutParams = rootView?.findViewById<ImageView>(R.id.iv_topvip_top)?.layoutParams
                as ConstraintLayout.LayoutParams
        topviplayoutParams.height = (0.65 * topVipWidth).toInt()
        rootView?.findViewById<ImageView>(R.id.iv_topvip_close)?.setOnClickListener(this)
        // Three tiles share one row: at density 3, (1080 − 180) / 3.0 = 300 px wide, so 1.428 ×
        // 300 gives 428 px, which iv_xxlb and iv_ywbd reuse below.
        val msWidth = ((screenWidth - DensityUtils.dp2px(activity, 60f)) / 3.0).toInt()
        val mshoplayoutParams = rootView?.findViewById<ImageView>(R.id.iv_mskj)?.layoutParams
                as ConstraintLayout.LayoutParams
        mshoplayoutParams.height = (1.428 * msWidth).toInt()
        rootView?.findViewById<ImageView>(R.id.iv_mskj)?.setOnClickListener(this)
        (rootView?.findViewById<ImageView>(R.id.iv_xxlb)?.layoutParams as ConstraintLayout.LayoutParams)
                    .height = mshoplayoutParams.height
        rootView?.findViewById<ImageView>(R.id.iv_xxlb)?.setOnClickListener(this)
        (rootView?.findViewById<ImageView>(R.id.iv_ywbd)?.layoutParams as ConstraintLayout.LayoutParams)
                    .height = mshoplayoutParams.height
        rootView?.findViewById<ImageView>(R.id.iv_ywbd)?.setOnClickListener(this)
        // Two tiles per row: (1080 − 150) / 2 = 465, and 0.553 × 465 truncates to 257, which
        // iv_kcdz copies.
        val ohclWidth = (screenWidth - DensityUtils.dp2px(activity, 50f)) / 2
        val yhqlayoutParams = rootView?.findViewById<ImageView>(R.id.iv_yhq)?.layoutParams
                as ConstraintLayout.LayoutParams
        yhqlayoutParams.height = (0.553 * ohclWidth).toInt()
        val ohHeight = yhqlayoutParams.height
        rootView?.findViewById<ImageView>(R.id.iv_yhq)?.setOnClickListener(this)
        (rootView?.findViewById<ImageView>(R.id.iv_kcdz)?.layoutParams as ConstraintLayout.LayoutParams)
                    .height = ohHeight
        rootView?.findViewById<ImageView>(R.id.iv_kcdz)?.setOnClickListener(this)

        //banner
        val bannerWidth = screenWidth - DensityUtils.dp2px(activity, 25f)
        // A 1080 − 75 = 1005 px width times 0.23 gives 231 px; the same size goes to both the
        // params and setBannerSize.
        val bannerHeight = (bannerWidth * bannerRatio).toInt()
        val bannerlayoutParams = rootView?.findViewById<BannerPager>(R.id.bannerPager)?.layoutParams
                as ConstraintLayout.LayoutParams
        bannerlayoutParams.height = bannerHeight
        rootView?.findViewById<BannerPager>(R.id.bannerPager)?.setLayoutParams(bannerlayoutParams)
        rootView?.findViewById<BannerPager>(R.id.bannerPager)
            ?.setBannerSize(bannerWidth, bannerHeight)
        rootView?.findViewById<BannerPager>(R.id.bannerPager)?.setOnBannerListener(
            object : BannerPager.OnBannerListener {
                override fun onBannerClick(position: Int, data: BannerViewData) {
                    // The tapped position indexes activeurllist directly, which holds because
                    // refreshViews builds the banner items from that list in the same order; with
                    // no reply or an empty list the tap is ignored.
                    val advlists = vipInfo?.activeurllist ?: return
                    if (advlists.size == 0) return
                    val bannerdata = advlists[position]
                    // Logs the tap with the banner's activeid before navigating.
                    HttpRequest.recordEvent(activity, "7-0-8-5", bannerdata.activeid, "")
                    // Copies the banner fields into a Team02Bean, the form IntentFactory.jump
                    // takes, and passes it with the current user id and four empty strings.
                    val data = Team02Bean()
                    data.type = bannerdata.bannertype
                    data.sharevalue = bannerdata.sharevalue
                    data.desurl = bannerdata.desurl
                    data.isshare = bannerdata.isShare
                    data.inforid = bannerdata.inforid
                    data.needlogin = bannerdata.needlogin
                    data.value = bannerdata.value
                    data.advname = bannerdata.advname
                    IntentFactory.jump(
                        activity,
                        UserUtil.getUserId(activity),
                        data,
                        "",
                        "",
                        "",
                        ""
                    )
                }

            }
        )

        // The handbook image height is 1.3 × width, so 1080 − 90 = 990 gives 1287 px.
        val bookWidth = screenWidth - DensityUtils.dp2px(activity, 30f)
        val ewmlayoutParams = rootView?.findViewById<ImageView>(R.id.iv_book)?.layoutParams
                as ConstraintLayout.LayoutParams
        ewmlayoutParams.height = (1.3 * bookWidth).toInt()


        masterAdapter = MasterNoVipAdapter(activity, "master",
            object : ItemClickListener {
                override fun onItemClick(position: Int, data: Any) {
                    data as LiveNew97Info.MasterClassList
                    // activity?.let skips navigation when the fragment has no activity.
                    activity?.let {
                        AnkoInternals.internalStartActivity(
                            it,
                            CourseRoomDetailActivity::class.java,
                            arrayOf(PairFactory.of(ParamKeys.COURSE_ROOM_ID, data.courseroomid))
                        )
                    }
                }
            }
        )
        masterCourseAdapter = CourseVipAdapter(activity, "master")
        // Items are NotVipClass; a tap opens the course room by courseRoomId.
        notVipCourseAdapter = MasterNoVipAdapter(activity, "course",
            object : ItemClickListener {
                override fun onItemClick(position: Int, data: Any) {
                    data as LiveNew97Info.NotVipClass
                    activity?.let {
                        AnkoInternals.internalStartActivity(
                            it,
                            CourseRoomDetailActivity::class.java,
                            arrayOf(PairFactory.of(ParamKeys.COURSE_ROOM_ID, data.courseRoomId))
                        )
                    }
                }
            }
        )
        knowledgeMasterAdapter =
            MasterNoVipAdapter(activity, "knowledge", VipEventClickListener())
        knowVipAdapter = KnowVipAdapter(activity, object : ItemClickListener {
            override fun onItemClick(position: Int, data: Any) {
                data as LiveNew97Info.KnowledgeList
                // On "Y" the circle opens straight away; any other value, null included, goes
                // through enterCircle, which opens the circle only after the join succeeds.
                if ("Y" == data.ifinto) {
                    activity?.let {
                        AnkoInternals.internalStartActivity(
                            it, CircleMyQuestionActivity::class.java,
                            arrayOf(PairFactory.of("circleId", data.circleid))
                        )
                    }
                } else {
                    enterCircle(position, data.circleid)
                }
            }
        })
        couponAdapter = CouponVipAdapter(activity, object : ItemClickListener {
            override fun onItemClick(position: Int, data: Any) {
                // Logged-out users go to login. Grade "00" goes to VipActivity. Others post a
                // TypeEvent of type "4", but only for coupons whose used flag is not "Y". With no
                // vipInfo yet the grade is null, so the last path runs.
                if (StringUtils.isEmpty(UserUtil.getUserId(activity))) {
                    activity?.let {
                        AnkoInternals.internalStartActivity(it, ELoginActivity::class.java, arrayOf())
                    }
                } else {
                    data as LiveNew97Info.CouponList
                    if ("00" == vipInfo?.vipGrade) {
                        activity?.let {
                            AnkoInternals.internalStartActivity(it, VipActivity::class.java, arrayOf())
                        }
                    } else {
                        if ("Y" != data.used) {
                            val typeevent = TypeEvent("OK")
                            typeevent.setType("4")
                            EventBus.getDefault().post(typeevent)
                        }
                    }
                }
            }
        })
        RecyclerSetup.initGrid(
            activity,
            rootView?.findViewById(R.id.coupon_recyclerView),
            couponAdapter,
            2
        )
        courseAdapter = CourseVipAdapter(activity, "course")
        RecyclerSetup.initLinear(
            activity,
            rootView?.findViewById(R.id.course_recyclerView),
            courseAdapter
        )
        // Without this, a pull in the middle of the scrolled content could start a refresh;
        // refresh is turned back on only at y = 0.
        rootView?.findViewById<ObservableScrollView>(R.id.coursevip_content)?.setScrollViewListener(object : ObservableScrollView.ScrollViewListener {
            override fun onScrollChanged(scrollView: ObservableScrollView?, x: Int, y: Int, oldx: Int, oldy: Int) {
                // 仅在顶部时允许下拉刷新
                if (y == 0) {
                    rootView?.findViewById<SwipeRefreshLayout>(R.id.freshing_head)?.setEnabled(true)
                } else {
                    rootView?.findViewById<SwipeRefreshLayout>(R.id.freshing_head)?.setEnabled(false)
                }
            }
        })
        rootView?.findViewById<SwipeRefreshLayout>(R.id.freshing_head)
            ?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                // A pull reloads the whole page; both request callbacks stop the spinner.
                override fun onRefresh() {
                    requestVipInfo()
                }
            })
        // All these views share onClick, which dispatches on view id.
        rootView?.findViewById<ImageView>(R.id.iv_topvip_top)?.setOnClickListener(this)
        rootView?.findViewById<TextView>(R.id.vip_open)?.setOnClickListener(this)
        rootView?.findViewById<TextView>(R.id.vip_share)?.setOnClickListener(this)
        rootView?.findViewById<ConstraintLayout>(R.id.ll_user)?.setOnClickListener(this)
        rootView?.findViewById<BorderRelativeLayout>(R.id.masterclass_more)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.vip_dlb_close)?.setOnClickListener(this)
        rootView?.findViewById<BorderRelativeLayout>(R.id.knowledge_more)
            ?.setOnClickListener(this)
        rootView?.findViewById<BorderRelativeLayout>(R.id.officialcourse_more)
            ?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.view_dlb_take)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_self1)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_self2)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_self3)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_self4)?.setOnClickListener(this)
        rootView?.findViewById<BorderRelativeLayout>(R.id.topvip_course_more)?.setOnClickListener(this)

        // Each of the six views loads its own Typeface from assets; a null result leaves the
        // default face.
        rootView?.findViewById<TextView>(R.id.tv_pht_1)?.typeface = boldFont()
        rootView?.findViewById<TextView>(R.id.tv_pht_2)?.typeface = boldFont()
        rootView?.findViewById<TextView>(R.id.tv_pht_3)?.typeface = boldFont()
        rootView?.findViewById<TextView>(R.id.tv_pht_4)?.typeface = boldFont()
        rootView?.findViewById<TextView>(R.id.tv_pht_5)?.typeface = boldFont()
        rootView?.findViewById<TextView>(R.id.tv_pht_6)?.typeface = boldFont()

        // Self-course images on a 720 px screen at density 2: 720 − 75 = 645 px wide, with heights
        // of 476 and 512 after truncation.
        val selfWidth = (DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 37.5f))
        val layoutParms = rootView?.findViewById<ImageView>(R.id.iv_self1)?.layoutParams as ConstraintLayout.LayoutParams
        layoutParms.width = selfWidth
        layoutParms.height = (selfWidth * 0.739f).toInt()

        val layoutParms2 = rootView?.findViewById<ImageView>(R.id.iv_self2)?.layoutParams as ConstraintLayout.LayoutParams
        layoutParms2.width = selfWidth
        layoutParms2.height = (selfWidth * 0.795f).toInt()

        // For the two-column pair, (720 − 110) / 2 = 305 px wide, so 1.337 × 305 gives 407 and
        // 1.368 × 305 gives 417.
        val selfWidth2 = (DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 55f)) / 2
        val layoutParms3 = rootView?.findViewById<ImageView>(R.id.iv_self3)?.layoutParams as ConstraintLayout.LayoutParams
        layoutParms3.width = selfWidth2
        layoutParms3.height = (selfWidth2 * 1.337f).toInt()

        val layoutParms4 = rootView?.findViewById<ImageView>(R.id.iv_self4)?.layoutParams as ConstraintLayout.LayoutParams
        layoutParms4.width = selfWidth2
        layoutParms4.height = (selfWidth2 * 1.368f).toInt()


    }

    /** The bold title font of the page; the default face when the font asset is missing. */
    private fun boldFont(): Typeface? = try {
        Typeface.createFromAsset(activity?.assets, "alibaba_puhuiti_bold.ttf")
    } catch (e: RuntimeException) {
        null
    }

    /**
     * Returns at once, changing no view, for a member whose ifTopVip is "Y" and ifTestTopVip is
     * not "Y"; every other case redraws the page from vipInfo.
     */
    private fun refreshViews() {
        if (("Y" == vipInfo?.ifTopVip) && ("Y" != vipInfo?.ifTestTopVip)) return

        // Logged-out users see fixed placeholder texts and the "open now" label, whatever vipInfo
        // holds.
        if (StringUtils.isEmpty(UserUtil.getUserId(activity))) {
            rootView?.findViewById<CircleImageView>(R.id.user_head)
                ?.setImageResource(R.mipmap.wode_unlogin_head)
            rootView?.findViewById<TextView>(R.id.user_name)
                ?.setText("未登录")
            rootView?.findViewById<TextView>(R.id.user_desc)
                ?.setText("登录后享受更多权益")
            rootView?.findViewById<TextView>(R.id.vip_open)
                ?.setText("立即开通")
        } else {
            ImageLoader.load(
                activity, vipInfo?.headurl, R.drawable.user_card_head,
                rootView?.findViewById<CircleImageView>(R.id.user_head)
            )
            rootView?.findViewById<TextView>(R.id.user_name)
                ?.setText(vipInfo?.username)
            // failuretime is shown when it is present; otherwise a fixed slogan is shown.
            rootView?.findViewById<TextView>(R.id.user_desc)
                ?.setText(if (StringUtils.isEmpty(vipInfo?.failuretime)) "畅学全平台官方好课 有问必答免费问" else (vipInfo?.failuretime))
            // Button label: trial available gives "free trial"; on trial or grade "00" gives "open
            // now"; any other grade, null included, gives "upgrade now".
            if ("Y" == vipInfo?.ifCanTestTopVip) {
                rootView?.findViewById<TextView>(R.id.vip_open)
                    ?.setText("免费体验")
            } else {
                if ("Y" == vipInfo?.ifTestTopVip) {
                    rootView?.findViewById<TextView>(R.id.vip_open)
                        ?.setText("立即开通")
                } else {
                    val vipgrade = vipInfo?.vipGrade
                    if ("00" == vipgrade) {
                        rootView?.findViewById<TextView>(R.id.vip_open)
                            ?.setText("立即开通")
                    } else {
                        rootView?.findViewById<TextView>(R.id.vip_open)
                            ?.setText("立即升级")
                    }
                }
            }
        }
        //顶部弹层
        val showTopVip = UserUtil.getParam(UserUtil.getUserId(activity) + "topVipTag", true)
        // The popup shows only when the flag is set and toppic is non-empty.
        if (showTopVip as Boolean && !StringUtils.isEmpty(vipInfo?.toppic)) {
            rootView?.findViewById<ConstraintLayout>(R.id.cl_topVip)?.visibility = View.VISIBLE
            ImageLoader.load(
                this.activity, vipInfo?.toppic,
                R.color.color_f5f5f5,
                rootView?.findViewById<ImageView>(R.id.iv_topvip_top)
            )
        } else {
            rootView?.findViewById<ConstraintLayout>(R.id.cl_topVip)?.setVisibility(View.GONE)
        }
        val width = DensityUtils.getScreenWidth(activity)
        //banner
        val viewDatas: MutableList<BannerViewData>? = ArrayList()
        val advlist = vipInfo?.activeurllist
        if (advlist != null && advlist.size != 0) {
            rootView?.findViewById<BannerPager>(R.id.bannerPager)?.setVisibility(View.VISIBLE)
            for (n in 0 until advlist.size) {
                val data = BannerViewData()
                data.bannername = advlist[n].advname
                data.bannerpic = advlist[n].picurl
                data.desurl = advlist[n].desurl
                data.bannercode = advlist[n].advcode
                data.bannertype = advlist[n].bannertype
                data.inforid = advlist[n].inforid
                data.title = advlist[n].title
                data.titlepic = advlist[n].titlepic
                data.bgcolor = advlist[n].bgcolor
                viewDatas?.add(data)
            }
            rootView?.findViewById<BannerPager>(R.id.bannerPager)?.setBannerData(viewDatas, 2)
        } else {
            rootView?.findViewById<BannerPager>(R.id.bannerPager)?.setVisibility(View.GONE)
        }

        // The handbook block shows only when ifshowhandbookgift is "Y", and its close button only
        // when ifcanclosehandbookgift is "Y". Closing goes through postVipType("2"), which hides
        // the block on success.
        if ("Y" == vipInfo?.ifshowhandbookgift) {
            rootView?.findViewById<ConstraintLayout>(R.id.cl_book)?.setVisibility(View.VISIBLE)
            val handbookgiftpic = vipInfo?.handbookgiftpic
            val bookWidth = width - DensityUtils.dp2px(activity, 29f)
            ImageLoader.loadWithWidth(
                handbookgiftpic, R.color.color_f5f5f5, bookWidth,
                rootView?.findViewById<ImageView>(R.id.iv_book)
            )
            if ("Y" == vipInfo?.ifcanclosehandbookgift) {
                rootView?.findViewById<ImageView>(R.id.vip_dlb_close)?.setVisibility(View.VISIBLE)
            } else {
                rootView?.findViewById<ImageView>(R.id.vip_dlb_close)?.setVisibility(View.GONE)
            }
        } else {
            rootView?.findViewById<ConstraintLayout>(R.id.cl_book)?.setVisibility(View.GONE)
        }

        // Shown here and hidden again in the branch for members outside the top tier.
        rootView?.findViewById<BorderRelativeLayout>(R.id.knowledge_more)?.setVisibility(View.VISIBLE)
        //是否是顶级会员
        if ("Y" == vipInfo?.ifTopVip || "Y" == vipInfo?.ifTestTopVip || ("00" != vipInfo?.vipGrade)) {
            rootView?.findViewById<View>(R.id.include_topvip_course)?.setVisibility(View.VISIBLE)
            rootView?.findViewById<View>(R.id.include_head)?.setVisibility(View.GONE)
            rootView?.findViewById<View>(R.id.include_master)?.setVisibility(View.GONE)
            rootView?.findViewById<View>(R.id.include_self)?.setVisibility(View.VISIBLE)
            rootView?.findViewById<View>(R.id.include_coupon)?.setVisibility(View.GONE)
            rootView?.findViewById<View>(R.id.include_rights)?.setVisibility(View.GONE)
            rootView?.findViewById<View>(R.id.include_course)?.setVisibility(View.GONE)

            rootView?.findViewById<ConstraintLayout>(R.id.cl_course)?.setVisibility(View.GONE)
            rootView?.findViewById<TextView>(R.id.tv_topvip_course)?.setVisibility(View.VISIBLE)
            rootView?.findViewById<TextView>(R.id.tv_topvip_weekcourse)?.setVisibility(View.VISIBLE)
            // The top course list takes courseAdapter with hotClassList, and the knowledge list
            // uses knowVipAdapter with the raw KnowledgeList items.
            RecyclerSetup.initLinear(activity, rootView?.findViewById<RecyclerView>(R.id.topvip_course_recyclerView), courseAdapter)
            courseAdapter?.updateData(vipInfo?.hotClassList, vipInfo?.ifTopVip, "")
            rootView?.findViewById<ConstraintLayout>(R.id.cl_self)?.setVisibility(View.GONE)
            rootView?.findViewById<TextView>(R.id.tv_topVip_self)?.setVisibility(View.VISIBLE)
            rootView?.findViewById<ConstraintLayout>(R.id.cl_knowledge)?.setVisibility(View.GONE)
            rootView?.findViewById<TextView>(R.id.tv_knowledge)?.setVisibility(View.VISIBLE)
            RecyclerSetup.initLinear(activity, rootView?.findViewById<RecyclerView>(R.id.knowledge_recyclerView), knowVipAdapter)
            knowVipAdapter?.setData(vipInfo?.knowledgelist)
        } else {
            // Sets the same include sections as the top branch; only the course, self and
            // knowledge blocks and their adapters differ.
            rootView?.findViewById<View>(R.id.include_topvip_course)?.setVisibility(View.VISIBLE)
            rootView?.findViewById<View>(R.id.include_head)?.setVisibility(View.GONE)
            rootView?.findViewById<View>(R.id.include_master)?.setVisibility(View.GONE)
            rootView?.findViewById<View>(R.id.include_self)?.setVisibility(View.VISIBLE)
            rootView?.findViewById<View>(R.id.include_coupon)?.setVisibility(View.GONE)
            rootView?.findViewById<View>(R.id.include_rights)?.setVisibility(View.GONE)
            rootView?.findViewById<View>(R.id.include_course)?.setVisibility(View.GONE)
            rootView?.findViewById<BorderRelativeLayout>(R.id.knowledge_more)?.setVisibility(View.GONE)
            rootView?.findViewById<ConstraintLayout>(R.id.cl_course)?.setVisibility(View.VISIBLE)
            rootView?.findViewById<TextView>(R.id.tv_topvip_course)?.setVisibility(View.GONE)
            rootView?.findViewById<TextView>(R.id.tv_topvip_weekcourse)?.setVisibility(View.GONE)
            RecyclerSetup.initLinear(activity, rootView?.findViewById<RecyclerView>(R.id.topvip_course_recyclerView), notVipCourseAdapter)
            notVipCourseAdapter?.updateQaList(vipInfo?.notVipClassPicList)
            rootView?.findViewById<ConstraintLayout>(R.id.cl_self)?.setVisibility(View.VISIBLE)
            rootView?.findViewById<TextView>(R.id.tv_topVip_self)?.setVisibility(View.GONE)
            rootView?.findViewById<ConstraintLayout>(R.id.cl_knowledge)?.setVisibility(View.VISIBLE)
            rootView?.findViewById<TextView>(R.id.tv_knowledge)?.setVisibility(View.GONE)
            RecyclerSetup.initLinear(activity, rootView?.findViewById<RecyclerView>(R.id.knowledge_recyclerView), knowledgeMasterAdapter)
            // Knowledge items become NotVipClass so MasterNoVipAdapter can show them: picurl
            // becomes pic and name becomes title. A null list is passed on as null.
            knowledgeMasterAdapter?.updateQaList(vipInfo?.knowledgelist?.map { k -> LiveNew97Info.NotVipClass().also { it.pic = k.picurl; it.title = k.name } })
        }

        //优惠券
        couponAdapter?.refreshCoupons(vipInfo?.couponlist)
        //课程列表
        courseAdapter?.updateData(vipInfo?.courselist, vipInfo?.ifTopVip, "")
    }

    /**
     * 请求数据
     */
    private fun requestVipInfo() {
        // Sends vip-01 with the user id and isvipcenter "N". It is started by initData, a pull
        // refresh, the error view, an "atteste"/"13" event and payment events.
        val paramMaps = JSONObject()
        paramMaps.put("userid", UserUtil.getUserId(activity))
        paramMaps.put("isvipcenter", "N")
        HttpRequest.post("vip-01", activity, paramMaps.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    // The content state and spinner reset come before parsing, so an empty or
                    // failed-status reply still stops the spinner; the failed-status path then
                    // switches to the error view.
                    rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(MultiStateView.VIEW_STATE_CONTENT)
                    rootView?.findViewById<SwipeRefreshLayout>(R.id.freshing_head)?.setRefreshing(false)
                    // An empty body leaves vipInfo and the views as they were.
                    if (!StringUtils.isEmpty(response)) {
                        // vipInfo is replaced before the status check, so click handlers see this
                        // reply even when it failed.
                        vipInfo = JSON.parseObject(
                            response,
                            LiveNew97Info::class.java
                        )
                        // Status "0" marks success. Any other status shows the error view and
                        // toasts msg.
                        if ("0" == vipInfo?.status) {
                            refreshViews()
                        } else {
                            showErrorView()
                            vipInfo?.msg?.let { ToastUtil.Companion.show(it) }
                        }
                    }
                }

                override fun onFailure(string: String?) {
                    // A network failure keeps the previous vipInfo but shows the error view.
                    showErrorView()
                    rootView?.findViewById<SwipeRefreshLayout>(R.id.freshing_head)?.setRefreshing(false)
                }
            }
        )
    }



    private fun showErrorView() {
        // The error view is fetched after switching to it; if it is absent, no retry listener is
        // attached.
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(MultiStateView.VIEW_STATE_ERROR)
        val errorView =
            rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.getView(MultiStateView.VIEW_STATE_ERROR) ?: return
        errorView
            .findViewById<RelativeLayout>(R.id.errorlayout)
            .setOnClickListener(object : View.OnClickListener {
                // A tap shows the loading state and retries; each showErrorView call sets a new
                // listener that replaces the last one.
                override fun onClick(v: View?) {
                    rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(MultiStateView.VIEW_STATE_LOADING)
                    requestVipInfo()
                }
            })
    }


    //接收通用事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent) {
        // Reacts only when which matches "atteste" through StringUtil.textEquals and type is "13";
        // every other event is ignored. It is delivered on the main thread.
        if (!StringUtils.isEmpty(localRefreshEvent.which) && StringUtil.textEquals(
                "atteste",
                localRefreshEvent.which, true)) {
            val type = localRefreshEvent.type
            if (!StringUtils.isEmpty(type) && type != null) {
                when(type){
                        "13" ->{
                            requestVipInfo()
                        }
                    }
                }
            }
        }

    /**
     * 加入圈子
     */
    private fun enterCircle(position: Int, circleId: String?) {
        // Posts circle-03 to join circleId. On status "0" it marks the knowVipAdapter item at
        // position and opens the circle; otherwise it shows msg. A failure or empty body does
        // nothing.
        val paramMaps = JSONObject()
        paramMaps.put("userid", UserUtil.getUserId(activity))
        paramMaps.put("circleid", circleId)
        HttpRequest.post("circle-03", activity, paramMaps.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    if (!StringUtils.isEmpty(response)) {
                        val cinfo = JSON.parseObject(
                            response,
                            CircleCommonInfo::class.java
                        )
                        if ("0" == cinfo.status) {
                            knowVipAdapter?.markItemSelected(position)
                            activity?.let {
                                AnkoInternals.internalStartActivity(
                                    it, CircleMyQuestionActivity::class.java,
                                    arrayOf(PairFactory.of("circleId", circleId))
                                )
                            }
                        } else {
                            cinfo.msg?.let { ToastUtil.Companion.show(it) }
                        }
                    }
                }

                override fun onFailure(string: String?) {}
            }
        )
    }

    /**
     * 上报会员操作类型
     */
    private fun postVipType(type:String?) {
        // Reports a member action through vip-02. On status "0", type "2" hides the handbook block
        // and "1" has no local effect; any other status, an empty body or a failure changes
        // nothing.
        val paramMaps = JSONObject()
        paramMaps.put("userid", UserUtil.getUserId(activity))
        paramMaps.put("type", type)
        HttpRequest.post("vip-02", activity, paramMaps.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    if (!StringUtils.isEmpty(response)) {
                        val info = JSON.parseObject(
                            response,
                            BaseInfo::class.java
                        )
                        if ("0" == info.status) {
                            when(type){
                                "1" -> {}
                                "2" -> {
                                    rootView?.findViewById<ConstraintLayout>(R.id.cl_book)?.setVisibility(View.GONE)
                                }
                            }
                        }
                    }
                }

                override fun onFailure(string: String?) {}
        }
        )
    }
    override fun onClick(v: View?) {
        // Dispatches on the tapped view id; ids not listed do nothing.
        when (v?.id) {
            R.id.topvip_course_more -> {//顶级会员课程更多
                activity?.let {
                    AnkoInternals.internalStartActivity(
                        it,
                        HomeHotListActivity::class.java,
                        arrayOf()
                    )
                }
            }
            R.id.masterclass_more -> {//超级大咖在线课更多
                activity?.let {
                    AnkoInternals.internalStartActivity(
                        it,
                        MasterClassActivity::class.java,
                        arrayOf()
                    )
                }
            }
            // Posts a TypeEvent with code "05", the same event VipEventClickListener posts.
            R.id.knowledge_more -> {//问答更多
                val typeevent = TypeEvent("OK")
                typeevent.setCode("05")
                EventBus.getDefault().post(typeevent)
            }
            // Opens the same HomeHotListActivity as topvip_course_more.
            R.id.officialcourse_more -> {
                activity?.let {
                    AnkoInternals.internalStartActivity(
                        it,
                        HomeHotListActivity::class.java,
                        arrayOf()
                    )
                }
            }
            // Each tile opens the shared dialog with its own numeric code and the same masterPrice
            // and masterNum, which are null before the first reply.
            R.id.iv_kcdz -> {
                val timedialog = DialogHelper.getInstance()
                timedialog.show(
                    activity,
                    0, vipInfo?.masterPrice, vipInfo?.masterNum
                )
            }
            R.id.iv_mskj -> {
                val timedialog = DialogHelper.getInstance()
                timedialog.show(
                    activity,
                    6, vipInfo?.masterPrice, vipInfo?.masterNum
                )
            }
            R.id.iv_xxlb -> {
                val timedialog = DialogHelper.getInstance()
                timedialog.show(
                    activity,
                    7, vipInfo?.masterPrice, vipInfo?.masterNum
                )
            }
            R.id.iv_ywbd -> {
                val timedialog = DialogHelper.getInstance()
                timedialog.show(
                    activity,
                    2, vipInfo?.masterPrice, vipInfo?.masterNum
                )
            }
            R.id.iv_yhq -> {
                val timedialog = DialogHelper.getInstance()
                timedialog.show(
                    activity,
                    1, vipInfo?.masterPrice, vipInfo?.masterNum
                )
            }
            R.id.view_dlb_take -> {//领取电子版
                // Opens the handbook web page only when canhandbookgift is "Y"; otherwise the tap
                // does nothing.
                if ("Y" == vipInfo?.canhandbookgift) {
                    activity?.let {
                        AnkoInternals.internalStartActivity(
                            it, BBWebActivity::class.java,
                            arrayOf(PairFactory.of("title", "h5page"), PairFactory.of("url", vipInfo?.handbookgifturl))
                        )
                    }
                }
            }
            R.id.vip_dlb_close -> {//关闭领取电子版窗口
                postVipType("2")
            }
            // A raw view id value; logged-out users go to login, and others report type "1"
            // through postVipType.
            2131298609 -> {
                val userid = UserUtil.getUserId(activity)
                if (StringUtils.isEmpty(userid)) {
                    activity?.let {
                        AnkoInternals.internalStartActivity(it, ELoginActivity::class.java, arrayOf())
                    }
                } else {
                    postVipType("1")
                }
            }
            // Hides the popup now and stores false under the per-user key that refreshViews reads,
            // so it stays hidden on later loads.
            R.id.iv_topvip_close -> {//关闭顶部弹层
                rootView?.findViewById<ConstraintLayout>(R.id.cl_topVip)?.setVisibility(
                    View.GONE
                )
                val booltag: Boolean = false
                UserUtil.setParam(UserUtil.getUserId(activity) + "topVipTag", booltag)
            }
            R.id.iv_topvip_top -> {//顶部弹层跳转
                // Logged-out users go to login; others open the web page built from the base URL
                // with their user id appended.
                val userid = UserUtil.getUserId(activity)
                if (StringUtils.isEmpty(userid)) {
                    activity?.let {
                        AnkoInternals.internalStartActivity(
                            it,
                            ELoginActivity::class.java,
                            arrayOf()
                        )
                    }
                } else {
                    val url = UrlConfig.getBaseUrl() + "/iweb/topVip?userid=" + userid
                    activity?.let {
                        AnkoInternals.internalStartActivity(
                            it, BBWebActivity::class.java,
                            arrayOf(PairFactory.of("url", url), PairFactory.of("title", "h5page"))
                        )
                    }
                }
            }
            // Each self image opens a course room whose id is fixed in code rather than taken from
            // vipInfo.
            R.id.iv_self1 -> {
                activity?.let {
                    AnkoInternals.internalStartActivity(
                        it,
                        CourseRoomDetailActivity::class.java,
                        arrayOf(PairFactory.of(ParamKeys.COURSE_ROOM_ID, "b1b58cdb-09bc-45a2-afe6-6f5c812eec5b"))
                    )
                }
            }
            R.id.iv_self2 -> {
                activity?.let {
                    AnkoInternals.internalStartActivity(
                        it,
                        CourseRoomDetailActivity::class.java,
                        arrayOf(PairFactory.of(ParamKeys.COURSE_ROOM_ID, "8044a022-d7b0-4222-962d-5bfe53837858"))
                    )
                }
            }
            R.id.iv_self3 -> {
                activity?.let {
                    AnkoInternals.internalStartActivity(
                        it,
                        CourseRoomDetailActivity::class.java,
                        arrayOf(PairFactory.of(ParamKeys.COURSE_ROOM_ID, "fb15558c-b6df-441c-9b55-51bfc30bb658"))
                    )
                }
            }
            R.id.iv_self4 -> {
                activity?.let {
                    AnkoInternals.internalStartActivity(
                        it, CourseRoomDetailActivity::class.java,
                        arrayOf(PairFactory.of(ParamKeys.COURSE_ROOM_ID, "ca140d3a-dd9f-4c46-b553-e4a8fb83c0b8"))
                    )
                }
            }
            R.id.vip_share -> {
                // The share content comes from the last vipInfo; its fields are null if no reply
                // has arrived.
                val sharedialog = ShareDialog(activity, -1, getActivity())
                sharedialog.setShareContent(
                    vipInfo?.vipsharetitle,
                    vipInfo?.vipsharedesc, vipInfo?.vipshareurl, vipInfo?.vipsharepic
                )
                sharedialog.showDialog()
            }
            R.id.vip_open -> {
                // Logs the click before any branch, so taps from logged-out users are counted too.
                HttpRequest.recordClick(activity, "7-6-2-2")
                val userID = UserUtil.getUserId(activity)
                if (StringUtils.isEmpty(userID)) {
                    activity?.let {
                        AnkoInternals.internalStartActivity(
                            it, ELoginActivity::class.java,
                            arrayOf()
                        )
                    }
                } else {
                    // Trial top members go to VipActivity; everyone else opens the topVip web page
                    // with their user id.
                    if ("Y" == vipInfo?.ifTestTopVip) {
                        activity?.let {
                            AnkoInternals.internalStartActivity(it, VipActivity::class.java, arrayOf())
                        }
                    } else {
                        val url = UrlConfig.getBaseUrl() + "/iweb/topVip?userid=" + userID
                        activity?.let {
                            AnkoInternals.internalStartActivity(
                                it, BBWebActivity::class.java,
                                arrayOf(PairFactory.of("url", url), PairFactory.of("title", "h5page"))
                            )
                        }
                    }
                }
            }
            R.id.ll_user -> {
                if (StringUtils.isEmpty(UserUtil.getUserId(activity))) {
                    activity?.let {
                        AnkoInternals.internalStartActivity(it, ELoginActivity::class.java, arrayOf())
                    }
                } else {
                    // Grade "00" members with istestVip set go to VipChooseCourseActivity and
                    // return early; all other logged-in users open VipActivity.
                    if ("00" == vipInfo?.vipGrade) {
                        if (vipInfo?.istestVip!!) {
                            activity?.let {
                                AnkoInternals.internalStartActivity(it, VipChooseCourseActivity::class.java, arrayOf())
                            }
                            return
                        }
                    }
                    activity?.let {
                        AnkoInternals.internalStartActivity(it, VipActivity::class.java, arrayOf())
                    }
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        // Shows the loading state, then loads the page; the request callbacks replace it with
        // content or the error view.
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)
            ?.setViewState(MultiStateView.VIEW_STATE_LOADING)
        requestVipInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView3, so no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 微信支付回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun wxPay(event: PayEvent) {
        // A payment event of type "vip", "vipgroup" or "course" reloads the page, so the grade and
        // content reflect the purchase.
        if ("vip" == event.type || "vipgroup" == event.type || ("course" == event.type)) {
            requestVipInfo()
        }
    }
}
