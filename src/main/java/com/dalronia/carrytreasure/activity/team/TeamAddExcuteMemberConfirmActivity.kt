/*
 * Shows the members picked for a team task as an A–Z indexed list and lets the user adjust the
 * picks before sending them back. onCreate registers for EventBus, then initView reads the intent
 * extras and wires the list, sticky headers and letter sidebar. initRequest then fills two shared
 * lists, either from the passed-in members alone or merged with members the "team-64" request
 * returns for the given group ids. totallist holds the sorted display rows and finallist holds the
 * NodeInfo picks that the save button posts as a TeamMemberEvent. addOrDelNode and the select-all
 * handler keep finallist, totalNum, the select-all icon and the button label in step.
 */
package com.dalronia.carrytreasure.activity.team

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.team.TeamAddMemberConfirmAdapter
import com.dalronia.carrytreasure.bean.team.NodeInfo
import com.dalronia.carrytreasure.bean.team.Team64Info
import com.dalronia.carrytreasure.contactview.SideBar
import com.dalronia.carrytreasure.contactview.TouchableRecyclerView3
import com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter.StickyRecyclerHeadersDecoration
import com.dalronia.carrytreasure.sortlistview.SortModel
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.saleshelper.R
import java.util.Collections
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ChangeBankEvent
import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.PinyinComparator
import unnamed.PinyinUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TeamMemberEvent

/**
 * 添加执行成员确认
 */
class TeamAddExcuteMemberConfirmActivity : BaseActivity(),
    View.OnClickListener {
    /**
     * A-Z对应的名称的排序对象
     */
    var pinyinComparator: PinyinComparator? = null

    //列表装饰器
    var headersDecor: StickyRecyclerHeadersDecoration? = null
    /**
     * Created in initView and fed from totallist through setData, so initView must run before any
     * loading path.
     */
    var mAdapter: TeamAddMemberConfirmAdapter? = null

    /**
     * Members passed in through the intent; stays null if the extra is missing or is not a list.
     */
    var memberlist: List<NodeInfo>? = null
    /**
     * A non-empty list here makes initRequest call the server; null or empty keeps loading local.
     */
    var groupidlist: List<String>? = null
    var team64Info: Team64Info? = null
    var teamid: String? = ""
    var memberid: String? = ""
    /**
     * Display rows, at most one per memberid, re-sorted with pinyinComparator after every insert.
     */
    var totallist: MutableList<SortModel>? = mutableListOf()
    /**
     * Picks returned on confirm; its size compared with the adapter's member list decides the
     * select-all icon.
     */
    var finallist: MutableList<NodeInfo>? = mutableListOf()
    /**
     * Number shown in the save button label: set to totallist's size after loading, moved by
     * addOrDelNode, and set to 0 or the full count by select-all.
     */
    var totalNum: Int? = 0
    /**
     * Starts true because every loaded row is built with select = true.
     */
    var allSelect: Boolean = true
    var upstep: String? = ""
    /**
     * Finishes this screen when any ChangeBankEvent with message "TeamAddConfirm" (any letter
     * case) arrives on the main thread while registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closePage(event: ChangeBankEvent){
        if ("TeamAddConfirm".equals(event.getMessage(), true)){
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teamaddmemberconfirm)
        //注册EventBus
        EventBus.getDefault().register(this@TeamAddExcuteMemberConfirmActivity)
        // initView comes first because it reads the extras and creates mAdapter, both of which
        // initRequest uses.
        initView()
        initRequest()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so EventBus stops delivering to, and
        // referencing, the finished screen.
        EventBus.getDefault().unregister(this)
    }
    fun initView() {
        teamid = intent?.getStringExtra("teamid")
        memberid = intent?.getStringExtra("memberid")
        val member = intent?.getSerializableExtra("memberlist")
        // The safe cast leaves memberlist null when the extra is not a list; element types are not
        // checked.
        memberlist = member as? MutableList<NodeInfo>
        groupidlist = intent?.getStringArrayListExtra("groupidlist")
        upstep = intent?.getStringExtra("upstep")
        findViewById<TextView>(R.id.tv_title_center).text = "添加执行成员"
        findViewById<TextView>(R.id.tv_title_save).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title_save).text = "确定"
        findViewById<RelativeLayout>(R.id.rl_title_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title_save).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.add_member_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.all_select_layout).setOnClickListener(this)
        findViewById<ImageView>(R.id.all_select).setOnClickListener(this)
        pinyinComparator = PinyinComparator()
        //设置右侧SideBar
        findViewById<SideBar>(R.id.contact_sidebar)?.setLetterTextColor(Color.parseColor("#675BC2"))
        findViewById<SideBar>(R.id.contact_sidebar)?.setTextView(findViewById<TextView>(R.id.contact_dialog))
        findViewById<TouchableRecyclerView3>(R.id.contact_member)?.setLayoutManager(
            LinearLayoutManager(
                this
            )
        )
        mAdapter = TeamAddMemberConfirmAdapter(this, userid, 3, 1)
        findViewById<TouchableRecyclerView3>(R.id.contact_member)?.setAdapter(mAdapter)
        headersDecor = StickyRecyclerHeadersDecoration(mAdapter)
        // headersDecor was assigned on the previous line, so the non-null assertion holds here.
        findViewById<TouchableRecyclerView3>(R.id.contact_member)?.addItemDecoration(headersDecor!!)
        //设置右侧SideBar触摸监听
        findViewById<SideBar>(R.id.contact_sidebar)?.setOnTouchingLetterChangedListener { s ->
            val p = mAdapter?.getPositionForSection(s[0])
            // getPositionForSection gives -1 when no row starts with the touched letter; the list
            // then stays where it is.
            if (p != null && p != -1) {
                findViewById<TouchableRecyclerView3>(R.id.contact_member)?.scrollToPosition(p)
            }
        }
        mAdapter?.registerAdapterDataObserver(object :
            RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Header views are cached by the decoration, so each data change must clear them
                // or old letters stay on screen.
                headersDecor?.invalidateHeaders()
            }
        })
    }

    /**
     * Adds tag to totalNum, then appends a new NodeInfo when tag is 1, otherwise removes the first
     * pick whose memberid matches. Example: totalNum 3 with tag -1 becomes 2 and the label reads
     * "确定(2)".
     */
    fun addOrDelNode(tag: Int, node: SortModel) {
        totalNum = totalNum?.plus(tag)
        if (tag == 1) {
            //添加
            var node1 = NodeInfo()
            node1.memberid = node.memberid
            node1.username = node.username
            node1.type = "member"
            // No duplicate check on add: a memberid already in finallist is added again.
            finallist?.add(node1)
        } else {
            //删除
            val del = finallist!!.firstOrNull { it.memberid == node.memberid }
            if (del != null) {
                finallist?.remove(del)
            }
        }
        var resource = "确定"
        // Only counts are compared: 4 picks against 4 adapter members shows the selected icon,
        // whichever members they are.
        if (finallist?.size != mAdapter?.getMemberList()?.size) {
            allSelect = false
            findViewById<ImageView>(R.id.all_select).setImageResource(R.mipmap.team_unselected)
        } else {
            //全选
            allSelect = true
            findViewById<ImageView>(R.id.all_select).setImageResource(R.mipmap.team_selected)
        }
        if (totalNum == 0) {
            resource = "确定"
        } else {
            // Zero keeps the bare "确定"; any other count is appended, e.g. 5 gives "确定(5)".
            resource = "确定($totalNum)"
        }
        findViewById<TextView>(R.id.tv_title_save).text = resource
    }

    /**
     * Turns a NodeInfo into a selected SortModel row and inserts it into totallist, skipping any
     * memberid already present.
     */
    fun addContactModel(alterItem: NodeInfo) {
        val model = SortModel()
        model.select = true
        model.memberid = alterItem.memberid
        model.username = alterItem.username
        // If totallist were null this is null, the return is skipped and the later add does
        // nothing.
        var exit = totallist?.any { it.memberid == alterItem.memberid } ?: null
        if (exit == true) {
            return
        }
        if (StringUtils.isEmptyOrNull(alterItem.username)) {
            model.firstname = "#"
        } else {
            // firstname is the last character of the username, e.g. "abc" gives "c"; blank names
            // use "#".
            model.firstname = alterItem.username?.substring(
                alterItem.username!!.length - 1
            )
        }
        //汉字转换成拼音
        if (!StringUtils.isEmptyOrNull(alterItem.username)) {
            val pinyin = PinyinUtils.charToPinyin(alterItem.username!![0])
            val pinyins = PinyinUtils.toPinyin(alterItem.username, "")
            var sortString: String? = null
            if (alterItem.username?.substring(0, 1) == "翟") {
                // A username starting with 翟 always gets the sort letter Z, whatever charToPinyin
                // returns.
                sortString = "Z"
                model.userpinyin = "Z"
            } else {
                // Otherwise the sort letter is the upper-cased first letter of the first
                // character's pinyin.
                sortString = pinyin?.substring(0, 1)?.uppercase(Locale.getDefault())
                model.userpinyin = pinyins
            }
            // 正则表达式，判断首字母是否是英文字母
            if (sortString != null && sortString.matches("[A-Z]".toRegex())) {
                model.sortLetters = sortString.uppercase(Locale.getDefault())
                model.userpinyin = pinyins
            } else {
                model.sortLetters = "#"
                model.userpinyin = "Z"
            }
        } else {
            model.sortLetters = "#"
            model.userpinyin = "Z"
        }
        totallist?.add(model)
        // Sorting the whole list after each insert keeps section positions valid for the sidebar
        // jump.
        totallist?.let { Collections.sort(it, pinyinComparator) }
    }

    /**
     * Adds every passed-in member to the display rows and, when not already contained, to the
     * picks; the contains check relies on NodeInfo equality, not memberid.
     */
    fun initData() {
        if (memberlist == null || memberlist!!.size == 0) {
            return
        }
        memberlist?.forEach { alterItem ->
            addContactModel(alterItem)
            //判断是否处理新增最终集合里
            if (finallist != null && !finallist!!.contains(alterItem)) {
                finallist!!.add(alterItem)
            }
        }
    }

    fun initRequest() {
        val json = JSONObject()
        json.put("userid", userid)
        json.put("teamid", teamid)
        json.put("memberid", memberid)
        // Without group ids the list is built from the intent alone and no request is sent.
        if (groupidlist == null || groupidlist?.size == 0) {
            initData()
            // Every row starts selected, so the count equals the number of display rows.
            totalNum = totallist?.size
            var resource = "确定"
            if (totalNum == 0) {
                resource = "确定"
            } else {
                resource = "确定($totalNum)"
            }
            findViewById<TextView>(R.id.tv_title_save).text = resource
            mAdapter?.setData(totallist!!)
            return
        }
        // The state view is switched to 3 before the request, and every callback branch sets it
        // back to 0.
        findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
        val groupids = JSONArray()
        groupidlist!!.forEach { alterItem ->
            groupids.put(alterItem)
        }
        json.put("groupidlist", groupids)
        ServerApi.postSignedAction(
            "team-64", this@TeamAddExcuteMemberConfirmActivity,
            json.toString(), object : ResponseCallback {
                // On failure only the passed-in members are shown, the same as the local path.
                override fun onFailure(response: String?) {
                    findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                    initData()
                    totalNum = totallist?.size
                    var resource = "确定"
                    if (totalNum == 0) {
                        resource = "确定"
                    } else {
                        resource = "确定($totalNum)"
                    }
                    findViewById<TextView>(R.id.tv_title_save).text = resource
                    mAdapter?.setData(totallist!!)
                }

                override fun onSuccess(result: String?) {
                    // An empty body is treated like a failure.
                    if (StringUtils.isEmptyOrNull(result)) {
                        findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                        initData()
                        totalNum = totallist?.size
                        var resource = "确定"
                        if (totalNum == 0) {
                            resource = "确定"
                        } else {
                            resource = "确定($totalNum)"
                        }
                        findViewById<TextView>(R.id.tv_title_save).text = resource
                        mAdapter?.setData(totallist!!)
                    } else {
                        findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                        team64Info = JsonParser.fromJson(result, Team64Info::class.java)
                        if ("0" == team64Info?.status) {
                            // Passed-in members are added first, so a server member with the same
                            // memberid keeps the earlier row.
                            initData()
                            if (team64Info?.memberlist != null && team64Info?.memberlist!!.size > 0) {
                                team64Info?.memberlist?.forEach { alterItem ->
                                    var node = NodeInfo()
                                    node.memberid = alterItem.memberid
                                    node.username = alterItem.username
                                    node.type = "member"
                                    // Only server members carry allparentidlist into finallist.
                                    node.allparentidlist = alterItem.allparentidlist
                                    addContactModel(node)
                                    //判断是否处理新增最终集合里
                                    if (!finallist!!.contains(node)) {
                                        finallist!!.add(node)
                                    }
                                }
                            }
                            totalNum = totallist?.size
                            var resource = "确定"
                            if (totalNum == 0) {
                                resource = "确定"
                            } else {
                                resource = "确定($totalNum)"
                            }
                            findViewById<TextView>(R.id.tv_title_save).text = resource
                            mAdapter?.setData(totallist!!)
                        } else {
                            // Any other status is handled like a failure: only the passed-in
                            // members are shown.
                            onFailure(result)
                        }
                    }
                }
            })
    }

    override fun onClick(v: View?) {
        // Repeated fast taps are dropped so the events below are not posted twice.
        if (ClickUtils.isFastDoubleClick()) return
        when (v?.id) {
            R.id.rl_title_back -> finish()
            R.id.tv_title_save -> {
                // Posts "CloseAddMember", then the picks in a TeamMemberEvent, then closes this
                // screen.
                EventBus.getDefault().post(ChangeBankEvent("CloseAddMember"))
                val sendEventBus = TeamMemberEvent()
                sendEventBus.setMemberList(finallist)
                EventBus.getDefault().post(sendEventBus)
                finish()
            }
            //添加成员
            R.id.add_member_layout -> {
                EventBus.getDefault().post(ChangeBankEvent("CloseAddMember"))
                // Opens the picker with the current picks as "datalist" and upstep "addConfirm";
                // this screen stays open and closes when "TeamAddConfirm" is posted.
                startActivity<TeamAddExcuteMemberActivity>(
                    "teamid" to teamid,
                    "memberid" to memberid,
                    "datalist" to finallist,
                    "isall" to "N",
                    "upstep" to "addConfirm"
                )
            }
            // Toggles between no picks and every row the adapter holds.
            R.id.all_select_layout, R.id.all_select -> {
                if (allSelect) {
                    //取消全选
                    allSelect = false
                    findViewById<ImageView>(R.id.all_select).setImageResource(R.mipmap.team_unselected)
                    totalNum = 0
                    // Deselecting empties the picks and sets the count to 0, so the label falls
                    // back to "确定".
                    finallist?.clear()
                } else {
                    //全选
                    allSelect = true
                    findViewById<ImageView>(R.id.all_select).setImageResource(R.mipmap.team_selected)
                    // Selecting rebuilds the picks from the adapter rows. Example: 4 rows give
                    // totalNum 4 and "确定(4)". allparentidlist is not copied.
                    totalNum = mAdapter?.getMemberList()?.size
                    val listdata = mAdapter?.getMemberList()
                    //将以前的数据清空
                    finallist?.clear()
                    // Throws if the adapter returns no member list.
                    for (i in listdata!!.indices) {
                        var node = NodeInfo()
                        node.memberid = listdata[i].memberid
                        node.username = listdata[i].username
                        node.type = "member"
                        finallist?.add(node)
                    }
                }
                // The adapter is told the new state so its row checkmarks match the icon.
                mAdapter?.setAllSelected(allSelect)
                var resource = "确定"
                if (totalNum == 0) {
                    resource = "确定"
                } else {
                    resource = "确定($totalNum)"
                }
                findViewById<TextView>(R.id.tv_title_save).text = resource
            }
        }
    }
}
