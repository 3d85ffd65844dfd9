/*
 * Shows a ranking list. Users without a user id are sent to TransitionActivity with toNext
 * "paihangbang" and this screen closes. Otherwise it sets up the list with a header and requests
 * "livenew-71" through BaseListActivity.handleRequest. The response is parsed into LIVENEW71; its
 * non-null ranklist entries replace the adapter rows at offset 0 or are appended at later offsets,
 * and the MultiStateView then switches between content and empty by adapter count.
 */
package com.dalronia.carrytreasure.activity.team

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.adapter.team.RandingListAdapter
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.team.LIVENEW71
import com.dalronia.carrytreasure.bean.zhibo.WallInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.JsonParser
import unnamed.StringUtils

class RankingListActivity : BaseListActivity() {
    var adapter:RandingListAdapter?=null
    var list:MutableList<WallInfo> = ArrayList()
    var livenew71: LIVENEW71?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(StringUtils.isEmptyOrNull(getUserid())){
            val loginData = LoginData()
            loginData.toNext = "paihangbang"
            startActivity<TransitionActivity>("loginData" to loginData)
            finish()
            // The return stops the view setup below from running on an activity that is already
            // finishing.
            return
        }
        init()
        setItTitle("排行榜")
        adapter = RandingListAdapter(this,R.layout.item_ranking_list_layout)
        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(Color.parseColor("#ffffff"))
        setLayoutManager()
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        // Load-more is off; the offset branches below still handle a nonzero offset if the
        // callback reports one.
        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        val headerView = View.inflate(this,R.layout.rankinglist_header_layout,null)
        findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(headerView)
        val postData = JSONObject()
        postData.put("userid",userid)
        handleRequest("livenew-71",postData,object : BaseListActivity.DataCallBack{
            override fun onSuccess(data: String?, offset: Int) {
                if (!TextUtils.isEmpty(data)) {
                    livenew71 =
                        JsonParser.fromJson(
                            data,
                            LIVENEW71::class.java
                        )
                    livenew71?.let {
                     // This local list shadows the field of the same name, which stays empty.
                     // filterNotNull drops null entries, so a ranklist of [a, null, b] yields two
                     // rows.
                     val list =   livenew71?.ranklist?.filterNotNull()
                        if(list!=null&&list.size!=0){
                            if (offset == 0) {
                                adapter?.replaceItems2(list)
                            } else {
                                adapter?.appendItems(list)
                            }
                        }else{
                            // An empty result on the first page clears old rows; on a later page
                            // it marks the end of the data.
                            if (offset != 0) {
                                findViewById<XRecyclerView>(R.id.recycleview).noMoreData()
                            }else{
                                adapter?.clearItems()
                            }
                        }
                    }
                    // 0: content, 2: empty
                    if(null==adapter?.itemCount || adapter?.itemCount!!>0){
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
                    }else{
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = 2
                    }
                }
            }
        })
    }
}
