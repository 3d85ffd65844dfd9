/*
 * Shows one ranking list taken from a serialized LIVENEW72 passed in the arguments. onCreateView
 * reads "type" and "info" first, then inflates and calls initView. initView sets up the
 * XRecyclerView with pull-refresh and load-more off, picks the course list that fits the type, and
 * hands it to RankingSingleListAdapter. How the list is chosen depends on the number of famouslist
 * entries: one entry is used whatever the type, two are matched by list name, and three are
 * matched by position.
 */
package com.dalronia.carrytreasure.fragment.team

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.adapter.team.RankingSingleListAdapter
import com.dalronia.carrytreasure.bean.team.LIVENEW72
import com.dalronia.carrytreasure.bean.team.RankingInfo
import com.dalronia.carrytreasure.fragment.BaseFragment
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import unnamed.StringUtils

/**
 * 榜单界面
 */
class RankingListFragment : BaseFragment() {
    var rootView: View? = null
    private val viewCache3: MutableMap<Int, View> = LinkedHashMap()

    var info: LIVENEW72? = null
    var rankingType: String? = ""
    var rankingList: MutableList<RankingInfo>? = null

    fun initView() {
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.layoutManager = LinearLayoutManager(activity)
        val adapter = RankingSingleListAdapter(requireActivity(), R.layout.item_ranking_single_list_layout)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter

        // If the type is empty or there are no ranking entries, rankingList is not set here, so
        // the adapter gets no data.
        if (!StringUtils.isEmptyOrNull(rankingType) && info != null && info?.famouslist != null && info?.famouslist!!.size > 0) {
            when (info?.famouslist!!.size) {
                // A single entry is shown for every type, including "week", "month" and "year".
                1 -> {
                    rankingList = info?.famouslist?.get(0)?.courselist
                }
                2 -> {
                    // Entries are matched on their listname label, and the first match wins
                    // because of break; for example, type "month" with entries [周榜, 月榜] picks the
                    // second entry. If no label matches, rankingList is left unchanged.
                    when (rankingType) {
                        "week" -> {
                            for (mInfo in info?.famouslist!!){
                                if (mInfo?.listname == "周榜"){
                                    rankingList = mInfo?.courselist
                                    break;
                                }
                            }
                        }
                        "month" -> {
                            for (mInfo in info?.famouslist!!){
                                if (mInfo?.listname == "月榜"){
                                    rankingList = mInfo?.courselist
                                    break;
                                }
                            }
                        }
                        "year" -> {
                            for (mInfo in info?.famouslist!!){
                                if (mInfo?.listname == "年榜"){
                                    rankingList = mInfo?.courselist
                                    break;
                                }
                            }
                        }
                    }
                }
                // Here the order is assumed to be week, month, year, so "year" reads index 2. Any
                // other type, and any entry count other than 1, 2 or 3, leaves rankingList unset.
                3 -> {
                    when (rankingType) {
                        "week" -> {
                            rankingList = info?.famouslist?.get(0)?.courselist
                        }
                        "month" -> {
                            rankingList = info?.famouslist?.get(1)?.courselist
                        }
                        "year" -> {
                            rankingList = info?.famouslist?.get(2)?.courselist
                        }
                    }
                }
            }
        }
        // setData is called only when a list was found, so otherwise the adapter keeps its empty
        // starting state.
        if (rankingList != null) {
            adapter.setData(rankingList!!)
        }
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
        // These arguments must be read before initView runs, because initView picks the list from
        // rankingType and info.
        rankingType = arguments?.getString("type")
        // A missing "info" argument gives null; a value of any other serializable type makes this
        // cast throw.
        info = arguments?.getSerializable("info") as LIVENEW72?
        rootView = inflater.inflate(R.layout.fragment_ranking_list, container, false)
        initView()
        return rootView
    }
    override fun clearViewCache() {
        viewCache3.clear()
    }

    override fun findViewCached(id: Int): View? {
        return viewCache3[id] ?: view?.findViewById<View>(id)?.also { viewCache3[id] = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
