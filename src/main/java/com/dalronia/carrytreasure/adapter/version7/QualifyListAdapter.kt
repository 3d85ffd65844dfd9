/*
 * Shows qualification courses, each with a rounded cover, a title, a description, study hours, and
 * either a progress label or a price. setData replaces the list and rebinds every row, and getData
 * returns that same list reference. Taps go to a companion function that takes the adapter and
 * uses its context to start the target activity. The activity depends on the item's toType.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version7.QualifyDetailActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.version7.QualifyList
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_qualifylist.view.*

import org.jetbrains.anko.startActivity

import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.StringUtils

class QualifyListAdapter(context: Context): RecyclerView.Adapter<QualifyListAdapter.MyHolder>(){
    class MyHolder(view: View): RecyclerView.ViewHolder(view){}

    var context: Context = context
    var items: MutableList<QualifyList>? = null

    override fun getItemCount(): Int {
        return items?.size ?:0
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = items?.get(position)
        // Loads the cover at 76 by 102 dp with 5 dp corners, all converted through DensityUtil,
        // with bg_item_livehomeweek as the fallback drawable.
        ImageLoader.loadRoundImageWithSize(item?.listImg,R.drawable.bg_item_livehomeweek,DensityUtil.dp2px(context,5f),
                DensityUtil.dp2px(context,76f),DensityUtil.dp2px(context,102f),holder.itemView.item_zhibo_pic)
        holder.itemView.item_zhibo_title.text = item?.title
        holder.itemView.desc_text.text = item?.desc
        // The hours text is blank only when both counts are 0; learnTime 3 and classNum 12 give
        // "3学时 | 共12讲".
        if(item?.learnTime==0 && item?.classNum==0){
            holder.itemView.tv_studytime.text = ""
        }else {
            holder.itemView.tv_studytime.text =
                item?.learnTime.toString() + "学时 | 共" + item?.classNum + "讲"
        }
        // Items with trainRights show the progress label instead of the price. The other branch
        // reverses both visibilities, so recycled rows stay consistent.
        if(item?.trainRights==true){
            holder.itemView.tv_qualify_price.visibility = View.GONE
            holder.itemView.tv_qualify_notstudy.visibility = View.VISIBLE
            // A schedule of exactly 0.0 shows the start label, and 100.0 or above shows the
            // finished label in grey. Any value in between prints the raw number, so 45.5 becomes
            // a second line reading 45.5%.
            if(0.0 == item?.schedule){
                holder.itemView.tv_qualify_notstudy.text = "去学习"
                holder.itemView.tv_qualify_notstudy.setTextColor(Color.parseColor("#ff662f"))
            }else if(100.0 <= item?.schedule!!){
                holder.itemView.tv_qualify_notstudy.text = "已完成"
                holder.itemView.tv_qualify_notstudy.setTextColor(Color.parseColor("#b4b4b4"))
            }else{
                holder.itemView.tv_qualify_notstudy.text = "已学\n${item?.schedule}%"
                holder.itemView.tv_qualify_notstudy.setTextColor(Color.parseColor("#ff662f"))
            }
        }else{
            holder.itemView.tv_qualify_price.visibility = View.VISIBLE
            holder.itemView.tv_qualify_notstudy.visibility = View.GONE
            // The price is turned into a string before StringUtils.formatNumber formats it.
            holder.itemView.tv_qualify_price.text = "¥"+StringUtils.formatNumber(item?.price.toString())
        }
        holder.itemView.setOnClickListener { openItem(item,this) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_qualifylist,parent,false)
        return MyHolder(view)
    }

    fun setData(data: MutableList<QualifyList>?){
        this.items = data
        notifyDataSetChanged()
    }

    fun getData(): MutableList<QualifyList>? {
        return items
    }

    companion object {
        private fun openItem(
            item: QualifyList?,
            adapter: QualifyListAdapter
        ) {
            // toType 1 opens QualifyDetailActivity and passes the item's levelId under "levelId".
            // Any toType other than 1 or 2 makes the tap do nothing.
            if (item?.toType == 1){
                adapter.context.startActivity<QualifyDetailActivity>("levelId" to item.levelId)
            }else if (item?.toType == 2){
                // Builds an inline HTML page that shows picUrl as a full-width image. htmlEncode
                // escapes quotes and angle brackets, so the URL cannot close the src attribute
                // early. The whole HTML string is then passed as the "url" extra.
                var alone_h5 = "<html><head><meta id='viewport' name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no'><title>课程详情</title></head><body><img style='width:100%' src='" + TextUtils.htmlEncode(item.picUrl.toString()) + "'></body></html>"
                adapter.context.startActivity<BBWebActivity>("title" to "h5page", "url" to alone_h5)
            }
        }
    }

}
