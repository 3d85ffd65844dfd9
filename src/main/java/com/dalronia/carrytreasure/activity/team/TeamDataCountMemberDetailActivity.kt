/*
 * Shows a paged list of courses for one member within one training, loaded with the team-17
 * request from the current user plus the memberid and trainid extras. Each successful page goes to
 * TeamDataCountFragmentAdapter: page 0 replaces its rows and later pages append. An empty result
 * sets the state view on page 0, or shows the no-more-data footer on later pages. A status other
 * than "0" shows an error view whose retry resets the page counter to 0 and repeats the request.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamDataCountFragmentAdapter
import com.dalronia.carrytreasure.bean.team.Team14Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.JsonParser
import unnamed.ViewUtils

class TeamDataCountMemberDetailActivity : BaseListActivity() {
    var team14Info: Team14Info? = null
    var memberid:String? = ""
    var trainid:String? = ""
    var adapter: TeamDataCountFragmentAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setLayoutManager(LinearLayoutManager(this))
        // The title extra is required; the !! throws when it is absent.
        setItTitle(intent?.getStringExtra("title")!!)
        memberid = intent?.getStringExtra("memberid")
        // Both ids are read before initRequest, which sends them as request parameters; a missing
        // extra leaves the field null.
        trainid = intent?.getStringExtra("trainid")
        adapter = TeamDataCountFragmentAdapter(this,"")
        findViewById<XRecyclerView>(R.id.recycleview).setAdapter(adapter)
        initRequest()
    }

    fun initRequest() {
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put("memberid", memberid)
        params.put("trainid", trainid)
        handleRequest("team-17", params, object : BaseListActivity.DataCallBack {
            override fun onSuccess(response: String?, currentpage: Int) {
                team14Info = JsonParser.fromJson(response, Team14Info::class.java)
                if ("0" == team14Info?.status) {
                    val courseinfos = team14Info?.courselist
                    // Null and empty lists are handled alike and end paging rather than reporting
                    // an error.
                    if (courseinfos != null && courseinfos.isNotEmpty()) {
                        if (currentpage == 0) {
                            adapter?.replaceCourseInfos(courseinfos)
                        } else {
                            adapter?.addCourseInfos(courseinfos)
                        }

                    } else {
                        if (currentpage == 0) {
                            findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
                        } else {
                            findViewById<XRecyclerView>(R.id.recycleview)?.showNoMoreData()
                        }
                    }
                } else {
                    ViewUtils.showErrorWithRetry(findViewById<MultiStateView>(R.id.multiStateView)) {
                        // reset the state view and reload from the first page
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
                        this@TeamDataCountMemberDetailActivity.currentpage = 0
                        initRequest()
                    }
                }
            }
        })
    }
}
