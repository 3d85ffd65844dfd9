/*
 * Shows a list of Tool entries as tappable tiles, each with an image resized to 45dp, a title and
 * an optional tag image. Each tap is logged and turned into a Team02Bean, which is passed to
 * AppLinkNavigator.handleBannerClick to navigate. updateTools replaces the list and appendTools
 * adds to it, and both redraw every row.
 */
package com.dalronia.carrytreasure.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.bean.Tool
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_zhanyetools.view.*

import unnamed.AppCacheStore
import unnamed.AppLinkNavigator
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ServerApi
import unnamed.StringUtils

class ZhanyeAdapter(var context: Context,var type : String) : RecyclerView.Adapter<ZhanyeAdapter.MyHolder>(){

    var tools : MutableList<Tool>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // The layout is inflated without a parent, so its root layout_* attributes are not
        // resolved against the RecyclerView.
        return MyHolder(View.inflate(context, R.layout.item_zhanyetools,null))
    }

    override fun getItemCount(): Int {
        return if(tools ==null) 0 else tools!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val tool = tools?.get(position)
        ImageLoader.loadResized(tool?.toolpic,
                R.color.background,DensityUtil.dip2px(context,45F),DensityUtil.dip2px(context,45F),
                holder.itemView.tool_image)
        holder.itemView.tv_tool.text = tool?.tooltitle
        // An empty or null showtext hides the tag. Otherwise showtext is passed to
        // ImageLoader.display as the image source.
        if (StringUtils.isEmpty(tool?.showtext)) {
            holder.itemView.btn_tag.visibility = View.GONE
        } else {
            holder.itemView.btn_tag.visibility = View.VISIBLE
            ImageLoader.display(tool?.showtext, holder.itemView.btn_tag)
        }
        holder.itemView.setOnClickListener {
            if (ClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // The event id is built by concatenation, so toolid "12" gives "6-0-7-12" and a null
            // tool gives "6-0-7-null".
            val tongJi = "6-0-7-"+tool?.toolid
            ServerApi.logEvent(context,tongJi,tool?.toolid,tool?.tooltitle)
            val bbBean = Team02Bean()

            bbBean.type =tool?.tooltype
            bbBean.nodeid = tool?.toolid
            bbBean.advname = tool?.tooltitle
            bbBean.desurl = tool?.toolurl
            // The bean's type comes from tooltype, while the separate type field decides the login
            // requirement: "Y" only when it equals "1".
            bbBean.needlogin = if ("1"== tool?.type) "Y" else "N"
            AppLinkNavigator.handleBannerClick(context,AppCacheStore.getUserId(),bbBean,"","","","")
        }
    }

    class  MyHolder(itemView: View) :RecyclerView.ViewHolder(itemView)

    fun updateTools(tools : MutableList<Tool>?){
        this.tools = tools
        notifyDataSetChanged()
    }

    fun appendTools( items : List<Tool>?){
        // If updateTools was never given a list, the new items are dropped and only a redraw
        // happens. Otherwise they are added to the list passed to updateTools, which the caller
        // also holds.
        if(tools!=null && items!=null ){
            tools!!.addAll(items)
        }
        notifyDataSetChanged()
    }
}
