/*
 * Shows a team's organisation chart as a drill-down with a breadcrumb row. teamList is a stack of
 * breadcrumb entries whose last entry is the group on screen, and map caches each fetched
 * Team04Info by group id, with the root request stored under "111111". Opening a department,
 * tapping a crumb or going back pushes or pops the stack and calls refreshBreadcrumb. It then
 * either fetches "team-04" through loadGroup or rebinds a cached response with bindGroupNodes,
 * which splits nodes into header departments and a pinyin-sorted member list. Results from the
 * setting, add and edit screens and EventBus events change the stack, the cache and the shown
 * lists in place.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.EventBusInfo
import com.dalronia.carrytreasure.bean.team.NodeInfo
import com.dalronia.carrytreasure.bean.team.Team04Info
import com.dalronia.carrytreasure.bean.team.TeamInfo
import com.dalronia.carrytreasure.contactview.SideBar
import com.dalronia.carrytreasure.sortlistview.SortModel
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.topsmoothlistview.SmoothListView.SmoothListView
import com.dalronia.saleshelper.R

import java.io.Serializable
import java.util.Collections

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.ActivityLauncher
import unnamed.AppCacheStore
import unnamed.CharacterParser
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.TeamGroupEvents
import unnamed.ImFacade
import unnamed.JsonParser
import unnamed.OrgStructureAdapter
import unnamed.PinyinComparator
import unnamed.PinyinUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.TeamNodeHeader
import unnamed.ToastUtils

/**
 * Many handlers read teamList[size - 1], so the stack must hold at least one entry once onCreate
 * has run.
 */
class TeamOrganizationalStructureActivity : BaseActivity(), TeamGroupEvents.GroupClickListener {
    /**
     * The caller's own member id from the intent, forwarded unchanged to every child screen.
     */
    var memberid: String? = ""
    /**
     * Breadcrumb stack; index 0 is the outer node from the intent and the last entry is the group
     * currently shown.
     */
    var teamList: MutableList<TeamInfo>? = ArrayList()
    /**
     * Response cache by group id; a request with an empty group id is stored under "111111", and
     * entries are removed when their level is popped.
     */
    var map: MutableMap<String, Team04Info>? = LinkedHashMap()
    var adapter: OrgStructureAdapter? = null
    var characterParser: CharacterParser? = null
    internal var pinyinComparator: PinyinComparator? = null
    var header: TeamNodeHeader? = null
    var groupid: String? = ""
    var groupname: String? = ""
    var from: String? = ""
    /**
     * Only shown in the title when from is "0".
     */
    var groupnumber: Int? = 0
    var mScreenHeight = 0
    /**
     * Only loadGroup assigns this, so after a cached group is rebound it still holds the last
     * fetched response, whose share fields and role are used later.
     */
    var team04Info: Team04Info? = null
    var shareUtils: ShareDialog?=null

    /**
     * Pushes the tapped department onto the stack, rebuilds the crumbs, then fetches it; the cache
     * entry is written when the response arrives.
     */
    override fun onGroupClick(info: NodeInfo) {
        // 点击 场景 1  列表节点点击  进入子部门成员展示
        val teamInfo = TeamInfo()
        teamInfo.groupid = info.groupid
        teamInfo.groupname = info.groupname
        teamList?.add(teamInfo)
        // 添加面包屑
        refreshBreadcrumb()
        // Set before the request; both loadGroup callbacks put it back to 0.
        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 3
        loadGroup(info.groupid)
    }

    /**
     * Reads from, groupname and groupnumber, so onCreate must read the intent extras before
     * calling this.
     */
    fun initView() {
        mScreenHeight = DensityUtil.getScreenHeight(this)
        characterParser = CharacterParser.getInstance()
        pinyinComparator = PinyinComparator()
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackClick(it) }
        // 设置下拉刷新的样式
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setProgressViewOffset(false, 0, 200)
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setOnRefreshListener {
            // Pull-to-refresh reloads whichever group is on top of the stack and overwrites its
            // cache entry on success.
            val groupid = teamList?.get(teamList!!.size - 1)?.groupid
            refreshBreadcrumb()
            loadGroup(groupid)
        }

        // 初始化组织架构列表数据
        adapter = OrgStructureAdapter(this)
        findViewById<SmoothListView>(R.id.listView)?.adapter = adapter
        // With from "0", the title shows name and head count, e.g. groupname "Sales" and 12 give
        // "Sales(12人)", and the bottom bar is hidden; otherwise a share footer is added and the
        // bottom bar shown.
        if ("0" == from) {
            // 0是直接显示组织架构
            findViewById<TextView>(R.id.title_tv)?.text = "${groupname}(${groupnumber}人)"
            findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.title_tv)?.text = "组织架构"
            findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.VISIBLE
            shareUtils = ShareDialog(this, -1, this)
            val footerView = View.inflate(this, R.layout.item_organizational_structure_footer, null)
            footerView?.findViewById<RelativeLayout>(R.id.footer_layout)?.setOnClickListener {
               onShareClick(it)
            }
            findViewById<SmoothListView>(R.id.listView)?.addFooterView(footerView)
        }
        // 设置不可上拉过度
        findViewById<SmoothListView>(R.id.listView)?.setRefreshEnable(false)
        findViewById<SmoothListView>(R.id.listView)?.setLoadMoreEnable(false)
        findViewById<SmoothListView>(R.id.listView)?.setStretching(false)
        findViewById<SideBar>(R.id.contact_sidebar).setTextView(findViewById<TextView>(R.id.contact_dialog))
        findViewById<SideBar>(R.id.contact_sidebar).visibility = View.GONE

        // 开始设置顶部节点列表
        header = TeamNodeHeader(this)
        // The department header is attached to the same list, so the header departments scroll
        // above the member rows.
        header!!.fillView("", findViewById(R.id.listView))
        findViewById<SmoothListView>(R.id.listView)?.setOnScrollListener(
        object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // Swipe refresh is enabled only when the first row is visible and its top is
                // exactly 0, so pulling down in the middle of the list scrolls instead of
                // refreshing.
                if (firstVisibleItem == 0) {
                    val firstView = findViewById<SmoothListView>(R.id.listView).getChildAt(firstVisibleItem)
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout).isEnabled = firstView != null && firstView.top == 0
                } else {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout).isEnabled = false
                }
            }
        })
        findViewById<SmoothListView>(R.id.listView)?.setOnItemClickListener { parent, view, position, id ->
            onMemberItemClick(parent,view,position,id)
        }
        findViewById<TextView>(R.id.add_member).setOnClickListener { onAddMemberClick(it) }
        findViewById<TextView>(R.id.add_child_department).setOnClickListener { onAddChildDepartmentClick(it) }
    }

    /**
     * Leaves the screen at the root level; deeper levels pop one breadcrumb instead.
     */
    override fun onBackPressed() {
        if (teamList == null || teamList!!.size <= 1) {
           super.onBackPressed()
        } else {
            backHandle()
        }
    }

    /**
     * Order matters: extras are read, then the root crumb is pushed, then initView and
     * refreshBreadcrumb run on that one-entry stack, then the root is fetched with an empty group
     * id, so it is cached under "111111".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_organizational_structure)
        EventBus.getDefault().register(this)
        from = intent?.getStringExtra("from") // 初始化标识
        memberid = intent?.getStringExtra("memberid") // 用户本人ID
        groupid = intent?.getStringExtra("groupid") // 最外层节点ID
        groupname = intent?.getStringExtra("groupname") // 最外层节点名称
        groupnumber = intent?.getIntExtra("groupnumber", 0) // 最外层节点人数
        val infoOut = TeamInfo()
        infoOut.groupid = groupid
        infoOut.groupname = groupname
        teamList?.add(infoOut)  // 添加面包屑
        initView()
        refreshBreadcrumb()
        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 3
        loadGroup("")
    }

    /**
     * Pairs with the register in onCreate so the subscriber methods stop receiving events after
     * the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Same rule as onBackPressed, applied to the toolbar back button.
     */
    private fun onBackClick(view: View) {
        // 返回
        if (teamList != null && teamList!!.size > 1) {
            backHandle()
        } else {
            finish()
        }
    }

    /**
     * Pops entries, and drops their cache entries, until the top entry's id equals the tapped
     * crumb's id, then rebinds that level from the cache without a request. Example: with stack
     * [root, A, B], tapping A removes B and map[B] and shows map[A].
     */
    private fun onBreadcrumbClick(position: Int, groupId: String?, view: View) {
        if (!ClickUtils.isFastDoubleClick()) {
            // 防止不停的重复点击
            if (position == teamList!!.size - 1) {
                return  // 防止最后一个下面的节点重复点击
            }
            // 移除点击位置后边的
            while (groupId != teamList!![teamList!!.size - 1].groupid) {
                map?.remove( teamList!![teamList!!.size - 1].groupid)
                teamList!!.removeAt( teamList!!.size - 1)
            }
            // 添加面包屑
            refreshBreadcrumb()
            val info4: Team04Info?
            if (StringUtils.isEmpty(groupId)) {
                info4 = map?.get("111111")
                bindGroupNodes(info4!!,"","")
           } else {
                info4 = map?.get(groupId)
                bindGroupNodes(info4!!,"","")
            }
        }
    }

    /**
     * Sends teamid, userid and groupid as one JSON string. On status "0" the response is cached
     * and bound. Any other status shows its msg as a toast. An empty body only stops the spinner
     * and resets the view state.
     */
    private fun loadGroup(group: String?) {
        val repData = JSONObject()
        repData.put("teamid", AppCacheStore.getTeamid())
        repData.put("userid", userid)
        repData.put("groupid", group)
        ServerApi.request("team-04", this, repData.toString(),
            object : ResponseCallback {
                override fun onSuccess(string: String?) {
                    val loadTR = findViewById<SwipeRefreshLayout>(R.id.swipelayout)
                    loadTR?.isRefreshing = false
                    findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                    if (!StringUtils.isEmpty(string)) {
                        team04Info = JsonParser.fromJson(string, Team04Info::class.java)
                        if ("0" == team04Info?.status) {
                            // 成员列表数据
                            if (StringUtils.isEmpty(group)) {
                                // An empty group id is keyed as "111111"; backHandle, the crumb
                                // click, the result handlers and handleUserPosition read the root
                                // back with the same key.
                                map?.set("111111", team04Info!!)
                            } else {
                                map?.set(group!!, team04Info!!)
                            }
                            bindGroupNodes(team04Info!!,"","")
                        } else {
                            // 数据获取失败
                            ToastUtils.show("" + team04Info?.msg)
                        }
                    }
                }

                // On failure only the spinner and view state are reset; the list keeps whatever it
                // showed before.
                override fun onFailure(msg: String?) {
                    // 数据获取失败
                    val loadTR = findViewById<SwipeRefreshLayout>(R.id.swipelayout)
                    loadTR?.isRefreshing = false
                    findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                }
            })
    }

    /**
     * Splits the response's nodes into departments for the header and members for the list.
     * delGroupId and delMemberId, when not empty, remove the first matching node from these new
     * lists only, so the cached nodelist itself keeps the node. Each member then gets firstname,
     * sortletters and userpinyin before sorting.
     */
    private fun bindGroupNodes(team04Info: Team04Info, delGroupId: String, delMemberId: String) {
        // 拿到节点列表
        val nodeList = team04Info.nodelist
        // 顶部显示的节点数据
        val headerNodes = mutableListOf<NodeInfo>()
        // 转换后下面显示的列表数据
        val sortList: MutableList<NodeInfo>? = mutableListOf<NodeInfo>()
        if(nodeList != null && nodeList.size>0){
            for (i in nodeList.indices) {
                // Any node whose type is not "member" is treated as a department for the header.
                if ("member" == nodeList[i].type) {
                    sortList?.add(nodeList[i])
                } else {
                    headerNodes.add(nodeList[i])
                }
            }
        }
        if(!StringUtils.isEmpty(delGroupId)){
            for (i in headerNodes.indices) {
                if(delGroupId == headerNodes[i].groupid){
                    headerNodes!!.removeAt(i)
                    break
                }
            }
        }
        // 顶部数据
        header?.setNodes( headerNodes)
        // At most one member is removed, because the loop stops at the first id match.
        if(sortList!!.size>0){
            for (i in sortList.indices) {
                if(!StringUtils.isEmpty(delMemberId) && delMemberId == sortList[i].memberid){
                    sortList!!.removeAt(i)
                    break
                }
            }
        }
        if (sortList?.size!! > 0) {
            for (i in 0 until sortList.size) {
                val info = sortList[i]
                // 判断数据是否是存在
                if (StringUtils.isEmpty(info.username)) {
                    info.firstname = "#"
                    info.userpinyin = "#"
                } else {
                    // 得到当前名称的最后一个字
                    val fir = info.username?.substring(info.username!!.length - 1)
                    info.firstname = fir
                    // 根据中文获取到拼音的首字母   用户排序
                    val first = info.username!![0]
                    val pinyin = PinyinUtils.getCharPinyin(first)
                    val pinyinStr = PinyinUtils.getPinyin(info.username, "")
                    // 根据首字母填字母表的顺序进行排序
                    var sortString =
                        if (!StringUtils.isEmpty(pinyin)) pinyin!!.substring(0, 1)
                            .toUpperCase() else "#"
                    // For names longer than one character that start with 翟, the letter is forced
                    // to "Z". The userpinyin set in these branches is replaced below whenever the
                    // letter is A–Z, so only the letter decision survives.
                    if (info.username!!.length > 1) {
                        val name = info.username!!.substring(0, 1)
                        if (name == "翟") {
                            sortString = "Z"
                            info.userpinyin = "Z"
                        } else {
                            if (!StringUtils.isEmpty(pinyin)) {
                                sortString = pinyin!!.substring(0, 1).toUpperCase()
                                info.userpinyin = pinyinStr
                            } else {
                                sortString = "#"
                                info.userpinyin = "#"
                            }
                        }
                    } else {
                        if (!StringUtils.isEmpty(pinyin)) {
                            sortString = pinyin!!.substring(0, 1).toUpperCase()
                            info.userpinyin = pinyinStr
                        } else {
                            sortString = "#"
                            info.userpinyin = "#"
                        }
                    }
                    // 设置首字母
                    if (sortString.matches("[A-Z]".toRegex())) {
                        info.sortletters = sortString.toUpperCase()
                        info.userpinyin = pinyinStr
                    } else {
                        info.sortletters = "#"
                        info.userpinyin = "#"
                    }
                }
            }
            //根据a-z进行排序
            Collections.sort(sortList, pinyinComparator)
        }
        // 显示成员列表
        adapter?.updateNodes(sortList)
    }

    /**
     * Pops the top level and drops its cache entry, using the root key when its id is empty. The
     * new top is then reloaded if its id is empty, rebound if cached, or the screen finishes. Both
     * callers only call this when the stack has more than one entry, so the read after the removal
     * has an element.
     */
    fun backHandle() {
        var lastGroupId = teamList?.get(teamList!!.size - 1)?.groupid
        // 移除最后一个
        teamList?.removeAt(teamList!!.size - 1)
        if (StringUtils.isEmpty(lastGroupId)) {
            lastGroupId = "111111"
        }
        // 防止内存过大移除map中的最后一个
        map?.remove(lastGroupId)
        val finalGroupId = teamList?.get(teamList!!.size - 1)?.groupid
        refreshBreadcrumb()
        // 判断是不是父节点
        if (StringUtils.isEmpty(finalGroupId)) {
            loadGroup("")
        } else if (map?.containsKey(finalGroupId)!!) {
            val info = map?.get(finalGroupId)
            bindGroupNodes(info!!,"","")
        } else {
            finish()
        }
    }

    /**
     * Rebuilds the whole crumb row from teamList on every call, so it must run after every push,
     * pop or rename.
     */
    private fun refreshBreadcrumb() {
        if (teamList!=null && teamList!!.size > 0) {
            // 初始化面包屑显示
            if ("1" == from) {
                // 1 显示设置和添加成员
                if (teamList!!.size == 1) {
                    findViewById<TextView>(R.id.add_member)?.visibility = View.GONE
                    findViewById<View>(R.id.add_line)?.visibility = View.GONE
                    // 最顶层
                    findViewById<TextView>(R.id.commit_btn)?.visibility = View.GONE
                } else {
                   findViewById<TextView>(R.id.add_member)?.visibility = View.VISIBLE
                   findViewById<View>(R.id.add_line)?.visibility = View.VISIBLE
                    // 非顶层显示设置
                    findViewById<TextView>(R.id.commit_btn)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.commit_btn)?.text = "设置"
                    findViewById<TextView>(R.id.commit_btn)?.setTextColor(Color.parseColor("#333333"))
                    findViewById<TextView>(R.id.commit_btn)?.setOnClickListener { onDepartmentSettingClick(it) }
               }
            }
            // 判断是否是顶层
            if (teamList!!.size == 1) {
                adapter?.setIndexVisible(true)
            } else {
                adapter?.setIndexVisible(false)
            }
            // 清除所有child
            findViewById<LinearLayout>(R.id.horizontal_container)?.removeAllViews()
            for (i in teamList!!.indices) {
                val team = teamList!![i]
                val tmpGroupId = team.groupid
                // Each crumb captures its own index and group id for the click handler, so the
                // handler does not read the stack at click time.
                val dynamic_crumb_tv = TextView(this)
                dynamic_crumb_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                dynamic_crumb_tv.gravity = Gravity.CENTER
                dynamic_crumb_tv.text = team.groupname
                dynamic_crumb_tv.setTextColor(Color.parseColor("#5B52B5"))
                dynamic_crumb_tv.setOnClickListener { onBreadcrumbClick(i, tmpGroupId, it) }
                findViewById<LinearLayout>(R.id.horizontal_container)?.addView(dynamic_crumb_tv)
                // The last crumb is grey and has no arrow; every earlier crumb gets an arrow after
                // it.
                if (i == teamList!!.size - 1) {
                    // 最后一个为灰色字体
                    dynamic_crumb_tv.setTextColor(Color.parseColor("#888888"))
                } else {
                    dynamic_crumb_tv.setTextColor(Color.parseColor("#5B52B5"))
                    val dynamic_crumb_iv = ImageView(this)
                    val lp = LinearLayout.LayoutParams(
                        DensityUtil.dp2px(this, 12f),
                        DensityUtil.dp2px(this, 12f)
                    )
                    lp.leftMargin = DensityUtil.dp2px(this, 3f)
                    lp.rightMargin = DensityUtil.dp2px(this, 3f)
                    dynamic_crumb_iv.layoutParams = lp
                    dynamic_crumb_iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    dynamic_crumb_iv.setImageResource(R.mipmap.oragnization_down)
                    findViewById<LinearLayout>(R.id.horizontal_container)?.addView(dynamic_crumb_iv)
                }
            }
            // 最新添加的节点需要滚动到最右
           findViewById<LinearLayout>(R.id.horizontal_container).post { scrollBreadcrumbToEnd() }
        }
    }

    private fun scrollBreadcrumbToEnd(){
        findViewById<HorizontalScrollView>(R.id.horizontalScrollView)?.fullScroll(View.FOCUS_RIGHT)
    }

    /**
     * Both subscribers take EventBusInfo, so every posted EventBusInfo reaches both; this one acts
     * only when memberid is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleUserPosition(event: EventBusInfo) {
        val memberId = event?.memberid
        val position = event?.position
        var groupId = event?.groupid
        if(!StringUtils.isEmpty(memberId)){
            // An empty group id is read from the root key, as loadGroup stored it.
            if(StringUtils.isEmpty(groupId)){
                groupId = "111111"
            }
            // Updates the member both in the cached response, so later rebinds show it, and in the
            // adapter's current list, then redraws.
            val mp = map?.get(groupId)
            val nodes = mp?.nodelist
            if(nodes!=null && nodes.size>0){
                for (i in 0 until nodes.size){
                    val node = nodes[i]
                    if(memberId == node.memberid){
                        node.position = position
                        break
                    }
                }
            }
            // 更新adapter中的position信息
            val nodeList = adapter?.getNodeList()
            if(nodeList!=null && nodeList.size>0){
                for (i in 0 until nodeList.size){
                    val node = nodeList[i]
                    if(memberId == node.memberid){
                        node.position = position
                        break
                    }
                }
            }
            adapter?.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleGroupName(event: EventBusInfo) {
        // 更新部门名称
        val eventGroupid = event.groupid
        val eventGroupname = event.groupname
        if(!StringUtils.isEmpty(eventGroupid) && !StringUtils.isEmpty(eventGroupname)){
            // 判断teamList中是否存在
            val teamSize = teamList?.size?:0
            if(teamList!=null && teamSize>0){
                for (i in 0 until teamSize){
                    val teamNode = teamList!![i]
                    if(eventGroupid == teamNode?.groupid){
                        // 匹配到节点修改名称
                        teamNode.groupname = eventGroupname
                        refreshBreadcrumb()
                        break
                    }
                }
            }

        }
    }

    /**
     * An OK result with data means the current department was deleted, so its crumb is popped. If
     * more than one level remains, the parent's cached response is rebound with the deleted
     * department filtered out of the header. Otherwise the root is fetched again.
     */
    private fun onDepartmentSettingResult(result: ActivityResult){
        if (Activity.RESULT_OK != result.resultCode) {
            return
        }
        if (result.data == null) {
            return
        }
        // 删除组织成功 数据处理逻辑
        if(teamList!=null){
            if(teamList!!.size>0){
                // 移除部门节点
                teamList!!.removeAt(teamList!!.size-1)
                // 设置面包屑
                if(teamList!!.size>1){
                    refreshBreadcrumb()
                    // 获取删除的组织id
                    val deleteGroupId = result.data?.getStringExtra("groupid")
                    // 清除删除的组织返回的数据
                    map?.remove(deleteGroupId)
                    val lastGroup = teamList?.get(teamList!!.size-1)?.groupid
                    if(StringUtils.isEmpty(lastGroup)){
                        // A parent with an empty id is the root, stored under "111111".
                        bindGroupNodes(map?.get("111111")!!,deleteGroupId!!,"")
                    }
                    else {
                        var mp:Team04Info? = null
                        if(map==null || teamList==null){
                            mp = null
                        }
                        else{
                            mp = map!![teamList!![teamList!!.size-1]?.groupid]
                        }
                        bindGroupNodes(mp!!,deleteGroupId!!,"")
                    }
                }
                else{
                    // 设配面包屑，重新渲染列表
                    refreshBreadcrumb()
                    loadGroup("")
                }
            }
        }
    }

    /**
     * Opens department settings for the group on top of the stack; its result goes to
     * onDepartmentSettingResult.
     */
    private fun onDepartmentSettingClick(view: View?) {
        if(ClickUtils.isFastDoubleClick()) return
        // 部门设置
        if (teamList != null && teamList!!.size > 0) {
            val teamInfo = teamList!![teamList!!.size - 1]
            val settingIntent = Intent()
            settingIntent.setClass(this@TeamOrganizationalStructureActivity, TeamDepartmentSettingActivity::class.java)
            settingIntent.putExtra("groupname", teamInfo?.groupname)
            settingIntent.putExtra("groupid", teamInfo?.groupid)
            settingIntent.putExtra("memberid", memberid)
            ActivityLauncher.launch(this@TeamOrganizationalStructureActivity, settingIntent, null) { result ->
                onDepartmentSettingResult(result)
            }
        }
    }

    /**
     * An OK result with "pmemberid" rebinds that group's cached response with the member filtered
     * out of the shown list. An empty "groupid" means the root entry.
     */
    private fun onMemberEditResult(result: ActivityResult) {
        if (Activity.RESULT_OK != result.resultCode) {
            return
        }
        if (result.data == null) {
            return
        }
        // 删除组织成员成功 数据处理逻辑

        var deleteMemberId = result.data?.getStringExtra("pmemberid")
        val groupId = result.data?.getStringExtra("groupid")
        // 清除删除的成员
        if(!StringUtils.isEmpty(deleteMemberId)){
            if(StringUtils.isEmpty(groupId)){
                bindGroupNodes(map?.get("111111")!!,"",deleteMemberId!!)
            }
            else{
                bindGroupNodes(map?.get(groupId)!!,"",deleteMemberId!!)
            }

        }


    }

    /**
     * Share data comes from the last fetched response, and the channel is fixed to "weixin".
     */
    private fun onShareClick(view: View){
        if(ClickUtils.isFastDoubleClick()) return
        shareUtils?.setShareInfo(team04Info?.sharetitle,team04Info?.sharecontent,team04Info?.shareurl,team04Info?.shareimg)
        shareUtils?.setChannel("weixin")
        shareUtils?.showShareDialog()
    }

    /**
     * After a member is added, the returned group is fetched again, which replaces its cache entry
     * and rebinds the list.
     */
    private fun onAddMemberResult(result: ActivityResult){
        if (Activity.RESULT_OK != result.resultCode) {
            return
        }
        if (result.data == null) {
            return
        }
        // 添加成功 直接重新请求数据加载列表， 添加面包屑
        val currentGroup = result.data?.getStringExtra("groupid")
        if(!StringUtils.isEmpty(currentGroup)){
            // 添加重新初始化自己
            refreshBreadcrumb()
            findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 3
            loadGroup(currentGroup)
        }
    }

    /**
     * The new department is added to the header at once, with no request. It is also appended to
     * the parent's cached nodelist, but only when that list already has entries, so a later rebind
     * from the cache shows it too.
     */
    private fun onAddChildDepartmentResult(result: ActivityResult){
        if (Activity.RESULT_OK != result.resultCode) {
            return
        }
        if (result.data == null) {
            return
        }

        // 新建部门成功
        val lastgroupId = result.data?.getStringExtra("lastgroupid")
        val groupId = result.data?.getStringExtra("groupid")
        val groupName = result.data?.getStringExtra("groupname")
        if(!StringUtils.isEmpty(groupId)){
            val node = NodeInfo()
            node.groupid = groupId
            node.groupname = groupName
            header?.addNode(node)
            // 存储到对应map中
            map?.get(lastgroupId)?.nodelist?.let {
                // 存储在最新添加的数组中
                if(it!=null && it.size>0){
                   it.add(node)
                }
            }
        }

    }

    /**
     * Adds a member to the group currently on top of the stack.
     */
    private fun onAddMemberClick(view: View?) {
        // 添加成员
        if(ClickUtils.isFastDoubleClick()) return
        val teamInfo = teamList?.get(teamList!!.size - 1)
        val intent = Intent()
        intent.setClass(this, TeamMembersActivity::class.java)
        // type为6是添加成员页面
        intent.putExtra("type", 6)
        intent.putExtra("groupid", teamInfo?.groupid)
        intent.putExtra("memberid", memberid)
        ActivityLauncher.launch(this, intent, null) { result ->
           onAddMemberResult(result)
        }
    }

   /**
    * Opens the add-department screen for the group on top of the stack; its result goes to
    * onAddChildDepartmentResult.
    */
   private fun onAddChildDepartmentClick(view: View?) {
       // 添加子部门
       if(ClickUtils.isFastDoubleClick()) return
       if (teamList != null && teamList!!.size > 0) {
           val teamInfo = teamList!![teamList!!.size - 1]
           val intent = Intent()
           intent.setClass(this, TeamAddChildDepartmentActivity::class.java)
           intent.putExtra("groupname", teamInfo?.groupname)
           intent.putExtra("groupid", teamInfo?.groupid)
           intent.putExtra("memberid", memberid)
           ActivityLauncher.launch(this, intent, null) { result ->
               onAddChildDepartmentResult(result)
           }
       }
   }

    /**
     * With from "0", a tap opens member details built from the tapped node. Otherwise the node
     * goes to the edit screen with the current department's name and id. In both cases the
     * adapter's list is indexed by the row id, not by position.
     */
    private fun onMemberItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long){
        val isMember = "0" == from
        if(isMember){
            // 点击成员 ，直接跳转，成员详情界面
            val nodeList = adapter?.getNodeList()
            val teamInfo = nodeList?.get(id.toInt())
            val sortModel = SortModel()
            sortModel.userid = teamInfo?.userid
            sortModel.username = teamInfo?.username
            sortModel.memberid = teamInfo?.memberid
            sortModel.role = teamInfo?.role
            sortModel.headurl = teamInfo?.headurl
            if (StringUtils.isEmpty(teamInfo?.username)) {
                sortModel.firstname = "#"
            } else {
                sortModel.firstname = teamInfo?.username?.substring(teamInfo.username!!.length - 1)
            }
            sortModel.mobile = teamInfo?.mobile
            val type = -1
            val searchType = -1
            val listPosition = id.toInt()
            val role = team04Info?.role
            startActivity<TeamMemberDetailsActivity>("itemInfo" to sortModel, "type" to type, "searchType" to searchType, "position" to listPosition,"role" to role)
        }
        else{
            // 编辑成员
            val intent = Intent()
            intent.setClass(this, TeamEditMemberActivity::class.java)
            val nodeList = adapter?.getNodeList()
            val teamInfo = nodeList?.get(id.toInt())
            // The cast throws at run time unless the node type implements Serializable.
            intent.putExtra("info", teamInfo as Serializable)
            intent.putExtra("department",teamList?.let { it[it.size - 1]?.groupname })
            intent.putExtra("groupid", teamList?.let { it[it.size - 1]?.groupid })
            intent.putExtra("memberid", memberid)
            intent.putExtra("role", team04Info?.role)
            ActivityLauncher.launch(this, intent, null) { result ->
                onMemberEditResult(result)
            }
        }
    }


    /**
     * Starts a chat with the model's user id and name; a null model passes nulls for both.
     */
    fun dochat(model: SortModel?) {
        ImFacade.startChat(this@TeamOrganizationalStructureActivity, model?.userid, model?.username)
    }



}
