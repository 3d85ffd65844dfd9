/*
 * Lists a user's member records in a recycler view, loaded by a single request with load-more
 * turned off. onCreate reads pageType from the intent, attaches a VipRecordAdapter and calls
 * initData. The response is parsed into liveNew110Info, and the list that matches pageType is
 * passed to the adapter. A missing list shows an error page whose retry calls initData again.
 */
package com.dalronia.carrytreasure.activity.version4p3

import android.os.Bundle

import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.version4p3.VipRecordAdapter
import com.dalronia.carrytreasure.bean.version4p3.LiveNew110Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.json.JSONObject

import unnamed.JsonParser
import unnamed.ViewUtils

class VipRecordActivity : BaseListActivity() {
    var pageType: String? = "course"
    var adapter: VipRecordAdapter? = null
    var liveNew110Info: LiveNew110Info? = null

    fun initData() {
        val ackdata = JSONObject()
        ackdata.put("userid", userid)
        // A pageType of "knowledge" selects action "knowledge-07" and later
        // knowledgeVipRecordList. Any other value, including null when the extra is absent,
        // selects "livenew-111" and recordlist.
        val actionStr = if ("knowledge" == pageType) "knowledge-07" else "livenew-111"
        handleRequest(actionStr, ackdata, DataCallBack { response, status ->
            findViewById<MultiStateView>(R.id.multiStateView).setViewState(0)
            liveNew110Info = JsonParser.parseObject(response, LiveNew110Info::class.java)
            val vipRecordList = if ("knowledge" == pageType) liveNew110Info?.knowledgeVipRecordList else liveNew110Info?.recordlist
            // A null list, from an unparseable response or a missing field, goes to the error
            // page. An empty list instead switches the view to state 2.
            if (vipRecordList == null) {
                setErrorPage()
                return@DataCallBack
            }
            if (vipRecordList.size==0) {
                findViewById<MultiStateView>(R.id.multiStateView).setViewState(2)
            } else {
                adapter?.setData(vipRecordList)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setLayoutManager()
        setItTitle("会员记录")
        // Replaces the "course" default, so pageType becomes null if the intent does not carry the
        // extra.
        pageType = intent?.getStringExtra("pageType")
        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        adapter = VipRecordAdapter(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        initData()
    }

    fun setErrorPage(){
        // The retry action sets state 3 before reissuing the request, and each retry sends the
        // same request again.
        ViewUtils.showErrorPage(findViewById<MultiStateView>(R.id.multiStateView)) {
            findViewById<MultiStateView>(R.id.multiStateView).setViewState(3)
            initData()
        }
    }

}
