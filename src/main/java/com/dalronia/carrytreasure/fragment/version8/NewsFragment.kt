/*
 * Shows a paginated news list for one category, read from the fragment arguments, and loads page 0
 * when the lazy fragment first becomes active. initView3 sets up load-more and swipe refresh, and
 * both change pageNum before calling loadNews. loadNews sends userid, type and pagenum in a
 * reads-25 request. Its callback switches the MultiStateView, caches the raw first-page response
 * and passes the data to handleResponse, which replaces the adapter data on page 0 and appends it
 * on later pages. A scroll listener posts a RefreshEvent2 when the user keeps scrolling down at
 * the end after no more pages remain.
 */
package com.dalronia.carrytreasure.fragment.version8

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalronia.carrytreasure.adapter.informations.NewsListAdapter
import com.dalronia.carrytreasure.bean.informations.Reads25Info
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class NewsFragment : LazyFragment() {
    private var rootView: View? = null
    private var adapter: NewsListAdapter? = null
    /**
     * Zero-based page index sent as pagenum. A value of 0 decides replace versus append, caching,
     * and whether loadMoreComplete is skipped.
     */
    private var pageNum = 0
    private var typeId: String? = ""
    private var typeName: String? = ""
    /**
     * Direction of the most recent onScrolled delta, read when scrolling settles.
     */
    private var scrollDown: Boolean = false
    /**
     * Views keyed by id, filled lazily by getCachedView and emptied in onDestroyView.
     */
    private val viewCache: MutableMap<Int, View?> = mutableMapOf<Int, View?>()
    override fun lazyLoad() {
        super.lazyLoad()
        loadNews()
    }

    override fun initView3(rootView: View?) {
        super.initView3(rootView)
        this.rootView = rootView
        // With no arguments both values stay empty strings; a missing key makes them null.
        if (arguments!=null){
            typeId = arguments?.getString("typeid")
            typeName = arguments?.getString("typename")
        }
        this.rootView?.findViewById<MySwipeRefreshLayout?>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        // 禁用下拉刷新
        this.rootView?.findViewById<MySwipeRefreshLayout?>(R.id.swipelayout)?.isRefreshing = false
        this.rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
        this.rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setRefreshing(false)
        this.rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.refreshComplete()
        this.rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreProgressStyle(0)
        // The page advances before the request, so loadNews sends the next number, for example 0
        // becomes 1.
        this.rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingListener {
            pageNum++
            loadNews()
        }
        this.rootView?.findViewById<MySwipeRefreshLayout?>(R.id.swipelayout)?.setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Going back to 0 makes the reply replace the list and overwrite the cached
                    // first page.
                    pageNum = 0
                    this@NewsFragment.rootView?.findViewById<XRecyclerView>(R.id.recycleview)
                        ?.reset()
                    loadNews()
                }
            })
        this.rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.itemAnimator = null
        this.rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.layoutManager =
            LinearLayoutManager(activity)
        this.rootView?.findViewById<XRecyclerView>(R.id.recycleview)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val rclayoutManager = recyclerView.layoutManager
                    if (rclayoutManager is LinearLayoutManager) {
                        val linearLayoutManager = rclayoutManager
                        when (newState) {
                            // Runs only once scrolling stops with the final adapter position fully
                            // visible; with itemCount 20 that is position 19.
                            RecyclerView.SCROLL_STATE_IDLE -> if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.itemCount - 1) {
                                // 正在下滑
                                if (scrollDown) {
                                    // 切换下一个tab
                                    val canNext =
                                        this@NewsFragment.rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.isNoMore() as Boolean
                                    // The tab-change event carrying this category's name is posted
                                    // only when isNoMore is true and the last movement was
                                    // downward.
                                    if (canNext) {
                                        // 滑到了底部后，还在继续下滑。提示显示效果
                                        val eventBus2 = RefreshEvent2(true, "changnewstab")
                                        eventBus2.setTypeName(typeName)
                                        EventBus.getDefault().post(eventBus2)
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    //dy>0时滑动条的位置向下移动即手往上滑动的时候，用户下滑了
                    // dy<0时滑动条的位置向上移动，用户上滑了
                    // dy=0时滑动条的位置无变化
                    scrollDown = dy > 0
                }
            })
        // The adapter receives the category id and is attached after all listeners are set.
        adapter = NewsListAdapter(requireActivity(), typeId)
        this.rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        // 3: 加载中
        this.rootView?.findViewById<MultiStateView>(R.id.multiStateView)
            ?.setViewState(3)
    }

    fun loadNews() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", AppCacheStore.getUserId())
        jsonObject.put("type", typeId)
        jsonObject.put("pagenum", pageNum)
        // The response arrives asynchronously. Both callbacks first stop the swipe spinner and,
        // for pages after 0, end the load-more state, so progress is not left showing.
        ServerApi.request("reads-25", activity, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                // 0: 显示内容
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)
                    ?.setViewState(0)
                rootView?.findViewById<MySwipeRefreshLayout?>(R.id.swipelayout)?.isRefreshing =
                    false
                if (pageNum != 0) {
                    rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                }
                // An empty body is treated as an error even though the content state was just set.
                if (StringUtils.isEmptyOrNull(data)) {
                    showErrorState()
                    return
                }
                if (pageNum == 0) {
                    // Only the first page is saved, so the cache holds the latest page-0 response
                    // and never appended pages.
                    AppCacheStore.saveNewsCache(data)
                    handleResponse(data)
                } else {
                    handleResponse(data)
                }
            }

            override fun onFailure(data: String) {
                rootView?.findViewById<MySwipeRefreshLayout?>(R.id.swipelayout)?.isRefreshing =
                    false
                if (pageNum != 0) {
                    rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                }
                showErrorState()

            }
        })
    }

    private fun handleResponse(data: String?) {
        val reads25Info = JsonParser.fromJson(data, Reads25Info::class.java)
        // Any status other than "0" shows the error view and toasts the server message if one is
        // present.
        if ("0" == reads25Info?.status) {
            val detaillist = reads25Info?.detaillist
            if (detaillist != null && detaillist.isNotEmpty()) {
                if (pageNum == 0) {
                    adapter?.setData(detaillist as MutableList<Reads25Info.ListBean>)
                } else {
                    adapter?.addItems(detaillist)
                }
            } else {
                // An empty first page shows the empty state. An empty later page keeps the
                // existing items and marks the list as finished.
                if (pageNum == 0) {
                    // 2: 空数据
                    rootView?.findViewById<MultiStateView>(R.id.multiStateView)
                        ?.setViewState(2)
                } else {
                    rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.showNoMore()
                }
            }
        } else {
            showErrorState()
            reads25Info?.msg?.let { ToastUtils.show(it) }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_zhibo
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns a view from the current hierarchy by id and stores hits so repeat calls skip
     * findViewById. Misses are not stored and return null, including when no view exists yet.
     */
    fun getCachedView(id: Int): View? {
        // 先尝试从缓存中直接获取
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View?>(id)
            if (cached == null) {
                return null
            }
            viewCache[id] = cached
        }
        return cached
    }

    /**
     * Clearing here stops references to the destroyed hierarchy from being returned after the view
     * is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 清理缓存
        clearViewCache()
    }

    /**
     * Shows the error view with a retry action attached.
     */
    fun showErrorState() {
        val multiStateView =
            rootView?.findViewById<MultiStateView?>(R.id.multiStateView)
        ViewUtils.showError(
            multiStateView
        ) { v: View? ->
            if (ClickUtils.isFastClick()) return@showError
            rootView?.findViewById<MultiStateView?>(R.id.multiStateView)
                ?.setViewState(3)
            // The retry uses the current pageNum, so a failed later page is requested again
            // instead of starting over at 0.
            loadNews()
        }
    }
}
