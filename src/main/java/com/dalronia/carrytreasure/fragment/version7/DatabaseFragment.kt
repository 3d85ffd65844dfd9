/*
 * Shows a paged list fetched from the server for one classify id, loading nothing until the
 * lazy-fragment hook fires. lazyLoad sets the loaded flag and asks for page 0 sorted "new".
 * Pull-to-refresh then restarts at page 0, and load-more advances pageNum, both reusing the last
 * orderBy. loadList sends userId, classifyId, orderBy and pageNum, and routes each response by
 * pageNum. Page 0 replaces the adapter data, later pages append, and an empty result shows either
 * an empty view or a no-more footer. Failures show an error view whose retry calls loadList again.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.adapter.version7.DatabaseListAdapter
import com.dalronia.carrytreasure.bean.version7.DbInfo
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.fragment_search_userlivenews.view.*
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class DatabaseFragment : LazyFragment(), View.OnClickListener{
    private var rootView: View? = null
    private var adapter: DatabaseListAdapter? = null
    /**
     * Set only by lazyLoad; until then loadList returns without a request.
     */
    private var loaded = false //是否已经加载过数据
    /**
     * Zero-based page index that the refresh and load-more listeners change before calling
     * loadList; the response handler reads it again to tell the first page from a later one.
     */
    private var pageNum = 0
    private var type: Int? = 0
    private var topVipFlag: String? = ""
    private var oldVipFlag: String? = ""
    /**
     * Last sort key passed to loadList, reused by refresh, load-more and retry.
     */
    private var orderBy = "new"

    override fun lazyLoad() {
        super.lazyLoad()
        loaded = true
        loadList("new")
    }

    override fun initView3(rootView: View?) {
        super.initView3(rootView)
        this.rootView = rootView
        // Defaults to 0 when the key is absent, but is null when there are no arguments at all.
        type = arguments?.getInt("type",0)
        // Both flags default to "N" and are handed to the adapter only when page 0 replaces its
        // data.
        topVipFlag = arguments?.getString("ifTopVip", "N")
        oldVipFlag = arguments?.getString("ifOldVip", "N")

        this.rootView?.recycleView?.setBackgroundColor(Color.parseColor("#ffffff"))
        this.rootView?.swipelayout?.isRefreshing = false
        this.rootView?.swipelayout?.setColorSchemeResources(R.color.textColor)
        val mLayoutManager = LinearLayoutManager(activity)
        this.rootView?.recycleView?.layoutManager = mLayoutManager
        this.rootView?.recycleView?.setLoadingMoreProgressStyle(0)
        this.rootView?.recycleView?.setPullRefreshEnabled(false)
        this.rootView?.recycleView?.setRefreshing(false)
        this.rootView?.recycleView?.initLoadMore()
        this.rootView?.recycleView?.addOnScrollListener(object :  RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                KeyboardUtils.hideKeyboard(activity)
                val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val topChild: View? = recyclerView.getChildAt(0)
                    if (topChild == null) {
                        return
                    }
                    // Swipe-to-refresh is enabled only while the top child sits exactly at the
                    // list top (decorated top 0), so a pull in mid-list scrolls instead of
                    // refreshing.
                    val judge: Int = layoutManager.getDecoratedTop(topChild)
                    if (judge == 0) {
                        this@DatabaseFragment.rootView?.swipelayout?.isEnabled = true
                    } else {
                        this@DatabaseFragment.rootView?.swipelayout?.isEnabled = false
                    }
                }
            }
        })
        val defaultItemAnimator: RecyclerView.ItemAnimator? = this.rootView?.recycleView?.getItemAnimator()
        (defaultItemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        this.rootView?.swipelayout?.setOnRefreshListener {
            // Resets to page 0 and clears the recycler's load-more state before reloading, so the
            // response replaces the data.
            pageNum = 0
            this@DatabaseFragment.rootView?.recycleView?.reset()
            loadList(orderBy)
        }
        this.rootView?.recycleView?.setLoadingListener {
            // Incremented before the request, so the callback sees a non-zero page and appends.
            pageNum++
            loadList(orderBy)
        }
        adapter = DatabaseListAdapter(requireActivity())
        this.rootView?.recycleView?.setAdapter(adapter)
        // 3：加载中
        this.rootView?.multiStateView?.setViewState(3)
    }

    fun loadList(orderBy: String) {
        if (!this.loaded){
            return
        }
        // Stored so that later refresh, load-more and retry calls keep this sort.
        this.orderBy = orderBy
        val jSONObject = JSONObject()
        jSONObject.put("userId", AppCacheStore.getUserId())
        jSONObject.put("classifyId", this.type)
        jSONObject.put("orderBy", orderBy)
        jSONObject.put("pageNum", pageNum)
        ServerApi.postSignedData("coursenew-16", activity, jSONObject.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                // Stops the indicator that started the request: the load-more footer for later
                // pages, the swipe spinner for page 0.
                if (pageNum != 0) {
                    rootView?.recycleView?.loadMoreComplete()
                } else {
                    rootView?.swipelayout?.isRefreshing = false
                }
                if (StringUtils.isEmptyOrNull(response)){
                    ToastUtils.showToast("出错了")
                    showError()
                    return
                }
                // 0：显示内容
                rootView?.multiStateView?.setViewState(0)
                val databaseListBean = JsonParser.fromJson(response, DbInfo::class.java)
                // A null parse result fails this check and takes the error branch.
                if (databaseListBean?.isSuccess == true){
                    val dataBankList = databaseListBean.dataBankList
                    // Null and empty lists are handled alike: an empty view on page 0, a no-more
                    // footer on later pages.
                    if (dataBankList == null || dataBankList.isEmpty()) {
                        if (pageNum == 0) {
                            ViewUtils.showEmptyView(rootView?.multiStateView, "暂无内容~", Color.parseColor("#7d74d4"), R.drawable.user_shouru_kong)
                        } else {
                            rootView?.recycleView?.showNoMore()
                        }
                    } else if (pageNum == 0) {
                        adapter?.resetData(dataBankList, topVipFlag, oldVipFlag)
                    } else {
                        adapter?.appendData(dataBankList)
                    }
                }else{
                    databaseListBean?.msg?.let {
                        ToastUtils.showToast(it)
                    }
                    showError()
                }
            }

            override fun onFailure(response: String?) {
                if (pageNum != 0) {
                    rootView?.recycleView?.loadMoreComplete()
                } else {
                    rootView?.swipelayout?.isRefreshing = false
                }
                ToastUtils.showToast("出错了")
                showError()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_userlivenews
    }
    override fun onClick(v: View?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //展示错误页面，重试时显示loading
    fun showError(){
        // Retry shows loading again and repeats the request with the current orderBy and pageNum.
        ViewUtils.showErrorView(rootView?.multiStateView) {
            rootView?.multiStateView?.setViewState(3)
            loadList(orderBy)
        }
    }
}
