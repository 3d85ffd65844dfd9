/*
 * Shows a user list in one of two modes picked by the "from" intent extra: "attention" loads
 * qar-20 and "fans" loads qar-21, both through the base class's handleRequest, with rows drawn by
 * AttentionAndFansAdapter. The activity registers with the default EventBus in onCreate and
 * unregisters in onDestroy, so attention events posted while it is alive update the matching row.
 * A response with type 0 replaces the list, and any other type appends to it. After each response,
 * the multi-state view shows state 2 when the adapter is empty and state 0 otherwise.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.os.Bundle

import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.zhibo.AttentionAndFansAdapter
import com.dalronia.carrytreasure.bean.Community.AttentionInfo
import com.dalronia.carrytreasure.bean.Community.QAR20Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.JsonParser

/**
 * 问答相关关注和粉丝界面
 */
class AttentionAndFansActivity : BaseListActivity() {
    var info: QAR20Info? = null
    var adapter: AttentionAndFansAdapter? = null
    var from: String? = ""
    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the adapter can change rows
     * directly. An event that arrives after registration but before the adapter is created is
     * dropped by the safe call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun attentionPerson(event: AttentionInfo) {
        //收到关注事件通知
        val careuserid = event.careuserid
        val isattention = event.isattention
        adapter?.updateAttention(careuserid, isattention)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the register call in onCreate. Without it, the bus would keep a reference
        // to the finished activity and keep calling attentionPerson.
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setLayoutManager()
        // Registration happens before the request is sent, so attention changes made while the
        // list loads are not missed.
        EventBus.getDefault().register(this)
        val intent = intent
        from = intent?.getStringExtra("from")
        val body = JSONObject()
        body.put("userid", userid)
        val api: String
        if (from == "attention") {
            setItTitle("关注")
            api = "qar-20"
        } else if (from == "fans") {
            setItTitle("粉丝")
            api = "qar-21"
        } else {
            api = ""
        }
        adapter = AttentionAndFansAdapter(this, from!!)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        handleRequest(api, body, object : DataCallBack{
            override fun onSuccess(response: String?, type: Int) {
                info = JsonParser.fromJson(response, QAR20Info::class.java)
                val attentionlist = info?.attentionlist
                // A null or empty list is handled by type. Type 0 clears the current rows: with 5
                // rows shown, an empty reply leaves 0 and the empty state appears. Any other type
                // calls showNoMoreData and leaves the rows as they are.
                if (attentionlist != null && attentionlist.size != 0) {
                    if (type == 0) {
                        adapter?.replaceItems(attentionlist)
                    } else {
                        adapter?.addItems(attentionlist)
                    }
                } else {
                    if (type != 0) {
                        findViewById<XRecyclerView>(R.id.recycleview).showNoMoreData()
                    } else {
                        adapter?.getList()?.clear()
                        adapter?.notifyDataSetChanged()
                    }
                }
                // 列表为空时显示空状态
                if (adapter?.itemCount == 0) {
                    findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
                } else {
                    findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                }
            }
        },"qa")
    }
}
