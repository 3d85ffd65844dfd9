/*
 * Drives a news screen with a banner carousel, a row of visitor avatars with a new-visitor count,
 * and a tab strip whose pages are NewsFragment instances built from server data. Loading starts in
 * lazyLoad, which calls loadContent. That fires two independent requests: one fills the avatars
 * and the count through loadVisitors and showVisitorCount, the other fills the banner and tabs
 * through loadHomeData and setupTabs. The banner list and the tab adapter are kept in fields so
 * that banner clicks and EventBus tab events can later index into the same data. Views are always
 * looked up through rootView, which initView3 stores before initViews wires the listeners.
 */
package com.dalronia.carrytreasure.fragment.version8.pyq

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.version5.MyVisitorActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.Advlist
import com.dalronia.carrytreasure.bean.Community.Live07Info
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.informations.NewsTag
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.carrytreasure.bean.version5.Tool03Info
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.fragment.version8.NewsFragment
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.bannerpager.BannerPager
import com.dalronia.carrytreasure.view.bannerpager.BannerViewData
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.AppLinkNavigator
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.NetworkUtils
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TabFragmentAdapter
import unnamed.ToastUtils

/**
 * Lazy-loading fragment that also handles clicks on the visitor block. Its fields are filled by
 * the network callbacks and read by the listeners set up in initViews.
 */
class FriendAssistNewsFragment : LazyFragment(), View.OnClickListener {
    private var rootView: View? = null
    /**
     * Banner items from the last successful home response, kept in the same order as the banner
     * pages so that a banner position indexes straight into it.
     */
    private var advList: List<Advlist>? = null
    /**
     * Binds the indicator strip to the view pager; it stays null until setupTabs gets a non-empty
     * tag list.
     */
    private var indicatorHelper: IndicatorViewPager?=null
    /**
     * Holds the tab titles that refreshOperation searches; it stays null until setupTabs runs with
     * tags.
     */
    private var pagerAdapter: TabFragmentAdapter?=null

    override fun lazyLoad() {
        super.lazyLoad()
        // Sets the state view to 3 before the requests start; both home-data callbacks later set
        // it to 0, and so does the offline path when getHomeNewsData is non-empty.
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState=3
        loadContent()
    }

    override fun initView3(rootView: View?) {
        super.initView3(rootView)
        // Must be stored before initViews runs, since every view lookup there goes through this
        // field.
        this.rootView = rootView
        initViews()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_newsinfo
    }

    /**
     * Reloads the visitors after a login or logout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(login: LocalRefreshEvent) {
        // Only the loginorout value is acted on and all other values of which are ignored; the
        // handler runs on the main thread, so loadVisitors can touch views directly.
        val type = login.which
        when(type){
            "loginorout"->loadVisitors()
        }
    }

    fun initViews() {
        // EventBus throws if the same subscriber registers twice, so this check keeps repeated
        // initViews calls harmless; unregistering happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        rootView?.findViewById<BorderLinearLayout>(R.id.cl_visitors)?.setOnClickListener(this)
        // Banner width is the screen width minus 20dp and height is 42% of that width. For
        // example, a 1080px screen where dip2px gives 60 for 20f yields 1020 by 428 after
        // truncation.
        val screenWidth = DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dip2px(requireActivity(), 20f)
        val mHeight = (screenWidth * 0.42).toInt()
        rootView?.findViewById<BannerPager>(R.id.mBannerPager)?.setSize(screenWidth, mHeight)
        rootView?.findViewById<BannerPager>(R.id.mBannerPager)?.setOnBannerListener { pos, v ->
            ServerApi.logSimpleEvent(requireActivity(),"2-4-17")
            // Relies on advList holding the same items, in the same order, as the pages built in
            // loadHomeData, so pos picks the clicked banner.
            val jumpitem = advList!![pos]
            // Copies the banner fields into a Team02Bean because handleBannerClick takes that
            // type, passed together with the current user id.
            val item = Team02Bean()
            item.type = jumpitem.bannertype
            item.sharevalue = jumpitem.sharevalue
            item.desurl = jumpitem.desurl
            item.isshare = jumpitem.isshare
            item.inforid = jumpitem.inforid
            item.needlogin = jumpitem.needlogin
            item.value = jumpitem.value
            item.advname = jumpitem.advname
            item.sharevalue = jumpitem.sharevalue
            AppLinkNavigator.handleBannerClick(requireActivity(),  AppCacheStore.getUserId(),item,"","","","")
        }
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setSplitAuto(false)
        // Scroll bar drawn under the selected tab, 20dp wide and 3dp high.
        val bar = DrawableScrollBar(requireActivity(), R.drawable.page_scroll_bar2)
        bar.setWidth(DensityUtil.dip2px(requireActivity(), 20f))
        bar.setHeight(DensityUtil.dip2px(requireActivity(), 3f))
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setScrollBar(bar)

        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setOnTransitionListener { view, select, deselect ->
            val textView = view as TextView
            // The tab whose select value equals the indicator's current item gets bold orange text
            // at 15.9; every other tab gets plain gray text at 15.
            if (select == rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.currentItem) {
                textView.typeface = Typeface.DEFAULT_BOLD
                textView.setTextColor(Color.parseColor("#ed5514"))
                textView.textSize = 15.9f
            } else {
                textView.typeface = Typeface.DEFAULT
                textView.setTextColor(Color.parseColor("#454545"))
                textView.textSize = 15f
            }
        }


        // Casts the app bar's layout params to reach its behavior, which assumes the app bar sits
        // directly inside a CoordinatorLayout.
        val params = rootView?.findViewById<AppBarLayout>(R.id.app_bar_layout)?.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior as AppBarLayout.Behavior?
        behavior?.setDragCallback(AlwaysDragCallback())
        rootView?.findViewById<AppBarLayout>(R.id.app_bar_layout)?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val offset = Math.abs(verticalOffset)
        })

        rootView?.findViewById<PointerViewPager>(R.id.viewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Reads the label of the newly selected tab from its item view and sends it as the
                // tab id in the page event; before the helper is built the value is null.
                val tvTime= indicatorHelper?.getItemProvider()?.getItemView(position)?.findViewById<TextView>(R.id.tv_tab)
                val tabid=tvTime?.text?.toString()
                ServerApi.logEvent(requireActivity(),"8-0-5-0","",tabid)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Drag callback used by initViews; answering true for every app bar keeps dragging enabled.
     */
    class AlwaysDragCallback : AppBarLayout.Behavior.DragCallback() {
        override  fun canDrag(appBarLayout: AppBarLayout): Boolean {

            return true
        }
    }

    override fun onClick(v: View?) {
        // Rapid repeated taps are dropped before any event is logged.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.cl_visitors -> {
                ServerApi.logSimpleEvent(requireActivity(),"8-0-5-1")
                // Without a user id the login flow opens. Otherwise the visitor list opens at
                // position 1 and the count is cleared locally, without a server call, so the
                // new-visitor badge disappears after viewing.
                if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                    requireActivity().startActivity<TransitionActivity>()
                } else {
                    requireActivity().startActivity<MyVisitorActivity>("position" to 1)
                    showVisitorCount("0")
                    rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility = View.GONE
                    rootView?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility = View.VISIBLE
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initViews.
        EventBus.getDefault().unregister(this)
    }

    private fun setupTabs(newsTagMutableList: List<NewsTag>?) {
        // Does nothing for a null or empty list, leaving any earlier indicator and adapter in
        // place.
        if (!newsTagMutableList.isNullOrEmpty()) {
            val typeids = ArrayList<String>()
            val typenames = ArrayList<String>()
            val fragments = ArrayList<Fragment>()
             val tagSize=newsTagMutableList.size
             for (i in 0 until tagSize) {
                val bean=newsTagMutableList[i]
                // Each tag yields one NewsFragment whose arguments carry its typeid and typename;
                // both are asserted non-null here.
                typenames.add(bean.typename!!)
                typeids.add(bean.typeid!!)
                val newsFragment = NewsFragment()
                val arguments = Bundle()
                arguments.putString("typeid", bean.typeid)
                arguments.putString("typename", bean.typename)
                newsFragment.arguments = arguments
                fragments.add(newsFragment)
            }
            // The helper receives the indicator, the pager and the fragment list. The adapter then
            // receives the names as titles, and refreshOperation later compares event values
            // against those titles.
            indicatorHelper = IndicatorViewPager(rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout),
                    rootView?.findViewById<PointerViewPager>(R.id.viewPager), fragments,1,childFragmentManager)
            pagerAdapter = TabFragmentAdapter(childFragmentManager, typenames, fragments,requireActivity(),1.06f)
            indicatorHelper?.adapter = pagerAdapter
            indicatorHelper?.count = fragments.size
            // Starts on the first tab without animation.
            indicatorHelper?.setCurrentItem(0, false)
        }
    }

    fun loadHomeData() {
        val json = JSONObject()
        json.put("userid", AppCacheStore.getUserId())
        json.put("type", "0")
        // Posts the user id with type 0; the response carries both the banner list and the tab tag
        // list.
        ServerApi.postSignedOption("reads-24",requireActivity(),json.toString(),object :ResponseCallback{
            override fun onSuccess(data: String) {
                // The callback can arrive after the fragment has left its activity, where the
                // requireActivity calls further down would fail, so the response is dropped.
                if (!isAdded) return
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState=0
                if (StringUtils.isEmptyOrNull(data)) {
                    rootView?.findViewById<BannerPager>(R.id.mBannerPager)?.visibility = View.GONE
                    return
                } else {
                    rootView?.findViewById<BannerPager>(R.id.mBannerPager)?.visibility = View.VISIBLE
                    val newsdata = JsonParser.fromJson(data, Live07Info::class.java)
                    // Banner and tabs are only built for status 0. Any other status, or a body
                    // that parses to null, just hides the banner and leaves the tabs as they were.
                    if ("0" == newsdata?.status) {
                        // Stored even when null, so a later click always reads the banner list of
                        // the latest status-0 response.
                        advList = newsdata.bannerlist
                        val list = advList
                        if (!list.isNullOrEmpty()) {
                            val datas = ArrayList<BannerViewData>()
                            // Builds one BannerViewData per Advlist in list order, keeping
                            // positions aligned with advList for the click listener; the title
                            // fills both bannername and title.
                            for (i in list.indices) {
                                val bean: Advlist? = list[i]
                                val bannerViewData = BannerViewData()
                                bannerViewData.bannername = bean?.title
                                bannerViewData.bannerpic = bean?.picurl
                                bannerViewData.desurl = bean?.desurl
                                bannerViewData.bannercode = bean?.bannercode
                                bannerViewData.bannertype = bean?.bannertype
                                bannerViewData.inforid = bean?.inforid
                                bannerViewData.title = bean?.title
                                bannerViewData.sharevalue = bean?.sharevalue
                                bannerViewData.isshare = bean?.isshare
                                datas.add(bannerViewData)
                            }
                            rootView?.findViewById<BannerPager>(R.id.mBannerPager)?.setData(datas, 3)
                        } else {
                            rootView?.findViewById<BannerPager>(R.id.mBannerPager)?.visibility = View.GONE
                        }
                        // Tabs are set up whether or not the banner list was empty.
                        setupTabs(newsdata.typelist)

                    } else {
                        rootView?.findViewById<BannerPager>(R.id.mBannerPager)?.visibility = View.GONE
                    }
                }
            }

            override fun onError(data: String) {
                // Errors only set the state view; the banner and tabs keep whatever they showed
                // before.
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState=0
            }

        })
    }

    /**
     * Switches to the tab after the one named in the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshOperation(login: RefreshEvent2) {
        val type = login.which
        when (type) {
            "changnewstab" -> {
                // The event value is matched against tab titles, not type ids.
                val value = login.value
                val titles=pagerAdapter?.getTitles()
                if (!titles.isNullOrEmpty()) {
                    val size = titles.size
                    var selectindex = 0
                    // The first matching title wins; with no match, selectindex stays 0.
                    for (i in 0 until size) {
                       val tabid=titles[i]
                       if (value == tabid) {
                            selectindex = i
                            break
                        }
                    }
                    // Moves to the tab after the match when one exists. With titles A, B, C, a
                    // value of B selects index 2, a value of C changes nothing, and an unknown
                    // value selects index 1.
                    if (selectindex < titles.size - 1) {
                        indicatorHelper?.setCurrentItem(selectindex + 1, false)
                    }
                }
            }
        }
    }

    fun loadVisitors() {
        // Without a user id the count shows 0 and the avatar row is swapped for the empty-visitor
        // image, and no request is sent.
        if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
            showVisitorCount("0")
            rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility = View.GONE
            rootView?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility = View.VISIBLE
        } else {
            val json = JSONObject()
            json.put("userid", AppCacheStore.getUserId())
            json.put("type", "1")
            json.put("pagenum", 0)
            // Fixed request fields: type 1, page 0 and a constant time value.
            json.put("time", "1638256800239")
            ServerApi.postSignedCommand("tool-11",requireActivity(),json.toString(),object :ResponseCallback{
                override fun onSuccess(data: String?) {
                    if (StringUtils.isEmptyOrNull(data)) {
                        showVisitorCount("0")
                        rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility = View.GONE
                        rootView?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility = View.VISIBLE
                    } else {
                        var num = "0"
                        val info = JsonParser.fromJson(data, Tool03Info::class.java)
                        if ("0" == info?.status) {
                            val visitors = info.visitorlist
                            if (!visitors.isNullOrEmpty()) {
                                // Only the first visitor group is used. Its user count becomes the
                                // shown number, even though at most three avatars are drawn.
                                val userlist = visitors[0].userlist
                                if (!userlist.isNullOrEmpty()) {
                                    rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility = View.VISIBLE
                                    rootView?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility = View.GONE
                                    num = userlist.size.toString()
                                    // Old avatars are cleared so that repeated loads, such as
                                    // after a login event, do not stack duplicates.
                                    rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.removeAllViews()
                                    // at most three avatars are shown
                                    val len = if (userlist.size > 3) {
                                        3
                                    } else {
                                        userlist.size
                                    }
                                    // If the fragment is detached, the method returns here, before
                                    // the avatars and before showVisitorCount, because
                                    // requireActivity would fail inside the loop.
                                    activity ?: return
                                    for (i in 0 until len) {
                                        val headerView = CircleImageView(requireActivity())
                                        val headparams = RelativeLayout.LayoutParams(DensityUtil.dip2px(requireActivity(), 30f), DensityUtil.dip2px(requireActivity(), 30f))
                                        headparams.addRule(RelativeLayout.ALIGN_PARENT_END)
                                        // Each 30dp avatar is anchored to the right edge and
                                        // shifted left by 27dp per index, so neighbours overlap by
                                        // 3dp: offsets are 0, 27 and 54dp for three visitors.
                                        // Later children draw on top of earlier ones.
                                        headparams.rightMargin = DensityUtil.dip2px(requireActivity(), 27f) * i
                                        headerView.layoutParams = headparams
                                        headerView.imageAlpha = 255
                                        headerView.borderColor = Color.parseColor("#E6E6E6")
                                        headerView.borderWidth = 1
                                        ImageLoader.loadImage(userlist[i].headurl, R.color.background, headerView)
                                        rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.addView(headerView)
                                    }
                                } else {
                                    rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility = View.GONE
                                    rootView?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility = View.VISIBLE
                                }
                            } else {
                                rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility = View.GONE
                                rootView?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility = View.VISIBLE
                            }
                            // Reached for status 0 whether or not visitors were found; num stays 0
                            // when the group list or the user list is empty.
                            showVisitorCount(num)
                        } else {
                            showVisitorCount("0")
                            rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility = View.GONE
                            rootView?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onError(data: String?) {
                    // A failed request is shown the same way as having no visitors.
                    showVisitorCount("0")
                    rootView?.findViewById<RelativeLayout>(R.id.rl_visitor)?.visibility = View.GONE
                    rootView?.findViewById<ImageView>(R.id.iv_no_visitor)?.visibility = View.VISIBLE
                }

            })

        }
    }

    fun loadContent() {
        // Both requests start together when online; they update separate views, so their
        // completion order does not matter.
        if (NetworkUtils.isConnected(requireActivity())) {
            loadVisitors()
            loadHomeData()
        } else {
            // Offline with an empty getHomeNewsData value, only a toast appears and the state view
            // keeps the value set in lazyLoad. Otherwise the banner is hidden and the state is set
            // to 0.
            if (StringUtils.isEmptyOrNull(AppCacheStore.getHomeNewsData())){
                ToastUtils.showToast("请检查网络")
            }else{
                rootView?.findViewById<BannerPager>(R.id.mBannerPager)?.visibility = View.GONE
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState=0
            }
        }
    }

    fun showVisitorCount(num: String) {
         // The count block is made visible on every call; only the update icon depends on whether
         // num is exactly the string 0.
         rootView?.findViewById<ConstraintLayout>(R.id.cl_visitor_num)?.visibility = View.VISIBLE
        if ("0" == num) {
            rootView?.findViewById<ImageView>(R.id.iv_visitor_update)?.visibility = View.GONE
        } else {
            rootView?.findViewById<ImageView>(R.id.iv_visitor_update)?.visibility = View.VISIBLE
        }
        val visitorText = "新增访问记录" + num + "人"
        if ("0" == num) {
            rootView?.findViewById<TextView>(R.id.tv_visitor_num)?.text = visitorText
        } else {
            val builder = SpannableString(visitorText)
            //访问人数颜色
            val start = visitorText.indexOf("录", 0, false) + 1
            // For num 12, 录 sits at index 5 and 人 at index 8, so start is 6 and each of the three
            // spans covers exactly the digits at indexes 6 and 7.
            builder.setSpan(ForegroundColorSpan(Color.parseColor("#ED5514")), start, visitorText.indexOf("人", 0, false), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //访问人数大小
            builder.setSpan(AbsoluteSizeSpan(DensityUtil.dip2px(requireActivity(), 20f)), start, visitorText.indexOf("人", 0, false), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //访问人数加粗
            builder.setSpan(StyleSpan(Typeface.BOLD), start, visitorText.indexOf("人", 0, false), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // A plain string is set for 0 and a SpannableString otherwise, so the digits are
            // orange, bold and 20dp in size only when there are new visitors.
            rootView?.findViewById<TextView>(R.id.tv_visitor_num)?.text = builder
        }
    }

    /**
     * Adds nothing beyond the superclass behavior.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
