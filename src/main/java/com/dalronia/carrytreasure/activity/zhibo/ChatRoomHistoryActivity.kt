/*
 * Shows a team's message history from team-91 and loads older pages when the swipe layout is
 * pulled. init must run before initView, and initView before initData, because initData needs the
 * teamid and adapter that initView sets. Each request sends sendtime as a cursor. A non-empty
 * reply moves the cursor to the sendtime of its first entry, so the next pull continues from
 * there. Page 0 sets the list and scrolls to its end, while later pages are added at the top.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView

import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.zhibo.ChatRoomHistoryAdapter
import com.dalronia.carrytreasure.bean.team.Team91Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.json.JSONObject

import unnamed.JsonParser
import unnamed.LogUtil

class ChatRoomHistoryActivity : BaseListActivity() {
    var team91Info: Team91Info? = null
    var teamid: String? = ""
    var sendtime = ""
    var adapter: ChatRoomHistoryAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        initView()
        initData()
    }

    /**
     * currentpage goes up before the request, even if the reply turns out to be empty.
     */
    private fun loadNextPage() {
        currentpage += 1
        initData()
    }

    fun initData() {
        val body = JSONObject()
        body.put("userid", userid)
        body.put("teamid", teamid)
        body.put("sendtime", sendtime)
        handleRequest("team-91", body, object : DataCallBack {
            override fun onSuccess(response: String?, type: Int) {
                // The spinner stops on every reply, including an empty one.
                findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                team91Info = JsonParser.fromJson(response, Team91Info::class.java)
                val newsList = team91Info?.newslist
                if (newsList != null && newsList.size != 0) {
                    // For a reply with entries A, B and C, the cursor becomes A's sendtime.
                    sendtime = newsList[0].sendtime!!
                    if (currentpage == 0) {
                        adapter?.setNewsListAndRefresh(newsList)
                        // The 500 ms delay lets the recycler lay out the new rows before
                        // scrolling. The target position equals the list size, for example
                        // position 20 for 20 messages.
                        findViewById<XRecyclerView>(R.id.recycleview).postDelayed({ scrollToEnd(this@ChatRoomHistoryActivity, newsList) }, 500)
                    } else {
                        adapter?.addItemsToTop(newsList)
                    }
                } else {
                    // Later pages that come back empty only log a message. The cursor and rows
                    // stay the same, so the next pull repeats the same request.
                    if (currentpage == 0) {
                        // 无数据时显示空状态
                        findViewById<MultiStateView>(R.id.multiStateView).setViewState(2)
                    } else {
                        LogUtil.i("已加载全部消息记录")
                    }
                }
            }
        })
    }

    private fun scrollToEnd(activity: ChatRoomHistoryActivity, newsList: List<Team91Info.NewsList>) {
        activity.findViewById<XRecyclerView>(R.id.recycleview).smoothScrollToPosition(newsList.size)
    }

    fun initView() {
        findViewById<TextView>(R.id.title_tv)?.text = "查看历史消息"
        val intent = intent
        teamid = intent?.getStringExtra("teamid")
        setLayoutManager()
        adapter = ChatRoomHistoryAdapter(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        // Pull-to-refresh and load-more are turned off on the recycler, so the swipe layout at the
        // bottom of this method is the only way to load older messages.
        findViewById<XRecyclerView>(R.id.recycleview)?.disablePullRefresh()
        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(Color.parseColor("#f3f4f5"))
        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setOnRefreshListener { loadNextPage() }
    }
}
