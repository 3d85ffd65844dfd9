/*
 * Lists one team member's common-app entries and lets each one be switched on or off. onCreate
 * reads teamid and memberid from the intent, sets up the list with a fixed header and footer text,
 * and then calls request. request sends "team-68" and drives a MultiStateView through numbered
 * states, an error-retry page or the adapter's data. requestCloseOrOpen sends "team-69" with one
 * node and its isshow value. When the reply status is "0" it posts a TeamChangedEvent; it does not
 * reload this list. Both requests depend on teamid and memberid already being read in onCreate.
 */
package com.dalronia.carrytreasure.activity.team

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.team.CommonManageAdapter
import com.dalronia.carrytreasure.bean.team.Team53Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TeamChangedEvent
import unnamed.ToastUtils
import unnamed.ViewUtils

@SuppressLint("SetTextI18n")
class CommonManageActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the most recently parsed "team-68" reply.
     */
    var team68Info: Team53Info? = null
    var adapter: CommonManageAdapter? = null
    /**
     * Filled from intent extras in onCreate and sent unchanged in both requests.
     */
    var teamid: String? = ""
    var memberid: String? = ""
    override fun onClick(v: View?) {
        // Taps that come too quickly after a previous one are dropped; only the back button does
        // anything.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.rl_title_back -> finish()
            else -> {
                //do nothing
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_commonmanage)
        findViewById<TextView>(R.id.tv_title_center).text = "常用应用管理"
        findViewById<RelativeLayout>(R.id.rl_title_back).setOnClickListener(this)
        // A missing extra yields null, and org.json's put with a null value removes the key, so
        // the request then goes without teamid or memberid.
        teamid = intent?.getStringExtra("teamid")
        memberid = intent?.getStringExtra("memberid")
        findViewById<XRecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)
        // Load-more and pull-to-refresh are switched off because request fetches the whole list
        // once, with no paging.
        findViewById<XRecyclerView>(R.id.recyclerView)?.setLoadingMoreProgressStyle(0) //设置风格
        findViewById<XRecyclerView>(R.id.recyclerView)?.setPullRefreshEnabled(false)
        findViewById<XRecyclerView>(R.id.recyclerView)?.setRefreshing(false)
        findViewById<XRecyclerView>(R.id.recyclerView)?.setLoadingMoreEnabled(false)
        val headerView = TextView(this)
        headerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        headerView.text = "打开/关闭常用应用入口"
        headerView.setTextColor(ContextCompat.getColor(this, R.color.color_888888))
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        // The padding values are given in dp and converted to pixels through DensityUtil.dip2px.
        headerView.setPadding(
            DensityUtil.dip2px(this, 15f),
            DensityUtil.dip2px(this, 15f),
            DensityUtil.dip2px(this, 11f),
            DensityUtil.dip2px(this, 8f)
        )
        findViewById<XRecyclerView>(R.id.recyclerView).addHeaderView(headerView)

        val footView = TextView(this)
        footView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        footView.text = "关闭后，仅隐藏“常用应用”中该功能的入口，不会清空任何历史数据"
        footView.setTextColor(ContextCompat.getColor(this, R.color.color_888888))
        footView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        footView.setPadding(
            DensityUtil.dip2px(this, 15f),
            DensityUtil.dip2px(this, 16f),
            DensityUtil.dip2px(this, 11f),
            DensityUtil.dip2px(this, 30f)
        )
        // The footer sits below every row and explains that closing an entry only hides it.
        findViewById<XRecyclerView>(R.id.recyclerView)?.addFootView(footView)
        adapter = CommonManageAdapter(this)
        findViewById<XRecyclerView>(R.id.recyclerView)?.adapter = adapter
        request()

    }

    fun request() {
        // Set to 3 before sending; every response path below moves it somewhere else.
        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 3
        val json = JSONObject()
        json.put("userid", userid)
        json.put("teamid", teamid)
        json.put("memberid", memberid)
        ServerApi.postSignedAction(
            "team-68", this,
            json.toString(), object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    // The state is reset first so that the error page or the empty state set below
                    // can override it.
                    findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                    if (StringUtils.isEmptyOrNull(result)) {
                        setErrorPage()
                        ToastUtils.showToast("数据返回为空")
                        return
                    }
                    team68Info = JsonParser.fromJson(result, Team53Info::class.java)
                    // Status "0" marks success; any other status shows the retry page and the
                    // server message, if there is one.
                    if ("0" == team68Info?.status) {
                        val dataList = team68Info?.nodelist
                        if (dataList == null || dataList.size == 0) {
                            // A null or empty nodelist shows state 2 and leaves any earlier
                            // adapter rows in place.
                            findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
                        } else {
                            adapter?.setDataList(dataList)
                        }
                    } else {
                        setErrorPage()
                        team68Info?.msg?.let { ToastUtils.showToast(it) }
                    }
                }

                override fun onFailure(errorMessage: String?) {
                    // A transport failure shows the retry page but no toast, unlike a non-"0"
                    // status.
                    setErrorPage()

                }
            })
    }

    /**
     * nodeId and state are sent as nodeid and isshow exactly as passed; the list is not refreshed
     * afterwards.
     */
    fun requestCloseOrOpen(nodeId: String?, state: String?) {
        val json = JSONObject()
        json.put("userid", userid)
        json.put("teamid", teamid)
        json.put("memberid", memberid)
        json.put("nodeid", nodeId)
        json.put("isshow", state)
        ServerApi.postSignedAction(
            "team-69", this,
            json.toString(), object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    // An empty reply is ignored, and the adapter is left with whatever state it
                    // already shows.
                    if (StringUtils.isEmptyOrNull(result)) {
                        return
                    }
                    val obj = JSONObject(result)
                    // The has() check keeps getString from throwing when the reply carries no
                    // status.
                    if (obj.has("status") && "0" == obj.getString("status")) {
                        val df = TeamChangedEvent()
                        df.setTeamId(teamid)
                        // Posted on the default EventBus with only the teamid set.
                        EventBus.getDefault().post(df)
                    }
                }

                override fun onFailure(errorMessage: String?) {

                }
            })
    }

    fun setErrorPage() {
        // Retry calls request again, which sets state 3 and sends "team-68" anew.
        ViewUtils.showErrorRetry(findViewById<MultiStateView>(R.id.multiStateView)) { request() }

    }
}
