/*
 * Lets the user pick a team's execution members from an org tree, fetched one level at a time with
 * the "team-04" request, and keeps the picks across levels before handing them to a confirm
 * screen. Going into a group runs through setHeaderTitle. Leaving a level runs through the
 * breadcrumb, the back button or the base class back hook. Each of these first saves currentList
 * into nodeMap under currentKey, then changes parentIdPath, titleList and groupid together, and
 * then calls loadNodes, which re-marks the fetched nodes from the saved selections. Most selection
 * changes end in handleChoiceResult, which recounts the union of all buckets for the label or, on
 * confirm, moves on. A search screen can replace the whole selection through onSearchResult.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamAddExcuteMemAdapter
import com.dalronia.carrytreasure.bean.team.NodeInfo
import com.dalronia.carrytreasure.bean.team.Team04Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject
import unnamed.ActivityLauncher
import unnamed.EmptySelectionEvent
import unnamed.JsonParser
import unnamed.MessageEvent
import unnamed.StringUtils

/**
 * Picker for a team's execution members, browsed as an org tree one level at a time. Selections
 * are kept in nodeMap under a path key: "parent" followed by the group ids from the root down,
 * each ended by "/", e.g. "parent/" + "g1/" + "g2/" = "parent/g1/g2/", so a group's key is no
 * prefix of a sibling's whose id begins with its id. The key for the level on screen is
 * currentKey, and currentList holds its selected nodes.
 */
class TeamAddExcuteMemberActivity : BaseListActivity() {
    /**
     * Last parsed team-04 response; replaced on each successful load.
     */
    var team04Info: Team04Info? = null
    /**
     * List adapter; its items are the nodes of the level on screen, and each carries its own
     * userselect flag.
     */
    var adapter: TeamAddExcuteMemAdapter? = null
    /**
     * Selections passed in by the caller. Entries are removed when a group selection or a
     * select-all drops the bucket for their path key, and loadNodes marks fetched nodes from what
     * remains.
     */
    private var dataList: MutableList<NodeInfo>? = null
    /**
     * Select-all flag for each path key. The root key is set in initView and each deeper key is
     * set to false in setHeaderTitle. The select-all toggle, addNodeORdeleteNode and
     * loadNodes(true) read it with !!, so a level must be entered that way before any of them
     * runs.
     */
    private var selectState: ConcurrentHashMap<String, Boolean>? = null

    /**
     * Selected nodes per path key. getAllSelectedNodes joins all buckets, so a node counts once
     * for each bucket that holds it.
     */
    private var nodeMap: ConcurrentHashMap<String, MutableList<NodeInfo>>? = null
    var headerView: View? = null
    var titlelayout: LinearLayout? = null
    var horizontalScrollView: HorizontalScrollView? = null
    var allImage: ImageView? = null
    var allText: TextView? = null
    /**
     * teamId goes into every request and to the search and confirm screens; memberId goes only to
     * the confirm screen.
     */
    private var teamId: String? = ""
    private var memberId: String? = ""
    /**
     * Group id sent in the request: empty at the root, otherwise the last id in parentIdPath.
     */
    var groupid: String? = ""
    /**
     * Selected nodes of the level on screen. It is saved into nodeMap under currentKey before any
     * level change and then replaced by a fresh list, which loadNodes refills from the saved
     * state.
     */
    private var currentList: MutableList<NodeInfo>? = ArrayList()
    /**
     * It equals the last index of both titleList and parentIdPath, which lets onTitleClick use one
     * index for all three.
     */
    var levelNum: Int? = 0  //当前是第0级
    private var currentKey: String? = "parent/"
    /**
     * Last group id read from parentIdPath during breadcrumb or back navigation.
     */
    var currgroupid: String? = ""
    /**
     * Group ids from the root to the current level, always starting with "parent". Joining them,
     * each ended by "/", gives currentKey.
     */
    private var parentIdPath: MutableList<String>? = ArrayList()
    var upstep: String? = ""
    /**
     * Breadcrumb labels: the root label first, then " > name" for each group entered, one per
     * level.
     */
    var titleList: MutableList<String>? = ArrayList()

    /**
     * Reads the launch extras, buckets the caller's prior selections into nodeMap, sets up the
     * root level and the header, and starts the first load. onCreate calls it after init() and
     * setLayoutManager.
     */
    fun initView() {
        setItTitle("添加执行成员")
        this.selectState = ConcurrentHashMap()
        this.nodeMap = ConcurrentHashMap()
        EventBus.getDefault().register(this@TeamAddExcuteMemberActivity)
        teamId = intent?.getStringExtra("teamid")
        memberId = intent?.getStringExtra("memberid")
        @Suppress("UNCHECKED_CAST")
        dataList = intent?.getSerializableExtra("datalist") as? MutableList<NodeInfo>
        upstep = intent?.getStringExtra("upstep")
        if(dataList != null){
            if (dataList?.size!! > 0){
                // Shows the number of prior selections at once; later selection changes replace it
                // with a count that expands groups by their membernum.
                findViewById<TextView>(R.id.team_has_choice).text="已选择:${dataList?.size}人"
                for (tt in dataList!!) {
                    var curr = ""
                    // Adds the "parent/" root only when the list does not already start with
                    // "parent", so ["parent","g1"] and ["g1"] both give "parent/g1/".
                    if (tt.allparentidlist?.size!! > 0 && "parent" != tt.allparentidlist!![0]) {
                        curr = "parent/"
                    }
                    for (tp in tt.allparentidlist!!) {
                        curr = curr + tp + "/"
                    }

                    // An empty allparentidlist leaves curr empty, so such a node is filed under
                    // the root key.
                    if(StringUtils.isEmptyOrNull(curr)){
                        curr ="parent/"
                    }
                    // The first node for a key starts a new bucket; later ones join it.
                    if (nodeMap?.get(curr).isNullOrEmpty()) {
                        val cpList = arrayListOf<NodeInfo>()
                        cpList.add(tt)
                        nodeMap?.put(curr, cpList)
                    } else {
                        nodeMap?.get(curr)?.add(tt)
                    }
                }
            }
        }

        // The toolbar's share button is reused as the search button; onClick sends it to the
        // search screen.
        findViewById<ImageView>(R.id.share_btn)
            .setImageResource(R.mipmap.community_topbar_search_btn)
        findViewById<ImageView>(R.id.share_btn).setOnClickListener(this@TeamAddExcuteMemberActivity)
        // Root state must exist before loadNodes and the select-all toggle read it: the path
        // starts at "parent", the root key's flag is false and the breadcrumb shows the root
        // label.
        parentIdPath?.add("parent")
        selectState?.put(currentKey!!, false)
        titleList?.add("组织架构")
        // The header holds the select-all image and text and the breadcrumb row, and it scrolls
        // with the list.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_teamaddexcute_header, null)
        allImage = headerView?.findViewById<View>(R.id.all_image) as ImageView
        allImage?.setOnClickListener(this@TeamAddExcuteMemberActivity)
        allText = headerView?.findViewById<View>(R.id.select_text) as TextView
        titlelayout = headerView?.findViewById<View>(R.id.titlelayout) as LinearLayout
        horizontalScrollView = headerView?.findViewById<View>(R.id.hlscrollview) as HorizontalScrollView
        allText?.setOnClickListener(this@TeamAddExcuteMemberActivity)
        findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(headerView)
        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(
            Color.parseColor("#ffffff")
        )
        adapter = TeamAddExcuteMemAdapter(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        // Each level loads in one request, so paging is off.
        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        // With "isall" equal to "Y" in any case, the root flag starts on. A later loadNodes(true)
        // on a return to the root then marks every root node.
        if ("Y".equals(intent?.getStringExtra("isall"), ignoreCase = true)) {
            selectState?.put(currentKey!!, true)
            allImage?.setImageResource(R.mipmap.team_selected)
        }
        // Builds the breadcrumb, loads the root without restoring from nodeMap, and wires the
        // confirm button.
        rebuildTitleLayout()
        loadNodes(false)
        setupConfirmButton()
        // Back handling for the base class hook. It repeats onBackPressed step for step, so a
        // change to one must also be made to the other.
        this@TeamAddExcuteMemberActivity.backSpecalCallBack(object : BaseListActivity.BackHandle {
            override fun onBack() {
                if (levelNum != 0) {
                    // Saves this level's selections before the key changes.
                    nodeMap?.put(currentKey!!, currentList!!)
                    levelNum = levelNum?.minus(1)
                    currgroupid = parentIdPath?.get(parentIdPath?.size!! - 1)
                    // Removes the last group id from the key, e.g. "parent/g1/g2/" becomes
                    // "parent/g1/". Only the trailing occurrence of that id is removed.
                    currentKey = currentKey?.removeSuffix(currgroupid!! + "/")
                    // After the pop, the last id is the parent level's group. "parent" there means
                    // the root, which is requested with an empty groupid.
                    parentIdPath?.removeAt(parentIdPath?.size!! - 1)
                    groupid = if ("parent" == parentIdPath?.get(parentIdPath?.size!! - 1)) "" else parentIdPath?.get(parentIdPath?.size!! - 1)
                    currentList= arrayListOf()
                    titleList?.removeAt(titleList?.size!! - 1)
                    rebuildTitleLayout()
                    // Cuts the title text at its last ">", undoing what setHeaderTitle appended;
                    // e.g. "X>A>B" becomes "X>A".
                    findViewById<TextView>(R.id.team_name).text =
                        findViewById<TextView>(R.id.team_name).text.toString().substring(0,findViewById<TextView>(R.id.team_name).text.toString().lastIndexOf(">"))
                    // fromNodes = true, so loadNodes re-marks the fetched nodes from the saved
                    // bucket and select-all flag of the level returned to.
                    loadNodes(true)

                } else {
                    (this@TeamAddExcuteMemberActivity).finish()
                }
            }
        })
    }

    /**
     * Swaps the list's bottom text for the add-member bar and routes its confirm button to
     * onConfirmClick.
     */
    private fun setupConfirmButton() {
        findViewById<TextView>(R.id.tv_list_bottom)?.visibility=View.GONE
        findViewById<RelativeLayout>(R.id.addmember_layout)?.visibility= View.VISIBLE
        findViewById<TextView>(R.id.choice_confrim)?.setOnClickListener { onConfirmClick(it) }
    }

    /**
     * Saves the current level's selections if there are any, then hands the union of all buckets
     * to handleChoiceResult in confirm mode. An empty currentList leaves the stored bucket for
     * currentKey as it was.
     */
    private fun onConfirmClick(view: View?) {
        if (this.currentList?.size!! > 0) {
            nodeMap?.put(currentKey!!, this.currentList!!)
        }
        handleChoiceResult("confirm",this.getAllSelectedNodes())
    }

    /**
     * Recreates the breadcrumb from titleList as one clickable text per level; the index of each
     * text is the level it jumps to.
     */
    private fun rebuildTitleLayout() {
        titlelayout?.removeAllViews()
        for (p in titleList?.indices!!) {
            val titleView = TextView(this)
            titleView.gravity = Gravity.CENTER_VERTICAL
            // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
            titleView.layoutParams = LinearLayout.LayoutParams(-2, -1)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15f)
            titleView.text = titleList?.get(p)
            titleView.setTextColor(Color.parseColor("#5B52B5"))
            // Copies the loop index so that each listener keeps its own level.
            val index = p
            titleView.setOnClickListener { v -> onTitleClick(index, v) }
            titlelayout?.addView(titleView)
        }
        // Scrolls only after the new views are laid out, so the latest level stays visible at the
        // right end.
        titlelayout?.post { scrollTitleToEnd() }
    }

    private fun scrollTitleToEnd() {
        horizontalScrollView?.let { scrollView ->
            scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT)
        }
    }

    /**
     * Jumps to the breadcrumb level at index. Index 0 resets the path to the root. Any other index
     * trims parentIdPath to index + 1 entries and rebuilds currentKey from it; e.g.
     * ["parent","g1","g2","g3"] with index 2 gives "parent/g1/g2/". Clicking the level already
     * shown does nothing.
     */
    private fun onTitleClick(index: Int, view: View) {
        if (this.levelNum != null && this.levelNum == index) {
            return
        }
        if (index == 0) {
            // Saves the level being left before the key is reset.
            nodeMap?.put(currentKey!!, currentList!!)
            findViewById<TextView>(R.id.team_name).text="组织架构"
            levelNum = 0
            groupid = ""
            currgroupid = ""
            currentKey = "parent/"
            parentIdPath?.clear()
            parentIdPath?.add("parent")
        } else {
            nodeMap?.put(currentKey!!, currentList!!)
            levelNum = index
            // Keeps entries 0..index of the path.
            truncateList(index, parentIdPath)
            currgroupid = parentIdPath?.get(parentIdPath?.size!! - 1)
            currentKey = ""
            for (tt in parentIdPath!!) {
                currentKey = currentKey + tt + "/"
            }
            // The root is requested with an empty groupid.
            groupid = if ("parent" != currgroupid) currgroupid else ""
            val p =   findViewById<TextView>(R.id.team_name).text.toString().lastIndexOf(">")
            findViewById<TextView>(R.id.team_name).text=findViewById<TextView>(R.id.team_name).text.toString().substring(0,p)
        }
        // Clears the working list and trims the breadcrumb to the same depth, then reloads with
        // the saved selections.
        currentList = arrayListOf()
        truncateList(index,titleList)
        rebuildTitleLayout()
        loadNodes(true)
    }

    /**
     * Steps up one level while below the root and leaves the screen only at the root; it mirrors
     * the back hook in initView.
     */
    override fun onBackPressed() {
        if (levelNum != 0) {
            nodeMap?.put(currentKey!!, currentList!!)
            levelNum = levelNum?.minus(1)
            currgroupid = parentIdPath?.get(parentIdPath?.size!! - 1)
            currentKey = currentKey?.removeSuffix(currgroupid!! + "/")
            parentIdPath?.removeAt(parentIdPath?.size!! - 1)
            groupid = if ("parent" == parentIdPath?.get(parentIdPath?.size!! - 1)) "" else parentIdPath?.get(parentIdPath?.size!! - 1)
            currentList= arrayListOf()
            titleList?.removeAt(titleList?.size!! - 1)
            rebuildTitleLayout()
            findViewById<TextView>(R.id.team_name).text =
                findViewById<TextView>(R.id.team_name).text.toString().substring(0,findViewById<TextView>(R.id.team_name).text.toString().lastIndexOf(">"))
            loadNodes(true)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Handles the search button and the select-all image or text; other ids get only the base
     * class handling.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.share_btn -> {
                // Passes the full current selection to the search screen, which returns its result
                // to onSearchResult.
                val currentList = this.getAllSelectedNodes()
                val intent = Intent()
                intent.setClass( this@TeamAddExcuteMemberActivity, ExecuteMemberSearchActivity::class.java)
                intent.putExtra("teamid", teamId)
                intent.putExtra("listdata", currentList as Serializable)
                ActivityLauncher.startForResult(this, intent, null) { result -> onSearchResult(result) }
            }
            // Toggles select-all for the level on screen. Turning it off unchecks the shown nodes
            // and drops the key's bucket. Turning it on checks them and adds each node not yet in
            // the bucket through addNodeORdeleteNode. Either way, the buckets of deeper levels
            // under this key are then removed.
            R.id.all_image, R.id.select_text -> {
                val keychange = currentKey

                var key = "" + keychange
                val t = selectState?.get(key)
                val nodes = adapter?.getItemList()
                val cList = nodeMap?.get(key)

                // currentList becomes the stored bucket itself, so clearing it also empties that
                // bucket.
                currentList = cList ?: arrayListOf()
                if (t!!) {
                    for (r in nodes!!.indices) {
                        nodes[r].userselect = false
                    }
                    adapter?.replaceItems(nodes)
                    allImage?.setImageResource(R.mipmap.team_unselected)
                    selectState?.put(keychange!!, false)
                    currentList?.clear()
                    nodeMap?.remove(keychange!!)
                } else {
                    for (r in nodes!!.indices) {
                        nodes[r].userselect = true
                        // contains relies on NodeInfo's equals. Each node added also runs
                        // addNodeORdeleteNode's group pruning and label refresh.
                        if (!currentList?.contains(nodes[r])!!) {
                            addNodeORdeleteNode(nodes[r], true)
                        }
                    }
                    adapter?.replaceItems(nodes)
                    allImage?.setImageResource(R.mipmap.team_selected)
                    selectState?.put(keychange!!, true)
                    nodeMap?.put(keychange!!, currentList!!)
                }
                // Copies the keys first, so buckets can be removed while looping.
                val keys = ArrayList<String>()
                for ((key12, value) in nodeMap!!) {
                    keys.add(key12)
                }
                for (t4 in keys) {
                    // Only keys strictly below this level are dropped. E.g. with "parent/g1/" on
                    // screen, "parent/g1/g2/" goes and "parent/g1/" stays; "parent/g10/" does not
                    // match because of the trailing "/".
                    if (t4 != keychange!!) {
                        if (t4.startsWith(keychange)) {

                            // Removes the first caller-given entry whose own path key equals the
                            // dropped key, so loadNodes will not mark it again.
                            for (g in dataList.orEmpty()) {
                                var base = "parent/"
                                if (g.allparentidlist?.size!! > 0) {
                                    if ("parent" == g.allparentidlist!![0]) {
                                        base = ""
                                    }
                                    for (tp in g.allparentidlist!!) {
                                        base = base + tp + "/"
                                    }
                                }
                                if (base == t4) {
                                    dataList?.remove(g)
                                    break
                                }
                            }
                            nodeMap?.remove(t4)
                        }
                    }
                }
                // Refreshes the selection label from all buckets.
                handleChoiceResult("choose",this.getAllSelectedNodes())
            }
            else ->{}
        }
    }

    /**
     * Sets up the base list (no swipe, empty text, vertical layout) before initView attaches the
     * adapter and starts loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSwipeLayoutEnable(false)
        init()
        setNullText("暂无可添加的执行成员~")
        setLayoutManager(LinearLayoutManager(this))
        initView()
    }

    /**
     * Undoes the EventBus registration made in initView and empties the selection state.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this@TeamAddExcuteMemberActivity)
        parentIdPath?.clear()
        currentList?.clear()
        dataList?.clear()
        currentKey = null
        selectState?.clear()
        nodeMap?.clear()
    }

    /**
     * Counts the selection and either shows the count or, for "confirm", moves on. A member adds 1
     * to the member count. A group adds its membernum to that count and 1 to the group count, and
     * its groupid joins the list sent on. E.g. two members and one group with membernum "5" give
     * "已选择:7人,其中有1个部门(含子部门)".
     */
    private fun handleChoiceResult(action: String, nodeList: List<NodeInfo>) {
        val memList = arrayListOf<NodeInfo>()
        val groupIdList = arrayListOf<String>()
        var choosedMemberNum: Int? = 0
        // Both counters start at 0.
        var choosedGroupNum: Int? = choosedMemberNum
        for (tp in nodeList) {
            if ("member" == tp.type) {
                choosedMemberNum = if (choosedMemberNum != null) choosedMemberNum + 1 else null
                memList.add(tp)
            } else {
                choosedMemberNum = if (choosedMemberNum != null) choosedMemberNum + tp.membernum!!.toInt() else null
                choosedGroupNum = if (choosedGroupNum != null) choosedGroupNum + 1 else null
                groupIdList.add(tp.groupid!!)
            }
        }
        if ("choose" == action) {
            var name = "已选择:" + choosedMemberNum + "人"
            if (choosedGroupNum != 0) {
                name = "$name,其中有${choosedGroupNum}个部门(含子部门)"
            }
            findViewById<TextView>(R.id.team_has_choice).text=name
        } else {
            // On confirm, the event is posted first. An empty selection then posts
            // EmptySelectionEvent and closes this screen. Otherwise the confirm screen gets the
            // team and member ids, the chosen group ids and the chosen members.
            EventBus.getDefault().post(MessageEvent("TeamAddConfirm"))
            if (nodeList.isEmpty()) {
                EventBus.getDefault().post(EmptySelectionEvent())
                this.finish()
            } else {
                AnkoInternals.internalStartActivity(this,TeamAddExcuteMemberConfirmActivity::class.java,
                    arrayOf("teamid" to teamId, "memberid" to memberId, "groupidlist" to groupIdList, "memberlist" to memList)
                )
            }
        }
    }

    /**
     * Counts the selected people inside a group, for the count shown on its row. The prefix is the
     * current path plus key; e.g. path ["parent","g1"] and key "g2" give "parent/g1/g2/". Each
     * bucket whose key starts with the prefix adds 1 per member and membernum per group. The
     * trailing "/" keeps "g2" from matching "g20". Returns "0" when nodeMap is empty or nothing
     * matches.
     */
    fun getChoosedNum(key: String?, num: Int?, dd: NodeInfo?): String? {
        var choosedNum: String = ""
        for(tt in parentIdPath!!){
            choosedNum+=tt + "/"
        }
        if (!StringUtils.isEmptyOrNull(choosedNum)) {
            choosedNum += key + "/"
        }
        val numList = ArrayList<String>()
        for ((mapKey, value) in nodeMap!!) {
            numList.add(mapKey)
        }
        if (numList.size == 0) return "0"
        var n = 0
        numList.asSequence()
            .filter { it.startsWith(choosedNum) }
            .mapNotNull { nodeMap?.get(it) }
            .filter { it.size > 0 }
            .flatMap { it.asSequence() }
            .forEach { mm ->
                if ("member" == mm.type) {
                    n++
                } else {
                    n += mm.membernum!!.toInt()
                }
            }
        return "" + n
    }

    /**
     * Joins all buckets into one new list; its order follows nodeMap's iteration order, not the
     * order of selection.
     */
    private fun getAllSelectedNodes(): List<NodeInfo> {
        val currentList = arrayListOf<NodeInfo>()
        for ((key, value) in nodeMap!!) {
            currentList.addAll(value)
        }
        return currentList
    }

    /**
     * Tells whether a node of the same kind and id is in currentList: members match by memberid,
     * anything else by groupid. A null or empty list gives false.
     */
    private fun isInCurrentList(nodeInfo: NodeInfo): Boolean {
        val t = nodeInfo.type
        if (currentList == null || currentList!!.size == 0) return false
        if ("member" == t) {
            for (tp in currentList?.indices!!) {
                if (nodeInfo.memberid == currentList?.get(tp)?.memberid) return true
            }
        } else {
            for (tp in currentList?.indices!!) {
                if (nodeInfo.groupid == currentList?.get(tp)?.groupid) return true
            }
        }
        return false
    }

    /**
     * Descends into the group named key with id groupid. The level left keeps its selections in
     * nodeMap, or an empty list if it has none. The new level starts with an empty bucket, an
     * empty working list and select-all off. Its id is appended to currentKey, parentIdPath and
     * the breadcrumb before the load.
     */
    fun setHeaderTitle(key: String?, groupid: String?) {
        if (currentList?.size!! > 0) {
            nodeMap?.put(currentKey!!, currentList!!)
        } else {
            nodeMap?.put(currentKey!!, arrayListOf())
        }
        currentList = arrayListOf()
        levelNum = if (levelNum != null) levelNum!! + 1 else null
        // E.g. "parent/g1/" with groupid "g2" becomes "parent/g1/g2/".
        currentKey += groupid + "/"
        selectState?.put(currentKey!!, false)
        nodeMap?.put(currentKey!!, arrayListOf())
        parentIdPath?.add(groupid!!)
        titleList?.add(" > " + key!!)
        allImage?.setImageResource(R.mipmap.team_unselected)

        this.groupid = groupid

        findViewById<TextView>(R.id.team_name).text=findViewById<TextView>(R.id.team_name).text.toString()+">"+key
        rebuildTitleLayout()
        // fromNodes = false marks from the caller's selections, or from this key's bucket when
        // there are none.
        loadNodes(false)
    }

    /**
     * Adds or removes one node on the level on screen, then saves the bucket and refreshes the
     * label. Adding a group also drops each bucket at or under that group's key; e.g. adding g2
     * while on "parent/g1/" removes "parent/g1/g2/" and "parent/g1/g2/g3/". Removing any node
     * turns the level's select-all off.
     */
    fun addNodeORdeleteNode(info: NodeInfo, add: Boolean) {
        if (add) {
            currentList?.add(info)
            if ("group" == info.type) {
                val keys = ArrayList<String>()
                for ((key, value) in nodeMap!!)
                    keys.add(key)
                for (t in keys) {
                    // The trailing "/" keeps group "g2" from also clearing the buckets of "g20".
                    if (t.startsWith(currentKey + info.groupid + "/")) {
                        nodeMap?.remove(t)

                        // For each dropped key, the first caller-given entry whose computed key
                        // equals it is removed.
                        for (j in dataList.orEmpty()) {
                            var base = ""
                            if (j.allparentidlist?.size!! > 0 && "parent" != j.allparentidlist!![0]) {
                                base = "parent/"
                                for (tp in j.allparentidlist!!) {
                                    base = base + tp + "/"
                                }
                            }

                            if (base == t) {
                                dataList?.remove(j)
                                break
                            }
                        }
                    }
                }
            }
        } else {
            currentList?.remove(info)
            // The !! relies on the flag set when this level was entered.
            val t = selectState?.get(currentKey!!)!!
            if (t) {
                selectState?.put(currentKey!!, false)
                allImage?.setImageResource(R.mipmap.team_unselected)
            }
        }
        nodeMap?.put(currentKey!!, currentList!!)
        handleChoiceResult("choose",this.getAllSelectedNodes())
    }

    /**
     * Marks fetched nodes that match earlier selections, in place, and returns the same list.
     * Members match on memberid. Group nodes match on groupid and get their selected count from
     * getChoosedNum; when matched, they show their full membernum as chosen.
     */
    private fun markSelectedNodes(dataList: List<NodeInfo>, nodeList: List<NodeInfo>, levelNum: Int?): List<NodeInfo> {
        for (kk in dataList.indices) {
            val id = if ("member" == dataList[kk].type) {
                dataList[kk].memberid
            } else {
                dataList[kk].groupid
            }
            for (jj in nodeList.indices) {
                if ("member" == nodeList[jj].type) {
                    if (id == nodeList[jj].memberid) {
                        nodeList[jj].userselect = true
                    }
                } else {
                    // This count is recomputed for each group row on every pass of the outer loop.
                    nodeList[jj].choosedmembernum = getChoosedNum(nodeList[jj].groupid, nodeList[jj].membernum?.toInt(), nodeList[jj])
                    if (id == nodeList[jj].groupid) {
                        nodeList[jj].userselect = true
                        nodeList[jj].choosedmembernum = nodeList[jj].membernum
                    }
                }
            }
        }
        return nodeList
    }

    /**
     * Requests the nodes of the level given by groupid and marks them from saved state before
     * showing them. With fromNodes false, marks come from the caller's selections, or at deeper
     * levels from this key's bucket when there are none. With fromNodes true, they come from this
     * key's select-all flag and bucket. Marked nodes are added to currentList, which the callers
     * have just emptied.
     */
    private fun loadNodes(fromNodes: Boolean) {
        val jsonObject = JSONObject()
        jsonObject.put("userid", this.userid)
        jsonObject.put("teamid", teamId)
        jsonObject.put("groupid", groupid)
        // userid comes from the base class; groupid is empty for the root.
        jsonObject.put("source", "01")
        this.handleRequest("team-04",jsonObject,object : BaseListActivity.DataCallBack{
            override fun onSuccess(result: String?, nowPage: Int) {
                team04Info = JsonParser.fromJson(result,Team04Info::class.java)
                var nodeList: List<NodeInfo>? = team04Info?.nodelist
                // An empty first page switches the state view to state 2; an empty later page only
                // ends the load-more spinner.
                if (nodeList.isNullOrEmpty()) {
                    if (nowPage == 0) {
                        findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
                    } else {
                        findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                    }
                } else {
                    for (tp in nodeList.indices) {
                        // Tags each fetched node with its path so that later bucketing by
                        // allparentidlist finds the right key. Levels below the root get a copy
                        // of the parentIdPath list.
                        if (levelNum == 0) {
                            nodeList[tp].allparentidlist = mutableListOf("parent")
                        } else {
                            nodeList[tp].allparentidlist = parentIdPath?.toMutableList()
                        }
                    }
                    // Data exists, so the search bar and bottom bar are shown.
                    findViewById<LinearLayout>(R.id.share_layout).visibility= View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_list_bottom)?.visibility= View.VISIBLE
                    var newDataList: List<NodeInfo> = arrayListOf()
                    if (levelNum == 0) {
                        if (!fromNodes) {
                            if ((dataList?.size ?: 0) > 0){
                                // Each marked node joins currentList, so later saves keep it.
                                newDataList = markSelectedNodes(dataList!!, nodeList, levelNum)
                                for(t in newDataList.indices){
                                    if(newDataList[t].userselect) currentList?.add(newDataList[t])
                                }
                            }else{
                                // With no prior selections, the fetched list is shown as it is.
                                newDataList = nodeList
                            }
                        }
                        if (fromNodes) {
                            // Select-all on marks every fetched node, but only nodes that match
                            // the bucket are added to currentList.
                            val tChoose: Boolean =
                                selectState?.get(currentKey!!)!!
                            if (tChoose) {
                                allImage?.setImageResource(R.mipmap.team_selected)
                                for (b in nodeList.indices) {
                                    nodeList[b].userselect = true
                                }
                            } else {
                                allImage?.setImageResource(R.mipmap.team_unselected)
                            }
                            for (tt in nodeList.indices) {
                                if ("group" == nodeList[tt].type) {
                                    val groupId = nodeList[tt].groupid
                                    nodeList[tt].choosedmembernum = getChoosedNum(groupId, nodeList[tt].membernum?.toInt(),nodeList[tt])
                                    // Matches against the bucket saved under this key before the
                                    // level was left.
                                    val nowList = nodeMap?.get(currentKey!!)
                                    if (!nowList.isNullOrEmpty()) {
                                        for (hh in nowList.indices) {
                                            if("group"==nowList[hh].type){
                                                if(groupId == nowList[hh].groupid){
                                                    nodeList[tt].userselect = true
                                                    nodeList[tt].choosedmembernum = nodeList[tt].membernum
                                                    currentList?.add(nodeList[tt])
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    val memberId = nodeList[tt].memberid
                                    val nowList = nodeMap?.get(currentKey!!)
                                    if (!nowList.isNullOrEmpty()) {
                                        for (hh in nowList.indices) {
                                            if("member"==nowList[hh].type){
                                                if(memberId == nowList[hh].memberid){
                                                    nodeList[tt].userselect = true
                                                    currentList?.add(nodeList[tt])
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Root with fromNodes false shows the list marked from the caller's
                            // selections.
                            nodeList = newDataList
                        }
                    } else {
                        if (!fromNodes) {
                            val oldList = dataList
                            if (oldList != null && oldList.size > 0) {
                                // The caller's selections take precedence over this key's bucket.
                                nodeList = markSelectedNodes(oldList, nodeList, levelNum)
                                for(t in nodeList.indices){
                                    if(nodeList[t].userselect) currentList?.add(nodeList[t])
                                }
                            }else{
                                val curList = nodeMap?.get(currentKey!!)
                                if(curList != null){
                                    if (nodeMap?.get(currentKey!!)?.size!! > 0) {
                                        nodeList = markSelectedNodes(nodeMap?.get(currentKey!!)!!, nodeList, levelNum)
                                        for(t in nodeList.indices){
                                            if(nodeList[t].userselect) currentList?.add(nodeList[t])
                                        }
                                    }
                                }
                            }
                        } else {
                            // Same restore as at the root: the select-all flag first, then
                            // matching by id against the bucket.
                            val tChoose: Boolean =
                                selectState?.get(currentKey!!)!!
                            if (tChoose) {
                                allImage?.setImageResource(R.mipmap.team_selected)
                                for (b in nodeList.indices) {
                                    nodeList[b].userselect = true
                                }
                            } else {
                                allImage?.setImageResource(R.mipmap.team_unselected)
                            }
                            for (tt in nodeList.indices) {
                                if ("group" == nodeList[tt].type) {
                                    val groupId = nodeList[tt].groupid
                                    nodeList[tt].choosedmembernum = getChoosedNum(groupId, nodeList[tt].membernum?.toInt(),nodeList[tt])
                                    val nowList = nodeMap?.get(currentKey!!)
                                    if (!nowList.isNullOrEmpty()) {
                                        for (hh in nowList.indices) {
                                            if("group"==nowList[hh].type){
                                                if(groupId == nowList[hh].groupid){
                                                    nodeList[tt].userselect = true
                                                    nodeList[tt].choosedmembernum = nodeList[tt].membernum
                                                    currentList?.add(nodeList[tt])
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    val memberId = nodeList[tt].memberid
                                    val nowList = nodeMap?.get(currentKey!!)
                                    if (!nowList.isNullOrEmpty()) {
                                        for (hh in nowList.indices) {
                                            if("member"==nowList[hh].type){
                                                if(nowList[hh].memberid == memberId){
                                                    nodeList[tt].userselect = true
                                                    currentList?.add(nodeList[tt])
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The first page replaces the adapter's items; later pages append.
                    if (nowPage == 0) {
                        adapter?.replaceItems(nodeList.toMutableList())
                    } else {
                        adapter?.addItems(nodeList.toMutableList())
                    }
                }
            }
        })
    }

    /**
     * 收到 CloseAddMember 事件时关闭本页面
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closePage(event: MessageEvent) {
        // Matches case-insensitively; other messages are ignored.
        if ("CloseAddMember".equals(event.message as? String, ignoreCase = true)) {
            finish()
        }
    }

    // 删除 index 之后的所有元素
    private fun truncateList(index: Int, source: MutableList<String>?) {
        // Removes each element after index, stepping p back after every removal so that the next
        // element is not skipped. E.g. size 4 with index 1 leaves the first two.
        var parentCount = source?.size!!
        var p = 0
        while (p < parentCount) {
            if (p > index) {
                source!!.removeAt(p)
                p--
                parentCount--
            }
            p++
        }
    }

    /**
     * Result from the search screen. A non-empty list replaces all selections and is re-bucketed
     * by path key. The current page's checkmarks are then refreshed. An empty list or a missing
     * list clears all selections.
     */
    fun onSearchResult(result: ActivityResult){
        // Only a successful result with data is handled; any other result leaves everything as it
        // was.
        if (Activity.RESULT_OK == result.resultCode && result.data != null) {
            @Suppress("UNCHECKED_CAST")
            val nodeList = result.data?.extras?.getStringArrayList("data") as? MutableList<NodeInfo>
            if (nodeList != null && nodeList.size > 0) {
                currentList?.clear()
                this.nodeMap?.clear()
                if (nodeList.size > 0) {
                    for (tt in nodeList) {
                        // Same key rule as initView: ["parent","g1"] and ["g1"] both give
                        // "parent/g1/", and an empty list gives "parent/".
                        var base = "parent/"
                        val xx = tt.allparentidlist?.size!!
                        if (xx > 0) {
                            if ("parent" == tt.allparentidlist!![0]) {
                                base = ""
                            }
                            for (tp in tt.allparentidlist!!) {
                                base = base + tp + "/"
                            }
                        }
                        if (nodeMap?.get(base).isNullOrEmpty()) {
                            val cpList = arrayListOf<NodeInfo>()
                            cpList.add(tt)
                            nodeMap?.put(base, cpList)
                        } else {

                            nodeMap?.get(base)?.add(tt)
                        }
                    }
                    // currentList becomes the bucket for the level on screen, or an empty list if
                    // the search chose nothing there.
                    currentList = if (nodeMap?.get(currentKey!!) == null) {
                        arrayListOf()
                    } else {
                        nodeMap?.get(currentKey!!)
                    }
                    val tAdapterList = adapter?.getItemList()

                    if (tAdapterList != null && tAdapterList.size != 0) {

                        // Clears all checkmarks, then checks each shown node whose id matches a
                        // node in currentList, stopping at the first match for each.
                        for (w in tAdapterList.indices) {
                            tAdapterList[w].userselect = false

                        }

                        for (a in currentList?.indices!!) {
                            val id = if ("member" == currentList?.get(a)?.type) {
                                currentList?.get(a)?.memberid
                            } else {
                                currentList?.get(a)?.groupid
                            }

                            for (jj in tAdapterList.indices) {
                                if ("member" == tAdapterList[jj].type) {
                                    if (id == tAdapterList[jj].memberid) {
                                        tAdapterList[jj].userselect = true
                                        break
                                    }
                                } else {

                                    if ("group" == tAdapterList[jj].type && id == tAdapterList[jj].groupid) {
                                        tAdapterList[jj].userselect = true
                                        break
                                    }
                                }
                            }
                        }
                    }

                    adapter?.replaceItems(tAdapterList!!)

                }
                // Splits the level's selection into groups and members. Then, for each group, it
                // removes the first member whose allparentidlist contains that group's id.
                val dGroup = arrayListOf<NodeInfo>()
                val rMemList = arrayListOf<NodeInfo>()
                for (kk in currentList!!) {
                    if ("group" == kk.type) {
                        dGroup.add(kk)
                    } else {
                        rMemList.add(kk)
                    }
                }
                if (dGroup.size > 0) {
                    for (oo in dGroup) {
                        val groupId = oo.groupid
                        for (w in rMemList) {
                            val existList = w.allparentidlist
                            var exist = false
                            if(existList?.contains(groupId)!!){exist =true}
                            if (exist) {
                                currentList?.remove(w)
                                break
                            }
                        }
                    }
                }
                // Stores the pruned list and refreshes the label from all buckets.
                nodeMap?.put(currentKey!!, currentList!!)
                handleChoiceResult("choose",this.getAllSelectedNodes())


            }else{
                // Besides clearing, this resets the shown checkmarks and this level's select-all
                // flag, and the label shows zero.
                currentList?.clear()
                nodeMap?.clear()
                val tAdapterList = adapter?.getItemList()
                for (w in tAdapterList!!.indices) {
                    tAdapterList[w].userselect = false
                }
                selectState?.put(currentKey!!,false)
                allImage?.setImageResource(R.mipmap.team_unselected)
                adapter?.replaceItems(tAdapterList)
                findViewById<TextView>(R.id.team_has_choice).text= "已选择:0人"
            }
        }
    }
}
