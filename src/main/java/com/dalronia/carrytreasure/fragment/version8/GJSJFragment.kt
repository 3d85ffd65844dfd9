/*
 * Shows a paged two-column grid of courses ordered by "hot", with a header row giving the total
 * course count. lazyLoad starts the first load. A swipe refresh, a login-or-logout event or a
 * payment event without a course id set pageNum back to 0, reset the list and reload it, while
 * load-more adds one to pageNum. loadCourseList and loadCourseCount send separate requests. Each
 * list callback reads the shared pageNum when the response arrives: 0 replaces the adapter rows
 * and any higher value appends. Views are found by id under rootView, which initView3 stores
 * before initViews runs.
 */
package com.dalronia.carrytreasure.fragment.version8

import android.graphics.Color
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dalronia.carrytreasure.adapter.version8.GjsjListAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import unnamed.DataCallback
import unnamed.DensityUtil
import unnamed.HttpRequest
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.PaySuccessEvent
import unnamed.StringUtils
import unnamed.showEmpty
import unnamed.showError

class GJSJFragment : LazyFragment(), View.OnClickListener {
    private var rootView: View? = null
    private var adapter: GjsjListAdapter? = null
    /**
     * Page index sent as pagenum. At 0 the response replaces the rows and the swipe spinner is
     * stopped; above 0 it appends and stops the load-more footer.
     */
    private var pageNum: Int =0
    /**
     * Header row added above the grid in initViews; only loadCourseCount writes its text.
     */
    private var courseCountView: TextView? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent){
        // Only the "loginorout" event reloads; the list restarts at page 0, but the count header
        // is not requested again.
        if ("loginorout" == localRefreshEvent.which) {
            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.reset()
            pageNum = 0
            loadCourseList()
        }
    }

    override fun initView3(view: View?) {
        super.initView3(view)
        rootView = view
        initViews()
    }

    fun initViews() {
        // The isRegistered check keeps a repeated initViews call from registering twice with
        // EventBus; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        courseCountView = TextView(requireActivity()).apply {
            setTextColor(Color.parseColor("#888888"))
        }
        courseCountView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        courseCountView?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        courseCountView?.setPadding(0, DensityUtil.dp2px(requireActivity(), 10F), 0, DensityUtil.dp2px(requireActivity(), 10F))
        // The 10dp left padding pairs with the 10dp right offset the decoration below gives every
        // item, so the left edge, the gap between columns and the right edge are each 10dp.
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setPadding(
            DensityUtil.dp2px(
                getActivity(),
                10.0f
            ), 0, 0, 0
        )
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(Color.parseColor("#F0F0F0"))
        (rootView?.findViewById<RecyclerView>(R.id.recycleview)?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        // GridLayoutManager extends LinearLayoutManager, and the cast after a first-page load
        // relies on that.
        val manager = GridLayoutManager(requireActivity(), 2)
        rootView?.findViewById<RecyclerView>(R.id.recycleview)?.layoutManager = manager
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreProgressStyle(0)
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.run {
            setColorSchemeResources(R.color.textColor)
        }
        // Pull-to-refresh is left to the MySwipeRefreshLayout listener below; the list's own pull
        // refresh stays off.
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setRefreshing(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(courseCountView)
        adapter = GjsjListAdapter(requireActivity())
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingListener {
            // pageNum is advanced before the request and rolled back on failure, so a failed
            // page is retried on the next load-more.
            pageNum++
            loadCourseList()
        }
        // pageNum is cleared before the requests go out, so the list response that comes back is
        // handled as a first page.
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setOnRefreshListener {
            pageNum = 0
            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.reset()
            loadCourseCount()
            loadCourseList()
        }
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Adapter positions up to 3 get no top gap and later ones get 13dp. For example,
                // position 3 gets 0 and position 4 gets 13dp.
                if (parent.getChildAdapterPosition(view) > 3) {
                    outRect.top = DensityUtil.dp2px(requireActivity(), 13.0f)
                } else {
                    outRect.top = 0
                }
                outRect.right = DensityUtil.dp2px(requireActivity(), 10.0f)
            }
        })
    }

    override fun onClick(view: View?) {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_zhibo
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun lazyLoad() {
        super.lazyLoad()
        // The state view is set to 3 before the first requests; the list response later sets it to
        // 0, an error state or an empty state.
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
        loadCourseCount()
        loadCourseList()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(o: PaySuccessEvent?) {
        if (o == null) return
        // Payments of type "shang" or "news" are ignored, and so is a null event.
        if ("shang" == o.type || "news" == o.type) {
            return
        }
        val courseId = o.courseId
        // Without a course id the whole list reloads from page 0. With one, only the matching row
        // is marked as purchased and the current rows and page stay as they are.
        if (StringUtils.isEmptyOrNull(courseId)) {
            pageNum = 0
            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.reset()
            loadCourseList()
        } else {
            adapter?.markPurchased(courseId)
        }
    }

    fun loadCourseList() {
        val jsonParams = JsonParser.instance.createParams()
        jsonParams.put("ordertype", "hot")
        jsonParams.put("pagenum", pageNum)
        HttpRequest.request("livenew-210", requireActivity(), jsonParams.toString(), object : DataCallback {
            override fun onSuccess(s: String?) {
                // Every success callback first sets state 0 and stops the spinner that matches
                // pageNum, even when the body is empty or not JSON. The error handling below may
                // then replace that state.
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                if (pageNum == 0) {
                    rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setRefreshing(false)
                } else {
                    rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                }
                if (StringUtils.isEmptyOrNull(s)) {
                    rootView?.findViewById<MultiStateView>(R.id.multiStateView).showError {
                        loadCourseCount()
                        loadCourseList()
                    }
                    return
                }
                // The non-null assertion holds because an empty or null body returned just above.
                // A body that is not JSON shows the error state with retry.
                val jsonObject = try {
                    JSONObject(s!!)
                } catch (e: JSONException) {
                    rootView?.findViewById<MultiStateView>(R.id.multiStateView).showError {
                        loadCourseCount()
                        loadCourseList()
                    }
                    return
                }
                // Status "0" means success. Any other status logs msg and shows the error state
                // with a retry that requests both the count and the list. A success without
                // courselist leaves the rows unchanged.
                if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                    if (jsonObject.has("courselist")) {
                        val infos = JsonParser.instance.parseList(jsonObject.getString("courselist"), ZhiBoInfo::class.java)
                        if (pageNum == 0) {
                            // A non-empty first page replaces the rows and scrolls to the top. An
                            // empty or unparsable list shows "暂无课程" and clears the adapter.
                            if (infos != null && infos.size > 0) {
                                adapter?.setData(infos)
                                (rootView?.findViewById<RecyclerView>(R.id.recycleview)?.layoutManager as LinearLayoutManager).scrollToPosition(0)
                            } else {
                                rootView?.findViewById<MultiStateView>(R.id.multiStateView).showEmpty("暂无课程", -1, -1)
                                adapter?.clear()
                            }
                        } else {
                            if (infos != null && infos.size > 0) {
                                adapter?.appendItems(infos)
                            } else {
                                // An empty later page ends load-more. pageNum stays at the
                                // advanced value, unlike the failure path, which rolls it back.
                                rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setNoMore(true)
                            }
                        }
                    }
                } else {
                    LogUtil.i(jsonObject.getString("msg"))
                    rootView?.findViewById<MultiStateView>(R.id.multiStateView).showError {
                        loadCourseCount()
                        loadCourseList()
                    }
                }
            }

            override fun onFailure(s: String?) {
                // A failed request stops the spinner for its page. A failed later page is rolled
                // back so the next load-more retries it; the empty state shows only with no rows.
                if (pageNum == 0) {
                    rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setRefreshing(false)
                    // The item count is checked so that a failed refresh keeps any rows already
                    // shown and shows the empty state only when none are loaded.
                    if ((adapter?.itemCount ?: 0) == 0) {
                        rootView?.findViewById<MultiStateView>(R.id.multiStateView).showEmpty("暂无课程", -1, -1)
                    }
                } else {
                    rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                    pageNum--
                }
            }
        })
    }

    private fun loadCourseCount() {
        val jsonParams = JsonParser.instance.createParams()
        jsonParams.put("ordertype", "hot")
        jsonParams.put("seniorprivateteaching", "Y")
        HttpRequest.request("livenew-101", requireActivity(), jsonParams.toString(), object : DataCallback {
            override fun onSuccess(data: String) {
                // An empty body leaves the header text as it was.
                if (StringUtils.isEmptyOrNull(data)) return
                val jsonObject = JSONObject(data)
                if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                    if (jsonObject.has("coursenum")) {
                        // For example, coursenum "12" shows "共12个内容". A missing coursenum, a
                        // non-zero status or a failed request shows 0 instead.
                        courseCountView?.text = "共" + jsonObject.getString("coursenum") + "个内容"
                    } else {
                        courseCountView?.text = "共0个内容"
                    }
                } else {
                    courseCountView?.text = "共0个内容"
                }
            }

            override fun onFailure(data: String) {
                courseCountView?.text = "共0个内容"
            }
        })
    }
}
