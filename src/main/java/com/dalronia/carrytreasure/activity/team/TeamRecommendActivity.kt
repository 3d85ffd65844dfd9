/*
 * Shows recommended teams under a search header and lets the user switch to or inspect a team.
 * Each edit of the search box stores the text, sets currentpage to 0 and reruns initData. initData
 * posts "team-21" with only the user id when there is no search text, or "team-22" with the search
 * text added. Both callbacks parse the DATA array into TeamInfo items, give the adapter the
 * current keyword, replace or extend its list, and then set the MultiStateView to content or to an
 * empty message.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamRecommendAdapter
import com.dalronia.carrytreasure.bean.team.TeamInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject
import unnamed.ActivityCacheHelper
import unnamed.ClickUtils
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.PairFactory
import unnamed.StringUtils
import unnamed.TeamChangedEvent
import unnamed.ToastUtils

/**
 * Registers itself as the ItemClickListener handed to TeamRecommendAdapter, so taps on rows arrive
 * in onItemClick.
 */
class TeamRecommendActivity :BaseListActivity(),ItemClickListener{
    /**
     * Created in initView; stays null before that, and every use goes through ?. so calls made
     * earlier do nothing.
     */
    var mAdapter: TeamRecommendAdapter? = null
    /**
     * Header inflated in initView and added to rl_list_top; it holds the search box and
     * tv_search_title.
     */
    var mTopView: View? = null
    /**
     * Null until the first text change; null or empty selects the "team-21" recommended list,
     * anything else selects the "team-22" search.
     */
    var mSearchKey: String? = null

    /**
     * initView has to run before initData, because initData reads mTopView and mAdapter through ?.
     * and would quietly skip the header and drop the results if they were still null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        initView()
        initData()
    }

    fun initView() {
        findViewById<TextView>(R.id.title_tv)?.text = "推荐团队"
        setLayoutManager()
        mAdapter = TeamRecommendAdapter(this,this)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = mAdapter
        // With a null root the header's own root layout params are not applied; it takes the
        // defaults of rl_list_top when added.
        mTopView = LayoutInflater.from(this).inflate(R.layout.header_team_recommend,null)
        findViewById<RelativeLayout>(R.id.rl_list_top)?.addView(mTopView)
        mTopView?.findViewById<EditText>(R.id.ed_search_view)?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Fires on every keystroke, so each character sends a new request. Clearing the box
            // stores an empty string, which initData treats like null and uses to reload the
            // recommended list.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mSearchKey = s.toString()
                currentpage = 0
                initData()
            }
        })
        // Search only hides the keyboard, since results already follow each edit. The lambda
        // returns true for every action, so each editor action is consumed.
        mTopView?.findViewById<EditText>(R.id.ed_search_view)?.setOnEditorActionListener { v: TextView?, actionId: Int, key: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(this@TeamRecommendActivity)
            }
            true
        }
    }

    /**
     * The request body always carries USER_ID; the branch on mSearchKey picks the endpoint and the
     * visibility of tv_search_title.
     */
    fun initData() {
        val jsonObject = JSONObject().apply {
            put(IntentKeys.USER_ID,userid)
        }
        if(StringUtils.isEmptyOrNull(mSearchKey)){
            mTopView?.findViewById<TextView>(R.id.tv_search_title)?.visibility = View.VISIBLE
            handleRequest("team-21",jsonObject,object :DataCallBack{
                override fun onSuccess(result: String?, totalnumber: Int) {
                    // An empty result leaves the list and the view state unchanged.
                    if(!TextUtils.isEmpty(result)){
                        val jsonObject = JSONObject(result!!)
                        if(jsonObject.has(IntentKeys.DATA)){
                            val data =
                                JsonParser.parseList(jsonObject.getString(IntentKeys.DATA), TeamInfo::class.java)
                            findViewById<XRecyclerView>(R.id.recycleview)?.isLoadingMoreEnabled = true
                            // mSearchKey is read again when the callback runs, so a key typed
                            // while the request was in flight decides the keyword passed to the
                            // adapter.
                            if(StringUtils.isEmptyOrNull(mSearchKey)){
                                mAdapter?.updateKeyword("")
                            }else{
                                mAdapter?.updateKeyword(mSearchKey!!)
                            }
                            // A total of 0 is handled as a first-page load, so data replaces the
                            // list. An empty first page turns off load-more. Any other total
                            // appends the page, and an empty page calls setNoMore(true) on the list instead.
                            if (totalnumber == 0) {
                                if(data==null||data.size==0){
                                    findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
                                }else {
                                    mAdapter?.replaceTeams(data)
                                }
                            } else {
                                if (data == null || data.size == 0) {
                                    findViewById<XRecyclerView>(R.id.recycleview).setNoMore(true)
                                } else {
                                    mAdapter?.addTeams(data)
                                }
                            }
                        }
                        // Runs for any non-empty result, even one without DATA. If the adapter
                        // holds no items, it sets an empty message (one for no recommendations,
                        // another for no search match) and viewState 2; otherwise viewState 0.
                        if (mAdapter?.itemCount == 0) {
                            if(StringUtils.isEmptyOrNull(mSearchKey)){
                                setNullText("还没有推荐团队~")
                            }else{
                                setNullText("很遗憾，未找到相关团队~")
                            }
                            findViewById<MultiStateView>(R.id.multiStateView)
                                .viewState = 2
                        } else {
                            findViewById<MultiStateView>(R.id.multiStateView)
                                .viewState = 0
                        }
                    }
                }

            })
        }else{
            // Unlike the other branch, this one also resets currentpage itself before the query
            // goes out.
            mTopView?.findViewById<TextView>(R.id.tv_search_title)?.visibility = View.GONE
            currentpage = 0
            // SEARCH_KEY is added beside USER_ID in the same JSONObject.
            jsonObject.apply {
                put(IntentKeys.SEARCH_KEY, mSearchKey)
            }
            handleRequest("team-22", jsonObject, object : DataCallBack {
                override fun onSuccess(result: String?, totalnumber: Int) {
                    if(!TextUtils.isEmpty(result)){
                        val jsonObject = JSONObject(result!!)
                        if (jsonObject.has(IntentKeys.DATA)) {
                            val data =
                                JsonParser.parseList(jsonObject.getString(IntentKeys.DATA), TeamInfo::class.java)
                            findViewById<XRecyclerView>(R.id.recycleview)?.isLoadingMoreEnabled = true
                            if (!StringUtils.isEmptyOrNull(mSearchKey)) {
                                mAdapter?.updateKeyword(mSearchKey!!)
                            } else {
                                mAdapter?.updateKeyword("")
                            }
                            if (totalnumber == 0) {
                                if (data == null || data.size == 0) {
                                    findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(
                                        false
                                    )

                                } else {
                                    mAdapter?.replaceTeams(data)
                                }
                            } else {
                                if (data == null || data.size == 0) {
                                    findViewById<XRecyclerView>(R.id.recycleview).setNoMore(true)
                                } else {
                                    mAdapter?.addTeams(data)
                                }
                            }
                        }
                        if (mAdapter?.itemCount == 0) {
                            if (StringUtils.isEmptyOrNull(mSearchKey)) {
                                setNullText("还没有推荐团队~")
                            } else {
                                setNullText("很遗憾，未找到相关团队~")
                            }
                            findViewById<MultiStateView>(R.id.multiStateView)
                                .viewState = 2
                        } else {
                            findViewById<MultiStateView>(R.id.multiStateView)
                                .viewState = 0
                        }
                    }
                }

            })
        }

    }

    /**
     * A team whose isexist matches "Y" is switched to directly; any other team opens its detail
     * screen.
     */
    override fun onItemClick(position: Int, data: Any, view: View) {
        // The cast throws if the adapter passes anything other than a TeamInfo.
        val teamInfo = data as TeamInfo
        if(StringUtils.equals("Y",teamInfo!!.isexist,true)){
            // Without a team id the switch is refused with a toast and the screen stays open.
            if(StringUtils.isEmptyOrNull(teamInfo!!.teamid)){
                ToastUtils.show("团队信息有误")
                return
            }
            //切换团队
            val eventChangeTeam = TeamChangedEvent()
            eventChangeTeam.setTeamId(teamInfo!!.teamid)
            EventBus.getDefault().post(eventChangeTeam)
            ActivityCacheHelper.getInstance().finishActivity(TeamSwitchActivity::class.java)
            this@TeamRecommendActivity.finish()
        }else{
            // The fast-click guard covers only this branch, which keeps repeated taps from opening
            // duplicate detail screens.
            if (ClickUtils.isFastClick()) {
                return
            }
            // The team id is sent as the TEAM_ID extra, which TeamRecommendDetailActivity reads in
            // initData.
            AnkoInternals.internalStartActivity(this, TeamRecommendDetailActivity::class.java, arrayOf(PairFactory.create(IntentKeys.TEAM_ID,teamInfo!!.teamid)))
        }
    }

}
