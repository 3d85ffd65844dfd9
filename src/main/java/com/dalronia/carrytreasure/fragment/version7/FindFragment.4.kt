package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.adapter.version4.HomeHotClassPagerAdapter
import com.dalronia.carrytreasure.adapter.version5.CardAdapter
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
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.version4.LiveNew91Info
import com.dalronia.carrytreasure.bean.version7.HoverButton
import com.dalronia.carrytreasure.bean.version7.QualifyArea
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import com.dalronia.carrytreasure.fragment.livefragment.OverAllPlayFragment
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.BorderRelativeLayout
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.PullRefreshLayout
import com.dalronia.carrytreasure.view.bannerpager.BannerPager
import com.dalronia.carrytreasure.view.bannerpager.ViewPagerForScrollView
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R
import com.zhk.shadowcardview.ShadowCardView
import kotlin.math.abs
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.AppLinkNavigator
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.FloatDragTouchListener
import unnamed.ImageLoader
import unnamed.KeyboardUtils
import unnamed.OnItemClickListener
import unnamed.RecyclerViewBinder
import unnamed.ServerApi
import unnamed.StringUtils2
import unnamed.TabFragmentAdapter
import unnamed.f41

class FindFragment : Fragment(), View.OnClickListener {
    //播放器
    private var overAllPlayFragment: OverAllPlayFragment? = null

    //标签选择器
    private var indicator: IndicatorViewPager? = null
    private var bannerAdapter: TabFragmentAdapter? = null
    // -------- State --------
    private var data: String? = ""
    private var hasShown = false
    private var isFirstShow = true
    var liveBean: LiveBean?=null
    private var liveNew91Info: LiveNew91Info? = null
    //导航适配器
    private var homeButtonAdapter: HomeButtonAdapter? = null
    //大咖推荐
    private var guestHomeInfoAdapter: GuestHomeInfoAdapter? = null
    //最新课程适配器
    private var homeClassAdapter: HomeClassAdapter? = null
    //热门课程adapter
    private var hotClassAdapter: HomeHotClassPagerAdapter? = null
    private var publicViewPager: PublicViewPager? = null
    private var cardAdapter: CardAdapter? = null

    private var qualifyArea: QualifyArea? = null
    private var hasLoaded = false
    enum class State { EXPANDED, COLLAPSED, IDLE }
    private var state: State = State.IDLE
    private var homeSvAdapter: HomeSvAdapter? = null
    private var hoverButton: HoverButton? = null
    private var newUserVipAdapter: HomeNewUserVipAdapter? = null
    private var newUserBenefitAdapter: HomeNewUseBenefitAdapter? = null
    private var firstOrderAdapter: HomeFirstOrderAdapter? = null
    private var recentListenAdapter: RecentListenAdapter? = null
    private var homeHotClassPagerAdapterTwo: HomeHotClassPagerAdapter? = null
    private var benefitClassAdapter: HomeBenefitClassAdapter? = null

    fun initViews() {
        val mTitle = view?.findViewById<TextView>(R.id.background_header)
        mTitle?.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, ImmersionBar.getStatusBarHeight(requireActivity())))
        KeyboardUtils.hideKeyboard(requireActivity())
        // Registers with f41 only when not already registered, so calling initViews again does not
        // add the same subscriber twice.
        if (!f41.f().o(this)) {
            f41.f().v(this)
        }

        // Drag slop for the floating image is 10dp converted to pixels and rounded half up; on a
        // density of 3.0 this gives (30 + 0.5).toInt() = 30 px.
        val oe =
            FloatDragTouchListener(requireActivity(), view?.findViewById<FrameLayout>(R.id.parent_layout), view?.findViewById<ImageView>(R.id.iv_homeactivity), (10 * resources.displayMetrics.density + 0.5f).toInt())
        view?.findViewById<ImageView>(R.id.iv_homeactivity)?.setOnTouchListener(oe)

        view?.findViewById<RecyclerView>(R.id.grid_live_types)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.bottom = DensityUtil.dp2px(requireActivity(), 10f)
            }
        })
        homeButtonAdapter = HomeButtonAdapter(requireActivity(), object : OnItemClickListener {
            override fun onItemClick(i: Int, data: Any) {
                // Clicks are ignored until liveNew91Info has arrived or while its button list is
                // empty, so the index lookup below always has a list to read from.
                if (null != liveNew91Info) {
                    if (null == liveNew91Info?.buttonList || liveNew91Info?.buttonList!!.size == 0) {
                        return
                    } else {
                        val mUid = AppCacheStore.getUserId()
                        // Index i comes from the adapter, so it is trusted to be within
                        // buttonList; a list that shrank after binding would throw here.
                        val advlist = if (liveNew91Info?.buttonList != null) liveNew91Info?.buttonList!![i] else null
                        ServerApi.logEvent(requireActivity(), "7-0-5", advlist?.id, advlist?.buttonname)
                        //签到
                        if ("35" == advlist?.id) {
                            // hasLoaded is set even when no user is logged in.
                            hasLoaded = true
                            if (!StringUtils2.isEmptyOrNull(mUid)) {
                                AppCacheStore.saveSignTag()
                                view?.findViewById<ImageView>(R.id.iv_qiandao)?.setVisibility(View.GONE)
                                view?.findViewById<TextView>(R.id.tv_qiandao)?.setVisibility(View.VISIBLE)
                                refreshButtons()
                            }
                        }
                        // Only the fields the banner navigator reads are copied from the button
                        // into a Team02Bean; the empty strings fill its remaining arguments.
                        val team02Bean = Team02Bean()
                        team02Bean.type = advlist?.type
                        team02Bean.sharevalue = advlist?.sharevalue
                        team02Bean.desurl = advlist?.desurl
                        team02Bean.isshare = advlist?.isshare
                        team02Bean.inforid = advlist?.inforid
                        team02Bean.needlogin = advlist?.needlogin
                        team02Bean.value = advlist?.value
                        AppLinkNavigator.handleBannerClick(requireActivity(), mUid, team02Bean, "", "", "", "")
                    }

                }
            }
        })
        // Stable ids let the grid keep item views across refreshButtons() calls instead of
        // rebinding every cell.
        homeButtonAdapter!!.setHasStableIds(true)
        // Five columns per row.
        RecyclerViewBinder.bindGrid(requireActivity(), view?.findViewById(R.id.grid_live_types), homeButtonAdapter, 5)

        //会员新人
        newUserVipAdapter = HomeNewUserVipAdapter(requireContext())
        RecyclerViewBinder.bindVertical(requireActivity(), view?.findViewById(R.id.newUserVipRecycle), newUserVipAdapter)
        //新人福利
        newUserBenefitAdapter = HomeNewUseBenefitAdapter(requireActivity())
        view?.findViewById<RecyclerView>(R.id.newUserBeRecycle)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                parent.getChildAdapterPosition(view)
                outRect.top = DensityUtil.dp2px(requireActivity(), 10f)
            }
        })
        RecyclerViewBinder.bindVertical(requireActivity(), view?.findViewById(R.id.newUserBeRecycle), newUserBenefitAdapter)

        //首单领取
        firstOrderAdapter = HomeFirstOrderAdapter(requireActivity())
        view?.findViewById<RecyclerView>(R.id.newUserBeRecycle2)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // The first item gets no top gap; each later item is spaced 10dp below the one
                // above.
                if (position != 0) {
                    outRect.top = DensityUtil.dp2px(requireActivity(), 10f)
                }
            }
        })
        RecyclerViewBinder.bindVertical(requireActivity(), view?.findViewById(R.id.newUserBeRecycle2), firstOrderAdapter)

        publicViewPager = PublicViewPager(requireActivity(), object : OnItemClickListener {
            override fun onItemClick(i: Int, data: Any) {
                val liveBean = data as LiveBean
                if ("Y" == liveBean.ifappointment && "Y" != liveBean.isapplive) {
                    ServerApi.logSimpleEvent(requireActivity(), "5-0-1-3")
                }
                ServerApi.logSimpleEvent(requireActivity(), "7-8-2-1")
                var strReason: String?
                val ifappplay = liveBean.ifappplay
                // A missing ifappplay or any value other than 1 opens the live item directly; only
                // a value of 1 goes through the state checks below.
                if (ifappplay == null || 1 != ifappplay.toInt()) {
                    handleLiveClick(liveBean)
                } else {
                    val manager = DialogManager.getInstance()
                    //表示没有权限时的提示状态的 PopWindows
                    if ("3" == liveBean.state) {
                        if ("Y" == liveBean.isend) {
                            handleLiveClick(liveBean)
                        } else {
                            strReason = ApiConfig.getBaseUrl() + "/iweb/kfPageNew?kf=10"
                            manager.showUploadAudioDialog(requireActivity(), strReason).show()
                        }
                    } else {
                        // Every other state shows a poster page built from noplaypic.
                        strReason = ApiConfig.getBaseUrl() + "/iweb/publicCourse/components/posterShow?posterImg=" + liveBean.noplaypic
                        manager.showUploadAudioDialog(requireActivity(), strReason).show()
                    }
                }
            }
        })

        view?.findViewById<ViewPagerForScrollView>(R.id.publicPager)?.adapter = publicViewPager
        view?.findViewById<ViewPagerForScrollView>(R.id.publicPager)?.addOnPageChangeListener(pageChangeListener)

        //优惠课程
        benefitClassAdapter = HomeBenefitClassAdapter(requireActivity())
        view?.findViewById<RecyclerView>(R.id.cheapClass_recyclerView)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                outRect.left = DensityUtil.dp2px(requireActivity(), 12f)
                // Every item gets 12dp on the left, and only the last one also gets 12dp on the
                // right, so the row has equal outer margins without doubling inner gaps.
                if (null != benefitClassAdapter && position == benefitClassAdapter!!.itemCount - 1) {
                    outRect.right = DensityUtil.dp2px(requireActivity(), 12f)
                } else {
                    outRect.right = 0
                }
            }
        })
        RecyclerViewBinder.bindHorizontal(requireActivity(), view?.findViewById(R.id.cheapClass_recyclerView), benefitClassAdapter)


        //热门课程
        hotClassAdapter =
            HomeHotClassPagerAdapter(requireActivity(), childFragmentManager, "hotclass")
        view?.findViewById<ViewPagerForScrollView>(R.id.hotlist_viewpager)?.adapter = hotClassAdapter
        view?.findViewById<ViewPagerForScrollView>(R.id.hotlist_viewpager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
                //判断是否是最后一页，若到了则显示查看更多按钮
                if (null != hotClassAdapter && i == hotClassAdapter!!.count - 1) {
                    view?.findViewById<TextView?>(R.id.hotlist_more)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<TextView?>(R.id.hotlist_more)?.visibility = View.INVISIBLE
                }
            }

            override fun onPageSelected(i: Int) {

            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })

        //最近收听
        recentListenAdapter = RecentListenAdapter(requireActivity(), object : OnItemClickListener {
            override fun onItemClick(i: Int, data: Any) {
                val buyInfo = data as BuyInfo
                // A missing bigid or "-1" logs the generic event; otherwise the event carries the
                // id and title.
                if (StringUtils2.isEmptyOrNull(buyInfo.bigid) || "-1" == buyInfo.bigid) {
                    ServerApi.logSimpleEvent(requireActivity() , "8-5-3")
                } else {
                    ServerApi.logEvent(requireActivity() , "8-5-2", buyInfo.bigid, buyInfo.bigtitle)
                }
            }

        })
        view?.findViewById<RecyclerView>(R.id.listenRecord_recyclerView)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // Uses activity instead of requireActivity, so this offset does not throw if the
                // fragment is detached during layout.
                outRect.left = DensityUtil.dp2px(activity, 10f)
                if (null != recentListenAdapter && position == recentListenAdapter!!.itemCount - 1) {
                    outRect.right = DensityUtil.dp2px(activity, 10f)
                } else {
                    outRect.right = 0
                }
            }
        })
        RecyclerViewBinder.bindHorizontal(requireActivity(), view?.findViewById(R.id.listenRecord_recyclerView), recentListenAdapter)

        //最新课程
        homeHotClassPagerAdapterTwo = HomeHotClassPagerAdapter(requireActivity(), childFragmentManager, "recent")
        view?.findViewById<ViewPagerForScrollView>(R.id.recently_viewpager)?.adapter = homeHotClassPagerAdapterTwo
        view?.findViewById<ViewPagerForScrollView>(R.id.recently_viewpager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
                //判断是否是最后一页，若到了则显示查看更多按钮
                if (null != homeHotClassPagerAdapterTwo && i == homeHotClassPagerAdapterTwo!!.count - 1) {
                    view?.findViewById<TextView?>(R.id.recently_more)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<TextView?>(R.id.recently_more)?.visibility = View.INVISIBLE
                }
            }

            override fun onPageSelected(i: Int) {}

            override fun onPageScrollStateChanged(i: Int) {}
        })


        //最新课程
        homeClassAdapter = HomeClassAdapter(requireActivity())
        view?.findViewById<RecyclerView?>(R.id.classRecycler)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.bottom = DensityUtil.dp2px(requireActivity(), 8f)
                outRect.right = DensityUtil.dp2px(requireActivity(), 7f)
            }
        })
        RecyclerViewBinder.bindDefaultGrid(view?.findViewById(R.id.classRecycler), homeClassAdapter)

        //大咖推荐
        guestHomeInfoAdapter = GuestHomeInfoAdapter(requireActivity())
        RecyclerViewBinder.bindVertical(requireActivity(), view?.findViewById(R.id.infor_recyclerView), guestHomeInfoAdapter)


        //最新动态
        cardAdapter = CardAdapter(requireActivity(), "post")
        view?.findViewById<RecyclerView?>(R.id.recyclePyq)
            ?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildAdapterPosition(view)
                    // The first card gets 12dp on the left to line up with the section edge; the
                    // others get 5dp, with 5dp on the right of every card.
                    outRect.left = if (position == 0) {
                        DensityUtil.dp2px(requireActivity(), 12f)
                    } else {
                        DensityUtil.dp2px(requireActivity(), 5f)
                    }
                    outRect.right = DensityUtil.dp2px(requireActivity(), 5f)
                }
            })
        RecyclerViewBinder.bindHorizontal(requireActivity(), view?.findViewById(R.id.recyclePyq), cardAdapter)


        homeSvAdapter = HomeSvAdapter(requireActivity())
        view?.findViewById<RecyclerView?>(R.id.recyclerSv)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // Short-video items: 12dp outer edges on the first and last items, 6dp between the
                // others on both sides.
                outRect.left = if (position == 0) DensityUtil.dp2px(requireActivity(), 12f) else DensityUtil.dp2px(requireActivity(), 6f)
                if (null != homeSvAdapter && position == homeSvAdapter!!.itemCount - 1) {
                    outRect.right = DensityUtil.dp2px(requireActivity(), 12f)
                } else {
                    outRect.right = DensityUtil.dp2px(requireActivity(), 6f)
                }
            }
        })
        RecyclerViewBinder.bindHorizontal(requireActivity(), view?.findViewById(R.id.recyclerSv), homeSvAdapter)

        val indicator = view?.findViewById<ScrollIndicatorView?>(R.id.indicator_layout)
        indicator?.setSplitAuto(false)
        val slideBar = DrawableScrollBar(requireActivity(), R.drawable.page_scroll_bar2)
        slideBar.setBarWidth(DensityUtil.dp2px(requireActivity(), 20f))
        slideBar.setBarHeight(DensityUtil.dp2px(requireActivity(), 3f))
        indicator?.setScrollBar(slideBar)
        view?.findViewById<ScrollIndicatorView?>(R.id.indicator_layout)?.setOnTransitionListener { view, fromIndex, ratio -> updateTabStyle(this@FindFragment, view, fromIndex, ratio) }
        view?.findViewById<PointerViewPager>(R.id.homeViewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

            override fun onPageScrollStateChanged(i: Int) {}

            override fun onPageSelected(i: Int) {
                // Reads the class field, not the local indicator declared above, so the tab name
                // is found only when the field has been set.
                val tab = this@FindFragment.indicator
                val tabProvider = tab?.getTabItemProvider()
                val itemView = tabProvider?.getItemView(i)
                val tvTab = itemView?.findViewById<TextView>(R.id.tv_tab)
                ServerApi.logEvent(requireActivity(), "8-0-2-2", "",tvTab?.getText()?.toString())
            }

        })
        // Every clickable view below is sent to this fragment's onClick, which tells them apart by
        // view id.
        view?.findViewById<RelativeLayout>(R.id.title_zhibo)?.setOnClickListener(this)
        //打卡
        view?.findViewById<RelativeLayout>(R.id.title_qiandao)?.setOnClickListener(this)
        view?.findViewById<BorderRelativeLayout>(R.id.btn_exact)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.iv_homeactivity)?.setOnClickListener(this)
        //查看全部
        view?.findViewById<TextView>(R.id.public_all)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.hotlist_more)?.setOnClickListener(this)
        //全部
        view?.findViewById<TextView>(R.id.hotlist_all)?.setOnClickListener(this)
        //查看更多
        view?.findViewById<BorderRelativeLayout>(R.id.infor_checkmore)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.iv_qualify)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.iv_qualify_left)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.iv_qualify_right)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_qualify_area)?.setOnClickListener(this)
        view?.findViewById<BorderLinearLayout>(R.id.cl_visitors)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.sv_all)?.setOnClickListener(this)
        //动态 查看更多
        view?.findViewById<TextView>(R.id.tv_postall)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.iv_free_class)?.setOnClickListener(this)
        view?.findViewById<ShadowCardView>(R.id.recom_layout)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.iv_floatad_close)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.iv_floatad)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.listenRecently)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.listenRecord_all)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.recently_all)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.recently_more)?.setOnClickListener(this)
        view?.findViewById<ConstraintLayout>(R.id.cl_jpk)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_getPermission)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_vipmore)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_course_take)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.iv_newuser_banner)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.iv_newuser_banner2)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.cheap_all)?.setOnClickListener(this)
        view?.findViewById<BorderRelativeLayout>(R.id.hot_checkmore)?.setOnClickListener(this)
        view?.findViewById<BorderRelativeLayout>(R.id.recently_checkmore)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.recom_close)?.setOnClickListener(this)


        view?.findViewById<AppBarLayout>(R.id.appbarlayout)?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
                // Pull-to-refresh is allowed only while the app bar is fully expanded (offset 0);
                // any upward scroll makes the offset negative and turns refresh off so the two
                // gestures don't compete.
                view?.findViewById<PullRefreshLayout>(R.id.freshing_head)?.setEnabled(verticalOffset >= 0)

                // Visibility is switched only on entering EXPANDED or COLLAPSED, not on every
                // offset callback, so applyVisibility runs once per transition while the bar is
                // dragged.
                if (verticalOffset == 0) {
                    if (state != State.EXPANDED) {
                        applyVisibility(this@FindFragment, true)
                    }
                    state = State.EXPANDED
                } else if (abs(verticalOffset) >= layout?.totalScrollRange!!) {
                    if (state != State.COLLAPSED) {
                        applyVisibility(this@FindFragment, false)
                    }
                    state = State.COLLAPSED
                } else {
                    // Any partial offset counts as IDLE, which makes the next arrival at either
                    // end count as a fresh transition.
                    state = State.IDLE
                }
            }
        })
        // Posted so onLayoutReady runs after the app bar has been measured and laid out.
        view?.findViewById<AppBarLayout>(R.id.appbarlayout)?.post { onLayoutReady(this@FindFragment) }
        // Top banner keeps a fixed aspect ratio: width is screen width minus 20dp, height is 28.2%
        // of that. On a 1080 px screen at density 3: 1080 - 60 = 1020, height = (1020 *
        // 0.282).toInt() = 287.
        val mWidth = DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dp2px(requireActivity(), 20f)
        val mHeight = (mWidth * 0.282).toInt()
        val params = ConstraintLayout.LayoutParams(MATCH_PARENT, mHeight)
        params.topToTop = ConstraintSet.PARENT_ID
        view?.findViewById<BannerPager>(R.id.new_ad_banner)?.setLayoutParams(params)
        view?.findViewById<BannerPager>(R.id.new_ad_banner)?.setBannerSize(mWidth, mHeight)
        view?.findViewById<BannerPager>(R.id.new_ad_banner)?.setOnTouchListener { view, motionEvent ->  onFreshingHeadTouch(this@FindFragment, view, motionEvent)}
        view?.findViewById<BannerPager>(R.id.new_ad_banner)?.setOnBannerListener { i, data ->  onActiveBannerClick(this@FindFragment, i,data) }

        // Centre banner uses screen width minus 24dp and a 0.22 ratio; at 1080 px and density 3:
        // 1080 - 72 = 1008, height = (1008 * 0.22).toInt() = 221.
        val mWidth2 = DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dp2px(requireActivity(), 24f)
        val mHeight2 = (mWidth2 * 0.22).toInt()
        val params2 = LinearLayout.LayoutParams(MATCH_PARENT, mHeight2)
        // The bottom margin is set on the params before they are applied, since setLayoutParams
        // takes them whole.
        params2.bottomMargin = DensityUtil.dp2px(requireActivity(), 7f)
        view?.findViewById<BannerPager>(R.id.centerBanner)?.setLayoutParams(params2)
        view?.findViewById<BannerPager>(R.id.centerBanner)?.setBannerSize(mWidth2, mHeight2)
        view?.findViewById<BannerPager>(R.id.centerBanner)?.setOnTouchListener { view, motionEvent ->  onFreshingHeadTouchCopy(this@FindFragment, view, motionEvent)}
        view?.findViewById<BannerPager>(R.id.centerBanner)?.setOnBannerListener { i, data ->  onActiveBannerTwoClick(this@FindFragment, i,data) }


        // 刷新监听
        view?.findViewById<PullRefreshLayout>(R.id.freshing_head)?.setOnPullRefreshListener(object : PullRefreshLayout.OnPullRefreshListener {
            // Data reload and area init start straight away, but the refresh header is closed by a
            // fixed 1 second delay, not when loading ends.
            override fun onRefresh() {
                reloadData(this@FindFragment)
                (requireActivity() as HomePageActivity).initArea(false, 0)
                val handler = Handler(Looper.getMainLooper())
                // The view is looked up again inside the delayed runnable, so if the view is gone
                // by then the call is skipped instead of touching a stale reference.
                handler.postDelayed(Runnable { view?.findViewById<PullRefreshLayout?>(R.id.freshing_head)?.J() }, 1000)
            }
        })
        ImageLoader.load("https://files.cdn-host.example/static/official/app/bottom_ad_close.png", view?.findViewById<ImageView>(R.id.iv_floatad_close))
        // The player is added and sign-in state refreshed only after all views and listeners are
        // wired.
        addPlayerFragment()
        updateSignInState()
    }

}
