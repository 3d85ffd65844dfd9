/*
 * Shows a paged list of requests to join one team and lets the user accept them. onCreate wires
 * the swipe layout to reload page 0 and the XRecyclerView load-more callback to fetch later pages.
 * Both paths go through initData, which posts a signed team-33 request. Its RequestCallback then
 * replaces or extends the adapter's rows, or switches the MultiStateView to an empty or retry
 * state. The loading flag and currentPage are shared by all these paths, and ItemChangeEvents from
 * EventBus update single rows.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.team.TeamJoinRequestAdapter
import com.dalronia.carrytreasure.bean.team.Team32Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.ItemChangeEvent
import unnamed.JsonParser
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class TeamJoinRequestActivity : BaseActivity(), View.OnClickListener {
    var header_title: TextView? = null
    // 刷新和数据管理
    var adapter: TeamJoinRequestAdapter? = null
    /**
     * Index of the last page requested. 0 is the first page, and each load-more raises it by one
     * before the request is sent.
     */
    var currentPage = 0
    /**
     * Set only while a page-0 request is in flight. While it is set, initData ignores every call
     * and loadNextPage gives up at once.
     */
    var loading = false
    /**
     * Posted rather than run directly, so the indicator appears after layout, and only if the
     * first-page request is still running by then.
     */
    internal var showSwipeRefresh: Runnable = Runnable { showRefreshIndicator(this) }

    var teamid: String? = ""
    /**
     * Holds the last parsed team-33 response; every successful callback overwrites it.
     */
    var team33Info: Team32Info? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_livejing)
        // May be null when the extra is missing. It is sent unchanged in every request.
        teamid = intent?.getStringExtra("teamid")
        // Paired with the unregister in onDestroy, so changeItem stops receiving events once the
        // screen is gone.
        EventBus.getDefault().register(this)
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout).setColorSchemeResources(R.color.systemcolor)
        findViewById<XRecyclerView>(R.id.xrecycleview).run {
            // The list's own pull-to-refresh is off; reloading the first page is left to the
            // surrounding swipe layout.
            setPullRefreshEnabled(false)
            setRefreshing(false)
            setLoadingMoreProgressStyle(0)
        }
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout).isEnabled = true
        findViewById<XRecyclerView>(R.id.xrecycleview).apply {
            layoutManager = LinearLayoutManager(this@TeamJoinRequestActivity)
            this@TeamJoinRequestActivity.adapter = TeamJoinRequestAdapter(this@TeamJoinRequestActivity)
            val view = View.inflate(this@TeamJoinRequestActivity, R.layout.item_join_header_layout, null)
            header_title = view.findViewById<TextView>(R.id.item_header_title)
            addHeaderView(view)
            setAdapter(this@TeamJoinRequestActivity.adapter)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

                    // 获取视图中第一个可见的项
                    val firstChild = recyclerView.getChildAt(0)
                    // Swipe refresh is enabled only when the first attached child's top edge sits
                    // at y 0. A top of -40, for example, disables it, so a downward swipe in
                    // mid-list scrolls instead of reloading.
                    val scrollY = layoutManager.getDecoratedTop(firstChild) // 获取顶部的 y 值

                    // 如果当前列表滚动到最顶部，允许下拉刷新
                    this@TeamJoinRequestActivity.findViewById<MySwipeRefreshLayout>(R.id.swipelayout).setEnabled(scrollY == 0)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
            // 接口调用获取数据
            setLoadingListener {
                loadNextPage(this@TeamJoinRequestActivity)
            }
        }
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout).setOnRefreshListener {
            refreshFirstPage(this)
        }
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this@TeamJoinRequestActivity)
        findViewById<TextView>(R.id.title_tv).text = "加入请求"
        currentPage = 0
        initData(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Runs on the main thread, so the adapter can be changed directly. A null event passes a null
     * id and type through to the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeItem(changeEvent: ItemChangeEvent?){
        adapter?.updateRequestType(changeEvent?.applyId,changeEvent?.type)
    }


    fun initData(pagenum: Int) {
        // 防止重复加载
        if (loading) return
        // Page 0 sets the guard and schedules the swipe indicator. Later pages clear the guard and
        // hide the swipe indicator, since their progress is the list's load-more state.
        if (pagenum == 0) {
            loading = true
            findViewById<MySwipeRefreshLayout>(R.id.swipelayout).post(this.showSwipeRefresh)
        }else{
            loading = false
            findViewById<MySwipeRefreshLayout>(R.id.swipelayout).isRefreshing = false
        }
        findViewById<XRecyclerView>(R.id.xrecycleview).reset()
        val json = JSONObject().apply {
            put("pagenum", pagenum)
            put("userid", userid)
            put("teamid", teamid)
        }
        // The callback keeps the requested page number so that, when the answer arrives, it can
        // tell a first load from a load-more.
        ServerApi.postSignedAction("team-33", this, json.toString(), RequestCallback(pagenum,this))
    }

    /**
     * Handles one team-33 response for the given activity, using page to choose between replacing
     * the list and appending to it.
     */
    class RequestCallback(val page: Int,val activity: TeamJoinRequestActivity): ResponseCallback {
        override fun onSuccess(result: String?) {
            // 隐藏刷新指示器
            if (page == 0) {
                activity.loading = false
                activity.findViewById<MySwipeRefreshLayout>(R.id.swipelayout).isRefreshing = false
            } else {
                activity.findViewById<XRecyclerView>(R.id.xrecycleview).loadMoreComplete()
            }

            // A null or empty body counts as a failure and offers a retry.
            if (!StringUtils.isEmptyOrNull(result)) {
                activity.team33Info = JsonParser.fromJson<Team32Info>(result, Team32Info::class.java)
                // Status "0" means success. Any other status shows the server's msg, or a fallback
                // text, and offers a retry.
                if ("0" == activity.team33Info?.status) {
                    val requests = activity.team33Info?.userlist
                    if (requests.isNullOrEmpty()) {
                        // An empty first page switches the state view to state 2 and relabels its
                        // button with a no-requests text. An empty later page marks the list as
                        // having no more pages.
                        if (page == 0) {
                            activity.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
                            (activity.findViewById<MultiStateView>(R.id.multiStateView)?.getViewForState(2)
                                    ?.findViewById<View>(R.id.btn_errorpager) as TextView).text = "暂无加入请求~"
                        } else {
                            activity.findViewById<XRecyclerView>(R.id.xrecycleview)?.setNoMore()
                        }
                    } else {
                        // A first page with requests shows the list again, also after an empty
                        // one switched to state 2.
                        if (page == 0) {
                            activity.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                            activity.adapter?.replaceRequests(requests)
                        } else {
                            activity.adapter?.addRequests(requests)
                        }
                    }
                } else {
                    ToastUtils.show(activity.team33Info?.msg ?: "数据请求出错~")
                    activity.setErrorPage()
                }
            } else {
                activity.setErrorPage()
            }
            // Runs on every success path, whatever the status, so the header shows the cached team
            // name.
            activity.header_title?.text = AppCacheStore.getTeamName()
        }

        override fun onError(msg: String?) {
            if (page == 0) {
                activity.loading = false
                activity.findViewById<MySwipeRefreshLayout>(R.id.swipelayout).isRefreshing = false
            } else {
                // Rolling back the index makes the next load-more ask for the same page again. For
                // example, page 3 fails, currentPage drops to 2, and the next scroll requests 3.
                activity.currentPage--
                activity.findViewById<XRecyclerView>(R.id.xrecycleview).loadMoreComplete()
            }
            activity.setErrorPage()
        }

    }

    /**
     * Registers a retry action on the state view that switches it back to state 0 and reloads from
     * page 0.
     */
    fun setErrorPage(){
        ViewUtils.setRetryListener(findViewById(R.id.multiStateView)){
            // 执行接口调用的操作，比如重新加载数据
            findViewById<MultiStateView>(R.id.multiStateView).setViewState(0)
            currentPage = 0
            initData(currentPage)
        }
    }

    /**
     * While a first-page request runs, the load-more spinner is closed without sending anything.
     * Otherwise currentPage is raised first, so from 0 the request is for page 1.
     */
    private fun loadNextPage(activity: TeamJoinRequestActivity) {
        // 获取数据的方法，例如从网络获取
        if (activity.loading) {
            activity.findViewById<XRecyclerView>(R.id.xrecycleview).loadMoreComplete()
            return
        }
        activity.initData(++currentPage)
    }

    /**
     * If a first-page load is already running, initData returns at once, and the running request
     * ends the refresh.
     */
    private fun refreshFirstPage(activity: TeamJoinRequestActivity) {
        // 执行刷新数据的操作
        currentPage = 0
        // 通知刷新完成
        activity.findViewById<XRecyclerView>(R.id.xrecycleview).refreshComplete()
        activity.initData(currentPage)
    }

    /**
     * Checks loading again when the posted runnable runs, so a response that has already arrived
     * leaves the indicator off.
     */
    private fun showRefreshIndicator(activity: TeamJoinRequestActivity) {
        if (activity.loading) {
            // 显示刷新指示器
            activity.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = true
        }
    }

    override fun onClick(v: View?) {
        // Clicks that ClickUtils reports as too fast are ignored.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.btn_back -> {
                this@TeamJoinRequestActivity.finish()
            }
        }
    }

    /**
     * Accepts one join request by posting team-47 with type "1". On status "0" the row is marked
     * as type "1" locally and RefreshEvent2(true) is posted; otherwise the server msg or a
     * fallback text is shown.
     */
    fun comfirmOperation(applyId: String?){
        val json = JSONObject().apply {
            put("userid", userid)
            put("teamid", teamid)
            put("applyid", applyId)
            put("type", "1")

        }
        ServerApi.postSignedAction("team-47", this, json.toString(), object: ResponseCallback {
            override fun onSuccess(result: String?) {
                if (!StringUtils.isEmptyOrNull(result)) {
                    val obj = JSONObject(result)
                    if (obj.has("status") && "0" == obj.getString("status")) {
                        adapter?.updateRequestType(applyId,"1")
                        EventBus.getDefault().post(RefreshEvent2(true))
                    } else {
                        val string = if (obj.has("msg")) obj.getString("msg") else "数据请求出错~"
                        ToastUtils.show(string)
                    }
                } else {
                    ToastUtils.show("数据返回为空")
                }
            }

            override fun onError(msg: String?) {
            }

        })
    }
}
