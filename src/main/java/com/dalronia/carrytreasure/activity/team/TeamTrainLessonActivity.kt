/*
 * Shows a team's training courses in a list. onCreate runs init, then initView builds the adapter
 * and list, then initData posts a "team-42" request whose JSON reply fills or extends that
 * adapter. initView must come first, since the callback writes through mAdapter?. and would
 * silently drop results while it is null. After each non-empty reply, the multi-state view shows
 * its empty page if the adapter holds no items, otherwise the list.
 */
package com.dalronia.carrytreasure.activity.team

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamTrainClassAdapter
import com.dalronia.carrytreasure.bean.team.Team42Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.AppCacheStore

class TeamTrainLessonActivity : BaseListActivity() {
    var mTeam42Info: Team42Info? = null
    var mAdapter: TeamTrainClassAdapter? = null
    private var userTeamId: String? = null
    private var extraId: String? = null
    private var headerView: View? = null
    fun initData() {
        userTeamId = AppCacheStore.getUserTeamId()
        extraId = intent?.getStringExtra(IntentKeys.TRAIN_ID)
        val job = JSONObject()
        job.put(IntentKeys.TEAM_ID, userTeamId)
        job.put(IntentKeys.EXTRA_ID, extraId)
        job.put(IntentKeys.USER_ID, userid)
        // The body carries the cached team id, the TRAIN_ID extra from the launching intent and
        // userid. A callback type of 0 replaces the list, and any other type appends a page.
        handleRequest("team-42", job, object : BaseListActivity.DataCallBack {
            override fun onSuccess(result: String?, type: Int) {
                // A null or empty reply leaves the adapter and view state untouched.
                if (!TextUtils.isEmpty(result)) {
                    mTeam42Info = JsonParser.parser.fromJson(result, Team42Info::class.java)
                    val traincourselist = mTeam42Info?.traincourselist
                    when (type) {
                        0 ->
                            if (traincourselist.isNullOrEmpty()) {
                                // view state 2 shows the empty page, 0 the list
                                findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
                            } else {
                                mAdapter?.setData(traincourselist)
                            }

                        else -> if (traincourselist.isNullOrEmpty()) {
                            // A later page with no courses only ends the load-more indicator and
                            // adds nothing.
                            findViewById<XRecyclerView>(R.id.recycleview).loadMoreComplete()
                        } else {
                            mAdapter?.appendData(traincourselist)
                        }
                    }
                    // The final state comes from everything the adapter holds, not from this reply
                    // alone, so it runs after both branches above.
                    if (mAdapter?.itemCount == 0) {
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = 2
                    } else {
                        findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
                    }
                }
            }
        })
    }

    fun initView() {
        findViewById<TextView>(R.id.title_tv)?.text = "查看培训课程"
        setLayoutManager()
        headerView = View.inflate(this, R.layout.header_train_class, null)
        mAdapter = TeamTrainClassAdapter(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.setAdapter(mAdapter)
        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        initView()
        initData()
    }
}
