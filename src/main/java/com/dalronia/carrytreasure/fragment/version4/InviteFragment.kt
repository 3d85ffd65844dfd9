/*
 * Shows a paged list fetched with the "livenew-146" request and drawn by MyCompanyAdapter in
 * "invite" mode. onViewCreated calls initView, which sets up the XRecyclerView and loads page 0.
 * Scrolling to the end raises pageNum and calls initData again, while applyFilter stores new
 * filters, resets pageNum and the load state, then reloads. In initData's callback, page 0
 * replaces the adapter data and later pages append to it. An empty page 0 or a failed page 0 hides
 * the list behind the empty or error placeholder.
 */
package com.dalronia.carrytreasure.fragment.version4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.adapter.version4.MyCompanyAdapter
import com.dalronia.carrytreasure.bean.version4.Qar43Info
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.json.JSONObject

import unnamed.HttpRequest
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.UserUtil

class InviteFragment : Fragment() {
    private var adapter: MyCompanyAdapter? = null
    private var qar43Info: Qar43Info? = null
    /**
     * Zero-based page index; it is raised before a load-more request and lowered again in
     * onFailure if that page fails.
     */
    private var pageNum = 0
    private var type = "0"
    /**
     * Either empty or two dates joined by "至", which initData splits into starttime and endtime.
     */
    private var dateRange = ""
    private var userId: String = ""

    private fun initData() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userId)
        jsonObject.put("type", type)
        if (!StringUtils.isEmpty(dateRange)) {
            // For example "A至B" sends starttime A and endtime B.
            val dateArray = dateRange.split("至")
            jsonObject.put("starttime", dateArray[0])
            jsonObject.put("endtime", dateArray[1])
        } else {
            jsonObject.put("starttime", "")
            jsonObject.put("endtime", "")
        }
        jsonObject.put("pagenum", pageNum)
        // The callback reads pageNum and the view when the response arrives, not when the request
        // is sent.
        HttpRequest.request("livenew-146", activity, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(msg: String?) {
                // loadComplete runs first on both success and failure, before any branch returns.
                view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadComplete()
                if (StringUtils.isEmpty(msg)) {
                    showErrorView()
                    return
                }
                qar43Info = JSON.parseObject(msg, Qar43Info::class.java)
                val newData = qar43Info?.showlist
                // Covers both a missing showlist and an empty one: on page 0 there are no records
                // at all, and on later pages the list has ended.
                if (newData.isNullOrEmpty()) {
                    if (pageNum == 0) {
                        showEmptyView()
                    } else {
                        view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.showNoMore()
                    }
                } else {
                    if (pageNum == 0) {
                        // Undoes an earlier empty or error view by showing the list again and
                        // hiding the placeholder.
                        view?.findViewById<View>(R.id.content_layout)?.visibility = View.VISIBLE
                        view?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.GONE
                        // adapter is assigned in initView before any request is sent.
                        adapter!!.setData(newData)
                    } else {
                        adapter!!.addItems(newData)
                    }
                }
            }

            override fun onFailure(msg: String?) {
                view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadComplete()
                // A failed later page is undone so the next load-more asks for it again; if page 3
                // fails, pageNum goes back to 2 and the next scroll requests 3.
                if (pageNum > 0) {
                    pageNum -= 1
                } else {
                    showErrorView()
                }
            }
        })
    }

    fun initView() {
        // Read once here, so every later request, including filter and retry reloads, uses this
        // user id.
        userId = UserUtil.getUserId(activity)
        view?.findViewById<XRecyclerView?>(R.id.xrecycleview)?.setLayoutManager(LinearLayoutManager(activity))
        adapter = MyCompanyAdapter(activity!!, "invite")
        view?.findViewById<XRecyclerView?>(R.id.xrecycleview)?.setAdapter(adapter)
        view?.findViewById<XRecyclerView?>(R.id.xrecycleview)?.setLoadingMoreProgressStyle(0)
        view?.findViewById<XRecyclerView?>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
        view?.findViewById<XRecyclerView?>(R.id.xrecycleview)?.prepareLoading()
        view?.findViewById<XRecyclerView?>(R.id.xrecycleview)?.setRefreshing(false)
        view?.findViewById<XRecyclerView?>(R.id.xrecycleview)?.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                pageNum += 1
                initData()
            }
        })
        pageNum = 0
        initData()
    }

    /**
     * 显示空数据
     */
    fun showEmptyView() {
        view?.findViewById<View>(R.id.content_layout)?.visibility = View.GONE
        view?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.null_img)?.setImageResource(R.drawable.user_shouru_kong)
        view?.findViewById<TextView>(R.id.null_tv)?.text = "暂无数据"
    }

    /**
     * 显示加载错误
     */
    fun showErrorView() {
        view?.findViewById<View>(R.id.content_layout)?.visibility = View.GONE
        view?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.null_img)?.setImageResource(R.drawable.search_product_failed)
        view?.findViewById<TextView>(R.id.null_tv)?.text = ""
        // Tapping the failure area reloads from page 0; the listener is set again each time the
        // error view is shown.
        view?.findViewById<RelativeLayout?>(R.id.loading_page_fail)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pageNum = 0
                initData()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_courselist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initView looks up children of the inflated view, so it runs here and not in
        // onCreateView.
        initView()
    }

    /**
     * Both arguments must be non-null and the view must exist, or the !! calls throw;
     * resetLoadState runs before the reload so that paging starts over from page 0.
     */
    fun applyFilter(type: String?, dateRange: String?) {
        this.type = type!!
        this.dateRange = dateRange!!
        pageNum = 0
        view!!.findViewById<XRecyclerView>(R.id.xrecycleview).resetLoadState()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
