/*
 * Shows a paged list of withdrawal records under a header that holds the withdrawn total and a
 * month filter label, loading both through two signed server actions. The filter string orderby
 * and the page index currentpage are shared state: loadTotalMoney and initData both send orderby,
 * and initData sends currentpage and reads it again to decide whether a page replaces or extends
 * the adapter's rows. Choosing all time, picking a month, pulling to refresh or tapping the
 * failure view resets currentpage to 0 and calls both loaders, while reaching the list end only
 * advances the page. The header's measured height becomes the top margin of the empty and failure
 * views so they sit below it.
 */
package com.dalronia.carrytreasure.activity.wallet

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.wallet.WithDrawaledAdapter
import com.dalronia.carrytreasure.bean.wallet.MoneyDetailInfo
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.feezu.liuli.timeselector.TimeSelector
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.DateUtil
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils

/**
 * Acts as the click listener for the back button, the header's filter label and the failure view;
 * onClick tells them apart by view id.
 */
class WithdrawaledActivity : BaseActivity(),View.OnClickListener {
    var totalMoney: TextView?=null
    var filterTime: TextView?=null
    var adapter:WithDrawaledAdapter?=null
    /**
     * Created in onCreate; onClick creates it again only if it is still null.
     */
    var popupWindow:FilterPopup?=null
    /**
     * Inner so its handlers can write the activity's filterTime and orderby and call refresh and
     * timeSelect directly.
     */
    inner class FilterPopup(context: Context): PopupWindow(context) {
        var contentLayout: LinearLayout?=null
        var allTimeText: TextView? = null  // "全部时间" TextView
        var otherTimeText: TextView? = null  // "其他时间" TextView
        /**
         * Declared above init, so it is already assigned when init calls initView; moving it below
         * init would leave it unset during inflation.
         */
        var context = context
        init {
            initView()
        }

        /**
         * Choosing all time clears the month filter and reloads both the total and the list. The
         * page index is reset to 0 first.
         */
        private fun onAllTimeClick(view: View) {
            dismiss()
            filterTime?.text="全部时间"
            orderby=""
            refresh()
        }
        /**
         * Only dismisses and opens the month picker; the filter and list change later, and only if
         * a month is confirmed and onTimeSelected runs.
         */
        private fun onOtherTimeClick(view: View) {
            if (ClickUtils.isFastClick()) {
                return
            }
            dismiss()
            timeSelect()
        }
        /**
         * Any label other than the all-time text, such as a formatted month, highlights the
         * other-time entry.
         */
        fun highlightSelected(selectedTime: String) {
            // 高亮显示选中的时间
            if ("全部时间" == selectedTime) {
                allTimeText?.setTextColor(ContextCompat.getColor(this@WithdrawaledActivity, R.color.color_5952AF))
                otherTimeText?.setTextColor(ContextCompat.getColor(this@WithdrawaledActivity, R.color.news_number))
            } else {
                allTimeText?.setTextColor(ContextCompat.getColor(this@WithdrawaledActivity, R.color.news_number))
                otherTimeText?.setTextColor(ContextCompat.getColor(this@WithdrawaledActivity, R.color.color_5952AF))
            }
        }
        fun initView(){
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.item_answerdetail_pop, null)
            contentView = view
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            // Inside this inner class, width and height resolve to PopupWindow's own properties,
            // not the activity's height field, because a class's own members take precedence over
            // the outer instance's.
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isFocusable = true
            isOutsideTouchable = true
            update()
            // Fully transparent background, so only the inflated layout is visible; outside
            // touches dismiss the popup because isOutsideTouchable is set.
            val dw = ColorDrawable(0x00000000)
            setBackgroundDrawable(dw)
            animationStyle = R.style.AnimationPreview//设置动画
            contentLayout=view.findViewById(com.dalronia.saleshelper.R.id.content_layout)
            allTimeText=view.findViewById(R.id.redupaixu)
            allTimeText?.setText("全部时间")
            otherTimeText=view.findViewById(R.id.shijianpaixu)
            otherTimeText?.setText("其他时间")
            allTimeText?.setOnClickListener{view->onAllTimeClick(view)}
            otherTimeText?.setOnClickListener { view->onOtherTimeClick(view) }
        }
    }
    /**
     * Measured header height in pixels, set once in onCreate and applied as topMargin to the empty
     * and failure views.
     */
    var height=0
    /**
     * Zero-based page sent as pagenum; 0 means the next response replaces the list rather than
     * appending to it.
     */
    var currentpage=0
    /**
     * Sent as the time filter by both loaders: empty for all time, otherwise a yyyy-MM month
     * string from onTimeSelected.
     */
    var orderby=""
    /**
     * Callers must set orderby before calling this, since both loadTotalMoney and initData read it
     * when they build their requests.
     */
    private fun refresh(){
        currentpage=0
        val recycleView = findViewById<XRecyclerView>(R.id.recycleview)
        recycleView?.reset()
        loadTotalMoney()
        initData()
    }
    /**
     * The page is advanced before the request; initData's failure path steps it back so the same
     * page is requested again.
     */
    private fun loadMore(){
        currentpage += 1
        initData()
    }
    /**
     * The label and the request filter get the same yyyy-MM text, so highlightSelected sees a
     * non-all-time label afterwards.
     */
    private fun onTimeSelected(time:String){
        filterTime?.text=DateUtil.formatDate(time,"yyyy-MM")
        orderby=DateUtil.formatDate(time,"yyyy-MM")
        refresh()
    }
    /**
     * Fetches one page for the current filter; the callback hides the loading and empty views,
     * then shows rows, the empty view, a no-more footer or the failure view.
     */
    fun initData(){
        val request = JSONObject()
        request.put("userid", getUserid())
        request.put("time", orderby)
        request.put("pagenum", currentpage)
        ServerApi.postSignedAction("livenew-129", this, request.toString(),
            object : ResponseCallback {
                override fun onSuccess(json: String?) {
                    findViewById<View>(R.id.layout_loading).visibility= View.GONE
                    findViewById<View>(R.id.layout_empty).visibility= View.GONE
                    // Only a first-page request comes from a pull to refresh or a reset, so only
                    // then is the swipe spinner stopped.
                    if (currentpage == 0) {
                        val swipeLayout = findViewById<MySwipeRefreshLayout>(R.id.swipelayout)
                        swipeLayout?.isRefreshing = false
                    }
                    val recycleView = findViewById<XRecyclerView>(R.id.recycleview)
                    recycleView?.loadMoreComplete()
                    // An empty or null body counts as a failure; the failure view is pushed down
                    // by the header height so the header stays visible.
                    if(StringUtils.isEmptyOrNull(json)){
                        findViewById<View>(R.id.layout_fail).visibility= View.VISIBLE
                        val layout = findViewById<View>(R.id.layout_fail).layoutParams
                        (layout as RelativeLayout.LayoutParams).topMargin=height
                    }else{
                        val withDrawaleds = JsonParser.fromJson<MoneyDetailInfo>(
                            json,
                            MoneyDetailInfo::class.java
                        )
                        // Only status "0" is treated as success; any other status or an unparsable
                        // result (null) shows the failure view.
                        if ("0" == withDrawaleds?.status) {
                            val drawlist = withDrawaleds.drawlist
                            if (drawlist != null && drawlist.isNotEmpty()) {
                                // Page 0 replaces the adapter's rows, so switching filters never
                                // keeps old months' records; later pages append.
                                if (currentpage == 0) {
                                    adapter?.setData(drawlist)
                                } else {
                                    adapter?.addItems(drawlist)
                                }
                            } else {
                                // An empty first page means no records for the filter; an empty
                                // later page just ends paging with the no-more footer.
                                if(currentpage == 0){
                                    findViewById<View>(R.id.layout_empty).visibility= View.VISIBLE
                                    val layout = findViewById<View>(R.id.layout_empty).layoutParams
                                    (layout as RelativeLayout.LayoutParams).topMargin=height
                                }else{
                                    val recycleView = findViewById<XRecyclerView>(R.id.recycleview)
                                    recycleView?.showNoMore()
                                }
                            }
                        }else{
                            findViewById<View>(R.id.layout_fail).visibility= View.VISIBLE
                            val layout = findViewById<View>(R.id.layout_fail).layoutParams
                            (layout as RelativeLayout.LayoutParams).topMargin=height
                        }
                    }
                }

                override fun onFailure(errString: String?) {
                    findViewById<View>(R.id.layout_loading).visibility= View.GONE
                    findViewById<View>(R.id.layout_empty).visibility= View.GONE
                    findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                    findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                    // Undoes loadMore's increment, e.g. at page 2 loadMore sets 3, the request
                    // fails, the page returns to 2 and the next scroll asks for 3 again; page 0 is
                    // never decremented.
                    if (currentpage > 0) currentpage -= 1
                    findViewById<View>(R.id.layout_fail).visibility= View.VISIBLE
                    val layout = findViewById<View>(R.id.layout_fail).layoutParams
                    (layout as RelativeLayout.LayoutParams).topMargin=height
                }
            })
    }
    /**
     * Fetches the withdrawn total for the same orderby filter; it runs independently of initData,
     * so the two responses can arrive in either order.
     */
    fun loadTotalMoney(){
        val request = JSONObject()
        request.put("userid", getUserid())
        request.put("time", orderby)
        ServerApi.postSignedAction("livenew-128", this, request.toString(),
            object : ResponseCallback {
                override fun onSuccess(json: String?) {
                    // An empty body or non-"0" status sets the label back to all time and shows a
                    // total of 0, but leaves orderby unchanged.
                    if (StringUtils.isEmptyOrNull(json)){
                        filterTime?.text="全部时间"
                        totalMoney?.text="已提现总金额：0"
                    }else{
                        val jsonObject = JSONObject(json)
                        if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                            // A missing allmoney field passes an empty string to formatPriceText.
                            val allmoney = if (jsonObject.has("allmoney")) {
                                jsonObject.getString("allmoney")
                            } else {
                                ""
                            }
                            totalMoney?.text = "已提现总金额：" + StringUtils.formatPriceText(allmoney)
                        }else{
                            filterTime?.text="全部时间"
                            totalMoney?.text="已提现总金额：0"
                        }
                    }
                }

                // A network failure leaves the current label and total as they were.
                override fun onFailure(errString: String?) {
                }
            })
    }
    /**
     * The fast-click guard runs first, so a second tap in quick succession is ignored for every
     * handled view, including back.
     */
    override fun onClick(view: View?) {
        if (ClickUtils.isFastClick()) {
            return
        }
        when(view?.id){
            R.id.btn_back->{
                finish()
            }
            R.id.shijianpaixu->{
                if(popupWindow==null)
                    popupWindow= FilterPopup(this)
                // The highlight is refreshed from the label text each time before the popup opens;
                // a second tap while it is open dismisses it.
                popupWindow?.highlightSelected(filterTime?.text.toString())
                if(popupWindow?.isShowing == true)
                    popupWindow?.dismiss()
                else
                    popupWindow?.showAsDropDown(filterTime, 0, 0)
            }
            // Retry works like refresh but also shows the loading view and does not touch the
            // swipe spinner.
            R.id.layout_fail->{
                findViewById<View>(R.id.layout_loading).visibility= View.VISIBLE
                findViewById<View>(R.id.layout_fail).visibility= View.GONE
                currentpage = 0
                val recycleView = findViewById<XRecyclerView>(R.id.recycleview)
                recycleView?.reset()
                loadTotalMoney()
                initData()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawaled)
        val backBtn = findViewById<ImageView>(R.id.btn_back)
        backBtn?.setOnClickListener(this)
        val swipeLayout = findViewById<MySwipeRefreshLayout>(R.id.swipelayout)
        swipeLayout?.setColorSchemeResources(R.color.textColor)
        swipeLayout?.setProgressViewOffset(
            false,
            0,
            resources.getDimension(R.dimen.offheight).toInt()
        )
        // Pull to refresh starts disabled; the scroll listener turns it on only when the list's
        // first child is at the top edge.
        swipeLayout?.isEnabled = false
        swipeLayout?.isRefreshing = false
        swipeLayout?.setOnRefreshListener {
            refresh()
        }
        val recycleView = findViewById<XRecyclerView>(R.id.recycleview)
        recycleView?.layoutManager = LinearLayoutManager(this)
        recycleView?.setPullRefreshEnabled(false) // true为允许下拉
        recycleView?.setRefreshing(false)
        recycleView?.setLoadingMoreProgressStyle(0)
        recycleView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // Only the first attached child is checked; a decorated top of 0 means the
                    // list is scrolled fully to the top.
                    val child = recyclerView.getChildAt(0)
                    val firstItemTop = layoutManager.getDecoratedTop(child)
                    val swipeLayout = findViewById<MySwipeRefreshLayout>(R.id.swipelayout)
                    swipeLayout?.isEnabled = firstItemTop == 0
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        recycleView?.setLoadingListener {
            loadMore()
        }
        findViewById<TextView>(R.id.title_tv).text = "已提现金额"
        // Created up front so the first tap on the filter label reuses it.
        popupWindow= FilterPopup(this)
        recycleView?.setBackgroundColor(ContextCompat.getColor(this, R.color.color_f5f5f5))
        val headView = LayoutInflater.from(this).inflate(R.layout.layout_header_allprofit, null)
        headView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Zero specs are MeasureSpec.UNSPECIFIED, so the header reports its natural height before
        // it is attached; height must be set here, before any response can use it.
        headView.measure(0, 0)
        height = headView.measuredHeight
        totalMoney=headView.findViewById(R.id.total_money)
        filterTime=headView.findViewById(R.id.shijianpaixu)
        filterTime?.visibility = View.VISIBLE
        adapter= WithDrawaledAdapter(this)
        recycleView?.setAdapter(adapter)
        filterTime?.text="全部时间"
        totalMoney?.text = "已提现总金额：0"
        // The header holds totalMoney and filterTime, so those fields are set from it before the
        // loaders can write to them.
        recycleView?.addHeaderView(headView)
        filterTime?.setOnClickListener(this)
        findViewById<View>(R.id.layout_fail)?.setOnClickListener(this)
        // Both loaders start here with page 0 and an empty filter, after the loading view is made
        // visible and the empty and failure views are hidden.
        loadTotalMoney()
        findViewById<View>(R.id.layout_fail).visibility = View.GONE
        findViewById<View>(R.id.layout_loading).visibility = View.VISIBLE
        findViewById<View>(R.id.layout_empty).visibility = View.GONE
        initData()
    }

    /**
     * Opens a year-month picker bounded by a fixed start and today at 23:59; confirming calls
     * onTimeSelected, and doNothing fills the selector's last callback.
     */
    fun timeSelect(){
        val mTimerPicker = TimeSelector(this, { time -> onTimeSelected(time) }, "2015-01-01 00:00", "${DateUtil.getYear()}-${DateUtil.getMonth()}-${DateUtil.getDay()} 23:59", { doNothing() })
        mTimerPicker.setTitle("请选择时间")
        mTimerPicker.setCanceledOnTouchOutside(true)
        mTimerPicker.setIsLoop(false)
        mTimerPicker.setMode(TimeSelector.MODE.YM)
        mTimerPicker.show()
        // Called after show to preselect today's date in the picker.
        mTimerPicker.setSelectedTime("${DateUtil.getYear()}-${DateUtil.getMonth()}-${DateUtil.getDay()} 23:59")
    }
    /**
     * Passed as a no-op so the selector's last callback does nothing.
     */
    private fun doNothing() {

    }
}
