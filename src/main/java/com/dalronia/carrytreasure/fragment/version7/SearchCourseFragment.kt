/*
 * Shows a paged, keyword-filtered list of course purchases in a swipe-refresh layout and reloads
 * it when EventBus events arrive. Every load goes through loadCourseList, which posts the shared
 * keyword and pageNum and then, based on the reply, fills the adapter or switches the
 * MultiStateView to its content, empty or error state. A page number of 0 means a fresh load that
 * replaces the list; higher numbers come from load-more and append. The views must exist before
 * events arrive, because initViews registers with EventBus only after the layout is inflated.
 */
package com.dalronia.carrytreasure.fragment.version7

import com.dalronia.carrytreasure.activity.version7.NoOpItemClickListener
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
import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.adapter.version7.CourseBuyChildAdapter
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.version7.CourseBuyInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.fragment_new_zhibo.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.HttpRequest
import unnamed.KeyboardUtils
import unnamed.DensityUtils
import unnamed.PayResultEvent
import unnamed.ResponseCallback
import unnamed.SearchEvent
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UserUtil

class SearchCourseFragment : Fragment() {
    /**
     * Zero-based page index sent as "pagenum". Each reload path sets it back to 0 together with
     * recycleview.reset(); only onLoadMore raises it.
     */
    private var pageNum = 0

    /**
     * Holds the most recently parsed reply, so it is overwritten on each successful request.
     */
    private var courseBuyInfo: CourseBuyInfo? = null
    private var adapter: CourseBuyChildAdapter? = null
    /**
     * Filter text from the last "orderSearch" event. It is sent with every request, so refresh and
     * load-more keep the same filter until a new search replaces it.
     */
    private var keyword = ""

    /**
     * Switches to the empty state and fills that state's own image and tip text each time, because
     * the same empty view is reused.
     */
    private fun showEmptyView() {
        multiStateView?.viewState = MultiStateView.VIEW_STATE_EMPTY

        multiStateView?.getView(MultiStateView.VIEW_STATE_EMPTY)?.run {
            val textView = this.findViewById<TextView>(R.id.tvTips)
            this.findViewById<ImageView>(R.id.ivTms).setImageResource(R.mipmap.icon_order_empty)
            textView.setTextColor(Color.parseColor("#888888"))
            textView.text = "未找到相关订单..."
        }
    }

    /**
     * The reload listener requests the current pageNum again. After a failed load-more, onFailure
     * has already stepped pageNum back, so the retry asks for the last page that loaded.
     */
    private fun showErrorView() {
        multiStateView?.viewState = MultiStateView.VIEW_STATE_ERROR
        multiStateView?.getView(MultiStateView.VIEW_STATE_ERROR)?.run {
            this.findViewById<ImageView>(R.id.reload).setOnClickListener {
                multiStateView?.viewState = MultiStateView.VIEW_STATE_LOADING
                loadCourseList()
            }
        }
    }

    /**
     * Reacts only when which is "atteste", ignoring case, and type is "13". Without a user id the
     * list shows as empty and no request is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent) {
        val which = localRefreshEvent.which
        if (!StringUtils.isEmpty(which) && "atteste".equals(which, true)) {
            val type = localRefreshEvent.type
            if (!StringUtils.isEmpty(type)) {
                when (type) {
                    "13" -> {
                        // activity!! throws if the fragment is not attached when the event
                        // arrives.
                        if (StringUtils.isEmpty(UserUtil.getUserId(activity!!))) {
                            showEmptyView()
                        } else {
                            multiStateView?.viewState = MultiStateView.VIEW_STATE_LOADING
                            loadCourseList()
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_zhibo, container, false)
    }

    /**
     * Registration happens in initViews, which runs on each view creation, so the isRegistered
     * check there keeps a recreated view from registering twice before this unregister.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

    }

    /**
     * Handles only events whose type is "orderSearch" and starts again from page 0 with the new
     * keyword.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun orderSearch(event: SearchEvent) {
        if ("orderSearch" == (event.type)) {
            keyword = event.keyword
            // A blank keyword clears the list locally and sends no request.
            if (StringUtils.isEmpty(keyword)) {
                pageNum = 0
                recycleview?.reset()
                adapter?.clear()
            } else {
                pageNum = 0
                recycleview?.reset()
                loadCourseList()
            }
        }
    }

    /**
     * Any payment result except type "goods" reloads the list from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PayResultEvent) {
        if ("goods" != event.type) {
            val postion = event.position
            recycleview?.reset()
            pageNum = 0
            loadCourseList()
        }
    }

    /**
     * A Boolean event of true triggers a full reload. Null or false is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateGroup(isUpdate: Boolean?) {
        if(isUpdate == true)
        {
            recycleview?.reset()
            pageNum = 0
            loadCourseList()
        }
    }

    //课程购买列表信息获取
    private fun loadCourseList() {
        // The request body carries the user id, the fixed type "4", the current keyword and
        // pageNum. Callers set pageNum before calling.
        val jsonObject = JSONObject()
        jsonObject.put("userid", UserUtil.getUserId(activity!!))
        jsonObject.put("type", "4")
        jsonObject.put("keyword", keyword)
        jsonObject.put("pagenum", pageNum)
        HttpRequest.request("coursenew-01",
            activity!!,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    multiStateView?.viewState = MultiStateView.VIEW_STATE_CONTENT
                    // A first-page load was started by swipe-refresh or a reset, so its spinner
                    // stops. Any other page was started by load-more, so the footer is finished
                    // instead.
                    if (pageNum == 0)
                        swipelayout?.isRefreshing = false
                    else
                        recycleview?.loadMoreComplete()
                    if (StringUtils.isEmpty(result)) {
                        showErrorView()
                    } else {
                        // fastjson maps the reply onto CourseBuyInfo. Its status and msg are read
                        // through the BaseInfo type.
                        courseBuyInfo = JSON.parseObject(result, CourseBuyInfo::class.java)
                        val baseInfo: BaseInfo? = courseBuyInfo
                        val courselist  = courseBuyInfo?.courselist
                        // Only status "0" counts as success. Any other status shows the server
                        // message, if there is one, and the error view.
                        if ("0" == baseInfo?.status) {
                            // An empty first page means there are no results. An empty later page
                            // means the end of the list, so load-more is switched off.
                            if (courselist==null || courselist!!.size == 0) {
                                if (pageNum == 0) {
                                    showEmptyView()
                                } else {
                                    recycleview?.setNoMore(true)
                                }
                            } else {
                                // The first page replaces the adapter contents and later pages
                                // append. For example, pageNum 0 then 1 shows page 0's items
                                // followed by page 1's.
                                if (pageNum == 0) {
                                    adapter?.setData(courselist)
                                } else {
                                    adapter?.appendData(courselist)
                                }
                            }
                        } else {
                            // 后台返回错误信息
                            courseBuyInfo?.msg?.let { ToastUtil.show(it) }
                            showErrorView()
                        }
                    }
                }

                // A failed first page only stops the refresh spinner.
                override fun onFailure(ex: String?) {
                    if (pageNum == 0)
                        swipelayout?.isRefreshing = false
                    else {
                        recycleview?.loadMoreComplete()
                        pageNum--
                    }
                    showErrorView()
                }
            })
    }


    fun initViews() {
        // The guard keeps repeated view creation from registering this fragment twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        swipelayout?.setColorSchemeResources(R.color.textColor)
        swipelayout?.setOnRefreshListener {
            // Without a logged-in user id, the refresh gesture only stops the spinner and sends no
            // request.
            if (StringUtils.isEmpty(UserUtil.getUserId(activity))) {
                swipelayout?.isRefreshing = false
            } else {
                pageNum = 0
                recycleview.reset()
                loadCourseList()
            }
        }

        //禁止列表下拉刷新
        recycleview?.setPullRefreshEnabled(false)
        // XRecyclerView's own pull-to-refresh is off so that only the outer swipelayout refreshes.
        recycleview?.setRefreshing(false)
        recycleview?.setLoadingMoreProgressStyle(0)

        recycleview?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // The decorated top of the first attached child is 0 only when the list sits
                    // at its very top. A value such as -40 disables swipe-refresh so that
                    // scrolling up does not trigger it.
                    val firstVisibleItemPosition =
                        layoutManager.getDecoratedTop(recyclerView.getChildAt(0!!)
                        )
                    swipelayout.isEnabled = firstVisibleItemPosition == 0
                }
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING ->                            // 开始拖动时隐藏键盘
                        KeyboardUtils.hideSoftInput(activity)
                }
            }
        })
        recycleview?.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                // pageNum is raised before the request and is rolled back on failure, so a
                // retry after a failed load-more asks for the same page again.
                pageNum++
                loadCourseList()
            }

        })


        //设置布局样式
        recycleview?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Adds 13dp (2.5 + 10.5), converted to pixels, below every item.
                outRect.bottom = DensityUtils.dip2px(activity, (2.5f + 10.5f).toFloat())
            }
        })
        recycleview?.layoutManager = LinearLayoutManager(activity!!)
        adapter =
            CourseBuyChildAdapter(
                activity!!, NoOpItemClickListener()
            )
        // Stable ids must be set before the adapter is attached to the RecyclerView.
        adapter!!.setHasStableIds(true)
        recycleview?.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
