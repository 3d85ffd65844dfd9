/*
 * Shows Tool banners as images sized to half the screen width less 30 dp, and hands a tap to
 * AppLinkNavigator as a banner click. setData replaces the list and redraws all rows. openTool
 * drops fast repeat taps, logs the tap, then copies the tool's fields into a Team02Bean for the
 * banner navigation to handle.
 */
package com.dalronia.carrytreasure.adapter.version8

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.Tool
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.saleshelper.R
import unnamed.AppCacheStore
import unnamed.AppLinkNavigator
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ServerApi

class ToolHeadAdapter constructor(var context: Context): RecyclerView.Adapter<ToolHeadAdapter.MyHolder>() {
    var items: List<Tool>? = null

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val tool = items?.get(position)
        // Worked example: if the screen is 1080 px and dp2px gives 90 px for 30 dp, the width is
        // (1080 - 90) / 2 = 495 px.
        val itemViewW = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 30F)) / 2
        // Height is 0.58 of the width, truncated: 495 * 0.58 = 287.1 becomes 287 px.
        val itemViewH = (itemViewW * 0.58F).toInt()
        ImageLoader.loadImage(tool?.toolpic, R.color.background, itemViewW, itemViewH, holder.itemView.findViewById<ImageView>(R.id.itemImage))
        // 设置宽度
        val layoutParams = holder.itemView.findViewById<ImageView>(R.id.itemImage).layoutParams as ConstraintLayout.LayoutParams
        // The layout params get the same size the image was requested at above.
        layoutParams.width = itemViewW
        layoutParams.height = itemViewH
        holder.itemView.setOnClickListener { openTool(tool, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_toolhead, parent, false))
    }

    fun setData(items: List<Tool>?) {
        this.items = items
        notifyDataSetChanged()
    }

    private fun openTool(tool: Tool?, view: View) {
        // A tap is ignored when ClickUtils.isFastDoubleClick reports true, so nothing is logged or
        // opened.
        if (ClickUtils.isFastDoubleClick()) {
            return
        }
        ServerApi.logEventWithTarget(context, "6-0-7-" + tool?.toolid, tool?.toolid, tool?.tooltitle)
        val team01Bean = Team02Bean().apply {
            this.type = tool?.tooltype
            this.nodeid = tool?.toolid
            this.advname = tool?.tooltitle
            this.desurl = tool?.toolurl
            // needlogin comes from tool.type, not tooltype. "1" maps to "Y", and anything else,
            // including null, maps to "N".
            this.needlogin = if ("1" == tool?.type) "Y" else "N"
        }
        AppLinkNavigator.handleBannerClick(context, AppCacheStore.getUserId(), team01Bean, "", "", "", "")
    }

    class MyHolder(view: View): RecyclerView.ViewHolder(view)
}
