/*
 * Binds a list of LiveBean courses into cards inflated from item_home_hotclass, and decides for
 * each card which tag, price or count text, subtitle and click target to show. The choices depend
 * on the page type given at construction and on two flags set through updateData. A caller passes
 * the list and flags to updateData, which stores them and calls notifyDataSetChanged; RecyclerView
 * then asks onCreateViewHolder for holders and onBindViewHolder hands the shared list and a
 * position to MyHolder.bindData. bindData reads pageType, displayFlag and secondaryFlag from the
 * adapter at bind time, so changing those fields directly only shows after the next rebind.
 * Clicking a card may report an event, then opens a detail screen chosen by course type, or a
 * login transition screen carrying LoginData when no user id is cached.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.ServerApi
import unnamed.StringUtils

/**
 * type becomes pageType and is compared only against "master" and "courseabout"; any other value
 * gets the default padding, price logic and introduce text.
 */
class CourseVipAdapter(context: Context?,type:String) :
    RecyclerView.Adapter<CourseVipAdapter.MyHolder>() {
    /**
     * A null list means zero items through getItemCount; updateData replaces it as a whole.
     */
    var liveList: List<LiveBean>? = null
    var context: Context? = null
    var pageType = ""
    /**
     * Only the exact string "Y" switches bindData to lecturer and count mode; null, empty or
     * lowercase values keep the price mode.
     */
    var displayFlag:String? = ""//是否展示人数和讲次数，而不是价格
    /**
     * Only consulted outside display mode and for items that are not previews; with "Y" the sub
     * line keeps the username but drops the study count.
     */
    var secondaryFlag:String? = ""//为Y时不展示人数

    init {
        this.context = context
        this.pageType = type
    }

    /**
     * Inner so that bindData can read pageType and the two flags of the owning adapter.
     */
    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Holders are recycled, so most views are set in both arms of each branch to clear state
         * left by the previous item.
         */
        fun bindData(
            context: Context?,
            it: List<LiveBean>?,
            i: Int
        ) {
            with(itemView) {
                // The list is non-null here because RecyclerView binds only positions below
                // getItemCount, which returns 0 while liveList is null.
                val info: LiveBean = it!![i]
                // Only the first card of the master page shows iv_new; every other card hides it.
                if ("master" == pageType && i == 0)
                {
                    itemView.findViewById<ImageView>(R.id.iv_new).visibility = View.VISIBLE
                }else{
                    itemView.findViewById<ImageView>(R.id.iv_new).visibility = View.GONE
                }
                // Other page types get 5dp padding on all four sides; courseabout gets 15dp left
                // and right and no vertical padding.
                if ("courseabout" != pageType) {
                    itemView.findViewById<ConstraintLayout>(R.id.cl_content)
                        .setPadding(
                            DensityUtil.dp2px(context, 5.0f),
                            DensityUtil.dp2px(context, 5.0f),
                            DensityUtil.dp2px(context, 5.0f),
                            DensityUtil.dp2px(context, 5.0f)
                        )
                } else {
                    itemView.findViewById<ConstraintLayout>(R.id.cl_content)
                        .setPadding(
                            DensityUtil.dp2px(context, 15.0f),
                            0,
                            DensityUtil.dp2px(context, 15.0f),
                            0
                        )
                }
                itemView.findViewById<RelativeLayout>(R.id.rl_head).visibility = View.GONE
                ImageLoader.loadRoundedImage(info.picurl, R.drawable.bg_item_livehomeweek,DensityUtil.dp2px(context, 5.0f), DensityUtil.dp2px(context, 76.0f), DensityUtil.dp2px(context, 102.0f),itemView.findViewById(R.id.item_headpic))
                itemView.findViewById<ImageView>(R.id.item_headpic)?.scaleType = ImageView.ScaleType.FIT_XY
                if ("Y" == info.isofficial) {
                    itemView.findViewById<ImageView>(R.id.official_tag).visibility = View.VISIBLE
                }else{
                    itemView.findViewById<ImageView>(R.id.official_tag).visibility = View.GONE
                }
                // Tag precedence is the explicit tag text, then the preview label when isherald is
                // "Y", then the new-course label when isnew is "Y", else hidden; with an empty tag
                // and both flags "Y" the preview label wins.
                if (!StringUtils.isEmptyOrNull(info.tag)) {
                    itemView.findViewById<TextView>(R.id.live_tag).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.live_tag).text = info.tag
                } else
                    if ("Y" == info.isherald) {
                        itemView.findViewById<TextView>(R.id.live_tag).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.live_tag).text = "预告"
                    } else
                        if ("Y" == info.isnew) {
                            itemView.findViewById<TextView>(R.id.live_tag).visibility =
                                View.VISIBLE
                            itemView.findViewById<TextView>(R.id.live_tag).text = "新课"
                        } else {
                            itemView.findViewById<TextView>(R.id.live_tag).visibility = View.GONE
                        }
                //设置底部分隔条高度
                val layoutParams =
                    itemView.findViewById<TextView>(R.id.bottom_divide).layoutParams as RelativeLayout.LayoutParams
                // The divider is 15dp high and hidden under the last card only; with four items,
                // position 3 hides it and positions 0 to 2 show it.
                layoutParams.height = DensityUtil.dp2px(context, 15.0f)
                //设置距离最后一条不显示
                if (i == it.size - 1) {
                    itemView.findViewById<TextView>(R.id.bottom_divide).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.bottom_divide).visibility =
                        View.VISIBLE
                }
                itemView.findViewById<TextView>(R.id.item_title).text = info.title

                // Display mode shows no price: item_price holds the lecturer name in grey, sub
                // holds the study count in orange, and sub_right holds the lesson count; sub_right
                // is written only in this mode.
                if ("Y" == displayFlag) {
                    //不显示价格，展示讲师、人数和讲次数
                    itemView.findViewById<TextView>(R.id.item_oldprice).text = ""
                    itemView.findViewById<TextView>(R.id.item_price)
                        .setTextColor(Color.parseColor("#888888"))
                    itemView.findViewById<TextView>(R.id.item_price).text =
                        "讲师：${info.username}"
                    itemView.findViewById<TextView>(R.id.sub)
                        .setTextColor(Color.parseColor("#ff662f"))
                    itemView.findViewById<TextView>(R.id.sub)
                        .setText(StringUtils.formatStudyCount(info.renqi))
                    // A classnum of "0" leaves sub_right empty, while "8" gives "共8讲".
                    itemView.findViewById<TextView>(R.id.sub_right)
                        .setText(if (info.classnum?.toInt() != 0) "共" + info.classnum + "讲" else "")
                } else {
                    // Outside display mode, the courseabout page shows only the lesson count in
                    // grey and clears the old price.
                    if ("courseabout" == pageType) {
                        //只显示讲次数，不显示价格
                        val countStr = if (info.classnum?.toInt() != 0) "共" + info.classnum + "讲" else ""
                        itemView.findViewById<TextView>(R.id.item_price)
                            ?.setTextColor(Color.parseColor("#888888"))
                        itemView.findViewById<TextView>(R.id.item_price)?.text = countStr
                        itemView.findViewById<TextView>(R.id.item_oldprice)?.text = ""
                    } else {
                        //展示讲次数
                        val countStr = if (info.classnum?.toInt() != 0) "共" + info.classnum + "讲 / " else ""
                        //优先显示团购价，其次显示现价，否则显示免费
                        if ("Y".equals(info.ifbuy, ignoreCase = true)) {
                            //已购买显示已订阅
                            itemView.findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                            // The price rules run in this order: bought (ifbuy "Y", case ignored),
                            // then limited-time free (vipchoice "Y"), then a positive group price,
                            // then a nonzero current price, else free; countStr, such as "共12讲 /
                            // ", is prefixed in every case.
                            itemView.findViewById<TextView>(R.id.item_price)?.text = countStr + "已订阅"
                            itemView.findViewById<TextView>(R.id.item_price)
                                ?.setTextColor(Color.parseColor("#F93B00"))
                        } else if ("Y".equals(info.vipchoice, ignoreCase = true)) {
                            //限时免费
                            itemView.findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                            // Reached only when the course is not bought, so a bought course that
                            // is also free for a limited time still shows the subscribed text.
                            itemView.findViewById<TextView>(R.id.item_price).text = countStr + "限时免费"
                            itemView.findViewById<TextView>(R.id.item_price)
                                .setTextColor(Color.parseColor("#F1A33A"))
                        } else {
                            // The group price is used only when it parses to more than zero, so
                            // "0" or an empty value falls through to the current-price branch.
                            if (!StringUtils.isEmptyOrNull(info.groupprice) && info.groupprice?.toFloat()!! > 0f) {
                                //团购价格显示
                                itemView.findViewById<TextView>(R.id.item_price)?.visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.item_price)
                                    ?.setTextColor(Color.parseColor("#F93B00"))
                                //显示原价
                                val afterPrice =
                                    if (!StringUtils.isEmptyOrNull(info.price) && info.price?.toFloat()!! > 0f) info.price else if (!StringUtils.isEmptyOrNull(
                                            info.nowprice
                                        ) && info.nowprice?.toFloat()!! > 0f
                                    ) info.nowprice else "0"
                                // afterPrice prefers price, then nowprice, then "0"; with price ""
                                // and nowprice "29" it becomes "29", and a "0" result hides the
                                // old price.
                                if (!StringUtils.isEmptyOrNull(afterPrice) && afterPrice?.toFloat()!! > 0f
                                ) {
                                    itemView.findViewById<TextView>(R.id.item_oldprice).visibility =
                                        View.VISIBLE
                                    itemView.findViewById<TextView>(R.id.item_oldprice).text =
                                        StringUtils.formatPriceText(afterPrice)
                                    itemView.findViewById<TextView>(R.id.item_oldprice).paint.isAntiAlias =
                                        true//抗锯齿
                                    // Assigning flags replaces every paint flag with just
                                    // anti-alias and strike-through.
                                    itemView.findViewById<TextView>(R.id.item_oldprice).paint.flags =
                                        Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG //中划线
                                }else{
                                    itemView.findViewById<TextView>(R.id.item_oldprice).visibility =
                                        View.GONE
                                }
                                // With classnum "12" and groupprice "9.9", item_price reads "共12讲
                                // / 团购价：¥" followed by whatever formatPriceText returns for "9.9".
                                val priceText = "团购价：¥" + StringUtils.formatPriceText(info.groupprice)
                                itemView.findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.item_price)?.text = countStr + priceText
                            } else {
                                // Reached when there is no positive group price; a non-empty,
                                // nonzero nowprice gives a "¥" price, otherwise the free label is
                                // shown.
                                if (!StringUtils.isEmptyOrNull(info.nowprice) && info.nowprice?.toFloat() != 0f) {
                                    itemView.findViewById<TextView>(R.id.item_price)?.visibility = View.VISIBLE
                                    if (!StringUtils.isEmptyOrNull(info.price) && info.price?.toFloat()!! > 0f
                                    ) {
                                        itemView.findViewById<TextView>(R.id.item_oldprice).visibility =
                                            View.VISIBLE
                                        itemView.findViewById<TextView>(R.id.item_oldprice).text =
                                            StringUtils.formatPriceText(info.price)
                                        itemView.findViewById<TextView>(R.id.item_oldprice).paint.isAntiAlias =
                                            true//抗锯齿
                                        itemView.findViewById<TextView>(R.id.item_oldprice).paint.flags =
                                            Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG //中划线
                                    }else{
                                        itemView.findViewById<TextView>(R.id.item_oldprice).visibility =
                                            View.GONE
                                    }
                                    // With nowprice "29" and classnum "0", countStr is empty, so
                                    // item_price is just "¥" plus the formatted "29".
                                    val priceText = "¥" + StringUtils.formatPriceText(info.nowprice)
                                    itemView.findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                                    itemView.findViewById<TextView>(R.id.item_price)?.text = countStr + priceText
                                    itemView.findViewById<TextView>(R.id.item_price)
                                        ?.setTextColor(Color.parseColor("#F93B00"))

                                } else {
                                    //免费
                                    itemView.findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                                    // With classnum "5" the text becomes "共5讲 / " followed by the
                                    // free label, in the same amber colour as the limited-time
                                    // free case.
                                    itemView.findViewById<TextView>(R.id.item_price)?.text = countStr + "免费"
                                    itemView.findViewById<TextView>(R.id.item_price)
                                        ?.setTextColor(Color.parseColor("#F1A33A"))
                                }
                            }
                        }
                    }
                    // With an empty username and isherald "Y", sub shows heraldtime plus "上线";
                    // with username U and neither flag set, it shows U, " | " and the formatted
                    // study count.
                    val subData:String? = if (StringUtils.isEmptyOrNull(info.username)) {
                        if ("Y" == info.isherald) {
                            info.heraldtime + "上线"
                        } else if ("Y" == secondaryFlag) {
                            ""
                        } else {
                            //展示人数
                            StringUtils.formatStudyCount(info.renqi)
                        }
                    } else {
                        if ("Y" == info.isherald) {
                            info.username + " | " + info.heraldtime + "上线"
                        } else if ("Y" == secondaryFlag) {
                            info.username
                        } else {
                            //展示人数
                            info.username + " | " + StringUtils.formatStudyCount(info.renqi)
                        }
                    }
                    itemView.findViewById<TextView>(R.id.sub).setText(subData)
                }
                // The courseabout page shows the subtitle under the title; every other page shows
                // the introduce text.
                if ("courseabout" == pageType) {
                    //显示副标题
                    itemView.findViewById<TextView>(R.id.item_desc).text = info.subtitle
                } else {
                    itemView.findViewById<TextView>(R.id.item_desc).text = info.introduce
                }

                // Each bind sets a new listener, replacing the old one, so the click always uses
                // the info of the item now in this holder.
                setOnClickListener {
                    //上报订阅课程点击事件
                    if ("courseabout" == pageType) {
                        // Only the courseabout page reports the click, and it does so before any
                        // navigation, sending the course id.
                        ServerApi.reportEvent(
                                context,
                                "7-3-2-6",
                                info.id,
                                ""
                        )
                    }
                    //判断登录信息是否为空
                    val uid = AppCacheStore.getUserId()
                    // Only types "1", "2" and "3" navigate; for any other type a click does
                    // nothing beyond the report above.
                    when (info.type) {
                        "1" -> {
                            if (StringUtils.isEmptyOrNull(uid)) {
                                //去登录,且设置跳转类型
                                val loginData = LoginData()
                                // Each type fills its own LoginData fields, toNext and one id
                                // field, and TransitionActivity receives the object under the key
                                // "loginData".
                                loginData.toNext = "introdetail"
                                loginData.liveuid = info.id
                                context?.startActivity<TransitionActivity>(
                                    "loginData" to loginData
                                )
                            } else {
                                context?.startActivity<LiveDetailActivity>(
                                    IntentKeys.LIVE_ID to info.id
                                )
                            }
                        }
                        "2" -> {
                            if (StringUtils.isEmptyOrNull(uid)) {
                                //去登录,且设置跳转类型
                                val loginData = LoginData()
                                loginData.toNext = "seriesintrodetail"
                                loginData.seriesid = info.id
                                context?.startActivity<TransitionActivity>(
                                    "loginData" to loginData
                                )
                            } else {
                                context?.startActivity<SeriesDetailActivity>(
                                    IntentKeys.SERIES_ID to info.id
                                )
                            }
                        }
                        "3" -> {
                            if (StringUtils.isEmptyOrNull(uid)) {
                                //去登录,且设置跳转类型
                                val loginData = LoginData()
                                loginData.toNext = "courseroomdetail"
                                loginData.courseroomid = info.id
                                context?.startActivity<TransitionActivity>(
                                    "loginData" to loginData
                                )
                            } else {
                                context?.startActivity<CourseRoomDetailActivity>(
                                        IntentKeys.COURSE_ROOM_ID to info.id
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Returns 0 while no list has been set, so no bind happens until updateData supplies one.
        return liveList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only so layout params can be resolved.
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_hotclass, parent, false)
        return MyHolder(view)
    }

    /**
     * The list and both flags are replaced together, and a null flag behaves like any value other
     * than "Y".
     */
    fun updateData(liveList: List<LiveBean>?, displayFlag:String?,secondaryFlag:String?) {
        this.liveList = liveList
        this.displayFlag = displayFlag
        this.secondaryFlag = secondaryFlag
        // Rebinds every visible card, so flag changes affect items already on screen as well.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // The whole list and the position are passed on, and bindData indexes into the list
        // itself.
        holder.bindData(context, liveList, position)
    }
}
