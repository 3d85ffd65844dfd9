/*
 * Shows the users who follow a given person, paging results from the livenew-46 request into a
 * DirectAttentionAdapter. The title depends on whether that person is the logged-in user.
 * BaseListActivity's handleRequest calls back with the data and a page index. Page 0 replaces the
 * adapter's rows and later pages append to them. After each non-empty response, the MultiStateView
 * switches between state 2 and state 0 depending on whether the adapter holds any rows.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.os.Bundle
import android.text.TextUtils
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.zhibo.DirectAttentionAdapter
import com.dalronia.carrytreasure.bean.Community.QAR20Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.JsonParser

class DirectAttentionActivity : BaseListActivity() {
    var adapter: DirectAttentionAdapter? = null
    var qar20info: QAR20Info? = null
    var personid: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        // The !! makes the "personid" extra mandatory; without it onCreate throws before any view
        // is set up.
        personid = intent?.getStringExtra("personid")!!
        if (personid == userid) {
            setItTitle("关注我的人")//关注我的人
        } else {
            setItTitle("关注TA的人")//关注TA的人
        }

        adapter = DirectAttentionAdapter(this@DirectAttentionActivity!!)
        setLayoutManager()
        findViewById<XRecyclerView>(R.id.recycleview)?.setAdapter(adapter)
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("personid", personid)
        handleRequest("livenew-46", jsonObject, object : BaseListActivity.DataCallBack {
            override fun onSuccess(data: String?, page: Int) {
                // An empty response string skips parsing and leaves both the list and the
                // MultiStateView state as they were.
                if (!TextUtils.isEmpty(data)) {
                    qar20info = JsonParser.parseObject(data, QAR20Info::class.java)
                    // If parsing yields null, the rows are untouched, but the empty/non-empty
                    // state below is still recomputed from the adapter.
                    if (qar20info != null) {
                        val attentionInfos = qar20info?.attentionlist
                        // A null or empty list clears the adapter on the first page, but on later
                        // pages it only tells the list view through setNoMore(true) and leaves earlier pages
                        // in place.
                        if (attentionInfos != null && attentionInfos!!.size != 0) {
                            if (page == 0) {
                                adapter?.replaceAttentions(attentionInfos)
                            } else {
                                adapter?.addAttentions(attentionInfos)
                            }
                        } else {
                            if (page != 0) {
                                findViewById<XRecyclerView>(R.id.recycleview).setNoMore(true)
                            } else {
                                adapter?.attentions?.clear()
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                    // This is checked after replace, append or clear, so it reflects the rows
                    // currently shown rather than only this page.
                    if (adapter?.getItemCount() == 0) {
                        findViewById<MultiStateView>(R.id.multiStateView).setViewState(2)
                    } else {
                        findViewById<MultiStateView>(R.id.multiStateView).setViewState(0)
                    }
                }
            }
        })
    }
}
