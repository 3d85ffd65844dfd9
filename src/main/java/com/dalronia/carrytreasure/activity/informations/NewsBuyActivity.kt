/*
 * Lists the news items the user has bought. It sends a "reads-26" request with the user id through
 * BaseListActivity.handleRequest and parses the reply as Reads18Info. Each item is wrapped in a
 * Reads25Info.ListBean typed "infor" before it reaches NewsBuyAdapter. A page flag from the
 * callback decides whether the list is replaced or extended. Users without an id are sent to the
 * login transition instead.
 */
package com.dalronia.carrytreasure.activity.informations

import android.os.Bundle
import android.widget.LinearLayout
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.activity.CommonSearchResultActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.adapter.version4.NewsBuyAdapter
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.informations.Reads18Info
import com.dalronia.carrytreasure.bean.informations.Reads25Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.JsonParser
import unnamed.StringUtils

class NewsBuyActivity : BaseListActivity() {


    var adapter: NewsBuyAdapter? = null

    var reads18Info: Reads18Info? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setLayoutManager()
        setItTitle("已购资讯")
        // With no user id, the activity opens TransitionActivity with toNext "newsbuy" and
        // finishes. The return skips creating the adapter and sending the request.
        if(StringUtils.isEmptyOrNull(getUserid())){
             val loginData=LoginData()
             loginData.toNext="newsbuy"
             startActivity<TransitionActivity>("loginData" to loginData)
            finish()
             return
         }
        // The adapter is attached before the request, so the callback always has an adapter to
        // fill.
        adapter= NewsBuyAdapter(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter=adapter
        val params = JSONObject()
        params.put("userid", getUserid())
        handleRequest("reads-26", params, object : BaseListActivity.DataCallBack {
            override fun onSuccess(dataStr: String?, judgePageCallBack: Int) {
                reads18Info = JsonParser.fromJson(dataStr, Reads18Info::class.java)
                val infors=reads18Info?.inforlist
                // A missing inforlist sets state 1 and stops. An empty but present list continues,
                // and its outcome depends on the page flag.
                if(infors==null){
                    findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(1)
                    return
                }
                val dataList = mutableListOf<Reads25Info.ListBean>()
                for (it in infors)
                {
                    val listBean= Reads25Info.ListBean()
                    listBean.type="infor"
                    listBean.informodel=it
                    dataList.add(listBean)
                }
                // A flag of 0 replaces the adapter data and sets state 2 when empty. Any other
                // value appends, and an empty list there calls showNoMoreData.
                if (judgePageCallBack == 0) {
                    if (dataList.isNullOrEmpty()) {
                        findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
                    } else {
                        adapter?.setData(dataList)
                    }
                } else {
                    if (dataList.isNullOrEmpty()) {
                        findViewById<XRecyclerView>(R.id.recycleview).showNoMoreData()
                    } else {
                        adapter?.appendData(dataList)
                    }
                }

            }
        })
        // The share layout opens CommonSearchResultActivity with type "5".
        findViewById<LinearLayout>(R.id.share_layout).setOnClickListener {
            startActivity<CommonSearchResultActivity>("type" to "5")
        }
    }
}
