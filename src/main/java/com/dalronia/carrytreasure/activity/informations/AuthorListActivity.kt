/*
 * Lists authors. onCreate sets the top-bar button to open CommonSearchResultActivity and requests
 * "reads-19" for the current user. Each response is parsed as Reads17Info, and its author list
 * replaces or extends the adapter rows. The activity registers on the default EventBus in onCreate
 * and unregisters in onDestroy, so AttentionInfo events arriving in between update matching rows.
 */
package com.dalronia.carrytreasure.activity.informations

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.activity.CommonSearchResultActivity
import com.dalronia.carrytreasure.adapter.informations.NewsAuthorAdapter
import com.dalronia.carrytreasure.bean.Community.AttentionInfo
import com.dalronia.carrytreasure.bean.informations.Reads17Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class AuthorListActivity : BaseListActivity() {
    var adapter: NewsAuthorAdapter ?= null
    var reads17Info: Reads17Info? = null

    /**
     * Runs on the main thread because it changes adapter rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun attentionPerson(event: AttentionInfo) {
        val id = event.careuserid
        val isatten = event.isattention
        adapter?.updateAttention(id, isatten)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setLayoutManager()
        EventBus.getDefault().register(this)
        setItTitle("作者列表")
        (findViewById<View>(R.id.commit_btn) as TextView?)?.visibility = View.GONE
        (findViewById<View>(R.id.share_layout) as LinearLayout?)?.visibility = View.VISIBLE
        (findViewById<View>(R.id.share_btn) as ImageView?)?.setImageResource(R.mipmap.community_topbar_search_btn)
        (findViewById<View>(R.id.share_layout) as LinearLayout?)?.setOnClickListener(object :
            View.OnClickListener {
            // Passes type "2" to the shared search screen, which reads that extra itself.
            override fun onClick(v: View?) {
                startActivity<CommonSearchResultActivity>("type" to "2")
            }

        })
        // Created before the request so the callback's setData, appendAuthors and itemCount calls
        // have a target; while it is null, those calls are skipped.
        adapter = NewsAuthorAdapter(this)
        val recyclerView = findViewById<XRecyclerView>(R.id.recycleview)
        recyclerView.setAdapter(adapter)
        val para = JSONObject()
        para.put("userid", userid)
        para.put("type", "0")
        // Load type 0 is the first load; any other value means a later load on the same list.
        handleRequest("reads-19",para, object : BaseListActivity.DataCallBack {
            override fun onSuccess(data: String?, loadType: Int) {
                reads17Info = JSON.parseObject(data,Reads17Info::class.java)
                val list = reads17Info?.authorlist
                // A null or empty author list sets the multi-state view to state 2 on load type 0;
                // on any other type, the recycler view shows no more.
                if(list==null || list.size == 0){
                    when (loadType) {
                        0 -> {
                            (findViewById<View>(R.id.multiStateView) as MultiStateView?)?.setViewState(2)
                        }
                        else -> {
                            findViewById<XRecyclerView>(R.id.recycleview).showNoMore()
                        }
                    }
                }else{
                    // Type 0 replaces the rows, and any other type appends, so a page of 10 after
                    // 20 rows gives 30.
                    when (loadType) {
                        0 -> {
                            adapter?.setData(list)
                        }
                        else -> {
                            adapter?.appendAuthors(list)
                        }
                    }
                }
                // Runs after both branches, so the final state follows the adapter, not this
                // response: an empty later page keeps state 0 while rows remain, and an empty
                // type-0 result with old rows still in the adapter ends in state 0.
                if(adapter?.itemCount == 0)(findViewById<View>(R.id.multiStateView) as MultiStateView?)?.setViewState(2)
                else (findViewById<View>(R.id.multiStateView) as MultiStateView?)?.setViewState(0)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate, so AttentionInfo events stop reaching this
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
