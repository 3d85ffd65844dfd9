/*
 * Shows SeriesClass entries as image tiles. The first tile is taller than the rest. Tapping a tile
 * logs an event and posts a HomeEvent of type "4" that carries the entry's classoneid on the
 * default EventBus. setData replaces the list and rebinds every row.
 */
package com.dalronia.carrytreasure.adapter.version8

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version7.SeriesClass
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_homeclass.view.*
import org.greenrobot.eventbus.EventBus
import unnamed.DensityUtil
import unnamed.HomeEvent
import unnamed.ImageLoader
import unnamed.ServerApi

/**
 * 首页推荐列表
 */
class HomeClassAdapter(context: Context) : RecyclerView.Adapter<HomeClassAdapter.MyHolder>() {
    var context: Context = context
    private var items: List<SeriesClass>? = null

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val tempBean = items?.get(position)
        // Each tile's image width is half of this value, the screen width minus 51dp.
        val imageWidth = DensityUtil.screenWidth(context) - DensityUtil.dpToPx(context, 51F)
        // The cast only succeeds while imageViews sits inside a LinearLayout.
        val params = holder.itemView.imageViews.layoutParams as  LinearLayout.LayoutParams
        // The half width is divided as an integer before scaling. With a 1080px screen at 3x
        // density, 1080-153=927 and 927/2=463, so row 0 gets 328 and other rows get 151.
        val height = if (position == 0)
            (imageWidth / 2 * 0.709F).toInt()
        else
            (imageWidth / 2 * 0.327F).toInt()
        // Set on every bind because a recycled holder can move between row 0 and the other rows.
        params.height = height
        ImageLoader.loadImage(tempBean?.appfirstpic,R.color.background, DensityUtil.dpToPx(context, 5F),imageWidth/2,height,holder.itemView.imageViews)
        // 记录点击并发送分类事件
        holder.itemView.imageViews.setOnClickListener{
            // Logs the tapped entry's classoneid and title.
            ServerApi.logEvent(context,"8-0-1-1",tempBean?.classoneid,tempBean?.title)
            val wx= HomeEvent("OK")
            wx.type="4"
            wx.classId=tempBean?.classoneid
            // Any subscriber registered for HomeEvent receives this.
            EventBus.getDefault().post(wx)
        }
    }

    /**
     * Replaces the list and triggers a full rebind.
     */
    fun setData(beans: List<SeriesClass>?) {
        items = beans
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_homeclass, parent, false)
        return MyHolder(itemView)
    }

    class MyHolder(view: View): RecyclerView.ViewHolder(view)
}
