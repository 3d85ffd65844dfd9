/*
 * Shows a team's notices in a paged list. onViewCreated runs the base initialize, then
 * initNoticeView reads teamid, sets the empty-state text and image, and attaches the adapter.
 * After that, loadNotices sends a "team-37" request with the user session and teamid through
 * startRequest. On status "0", page 0 replaces the notices and later pages are appended. An empty
 * result sets the state view on page 0 or stops load-more on later pages, and any other status
 * shows an error view with a retry.
 */
package com.dalronia.carrytreasure.fragment.team

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.team.TeamNotificationAdapter
import com.dalronia.carrytreasure.bean.team.Team37Info
import com.dalronia.carrytreasure.fragment.BaseListFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import unnamed.JsonParser
import unnamed.ViewUtils

/**
 * 团队通知界面
 */
class TeamNotificationFragment : BaseListFragment() {
    private val viewCache4: MutableMap<Int, View> = mutableMapOf()
    var teamId: String? = ""

    var adapter: TeamNotificationAdapter? = null
    var teamInfo: Team37Info? = null

    private fun initNoticeView() {
        // This must run before loadNotices, because the request sends teamId.
        teamId = arguments?.getString("teamid")

        setEmptyText("您还没有收到过通知哦~")
        setEmptyImage(R.mipmap.null_notice)
        (findViewCached(R.id.recycleview) as XRecyclerView?)?.layoutManager = LinearLayoutManager(activity)
        adapter = requireActivity().let {
            TeamNotificationAdapter(it)
        }
        (findViewCached(R.id.recycleview) as XRecyclerView?)?.adapter = adapter
    }

    private fun loadNotices() {
        val params = org.json.JSONObject()
        params.put("userid",userSession)
        params.put("teamid",teamId)
        startRequest("team-37", params, object :
            BaseListActivity.DataCallBack {
            override fun onSuccess(data : String?, pageNum : Int) {
                teamInfo = JsonParser.fromJson(data,Team37Info::class.java)
                // A failed parse gives a null teamInfo, which fails this check and leads to the
                // error view.
                if ("0" == teamInfo?.status) {
                    val mnotice = teamInfo?.noticelist
                    if (mnotice == null || mnotice.size == 0) {
                        // The pageNum here is the callback's argument. A value of 0 means the
                        // first page, so an empty first page changes the state view, while an
                        // empty later page only ends load-more.
                        if (pageNum == 0) {
                            (findViewCached(R.id.multiStateView) as MultiStateView?)?.viewState = 2
                        } else {
                            (findViewCached(R.id.recycleview) as XRecyclerView?)?.noMoreData()
                        }
                    } else {
                        if (pageNum == 0) {
                            adapter?.replaceNotifications(mnotice);
                        } else {
                            adapter?.addNotifications(mnotice);
                        }

                    }
                } else {
                    // The retry resets the state view to 0, sets the page counter back to zero,
                    // resets the list, and sends the same request again.
                    ViewUtils.showErrorView(findViewCached(R.id.multiStateView) as MultiStateView?) {
                        (findViewCached(R.id.multiStateView) as MultiStateView?)?.viewState = 0
                        // The label is needed because the callback's pageNum parameter hides the
                        // fragment's property inside this object.
                        this@TeamNotificationFragment.pageNum = 0
                        (findViewCached(R.id.recycleview) as XRecyclerView?)?.reset()
                        loadNotices()
                    }
                }
            }
        })
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        initialize()
        initNoticeView()
        loadNotices()
    }

    override fun clearViewCache() {
        viewCache4.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun findViewCached(id: Int): View? {
        // Works like the lookup cache in the other team fragments; onDestroyView clears it so that
        // views from a destroyed layout are not reused.
        return viewCache4[id] ?: view?.findViewById<View>(id)?.also { viewCache4[id] = it }
    }
}
