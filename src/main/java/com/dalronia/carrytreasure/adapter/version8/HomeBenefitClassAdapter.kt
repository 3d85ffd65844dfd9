/*
 * Turns a list of LiveBean records into cards with a cover image, title, subtitle and price label,
 * and opens the course detail screen when a card is tapped. setData swaps the list and forces a
 * full rebind. getItemCount and onBindViewHolder read that same nullable list, so a null list
 * shows no rows. Each bind resets the price views before picking a label, because a recycled
 * holder keeps the colours and visibility set for an earlier row.
 */
package com.dalronia.carrytreasure.adapter.version8

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_homeknowledge.view.*
import org.jetbrains.anko.startActivity
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.StringUtils

/**
 * 首页推荐列表
 */
class HomeBenefitClassAdapter(context: Context) : RecyclerView.Adapter<HomeBenefitClassAdapter.Holder>() {
    var context: Context = context
    var items: List<LiveBean>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_homeknowledge, parent, false)
        return Holder(itemView)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Captured here and reused by the click listener, so a tap opens the item that was bound
        // at this point.
        val tempItem = items?.get(position)
        ImageLoader.loadImage(tempItem?.picurl,R.drawable.team_image_default, DensityUtil.dpToPx(context, 5F),DensityUtil.dpToPx(context, 146F),DensityUtil.dpToPx(context, 90F),holder.itemView.cheapImage)
        holder.itemView.cheapTitle?.layoutParams?.apply { width= DensityUtil.dpToPx(context, 146F) }
        holder.itemView.cheapTitle?.layoutParams?.apply { height = DensityUtil.dpToPx(context, 40F) }
        holder.itemView.cheapSubtitle?.layoutParams?.apply { width = DensityUtil.dpToPx(context, 146F) }
        holder.itemView.cheapTitle?.text = tempItem?.title
        // An empty or null introduce shows the username alone. Otherwise the two are joined with a
        // middle dot.
        holder.itemView.cheapSubtitle?.text = if(StringUtils.isEmptyOrNull(tempItem?.introduce)) {tempItem?.username} else {tempItem?.username + "·" + tempItem?.introduce}
        // Hidden by default. Only the now-price branch below shows it again, so a recycled row
        // never keeps a stale struck-through price.
        holder.itemView.cheapOldPrice?.visibility= View.GONE
        holder.itemView.cheapOldPrice?.paint?.isAntiAlias=true//抗锯齿
        holder.itemView.cheapOldPrice?.paint?.flags = Paint.ANTI_ALIAS_FLAG or  Paint.STRIKE_THRU_TEXT_FLAG//中划线
        // Reset on every bind because the subscribed branch turns this text grey.
        holder.itemView.cheapPrice?.setTextColor(Color.parseColor("#ff662f"))
        // The first match wins: subscribed ("Y") shows grey text, then a nonzero group price, then
        // a nonzero now price, otherwise an empty label. For example, groupprice "0", nowprice
        // "9.9" and price "19.9" give "¥" plus the formatted 9.9, and the struck-through 19.9 is
        // shown as well.
        holder.itemView.cheapPrice?.text =
            if (tempItem?.ifbuy=="Y") {
                holder.itemView.cheapPrice?.setTextColor(Color.parseColor("#999999"))
                "已订阅"
            } else if (!StringUtils.isEmptyOrNull(tempItem?.groupprice) && tempItem?.groupprice?.toFloat() != 0F) {
                // 显示拼团价
                "团购价：¥" + StringUtils.formatPriceText(tempItem?.groupprice)
            } else if (!StringUtils.isEmptyOrNull(tempItem?.nowprice) && tempItem?.nowprice?.toFloat() != 0F) {
                //是否显示原价
                if (!StringUtils.isEmptyOrNull(tempItem?.price) && tempItem?.price?.toFloat() != 0F){
                    holder.itemView.cheapOldPrice?.visibility= View.VISIBLE
                    holder.itemView.cheapOldPrice?.text = "¥"+StringUtils.formatPriceText(tempItem?.price)
                }
                "¥" + StringUtils.formatPriceText(tempItem?.nowprice)
            } else {
                ""
            }
        // 跳转到课堂课程详情
        holder.itemView.setOnClickListener {
            //记录路径
            AppApplication.getApp().setUserPathKey("HomeBenefitItem",true)
            // Passes the bound item's id under COURSE_ROOM_ID. The id is null when the list held
            // no item.
            context.startActivity<CourseRoomDetailActivity>(
                IntentKeys.COURSE_ROOM_ID to tempItem?.id
            )
        }
    }

    class Holder(view: View): RecyclerView.ViewHolder(view)

    /**
     * Replaces the whole list rather than diffing it, so every visible row is bound again.
     */
    fun setData(beans: List<LiveBean>?) {
        items = beans
        notifyDataSetChanged()
    }
}
