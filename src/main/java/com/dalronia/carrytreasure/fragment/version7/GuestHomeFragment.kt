/*
 * Shows a two-column staggered list of short videos, fetched page by page through a signed server
 * call whose endpoint depends on the "from" argument; in "otherperson" mode it also adds a header
 * that shows counts. initView3 reads the arguments and builds the list and adapter, lazyLoad
 * starts the first loadData, and reaching the list end runs loadNextPage. Login/logout events and
 * setSortType reset pageNum to 0 and reload. pageNum and requestSeq are shared by every path:
 * pageNum decides whether results replace or extend the list, and requestSeq lets only the newest
 * request's callback change the screen.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity
import com.dalronia.carrytreasure.adapter.version7.ShortVideoListAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.version7.ShortVideo
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.JsonParser
import unnamed.OnItemClickListener
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.AppCacheStore
import unnamed.ToastUtils

class GuestHomeFragment : LazyFragment() {

    private var rootView: View? = null
    /**
     * Zero-based page index sent as "pageNum"; 0 means the response replaces the list, and any
     * higher value means it is appended.
     */
    private var pageNum = 0
    private var classId: String? = ""
    private var from: String? = ""
    private var personId: String? = ""
    private var adapter: ShortVideoListAdapter? = null
    private var headerView: View? = null
    private var shortVideoNumView: TextView? = null
    private var renqiView: TextView? = null
    private var sortType: String? = ""
    /**
     * Raised by each loadData call and captured by its callback. For example, if a page-2 request
     * took seq 3 and setSortType then starts seq 4, the late page-2 callback sees 3 != 4 and does
     * nothing.
     */
    private var requestSeq = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_courselist
    }

    override fun lazyLoad() {
        super.lazyLoad()
        loadData()
    }

    override fun initView3(view: View?) {
        super.initView3(view)
        rootView = view
        if (arguments != null) {
            classId = arguments?.getString("id")
            from = arguments?.getString("from")
            personId = arguments?.getString("personid")
            sortType = arguments?.getString("sorttype")
        }
        // The check keeps a repeated initView3 from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        // The cast requires the list's parent to be a RelativeLayout; the params object is changed
        // in place, so the new margins take effect at the next layout.
        val params = rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.layoutParams as RelativeLayout.LayoutParams
        params.leftMargin = DensityUtil.dip2px(activity, 13f)
        params.rightMargin = DensityUtil.dip2px(activity, 4.0f)

        // Pull-to-refresh is switched off, so new data arrives only through load-more, the event
        // handler, retry or setSortType.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setRefreshing(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.refreshComplete()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreProgressStyle(0)
        rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.color_f5f5f5))
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingListener {
            //加载
            loadNextPage()
        }
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.itemAnimator = null
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // This holds the adapter position, not a count. In "otherperson" mode only
                // position 0 gets no top gap; otherwise positions 0 and 1, the first row of the
                // two columns, get none. Every later item, for example position 2, gets a 15dp top
                // offset.
                val itemCount = parent.getChildAdapterPosition(view)
                if ("otherperson" == from) {
                    if (itemCount > 0) {
                        outRect.top = DensityUtil.dip2px(this@GuestHomeFragment.activity, 15.0f)
                    } else {
                        outRect.top = 0
                    }
                } else {
                    if (itemCount > 1) {
                        outRect.top = DensityUtil.dip2px(this@GuestHomeFragment.activity, 15.0f)
                    } else {
                        outRect.top = 0
                    }
                }

            }
        })
        // 创建 StaggeredGridLayoutManager 并设置列数为 2
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.layoutManager = layoutManager
        adapter = ShortVideoListAdapter(activity, object : OnItemClickListener {
            override fun onItemClick(
                position: Int,
                data: Any
            ) {
                // An empty user id counts as logged out, so the tap opens TransitionActivity
                // instead of the detail screen.
                if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                    //未登录，跳转到登录页
                    activity?.startActivity<TransitionActivity>()
                    return
                }
                val list = adapter?.items
                // The detail screen receives the loaded items together with the current pageNum,
                // classId and sortType, so it starts from the same paging state as this list.
                activity?.startActivity<ShortVideoDetailActivity>(
                    "position" to position,
                    "svlist" to list,
                    "classid" to classId,
                    "pagenum" to pageNum,
                    "sort" to sortType,
                )

            }

        })
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.adapter = adapter

        if ("otherperson" == from) {
            // The header is built only in "otherperson" mode. Otherwise shortVideoNumView and
            // renqiView stay null, and updateStats changes nothing.
            headerView = LayoutInflater.from(activity).inflate(R.layout.item_zhibo_header, null)
            headerView?.findViewById<LinearLayout>(R.id.controllerLly)?.visibility = View.GONE
            shortVideoNumView = headerView?.findViewById(R.id.shortVideoNumTv)
            renqiView = headerView?.findViewById(R.id.tv_count)
            rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addHeaderView(headerView)
        }
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(refreshMessageEvent: LocalRefreshEvent) {
        // Only "loginorout" events are handled; the user id is part of every request, so the list
        // restarts at page 0.
        if ("loginorout" == refreshMessageEvent.which) {
            pageNum = 0
            rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
            loadData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView3, so no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    private fun loadNextPage() {
        // pageNum is raised before the request and is lowered again when the request fails.
        // The next scroll then asks for the same page again.
        pageNum++
        loadData()
    }

    private fun onRetryClick(v: View) {
        // Rapid repeated taps are ignored, so one tap does not start several overlapping requests.
        if (ClickUtils.isFastClick()) return
        val multistateview = rootView?.findViewById<MultiStateView>(R.id.multiStateView)
        multistateview?.setViewState(3)
        loadData()  // 复用统一的数据加载逻辑
    }
    fun loadData() {
        // Each request first hides the empty/error panel; showEmptyState or showErrorState show it
        // again when needed.
        rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.GONE
        val params = JSONObject()
        val api :String
        params.put("classid", classId)
        params.put("pageNum", pageNum)
        params.put("userid", AppCacheStore.getUserId())
        params.put("sort", sortType)
        // Every earlier in-flight request becomes stale from this point, because its captured seq
        // no longer matches.
        val seq = ++requestSeq

        // "otherperson" mode adds personid and calls guest-08; every other value of from calls
        // guest-01.
        api = if ("otherperson" == from) {
            params.put("personid", personId)
            "guest-08"
        } else {
            "guest-01"
        }
        ServerApi.postSignedData(
            api,
            activity,
            params.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    // A stale response is dropped before it touches the views or pageNum.
                    if (seq != requestSeq) return
                    rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                    // loadMoreComplete is called only for later pages, since page 0 is never
                    // loaded through load-more.
                    if (pageNum != 0) rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadMoreComplete()
                    if (StringUtils.isEmptyOrNull(result)) {
                        showErrorState()
                        return
                    }
                    val data = JsonParser.fromJson(result, ShortVideo::class.java)
                    if (data != null && "0" == data.status) {
                        // The header counts are refreshed only from the first page's response.
                        if ("otherperson" == from && pageNum == 0) {
                            updateStats(data.shortvideonum, data.renqi)
                        }
                        val list = data.shortvideolist
                        // An empty first page shows the empty panel; an empty later page tells the
                        // list there is nothing more to load.
                        if (list.isNullOrEmpty()) {
                            if (pageNum == 0) {
                                showEmptyState()
                            } else {
                                rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setNoMore()
                            }
                            return
                        }
                        // Page 0 replaces the adapter's items; later pages are appended after
                        // them.
                        if (pageNum == 0) adapter?.updateData(list, "")
                        else adapter?.addItems(list)
                    } else {
                        // A status other than "0", or a response that could not be parsed, shows
                        // the error panel and toasts the server message if one is present.
                        showErrorState()
                        data?.msg?.let { ToastUtils.show(it) }
                    }
                }

                override fun onFailure(error: String?) {
                    if (seq != requestSeq) return
                    rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                    // Only a failed load-more lowers pageNum, so the next attempt asks for the
                    // same page again; page 0 stays at 0.
                    if (pageNum != 0) {
                        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadMoreComplete()
                        pageNum--
                    }
                    showErrorState()
                }

            })
    }

    fun showEmptyState() {
        rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.null_img)?.setImageResource(R.drawable.user_shouru_kong)
        rootView?.findViewById<TextView>(R.id.null_tv)?.text = "暂无内容~"
        // Clearing the listener means a tap on the empty panel does not retry the request.
        rootView?.findViewById<RelativeLayout>(R.id.loading_page_fail)?.setOnClickListener(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshShare(refreshMessageEvent: RefreshEvent2) {
        // Share events raise the share count of the matching item; zan events set that item's like
        // state from iszan.
        if ("shortvideoshare" == refreshMessageEvent.type) {
            adapter?.incrementShareCount(refreshMessageEvent.id)
        } else if ("shortvideozan" == refreshMessageEvent.type) {
            adapter?.updateIfZan(refreshMessageEvent.id, refreshMessageEvent.iszan)
        }
    }

    fun showErrorState() {
        rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.null_img)?.setImageResource(R.drawable.search_product_failed)
        rootView?.findViewById<TextView>(R.id.null_tv)?.text = ""
        // In the error state, tapping the panel reloads through onRetryClick.
        rootView?.findViewById<RelativeLayout>(R.id.loading_page_fail)?.setOnClickListener { v ->
            onRetryClick(v)
        }
    }

    fun updateStats(shortvideonum: String?, renqi: String?) {
        shortVideoNumView?.text = "共" + shortvideonum + "个"
        // A non-empty value is shortened with formatWan before "人气" is appended; an empty or null
        // value shows "0人气".
        val txt = if (!StringUtils.isEmptyOrNull(renqi)) {
            StringUtils.formatWan(renqi) + "人气"
        } else {
            "0人气"
        }
        renqiView?.text = txt
    }

    /**
     * The list is reset and page 0 is reloaded; because loadData raises requestSeq, responses
     * still arriving for the old sort are ignored.
     */
    fun setSortType(sortType: String?) {
        this.sortType = sortType
        pageNum = 0
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
        loadData()
    }
}
