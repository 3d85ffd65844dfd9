/*
 * Runs a paged list screen built from a pull-down refresh layout, an XRecyclerView with load-more,
 * and a multi-state view for loading, content and error. A subclass calls init() to inflate and
 * wire the views, then handleRequest() with a request type, a JSON body and a DataCallBack.
 * request() writes currentpage into the body as "pagenum" and picks one of four ServerApi post
 * methods from the type string and requestWhere. Pull-down refresh and the retry view reset the
 * page to 0, and load-more increments it. The raw response goes to the DataCallBack together with
 * the page number, so the subclass decides whether to replace or append rows.
 */
package com.dalronia.carrytreasure.activity

import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_base_list.*
import org.json.JSONException
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

/**
 *类型介绍：
 * 1、带有swiperrefreshLayout + xrecycleview组件的基本列表Activity
 * 2、带有标题栏Title
 */
open class BaseListActivity : BaseActivity(), View.OnClickListener, XRecyclerView.LoadingListener {
    /**
     * Zero-based page sent as "pagenum"; the response callbacks read this field when the answer
     * arrives, so a page-0 reply is handled as page 0 only if nothing changed the value in
     * between.
     */
    var currentpage = 0
    /**
     * True only while a first-page request is in flight, because request() sets it only for page
     * 0; while it is set, request() returns early and onLoadMore just closes the footer.
     */
    var loading = false
    var sucessDataCallBack: DataCallBack? = null
    /**
     * When true, both the title back button and the system back go to backSeacalHandle instead of
     * finishing the activity.
     */
    var handle = false
    var backSeacalHandle : BackHandle? = null
    /**
     * Request body, shared with the caller: request() writes "pagenum" into this same object on
     * every call. When it is null, a null body is passed to ServerApi.
     */
    var obj : JSONObject? = null
    var manager : RecyclerView.LayoutManager?= null
    /**
     * Chooses the endpoint family in request(); it must be non-null there, since each contains()
     * result is asserted with !!.
     */
    var type : String? = ""
    var option : String? = ""
    /**
     * When true, a page-0 request shows view state 3 (loading); the pull-down refresh clears it so
     * later refreshes show only the swipe spinner.
     */
    var isInit = true
    var isenable = true
    /**
     * Used only as a fallback: "qa" routes to postSignedCommand when the type contains none of the
     * keywords request() checks.
     */
    var requestWhere : String? = "zb"




    fun backSpecalCallBack(backSeacalHandle : BackHandle) {
        handle = true
        this.backSeacalHandle = backSeacalHandle
    }

    /**
     * A three-argument call resolves to this overload, because Kotlin prefers the candidate that
     * needs no default values, so requestWhere keeps whatever value it had before.
     */
    fun handleRequest(type : String?, obj : JSONObject?, sucessDataCallBack : DataCallBack) {
        this.type = type
        this.obj= obj
        this.sucessDataCallBack = sucessDataCallBack
        request()

    }

    fun handleRequest(type : String?, obj : JSONObject?, sucessDataCallBack : DataCallBack, requestWhere : String? = "zb") {
        this.type = type
        this.obj= obj
        this.sucessDataCallBack = sucessDataCallBack
        this.requestWhere = requestWhere
        request()

    }

    /**
     * Must run before any setter below, since the synthetic view references stay null until
     * setContentView has inflated the layout; it reads isenable, so call setSwipeLayoutEnable
     * first to start with refresh disabled.
     */
    fun init() {
        setContentView(R.layout.activity_base_list)
        this.btn_back?.setOnClickListener(this)
        swipelayout?.setColorSchemeResources(R.color.textColor)
        swipelayout?.setProgressViewOffset(false, 0, resources.getDimension(R.dimen.offheight).toInt())
        if(isenable) {
            swipelayout?.isEnabled = true
        } else {
            swipelayout?.isEnabled = false
            swipelayout?.isRefreshing = false
        }
        // 下拉默认刷新回调
        swipelayout?.setOnRefreshListener{
            // The flag is checked again here because setSwipeLayoutEnable changes only the flag,
            // not the layout's enabled state.
            if(isenable) {
                currentpage = 0
                isInit = false
                recycleview?.reset()
                request()
            }
        }
        // XRecyclerView's own pull-to-refresh is switched off, so the swipe layout is the only
        // refresh gesture.
        recycleview?.setPullRefreshEnabled(false)
        recycleview?.setRefreshing(false)
        recycleview?.setLoadingMoreProgressStyle(0)
        recycleview?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // 当前屏幕所看到的子项布局的开始位置
                    val view = recyclerView.getChildAt(0)
                    // Example: if the top row is scrolled 40px out of view, its top is -40, so
                    // swipe refresh turns off and a downward drag scrolls the list instead; at 0
                    // it turns back on.
                    val topRowVerticalPosition = layoutManager.getDecoratedTop(view)
                    //如果开始位置等于第一项的位置则说明该Item处于第一项，将标志位置置true;如果不等于第一项的位置则说明Item没有处于第一项，将标志位置置false
                    if(isenable) {
                        swipelayout?.isEnabled = topRowVerticalPosition == 0
                    }
                }
            }
        })
        loadMore(this)
        ViewUtils.setRetryListener(multiStateView, this)
    }


    override fun onBackPressed() {
        if(handle) {
            backSeacalHandle?.onBack()
        } else
            super.onBackPressed()
    }

    override fun onClick(view : View?) {
        // Rapid repeat taps are dropped before any branch runs.
        if (ClickUtils.isFastClick())
            return
        when(view?.id) {
            R.id.btn_back -> {
                if(handle) {
                    backSeacalHandle?.onBack()
                } else
                    finish()
            }
            R.id.ll_retry -> {
                // Retry restarts from the first page; isInit is untouched, so the loading view
                // appears again unless a pull refresh has already cleared it.
                currentpage = 0
                recycleview?.reset()
                request()
            }
        }
    }


    override fun onLoadMore() {
        // A first-page load is still running, so the footer is closed right away rather than left
        // spinning, and no page is skipped.
        if (loading) {
            recycleview?.loadMoreComplete()
            return
        }
        // Example: once page 0 has loaded and the user reaches the bottom, currentpage becomes 1
        // and the body is sent with "pagenum" 1.
        currentpage++
        request()
    }


    /**
     * Branches are checked in order, so a type containing both "reads" and "knowledge" goes to
     * postSignedOption; all four callbacks handle results the same way.
     */
    fun request() {
        if (loading) {
            return
        }
        if (currentpage == 0) {
            if(isInit) {
                // 显示加载中状态
                multiStateView?.setViewState(3)
            }
            loading = true;
        } else {
            loading = false
        }
        // put() replaces any earlier "pagenum", so reusing the same obj across pages is expected.
        obj?.put("pagenum", currentpage)
        if(type?.contains("reads")!!) {
            ServerApi.postSignedOption(type, this, obj?.toString(), object : ResponseCallback {
                override fun onSuccess(data: String?) {
                    // The first page clears the loading flag and shows the content state before
                    // parsing, so a later error state below overrides it; other pages only close
                    // the load-more footer.
                    if (currentpage == 0) {
                        multiStateView?.setViewState(0)
                        swipelayout?.isRefreshing = false
                        loading = false;
                    } else {
                        recycleview?.loadMoreComplete()
                    }
                    if (!StringUtils.isEmptyOrNull(data)) {
                        // A body that is not valid JSON shows the error state, as a failed status
                        // does.
                        val d = try {
                            JSONObject(data!!)
                        } catch (e: JSONException) {
                            multiStateView?.setViewState(1)
                            return
                        }
                        // The status must be the string "0": d["status"] returns the stored
                        // object, so a body of {"status":"0"} reaches the callback while
                        // {"status":0}, an Integer, takes the error branch.
                        if (d.has("status") && "0" == d["status"]) {
                            // Any JSONException thrown by the subclass callback is not caught here
                            // and leaves onSuccess.
                            sucessDataCallBack?.onSuccess(data, currentpage)
                        } else {
                            d.run {
                                if (has("msg")) {
                                    ToastUtils.show(get("msg").toString())
                                }
                                multiStateView?.setViewState(1)
                            }
                        }
                    } else {
                        // An empty body only shows a toast; on page 0 the view stays in the
                        // content state set above.
                        ToastUtils.show("数据返回为空哦~")
                    }
                }

                override fun onFailure(data: String?) {
                    if (currentpage == 0) {
                        loading = false;
                        multiStateView.setViewState(0)
                        swipelayout.isRefreshing = false
                    } else {
                        recycleview?.loadMoreComplete()
                    }
                    // Every failure ends in the error state (1), whose retry view is wired to
                    // onClick in init().
                    multiStateView?.setViewState(1)
                }
            })
        } else if(type?.contains("knowledge")!! || type?.contains("circle")!! || type?.contains("coursenew")!!) {
            // Same result handling as the "reads" branch; only the ServerApi method differs.
            ServerApi.postSignedData(type, this, obj?.toString(), object : ResponseCallback {
                override fun onSuccess(data: String?) {
                    if (currentpage == 0) {
                        multiStateView?.setViewState(0)
                        swipelayout?.isRefreshing = false
                        loading = false;
                    } else {
                        recycleview?.loadMoreComplete()
                    }
                    if (!StringUtils.isEmptyOrNull(data)) {
                        val d = try {
                            JSONObject(data!!)
                        } catch (e: JSONException) {
                            multiStateView?.setViewState(1)
                            return
                        }
                        if (d.has("status") && "0" == d["status"]) {
                            sucessDataCallBack?.onSuccess(data, currentpage)
                        } else {
                            d.run {
                                if (has("msg")) {
                                    ToastUtils.show(get("msg").toString())
                                }
                                multiStateView?.setViewState(1)
                            }
                        }
                    } else {
                        ToastUtils.show("数据返回为空哦~")
                    }
                }

                override fun onFailure(data: String?) {
                    if (currentpage == 0) {
                        loading = false;
                        multiStateView.setViewState(0)
                        swipelayout.isRefreshing = false
                    } else {
                        recycleview?.loadMoreComplete()
                    }
                   multiStateView?.setViewState(1)
                }
            })
        } else if("qa" == requestWhere) {
            // Reached only when the type matches none of the keywords and requestWhere is "qa".
            ServerApi.postSignedCommand(type, this, obj?.toString(), object : ResponseCallback {
                override fun onSuccess(data: String?) {
                    if (currentpage == 0) {
                        multiStateView?.setViewState(0)
                        swipelayout?.isRefreshing = false
                        loading = false;
                    } else {
                        recycleview?.loadMoreComplete()
                    }
                    if (!StringUtils.isEmptyOrNull(data)) {
                        val d = try {
                            JSONObject(data!!)
                        } catch (e: JSONException) {
                            multiStateView?.setViewState(1)
                            return
                        }
                        if (d.has("status") && "0" == d["status"]) {
                            sucessDataCallBack?.onSuccess(data, currentpage)
                        } else {
                            d.run {
                                if (has("msg")) {
                                    ToastUtils.show(get("msg").toString())
                                }
                                multiStateView?.setViewState(1)
                            }
                        }
                    } else {
                        ToastUtils.show("数据返回为空哦~")
                    }
                }

                override fun onFailure(data: String?) {
                    if (currentpage == 0) {
                        loading = false;
                        multiStateView.setViewState(0)
                        swipelayout.isRefreshing = false
                    } else {
                        recycleview?.loadMoreComplete()
                    }
                    multiStateView?.setViewState(1)
                }
            })
        } else {
            // Default route for every other type.
            ServerApi.postSignedAction(type, this, obj?.toString(), object : ResponseCallback {
                override fun onSuccess(data: String?) {
                    if (currentpage == 0) {
                        multiStateView?.setViewState(0)
                        swipelayout?.isRefreshing = false
                        loading = false;
                    } else {
                        recycleview?.loadMoreComplete()
                    }
                    if (!StringUtils.isEmptyOrNull(data)) {
                        val d = try {
                            JSONObject(data!!)
                        } catch (e: JSONException) {
                            multiStateView?.setViewState(1)
                            return
                        }
                        if (d.has("status") && "0" == d["status"]) {
                            sucessDataCallBack?.onSuccess(data, currentpage)
                        } else {
                            d.run {
                                if (has("msg")) {
                                    ToastUtils.show(get("msg").toString())
                                }
                                multiStateView?.setViewState(1)
                            }
                        }
                    } else {
                        ToastUtils.show("数据返回为空哦~")
                    }
                }

                override fun onFailure(data: String?) {
                    if (currentpage == 0) {
                        loading = false;
                        multiStateView.setViewState(0)
                        swipelayout.isRefreshing = false
                    } else {
                        recycleview?.loadMoreComplete()
                    }
                    multiStateView?.setViewState(1)
                }
            })
        }
    }




    fun loadMore(listener : XRecyclerView.LoadingListener) {
        recycleview?.setLoadingListener(listener)
    }

    /*
设置LayoutManager
 */
    fun setLayoutManager(manager : RecyclerView.LayoutManager = LinearLayoutManager(this)) {
        // The default is a vertical LinearLayoutManager; the scroll listener in init() toggles the
        // swipe layout only for LinearLayoutManager and its subclasses.
        recycleview?.layoutManager = manager
    }


    /*
    设置标题
     */
    fun setItTitle(title : String) {
        title_tv?.text = title
    }

    /*
    是否显示标题
     */
    fun setItTitleVisible(visibility: Int) {
        title_tv?.visibility = visibility
    }

    /*
    设置头部标题的layoutparams属性
     */
    fun setTitleLayoutparam(params : RelativeLayout.LayoutParams?) {
        title_tv?.layoutParams = params
    }

    /*
   获取头部标题的宽度
    */
    fun getTitleWidth() : Int?{
        // measuredWidth stays 0 until the title has gone through a layout pass; the result is null
        // if the view is absent.
        return title_tv?.measuredWidth
    }

    fun setTitleWidth(width : Int?) {
        // width must be non-null because of !!; the title then stays on one line and is cut with
        // an ellipsis at the end.
        title_tv?.maxWidth = width!!
        title_tv?.maxLines = 1
        title_tv?.ellipsize = TextUtils.TruncateAt.END
    }


    /*
数据异常时，设置显示图片
 */
    fun setNullImage(img : Int) {
        null_img?.setImageResource(img)
    }

    /*
数据异常时，显示的提示文字
 */
    fun setNullText(empty_tv : String) {
        null_tv?.text = empty_tv
    }

    /*
网络请求回调，仅仅在sucessDataCallBack中处理下拉刷新回调和上拉加载回调，其他业务不在sucessDataCallBack处理
 */
    public fun interface DataCallBack {
        /**
         * The page argument lets the subclass replace its data when it is 0 and append otherwise;
         * being a fun interface, it can be passed as a lambda.
         */
        @Throws(JSONException::class)
        fun onSuccess(data : String?, page: Int)
    }

    /*
Activity后退的特殊处理
当特殊处理时需要调用backSpecalCallBack进行Activity重写onBackPressed方法的监听
 */
    public interface BackHandle {
        /**
         * Called instead of finish() or the default back handling once backSpecalCallBack has been
         * registered.
         */
        fun onBack()
    }


    /*
   设置当前页
    */
    fun setCurrentPage(page : Int) {
        // The next request() sends this value as "pagenum", and onLoadMore counts up from it.
        currentpage = page
    }

    fun setIsInit(u : Boolean) {
        // Set to false before the first request to skip the full-screen loading state.
        isInit = u
    }

    fun setSwipeLayoutEnable(v : Boolean) {
        // Only the flag changes; the swipe layout's enabled state follows on the next init() or
        // scroll-state change.
        isenable = v
    }

}
