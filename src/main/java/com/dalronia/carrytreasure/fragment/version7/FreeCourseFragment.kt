/*
 * Shows a lazily loaded, paged list of courses under a header that holds a course count and three
 * sort tabs. initView3 builds the header, wires the swipe refresh, load-more and scroll listeners
 * and creates the adapter. lazyLoad then sends two independent signed requests: one for the count
 * and one for the first page. pageNum and orderType are the shared state. A pull refresh or tab
 * click resets pageNum to 0 before calling loadList, while load-more increments it first, and the
 * callbacks read pageNum to choose between replacing and appending rows.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalronia.carrytreasure.adapter.version7.FreeCourseAdapter
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppSettings
import unnamed.ClickUtils
import unnamed.DataCallback
import unnamed.JsonParser
import unnamed.ServerApi
import unnamed.StringUtils

class FreeCourseFragment : LazyFragment(), View.OnClickListener {
    private var rootView: View? = null
    private var headerView: View? = null
    private var emptyLayout: LinearLayout? = null
    private var contentNumText: TextView? = null
    private var newBtn: BorderTextView? = null
    private var hotBtn: BorderTextView? = null
    private var renqiBtn: BorderTextView? = null
    /**
     * Zero-based page index sent as pagenum; 0 means the response replaces the list, any higher
     * value means it is appended.
     */
    private var pageNum: Int = 0
    private var adapter: FreeCourseAdapter? = null
    /**
     * Filled from the "classtwoid" fragment argument in initView3 and sent unchanged by both
     * requests.
     */
    private var classTwoId: String? = ""
    /**
     * Set to "new", "hot" or "renqi" by the sort tabs; starts as "hot", matching no tab click yet.
     */
    private var orderType: String? = "hot"


    override fun getLayoutId(): Int {
        return R.layout.fragment_new_zhibo
    }

    /**
     * Both requests go out at once with the current state, so the first load asks for page 0
     * sorted by "hot".
     */
    override fun lazyLoad() {
        super.lazyLoad()
        loadCount()
        loadList()
    }

    override fun initView3(view: View?) {
        super.initView3(view)
        rootView = view
        classTwoId = arguments?.getString("classtwoid")
        // Inflated without a parent, so layout params are set by hand: -1 is match_parent width,
        // -2 wrap_content height.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_livetype, null)
        headerView?.layoutParams = ViewGroup.LayoutParams(-1, -2)
        // These views live in the header, so they are looked up on headerView rather than
        // rootView.
        emptyLayout = headerView?.findViewById(R.id.recylerview_empty)
        contentNumText = headerView?.findViewById(R.id.content_num_layout)
        newBtn = headerView?.findViewById(R.id.new_sort)
        hotBtn = headerView?.findViewById(R.id.hot_sort)
        renqiBtn = headerView?.findViewById<BorderTextView>(R.id.renqi_sort)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(headerView)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLayoutManager(LinearLayoutManager(activity))
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(Color.parseColor("#ffffff"))
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreProgressStyle(0)
        // The recycler's own pull refresh is off; refreshing is driven only by the outer
        // MySwipeRefreshLayout.
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setRefreshing(false)
        newBtn?.setOnClickListener(this)
        hotBtn?.setOnClickListener(this)
        renqiBtn?.setOnClickListener(this)
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setRefreshing(false)
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            onPullRefresh()
        })
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingListener {
            onLoadMore()
        }
        rootView?.findViewById<RecyclerView>(R.id.recycleview)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val linearLayoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val firstChild = recyclerView.getChildAt(0)
                // The decorated top of the first attached child is 0 only when the list sits at
                // its very top.
                val childTop = linearLayoutManager.getDecoratedTop(firstChild)
                // pull-to-refresh is only allowed while the list is scrolled to the top
                rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setEnabled(childTop == 0)
            }
        })
        adapter = FreeCourseAdapter(requireActivity())
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setAdapter(adapter)
        // Stays in state 3 until either loadList callback switches it to 0.
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
    }

    private fun loadList() {
        val msgObject = JSONObject()
        msgObject.put("userid", AppSettings.getUserId())
        msgObject.put("classoneid", "one013")
        msgObject.put("classtwoid", classTwoId)
        msgObject.put("ordertype", orderType)
        msgObject.put("pagenum", pageNum)
        // The request carries the fixed classoneid, the argument's classtwoid, the sort and the
        // page.
        ServerApi.postSignedAction("livenew-103", activity, msgObject.toString(), object : DataCallback {
            override fun onSuccess(data: String?) {
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                // A non-zero page means a load-more is pending, so its footer indicator is
                // released; otherwise the swipe spinner is stopped.
                if (pageNum != 0) {
                    rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                } else {
                    rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setRefreshing(false)
                }
                // A null or unparseable body returns here after the indicators are released,
                // leaving the list as it was.
                val dataInfo = try { JSONObject(data ?: return) } catch (e: JSONException) { return }
                // Only status "0" with a courselist changes the list; any other response keeps the
                // current rows.
                if (dataInfo.has("status") && "0" == dataInfo.getString("status")) {
                    if (dataInfo.has("courselist")) {
                        val messageBeans = JsonParser.Companion.parseList(dataInfo.getString("courselist"), ZhiBoInfo::class.java)
                        // For page 0, a non-empty list replaces the rows and hides the empty view
                        // in the header; an empty list clears the rows and shows it.
                        if (pageNum == 0) {
                            if (messageBeans != null && messageBeans!!.size > 0) {
                                emptyLayout?.visibility = View.GONE
                                adapter?.setData(messageBeans)
                            } else {
                                adapter?.clear()
                                emptyLayout?.visibility = View.VISIBLE
                            }
                        } else if (messageBeans != null && messageBeans!!.size > 0) {
                            adapter?.appendData(messageBeans)
                        } else {
                            // An empty later page tells the recycler there is nothing more to
                            // load; pageNum stays at that page.
                            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.noMoreLoading()
                        }
                    }
                }
            }

            override fun onError(data: String?) {
                // Failure releases the indicators. pageNum is rolled back, so after a failed
                // load-more the next load-more requests the same page again.
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                if (pageNum != 0) {
                    rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                    pageNum--
                } else {
                    rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setRefreshing(false)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        // A rapid repeat tap is ignored, so it neither changes the sort nor sends a request.
        if (ClickUtils.isFastDoubleClick()) {
            return
        }
        // Each branch highlights one tab, stores its sort key and reloads from page 0. For
        // example, tapping new_sort sends ordertype "new" with pagenum 0, and the response
        // replaces the list.
        when (v?.id) {
            R.id.new_sort -> {
                unselectTab(hotBtn)
                unselectTab(renqiBtn)
                selectTab(newBtn)
                orderType = "new"
                pageNum = 0
                rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.refreshComplete()
                loadList()
            }
            R.id.hot_sort -> {
                selectTab(hotBtn)
                unselectTab(renqiBtn)
                unselectTab(newBtn)
                orderType = "hot"
                pageNum = 0
                rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.refreshComplete()
                loadList()
            }
            R.id.renqi_sort -> {
                unselectTab(hotBtn)
                selectTab(renqiBtn)
                unselectTab(newBtn)
                orderType = "renqi"
                pageNum = 0
                rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.refreshComplete()
                loadList()
            }
        }
    }

    /**
     * Fills the header with "共N堂课". It shows 0 on a non-success status, a missing coursenum or an
     * error, and leaves the text unchanged for an empty body.
     */
    private fun loadCount() {
        val msgObject = JSONObject()
        try {
            msgObject.put("userid", AppSettings.getUserId())
            msgObject.put("classoneid", "one013")
            msgObject.put("classtwoid", classTwoId)
            msgObject.put("ordertype", orderType)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ServerApi.postSignedAction("livenew-101", activity, msgObject.toString(), object : DataCallback {
            override fun onSuccess(data: String) {
                if (StringUtils.isEmpty(data)) {
                    return
                }
                try {
                    val dataInfo = JSONObject(data)
                    // Returns if the header text view is not yet there, so a response arriving
                    // before initView3 is dropped.
                    if (contentNumText == null) {
                        return
                    }
                    if (dataInfo.has("status") && "0" == dataInfo.getString("status")) {
                        if (dataInfo.has("coursenum")) {
                            contentNumText?.setText("共" + dataInfo.getString("coursenum") + "堂课")
                        } else {
                            contentNumText?.setText("共0堂课")
                        }
                    } else {
                        contentNumText?.setText("共0堂课")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // On failure the count shows 0 rather than keeping a stale value.
            override fun onError(data: String) {
                contentNumText?.setText("共0堂课")
            }
        })
    }

    /**
     * Resetting to page 0 makes the next success replace the list and stop the swipe spinner
     * instead of appending.
     */
    private fun onPullRefresh() {
        pageNum = 0
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.refreshComplete()
        loadList()
    }

    /**
     * Incrementing first makes the request ask for the next page. For example, with page 0 shown
     * it sends pagenum 1, and a failure decrements it back to 0.
     */
    private fun onLoadMore() {
        pageNum++
        loadList()
    }

    /**
     * The selected tab gets a light fill with matching stroke and text colours, the pair
     * unselectTab resets to a white fill and grey text.
     */
    private fun selectTab(tab: BorderTextView?) {
        tab?.setContentColorResource("#fff1ee")
        tab?.setStrokeColor("#f93b00")
        tab?.setTextColor(Color.parseColor("#f93b00"))
    }

    private fun unselectTab(tab: BorderTextView?) {
        tab?.setContentColorResource("#ffffff")
        tab?.setStrokeColor("#ffffff")
        tab?.setTextColor(Color.parseColor("#666666"))
    }

}
