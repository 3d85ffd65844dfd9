/*
 * Shows a horizontally paged list of series, where each page has a square cover image above that
 * series' own course list. setData stores the list and the pager, then refreshes every page.
 * getView needs that pager and reads its measured width to size the cover. Pages are recycled, and
 * each reused view carries its MyHolder in its tag. Tapping a cover logs an event and opens
 * SeriesClassActivity with the series' classoneid.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version7.SeriesClassActivity
import com.dalronia.carrytreasure.bean.version7.SeriesClass
import com.dalronia.carrytreasure.bean.version7.SeriesInnerClass
import com.dalronia.carrytreasure.view.bannerpager.ViewPagerForScrollView
import com.dalronia.carrytreasure.viewpager.RecyclingPagerAdapter
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.IntentKeys
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.RecyclerHelper

class HomeSeriesPagerAdapter (var context: Context, var fragmentManager: FragmentManager) : RecyclingPagerAdapter(){
    var pager: ViewPagerForScrollView?=null
    var seriesList:List<SeriesClass>?=null
    override fun getCount(): Int {
        // With no list set, the pager shows no pages.
        return if (seriesList == null) 0 else seriesList!!.size
    }

    fun setData(list:List<SeriesClass>?,vp:ViewPagerForScrollView?){
        this.seriesList  = list
        this.pager = vp
        notifyDataSetChanged()
    }

    override fun getItemPosition(`object`: Any): Int {
        // Every existing page is reported as changed, so notifyDataSetChanged from setData
        // rebuilds all pages instead of keeping the old series on screen.
        return POSITION_NONE
    }

    override fun getPageWidth(position: Int): Float {
        // Each page takes 77% of the pager's width, and getView reuses this factor to size the
        // cover.
        return 0.77f
    }

    override fun getView(position: Int, v: View?, container: ViewGroup?): View {
        var view = v
        val holder:MyHolder?
        if (view == null){
            holder = MyHolder()
            view = LayoutInflater.from(context).inflate(R.layout.fragment_series,container,false)
            holder.recyclerView = view.findViewById(R.id.recyclerView)
            holder.imageView = view.findViewById(R.id.imageView)
            view.tag = holder
        }else{
            holder = view.tag as MyHolder
        }
        val sc = seriesList?.get(position)
        //显示封面
        val w = pager!!.let { it.measuredWidth -it.paddingLeft - it.paddingRight } * getPageWidth(
            position
        )
        // The cast needs the image view's parent in fragment_series to be a RelativeLayout.
        val params= holder.imageView?.layoutParams as RelativeLayout.LayoutParams
        params.width = w.toInt()
        params.height = w.toInt()
        ImageLoader.loadImage(sc?.appfirstpic, R.color.background, w.toInt(), w.toInt(),holder.imageView)
        // The listener captures this binding's position and series, and it is replaced each time
        // the page is rebound.
        holder.imageView?.setOnClickListener {
            onSeriesClick(position,sc,it)
        }

        //课程列表
        val cAdapter = SeriesClassAdapter(context)
        RecyclerHelper.initRecyclerView(context,holder.recyclerView,cAdapter)
        cAdapter.setDataAndPosition(sc?.courseRoomList as List<SeriesInnerClass>?,position)
        return view!!
    }

    private fun onSeriesClick(position: Int, sc: SeriesClass?, view: View) {
        // The event suffix is 2 × position + 1, so page 0 logs "7-8-1-1" and page 2 logs
        // "7-8-1-5".
        HttpRequest.logEvent(context, "7-8-1-" + (position * 2 + 1),sc?.classoneid,"")
        context.startActivity<SeriesClassActivity>(IntentKeys.ROOM_ID to sc?.classoneid)
    }

    class MyHolder {
        var recyclerView: RecyclerView? = null
        var imageView: ImageView? = null
    }
}
