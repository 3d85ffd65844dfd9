/*
 * Shows a paged list of a team's training courses, loaded with the team-13 request for the current
 * user and the teamid extra, and offers a bottom button that opens TeamPublishTrainActivity.
 * initRequest passes each parsed page to the adapter: page 0 replaces the rows and later pages
 * append to them. An empty first page reveals the bottom button. When a RefreshEvent2 arrives on
 * the EventBus, the activity hides the button, resets the inherited page counter to 0 and reloads.
 * For that reason, the registration made in onCreate is removed in onDestroy.
 */
package com.dalronia.carrytreasure.activity.team

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamDataCountAdapter
import com.dalronia.carrytreasure.bean.team.Team39Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.JsonParser
import unnamed.RefreshEvent2
import unnamed.ViewUtils

class TeamDataCountActivity : BaseListActivity() {
    /**
     * Holds the last parsed team-13 response and is overwritten by every callback.
     */
    var team13Info: Team39Info? = null
    var teamid:String? = ""
    var adapter: TeamDataCountAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        EventBus.getDefault().register(this)
        setItTitle("数据统计")
        setNullText("只有发布培训课程后\n您才可以统计团队成员的数据哦~")
        setLayoutManager(LinearLayoutManager(this))
        // Read before initRequest, because the request parameters and the publish screen both take
        // teamid from this field; it becomes null when the extra is absent.
        teamid = intent?.getStringExtra("teamid")

        // The adapter is attached before the first request, so the callback always has rows to
        // replace or append to.
        adapter = TeamDataCountAdapter(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.setAdapter(adapter)
        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(Color.parseColor("#ffffff"))
        initRequest()
        initBottomButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun initRequest() {
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put("teamid", teamid)
        handleRequest("team-13", params, object : BaseListActivity.DataCallBack {
            override fun onSuccess(response: String?, currentpage: Int) {
                team13Info = JsonParser.fromJson(response, Team39Info::class.java)
                // Only status "0" counts as success; any other value, including a missing status
                // or a null parse result, goes to the error view with retry.
                if ("0" == team13Info?.status) {
                    val traininfos = team13Info?.trainlist
                    // A null or empty list ends paging. On page 0 the bottom button is shown along
                    // with the state view change; on a later page the recycler shows its
                    // no-more-data footer.
                    if (traininfos != null && traininfos.size != 0) {
                        if (currentpage == 0) {
                            adapter?.replaceTrainInfos(traininfos)
                        } else {
                            adapter?.addTrainInfos(traininfos)
                        }

                    } else {
                        if (currentpage == 0) {
                            findViewById<RelativeLayout>(R.id.rl_list_bottom)?.visibility = View.VISIBLE
                            findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
                        } else {
                            findViewById<XRecyclerView>(R.id.recycleview)?.showNoMoreData()
                        }
                    }
                } else {
                    ViewUtils.showErrorWithRetry(findViewById<MultiStateView>(R.id.multiStateView)) {
                        // reset the state view and reload from the first page
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
                        this@TeamDataCountActivity.currentpage = 0
                        initRequest()
                    }
                }
            }
        })
    }

    fun initBottomButton() {
        findViewById<TextView>(R.id.tv_list_bottom)?.text = "发布培训课程"
        findViewById<TextView>(R.id.tv_list_bottom)?.setBackgroundResource(R.drawable.team_createcourse)
        findViewById<RelativeLayout>(R.id.rl_list_bottom)?.setOnClickListener() {
            openPublishTrain()
        }
    }

    private fun openPublishTrain() {
        val memberid = intent?.getStringExtra("memberid")
        // memberid is read straight from this activity's intent and passed along unchanged with
        // teamid.
        startActivity<TeamPublishTrainActivity>("teamid" to teamid, "memberid" to memberid)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(refreshEvent:RefreshEvent2) {
        if (refreshEvent.shouldRefresh()) {
            findViewById<RelativeLayout>(R.id.rl_list_bottom)?.visibility = View.GONE
            // Same reset as the retry path. The button is hidden first, so it only reappears if
            // the refreshed first page is again empty.
            this@TeamDataCountActivity.currentpage = 0
            initRequest()
        }
    }
}
