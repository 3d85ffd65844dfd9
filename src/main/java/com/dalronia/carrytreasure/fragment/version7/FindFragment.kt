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
import unnamed.StringUtils2
import unnamed.TabFragmentAdapter
import unnamed.TipGuide

class FindFragment : Fragment(), View.OnClickListener{

    enum class State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private var isAutoRefresh = false
    private var liveNew91Info: LiveNew91Info? = null
    private var guestHomeInfoAdapter: GuestHomeInfoAdapter? = null
    private var homeClassAdapter: HomeClassAdapter? = null
    private var hotClassPagerAdapter: HomeHotClassPagerAdapter? = null
    private var publicViewPager: PublicViewPager? = null
    private var homeButtonAdapter: HomeButtonAdapter? = null
    private var isVisibleToUser = false
    private var homeSvAdapter: HomeSvAdapter? = null
    private var recentListenAdapter: RecentListenAdapter? = null
    private var publicClassPagerAdapter: HomeHotClassPagerAdapter? = null
    private var benefitClassAdapter: HomeBenefitClassAdapter? = null
    private var cardAdapter: CardAdapter? = null
    private var indicatorViewPager: IndicatorViewPager? = null
    private var tabFragmentAdapter: TabFragmentAdapter? = null
    private var liveBean: LiveBean? = null
    private var isPlayerShown = false
    private var overAllPlayFragment: OverAllPlayFragment? = null
    private var qualifyArea: QualifyArea? = null
    private var hoverButton: HoverButton? = null
    private var newUserVipAdapter: HomeNewUserVipAdapter? = null
    private var newUseBenefitAdapter: HomeNewUseBenefitAdapter? = null
    private var firstOrderAdapter: HomeFirstOrderAdapter? = null
    private var benefitPopup: BenefitPopup? = null
    /**
     * Views are cached by id after lookup. The cache is insertion-ordered and only holds views
     * that findViewCached has returned.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var liveRoomId: String? = ""
    /**
     * Starts as true and is meant to tell the first data load apart from later refreshes.
     */
    private var isFirstLoad = true
    private var currentState: State = State.IDLE

    // 按下时的坐标，用于判断横向滑动
    private var touchStartX = 0F
    private var touchStartY = 0F

    // 页面选择监听器
    private val pageChangeListener = object : ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            val publicClassList = liveNew91Info?.publicClassList
            if (publicClassList != null && publicClassList.size > 0) {
                // The position is used as an index into publicClassList, so the pager and this
                // list must have the same length and order.
                bindLiveBean(publicClassList[position])
                // 更新指示器
                val totalCount = (findViewCached(R.id.pagerDots) as LinearLayout?)?.childCount!!
                // A single dot is left as it is; with two or more, only the dot at the selected
                // position gets the focus image.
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
        ActionUtil.onEvent(requireActivity(), "5-5-6-3")
        val userId = AppCacheStore.getUserId()
        // When there is no stored user id, the login flow opens instead of the welfare page.
        if (StringUtils2.isEmpty(userId)) {
            AnkoInternals.internalStartActivity(requireActivity(), TransitionActivity::class.java, arrayOf())
        } else {
            val welfareUrl = liveNew91Info?.welfareUrl
            // If the URL already has a query string, userid is appended with '&'; otherwise it
            // starts one with '?'. For example, "a?x=1" becomes "a?x=1&userid=U", and "a" becomes
            // "a?userid=U".
            val url = if (welfareUrl != null && welfareUrl.contains("?")) {
                liveNew91Info?.welfareUrl + "&userid=" + userId
            } else {
                // If welfareUrl is null, Kotlin string concatenation produces "null?userid=..."
                // here.
                liveNew91Info?.welfareUrl + "?userid=" + userId
            }
            AnkoInternals.internalStartActivity(requireActivity(), BBWebActivity::class.java, arrayOf("url" to url))
        }
    }

    // 指示器标签选中时加粗变色
    private fun onTabTransition(view: View?, position: Int, percent: Float) {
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
        // A drag callback that always returns true lets the user drag the AppBarLayout itself, not
        // just the scrolling content, to expand or collapse it.
        behavior?.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return true // 允许拖拽（展开/隐藏 AppBarLayout）
            }

        })
    }

    // 横向滑动轮播图时禁用下拉刷新
    private fun onBannerTouch(view: View?, event: MotionEvent): Boolean {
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
        // Returning false leaves the event unconsumed, so the banner still scrolls and receives
        // clicks.
        return false
    }

    private fun onBannerClick(position: Int, data: BannerViewData?) {
        if (liveNew91Info?.activeurllist != null) {
            val isEmptyList = liveNew91Info?.activeurllist?.size == 0
            if (!isEmptyList) {
                // position indexes activeurllist directly, so the banner items must match this
                // list one to one. The null and empty checks only guard the list itself, not the
                // index.
                val advlist = liveNew91Info?.activeurllist?.get(position)
                // Analytics records desurl when it is present and falls back to value otherwise.
                val value = if (StringUtils2.isEmpty(advlist?.desurl)) {
                    advlist?.value
                } else {
                    advlist?.desurl
                }
                ActionUtil.onEventWithUrl(requireActivity(), "7-0-4", advlist?.activeid, value)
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
                // The banner fields are copied into a Team02Bean, which is the form
                // AppLinkNavigator routes on.
                AppLinkNavigator.navigate(requireActivity(), AppCacheStore.getUserId(), bean, "", "", "", "")
            }
        }
    }

    // 横向滑动第二个轮播图时禁用下拉刷新
    private fun onSecondBannerTouch(view: View?, event: MotionEvent): Boolean {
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
        // Returns false so the second banner still gets the event.
        return false
    }

    private fun onSecondBannerClick(position: Int, data: BannerViewData?) {
        if (liveNew91Info?.activeurllistTwo != null) {
            val isEmptyList = liveNew91Info?.activeurllistTwo?.size == 0
            if (!isEmptyList) {
                // Same indexing rule as the first banner, using activeurllistTwo. No analytics
                // event is sent for this banner.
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
        val activity = requireActivity()
        ActionUtil.openCourseRoom(activity, liveNew91Info?.recommendmodel?.courseroomid)
    }

    private fun onRetryClick(view: View?) {
        (findViewCached(R.id.multiStateView) as MultiStateView?)?.setViewState(3)
        loadData()
    }

    private fun displayNewUserTip() {
        TipGuide.with(this).setGuideView { }.setBackgroundColor(Color.parseColor("#D1000000"))
            .setOnDismissListener { }.show()
    }

    // 直播提醒闪烁动画
    private fun startLiveAlarmAnimation() {
        val animator = ObjectAnimator.ofFloat(findViewCached(R.id.home_alerm_zhibo) as TextView?, View.ALPHA, 1.0F, 0.0F)
        // Repeats forever (-1), and mode 2 reverses on each pass, so the alpha goes 1→0→1 with
        // 1000 ms per half cycle.
        animator.repeatCount = -1
        animator.repeatMode = 2
        animator.duration = 1000L
        animator.interpolator = LinearInterpolator()
        animator.start()
    }

    private fun finishRefresh() {
        (findViewCached(R.id.multiStateView) as MultiStateView?)?.setViewState(0)
        (findViewCached(R.id.freshing_head) as PullRefreshLayout?)?.J()
    }

}
