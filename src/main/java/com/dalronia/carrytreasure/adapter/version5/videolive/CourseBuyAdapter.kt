/*
 * Binds StudyBuyInfo items into course cards showing a picture, a title, a memo, a price line, an
 * original-price line and an action button. The list and the mode flag are set together by
 * setDataAndMode, and every bind reads both: mode "Y" turns course types 1, 3 and 4 into lecturer
 * and lesson-count cards, while in the other mode top-VIP items are relabelled and their button is
 * hidden. Type 6 overrides both branches because it is applied last. Button and row clicks go to
 * the ItemClickListener with the bound position and item, and markBought flips an item's bought
 * state and redraws.
 */
package com.dalronia.carrytreasure.adapter.version5.videolive

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import unnamed.ColorSizeSpan
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ItemClickListener
import unnamed.StringUtils

class CourseBuyAdapter(context: Context, listener: ItemClickListener?) : RecyclerView.Adapter<CourseBuyAdapter.MyHolder>()  {
    var context: Context
    var listener: ItemClickListener? = null
    var studyBuyList: MutableList<StudyBuyInfo>? = ArrayList()
    var mode: String? = ""
    init {
        this.context = context
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_courselive_buy, parent, false)
        return MyHolder(itemView)
    }
    /**
     * 内部类
     */
    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindItem(context: Context, list: MutableList<StudyBuyInfo>?, pos: Int, listener: ItemClickListener?) {
            val thisinfo = list?.get(pos)
            itemView.findViewById<BorderTextView>(R.id.tv_buynow).visibility = View.VISIBLE
            ImageLoader.loadImage(thisinfo?.itempic,R.color.color_f5f5f5,DensityUtil.dip2px(context,5f),DensityUtil.dip2px(context,76f),DensityUtil.dip2px(context,102f),itemView.findViewById<ImageView>(R.id.item_headpic))
            itemView.findViewById<TextView>(R.id.item_title).text = thisinfo?.itemname
            itemView.findViewById<TextView>(R.id.item_desc).text = thisinfo?.memo
            // The button label depends on isbuy and type: a bought type-1 item reads "已订阅", any
            // other bought item offers buying again, and an unbought item reads "马上抢".
            if("Y" == thisinfo?.isbuy){
                if(thisinfo?.type == 1){
                    //已订阅
                    itemView.findViewById<BorderTextView>(R.id.tv_buynow).text = "已订阅"
                }else{
                    //再次购买/兑换
                    itemView.findViewById<BorderTextView>(R.id.tv_buynow).text = "再次购买/兑换"
                }
            }else{
                //马上抢
                itemView.findViewById<BorderTextView>(R.id.tv_buynow).text = "马上抢"
            }
            //价格
            val coststr = if (!StringUtils.isEmptyOrNull(thisinfo?.costpoints) && thisinfo?.costpoints?.toFloat() !=0f){
                "${thisinfo?.costpoints}金币"
            } else {
                ""
            }
            // The group price wins over the current price, and coin cost is appended last. For
            // example, groupprice "9.9" with costpoints "50" gives "团购价：<formatted 9.9>元+50金币", a
            // coin-only item with no money price gives "50金币", and an item with neither shows
            // "免费".
            itemView.findViewById<TextView>(R.id.item_price).text = if(StringUtils.isEmptyOrNull(coststr)){
                //充值购买
                if (!StringUtils.isEmptyOrNull(thisinfo?.groupprice) && thisinfo?.groupprice?.toFloat() !=0f) {
                    "团购价：${StringUtils.formatPriceText(thisinfo?.groupprice)}元"
                } else if (!StringUtils.isEmptyOrNull(thisinfo?.nowprice) && thisinfo?.nowprice?.toFloat()!! > 0f) {
                    "${StringUtils.formatPriceText(thisinfo.nowprice)}元"
                } else{
                    "免费"
                }
            }else{
                //金币购买
                if (!StringUtils.isEmptyOrNull(thisinfo?.groupprice) && thisinfo?.groupprice?.toFloat() !=0f) {
                    "团购价：${StringUtils.formatPriceText(thisinfo?.groupprice)}元+"
                } else if (!StringUtils.isEmptyOrNull(thisinfo?.nowprice) && thisinfo?.nowprice?.toFloat()!! > 0f) {
                    "${StringUtils.formatPriceText(thisinfo.nowprice)}元+"
                } else{
                    ""
                }
            }+coststr
            //原价
            if (!StringUtils.isEmptyOrNull(thisinfo?.price) && thisinfo?.price?.toFloat() !=0f){
                val sourcePriceStr = "原价：${StringUtils.formatPriceText(thisinfo?.price)}元"
                val spanStr = SpannableString(sourcePriceStr)
                // Index 3 skips the three characters of "原价：", so only the amount and "元" get the
                // grey 13f styling.
                spanStr.setSpan(ColorSizeSpan(context, R.color.color_888888,13f),3,spanStr.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                itemView.findViewById<TextView>(R.id.sub).text = spanStr
            } else {
                itemView.findViewById<TextView>(R.id.sub).text ="";
            }
            val ismode = "Y" == mode
            if(ismode){
                // In this mode, types 1, 3 and 4 replace the price line with the lecturer name in
                // plain grey, and they replace the original-price line with the lesson count and
                // study count. For example, classnum "12" gives "12讲 | " followed by the formatted
                // renqi, and a classnum of "0" or empty leaves only the count.
                if(thisinfo?.type == 1 || thisinfo?.type == 3 || thisinfo?.type == 4){
                    itemView.findViewById<TextView>(R.id.item_price).setTextColor(Color.parseColor("#888888"))
                    itemView.findViewById<TextView>(R.id.item_price).text ="讲师："+thisinfo?.username;
                    itemView.findViewById<TextView>(R.id.item_price).typeface = Typeface.DEFAULT;
                    itemView.findViewById<TextView>(R.id.sub).setTextColor(Color.parseColor("#ff662f"))
                    var sublesson = ""
                    if (!StringUtils.isEmptyOrNull(thisinfo?.classnum) && "0" != thisinfo?.classnum){
                        sublesson = "${thisinfo?.classnum}讲 | "
                    }
                    itemView.findViewById<TextView>(R.id.sub).text = sublesson+StringUtils.formatStudyCount(thisinfo?.renqi)
                    itemView.findViewById<BorderTextView>(R.id.tv_buynow).text = "去听课"
                }
            }else{
                if ("Y" == thisinfo?.onlyForTopVip ) {
                    itemView.findViewById<TextView>(R.id.item_price).text = "畅学会员专享"
                    itemView.findViewById<TextView>(R.id.sub).text = ""
                    // The button is made visible again at the start of each bind, so a recycled
                    // holder shows it for later items.
                    itemView.findViewById<BorderTextView>(R.id.tv_buynow).visibility = View.GONE
                }
            }

            // This runs after the mode branches, so a type-6 item always reads "去查看" with empty
            // price lines, whatever the mode.
            if(thisinfo?.type == 6){
                itemView.findViewById<BorderTextView>(R.id.tv_buynow).text = "去查看"
                itemView.findViewById<TextView>(R.id.item_price).text = ""
                itemView.findViewById<TextView>(R.id.sub).text = "";
            }
            //已订阅时按钮不响应
            itemView.findViewById<BorderTextView>(R.id.tv_buynow).setOnClickListener {
                // The check reads the button's final label, so a bought type-1 item relabelled
                // "去听课" in mode "Y" is still clickable; only a label left at "已订阅" swallows the
                // click.
                if("已订阅" == itemView.findViewById<BorderTextView>(R.id.tv_buynow).text.toString()){
                }else{
                    listener?.onItemClick(pos,thisinfo!!,it)
                }
            }
            // A row click is forwarded even when the button is blocked, so a subscribed item can
            // still be opened from the row.
            itemView.setOnClickListener {
                listener?.onItemClick(pos,thisinfo!!,it)
            }
        }
    }
    override fun getItemCount(): Int {
        // A null list shows no rows.
        return studyBuyList?.size ?: 0
    }
    /**
     * 设置列表信息
     */
    fun setDataAndMode(list: MutableList<StudyBuyInfo>?,changemode: String?){
        // The list reference is stored as given, so clearItems and markBought later change the
        // caller's list object.
        studyBuyList = list
        mode = changemode
        notifyDataSetChanged()
    }

    /**
     * 获取list数据
     * @return
     */
    fun getData(): MutableList<StudyBuyInfo> ? {
        return studyBuyList
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindItem(context, studyBuyList, position,listener)
    }
    fun clearItems() {
        studyBuyList?.clear()
        notifyDataSetChanged()
    }

    /**
     * Only the first item whose itemid matches is marked, and the list is redrawn either way;
     * because of ==, a null itemId matches the first item with a null itemid.
     */
    fun markBought(itemId: String?) {
        val size = studyBuyList?.size
        var i = 0
        while (i < size!!) {
            val info = studyBuyList?.get(i)
            if (itemId == info?.itemid) {
                info?.isbuy = "Y"
                break
            }
            i++
        }
        notifyDataSetChanged()
    }
}
