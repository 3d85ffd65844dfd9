/*
 * Shows a series' live sessions as a vertical list. onCreateView inflates the layout into rootView
 * and then calls init. init reads the user id, series id, intro bean and train bean from the
 * arguments, builds the adapter, and sets up the XRecyclerView with pull-refresh and load-more
 * turned off. It then passes the intro to updateSeriesList, which turns each live entry into a
 * LiveBean and either fills the adapter or shows the empty-state view. updateSeriesList can be
 * called again later, but it only changes the screen once rootView and adapter exist.
 */
package com.dalronia.carrytreasure.fragment.version5

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.adapter.version4.DirectHomeAdapter
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.zhibo.SeriesIntroBean
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import java.util.ArrayList

import unnamed.AppCacheStore
import unnamed.IntentKeys
import unnamed.OffsetListener

class SeriesListFragment : Fragment(),OffsetListener {
    var seriesIntro: SeriesIntroBean?=null
    private var trainBean:TeamTrainBean?=null
    private var adapter: DirectHomeAdapter?=null
    private var rootView: View? = null
    /**
     * Gives the list to OffsetListener callers; returns null until onCreateView has stored
     * rootView.
     */
    override fun getRecyclerView(): XRecyclerView? {
        return rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
    }
    var seriesId: String? = ""
    var userId: String? = ""
    /**
     * Must run after rootView is assigned, because every view lookup below goes through rootView?.
     * and does nothing while it is null.
     */
    fun init(){
        userId = AppCacheStore.getUserId()
        seriesId = arguments?.getString(IntentKeys.SERIES_ID)
        seriesIntro = arguments?.getSerializable("info") as SeriesIntroBean
        trainBean = arguments?.getParcelable("trainbean")

        // The adapter gets the cached user id and the train bean read just above, plus a fixed
        // string tag.
        adapter = DirectHomeAdapter(requireActivity(), AppCacheStore.getUserId(),
            "xilieke_intro",trainBean)
        // Each line repeats the findViewById lookup on the same view; the settings are applied in
        // this order before any data arrives.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.layoutManager = LinearLayoutManager(activity)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.adapter = adapter
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.initDefaults()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.refreshComplete()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreEnabled(false)

        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setRefreshing(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        // The first fill uses the intro taken from the arguments; later fills come from outside
        // callers.
        updateSeriesList(seriesIntro)
    }
    /**
     * Stores the given intro even when it is null. A null intro or a null livelist gives an empty
     * list, so the empty state is shown.
     */
    fun updateSeriesList(introBean: SeriesIntroBean?){
        seriesIntro = introBean
        val livelist = introBean?.livelist
        val llist = ArrayList<LiveBean>()
        if(livelist != null){
            for (live in livelist){
                val bean = LiveBean()
                bean.personid = introBean.personid
                bean.listimg = live.listimg
                bean.title = live.title
                bean.price = live.price
                bean.nowprice = live.specialprice
                bean.renqi = live.renqi
                bean.ifbuy = live.ifbuy
                bean.vipchoice = live.vipchoice
                bean.id = live.liveuid
                bean.itemtype = live.livetype
                bean.online = live.online
                bean.begintime = live.begintime
                bean.singlefree = live.singlefree
                bean.livestatus = live.livestatus
                bean.seriesid = seriesId
                llist.add(bean)
            }
        }
        // The empty branch does not touch the adapter, so any earlier items stay in it but are
        // hidden along with content_layout.
        if(llist.size == 0){
            rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility = View.GONE
            rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.VISIBLE
            rootView?.findViewById<TextView>(R.id.null_tv)?.text = "暂无课程"
        }else{
            rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility = View.VISIBLE
            rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.GONE
            adapter?.setData(llist)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the Fragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_courselist, container, false)
        init()
        return rootView
    }
}
