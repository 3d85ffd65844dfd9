package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.adapter.version4.HomeHotClassPagerAdapter
import com.dalronia.carrytreasure.adapter.version7.GuestHomeInfoAdapter
import com.dalronia.carrytreasure.adapter.version7.HomeButtonAdapter
import com.dalronia.carrytreasure.adapter.version7.PublicViewPager
import com.dalronia.carrytreasure.adapter.version7.RecentListenAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeBenefitClassAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeClassAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeFirstOrderAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeNewUseBenefitAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeNewUserVipAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeSvAdapter
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.version4.LiveNew91Info
import com.dalronia.carrytreasure.bean.version7.HoverButton
import com.dalronia.carrytreasure.bean.version7.SeriesClass
import com.dalronia.carrytreasure.bean.version7.ShortVideoInfo
import com.dalronia.carrytreasure.fragment.livefragment.OverAllPlayFragment
import com.dalronia.carrytreasure.view.bannerpager.BannerPager
import com.dalronia.carrytreasure.view.bannerpager.BannerViewData
import com.dalronia.carrytreasure.view.bannerpager.ViewPagerForScrollView
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.saleshelper.R
import com.zhk.shadowcardview.ShadowCardView
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.AppCacheStore
import unnamed.BenefitPopup
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.StringUtils2
import unnamed.TabFragmentAdapter
import unnamed.ToastUtils

class FindFragment : Fragment(), View.OnClickListener {
    private var liveNew91Info: LiveNew91Info? = null

    // ---------- 适配器 ----------
    private var guestHomeInfoAdapter: GuestHomeInfoAdapter? = null
    private var homeClassAdapter: HomeClassAdapter? = null
    private var hotClassAdapter: HomeHotClassPagerAdapter? = null
    private var publicViewPager: PublicViewPager? = null
    private var homeButtonAdapter: HomeButtonAdapter? = null
    private var homeSvAdapter: HomeSvAdapter? = null
    private var recentListenAdapter: RecentListenAdapter? = null
    private var homeHotClassPagerAdapterTwo: HomeHotClassPagerAdapter? = null
    private var benefitClassAdapter: HomeBenefitClassAdapter? = null

    // ---------- 其他UI ----------
    private var indicator: IndicatorViewPager? = null
    private var bannerAdapter: TabFragmentAdapter? = null
    //公开课bean
    private var liveBean: LiveBean? = null
    private var overAllPlayFragment: OverAllPlayFragment? = null
    private var hasLoaded = false
    private var isFirstLoad = true
    private var hoverButton: HoverButton? = null
    private var newUserVipAdapter: HomeNewUserVipAdapter? = null
    private var newUserBenefitAdapter: HomeNewUseBenefitAdapter? = null
    private var firstOrderAdapter: HomeFirstOrderAdapter? = null
    private var benefitPopup: BenefitPopup? = null
    private var data: String? = ""

    fun parseHomeData(it: String) {
        // The content state is shown before anything is parsed. A failed status therefore still
        // ends with content visible, plus the retry button.
        showContentState()
        val liveSearch =
            JsonParser.fromJson(it, LiveNew91Info::class.java)
        liveNew91Info = liveSearch
        // ifTopVip is kept in data so it can be copied into every hot class and recent course item
        // further down, before those lists reach their adapters.
        data = liveNew91Info?.ifTopVip
        // The audit model is saved before the status check, so it is stored even when the response
        // does not report success.
        AppCacheStore.saveAppAuditModel(
            requireActivity(),
            liveNew91Info?.ifAndroidpay
        )
        // 新用户弹窗优惠图片
        if (!StringUtils2.isEmptyOrNull(
                liveNew91Info?.newregisterimg
            )
        ) {
            (requireActivity() as HomePageActivity).hideAd()
            DialogManager.getInstance().showGuideDialog(
                requireActivity(),
                liveNew91Info?.newregisterimg,
                liveNew91Info?.newregisterurl
            )
        }
        // Only status "0" fills the page. Any other status skips all section binding, shows the
        // retry button, and toasts msg if there is one.
        if ("0" == liveNew91Info?.status) {
            hoverButton = liveNew91Info?.hoverButton
            updateHoverButton()
            // When status is "0", beMingYa must be present. The "as Boolean" cast throws on null
            // both here and in the BenefitPopup constructor.
            AppCacheStore.saveUserMingya(liveNew91Info?.beMingYa as Boolean)
            benefitPopup = BenefitPopup(
                requireActivity(),
                liveNew91Info?.beMingYa as Boolean,
                this
            )
            // 轮播图
            val advlist =
                liveNew91Info?.activeurllist
            if (advlist != null && advlist.size != 0) {
                (findViewCached(R.id.new_ad_banner) as BannerPager?)?.setVisibility(View.VISIBLE)
                var bdl: MutableList<BannerViewData?> = ArrayList<BannerViewData?>()
                var bvd: BannerViewData
                val listSize = advlist.size
                // One BannerViewData per ad, keeping server order. An empty or null list never
                // gets here, because the banner is hidden instead.
                for (i in 0..<listSize) {
                    bvd = BannerViewData()
                    bvd.setBannername(advlist[i].advname)
                    bvd.setBannerpic(advlist[i].picurl)
                    bvd.setDesurl(advlist[i].desurl)
                    bvd.setBannercode(advlist[i].advcode)
                    bvd.setBannertype(advlist[i].bannertype)
                    bvd.setInforid(advlist[i].inforid)
                    bvd.setTitle(advlist[i].title)
                    bvd.setTitlepic(advlist[i].titlepic)
                    bvd.setBgcolor(advlist[i].bgcolor)
                    bdl.add(bvd)
                }
                (findViewCached(R.id.new_ad_banner) as BannerPager?)?.apply {
                   this.setBannerData(bdl, 2)
                }

            } else {
                (findViewCached(R.id.new_ad_banner) as BannerPager?)?.setVisibility(View.GONE)
            }

            // button数据
            val bg =
                liveNew91Info?.buttonList
            if (bg != null && bg.size != 0) {
                val grid_live_types =
                    findViewCached(R.id.grid_live_types) as RecyclerView?
                grid_live_types?.setVisibility(View.VISIBLE)
                homeButtonAdapter?.setData(bg)
            } else {
                val grid_live_types =
                    findViewCached(R.id.grid_live_types) as RecyclerView?
                grid_live_types?.setVisibility(View.GONE)
            }

            // 悬浮小图数据类型对应显示
            if (liveNew91Info!!.suspendAdModel != null) {
                //判断本地的
                if (AppCacheStore.isHomeSuspendExpired()) {
                    val ll_float_ad =
                        findViewCached(R.id.ll_float_ad) as LinearLayout?
                    ll_float_ad?.setVisibility(View.VISIBLE)
                    val imageW =
                        DensityUtil.getScreenWidth(
                            requireActivity()
                        ) - DensityUtil.dp2px(
                            requireActivity(),
                            20f
                        )
                    // The height is 21.1% of the width, where the width is the screen width minus
                    // 20dp. For example, on a 1080px screen at 3x density, 1080 - 60 = 1020,
                    // giving a height of 215px.
                    val imageH = (imageW * 0.211).toInt()
                    val iv_floatad =
                        findViewCached(R.id.iv_floatad) as ImageView
                    val parentLayout = iv_floatad.getLayoutParams() as LinearLayout.LayoutParams
                    parentLayout.width = imageW
                    parentLayout.height = imageH
                    ImageLoader.loadRoundedImage(
                        liveNew91Info?.suspendAdModel?.picurl,
                        R.drawable.newbanner_default,
                        DensityUtil.dp2px(requireActivity(), 5f),
                        imageW,
                        imageH,
                        iv_floatad
                    )
                } else {
                    val ll_float_ad2 =
                        findViewCached(R.id.ll_float_ad) as LinearLayout?
                    ll_float_ad2?.setVisibility(View.GONE)
                }
            } else {
                val ll_float_ad = findViewCached(R.id.ll_float_ad) as LinearLayout?
                ll_float_ad?.setVisibility(View.GONE)
            }
            //新用户总部署整合
            if ("Y" == liveNew91Info!!.newuser) {
                val layout_newuser = findViewCached(R.id.layout_newuser)
                layout_newuser?.visibility = View.VISIBLE
                (findViewCached(R.id.cl_newuser) as ConstraintLayout?)?.visibility = View.GONE
                (findViewCached(R.id.scv_newUserSecond) as ShadowCardView?)?.visibility = View.GONE
                (findViewCached(R.id.iv_newuser_banner) as ImageView?)?.visibility = View.GONE
                (findViewCached(R.id.iv_newuser_banner2) as ImageView?)?.visibility = View.GONE
                showNewUserTip()
                // The first new-user card shows only when ifsecondactive is not "Y" and the two
                // flags are not both "N". In every other case the else branch shows the
                // second-stage card instead.
                if ("Y" != liveNew91Info!!.ifsecondactive && !("N" == liveNew91Info!!.iffirstactive && "N" == liveNew91Info!!.ifsecondactive)) {
                    (findViewCached(R.id.cl_newuser) as ConstraintLayout?)?.visibility = View.VISIBLE
                    val first = liveNew91Info!!.newUserWelfare
                    ImageLoader.loadRoundedImage(
                        first?.sharepic, R.drawable.team_image_default, DensityUtil.dp2px(
                            requireActivity(), 5f
                        ), DensityUtil.dp2px(requireActivity(), 50f),
                        DensityUtil.dp2px(requireActivity(), 50f), findViewCached(R.id.iv_course_image) as ImageView?
                    )
                    (findViewCached(R.id.tv_course_title) as TextView?)?.text = first?.title
                    (findViewCached(R.id.tv_course_price) as TextView?)?.text = "价值¥${StringUtils2.formatDecimalFromString(first?.price)}"
                    if ("Y" == first?.ifreceivecourse) {
                        (findViewCached(R.id.tv_course_take) as TextView?)?.text = "去听课"
                    } else {
                        (findViewCached(R.id.tv_course_take) as TextView?)?.text = "限时免费领"
                    }
                    val newUserHotClassList = liveNew91Info?.newUserHotClassList
                    if (newUserHotClassList != null && newUserHotClassList.isNotEmpty()) {
                        // ① 显示区域
                        (findViewCached(R.id.clVipUser) as ConstraintLayout?)?.visibility = View.VISIBLE
                        // ② 直接传原始数据给adapter
                        newUserVipAdapter?.setData(newUserHotClassList)
                    } else {
                        (findViewCached(R.id.clVipUser) as ConstraintLayout?)?.visibility = View.GONE
                    }
                    val firstOrderWelfare = liveNew91Info?.firstOrderWelfare
                    if (firstOrderWelfare != null && firstOrderWelfare.isNotEmpty()) {
                        (findViewCached(R.id.newUserBeRecycle) as RecyclerView?)?.visibility = View.VISIBLE
                        newUserBenefitAdapter?.updateData(firstOrderWelfare, liveNew91Info?.newuser)
                    } else {
                        (findViewCached(R.id.newUserBeRecycle) as RecyclerView?)?.visibility = View.GONE
                    }
                    val jiaoBenKu = liveNew91Info?.jiaoBenKu
                    if (jiaoBenKu != null && !StringUtils2.isEmptyOrNull(jiaoBenKu.imgUrl)) {
                        val imageParam = findViewCached(R.id.iv_newuser_banner)!!.layoutParams as ConstraintLayout.LayoutParams
                        val sizePx = (DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dp2px(requireActivity(), 40f))
                        imageParam.width = sizePx
                        // The banner is the screen width minus 40dp, and its height is 23.5% of
                        // that. For example, 960px wide gives 225px high.
                        imageParam.height = (sizePx * 0.235F).toInt()
                        findViewCached(R.id.iv_newuser_banner)!!.visibility = View.VISIBLE
                        ImageLoader.loadSizedImage(jiaoBenKu.imgUrl, R.color.color_f7f7f7, sizePx, imageParam.height, findViewCached(R.id.iv_newuser_banner) as ImageView?)
                    } else {
                        findViewCached(R.id.iv_newuser_banner)!!.visibility = View.GONE
                    }
                } else {
                    val second=liveNew91Info!!.firstOrderWelfare
                    // The second-stage card is turned on only when firstOrderWelfare has items.
                    // When the list is empty it stays hidden from the reset above.
                    if (!second.isNullOrEmpty() && second!!.size > 0) {
                        val shadowCardView = findViewCached(R.id.scv_newUserSecond) as ShadowCardView?
                        shadowCardView?.visibility = View.VISIBLE
                        firstOrderAdapter?.updateData(second, liveNew91Info?.newuser)
                    }
                    if (liveNew91Info!!.jiaoBenKu != null && !StringUtils2.isEmptyOrNull(liveNew91Info!!.jiaoBenKu!!.imgUrl)) {
                        val imageParam2 = findViewCached(R.id.iv_newuser_banner2)!!.layoutParams as ConstraintLayout.LayoutParams
                        val sizePx = (DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dp2px(requireActivity(), 20f))
                        imageParam2.width = sizePx
                        // The second-stage banner uses the screen width minus 20dp and a 22.5%
                        // height ratio. For example, 1020px wide gives 229px high.
                        imageParam2.height = (sizePx * 0.225F).toInt()
                        findViewCached(R.id.iv_newuser_banner2)!!.visibility = View.VISIBLE
                        (findViewCached(R.id.iv_newuser_banner2) as ImageView).scaleType = ImageView.ScaleType.CENTER_CROP
                        ImageLoader.loadSizedImage(
                            liveNew91Info!!.jiaoBenKu!!.imgUrl, R.color.color_f7f7f7, sizePx, imageParam2.height,
                            findViewCached(R.id.iv_newuser_banner2) as ImageView?
                        )
                    } else {
                        findViewCached(R.id.iv_newuser_banner2)!!.visibility = View.GONE
                    }
                }
            } else {
                val layout_newuser = findViewCached(R.id.layout_newuser)
                layout_newuser?.visibility = View.GONE
                (findViewCached(R.id.cl_newuser) as ConstraintLayout?)?.visibility = View.GONE
                (findViewCached(R.id.scv_newUserSecond) as ShadowCardView?)?.visibility = View.GONE
                (findViewCached(R.id.iv_newuser_banner2) as ImageView?)?.visibility = View.GONE
                // For users who are not new, the new-user container is reopened only when there
                // are first-order welfare items to show.
                val second=liveNew91Info!!.firstOrderWelfare
                if (!second.isNullOrEmpty() && second!!.size > 0) {
                    findViewCached(R.id.layout_newuser)?.visibility = View.VISIBLE
                    (findViewCached(R.id.scv_newUserSecond) as ShadowCardView?)?.visibility = View.VISIBLE
                    firstOrderAdapter?.updateData(second, liveNew91Info?.newuser)
                }
            }
            // 公开课数据对应显示
            if (liveNew91Info!!
                    .publicClassList != null && liveNew91Info!!.publicClassList!!.size != 0
            ) {
                var isUp = false
                // The public class card shows only if at least one class has state "1". Otherwise
                // the whole card is hidden, even when the list is not empty.
                for (lb in liveNew91Info!!.publicClassList!!) {
                    if (("1" == lb.state)) {
                        isUp = true
                        break
                    }
                }
                if (isUp) {
                    (findViewCached(R.id.pagerDots) as LinearLayout?)?.apply {
                        // The dots are cleared before they are rebuilt, so repeated calls do not
                        // pile up extra dots.
                        removeAllViews()
                    }
                    //布局圆点
                    if (liveNew91Info!!.publicClassList!!.size > 1) {
                        (findViewCached(R.id.pagerDots) as LinearLayout?)?.setVisibility(View.VISIBLE)
                        for (i in liveNew91Info!!.publicClassList!!.indices) {
                            val imgView = ImageView(requireActivity())
                            val lp = LinearLayout.LayoutParams(
                                DensityUtil.dp2px(
                                    requireActivity(),
                                    15f
                                ), ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            // This margin is 5 raw pixels, while the dot width is 15dp.
                            lp.rightMargin = 5
                            lp.gravity = Gravity.CENTER
                            imgView.setLayoutParams(lp)
                            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE)

                            //默认选中第一帧
                            if (i == 0) {
                                imgView.setImageResource(R.mipmap.public_point_focus)
                            } else {
                                imgView.setImageResource(R.mipmap.public_point_normal)
                            }
                            (findViewCached(R.id.pagerDots) as LinearLayout?)?.apply {
                                addView(imgView)
                            }
                        }
                    } else {
                        (findViewCached(R.id.pagerDots) as LinearLayout?)?.setVisibility(View.INVISIBLE)
                    }

                    //此处需要完成的是改变直播状态等数据
                    updateLiveState(liveNew91Info!!.publicClassList!![0])
                    // 此处为公开课数据分布(获取数据)
                    publicViewPager?.setData(liveNew91Info!!.publicClassList!!)
                    (findViewCached(R.id.publicPager) as ViewPagerForScrollView?)?.apply {
                        // The offscreen limit equals the number of classes, so all public class
                        // pages stay created.
                        offscreenPageLimit = liveNew91Info!!.publicClassList!!.size
                        setCurrentItem(0, false)
                    }
                    var isOk = false
                    // The first class with state "2" becomes liveBean. If there is no such class,
                    // the earlier value of liveBean stays as it was.
                    for (lb in liveNew91Info!!.publicClassList!!) {
                        if (("2" == lb.state)) {
                            //直播中
                            isOk = true
                            liveBean = lb
                            break
                        }
                    }
                    //显示直播跑马灯
                    if (isOk) {
                        (findViewCached(R.id.title_zhibo) as RelativeLayout?)?.setVisibility(View.VISIBLE)
                        (findViewCached(R.id.home_alerm_zhibo) as TextView?)?.setVisibility(View.VISIBLE)
                        startZhiboAlarmAnimation()
                    } else {
                        (findViewCached(R.id.title_zhibo) as RelativeLayout?)?.setVisibility(View.GONE)
                        (findViewCached(R.id.home_alerm_zhibo) as TextView?)?.setVisibility(View.GONE)
                        val image_alerm = findViewCached(R.id.home_alerm_zhibo) as TextView?
                        image_alerm?.apply {
                            // The animation is cleared when no class is live, so the marquee does
                            // not keep running on a hidden view.
                            clearAnimation()
                        }
                    }
                    (findViewCached(R.id.public_layout) as ShadowCardView?)?.setVisibility(View.VISIBLE)
                } else {
                    (findViewCached(R.id.public_layout) as ShadowCardView?)?.setVisibility(View.GONE)
                }
            } else {
                (findViewCached(R.id.public_layout) as ShadowCardView?)?.setVisibility(View.GONE)
            }

            //考证专区
            if (liveNew91Info!!.trainArea == null) {
                (findViewCached(R.id.qualify_layout) as ShadowCardView?)?.setVisibility(View.GONE)
            } else {
                (findViewCached(R.id.qualify_layout) as ShadowCardView?)?.setVisibility(View.VISIBLE)
                updateQualifyArea(liveNew91Info!!.trainArea)
            }

            //注册页
            if ("Y" == liveNew91Info!!.newusershow) {
                if (!StringUtils2.isEmptyOrNull(liveNew91Info!!.welfarePic)) {
                    (findViewCached(R.id.iv_register_image) as ImageView?)?.setVisibility(View.VISIBLE)
                    val scada = (findViewCached(R.id.iv_register_image) as ImageView?)
                        ?.getLayoutParams() as LinearLayout.LayoutParams
                    val imageW =
                        DensityUtil.getScreenWidth(
                            requireActivity()
                        ) - DensityUtil.dp2px(
                            requireActivity(),
                            20f
                        )
                    // The registration image is 22.5% of the width, where the width is the screen
                    // width minus 20dp, with a 15dp bottom margin. For example, 1020px wide gives
                    // 229px high.
                    val imageH = (imageW * 0.225).toInt()
                    scada.width = imageW
                    scada.bottomMargin = DensityUtil.dp2px(requireActivity(), 15f)
                    scada.height = imageH
                    ImageLoader.loadRoundedImage(
                        liveNew91Info!!.welfarePic,
                        R.drawable.newbanner_default,
                        DensityUtil.dp2px(requireActivity(), 5f),
                        imageW,
                        imageH,
                        findViewCached(R.id.iv_register_image) as ImageView?
                    )
                    (findViewCached(R.id.iv_register_image) as ImageView?)?.apply {
                        setOnClickListener { view -> onWelfareClick(this@FindFragment, view) }
                    }
                } else {
                    (findViewCached(R.id.iv_register_image) as ImageView?)?.setVisibility(View.GONE)
                }
            } else {
                (findViewCached(R.id.iv_register_image) as ImageView?)?.setVisibility(View.GONE)
            }

            // 首页推荐
            val recommendmodel =
                liveNew91Info?.recommendmodel
            if (recommendmodel == null) {
                (findViewCached(R.id.recom_layout) as ShadowCardView?)?.setVisibility(View.GONE)
            } else {
                (findViewCached(R.id.recom_layout) as ShadowCardView?)?.setVisibility(View.VISIBLE)
                val dimg =
                    findViewCached(R.id.iv_home_recom) as ImageView?
                var parentLayout = dimg!!.getLayoutParams() as ConstraintLayout.LayoutParams
                // The layout size and the requested image size are both 118.5 x 23.5dp, so the
                // loaded bitmap matches the view.
                parentLayout.width =
                    DensityUtil.dp2px(
                        requireActivity(),
                        118.5f
                    )
                parentLayout.height =
                    DensityUtil.dp2px(
                        requireActivity(),
                        23.5f
                    )
                ImageLoader.loadSizedImage(
                    recommendmodel.recommendimg, R.drawable.team_image_default,
                    DensityUtil.dp2px(
                        requireActivity(),
                        118.5f
                    ), DensityUtil.dp2px(requireActivity(), 23.5f), dimg
                )
                (findViewCached(R.id.tv_home_recom) as TextView?)?.text = recommendmodel.title
                // The close icon shows only when the recommendation type is exactly "new".
                if ("new" == recommendmodel.type) {
                    (findViewCached(R.id.recom_close) as ImageView?)?.visibility = View.VISIBLE
                } else {
                    (findViewCached(R.id.recom_close) as ImageView?)?.visibility = View.GONE
                }
                ImageLoader.loadCircleImage(
                    recommendmodel.sharepic,
                    R.drawable.bg_circle,
                    DensityUtil.dp2px(requireActivity(), 30f),
                    DensityUtil.dp2px(requireActivity(), 30f),
                    findViewCached(R.id.recom_img) as ImageView?
                )
            }

            // 特惠课程数据
            val cheapClassList =
                liveNew91Info?.cheapClassList
            // A null list and an empty list both hide the discount section.
            if (cheapClassList == null || cheapClassList.size == 0) {
                (findViewCached(R.id.cl_cheapClass) as ShadowCardView?)?.setVisibility(View.GONE)
            } else {
                (findViewCached(R.id.cl_cheapClass) as ShadowCardView?)?.setVisibility(View.VISIBLE)
                benefitClassAdapter?.setData(cheapClassList)
            }

            // 热门课程数据对应显示
            if (liveNew91Info!!.hotClassList == null || liveNew91Info!!.hotClassList!!.size == 0) {
                (findViewCached(R.id.hotlist_layout) as ShadowCardView?)?.setVisibility(View.GONE)
            } else {
                // The page count is the number of items divided by three, rounded up, and capped
                // at four. For example, 7 items give 7/3 = 2 with remainder 1, so 3 pages. 14
                // items give 5 pages, which the cap cuts to 4. The items are not trimmed, so how
                // they are spread over the pages is left to setPageData.
                var size: Int =
                    liveNew91Info!!.hotClassList!!
                        .size / 3
                val s: Int = liveNew91Info!!.hotClassList!!.size % 3
                val mList: MutableList<String> = ArrayList()
                if (s != 0) {
                    size++
                }
                if (size > 4) {
                    size = 4
                }
                // The page tags list holds "1" for the first page and "2" for every later page,
                // with one entry per page. Its size also sets the offscreen page limit below, so
                // every page stays attached.
                for (i in 0 until size) {
                    if (i == 0) {
                        mList.add("1")
                    } else {
                        mList.add("2")
                    }
                }
                // Each item carries ifTopVip so the adapter can render it without going back to
                // the response.
                for (lb in liveNew91Info!!.hotClassList!!) {
                    lb.ifTopVip = data
                }
                hotClassAdapter?.setPageData(mList, liveNew91Info!!.hotClassList!!)
                (findViewCached(R.id.hotlist_viewpager) as ViewPagerForScrollView?)?.setOffscreenPageLimit(
                    mList.size
                )
                (findViewCached(R.id.hotlist_layout) as ShadowCardView?)?.setVisibility(View.VISIBLE)
            }

            // 学习记录课程
            if (liveNew91Info!!.recentlyCsList == null || liveNew91Info!!.recentlyCsList!!.isEmpty()) {
                (findViewCached(R.id.recently_layout) as ShadowCardView?)?.setVisibility(View.GONE)
            } else {
                // Same paging rule as the hot class list: the count of recent courses divided by
                // three, rounded up, capped at 4. For example, 4 items give 2 pages, and 12 items
                // give 4.
                var size: Int =
                    liveNew91Info!!.recentlyCsList!!
                        .size / 3
                val s: Int = liveNew91Info!!.recentlyCsList!!.size % 3
                val mList: MutableList<String> = ArrayList()
                if (s != 0) {
                    size++
                }
                if (size > 4) {
                    size = 4
                }
                for (i in 0 until size) {
                    if (i == 0) {
                        mList.add("1")
                    } else {
                        mList.add("2")
                    }
                }
                for (lb in liveNew91Info!!.recentlyCsList!!) {
                    lb.ifTopVip = data
                }
                homeHotClassPagerAdapterTwo?.setPageData(
                    mList,
                    liveNew91Info!!.recentlyCsList!!
                )
                (findViewCached(R.id.recently_viewpager) as ViewPagerForScrollView?)?.setOffscreenPageLimit(
                    mList.size
                )
                (findViewCached(R.id.recently_layout) as ShadowCardView?)?.setVisibility(View.VISIBLE)
            }

            //分类数据对应显示（因为有免费专区）
            if (liveNew91Info!!.classOneList == null || liveNew91Info!!.classOneList!!.isEmpty()) {
                (findViewCached(R.id.class_layout) as ShadowCardView?)?.setVisibility(View.GONE)
            } else {
                (findViewCached(R.id.class_layout) as ShadowCardView?)?.setVisibility(View.VISIBLE)
                // Only the last entry of classOneList is checked. If its id or title marks it as
                // the free zone, it is drawn as the separate banner and left out of the grid.
                val sc = liveNew91Info!!.classOneList!![liveNew91Info!!.classOneList!!.size - 1]
                if ("one013" == sc.classoneid || "免费专区" == sc.title) {
                    val ivFreeClass = findViewCached(R.id.iv_free_class) as ImageView?
                    ivFreeClass?.visibility = View.VISIBLE
                    val imageSize =
                        DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dp2px(requireActivity(), 44f)
                    val imageParam =
                        findViewCached(R.id.iv_free_class)!!.layoutParams as ConstraintLayout.LayoutParams
                    imageParam.width = imageSize
                    imageParam.height = (imageSize * 0.181f).toInt()
                    ImageLoader.loadRoundedImage(
                        sc.appfirstpic,
                        R.color.background,
                        DensityUtil.dp2px(requireActivity(), 5f),
                        imageSize,
                        imageParam.height,
                        findViewCached(R.id.iv_free_class) as ImageView?
                    )
                    // subList(0, size - 1) drops exactly the last element. In Java collections it
                    // is a view backed by classOneList rather than a copy.
                    val newlist: MutableList<SeriesClass> = liveNew91Info!!
                        .classOneList!!.subList(0, liveNew91Info!!.classOneList!!.size - 1)
                    homeClassAdapter?.setData(newlist)
                } else {
                    (findViewCached(R.id.iv_free_class) as ImageView?)?.setVisibility(View.GONE)
                    homeClassAdapter?.setData(liveNew91Info!!.classOneList)
                }
            }

            //专属图片对应显示
            if (liveNew91Info!!.activeurllistTwo == null || liveNew91Info!!.activeurllistTwo!!.size == 0) {
                (findViewCached(R.id.centerBanner) as BannerPager?)?.setVisibility(View.GONE)
            } else {
                (findViewCached(R.id.centerBanner) as BannerPager?)?.setVisibility(View.VISIBLE)
                var bdl: MutableList<BannerViewData?> = ArrayList<BannerViewData?>()
                var bvd: BannerViewData
                val listSize = liveNew91Info!!.activeurllistTwo!!.size
                // Same field-by-field copy as the top banner. Each BannerViewData mirrors one
                // entry of activeurllistTwo, in the same order.
                for (i in 0..<listSize) {
                    bvd = BannerViewData()
                    bvd.setBannername(liveNew91Info!!.activeurllistTwo!!.get(i).advname)
                    bvd.setBannerpic(liveNew91Info!!.activeurllistTwo!!.get(i).picurl)
                    bvd.setDesurl(liveNew91Info!!.activeurllistTwo!!.get(i).desurl)
                    bvd.setBannercode(liveNew91Info!!.activeurllistTwo!!.get(i).advcode)
                    bvd.setBannertype(liveNew91Info!!.activeurllistTwo!!.get(i).bannertype)
                    bvd.setInforid(liveNew91Info!!.activeurllistTwo!!.get(i).inforid)
                    bvd.setTitle(liveNew91Info!!.activeurllistTwo!!.get(i).title)
                    bvd.setTitlepic(liveNew91Info!!.activeurllistTwo!!.get(i).titlepic)
                    bvd.setBgcolor(liveNew91Info!!.activeurllistTwo!!.get(i).bgcolor)
                    bdl.add(bvd)
                }
                (findViewCached(R.id.centerBanner) as BannerPager?)?.apply {
                    setBannerData(bdl, 2)
                }
            }
            //访客列表和数量
            val llPyqjy = findViewCached(R.id.ll_pyqjy)
            llPyqjy?.setVisibility(View.VISIBLE)

            // The visitor count stays "0" when there are no visitors and is passed to
            // updateVisitorNum either way.
            var size = "0"
            if (liveNew91Info!!.visitorHeadPicList == null || liveNew91Info!!.visitorHeadPicList!!.size == 0) {
                (findViewCached(R.id.iv_no_visitor) as ImageView?)?.setVisibility(View.VISIBLE)
                (findViewCached(R.id.rl_visitor) as RelativeLayout?)?.setVisibility(View.GONE)
            } else {
                (findViewCached(R.id.iv_no_visitor) as ImageView?)?.setVisibility(View.GONE)
                (findViewCached(R.id.rl_visitor) as RelativeLayout?)?.setVisibility(View.VISIBLE)
                // The count is the full number of visitors, but at most 5 heads are drawn.
                size = liveNew91Info!!.visitorHeadPicList!!.size.toString()
                (findViewCached(R.id.rl_visitor) as RelativeLayout?)?.removeAllViews()
                val addNum: Int
                if (liveNew91Info!!.visitorHeadPicList!!.size > 5) {
                    addNum = 5
                } else {
                    addNum = liveNew91Info!!.visitorHeadPicList!!.size
                }
                for (i in 0 until addNum) {
                    val headImg = CircleImageView(requireActivity())
                    val layoutP = RelativeLayout.LayoutParams(
                        DensityUtil.dp2px(
                            requireActivity(),
                            30f
                        ),
                        DensityUtil.dp2px(requireActivity(), 30f)
                    )
                    layoutP.addRule(RelativeLayout.ALIGN_PARENT_END)
                    // Each head is a 30dp circle shifted 27dp further from the right edge, so
                    // neighbouring heads overlap by 3dp. With 5 heads, the last one starts 108dp
                    // in.
                    layoutP.rightMargin =
                        i * DensityUtil.dp2px(requireActivity(), 27f)
                    headImg.setLayoutParams(layoutP)
                    headImg.setAlphaValue(255)
                    headImg.setBorderColor(Color.parseColor("#E6E6E6"))
                    headImg.setBorderWidth(1)
                    ImageLoader.loadImage(
                        liveNew91Info!!.visitorHeadPicList!![i],
                        R.color.background,
                        headImg
                    )
                    (findViewCached(R.id.rl_visitor) as RelativeLayout?)?.apply {
                        addView(headImg)
                    }
                }
            }
            updateVisitorNum(size)

            //短视频数据对应显示
            if (liveNew91Info!!.shortVideoList == null || liveNew91Info!!.shortVideoList!!.isEmpty()) {
                (findViewCached(R.id.shortvideo_layout) as ShadowCardView?)?.setVisibility(View.GONE)
            } else {
                (findViewCached(R.id.shortvideo_layout) as ShadowCardView?)?.setVisibility(View.VISIBLE)
                val s =
                    ShortVideoInfo()
                s.svid = "-1"
                // An extra ShortVideoInfo with svid "-1" is appended to the end of the parsed list
                // before it reaches the adapter, so the adapter always gets one more item than the
                // response held. The list is modified in place, which is harmless here because
                // every call parses a fresh LiveNew91Info from the JSON.
                liveNew91Info!!.shortVideoList!!.add(s)
                homeSvAdapter?.setData(liveNew91Info!!.shortVideoList)
            }

            //资讯展示
            if (liveNew91Info!!.informationList == null || liveNew91Info!!.informationList!!.size == 0) {
                (findViewCached(R.id.infors_layout) as ShadowCardView?)?.setVisibility(View.GONE)
            } else {
                (findViewCached(R.id.infors_layout) as ShadowCardView?)?.setVisibility(View.VISIBLE)
                guestHomeInfoAdapter?.setData(liveNew91Info!!.informationList)
                (findViewCached(R.id.infor_readnum) as TextView).text =
                    StringUtils2.formatWan(
                        liveNew91Info?.inforReadNum?.toString()
                    ) + "阅读"
            }
        } else {
            bindRetryButton()
            if (liveNew91Info?.msg != null) {
                liveNew91Info?.msg?.let(ToastUtils::showToast)
            }
        }
    }
}
