/*
 * Shows a team member's external links as a list and lets the user create, edit or delete them.
 * onCreate reads teamid and memberid from the intent, and initData then posts them to "team-53"
 * and fills the adapter from nodelist. onItemEvent stores an item in modifyInfo and opens a popup
 * menu. The menu's edit or delete choice then acts on that stored item. Any RefreshEvent2 reloads
 * the list on the main thread, and a successful delete posts a TeamChangedEvent.
 */
package com.dalronia.carrytreasure.activity.team

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamAddExternalLinkAdapter
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.carrytreasure.bean.team.Team53Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.MenuPopupWindow
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TeamChangedEvent
import unnamed.ToastUtils

/**
 * Lists a team's external links, with a bottom button to add one and a popup menu per item to edit
 * or delete it. Registers on EventBus in onCreate and unregisters in onDestroy, and reloads
 * whenever a RefreshEvent2 is posted.
 */
class TeamAddExternalLinkActivity : BaseListActivity() {
    /**
     * A new popup is built on every onItemEvent call, and onMenuItemClick dismisses it before
     * acting.
     */
    var menuWindow: MenuPopupWindow? = null
    private val menuClickListener = View.OnClickListener { onMenuItemClick(it) }
    var team53Info: Team53Info? = null
    /**
     * Holds the item the popup menu was opened for. Edit passes its nodeid as linkid, and
     * deleteLink both sends it and removes the row by it. It stays null until onItemEvent runs.
     */
    var modifyInfo: Team02Bean? = null

    // 列表适配器
    var adapter: TeamAddExternalLinkAdapter? = null
    // 团队id
    var teamid: String? = ""
    /**
     * Both ids are overwritten from the intent in onCreate before any request is sent. They go
     * with every request and with every launch of the detail screen.
     */
    var memberid: String? = ""

    private fun openLinkDetail(v: View?) {
        // Opens the detail screen in "create" mode; unlike the edit path, no linkid is passed.
        startActivity<TeamExternalLinkDetailActivity>(IntentKeys.TEAM_ID to teamid,"memberid" to memberid,"options" to "create")
    }

    private fun onMenuItemClick(v: View) {
        menuWindow?.dismiss()
        when(v.id){
            R.id.dialog_mycard_takePhoto -> {
                // 编辑
                startActivity<TeamExternalLinkDetailActivity>(IntentKeys.TEAM_ID to teamid,"memberid" to memberid,"options" to "edit","linkid" to modifyInfo?.nodeid)
            }
            R.id.dialog_mycard_pickPhoto -> {
                // 删除
                deleteLink()
            }
        }
    }


    fun initData() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("teamid", teamid)
        jsonObject.put("memberid", memberid)
        handleRequest("team-53",jsonObject,object :BaseListActivity.DataCallBack{
            override fun onSuccess(data: String?, currentpage: Int) {
                team53Info = JsonParser.fromJson(data, Team53Info::class.java)
                val list: MutableList<Team02Bean>? = team53Info?.nodelist
                // A null or empty nodelist takes the else branch. On page 0 the MultiStateView
                // switches to state 2; on later pages the list is told there is nothing more to
                // load.
                if (list != null && list.size != 0) {
                    // Page 0 replaces the whole list, so a reload after RefreshEvent2 doesn't
                    // duplicate rows; later pages are appended.
                    if (currentpage == 0) {
                        adapter?.replaceItems(list)
                    } else {
                        adapter?.addItems(list)
                    }
                } else {
                    if (currentpage == 0) {
                        findViewById<MultiStateView>(R.id.multiStateView).setViewState(2)
                    } else {
                        findViewById<XRecyclerView>(R.id.recycleview).noMoreLoading()
                    }
                }
            }
        })
    }

    private fun initBottomButton() {
        findViewById<RelativeLayout>(R.id.rl_list_bottom).visibility =
            View.VISIBLE
        findViewById<TextView>(R.id.tv_list_bottom)?.text = "添加外部链接"
        findViewById<TextView>(R.id.tv_list_bottom)?.setBackgroundResource(R.drawable.team_createcourse)
        findViewById<TextView>(R.id.tv_list_bottom)?.setOnClickListener {
            openLinkDetail(it)
        }
    }

    /**
     * 删除链接
     */
    private fun deleteLink(){
        // 创建请求参数JSON对象
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        // modifyInfo?.nodeid is null when no item was chosen, and JSONObject.put with a null value
        // removes the key, so the request then carries no nodeid.
        jsonObject.put("nodeid", modifyInfo?.nodeid)
        jsonObject.put("teamid", teamid)
        jsonObject.put("memberid", memberid)

        // 发送"team-55"接口请求，请求删除链接
        ServerApi.postSignedAction("team-55", this, jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(content: String?) {
                    if (StringUtils.isEmptyOrNull(content)) {
                        ToastUtils.show("删除失败")
                    } else {
                        val jsonObject = JSONObject(content)

                        // 检查JSON对象是否包含"status"字段，且其值为"0"表示成功
                        if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                            ToastUtils.show("删除成功")
                            val teamchangeEvent = TeamChangedEvent()
                            teamchangeEvent.teamid = teamid
                            // Lets any subscriber to TeamChangedEvent know that this team's data
                            // changed.
                            EventBus.getDefault().post(teamchangeEvent)
                            // 更新页面
                            val dataList = adapter?.getItemList()!!
                            for (item in dataList) {
                                if (item.nodeid == modifyInfo?.nodeid) {
                                    dataList.remove(item)
                                    break
                                }
                            }
                            // Hands the edited list back so the adapter redraws.
                            adapter?.replaceItems(dataList)
                        } else {
                            ToastUtils.show("删除失败")
                        }
                    }
                }

                override fun onFailure(content: String?) {
                    // A failed request shows the same message as a non-zero status.
                    ToastUtils.show("删除失败")
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setItTitle("外部链接")
        setLayoutManager(LinearLayoutManager(this))
        setNullText("你还没有添加过外部链接~")
        // Registration happens before the first load so RefreshEvent2 is handled from the start;
        // onDestroy unregisters to release the activity.
        EventBus.getDefault().register(this)
        // These are read before the bottom button and the first request, which both use them. A
        // missing extra leaves null in place of the initial empty string.
        teamid = intent?.getStringExtra(IntentKeys.TEAM_ID)
        memberid = intent?.getStringExtra("memberid")
        adapter = TeamAddExternalLinkAdapter(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        // Load-more is switched off on the list view.
        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        initBottomButton()
        initData()

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * InflateParams is suppressed because the view is inflated with a null root. The popup is
     * rebuilt on each call with menuClickListener, and the inflated view serves only as the anchor
     * for showAtLocation at the bottom of the screen.
     */
    @SuppressLint("InflateParams")
    fun onItemEvent(info: Team02Bean) {
        modifyInfo = info
        menuWindow = MenuPopupWindow(R.layout.pop_team_addlink,this@TeamAddExternalLinkActivity,menuClickListener)
        if(menuWindow?.isShowing!!){
            menuWindow?.dismiss()
        } else{
            val contentView = layoutInflater.inflate(R.layout.pop_team_addlink, null)
            menuWindow?.showAtLocation(contentView, Gravity.BOTTOM,0,0)
        }
    }
    /**
     * Any RefreshEvent2, whatever its fields, reloads the list from the server on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateData(refreshEvent: RefreshEvent2) {
        initData()
    }
}
