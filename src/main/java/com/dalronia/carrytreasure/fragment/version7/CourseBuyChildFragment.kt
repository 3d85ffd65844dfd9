/*
 * Shows the current user's purchased courses as a paged list inside a swipe-refresh layout and a
 * multi-state container, with a closable VIP notice as the list header. initViews builds the list
 * once, when the view is first created, and starts the first load through setPageAndLoad(0). Every
 * request goes through loadCourseList, which posts the user id, type and pageNum. The shared
 * pageNum decides whether a reply replaces or extends the adapter data and which spinner stops.
 * Pull-to-refresh, switchType, course payment events and Boolean true events reset pageNum to 0,
 * while reaching the list end increments it.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.adapter.version7.CourseBuyChildAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.version7.CourseBuyInfo
import com.dalronia.carrytreasure.bean.version7.CourseBuyItem
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.JsonParser
import unnamed.OnItemClickListener
import unnamed.PaySuccessEvent
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class CourseBuyChildFragment: Fragment() {
    private var rootView: View? = null
    /**
     * Zero-based page sent as "pagenum". At 0 a reply replaces the list, updates the VIP notice
     * and stops the swipe spinner. Above 0 it appends and stops the load-more footer instead.
     */
    private var pageNum = 0
    private var adapter: CourseBuyChildAdapter? = null
    /**
     * Holds the last parsed reply and is overwritten by every successful non-empty response.
     */
    private var info: CourseBuyInfo? = null
    private var headerView: View? = null
    private var vipLayout: LinearLayout? = null
    private var vipNoticeText: TextView? = null
    private var vipCloseView: ImageView? = null
    /**
     * Comes from the "type" argument and can be replaced by switchType. "kz" picks the
     * coursenew-38 endpoint and reads the data list instead of courselist. The top gap and
     * disabled load-more for "kz" are applied only when initViews itself sees "kz".
     */
    private var type: String? = ""

    /**
     * Filled only from page 0 replies, and becomes "" when the reply carries no text.
     */
    private var vipShowText: String = ""

    /**
     * Handed to the adapter. Its body is empty, so item clicks trigger nothing in this fragment.
     */
    class ItemClickListener : OnItemClickListener {
        override fun onItemClick(position: Int, data: Any) {
        }
    }

    /**
     * Called once from onCreateView. The header views are looked up before the first request is
     * sent, so the page 0 reply can fill the notice.
     */
    private fun initViews() {
        if (arguments != null) {
            type = arguments?.getString("type")
        }
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setOnRefreshListener { this.refreshData() }
        //初始化recycleview
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(Color.parseColor("#ffffff"))
        // Pull-down is handled by the outer MySwipeRefreshLayout instead, whose listener calls
        // refreshData.
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setRefreshing(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreProgressStyle(0)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.addOnScrollListener(object:
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // Fixed at 0, so getChildAt takes the topmost attached child. The swipe layout
                    // is enabled only when that child's decorated top is exactly 0, so a pull on a
                    // scrolled list scrolls it rather than starting a refresh. The check runs only
                    // when the scroll state changes.
                    val firstVisibleItemPosition: Int = 0
                    val topRowVerticalPosition =
                        layoutManager.getDecoratedTop(recyclerView.getChildAt(firstVisibleItemPosition))
                    rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = topRowVerticalPosition == 0
                }
            }
        })
        // Reaching the end calls loadMore, which requests the next page.
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingListener { loadMore() }
        if ("kz" == type) {
            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.addItemDecoration(object:
                RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Only the child at adapter position 0 gets a 15dp gap above it. Every other
                    // item keeps the default offsets.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = DensityUtil.dip2px(requireActivity(), 15f)
                    }
                }
            })
            // With load-more off, a "kz" list started here never asks for pages beyond 0.
            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        }
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.layoutManager = LinearLayoutManager(requireActivity())
        adapter = CourseBuyChildAdapter(requireActivity(), ItemClickListener())
        adapter?.setHasStableIds(true)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter

        // Inflated without a parent, so the layout params are set by hand just below; it heads the
        // list. The notice starts hidden until a page 0 reply supplies text.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_vipshow_header, null)
        headerView?.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(headerView)

        vipLayout = headerView?.findViewById<LinearLayout>(R.id.ll_viptxt)
        vipNoticeText = headerView?.findViewById<TextView>(R.id.tv_vipnotice)
        vipCloseView = headerView?.findViewById<ImageView>(R.id.iv_vipnotice_close)
        vipLayout?.visibility = View.GONE

        vipNoticeText?.setOnClickListener {
            ServerApi.logSimpleEvent(activity, "7-3-2-8")
            activity?.let { AnkoInternals.internalStartActivity(it, VipActivity::class.java, emptyArray()) }
        }
        // Hides the notice here, stores the closed flag, and posts "refreshVipShow" so that
        // hideVipShow in every registered instance hides its notice too.
        vipCloseView?.setOnClickListener {
            vipLayout?.visibility = View.GONE
            AppCacheStore.setVipShowClosed()
            EventBus.getDefault().post(RefreshEvent2(true, "refreshVipShow"))
        }

        setPageAndLoad(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is cached. On later calls it is detached from its old parent before
        // being returned, because Android rejects adding a view that still has a parent.
        if (rootView == null) {
            rootView = inflater?.inflate(R.layout.fragment_new_zhibo, container, false)
            initViews()
            // Registration runs once with the first view, and unregistration happens in onDestroy.
            EventBus.getDefault().register(this)
        } else { (rootView?.getParent() as? ViewGroup)?.removeView(rootView) }
        return rootView
    }

    private fun refreshData() {
        // When logged out, this only stops the spinner. Otherwise it posts "refreshHistoryByChild"
        // and reloads from page 0 after resetting the list's load-more state.
        if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
            rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
        } else {
            EventBus.getDefault().post(RefreshEvent2(true, "refreshHistoryByChild"))
            pageNum = 0
            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.reset()
            loadCourseList()
        }
    }

    private fun loadMore() {
        // pageNum is advanced before the request and is rolled back on failure. After a failed
        // load-more, the next attempt asks for the same page again.
        pageNum++
        loadCourseList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent) {
        // On "loginorout", a logout shows the empty view. A login sets view state 3 and reloads
        // with the current pageNum, which is not reset first.
        if ("loginorout" == localRefreshEvent.getWhich()) {
            if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                showEmptyOrderView()
            } else {
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
                loadCourseList()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hideVipShow(event: RefreshEvent2) {
        if ("refreshVipShow" == event.getAction()) {
            vipLayout?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent) {
        // Only "course" payments cause a reload from page 0.
        if ("course" == event.getPayType()) {
            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.reset()
            pageNum = 0
            loadCourseList()
        }
    }

    fun switchType(type: String) {
        // Ignored when logged out, so the type stays unchanged. The new type is stored before
        // loadCourseList so the request uses it.
        if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) return
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = true
        pageNum = 0
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.reset()
        this.type = type
        loadCourseList()
    }

    /**
     * Stores the page before checking the user id. A logged-in user gets view state 3 and a
     * request, and a logged-out user gets the empty view.
     */
    fun setPageAndLoad(pageq: Int) {
        pageNum = pageq
        if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) showEmptyOrderView()
        else {
            rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
            loadCourseList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateGroup(bool: Boolean?) {
        if (bool == true) {
            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.reset()
            pageNum = 0
            loadCourseList()
        }
    }

    private fun loadCourseList() {
        val mapJson = JSONObject()
        mapJson.put("userid", AppCacheStore.getUserId())
        mapJson.put("type", type)
        mapJson.put("pagenum", pageNum)
        ServerApi.postSignedData(if ("kz" == type) "coursenew-38" else "coursenew-01", requireActivity(), mapJson.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                // View state 0 is set for every successful callback, including one with an empty
                // body.
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                if (pageNum == 0) {
                    rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                } else {
                    rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                }
                // An empty body changes no data. It only makes the retry view reload when tapped.
                if (StringUtils.isEmptyOrNull(data)) bindRetryListener()
                else {
                    info = JsonParser.fromJson(data, CourseBuyInfo::class.java)
                    // Only status "0" is treated as success. Any other status shows the reply's
                    // message, if present, and binds retry.
                    if ("0" == info?.getStatus()) {
                        if (pageNum == 0) {
                            vipShowText = info?.vipShowText ?: ""
                            updateVipNotice()
                        }
                        var dataquestion: MutableList<CourseBuyItem>? = info?.courselist
                        if ("kz" == type) dataquestion = info?.data
                        if (dataquestion != null && dataquestion.isNotEmpty()) {
                            if (pageNum == 0) {
                                adapter?.setData(dataquestion)
                                (rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.layoutManager as LinearLayoutManager).scrollToPosition(0)
                            } else adapter?.appendData(dataquestion)
                        } else {
                            // An empty first page shows the empty view. An empty later page shows
                            // "no more" and leaves pageNum advanced, so that page number is kept.
                            if (pageNum == 0) showEmptyOrderView()
                            else rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.showNoMore()
                        }
                    } else {
                        info?.getMsg()?.let { ToastUtils.show(it) }
                        bindRetryListener()
                    }
                }
            }

            override fun onFailure(data: String?) {
                // Failure leaves the multi-state view unchanged. For pages above 0 it rolls
                // pageNum back by one, so the next attempt asks for the same page again.
                if (pageNum == 0) {
                    rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                } else {
                    rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                    pageNum--
                }
                bindRetryListener()
            }
        })
    }

    private fun showEmptyOrderView() {
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
        // Fills view state 2 with the order-empty icon, grey text and a fixed label each time the
        // empty view is shown.
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.getView(2)?.let {
            val emptyDescView = it.findViewById<TextView>(R.id.empty_desc)
            val emptyImage = it.findViewById<ImageView>(R.id.empty_image)
            emptyImage.setImageResource(R.mipmap.icon_order_empty)
            emptyDescView.setTextColor(Color.parseColor("#888888"))
            emptyDescView.text = "暂无订单"
        }
    }
    /**
     * The tapped view is not used. The reload repeats the current pageNum after setting view state
     * 3.
     */
    private fun retryLoad(it: View) {
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
        loadCourseList()
    }
    private fun bindRetryListener() {
        // Only binds the click handler, and does not change which view state is showing.
        ViewUtils.setRetryClick(rootView?.findViewById<MultiStateView>(R.id.multiStateView)) { retryLoad(it) }
    }

    private fun updateVipNotice() {
        // The notice shows only when page 0 supplied text and AppCacheStore.isVipShowEnabled() is
        // true. Otherwise it is hidden.
        if (!StringUtils.isEmptyOrNull(vipShowText) && AppCacheStore.isVipShowEnabled()) {
            vipLayout?.visibility = View.VISIBLE
            vipNoticeText?.text = vipShowText
            // The text size comes from ViewUtils.fitTextSize, given the text and 100dp converted
            // to pixels.
            vipNoticeText?.textSize = ViewUtils.fitTextSize(activity, vipNoticeText!!, vipShowText, DensityUtil.dip2px(activity, 100f))
        } else {
            vipLayout?.visibility = View.GONE
        }
    }

    /**
     * Only calls super. rootView is kept, so the next onCreateView reuses it rather than inflating
     * again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
