/*
 * Drives a purchased-courses home screen: a header that switches between logged-in content and a
 * login prompt, a tab strip over a pager of CourseBuyChildFragment pages, a horizontal
 * recent-listen list, a mid banner and a VIP renewal tip. onCreateView runs initView, which wires
 * the views and listeners and then calls loadBanner and loadHomeData. The success callback of
 * loadHomeData fills the list. On the first load it builds the tabs; on later loads it only adds
 * or removes the partner tab, and it also sets the banner and VIP visibility. List clicks and
 * RefreshEvent2 defer a reload through needRefresh, which onResume and onHiddenChanged consume,
 * while login and payment events reload at once. tabNewStudyMap remembers which type each tab last
 * switched to, so the two sort buttons can be recoloured when a page is selected again.
 */
package com.dalronia.carrytreasure.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.version7.OrderSearchActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.adapter.version7.RecentListenAdapter
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.Advlist
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.carrytreasure.bean.version8.BuyTabBar
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.fragment.version7.CourseBuyChildFragment
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorController
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.ApiConfig
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.OnItemClickListener
import unnamed.PaySuccessEvent
import unnamed.RecyclerViewBinder
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TabPagerAdapter
import unnamed.AppCacheStore
import unnamed.DateUtil
import unnamed.ToastUtils
import unnamed.AppLinkNavigator

class BuyHomeFragment : Fragment()  {
    /**
     * Per-tab configuration: a title plus the two type strings read back as newStudy and newBuy.
     * They become each child fragment's initial "type" argument and the values the two sort
     * buttons send to switchType.
     */
    private val tabBars = mutableListOf(
        BuyTabBar("已购课程", "5", "2"),
        BuyTabBar("合作课", "7", "6"),
        BuyTabBar("考证", "kz", "kz"),
        BuyTabBar("免费订阅", "8", "3")
    )
    /**
     * Linear search by exact title; the first match wins, and a null or unknown title returns
     * null.
     */
    fun findTabBar(title: String?): BuyTabBar? {
        for (i in tabBars.indices) {
            if (title == tabBars[i].title) return tabBars[i]
        }
        return null
    }

    private var rootView: View?=null

    /**
     * Ordered titles handed to the pager adapter. The partner title is removed in initView and
     * inserted at index 1 only when the server reports ifBuyPrivateTeach "Y", which shifts every
     * later tab by one.
     */
    private val tabTitles = mutableListOf("已购课程", "考证", "免费订阅")

    private var tabIndicator: IndicatorController? = null

    private var pagerAdapter: TabPagerAdapter? = null

    /**
     * Stays true until a successful load has built the fragment list; after that, loads only add
     * or remove the partner tab.
     */
    private var firstLoad = true

    /**
     * Set by the login event, so the next successful load clears the remembered types and jumps
     * back to page 0.
     */
    private var needResetTabs: Boolean = false

    private var boughtFragment: CourseBuyChildFragment? = null
    private var partnerFragment: CourseBuyChildFragment? = null
    private var examFragment: CourseBuyChildFragment? = null
    private var freeFragment: CourseBuyChildFragment? = null
    private var fragments: MutableList<Fragment>? = null

    /**
     * Maps a tab title to the type last chosen for it, seeded from newStudy on the first load and
     * read in onPageSelected.
     */
    private val tabNewStudyMap = HashMap<String, String>()

    /**
     * Map from id to view used by findCachedView; it is cleared in onDestroyView so that views
     * from a destroyed hierarchy are not returned.
     */
    private var viewCache = mutableMapOf<Int, View>()

    /**
     * "Y" sends the VIP button to a web page and anything else opens VipActivity; it keeps "N"
     * until loadHomeData overwrites it with the server value.
     */
    private var ifOldVip: String? = "N"

    private var partnerTitle: String = "合作课"

    fun initView() {
        // Pads the header by the status bar height and makes the background that much taller than
        // 200dp, e.g. a 72px bar at density 3 gives 72 + 600 = 672px.
        val statusbarHeight = ImmersionBar.getStatusBarHeight(requireActivity())
        rootView?.findViewById<LinearLayout>(R.id.fl_head)?.setPadding(0, statusbarHeight, 0, 0)
        val params = rootView?.findViewById<ImageView>(R.id.iv_bg)?.layoutParams as RelativeLayout.LayoutParams
        params.height = statusbarHeight + DensityUtil.dp2px(requireActivity(), 200f)
        //初始化全局弹窗工具
        dialogManager = DialogManager.getInstance()
        // initView runs on every onCreateView but unregistration happens only in onDestroy, and
        // EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        // 头部
        if (!StringUtils.isEmpty(AppCacheStore.getUserId())) {
            // Logged in: show the state view and search icon and hide the login prompt.
            // handleeventbus repeats this toggle when the login state changes.
            rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.visibility = View.VISIBLE
            rootView?.findViewById<LinearLayout>(R.id.ll_notlogin)?.visibility = View.GONE
            rootView?.findViewById<ImageView>(R.id.search_bar_icon)?.visibility = View.VISIBLE
        } else {
            rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.visibility = View.GONE
            rootView?.findViewById<LinearLayout>(R.id.ll_notlogin)?.visibility = View.VISIBLE
            rootView?.findViewById<ImageView>(R.id.search_bar_icon)?.visibility = View.GONE
        }

        // 顶部切换tab
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.apply { setSplitAuto(false) }
        // Tab underline drawn from a drawable, 20dp wide and 3dp tall.
        val scrollbar = DrawableScrollBar(requireActivity(), R.drawable.page_scroll_bar2)
        scrollbar.setBarWidth(DensityUtil.dp2px(requireActivity(), 20f))
        scrollbar.setBarHeight(DensityUtil.dp2px(requireActivity(), 3f))
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.apply { setScrollBar(scrollbar) }

        // Fresh child pages are created on each view creation; loadHomeData decides which of them
        // enter the pager and in what order.
        boughtFragment=CourseBuyChildFragment()
        partnerFragment=CourseBuyChildFragment()
        examFragment=CourseBuyChildFragment()
        freeFragment=CourseBuyChildFragment()

        tabIndicator = IndicatorController(
            rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout),
            rootView?.findViewById<PointerViewPager>(R.id.viewPager)
        )
        pagerAdapter = TabPagerAdapter(childFragmentManager, requireActivity(),1.06f)
        tabIndicator?.setAdapter(pagerAdapter)
        // A new adapter starts empty, so the next successful load builds its tabs again.
        firstLoad = true
        // tabTitles is a field that outlives the view, so the partner title is dropped here and is
        // added back only when the server allows it, which avoids a duplicate after recreation.
        tabTitles.remove(partnerTitle)

        // The current tab is drawn bold, dark and at 15.9sp; the others are drawn normal, grey and
        // at 15sp.
        tabIndicator?.setOnTransitionListener { view, position, selectItem ->
            val textView = view.findViewById<TextView>(R.id.tv_tab)
            if (position == tabIndicator?.getCurrentItem()) {
                textView?.typeface = Typeface.DEFAULT_BOLD
                textView?.setTextColor(Color.parseColor("#222222"))
                textView?.textSize = 15.9f
            } else {
                textView?.typeface = Typeface.DEFAULT
                textView?.setTextColor(Color.parseColor("#666666"))
                textView?.textSize = 15.0f
            }
        }
        rootView?.findViewById<PointerViewPager>(R.id.viewPager)?.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }
            override fun onPageSelected(position: Int) {
                // The tab name is read back from the tab view's text and serves as the key for
                // both tabNewStudyMap and findTabBar.
                val tabName=tabIndicator?.getTabProvider()?.getItemView(position)?.findViewById<TextView>(R.id.tv_tab)?.text?.toString()
                ServerApi.logEvent(requireActivity(),"8-7-11", "", tabName)
                // Hides the sort bar on the tab titled like the third tabBars entry, which sits at
                // index 1 without the partner tab and at index 2 with it. On any other tab the bar
                // is shown and its buttons are recoloured.
                if(if(!(pagerAdapter?.containsTitle(partnerTitle) as Boolean)) 1==position else  2==position){
                    rootView?.findViewById<ConstraintLayout>(R.id.cl_sort)?.visibility=View.GONE
                }else{
                    rootView?.findViewById<ConstraintLayout>(R.id.cl_sort)?.visibility=View.VISIBLE
                    // Prefers the type the user last picked on this tab and falls back to the
                    // tab's default newStudy.
                    updateNewButtons(if(tabNewStudyMap.containsKey(tabName!!)) tabNewStudyMap[tabName] else findTabBar(tabName)?.newStudy)
                }
            }
            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Passes 4, which is at least the three or four tabs this screen builds.
        tabIndicator?.setPageOffscreenLimit(4)
        rootView?.findViewById<RecyclerView>(R.id.recycleHistory)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every item gets a 10dp left gap and only the last one, the placeholder appended
                // by loadHomeData, also gets a 10dp right gap, so the row has equal margins at
                // both ends.
                val position: Int = parent.getChildAdapterPosition(view)
                // 注意这里直接使用outRect设置即可
                outRect.left = DensityUtil.dp2px(requireActivity(), 10f)
                if(historyAdapter!=null&&position==historyAdapter!!.itemCount-1){
                    outRect.right=DensityUtil.dp2px(requireActivity(), 10f)
                }else{
                    outRect.right=0
                }
            }
        })
        // 最近收听
        historyAdapter = RecentListenAdapter(
            requireActivity(),
            object : OnItemClickListener {
                override fun onItemClick(position: Int, data: Any) {
                    // The appended placeholder (bigid "-1") or an item with no bigid logs one
                    // event and a real course logs another. Either way the list reloads the next
                    // time this fragment resumes or is shown.
                    val buyInfo = data as BuyInfo
                    if (StringUtils.isEmpty(buyInfo.bigid) || "-1" == buyInfo.bigid) {
                        ServerApi.logSimpleEvent(context, "8-0-2-5")
                    }else{
                        ServerApi.logSimpleEvent(context, "8-0-2-4")
                    }
                    needRefresh=true
                }
            }
        )
        RecyclerViewBinder.bindAdapter(
            requireActivity(),
            rootView?.findViewById<RecyclerView>(R.id.recycleHistory),
            historyAdapter
        )

        rootView?.findViewById<ImageView>(R.id.buyBanner)?.setOnClickListener {
            onBannerClick(it)
        }
        rootView?.findViewById<ImageView>(R.id.buy_kf)?.setOnClickListener {
            onKefuClick(it)
        }
        rootView?.findViewById<ImageView>(R.id.search_bar_icon)?.setOnClickListener {
            onSearchClick(it)
        }
        rootView?.findViewById<TextView>(R.id.tv_login)?.setOnClickListener {
            onLoginClick(it)
        }
        rootView?.findViewById<TextView>(R.id.tv_continuebuy)?.setOnClickListener {
            onVipClick(it)
        }
        rootView?.findViewById<BorderTextView>(R.id.tv_newstudy)?.setOnClickListener {
            onNewStudyClick(it)
        }
        rootView?.findViewById<BorderTextView>(R.id.tv_newbuy)?.setOnClickListener {
            onPartnerClick(it)
        }
        rootView?.findViewById<ImageView>(R.id.midClose)?.setOnClickListener {
            onMidCloseClick(it)
        }
        // Keeps the state view in state 3 until a successful home-data response switches it to 0.
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
        loadBanner()
        loadHomeData()
    }

    private var midBanner: Advlist? = null
    /**
     * Navigates with the type and value of the banner saved by the last loadHomeData, first
     * setting a user-path flag through AppApplication.
     */
    private fun onBannerClick(view: View) {
        // 点击Banner后续处理
        val teamBean = Team02Bean()
        teamBean.type = midBanner?.bannertype
        teamBean.value = midBanner?.value
        AppApplication.getApp().setUserPathKey("BuyBannerEntry", true)
        AppLinkNavigator.navigate(requireActivity(), AppCacheStore.getUserId(), teamBean, "", "", "", "")
    }

    private var kfDialog: Dialog? = null
    private var dialogManager: DialogManager?=null
    /**
     * Fast repeat taps are ignored. When logged in, a new web dialog is built for the base URL
     * path on every tap and the old reference is dropped; otherwise the login flow starts.
     */
    private fun onKefuClick(view: View) {
        if(ClickUtils.isFastClick()){
            return
        }
        ServerApi.logSimpleEvent(requireActivity(), "8-0-2-3")
        if (AppCacheStore.isLoggedIn()) {
            if (kfDialog != null) {
                kfDialog = null
            }
            val kfUrl = ApiConfig.getBaseUrl()+"/iweb/kfPageNew?kf=9"
            kfDialog = dialogManager?.createWebDialog(requireActivity(), kfUrl)
            kfDialog?.show()
        } else {
            AppLinkNavigator.startLogin(requireActivity())
        }
    }
    private fun onSearchClick(view: View) {
        if(ClickUtils.isFastClick()){
            return
        }
        ServerApi.logSimpleEvent(requireActivity(), "7-3-2-9")
        requireActivity().startActivity<OrderSearchActivity>()
    }
    private fun onLoginClick(view: View) {
        if(ClickUtils.isFastClick()){
            return
        }
        requireActivity().startActivity<TransitionActivity>()
    }
    private fun onVipClick(view: View) {
        if(ClickUtils.isFastClick()){
            return
        }
        // "Y" opens the web page with the user id in the query; any other value, including null,
        // opens VipActivity.
        if("Y"==ifOldVip){
            val url=ApiConfig.getBaseUrl()+"/iweb/topVip?userid="+
                    AppCacheStore.getUserId()+"&crid="
            requireActivity().startActivity<BBWebActivity>("url" to url, "title" to "h5page")
        }else{
            requireActivity().startActivity<VipActivity>()
        }

    }
    /**
     * Stores the current tab's newStudy type as its remembered choice, tells the page at the same
     * index in fragments to switch to it, and recolours the buttons. The tab is found from the
     * text of the current pager item's tab view.
     */
    private fun onNewStudyClick(view: View) {
        ServerApi.logSimpleEvent(requireActivity(), "7-7-0-4")
        val currentItem = rootView?.findViewById<PointerViewPager>(R.id.viewPager)?.currentItem!!

        val tabName = tabIndicator?.getTabProvider()?.getItemView(currentItem)
            ?.findViewById<TextView>(R.id.tv_tab)?.text?.toString()

        val bar = findTabBar(tabName)
        val newStudyType=bar?.newStudy
        tabNewStudyMap[tabName!!] = newStudyType!!

        val fragment = (fragments?.get(currentItem) as? CourseBuyChildFragment)
        fragment?.switchType(newStudyType)

        updateNewButtons(newStudyType)
    }
    /**
     * Mirrors onNewStudyClick but uses the tab's newBuy type, so the remembered choice for this
     * tab flips to the other button.
     */
    private fun onPartnerClick(view: View) {
        ServerApi.logSimpleEvent(requireActivity(), "7-7-0-5")
        val currentItem = rootView?.findViewById<PointerViewPager>(R.id.viewPager)?.currentItem!!

        val tabName = tabIndicator?.getTabProvider()?.getItemView(currentItem)
            ?.findViewById<TextView>(R.id.tv_tab)?.text?.toString()

        val bar = findTabBar(tabName)
        val newBuy = bar?.newBuy
        tabNewStudyMap[tabName!!] = newBuy!!

        val fragment = (fragments?.get(currentItem) as? CourseBuyChildFragment)
        fragment?.switchType(newBuy)

        updateNewButtons(newBuy)
    }

    /**
     * Types "5", "7" and "8" highlight the new-study button in orange and grey out the new-buy
     * button; any other value, null included, does the reverse. For example, "2" highlights
     * new-buy.
     */
    fun updateNewButtons( type: String?) {
        if ("5" == type || "7" == type || "8" == type) {
            rootView?.findViewById<BorderTextView>(R.id.tv_newstudy)?.setTextColor(Color.parseColor("#f93b00"))
            rootView?.findViewById<BorderTextView>(R.id.tv_newstudy)?.setContentColorResource("#FFF1EE")
            rootView?.findViewById<BorderTextView>(R.id.tv_newstudy)?.setStrokeColor("#F93B00")
            rootView?.findViewById<BorderTextView>(R.id.tv_newbuy)?.setTextColor(Color.parseColor("#888888"))
            rootView?.findViewById<BorderTextView>(R.id.tv_newbuy)?.setContentColorResource("#f5f5f5")
            rootView?.findViewById<BorderTextView>(R.id.tv_newbuy)?.setStrokeColor("#F5F5F5")
        } else {
            rootView?.findViewById<BorderTextView>(R.id.tv_newstudy)?.setTextColor(Color.parseColor("#888888"))
            rootView?.findViewById<BorderTextView>(R.id.tv_newstudy)?.setContentColorResource("#f5f5f5")
            rootView?.findViewById<BorderTextView>(R.id.tv_newstudy)?.setStrokeColor("#f5f5f5")
            rootView?.findViewById<BorderTextView>(R.id.tv_newbuy)?.setTextColor(Color.parseColor("#f93b00"))
            rootView?.findViewById<BorderTextView>(R.id.tv_newbuy)?.setContentColorResource("#FFF1EE")
            rootView?.findViewById<BorderTextView>(R.id.tv_newbuy)?.setStrokeColor("#F93B00")
        }
    }

    /**
     * Posts the base parameters under action "livenew-207". A successful response with a non-empty
     * code produces an ad dialog, which is shown unless it is already showing; a failure message
     * is shown as a toast.
     */
    fun loadBanner(){
        val `object`: JSONObject = JsonParser.baseParams()
        ServerApi.postSignedAction(
            "livenew-207",
            requireActivity(),
            `object`.toString(),
            object : ResponseCallback {
                override fun onSuccess(data: String) {
                    if (!StringUtils.isEmpty(data)) {
                        val advlist: Advlist? = JsonParser.fromJson(
                            data,
                            Advlist::class.java
                        )
                        if (advlist != null && advlist.isSuccess) {
                            if (StringUtils.isEmpty(advlist.code)) return
                            val dialog = DialogManager.getInstance()
                                .createAdDialog(requireActivity(), advlist, "liveHome")
                            if (dialog != null) if (!dialog.isShowing) {
                                dialog.show()
                            }
                        }
                    }
                }

                override fun onFailure(data: String) {
                    if (!StringUtils.isEmpty(data)) {
                        ToastUtils.show(data)
                    }
                }
            })
    }
    fun loadHomeData() {
        // Without a user id nothing is requested, so logged-out sessions keep the login prompt and
        // make no server call.
        if (StringUtils.isEmpty(AppCacheStore.getUserId())) return
        val jsonObject = JSONObject()
        jsonObject.put("userid", AppCacheStore.getUserId())

        jsonObject.put("pagenum", 0)
        ServerApi.postSignedAction(
            "livenew-150",
            requireActivity(),
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(s: String?) {
                    // Any successful response leaves the loading state, even an empty body, which
                    // only hides the recent list.
                    rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                    if (StringUtils.isEmpty(s)) {
                        rootView?.findViewById<FrameLayout>(R.id.fl_listenrecord)?.visibility = View.GONE
                        return
                    }
                    val livenew = JsonParser.fromJson(s, LIVENEW56::class.java)
                    // 最近收听
                    val courselist = livenew?.courselist
                    // Keeps at most five courses and then appends a placeholder with bigid "-1": 8
                    // courses give 6 items and 3 courses give 4.
                    if (courselist != null && courselist.size != 0) {
                        rootView?.findViewById<FrameLayout>(R.id.fl_listenrecord)?.visibility = View.VISIBLE
                        val livelist: MutableList<BuyInfo> = ArrayList()
                        if (courselist.size > 5) {
                            livelist.addAll(courselist.subList(0, 5))
                        } else {
                            livelist.addAll(courselist)
                        }
                        val buyInfo = BuyInfo()
                        buyInfo.bigid = "-1"
                        livelist.add(buyInfo)
                        historyAdapter?.setData(livelist)
                    } else {
                        rootView?.findViewById<FrameLayout>(R.id.fl_listenrecord)?.visibility = View.GONE
                    }
                    // The first build adds pages in the order bought, optional partner, exam,
                    // free, matching tabTitles, and gives each one its tab's newStudy as the
                    // "type" argument.
                    if(firstLoad){
                        firstLoad=false
                        fragments =  ArrayList()
                        val boughtArgs = Bundle()
                        val boughtBar=findTabBar("已购课程")
                        boughtArgs.putString("type",boughtBar?.newStudy)
                        boughtFragment?.arguments=boughtArgs
                        fragments?.add(boughtFragment!!)
                        val partnerArgs = Bundle()
                        val partnerBar=findTabBar("合作课")
                        partnerArgs.putString("type",partnerBar?.newStudy)
                        partnerFragment?.arguments=partnerArgs
                        // The partner page and title both go in at index 1 only when the server
                        // says "Y".
                        if("Y"==livenew?.ifBuyPrivateTeach){
                            tabTitles.add(1, partnerTitle)
                            fragments?.add(partnerFragment!!)
                        }
                        val examArgs = Bundle()
                        val examBar=findTabBar("考证")
                        examArgs.putString("type",examBar?.newStudy)
                        examFragment?.arguments=examArgs
                        fragments?.add(examFragment!!)
                        val freeArgs = Bundle()
                        val freeBar=findTabBar("免费订阅")
                        freeArgs.putString("type",freeBar?.newStudy)
                        freeFragment?.arguments=freeArgs
                        fragments?.add(freeFragment!!)
                        // Seeds the remembered type of every visible tab with its default
                        // newStudy, skipping titles that have no tab bar.
                        for (i in tabTitles.indices) {
                            val bar=findTabBar(tabTitles[i])
                            val newStudy=bar?.newStudy
                            if(newStudy!=null){
                                tabNewStudyMap[tabTitles[i]] = newStudy
                            }
                        }
                        pagerAdapter?.setData(tabTitles, fragments!!)
                        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort)?.visibility=View.VISIBLE
                    }else{
                        // On later loads the partner tab is added and its first page reloaded, or
                        // it is removed, and tabTitles is kept in step so that onPageSelected
                        // indexes stay right.
                        if("Y"==livenew?.ifBuyPrivateTeach){
                            pagerAdapter?.addTab(partnerTitle, partnerFragment)
                            partnerFragment?.setPageAndLoad(0)
                            if(!tabTitles.contains(partnerTitle)){
                                tabTitles.add(1, partnerTitle)
                            }
                        }else{
                            pagerAdapter?.removeTab(partnerTitle, partnerFragment)
                            if(tabTitles.contains(partnerTitle))
                                tabTitles.remove(partnerTitle)
                        }
                    }
                    // After a login the remembered types are discarded and the pager jumps to page
                    // 0 without animation.
                    if (needResetTabs) {
                        needResetTabs = false
                        tabNewStudyMap.clear()
                        tabIndicator?.setCurrentItem(0, false)
                    }
                    midBanner= livenew?.midBanner
                    // The banner shows only when the server sends one and the user has not
                    // dismissed it through onMidCloseClick.
                    if (midBanner != null&&AppCacheStore.isBuyBannerEnabled()) {
                        // 显示Banner
                        rootView?.findViewById<ConstraintLayout>(R.id.bannerLayout)?.visibility=View.VISIBLE
                        // The image is the screen width minus 20dp, with a height of 13% of that:
                        // a 1080px screen at density 3 gives 1020 by 132px.
                        val width = DensityUtil.getScreenWidth(requireActivity()) -
                                DensityUtil.dp2px(requireActivity(), 20f)
                        val height = (width * 0.13).toInt()

                        ImageLoader.loadImage(midBanner?.picurl, R.drawable.newbanner_default,
                            width, height, rootView?.findViewById<ImageView>(R.id.buyBanner))
                    } else {
                        rootView?.findViewById<ConstraintLayout>(R.id.bannerLayout)?.visibility=View.GONE
                    }
                    // 高级会员
                    ifOldVip = livenew?.ifOldVip
                    var failTime= livenew?.vipFailureTime

                    // vipFailureTime is a millisecond timestamp string; empty or "0" hides both
                    // VIP views.
                    if (!StringUtils.isEmpty(failTime)&&"0"!=failTime) {
                        // Index 0 of the returned array is counted as days, and any positive value
                        // at indices 1 to 3 rounds it up by one.
                        val failtime = DateUtil.getTimeDiff(System.currentTimeMillis().toString(), failTime)
                        val failureTime=
                            if (null != failTime) Date(failTime.toLong()) else null
                        if (null != failureTime && failureTime.after(Date())) {//未过期
                            // A trial member gets a fixed expiring-soon text, and everyone else
                            // gets the formatted expiry date.
                            rootView?.findViewById<TextView>(R.id.tv_topvip_tip)?.text =
                                if(livenew!!.ifTestTopVip)  "体验会员即将过期" else DateUtil.formatDate(failTime!!.toLong(), "yyyy年MM月dd") + "到期"
                            var day = failtime[0]
                            if (failtime[1] > 0 || failtime[2] > 0 || failtime[3] > 0) {
                                day += 1
                            }
                            // The tip shows within 7 days for a trial and within 90 otherwise. For
                            // example, 6 days and 2 hours left counts as 7 and is shown for a
                            // trial, while 91 days hides it for a regular member.
                            val limitday=if(livenew!!.ifTestTopVip) 7 else 90
                            if(0<=day&&day<=limitday){
                                rootView?.findViewById<TextView>(R.id.tv_continuebuy)?.visibility=View.VISIBLE
                                rootView?.findViewById<TextView>(R.id.tv_topvip_tip)?.visibility=View.VISIBLE
                            }else{
                                rootView?.findViewById<TextView>(R.id.tv_continuebuy)?.visibility=View.GONE
                                rootView?.findViewById<TextView>(R.id.tv_topvip_tip)?.visibility=View.GONE
                            }
                        }else {
                            // Past expiry the text is replaced, but both views are hidden anyway.
                            rootView?.findViewById<TextView>(R.id.tv_topvip_tip)?.text = "会员已过期"
                            rootView?.findViewById<TextView>(R.id.tv_continuebuy)?.visibility=View.GONE
                            rootView?.findViewById<TextView>(R.id.tv_topvip_tip)?.visibility=View.GONE
                        }
                    } else {
                        rootView?.findViewById<TextView>(R.id.tv_continuebuy)?.visibility=View.GONE
                        rootView?.findViewById<TextView>(R.id.tv_topvip_tip)?.visibility=View.GONE
                    }

                }

                // A failure hides only the recent list; the state view stays in state 3.
                override fun onFailure(s: String?) {
                    rootView?.findViewById<FrameLayout>(R.id.fl_listenrecord)?.visibility = View.GONE
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initView runs on every view creation and rebuilds the adapter, child pages and
        // listeners.
        rootView = inflater.inflate(R.layout.fragment_buyhome, container, false)
        initView()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(refreshEvent: LocalRefreshEvent) {
        val which = refreshEvent.which
        needRefresh=false
        if ("loginorout" == which) { // 处理刷新UI
            if (StringUtils.isEmpty(AppCacheStore.getUserId())) {
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.visibility = View.GONE
                rootView?.findViewById<LinearLayout>(R.id.ll_notlogin)?.visibility = View.VISIBLE
                rootView?.findViewById<ImageView>(R.id.search_bar_icon)?.visibility = View.GONE
            } else {
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.visibility = View.VISIBLE
                rootView?.findViewById<LinearLayout>(R.id.ll_notlogin)?.visibility = View.GONE
                rootView?.findViewById<ImageView>(R.id.search_bar_icon)?.visibility = View.VISIBLE
                needResetTabs=true
                loadHomeData()
            }
        }
    }

    /**
     * Hides the banner and records the dismissal in AppCacheStore, so later loads keep it hidden.
     */
    private fun onMidCloseClick(view: View){
        rootView?.findViewById<ConstraintLayout>(R.id.bannerLayout)?.visibility=View.GONE
        AppCacheStore.closeBuyBanner()
    }

    /**
     * A pending reload also runs when the fragment is shown through a show or hide transaction,
     * where onResume is not called.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden&&needRefresh) {
            needRefresh = false
            loadHomeData()
        }
    }
    private var historyAdapter: RecentListenAdapter? = null

    private var needRefresh: Boolean = false

    /**
     * Runs a deferred reload once and clears the flag, so each request triggers at most one
     * reload.
     */
    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            needRefresh = false
            loadHomeData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent) {
        if ("course" == event.getPayType()) {
            loadHomeData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshHist(event: RefreshEvent2) {
        if ("refreshHistory" == event.getAction()) {
            needRefresh = true
        } else if ("refreshHistoryByChild" == event.getAction()) {
            loadHomeData()
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Looks a view up once in the fragment's current view and caches it; it returns null without
     * caching when there is no view or no such id.
     */
    fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
