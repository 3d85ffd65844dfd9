/*
 * Searches team nodes by keyword through the signed "team-04" action and lets the user build a
 * chosen list that is returned to the caller. initView reads teamid and a preselected list from
 * the intent, wires the views, and makes every non-blank keystroke call doSearch, which fills the
 * search adapter from page currentpage. choosedList is the shared selection state: seeded from the
 * intent, replaced by setChoosedList, grown by loadGroupMembers, shrunk by removeNodeInfo, and
 * sent back as the result on confirm. Selection counts treat a member as one person and a group as
 * its membernum.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.team.ExecuterSearchAdapter
import com.dalronia.carrytreasure.adapter.team.ExecuterSearchCheckAdapter
import com.dalronia.carrytreasure.bean.team.NodeInfo
import com.dalronia.carrytreasure.bean.team.Team04Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_executersearch.*

import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.LogUtil
import unnamed.DataCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ViewUtils

class ExecuteMemberSearchActivity : BaseActivity(),
    View.OnClickListener {
    var teamid: String? = ""
    var team04Info: Team04Info? = null
    var adapter: ExecuterSearchAdapter? = null
    private var checkAdapter: ExecuterSearchCheckAdapter? = null
    /**
     * Zero-based page index sent as pagenum; the load-more listener increments it before each
     * further request.
     */
    var currentpage = 0
    /**
     * Preselection passed in under "listdata"; becomes null when the extra is missing or is not a
     * list.
     */
    var originalList: MutableList<NodeInfo>? = ArrayList()
    private var choosedList: MutableList<NodeInfo>? = ArrayList()

    fun doSearch() {
        // Set before the request; a successful response switches the view to 0, or to 2 when page
        // 0 comes back empty.
        findViewById<MultiStateView>(R.id.multiStateView).viewState = 3
        val object1 = JSONObject()
        object1.put("userid", userid)
        object1.put("teamid", teamid)
        object1.put("pagenum", currentpage)
        object1.put("keyword", et_search.text.toString().trim())
        ServerApi.postSignedAction("team-04", this, object1.toString(), object : DataCallback {
            override fun onSuccess(data: String?) {
                // An empty response returns early, so the state set before the request stays on
                // screen.
                if (StringUtils.isEmptyOrNull(data)) {
                    LogUtil.i("数据返回为空")
                    return
                }
                findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                team04Info = JsonParser.fromJson(data, Team04Info::class.java)
                if ("0" == team04Info?.status) {
                    val foundlist = team04Info?.nodelist
                    // An empty first page shows the empty state, while an empty later page only
                    // stops load-more; for example, currentpage 2 returning no nodes calls
                    // setNoMore(true).
                    if (foundlist == null || foundlist.size == 0) {
                        if (currentpage == 0) findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 2
                        else findViewById<XRecyclerView>(R.id.xrecycleview)?.setNoMore(true)
                    } else {
                        // Page 0 replaces the shown results and later pages append to them.
                        if (currentpage == 0) adapter?.updateItems(foundlist)
                        else adapter?.appendItems(foundlist)
                    }
                } else {
                    val msg = team04Info?.msg
                    // A non-"0" status without a msg logs an empty string.
                    LogUtil.i(msg ?: "")
                    setErrorPage()
                }
            }

            override fun onFailure(msg: String?) {
                setErrorPage()
            }

        })
    }

    // Adds the members of a group to the chosen list, descending into its subgroups
    fun loadGroupMembers(groupid: String?) {
        val object1 = JSONObject()
        object1.put("userid", userid)
        object1.put("teamid", teamid)
        object1.put("groupid", groupid)
        // Unlike doSearch, this request sends groupid with source "01" and no keyword or page
        // number.
        object1.put("source", "01")
        ServerApi.postSignedAction("team-04", this, object1.toString(), object : DataCallback {
            override fun onSuccess(data: String?) {
                if (StringUtils.isEmptyOrNull(data)) return
                val team04Info = JsonParser.fromJson(data, Team04Info::class.java)
                val nodelist = team04Info?.nodelist
                val groupinfos: MutableList<NodeInfo> = ArrayList()
                // Nodes that are not of type "group" go straight into choosedList; groups are
                // collected and expanded afterwards.
                if (nodelist != null && nodelist.size > 0) for (nodeInfo in nodelist) {
                    if ("group" == nodeInfo.type) groupinfos.add(nodeInfo)
                    else choosedList?.add(nodeInfo)
                }
                // Each subgroup starts its own asynchronous request, so members are added in the
                // order responses arrive, and a failed request drops that branch without notice.
                if (groupinfos.size > 0) for (nodeInfo2 in groupinfos) {
                    loadGroupMembers(nodeInfo2.groupid)
                }
            }

            override fun onFailure(msg: String?) {}
        })
    }

    fun initView() {
        teamid = intent?.getStringExtra("teamid")
        // Unchecked cast: a missing or non-list extra yields null, which the check further down
        // skips.
        originalList = intent?.getSerializableExtra("listdata") as? MutableList<NodeInfo>
        KeyboardUtils.showKeyboard(et_search, this)
        btn_cancel.setOnClickListener(this)
        team_has_choice.setOnClickListener(this)
        choosedcomfirm.setOnClickListener(this)
        choice_confrim.setOnClickListener(this)
        xrecycleview.setLoadingMoreProgressStyle(0)
        xrecycleview.setPullRefreshEnabled(false)
        xrecycleview.setRefreshing(false)
        xrecycleview.layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setRefreshing(false)
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setLoadingMoreEnabled(false)
        xrecycleview.setLoadingMoreEnabled(false)
        // Load-more advances the page before searching, so doSearch requests the next page with
        // the same keyword.
        xrecycleview.setLoadingListener {
            currentpage++
            doSearch()
        }
        xrecycleview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any change in scroll state hides the keyboard.
                KeyboardUtils.hideKeyboard(this@ExecuteMemberSearchActivity)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Whitespace-only text clears the results locally without a request; any other
                // change sends a new search.
                if (s != null && s.toString().trim().isEmpty()) {
                    adapter?.getItemsOrEmpty()?.clear()
                    adapter?.notifyDataSetChanged()
                    findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                } else {
                    doSearch()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        adapter = ExecuterSearchAdapter(this)
        xrecycleview.adapter = adapter
        checkAdapter = ExecuterSearchCheckAdapter(this)
        recyclerView.adapter = checkAdapter
        // With a non-empty preselection, choosedList becomes that same list object, so later
        // additions and removals change it too.
        if (originalList != null) if (originalList!!.size > 0) {
            choosedList?.clear()
            choosedList = originalList
            adapter?.replaceSelectedList(originalList!!)
            refreshChoiceCount()
        }
    }

    // A member counts as one person, a group as its member number
    fun refreshChoiceCount() {
        var addcount = 0
        // Every non-member node needs a numeric membernum; for example, one member plus a group
        // with membernum "5" shows 6.
        for (nodeInfo in choosedList!!) {
            if ("member" == nodeInfo.type) addcount++
            else addcount += nodeInfo.membernum!!.toInt()
        }
        team_has_choice.text = "已选择：${addcount}人"
    }

    override fun onClick(v: View?) {
        // The keyboard is hidden even when the click is then ignored as too fast.
        KeyboardUtils.hideKeyboard(this)
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.btn_cancel -> this.finish()
            R.id.team_has_choice -> {
                findViewById<LinearLayout>(R.id.layout_choosed).visibility = View.VISIBLE
                var addcount = 0
                for (nodeInfo in choosedList!!) {
                    if ("member" == nodeInfo.type) addcount++
                    else addcount += nodeInfo.membernum!!.toInt()
                }
                choosedtext.text = "已选择：${addcount}人"
                // Marks every chosen node as selected before the chosen panel's adapter shows
                // them.
                for (nodeInfo in choosedList!!) nodeInfo.userselect = true
                checkAdapter?.updateItems(choosedList!!)
            }
            R.id.choosedcomfirm -> findViewById<LinearLayout>(R.id.layout_choosed).visibility = View.GONE
            R.id.choice_confrim -> {
                val intent = Intent()
                val bundle = Bundle()
                // The cast requires choosedList to be an ArrayList at this point.
                bundle.putSerializable("data", choosedList as ArrayList<NodeInfo>)
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                this@ExecuteMemberSearchActivity.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_executersearch)
        initView()
    }

    /**
     * Replaces the selection reference and refreshes only the bar count, not the panel text.
     */
    fun setChoosedList(choosedList: MutableList<NodeInfo>?) {
        this.choosedList = choosedList
        refreshChoiceCount()
    }

    /**
     * Removes the node from the selection, updates both the panel text and the bar count, then
     * unselects the matching row among the search results.
     */
    fun removeNodeInfo(nodeInfo: NodeInfo?) {
        choosedList?.remove(nodeInfo)

        var addcount = 0
        for (nodeInfo in choosedList!!) {
            if ("member" == nodeInfo.type) addcount++
            else addcount += nodeInfo.membernum!!.toInt()
        }
        choosedtext.text = "已选择：${addcount}人"
        refreshChoiceCount()
        val listdata = adapter?.getItemsOrEmpty()
        if (listdata!!.size > 0) {

            // Only the first result with the same memberid is unselected, and the adapter is then
            // refreshed with the same list.
            for (i in listdata.indices) {
                if (nodeInfo?.memberid == listdata[i].memberid) {
                    listdata[i].userselect = false
                    break
                }
            }

            adapter?.updateItems(listdata)
        }
    }

    fun setErrorPage() {
        // Retry returns the view to state 0 and repeats the search with the same page and keyword.
        ViewUtils.showErrorView(findViewById(R.id.multiStateView)) {
            findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
            doSearch()
        }
    }
}
