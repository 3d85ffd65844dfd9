/*
 * Lists a team member's training courses under a header that summarises the finished count and
 * total play time. onCreate calls init() from BaseListActivity first, then sets the layout
 * manager, title and empty text. It reads teamid and memberid, adds the header to the recycler
 * view and attaches the adapter. Finally it sends a team-39 request through handleRequest. Each
 * response rewrites the header, then either replaces or appends the list depending on the refresh
 * type. An empty list shows an empty state or a no-more footer instead.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamMyTrainAdapter
import com.dalronia.carrytreasure.bean.team.Team39Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.json.JSONObject

import unnamed.JsonParser
import unnamed.DateUtil

class TeamMyTrainActivity: BaseListActivity() {
    var memberid: String? = ""
    var teamid: String? = ""
    var finishnum: TextView?=null
    var totaltime: TextView?=null
    var adapter: TeamMyTrainAdapter? = null
    var team39Info: Team39Info? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setLayoutManager(LinearLayoutManager(this))
        setItTitle("我的培训课程")
        setNullText("暂无培训课程哦~")
        teamid = intent?.getStringExtra("teamid")
        memberid = intent?.getStringExtra("memberid")
        val headerView=
            LayoutInflater.from(this).inflate(R.layout.layout_teammytrain_header, null)
        // The header is inflated with a null parent, which leaves it without layout params, so
        // match-parent width is set here to span the list.
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        headerView.layoutParams = layoutParams
        finishnum = headerView.findViewById<View>(R.id.finishnum) as TextView
        totaltime=headerView.findViewById<View>(R.id.total_time) as TextView
        // The adapter is given memberid so each row knows which member's training it belongs to.
        adapter= TeamMyTrainAdapter(this, memberid)
        findViewById<XRecyclerView>(R.id.recycleview).addHeaderView(headerView)
        findViewById<XRecyclerView>(R.id.recycleview)?.setAdapter(adapter)
        //请求数据
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put("teamid", teamid)
        params.put("memberid", memberid)
        // refreshType 0 is treated as a fresh load, and any other value as a further page appended
        // to the list.
        handleRequest("team-39", params, object :
            BaseListActivity.DataCallBack {
            override fun onSuccess(response: String?, refreshType: Int) {
                team39Info = JsonParser.fromJson(response, Team39Info::class.java)
                finishnum?.text = "完成培训课程：" + team39Info?.finishtrainnum
                // totalplaytime goes to Int, back to a string, and DateUtil splits it into parts;
                // the first four are joined for the total time text.
                var time = team39Info?.totalplaytime?.toInt()
                val te = "" + time
                val strList = DateUtil.splitDuration(te)
                totaltime?.text =
                    "累计时长：" + strList[0] + strList[1] + strList[2] + strList[3]
                val trainInfoList = team39Info?.trainlist
                // The header updates even when the list is empty. A fresh load with no items sets
                // the MultiStateView to state 2, and a later load with none marks the list as
                // having no more.
                if (trainInfoList != null && trainInfoList.size > 0) {
                    if (refreshType == 0) {
                        adapter?.replaceTrains(trainInfoList)
                    } else {
                        adapter?.addTrains(trainInfoList)
                    }
                } else {
                    if (refreshType == 0) {
                        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
                    } else {
                        findViewById<XRecyclerView>(R.id.recycleview)?.showNoMore()
                    }
                }
            }
        })
    }
}
