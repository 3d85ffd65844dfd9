/*
 * Shows a live-course home screen with three parts: a left list of top-level categories, a header
 * (banners, second-level tags, sort buttons and a course count), and a paged course list below the
 * header. lazyLoad fetches the home data, or reads the cached copy when offline. bindClassOne
 * picks the active category, showClassOne sets up the header for it, and loadCourseList fetches
 * pages that handleCourseList binds into the adapter. The fields classOneId, classTwoId, orderType
 * and pageNum form every list request. Taps on a category, a tag or a sort button reset pageNum to
 * 0 and the list's load-more state before reloading. EventBus events for login changes, payments
 * and header refresh re-enter the same chain; the fragment registers in initView and unregisters
 * in onDestroy.
 */
package com.dalronia.carrytreasure.fragment

import android.app.Dialog
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.dalronia.carrytreasure.adapter.version4.LiveHomeNewAdapter
import com.dalronia.carrytreasure.adapter.zhibo.LiveTypesAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.carrytreasure.bean.version4.ClassChildBean
import com.dalronia.carrytreasure.bean.version4.ClassOneBean
import com.dalronia.carrytreasure.bean.version4.LiveNew100Info
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.FlowLayout
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.view.bannerpager.BannerPager
import com.dalronia.carrytreasure.view.bannerpager.BannerViewData
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import unnamed.AppLinkNavigator
import unnamed.AppSettings
import unnamed.ClickUtils
import unnamed.ConfigUrl
import unnamed.DataCallback
import unnamed.DensityUtil
import unnamed.HttpRequest
import unnamed.InputDialog
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.Logger
import unnamed.MessageEvent
import unnamed.NetworkUtils
import unnamed.OnItemClickListener
import unnamed.PaySuccessEvent
import unnamed.StringUtils
import unnamed.ViewUtils

/**
 * Handles its own clicks through onClick for the three sort buttons and the customer-service icon;
 * every other listener is an anonymous object set up in setupViews.
 */
class LiveHomeNewFragment : LazyFragment(),View.OnClickListener {

    //当前页码
    private var pageNum = 0
    //当前选择classone的index
    private var classOneIndex = 0
    //默认排序方式为hot
    private var orderType = "hot"
    //轮播图的宽度
    private var screenWidth: Int = 0
    //轮播图的高度
    private var bannerHeight: Int = 0

    private var classType: String? = null //类型
    /**
     * Empty means no category chosen yet, so bindClassOne selects the first one. Login changes and
     * VIP payments clear it to return to that default.
     */
    private var classOneId: String? = ""
    /**
     * Empty whenever the active category shows no tags; otherwise the id of the tag whose courses
     * are listed. It is sent as classtwoid with both the list and the count requests.
     */
    private var classTwoId: String? = ""
    /**
     * Last ifTopVip value read from a course-list response. It is kept when a later response omits
     * the key, and it is passed to the adapter with each page.
     */
    private var ifTopVip: String = "" //判断是否是vip
    private var flagNoClassTwo = false
    /**
     * Set on every onScrolled call to whether the last dy was positive. The idle-state check uses
     * it so that reaching the end by a downward fling does not jump categories.
     */
    private var isSlidingUp = false  //判断列表是否向上滑
    /**
     * Customer-service dialog created by the helper when the web service option is on.
     */
    private var kfDialog: Dialog? = null
    private var dialogHelper: InputDialog? = null

    private var rootView: View? = null
    private var leftTypesAdapter: LiveTypesAdapter? = null
    private var courseAdapter: LiveHomeNewAdapter? = null
    private var headerView: View? = null
    private var tagFlowLayout: FlowLayout? = null
    private var bannerPager: BannerPager? = null
    //data
    private var homeInfo: LiveNew100Info? = null
    /**
     * Maps a category id to the tag last chosen in it, so returning to a category restores that
     * tag. ConcurrentHashMap rejects null keys and values, which is why each put is preceded by
     * null checks. onDestroy sets it to null, after which the ?. puts do nothing.
     */
    private var selectedClassTwoMap: ConcurrentHashMap<String, String>? = null //记录每个classone选中的classtwo
    private var emptyLayout: LinearLayout? = null
    private var recommendText: TextView? = null
    private var filterLayout: LinearLayout? = null
    private var courseNumText: TextView? = null
    private var timeSortText: TextView? = null
    private var hotText: TextView? = null
    private var priceSortText: TextView? = null
    private var priceSortImage: ImageView? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_livehome
    }

    /**
     * Keeps the inflated root so that every later view lookup goes through rootView.findViewById;
     * initView then wires the lists and listeners.
     */
    override fun initView3(view: View?) {
        super.initView3(view)
        rootView = view
        initView()
    }

    /**
     * Shows the loading state, then either requests fresh home data or, without a network, binds
     * the last response saved by loadHomeInfo. If nothing was saved, only a network message is
     * shown and the loading state stays.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        //加载中
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 3
        if (NetworkUtils.isNetworkAvailable(requireActivity())) {
            loadHomeInfo()
        } else {
            // Raw JSON stored on the last successful home request; it is parsed exactly as a live
            // response would be, so status must also be "0" here.
            var dataString = AppSettings.getHomeLiveData()
            if (StringUtils.isEmptyOrNull(dataString)) {
                LogUtil.showMessage("请检查网络")
            } else {
                //展示内容
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                // Status "0" is the success marker here and in every response this fragment
                // handles; any other status shows the retry view and the server message.
                homeInfo = JsonParser.parseObject(dataString, LiveNew100Info::class.java)
                if (("0" == homeInfo?.status)) {
                    bindClassOne()
                } else {
                    showRetry()
                    homeInfo?.msg?.let { it ->
                        LogUtil.showMessage(it)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent) {
        if (localRefreshEvent.which == "loginorout") {
            if (selectedClassTwoMap != null) {
                selectedClassTwoMap?.clear()
            }
            classOneId = ""
            rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.resetState()
            pageNum = 0
            loadHomeInfo()
        }
    }

    private fun initView() {
        // EventBus throws if the same subscriber registers twice, and initView can run again for a
        // recreated view, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(requireActivity())
        rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.setLoadingMoreProgressStyle(0)
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)?.setColorSchemeResources(R.color.textColor)
        // The list's own pull-to-refresh is turned off; refreshing goes through the surrounding
        // swipe layout, whose spinner the list callbacks stop.
        rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.isPullRefreshEnabled = false
        rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.setRefreshing(false)
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)?.isRefreshing = false
        dialogHelper = InputDialog.getInstance()
        rootView?.findViewById<RecyclerView>(R.id.left_list)?.layoutManager = LinearLayoutManager(requireActivity())
        setupViews()
    }

    private fun setupViews() {
        // Created before any adapter or listener can write to it, since the tag handlers store
        // selections here.
        selectedClassTwoMap = ConcurrentHashMap()
        //init category
        leftTypesAdapter = LiveTypesAdapter(requireActivity(), object : OnItemClickListener {
            // Ignores taps on the category already shown. Otherwise it resets paging, records the
            // new category in the shared fields, highlights it and lets showClassOne rebuild the
            // header and load page 0.
            override fun onItemClick(which: Int, item: Any) {
                val beans = leftTypesAdapter?.beans
                if (beans == null || beans.isEmpty()) {
                    return
                }
                if (classOneId == beans[which].classoneid) {
                    return
                }
                pageNum = 0
                rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.resetState()
                classType=beans[which].classtype
                classOneId = beans[which].classoneid
                classOneIndex = which
                HttpRequest.logEvent(requireActivity(), "4-3-3", classOneId, beans[which].title)
                leftTypesAdapter?.setSelectedId(beans[which].classoneid)
                showClassOne(beans[which])
            }

        })
        rootView?.findViewById<RecyclerView>(R.id.left_list)?.adapter = leftTypesAdapter
        //SwipeRefreshLayout
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)?.setOnRefreshListener {
            pageNum = 0
            rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.resetState()
            loadHomeInfo()
        }

        //RecyclerView  headerView
        headerView = LayoutInflater.from(requireActivity()).inflate(R.layout.header_livetype_new, null)
        headerView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        //初始化classtwo标签的容器
        tagFlowLayout = headerView?.findViewById(R.id.flow_layout) as FlowLayout?
        emptyLayout = headerView?.findViewById(R.id.emptyLayout) as LinearLayout?
        //初始化banner
        bannerPager = headerView?.findViewById(R.id.ad_pager) as BannerPager?
        recommendText = headerView?.findViewById(R.id.tv_recommend) as TextView?

        filterLayout = headerView?.findViewById(R.id.ll_filter) as LinearLayout?
        courseNumText =  headerView?.findViewById(R.id.content_num_layout) as TextView?
        timeSortText =  headerView?.findViewById(R.id.text_item_0) as TextView?
        hotText =  headerView?.findViewById(R.id.hot) as TextView?
        priceSortText =  headerView?.findViewById(R.id.price_sort) as TextView?
        priceSortImage =  headerView?.findViewById(R.id.price_sort_img) as ImageView?

        screenWidth = DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dp2px(requireActivity(), 106f)
        bannerHeight = (screenWidth * 0.327).toInt()
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight)
        lp.topMargin = DensityUtil.dp2px(requireActivity(),10f)
        bannerPager?.layoutParams = lp
        bannerPager?.setSize(screenWidth, bannerHeight)

        //RecycleView
        rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.addHeaderView(headerView)
        courseAdapter = LiveHomeNewAdapter(requireActivity())
        rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.adapter = courseAdapter
        (rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        timeSortText?.setOnClickListener(this)
        hotText?.setOnClickListener(this)
        priceSortText?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.live_kf)?.setOnClickListener(this)
        // Load-more advances the page before requesting it; loadCourseList's failure callback
        // undoes the increment.
        rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.setLoadingListener {
            pageNum += 1
            loadCourseList()
        }
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val recyman = recyclerView.layoutManager
                if (recyman is LinearLayoutManager) {
                    // Swipe refresh is enabled only when the first visible child sits exactly at
                    // the top edge, so pulling down in the middle of the list scrolls instead of
                    // refreshing.
                    val topView = recyclerView.getChildAt(0)
                    val topViewDecorator = recyman.getDecoratedTop(topView)
                    val selectedid = topViewDecorator == 0
                    rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)?.isEnabled = selectedid
                    // The end-of-list check runs only once scrolling has stopped, not on every
                    // frame.
                    if (newState == 0) { //判断是否停止滑动
                        val lastPosition = recyman.findLastCompletelyVisibleItemPosition()
                        val itemCount = recyman.itemCount
                        Logger.debug("liveHomeScroll", "isSlidingUpward = $isSlidingUp")
                        //判断是否到了底部，只有是向上滑的情况才满足条件
                        if (lastPosition == itemCount - 1 && isSlidingUp) {
                            // When the list is already at its end and the current category
                            // reports no more data, the view moves on to the next left-hand
                            // category instead of paging further.
                            if (!(rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.hasMoreData() as Boolean)) selectNextClassOne()
                        }
                    }
                }
            }

            // dy is positive when content moves toward the end of the list.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Logger.debug("liveHomeScroll", "dy = $dy")
                isSlidingUp = dy > 0
            }
        })
    }

    /**
     * 绑定classone
     */
    fun bindClassOne() {
        // Chooses the active category from the home data, marks it in the left list and shows it.
        // With no data it does nothing.
        if (null == homeInfo) {
            return
        }
        val offType = homeInfo!!.officalTag
        // The official tag is posted to subscribers even when the category list turns out to be
        // empty.
        val first = MessageEvent(true, "setOfficialTag")
        first.data = offType
        EventBus.getDefault().post(first)
        // Without categories the left column is hidden and the header and course list are left as
        // they were.
        if (homeInfo!!.classonelist == null || homeInfo!!.classonelist!!.size == 0) {
            rootView?.findViewById<RecyclerView>(R.id.left_list)?.visibility = View.GONE
            return
        } else {
            rootView?.findViewById<RecyclerView>(R.id.left_list)?.visibility = View.VISIBLE
        }
        val beans = homeInfo!!.classonelist!!
        //初始化分类
        if (StringUtils.isEmptyOrNull(classOneId)) {
            //没有指定分类id时默认选中第一个
            classOneIndex = 0
            beans[0].isselected = true
        } else {
            for (i in beans.indices) {
                if (classOneId == beans[i].classoneid) {
                    classOneIndex = i
                    beans[i].isselected = true
                } else {
                    beans[i].isselected = false
                }
            }
        }
        // Type and id are copied from the chosen entry, so later requests use the server's values.
        classType = beans[classOneIndex].classtype
        classOneId = beans[classOneIndex].classoneid
        beans[classOneIndex].isselected = true
        leftTypesAdapter?.setData(beans)
        showClassOne(beans[classOneIndex])
    }

    //选中指定的classone并重新绑定
    fun updateClassOneId(classoneid: String?) {
        // Empty ids are ignored. Otherwise the id becomes the current selection and the whole
        // category list is rebound around it.
        if (StringUtils.isEmptyOrNull(classoneid)) {
            return
        }
        classOneId = classoneid
        bindClassOne()
    }

    private fun loadHomeInfo() {
        val params: JSONObject = JsonParser.newJsonObject()
        // Requests the home data with an empty JSON body. On success the swipe spinner is not
        // stopped here; the page-0 callback of loadCourseList stops it once the chain reaches it.
        HttpRequest.postSignedAction("livenew-100", requireActivity(), params.toString(), object : DataCallback {
            override fun onSuccess(data: String) {
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                if (StringUtils.isEmptyOrNull(data)) {
                    showRetry()
                    return
                }
                //存储首页数据内容
                AppSettings.saveHomeLiveData(data)
                homeInfo = JsonParser.parseObject(data, LiveNew100Info::class.java)
                if (("0" == homeInfo?.status)) {
                    bindClassOne()
                } else {
                    showRetry()
                    homeInfo?.msg?.let { it ->
                        LogUtil.showMessage(it)
                    }
                }
            }

            override fun onFailure(data: String) {
                // Clears the loading state and the spinner, then offers a retry that calls this
                // method again.
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)?.isRefreshing = false
                showRetry()
            }
        })
    }

    //设置课程数量显示
    private fun loadCourseCount(){
       // Asks for the total course count with the same category, tag and order as the list, but
       // without a page. For example, coursenum "12" shows "共12堂课"; a missing key, a non-zero
       // status or a failure shows "共0堂课".
       val params: JSONObject = JsonParser.newJsonObject()
        params.put("classoneid",classOneId)
        params.put("classtwoid",classTwoId)
        params.put("ordertype",orderType)
        HttpRequest.postSignedAction("livenew-101", requireActivity(), params.toString(), object : DataCallback {
            override fun onSuccess(data: String) {
                if( StringUtils.isEmptyOrNull(data)){
                    return
                }
                try{
                    val resp = JSONObject(data)
                    // Stops if the count view is gone by the time the response arrives.
                    courseNumText?:return
                    if (resp.has("status") && "0" == resp.getString("status")) {
                        if (resp.has("coursenum")){
                            courseNumText?.text = "共" + resp.getString("coursenum") + "堂课"
                        }else{
                            courseNumText?.text = "共0堂课"
                        }
                    } else {
                        courseNumText?.text = "共0堂课"
                    }
                }catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(data: String) {
               courseNumText?.text = "共0堂课"
            }
        })
    }


    /**
     * Rebuilds all tag views from the list on each call. With no tags it returns before clearing,
     * leaving the previous tags; showClassOne hides the container in that case.
     */
    private fun renderClassTwo(bean: ClassOneBean) { //  渲染classtwo
        if (bean.classtwolist == null || bean.classtwolist!!.isEmpty()) {
            return
        }
        tagFlowLayout?.removeAllViews()
        val classList = bean.classtwolist!!
        for (i in classList.indices) {
            val classBean = classList[i]
            val tagView = LayoutInflater.from(requireActivity()).inflate(R.layout.apphome_livetag, null)
            val tagName: BorderTextView = tagView.findViewById(R.id.textView)
            tagName.setContentColorResource(R.color.white)
            tagName.textSize = 12f
            // The selected tag gets a filled stroke and white text; the others get a grey stroke
            // and dark text.
            if (classBean.isselected) {
                tagName.setStrokeColor(R.color.color_ED5514)
                tagName.setContentColorResource(R.color.color_ED5514)
                tagName.setTextColor(resources.getColor(R.color.white))
            } else {
                tagName.setStrokeColor(R.color.color_E6E6E6)
                tagName.setTextColor(resources.getColor(R.color.light_black))
            }
            tagName.setPadding(DensityUtil.dp2px(requireActivity(), 6f), DensityUtil.dp2px(requireActivity(), 4f),
                    DensityUtil.dp2px(requireActivity(), 6f), DensityUtil.dp2px(requireActivity(), 4f))
            tagName.text = classBean.title
            tagView.setOnClickListener {
                // Tapping the selected tag does nothing. Any other tap stores the choice for this
                // category, moves the selected flag, repaints the tags and reloads page 0.
                if (classTwoId == classBean.classtwoid) {
                    return@setOnClickListener
                }
                classTwoId = classBean.classtwoid
                val oneId = classOneId
                val twoId = classTwoId
                // Both ids are nullable Strings and the map refuses nulls.
                if (oneId != null && twoId != null) {
                    selectedClassTwoMap?.put(oneId, twoId)
                }
                for (j in classList.indices)
                    classList[j].isselected = classList[j].classtwoid == classBean.classtwoid
                HttpRequest.logEvent(requireActivity(), "4-3-3-2", classTwoId, classBean.title)
                bean.classtwolist = classList
                renderClassTwo(bean)
                //切换了classtwo，刷新recycleview
                pageNum = 0
                rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.resetState()
                loadCourseList()
            }
            tagFlowLayout?.addView(tagView)
        }
    }

    //类型切换进行展示操作
    private fun showClassOne(bean: ClassOneBean?) {
        bean ?:return
        // The recommend category shows a recommend label and banners only: tags and sort buttons
        // are hidden, classTwoId is cleared, and the current orderType is kept.
        if ("one001" == bean.classoneid) {
            //为推荐判断是否需要展示轮播
            recommendText?.visibility = View.VISIBLE
            tagFlowLayout?.visibility = View.GONE
            filterLayout?.visibility = View.GONE
            classTwoId = ""
            val bannerViewDatas = ArrayList<BannerViewData>()
            val activelist = bean.activelist
            if (activelist != null && activelist.size > 0) {
                bannerPager?.visibility = View.VISIBLE
                // Only entries with a picture URL become banners, so the banner count can be lower
                // than activelist's size.
                for (i in activelist!!.indices) {
                    if (!StringUtils.isEmptyOrNull(activelist.get(i).picurl)) {
                        val bannerViewData = BannerViewData()
                        bannerViewData.bannername = activelist[i].advname
                        bannerViewData.bannerpic = activelist[i].picurl
                        bannerViewData.desurl = activelist[i].desurl
                        bannerViewData.bannercode = activelist[i].advcode
                        bannerViewData.bannertype = activelist[i].bannertype
                        bannerViewData.inforid = activelist[i].inforid
                        bannerViewData.title = activelist[i].title
                        bannerViewData.titlepic = activelist[i].titlepic
                        bannerViewData.setBgcolor(activelist[i].bgcolor)
                        bannerViewData.isshare = activelist[i].isshare
                        bannerViewDatas.add(bannerViewData)
                    }
                }
                // If every entry lacked a picture, the pager is hidden rather than shown empty.
                if (bannerViewDatas.isEmpty()) {
                    bannerPager?.visibility = View.GONE
                } else {
                    bannerPager?.setData(bannerViewDatas, 2)
                    bannerPager?.setOnBannerListener(object : BannerPager.OnBannerListener {
                        override fun onBannerClick(position: Int, bannerViewData: BannerViewData?) {
                            // The position counts banners, not raw entries, so the same picture
                            // filter is applied again to map it back. For example, entries [A with
                            // picture, B without, C with] give banners [A, C], and position 1
                            // resolves to C.
                            val advlist = activelist!!.filter { !StringUtils.isEmptyOrNull(it.picurl) }[position]
                            // 写入统计
                            val text = if (StringUtils.isEmptyOrNull(advlist.desurl)) advlist.value else advlist.desurl
                            HttpRequest.logEvent(requireActivity(), "8-6-1", advlist.activeid, text)
                            val bannerTeam02Bean = Team02Bean()
                            bannerTeam02Bean.type = advlist.bannertype
                            bannerTeam02Bean.sharevalue = advlist.sharevalue
                            bannerTeam02Bean.desurl = advlist.desurl
                            bannerTeam02Bean.isshare = advlist.isshare
                            bannerTeam02Bean.inforid = advlist.inforid
                            bannerTeam02Bean.needlogin = advlist.needlogin
                            bannerTeam02Bean.value = advlist.value
                            bannerTeam02Bean.advname = advlist.advname
                            AppLinkNavigator.handleBannerClick(requireActivity(), AppSettings.getUserId(),bannerTeam02Bean,"","","","")
                        }

                    })
                }
            } else {
                bannerPager?.visibility = View.GONE
            }
        } else {
            //非推荐正常展示数据
            recommendText?.visibility = View.GONE
            filterLayout?.visibility = View.VISIBLE
            // Categories flagged "Y" show tags instead of banners. A flagged category with an
            // empty tag list shows neither, and classTwoId is cleared.
            if ("Y" == bean.hasclasstwo) {
                bannerPager?.visibility = View.GONE
                //有classtwo的，那就展示
                flagNoClassTwo = false
                val classtwoIds: List<ClassChildBean>? = bean.classtwolist
                if (classtwoIds == null || classtwoIds.isEmpty()) {
                    tagFlowLayout?.visibility = View.GONE
                    classTwoId = ""
                } else {
                    tagFlowLayout?.visibility = View.VISIBLE
                    val selectedId: String?
                    if (selectedClassTwoMap != null && selectedClassTwoMap!!.containsKey(classOneId)) {
                        selectedId = selectedClassTwoMap?.get(classOneId)
                    } else {
                        //没选中过直接取第一个classtwo
                        selectedId = classtwoIds[0].classtwoid
                        val oneId = classOneId
                        if (oneId != null && selectedId != null) {
                            selectedClassTwoMap?.put(oneId, selectedId)
                        }
                    }
                    //先判断classtwo里是否有对应的
                    for (classBean in classtwoIds) {
                        classBean.isselected = classBean.classtwoid == selectedId
                    }
                    classTwoId = selectedId
                    renderClassTwo(bean)
                    //设置标签view的padding
                    tagFlowLayout?.setPaddingLeft(0)
                    tagFlowLayout?.setPaddingTop(0)
                    tagFlowLayout?.setNeedBottomPadding(false)
                    tagFlowLayout?.setHorizontalSpacing(28)
                    tagFlowLayout?.setVerticalSpacing(30)
                }
            } else {
                // Categories without tags show their banners the same way as the recommend branch,
                // except that banner clicks are not logged.
                classTwoId = ""
                tagFlowLayout?.visibility = View.GONE
                flagNoClassTwo = false
                //无classtwo的那就展示轮播
                val bannerViewDatas = ArrayList<BannerViewData>()
                val activelist = bean.activelist
                if (activelist != null && activelist.size > 0) {
                    bannerPager?.visibility = View.VISIBLE
                    for (i in activelist!!.indices) {
                        if (!StringUtils.isEmptyOrNull(activelist.get(i).picurl)) {
                            val bannerViewData = BannerViewData()
                            bannerViewData.bannername = activelist[i].advname
                            bannerViewData.bannerpic = activelist[i].picurl
                            bannerViewData.desurl = activelist[i].desurl
                            bannerViewData.bannercode = activelist[i].advcode
                            bannerViewData.bannertype = activelist[i].bannertype
                            bannerViewData.inforid = activelist[i].inforid
                            bannerViewData.title = activelist[i].title
                            bannerViewData.titlepic = activelist[i].titlepic
                            bannerViewData.setBgcolor(activelist[i].bgcolor)
                            bannerViewData.isshare = activelist[i].isshare
                            bannerViewDatas.add(bannerViewData)
                        }
                    }
                    if (bannerViewDatas.isEmpty()) {
                        bannerPager?.visibility = View.GONE
                    } else {
                        bannerPager?.setData(bannerViewDatas, 2)
                        bannerPager?.setOnBannerListener(object : BannerPager.OnBannerListener {
                            override fun onBannerClick(position: Int, bannerViewData: BannerViewData?) {
                                val advlist = activelist!!.filter { !StringUtils.isEmptyOrNull(it.picurl) }[position]
                                val bannerTeam02Bean = Team02Bean()
                                bannerTeam02Bean.type = advlist.bannertype
                                bannerTeam02Bean.sharevalue = advlist.sharevalue
                                bannerTeam02Bean.desurl = advlist.desurl
                                bannerTeam02Bean.isshare = advlist.isshare
                                bannerTeam02Bean.inforid = advlist.inforid
                                bannerTeam02Bean.needlogin = advlist.needlogin
                                bannerTeam02Bean.value = advlist.value
                                bannerTeam02Bean.advname = advlist.advname
                                AppLinkNavigator.handleBannerClick(requireActivity(), AppSettings.getUserId(),bannerTeam02Bean,"","","","")
                            }

                        })
                    }
                } else {
                    bannerPager?.visibility = View.GONE
                }
            }
            //每次切换(非推荐)重置排序
            orderType = "hot"
            setTextHighlight(hotText)
            setTextNormal(priceSortText)
            setTextNormal(timeSortText)
            priceSortImage?.setImageResource(R.mipmap.iv_courseprice)
        }
        // Offline, only the first category can show a list, because loadCourseList caches
        // responses only when classOneIndex is 0; other categories are cleared and show the empty
        // layout.
        if (NetworkUtils.isNetworkAvailable(requireActivity())) {
            loadCourseList()
        } else {
            var dataString = AppSettings.getHomeLiveRightData()
            if (StringUtils.isEmptyOrNull(dataString)) {
                LogUtil.showMessage("请检查网络")
            } else {
                if (classOneIndex==0){
                    emptyLayout?.visibility = View.GONE
                    handleCourseList(dataString)
                }else{
                    LogUtil.showMessage("请检查网络")
                    courseAdapter?.clear()
                    emptyLayout?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Moves to the category after the current one when the list end is reached with no more data.
     * On the last category it stops.
     */
    private fun selectNextClassOne() {
        val beans = leftTypesAdapter?.beans
        if (beans == null || beans.isEmpty()) return
        // If the current id is not in the list, nextIndex stays 0 and the step below moves to
        // index 1.
        var nextIndex = 0
        //获取当前的分类
        for (i in beans.indices) {
            if (classOneId == beans[i].classoneid) {
                nextIndex = i
                break
            }
        }
        if (nextIndex < beans!!.size - 1) nextIndex += 1 else  //已经是最后一个，就不滑了
            return
        // Same reset and selection steps as a tap in the left list.
        pageNum = 0
        rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.resetState()
        classType = beans[nextIndex].classtype
        classOneId = beans[nextIndex].classoneid
        classOneIndex = nextIndex
        HttpRequest.logEvent(requireActivity(), "4-3-3", classOneId, beans[nextIndex].title)
        leftTypesAdapter?.setSelectedId(beans[nextIndex].classoneid)
        showClassOne(beans[nextIndex])
    }

    /**
     * 获取直播课程列表
     */
    private fun loadCourseList(){
        //展示界面时有两种情况，一个有classtwo，一个没有classtwo
        emptyLayout?.visibility = View.GONE
        // The count request is sent alongside the page request, so the count can update before or
        // after the list.
        loadCourseCount()
        val params: JSONObject = JsonParser.newJsonObject()
        params.put("classoneid", classOneId)
        params.put("classtwoid", classTwoId)
        params.put("ordertype", orderType)
        params.put("pagenum", pageNum);
        HttpRequest.postSignedAction("livenew-103", requireActivity(), params.toString(), object : DataCallback {
            override fun onSuccess(data: String) {
                // Page 0 came from a refresh or a selection change, so the swipe spinner is
                // stopped; later pages end the load-more footer instead.
                if (pageNum == 0) {
                    //下拉加载刷新
                    rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)?.isRefreshing = false
                } else {
                    rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.loadMoreComplete()
                }
                if (StringUtils.isEmptyOrNull(data)) {
                    return
                }
                // Only the first category's response is cached, which is what the offline path in
                // showClassOne relies on.
                if (classOneIndex == 0) {
                    AppSettings.saveHomeLiveRightData(data)
                }
                handleCourseList(data)
            }

            // Only later pages roll back pageNum. For example, if page 2 fails, pageNum returns to
            // 1 and the next load-more requests 2 again.
            override fun onFailure(data: String) {
                if (pageNum == 0) {
                    rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)?.isRefreshing = false
                } else {
                    rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.loadMoreComplete()
                    pageNum--
                }
            }
        })
    }

    /**
     * Binds one page of courses. Page 0 replaces the adapter contents and scrolls to the top,
     * while later pages append. A success response without courselist leaves the list unchanged,
     * and malformed JSON is only printed.
     */
    private fun handleCourseList(data: String) {
        try {
            val resp = JSONObject(data)
            if (resp.has("status") && "0" == resp.getString("status")) {
                if (resp.has("ifTopVip")) {
                    ifTopVip = resp.getString("ifTopVip")
                }
                if (resp.has("courselist")) {
                    val courses = JsonParser.parseList(resp.getString("courselist"), ZhiBoInfo::class.java)
                    if (pageNum == 0) {
                        //第一页
                        if (courses != null && courses.size > 0) {
                            // classType, classOneId and ifTopVip are passed in with the data, so
                            // the adapter sees the values in effect when this page was handled.
                            courseAdapter?.setData(courses, classType, classOneId, ifTopVip)//第一次加载的时候刷新一下整体
                            (rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.layoutManager as LinearLayoutManager).scrollToPosition(0)
                        } else {
                            //否则就是空白，那就清空adapter
                            emptyLayout?.visibility = View.VISIBLE
                            courseAdapter?.clear()
                        }
                    } else {
                        //加载更多
                        if (courses != null && courses.size > 0) {
                            courseAdapter?.appendItems(courses, classType, ifTopVip)
                        } else {
                            // An empty later page tells the list there is nothing more; the scroll
                            // listener reads this through hasMoreData before moving to the next
                            // category.
                            rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.loadNoMore();
                        }
                    }
                }
            } else {
                // A non-zero status clears the list, shows the empty layout and shows the server
                // message, or an empty message when msg is missing.
                emptyLayout?.visibility = View.VISIBLE
                courseAdapter?.clear()
                val msg: String = if (resp.has("msg")) resp.getString("msg") else ""
                LogUtil.showMessage(msg)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Hooks the state view's retry action to reload the home data.
     */
    fun showRetry(){
        var multiStateView = rootView?.findViewById<MultiStateView>(R.id.multiStateView)
        ViewUtils.setRetryListener(multiStateView) { loadHomeInfo() }
    }

    override fun onClick(v: View) {
        // Rapid repeat taps are dropped before any sort or dialog action runs.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v.id) {
            R.id.hot -> {
                setTextHighlight(hotText)
                setTextNormal(timeSortText)
                setTextNormal(priceSortText)
                priceSortImage?.setImageResource(R.mipmap.iv_courseprice)
                orderType = "hot"
                HttpRequest.logEvent(requireActivity(), "4-3-3-3", orderType, "推荐")
                pageNum = 0
                rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.resetState()
                loadCourseList()
            }
            // Price toggles between ascending and descending. From hot or new the first tap gives
            // priceasc, the second pricedesc, and the third priceasc again, with the arrow image
            // following.
            R.id.price_sort -> {
                setTextNormal(hotText)
                setTextNormal(timeSortText)
                setTextHighlight(priceSortText)
                if ("priceasc" == orderType) {
                    priceSortImage?.setImageResource(R.mipmap.iv_courseprice_down)
                    orderType = "pricedesc"
                } else {
                    priceSortImage?.setImageResource(R.mipmap.iv_courseprice_up)
                    orderType = "priceasc"
                }
                HttpRequest.logEvent(requireActivity(), "4-3-3-3", orderType, "价格")
                pageNum = 0
                rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.resetState()
                loadCourseList()
            }
            R.id.text_item_0 -> {
                setTextNormal(hotText)
                setTextHighlight(timeSortText)
                setTextNormal(priceSortText)
                priceSortImage?.setImageResource(R.mipmap.iv_courseprice)
                orderType = "new"
                HttpRequest.logEvent(requireActivity(), "4-3-3-3", orderType, "时间")
                pageNum = 0
                rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.resetState()
                loadCourseList()
            }
            R.id.live_kf ->{
                // With web customer service enabled, a dialog loads the service page from the
                // configured base URL; otherwise the app's own customer-service screen opens.
                if (AppSettings.useWebCustomerService()){
                    if (kfDialog != null) {
                        kfDialog = null
                    }
                    var url = ConfigUrl.BaseUrl + "/iweb/kfPageNew?kf=9"
                    kfDialog = dialogHelper?.showUploadAudioDialog(requireActivity(), url)
                    kfDialog?.show()
                }else{
                    AppLinkNavigator.openCustomerService(requireActivity())
                }
            }
        }
    }

    /**
     * Unregisters from EventBus and drops the remembered tag choices; later null-safe accesses to
     * the map then do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (selectedClassTwoMap != null) {
            selectedClassTwoMap?.clear()
            selectedClassTwoMap = null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(paySuccessEvent: PaySuccessEvent?){
        if(paySuccessEvent ==null){
            return
        }
        if(paySuccessEvent.type=="shang" ||paySuccessEvent.type=="news"){
            return
        }
        var payid = paySuccessEvent.msg
        if(StringUtils.isEmptyOrNull(payid)){
            pageNum = 0
            rootView?.findViewById<XRecyclerView>(R.id.recyclerView)?.resetState()
            // VIP purchases also clear remembered tags and the category, then reload the home
            // data, so the first category is selected again.
            if (paySuccessEvent.type == "vip" || paySuccessEvent.type == "vipgroup") {
                if (selectedClassTwoMap != null) {
                    selectedClassTwoMap?.clear()
                }
                classOneId = ""

                //获取首页导航内容
                loadHomeInfo()
            } else {
                //刷新列表
                loadCourseList()
            }
        }else{
            courseAdapter?.markPurchased(payid)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshHeader(handleStr: String){
        if("refreshheader"==handleStr){
            loadCourseList()
        }
    }

    override fun onResume() {
        super.onResume()
        // Banner scrolling follows the fragment lifecycle: it resumes here and pauses in onPause.
        bannerPager?.let {
            it.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        bannerPager?.let {
            it.pause()
        }
    }

    //排序按钮字体变化
    private fun setTextHighlight(textView: TextView?) {
        if( null!=textView) {
            textView.setTextColor(Color.parseColor("#f93b00"))
        }
    }

    private fun setTextNormal(textView: TextView?) {
        if( null!=textView) {
            textView.setTextColor(Color.parseColor("#666666"))
        }
    }



}
