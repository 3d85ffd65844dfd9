/*
 * Binds LiveBean entries into item_coursenew rows of a RecyclerView, filling cover, badges, title,
 * a price or subscription line and a subtitle line, and sets a click that opens a detail screen
 * chosen by the entry's type. Data arrives through setData, which swaps in the caller's list and
 * records the vipFlag used by every later bind, or through addItems, which appends to the list
 * already held. Both trigger a full rebind through notifyDataSetChanged. onBindViewHolder passes
 * the whole list and the position to Holder.bindItem, which does all per-row work. The row layout
 * is chosen by the adapter-wide vipFlag together with each entry's ifTopVip.
 */
package com.dalronia.carrytreasure.adapter.version8

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.StringUtils

class CourseNewAdapter(context: Context) : RecyclerView.Adapter<CourseNewAdapter.Holder>() {
    /**
     * Null until setData runs; while null, getItemCount reports 0 and addItems only triggers a
     * refresh.
     */
    var liveList: MutableList<LiveBean>? = null
    var context: Context = context
    /**
     * Written only by setData; when it is "Y", every row takes the VIP layout whatever the entry's
     * own flags are.
     */
    private var vipFlag: String? = ""
    private var sortType: String? = ""

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Reads list[position] and looks each view up by id on every bind. Rows are recycled,
         * which is why the branches below set visibility to GONE explicitly rather than leave a
         * view untouched.
         */
        fun bindItem(context: Context, list: MutableList<LiveBean>?, position: Int) {
            val bean: LiveBean? = list?.get(position)
            //时间信息
            itemView.findViewById<TextView?>(R.id.rank_num_text)?.apply {
                // Kotlin string concatenation turns a null createtime into the text null after the
                // label.
                text = "上新时间：" + bean?.createtime
            }
            // The three dp values are converted to pixels for the current screen density before
            // the picurl image is loaded into item_headpic.
            ImageLoader.loadRoundImage(
                bean?.picurl,
                R.drawable.bg_item_livehomeweek,
                DensityUtil.dip2px(context, 5f),
                DensityUtil.dip2px(context, 76f),
                DensityUtil.dip2px(context, 102f),
                itemView.findViewById<ImageView>(R.id.item_headpic))
            // A null bean or a null isofficial fails this comparison, so the badge is hidden. The
            // test is case-sensitive, unlike the ifbuy and vipchoice checks below.
            if("Y" == bean?.isofficial) {
                //显示官方标志
                itemView.findViewById<ImageView>(R.id.official_tag).visibility = ImageView.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.official_tag).visibility = ImageView.GONE
            }
            if(!StringUtils.isEmptyOrNull(bean?.tag)) {
                itemView.findViewById<BorderTextView>(R.id.live_tag).visibility = BorderTextView.VISIBLE
                itemView.findViewById<BorderTextView>(R.id.live_tag).text = bean?.tag
            } else {
                itemView.findViewById<BorderTextView>(R.id.live_tag).visibility = BorderTextView.GONE
            }
            itemView.findViewById<TextView>(R.id.item_title).text = bean?.title

            var classNumText = ""
            //判断是否是vip可看
            if (vipFlag != "Y" && bean?.ifTopVip != "Y") {
                itemView.findViewById<TextView>(R.id.sub_right).text = ""
                //课节信息
                if (bean?.classnum != 0) {
                    classNumText = "共" + bean?.classnum.toString() + "讲 / "
                }
                val tempPriceText = bean?.nowprice
                // Precedence of the price line: bought (ifbuy) first, then vipchoice, then a
                // positive group price, then a non-zero nowprice, and otherwise the free label.
                if ("Y".equals(bean?.ifbuy, true)) {
                    itemView.findViewById<TextView>(R.id.item_oldprice).visibility = TextView.GONE
                    itemView.findViewById<TextView>(R.id.item_price)?.text = classNumText + "已订阅"
                    itemView.findViewById<TextView>(R.id.item_price)?.setTextColor(Color.parseColor("#F93B00"))
                } else if ("Y".equals(bean?.vipchoice, true)) {
                    itemView.findViewById<TextView>(R.id.item_oldprice).visibility = TextView.GONE
                    itemView.findViewById<TextView>(R.id.item_price).text = classNumText + "限时免费"
                    itemView.findViewById<TextView>(R.id.item_price).setTextColor(Color.parseColor("#F1A33A"))
                } else {
                    // The group price must be non-empty and parse above zero; toFloat throws
                    // NumberFormatException on text that is not a number.
                    if(!StringUtils.isEmptyOrNull(bean?.groupprice) && bean?.groupprice?.toFloat()!! > 0f) {
                        itemView.findViewById<TextView>(R.id.item_price)?.visibility = TextView.VISIBLE
                        itemView.findViewById<TextView>(R.id.item_price)?.setTextColor(Color.parseColor("#F93B00"))
                        // Picks the first positive value among price and nowprice, falling back to
                        // "0", which the check below treats as no old price.
                        var bindText = if (!StringUtils.isEmptyOrNull(bean.price) && bean.price?.toFloat()!! > 0f) {
                            bean.price
                        } else if (!StringUtils.isEmptyOrNull(bean.nowprice) && bean.nowprice?.toFloat()!! > 0f) {
                            bean.nowprice
                        }  else {
                            "0"
                        }
                        if(!StringUtils.isEmptyOrNull(bindText) && bindText?.toFloat()!! > 0f) {
                            itemView.findViewById<TextView>(R.id.item_oldprice).visibility = TextView.VISIBLE
                            itemView.findViewById<TextView>(R.id.item_oldprice).text = StringUtils.formatPriceText(bindText)
                            itemView.findViewById<TextView>(R.id.item_oldprice).paint.isAntiAlias = true
                            // Assigning paint.flags replaces every flag on the paint, so
                            // anti-aliasing is ORed back in together with strike-through.
                            itemView.findViewById<TextView>(R.id.item_oldprice).paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                        } else {
                            itemView.findViewById<TextView>(R.id.item_oldprice).visibility = TextView.GONE
                        }
                        // At the end of this branch the old-price view is hidden whatever was set
                        // above, so only the group-price line shows.
                        itemView.findViewById<TextView>(R.id.item_oldprice).visibility = TextView.GONE
                        // The final text is classNumText, then the group-price label, then
                        // formatPriceText(groupprice), for example "共12讲 / " followed by that
                        // label and price.
                        val groupPriceText = "团购价：¥" + StringUtils.formatPriceText(bean.groupprice)
                        itemView.findViewById<TextView>(R.id.item_price)?.text = classNumText + groupPriceText
                    }
                    else {
                        // tempPriceText holds nowprice; a nowprice that is empty or parses to 0
                        // falls through to the free label.
                        if (!StringUtils.isEmptyOrNull(tempPriceText) && tempPriceText?.toFloat() != 0f)
                        {
                            itemView.findViewById<TextView>(R.id.item_price)?.visibility = TextView.VISIBLE
                            //有原价的，显示原价
                            if (!StringUtils.isEmptyOrNull(bean?.price) && bean?.price?.toFloat()!! >  0f) {
                                itemView.findViewById<TextView>(R.id.item_oldprice).visibility = TextView.VISIBLE
                                itemView.findViewById<TextView>(R.id.item_oldprice).text = StringUtils.formatPriceText(bean.price)
                                itemView.findViewById<TextView>(R.id.item_oldprice).paint.isAntiAlias = true
                                itemView.findViewById<TextView>(R.id.item_oldprice).paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                            } else {
                                itemView.findViewById<TextView>(R.id.item_oldprice).visibility = TextView.GONE
                            }
                            val nowPriceText = "¥"+ StringUtils.formatPriceText(bean?.nowprice)
                            // As in the group-price branch, the old-price view ends up hidden,
                            // leaving classNumText plus "¥" and the formatted nowprice.
                            itemView.findViewById<TextView>(R.id.item_oldprice).visibility = TextView.GONE
                            itemView.findViewById<TextView>(R.id.item_price)?.text = classNumText + nowPriceText
                            itemView.findViewById<TextView>(R.id.item_price)?.setTextColor(Color.parseColor("#F93B00"))
                        } else {
                            itemView.findViewById<TextView>(R.id.item_oldprice).visibility = TextView.GONE
                            itemView.findViewById<TextView>(R.id.item_price)?.text = classNumText + "免费"
                            itemView.findViewById<TextView>(R.id.item_price)?.setTextColor(Color.parseColor("#F1A33A"))
                        }
                    }
                }

                // Without a username, herald entries show heraldtime followed by the go-live
                // suffix and other entries show the formatted renqi count; with a username, the
                // same text is preceded by the username and " | ". Inside the branches where "Y"
                // == bean?.isherald holds, bean is known non-null, which is why bean. is used
                // without ?.
                val zhujiangText = if (StringUtils.isEmptyOrNull(bean?.username)) {
                    if ("Y" == bean?.isherald) {
                        bean.heraldtime + "上线"
                    } else {
                        StringUtils.formatStudyCount(bean?.renqi)
                    }
                } else {
                    if ("Y" == bean?.isherald) {
                        bean.username.toString() + " | " + bean.heraldtime + "上线"
                    } else {
                        bean?.username + " | " + StringUtils.formatStudyCount(bean?.renqi)
                    }
                }
                itemView.findViewById<TextView>(R.id.sub).text = zhujiangText
            } else {
                // The VIP layout puts the username in item_price in grey, the study count in sub,
                // and the lesson count in sub_right.
                itemView.findViewById<TextView>(R.id.item_price).setTextColor(Color.parseColor("#888888"))
                itemView.findViewById<TextView>(R.id.item_price).text = bean?.username
                itemView.findViewById<TextView>(R.id.item_oldprice).text = ""
                itemView.findViewById<TextView>(R.id.sub).setTextColor(Color.parseColor("#ff662f"))
                itemView.findViewById<TextView>(R.id.sub).text = StringUtils.formatStudyCount(bean?.renqi)
                // classNumText is still empty in this branch, so classnum 0 leaves sub_right
                // blank, while 12 gives "共12讲".
                itemView.findViewById<TextView>(R.id.sub_right).text = if (bean?.classnum != 0) {
                    "共" + bean?.classnum.toString() + "讲"
                } else {
                    classNumText
                }
            }
            itemView.findViewById<TextView>(R.id.item_desc).text = bean?.subtitle
            //按类型跳转，未登录时先进入登录过渡页
            itemView.setOnClickListener {
                if (ClickUtils.isFastClick()) return@setOnClickListener
                val userid = AppCacheStore.getUserId()
                when (bean?.type) {
                    "1" -> {
                        if (StringUtils.isEmptyOrNull(userid)) {
                            val loginData = LoginData()
                            loginData.toNext = "introdetail"
                            loginData.liveuid = bean.id
                            context.startActivity<TransitionActivity>("loginData" to loginData)
                        } else {
                            context.startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to bean.id)
                        }
                    }
                    "2" -> {
                        if (StringUtils.isEmptyOrNull(userid)) {
                            val loginData = LoginData()
                            loginData.toNext = "seriesintrodetail"
                            loginData.seriesid = bean.id
                            context.startActivity<TransitionActivity>("loginData" to loginData)
                        } else {
                            context.startActivity<SeriesDetailActivity>(IntentKeys.SERIES_ID to bean.id)
                        }
                    }
                    "3" -> {
                        if (StringUtils.isEmptyOrNull(userid)) {
                            val loginData = LoginData()
                            loginData.toNext = "courseroomdetail"
                            loginData.courseroomid = bean.id
                            context.startActivity<TransitionActivity>("loginData" to loginData)
                        } else {
                            context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ROOM_ID to bean.id)
                        }
                    }
                }
            }
        }

    }

    /**
     * Appends to the held list in place; if setData has not run yet, the items are dropped and
     * only the refresh happens.
     */
    fun addItems(dataListCourseNew: List<LiveBean>) {
        liveList?.let {
            it.addAll(dataListCourseNew)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return liveList?.size ?: 0
    }

    /**
     * The whole list is passed so bindItem can index it with the position.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindItem(context, liveList, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_coursenew, parent, false)
        return Holder(view)
    }

    /**
     * Clears the previously held list object, then keeps the caller's list itself rather than a
     * copy, so later addItems calls modify the caller's list. vipFlagStr applies to every row
     * bound from now on.
     */
    fun setData(list: MutableList<LiveBean>, sortStr: String?, vipFlagStr: String?) {
        liveList?.clear()
        liveList = list
        sortType = sortStr
        vipFlag = vipFlagStr
        notifyDataSetChanged()
    }
}
