/*
 * Shows a paged list of the user's coupons, with gift deduction coupons placed ahead of the first
 * page. Every first-page load runs in two steps: requestGiftCoupons posts livenew-134 and turns
 * its giftlist into CouponInfo rows, then requestCoupons posts livenew-52 or livenew-54 with those
 * rows. It prepends the rows to the first page and hands the list to CouponAdapter. Later pages
 * come from XRecyclerView load-more and call requestCoupons directly, so they carry no gift rows.
 * The shared pageNum and loading fields plus the swipe spinner keep refresh and load-more requests
 * from overlapping.
 */
package com.dalronia.carrytreasure.fragment.livefragment

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.zhibo.MyCouponActivity
import com.dalronia.carrytreasure.adapter.zhibo.CouponAdapter
import com.dalronia.carrytreasure.bean.zhibo.CouponInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW52
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.JsonParser
import unnamed.OnItemClickListener
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class CouponFragment : Fragment() {
    /**
     * Zero-based page index sent as pagenum; a callback for page 0 replaces the adapter's items,
     * and any other page appends to them.
     */
    private var pageNum = 0
    /**
     * Only a page-0 coupon request sets this to true; a later-page request leaves it false, so it
     * blocks requestCoupons only while a first page is in flight.
     */
    private var loading = false
    /**
     * Last parsed coupon-list response; requestGiftCoupons parses into its own local and leaves
     * this field alone.
     */
    private var response: LIVENEW52?=null
    private var adapter: CouponAdapter?=null
    private var urlCallback: UrlCallback?=null
    /**
     * Set by an adapter item click and cleared in onResume, which then reloads the list.
     */
    private var needRefresh = false
    private var rootView: View?=null
    private var userId = ""//当前用户ID
    private var couponType: String? = ""
    private var showType: String? = ""
    /**
     * 用户选中的直播间ID或系列课ID
     */
    private var targetId: String? = ""
    /**
     * While true, a page-0 request switches multiStateView to state 3; a swipe refresh clears it
     * and the retry listener sets it again.
     */
    private var firstPage = true
    /**
     * Posted events run on the main thread, and only the "adddiscount" type triggers a reload;
     * other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addDiscount(event: RefreshEvent2) {
        //需要刷新
        when (event.getType()) {
            "adddiscount" -> {
                reload()
            }
        }
    }
    private fun initView() {
        // onCreateView can run again on the same instance while onDestroy unregisters only once,
        // so this check prevents a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        couponType = arguments?.getString("qtype")
        showType = arguments?.getString("stype")
        targetId = arguments?.getString("id")
        userId = AppCacheStore.getUserId()
        rootView?.findViewById<ImageView>(R.id.null_img)?.setImageResource(R.mipmap.zhibo_noticket)
        rootView?.findViewById<TextView>(R.id.null_tv)?.text = "暂无优惠券"
        // The tip shows only when qtype is empty and stype is set, which is the case where
        // requestCoupons posts livenew-54.
        if (StringUtils.isEmptyOrNull(couponType) && !StringUtils.isEmptyOrNull(showType)
            ) {
            rootView?.findViewById<TextView>(R.id.discount_tip)?.visibility = View.VISIBLE
        }
        if (!StringUtils.isEmptyOrNull(couponType)){
            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(Color.parseColor("#f5f5f5"))
        }
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.prepare()
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setProgressViewOffset(false, 0, this.resources.getDimension(R.dimen.offheight).toInt())
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setOnRefreshListener { resetAndRefresh() }
        // A click only sets the flag; the actual reload waits for the next onResume.
        adapter = CouponAdapter(requireActivity(), couponType,object:OnItemClickListener{
                override fun onItemClick(position: Int, item: Any) {
                    //需要刷新
                    needRefresh = true
                }

            })
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        rootView?.findViewById<RecyclerView>(R.id.recycleview)?.layoutManager = LinearLayoutManager(activity)
        // Pull-to-refresh belongs to the surrounding swipe layout, so XRecyclerView is left
        // handling load-more alone.
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setRefreshing(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreProgressStyle(0)
        //添加滚动监听
        rootView?.findViewById<RecyclerView>(R.id.recycleview)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // getDecoratedTop includes the 15dp top inset added below, so the value is 0
                    // only when the first attached row and its spacing start at the list's top
                    // edge; only then is the swipe gesture enabled.
                    val topRowVerticalPosition = recyclerView.getChildAt(0).let { layoutManager.getDecoratedTop(it) }
                    rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = topRowVerticalPosition == 0
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingListener { loadNextPage() }
        rootView?.findViewById<RecyclerView>(R.id.recycleview)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
               // Every row, the first included, gets 15dp of space above it.
               outRect.top= DensityUtil.dpToPx(activity,15F)
            }
        })
        // The first load always goes through the gift request, with pageNum still 0.
        requestGiftCoupons()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView= inflater.inflate(R.layout.fragment_coupon, container,false )
        initView()
        return rootView
    }

    /**
     * Unregistering here pairs with the guarded register in initView and stops events for the rest
     * of the fragment's life.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        if (needRefresh){
            needRefresh = false
            reload()
        }
    }


    /**
     * Shows the swipe spinner and restarts from page 0. loadNextPage treats that spinner as busy
     * until the page-0 callback clears it, because loading is not set until the gift request
     * returns.
     */
    private fun reload(){
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setRefreshing(true)
        pageNum=0
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.resetLoadMore()
        requestGiftCoupons()
    }

    /**
     * preList holds the converted gift rows, or null, and is used only when the captured page is
     * 0.
     */
    private fun requestCoupons(preList:MutableList<CouponInfo>?){
        // A duplicate page-0 call is dropped here while another is pending; the flag is cleared in
        // either callback.
        if (loading) {
            return
        }
        if (pageNum == 0) {
            if (firstPage) {
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
            }
            loading = true
        }else{
            loading = false
        }
        val params =   JSONObject()
        params.put("userid", userId)//用户ID
        params.put("pagenum", pageNum)
        // A non-empty qtype wins over stype. If both are empty, the action is an empty string.
        val action = when {
            !StringUtils.isEmptyOrNull(couponType) -> {
                params.put("qtype", couponType)//优惠券类型
                "livenew-52"
            }
            !StringUtils.isEmptyOrNull(showType) -> {
                params.put("type", showType)
                // An stype of "1" sends targetId as a series-course ID; any other value sends it
                // as a live-room ID.
                if ("1" == showType){//查看当前视频系列课的优惠券
                    params.put("seriesid", targetId)//系列课ID
                }else{
                    params.put("liveuid", targetId)//直播间ID
                }
                "livenew-54"
            }
            else -> {
                "";
            }
        }
        // pageNum can change before the reply arrives, so both callbacks work from this copy.
        val page = pageNum
        ServerApi.postSignedAction(action,activity, params.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                if (page == 0){
                    rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setRefreshing(false)
                    loading = false
                }else{
                    rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.finishLoadMore()
                }
                // An empty body has already stopped the spinners and leaves the list as it was.
                if (StringUtils.isEmptyOrNull(s)
                ) {
                    return
                }
                response = JsonParser.fromJson(s, LIVENEW52::class.java)
                if ("0" == response?.status){
                    val uList = response?.couponlist
                    if (page == 0){
                        //qtype为L1时回传优惠券使用说明
                        if (!StringUtils.isEmptyOrNull(couponType) && "L1" == couponType && urlCallback != null) {
                            urlCallback?.urlCallBack(response?.couponexplain)
                        }
                        // For example, 2 gift rows and 3 coupons on page 0 give a 5-row list with
                        // the gift rows first, which replaces the adapter contents.
                        if (preList!= null && preList.size > 0 && uList != null){
                            uList.addAll(0,preList)
                        }
                    }
                    // An empty page 0 switches to state 2 and shows the "no coupons" image and
                    // text set in initView. An empty later page marks the end of the list.
                    if (uList != null && uList.size != 0){
                        if (page == 0){
                            adapter?.replaceItems(uList)
                        }else{
                            adapter?.addItems(uList)
                        }
                    }else{
                        if (page == 0){
                            rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
                        }else{
                            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.showNoMoreData()
                        }
                    }
                }else{
                    // When the status is not "0", only the server message is shown, and the list
                    // stays unchanged.
                    response?.msg?.let { ToastUtils.show(it) }
                }
            }

            override fun onFailure(s: String?) {
                if (page == 0){
                    rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setRefreshing(false)
                    loading = false
                }else{
                    // Rolls the counter back so the next scroll requests the same page again. For
                    // example, a failed page 2 leaves pageNum at 1, and loadNextPage raises it to
                    // 2 again. The check skips the rollback if pageNum has already moved on.
                    if (pageNum == page) pageNum--
                    rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.finishLoadMore()
                }
                // The retry restarts with the gift request at the current pageNum and brings back
                // the state-3 view.
                ViewUtils.setRetryListener(rootView?.findViewById<MultiStateView>(R.id.multiStateView)) {
                    firstPage = true
                    requestGiftCoupons()
                }
            }

        })
    }

    /**
     * 请求礼物抵扣券
     */
    private fun requestGiftCoupons(){
        val params =   JSONObject()
        params.put("userid", userId)
        params.put("pagenum", pageNum)
        params.put("qtype", couponType)
        // Any outcome goes on to requestCoupons, so a gift failure or an empty body never blocks
        // the coupon list; in those cases no gift rows are added.
        ServerApi.postSignedAction("livenew-134",activity,params.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                if (StringUtils.isEmptyOrNull(s)) {
                    requestCoupons(null)
                }else{
                    val response = JsonParser.fromJson(s, LIVENEW52::class.java)
                    // Stays empty when the status is not "0" or giftlist is empty, which adds
                    // nothing to page 0.
                    var list = mutableListOf<CouponInfo>()
                    if ("0" == response?.status) {
                        val gList = response.giftlist
                        if (gList != null && gList.size > 0){
                            for (i in gList.indices){
                                val ff = gList[i]
                                val coupon = CouponInfo()
                                // The "Y" flag marks a converted gift entry. Only giftid,
                                // unusedmoney, failtime and title are copied from it.
                                coupon.ifgift = "Y"
                                coupon.giftid = ff.giftid
                                coupon.unusedmoney = ff.unusedmoney
                                coupon.failtime = ff.failtime
                                coupon.title = ff.title
                                list.add(coupon)
                            }
                        }
                    }
                    requestCoupons(list)
                }
            }

            override fun onFailure(s: String?) {
                requestCoupons(null)
            }

        })
    }



    /**
     * Called by XRecyclerView's load-more listener. Each early return must call finishLoadMore so
     * the footer does not stay in its loading state.
     */
    private fun loadNextPage() {
        // A refresh runs the gift request before it sets loading, so its spinner counts too.
        if (loading || rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing == true) {
            rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.finishLoadMore()
            return
        }
        // Pages after the first skip the gift request and fetch coupons only.
        pageNum++
        requestCoupons(null)
    }

    /**
     * Receives couponexplain from the first page of a reply when qtype is "L1".
     */
    interface UrlCallback {
        fun urlCallBack(url: String?)
    }

    /**
     * This is the swipe-refresh path. Unlike reload, it clears firstPage, so the swipe spinner
     * shows progress instead of state 3.
     */
    private fun resetAndRefresh() {
        pageNum = 0
        firstPage = false
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.resetLoadMore()
        requestGiftCoupons()
    }

    /**
     * These accessors read or write the fields directly, with no reload or view update. Setting
     * pageNum, for example, does not reset load-more.
     */
    fun getRootView(): View? {
        return rootView
    }

    fun setRootView(l: View?) {
        rootView = l
    }

    fun getPageNum(): Int {
        return pageNum
    }

    fun setPageNum(a: Int) {
        pageNum = a
    }

    fun getUrlCallback(): UrlCallback? {
        return urlCallback
    }

    fun setUrlCallback(i: UrlCallback?) {
        urlCallback = i
    }

    fun getTargetId(): String? {
        return targetId
    }

    fun setTargetId(f: String?) {
        targetId = f
    }

    fun isFirstPage(): Boolean {
        return firstPage
    }

    fun setFirstPage(j: Boolean) {
        firstPage = j
    }

    fun getResponse(): LIVENEW52? {
        return response
    }

    fun setResponse(g: LIVENEW52?) {
        response = g
    }

    fun isLoading(): Boolean {
        return loading
    }

    fun setLoading(b: Boolean) {
        loading = b
    }

    fun isNeedRefresh(): Boolean {
        return needRefresh
    }

    fun setNeedRefresh(k: Boolean) {
        needRefresh = k
    }

    fun getCouponType(): String? {
        return couponType
    }

    fun setCouponType(d: String?) {
        couponType = d
    }

    fun getShowType(): String? {
        return showType
    }

    fun setShowType(e: String?) {
        showType = e
    }

    fun getUserId(): String {
        return userId
    }

    fun setUserId(c: String) {
        userId = c
    }

    fun getAdapter(): CouponAdapter? {
        return adapter
    }

    fun setAdapter(h: CouponAdapter?) {
        adapter = h
    }

    /**
     * Stores the activity as the listener that receives the coupon usage URL.
     */
    fun setCouponActivity(myCouponActivity: MyCouponActivity) {
        urlCallback = myCouponActivity
    }
}
