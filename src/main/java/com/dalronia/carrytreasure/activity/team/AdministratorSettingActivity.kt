/*
 * Shows a team's administrators in a list with a header that holds the "n/10" count and two
 * buttons, each of which opens TeamMembersActivity in a different mode. onCreate builds the header
 * and adapter first and then calls loadAdminList, which sends "team-28" and fills both the adapter
 * and the count from the reply. While the activity is alive it is registered on the default
 * EventBus, and an "addChildAdmin" string event reloads the list.
 */
package com.dalronia.carrytreasure.activity.team

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.AdminstratorSettingAdapter
import com.dalronia.carrytreasure.bean.team.TEAM26Info
import com.dalronia.carrytreasure.bean.team.TeamUserInfo
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.JsonParser
import unnamed.StringUtils

class AdministratorSettingActivity : BaseListActivity() {

    var headerView: View? = null
    var admin_number: TextView? = null
    var admin_number_layout:LinearLayout? = null
    var adapter:AdminstratorSettingAdapter? = null
    var info: TEAM26Info? = null
    /**
     * Holds the userlist from the latest "team-28" reply; its size is passed on as hasNum when
     * adding an admin.
     */
    var list:List<TeamUserInfo>? = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setItTitle("管理员设置")
        setNullText("暂无管理员")
        // loadAdminList sends no paging parameters, so the whole list arrives in one reply and
        // load-more stays off.
        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        // Must be paired with the unregister in onDestroy; until then handle() receives posted
        // strings.
        EventBus.getDefault().register(this)
        val header = View.inflate(this,R.layout.item_admin_header,null)
        admin_number = header.findViewById<TextView>(R.id.admin_number)
        admin_number_layout = header.findViewById<LinearLayout>(R.id.admin_number_layout)
        header.findViewById<RelativeLayout>(R.id.add_child_admin).setOnClickListener {
            // Type 2 carries the current count, e.g. 3 loaded admins gives hasNum 3; if list is
            // null, hasNum is null.
            startActivity<TeamMembersActivity>(
                "type" to 2,
                "hasNum" to list?.size
            )
        }
        header.findViewById<RelativeLayout>(R.id.change_admin).setOnClickListener {
            startActivity<TeamMembersActivity>(
                "type" to 3
            )
        }
        adapter = AdminstratorSettingAdapter(this@AdministratorSettingActivity)
        setLayoutManager()
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(header)
        loadAdminList()
    }

    /**
     * 获取管理员列表
     */
    fun loadAdminList(){
        val json = JSONObject()
        json.put("userid", userid)
        json.put("teamid", AppCacheStore.getUserTeamId())
        // Only onSuccess is handled here; an empty result leaves the list, the count and the
        // header unchanged.
        handleRequest("team-28",json,object : BaseListActivity.DataCallBack{
            @SuppressLint("SetTextI18n")
            override fun onSuccess(result: String?, type: Int) {
                if (!TextUtils.isEmpty(result)){
                    info = JsonParser.fromJson(result, TEAM26Info::class.java)
                    info?.apply {
                        list = userlist
                        // A missing or empty userlist clears the adapter's rows instead of calling
                        // replaceUsers, so stale admins from an earlier load do not stay visible.
                        if (list == null || list!!.size==0){
                            adapter?.getData()?.clear()
                            adapter?.notifyDataSetChanged()
                            admin_number?.text= "0/10"
                        }else{
                            adapter?.replaceUsers(list?.toMutableList())
                            // For example, 4 users give "4/10".
                            admin_number?.text = "${list!!.size}/10"
                        }
                    }
                    // Checked after the adapter update so the count row hides whenever the adapter
                    // ends up with no items.
                    if (adapter?.itemCount == 0){
                        admin_number_layout?.visibility = View.GONE
                    }else{
                        admin_number_layout?.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Runs on the main thread because loadAdminList ends up touching views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle(str:String){
        if ("addChildAdmin" == str){
            loadAdminList()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Empty or null content hides the view rather than showing blank text.
     */
    fun setContent(content_tv: TextView?, content: String?) {
        if (StringUtils.isEmptyOrNull(content)) {
            content_tv?.visibility = View.GONE
        } else {
            content_tv?.visibility = View.VISIBLE
            content_tv?.text = content
        }
    }

    /**
     * Reads the adapter's current data instead of list, so the count follows rows the adapter
     * itself has changed since the last load.
     */
    fun reSetNumber(){
        admin_number?.text = "${adapter?.getData()?.size}/10"
    }

}
