/*
 * Shows a paged list of the current user's knowledge questions in a lazily loaded fragment, with a
 * header line that reports how many questions the user has asked. initView3 wires the views first:
 * the swipe-refresh layout, the header, row spacing and the load-more listener, and it puts the
 * multi-state view in state 3. lazyLoad then requests the question count and the first page. The
 * shared pageNum drives each list request and its callback: pull-to-refresh sets it to 0,
 * load-more raises it, and a failed load-more lowers it again. Failed or unusable responses pass
 * the multi-state view and a listener that runs onRetryClick to ViewUtils.setRetryListener.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.adapter.version5.knowledge.KnowledgeItemAdapter
import com.dalronia.carrytreasure.bean.version5.knowledge.CircleQNumInfo
import com.dalronia.carrytreasure.bean.version5.knowledge.KnowledgeInfo
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ViewUtils

class KnowlegeHomeFragment : LazyFragment() , View.OnClickListener{
    private var rootView: View? = null
    /**
     * Zero-based page index sent with every list request; 0 tells the callback to replace the rows
     * instead of appending to them.
     */
    private var pageNum = 0
    private var headNumView: TextView? = null
    private var adapter: KnowledgeItemAdapter? = null
    /**
     * Passed unchanged to the adapter when the first page arrives; nothing in this class assigns
     * it again.
     */
    private var tabType: String? = "N"

    /**
     * Both refresh indicators are stopped at once, not when the responses come back; then the
     * count and the first page are requested again.
     */
    private fun onPullRefresh() {
        pageNum = 0
        rootView?.findViewById<XRecyclerView>(R.id.list_recyclerView)?.refreshComplete()
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)?.isRefreshing = false
        loadQuestionCount()
        loadKnowledgeList()
    }

    /**
     * The page is raised before the request so the callback sees the page being loaded; for
     * example 2 becomes 3, and a failure puts it back to 2 so the next load-more asks for page 3
     * again.
     */
    private fun onLoadMore() {
        pageNum++
        loadKnowledgeList()
    }

    private fun onRetryClick(view: View?) {
        // Returns the multi-state view to the same state 3 that initView3 sets, then repeats only
        // the list request, not the count.
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
        loadKnowledgeList()
    }

    override fun lazyLoad() {
        super.lazyLoad()
        loadQuestionCount()
        loadKnowledgeList()
    }

    override fun initView3(view: View?) {
        super.initView3(view)
        rootView = view
        view?.findViewById<XRecyclerView>(R.id.list_recyclerView)?.setBackgroundColor(Color.parseColor("#eeeeee"))
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)?.setColorSchemeResources(R.color.textColor)
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)?.setOnRefreshListener { onPullRefresh() }
        val inflater = LayoutInflater.from(requireActivity())
        val headerView = inflater.inflate(R.layout.layout_knowledgehome_num_header, null)
        headerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        headNumView = headerView.findViewById<TextView>(R.id.headNum)
        rootView?.findViewById<XRecyclerView>(R.id.list_recyclerView)?.addHeaderView(headerView)
        rootView?.findViewById<RecyclerView>(R.id.list_recyclerView)?.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Adapter position 0 is the header added above, so it gets no gap; every other row
                // gets 9 dp below it.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.bottom = DensityUtil.dp2px(activity, 9f)
                }
            }
        })

        rootView?.findViewById<RecyclerView>(R.id.list_recyclerView)?.layoutManager = LinearLayoutManager(requireActivity())
        adapter = KnowledgeItemAdapter(requireActivity())
        rootView?.findViewById<XRecyclerView>(R.id.list_recyclerView)?.adapter = adapter
        // The XRecyclerView's own pull-to-refresh is turned off, so the enclosing
        // MySwipeRefreshLayout is the only refresh gesture.
        rootView?.findViewById<XRecyclerView>(R.id.list_recyclerView)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.list_recyclerView)?.setRefreshing(false)
        rootView?.findViewById<XRecyclerView>(R.id.list_recyclerView)?.setLoadingMoreProgressStyle(0)
        // Swipe-to-refresh is only enabled while the list is scrolled to the top
        rootView?.findViewById<RecyclerView>(R.id.list_recyclerView)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val linearLayoutManager = recyclerView.layoutManager
                if (linearLayoutManager is LinearLayoutManager) {
                    val childAt = recyclerView.getChildAt(0)
                    val top = linearLayoutManager.getDecoratedTop(childAt)
                    rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)?.isEnabled = (top == 0)
                }
            }
        })
        rootView?.findViewById<XRecyclerView>(R.id.list_recyclerView)?.setLoadingListener { onLoadMore() }
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
    }

    fun loadKnowledgeList() {
        val obj = JSONObject()
        // The same page value goes under both the "pageNum" and "pagenum" keys.
        obj.put("userid", AppCacheStore.getUserId())
        obj.put("pageNum", pageNum)
        obj.put("pagenum", pageNum)
        obj.put("type", "01")
        ServerApi.postSignedData("circle-05", activity, obj.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                // Only later pages finish the load-more footer; the first page comes from
                // lazyLoad, a retry or the swipe layout.
                if (pageNum != 0) {
                    rootView?.findViewById<XRecyclerView>(R.id.list_recyclerView)?.loadMoreComplete()
                }
                if (!StringUtils.isEmptyOrNull(data)) {
                    val knowledgeInfo = JsonParser.fromJson(data, KnowledgeInfo::class.java)
                    if ("0" == knowledgeInfo?.status) {
                        val asklist = knowledgeInfo?.asklist
                        if (null != asklist && asklist.isNotEmpty()) {
                            // Each row is tagged with currTab "1" before the adapter receives it.
                            for (asklistBean in asklist) {
                                asklistBean.currTab = "1"
                            }

                            // The first page replaces the adapter's contents using tabType, "3"
                            // and an empty string; later pages are appended.
                            if (pageNum == 0) {
                                adapter?.updateData(asklist, tabType, "3", "")
                            } else {
                                adapter?.appendQuestions(asklist)
                            }
                        } else {
                            // An empty first page shows state 2 and clears the adapter; an empty
                            // later page marks the end of loading and leaves pageNum raised.
                            if (pageNum == 0) {
                                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
                                adapter?.clear()
                            } else {
                                rootView?.findViewById<XRecyclerView>(R.id.list_recyclerView)?.noMoreLoading()
                            }
                        }
                    } else {
                        knowledgeInfo?.msg?.let { LogUtil.i(it) }
                        bindRetryView()
                    }
                } else {
                    bindRetryView()
                }

            }

            override fun onFailure(data: String) {
                // Only a failed load-more undoes its page increment; a failed first page keeps
                // pageNum at 0.
                if (pageNum != 0) {
                    rootView?.findViewById<XRecyclerView>(R.id.list_recyclerView)?.loadMoreComplete()
                    pageNum--
                }
                bindRetryView()
            }
        })
    }

    fun loadQuestionCount() {
        val obj = JSONObject()
        obj.put("userid", AppCacheStore.getUserId())
        obj.put("circleid", "")
        // The count request sends an empty circleid; its failure callback does nothing, so the
        // header keeps its previous text.
        ServerApi.postSignedData("circle-10", activity, obj.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                if (!StringUtils.isEmptyOrNull(data)) {
                    val countInfo = JsonParser.fromJson(data, CircleQNumInfo::class.java)
                    // The header text is built by joining the literal text before and after
                    // myasknum.
                    headNumView?.text = "共" + countInfo?.myasknum + "个问题"
                }
            }

            override fun onFailure(data: String) {
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_knowledge

    override fun onClick(view: View?) {
        // The only click handling here is recording the click through ClickUtils.
        ClickUtils.recordClick()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The retry listener reaches loadKnowledgeList through onRetryClick, so a retry reloads the
     * list with whatever page pageNum currently holds.
     */
    private fun bindRetryView() {
        ViewUtils.setRetryListener(
            rootView?.findViewById<MultiStateView>(R.id.multiStateView),
            View.OnClickListener { onRetryClick(it) }
        )
    }
}
