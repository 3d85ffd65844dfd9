/*
 * Shows one of three paged lists fetched from the server, chosen by the "upStep" intent extra:
 * topics with a grid header, certified courses with a filter popup, or live rooms. onCreate sends
 * the user to TransitionActivity when no user id is set. Otherwise it binds the matching adapter
 * and calls initData(0). initData posts a signed request with the page number, user id and type,
 * and LoadCallback routes the JSON reply into the adapter that upStep selected, replacing items on
 * page 0 and appending them on later pages. The loading flag is shared by initData, loadNextPage,
 * showSwipeRefresh and the callback; it is set only for page-0 loads and blocks every further
 * request until that reply or error clears it.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.adapter.zhibo.LiveJingRecommondAdapter
import com.dalronia.carrytreasure.adapter.zhibo.LiveRecommendAdapter
import com.dalronia.carrytreasure.adapter.zhibo.LiveRoomRecommendAdapter
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.zhibo.LiveJingList
import com.dalronia.carrytreasure.bean.zhibo.RoomList
import com.dalronia.carrytreasure.bean.zhibo.SpecialList
import com.dalronia.carrytreasure.view.MyGridView
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_livejing.*
import kotlinx.android.synthetic.main.livehome_zhuanti_layout.view.*
import kotlinx.android.synthetic.main.pop_zhibohome.view.*

import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils
import unnamed.ZhuantiGridAdapter

/**
 * Acts as its own click listener, and onClick handles only the back button.
 */
class LiveJingAndSubjectAndRoomActivity : BaseActivity(), View.OnClickListener {

    //当前页数
    var currentPage = 0

    //精选专题
    var recommendAdapter: LiveRecommendAdapter? = null
    /**
     * Inflated only in the topic mode, where it holds the grid and is added as the list header; it
     * stays null in the other modes.
     */
    var headerView: View? = null

    //经典认证课
    var jingAdapter: LiveJingRecommondAdapter? = null

    //精选专题顶部网格
    var grid_adapter: ZhuantiGridAdapter? = null
    //热门直播间
    var roomAdapter:LiveRoomRecommendAdapter? = null

    //过滤弹窗
    var popWindow: FilterPopWindow? = null

    /**
     * Starts empty and is replaced on each successful page-0 topic reply by a view of at most the
     * first four items; startMoreDirectSeeding indexes it by grid position, so it must match what
     * grid_adapter shows.
     */
    var gridList: MutableList<SpecialList> = mutableListOf()
    override fun onClick(v: View) {
        // Fast repeated taps are dropped before any view id is checked.
        if (ClickUtils.isFastDoubleClick())
            return
        when (v.id) {
            R.id.btn_back -> finish()  //关闭当前界面
        }
    }

    /**
     * Read from the intent in onCreate, and set to "zhuanti" when the extra is missing or empty;
     * LoadCallback compares it on every reply to pick the JSON array and the adapter.
     */
    var upStep:String? = ""
    /**
     * Action name passed to ServerApi.postSignedAction; set once per mode in onCreate, and it
     * stays empty if upStep matches none of the three modes.
     */
    var interfaceType = ""
    /**
     * True only between a page-0 request and its callback. While it is true, initData returns at
     * once and loadNextPage gives up.
     */
    var loading = false

    /**
     * Filter code sent with every request; it starts at "0" and only the popup's buttons change
     * it, so the topic and room modes always send "0".
     */
    var type: String? = "0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a user id the screen is not built: a LoginData naming this destination goes to
        // TransitionActivity and this activity finishes, so nothing below runs.
        if (StringUtils.isEmpty(userid)) {
            val loginData = LoginData()
            loginData.toNext = "jingxuanzhuanti"
            loginData.upStep = "zhuanti"
            AnkoInternals.internalStartActivity(this, TransitionActivity::class.java, arrayOf("loginData" to loginData))
            finish()
            return
        }
        setContentView(R.layout.activity_livejing)
        btn_back.setOnClickListener(this)
        swipelayout.setColorSchemeResources(R.color.systemcolor)

        // The list's own pull-to-refresh is turned off because swipelayout drives refresh through
        // refreshData; the list only supplies load-more through loadNextPage.
        xrecycleview.setPullRefreshEnabled(false)
        xrecycleview.setRefreshing(false)
        xrecycleview.setLoadingMoreProgressStyle(0)
        swipelayout.isEnabled = true
        this.upStep = this.intent?.getStringExtra("upStep")
        if (StringUtils.isEmpty(upStep)) upStep = "zhuanti"
        val linearLayoutManager = LinearLayoutManager(this)
        // Each mode sets its action name, title and adapter; an upStep outside these three leaves
        // no adapter and an empty interfaceType.
        when (upStep) {
            "jingxuan" -> {
                // The filter bar stays hidden here and is made visible by LoadCallback after the
                // first successful reply in this mode.
                detail_order_layout.visibility = View.GONE
                //经典认证课
                this.interfaceType = "livenew-38"
                this.title_tv.text = "经典认证课"
                xrecycleview.layoutManager = linearLayoutManager
                detail_order_layout.setOnClickListener {
                    togglePopWindow(it)
                }
                jingAdapter = LiveJingRecommondAdapter(this)
                xrecycleview.adapter = jingAdapter
            }
            "zhuanti" -> {
                detail_order_layout.visibility = View.GONE
                //精选专题
                this.interfaceType = "livenew-36"
                this.title_tv.text = "精选专题"
                xrecycleview.layoutManager = linearLayoutManager
                recommendAdapter = LiveRecommendAdapter(this)
                headerView = View.inflate(this, R.layout.livehome_zhuanti_layout, null)
                // The cast requires the header's gridview to be a MyGridView; a tapped cell goes
                // to startMoreDirectSeeding with its position.
                val gridview = headerView?.gridview as MyGridView
                grid_adapter = ZhuantiGridAdapter(this)
                gridview.adapter = grid_adapter
                gridview.setOnItemClickListener { adapterView, view, i, l ->
                    startMoreDirectSeeding(adapterView, view, i, l)
                }
                xrecycleview.addHeaderView(headerView)
                xrecycleview.adapter = recommendAdapter
            }
            "liveroom" -> {
                detail_order_layout.visibility = View.GONE
                //热门直播室
                this.interfaceType = "livenew-37"
                this.title_tv.text = "热门直播间"
                xrecycleview.layoutManager = linearLayoutManager
                roomAdapter = LiveRoomRecommendAdapter(this)
                xrecycleview.adapter = roomAdapter
            }
        }
        xrecycleview.setLoadingListener { loadNextPage() }
        swipelayout.setOnRefreshListener { refreshData() }
        xrecycleview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val lm = recyclerView.layoutManager
                if (lm is LinearLayoutManager) {
                    // getDecoratedTop of the first laid-out child is 0 only when the list sits at
                    // its very top, so swipe-to-refresh is enabled there and disabled anywhere
                    // else; this is checked only when the scroll state changes.
                    val firstCompletelyVisibleItemPosition = lm.getDecoratedTop(recyclerView.getChildAt(0))
                    swipelayout.isEnabled = firstCompletelyVisibleItemPosition == 0
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

            }
        })
        // The first load always uses page 0, which sets loading and schedules the refresh spinner.
        currentPage = 0
        initData(currentPage);
    }

    /**
     * The position indexes gridList, which is filled from the first topics of page 0 (at most
     * four), so it lines up with the grid cells.
     */
    private fun startMoreDirectSeeding(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val intent = Intent()
        intent.setClass(this, MoreDirectSeedingActivity::class.java)
        intent.putExtra("title", gridList[position].title)
        intent.putExtra("sid", gridList[position].sid)
        startActivity(intent)
    }

    private fun togglePopWindow(view: View) {
        // Each call builds a new FilterPopWindow and stores it in popWindow, which closePopWindow
        // reads later.
        popWindow = FilterPopWindow()
        if (popWindow!!.isShowing) {
           popWindow?.dismiss()
        } else {
            popWindow?.showAsDropDown(detail_order_layout)
        }
    }

    /**
     * 下一页
     */
    private fun loadNextPage() {
        // While a page-0 load is in flight the footer is released and the page is not advanced.
        if (loading) {
            xrecycleview.loadMoreComplete()
            return
        }
        // The page number advances before the request, so the callback receives the new number and
        // appends instead of replacing.
        currentPage++
        initData(currentPage)
    }

    /**
     * 刷新数据
     */
    private fun refreshData() {
        // Resets the list and the page counter so that the page-0 reply replaces the adapter
        // contents instead of appending to them.
        currentPage = 0
        xrecycleview.reset()
        initData(currentPage)
    }

    /**
     * 显示刷新动画
     */
    internal var showSwipeRefresh = Runnable {
       // Posted by initData, not run directly; the loading check keeps the spinner off if the
       // page-0 reply has already arrived by the time this runs.
       if(loading) swipelayout?.isRefreshing = true
    }

    /**
     * 数据加载结果回调
     */
    class LoadCallback(val pageNum:Int, val activity: LiveJingAndSubjectAndRoomActivity): ResponseCallback {
        /**
         * Each request creates its own callback holding the page number it asked for, so replies
         * are handled by that number and not by currentPage. Both callbacks first end whichever
         * indicator the request started: the page-0 flag and spinner, or the load-more footer.
         */
        override fun onSuccess(response: String?) {
            if (pageNum == 0) {
                activity.loading = false
                activity?.swipelayout?.isRefreshing = false
            } else {
                activity.xrecycleview.loadMoreComplete()
            }
            // An empty response leaves the views unchanged; a body that is not a JSON object makes
            // the JSONObject constructor throw JSONException.
            if (!StringUtils.isEmpty(response)) {
                val result = JSONObject(response)
                if (result.has("status")
                        && "0" == result.getString("status")) {
                    activity.multiStateView.viewState = 0
                    //经典认证课与精选专题数据结构不同
                    if ("zhuanti" == activity.upStep) {
                        val recommendList: MutableList<SpecialList>? = JsonParser.getBaseArray(result.getJSONArray("speciallist").toString(), SpecialList::class.java)
                        if (recommendList != null && recommendList.isNotEmpty()) {
                            if (pageNum == 0) {
                                // The first four items of page 0 (or all of them, if fewer) feed
                                // the top grid and only the rest go to the list. For example,
                                // 10 items give a grid of 0..3 and a list of 4..9, and 3 items
                                // give a grid of 0..2 and an empty list.
                                activity.gridList = recommendList.subList(0, minOf(4, recommendList.size))
                                activity.grid_adapter?.setItems(activity.gridList)
                                // 前 4 条放入顶部网格，其余进入列表
                                activity.recommendAdapter?.setItems(recommendList.subList(minOf(4, recommendList.size), recommendList.size))
                            } else {
                                activity.recommendAdapter?.addItems(recommendList)
                            }
                        } else {
                            // An empty page 0 sets the multiStateView state to 2, while an empty
                            // later page tells the list there is nothing more to load.
                            if (pageNum == 0) activity.multiStateView.viewState = 2 else activity.xrecycleview.noMoreLoading()
                        }
                    } else if ("jingxuan" == activity.upStep) {
                        // The filter bar and load-more are switched on only by a successful reply
                        // in this mode.
                        activity.detail_order_layout.visibility = View.VISIBLE
                        activity.xrecycleview.setLoadingMoreEnabled(true)
                        val recommendList: MutableList<LiveJingList>? = JsonParser.getBaseArray(result.getJSONArray("jinglist").toString(), LiveJingList::class.java)
                        if (recommendList != null && recommendList.isNotEmpty()) {
                            if (pageNum == 0) {
                                activity.jingAdapter?.replaceItems(recommendList)
                            } else {
                                activity.jingAdapter?.addItems(recommendList)
                            }
                        } else {
                            if (pageNum == 0) activity.multiStateView.viewState = 2 else activity.xrecycleview.noMoreLoading()
                        }
                    } else if ("liveroom" == activity.upStep) {
                        val recommendList: MutableList<RoomList>? = JsonParser.getBaseArray(result.getJSONArray("roomlist").toString(), RoomList::class.java)
                        if (recommendList != null && recommendList.isNotEmpty()) {
                            if (pageNum == 0) {
                                activity.roomAdapter?.setItems(recommendList)
                            } else {
                                activity.roomAdapter?.addItems(recommendList)
                            }
                        } else {
                            if (pageNum == 0) activity.multiStateView.viewState = 2 else activity.xrecycleview.noMoreLoading()
                        }
                    }
                } else {
                    ViewUtils.showErrorRetry(activity.multiStateView) {
                        activity.multiStateView.viewState = 0
                        activity.currentPage = 0
                        activity.initData(activity.currentPage)
                    }
                    if (result.has("msg")) {
                        ToastUtils.showToast(result.get("msg").toString())
                    }
                }
            }
        }

        /**
         * Clears the same indicators as onSuccess, then shows the error-retry view for any page;
         * its retry goes back to page 0.
         */
        override fun onError(error: String?) {
            if (pageNum == 0) {
                activity.loading = false
                activity?.swipelayout?.isRefreshing = false
            } else {
                activity.xrecycleview.loadMoreComplete()
            }
            ViewUtils.showErrorRetry(activity.multiStateView) {
                activity.multiStateView.viewState = 0
                activity.currentPage = 0
                activity.initData(activity.currentPage)
            }
        }

    }

    /**
     * Does nothing when no popup has been built yet or the stored one is already hidden.
     */
    fun closePopWindow() {
        if (popWindow != null && popWindow!!.isShowing) {
            popWindow?.dismiss()
        }
    }

    /**
     * Only page 0 sets loading and schedules the spinner, and a later page clears both instead.
     * For example, two initData(0) calls before the first reply send one request, because the
     * second call sees loading set. refreshComplete runs on every request that gets past the
     * check.
     */
    fun initData(pagenum: Int) {
        if (loading)
            return
        if (pagenum == 0) {
            loading = true
            swipelayout?.post(showSwipeRefresh)
        } else {
            loading = false
            swipelayout?.isRefreshing = false
        }
        xrecycleview.refreshComplete()
        val obj = JSONObject()
        obj.put("pagenum", pagenum)
        obj.put("userid", getUserid())
        obj.put("type", type)
        ServerApi.postSignedAction(interfaceType, this, obj.toString(), LoadCallback(pagenum,this))

    }

    /**
     * Full-width dropdown under the filter bar. Each of its seven buttons sets the bar's label and
     * a type code, dismisses the popup and reloads page 0. If a page-0 load is still in flight,
     * initData returns at once, so the new type is sent only with the next request.
     */
    inner class FilterPopWindow : PopupWindow() {
        lateinit var contentLayout: View

        init {
            contentLayout = LayoutInflater.from(this@LiveJingAndSubjectAndRoomActivity).inflate(R.layout.pop_zhibohome, null)
            // The width is taken from the default display so the popup spans the screen.
            val w = windowManager.defaultDisplay.width
            setContentView(contentLayout)
            setWidth(w)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isFocusable = true
            isOutsideTouchable = true
            update()
            // A ColorDrawable of colour 0 gives the popup a fully transparent background behind
            // contentLayout.
            val dw = ColorDrawable(0)
            setBackgroundDrawable(dw)
            animationStyle = R.style.AnimationPreview
            contentLayout.btn_hot.setOnClickListener { selectAll() }
            contentLayout.btn_question.setOnClickListener { selectSignup() }
            contentLayout.btn_answer.setOnClickListener { selectLive() }
            contentLayout.btn_end.setOnClickListener { selectEnded() }
            contentLayout.btn_free.setOnClickListener { selectFree() }
            contentLayout.btn_pay.setOnClickListener { selectPaid() }
            contentLayout.btn_xilieke.setOnClickListener { selectSeries() }
        }

        private fun selectAll() {
            detail_order_tv.text = "全部"
            dismiss()
            type = "0"
            currentPage = 0
            initData(currentPage)
        }

        private fun selectSignup() {
            detail_order_tv.text = "报名中"
            type = "4"
            dismiss()
            currentPage = 0
            initData(currentPage)
        }

        private fun selectLive() {
            detail_order_tv.text = "直播中"
            dismiss()
            type = "5"
            currentPage = 0
            initData(currentPage)
        }

        private fun selectEnded() {
            detail_order_tv.text = "已结束"
            dismiss()
            type = "6"
            currentPage = 0
            initData(currentPage)
        }

        private fun selectFree() {
            detail_order_tv.text = "免费"
            dismiss()
            type = "1"
            currentPage = 0
            initData(currentPage)
        }

        private fun selectPaid() {
            detail_order_tv.text = "付费"
            dismiss()
            type = "2"
            currentPage = 0
            initData(currentPage)
        }

        private fun selectSeries() {
            detail_order_tv.text = "系列课"
            dismiss()
            type = "3"
            currentPage = 0
            initData(currentPage)
        }
    }
}
