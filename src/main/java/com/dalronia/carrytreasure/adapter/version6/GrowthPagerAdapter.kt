/*
 * Shows a list of GrowthUserInfo rank entries as recycled pager cards inflated from
 * fragment_growth. getView reuses a holder kept in the view tag, fills the card according to
 * whether the entry is the current rank, picks the background from currentrank, sizes the card
 * from the screen width and makes the total text open GrowthDetailActivity. setData replaces the
 * shared list and triggers a rebind; getCount and getCurrentRank read that same list, which may be
 * null.
 */
package com.dalronia.carrytreasure.adapter.version6

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.dalronia.carrytreasure.activity.version6.GrowthDetailActivity
import com.dalronia.carrytreasure.bean.version6.GrowthUserInfo
import com.dalronia.carrytreasure.viewpager.RecyclingPagerAdapter
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.DensityUtil

@SuppressLint("SetTextI18n")
class GrowthPagerAdapter(var context: Context, var fm: FragmentManager) : RecyclingPagerAdapter() {
    var items: List<GrowthUserInfo>? = null
    override fun getView(position: Int, convertView: View?, container: ViewGroup?): View {
        val holder: MyHolder
        val view: View
        if (convertView == null) {
            holder = MyHolder()
            view = LayoutInflater.from(this.context).inflate(R.layout.fragment_growth, container, false)
            holder.rootLayout = view.findViewById(R.id.cl_growth)
            holder.currValue = view.findViewById(R.id.tv_growth_curr)
            holder.nameText = view.findViewById(R.id.growth_name)
            holder.dateText = view.findViewById(R.id.growth_date)
            holder.numText = view.findViewById(R.id.growth_num)
            holder.totalText = view.findViewById(R.id.growth_total)
            holder.progressBar = view.findViewById(R.id.growth_progress)
            holder.nextText = view.findViewById(R.id.growth_next)

            // Keeping the holder in the tag lets a recycled view skip the findViewById lookups.
            view.tag = holder
        } else {
            holder = convertView.tag as MyHolder
            view = convertView
        }
        val info = this.items?.get(position)
        holder.nameText?.text = info?.rankname
        val basispoints = info?.basispoints
        val nextpoints = info?.nextpoints
        holder.numText?.text = basispoints
        if (info != null && info.isCurrent){
            holder.currValue?.visibility = View.VISIBLE
            holder.dateText?.text = "有效期 ${info.endtime}"
            holder.progressBar?.visibility = View.VISIBLE
            // Multiplying before dividing keeps integer division from truncating, e.g. 300 and
            // 1000 give 100*300/1000 = 30; both strings must parse as Int and nextpoints must not
            // be zero.
            holder.progressBar?.progress = 100*basispoints!!.toInt()/nextpoints!!.toInt()
            holder.totalText?.text = "/${nextpoints}成长值"
            // For rank "5" the total text set just above is overwritten and the progress bar is
            // hidden again.
            if (info.rank == "5"){
                holder.totalText?.text = "当前成长值"
                holder.nextText?.text = ""
                holder.progressBar?.visibility = View.GONE
            }else{
                // With 300 and 1000 this shows 1000-300 = 700.
                holder.nextText?.text = "还需${nextpoints!!.toInt()-basispoints!!.toInt()}成长值，可升级"
            }
        }else{
            holder.currValue?.visibility = View.GONE
            holder.dateText?.text = ""
            holder.progressBar?.visibility = View.GONE
            holder.totalText?.text = "当前成长值"
            // Both ranks are parsed to Int, so "10" compares above "9" numerically rather than by
            // string order.
            if (info!!.rank!!.toInt() > info.currentrank!!.toInt()){
                holder.nextText?.text = "已解锁，高于当前等级"
            }else{
                holder.nextText?.text = "未解锁，需${info.currentpoints}成长值"
            }
        }

        // The entry's currentrank, not its own rank, picks the image; "1" to "4" map to their own
        // images, and any other value, null included, falls to the last one.
        when(info.currentrank){
            "1"->holder.rootLayout?.setBackgroundResource(R.mipmap.growth_xinrui)
            "2"->holder.rootLayout?.setBackgroundResource(R.mipmap.growth_zishen)
            "3"->holder.rootLayout?.setBackgroundResource(R.mipmap.growth_jingying)
            "4"->holder.rootLayout?.setBackgroundResource(R.mipmap.growth_daka)
            else->holder.rootLayout?.setBackgroundResource(R.mipmap.growth_wangpai)
        }
        // card width is the screen width minus a 65dp margin, height keeps a 0.55 ratio
        val params1 = holder.rootLayout?.layoutParams as  LinearLayout.LayoutParams
        // If getScreenWidth returns 1080 and dip2px returns 195, width is 885 and height is
        // (0.55*885).toInt() = 486.
        params1.width = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 65.0f)
        val bsc = 0.55
        params1.height = (bsc*params1.width).toInt()

        // setOnClickListener replaces any listener from an earlier bind, so recycled views hold
        // one listener.
        holder.totalText?.setOnClickListener {
            context.startActivity<GrowthDetailActivity>()
        }
        return view
    }

    override fun getCount(): Int {
        // A null list yields zero pages.
        return items?.size?:0
    }

    fun setData(items: List<GrowthUserInfo>?) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Returns null when no list is set; an out-of-range position throws from List.get.
     */
    fun getCurrentRank(position: Int): String?{
        val info = this.items?.get(position)
        return info?.currentrank
    }

    /**
     * Fields are set once when a view is inflated and reused on every later bind.
     */
    class MyHolder {
        var rootLayout: ConstraintLayout? = null
        var currValue : TextView? = null
        var nameText: TextView? = null
        var dateText: TextView? = null
        var numText: TextView? = null
        var nextText: TextView? = null
        var totalText: TextView? = null
        var progressBar : ProgressBar? = null

    }
}
