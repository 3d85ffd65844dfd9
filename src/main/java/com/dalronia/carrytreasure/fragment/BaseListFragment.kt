/*
 * Paged list fragment: startRequest stores the url, params, callback and category, and then
 * loadPage sends a signed request for the current page. The answer goes to handleResponse, or to
 * onLoadError on failure. Pull-to-refresh resets the page to 0, and load-more adds one before
 * calling loadPage again. The pageNum, loading and firstLoad flags are shared by these paths.
 * Every view access goes through findViewCached, so the view must be inflated before initialize,
 * setLayoutManager or startRequest has any effect.
 */
package com.dalronia.carrytreasure.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.LogUtil
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ViewUtils

/**
 * 基础列表碎片：封装请求入参
 */
open class BaseListFragment : Fragment() {
    /**
     * Zero-based page index sent as "pagenum"; 0 marks a first load or refresh.
     */
    var pageNum = 0
    /**
     * Guards only first-page requests: set when a page-0 request starts, cleared when its response
     * or error arrives.
     */
    private var loading: Boolean = false
    private var requestUrl: String? = ""
    private var params: JSONObject? = JSONObject()
    var userSession: String? = ""
    private var callback: BaseListActivity.DataCallBack? = null
    var category : String? = ""
    /**
     * Cleared by pull-to-refresh, so later page-0 loads no longer switch the state view to state
     * 3.
     */
    var firstLoad = true//是否是第一次请求数据
    var refreshEnabled = true
    /**
     * Setting 0 also resets the recycler view so the next load starts a fresh list; any other
     * value only changes the page the next loadPage requests.
     */
    fun setPageNumAndReset(pn: Int) {
        if(pn == 0){
            this.pageNum = pn
            findViewCached(R.id.recycleview)?.let {
                (it as XRecyclerView).reset()
            }
        }else{
            this.pageNum = pn
        }
    }

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * 初始化界面
     */
    fun initialize() {
        initView()
    }

    fun enableRefresh(enabled: Boolean) {
        refreshEnabled = enabled
    }

    /**
     * 界面控件使用
     */
    fun initView(){
        // Before onCreateView has produced a view, each lookup returns null and these setup calls
        // do nothing.
        findViewCached(R.id.swipelayout)?.let {
            (it as MySwipeRefreshLayout).setColorSchemeResources(R.color.textColor)
        }
        findViewCached(R.id.swipelayout)?.let {
            (it as MySwipeRefreshLayout).setProgressViewOffset(false, 0, resources.getDimension(R.dimen.offheight).toInt())
        }
        findViewCached(R.id.swipelayout)?.let {
            (it as MySwipeRefreshLayout).setOnRefreshListener {
                // A pull refresh restarts at page 0 and skips the state 3 switch, leaving the
                // existing list visible while the swipe spinner runs.
                pageNum = 0
                firstLoad = false
                findViewCached(R.id.recycleview)?.let { rv ->
                    (rv as XRecyclerView).reset()
                }
                loadPage()
            }
        }
        // The list's own pull refresh is turned off; page-0 reloads come only from the swipe
        // layout listener above.
        findViewCached(R.id.recycleview)?.let {
            (it as XRecyclerView).setPullRefreshEnabled(false)
        }
        findViewCached(R.id.recycleview)?.let {
            (it as XRecyclerView).setRefreshing(false)
        }
        findViewCached(R.id.recycleview)?.let {
            (it as XRecyclerView).setLoadingMoreProgressStyle(0)
        }
        findViewCached(R.id.recycleview)?.let {
            (it as RecyclerView?)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        // Each time scrolling changes state, swipe refresh is enabled only if
                        // refreshEnabled holds and the first child's decorated top is 0. For
                        // example, once the list is scrolled down, top goes negative and swiping
                        // is disabled.
                        val firstChild = recyclerView.getChildAt(0)
                        val top = layoutManager.getDecoratedTop(firstChild)
                        val canShow = refreshEnabled && top == 0
                        findViewCached(R.id.swipelayout)?.let { sv ->
                            (sv as MySwipeRefreshLayout).isEnabled = canShow
                        }
                    }
                }
            })
        }
        findViewCached(R.id.recycleview)?.let {
            (it as XRecyclerView).setLoadingListener {
                // The index advances before the request, so after page 2 the load-more request
                // carries pagenum 3.
                pageNum++
                loadPage()
            }
        }

    }

    fun onLoadError() {
        // Page 0 stops the swipe spinner and clears loading; later pages only close the load-more
        // footer.
        if (pageNum == 0) {
            findViewCached(R.id.swipelayout)?.let {
                (it as MySwipeRefreshLayout).isRefreshing = false
            }
            loading = false
        } else {
            findViewCached(R.id.recycleview)?.let {
                (it as XRecyclerView).loadMoreComplete()
            }
        }

        // The retry handler calls loadPage with the unchanged pageNum, so the failed page is
        // requested again.
        ViewUtils.showError(findViewCached(R.id.multiStateView)  as MultiStateView?) { v ->
            loadPage()
        }
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The user id is read again each time the view is created.
        userSession = AppCacheStore.getUserId()
        return inflater.inflate(R.layout.fragment_base_list, container, false)
    }

    fun handleResponse(response: String?) {
        // The indicators stop before the body is checked, so an empty or malformed response still
        // ends the spinner or footer.
        if (pageNum == 0) {
            (findViewCached(R.id.multiStateView) as MultiStateView?)?.setViewState(0)
            findViewCached(R.id.swipelayout)?.let {
                (it as MySwipeRefreshLayout).isRefreshing = false
            }
            loading = false
        } else {
            findViewCached(R.id.recycleview)?.let {
                (it as XRecyclerView).loadMoreComplete()
            }
        }
        // An empty response ends here with no callback and no error state.
        if (StringUtils.isEmptyOrNull(response)) {
            return
        }
        val responses = try {
            JSONObject(response)
        } catch (e: JSONException) {
            onLoadError()
            return
        }
        // Success requires status to be the string "0". A numeric 0 fails because String.equals
        // does not match an Integer. The callback receives the raw text and the page it belongs
        // to.
        if (responses.has("status") && "0" == responses["status"]) {
            callback?.onSuccess(response, pageNum)
        } else {
            onLoadError()
            // The server message is only logged, not shown.
            if (responses.has("msg")) {
                val showmsg = responses.getString("msg")
                LogUtil.i(showmsg)
            }
        }
    }


    /**
     * The category defaults to "zb". Any value other than "qa" or "news" is routed to
     * postSignedAction.
     */
    fun startRequest(requestUrl: String?, params: JSONObject?, sucessDataCallBack: BaseListActivity.DataCallBack, category: String? = "zb") {
        this.requestUrl = requestUrl
        this.params = params
        this.callback = sucessDataCallBack
        this.category = category
        loadPage()
    }

    fun loadPage() {
        // Drops the call while a first-page request is pending.
        if (loading) {
            return
        }
        if (pageNum == 0) {
            // 加载第一页时显示加载动画
            if(firstLoad) {
                (findViewCached(R.id.multiStateView) as MultiStateView?)?.setViewState(3)
            }
            loading = true
        } else {
            // Later pages leave loading false, so the guard above does not apply to them.
            loading = false
        }
        // The index is written into the same params object given to startRequest, replacing any
        // earlier "pagenum".
        params?.put(
            "pagenum",
            pageNum
        ) // 分页参数
        if(category=="qa"){
            loadQa()
        }else if(category=="news"){
            loadNews()
        }else{
            loadZb()
        }

    }

    fun setLayoutManager(recyclerManager: RecyclerView.LayoutManager = LinearLayoutManager(activity)) {
        findViewCached(R.id.recycleview)?.let {
            (it as XRecyclerView).layoutManager = recyclerManager
        }
    }

    fun setStateView(stateInstance: Int) {
        (findViewCached(R.id.multiStateView) as MultiStateView).setViewState(stateInstance)
    }

    fun setEmptyImage( empty_img : Int) {
        findViewCached(R.id.null_img) ?.let {
            (it as ImageView).setImageResource(empty_img)
        }
    }
    fun setEmptyText( empty_tv: String) {
        findViewCached(R.id.null_tv)?.let {
            (it as TextView).text = empty_tv
        }
    }

    fun getRecycleView():XRecyclerView{
        return findViewCached(R.id.recycleview)  as XRecyclerView
    }
    fun loadNews() {
        // All three loaders send params as a JSON string and pass both outcomes to handleResponse
        // or onLoadError; they differ only in the ServerApi method called.
        ServerApi.postSignedOption(
            requestUrl, activity,
            params.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    handleResponse(response)
                }

                override fun onFailure(error: String?) {
                    onLoadError()

                }
            })
    }

    fun loadQa() {
        ServerApi.postSignedCommand(
            requestUrl, activity,
            params.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    handleResponse(response)
                }

                override fun onFailure(error: String?) {
                    onLoadError()

                }
            })
    }
    fun loadZb() {
        ServerApi.postSignedAction(
            requestUrl, activity,
            params.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    handleResponse(response)
                }

                override fun onFailure(error: String?) {
                    onLoadError()
                }
            })
    }

    fun getSwipeLayout(): MySwipeRefreshLayout {
        return findViewCached(R.id.swipelayout) as MySwipeRefreshLayout
    }

    fun getSessionUserId(): String? {
        return userSession
    }

    protected open fun findViewCached(id: Int): View? {
        // The elvis return is non-local because getOrPut is inline. A missing view exits with null
        // and is never cached.
        return viewCache.getOrPut(id) { view?.findViewById(id) ?: return null }
    }

    protected open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view hierarchy. Clearing them makes lookups search
        // the next inflated view.
        clearViewCache()
    }
}
