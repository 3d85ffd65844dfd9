/*
 * Shows a paged list of visitors in a fragment, with a header chosen by the "type" argument. When
 * type is "1" the header is a card with a title, picture and interaction count; any other type
 * gets four share and get statistics. initView3 builds the header, list, refresh and load-more
 * wiring, and lazyLoad then fetches the first page. The shared pageNum is reset to 0 by refresh
 * and advanced by load-more, and requestVisitorData reads it to choose between replacing and
 * appending rows. It also decides whether the header is filled and how an empty page is shown.
 */
package com.dalronia.carrytreasure.fragment.version8

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.CardCenterActivity
import com.dalronia.carrytreasure.adapter.version8.VisitorListAdapter
import com.dalronia.carrytreasure.bean.version5.Tool03Info
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.ClickUtils
import unnamed.HttpHelper
import unnamed.ImageLoadUtil
import unnamed.JsonUtil
import unnamed.MultiStateUtil
import unnamed.RequestCallback
import unnamed.StringUtil
import unnamed.ToastUtil

/**
 * Every view access goes through rootView with safe calls, so before initView3 runs, UI updates in
 * callbacks are silently skipped.
 */
class VisitorFragment : LazyFragment() {
    private var rootView: View? = null
    /**
     * Zero means the first page. It is sent as "pagenum" and decides replace versus append,
     * whether the header is updated, and empty versus no-more handling.
     */
    private var pageNum = 0
    private var visitorAdapter: VisitorListAdapter? = null
    /**
     * The card header fields (image, title, interaction text) are set only when type is "1", and
     * the four statistics fields only otherwise, so the unused set stays null.
     */
    private var headerImage: ImageView? =null
    private var headerTitleText: TextView? = null
    private var interactText: TextView? = null
    private var todayShareText: TextView? = null
    private var todayGetText: TextView? = null
    private var allShareText: TextView? = null
    private var allGetText: TextView? = null
    /**
     * Overwritten in initView3 from the arguments, so it becomes null if no "type" argument was
     * given.
     */
    private var type: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_zhibo
    }

    /**
     * Issues the first request with the current pageNum. It depends on initView3 having already
     * stored type and the adapter.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        requestVisitorData()
    }


    /**
     * Views are looked up again by id on each use rather than cached, apart from the header text
     * and image views.
     */
    override fun initView3(view: View?) {
        super.initView3(view)
        rootView = view
        type = arguments?.getString("type")
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.layoutManager =
            LinearLayoutManager(activity)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(Color.parseColor("#ffffff"))
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreProgressStyle(0)
        // The list's own pull-to-refresh is turned off. Refreshing comes only from the surrounding
        // MySwipeRefreshLayout, whose listener resets to page 0.
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setRefreshing(false)
        if("1" == type){
            val headerview1 = LayoutInflater.from(activity).inflate(R.layout.header_myvisitor_detail, null)
            headerview1.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            headerImage = headerview1.findViewById(R.id.img_content)
            headerTitleText = headerview1.findViewById(R.id.name)
            interactText = headerview1.findViewById(R.id.tv_time)
            // This header's fixed label replaces whatever the layout defines for that view.
            headerview1.findViewById<TextView>(R.id.time).text = "我的名片"
            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(headerview1)
            headerview1.setOnClickListener {
                // Repeated quick taps are dropped so the card screen is not opened twice.
                if (ClickUtils.isFastClick()) {
                    return@setOnClickListener
                }
                activity?.startActivity<CardCenterActivity>()
            }
        }else{
            val headerview = LayoutInflater.from(activity).inflate(R.layout.header_myvisitor_detail_info, null)
            headerview.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            todayShareText = headerview.findViewById(R.id.tv_todayshare)
            todayGetText = headerview.findViewById(R.id.tv_todayget)
            allShareText = headerview.findViewById(R.id.tv_allshare)
            allGetText = headerview.findViewById(R.id.tv_allget)
            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(headerview)
        }
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setOnRefreshListener { refreshData() }
        // Load-more is handled by the XRecyclerView, while refresh is handled by the swipe layout.
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingListener { loadMoreData() }

        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Each time scrolling changes state, the swipe layout is enabled only if the first
            // attached child sits flush at the top. This stops a downward swipe mid-list from
            // triggering a refresh.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val topView = recyclerView.getChildAt(0)
                    // pull-to-refresh is only allowed while the list is scrolled to the top
                    if (layoutManager.getDecoratedTop(topView) == 0) {
                        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)
                            ?.setEnabled(true)
                    } else {
                        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)
                            ?.setEnabled(false)
                    }
                }
            }
        })
        visitorAdapter = VisitorListAdapter(requireActivity())
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setAdapter(visitorAdapter)
        // State 3 is the same state set before each retry request below.
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
    }

    /**
     * Sends "type" and "pagenum" to the "tool-13" endpoint. The callback always resets the view
     * state to 0 and stops the refresh spinner. For later pages it also ends the load-more
     * indicator, and only then handles the body.
     */
    fun requestVisitorData(){
        val param = JsonUtil.baseParams()
        param.put("type",type)
        param.put("pagenum",pageNum)
        HttpHelper.request("tool-13", activity, param.toString(), object : RequestCallback{
            override fun onSuccess(result: String?) {
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                if (pageNum != 0) {
                    rootView?.findViewById<XRecyclerView>(R.id.recycleview)
                        ?.loadMoreComplete()
                }
                // An empty body counts as an error. Its retry repeats the request with the same
                // pageNum.
                if(StringUtil.isEmpty(result)){
                    MultiStateUtil.showError(rootView?.findViewById<MultiStateView>(R.id.multiStateView)) {
                        rootView?.findViewById<MultiStateView>(R.id.multiStateView)
                            ?.setViewState(3)
                        requestVisitorData()
                    }
                    return
                }
                val visitorbean: Tool03Info? = JsonUtil.parse<Tool03Info>(result, Tool03Info::class.java)
                if(visitorbean !=null && visitorbean.isSuccess()){
                    // Header data is refreshed only from the first page, so loading more never
                    // overwrites the header.
                    if(pageNum ==0){
                    if("1" == type){
                        val arrayList = visitorbean.visitorlist
                        if (arrayList != null && arrayList.isNotEmpty()) {
                            val visitor = arrayList[0]
                            headerTitleText?.text = visitor.title
                            ImageLoadUtil.load(visitor.picture, R.color.background, headerImage)
                            // With personnum "12" this builds "共12人互动". The span runs from 1 to 3,
                            // colouring exactly the digits after the first character.
                            val sum = "共" + visitor.personnum + "人互动"
                            val interactCount =
                                SpannableStringBuilder(sum)
                            visitor.personnum?.let {
                                interactCount.setSpan(
                                    ForegroundColorSpan(Color.parseColor("#ed5514")),
                                    1,
                                    it.length + 1,
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                                )
                            }
                            interactText?.text = interactCount
                        }else{
                            // With no entries in visitorlist the header falls back to fixed text
                            // with a zero count. The picture is left untouched.
                            headerTitleText?.text = "名片"
                            interactText?.text = "共0人互动"
                        }
                    }else{
                        todayShareText?.text = visitorbean.todayShare
                        todayGetText?.text = visitorbean.todayGet
                        allShareText?.text = visitorbean.allShare
                        allGetText?.text = visitorbean.allGet
                    }
                    }
                    // The rows come from visitlist, which is a different field from the
                    // visitorlist used for the header.
                    val visitors =visitorbean.visitlist
                    if (visitors != null && visitors.isNotEmpty()) {
                        if(pageNum ==0){
                            // Page 0 replaces the adapter contents, and later pages append, so the
                            // order of requests matters.
                            visitorAdapter?.setData(visitors.toMutableList())
                        }else{
                            visitorAdapter?.appendVisitors(visitors)
                        }
                    }else {
                        // An empty first page shows the empty state. An empty later page only
                        // marks the list as having no more data.
                        if (pageNum == 0) {
                            MultiStateUtil.showEmpty(rootView?.findViewById<MultiStateView>(R.id.multiStateView), "暂无内容~", Color.parseColor("#7d74d4"), R.drawable.user_shouru_kong)
                        } else {
                            rootView?.findViewById<XRecyclerView>(R.id.recycleview)
                                ?.setNoMore()
                        }
                    }
                }else{
                    // When the response is unsuccessful or unparsable, the server message is
                    // toasted if one is present, and the error state offers a retry.
                    if(visitorbean != null && visitorbean.getMsg() !=null){
                        ToastUtil.showToast(visitorbean.getMsg()!!)
                    }
                    MultiStateUtil.showError(rootView?.findViewById<MultiStateView>(R.id.multiStateView)) { onRetryAfterError() }
                }
            }

            override fun onFailure(result: String?) {
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                // Ends the load-more indicator on failure so the list can trigger loading again.
                if (pageNum != 0) {
                    rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                }
                MultiStateUtil.showError(rootView?.findViewById<MultiStateView>(R.id.multiStateView)) { onRetryAfterFailure() }
            }

        })
    }

    /**
     * Resets to the first page before requesting, so the response replaces the list and refreshes
     * the header.
     */
    private fun refreshData() {
        pageNum = 0
        // Ends any XRecyclerView refresh indicator immediately. The spinner the user sees belongs
        // to the swipe layout and is cleared in the callback.
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.refreshComplete()
        requestVisitorData()
    }

    private fun loadMoreData() {
        // pageNum is advanced before the request, and the callbacks read this new value.
        pageNum += 1
        requestVisitorData()
    }

    /**
     * Retry after an unsuccessful response re-requests the current page after switching the view
     * state back to 3.
     */
    private fun onRetryAfterError() {
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
        requestVisitorData()
    }

    /**
     * Retry after a transport failure does the same thing as onRetryAfterError, repeating the
     * current pageNum.
     */
    private fun onRetryAfterFailure() {
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
        requestVisitorData()
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
