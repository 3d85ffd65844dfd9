/*
 * Shows a keyword-filtered, paged list of orders in a recycler inside a multi-state container that
 * switches between loading, content, empty and error views. The fragment registers on the default
 * EventBus when its view is set up and unregisters in onDestroy. Search, pay-result, Boolean
 * update and local-refresh events, swipe-to-refresh and the error image's click all lead to
 * requestOrders. That method reads the shared keyword and pageNum fields, so paths that want the
 * first page set pageNum to 0 and reset the recycler before calling it.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.adapter.version7.StoreBuyAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.version7.CourseBuyInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.DensityUtils
import unnamed.HttpRequest
import unnamed.KeyboardUtils
import unnamed.PayResultEvent
import unnamed.ResponseCallback
import unnamed.SearchEvent
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UserUtil

class SearchStoreFragment : Fragment() {
    /**
     * Zero-based page index sent as "pagenum"; refresh paths set it back to 0 and only onLoadMore
     * increments it.
     */
    private var pageNum = 0
    private var adapter: StoreBuyAdapter? = null
    /**
     * Last parsed reply, overwritten on every successful non-empty response.
     */
    private var courseBuyInfo: CourseBuyInfo? = null
    /**
     * Sent with every request, so a refresh or retry repeats the current search.
     */
    private var keyword: String = ""

    /**
     * Switches to the empty state, then sets that state's icon, grey text colour and fixed
     * message; both lookups go through view?, so nothing happens once the view is gone.
     */
    private fun showEmptyView() {
        view?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(MultiStateView.VIEW_STATE_EMPTY)
        view?.findViewById<MultiStateView>(R.id.multiStateView)?.getView(MultiStateView.VIEW_STATE_EMPTY)?.let {
            val tvEmpty = it.findViewById<TextView>(R.id.tv_empty)
            val imageview_empty = it.findViewById<ImageView>(R.id.imageview_empty)
            imageview_empty.setImageResource(R.mipmap.icon_order_empty)
            tvEmpty.setTextColor(Color.parseColor("#888888"))
            tvEmpty.text = "未找到相关订单..."
        }
    }

    /**
     * The error image becomes a retry button: it shows loading and re-requests with the current
     * keyword and pageNum, without resetting the page.
     */
    private fun showErrorView() {
        view?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(MultiStateView.VIEW_STATE_ERROR)
        view?.findViewById<MultiStateView>(R.id.multiStateView)?.getView(MultiStateView.VIEW_STATE_ERROR)?.let {
            val viewError = it.findViewById<ImageView>(R.id.imageview_error)
            viewError.setOnClickListener {
                view?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(MultiStateView.VIEW_STATE_LOADING)
                requestOrders()
            }
        }
    }

    /**
     * Reloads only when which equals "atteste" (ignoring case) and type is "13"; with no user id
     * it shows the empty view instead of sending a request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent) {
        val which = localRefreshEvent.which
        if (!StringUtils.isEmpty(which)) {
            if ("atteste".equals(which, true)) {
                val type = localRefreshEvent.type
                if (!StringUtils.isEmpty(type)) {
                    when (type) {
                        "13" -> {
                            if (StringUtils.isEmpty(UserUtil.getUserId(activity!!))) {
                                showEmptyView()
                            } else {
                                view?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(MultiStateView.VIEW_STATE_LOADING)
                                requestOrders()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_new_zhibo, container, false)
    }
    /**
     * Registration lasts until onDestroy, so events can still arrive while no view exists; the
     * handlers' view? lookups then do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Only events whose searchType is "orderSearch" are handled. An empty keyword clears the
     * adapter and resets paging without a request; a non-empty one requests with pageNum as it
     * currently stands.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun orderSearch(event: SearchEvent) {
        if ("orderSearch" == event.searchType) {
            keyword = event.keyword
            if (StringUtils.isEmpty(keyword)) {
                pageNum = 0
                view?.findViewById<XRecyclerView>(R.id.recycleview)?.reset()
                adapter?.clear()
            } else {
                requestOrders()
            }
        }
    }

    /**
     * Any payment result reloads from page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PayResultEvent) {
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.reset()
        pageNum = 0
        requestOrders()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateGroup(isUpdate: Boolean?) {
        if (isUpdate == true) {
            view?.findViewById<XRecyclerView>(R.id.recycleview)?.reset()
            pageNum = 0
            requestOrders()
        }
    }

    /**
     * Posts a JSON body such as {"userid":…, "keyword":"abc", "pagenum":0}; the callbacks touch
     * views only through view?.
     */
    private fun requestOrders() {
        val data = JSONObject()
        data.put("userid", UserUtil.getUserId(activity!!))
        data.put("keyword", keyword)
        data.put("pagenum", pageNum)
        HttpRequest.send("points-01",activity!!, data.toString(),  object : ResponseCallback {
            override fun onSuccess(s: String?) {
                // Content state is set first, and the branches below may then replace it with the
                // empty or error state.
                view?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(MultiStateView.VIEW_STATE_CONTENT)
                view?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                if (StringUtils.isEmpty(s)) {
                    showErrorView()
                } else {
                    // A non-empty body that is not valid JSON is not caught here.
                    courseBuyInfo = JSON.parseObject(s, CourseBuyInfo::class.java)
                    // Status "0" carries a result list; any other status shows the server's msg,
                    // if present, and then the error view.
                    if ("0" == courseBuyInfo?.status) {
                        val list = courseBuyInfo?.pointsOrderList
                        // A null or empty list shows the empty view; otherwise the list is handed
                        // to the adapter.
                        if(list != null && list.size != 0) {
                            adapter?.setData(list)
                        }else {
                            showEmptyView()
                        }
                    }else {
                        courseBuyInfo!!.msg?.let { ToastUtil.showToast(it) }
                        showErrorView()
                    }
                }
            }

            // On failure the refresh spinner stops and the error view appears, and its image
            // retries the request.
            override fun onFailure(s: String?) {
                view?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                showErrorView()
            }

        })
    }
    /**
     * Runs from onViewCreated; the isRegistered check stops a recreated view from registering the
     * fragment twice.
     */
    fun initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        view?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        // Swiping down resets paging and the recycler, then loads page 0.
        view?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                pageNum = 0
                requireView().findViewById<XRecyclerView>(R.id.recycleview).reset()
                requestOrders()
            }

        })
        // The recycler's own pull-refresh and load-more are switched off, so refreshing goes
        // through the outer swipe layout.
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.setRefreshing(false)
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreProgressStyle(0)
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = recyclerView.layoutManager
                // Pull-to-refresh is only allowed while the first item sits at the top
                if(manager is LinearLayoutManager) {
                    // getChildAt(0) is the first attached child. A top of 0 enables swiping, while
                    // a scrolled offset such as -40 disables it, so a downward drag scrolls the
                    // list instead of refreshing.
                    val top = manager.getDecoratedTop(recyclerView.getChildAt(0))
                    requireView().findViewById<MySwipeRefreshLayout>(R.id.swipelayout).isEnabled = (top == 0)
                }
                // Hides the soft keyboard as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboard(activity)
                }
            }
        })
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingListener(object :
            XRecyclerView.LoadingListener {
            // Moves to the next page and requests it with the current keyword.
            override fun onLoadMore() {
                pageNum++
                requestOrders()
            }
        })
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Adds a 13dp gap below every item, converted to pixels for the screen density.
                outRect.bottom = DensityUtils.dp2px(activity, 13f)
            }
        })
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.setLayoutManager(
            LinearLayoutManager(
                activity!!
            )
        )
        // Stable ids are requested before the adapter is attached.
        adapter = StoreBuyAdapter(activity!!)
        adapter?.setHasStableIds(true)
        view?.findViewById<XRecyclerView>(R.id.recycleview)?.setAdapter(adapter)
    }
    override fun onDestroyView() {
        super.onDestroyView()

    }
}
