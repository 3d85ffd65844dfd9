/*
 * Shows a list of new courses. One signed request fetches the whole course list, and the screen
 * then hands it to the adapter locally, pageSize items at a time, as the user loads more.
 * recentInfo holds the latest response, and both load-more and sharing read it. totalPages and
 * currentPage drive the paging, and each successful request resets them. Scrolling the header
 * fades the title bar in, and a PaySuccessEvent of any type other than "shang" or "news" reloads
 * the list.
 */
package com.dalronia.carrytreasure.activity.version8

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
import com.dalronia.carrytreasure.adapter.version8.CourseNewAdapter
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.version8.RecentListInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.ShareDialog
import unnamed.ApiConfig
import unnamed.JsonParser
import unnamed.StringUtils
import unnamed.ViewUtils
import unnamed.ServerApi
import unnamed.DensityUtil
import unnamed.PaySuccessEvent
import unnamed.ImageLoader
import unnamed.ResponseCallback
import unnamed.ToastUtils

class HomeRecentListActivity : BaseActivity(), View.OnClickListener {
    var header_view: View?=null
    var header_img: ImageView?=null
    var item_time: TextView?=null
    var mScrollY = 0 //标题栏透明度变化
    var adapter: CourseNewAdapter? = null
    var recentInfo: RecentListInfo? = null
    var shareUtils: ShareDialog? = null
    /**
     * Worked out in request() by rounding size / pageSize up. currentPage is the zero-based index
     * of the last page handed to the adapter.
     */
    private var totalPages = 0
    private var currentPage = 0
    var statusBarHeight:Int?=0
    private var pageSize = 10
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking_single_list)
        setHeaderViewGone(true)
        statusBarHeight = DensityUtil.getStatusBarHeight(this)
        // Pads the title bar by the status bar height so its content sits below the status bar.
        findViewById<LinearLayout>(R.id.head_layout).setPadding(0, statusBarHeight!!, 0, 0)
        // Registered here and unregistered in onDestroy, so payResult only runs while the activity
        // exists.
        EventBus.getDefault().register(this)
        initView()
        // State 3 is set before every request, here and on retry in setErrorPage; any response
        // later sets it to 0.
        findViewById<MultiStateView>(R.id.multiStateView).viewState = 3
        request()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(paySuccessEvent: PaySuccessEvent?) {
        if (paySuccessEvent == null) {
            return
        }
        // A reload through request() resets paging, so the list goes back to its first page.
        if ("shang" == paySuccessEvent.getType() || "news" == paySuccessEvent.getType()) {
        } else {
            request()
        }
    }

    fun initView() {
            header_view =
                View.inflate(this, R.layout.ranking_single_list_header_layout, null)
            header_img =
                header_view?.findViewById(R.id.top_scale_img)
            header_view?.findViewById<TextView>(R.id.title)?.text = "课程上新"
            header_view?.findViewById<TextView>(R.id.txt_time)?.text = "以平台最新上线课程数据为准"
            item_time = header_view?.findViewById(R.id.txt_time_right)
            val topImgLayout = header_view?.findViewById<RelativeLayout>(R.id.top_scale_layout)
            val params = topImgLayout?.layoutParams as LinearLayout.LayoutParams
            // The header image is 52% of the screen width plus the status bar height. For example,
            // a 1080 px width and a 60 px status bar give 561 + 60 = 621 px.
            params.height = (DensityUtil.getScreenWidth(this) * 0.52).toInt() + statusBarHeight!!
            item_time?.visibility = View.GONE
            val mengban = header_view?.findViewById<TextView>(R.id.top_scale_img_mengban)
            val hotlist = header_view?.findViewById<LinearLayout>(R.id.home_hotlist)
            mengban?.visibility = View.VISIBLE
            hotlist?.visibility = View.VISIBLE
            val mengbanb = mengban?.background
            // Alpha 110 of 255 makes the overlay background partly see-through.
            mengbanb?.alpha = 110
            findViewById<ImageView>(R.id.direct_home_top_right).setImageResource(R.mipmap.sharebai)
            shareUtils = ShareDialog(this, -1, this)
            DensityUtil.getScreenWidth(this)
            statusBarHeight!!
            val recycleview: XRecyclerView? = findViewById(R.id.recycleview)
            recycleview?.addHeaderView(header_view)
            recycleview?.loadingMoreProgressStyle = 0
            // Pull-to-refresh is off; only load-more is wired, through the listener below.
            recycleview?.setPullRefreshEnabled(false)
            recycleview?.layoutManager = LinearLayoutManager(this)
            adapter = CourseNewAdapter(this)
            recycleview?.adapter = adapter
            recycleview?.setLoadingListener {
                // Load-more works only after a response with a non-empty list. currentPage is
                // raised before postPageUpdate, so populateList slices the new page.
                if (recentInfo != null && recentInfo!!.data != null && recentInfo!!.data!!.courseroomList != null && recentInfo!!.data!!.courseroomList!!.size > 0) {
                    currentPage++
                    postPageUpdate()
                }
            }
            recycleview?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int
                ) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The header's top goes negative as it scrolls up, so negating it gives the
                    // distance scrolled.
                    mScrollY = -header_view!!.top
                    // Values are clamped to 255, so updateTitleBar gets no more than 255 and its
                    // alpha arithmetic stays within a colour channel.
                    if (mScrollY < 255) {
                        updateTitleBar(mScrollY)
                    } else {
                        updateTitleBar(255)
                    }
                }
            })
            findViewById<View>(R.id.direct_home_top_right)?.setOnClickListener(this)
            findViewById<View>(R.id.btn_back).setOnClickListener(this)
    }

    fun postPageUpdate() {
        if (recentInfo != null && recentInfo!!.data != null && recentInfo!!.data!!.courseroomList != null && recentInfo!!.data!!.courseroomList!!.size > 0) {
            // Copies the full course list. Each page is then sliced from this copy after a 200 ms
            // delay.
            val mData = recentInfo!!.data!!.courseroomList!!.toMutableList()
            handler.postDelayed({ populateList(mData) }, 200)
        }
    }

    // Appends the current page of courses, or marks the list as fully loaded
    private fun populateList(mData: MutableList<LiveBean>) {
        val newmData: ArrayList<LiveBean>?
        val recycleview = findViewById<XRecyclerView>(R.id.recycleview)
        // For 25 items at pageSize 10, totalPages is 3. currentPage 1 adds items 10–19,
        // currentPage 2 (the last page) adds items 20–24, and any higher page only shows the
        // no-more footer.
        if (currentPage < totalPages - 1) {
            recycleview?.loadMoreComplete()
            val startposition = currentPage * pageSize
            val endposition = (currentPage + 1) * pageSize
            newmData = ArrayList()
            for (i in startposition until endposition) {
                newmData.add(mData[i])
            }
            adapter?.addItems(newmData)
        } else if (currentPage == totalPages - 1) {
            recycleview?.loadMoreComplete()
            val startposition = currentPage * pageSize
            newmData = ArrayList()
            for (i in startposition until mData.size) {
                newmData.add(mData[i])
            }
            adapter?.addItems(newmData)
        } else {
            recycleview?.showNoMore()
        }
    }

    fun updateTitleBar(scollY: Int) {
        // There are three bands. From 250 up, the bar and title are fully opaque. From 125 to 249,
        // the bar is opaque white and the title alpha is (scollY − 125) × 2; for example, 200
        // gives 150. Below 125, the bar alpha is scollY × 2 (60 gives 120) and the title is fully
        // transparent.
        if (scollY >= 250) {
            findViewById<TextView>(R.id.top_title).setTextColor(
                Color.argb(
                    255,
                    69,
                    69,
                    69
                )
            )
            findViewById<LinearLayout>(R.id.head_layout).setBackgroundColor(
                Color.argb(255, 255, 255, 255)
            )
        } else if (scollY >= 125) {
            findViewById<LinearLayout>(R.id.head_layout).setBackgroundColor(
                Color.argb(255, 255, 255, 255)
            )
            val alpha = (scollY - 125) * 2
            findViewById<TextView>(R.id.top_title).setTextColor(
                Color.argb(alpha, 69, 69, 69)
            )
        } else {
            findViewById<LinearLayout>(R.id.head_layout).setBackgroundColor(
                Color.argb(scollY * 2, 255, 255, 255)
            )
            findViewById<TextView>(R.id.top_title).setTextColor(Color.argb(0, 69, 69, 69))
        }
        // At 125 and above the bar is opaque white, so the share and back icons switch to their
        // non-white versions to stay visible.
        if (scollY >= 125) {
            findViewById<ImageView>(R.id.direct_home_top_right).setImageResource(R.mipmap.share)
            findViewById<ImageView>(R.id.btn_back).setImageResource(R.mipmap.all_back)
        } else {
            findViewById<ImageView>(R.id.direct_home_top_right).setImageResource(R.mipmap.sharebai)
            findViewById<ImageView>(R.id.btn_back).setImageResource(R.mipmap.all_back_white)
        }
    }

    fun setErrorPage() {
        // The retry action puts the view back in state 3 and requests the whole list again.
        ViewUtils.showError(
            findViewById(R.id.multiStateView)
        ) {
            findViewById<MultiStateView>(R.id.multiStateView).viewState = 3
            request()
        }
    }

    override fun onClick(v: View?) {
        // Clicks that come too fast after the last one are dropped, so one tap cannot open the
        // share dialog twice.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.direct_home_top_right -> {
                // With no response yet, or an empty share URL, the user gets a toast and no dialog
                // opens.
                if (recentInfo == null || StringUtils.isEmptyOrNull(
                        recentInfo!!.shareurl
                    )
                ) {
                    ToastUtils.showToast("暂不可分享")
                    return
                }
                var shareurl: String
                // Because the check is only for the "http" prefix, both http and https URLs are
                // used as they are.
                var iscontains =
                    recentInfo!!.shareurl!!.startsWith("http")
                //分享URL中无前缀自动添加
                shareurl = if (!iscontains) {
                    ApiConfig.getBaseUrl() + recentInfo!!.shareurl!!
                } else {
                    recentInfo!!.shareurl!!
                }
                if (shareUtils != null) {
                    // The share data is set before the dialog is shown, so the dialog uses the
                    // current response's title, description, URL and picture.
                    shareUtils!!.setShareData(
                        recentInfo!!.sharetitle,
                        recentInfo!!.sharedesc,
                        shareurl,
                        recentInfo!!.sharepic
                    )
                }
                if (shareUtils != null) {
                    shareUtils!!.showShareDialog()
                }
            }
        }
    }

    fun request() {
        val params = JSONObject()
        params.put("userid", userid)
        ServerApi.postSignedData(
            "coursenew-37",
            this,
            params.toString(),
            object : ResponseCallback {
                override fun onSuccess(res: String?) {
                    // The view state is cleared on every response, success or failure, before the
                    // result is checked.
                    findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
                    if (StringUtils.isEmptyOrNull(res)) {
                        setErrorPage()
                    } else {
                        recentInfo = JsonParser.fromJson(
                            res ?: "", RecentListInfo::class.java
                        )
                        // Only status "0" counts as success; any other status shows the server
                        // msg, if there is one, and the error page.
                        if ("0" == recentInfo?.status) {
                            // A null list shows the error page and returns from onSuccess without
                            // touching the paging state.
                            val courseroomList = recentInfo?.data?.courseroomList ?: let {
                                setErrorPage()
                                return
                            }
                            // An empty list sets state 2, and the adapter and paging are left as
                            // they were.
                            if (courseroomList.size == 0) {
                                findViewById<MultiStateView>(R.id.multiStateView).viewState = 2
                            }else{
                                // This rounds up: 25 items give 2, then 3 because of the
                                // remainder; 20 items give exactly 2.
                                totalPages = courseroomList.size / pageSize
                                if (courseroomList.size % pageSize != 0) {
                                    totalPages++
                                }
                                findViewById<TextView>(R.id.top_title).text = "最新课程"
                                // The header image always shows the first course's picture.
                                ImageLoader.loadRounded(
                                    courseroomList[0].picurl,
                                    R.color.color_f7f7f7, 15f,
                                    header_img
                                )
                                val newList = mutableListOf<LiveBean>()
                                // When totalPages > 1 the list has more than pageSize items, so
                                // subList(0, pageSize) stays in range.
                                if (totalPages > 1) {
                                    newList.addAll(courseroomList.subList(0, pageSize))
                                } else {
                                    newList.addAll(courseroomList)
                                }
                                // Paging and the no-more footer are reset so a reload starts again
                                // from the first page. setData replaces the adapter's contents
                                // instead of appending.
                                currentPage = 0
                                findViewById<XRecyclerView>(R.id.recycleview)?.setNoMore(false)
                                adapter?.setData(newList,"01",recentInfo?.ifTopVip)
                            }
                        } else {
                            recentInfo?.msg?.let { ToastUtils.showToast(it) }
                            setErrorPage()
                        }
                    }
                }
                override fun onFailure(res: String?) {
                    findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
                    setErrorPage()
                }
            })
    }
}
