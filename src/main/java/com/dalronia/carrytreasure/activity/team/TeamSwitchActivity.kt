/*
 * Shows the signed-in user's own teams and a list of recommended teams, and lets the user switch
 * to a team, hide a team, cancel a pending application, reapply, or open a recommended team. init
 * wires the title bar, swipe refresh and list clicks, and initData creates both adapters and
 * starts the first loadTeams. Every server call goes through request with a request code, and the
 * reply comes back to requestGetData or requestFaile, which branch on that code. A successful hide
 * or cancel reloads both lists. The activity is registered on EventBus from init until onDestroy,
 * so other screens can close it or make it reload.
 */
package com.dalronia.carrytreasure.activity.team

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.team.TeamInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MyListView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.view.ObservableScrollView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.ActivityCacheHelper
import unnamed.ChangeBankEvent
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.NetworkUtils
import unnamed.PageActionEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TeamSwitchAdapter as TeamAdapter
import unnamed.TeamChangedEvent
import unnamed.ToastUtils
import unnamed.ViewUtils

class TeamSwitchActivity : MyBaseActivity() {
    /**
     * The three codes only need to differ from one another, because requestGetData uses them to
     * tell which call a reply belongs to.
     */
    private val loadRequestCode = 9000
    private val hideRequestCode = 9001
    private val cancelApplyRequestCode = 9002
    /**
     * Both adapters are created in initData, and their lists are replaced on each successful load.
     */
    var mMyAdapter: TeamAdapter? = null
    var mRecommendAdapter: TeamAdapter? = null
    override fun init() {
        // This registration is undone in onDestroy, and it is what lets finishPage and updateList
        // receive events.
        EventBus.getDefault().register(this@TeamSwitchActivity)
        findViewById<TextView>(R.id.tv_title_center)?.text = "团队"
        findViewById<TextView>(R.id.tv_title_save)?.text = "创建团队"
        findViewById<TextView>(R.id.tv_title_save)?.setTextColor(Color.parseColor("#333333"))
        findViewById<TextView>(R.id.tv_title_save)?.setTextSize(TypedValue.COMPLEX_UNIT_SP,14.0f)
        //设置下拉刷新按钮
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        // Pull-to-refresh is enabled only while the scroll view sits at y == 0, so a downward drag
        // in the middle of the content scrolls the view instead of reloading.
        findViewById<ObservableScrollView>(R.id.scroll_view_switch)?.setScrollViewListener {
                _: ObservableScrollView, _: Int, y: Int, _: Int, _: Int ->
            findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = y == 0
        }
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setOnRefreshListener {
            loadTeams()
        }
        findViewById<RelativeLayout>(R.id.rl_title_back)?.setOnClickListener(this@TeamSwitchActivity)
        findViewById<TextView>(R.id.tv_team_all)?.setOnClickListener(this@TeamSwitchActivity)
        findViewById<TextView>(R.id.tv_title_save)?.setOnClickListener(this@TeamSwitchActivity)
        findViewById<RelativeLayout>(R.id.loading_page_fail)?.setOnClickListener(this@TeamSwitchActivity)
        // The click action depends on the row's status string: "1" and "2" offer to hide the row,
        // "3" offers to cancel the application, "4" offers to reapply or hide, and any other
        // status switches to that team.
        findViewById<MyListView>(R.id.list_team_my)?.setOnItemClickListener { _, _, i, _ ->
            val info = mMyAdapter?.getItem(i) as TeamInfo
            when {
                "1" == info.status -> {
                    ConfirmPopup().showConfirmDialog(this@TeamSwitchActivity, "你已被移出团队\n是否从列表移除该团队",
                        "", true, "确定", true, "取消", RemoveTeamCallback(this@TeamSwitchActivity,
                            info))
                }
                "2" == info.status -> {
                    ConfirmPopup().showConfirmDialog(this@TeamSwitchActivity, "团队已解散\n是否从列表移除该团队",
                        "", true, "确定", true, "取消", DisbandedTeamCallback(this@TeamSwitchActivity,
                            info))
                }
                "3" == info.status -> {
                    ConfirmPopup().showConfirmDialog(this@TeamSwitchActivity, "申请审核中,是否取消申请",
                        "", true, "是", true, "否", CancelApplyCallback(this@TeamSwitchActivity,
                            info))
                }
                "4" == info.status -> {
                    ConfirmPopup().showChoiceDialog(this@TeamSwitchActivity, "您的申请被拒绝\n再次申请或者从列表中移除",
                        "", true, "再次申请", true, "从列表移除", RejectedTeamCallback(this@TeamSwitchActivity,
                            info))
                }
                else -> {
                    // A team with an empty or null teamid is ignored, so no event is posted and
                    // the screen stays open.
                    if (StringUtils.isEmptyOrNull(info.teamid)) return@setOnItemClickListener
                    val event = TeamChangedEvent()
                    event.setTeamId(info.teamid)
                    // The switch itself is left to whoever subscribes to TeamChangedEvent, and
                    // this screen simply closes after posting it.
                    EventBus.getDefault().post(event)
                    finish()
                }
            }

        }
        findViewById<MyListView>(R.id.list_team_recommend)?.setOnItemClickListener { _, _, i, _ ->
            val info = mRecommendAdapter?.getItem(i) as TeamInfo
            // A recommended team opens its detail screen with only the team id passed along.
            startActivity<TeamRecommendDetailActivity>(Pair(IntentKeys.TEAM_ID, info.teamid))
        }
    }

    /**
     * Each callback keeps the activity and the clicked TeamInfo, so the dialog's answer acts on
     * that row. A Kotlin nested class may call the outer class's private hideTeam and cancelApply.
     */
    class RemoveTeamCallback(private val activity: TeamSwitchActivity, private val info: TeamInfo): ConfirmPopup.ConfirmCallback {
        override fun onConfirm() {
            activity.hideTeam(info.teamid, info.status)
        }

    }

    /**
     * This does the same as RemoveTeamCallback, but sends status "2" instead of "1" to hideTeam.
     */
    class DisbandedTeamCallback(private val activity: TeamSwitchActivity, private val info: TeamInfo): ConfirmPopup.ConfirmCallback {
        override fun onConfirm() {
            activity.hideTeam(info.teamid, info.status)
        }

    }

    class CancelApplyCallback(private val activity: TeamSwitchActivity, private val info: TeamInfo): ConfirmPopup.ConfirmCallback {
        override fun onConfirm() {
            activity.cancelApply(info.teamid)
        }

    }

    /**
     * In the two-choice dialog, onCancel (the second button) hides the row and onConfirm opens the
     * team's detail screen to reapply.
     */
    class RejectedTeamCallback(private val activity: TeamSwitchActivity, private val info: TeamInfo): ConfirmPopup.SecondCallback {
        override fun onCancel() {
            activity.hideTeam(info.teamid, info.status)
        }

        override fun onConfirm() {
            activity.startActivity<TeamRecommendDetailActivity>(Pair(IntentKeys.TEAM_ID, info.teamid))
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishPage(event : ChangeBankEvent){
        // The comparison ignores case, and any other result, including null, leaves the screen
        // open.
        if ("OK".equals(event.getResult(),true)) {
            finish()
        }
    }

    /**
     * onExit runs here as well as on the title back button, so both ways of leaving go through it.
     */
    override fun onBackPressed() {
        ActivityCacheHelper.onExit(this@TeamSwitchActivity, "")
        super.onBackPressed()
    }

    override fun initData() {
        mMyAdapter = TeamAdapter(this)
        findViewById<MyListView>(R.id.list_team_my)?.adapter = mMyAdapter
        mRecommendAdapter = TeamAdapter(this)
        findViewById<MyListView>(R.id.list_team_recommend)?.adapter = mRecommendAdapter
        // The state is set to 3 before the first load, and a successful load sets it to 0.
        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 3
        loadTeams()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View?) {
        // A click that ClickUtils reports as too fast after the previous one is dropped before any
        // branch runs.
        if (ClickUtils.isFastClick()) return
        when(v?.id) {
            R.id.tv_title_save -> {
                startActivity<CreateTeamActivity>()
            }
            // Tapping the failure page retries the same load that init's swipe refresh uses.
            R.id.loading_page_fail -> {
                loadTeams()
            }
            R.id.tv_team_all -> {
                startActivity<TeamRecommendActivity>()
            }
            R.id.rl_title_back -> {
                ActivityCacheHelper.onExit(this@TeamSwitchActivity, "")
                finish()
            }
        }
    }

    /**
     * 接收团队更改事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateList(event: PageActionEvent) {
        // Only page "switch" with action "update" triggers a reload, and every other page or
        // action is ignored.
        if ("switch" == event.getPage()) {
            if ("update" == event.getAction()) {
                loadTeams()
            }
        }
    }

    /**
     * 加载我的团队列表，及推荐团队列表
     */
    fun loadTeams() {
        // A single call with flag "0" returns both lists, and requestGetData reads them from the
        // same reply.
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID, getUserid())
        jsonObject.put(IntentKeys.FLAG, "0")
        request("team-20", loadRequestCode, jsonObject.toString())
    }

    /**
     * The row's status is sent back unchanged, for example "4" when hiding from the rejected
     * dialog.
     */
    private fun hideTeam(teamId: String?, status: String?) {
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.TEAM_ID, teamId)
        jsonObject.put(IntentKeys.USER_ID, getUserid())
        jsonObject.put(IntentKeys.STATUS, status)
        request("team-25", hideRequestCode, jsonObject.toString())
    }

    private fun cancelApply(teamId: String?) {
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.TEAM_ID, teamId)
        jsonObject.put(IntentKeys.USER_ID, getUserid())
        request("team-65", cancelApplyRequestCode, jsonObject.toString())
    }

    /**
     * With no connection the call just shows a toast and returns, so no callback runs and the
     * views are left unchanged.
     */
    fun request(type: String, requestCode: Int, option: String) {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.show("当前无网络")
            return
        }
        // The callback hands the same requestCode back, which links the reply to the call that
        // made it.
        ServerApi.request(type, this, option, object : ResponseCallback {
            override fun onSuccess(requestS: String?) {
                requestGetData(requestCode, requestS)
            }
            override fun onFailure(requestS: String?) {
                requestFaile(requestCode, requestS)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_team_switch)
        // Without a user id the screen opens TransitionActivity with a LoginData whose toNext is
        // set, then closes itself.
        if (StringUtils.isEmptyOrNull(getUserid())) {
            val loginData = LoginData()
            loginData.toNext = "xuanzetuandui"
            startActivity<TransitionActivity>(Pair("loginData", loginData))
            finish()
        }
    }

    override fun requestGetData(requestCode: Int, s: String?) {
        try {
            // An empty reply returns without changing any view.
            if (StringUtils.isEmpty(s)) return
            val jsonObjectRequest = s.let { JSONObject(it) }
            // Only a reply whose status key is present and equal to "0" counts as success. A
            // missing key or any other value goes to the toast and error page below.
            if (jsonObjectRequest.has(IntentKeys.STATUS) && "0" == jsonObjectRequest.getString(IntentKeys.STATUS)) {
                if (requestCode == loadRequestCode) {
                    findViewById<TextView>(R.id.tv_title_save)?.visibility = View.VISIBLE
                    findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setRefreshing(false)
                    findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                    // getString throws when the list key is missing, and the catch below turns
                    // that into the error page. When the list parses to null or is empty, the
                    // header and list are hidden and the adapter keeps its previous rows.
                    val myTeams = JsonParser.parseList<TeamInfo>(jsonObjectRequest.getString(IntentKeys.MY_LIST), TeamInfo::class.java)
                    if(myTeams != null && myTeams.size > 0){
                        findViewById<TextView>(R.id.team_mine).visibility = View.VISIBLE
                        findViewById<MyListView>(R.id.list_team_my).visibility = View.VISIBLE
                        mMyAdapter?.setData(myTeams)
                    } else {
                        findViewById<TextView>(R.id.team_mine).visibility = View.GONE
                        findViewById<MyListView>(R.id.list_team_my).visibility = View.GONE
                    }
                    // The recommended section follows the same rule, hiding both rl_recommend_team
                    // and its list when there are no rows.
                    val recommendTeams = JsonParser.parseList<TeamInfo>(jsonObjectRequest.getString(IntentKeys.RECOMMEND_LIST), TeamInfo::class.java)
                    if(recommendTeams != null && recommendTeams.size > 0){
                        findViewById<RelativeLayout>(R.id.rl_recommend_team)?.visibility = View.VISIBLE
                        findViewById<MyListView>(R.id.list_team_recommend)?.visibility = View.VISIBLE
                        mRecommendAdapter?.setData(recommendTeams)
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_recommend_team)?.visibility = View.GONE
                        findViewById<MyListView>(R.id.list_team_recommend)?.visibility = View.GONE
                    }

                } else if (requestCode == hideRequestCode) {
                    ToastUtils.show("已取消显示")
                    loadTeams()
                } else if (requestCode == cancelApplyRequestCode) {
                    ToastUtils.show("已取消申请")
                    loadTeams()
                }

            } else {
                // getString throws when the message key is absent, and in that case the catch
                // shows the error page with no toast.
                val failMsg = if (!StringUtils.isEmptyOrNull(jsonObjectRequest.getString(IntentKeys.MSG))) {
                    jsonObjectRequest.getString(IntentKeys.MSG)
                } else {
                    "请求数据失败"
                }
                ToastUtils.show(failMsg)
                setErrorPage()
            }
        }
        catch (e: Exception) {
            // Any exception here, including malformed JSON, replaces the content with the error
            // page.
            setErrorPage()
        }
    }

    /**
     * A transport failure shows the error page whatever the request code, so a failed hide also
     * replaces the list.
     */
    override fun requestFaile(requestCode: Int, s: String?) {
        setErrorPage()
    }

    fun setErrorPage() {
        // The retry action on the error page reloads both lists, even when the hide or cancel call
        // was the one that failed.
        ViewUtils.showErrorPage(findViewById(R.id.multiStateView), {
            loadTeams()
        })
    }
}
