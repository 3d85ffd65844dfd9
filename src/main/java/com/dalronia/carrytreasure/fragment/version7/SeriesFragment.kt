/*
 * Shows either a paged course list for one class pair or, when the "classtwoid" argument is
 * "-100", a web view that loads the "introduce" argument. initView3 reads the arguments, registers
 * for events and picks one of the two layouts; lazyLoad then makes the first list request.
 * Scrolling to the end raises pageNum and requests again. The response callback replaces the
 * adapter's data on page 0 and appends on later pages. A login change resets to page 0 and
 * reloads, and a VIP payment updates vipFlag and the adapter in place.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Rect
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.adapter.version4.LiveHomeNewAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.view.NestedScrollWebView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.AppSettings
import unnamed.DataCallback
import unnamed.DensityUtil
import unnamed.HttpRequest
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.PaySuccessEvent
import unnamed.RecyclerHelper
import unnamed.StringUtils
import unnamed.ViewUtils

class SeriesFragment:LazyFragment() {

    private var rootView:View?=null
    private var adapter: LiveHomeNewAdapter?=null
    /**
     * Zero-based page index sent as "pagenum". At 0 the next response replaces the list, and above
     * 0 it appends. A failed load-more steps it back by one.
     */
    private var pageNum=0
    /**
     * Set only from the "classtwoid" argument. The value "-100" suppresses every list request made
     * from lazyLoad and loginStatus.
     */
    private var classTwoId:String?=""
    private var classOneId:String?=""
    /**
     * Passed unchanged to loadUrl, so it must be a URL. An empty value shows multiStateView state
     * 2 and loads nothing.
     */
    private var introduce:String?=""
    /**
     * Sent to the adapter with every setData and appendItems call. It comes from a response's
     * "ifTopVip" or is forced to "Y" by a VIP payment event, whichever happened last.
     */
    private var vipFlag:String?=""
    private var classType:String?=""

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_recommond
    }

    /**
     * Depends on rootView and classTwoId from initView3. Before that, every rootView lookup
     * returns null, while classTwoId is still "" and so does not block the request.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        // -100 为介绍页
        if ("-100"==classTwoId){
            return
        }
        val multiStateView=rootView?.findViewById<MultiStateView>(R.id.multiStateView)
        // Sets state 3 before the request. Both callbacks set it back to 0.
        multiStateView?.viewState= 3
        requestCourseList()
    }

    override fun initView3(view: View?) {
        super.initView3(view)
        rootView=view
        classTwoId=arguments?.getString("classtwoid")
        classOneId=arguments?.getString("classoneid")
        introduce=arguments?.getString("introduce")
        classType=arguments?.getString("classtype")
        // EventBus throws when the same subscriber registers twice, so this guard keeps a repeated
        // initView3 on this instance from failing.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }

        // Pull-to-refresh is off, so page 0 is loaded again only by lazyLoad or the login event.
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isEnabled=false
        val layoutManager = LinearLayoutManager(activity)
        adapter= LiveHomeNewAdapter(requireActivity())
        RecyclerHelper.bindAdapter(layoutManager, rootView?.findViewById(R.id.xrecycleview),adapter)
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(com.dalronia.saleshelper.R.color.textColor)
        if ("-100"==classTwoId){
            rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.visibility= GONE
            rootView?.findViewById<NestedScrollView>(R.id.ns_view)?.visibility= VISIBLE
            ViewUtils.initWebView(activity,rootView?.findViewById(R.id.webView))
            if (StringUtils.isEmpty(introduce)){
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState= 2
            }else{
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState= 0
                rootView?.findViewById<NestedScrollWebView>(R.id.webView)?.loadUrl(introduce)
            }
        }else{
            rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.visibility= VISIBLE
            rootView?.findViewById<NestedScrollView>(R.id.ns_view)?.visibility= GONE
        }
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addItemDecoration(object :
            RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // The first item gets a 10dp top gap and no bottom gap. Every other item gets a
                // 5dp bottom gap and no top gap.
                if (parent.getChildAdapterPosition(view)==0){
                    outRect.top=DensityUtil.dip2px(activity, 10f)
                    outRect.bottom=0
                }else{
                    outRect.bottom=DensityUtil.dip2px(activity, 5f)
                }
            }

        })
        // 加载更多
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingListener {
            // Raised before the request, so the next page is asked for. For example, 2 becomes 3,
            // and if that request fails onFailure brings it back to 2, so the next scroll asks for
            // 3 again.
            pageNum++
            requestCourseList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginStatus(localRefreshEvent: LocalRefreshEvent){
        // Only "loginorout" matters. reset clears the XRecyclerView's load-more state before page
        // 0 is requested again, this time with the current "userid".
        if ("loginorout"==localRefreshEvent.which){
            if ("-100"==classTwoId){

            }else{
                rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
                pageNum=0
                requestCourseList()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in initView3.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 获取课程列表
     */
    fun requestCourseList() {
        // "ordertype" and "position" are fixed. The class ids come from the arguments, "userid"
        // from AppSettings and "pagenum" from pageNum.
        val json1 = JSONObject()
        json1.put("userid", AppSettings.getUserId())
        json1.put("classoneid", classOneId)
        json1.put("classtwoid", classTwoId)
        json1.put("ordertype", "hot")
        json1.put("position", "classdetails")
        json1.put("pagenum", pageNum)
        HttpRequest.request("livenew-103", activity, json1.toString(), object : DataCallback {
            // Failures return the view to content, finish any pending load-more and step the page
            // back.
            override fun onFailure(result: String?) {
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState= 0
                // A failed first page leaves pageNum at 0 and keeps whatever the adapter already
                // shows.
                if (pageNum != 0) {
                    rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadMoreComplete()
                    pageNum--
                }
            }
            override fun onResponse(result: String?) {
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.viewState= 0
                // loadMoreComplete is called only when a load-more is pending, that is, when
                // pageNum is above 0.
                if (pageNum != 0) {
                    rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadMoreComplete()
                }
                //解析数据
                if (result != null) {
                    val infos = JSONObject(result)
                    if (infos.has("status") && "0" == infos.getString("status")) {

                        // Read before the list is handled, so this response's flag goes to the
                        // adapter with its own items.
                        if (infos.has("ifTopVip")){
                            vipFlag=infos.getString("ifTopVip")
                        }
                        // With status "0" but no "courselist", nothing changes: no list update, no
                        // placeholder and no noMoreLoading call.
                        if (infos.has("courselist")) {
                            val listsString = infos.getString("courselist")
                            val lists = JsonParser.parseList(listsString, ZhiBoInfo::class.java)
                            //如果是刷新
                            if (pageNum == 0) {
                                // A null result from parseList is handled the same way as an empty
                                // list.
                                if (lists != null && lists.size>0){
                                    adapter?.setData(lists, classType,"",vipFlag)
                                    rootView?.findViewById<NestedScrollView>(R.id.ns_empty)?.visibility = GONE
                                }else{
                                    adapter?.setData(ArrayList(), classType,"",vipFlag)
                                    //显示没有数据的占位图
                                    val ns_empty = rootView?.findViewById<NestedScrollView>(R.id.ns_empty)
                                    ns_empty?.visibility = VISIBLE
                                }
                            }
                            //加载更多
                            else {
                                if (lists != null && lists.size>0){
                                    adapter?.appendItems(lists,classType,vipFlag)
                                }else{
                                    // An empty later page ends load-more and leaves pageNum at its
                                    // raised value.
                                    rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.noMoreLoading()
                                }
                            }
                        }
                    }else{
                        // Any non-"0" status, or a missing status, is treated as an empty result:
                        // on the first page the list is cleared and the placeholder shown.
                        if (pageNum == 0) {
                            adapter?.setData(ArrayList(), classType,"",vipFlag)
                            //显示没有数据的占位图
                            val ns_empty = rootView?.findViewById<NestedScrollView>(R.id.ns_empty)
                            ns_empty?.visibility = VISIBLE
                        }
                        // Logs the server's "msg", or an empty string when there is none.
                        LogUtil.i(if (infos.has("msg")) infos.getString("msg") else "")
                    }
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun wxEvent(payEvent: PaySuccessEvent) {
        // Either payment type marks the user as VIP locally without a new request. Later setData
        // and appendItems calls also carry "Y" until a response's "ifTopVip" replaces it.
        if ("vip"==payEvent.getType()||"vipgroup"==payEvent.getType()){
            vipFlag="Y"
            adapter?.applyBuyFilter("Y")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
