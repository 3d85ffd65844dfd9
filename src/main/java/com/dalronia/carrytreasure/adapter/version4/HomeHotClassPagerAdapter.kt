/*
 * Builds pager pages, each a RecyclerView showing up to three LiveBean items. titles sets how many
 * pages exist and liveList supplies their items; setPageData sets both together. location switches
 * the page background and decides which analytics event and user-path key a tap records. Page
 * views are recycled through a tag holder, but each getView call creates and attaches a new
 * HomeHotListenAdapter.
 */
package com.dalronia.carrytreasure.adapter.version4

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.adapter.version8.HomeHotListenAdapter
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.viewpager.RecyclingPagerAdapter
import com.dalronia.saleshelper.R

import unnamed.OnItemClickListener
import unnamed.RecyclerViewBinder
import unnamed.ServerApi

class HomeHotClassPagerAdapter(context: Context, fragmentManager: FragmentManager,location: String) : RecyclingPagerAdapter() {
    var context: Context
    var fragmentManager: FragmentManager
    var titles: MutableList<String>? = null
    var liveList: MutableList<LiveBean>? = null
    var location = ""
    init {
        this.context = context
        this.fragmentManager = fragmentManager
        this.location = location
    }

    override fun getView(position: Int, convertView: View?, container: ViewGroup?): View {
        val holder: ClassPageHolder
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_homehotclass, container, false)
            holder= ClassPageHolder();
            holder.recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
            holder.container = view.findViewById<ConstraintLayout>(R.id.cl_classpage)
            view.tag = holder

        } else {
            holder = convertView.tag as ClassPageHolder;
            view = convertView;
        }
        if ("hotclass" == location) {
            holder.container?.setBackgroundResource(R.drawable.bg_home_hotlisten)
        } else {
            holder.container?.setBackgroundResource(R.drawable.bg_home_newcourse)
        }
        // position is below getCount, which is the size of titles, so this index is in range.
        val title = titles!![position]
        val hotListenAdapter = HomeHotListenAdapter(context, title!!, object : OnItemClickListener {
            override fun onItemClick(row: Int, data: Any) {
                // Titles "1" and "2" both log the same event; any other title logs nothing but
                // still records the HotListItem path key.
                if ("hotclass" == location) {
                    // titles holds one entry per page: it is read at the page's position.
                    if ("1" == titles!![position]) {
                        ServerApi.logSimpleEvent(context, "7-8-2-4")
                    } else if ("2" == titles!![position]) {
                        ServerApi.logSimpleEvent(context, "7-8-2-4")
                    }
                    AppApplication.getApp().setUserPathKey("HotListItem", true)
                } else {
                    ServerApi.logSimpleEvent(context, "8-5-4")
                    AppApplication.getApp().setUserPathKey("NewListItem", true)
                }
            }
        })
        RecyclerViewBinder.setup(context,holder.recyclerView, hotListenAdapter)
        val dataList = mutableListOf<LiveBean>()
        // 每页显示3个
        for (i in position * 3..position * 3 + 2) {
            // Page p covers indices 3p to 3p+2 and skips those past the list end, so with 7 items
            // page 2 gets only index 6. liveList must not be null here once titles has entries, or
            // the !! throws.
            if (i < liveList?.size!!) {
                liveList?.get(i)?.let {
                    dataList.add(it)
                }
            }
        }
        // The page's first overall index, position * 3, is passed along with the slice and
        // location.
        hotListenAdapter.setDataAndLocation(dataList, position * 3, location)
        return view!!
    }

    override fun getCount(): Int {
        return titles?.size ?: 0
    }

    fun setPageData(list: MutableList<String>?, listening: MutableList<LiveBean>?) {
        titles = list
        liveList = listening
        notifyDataSetChanged()
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes every page count as changed, so notifyDataSetChanged in setPageData
        // rebuilds all pages, not just new ones.
        return POSITION_NONE
    }

    internal class ClassPageHolder {
        var recyclerView: RecyclerView? = null
        var container: ConstraintLayout? = null
    }

}
