/*
 * Runs a keyword search for one content kind chosen by the "type" intent extra, shows paged
 * results in a single list, and, while the search box is empty, shows hot words and locally stored
 * search history. onCreate reads the extras and calls initView, which registers with EventBus,
 * opens the SQLite history table "commsearchrecord", requests hot words, loads history, and picks
 * the list adapter for the type. After that, every text change resets currentpage to 0 and calls
 * request, and each load-more raises currentpage by one before calling request. request posts the
 * "livenew-09" action, and its callback replaces or appends adapter data depending on whether the
 * page is 0. EventBus events save history and start searches through ServerApi.searchLive, pass a
 * layout manager for shared-element returns, update forward counts and reload after a login
 * change. initView must run before any request, because it creates the adapters and opens the
 * database that later calls use.
 */
package com.dalronia.carrytreasure.activity

import android.app.SharedElementCallback
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.adapter.commonsearch.SearchCommunityAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchDbAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchInforAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchLiveAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchProductAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchSpeechAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchStoreAdapter
import com.dalronia.carrytreasure.adapter.commonsearch.SearchUsersAdapter
import com.dalronia.carrytreasure.adapter.version5.FriendCircleAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW49
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info
import com.dalronia.carrytreasure.utils.MySQLiteUtils
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_commonsearchresult.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.CommonDialog
import unnamed.DensityUtil
import unnamed.EmptyStateEvent
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.OnItemClickListener
import unnamed.PageActionEvent
import unnamed.ResponseCallback
import unnamed.SearchHotAdapter
import unnamed.ServerApi
import unnamed.SharedElementEvent
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.VideoAutoPlayHelper
import unnamed.ViewUtils

/**
 * Screen for searching one content type. The string codes "1", "2", "3", "4", "5", "7", "8", "9"
 * and "12" in type select the adapter, the response list that is read, and the clearing call, so
 * the when blocks in initView, cleanData and request must stay in step.
 */
class CommonSearchResultActivity : BaseActivity(), View.OnClickListener {

    //搜索内容
    var keyword: String? = ""

    //返回搜索类型
    var type: String? = "1"

    //头像
    var protraitPath = ""

    /**
     * Rebuilt on each loadSearchHistory call. It is cleared first, then holds one EmptyStateEvent
     * per stored history row, in the reverse of the order the cursor returned them.
     */
    private val historyList = ArrayList<EmptyStateEvent>()

    /**
     * Set on search_hot_view in initView. The hot-word chips themselves are built by hand in
     * showHotWords.
     */
    private var searchHotAdapter: SearchHotAdapter? = null

    /**
     * Only the adapter matching type is created in initView. The others stay null, which is why
     * every call on them goes through ?.
     */
    var prodAdapter: SearchProductAdapter? = null
    var liveAdapter: SearchLiveAdapter? = null
    var storeAdapter: SearchStoreAdapter? = null
    var inforAdapter: SearchInforAdapter? = null
    var userAdapter: SearchUsersAdapter? = null
    var communityAdapter: SearchCommunityAdapter? = null
    var friendAdapter: FriendCircleAdapter? = null
    var speechAdapter: SearchSpeechAdapter? = null
    var dbAdapter: SearchDbAdapter? = null
    /**
     * Row index of the last clicked friend-circle item. refreshForwardData uses it when a
     * "friendForward" event arrives.
     */
    private var clickedPosition = 0
    /**
     * Non-null only between onActivityReenter and the next onMapSharedElements call, which reads
     * the "index" entry and then sets this back to null.
     */
    private var reenterBundle: Bundle? = null
    /**
     * Comes from a SharedElementEvent. The exit callback uses it only when it is a
     * GridLayoutManager.
     */
    private var sharedLayoutManager: RecyclerView.LayoutManager? = null

    /*
    直播相关
     */
    private var topLiveAdapter: SearchLiveAdapter? = null
    /**
     * Inflated only for type "3", where it lives in the list header. request shows or hides it
     * along with jpTextView.
     */
    private var topRecyclerView: RecyclerView? = null
    private var jpTextView: TextView? = null
    private var replayTextView: TextView? = null
    /**
     * Zero-based page of the last request. Page 0 replaces adapter data and drives the multi-state
     * view. Higher pages append data or end loading. onError rolls this back by one after a failed
     * load-more.
     */
    var currentpage = 0 //当前请求页数
    /**
     * Holds the latest parsed "livenew-09" response. For type "12", its ifTopVip and ifOldVip
     * values are also passed to the adapter on page 0.
     */
    var livenew09Info: LiveNew09Info? = null
    private var livenew49Info: LIVENEW49? = null

    /**
     * Created in initView, and its writable database stays open until onDestroy closes it.
     */
    private var dataHelper: MySQLiteUtils.MyDataHelper? = null
    private var database: SQLiteDatabase? = null

    /**
     * 初始化view
     */
    fun initView() {
        // Registration must be balanced by the unregister in onDestroy. Without it, the @Subscribe
        // methods below never run.
        EventBus.getDefault().register(this)
        // A retry tap in the error state reaches onClick as R.id.btnRetry, which restarts from
        // page 0.
        ViewUtils.setRetryListener(multiStateView, this)
        swipelayout?.setColorSchemeResources(R.color.textColor)
        // Pull-to-refresh is handled by swipelayout, not by the list. With a blank keyword it only
        // stops the spinner, so no empty search is sent.
        swipelayout?.setOnRefreshListener {
            if (StringUtils.isEmptyOrNull(keyword)) {
                swipelayout.setRefreshing(false)
                return@setOnRefreshListener
            }
            // Both the page counter and the list's load-more state are reset, so the response
            // counts as page 0 and replaces the data instead of appending it.
            currentpage = 0
            recycleview.reset()
            request()
        }
        swipelayout.setRefreshing(false)
        recycleview.layoutManager = LinearLayoutManager(this)
        // The list's own pull-to-refresh is switched off so it does not compete with swipelayout.
        // Only load-more stays active.
        recycleview.setPullRefreshEnabled(false)
        recycleview.setRefreshing(false)
        recycleview.setLoadingMoreProgressStyle(0)
        recycleview.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {}
            // For friend-circle results only. When a row leaves the window, all video playback is
            // released if that row's video source contains the URL that Jzvd.CURRENT_JZVD is
            // playing and that player's screen value is not 1. Otherwise playback continues.
            override fun onViewDetachedFromWindow(v: View?) {
                if ("8" == type) { //释放掉视频
                    val videoItem = v?.findViewById<Jzvd>(R.id.item_video_cover_img)
                    val jzvd1 = Jzvd.CURRENT_JZVD
                    if (videoItem == null || jzvd1 == null)
                        return
                    val cc = videoItem.dataSource
                    if (cc != null) {
                        if (cc.containsTheUrl(jzvd1.jzDataSource.currentUrl) && Jzvd.CURRENT_JZVD.screen != 1) {
                            Jzvd.releaseAllVideos()
                        }
                    }

                }
            }
        })

        recycleview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any change of scroll state closes the soft keyboard, so starting to scroll the
                // results dismisses typing.
                KeyboardUtils.hideSoftInput(this@CommonSearchResultActivity)
                val linearLayoutManager = recyclerView.layoutManager
                        ?: return
                if (linearLayoutManager is LinearLayoutManager) {
                    //判断是当前layoutManager是否为LinearLayoutManager
                    // 只有LinearLayoutManager才有查找第一个和最后一个可见view位置的方法
                    val lastTop = linearLayoutManager.getDecoratedTop(recyclerView.getChildAt(0))//获取第一个view的top
                    swipelayout?.isEnabled = lastTop == 0
                    if ("8" == type) {//自动播放视屏
                        // Autoplay is chosen only once scrolling settles. The first and last
                        // visible positions bound the rows VideoAutoPlayHelper may start.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                            val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                            VideoAutoPlayHelper.autoPlay(this@CommonSearchResultActivity, recyclerView, R.id.item_video_cover_img, firstVisibleItemPosition, lastVisibleItemPosition)
                        }
                    }
                }

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if ("8" == type) {//自动播放视屏
                    // While friend-circle results are actually moving (dy is not 0), the visible
                    // range and 0.2f are passed to VideoAutoPlayHelper.autoPlayVisible on every
                    // scroll step.
                    if (dy != 0) {
                        val layoutManager = recyclerView.layoutManager
                                ?: return
                        val linearLayoutManager = layoutManager as? LinearLayoutManager
                        val firstVisibleItemPosition = linearLayoutManager?.findFirstVisibleItemPosition()
                        VideoAutoPlayHelper.autoPlayVisible(firstVisibleItemPosition!!, linearLayoutManager!!.findLastVisibleItemPosition(), 0.2f)
                    }
                }

            }
        })
        //增加底部分割
        recycleview.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Rows after adapter position 0 get a 10dp bottom gap, except in type "8", where
                // the rows sit flush.
                if (parent.getChildAdapterPosition(view) > 0) {
                    if ("8" == type) {
                        outRect.bottom = 0
                    } else {
                        outRect.bottom = DensityUtil.dp2px(this@CommonSearchResultActivity, 10f)
                    }
                }

            }
        })
        // Load-more asks for the next page. If that request fails, onError decrements currentpage,
        // so the next load-more asks for the same page again.
        recycleview.setLoadingListener {
            currentpage++
            request()
        }
        searchHotAdapter = SearchHotAdapter(this)
        search_hot_view.adapter = searchHotAdapter
        //初始化数据库
        dataHelper = MySQLiteUtils.MyDataHelper(this)
        //获取数据库
        database = dataHelper!!.writableDatabase
        //获取搜索热词
        dolivenew49()
        //加载数据
        loadSearchHistory()
        // The list gets 10dp side margins by default. The type "8" branch sets them back to 0.
        val params = recycleview.layoutParams as RelativeLayout.LayoutParams
        params.leftMargin = DensityUtil.dp2px(this@CommonSearchResultActivity, 10f)
        params.rightMargin = DensityUtil.dp2px(this@CommonSearchResultActivity, 10f)
        // Paging is on by default. Type "3" turns it off, because its response is applied whole on
        // every request.
        recycleview.setLoadingMoreEnabled(true)
        // An unmatched type, including null, sets no adapter, so request and cleanData also change
        // nothing for it.
        when (type) {
            "1" -> {
                tv_search_head.setText("产品")
                prodAdapter = SearchProductAdapter(this@CommonSearchResultActivity)
                recycleview.adapter = prodAdapter
            }
            "2" -> {
                tv_search_head.setText("用户")
                userAdapter = SearchUsersAdapter(this@CommonSearchResultActivity)
                recycleview.adapter = userAdapter
            }
            "3" -> {
                recycleview.setLoadingMoreEnabled(false)
                tv_search_head.setText("课程")
                tv_search_head.visibility = View.GONE
                topLiveAdapter = SearchLiveAdapter(this@CommonSearchResultActivity)
                // Type "3" adds a header holding a second list (topLiveAdapter) and two labels.
                // request shows each label and the top list only when its own result list is
                // non-empty.
                val topLayout = LayoutInflater.from(this).inflate(R.layout.layout_search_live_top, null)
                topLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                topRecyclerView = topLayout.findViewById(R.id.topRecyclerView)
                topRecyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        outRect.bottom = DensityUtil.dp2px(this@CommonSearchResultActivity, 10f)
                    }
                })
                jpTextView = topLayout.findViewById(R.id.tvJp)
                replayTextView = topLayout.findViewById(R.id.tvReplay)
                topRecyclerView?.layoutManager = LinearLayoutManager(this@CommonSearchResultActivity)
                topRecyclerView?.adapter = topLiveAdapter
                recycleview.addHeaderView(topLayout)
                liveAdapter = SearchLiveAdapter(this@CommonSearchResultActivity)
                recycleview.adapter = liveAdapter
            }
            "4" -> {
                tv_search_head.setText("社区")
                communityAdapter = SearchCommunityAdapter(this@CommonSearchResultActivity)
                recycleview.adapter = communityAdapter
            }
            "5" -> {
                tv_search_head.setText("资讯")
                inforAdapter = SearchInforAdapter(this@CommonSearchResultActivity)
                recycleview.adapter = inforAdapter
            }
            "7" -> {
                tv_search_head.setText("商品")
                storeAdapter = SearchStoreAdapter(this@CommonSearchResultActivity)
                recycleview.adapter = storeAdapter
            }
            "8" -> {
                params.leftMargin = 0
                params.rightMargin = 0
                tv_search_head.setText("朋友圈素材")
                friendAdapter = FriendCircleAdapter(this@CommonSearchResultActivity, object : OnItemClickListener {
                    override fun onItemClick(pos: Int, TheData: Any) {
                        // The last clicked row is remembered so that a later "friendForward"
                        // PageActionEvent updates the forward count on that row.
                        clickedPosition = pos
                    }
                })
                recycleview.adapter = friendAdapter
            }
            "9" -> {
                tv_search_head.setText("话术")
                speechAdapter = SearchSpeechAdapter(this@CommonSearchResultActivity)
                recycleview.adapter = speechAdapter
            }
            "12" -> {
                tv_search_head.setText("资料库")
                dbAdapter = SearchDbAdapter(this)
                recycleview.adapter = dbAdapter
            }
        }
        // The IME search key only closes the keyboard. The search has already been sent by the
        // TextWatcher while the user typed.
        et_search.setOnEditorActionListener { view, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(this@CommonSearchResultActivity)
                return@setOnEditorActionListener true
            }
            false
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every edit restarts paging. Text that is non-blank after trimming shows the loading
            // state and sends a request at once, so typing "abc" sends three requests. The
            // stale-response check in request drops the replies for "a" and "ab". Blank text
            // clears the keyword, shows history again and empties the results.
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                currentpage = 0
                recycleview.reset()
                val len = charSequence?.toString()?.trim()?.length
                if (len!! > 0) {
                    multiStateView?.viewState = MultiStateView.VIEW_STATE_LOADING
                    btn_wiper.visibility = View.VISIBLE
                    search_init.visibility = View.GONE
                    // The trimmed text becomes keyword. request captures it, and results are
                    // matched against this value.
                    keyword = charSequence.toString().trim()
                    request()
                } else {
                    keyword = ""
                    btn_wiper.visibility = View.GONE
                    search_init.visibility = View.VISIBLE
                    loadSearchHistory()
                    cleanData()
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })
        btn_back.setOnClickListener(this)
        btn_wiper.setOnClickListener(this)
        recent_search_wiper.setOnClickListener(this)
        // Exit shared-element callbacks are installed only on API 22 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setExitSharedElementCallback(object : SharedElementCallback() {
                // On return from a detail screen, the shared element is remapped to the iv_course
                // image of the row at the returned "index". This requires sharedLayoutManager to
                // be a GridLayoutManager that still has that row laid out. Otherwise the default
                // mapping is kept. The bundle is cleared so the remap happens once per return.
                override fun onMapSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View>?) {
                    super.onMapSharedElements(names, sharedElements)
                    if (reenterBundle != null) {
                        val index = reenterBundle?.getInt("index", 0)
                        val root = if (index != null) (sharedLayoutManager as? GridLayoutManager)?.findViewByPosition(index) else null
                        val sharedView = root?.findViewById<ImageView>(R.id.iv_course)
                        if (root != null && sharedView != null) {
                            sharedElements?.clear()
                            names?.clear()
                            sharedElements?.put("share_view", sharedView)
                        }
                        reenterBundle = null
                    }
                }
            })
        }
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        // The extras are copied into a new Bundle, or an empty Bundle is used when there are none.
        // Either way, the non-null value marks that a return happened, and the index defaults to
        // 0.
        reenterBundle = data?.extras?.let { Bundle(it) } ?: Bundle()
    }

    override fun onClick(v: View?) {
        // Taps that ClickUtils.isFastClick treats as too quick are dropped, which avoids double
        // finishes and repeated dialogs.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.btn_back -> {
                KeyboardUtils.hideSoftInput(this@CommonSearchResultActivity)
                // finish is delayed 300 ms so the keyboard can close first.
                handler.postDelayed({ finish() }, 300)
            }
            R.id.btn_wiper -> {
                search_init.visibility = View.VISIBLE
                // Clearing the text also fires onTextChanged, which resets paging, empties keyword
                // and reloads the history chips.
                et_search.setText("")
                cleanData()
                KeyboardUtils.showSoftInput(et_search)
            }
            R.id.recent_search_wiper -> { //清空历史搜索
                KeyboardUtils.hideSoftInput(this@CommonSearchResultActivity)
                val builder = CommonDialog.Builder(this@CommonSearchResultActivity)
                builder.setTitle("")
                builder.setMessage("确定清空搜索历史？").setPositiveButton("确定"
                ) { dialog, which ->
                    database?.delete("commsearchrecord", null, null)
                    dialog.cancel()
                    layout_search_history.visibility = View.GONE
                }.setNegativeButton("取消") { dialog, which -> dialog.cancel() }
                builder.create().show()
            }
            R.id.btnRetry -> {
                // Retry restarts from page 0, so a successful reply replaces the list and leaves
                // the error state.
                currentpage = 0
                recycleview.reset()
                request()
            }
        }
    }

    /**
     * Sets the content state first, so an empty or error view does not linger over the cleared
     * list. Only the adapter for the current type is emptied.
     */
    fun cleanData() {
        multiStateView.viewState = MultiStateView.VIEW_STATE_CONTENT
        when (type) {
            "1" -> prodAdapter?.clearProducts()
            "2" -> userAdapter?.clear()
            "3" -> {
                topLiveAdapter?.clearData()
                liveAdapter?.clearData()
            }
            "4" -> communityAdapter?.clearQuestions()
            "5" -> inforAdapter?.clearItems()
            "7" -> storeAdapter?.clear()
            "8" -> friendAdapter?.clearMaterials()
            "9" -> speechAdapter?.clearTalks()
            "12" -> dbAdapter?.clearItems()
        }
    }

    /**
     * 搜索
     */
    fun request() {

        // Request body sent to "livenew-09": user id, keyword, type code and the zero-based page
        // number.
        val searchJson = JSONObject()
        searchJson.put("userid", getUserid())
        searchJson.put("search", keyword)
        searchJson.put("type", type)
        searchJson.put("pagenum", currentpage)
        // The page and keyword are captured at send time, so the callback can tell whether its
        // reply still matches the current search.
        val requestPage = currentpage
        val search = keyword
        ServerApi.postSignedAction("livenew-09", this@CommonSearchResultActivity, searchJson.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                // A response for a page or keyword that is no longer current is dropped.
                if (requestPage != currentpage || search != keyword) return
                // Page 0 stops the swipe spinner. Later pages end the list's load-more footer. The
                // empty, error and content states chosen below override the content state set
                // here.
                multiStateView?.viewState = MultiStateView.VIEW_STATE_CONTENT
                if (currentpage == 0) {
                    multiStateView?.viewState = MultiStateView.VIEW_STATE_CONTENT
                    swipelayout?.setRefreshing(false)
                } else {
                    recycleview?.loadMoreComplete()
                }
                // An empty or null body shows the error view even during load-more, and no data is
                // changed.
                if (StringUtils.isEmptyOrNull(s)) {
                    multiStateView?.viewState = MultiStateView.VIEW_STATE_ERROR
                    return
                }
                livenew09Info = JsonParser.fromJson(s, LiveNew09Info::class.java)
                // Only status "0" updates the lists. Any other status shows the server msg as a
                // toast, if there is one, and leaves the current data in place.
                if ("0" == livenew09Info?.status) {
                    when (type) {
                        "1" -> {
                            val uList = livenew09Info?.newProdList
                            // Same pattern as the other paged types. On page 0, an empty list
                            // shows the empty view and a non-empty list replaces the data. On
                            // later pages, an empty list calls noMoreLoading and a non-empty list
                            // appends. For example, if page 2 returns no products, loading stops
                            // and the first two pages stay visible.
                            if (currentpage == 0) {
                                if (uList == null || uList.size == 0) {
                                    multiStateView?.viewState = MultiStateView.VIEW_STATE_EMPTY
                                } else {
                                    prodAdapter?.replaceProducts(uList, keyword!!)
                                }
                            } else {
                                if (uList == null || uList.size == 0) {
                                    recycleview.noMoreLoading()
                                } else {
                                    prodAdapter?.appendProducts(uList, keyword!!)
                                }
                            }
                        }
                        "2" -> {
                            val uList = livenew09Info?.personlist
                            if (currentpage == 0) {
                                if (uList == null || uList.size == 0) {
                                    multiStateView?.viewState = MultiStateView.VIEW_STATE_EMPTY
                                } else {
                                    userAdapter?.replaceUsers(uList, keyword!!)
                                }
                            } else {
                                if (uList == null || uList.size == 0) {
                                    recycleview.noMoreLoading()
                                } else {
                                    userAdapter?.appendUsers(uList, keyword!!)
                                }
                            }
                        }
                        "3" -> {
                            // Type "3" ignores currentpage. Both lists are replaced on every
                            // reply. The empty view is shown only when both the jingpin list and
                            // the zhibo list are empty, and in that case liveAdapter keeps its
                            // previous data.
                            val jingpinList = livenew09Info?.jingpinlist
                            if (jingpinList == null || jingpinList.size == 0) {
                                jpTextView?.visibility = View.GONE
                                topRecyclerView?.visibility = View.GONE
                            } else {
                                jpTextView?.visibility = View.VISIBLE
                                topRecyclerView?.visibility = View.VISIBLE
                                topLiveAdapter?.replaceData(jingpinList, keyword)
                            }
                            val zhiBoList = livenew09Info?.zhibolist
                            if (zhiBoList != null && zhiBoList.size != 0) {
                                replayTextView?.visibility = View.VISIBLE
                            } else {
                                replayTextView?.visibility = View.GONE
                            }
                            if ((jingpinList == null || jingpinList.size == 0) && (zhiBoList == null || zhiBoList.size == 0)) {
                                //都为空
                                multiStateView?.viewState = MultiStateView.VIEW_STATE_EMPTY
                            } else {
                                liveAdapter?.replaceData(zhiBoList, keyword)
                            }
                        }
                        "4" -> {
                            val uList = livenew09Info?.questionlist
                            if (currentpage == 0) {
                                if (uList == null || uList.size == 0) {
                                    multiStateView?.viewState = MultiStateView.VIEW_STATE_EMPTY
                                } else {
                                    communityAdapter?.replaceQuestions(uList, keyword!!)
                                }
                            } else {
                                if (uList == null || uList.size == 0) {
                                    recycleview.noMoreLoading()
                                } else {
                                    communityAdapter?.appendQuestions(uList, keyword!!)
                                }
                            }
                        }
                        "5" -> {
                            val uList = livenew09Info?.inforauthorlist
                            if (currentpage == 0) {
                                if (uList == null || uList.size == 0) {
                                    multiStateView?.viewState = MultiStateView.VIEW_STATE_EMPTY
                                } else {
                                    inforAdapter?.setData(uList, keyword!!)
                                }
                            } else {
                                if (uList == null || uList.size == 0) {
                                    recycleview.noMoreLoading()
                                } else {
                                    inforAdapter?.appendItems(uList, keyword!!)
                                }
                            }
                        }
                        "7" -> {
                            val uList = livenew09Info?.pointsItemList
                            if (currentpage == 0) {
                                if (uList == null || uList.size == 0) {
                                    multiStateView?.viewState = MultiStateView.VIEW_STATE_EMPTY
                                } else {
                                    storeAdapter?.replaceItems(uList, keyword!!)
                                }
                            } else {
                                if (uList == null || uList.size == 0) {
                                    recycleview.noMoreLoading()
                                } else {
                                    storeAdapter?.appendItems(uList, keyword!!)
                                }
                            }
                        }
                        "8" -> {
                            val uList = livenew09Info?.momentsList
                            if (currentpage == 0) {
                                if (uList == null || uList.size == 0) {
                                    multiStateView?.viewState = MultiStateView.VIEW_STATE_EMPTY
                                } else {
                                    friendAdapter?.replaceMaterials(uList, keyword)
                                }
                            } else {
                                if (uList == null || uList.size == 0) {
                                    recycleview.noMoreLoading()
                                } else {
                                    friendAdapter?.appendMaterials(uList, keyword)
                                }
                            }
                        }
                        "9" -> {
                            val uList = livenew09Info?.talkList
                            if (currentpage == 0) {
                                if (uList == null || uList.size == 0) {
                                    multiStateView?.viewState = MultiStateView.VIEW_STATE_EMPTY
                                } else {
                                    speechAdapter?.replaceTalks(uList, keyword)
                                }
                            } else {
                                if (uList == null || uList.size == 0) {
                                    recycleview.noMoreLoading()
                                } else {
                                    speechAdapter?.appendTalks(uList, keyword)
                                }
                            }
                        }
                        "12" -> {
                            val dataBankList = livenew09Info?.dataBankList
                            if (currentpage == 0) {
                                if (dataBankList == null || dataBankList.size == 0) {
                                    multiStateView?.viewState = MultiStateView.VIEW_STATE_EMPTY
                                } else {
                                    // The data-bank adapter gets the two VIP values from the
                                    // response only on page 0. Appended pages pass just the items
                                    // and keyword.
                                    dbAdapter?.replaceData(dataBankList, keyword, livenew09Info?.ifTopVip, livenew09Info?.ifOldVip)
                                }
                            } else {
                                if (dataBankList == null || dataBankList.size == 0) {
                                    recycleview.noMoreLoading()
                                } else {
                                    dbAdapter?.appendItems(dataBankList, keyword)
                                }
                            }
                        }
                    }
                } else {
                    livenew09Info?.msg?.let { ToastUtils.show(it) }
                }
            }

            // Unlike onSuccess, this callback has no staleness check. On page 0, it shows the
            // error view and stops the spinner. On later pages, it ends the footer and steps back
            // one page. For example, if page 3 fails, currentpage returns to 2, and the next
            // load-more asks for page 3 again.
            override fun onError(error: String?) {
                if (currentpage == 0) {
                    multiStateView?.viewState = MultiStateView.VIEW_STATE_ERROR
                    swipelayout?.setRefreshing(false)
                } else {
                    recycleview?.loadMoreComplete()
                    currentpage--
                }
                ToastUtils.show("出错了")
            }
        })
    }

    /**
     * While loading, the search box is disabled so the keyword cannot change under the request.
     * The dolivenew49 callbacks call this with false.
     */
    fun showLoading(isvisible: Boolean) {
        if (isvisible) {
            multiStateView.viewState = MultiStateView.VIEW_STATE_LOADING
            et_search.isEnabled = false
        } else {
            multiStateView.viewState = MultiStateView.VIEW_STATE_CONTENT
            et_search.isEnabled = true
        }
    }

    /**
     * 搜索热词列表
     *
     * @param searchHotDates
     */
    fun showHotWords(searchHotDates: List<String>?) {
        // One BorderTextView chip is built per hot word. A null or empty list leaves the hot
        // section as it was and hides divide_line.
        if (searchHotDates != null && searchHotDates.size > 0) {
            search_hot.visibility = View.VISIBLE
            search_hot_item.removeAllViews()
            val size = searchHotDates.size
            for (i in 0 until size) {
                val beb = BorderTextView(this)
                beb.setCornerRadus(DensityUtil.dp2px(this@CommonSearchResultActivity, 15f))
                beb.setStrokeWidth(DensityUtil.dp2px(this@CommonSearchResultActivity, 1f))
                beb.setStrokeColor(R.color.color_dbdbdb)
                beb.setContentColorResource(com.dalronia.saleshelper.R.color.white)
                beb.ellipsize = TextUtils.TruncateAt.MIDDLE
                beb.maxLines = 1
                beb.text = searchHotDates[i]
                // This one hot word gets its own text color. Its click opens a web page instead of
                // searching.
                if ("畅学会员" == searchHotDates[i]) {
                    beb.setTextColor(Color.parseColor("#FC3C40"))
                } else {
                    beb.setTextColor(ContextCompat.getColor(this@CommonSearchResultActivity, R.color.defaultText))
                }
                // The loop index is copied so each click listener reads its own word. Indexes 0 to
                // 2, the first three chips, get the search_hot icon on the left.
                val index = i
                if (index <= 2) {
                    val drawableHot = ContextCompat.getDrawable(this@CommonSearchResultActivity, R.mipmap.search_hot)
                    drawableHot?.setBounds(0, 0, drawableHot.minimumWidth, drawableHot.minimumHeight)
                    beb.setCompoundDrawables(drawableHot, null, null, null) //设置左图标
                    beb.compoundDrawablePadding = DensityUtil.dp2px(this@CommonSearchResultActivity, 5f)
                } else {
                    beb.setCompoundDrawables(null, null, null, null) //设置左图标
                }

                beb.setPadding(DensityUtil.dp2px(this@CommonSearchResultActivity, 20f), DensityUtil.dp2px(this@CommonSearchResultActivity, 5f), DensityUtil.dp2px(this@CommonSearchResultActivity, 20f), DensityUtil.dp2px(this@CommonSearchResultActivity, 5f))
                beb.gravity = Gravity.CENTER
                beb.setTextSize(14f)
                beb.setOnClickListener {
                    if (ClickUtils.isFastClick()) {
                        return@setOnClickListener
                    }
                    if ("畅学会员" == searchHotDates[index]) {
                        // With no stored user id, the page URL goes into a LoginData that is
                        // handed to TransitionActivity with toNext "bbweb". With a user id,
                        // BBWebActivity opens the same page directly, with the user id added to
                        // the query.
                        val userid = AppCacheStore.getUserId()
                        if (StringUtils.isEmptyOrNull(userid)) {
                            val loginData = LoginData()
                            loginData.toNext = "bbweb"
                            loginData.title = "h5page"
                            loginData.url = ApiConfig.getH5BaseUrl() + "/iweb/topVip?crid="
                            startActivity<TransitionActivity>("loginData" to loginData)
                        } else {
                            val url = ApiConfig.getH5BaseUrl()
                            startActivity<BBWebActivity>("url" to "$url/iweb/topVip?userid=$userid&crid=", "title" to "h5page")
                        }
                    } else {
                        // Filling the box fires the TextWatcher, which refreshes the results here.
                        // startSearch is then also called with search type "0".
                        et_search.text = Editable.Factory.getInstance().newEditable(searchHotDates[index])
                        et_search.setSelection(searchHotDates[index].length)
                        startSearch(searchHotDates[index], "0")
                    }
                }
                search_hot_item.addView(beb)
            }
            // Layout values for the chip flow container. The history container uses the same
            // values plus a limit of three lines.
            search_hot_item.paddingLeft = 0
            search_hot_item.paddingTop = 0
            search_hot_item.setNeedBottomPadding(false)
            search_hot_item.horizontalSpacing = 28
            search_hot_item.verticalSpacing = 30
        } else {
            divide_line.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commonsearchresult)
        //获取搜索参数
        keyword = this.getIntent()?.getStringExtra("keyword")
        type = this.getIntent()?.getStringExtra("type")
        // Must run before request, because it creates the adapter for type and opens the database.
        initView()
        if (!StringUtils.isEmptyOrNull(keyword)) {
            // Filling the box triggers the TextWatcher, which switches to the results view.
            // request then loads page 0 for the passed keyword.
            et_search.setText(keyword)
            request()
        } else {
            search_init.visibility = View.VISIBLE
            // With no keyword, the history and hot-word panel shows, and the keyboard opens after
            // 300 ms so the layout is attached first.
            handler.postDelayed({ KeyboardUtils.showSoftInput(et_search) }, 300)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops EventBus from calling into a destroyed activity. The database opened
        // in initView is closed here.
        EventBus.getDefault().unregister(this)
        if (database?.isOpen()!!) {
            database?.close()
        }
    }

    /**
     * 加载搜索历史
     */
    fun loadSearchHistory() {
        // All history rows are read with no ordering clause, and each is inserted at index 0, so
        // the list is the reverse of cursor order. For example, cursor rows a, b, c become chips
        // c, b, a. Because saveSearchRecord re-inserts a repeated keyword, the latest search
        // usually shows first.
        historyList.clear()
        val cursor = database!!.query("commsearchrecord", null
                , null, null, null, null, null, null)
        while (cursor.moveToNext()) {
            val eve = EmptyStateEvent()
            eve.searchtype = cursor.getString(cursor.getColumnIndex("searchtype"))
            eve.setStr(cursor.getString(cursor.getColumnIndex("keyword")))
            eve.prodkey = cursor.getString(cursor.getColumnIndex("prodkey"))
            eve.userid = cursor.getString(cursor.getColumnIndex("userid"))
            eve.liveuid = cursor.getString(cursor.getColumnIndex("liveuid"))
            eve.personid = cursor.getString(cursor.getColumnIndex("personid"))
            eve.qpk = cursor.getString(cursor.getColumnIndex("qpk"))
            eve.inforid = cursor.getString(cursor.getColumnIndex("inforid"))
            eve.seriesid = cursor.getString(cursor.getColumnIndex("seriesid"))
            eve.packageid = cursor.getString(cursor.getColumnIndex("packageid"))
            historyList.add(0, eve)
        }
        cursor.close()
        // An empty history hides the whole section. Otherwise the chips are rebuilt from scratch,
        // so repeated calls do not duplicate them.
        if (historyList.size > 0) {
            layout_search_history.visibility = View.VISIBLE
            search_history_item.removeAllViews()
            for (eve in historyList) {
                val beb = BorderTextView(this)
                beb.setCornerRadus(DensityUtil.dp2px(this@CommonSearchResultActivity, 15f))
                beb.setStrokeWidth(DensityUtil.dp2px(this@CommonSearchResultActivity, 1f))
                beb.setStrokeColor(R.color.color_dbdbdb)
                beb.setContentColorResource(com.dalronia.saleshelper.R.color.white)
                beb.ellipsize = TextUtils.TruncateAt.MIDDLE
                beb.maxLines = 1
                beb.text = eve.str
                beb.setPadding(DensityUtil.dp2px(this@CommonSearchResultActivity, 20f), DensityUtil.dp2px(this@CommonSearchResultActivity, 5f), DensityUtil.dp2px(this@CommonSearchResultActivity, 20f), DensityUtil.dp2px(this@CommonSearchResultActivity, 5f))
                beb.gravity = Gravity.CENTER
                beb.setTextColor(ContextCompat.getColor(this@CommonSearchResultActivity, R.color.defaultText))
                beb.setTextSize(14f)
                beb.setOnClickListener {
                    if (ClickUtils.isFastClick()) {
                        return@setOnClickListener
                    }
                    // A history chip puts its keyword into the box, which fires the TextWatcher,
                    // and then calls startSearch with search type "0".
                    et_search.text = Editable.Factory.getInstance().newEditable(eve.str)
                    et_search.setSelection(eve.str.length)
                    startSearch(eve.str, "0")
                }
                search_history_item.addView(beb)
            }
            search_history_item.paddingLeft = 0
            search_history_item.paddingTop = 0
            search_history_item.maxLines = 3
            search_history_item.setNeedBottomPadding(false)
            search_history_item.horizontalSpacing = 28
            search_history_item.verticalSpacing = 30
        } else {
            layout_search_history.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addRecentEvent(event: EmptyStateEvent) {

        // Status "ok" closes the keyboard, stores the trimmed box text as history with search type
        // "0", and searches with the event's searchtype. Status "empty" only searches with type
        // "0". Any other status is ignored.
        if ("ok" == event.status) {
            //隐藏输入法
            KeyboardUtils.hideSoftInput(this@CommonSearchResultActivity)
            val ees = EmptyStateEvent()
            ees.searchtype = "0"
            ees.setStr(et_search.text.toString().trim())
            this.saveSearchRecord(ees)
            startSearch(et_search.text.toString().trim(), event.searchtype)
        } else if ("empty" == event.status) {
            startSearch(et_search.text.toString().trim(), "0")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sharedElementEvent(sharedEvent: SharedElementEvent) {
        // Only the latest layout manager is kept. The exit shared-element callback reads it when
        // the user returns.
        sharedLayoutManager = sharedEvent.layoutManager
    }

    /**
     * 保存历史搜索记录
     */
    fun saveSearchRecord(eve: EmptyStateEvent) {
        // An existing row with the same keyword is deleted before the insert. A repeated search
        // therefore keeps one row that moves to the end of the table, and loadSearchHistory then
        // lists it first.
        var isHas = false
        isHas = hasSearchRecord(eve.getStr())
        if (isHas) {
            database?.delete("commsearchrecord", "keyword=?", arrayOf(eve.getStr()))
        }
        val contentValues = ContentValues()
        contentValues.put("searchtype", eve.searchtype)
        contentValues.put("keyword", eve.getStr())
        contentValues.put("prodkey", eve.prodkey)
        contentValues.put("userid", eve.userid)
        contentValues.put("liveuid", eve.liveuid)
        contentValues.put("personid", eve.personid)
        contentValues.put("cid", eve.cid)
        contentValues.put("type", eve.type)
        contentValues.put("qpk", eve.qpk)
        contentValues.put("isfree", eve.isfree)
        contentValues.put("inforid", eve.inforid)
        contentValues.put("seriesid", eve.seriesid)
        contentValues.put("packageid", eve.packageid)
        database?.insert("commsearchrecord", null, contentValues)
    }

    //查询其中的一条数据 true 表示有
    fun hasSearchRecord(key_word: String): Boolean {
        // Returns false only when a cursor was returned with no rows. A null cursor, which happens
        // when database is null, counts as a match.
        val cursor = database?.query("commsearchrecord", null, "keyword=?"
                , arrayOf(key_word), null, null, null)
        if (cursor != null && cursor.count == 0) {
            cursor.close()
            return false
        } else {
            cursor?.close()
            return true
        }
    }

    /**
     * 好友圈界面的刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshForwardData(event: PageActionEvent) {
        // The forward count changes on the row remembered in clickedPosition, using the event's
        // data.
        if ("friendForward" == event.which) {
            friendAdapter?.updateForwardCount(clickedPosition, event.data)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginStatus(event: LocalRefreshEvent?) {
        // A login or logout restarts the search from page 0, so the results reflect the new user
        // id in the request body.
        if ("loginorout" == event?.which) {
            recycleview.reset()
            currentpage = 0
            request()
        }
    }

    /**
     * 获取搜索热词
     */
    fun dolivenew49() {
        // Data-bank searches (type "12") skip hot words entirely.
        if ("12" == type) {
            return
        }
        val httpJson = JSONObject()
        httpJson.put("userid", getUserid())
        ServerApi.postSignedAction("livenew-49", this@CommonSearchResultActivity, httpJson.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                // The loading state is cleared on both success and error, before the body is
                // checked.
                showLoading(false)
                if (StringUtils.isEmptyOrNull(s)) {
                    return
                }
                val json = JSONObject(s!!)
                // Hot words are shown only when "status" exists and equals the string "0".
                // Otherwise a "msg" field, if present, is shown as a toast.
                if (json.has("status") && "0" == json["status"]) {
                    livenew49Info = JsonParser.fromJson(s, LIVENEW49::class.java)
                    showHotWords(livenew49Info?.allwordlist)
                } else if (json.has("msg")) {
                    ToastUtils.show(json["msg"].toString())
                }
            }

            override fun onError(error: String?) {
                showLoading(false)
                ToastUtils.show(error!!)
            }
        })
    }

    /**
     * Hands the keyword and search type to ServerApi.searchLive. That call does not touch
     * currentpage or the result list itself.
     */
    fun startSearch(keyword: String, searchType: String) {
        ServerApi.searchLive(this, keyword, searchType)
    }
}
