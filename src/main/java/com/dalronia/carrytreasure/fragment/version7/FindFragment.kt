/*
 * Builds a home screen that loads one large home response, caches it, and fills or hides dozens of
 * sections from it. Three smaller requests add recently heard courses, material-library tabs and,
 * from the tab response, poster cards. onCreateView inflates the layout, and onViewCreated calls
 * initViews to create every adapter and listener before any data arrives; it then calls
 * refreshSections, or offline replays the cached response through parseHomeData. The parsed
 * LiveNew91Info is kept in a field and read later by the page listener, the banner callbacks and
 * the single onClick dispatcher, so those act on the most recent parse. Event bus messages for
 * login changes, payments, area choice and player visibility re-run loaders or adjust views, while
 * findViewCached keeps view lookups until onDestroyView clears them.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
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
import com.dalronia.carrytreasure.fragment.livefragment.OverAllPlayFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.PullRefreshLayout
import com.dalronia.carrytreasure.view.bannerpager.BannerViewData
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.saleshelper.R
import com.zhk.shadowcardview.ShadowCardView
import java.util.LinkedHashMap
import org.jetbrains.anko.internals.AnkoInternals
import unnamed.ActionUtil
import unnamed.AppCacheStore
import unnamed.AppLinkNavigator
import unnamed.BenefitPopup
import unnamed.StringUtils
import unnamed.TabFragmentAdapter
import unnamed.TipGuide
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.bean.version7.SeriesClass
import com.dalronia.carrytreasure.bean.version7.ShortVideoInfo
import com.dalronia.carrytreasure.view.bannerpager.BannerPager
import com.dalronia.carrytreasure.view.bannerpager.ViewPagerForScrollView
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.ToastUtils
import android.os.Bundle
import com.dalronia.carrytreasure.bean.version5.MaterialBean
import com.dalronia.carrytreasure.bean.version5.Tool03Info
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.fragment.version5.FriendCircleFragment
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.Indicator
import org.json.JSONObject
import unnamed.ResponseCallback
import unnamed.ServerApi
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.BorderRelativeLayout
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import kotlin.math.abs
import unnamed.ApiConfig
import unnamed.TouchController
import unnamed.KeyboardUtils
import unnamed.OnItemClickListener
import unnamed.RecyclerViewBinder
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.ShareModel
import com.dalronia.carrytreasure.bean.version5.PosterDetail
import com.dalronia.carrytreasure.bean.version7.AreaTypeModel
import com.dalronia.carrytreasure.view.MediaViewPro
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import unnamed.DateUtil
import unnamed.IntentKeys
import unnamed.Logger
import unnamed.RefreshEvent2
import android.view.LayoutInflater
import com.dalronia.carrytreasure.activity.KotlinCommonSearchActivity
import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.version4.HomeHotListActivity
import com.dalronia.carrytreasure.activity.version5.MyVisitorActivity
import com.dalronia.carrytreasure.activity.version5.PostListActivity
import com.dalronia.carrytreasure.activity.version7.GetCustomerActivity
import com.dalronia.carrytreasure.activity.version7.NewsActivity
import com.dalronia.carrytreasure.activity.version7.QualifyListActivity
import com.dalronia.carrytreasure.activity.zhibo.ListenerHistoryActivity
import com.dalronia.carrytreasure.bean.LoginData
import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.AppUtils
import unnamed.ClickUtils
import unnamed.Encoder
import unnamed.LogUtil
import unnamed.NetworkUtils
import unnamed.PaySuccessEvent
import unnamed.ToastUtil
import unnamed.ViewUtils
import unnamed.VoicePlayerStatusEvent

/**
 * The discovery page loads the main home data with a cache fallback, the user's recent listening
 * records, and the material-library classes shown as tabs.
 *
 * 新的分类相关 首页
 *
 * Home screen fragment. It is unregistered from the event bus in onDestroy, not onDestroyView, so
 * events can arrive while view is null; every view lookup here uses a safe call for that reason.
 */
class FindFragment : Fragment(), View.OnClickListener{

    /**
     * Position classes of the app bar tracked by the offset listener: EXPANDED means offset 0,
     * COLLAPSED means the offset has reached the full scroll range, and IDLE is anything in
     * between.
     */
    enum class State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private var isAutoRefresh = false
    /**
     * Last parsed home response, replaced on each parseHomeData call. Click handlers, the
     * public-class page listener and the banner callbacks read it at click time, so they see null
     * until a parse has run and keep using it until the next parse replaces it.
     */
    private var liveNew91Info: LiveNew91Info? = null
    // ---------- 适配器 ----------
    private var guestHomeInfoAdapter: GuestHomeInfoAdapter? = null
    //最新课程适配器
    private var homeClassAdapter: HomeClassAdapter? = null
    //热门课程adapter
    private var hotClassAdapter: HomeHotClassPagerAdapter? = null
    private var publicViewPager: PublicViewPager? = null
    //导航适配器
    private var homeButtonAdapter: HomeButtonAdapter? = null
    private var isVisibleToUser = false
    private var homeSvAdapter: HomeSvAdapter? = null
    private var recentListenAdapter: RecentListenAdapter? = null
    private var homeHotClassPagerAdapterTwo: HomeHotClassPagerAdapter? = null
    private var benefitClassAdapter: HomeBenefitClassAdapter? = null
    private var cardAdapter: CardAdapter? = null
    //标签选择器
    private var indicator: IndicatorViewPager? = null
    private var bannerAdapter: TabFragmentAdapter? = null
    //公开课bean
    private var liveBean: LiveBean? = null
    private var isPlayerShown = false
    //播放器
    private var overAllPlayFragment: OverAllPlayFragment? = null
    /**
     * Area last applied by updateQualifyArea, from the home response or a chooseArea event. The
     * two qualify image clicks read element 0 or 1 of its areaTypeImgList as the area type, and
     * the area popup receives its areaId.
     */
    private var qualifyArea: QualifyArea? = null
    /**
     * Hover button settings from the latest successful parse. updateHoverButton decides its
     * visibility, and the hover button click turns its type and value into a navigation bean.
     */
    private var hoverButton: HoverButton? = null
    private var newUserVipAdapter: HomeNewUserVipAdapter? = null
    private var newUserBenefitAdapter: HomeNewUseBenefitAdapter? = null
    private var firstOrderAdapter: HomeFirstOrderAdapter? = null
    /**
     * Rebuilt on every successful parse with the current beMingYa flag. The iv_icon6 click toggles
     * it, so it is still null before the first parse.
     */
    private var benefitPopup: BenefitPopup? = null
    /**
     * View lookups by resource id for findViewCached, kept across calls until onDestroyView clears
     * them so that no entry outlives the view tree it came from.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Returns the view for an id, looking it up once in the current root view and caching it. A
     * miss is not cached, so an id not yet present is searched again next time. When the fragment
     * has no view, it returns null without touching the cache.
     */
    private fun findViewCached(id: Int): View? {
        var found = viewCache[id]
        if (found == null) {
            found = view?.findViewById(id) ?: return null
            viewCache[id] = found
        }
        return found
    }
    private var liveRoomId: String? = ""
    private var isFirstLoad = true
    /**
     * Last app bar position seen by the offset listener. It is compared before switching the voice
     * player, so the switch happens only on entering a state.
     */
    private var state: State = State.IDLE

    // 按下时的坐标，用于判断横向滑动
    private var touchStartX = 0F
    /**
     * Down coordinates shared by both banner touch handlers. Each handler overwrites them on its
     * own ACTION_DOWN, so only one gesture is tracked at a time.
     */
    private var touchStartY = 0F

    // 页面选择监听器
    private val pageChangeListener = object : ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        // Keeps the live-state labels and the dot row in step with the public-class pager. It runs
        // only when the parsed response has a non-empty public class list, and it indexes that
        // list by the selected page, so the pager's adapter must hold the same list.
        override fun onPageSelected(position: Int) {
            val publicClassList = liveNew91Info?.publicClassList
            if (publicClassList != null && publicClassList.size > 0) {
                updateLiveState(publicClassList[position])
                // 更新指示器
                val totalCount = (findViewCached(R.id.pagerDots) as LinearLayout?)?.childCount!!
                // Dots exist only when parseHomeData added more than one. For example, with 3
                // classes and page 1 selected, child 1 gets the focus image and children 0 and 2
                // get the normal one.
                if (totalCount > 1) {
                    for (i in 0 until totalCount) {
                        ((findViewCached(R.id.pagerDots) as LinearLayout?)?.getChildAt(i) as ImageView).setImageResource(
                            if (i == position) R.mipmap.public_point_focus else R.mipmap.public_point_normal
                        )
                    }
                }
            }
        }
    }

    // 福利入口：未登录先去登录，否则带上 userid 打开福利页
    private fun onWelfareClick(view: View?) {
        // Opens the welfare page for a signed-in user, or the login transition screen for a guest.
        // The user id is read from AppCacheStore at click time rather than from the parsed
        // response.
        ActionUtil.onEvent(requireActivity(), "5-5-6-3")
        val userId = AppCacheStore.getUserId()
        if (StringUtils.isEmpty(userId)) {
            AnkoInternals.internalStartActivity(requireActivity(), TransitionActivity::class.java, arrayOf())
        } else {
            val welfareUrl = liveNew91Info?.welfareUrl
            // Appends the user id with "&" when the URL already carries a query and with "?"
            // otherwise. For example, "page?a=1" becomes "page?a=1&userid=U" and "page" becomes
            // "page?userid=U".
            val url = if (welfareUrl != null && welfareUrl.contains("?")) {
                liveNew91Info?.welfareUrl + "&userid=" + userId
            } else {
                liveNew91Info?.welfareUrl + "?userid=" + userId
            }
            AnkoInternals.internalStartActivity(requireActivity(), BBWebActivity::class.java, arrayOf("url" to url))
        }
    }

    // 指示器标签选中时加粗变色
    private fun onTabTransition(view: View?, position: Int, percent: Float) {
        // Tab transition callback. The tab at the indicator's current item is drawn bold, orange
        // and 15.9 sp; every other tab is drawn plain, grey and 15 sp, so only one tab stands out
        // after each transition.
        val textView = view as? TextView
        val indicator = findViewCached(R.id.indicator_layout) as ScrollIndicatorView?
        if (indicator != null && position == indicator.currentItem) {
            textView?.typeface = Typeface.DEFAULT_BOLD
            textView?.setTextColor(Color.parseColor("#ed5514"))
            textView?.setTextSize(15.9F)
        } else {
            textView?.typeface = Typeface.DEFAULT
            textView?.setTextColor(Color.parseColor("#454545"))
            textView?.setTextSize(15.0F)
        }
    }

    // 允许拖动 AppBarLayout
    private fun enableAppBarDrag() {
        // 找到 AppBarLayout 的 LayoutParams
        val params = (findViewCached(R.id.appbarlayout) as AppBarLayout?)?.layoutParams as? CoordinatorLayout.LayoutParams
        // 获取 AppBarLayout.Behavior
        val behavior = params?.behavior as? AppBarLayout.Behavior
        // A drag callback that always returns true lets the user drag the app bar by touching it
        // directly, not only through the scrolling content.
        behavior?.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return true // 允许拖拽（展开/隐藏 AppBarLayout）
            }

        })
    }

    // 横向滑动轮播图时禁用下拉刷新
    private fun onBannerTouch(view: View?, event: MotionEvent): Boolean {
        // Detects a sideways swipe on the top banner and turns off pull-to-refresh while it lasts,
        // so a horizontal drag is not taken as a refresh pull.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
                touchStartY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Distances are in pixels from the down point. For example, a move of 25 px across
                // and 4 px down disables refresh, while 25 px across and 12 px down leaves it
                // enabled.
                val dx = Math.abs(event.x - touchStartX)
                val dy = Math.abs(event.y - touchStartY)
                (findViewCached(R.id.freshing_head) as PullRefreshLayout?)?.isEnabled = !(dx > 10.0F && dy < 10.0F)
            }
            // Refresh is always re-enabled when the gesture ends or is cancelled, whatever the
            // move steps decided.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                (findViewCached(R.id.freshing_head) as PullRefreshLayout?)?.isEnabled = true
            }
        }
        // Returning false leaves the event unconsumed, so the banner itself still scrolls and
        // receives clicks.
        return false
    }

    /**
     * Turns a click on a top banner item into a navigation request. The position indexes
     * activeurllist directly, so the banner must have been filled from that same list in the same
     * order, as parseHomeData does.
     */
    private fun onBannerClick(position: Int, data: BannerViewData?) {
        if (liveNew91Info?.activeurllist != null) {
            val isEmptyList = liveNew91Info?.activeurllist?.size == 0
            if (!isEmptyList) {
                val advlist = liveNew91Info?.activeurllist?.get(position)
                // The analytics value is desurl when present and the item's value otherwise. For
                // example, an item with an empty desurl and value "v1" reports "v1".
                val value = if (StringUtils.isEmpty(advlist?.desurl)) {
                    advlist?.value
                } else {
                    advlist?.desurl
                }
                ActionUtil.onEventWithUrl(requireActivity(), "7-0-4", advlist?.activeid, value)
                // Copies the banner item's link fields into a Team02Bean, the form
                // AppLinkNavigator.navigate takes. The current user id is passed separately.
                val bean = Team02Bean()
                bean.type = advlist?.bannertype
                bean.sharevalue = advlist?.sharevalue
                bean.desurl = advlist?.desurl
                bean.isshare = advlist?.isShare
                bean.inforid = advlist?.inforid
                bean.needlogin = advlist?.needlogin
                bean.value = advlist?.value
                bean.advname = advlist?.advname
                bean.extravalue = advlist?.extravalue
                AppLinkNavigator.navigate(requireActivity(), AppCacheStore.getUserId(), bean, "", "", "", "")
            }
        }
    }

    // 横向滑动第二个轮播图时禁用下拉刷新
    private fun onSecondBannerTouch(view: View?, event: MotionEvent): Boolean {
        // Same swipe guard as onBannerTouch, applied to the centre banner. It reuses the shared
        // start coordinates.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
                touchStartY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(event.x - touchStartX)
                val dy = Math.abs(event.y - touchStartY)
                (findViewCached(R.id.freshing_head) as PullRefreshLayout?)?.isEnabled = !(dx > 10.0F && dy < 10.0F)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                (findViewCached(R.id.freshing_head) as PullRefreshLayout?)?.isEnabled = true
            }
        }
        return false
    }

    /**
     * Handles clicks on the centre banner from activeurllistTwo the same way as onBannerClick, but
     * without the ActionUtil event.
     */
    private fun onSecondBannerClick(position: Int, data: BannerViewData?) {
        if (liveNew91Info?.activeurllistTwo != null) {
            val isEmptyList = liveNew91Info?.activeurllistTwo?.size == 0
            if (!isEmptyList) {
                val advlist = liveNew91Info?.activeurllistTwo?.get(position)
                val bean = Team02Bean()
                bean.type = advlist?.bannertype
                bean.sharevalue = advlist?.sharevalue
                bean.desurl = advlist?.desurl
                bean.isshare = advlist?.isShare
                bean.inforid = advlist?.inforid
                bean.needlogin = advlist?.needlogin
                bean.value = advlist?.value
                bean.advname = advlist?.advname
                bean.extravalue = advlist?.extravalue
                AppLinkNavigator.navigate(requireActivity(), AppCacheStore.getUserId(), bean, "", "", "", "")
            }
        }
    }

    // 隐藏推荐卡片并进入推荐的课堂
    private fun onRecommendClick(view: View?) {
        (findViewCached(R.id.recom_layout) as ShadowCardView?)?.visibility = View.GONE
        // The recommendation card is hidden before the course room opens, so returning to this
        // screen shows it gone until the next parse sets it visible again.
        val activity = requireActivity()
        ActionUtil.openCourseRoom(activity, liveNew91Info?.recommendmodel?.courseroomid)
    }

    /**
     * Switches the state view before reloading every section through refreshSections.
     */
    private fun onRetryClick(view: View?) {
        (findViewCached(R.id.multiStateView) as MultiStateView?)?.setViewState(3)
        refreshSections()
    }

    /**
     * Shows a guide overlay on a translucent dark background, with an empty guide view and an
     * empty dismiss listener.
     */
    private fun displayNewUserTip() {
        TipGuide.with(this).setGuideView { }.setBackgroundColor(Color.parseColor("#D1000000"))
            .setOnDismissListener { }.show()
    }

    // 直播提醒闪烁动画
    private fun startLiveAlarmAnimation() {
        // Blinks the live alert text by fading its alpha from 1 to 0 over one second.
        val animator = ObjectAnimator.ofFloat(findViewCached(R.id.home_alerm_zhibo) as TextView?, View.ALPHA, 1.0F, 0.0F)
        // -1 is ValueAnimator.INFINITE and mode 2 is REVERSE, so the fade runs back and forth
        // without end.
        animator.repeatCount = -1
        animator.repeatMode = 2
        animator.duration = 1000L
        animator.interpolator = LinearInterpolator()
        animator.start()
    }

    /**
     * Ends both loading indicators: it switches the state view and tells the pull-to-refresh
     * header that the refresh is done.
     */
    private fun finishRefresh() {
        (findViewCached(R.id.multiStateView) as MultiStateView?)?.setViewState(0)
        (findViewCached(R.id.freshing_head) as PullRefreshLayout?)?.refreshComplete()
    }

    // ---------- 其他UI ----------
    private var hasLoaded = false
    // -------- State --------
    private var data: String? = ""

    /**
     * Fills the whole home screen from one response string, which comes from the network or from
     * the cache. Only status "0" fills sections. Each section is set visible when it has data and
     * hidden when it has none, so a later parse with less data hides what an earlier one showed.
     * Needs the fragment to be attached, since it calls requireActivity throughout, and needs
     * initViews to have created the adapters.
     */
    fun parseHomeData(it: String) {
        // The content state is shown first, so even a response with another status leaves the
        // content layer up; the else branch at the end only adds the retry click and a toast.
        showContentState()
        val liveSearch =
            JsonParser.fromJson(it, LiveNew91Info::class.java)
        liveNew91Info = liveSearch
        // ifTopVip is kept in data and stamped on every hot and recent course below, so those
        // items carry the account-wide flag.
        data = liveNew91Info?.ifTopVip
        // The ifAndroidpay flag is saved before the status check, so it is stored even for a
        // response that fills nothing.
        AppCacheStore.saveAppAuditModel(
            requireActivity(),
            liveNew91Info?.ifAndroidpay
        )
        // 新用户弹窗优惠图片
        if (!StringUtils.isEmptyOrNull(
                liveNew91Info?.newregisterimg
            )
        ) {
            (requireActivity() as HomePageActivity).hideAd()
            // The host activity's ad is hidden before the new-user guide dialog is shown; this
            // cast requires the host to be HomePageActivity.
            DialogManager.getInstance().showGuideDialog(
                requireActivity(),
                liveNew91Info?.newregisterimg,
                liveNew91Info?.newregisterurl
            )
        }
        // Status "0" is the only value that fills sections; any other status goes to the else
        // branch at the end.
        if ("0" == liveNew91Info?.status) {
            hoverButton = liveNew91Info?.hoverButton
            updateHoverButton()
            // beMingYa is both stored and passed to a new BenefitPopup built for this parse.
            AppCacheStore.saveUserMingya(liveNew91Info?.beMingYa as Boolean)
            benefitPopup = BenefitPopup(
                requireActivity(),
                liveNew91Info?.beMingYa as Boolean,
                this
            )
            // 轮播图
            val advlist =
                liveNew91Info?.activeurllist
            // Each banner item is copied into a BannerViewData in list order, so banner position i
            // maps back to activeurllist[i] in onBannerClick.
            if (advlist != null && advlist.size != 0) {
                (findViewCached(R.id.new_ad_banner) as BannerPager?)?.setVisibility(View.VISIBLE)
                var bdl: MutableList<BannerViewData?> = ArrayList<BannerViewData?>()
                var bvd: BannerViewData
                val listSize = advlist.size
                for (i in 0 until listSize) {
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
            // Button data goes to the adapter created in initViews. With no buttons, the grid is
            // hidden and the adapter keeps whatever it held before.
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
                    // The floating ad is shown only when AppCacheStore.isHomeSuspendExpired
                    // returns true. Closing the ad saves a time with saveHomeSuspendAdTime, and
                    // this check runs again on every later parse.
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
                    // The ad spans the screen minus 20 dp, at a height of 0.211 of its width. For
                    // example, a 1080 px screen at density 3 gives 1020 px by 215 px.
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
                // For a new user the whole group is shown and each inner part is first hidden,
                // then shown again below only when its data is present, so no part from an earlier
                // parse stays visible.
                val layout_newuser = findViewCached(R.id.layout_newuser)
                layout_newuser?.visibility = View.VISIBLE
                (findViewCached(R.id.cl_newuser) as ConstraintLayout?)?.visibility = View.GONE
                (findViewCached(R.id.scv_newUserSecond) as ShadowCardView?)?.visibility = View.GONE
                (findViewCached(R.id.iv_newuser_banner) as ImageView?)?.visibility = View.GONE
                (findViewCached(R.id.iv_newuser_banner2) as ImageView?)?.visibility = View.GONE
                // showNewUserTip reads the visibility of ll_float_ad, which the floating-ad step
                // above has already set for this parse.
                showNewUserTip()
                // Takes the first-activity card when ifsecondactive is not "Y" and the two flags
                // are not both "N". First "Y" with second "N" takes this branch; second "Y", or
                // both flags "N", takes the else branch.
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
                    (findViewCached(R.id.tv_course_price) as TextView?)?.text = "价值¥${StringUtils.formatDecimalFromString(first?.price)}"
                    // The button reads 去听课 once the course has been received and 限时免费领 otherwise;
                    // the tv_course_take click uses the same flag.
                    if ("Y" == first?.ifreceivecourse) {
                        (findViewCached(R.id.tv_course_take) as TextView?)?.text = "去听课"
                    } else {
                        (findViewCached(R.id.tv_course_take) as TextView?)?.text = "限时免费领"
                    }
                    val newUserHotClassList = liveNew91Info?.newUserHotClassList
                    // The raw list goes to the adapter unchanged; an empty or missing list only
                    // hides the area.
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
                        // updateData also receives the newuser flag, which is always "Y" on this
                        // path.
                        newUserBenefitAdapter?.updateData(firstOrderWelfare, liveNew91Info?.newuser)
                    } else {
                        (findViewCached(R.id.newUserBeRecycle) as RecyclerView?)?.visibility = View.GONE
                    }
                    val jiaoBenKu = liveNew91Info?.jiaoBenKu
                    // The banner is the screen width minus 40 dp, with a height of 0.235 of that
                    // width. For example, 1080 px at density 3 gives 960 px by 225 px.
                    if (jiaoBenKu != null && !StringUtils.isEmptyOrNull(jiaoBenKu.imgUrl)) {
                        val imageParam = findViewCached(R.id.iv_newuser_banner)!!.layoutParams as ConstraintLayout.LayoutParams
                        val sizePx = (DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dp2px(requireActivity(), 40f))
                        imageParam.width = sizePx
                        imageParam.height = (sizePx * 0.235F).toInt()
                        findViewCached(R.id.iv_newuser_banner)!!.visibility = View.VISIBLE
                        ImageLoader.loadSizedImage(jiaoBenKu.imgUrl, R.color.color_f7f7f7, sizePx, imageParam.height, findViewCached(R.id.iv_newuser_banner) as ImageView?)
                    } else {
                        findViewCached(R.id.iv_newuser_banner)!!.visibility = View.GONE
                    }
                } else {
                    // Second-activity path: the first-order card is shown only when its list has
                    // items. Otherwise it stays hidden, because it was hidden above.
                    val second=liveNew91Info!!.firstOrderWelfare
                    if (!second.isNullOrEmpty() && second!!.size > 0) {
                        val shadowCardView = findViewCached(R.id.scv_newUserSecond) as ShadowCardView?
                        shadowCardView?.visibility = View.VISIBLE
                        firstOrderAdapter?.updateData(second, liveNew91Info?.newuser)
                    }
                    // Here the banner is the screen width minus 20 dp and 0.225 of that tall, for
                    // example 1020 px by 229 px on a 1080 px screen at density 3. It is
                    // center-cropped.
                    if (liveNew91Info!!.jiaoBenKu != null && !StringUtils.isEmptyOrNull(liveNew91Info!!.jiaoBenKu!!.imgUrl)) {
                        val imageParam2 = findViewCached(R.id.iv_newuser_banner2)!!.layoutParams as ConstraintLayout.LayoutParams
                        val sizePx = (DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dp2px(requireActivity(), 20f))
                        imageParam2.width = sizePx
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
                // Returning users get every new-user part hidden. The group and the first-order
                // card are shown again only for a non-empty firstOrderWelfare list.
                val layout_newuser = findViewCached(R.id.layout_newuser)
                layout_newuser?.visibility = View.GONE
                (findViewCached(R.id.cl_newuser) as ConstraintLayout?)?.visibility = View.GONE
                (findViewCached(R.id.scv_newUserSecond) as ShadowCardView?)?.visibility = View.GONE
                (findViewCached(R.id.iv_newuser_banner2) as ImageView?)?.visibility = View.GONE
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
                // The public class card is shown only when at least one class has state "1"; a
                // list whose classes are all in other states hides the whole card.
                var isUp = false
                for (lb in liveNew91Info!!.publicClassList!!) {
                    if (("1" == lb.state)) {
                        isUp = true
                        break
                    }
                }
                // Dots are rebuilt from scratch on each parse, so their count matches the current
                // list.
                if (isUp) {
                    (findViewCached(R.id.pagerDots) as LinearLayout?)?.apply {
                        removeAllViews()
                    }
                    //布局圆点
                    if (liveNew91Info!!.publicClassList!!.size > 1) {
                        (findViewCached(R.id.pagerDots) as LinearLayout?)?.setVisibility(View.VISIBLE)
                        // One dot per class, each 15 dp wide. Dot 0 is focused to match the pager
                        // being reset to page 0 below.
                        for (i in liveNew91Info!!.publicClassList!!.indices) {
                            val imgView = ImageView(requireActivity())
                            val lp = LinearLayout.LayoutParams(
                                DensityUtil.dp2px(
                                    requireActivity(),
                                    15f
                                ), ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            // This margin is 5 pixels, not dp, unlike the dot width.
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
                        // Setting the offscreen limit to the list size keeps every class page
                        // built; with 4 classes the limit is 4.
                        offscreenPageLimit = liveNew91Info!!.publicClassList!!.size
                        setCurrentItem(0, false)
                    }
                    // The first class in state "2" is kept in liveBean for the live title click,
                    // and finding one turns on the blinking live alert.
                    var isOk = false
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
                        startLiveAlarmAnimation()
                    } else {
                        (findViewCached(R.id.title_zhibo) as RelativeLayout?)?.setVisibility(View.GONE)
                        (findViewCached(R.id.home_alerm_zhibo) as TextView?)?.setVisibility(View.GONE)
                        val image_alerm = findViewCached(R.id.home_alerm_zhibo) as TextView?
                        image_alerm?.apply {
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
                // updateQualifyArea also saves the area's id in AppCacheStore and keeps the area
                // for the qualify clicks.
                updateQualifyArea(liveNew91Info!!.trainArea)
            }

            //注册页
            if ("Y" == liveNew91Info!!.newusershow) {
                // The register image needs both newusershow "Y" and a welfarePic; otherwise it is
                // hidden.
                if (!StringUtils.isEmptyOrNull(liveNew91Info!!.welfarePic)) {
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
                    // The width is the screen minus 20 dp, the height is 0.225 of that width, and
                    // there is a 15 dp bottom margin; for example, 1020 px by 229 px.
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
                        setOnClickListener { view -> onWelfareClick(view) }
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
            // The recommendation card follows recommendmodel; its close icon shows only when the
            // type is "new".
            if (recommendmodel == null) {
                (findViewCached(R.id.recom_layout) as ShadowCardView?)?.setVisibility(View.GONE)
            } else {
                (findViewCached(R.id.recom_layout) as ShadowCardView?)?.setVisibility(View.VISIBLE)
                val dimg =
                    findViewCached(R.id.iv_home_recom) as ImageView?
                var parentLayout = dimg!!.getLayoutParams() as ConstraintLayout.LayoutParams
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
                // Hot courses are shown three to a page, rounding up and capping at 4 pages. For
                // example, 7 courses give 7/3 = 2 with remainder 1, so 3 pages tagged
                // ["1","2","2"]; 14 courses would give 5 pages, capped at 4. Page 0 is tagged "1"
                // and every other page "2".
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
                for (i in 0 until size) {
                    if (i == 0) {
                        mList.add("1")
                    } else {
                        mList.add("2")
                    }
                }
                // Stamps the response-wide ifTopVip value on each course item before the adapter
                // sees the items.
                for (lb in liveNew91Info!!.hotClassList!!) {
                    lb.ifTopVip = data
                }
                // The offscreen limit equals the page count, so all pages stay built.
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
                // Recent courses use the same paging as hot courses: size divided by 3 rounded up,
                // at most 4 pages, with the first page tagged "1".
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
                    liveNew91Info!!.recentlyCsList!! as MutableList<LiveBean>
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
                // When the last class is the free zone, matched by id "one013" or by its title, it
                // is shown as its own image and left out of the grid. The iv_free_class click also
                // reads the last element.
                val sc = liveNew91Info!!.classOneList!![liveNew91Info!!.classOneList!!.size - 1]
                if ("one013" == sc.classoneid || "免费专区" == sc.title) {
                    val ivFreeClass = findViewCached(R.id.iv_free_class) as ImageView?
                    ivFreeClass?.visibility = View.VISIBLE
                    val imageSize =
                        DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dp2px(requireActivity(), 44f)
                    val imageParam =
                        findViewCached(R.id.iv_free_class)!!.layoutParams as ConstraintLayout.LayoutParams
                    imageParam.width = imageSize
                    // The image spans the screen minus 44 dp, at 0.181 of that width; for example,
                    // 948 px by 171 px on a 1080 px screen at density 3.
                    imageParam.height = (imageSize * 0.181f).toInt()
                    ImageLoader.loadRoundedImage(
                        sc.appfirstpic,
                        R.color.background,
                        DensityUtil.dp2px(requireActivity(), 5f),
                        imageSize,
                        imageParam.height,
                        findViewCached(R.id.iv_free_class) as ImageView?
                    )
                    // subList(0, size - 1) drops only the last class; for example, 6 classes leave
                    // 5 in the grid.
                    val newlist: List<SeriesClass> = liveNew91Info!!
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
                // The centre banner is built like the top one, in list order, so
                // onSecondBannerClick can index activeurllistTwo by position.
                var bdl: MutableList<BannerViewData?> = ArrayList<BannerViewData?>()
                var bvd: BannerViewData
                val listSize = liveNew91Info!!.activeurllistTwo!!.size
                for (i in 0 until listSize) {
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
            // The visitor block is always shown; only its contents switch between the empty image
            // and the row of heads.
            llPyqjy?.setVisibility(View.VISIBLE)

            // size holds the full visitor count as text, "0" when there are none, and is handed to
            // updateVisitorNum.
            var size = "0"
            if (liveNew91Info!!.visitorHeadPicList == null || liveNew91Info!!.visitorHeadPicList!!.size == 0) {
                (findViewCached(R.id.iv_no_visitor) as ImageView?)?.setVisibility(View.VISIBLE)
                (findViewCached(R.id.rl_visitor) as RelativeLayout?)?.setVisibility(View.GONE)
            } else {
                (findViewCached(R.id.iv_no_visitor) as ImageView?)?.setVisibility(View.GONE)
                (findViewCached(R.id.rl_visitor) as RelativeLayout?)?.setVisibility(View.VISIBLE)
                size = liveNew91Info!!.visitorHeadPicList!!.size.toString()
                (findViewCached(R.id.rl_visitor) as RelativeLayout?)?.removeAllViews()
                val addNum: Int
                // At most 5 heads are drawn even when more visitors are listed, while the count
                // text still uses the full size.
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
                    // Each 30 dp head is anchored to the right edge and shifted left by 27 dp per
                    // index, so neighbours overlap by 3 dp; head 2 sits 54 dp from the right.
                    // Later heads are added on top of earlier ones.
                    layoutP.rightMargin =
                        i * DensityUtil.dp2px(requireActivity(), 27f)
                    headImg.setLayoutParams(layoutP)
                    headImg.setImageAlpha(255)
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
            // Runs for both the empty and the filled case, so the count line always reflects this
            // parse.
            updateVisitorNum(size)

            //短视频数据对应显示
            if (liveNew91Info!!.shortVideoList == null || liveNew91Info!!.shortVideoList!!.isEmpty()) {
                (findViewCached(R.id.shortvideo_layout) as ShadowCardView?)?.setVisibility(View.GONE)
            } else {
                (findViewCached(R.id.shortvideo_layout) as ShadowCardView?)?.setVisibility(View.VISIBLE)
                // A ShortVideoInfo with svid "-1" is appended to the parsed list itself before it
                // reaches the adapter, as a trailing extra item.
                val s =
                    ShortVideoInfo()
                s.svid = "-1"
                (liveNew91Info!!.shortVideoList!! as MutableList<ShortVideoInfo>).add(s)
                homeSvAdapter?.setData(liveNew91Info!!.shortVideoList)
            }

            //资讯展示
            if (liveNew91Info!!.informationList == null || liveNew91Info!!.informationList!!.size == 0) {
                (findViewCached(R.id.infors_layout) as ShadowCardView?)?.setVisibility(View.GONE)
            } else {
                (findViewCached(R.id.infors_layout) as ShadowCardView?)?.setVisibility(View.VISIBLE)
                // The read count is passed through StringUtils.formatWan and followed by 阅读.
                guestHomeInfoAdapter?.setData(liveNew91Info!!.informationList)
                (findViewCached(R.id.infor_readnum) as TextView).text =
                    StringUtils.formatWan(
                        liveNew91Info?.inforReadNum?.toString()
                    ) + "阅读"
            }
        } else {
            // Any other status adds a state-view click that reloads all sections and shows the
            // server message as a toast when there is one. No section is changed.
            setupRetryClick()
            if (liveNew91Info?.msg != null) {
                liveNew91Info?.msg?.let(ToastUtils::showToast)
            }
        }
    }
    var  codeSave: String? = ""
    var isFirst = true

    /**
     * Requests the main home data with the user id. On success the raw response is stored in
     * AppCacheStore before it is parsed, so the next offline start or failed request shows this
     * copy.
     */
    fun loadLiveVideo() {
        //获取首页主要数据
        val jsonObject = JSONObject()
        jsonObject.put("userid", AppCacheStore.getUserId())
        ServerApi.postSignedData(
            "liveVideo-14", requireActivity(),
            jsonObject.toString(), object : ResponseCallback {
                override fun onSuccess(data: String) {
                    // finishRefresh runs before the empty check, so the content shows even when the server
                    // returns nothing and no cached copy is shown.
                    finishRefresh()
                    if (StringUtils.isEmptyOrNull(data)) {
                        return
                    }
                    AppCacheStore.saveHomeData(data)
                    // parseHomeData touches the fragment's views and runs only while the fragment is
                    // attached.
                    if (isAdded) {
                        parseHomeData(data)
                    }
                }

                override fun onFailure(data: String) {
                    // On a network failure the last saved response is shown instead. finishRefresh runs
                    // here only when there is no cache, because in that branch the success path
                    // never ran.
                    val cacheData = AppCacheStore.getHomeData()
                    if (StringUtils.isEmptyOrNull(cacheData)) {
                        //没有缓存数据
                        finishRefresh()
                        ToastUtils.showToast("请检查网络")
                    } else if (isAdded) {
                        parseHomeData(cacheData)
                    }
                }
            })
    }

        /**
         * Loads recently heard courses for a signed-in user. Without a user id the card is hidden
         * and no request is sent.
         */
        fun loadListenRecord() {
            if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                view?.findViewById<ShadowCardView>(R.id.cl_listenRecord)?.visibility = View.GONE
                return
            }
            val jsonObject = JSONObject()
            jsonObject.put("userid", AppCacheStore.getUserId())
            // Only page 0 is requested; no later page is fetched here.
            jsonObject.put("pagenum", 0)
            ServerApi.postSignedAction(
                "livenew-150", requireActivity(),
                jsonObject.toString(), object : ResponseCallback {
                    override fun onSuccess(data: String?) {
                        if (!StringUtils.isEmptyOrNull(data)) {
                            val myListenRecordBean =
                                JsonParser.fromJson(data, LIVENEW56::class.java)
                            val allList: List<BuyInfo>? =
                                myListenRecordBean?.courselist
                            if (allList != null && allList.size != 0) {
                                view?.findViewById<ShadowCardView>(R.id.cl_listenRecord)?.visibility = View.VISIBLE
                                // Keeps at most the first 5 records, then adds a trailing BuyInfo
                                // with bigid "-1". For example, 8 records become 6 items and 2
                                // records become 3.
                                val listenRecordList: MutableList<BuyInfo> = mutableListOf()
                                // 最多取前5条
                                if (allList.size > 5) {
                                    listenRecordList.addAll(allList.subList(0, 5))
                                } else {
                                    listenRecordList.addAll(allList)
                                }
                                // 加一条进入更多的
                                val buyInfo = BuyInfo()
                                // The adapter click listener in initViews treats bigid "-1", like
                                // an empty bigid, as the all-records entry and logs a different
                                // event for it.
                                buyInfo.bigid = "-1"
                                listenRecordList.add(buyInfo)
                                recentListenAdapter?.setData(listenRecordList)
                            } else {
                                view?.findViewById<ShadowCardView>(R.id.cl_listenRecord)?.visibility = View.GONE
                            }
                        }
                    }

                    // A failure leaves the card as it was.
                    override fun onFailure(data: String?) {}
                })
        }
    /////////////////////////////////获取素材库分类/////////////////////////////////////////////////////
       fun loadMaterialClasses() {
            // Loads the material-library classes that become the tab pager, then, from the same
            // response, has loadPosterCards fetch the posters of the first class. Every failure or
            // empty result hides the tab strip.
            val jsonObject = JSONObject()
            jsonObject.put("userid", AppCacheStore.getUserId())
            jsonObject.put("homepage", "Y")
            ServerApi.postSignedCommand(
                "tool-03",
                requireActivity(),
                jsonObject.toString(),
                object : ResponseCallback {
                    override fun onSuccess(data: String?) {
                        // The callback may arrive after the fragment is detached; in that case it
                        // returns before touching views or childFragmentManager.
                        if (!isAdded) return
                        if (StringUtils.isEmptyOrNull(data)) {
                            view?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.visibility = View.GONE
                            return
                        }
                        val tool03Info = JsonParser.fromJson(data, Tool03Info::class.java)
                        // A null result, or one that is not isSuccess, hides the tabs and skips
                        // the poster request.
                        if (tool03Info == null || !tool03Info.isSuccess()) {
                            view?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.visibility = View.GONE
                            return
                        }
                        // 处理当前分类id及类型
                        loadPosterCards(tool03Info.firstclassid ?: "", tool03Info.classtype ?: "")
                        // 处理返回数据
                        val materialBeanList: List<MaterialBean?>? = tool03Info.mclasslist
                        val xcSlidingTitleList: MutableList<String> = ArrayList()
                        val mineFragmentList: MutableList<Fragment> = ArrayList()
                        if (materialBeanList != null && materialBeanList.size > 0) {
                            view?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.visibility =
                                View.VISIBLE
                            // One FriendCircleFragment is created per class, carrying the class id
                            // and name as its "id" and "title" arguments.
                            for (bean in materialBeanList) {
                                val name = bean!!.name
                                if (name != null) xcSlidingTitleList.add(name)
                                val fragment = FriendCircleFragment()
                                val arguments = Bundle()
                                arguments.putString("id", bean.classid)
                                arguments.putString("title", bean.name)
                                fragment.arguments = arguments
                                mineFragmentList.add(fragment)
                            }
                        } else {
                            view?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.visibility =
                                View.GONE
                        }
                        // 首次创建指示器与适配器，之后只刷新数据
                        if (indicator == null) {
                            // The indicator and the TabFragmentAdapter are built only on the first
                            // successful load. Later loads replace the titles and fragments in the
                            // same adapter and notify it, so the tab strip and pager keep their
                            // objects.
                            indicator = IndicatorViewPager(
                                view?.findViewById<ScrollIndicatorView>(
                                    R.id.indicator_layout
                                ),
                                view?.findViewById<PointerViewPager>(R.id.homeViewPager),
                                mineFragmentList,
                                1,
                                childFragmentManager
                            )
                            bannerAdapter = TabFragmentAdapter(
                                childFragmentManager,
                                xcSlidingTitleList,
                                mineFragmentList,
                                requireActivity(),
                                1.06f
                            )
                            if (indicator != null) {
                                indicator!!.setAdapter(bannerAdapter)
                            }
                        } else {
                            if (bannerAdapter != null) {
                                bannerAdapter!!.setTitles(xcSlidingTitleList)
                            }
                            if (bannerAdapter != null) {
                                bannerAdapter!!.setFragments(mineFragmentList)
                            }
                            if (bannerAdapter != null) {
                                bannerAdapter!!.notifyDataChanged()
                            }
                        }
                        // After either path the page count is reset and the first tab is selected
                        // without animation.
                        if (indicator != null) {
                            indicator!!.setPageCount(mineFragmentList.size)
                        }
                        if (indicator != null) {
                            indicator!!.setCurrentItem(0, false)
                        }
                        if (indicator != null) {
                            // The page change listener is set again on each load and does nothing.
                            indicator!!.setOnIndicatorPageChangeListener(object :
                                Indicator.OnIndicatorPageChangeListener {
                                override fun onIndicatorPageChange(
                                    preItem: Int,
                                    currentItem: Int
                                ) {
                                }



                            })
                        }
                    }

                    override fun onFailure(data: String?) {
                        view?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.visibility = View.GONE
                    }
                })
        }
    private var hasShown = false
    private var isFirstShow = true

    /**
     * Wires every view and adapter once the view exists. It must run before parseHomeData, which
     * fills these adapters. It also adds the player child fragment and sets the sign-in icon
     * state.
     */
    fun initViews() {
        val mTitle = view?.findViewById<TextView>(R.id.background_header)
        // The header view is sized to the status bar height, so the content starts below the
        // status bar.
        mTitle?.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, ImmersionBar.getStatusBarHeight(requireActivity())))
        KeyboardUtils.hideKeyboard(requireActivity())
        // Registers with the event bus only when not already registered, so calling initViews again does not
        // add the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The last argument converts 10 dp to pixels with rounding: 10 × 3.0 + 0.5 = 30.5, which
        // gives 30 px at density 3.
        val oe =
            TouchController(requireActivity(), view?.findViewById<FrameLayout>(R.id.parent_layout), view?.findViewById<ImageView>(R.id.iv_homeactivity), (10 * resources.displayMetrics.density + 0.5f).toInt())
        view?.findViewById<ImageView>(R.id.iv_homeactivity)?.setOnTouchListener(oe)

        // Every grid cell gets a 10 dp gap below it.
        view?.findViewById<RecyclerView>(R.id.grid_live_types)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.bottom = DensityUtil.dp2px(requireActivity(), 10f)
            }
        })
        // Grid button clicks read buttonList at the clicked index from the latest parse. They do
        // nothing before a parse or when the list is empty.
        homeButtonAdapter = HomeButtonAdapter(requireActivity(), object : OnItemClickListener {
            override fun onItemClick(i: Int, data: Any) {
                if (null != liveNew91Info) {
                    if (null == liveNew91Info?.buttonList || liveNew91Info?.buttonList!!.size == 0) {
                        return
                    } else {
                        val mUid = AppCacheStore.getUserId()
                        val advlist = if (liveNew91Info?.buttonList != null) liveNew91Info?.buttonList!![i] else null
                        ServerApi.logEvent(requireActivity(), "7-0-5", advlist?.id, advlist?.buttonname)
                        //签到
                        if ("35" == advlist?.id) {
                            // Button id "35" is the sign-in entry. For a signed-in user it also
                            // stores the sign tag and swaps the animated icon for the text label
                            // before navigating.
                            hasLoaded = true
                            if (!StringUtils.isEmptyOrNull(mUid)) {
                                AppCacheStore.saveSignTag()
                                view?.findViewById<ImageView>(R.id.iv_qiandao)?.setVisibility(View.GONE)
                                view?.findViewById<TextView>(R.id.tv_qiandao)?.setVisibility(View.VISIBLE)
                                refreshButtons()
                            }
                        }
                        // Every button, the sign-in one included, is then handed to
                        // handleBannerClick as a Team02Bean.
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
        homeButtonAdapter!!.setHasStableIds(true)
        RecyclerViewBinder.bindGrid(requireActivity(), view?.findViewById(R.id.grid_live_types), homeButtonAdapter, 5)

        //会员新人
        newUserVipAdapter = HomeNewUserVipAdapter(requireContext())
        RecyclerViewBinder.bindVertical(requireActivity(), view?.findViewById(R.id.newUserVipRecycle), newUserVipAdapter)
        //新人福利
        newUserBenefitAdapter = HomeNewUseBenefitAdapter(requireActivity())
        // Each item in this list gets a 10 dp top gap, the first one included.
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
        // Here the first item has no top gap and each later item has 10 dp, so gaps appear only
        // between items.
        view?.findViewById<RecyclerView>(R.id.newUserBeRecycle2)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                if (position != 0) {
                    outRect.top = DensityUtil.dp2px(requireActivity(), 10f)
                }
            }
        })
        RecyclerViewBinder.bindVertical(requireActivity(), view?.findViewById(R.id.newUserBeRecycle2), firstOrderAdapter)

        // Public class click: it logs the click, then opens the class through handleLiveClick
        // unless ifappplay is 1. With ifappplay 1, a class with state "3" and isend "Y" still
        // opens; any other case shows a dialog built from a page URL instead.
        publicViewPager = PublicViewPager(requireActivity(), object : OnItemClickListener {
            override fun onItemClick(i: Int, data: Any) {
                val liveBean = data as LiveBean
                if ("Y" == liveBean.ifappointment && "Y" != liveBean.isapplive) {
                    ServerApi.logSimpleEvent(requireActivity(), "5-0-1-3")
                }
                ServerApi.logSimpleEvent(requireActivity(), "7-8-2-1")
                var strReason: String?
                val ifappplay = liveBean.ifappplay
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
                        strReason = ApiConfig.getBaseUrl() + "/iweb/publicCourse/components/posterShow?posterImg=" + liveBean.noplaypic
                        manager.showUploadAudioDialog(requireActivity(), strReason).show()
                    }
                }
            }
        })

        // The pager uses the shared pageChangeListener, which updates the live labels and the
        // dots.
        view?.findViewById<ViewPagerForScrollView>(R.id.publicPager)?.adapter = publicViewPager
        view?.findViewById<ViewPagerForScrollView>(R.id.publicPager)?.addOnPageChangeListener(pageChangeListener)

        //优惠课程
        benefitClassAdapter = HomeBenefitClassAdapter(requireActivity())
        // In this horizontal list every item gets 12 dp on the left, and only the last item gets
        // 12 dp on the right; with 4 items, that is position 3.
        view?.findViewById<RecyclerView>(R.id.cheapClass_recyclerView)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                outRect.left = DensityUtil.dp2px(requireActivity(), 12f)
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
            // The more link is shown while the first visible page is the last one and is INVISIBLE
            // otherwise, so its space stays reserved. In onPageScrolled, i is the position of the
            // leftmost page on screen.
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
            // Item clicks only log an event. The trailing "-1" entry or an empty bigid logs the
            // all-records event; a real record logs its id and title.
            override fun onItemClick(i: Int, data: Any) {
                val buyInfo = data as BuyInfo
                if (StringUtils.isEmptyOrNull(buyInfo.bigid) || "-1" == buyInfo.bigid) {
                    ServerApi.logSimpleEvent(requireActivity() , "8-5-3")
                } else {
                    ServerApi.logEvent(requireActivity() , "8-5-2", buyInfo.bigid, buyInfo.bigtitle)
                }
            }

        })
        // Same edge spacing as the cheap-class list, with 10 dp gaps.
        view?.findViewById<RecyclerView>(R.id.listenRecord_recyclerView)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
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
        // Pager for recent courses. Its listener mirrors the hot-list one and toggles
        // recently_more on the last page.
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
        // Grid cells get 8 dp below and 7 dp on the right.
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
        // The first card gets 12 dp on the left, later cards get 5 dp, and every card gets 5 dp on
        // the right.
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
        // Short videos get 12 dp outer margins on the first and last item and 6 dp on each inner
        // side, so adjacent items sit 12 dp apart.
        view?.findViewById<RecyclerView?>(R.id.recyclerSv)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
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
        view?.findViewById<ScrollIndicatorView?>(R.id.indicator_layout)?.setOnTransitionListener { view, fromIndex, ratio -> onTabTransition(view, fromIndex, ratio) }
        view?.findViewById<PointerViewPager>(R.id.homeViewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

            override fun onPageScrollStateChanged(i: Int) {}

            override fun onPageSelected(i: Int) {
                // Logs the selected tab's text. Until loadMaterialClasses has built the field, it
                // is null and the logged text is null.
                val tab = this@FindFragment.indicator
                val tabProvider = tab?.getTabItemProvider()
                val itemView = tabProvider?.getItemView(i)
                val tvTab = itemView?.findViewById<TextView>(R.id.tv_tab)
                ServerApi.logEvent(requireActivity(), "8-0-2-2", "",tvTab?.getText()?.toString())
            }

        })
        // All these views share onClick, which dispatches on the view id.
        view?.findViewById<RelativeLayout>(R.id.title_zhibo)?.setOnClickListener(this)
        //打卡
        view?.findViewById<RelativeLayout>(R.id.title_qiandao)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.iv_search)?.setOnClickListener(this)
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
        // the visitors' heads: onClick opens the visitor list for them
        view?.findViewById<RelativeLayout>(R.id.rl_visitor)?.setOnClickListener(this)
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
                // Pull-to-refresh is allowed only while the app bar is fully expanded, at offset
                // 0.
                view?.findViewById<PullRefreshLayout>(R.id.freshing_head)?.setEnabled(verticalOffset >= 0)

                // Visibility is switched only on entering EXPANDED or COLLAPSED, not on every
                // offset callback, so setVoicePlayerVisible runs once per transition while the bar is
                // dragged.
                if (verticalOffset == 0) {
                    if (state != State.EXPANDED) {
                        setVoicePlayerVisible(true)
                    }
                    state = State.EXPANDED
                } else if (abs(verticalOffset) >= layout?.totalScrollRange!!) {
                    if (state != State.COLLAPSED) {
                        setVoicePlayerVisible(false)
                    }
                    state = State.COLLAPSED
                } else {
                    state = State.IDLE
                }
            }
        })
        // Posted so enableAppBarDrag runs after the app bar has been measured and laid out.
        view?.findViewById<AppBarLayout>(R.id.appbarlayout)?.post { enableAppBarDrag() }
        // Top banner size: the screen minus 20 dp wide and 0.282 of that high, for example 1020 px
        // by 287 px on a 1080 px screen at density 3.
        val mWidth = DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dp2px(requireActivity(), 20f)
        val mHeight = (mWidth * 0.282).toInt()
        val params = ConstraintLayout.LayoutParams(MATCH_PARENT, mHeight)
        params.topToTop = ConstraintSet.PARENT_ID
        view?.findViewById<BannerPager>(R.id.new_ad_banner)?.setLayoutParams(params)
        view?.findViewById<BannerPager>(R.id.new_ad_banner)?.setBannerSize(mWidth, mHeight)
        view?.findViewById<BannerPager>(R.id.new_ad_banner)?.setOnTouchListener { view, motionEvent ->  onBannerTouch(view, motionEvent)}
        view?.findViewById<BannerPager>(R.id.new_ad_banner)?.setOnBannerListener { i, data ->  onBannerClick(i,data) }

        // Centre banner size: the screen minus 24 dp wide, 0.22 of that high, with 7 dp below; for
        // example, 1008 px by 221 px.
        val mWidth2 = DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dp2px(requireActivity(), 24f)
        val mHeight2 = (mWidth2 * 0.22).toInt()
        val params2 = LinearLayout.LayoutParams(MATCH_PARENT, mHeight2)
        params2.bottomMargin = DensityUtil.dp2px(requireActivity(), 7f)
        view?.findViewById<BannerPager>(R.id.centerBanner)?.setLayoutParams(params2)
        view?.findViewById<BannerPager>(R.id.centerBanner)?.setBannerSize(mWidth2, mHeight2)
        view?.findViewById<BannerPager>(R.id.centerBanner)?.setOnTouchListener { view, motionEvent ->  onSecondBannerTouch(view, motionEvent)}
        view?.findViewById<BannerPager>(R.id.centerBanner)?.setOnBannerListener { i, data ->  onSecondBannerClick(i,data) }


        // 刷新监听
        view?.findViewById<PullRefreshLayout>(R.id.freshing_head)?.setOnPullRefreshListener(object : PullRefreshLayout.OnPullRefreshListener {
            // A pull reloads every section and asks the host to re-init its area. The header is
            // ended after one second, whatever the requests return.
            override fun onRefresh() {
                refreshSections()
                (requireActivity() as HomePageActivity).initArea(false, 0)
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(Runnable { view?.findViewById<PullRefreshLayout?>(R.id.freshing_head)?.refreshComplete() }, 1000)
            }
        })
        ImageLoader.load("https://files.cdn-host.example/static/official/app/bottom_ad_close.png", view?.findViewById<ImageView>(R.id.iv_floatad_close))
        addPlayerFragment()
        updateSignInState()
    }

    /**
     * Set when the sign-in entry is clicked. On a later login event it makes the login handler
     * store the sign tag and show the signed label.
     */
    private var hasLoaded2 = false

    /**
     * Whether the voice player layout is shown. setVoicePlayerVisible compares against it to skip
     * changes that would do nothing, and the player event sets it directly.
     */
    private var voicePlayerVisible = true

    /**
     * Hides the player layout and records it as hidden, then adds a new OverAllPlayFragment into
     * fmlayout. initViews calls it, so each view creation adds one.
     */
    fun addPlayerFragment() {
        voicePlayerVisible = false
        view?.findViewById<FrameLayout?>(R.id.voice_player_layout)?.visibility = View.GONE
        overAllPlayFragment = OverAllPlayFragment.newInstance()
        // commitAllowingStateLoss lets the commit go ahead even after the state has been saved, at
        // the cost that the transaction may be lost on restore.
        childFragmentManager.beginTransaction()
            .add(R.id.fmlayout, overAllPlayFragment!!)
            .commitAllowingStateLoss()

    }

    /**
     * Fetches posters for class b with an empty classtwoid; b and c come from the material
     * response's firstclassid and classtype. Shows up to 5 posters plus a trailing entry, or hides
     * the card on any empty or failed result.
     */
    fun loadPosterCards(b: String, c: String) {
        val jsonObject = JSONObject()
        val userId = AppCacheStore.getUserId()
        jsonObject.put("userid", userId)
        jsonObject.put("classid", b)
        jsonObject.put("classtwoid", "")
        ServerApi.postSignedCommand(
            "tool-07",
            requireActivity(),
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(s: String?) {
                    if (StringUtils.isEmptyOrNull(s)) {
                        view?.findViewById<ConstraintLayout?>(R.id.cl_postcard)?.visibility = View.GONE
                        return
                    }
                    // Parsed with the same Tool03Info type as the class list; only status "0"
                    // counts as success.
                    val backBean: Tool03Info? = JsonParser.parse(s, Tool03Info::class.java)
                    if ("0" == backBean?.status) {
                        val posterlist = backBean.posterlist
                        if (posterlist == null || posterlist.size == 0) {
                            view?.findViewById<ConstraintLayout?>(R.id.cl_postcard)
                                ?.visibility = View.GONE
                        } else {
                            view?.findViewById<ConstraintLayout?>(R.id.cl_postcard)
                                ?.visibility = View.VISIBLE
                            val listnew: MutableList<PosterDetail> = ArrayList()
                            // For example, 9 posters become 5 plus the "-1" item, and 3 posters
                            // become 4 items. b and c go to the adapter together with the list.
                            if (posterlist.size <= 5) {
                                listnew.addAll(posterlist)
                            } else {
                                listnew.addAll(posterlist.subList(0, 5))
                            }
                            //末尾追加一个占位项
                            val pojo = PosterDetail()
                            pojo.posterid = "-1"
                            listnew.add(pojo)
                            cardAdapter?.updateData(listnew, b, c)
                        }
                    } else {
                        view?.findViewById<ConstraintLayout?>(R.id.cl_postcard)?.visibility = View.GONE
                    }
                }

                override fun onFailure(s: String?) {
                    view?.findViewById<ConstraintLayout?>(R.id.cl_postcard)?.visibility = View.GONE
                }
            })
    }

    /**
     * Starts the three independent loads in order; the poster cards follow from the material
     * request. Each request handles its own result, so none waits for another.
     */
    fun refreshSections() {
        loadLiveVideo()
        loadListenRecord()
        loadMaterialClasses()
    }

    /**
     * Shows the hover image only when the button exists and its ifShow is "Y".
     */
    fun updateHoverButton() {
        if (hoverButton == null) {
            view?.findViewById<ImageView?>(R.id.iv_homeactivity)?.visibility = View.GONE
        } else if ("Y" == hoverButton?.ifShow) {
            view?.findViewById<ImageView?>(R.id.iv_homeactivity)?.visibility = View.VISIBLE
            ImageLoader.loadImage(
                hoverButton?.img,
                R.color.background,
                view?.findViewById<ImageView?>(R.id.iv_homeactivity)
            )
        } else {
            view?.findViewById<ImageView?>(R.id.iv_homeactivity)?.visibility = View.GONE
        }
    }

    /**
     * Maps a class state to the public card labels: "1" shows its time text, "2" shows 直播中 with
     * the media animation, and "3" shows 已结束. Any other state leaves the views as they were.
     */
    fun updateLiveState(bean: LiveBean?) {
        if (bean?.state == null) return
        when (bean?.state) {
            "1" -> {
                view?.findViewById<MediaViewPro?>(R.id.public_media_view)?.visibility = View.GONE
                view?.findViewById<MediaViewPro?>(R.id.public_media_view)
                    ?.settingAnimator(false)
                view?.findViewById<TextView?>(R.id.public_time)?.text =
                    bean?.timeStr
            }

            "2" -> {
                view?.findViewById<MediaViewPro?>(R.id.public_media_view)?.visibility = View.VISIBLE
                view?.findViewById<MediaViewPro?>(R.id.public_media_view)
                    ?.settingAnimator(true)
                view?.findViewById<TextView?>(R.id.public_time)?.text = "直播中"

            }

            "3" -> {
                view?.findViewById<MediaViewPro?>(R.id.public_media_view)?.visibility = View.GONE
                view?.findViewById<MediaViewPro?>(R.id.public_media_view)
                    ?.settingAnimator(false)
                view?.findViewById<TextView?>(R.id.public_time)?.text = "已结束"
            }
        }
    }

    //更新安考条件
    fun updateQualifyArea(t: QualifyArea?) {
        // Stores the area and saves its id only when it is non-null. It then picks a layout: two
        // half-width images when areaTypeImgList exists, one wide image otherwise.
        qualifyArea = t
        if (t != null) {
            AppCacheStore.saveUserQualifyArea(t.areaId)
        }
        view?.findViewById<TextView?>(R.id.tv_qualify_area)?.text = t?.areaName
        val areaTypeImgList: List<AreaTypeModel>? = t?.areaTypeImgList
        if (areaTypeImgList != null) {
            view?.findViewById<ImageView?>(R.id.iv_qualify)?.visibility = View.GONE
            view?.findViewById<ConstraintLayout?>(R.id.cl_qualify)?.visibility = View.VISIBLE
            view?.findViewById<ImageView?>(R.id.iv_qualify_left)?.visibility = View.GONE
            view?.findViewById<ImageView?>(R.id.iv_qualify_right)?.visibility = View.GONE
            // Each half takes the screen minus 55 dp, halved, with a height of 0.687 of that
            // width; for example, (1080 − 165) / 2 = 457 px wide and 313 px high at density 3.
            val ivwidth: Int =
                (DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dip2px(
                    requireActivity(), 22.5f + 22.5f + 10f
                )) / 2
            val ivheight = (ivwidth * 0.687f).toInt()
            val params = view?.findViewById<ImageView?>(R.id.iv_qualify_left)?.layoutParams
            val params1: ConstraintLayout.LayoutParams =
                params as ConstraintLayout.LayoutParams
            params1.width = ivwidth
            params1.height = ivheight
            val params2 = view?.findViewById<ImageView?>(R.id.iv_qualify_right)?.layoutParams
            val params3: ConstraintLayout.LayoutParams =
                params2 as ConstraintLayout.LayoutParams
            params3.width = ivwidth
            params3.height = ivheight
            // One image shows only the left slot and two images show both; a list of three or more
            // leaves both slots hidden.
            if (areaTypeImgList.size == 1) {
                view?.findViewById<ImageView?>(R.id.iv_qualify_left)?.visibility = View.VISIBLE
                ImageLoader.loadRoundImage(
                    areaTypeImgList[0].areaTypeImg,
                    R.color.background,
                    DensityUtil.dip2px(requireActivity(), 5f),
                    ivwidth, ivheight,
                    view?.findViewById<ImageView?>(R.id.iv_qualify_left)
                )
            } else if (areaTypeImgList.size == 2) {
                view?.findViewById<ImageView?>(R.id.iv_qualify_left)?.visibility = View.VISIBLE
                ImageLoader.loadRoundImage(
                    areaTypeImgList[0].areaTypeImg,
                    R.color.background,
                    DensityUtil.dip2px(requireActivity(), 5f),
                    ivwidth, ivheight,
                    view?.findViewById<ImageView?>(R.id.iv_qualify_left)
                )
                view?.findViewById<ImageView?>(R.id.iv_qualify_right)?.visibility = View.VISIBLE
                ImageLoader.loadRoundImage(
                    areaTypeImgList[1].areaTypeImg,
                    R.color.background,
                    DensityUtil.dip2px(requireActivity(), 5f),
                    ivwidth, ivheight,
                    view?.findViewById<ImageView?>(R.id.iv_qualify_right)
                )
            }
        } else {
            // Without type images, the single image spans the screen minus 44 dp at 0.332 of that
            // width; for example, 948 px by 314 px.
            view?.findViewById<ImageView?>(R.id.iv_qualify)?.visibility = View.VISIBLE
            view?.findViewById<ConstraintLayout?>(R.id.cl_qualify)?.visibility = View.GONE
            val params =
                view?.findViewById<ImageView?>(R.id.iv_qualify)?.layoutParams as ConstraintLayout.LayoutParams
            val ivwidth = DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dip2px(
                requireActivity(), 22f + 22f
            )
            val ivheight = (ivwidth * 0.332).toInt()
            params.width = ivwidth
            params.height = ivheight
            ImageLoader.loadRoundImage(
                t?.areaImg,
                R.color.background,
                DensityUtil.dip2px(requireActivity(), 5f),
                ivwidth, ivheight,
                view?.findViewById<ImageView?>(R.id.iv_qualify)
            )
        }
    }

    /**
     * Only two event names act. clearMessageUnread refreshes the button grid, and chooseArea
     * applies the area parsed from the event data without checking isSuccess. The other listed
     * names are accepted and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cleanUnread(event: RefreshEvent2) {
        if (event.isSuccess && "clearMessageUnread" == event.which) {
            homeButtonAdapter?.refresh()
        } else if (event.isSuccess && "appointmentclass" == event.which) {
        } else if (event.isSuccess && "liveclassstart" == event.which) {
        } else if (event.isSuccess && "liveclassend" == event.which) {
        } else if ("chooseArea" == event.which) {
            updateQualifyArea(JsonParser.parse(event.data, QualifyArea::class.java))
        }
    }

    //签到状态改变
    fun updateSignInState() {
        // A guest sees the animated icon. A signed-in user sees the text label only when the
        // stored sign tag equals today's date in yyyy-MM-dd form followed by the user id, so a tag
        // from another day or another user shows the icon again.
        ImageLoader.loadGif(
            "https://files.example/web/chatroom/chatimg/20230927/823651695800202198.gif",
            view?.findViewById<ImageView>(R.id.iv_qiandao)
        )
        if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
            view?.findViewById<ImageView?>(R.id.iv_qiandao)?.visibility = View.VISIBLE
            view?.findViewById<TextView?>(R.id.tv_qiandao)?.visibility = View.GONE
            return
        }
        val signTag = AppCacheStore.getSignTag()
        if (DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd") + AppCacheStore.getUserId() == signTag) {
            view?.findViewById<ImageView?>(R.id.iv_qiandao)?.visibility = View.GONE
            view?.findViewById<TextView?>(R.id.tv_qiandao)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ImageView?>(R.id.iv_qiandao)?.visibility = View.VISIBLE
            view?.findViewById<TextView?>(R.id.tv_qiandao)?.visibility = View.GONE
        }
    }

    /**
     * Shows the new-visitor line. For "0" the update mark is hidden and plain text is shown;
     * otherwise the number is styled.
     */
    fun updateVisitorNum(s: String?) {
        view?.findViewById<ConstraintLayout?>(R.id.cl_visitor_num)?.visibility = View.VISIBLE
        if ("0" == s) {
            view?.findViewById<ImageView?>(R.id.iv_visitor_update)?.visibility = View.GONE
        } else {
            view?.findViewById<ImageView?>(R.id.iv_visitor_update)?.visibility = View.VISIBLE
        }
        val str = "新增访问记录${s}人"
        if ("0" == s) {
            view?.findViewById<TextView?>(R.id.tv_visitor_num)?.text = str
        } else {
            val s1 = SpannableString(str)
            // The span runs from just after 录 up to 人, covering exactly the number. For example,
            // 新增访问记录12人 styles "12" orange, bold and 20 dp.
            val firstindex: Int = str.indexOf("录") + 1
            val lastindex: Int = str.indexOf("人")
            s1.setSpan(
                ForegroundColorSpan(Color.parseColor("#ED5514")),
                firstindex,
                lastindex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            s1.setSpan(
                AbsoluteSizeSpan(
                    DensityUtil.dip2px(
                        requireActivity(),
                        20f
                    )
                ),
                firstindex,
                lastindex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            s1.setSpan(
                StyleSpan(Typeface.BOLD),
                firstindex,
                lastindex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view?.findViewById<TextView?>(R.id.tv_visitor_num)?.text = s1
        }
    }

    /**
     * Switches the player layout only when a live bean is cached for the current key, the
     * requested state differs from the recorded one, and no float window is shown. The recorded
     * state changes only when the switch happens.
     */
    fun setVoicePlayerVisible(s: Boolean) {
        if (StringUtils.isEmptyOrNull(AppCacheStore.getLiveBean(AppCacheStore.getLiveKey()))) return
        if (voicePlayerVisible == s || AppCacheStore.isFloatShown()) return
        if (s) {
            view?.findViewById<FrameLayout?>(R.id.voice_player_layout)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<FrameLayout?>(R.id.voice_player_layout)?.visibility = View.GONE
        }
        voicePlayerVisible = s
    }

    /**
     * On a login or logout event the hover image is hidden until the next parse and all sections
     * reload. The sign-in display then follows the new login state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent) {
        if ("loginorout" == localRefreshEvent.which) {
            Logger.log("FindFragment", "parent login or logout")
            view?.findViewById<ImageView?>(R.id.iv_homeactivity)?.visibility = View.GONE
            refreshSections()
            if (!StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                // The sign tag is stored on login only after the sign-in entry was clicked
                // earlier. The button grid is refreshed first if the unsigned icon was still
                // showing.
                if (hasLoaded2) {
                    if (view?.findViewById<ImageView?>(R.id.iv_qiandao)?.visibility == View.VISIBLE) {
                        refreshButtons()
                    }
                    AppCacheStore.saveSignTag()
                    view?.findViewById<ImageView?>(R.id.iv_qiandao)?.visibility = View.GONE
                    view?.findViewById<TextView?>(R.id.tv_qiandao)?.visibility = View.VISIBLE
                }
            } else {
                //退出登录或没登录了
                view?.findViewById<ImageView?>(R.id.iv_qiandao)?.visibility = View.VISIBLE
                view?.findViewById<TextView?>(R.id.tv_qiandao)?.visibility = View.GONE
                refreshButtons()
            }
        }
    }

    /**
     * Acts only for a new user with ifsecondactive "Y", the floating ad visible, the stored flag
     * still true and the host on tab 1. It then clears the flag and posts itself again after one
     * second, and that rerun stops at the flag check.
     */
    fun showNewUserTip() {
        if ("Y" != liveNew91Info?.newuser) return
        val ifShow = AppCacheStore.getShareData("showNewUserTip", true)
        if ("Y" == liveNew91Info?.ifsecondactive) {
            if (view?.findViewById<LinearLayout?>(R.id.ll_float_ad)?.visibility == View.VISIBLE) {
                if (ifShow as Boolean) {
                    if (1 == (requireActivity() as HomePageActivity).curTab) {
                        AppCacheStore.saveShareData("showNewUserTip", false)
                        Handler(Looper.getMainLooper()).postDelayed({ showNewUserTip() }, 1000)
                    }
                }
            }
        }
    }

    /**
     * Opens a class. Type "1" opens the web page with userid appended and a share model whose URL
     * carries suid; type "2" opens the course room by URL; any other type does nothing.
     */
    fun handleLiveClick(bean: LiveBean?) {
        val userid = AppCacheStore.getUserId()
        if (bean == null) return
        //type:1 H5 2 课堂
        if ("1" == bean.type) {
            var url = ImageLoader.formatUrl(bean.toAllUrl)//跳转的url
            // Same query rule as elsewhere in this class: "&" when the URL already has "?",
            // otherwise "?".
            if (url.contains("?")) {
                url = "$url&userid=$userid"
            } else {
                url = "$url?userid=$userid"
            }
            var message = ImageLoader.formatUrl(bean.shareurl) //分享的url
            if (message.contains("?")) {
                message = "$message&suid=$userid"
            } else {
                message = "$message?suid=$userid"
            }
            val model = ShareModel()
            model.pic = bean.sharepic
            model.summary = bean.sharedesc
            model.title = bean.sharetitle
            model.url = message
            requireActivity().startActivity<BBWebActivity>(
                "sharemodel" to model,
                "url" to url,
                "title" to "h5page"
            )
        } else if ("2" == bean.type) {
            //跳转直播间
            requireActivity().startActivity<CourseRoomDetailActivity>(IntentKeys.KEY_URL to bean.url)
        }
    }
    //跳转到网页等外部页面时置为 true
    private var hasJumped: Boolean = false

    /**
     * Single click dispatcher for every view registered in initViews. A fast second click is
     * dropped before anything runs. Most branches log an event and send a guest to the login
     * transition screen instead of the target.
     */
    override fun onClick(v: View) {
        if(ClickUtils.isFastDoubleClick())return
        val userid = AppCacheStore.getUserId()
        when(v.id){
            //搜索按钮
            R.id.iv_search->{
                ServerApi.logEvent(requireActivity(),"4-9-4-1","","")
                //记录一下上一级是首页搜索
                AppCacheStore.saveUpStep("home_search")
                requireActivity().startActivity<KotlinCommonSearchActivity>()
            }
            R.id.rl_card->{
                if (StringUtils.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    val cardUrl =  ApiConfig.getH5BaseUrl() + "/iweb/welfareCourse?trackList=WelfareItem&isapp=Y&userid=" + userid
                    requireActivity().startActivity<BBWebActivity>(
                        "title" to "h5page" ,
                        "url" to cardUrl
                    )
                }
            }
            // 新人锦囊
            R.id.iv_new_head,R.id.iv_new_bg, R.id.iv_new_content->{
                if (StringUtils.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    //点击新人锦囊 8_7_1
                    if("Y" != liveNew91Info?.newUserWelfare?.ifreceivecourse){
                        ServerApi.logEvent(requireActivity(), "8-7-1",liveNew91Info?.newUserWelfare?.courseroomid,liveNew91Info?.newUserWelfare?.title)
                    }
                    hasJumped = true
                    val newjinNiuUrl = liveNew91Info?.newUserWelfare?.newUserWelfareUrl
                    requireActivity().startActivity<BBWebActivity>(
                        "title" to "h5page",
                        "url" to newjinNiuUrl)
                }
            }

            // 客户
            R.id.rl_seecustomer, R.id.sv_all->{
                ServerApi.logSimpleEvent(requireActivity(),"8-0-1-6")
                requireActivity().startActivity<GetCustomerActivity>()
            }
            //签到入口
            R.id.tv_qiandao, R.id.iv_qiandao, R.id.title_qiandao->{
                ServerApi.logSimpleEvent(requireActivity(), "4-8-5")
                // The sign-in URL ends with "&userid=", so the encoded token can be appended
                // directly after it.
                val desurl = ApiConfig.getBaseUrl() + "/points/signin.do?" + "currenttime=" + System.currentTimeMillis() + "&v=" + AppUtils.getVersionName(requireActivity()) + "&userid="
                hasLoaded2 = true
                //如果没有登录
                if (StringUtils.isEmptyOrNull(userid)) {
                    val loginData = LoginData()
                    loginData.toNext = "banner_points"
                    loginData.desurl = desurl
                    requireActivity().startActivity<TransitionActivity>("loginData" to loginData)
                } else {
                    // Refreshes the grid only while the unsigned icon is still showing, then
                    // stores the sign tag and switches to the signed label before opening the
                    // points page.
                    if (getView()?.findViewById<ImageView>(R.id.iv_qiandao)?.visibility == View.VISIBLE) {
                        refreshButtons()
                    }
                    AppCacheStore.saveSignTag()
                    getView()?.findViewById<ImageView>(R.id.iv_qiandao)?.visibility = View.GONE
                    getView()?.findViewById<TextView>(R.id.tv_qiandao)?.visibility = View.VISIBLE
                    // The user id is AES-encrypted with AesKeyConfig.KEY and passed through
                    // Encoder.encode before it is appended.
                    val token = AesUtil.encrypt(userid, AesKeyConfig.KEY)
                    val desurl2 = desurl + Encoder.encode(token)
                    requireActivity().startActivity<PointsActivity>(
                        "desurl" to desurl2
                    )
                }

            }
            //浮框 7-0-1-0
            R.id.tv_ad_value, R.id.title_zhibo->{
                // Live title click: needs a signed-in user and a live class from the last parse.
                // With ifappplay 1 it behaves like the public pager click; otherwise a class in
                // state "2" opens through handleLiveClick and any other state opens its page
                // directly.
                ServerApi.logSimpleEvent(requireActivity(), "7-0-1-0")
                if (StringUtils.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                    return
                }
                if (liveBean == null) return
                liveBean?.let {
                    //无版权的
                    if(it.ifappplay ==1){
                        val dialogManager = DialogManager.getInstance()
                        if("3" == it.state){
                            if("Y" == it.isend){//已直播
                                handleLiveClick(it)
                            }else{
                                val kefuUrl = ApiConfig.getH5BaseUrl() + "/iweb/kfPageNew?kf=10"
                                val dialog = dialogManager.showUploadAudioDialog(requireActivity(), kefuUrl)
                                dialog.show()
                            }
                        }else {
                            val kefuUrl = ApiConfig.getH5BaseUrl() + "/iweb/publicCourse/components/posterShow?posterImg=" + it.noplaypic
                            val dialog = dialogManager.showUploadAudioDialog(requireActivity(), kefuUrl)
                            dialog.show()
                        }
                        return
                    }
                    if ("2" == it.state) {
                        //直播中
                        handleLiveClick(it)
                    } else {
                        //稍后开播、未开课
                        val desurl: String =  ImageLoader.toSafeString(it.toAllUrl)

                        // For example, "live?x=1" becomes "live?x=1&userid=U"; the share URL gets
                        // suid instead of userid.
                        val desurl2: String =

                            if (desurl.contains("?")) "$desurl&userid=$userid" else "$desurl?userid=$userid"
                        val shareurl: String =  ImageLoader.toSafeString(it.shareurl)
                        val shareurl2: String =

                            if (shareurl.contains("?")) "$shareurl&suid=$userid" else "$shareurl?suid=$userid"
                        val model = ShareModel()
                        model.pic = it.sharepic
                        model.summary = it.sharedesc
                        model.title = it.sharetitle
                        model.url = shareurl2
                        requireActivity().startActivity<BBWebActivity>(
                            "url" to desurl2 ,   "title" to "h5page" ,
                            "sharemodel" to  model
                        )
                    }
                }
            }
            //公开课
            R.id.ll_publicclass, R.id.public_all->{
                ServerApi.logEvent(requireActivity(), "5-0-1-2", "", "")
                if (StringUtils.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    // Opens the class on the public pager's current page; nothing happens when no
                    // pager or no class is found.
                    val viewPager = getView()?.findViewById<ViewPagerForScrollView>(R.id.publicPager)
                    val publicClass = viewPager?.let {
                        liveNew91Info?.publicClassList?.get(
                            it.currentItem
                        )
                    }
                    if (publicClass != null) {
                        val desurl = ImageLoader.toSafeString(publicClass.toAllUrl)
                        val desurl2 =
                            if (desurl.contains("?")) "$desurl&userid=$userid" else "$desurl?userid=$userid"
                        val shareurl =  ImageLoader.toSafeString(publicClass.shareurl)
                        val shareurl2 =
                            if (shareurl.contains("?")) "$shareurl&suid=$userid" else "$shareurl?suid=$userid"
                        val model = ShareModel()
                        model.pic = publicClass.sharepic
                        model.summary = publicClass.sharedesc
                        model.title = publicClass.sharetitle
                        model.url = shareurl2
                        requireActivity().startActivity<BBWebActivity>(
                            "url" to desurl2,
                            "title" to "h5page" ,
                            "sharemodel" to model)
                    }
                }
            }
            //课本库
            R.id.iv_icon2,R.id.ll_iv_icon2, R.id.iv_newuser_banner, R.id.iv_newuser_banner2->{
                //埋点
                ServerApi.logSimpleEvent(requireActivity(), "8-7-5")
                // Guests go to login with the jiaoBenKu URL as the next target; signed-in users
                // open that URL directly.
                val jiaoBenKuUrl = liveNew91Info?.jiaoBenKu?.jiaoBenKuUrl
                if (StringUtils.isEmptyOrNull(userid)) {
                    val loginData = LoginData()
                    loginData.toNext = "bbweb"
                    loginData.url = jiaoBenKuUrl
                    requireActivity().startActivity<TransitionActivity>("loginData" to loginData)
                } else {
                    hasJumped = true
                    requireActivity().startActivity<BBWebActivity>(
                        "title" to "h5page",
                        "url" to jiaoBenKuUrl
                        )
                }
            }
            // 家境测评 7-8-1-0
            R.id.rl_qualify,R.id.iv_icon31,R.id.ll_test1, R.id.iv_qualify->{
                ServerApi.logSimpleEvent(requireActivity(), "7-8-1-0")
                if (StringUtils.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    requireActivity().startActivity<QualifyListActivity>()
                }
            }
            //免费专区
            R.id.iv_icon33, R.id.iv_free_class->{
                //8-0-1-1 新首页微课
                ServerApi.logEvent(requireActivity(), "8-0-1-1","","免费专区")
                //跳转到讲座里面的免费页面
                val classoneid = liveNew91Info?.classOneList?.let {
                    // Uses the id of the last class, the same element parseHomeData treats as the
                    // free zone. The host's lecture tab receives it, or null when no classes are
                    // parsed.
                    val sc = it[it.size-1]
                    sc?.classoneid
                }
                (requireActivity() as HomePageActivity).selectZhiBoTab(classoneid)
            }
            //续费课
            R.id.iv_icon32,R.id.ll_xufei,R.id.rl_xufei, R.id.listenRecently, R.id.listenRecord_all, R.id.recently_all, R.id.recently_more, R.id.recently_checkmore -> {
                //埋点
                if(v.id == R.id.iv_icon32){
                    ServerApi.logSimpleEvent(requireActivity(), "8-5-1")
                }else{
                    ServerApi.logSimpleEvent(requireActivity(), "8-5-3") }
                if (StringUtils.isEmptyOrNull(userid)) {
                    val loginData = LoginData()
                    loginData.toNext = "listenerhistory"
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    requireActivity().startActivity<ListenerHistoryActivity>()
                }
            }
            // 新课列表 8-5-6
            R.id.iv_icon4,R.id.ll_icon4,R.id.tv_more4->{
                ServerApi.logSimpleEvent(requireActivity(), "8-5-6")
                // The user id is appended even when it is empty, and needLogin false is passed to
                // the web page.
                val desurl4 = ApiConfig.getH5BaseUrl() + "/iweb/newCourse?trackList=NewListItem&isapp=Y&userid=" + userid
                requireActivity().startActivity<BBWebActivity>(
                    "title" to "h5page" ,
                    "url" to desurl4,
                    "needLogin" to false
                )
            }
            // 第二个专区入口 7-8-1-0
            R.id.iv_qualify_right->{
                ServerApi.logSimpleEvent(requireActivity(), "7-8-1-0")
                if (StringUtils.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    // The right image maps to the second area type and the left one to the first,
                    // matching the two slots that updateQualifyArea fills.
                    requireActivity().startActivity<QualifyListActivity>(
                        "areaType" to qualifyArea?.areaTypeImgList?.get(1)?.areaType
                        )
                }
            }
            // 竞争力 7-8-1-0
            R.id.iv_icon5, R.id.tv_more5,R.id.ll_icon5,R.id.rl_qualifylist, R.id.iv_qualify_left->{
                ServerApi.logSimpleEvent(requireActivity(), "7-8-1-0")
                if (StringUtils.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    requireActivity().startActivity<QualifyListActivity>(
                        "areaType" to qualifyArea?.areaTypeImgList?.get(0)?.areaType
                        )
                }
            }
          //锦囊
            R.id.iv_icon6 -> {
                if (StringUtils.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    //8-7-2 新人锦囊弹窗
                    ServerApi.logSimpleEvent(requireActivity(), "8-7-2")
                    // Toggles the popup built in parseHomeData, anchoring it at the bottom of a
                    // freshly inflated dialog view.
                    if(benefitPopup?.isShowing as Boolean){
                        benefitPopup?.dismiss()
                    }else{
                        val view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_newuser_benefit,null)
                        benefitPopup?.showAtLocation(view, Gravity.BOTTOM,0,0)
                    }
                }
            }

                //运营活动页
            R.id.rl_active, R.id.iv_homeactivity->{
                // Navigates from the hover button's type and value only; the other bean fields
                // stay unset.
                val bean = Team02Bean()
                bean.type = hoverButton?.type
                bean.value = hoverButton?.value
                AppLinkNavigator.handleBannerClick(requireActivity(), AppCacheStore.getUserId(), bean, "", "", "", "")
            }
            R.id.rl_visitor, R.id.cl_visitors->{
                //8-0-1-4新首页看我访客
                ServerApi.logSimpleEvent(requireActivity(), "8-0-1-4")
                if (StringUtils.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    requireActivity().startActivity<MyVisitorActivity>()
                    // After the visitor list opens, the count is reset to "0" on this screen and
                    // the head row is replaced by the empty image until the next parse.
                    updateVisitorNum("0")
                    getView()?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility = View.GONE
                    getView()?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility = View.VISIBLE
                }
            }
            // 帖子列表 8-0-1-9
            R.id.rl_teamRank, R.id.tv_postall->{
                ServerApi.logSimpleEvent(requireActivity(), "8-0-1-9")
                requireActivity().startActivity<PostListActivity>()
            }

              // 文字版头条
            R.id.ll_article0, R.id.ll_article1, R.id.ll_article2, R.id.infor_checkmore->{
                ServerApi.logSimpleEvent(requireActivity(), "7-8-3-0")
                requireActivity().startActivity<NewsActivity>()
            }

              //更多专区
            R.id.iv_moreArea, R.id.tv_qualify_area->{
                // Guests go to login; everyone else gets the host's area popup with the current
                // area id.
                if (StringUtils.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    (requireActivity() as HomePageActivity).showAreaPopWindow(qualifyArea?.areaId)
                }
            }
            //更多热门考试
            R.id.ll_iv_icon34,R.id.iv_icon34,R.id.tv_more34, R.id.hotlist_more, R.id.hotlist_all, R.id.hot_checkmore->{
                ServerApi.logEvent(requireActivity(),"4-1-7","","")
                requireActivity().startActivity<HomeHotListActivity>()
            }
            //登录后弹出提示框
            R.id.recom_close->{
                // For a signed-in user the close icon of a new-type recommendation shows a dialog;
                // the card itself stays.
                if (StringUtils.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                    return
                }
                DialogManager.getInstance().showRecomDialog(requireActivity()) { }
            }
            //体验荐课
            R.id.iv_icon02,R.id.ll_iv_icon02, R.id.tv_more02, R.id.iv_icon03,R.id.ll_iv_icon03, R.id.tv_more03, R.id.recom_layout->{
                // Nothing happens without both a recommendation and its course room id.
                if (liveNew91Info?.recommendmodel == null || StringUtils.isEmptyOrNull(liveNew91Info?.recommendmodel?.courseroomid)) {
                    return
                }
                liveNew91Info?.recommendmodel?.let {
                    requireActivity().startActivity<CourseRoomDetailActivity>(
                        IntentKeys.COURSE_ROOM_ID to it.courseroomid
                        )
                }
            }
            //新人福利 8-7-1
            R.id.tv_new_btn, R.id.tv_course_take->{
                if (StringUtils.isEmptyOrNull(userid)) {
                    requireActivity().startActivity<TransitionActivity>()
                    return
                }
                //已领取课程则直接进入课程
                if ("Y" == liveNew91Info?.newUserWelfare?.ifreceivecourse) {
                    // A received course opens its room; otherwise the click is logged and the
                    // welfare page opens.
                    requireActivity().startActivity<CourseRoomDetailActivity>(
                        IntentKeys.COURSE_ROOM_ID to liveNew91Info?.newUserWelfare?.courseroomid
                        )
                }else{
                    ServerApi.logEvent(requireActivity(), "8-7-1",liveNew91Info?.newUserWelfare?.courseroomid,liveNew91Info?.newUserWelfare?.title)
                    hasJumped = true
                    val newjinNiuUrl = liveNew91Info?.newUserWelfare?.newUserWelfareUrl
                    requireActivity().startActivity<BBWebActivity>(  "title" to "h5page",
                        "url" to newjinNiuUrl
                        )
                }
            }

            //右下浮动广告
            R.id.iv_float_ad, R.id.iv_floatad->{
                // Floating ad click: logs desurl, or value when desurl is empty, then navigates
                // from the ad's fields.
                hasJumped = true
                //埋点
                ServerApi.logEvent(requireActivity(),"8-4-1",liveNew91Info?.suspendAdModel?.activeid,if (StringUtils.isEmptyOrNull(liveNew91Info?.suspendAdModel?.desurl)) liveNew91Info?.suspendAdModel?.value else liveNew91Info?.suspendAdModel?.desurl)
                val t02Bean = Team02Bean()
                t02Bean.type = liveNew91Info?.suspendAdModel?.bannertype
                t02Bean.sharevalue = liveNew91Info?.suspendAdModel?.sharevalue
                t02Bean.desurl = liveNew91Info?.suspendAdModel?.desurl
                t02Bean.isshare = liveNew91Info?.suspendAdModel?.isShare
                t02Bean.inforid = liveNew91Info?.suspendAdModel?.inforid
                t02Bean.needlogin = liveNew91Info?.suspendAdModel?.needlogin
                t02Bean.value = liveNew91Info?.suspendAdModel?.value
                t02Bean.advname =liveNew91Info?.suspendAdModel?.advname
                t02Bean.extravalue =liveNew91Info?.suspendAdModel?.extravalue
                AppLinkNavigator.handleBannerClick(requireActivity(), userid, t02Bean, "", "", "", "")

            }
            //关闭图标
            R.id.iv_float_ad_close, R.id.iv_floatad_close->{
                // Saves the close time, which isHomeSuspendExpired is consulted against on later
                // parses, and hides the ad at once.
                AppCacheStore.saveHomeSuspendAdTime()
                getView()?.findViewById<LinearLayout>(R.id.ll_float_ad)?.visibility = View.GONE
            }

        }
    }
    /**
     * When true, the next onResume clears it and reloads every section.
     */
    private var shouldRefreshHome = false
    /**
     * The event bus is unregistered only here, so subscribers keep running between onDestroyView
     * and onDestroy while there is no view.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.i("FindFragment", "onDestroy")
        EventBus.getDefault().unregister(this)
    }

    /**
     * Dropping the cached views here keeps findViewCached from returning views of the destroyed
     * layout after the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.i("FindFragment", "onDestroyView")
        viewCache.clear()

    }
    /**
     * hasLoaded mirrors the hidden flag. When the fragment becomes visible again, the sign-in icon
     * and the button grid are refreshed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        hasLoaded = hidden
        if (!hidden) {
            updateSignInState()
            refreshButtons()
        }
    }

    /**
     * The top banner is paused while the fragment is not resumed and is resumed again in onResume.
     */
    override fun onPause() {
        super.onPause()
        val newAdBanner = view?.findViewById<BannerPager>(R.id.new_ad_banner)

        newAdBanner?.pause()
    }
    override fun onResume() {
        super.onResume()
        val newAdBanner = view?.findViewById<BannerPager>(R.id.new_ad_banner)
        newAdBanner?.resume()
        if (shouldRefreshHome) {
            shouldRefreshHome = false
            refreshSections()
        }


    }

    /**
     * initViews runs first, so the adapters exist before any data arrives. With a network
     * connection all sections reload; offline the cached response is parsed, or a toast shows when
     * there is none.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        initViews()
        //  选cache
        val too = AppCacheStore.getHomeData()
        if (NetworkUtils.isConnected(requireActivity())){
            showContentState()
            //加载首页
            refreshSections()
        } else {
            //没网显示缓存
            if (StringUtils.isEmptyOrNull(too)) {
                ToastUtil.show("请检查网络")
            } else {
                showContentState()
                parseHomeData(too)
            }
        }

    }

    /**
     * The retry click reloads all sections; parseHomeData sets it when the response status is not
     * "0".
     */
    fun setupRetryClick() {
        ViewUtils.onClick(view?.findViewById<MultiStateView>(R.id.multiStateView)) {
            refreshSections()
        }
    }

    fun showContentState() {
        view?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(MultiStateView.STATE_CONTENT)
    }

    /**
     * Any payment event except the types "shang" and "news" reloads every section; a null event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(paySuccessResultEvent: PaySuccessEvent?) {
        when {
            paySuccessResultEvent == null -> return
            paySuccessResultEvent.type == "shang" || paySuccessResultEvent.type == "news" ->{
                return
            }
            else -> refreshSections()
        }
    }
    fun refreshButtons() {
        homeButtonAdapter?.refresh()

    }

    /**
     * Inflates fragment_product without attaching it; all wiring happens in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_product, container, false)
    }

    /**
     * Sets the player layout and the recorded flag straight from the event, bypassing the checks
     * in setVoicePlayerVisible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setVoicePlayerStatus(event: VoicePlayerStatusEvent?) {
        if (event != null) {
            voicePlayerVisible = event.isVisible
            if (event.isVisible) {
                view?.findViewById<FrameLayout>(R.id.voice_player_layout)?.visibility =
                    View.VISIBLE
            } else {
               view?.findViewById<FrameLayout>(R.id.voice_player_layout)?.visibility =
                    View.GONE
            }
        }
    }

}
