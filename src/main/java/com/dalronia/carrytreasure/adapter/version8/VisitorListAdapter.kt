/*
 * Shows visitor records in a RecyclerView, one item_visitorlist row per VisitorInfo. setData loads
 * a list, appendVisitors extends it, and both refresh the whole list. Each row shows the avatar,
 * the name, an optional course title, a visit description with its count prefix highlighted, and
 * the visit time. Tapping a row opens MyVisitorDetailActivity with that visitor's type and
 * courseid.
 */
package com.dalronia.carrytreasure.adapter.version8

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.MyVisitorDetailActivity
import com.dalronia.carrytreasure.bean.version5.VisitorInfo
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_visitorlist.view.*

import org.jetbrains.anko.startActivity

import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader

class VisitorListAdapter internal constructor(internal var context: Context):RecyclerView.Adapter<VisitorListAdapter.MyHolder>(){
    internal var visitors:MutableList<VisitorInfo>? = null
    /**
     * Stores the caller's list object itself, so later appendVisitors calls add into that same
     * list.
     */
    fun setData(list:MutableList<VisitorInfo>?) {
        visitors = list
        notifyDataSetChanged()
    }

    /**
     * Items are added only when setData has already set a list, but the view is refreshed either
     * way.
     */
    fun appendVisitors(list:List<VisitorInfo>?){
        if (visitors != null) {
            visitors!!.addAll(list!!)
        }
        notifyDataSetChanged()
    }

    class MyHolder internal constructor( view: View): RecyclerView.ViewHolder(view){


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_visitorlist,parent,false))
    }

    override fun getItemCount(): Int {
        return if(visitors == null) return 0 else visitors!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val info = if(visitors!=null) visitors!![position] else null
        ImageLoader.loadImage(info?.headurl,R.drawable.user_card_head,DensityUtil.dip2px(context,50.0f),DensityUtil.dip2px(context,50.0f),holder.itemView.iv_visitor_head)
        holder.itemView.tv_visitor_name.text = info?.nickname
        // A type of "1" hides the course title row, and any other type, including null, shows
        // coursetitle.
        if("1" == info?.type) holder.itemView.tv_visitor_title.visibility = View.GONE else{
            holder.itemView.tv_visitor_title.visibility = View.VISIBLE
            holder.itemView.tv_visitor_title.text = info?.coursetitle
        }
        if (info?.times==null){
            holder.itemView.tv_visitor_desc.text = info?.visittitle
        }else{
            // When times is 2 or more, the count is put in front and coloured. For example, times
            // 3 with visittitle "X" gives "3次X"; indexOf("次") is 1, so characters 0 up to 2, that
            // is "3次", get the colour.
            if (info.times!! >=2){
                val text = "${info.times}次${info.visittitle}"
                val spannableString = SpannableString(text)
                // 次数部分高亮
                val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#ed5514"))
                spannableString.setSpan(foregroundColorSpan,0,text.indexOf("次",0)+1,Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                holder.itemView.tv_visitor_desc.text = spannableString
            }else{
                holder.itemView.tv_visitor_desc.text = info.visittitle
            }
        }
        holder.itemView.tv_visitor_time.text = info?.visittime
        // The last row's divider is made INVISIBLE, which keeps its space, and every other row
        // shows it. It is set to VISIBLE again explicitly because rows are recycled.
        if(visitors != null && position == visitors!!.size - 1) holder.itemView.viewLine.visibility = View.INVISIBLE else holder.itemView.viewLine.visibility = View.VISIBLE
        holder.itemView.setOnClickListener {
            if(ClickUtils.isFastClick()){
                return@setOnClickListener
            }
            // The listener captures the info bound for this position. Clicks for which
            // ClickUtils.isFastClick returns true are dropped.
            context.startActivity<MyVisitorDetailActivity>("type" to info?.type,"courseid" to info?.courseid)
        }
    }
}
