package com.dalronia.carrytreasure.fragment.version7

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.dalronia.carrytreasure.adapter.version4.HomeHotClassPagerAdapter
import com.dalronia.carrytreasure.adapter.version5.CardAdapter
import com.dalronia.carrytreasure.adapter.version7.HomeButtonAdapter
import com.dalronia.carrytreasure.adapter.version7.RecentListenAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeBenefitClassAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeFirstOrderAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeNewUseBenefitAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeNewUserVipAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeSvAdapter
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.version4.LiveNew91Info
import com.dalronia.carrytreasure.bean.version7.HoverButton
import com.dalronia.carrytreasure.bean.version7.QualifyArea
import com.dalronia.carrytreasure.fragment.livefragment.OverAllPlayFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.bannerpager.BannerPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppCacheStore
import unnamed.BenefitPopup
import unnamed.EventBusProvider
import unnamed.LogUtil
import unnamed.NetworkUtils
import unnamed.PaySuccessEvent
import unnamed.StringUtils2
import unnamed.TabFragmentAdapter
import unnamed.ToastUtil
import unnamed.ViewUtils
import unnamed.VoicePlayerStatusEvent

/**
 * Home screen fragment. It is unregistered from the event bus in onDestroy, not onDestroyView, so
 * events can arrive while view is null; every view lookup here uses a safe call for that reason.
 */
class FindFragment : Fragment(), View.OnClickListener{
    private var shouldRefreshHome = false
    private var liveInfo: LiveNew91Info? = null
    private var homeButtonAdapter: HomeButtonAdapter? = null
    private var hasLoaded = false
    private var homeSvAdapter: HomeSvAdapter? = null
    private var homeHotClassPagerAdapter: HomeHotClassPagerAdapter? = null
    private var recentListenAdapter: RecentListenAdapter? = null
    private var homeHotClassPagerAdapterTwo: HomeHotClassPagerAdapter? = null
    private var benefitClassAdapter: HomeBenefitClassAdapter? = null
    private var cardAdapter: CardAdapter? = null
    private var indicator: IndicatorViewPager? = null
    private var bannerAdapter: TabFragmentAdapter? = null
    private var liveBean: LiveBean?= null
    private var hasLoaded2 = false
    private var overAllPlayFragment: OverAllPlayFragment? = null
    private var qualifyArea: QualifyArea? = null
    private var hoverButton: HoverButton? = null
    private var newUserVipAdapter: HomeNewUserVipAdapter? = null
    private var newUserBenefitAdapter: HomeNewUseBenefitAdapter? = null
    private var firstOrderAdapter: HomeFirstOrderAdapter? = null
    private var benefitPopup: BenefitPopup? = null
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.i("FindFragment", "onDestroy")
        EventBusProvider.getBus().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.i("FindFragment", "onDestroyView")

    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Tracks visibility: true while hidden, false once shown again, so it mirrors the latest
        // hidden state rather than recording a one-time load.
        hasLoaded = hidden
        if (!hidden) {
            // A hidden fragment gets no onResume when it is shown again, so sign-in state and
            // buttons are refreshed here instead.
            updateSignInState()
            refreshButtons()
        }
    }

    override fun onPause() {
        super.onPause()
        // The banner is looked up on each call instead of being cached, so pause and resume act on
        // the current view and do nothing once the view is gone.
        val newAdBanner = view?.findViewById<BannerPager>(R.id.new_ad_banner)

        newAdBanner?.pause()
    }
    override fun onResume() {
        super.onResume()
        val newAdBanner = view?.findViewById<BannerPager>(R.id.new_ad_banner)
        newAdBanner?.resume()
        if (shouldRefreshHome) {
            // The flag is cleared before refreshing so that one request produces exactly one
            // reload, even if refreshSections sets it again.
            shouldRefreshHome = false
            refreshSections()
        }


    }
    private var data: String? = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        setupViews()
        //  选cache
        val too = AppCacheStore.getHomeData()
        if (NetworkUtils.isConnected(requireActivity())){
            showContentState()
            //加载首页
            refreshSections()
        } else {
            //没网显示缓存
            if (StringUtils2.isEmptyOrNull(too)) {
                ToastUtil.show("请检查网络")
            } else {
                showContentState()
                // Offline with a cache shows content first, then fills it from the cached string.
                parseHomeData(too)
            }
        }

    }

    fun setupRetryClick() {
        ViewUtils.onClick(view?.findViewById<MultiStateView>(R.id.multiStateView)) {
            refreshSections()
        }
    }

    fun showContentState() {
        // State 3 is passed straight to MultiStateView; its meaning is defined by that view.
        view?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
    }

    /**
     * Delivered on the main thread because the handler may rebuild views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(paySuccessResultEvent: PaySuccessEvent?) {
        when {
            paySuccessResultEvent == null -> return
            // Payments of type "shang" or "news" do not change the home sections, so only other
            // payment types trigger a reload.
            paySuccessResultEvent.type == "shang" || paySuccessResultEvent.type == "news" ->{
                return
            }
            else -> refreshSections()
        }
    }


    private var state: State = State.IDLE

    enum class State{
        EXPANDED, COLLAPSED, IDLE
    }
    fun refreshButtons() {
        homeButtonAdapter?.refresh()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_product, container, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setVoicePlayerStatus(event: VoicePlayerStatusEvent?) {
        // A null event is ignored, and the player layout keeps its current visibility.
        if (event != null) {
            // Remembered even when the view is gone, so the latest player visibility is kept.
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
    private var voicePlayerVisible = true
}
