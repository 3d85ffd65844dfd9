/*
 * Shows the current user's total growth score and a paged list of score details. onCreate hides
 * the header, places the back button and image below the status bar, sets up the list and its
 * load-more listener, then requests page 0. Each scroll to the end raises pagenum and calls
 * initData again. initData posts the user id and page as a signed command, and its callback reads
 * pagenum when the reply arrives to choose between replacing the list, appending to it, showing
 * the empty state or ending loading.
 */
package com.dalronia.carrytreasure.activity.version6

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.version6.GrowthDetailAdapter
import com.dalronia.carrytreasure.bean.version6.GrowthInfo
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_growthdetail.*

import org.json.JSONObject

import unnamed.DataCallback
import unnamed.DensityUtil
import unnamed.HttpRequest
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.StringUtils

class GrowthDetailActivity:BaseActivity() {
    var adapter : GrowthDetailAdapter?=null
    /**
     * Zero-based page index sent with each request; 0 marks the first load, which replaces the
     * list rather than appending.
     */
    var pagenum:Int=0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_growthdetail)
        setHeaderViewGone(true)
        (tv_growthdetail_back.layoutParams as RelativeLayout.LayoutParams).topMargin=getStatusBarHeight()
        (iv_growthdetail.layoutParams as RelativeLayout.LayoutParams).height=getStatusBarHeight()+DensityUtil.dip2px(this,200f)

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Pull-to-refresh is off, so pagenum only moves back when a page fails to load; the list is
        // never reloaded from page 0.
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setRefreshing(false)
        recyclerView.setLoadingMoreProgressStyle(0)
        adapter= GrowthDetailAdapter(this)
        recyclerView.adapter = adapter

        tv_growthdetail_back.setOnClickListener {
            finish()
        }

        // Load the next page when the list is scrolled to its end
        recyclerView.setLoadingListener {
            // The page is bumped before the request; a failed load rolls it back, but an empty
            // load still advances pagenum.
            pagenum += 1
            initData()
        }

        initData()
    }

    fun initData(){
        val args = JSONObject()
        args.put("userid", getUserid())
        args.put("pagenum", pagenum)
        HttpRequest.postSignedCommand("usergrow-04", this, args.toString(), object : DataCallback {
            override fun onSuccess(result: String?) {
                // Only requests from the loading listener have pagenum above 0, so only those stop
                // the load-more footer; page 0 comes from onCreate.
                if (pagenum != 0) recyclerView.loadMoreComplete()
                if(StringUtils.isEmptyOrNull(result)){
                    // An empty body sets this state on any page, not only the first.
                    multiStateView?.setViewState(2)
                }else {
                    val dataB = JsonParser.fromJson(result, GrowthInfo::class.java)
                    // status "0" means the request succeeded
                    if (dataB?.status == "0") {
                        val details = dataB?.userGrowScoreDetails
                        // The total score is refreshed on every successful page, not just page 0.
                        tv_growthnum.text = dataB?.allScore
                        if (pagenum == 0) {
                            if (details != null && details.size != 0) {
                                adapter?.setData(details)
                            } else {
                                multiStateView?.setViewState(2)
                            }
                        } else {
                            if (details != null && details.size != 0) {
                                adapter?.addDetails(details)
                            } else {
                                // An empty later page ends loading and keeps the rows already
                                // shown.
                                recyclerView.noMoreData()
                            }
                        }
                    } else {
                        dataB?.msg?.let { LogUtil.showMessage(it) }
                    }
                }
            }
            override fun onFailure(error: String?) {
                if (pagenum != 0) {
                    recyclerView.loadMoreComplete()
                    // Undo the listener's bump so the next scroll asks for the same page again; a
                    // failed page 0 leaves pagenum at 0.
                    pagenum -= 1
                }
                error?.let { LogUtil.showMessage(it) }
            }
        })
    }
}
