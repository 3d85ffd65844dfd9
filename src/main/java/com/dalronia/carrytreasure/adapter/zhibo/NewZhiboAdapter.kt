/*
 * Shows a list of live-stream entries as RecyclerView rows and opens a detail screen when a row is
 * tapped. The adapter owns the mutable list. replaceItems swaps that list and appendItems extends
 * it, and both then refresh every row. onBindViewHolder passes each entry and the adapter's type
 * string to the holder. The holder fills in the cover, title, author, count, price labels and
 * title badge, then limits the author label's width to leave room for the badge. The type string
 * decides which author and count fields are shown and which analytics event is logged before
 * navigation.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_new_zhibo.view.*

import org.jetbrains.anko.startActivity

import unnamed.AnalyticsUtils
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.ScreenUtils
import unnamed.StringUtils

@Suppress("DEPRECATION")
class NewZhiboAdapter(var context: Context, var type: String) : RecyclerView.Adapter<NewZhiboAdapter.MyHolder>() {
    var items: MutableList<ZhiBoInfo> = mutableListOf()

    fun replaceItems(list: List<ZhiBoInfo>) {
        // Clearing first empties the current backing list before it is replaced.
        items.clear()
        // The incoming list is copied into a new backing list, so later appendItems calls leave
        // the caller's list untouched and read-only lists are accepted.
        items = list.toMutableList()
        notifyDataSetChanged()
    }

    fun appendItems(list: List<ZhiBoInfo>) {
        // This adds to the adapter's own copy, so the list passed earlier to replaceItems is not
        // mutated. notifyDataSetChanged rebinds every row, not only the new ones.
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // Inflating with a null parent means the item layout's root layout_* attributes are not
        // applied against the RecyclerView.
        val view = View.inflate(context, R.layout.item_new_zhibo, null)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, i: Int) {
        holder.bind(items[i], context, type)
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: ZhiBoInfo, context: Context, type: String) {
            with(itemView) {
                //直播封面
                ImageLoader.loadRoundImage(item.listimg, R.drawable.gift_comp_default_img, ScreenUtils.dp2px(context, 5f), ScreenUtils.dp2px(context, 72f), ScreenUtils.dp2px(context, 72f), item_zhibo_pic)
                //直播标题
                setTextOrHide(item_zhibo_title, item.title, item.title)
                //直播人
                if (StringUtils.isEmpty(type)) {
                    setTextOrHide(item_author, item.username, item.username)
                    item_join_num.text = StringUtils.formatCount(item.renqi)
                } else {
                    setTextOrHide(item_author, item.nickname, item.nickname)
                    item_join_num.text = StringUtils.formatCount(item.personnum)
                }

                //价格部分
                if ("Y".equals(item.ifbuy, true)) {
                    //已经买了
                    befor_price.visibility = View.GONE
                    setTextOrHide(new_price, "已订阅", "已订阅")
                } else if ("Y".equals(item.vipchoice, true)) {
                    befor_price.visibility = View.GONE
                    new_price.visibility = View.VISIBLE
                    new_price.text = "限时免费"
                    new_price.setTextColor(Color.parseColor("#F1A33A"))
                } else {
                    //判断原价格
                    if (StringUtils.isEmpty(item.price) || item.price.toFloat() <= 0) {
                        befor_price.visibility = View.GONE
                    } else {
                        //店内原价
                        setTextOrHide(befor_price, item.price, item.price)
                        // This assignment replaces all existing paint flags with exactly
                        // strike-through plus anti-alias.
                        befor_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    }
                    //现价
                    if (StringUtils.isEmpty(item.nowprice) || item.nowprice.toFloat() <= 0) {
                        new_price.visibility = View.GONE
                    } else {
                        setTextOrHide(new_price, item.nowprice, item.nowprice)
                    }
                }

                //播主头衔
                val gradetitleWidth: Int = if (StringUtils.isEmpty(item.gradetitle)){
                    gradetitle.visibility = View.GONE
                    0
                }else{
                    gradetitle.visibility = View.VISIBLE
                    gradetitle.text = " | ${item.gradetitle}"
                    gradetitle.setTextColor(Color.parseColor("#999999"))
                    // measure(0, 0) passes UNSPECIFIED specs, so measuredWidth is the text's
                    // natural width.
                    gradetitle.measure(0, 0)
                    gradetitle.measuredWidth
                }
                //获得直播作者的最大宽度（屏幕宽度-左侧图片宽度-与左侧间距-与右侧间距-gradetitle宽度）
                val maxWidth = ScreenUtils.screenWidth - ScreenUtils.dp2px(context, 115f) - gradetitleWidth
                item_author.maxWidth = maxWidth

                // The listener is replaced on every bind, so a recycled row opens the entry it
                // currently shows.
                setOnClickListener {
                    openLiveDetail(type, context, item, it)
                }
            }
        }

        /**
         * s only decides visibility, and s1 is the text shown. Every call here passes the same
         * value for both.
         */
        fun setTextOrHide(textView: TextView, s: String?, s1: String?) {
            if (StringUtils.isEmpty(s)) {
                textView.visibility = View.GONE
            } else {
                textView.visibility = View.VISIBLE
                textView.text = s1
            }
        }
        companion object{
            fun openLiveDetail(type: String, context: Context, item: ZhiBoInfo, view: View) {
                // The when has no else branch, so unknown types skip analytics.
                when (type) {
                    "0" -> {
                        AnalyticsUtils.onEvent(context, "2-2-1")
                    }
                    "1" -> {
                        AnalyticsUtils.onEvent(context, "2-2-4")
                    }
                    "2" -> {
                        AnalyticsUtils.onEvent(context, "2-2-5")
                    }
                    "3" -> {
                        AnalyticsUtils.onEvent(context, "2-2-6")
                    }
                    "4" -> {
                        AnalyticsUtils.onEvent(context, "2-2-7")
                    }
                    "5" -> {
                        AnalyticsUtils.onEvent(context, "2-2-8")
                    }
                }
                // The live uid and person id are sent as intent extras under IntentKeys names,
                // whatever the type.
                context.startActivity<LiveDetailActivity>(IntentKeys.LIVE_UID to item.liveuid, IntentKeys.PERSON_ID to item.personid)
            }
        }
    }
}
