/*
 * Searches the logged-in user's courses by keyword and pages the results into a list. Without a
 * user id, the screen hands off to a login transition screen and closes. Several triggers set
 * pageNum and then call requestData: each text change, pull-to-refresh, load-more, the wiper
 * button, payment events and Boolean bus events. requestData sends the keyword and page to the
 * server. Page 0 replaces the adapter contents, and later pages append to them. pageNum is shared
 * state that the asynchronous callbacks read again when the response arrives, to choose which
 * loading indicator to stop and whether to replace or append.
 */
package com.dalronia.carrytreasure.activity.version7

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.adapter.version7.CourseBuyChildAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version7.CourseBuyInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.PaySuccessEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class OrderSearchActivity : BaseActivity(), View.OnClickListener {
    /**
     * Zero-based page index sent as "pagenum". Because the callbacks read it only when the
     * response arrives, changing it while a request is in flight changes how that response is
     * applied.
     */
    var pageNum: Int = 0
    var courseAdapter: CourseBuyChildAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ordersearch)
        // A logged-out user is sent to TransitionActivity with toNext "orderSearch", and this
        // screen finishes, so none of the setup below runs.
        if (StringUtils.isEmptyOrNull(userid)) {
            val loginData = LoginData()
            loginData.toNext = "orderSearch"
            startActivity<TransitionActivity>("loginData" to loginData)
            this.finish()
            return
        }
        EventBus.getDefault().register(this)
        val e = findViewById<RelativeLayout?>(R.id.btn_back)
        e?.setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_wiper)?.setOnClickListener(this)
        // The search key only hides the keyboard, because onTextChanged already issues a request
        // on every edit.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    KeyboardUtils.hideKeyboard(this@OrderSearchActivity)
                    true
                }
                else -> false
            }
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Uses the trimmed length, so text made only of spaces counts as empty: it hides
                // the wiper and clears the list.
                val length = p0?.toString()?.trim()?.length
                if (length!! > 0) {
                    findViewById<ImageView>(R.id.btn_wiper).visibility = View.VISIBLE
                    // A changed keyword restarts at page 0, so its results replace the old ones.
                    pageNum = 0
                    findViewById<XRecyclerView>(R.id.recycleview)?.reset()
                } else {
                    // Unlike the non-empty branch, this one also clears the adapter, so an emptied
                    // field leaves no stale results on screen.
                    findViewById<ImageView>(R.id.btn_wiper).visibility = View.GONE
                    pageNum = 0
                    findViewById<XRecyclerView>(R.id.recycleview)?.reset()
                    courseAdapter?.clear()
                }
                // Every edit requests page 0. For example, typing "ab" then "abc" sends two page-0
                // requests, and requestData itself returns early when the field is empty.
                requestData()
            }
        })
        findViewById<EditText>(R.id.et_search)?.requestFocus()
        val mSwipeLayout = findViewById<MySwipeRefreshLayout?>(R.id.swipelayout)
        mSwipeLayout?.setColorSchemeResources(R.color.textColor)
        // Pull-to-refresh is handled by the outer swipe layout, not by the recycler.
        mSwipeLayout?.setOnRefreshListener {
            handleRefresh()
        }
        // The recycler's own pull refresh is turned off, so it only drives load-more through the
        // listener below.
        findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
        findViewById<XRecyclerView>(R.id.recycleview)?.setRefreshing(false)
        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreProgressStyle(0)
        // 隐藏键盘
        findViewById<XRecyclerView>(R.id.recycleview)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // The swipe layout is enabled only while the first attached child's decorated
                    // top is 0, which keeps pull-to-refresh from firing mid-list.
                    val firstChild = recyclerView.getChildAt(0)
                    val firstChildTop = layoutManager.getDecoratedTop(firstChild)
                    findViewById<MySwipeRefreshLayout>(R.id.swipelayout).isEnabled = firstChildTop == 0
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboard(this@OrderSearchActivity)
                }
            }
        })
        // Reaching the end of the list asks for the next page.
        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingListener {
            loadNextPage()
        }
        findViewById<XRecyclerView>(R.id.recycleview)?.layoutManager = LinearLayoutManager(this)
        // Items are not clickable here, since the listener does nothing. Stable ids let
        // RecyclerView match item views across setData and appendData.
        courseAdapter = CourseBuyChildAdapter(this, NoOpItemClickListener())
        courseAdapter?.setHasStableIds(true)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = courseAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 登录或退出后刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(event: LocalRefreshEvent) {
        // Only "loginorout" is acted on. After a logout the empty page is shown; after a login the
        // view goes to state 3, the same state retryLoad sets, and the data is reloaded.
        when (event.which) {
            "loginorout" -> {
                if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                    showEmptyState()
                } else {
                    findViewById<MultiStateView?>(R.id.multiStateView)?.setViewState(3)
                    requestData()
                }
            }
            else -> {
            }
        }
    }

    /**
     * 支付结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent) {
        // Payment events of type "goods" are skipped. Any other payment event is handled and
        // reloads the list from page 0.
        if ("goods" == event.getType())
            return

        event.handle()
        findViewById<XRecyclerView>(R.id.recycleview)?.reset()
        pageNum = 0
        requestData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateGroup(success: Boolean?) {
        // Every Boolean posted on the bus arrives here. Only true reloads from page 0, while false
        // and null are ignored.
        if (success == true) {
            findViewById<XRecyclerView>(R.id.recycleview)?.reset()
            pageNum = 0
            requestData()
        }
    }

    override fun onClick(p0: View?) {
        // A click arriving too soon after the previous one is dropped.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (p0?.id) {
            R.id.btn_back -> {
                KeyboardUtils.hideKeyboard(this)
                // finish runs 300 ms later through the handler, after the keyboard hide has been
                // requested.
                handler.postDelayed({
                    closeActivity()
                }, 300)
            }
            R.id.btn_wiper -> {
                // Setting empty text also fires the TextWatcher, which resets the page, clears the
                // list and calls requestData. The lines below repeat the reset.
                findViewById<EditText>(R.id.et_search).setText("")
                KeyboardUtils.showKeyboard(findViewById<EditText>(R.id.et_search))
                pageNum = 0
                findViewById<XRecyclerView>(R.id.recycleview)?.reset()
                courseAdapter?.clear()
            }
        }
    }

    private fun closeActivity() {
        finish()
    }

    private fun loadNextPage() {
        // The page advances before the request, and nothing here rolls it back. After page 0, the
        // first load-more asks for page 1.
        pageNum++
        requestData()
    }

    private fun retryLoad(view: View?) {
        // The view argument is unused. The retry re-requests the current pageNum, not page 0.
        findViewById<MultiStateView?>(R.id.multiStateView)?.setViewState(3)
        requestData()
    }

    private fun handleRefresh() {
        // With an empty keyword or no user id, the refresh only stops the spinner. Otherwise it
        // reloads from page 0.
        if (StringUtils.isEmptyOrNull(findViewById<EditText>(R.id.et_search).text.toString())) {
            findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
            return
        }
        if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
            findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
            return
        }
        pageNum = 0
        findViewById<XRecyclerView>(R.id.recycleview)?.reset()
        requestData()
    }

    /**
     * 获取课程信息
     */
    fun requestData() {
        // An empty keyword clears the list without sending a request.
        if (StringUtils.isEmptyOrNull(findViewById<EditText>(R.id.et_search).text.toString())) {
            courseAdapter?.clear()
            return
        }
        val jsonParam = JSONObject()
        // The keyword is sent as typed, untrimmed, and the page number comes from pageNum at the
        // time of the call.
        jsonParam.put("userid", AppCacheStore.getUserId())
        jsonParam.put("type", "4")
        jsonParam.put("keyword", findViewById<EditText>(R.id.et_search).text.toString())
        jsonParam.put("pagenum", pageNum)
        ServerApi.request("coursenew-01",
                this,
                jsonParam.toString(),
                object : ResponseCallback {
                    override fun onSuccess(result: String?) {
                        // Every response first switches the view to state 0. It then stops the
                        // indicator that matches pageNum: the swipe spinner for page 0, or the
                        // load-more footer for later pages.
                        findViewById<MultiStateView?>(R.id.multiStateView)?.setViewState(0)
                        if (pageNum == 0) {
                            findViewById<MySwipeRefreshLayout?>(R.id.swipelayout)?.isRefreshing = false
                        } else {
                            findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                        }
                        // An empty body is treated like a failure and shows the error page with
                        // retry.
                        if (StringUtils.isEmptyOrNull(result)) {
                            setErrorPage()
                        } else {
                            val gson = JsonParser.parse(result, CourseBuyInfo::class.java)
                            // Only status "0" counts as success. Any other status, or a body that
                            // does not parse, shows the server's msg if there is one and then the
                            // error page.
                            if (gson != null && "0" == gson.status) {
                                val items = gson.courselist
                                // An empty first page shows the "no orders found" page. An empty
                                // later page marks the list as having no more items, which stops
                                // further load-more calls.
                                if (items == null || items.size == 0) {
                                    if (pageNum == 0) {
                                        showEmptyState()
                                    } else {
                                        findViewById<XRecyclerView>(R.id.recycleview)?.setNoMore(true)
                                    }
                                } else {
                                    // Page 0 replaces the list and later pages append to it, so
                                    // results from an old keyword are dropped when a new search
                                    // starts.
                                    if (pageNum == 0) {
                                        courseAdapter?.setData(items)
                                    } else {
                                        courseAdapter?.appendData(items)
                                    }
                                }
                            } else {
                                gson?.msg?.let { ToastUtils.show(it) }
                                setErrorPage()
                            }
                        }
                    }

                    override fun onFailure(error: String?) {
                        // A failed request stops the same indicator as a successful one would,
                        // then shows the error page.
                        if (pageNum == 0) {
                            findViewById<MySwipeRefreshLayout?>(R.id.swipelayout)?.isRefreshing = false
                        } else {
                            findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                        }
                        setErrorPage()
                    }
                })
    }

    fun showEmptyState() {
        // Shows the empty page with grey text and the empty-order icon.
        ViewUtils.showEmptyPage(findViewById(R.id.multiStateView), "未找到相关订单...", Color.parseColor("#888888"), R.mipmap.icon_order_empty)

    }

    fun setErrorPage() {
        // The error page's retry action calls retryLoad with the tapped view.
        ViewUtils.showErrorPage(findViewById(R.id.multiStateView)) {
            retryLoad(it)
        }
    }
}
