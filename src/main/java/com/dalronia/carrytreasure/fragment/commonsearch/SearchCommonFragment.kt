/*
 * Shows one category of search results, picked by the "type" argument, in a paged list with
 * pull-to-refresh and load-more. initView3 sets up the list, its margins and decorations, and
 * attaches the adapter for that type. lazyLoad then marks the fragment ready, and from then on
 * requestData posts the keyword, page index and type to the "livenew-09" action. Replies are
 * parsed into LiveNew09Info and routed by type: page 0 replaces the adapter's rows, later pages
 * append, and an empty list shows the empty state on page 0 or ends paging otherwise. EventBus
 * events bring new keywords, login changes and share, like and forward updates, all handled on the
 * main thread.
 */
package com.dalronia.carrytreasure.fragment.commonsearch

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.dalronia.carrytreasure.adapter.commonsearch.SearchDbAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchInforAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchLiveAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchProductAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchSpeechAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchStoreAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchUsersAdapter
import com.dalronia.carrytreasure.adapter.version5.FriendCircleAdapter
import com.dalronia.carrytreasure.adapter.version7.ShortVideoListAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.fragment_search_userlivenews.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.DensityUtil
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.Logger
import unnamed.OnItemClickListener
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.SearchEvent
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.VideoAutoPlayHelper
import unnamed.showErrorRetry

/**
 * type is fixed when initView3 runs, while keyword and pageNum change with each search, refresh
 * and load-more.
 */
class SearchCommonFragment : LazyFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_search_userlivenews

    private var rootView: View? = null
    /**
     * Zero-based page index sent as "pagenum". It is set back to 0 on every new search, pull
     * refresh or login reload, and goes up by one for each load-more.
     */
    private var pageNum = 0
    // true while a first-page request is pending; load-more waits for it.
    private var loading = false
    private var productAdapter: SearchProductAdapter? = null
    private var usersAdapter: SearchUsersAdapter? = null
    private var liveAdapter: SearchLiveAdapter? = null
    private var inforAdapter: SearchInforAdapter? = null
    private var friendCircleAdapter: FriendCircleAdapter? = null
    private var storeAdapter: SearchStoreAdapter? = null
    private var shortVideoAdapter: ShortVideoListAdapter? = null
    private var speechAdapter: SearchSpeechAdapter? = null
    private var dbAdapter: SearchDbAdapter? = null
    /**
     * Set only in lazyLoad, and requestData does nothing until then. A keyword that arrives
     * earlier is stored, and the first request after lazyLoad uses it.
     */
    private var initialized = false
    /**
     * Position of the last tapped moments item. refreshForwardData applies a "friendForward"
     * update to this row.
     */
    private var forwardPosition = 0

    /**
     * Used only for type "3": an adapter for a second list inside a header view, plus the header's
     * two section labels.
     */
    private var topLiveAdapter: SearchLiveAdapter? = null
    private var topRecyclerView: RecyclerView? = null
    private var jingpinView: TextView? = null
    private var replayView: TextView? = null

    /**
     * Only the users ("2") and data bank ("12") lists react to a "loginorout" event. They reload
     * from page 0 with the current keyword.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginStatus(event: LocalRefreshEvent?) {
        if ("loginorout" == event?.getWhich() && ("12" == type || "2" == type)) {
            rootView?.recycleView?.reset()
            pageNum = 0
            requestData(keyword)
        }
    }

    override fun initView3(view: View?) {
        super.initView3(view)
        this.rootView = view
        // Missing arguments leave type null. An unlisted value such as the default "0" matches no
        // branch below, so no adapter is attached and successful replies add no rows.
        type = arguments?.getString("type", "0")
        Logger.log("searchCommon", "initView = $type")
        // EventBus throws when the same subscriber registers twice, so this check guards a
        // repeated call. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        rootView?.swipelayout?.isRefreshing = false
        rootView?.swipelayout?.setColorSchemeResources(R.color.textColor)
        rootView?.recycleView?.layoutManager = LinearLayoutManager(requireActivity())
        rootView?.recycleView?.setLoadingMoreProgressStyle(0)
        rootView?.recycleView?.setPullRefreshEnabled(false)
        rootView?.recycleView?.setRefreshing(false)
        rootView?.recycleView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Every scroll state change, including the start of a drag, hides the soft
                // keyboard.
                KeyboardUtils.hideKeyboard(requireActivity())
                val layoutManager = recyclerView.layoutManager
                // For type "10" the staggered grid set below is not a LinearLayoutManager, so
                // neither the swipe toggle nor auto-play runs for that list.
                if (layoutManager is LinearLayoutManager) {
                    val childAt = recyclerView.getChildAt(0)
                    if (childAt != null) {
                        // pull-to-refresh only while the list is scrolled to its very top
                        rootView?.swipelayout?.isEnabled = layoutManager.getDecoratedTop(childAt) == 0
                    }

                    // When a moments list (type "8") stops scrolling, the first and last visible
                    // positions, for example 3 and 6, go to VideoAutoPlayHelper along with the
                    // videoView id.
                    if ("8" == type && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val firstVisibleItemPosition2 = layoutManager.findFirstVisibleItemPosition()
                        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                        VideoAutoPlayHelper.autoPlayVideo(requireActivity(), recyclerView, R.id.videoView, firstVisibleItemPosition2, lastVisibleItemPosition)
                    }
                }
            }
        })
        rootView?.recycleView?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(v: View) {}
            // A detached moments row whose player holds the URL of the current global player stops
            // playback, so a video scrolled out of view does not keep playing.
            override fun onChildViewDetachedFromWindow(v: View) {
                if ("8" == type) {
                    val jzvd = v?.findViewById<Jzvd?>(R.id.playView)
                    val jzvd2 = Jzvd.CURRENT_JZVD
                    // release the playing video unless it is in full screen (screen mode 1)
                    if (jzvd != null && jzvd2 != null && jzvd.jzDataSource?.containsTheUrl(
                            jzvd2.jzDataSource.currentUrl
                        ) == true && jzvd2.screen != 1
                    ) {
                        Jzvd.releaseAllVideos()
                    }
                }
            }
        })
        rootView?.recycleView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every type except "8" gets a 10dp gap under each item, while moments rows sit
                // flush.
                if ("8" != type) {
                    outRect.bottom = DensityUtil.dp2px(requireActivity(), 10f)
                } else {
                    outRect.bottom = 0
                }
            }
        })
        rootView?.recycleView?.setLoadingListener {
            // A load-more while a first page is still loading is ended without a request.
            if (loading) {
                rootView?.recycleView?.loadMoreComplete()
                return@setLoadingListener
            }
            // pageNum rises before the request, so the requestPage captured inside requestData
            // equals it. A search that resets pageNum in the meantime makes that reply stale.
            pageNum++
            requestData(keyword)
        }
        // A pull refresh calls reset on the list and reloads page 0 with the current keyword.
        rootView?.swipelayout?.setOnRefreshListener {
            rootView?.recycleView?.reset()
            pageNum = 0
            requestData(keyword)
        }

        // Side margins of the list: 13dp left and 4dp right for the short-video grid, none for
        // moments, and 10dp on each side otherwise.
        val layoutParams = rootView?.recycleView?.layoutParams as FrameLayout.LayoutParams
        if("10" == type){
            layoutParams.leftMargin = DensityUtil.dp2px(requireActivity(),13f)
            layoutParams.rightMargin = DensityUtil.dp2px(requireActivity(),4f)
        } else if("8" == type){
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
        } else {
            layoutParams.leftMargin = DensityUtil.dp2px(requireActivity(),10f)
            layoutParams.rightMargin = DensityUtil.dp2px(requireActivity(),10f)
        }
        // Load-more starts enabled for every type. Type "3" turns it off again, so its page index
        // stays 0 and each reply replaces both live lists.
        rootView?.recycleView?.setLoadingMoreEnabled(true)
        //商品
        if ("1" == type) {
            productAdapter = SearchProductAdapter(requireActivity())
            rootView?.recycleView?.adapter = productAdapter
        }
        //用户
        if ("2" == type) {
            usersAdapter = SearchUsersAdapter(requireActivity())
            rootView?.recycleView?.adapter = usersAdapter
        }
        //直播
        if ("3" == type) {
            liveAdapter = SearchLiveAdapter(requireActivity())
            rootView?.recycleView?.adapter = liveAdapter
            rootView?.recycleView?.setLoadingMoreEnabled(false)
            // 精品直播
            topLiveAdapter = SearchLiveAdapter(requireActivity())
            // The header is inflated without a parent, so full-width, wrap-height LinearLayout
            // params (-1, -2) are set on it before addHeaderView.
            val topView: View = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_search_live_top, null)
            topView.layoutParams = LinearLayout.LayoutParams(-1, -2)
            topRecyclerView = topView.findViewById(R.id.topRecyclerView)
            //添加item边距
            topRecyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.bottom = DensityUtil.dp2px(requireActivity(), 10f)
                }
            })
            jingpinView = topView.findViewById(R.id.tvJp)
            replayView = topView.findViewById(R.id.tvReplay)
            topRecyclerView?.layoutManager = LinearLayoutManager(requireActivity())
            topRecyclerView?.adapter = topLiveAdapter
            rootView?.recycleView?.addHeaderView(topView)
        }
        //资讯
        if ("5" == type) {
            inforAdapter = SearchInforAdapter(requireActivity())
            rootView?.recycleView?.adapter = inforAdapter
        }
        //朋友圈
        if ("8" == type) {
            // The click callback only records the position; refreshForwardData reads it later.
            friendCircleAdapter = FriendCircleAdapter(requireActivity(),object : OnItemClickListener {
                override fun onItemClick(pos: Int, data: Any) {
                    forwardPosition = pos
                }
            })
            rootView?.recycleView?.adapter = friendCircleAdapter
        }
        //短视频列表
        if ("10" == type) {
            // Type "10" replaces the linear manager with a two-column vertical staggered grid and
            // turns item animations off.
            rootView?.recycleView?.itemAnimator = null
            rootView?.recycleView?.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            shortVideoAdapter = ShortVideoListAdapter(requireActivity(),null)
            rootView?.recycleView?.adapter = shortVideoAdapter
        }
        //演讲
        if ("9" == type) {
            speechAdapter = SearchSpeechAdapter(requireActivity())
            rootView?.recycleView?.adapter = speechAdapter
        }
        //商店
        if ("7" == type) {
            storeAdapter = SearchStoreAdapter(requireActivity())
            rootView?.recycleView?.adapter = storeAdapter
        }
        //数据银行
        if ("12" == type) {
            dbAdapter = SearchDbAdapter(requireActivity())
            rootView?.recycleView?.adapter = dbAdapter
        }
        // The list starts in multi-state 3, the same state the error retry sets before it
        // re-requests. A reply that is not stale switches it to 0.
        rootView?.multiStateView?.setViewState(3)
    }


    override fun lazyLoad() {
        super.lazyLoad()
        // The flag is set before requestData, which lets this first call through. With the initial
        // empty keyword, the call still returns without a request.
        initialized = true
        Logger.log("searchCommon", "initData = $type")
        requestData(keyword)
    }

    /**
     * type is assigned once in initView3; keyword is assigned only by search.
     */
    private var type: String? = ""
    private var keyword: String? = ""
    /**
     * Builds the request from the fields at call time, so callers set pageNum, and keyword where
     * needed, before calling.
     */
    fun requestData(search: String?) {
        if (!initialized) return
        // Only a non-null empty keyword stops here. A null keyword still goes on to build and send
        // a request.
        if (search != null && search.isEmpty()) {
            return
        }
        val jsonObject = JsonParser.createRequestJson()
        jsonObject.put("search", search)
        jsonObject.put("pagenum", pageNum)
        jsonObject.put("type", type)
        // Snapshot of the page this request asks for. onSuccess compares it with the live pageNum.
        val requestPage = pageNum
        // Only first-page requests set loading. A load-more fired during one is ended at once by
        // the loading listener.
        if (pageNum == 0) loading = true
        ServerApi.postSignedAction("livenew-09", requireActivity(), jsonObject.toString(), object :
            ResponseCallback {
            override fun onSuccess(response: String?) {
                // A response for a page or keyword that is no longer current is dropped.
                if (requestPage != pageNum || search != keyword) return
                // A reply that passes the check switches to state 0 before its content is
                // examined. An empty, error or failed-status result then overrides that state.
                rootView?.multiStateView?.setViewState(0)
                // After the check, pageNum equals requestPage. Page 0 clears loading and stops the
                // refresh spinner, while later pages end the load-more footer.
                if (pageNum == 0) {
                    loading = false
                    rootView?.swipelayout?.isRefreshing = false
                } else {
                    rootView?.recycleView?.loadMoreComplete()
                }
                if (!StringUtils.isEmptyOrNull(response)) {
                    val newuserInfo = JsonParser.fromJson(response, LiveNew09Info::class.java)
                    // Status "0" routes the lists by type. Any other status shows the server's
                    // message, if there is one, and then the error view.
                    if ("0" == newuserInfo?.getStatus()) {
                        when (type) {
                            "1" -> { // 商品列表
                                val productlit = newuserInfo.newProdList
                                // Every paged type has the same shape. No rows on page 0 shows the
                                // empty state, and no rows on a later page calls setNoMore. With
                                // rows, page 0 replaces and later pages append, passing the
                                // keyword to the adapter.
                                if (productlit == null || productlit.size == 0) {
                                    if (pageNum == 0) {
                                        showEmptyState()
                                    } else {
                                        rootView?.recycleView?.setNoMore(true)
                                    }
                                } else {
                                    if (pageNum == 0) {
                                        productAdapter?.replaceProducts(productlit, search)
                                    } else {
                                        productAdapter?.appendProducts(productlit, search)
                                    }
                                }
                            }
                            "2" -> { // 用户
                                val userlist = newuserInfo.personlist
                                if (userlist == null || userlist.size == 0) {
                                    if (pageNum == 0) {
                                        showEmptyState()
                                    } else {
                                        rootView?.recycleView?.setNoMore(true)
                                    }
                                } else {
                                    if (pageNum == 0) {
                                        usersAdapter?.replaceUsers(userlist, search)
                                    } else {
                                        usersAdapter?.appendUsers(userlist, search)
                                    }
                                }
                            }
                            "3" -> {  //直播
                                // 精品直播
                                val jingpingLiveList = newuserInfo.jingpinlist
                                // The top list hides together with its label when it is empty.
                                // When it has rows it is always replaced, never appended.
                                if (jingpingLiveList == null || jingpingLiveList.size == 0) {
                                    jingpinView?.visibility = View.GONE
                                    topRecyclerView?.visibility = View.GONE
                                } else {
                                    jingpinView?.visibility = View.VISIBLE
                                    topRecyclerView?.visibility = View.VISIBLE
                                    topLiveAdapter?.replaceData(jingpingLiveList, search)
                                }
                                // 回播
                                val liveList = newuserInfo.zhibolist
                                if (liveList == null || liveList.size == 0) {
                                    replayView?.visibility = View.GONE
                                } else {
                                    replayView?.visibility = View.VISIBLE
                                }
                                // The empty state shows only when both lists are empty. Otherwise
                                // the main adapter is replaced, even with a null zhibolist when
                                // only the top list has rows.
                                if ((jingpingLiveList == null || jingpingLiveList.size == 0) && (liveList == null || liveList.size == 0)) {
                                    showEmptyState()
                                } else {
                                    liveAdapter?.replaceData(liveList, search)
                                }
                            }
                            "5" -> {  //资讯
                                val inforauthorlist = newuserInfo.inforauthorlist
                                if (inforauthorlist == null || inforauthorlist.size == 0) {
                                    if (pageNum == 0) {
                                        showEmptyState()
                                    } else {
                                        rootView?.recycleView?.setNoMore(true)
                                    }
                                } else {
                                    if (pageNum == 0) {
                                        inforAdapter?.setData(inforauthorlist, search)
                                    } else {
                                        inforAdapter?.appendItems(inforauthorlist, search)
                                    }
                                }
                            }
                            "7" -> {//商店
                                val pointsItemList = newuserInfo.pointsItemList
                                if (pointsItemList == null || pointsItemList.size == 0) {
                                    if (pageNum == 0) {
                                        showEmptyState()
                                    } else {
                                        rootView?.recycleView?.setNoMore(true)
                                    }
                                } else {
                                    if (pageNum == 0) {
                                        storeAdapter?.replaceItems(pointsItemList, search)
                                    } else {
                                        storeAdapter?.appendItems(pointsItemList, search)
                                    }
                                }
                            }
                            "8" -> {//朋友圈
                                val talkList = newuserInfo.momentsList
                                if (talkList == null || talkList.size == 0) {
                                    if (pageNum == 0) {
                                        showEmptyState()
                                    } else {
                                        rootView?.recycleView?.setNoMore(true)
                                    }
                                } else {
                                    if (pageNum == 0) {
                                        friendCircleAdapter?.replaceMaterials(talkList, search)
                                    } else {
                                        friendCircleAdapter?.appendMaterials(talkList, search)
                                    }
                                }
                            }
                            "9" -> {//演讲
                                val talkList = newuserInfo.talkList
                                if (talkList == null || talkList.size == 0) {
                                    if (pageNum == 0) {
                                        showEmptyState()
                                    } else {
                                        rootView?.recycleView?.setNoMore(true)
                                    }
                                } else {
                                    if (pageNum == 0) {
                                        speechAdapter?.replaceTalks(talkList, search)
                                    } else {
                                        speechAdapter?.appendTalks(talkList, search)
                                    }
                                }
                            }
                            "10" -> {//短视频
                                val talkList = newuserInfo.shortvideoList
                                if (talkList == null || talkList.size == 0) {
                                    if (pageNum == 0) {
                                        showEmptyState()
                                    } else {
                                        rootView?.recycleView?.setNoMore(true)
                                    }
                                } else {
                                    if (pageNum == 0) {
                                        shortVideoAdapter?.updateData(talkList, search)
                                    } else {
                                        // Later short-video pages are appended without the
                                        // keyword; only page 0 passes it to the adapter.
                                        shortVideoAdapter?.addItems(talkList)
                                    }
                                }
                            }
                            "12" -> {//数据银行
                                val dbList = newuserInfo.dataBankList
                                if (dbList == null || dbList.size == 0) {
                                    if (pageNum == 0) {
                                        showEmptyState()
                                    } else {
                                        rootView?.recycleView?.setNoMore(true)
                                    }
                                } else {
                                    if (pageNum == 0) {
                                        // The ifTopVip and ifOldVip flags reach the adapter only
                                        // with page 0. Appended pages do not pass them.
                                        dbAdapter?.replaceData(dbList, search, newuserInfo.ifTopVip, newuserInfo.ifOldVip)
                                    } else {
                                        dbAdapter?.appendItems(dbList, search)
                                    }
                                }
                            }
                        }
                    } else {
                        newuserInfo?.getMsg()?.let { ToastUtils.show(it) }
                        showErrorState()
                    }
                } else {
                    // A null or empty reply body is treated as an error.
                    showErrorState()
                }
            }

            override fun onFailure(response: String?) {
                // A failure ends the same spinner or footer that success would, based on the
                // current pageNum, then shows the error view.
                if (pageNum == 0) {
                    loading = false
                    rootView?.swipelayout?.isRefreshing = false
                } else {
                    rootView?.recycleView?.loadMoreComplete()
                }
                showErrorState()
            }
        })
    }

    /**
     * 显示空视图
     */
    private fun showEmptyState() {
        // The empty state is multi-state 2. Its layout's description text is replaced with the
        // no-results message.
        rootView?.multiStateView?.setViewState(2)
        val emptyView = rootView?.multiStateView?.getViewForState(2)
        val emptyIcon = emptyView?.findViewById<ImageView?>(R.id.emptyIconImg)
        val descView = emptyView?.findViewById<TextView?>(R.id.descTxt)
        descView?.text = "很遗憾,未找到相关内容"
    }

    /**
     * 显示错误视图
     */
    private fun showErrorState() {
        // Retry sets state 3 and re-requests with the current keyword and pageNum. A failed
        // load-more therefore asks for the same page again.
        rootView?.multiStateView.showErrorRetry {
            rootView?.multiStateView?.setViewState(3)
            requestData(keyword)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView3.
        EventBus.getDefault().unregister(this)
    }

    /**
     * A "friendForward" update goes to the moments row at forwardPosition, while short-video share
     * and like updates are matched by event id. An adapter is built only for its own type, so
     * lists of other types skip these calls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshForwardData(event: RefreshEvent2) {
        if ("friendForward" == event.which) {
            friendCircleAdapter?.updateForwardCount(forwardPosition, event.data)
        } else if ("shortvideoshare" == event.which) {
            shortVideoAdapter?.incrementShareCount(event.id)
        } else if ("shortvideozan" == event.which) {
            shortVideoAdapter?.updateIfZan(event.id, event.iszan)
        }
    }

    /**
     * A repeated keyword is ignored: sending "a" twice makes one request. A new keyword is stored
     * before requestData, so a fragment that is not yet initialized uses it in lazyLoad. pageNum 0
     * and a list reset start the new results, and any reply still pending for the old keyword is
     * dropped in onSuccess.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun search(mn: SearchEvent?) {
        if (keyword == mn?.keyword) {
            return
        }
        keyword = mn?.keyword
        pageNum = 0
        rootView?.recycleView?.reset()
        requestData(keyword)
    }
}
