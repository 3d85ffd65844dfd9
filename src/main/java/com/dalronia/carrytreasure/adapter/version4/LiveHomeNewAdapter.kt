/*
 * Renders a list of ZhiBoInfo course entries as RecyclerView cards, each with a cover, a tag, a
 * title, a host/popularity line and a price line, and opens a detail screen when a card is tapped.
 * Rows are loaded by setData, which replaces the list and all keys, or by appendItems, which adds
 * to the list already held. The shared buyFilter, and the ifbuy flags changed by applyBuyFilter
 * and markPurchased, decide how every row's price is drawn. The holder reads firstKey for price
 * text and passes secondKey to handleItemClick for event logging and for the source value.
 */
package com.dalronia.carrytreasure.adapter.version4

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version7.SeriesClassActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TagIconSpan

class LiveHomeNewAdapter (var context: Context) : RecyclerView.Adapter<LiveHomeNewAdapter.MyHolder>() {

    /**
     * Stays null until setData runs. Until then clear and appendItems leave the list untouched,
     * because they use safe calls, and getItemCount reports 0.
     */
    var items: MutableList<ZhiBoInfo>? = null

    /**
     * Bind compares this only with "isfree". In that case a row with no positive group price or
     * now price shows an empty price instead of "免费".
     */
    var firstKey: String? = ""

    /**
     * Only setData sets this; appendItems leaves it as it was. It reaches handleItemClick as key.
     */
    var secondKey: String? = ""
    /**
     * When this is "Y", every row switches to the grey "价值" price style, whatever its own ifbuy
     * is.
     */
    private var buyFilter: String? = ""

    /**
     * setData stores the caller's list by reference, so clearing here also empties the list the
     * caller passed in.
     */
    fun clear() {
        items?.clear()
        notifyDataSetChanged()
    }

    /**
     * Adds to the list object already held, so later setData callers and this adapter share one
     * list. firstKey and buyFilter are overwritten each time.
     */
    fun appendItems(list: MutableList<ZhiBoInfo>, uiKey: String?, buy: String?) {
        items?.addAll(list)
        firstKey = uiKey
        buyFilter = buy
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Replaces the list reference and all three keys, then redraws every row.
     */
    fun setData(list: MutableList<ZhiBoInfo>, uiKey: String?, key: String?, buy: String?){
        items = list
        firstKey = uiKey
        secondKey = key
        buyFilter = buy
        notifyDataSetChanged()
    }

    /**
     * Does nothing when the value has not changed. Switching to "Y" sets ifbuy to "Y" on every
     * item. Switching away leaves those flags set, so later binds show "已订阅" for those rows.
     */
    fun applyBuyFilter(buy: String?) {
        if (buyFilter != buy) {
            buyFilter = buy
            if (buy == "Y" && !items.isNullOrEmpty()) {
                for (index in items!!.indices) {
                    items!![index]?.ifbuy = "Y"
                }
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Marks only the first item whose courseid equals courseId; a null courseId matches an item
     * whose courseid is null. All rows are redrawn even when nothing matched.
     */
    fun markPurchased(courseId: String?) {
        for (index in items?.indices!!) {
            if (courseId == items?.get(index)?.courseid) {
                val item = items?.get(index) ?: break
                item.ifbuy = "Y"
                break
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_livehomenew, parent, false))
    }

    /**
     * The holder gets the whole list and the position, not the item, and reads the item itself.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(context, items, position, firstKey, secondKey)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(context: Context, list: MutableList<ZhiBoInfo>?, i: Int, firstKey: String?, key: String?) {
            val info = list?.get(i)!!
            // Inside SeriesClassActivity the cover is 76x102 dp, elsewhere 65x87 dp. The same
            // sizes go to the loader, so the image is requested at the size it is shown.
            val params = itemView.findViewById<ImageView>(R.id.item_zhibo_pic).layoutParams as ConstraintLayout.LayoutParams
            if (context is SeriesClassActivity) {
                params.width = DensityUtil.dp2px(context,76F)
                params.height = DensityUtil.dp2px(context,102F)
                info.apply {
                    ImageLoader.loadRoundImage(listimg, R.drawable.bg_item_livehomeweek,
                            DensityUtil.dp2px(context,5f), DensityUtil.dp2px(context,76f),DensityUtil.dp2px(context,102f),itemView.findViewById(R.id.item_zhibo_pic))
                }
                // Only this branch sets the title colour. All holders of one adapter share one
                // context, so rows never mix the two colours.
                itemView.findViewById<TextView>(R.id.item_zhibo_title)
                        .setTextColor(Color.parseColor("#2a2a2a"))
            }else {
                params.width = DensityUtil.dp2px(context,65F)
                params.height = DensityUtil.dp2px(context,87F)
                info.apply {
                    ImageLoader.loadRoundImage(listimg, R.drawable.bg_item_livehomeweek,
                            DensityUtil.dp2px(context,5f), DensityUtil.dp2px(context,65f),DensityUtil.dp2px(context,87f),
                            itemView.findViewById(R.id.item_zhibo_pic))
                }
            }
            // The limited-free flag wins over the item's own tag: orange with "限时免费". Otherwise
            // the tag is red and is hidden when the tag text is empty.
            if ("Y" == info.iflearnlimit) {
                itemView.findViewById<BorderTextView>(R.id.live_tag).setContentColorResource("#ff8c04")
                itemView.findViewById<BorderTextView>(R.id.live_tag).visibility = View.VISIBLE
                itemView.findViewById<BorderTextView>(R.id.live_tag).text = "限时免费"
            } else {
                itemView.findViewById<BorderTextView>(R.id.live_tag).setContentColorResource("#ff5050")
                if (StringUtils.isEmptyOrNull(info.tag)) {
                    itemView.findViewById<BorderTextView>(R.id.live_tag).visibility = View.GONE
                }else {
                    itemView.findViewById<BorderTextView>(R.id.live_tag).visibility = View.VISIBLE
                    itemView.findViewById<BorderTextView>(R.id.live_tag).text = info.tag
                }
            }
            if(info.isnew == "Y"){
                // The span covers all four placeholder characters, so TagIconSpan draws in place
                // of "icon". The space and the title are appended after it.
                val span1 = TagIconSpan(context, R.mipmap.iv_series_course_new)
                val spannableString = SpannableString("icon")
                spannableString.setSpan(span1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                itemView.findViewById<TextView>(R.id.item_zhibo_title).text = spannableString
                itemView.findViewById<TextView>(R.id.item_zhibo_title).append(" " + info.title)
            }else{
                itemView.findViewById<TextView>(R.id.item_zhibo_title).text = info.title
            }
            // Worked cases: nickname "abc" with renqi "0" gives "abc"; empty nickname with renqi
            // "1200" gives getFormatRenQi("1200"); both present give "abc | " followed by the
            // formatted value; both empty give "".
            val desc = when {
                StringUtils.isEmptyOrNull(info.nickname) -> if (StringUtils.isEmptyOrNull(info.renqi) || "0" == info.renqi) {
                    ""
                } else {
                    StringUtils.getFormatRenQi(info.renqi)
                }
                StringUtils.isEmptyOrNull(info.renqi) || "0" == info.renqi -> info.nickname
                else -> info.nickname + " | " + StringUtils.getFormatRenQi(info.renqi)
            }
            itemView.findViewById<TextView>(R.id.desc_text).text = desc
            // Visibility is set both ways on every bind so that a recycled row never keeps an
            // earlier item's official badge.
            if ("Y" == info.isofficial) {
                itemView.findViewById<ImageView>(R.id.official_tag)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.official_tag)?.visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.befor_price).visibility = View.VISIBLE
            // 整体已购时只显示课程价值
            if(buyFilter == "Y"){
                // In this mode the struck price is cleared. The value shown is the first positive
                // figure among groupprice, price and nowprice. For example, groupprice "0" with
                // price "99" gives "价值：¥" plus the formatted 99.
                itemView.findViewById<TextView>(R.id.befor_price).text = ""
                itemView.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#b4b4b4"))
                // The top-member label overrides any value. It also overrides the #b4b4b4 grey set
                // just above with #999999.
                if ("Y" == info.onlyForTopVip) {
                    itemView.findViewById<TextView>(R.id.new_price).text = "畅学会员专享"
                    itemView.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#999999"))
                }else{
                    if (!StringUtils.isEmptyOrNull(info.groupprice) && info.groupprice!!.toFloat() > 0f) {
                        itemView.findViewById<TextView>(R.id.new_price).text = "价值：¥" + StringUtils.formatDecimalFromString(info.groupprice)
                    } else {
                        if (!StringUtils.isEmptyOrNull(info.price) && info.price!!.toFloat() > 0f) {
                            itemView.findViewById<TextView>(R.id.new_price).text = "价值：¥" + StringUtils.formatDecimalFromString(info.price)
                        } else
                            if (!StringUtils.isEmptyOrNull(info.nowprice) && info.nowprice!!.toFloat() > 0) {
                                itemView.findViewById<TextView>(R.id.new_price).text = "价值：¥" + StringUtils.formatDecimalFromString(info.nowprice)
                            } else {
                                itemView.findViewById<TextView>(R.id.new_price).text = "免费"
                            }
                    }
                }
            }else{
                // The checks run in order: top-member only, then already bought (ifbuy,
                // case-insensitive), then vipchoice, then the real prices. The first one that
                // matches decides the text.
                itemView.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F93B00"))
                // 仅限顶级会员学习的课程
                if ("Y" == info.onlyForTopVip) {
                    itemView.findViewById<TextView>(R.id.befor_price).text = ""
                    itemView.findViewById<TextView>(R.id.new_price).text = "畅学会员专享"
                } else if ("Y".equals(info.ifbuy, true)) {
                    itemView.findViewById<TextView>(R.id.befor_price).text = ""
                    itemView.findViewById<TextView>(R.id.new_price).text = "已订阅"
                } else if ("Y".equals(info.vipchoice, true)) {
                    // This branch hides befor_price; every bind shows it again before the price
                    // branches run.
                    itemView.findViewById<TextView>(R.id.befor_price).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.new_price).text = "限时免费"
                    itemView.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F1A33A"))
                } else {
                    // Assigning paint.flags replaces all of the paint's flags with strike-through
                    // plus anti-aliasing. When there is no positive price the text is cleared, so
                    // a strike left over from an earlier bind has nothing to draw on.
                    if (!StringUtils.isEmptyOrNull(info.price) && info.price!!.toFloat() > 0) {
                        itemView.findViewById<TextView>(R.id.befor_price).text = "¥" + StringUtils.formatDecimalFromString(info.price)
                        itemView.findViewById<TextView>(R.id.befor_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    } else {
                        itemView.findViewById<TextView>(R.id.befor_price).text = ""
                    }
                    // The group price wins over nowprice. For example, price "99" with groupprice
                    // "39.9" shows a struck "¥99" and "团购价：¥" plus the formatted 39.9.
                    if (!StringUtils.isEmptyOrNull(info.groupprice) && info.groupprice!!.toFloat() > 0) {
                        itemView.findViewById<TextView>(R.id.new_price).text = "团购价：¥" + StringUtils.formatDecimalFromString(info.groupprice)
                    } else {
                        if (!StringUtils.isEmptyOrNull(info.nowprice) && info.nowprice!!.toFloat() > 0) {
                            itemView.findViewById<TextView>(R.id.new_price).text = "¥" + StringUtils.formatDecimalFromString(info.nowprice)
                        } else if (!StringUtils.isEmptyOrNull(firstKey) && "isfree" == firstKey) {
                            itemView.findViewById<TextView>(R.id.new_price).text = ""
                        } else {
                            // Only the fallback free label is recoloured orange; the other texts
                            // in this branch keep #F93B00.
                            itemView.findViewById<TextView>(R.id.new_price).text = "免费"
                            itemView.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F1A33A"))
                        }
                    }
                }
            }

            // The listener is set again on every bind, so a recycled holder opens the item it
            // shows now, not the one it was first bound to.
            itemView.setOnClickListener {
                handleItemClick(key,context,info,it)
            }
        }
    }

    companion object {
        /**
         * Opens the screen for info.type "1", "2" or "3"; any other type does nothing after the
         * logging steps. Taps that isFastClick rejects are dropped before anything is logged. The
         * key "one001" also logs event "8-5-7" with the course id, and any non-empty key inside
         * HomePageActivity records the "HomeBarCourseListItem" path.
         */
        private fun handleItemClick(key: String?, context: Context, info: ZhiBoInfo, view: View) {
            if (ClickUtils.isFastClick()) return
            if (!StringUtils.isEmptyOrNull(key) && "one001" == key) {
                ServerApi.logEvent(context, "8-5-7", info.courseid, "")
            }
            if (!StringUtils.isEmptyOrNull(key)) {
                if (context is HomePageActivity) {
                    AppApplication.getApp().setUserPathKey("HomeBarCourseListItem",true)
                }
            }
            val uid = AppCacheStore.getUserId()
            // For example, key "abc" gives "STUDY_abc", and an empty key gives "". Only type "3"
            // passes this value on.
            val sourceKey = if (StringUtils.isEmptyOrNull(key)) "" else "STUDY_$key"
            when (info.type) {
                "1" -> {
                    // A user with no stored id goes to TransitionActivity instead. The LoginData
                    // it receives carries the name of the target screen and the course id, so that
                    // screen can be opened after login.
                    if (StringUtils.isEmptyOrNull(uid)) {
                        val data = LoginData().apply {
                            toNext = "introdetail"
                            liveuid = info.courseid
                        }
                        context.startActivity<TransitionActivity>("loginData" to data)
                    } else {
                        context.startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to info.courseid)
                    }
                }
                "2" -> {
                    if (StringUtils.isEmptyOrNull(uid)) {
                        val data = LoginData().apply {
                            toNext = "seriesintrodetail"
                            seriesid = info.courseid
                        }
                        context.startActivity<TransitionActivity>("loginData" to data)
                    } else {
                        context.startActivity<SeriesDetailActivity>(IntentKeys.SERIES_ID to info.courseid)
                    }
                }
                "3" -> {
                    // Unlike types "1" and "2", this path also puts sourceKey into LoginData, so
                    // the source value survives the login detour.
                    if (StringUtils.isEmptyOrNull(uid)) {
                        val data = LoginData().apply {
                            toNext = "courseroomdetail"
                            courseroomid = info.courseid
                            source = sourceKey
                        }
                        context.startActivity<TransitionActivity>("loginData" to data)
                    } else {
                        // When the user is logged in, the source goes directly as the "source"
                        // extra, next to the course-room id.
                        context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ROOM_ID to info.courseid, "source" to sourceKey)
                    }
                }
            }
        }
    }
}
