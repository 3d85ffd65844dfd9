/*
 * Pager adapter that shows master-class cover images, one ImageView per page. setData keeps the
 * source list and builds displayList, padding both ends with copies so that a looping pager can
 * wrap. getCount and getView read only displayList.
 */
package com.dalronia.carrytreasure.adapter.version4p3

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dalronia.carrytreasure.bean.version4p3.LiveNew97Info
import com.dalronia.carrytreasure.view.topscorllview.viewpager.RecyclingPagerAdapter
import com.dalronia.saleshelper.R
import unnamed.DensityUtils
import unnamed.ImageLoader

/**
 * Vip开放课大师课课程adapter
 */

class VipMasterPagerAdapter(var context: Context) : RecyclingPagerAdapter() {
    var masterList: List<LiveNew97Info.MasterClassList>? = ArrayList()
    var displayList: MutableList<LiveNew97Info.MasterClassList>? = ArrayList()
    override fun getCount(): Int {
        return displayList!!.size
    }

    val masterData: List<LiveNew97Info.MasterClassList>
        get() = masterList!!

    val displayData: List<LiveNew97Info.MasterClassList>
        get() = displayList!!

    fun setData(masterlist: List<LiveNew97Info.MasterClassList>) {
        masterList = masterlist
        val headlist = ArrayList<LiveNew97Info.MasterClassList>()
        val taillist = ArrayList<LiveNew97Info.MasterClassList>()
        displayList?.clear()
        // Lists with fewer than four items are shown without padding. Otherwise the last four
        // items go in front and the first four behind; for example, A B C D E F becomes C D E F A
        // B C D E F A B C D, which is 14 pages.
        if (masterlist.size < 4) {
            displayList?.addAll(masterlist)
        } else {
            // 首尾各补4个，用于循环滚动
            for (i in 0..3) {
                // Inserting at index 0 keeps the head copies in their original order.
                headlist.add(0, masterlist[masterlist.size-1-i])
                taillist.add(masterlist[i])
            }
            displayList?.addAll(headlist)
            displayList?.addAll(masterlist)
            displayList?.addAll(taillist)
        }
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
        // A recycled view is reused as an ImageView; otherwise a new one is created.
        val view: ImageView = if (convertView == null) {
            ImageView(context)
        } else {
            convertView as ImageView
        }
        val bean = displayList!![position]
        ImageLoader.displayImage(
            context, bean.roomheadpic,
            R.color.background,
            DensityUtils.dp(context, 5f),
            DensityUtils.dp(context, 100f),
            DensityUtils.dp(context, 133f),
            view
        )
        view.setScaleType(ImageView.ScaleType.FIT_XY)
        // The tag holds the display position, which counts the four padding pages in front.
        view.setTag(position)
        return view
    }
    /**
     * The arguments are not used; this only triggers a redraw.
     */
    fun updateAttention(userid: String, isattention: String) {
        notifyDataSetChanged()
    }
}
