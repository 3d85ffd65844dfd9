/*
 * Shows a hot-course ranking list fetched by a signed "livenew-92" post, where type "1" or "2"
 * picks the ranking. The whole list arrives in one response and is kept in liveNew92Info; the
 * adapter first gets ten items, and each load-more appends the next slice after a 200 ms delay. A
 * scrolling header shows the first item's picture, and as the page scrolls the title bar fades to
 * opaque and swaps its icons. The share button feeds the response's share fields to a ShareDialog,
 * and some payment events posted on EventBus trigger a fresh request.
 */
package com.dalronia.carrytreasure.activity.version4

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.version4.HomeHotClassAdapter
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.version4.LiveNew92Info
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_ranking_single_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.ApiConfig
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.PaySuccessEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.ViewUtils

class HomeHotListActivity : BaseActivity(),View.OnClickListener {
    /**
     * Paging is done locally on the full list: pageCount is the list size divided by pageSize,
     * rounded up, and pageIndex is the last slice shown.
     */
    private var pageSize = 10
    private var pageIndex = 0
    private var pageCount = 0
    /**
     * Sent as "type" in each request; the days filter sets "1" and the year filter sets "2".
     */
    private var type = "1"
    var header_view: View? = null
    var header_img: ImageView? = null
    var item_time: TextView? = null
    var daysFilter: TextView? = null
    var yearFilter: TextView? = null
    var adapter: HomeHotClassAdapter? = null
    var liveNew92Info: LiveNew92Info? = null
    var statusBarHeight: Int? = 0
    var mScrollY = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking_single_list)
        setHeaderViewGone(true)
        // Registration here is paired with the unregister in onDestroy, so payResult stops
        // receiving events once the screen is gone.
        EventBus.getDefault().register(this)
        statusBarHeight = DensityUtil.getStatusBarHeight(this@HomeHotListActivity)
        val head_layout = findViewById<LinearLayout>(R.id.head_layout)
        head_layout.setPadding(0, statusBarHeight!!, 0, 0)
        initView()
        // This is the same view state that the error page's retry sets before requesting again.
        multiStateView.setViewState(3)
        request()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    //实现支付成功的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(noticeResult: PaySuccessEvent?) {
        // Null events and events of type "shang" or "news" are ignored; any other payment event
        // reloads the list.
        if (noticeResult == null) {
            return
        }
        if ("shang" == noticeResult.type || "news" == noticeResult.type) {
            return
        }
        request()
    }

    fun request() {
        val json = JSONObject()
        json.put("userid", getUserid())
        json.put("type", type)
        ServerApi.postSignedAction("livenew-92", this@HomeHotListActivity, json.toString(),
                object : ResponseCallback {
                    override fun onSuccess(s: String?) {
                        // The state is reset to 0 on every reply, before the code decides between
                        // content, empty and error.
                        multiStateView.setViewState(0)
                        if (StringUtils.isEmptyOrNull(s)) {
                            setErrorPage()
                            return
                        }
                        liveNew92Info = JsonParser.fromJson(s, LiveNew92Info::class.java)
                        if ("0" == liveNew92Info?.status) {
                            val data = liveNew92Info?.hotClassList ?: run {
                                setErrorPage()
                                return
                            }
                            if (data.size == 0) {
                                // An empty list shows view state 2 instead of the header and rows.
                                multiStateView.setViewState(2)
                            } else {
                                // For 23 items with pageSize 10, this gives 23 / 10 = 2, and the
                                // remainder 3 adds one, so pageCount is 3.
                                pageCount = data.size / pageSize
                                if (data.size % pageSize != 0) pageCount += 1
                                pageIndex = 0
                                // A reload after a payment or a retry also clears a "no more"
                                // left from the earlier list, so load-more works again.
                                recycleview?.setNoMore(false)
                                top_title.text = "热听课程榜"
                                // The header picture always comes from the first item of the list.
                                ImageLoader.loadRoundedImage(data[0].picurl, R.color.color_f7f7f7, 15f, header_img)
                                val list = ArrayList<LiveBean>()
                                // pageCount above 1 means the list holds more than pageSize items,
                                // so subList(0, pageSize) cannot run past the end.
                                if (pageCount > 1) {
                                    list.addAll(data.subList(0, pageSize))
                                } else {
                                    list.addAll(data)
                                }
                                adapter?.updateList(list, liveNew92Info?.vipGrade, liveNew92Info?.ifTopVip)
                            }
                        } else {
                            // A non-"0" status is expected to carry a msg; a missing msg logs an empty line.
                            LogUtil.i(liveNew92Info?.msg ?: "")
                            setErrorPage()
                        }
                    }

                    override fun onFailure(s: String?) {
                        multiStateView.setViewState(0)
                        setErrorPage()
                    }
                })
    }

    var shareUtils: ShareDialog? = null

    fun initView() {
        //动态添加头部
        header_view = View.inflate(this@HomeHotListActivity, R.layout.ranking_single_list_header_layout, null)
        header_img = header_view?.findViewById<ImageView>(R.id.top_scale_img)
        item_time = header_view?.findViewById<TextView>(R.id.itemTime)
        daysFilter = header_view?.findViewById(R.id.daysFilter)
        yearFilter = header_view?.findViewById(R.id.yearFilter)
        header_view?.findViewById<LinearLayout>(R.id.paixu_layout)?.visibility = View.VISIBLE
        val cardItemLayout = header_view?.findViewById<RelativeLayout>(R.id.top_scale_layout)
        var cardItemLayoutparams = cardItemLayout?.layoutParams as LinearLayout.LayoutParams
        // For a 1080 px wide screen with a 72 px status bar, the height is (0.52 × 1080 = 561.6,
        // truncated to 561) + 72 = 633.
        cardItemLayoutparams.height = ((0.52 * DensityUtil.getScreenWidth(this@HomeHotListActivity)).toInt() + statusBarHeight!!)
        item_time?.visibility = View.GONE//先隐藏说明文字
        val topScaleImgMengban = header_view?.findViewById<TextView>(R.id.top_scale_img_mengban)
        val homeHotList = header_view?.findViewById<LinearLayout>(R.id.home_hotlist)
        topScaleImgMengban?.visibility = View.VISIBLE
        homeHotList?.visibility = View.VISIBLE
        // An alpha of 110 out of 255 leaves the overlay partly see-through over the header image.
        topScaleImgMengban?.background?.alpha = 110
        direct_home_top_right.setImageResource(R.mipmap.sharebai)

        shareUtils = ShareDialog(this@HomeHotListActivity, -1, this@HomeHotListActivity)
        //轮播高度加上状态栏高度
        val mHeaderHeight = (0.52 * DensityUtil.getScreenWidth(this@HomeHotListActivity)).toInt() + statusBarHeight!!

        recycleview?.addHeaderView(header_view)
        recycleview?.setLoadingMoreProgressStyle(0)
        recycleview?.setPullRefreshEnabled(false)
        recycleview?.layoutManager = LinearLayoutManager(this@HomeHotListActivity)
        adapter = HomeHotClassAdapter(this@HomeHotListActivity, "0")
        recycleview?.adapter = adapter
        recycleview?.setLoadingListener {
            // Load-more is ignored until a response with a non-empty list has been stored.
            var listData = liveNew92Info?.hotClassList
            if (null == listData || listData.size <= 0) {
                return@setLoadingListener
            }
            // pageIndex is reset to 0 whenever a reload shows the first page, so a new type starts
            // from its first page.
            pageIndex += 1
            scheduleListUpdate()
        }
        //滑动监听 - 设置导航栏随滑动变化
        recycleview?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //滑动距离取headerView的top
                mScrollY = -header_view!!.top
                if (mScrollY < 255) {
                    updateHeaderAlpha(mScrollY)
                } else {
                    updateHeaderAlpha(255)
                }
            }
        })
        direct_home_top_right?.setOnClickListener(this@HomeHotListActivity)
        btn_back.setOnClickListener(this@HomeHotListActivity)
        daysFilter?.setOnClickListener(this)
        yearFilter?.setOnClickListener(this)
    }

    fun scheduleListUpdate() {
        val listData = liveNew92Info?.hotClassList
        if (null == listData || listData.size <= 0) {
            return
        }
        // appendPage runs after 200 ms with the list that was read at scheduling time.
        handler.postDelayed({ appendPage(listData) }, 200)
    }

    private fun appendPage(listData: List<LiveBean?>) {
        // With 23 items (pageCount 3): pageIndex 1 appends items 10 to 19, pageIndex 2 appends the
        // tail, items 20 to 22, and pageIndex 3 reaches the else branch, which marks the list as
        // having no more.
        if (pageIndex < pageCount - 1) {
            recycleview?.loadMoreComplete()
            val start = pageIndex * pageSize
            val end = (pageIndex + 1) * pageSize
            val pageList: MutableList<LiveBean?> = ArrayList()
            for (index in start until end) {
                pageList.add(listData[index])
            }
            // Null entries are dropped before appending, so a page can contain fewer than pageSize
            // rows.
            adapter?.appendList(pageList.filterNotNull())
        } else if (pageIndex == pageCount - 1) {
            recycleview?.loadMoreComplete()
            val start = pageIndex * pageSize
            val end = listData.size
            val pageList: MutableList<LiveBean?> = ArrayList()
            for (index in start until end) {
                pageList.add(listData[index])
            }
            adapter?.appendList(pageList.filterNotNull())
        } else {
            recycleview?.noMoreLoading()
        }
    }


    override fun onClick(view: View?) {
        // Taps that come too soon after the previous one are dropped for every button handled
        // here.
        if (ClickUtils.isFastClick()) {return }
        when (view?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.direct_home_top_right -> {
                if (null == liveNew92Info ||
                        StringUtils.isEmptyOrNull(liveNew92Info?.shareurl)
                ) {
                    LogUtil.i("暂不可分享")
                    return
                }
                val shareUrl: String?
                if (!liveNew92Info?.shareurl?.startsWith("http")!!) {
                    shareUrl = ApiConfig.getBaseUrl() + liveNew92Info?.shareurl
                } else {
                    shareUrl = liveNew92Info?.shareurl
                }
                //分享处理
                shareUtils?.setShareData(
                        liveNew92Info?.sharetitle,
                        liveNew92Info?.sharedesc,
                        shareUrl,
                        liveNew92Info?.sharepic
                )
                //弹出分享面板
                shareUtils?.showShareDialog()
            }
            R.id.daysFilter -> {
                daysFilter?.setTextColor(Color.parseColor("#ea400e"))
                yearFilter?.setTextColor(Color.parseColor("#888888"))
                // Switching the filter highlights the chosen label, stores the new type and resets
                // the list view; the reply to the new request then rebuilds paging from the first
                // slice.
                type = "1"
                recycleview?.reset()
                request()
            }
            R.id.yearFilter -> {
                daysFilter?.setTextColor(Color.parseColor("#888888"))
                yearFilter?.setTextColor(Color.parseColor("#ea400e"))
                type = "2"
                recycleview?.reset()
                request()
            }
        }
    }

    fun setErrorPage() {
        // The error view's retry goes back to state 3 and repeats the same request with the
        // current type.
        ViewUtils.setErrorView(multiStateView
        ) {
            multiStateView.setViewState(3)
            request()
        }
    }

    // 根据滑动距离更改标题栏的透明度和标题颜色
    fun updateHeaderAlpha(i: Int) {
        // For i under 125 the background alpha is 2·i (i = 60 gives 120) and the title stays
        // invisible. From 125 to 249 the background is opaque and the title alpha is 2·(i − 125)
        // (i = 200 gives 150). From 250 on, both are fully opaque.
        if (i >= 250) {
            top_title.setTextColor(Color.argb(255, 69, 69, 69))
            head_layout.setBackgroundColor(Color.argb(255, 255, 255, 255))
        } else if (i >= 125) {
            head_layout.setBackgroundColor(Color.argb(255, 255, 255, 255))
            top_title.setTextColor(Color.argb(2 * (i - 125), 69, 69, 69))
        } else {
            head_layout.setBackgroundColor(Color.argb(2 * i, 255, 255, 255))
            top_title.setTextColor(Color.argb(0, 69, 69, 69))
        }
        //根据滑动距离更改标题栏的分享图标和返回按钮
        if (i >= 125) {
            findViewById<ImageView>(R.id.direct_home_top_right).setImageResource(R.mipmap.share)
            findViewById<ImageView>(R.id.btn_back).setImageResource(R.mipmap.all_back)
        } else {
            findViewById<ImageView>(R.id.direct_home_top_right).setImageResource(R.mipmap.sharebai)
            findViewById<ImageView>(R.id.btn_back).setImageResource(R.mipmap.all_back_white)
        }

    }

}
