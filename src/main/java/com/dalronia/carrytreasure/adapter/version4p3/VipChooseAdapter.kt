/*
 * Shows a list of LiveBean courses in a RecyclerView, with each row inflated from
 * item_vip_choose_course. setData replaces the list and redraws. onBindViewHolder passes the
 * position, list, adapter and listener to MyViewHolder.bind, which fills the views and attaches
 * two click handlers. ItemClickListener opens the course detail from a row tap, and
 * ChooseClickListener forwards an icon tap to ItemListener.backItem. Selection is only read here
 * through bean.isSelected.
 */
package com.dalronia.carrytreasure.adapter.version4p3

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import unnamed.DensityUtils
import unnamed.ImageLoader
import unnamed.StringUtil
import unnamed.StringUtils

class VipChooseAdapter(var context: Context, var listener: VipChooseAdapter.ItemListener) :
    RecyclerView.Adapter<VipChooseAdapter.MyViewHolder>() {
    /**
     * Starts as an empty list so the item count is zero before setData; it becomes null if setData
     * is given null.
     */
    var dataList: List<LiveBean>? = ArrayList()

    val data: List<LiveBean>?
        get() = dataList

    /**
     * Returns zero if setData was given null, since dataList is then null.
     */
    override fun getItemCount(): Int = dataList?.size ?: 0

    fun setData(list: List<LiveBean>?) {
        // Stores the caller's list reference. Later changes to that list appear only after another
        // notify call.
        dataList =list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipChooseAdapter.MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_vip_choose_course, parent, false)
        return MyViewHolder(view)
    }
    override fun onBindViewHolder(holder: VipChooseAdapter.MyViewHolder, position: Int) {
        // The whole list is passed so bind can tell which row is last and can build the click
        // handlers.
        holder.bind(context, position, dataList, this,listener)
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(context: Context, i: Int, list: List<LiveBean>?, adapter: VipChooseAdapter, listener: ItemListener?) {
            val itemView = this.itemView
            // bind runs only for positions below getItemCount, which is zero when dataList is
            // null, so the list is non-null here.
            val bean = list!![i]
            // Only the last row shows the bottom divider. With 3 items, position 2 shows it and
            // positions 0 and 1 hide it. Both branches are needed because row views are recycled.
            if (i==(list!!.size-1)){
                itemView.findViewById<TextView>(R.id.bottom_divide).visibility = View.VISIBLE
            }else{
                itemView.findViewById<TextView>(R.id.bottom_divide).visibility = View.GONE
            }
            // The dp values 5, 76 and 102 are converted to pixels before the call; empty_photo is
            // passed as the placeholder resource.
            ImageLoader.displayImage(
                context, bean.picurl,  R.drawable.empty_photo, DensityUtils.dp(context, 5f),
                DensityUtils.dp(context, 76f),
                DensityUtils.dp(context, 102f), itemView.findViewById(R.id.item_headpic)
            )
            itemView.findViewById<ImageView>(R.id.item_headpic)?.scaleType=ImageView.ScaleType.FIT_XY
            //官方
            if ("Y" == bean.isofficial) {
                itemView.findViewById<ImageView>(R.id.official_tag).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.official_tag).visibility = View.GONE
            }
            // The choose icon image follows isSelected; tapping the icon does not change
            // isSelected in this code.
            if (bean.isSelected){
                itemView.findViewById<ImageView>(R.id.item_choose).setImageResource(R.mipmap.vip_xk1)
            }else{
                itemView.findViewById<ImageView>(R.id.item_choose).setImageResource(R.mipmap.vip_xk2)
            }
            // At most one label shows, taken in this order: a non-empty tag, then the preview
            // label when isherald is Y, then the new-course label when isnew is Y. For example, an
            // empty tag with isherald N and isnew Y shows the new-course label.
            if (!StringUtils.isEmpty(bean.tag)) {
                itemView.findViewById<BorderTextView>(R.id.live_tag).visibility = View.VISIBLE
                itemView.findViewById<BorderTextView>(R.id.live_tag).text = bean.tag

            } else if ("Y" == bean.isherald) {
                itemView.findViewById<BorderTextView>(R.id.live_tag).visibility = View.VISIBLE
                itemView.findViewById<BorderTextView>(R.id.live_tag).text = "预告"
            } else if ("Y" == bean.isnew){
                itemView.findViewById<BorderTextView>(R.id.live_tag).visibility = View.VISIBLE
                itemView.findViewById<BorderTextView>(R.id.live_tag).text = "新课"
            } else {
                itemView.findViewById<BorderTextView>(R.id.live_tag).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.item_title).text = bean.title
            // The subtitle is an optional username followed by " | ", then either heraldtime with
            // the online suffix for previews or the formatted renqi.
            var desc = ""
            if (StringUtils.isEmpty(bean.username)) {
                desc = if ("Y" == bean.isherald) {
                    bean.heraldtime + "上线"
                } else {
                    StringUtils.formatNum(bean.renqi)
                }
            } else {
                desc = if ("Y" == bean.isherald) {
                    bean.username + " | " + bean.heraldtime + "上线"
                } else {
                    bean.username+ " | " + StringUtils.formatNum(bean.renqi)
                }
            }
            itemView.findViewById<TextView>(R.id.item_desc).text = desc
            val nowprice = bean.nowprice
            // The price area takes the first case that matches: purchased, VIP choice, free, then
            // paid. Every branch sets the old-price visibility, because rows are reused.
            if (StringUtil.isEqual("Y", bean.ifbuy, true)) {
                //已购
                itemView.findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.item_price)?.text = "已订阅"
                itemView.findViewById<TextView>(R.id.item_price)?.setTextColor(Color.parseColor("#F93B00"))
            } else if (StringUtil.isEqual("Y", bean.vipchoice, true)) {//vip课程
                itemView.findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.item_price).text = "限时免费"
                itemView.findViewById<TextView>(R.id.item_price).setTextColor(Color.parseColor("#F1A33A"))
            } else if (StringUtils.isEmpty(nowprice) || nowprice!=null && nowprice.toFloat()==0f) {//免费
                itemView.findViewById<TextView>(R.id.item_price)?.text = "免费"
                itemView.findViewById<TextView>(R.id.item_price)?.setTextColor(Color.parseColor("#F1A33A"))
                itemView.findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.item_price)?.text = bean.nowprice
                itemView.findViewById<TextView>(R.id.item_price)?.setTextColor(Color.parseColor("#F93B00"))
                // The old price is struck through only when it is non-empty and above zero. For
                // example, a nowprice of 9.9 with a price of 19.9 shows both.
                if (!StringUtils.isEmpty(bean.price) && bean.price!!.toFloat()>0) {
                    itemView.findViewById<TextView>(R.id.item_oldprice).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.item_oldprice).text = bean.price
                    itemView.findViewById<TextView>(R.id.item_oldprice).paint.isAntiAlias = true
                    // The flags are assigned rather than combined, so any other paint flags on
                    // this view are replaced.
                    itemView.findViewById<TextView>(R.id.item_oldprice).paint.flags =
                        Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                } else {
                    itemView.findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                }
            }
            // In this list the flipper is always hidden, and the sub text always shows introduce.
            itemView.findViewById<ViewFlipper>(R.id.flipper).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.sub).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.sub).text = bean.introduce
            // New listeners are built on every bind, so each one captures the bean at this
            // position.
            itemView.findViewById<RelativeLayout>(R.id.item_layout).setOnClickListener(ItemClickListener(bean,list,i,context,adapter,listener))
            itemView.findViewById<ImageView>(R.id.item_choose).setOnClickListener(ChooseClickListener(bean,list,i,context,adapter,listener))
        }
    }

    /**
     * The host implements this callback. In this code it is reached only through
     * ChooseClickListener, which never passes a bean whose ifbuy is "Y".
     */
    interface ItemListener {
        fun backItem(bean: LiveBean?)
    }
}
