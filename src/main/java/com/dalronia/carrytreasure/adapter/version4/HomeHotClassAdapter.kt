/*
 * Binds a list of LiveBean entries into the rows of a RecyclerView. For each row it picks the rank
 * badge, tag, price text and subtitle from the adapter's `type` string and the bean's fields. A
 * row tap opens a live, series or course-room detail screen, or opens TransitionActivity with a
 * LoginData when no user id is cached. The host sets data through updateList,
 * updateListWithClassification, appendList or clearList, each ending in notifyDataSetChanged, and
 * onBindViewHolder then hands the whole list, the position, the type and the adapter to
 * MyViewHolder.bindItem. SortCode, vipFlag and classification are adapter-wide state that every
 * bind reads, so they must be set before the rebind they should affect.
 */
package com.dalronia.carrytreasure.adapter.version4

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version4.HomeHotListActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.MorningActivity
import com.dalronia.carrytreasure.app.AppApplication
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
import unnamed.ServerApi
import unnamed.StringUtils

/**
 * `type` is fixed for the adapter's lifetime and selects the row variant in bindItem: "0" ranks
 * rows with images or NO.n, "3"/"7" hide the rank, "4"/"6" show createtime in the rank slot, and
 * "6"/"7" add sort tabs on the first row.
 */
class HomeHotClassAdapter (var context: Context, var type: String)
    : RecyclerView.Adapter<HomeHotClassAdapter.MyViewHolder>() {
    /**
     * Stays null until the first update call; while it is null getItemCount returns 0, and
     * appendList and clearList change no data but still trigger a full rebind.
     */
    var liveList: MutableList<LiveBean>?=null
    /**
     * Only compared with "01", for types "4" and "6", to decide whether the last row shows
     * bottom_divide.
     */
    private var SortCode: String? = ""
    // 分类状态：默认人气
    private var classification: String = "renqi"
    /**
     * When "Y", every row uses the VIP layout (author, study count, lesson count) instead of a
     * price; a row whose own ifTopVip is "Y" gets that layout regardless of this flag.
     */
    private var vipFlag: String? = ""

    /**
     * The previous list is emptied before being replaced, unless it is the same instance as the new
     * list. Any other holder of that list instance
     * sees it cleared. The new list is kept by reference, so appendList later adds into the
     * caller's list.
     */
    fun updateList(list: MutableList<LiveBean>,sortCode: String?,vipFlag:String?){
        if (liveList !== list) liveList?.clear()
        liveList=list
        this.SortCode = sortCode
        this.vipFlag = vipFlag
        notifyDataSetChanged()
    }
    
    /**
     * Also stores classification, which bindItem reads to colour the first-row sort tabs of types
     * "6" and "7". Here the held list is cleared before the swap with no identity check, so the
     * list passed in is expected to be a different instance from the one already held.
     */
    fun updateListWithClassification(list: MutableList<LiveBean>, sortCode: String?, classification: String, vipFlag: String?) {
        liveList?.clear()
        liveList = list
        this.SortCode = sortCode
        this.classification = classification
        this.vipFlag = vipFlag
        notifyDataSetChanged()
    }

    /**
     * Adds into whichever instance is currently held, which is the caller's list from the last
     * update call. The full notifyDataSetChanged rebinds every row, not just the appended range.
     */
    fun appendList(list: List<LiveBean>){
        liveList?.addAll(list)
        notifyDataSetChanged()
    }
    /**
     * Empties the held instance in place, so the caller that supplied it also sees it emptied.
     */
    fun clearList(){
        liveList?.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = liveList?.size?:0

    /**
     * getItemViewType is not overridden, so p1 is always the default view type and every row
     * inflates item_home_hotclass; the per-type differences are made in bindItem by showing and
     * hiding views.
     */
    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_home_hotclass, parent, false)
        )
    }

    /**
     * The adapter is passed in so the click handler can trigger a full rebind after it changes a
     * bean's isnew flag.
     */
    override fun onBindViewHolder(p0: MyViewHolder, p1: Int) {
        p0.bindItem(context, liveList, p1, type,this)
    }

    /**
     * Inner, so bindItem and its listeners read and write the adapter's SortCode, vipFlag and
     * classification directly. Because row views are recycled, each branch below sets both states
     * of the views it controls.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(context: Context, list: List<LiveBean>?, position: Int, type:String,adapter: HomeHotClassAdapter) {
            itemView.apply {
                // 从list中获取与position位置相应的值，并赋给相应的控件
                val info = list?.get(position)
                // Chooses the rank area by type; a type not listed here just hides rank_num_text.
                when(type){
                    "3","7"->{
                        findViewById<TextView>(R.id.rank_num_text).visibility = View.GONE
                        // 对于类型7的首项，显示分类切换按钮
                        if ("7" == type && position == 0) {
                            findViewById<LinearLayout>(R.id.ll_classification).visibility = View.VISIBLE
                            // 设置按钮状态
                            val currentClassification = classification
                            // Reads classification at bind time, so the tabs match whatever the
                            // last update call or tab tap stored.
                            findViewById<BorderTextView>(R.id.tv_renqi).let { tv ->
                                findViewById<BorderTextView>(R.id.tv_createtime).let { tvCreateTime ->
                                    updateSortTabs(currentClassification, tv, tvCreateTime)
                                }
                            }
                        } else {
                            findViewById<LinearLayout>(R.id.ll_classification).visibility = View.GONE
                        }
                    }
                    "4","6"->{
                        // For types "4" and "6" the rank slot holds the bean's createtime in plain
                        // face and brown, not a rank number.
                        findViewById<TextView>(R.id.rank_num_text).typeface = Typeface.DEFAULT
                        findViewById<TextView>(R.id.rank_num_text).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.rank_num_text).text = info?.createtime
                        findViewById<TextView>(R.id.rank_num_text).setTextColor(Color.parseColor("#BC8E5F"))
                        // 对于类型6的首项，显示分类切换按钮
                        if ("6" == type && position == 0) {
                            // 设置按钮状态
                            val currentClassification = classification
                            findViewById<BorderTextView>(R.id.tv_renqi).let { tv ->
                                findViewById<BorderTextView>(R.id.tv_createtime).let { tvCreateTime ->
                                    updateSortTabs(currentClassification, tv, tvCreateTime)
                                }
                            }
                            // The same visibility rule as type "7": the tab bar appears only on
                            // position 0, and every other row hides it.
                            findViewById<LinearLayout>(R.id.ll_classification).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_classification).visibility = View.GONE
                        }
                    }
                    "0"->{
                        // Positions 0–2 show medal images and hide the text; from position 3 on
                        // the image is hidden and the text is 1-based, for example position 4
                        // shows "NO.5".
                        when(position){
                            0->{
                                findViewById<ImageView>(R.id.rank_num_image).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.rank_num_text).visibility = View.GONE
                                findViewById<ImageView>(R.id.rank_num_image).setImageResource(R.mipmap.home_live_oldno1)
                            }
                            1->{
                                findViewById<ImageView>(R.id.rank_num_image).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.rank_num_text).visibility = View.GONE
                                findViewById<ImageView>(R.id.rank_num_image).setImageResource(R.mipmap.home_live_oldno2)
                            }
                            2->{
                                findViewById<ImageView>(R.id.rank_num_image).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.rank_num_text).visibility = View.GONE
                                findViewById<ImageView>(R.id.rank_num_image).setImageResource(R.mipmap.home_live_oldno3)
                            }
                            else->{
                                findViewById<ImageView>(R.id.rank_num_image).visibility = View.GONE
                                findViewById<TextView>(R.id.rank_num_text).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.rank_num_text).text = "NO.${position + 1}"
                            }
                        }
                    }
                    else -> {
                        findViewById<TextView>(R.id.rank_num_text).visibility = View.GONE
                    }
                }
                // The three sizes are given in dp and converted to pixels for the device density
                // before picurl is loaded into item_headpic.
                ImageLoader.loadRoundImage(
                    info?.picurl, R.drawable.bg_item_livehomeweek, DensityUtil.dip2px(context, 5f),
                    DensityUtil.dip2px(context, 76f), DensityUtil.dip2px(context, 102f), findViewById(R.id.item_headpic)
                )
                // The official badge needs isofficial exactly equal to "Y"; null or any other
                // value hides it.
                if ("Y"==info?.isofficial){
                    findViewById<ImageView>(R.id.official_tag).visibility = View.VISIBLE
                }else {
                    findViewById<ImageView>(R.id.official_tag).visibility = View.GONE
                }
                // For types "4"/"6" the tag has a priority order: a non-empty tag wins, then "预告"
                // for isherald, then "新课" for isnew. For example, tag empty with both flags "Y"
                // shows "预告".
                if ("4"==type||"6"==type){
                    if (!StringUtils.isEmptyOrNull(info?.tag)){
                        findViewById<TextView>(R.id.live_tag).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.live_tag).text = info?.tag
                    }else if ("Y"==info?.isherald){
                        findViewById<TextView>(R.id.live_tag).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.live_tag).text = "预告"
                    }else if ("Y"==info?.isnew){
                        findViewById<TextView>(R.id.live_tag).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.live_tag).text = "新课"
                    }else{
                        findViewById<TextView>(R.id.live_tag).visibility = View.GONE
                    }
                    // The divider shows only under the last row, and only when SortCode is not
                    // "01". For example, with 5 rows and SortCode "02", position 4 shows it and
                    // positions 0–3 hide it.
                    if ("01" != SortCode && list != null && position == list.size - 1) {
                        findViewById<TextView>(R.id.bottom_divide).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.bottom_divide).visibility = View.GONE
                    }
                }else {
                    // Other types show only an explicit tag, with no herald or new fallbacks.
                    if (!StringUtils.isEmptyOrNull(info?.tag)) {
                        findViewById<TextView>(R.id.live_tag).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.live_tag).text = info?.tag
                    } else {
                        findViewById<TextView>(R.id.live_tag).visibility = View.GONE
                    }
                    // Type "3" marks new items with an icon after the title, and otherwise clears
                    // the compound drawables so a recycled row does not keep the icon.
                    if ("3" == type) {
                        if ("Y" == info?.isnew) {
                            val drawable = ContextCompat.getDrawable(context, R.mipmap.zhibo_home_new_icon1)
                            // setCompoundDrawables draws with the bounds already on the drawable,
                            // so they are set to its intrinsic minimum size first.
                            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            findViewById<TextView>(R.id.item_title)?.compoundDrawablePadding = DensityUtil.dip2px(context, 4f)
                            findViewById<TextView>(R.id.item_title)?.setCompoundDrawables(null, null, drawable, null)
                        } else {
                            findViewById<TextView>(R.id.item_title)?.setCompoundDrawables(null, null, null, null)
                        }
                    }
                }
                findViewById<TextView>(R.id.item_title).text = info?.title
                // 课程讲数提示
                var leftTips:String = ""
                // VIP layout: item_price shows the author, sub shows the study count, and
                // sub_right shows the lesson count. For example, classnum 12 gives "共12讲", while
                // classnum 0 leaves sub_right as the empty leftTips.
                if ("Y" == vipFlag || "Y"==info?.ifTopVip){
                    findViewById<TextView>(R.id.item_price).setTextColor(Color.parseColor("#888888"))
                    findViewById<TextView>(R.id.item_price).text = info?.username
                    findViewById<TextView>(R.id.item_oldprice).text = ""
                    findViewById<TextView>(R.id.sub).setTextColor(Color.parseColor("#ff662f"))
                    findViewById<TextView>(R.id.sub).text = StringUtils.formatStudyCount(info?.renqi)
                    findViewById<TextView>(R.id.sub_right).text = if (info?.classnum != 0) {
                        "共" + info?.classnum.toString() + "讲"
                    } else {
                        leftTips
                    }
                }
                else {
                    // Non-VIP layout: sub_right is blanked, and for types 0, 1, 2, 4 and 6 the
                    // lesson count becomes a prefix of the price text. For example, classnum 8
                    // with ifbuy "Y" gives "共8讲 / 已订阅".
                    findViewById<TextView>(R.id.sub_right).text = ""
                    if ("0" == type || "1" == type || "2" == type|| "4" == type || "6"==type ) {
                        if (info?.classnum != 0) {
                            leftTips = "共" + info?.classnum.toString() + "讲 / "
                        }
                    }
                    val nowprice = info?.nowprice
                    // Branches are tested in order and the first match wins: bought, then
                    // VIP-choice free, then a group price above 0, then a nonzero nowprice, and
                    // otherwise free.
                    when {
                        "Y".equals(info?.ifbuy, true) -> {
                            findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                            findViewById<TextView>(R.id.item_price)?.text = leftTips+"已订阅"
                            findViewById<TextView>(R.id.item_price)?.setTextColor(Color.parseColor("#F93B00"))
                        }
                        "Y".equals(info?.vipchoice, true) -> {
                            findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                            findViewById<TextView>(R.id.item_price).text = leftTips+"限时免费"
                            findViewById<TextView>(R.id.item_price).setTextColor(Color.parseColor("#F1A33A"))
                        }
                        // Group-price branch: the struck-out reference price is price if it is
                        // above 0, else nowprice if it is above 0, else the old-price view is
                        // hidden.
                        !StringUtils.isEmptyOrNull(info?.groupprice)
                                && info?.groupprice?.toFloat()!! > 0.0 -> {
                            findViewById<TextView>(R.id.item_price)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.item_price)?.setTextColor(Color.parseColor("#F93B00"))

                            val price: String? = when {
                                !StringUtils.isEmptyOrNull(info?.price)
                                        && info?.price?.toFloat()!! > 0 -> info?.price
                                !StringUtils.isEmptyOrNull(info?.nowprice)
                                        && info?.nowprice?.toFloat()!! > 0 -> info?.nowprice
                                else -> {
                                    "0"
                                }
                            }
                            if (! StringUtils.isEmptyOrNull(price) && price?.toFloat()!! > 0){
                                findViewById<TextView>(R.id.item_oldprice).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.item_oldprice).text = StringUtils.formatPriceText(price)
                                findViewById<TextView>(R.id.item_oldprice).paint.isAntiAlias = true //抗锯齿
                                // Assigning flags replaces the paint's whole flag set with
                                // strike-through plus anti-alias.
                                findViewById<TextView>(R.id.item_oldprice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG //中划线
                            }else{
                                findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                            }
                            var showPriceText = if ("0" == type || "1" == type || "2" == type|| "4" == type || "6"==type ){
                                // For these types the struck-out price is hidden again and the
                                // group price gets a ¥ prefix, so only the other types (such as
                                // "3" or "7") show the reference price. For example, type "3" with
                                // price "19.9" and groupprice "9.9" shows both prices, with 19.9
                                // struck out.
                                findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                                "团购价：¥"+StringUtils.formatPriceText(info?.groupprice)
                            }else{
                                "团购价："+ StringUtils.formatPriceText(info?.groupprice)
                            }

                            findViewById<TextView>(R.id.item_price)?.text = leftTips+showPriceText
                        }
                        // Reached only when there is no positive group price; any nowprice that is
                        // non-empty and does not parse to 0 takes this branch.
                        !StringUtils.isEmptyOrNull(nowprice)
                                && nowprice?.toFloat() != 0f -> {
                            findViewById<TextView>(R.id.item_price)?.visibility = View.VISIBLE

                            if (!StringUtils.isEmptyOrNull(info?.price)
                                    && info?.price?.toFloat()!! > 0) {
                                findViewById<TextView>(R.id.item_oldprice).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.item_oldprice).text = StringUtils.formatPriceText(info?.price)
                                findViewById<TextView>(R.id.item_oldprice).paint.isAntiAlias = true //抗锯齿
                                findViewById<TextView>(R.id.item_oldprice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG //中划线
                            } else {
                                findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                            }
                            // Same type rule as the group-price branch: types 0, 1, 2, 4 and 6
                            // hide the struck-out price and prefix ¥, and other types show the
                            // bare formatted nowprice.
                            var showPriceText = if ("0" == type || "1" == type || "2" == type|| "4" == type || "6"==type ){
                                findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                                "¥"+StringUtils.formatPriceText(info?.nowprice)
                            }else{
                                StringUtils.formatPriceText(info?.nowprice)
                            }
                            findViewById<TextView>(R.id.item_price)?.text = leftTips+showPriceText
                            findViewById<TextView>(R.id.item_price)?.setTextColor(Color.parseColor("#F93B00"))
                        }
                        else -> {
                            // Empty or zero nowprice, not bought and not a VIP choice, ends up
                            // labelled "免费" in the free colour.
                            findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                            findViewById<TextView>(R.id.item_price)?.text = leftTips+"免费"
                            findViewById<TextView>(R.id.item_price)?.setTextColor(Color.parseColor("#F1A33A"))
                        }
                    }
                    // The subtitle is optionally prefixed by username and " | ". A herald item
                    // shows heraldtime followed by "上线" instead of the study count. For example,
                    // username "A" with isherald "N" gives "A | " plus the formatted renqi.
                    findViewById<TextView>(R.id.sub).text = if (StringUtils.isEmptyOrNull(info?.username)) {
                        if ("Y" == info?.isherald) {
                            info?.heraldtime + "上线"
                        } else {
                            StringUtils.formatStudyCount(info?.renqi)
                        }
                    } else {
                        if ("Y" == info?.isherald) {
                            info?.username + " | " + info?.heraldtime + "上线"
                        } else {
                            info?.username + " | " + StringUtils.formatStudyCount(info?.renqi)
                        }
                    }
                }
                findViewById<TextView>(R.id.item_desc).text = info?.introduce
                // The listener is reinstalled on every bind and captures that bind's info, so a
                // recycled row always opens the bean it currently shows.
                setOnClickListener {
                    // Taps that ClickUtils reports as too fast after the previous one are dropped
                    // before any logging or navigation.
                    if (ClickUtils.isFastClick()){
                        return@setOnClickListener
                    }
                    // The event is logged and the user path key set only when the host is
                    // HomeHotListActivity.
                    if (context is HomeHotListActivity) {
                        ServerApi.logSimpleEvent(context,"7-8-2-4")
                        AppApplication.getApp().setUserPathKey("HotListItem",true)
                    }
                    // The user id is read at tap time, so a login that happens after the row was
                    // bound is taken into account.
                    val userId = AppCacheStore.getUserId()
                    // Types "3" and "4" clear isnew on the bean held in the shared list and
                    // rebind, which removes the new icon or "新课" tag.
                    if (("3"==type||"4"==type) && "Y"==info?.isnew){
                        info?.isnew = "N"
                        adapter.notifyDataSetChanged()
                    }
                    // Routes by the bean's own type: "1" live, "2" series, "3" course room, and
                    // any other value does nothing. Without a cached user id it opens
                    // TransitionActivity with a LoginData naming the destination in toNext and
                    // carrying the id.
                    when (info?.type) {
                        "1" -> {
                            if (StringUtils.isEmptyOrNull(userId)) {
                                val data = LoginData()
                                data.toNext = "introdetail"
                                data.liveuid = info?.id
                                context.startActivity<TransitionActivity>(
                                    "loginData" to data
                                )
                            } else {
                                context.startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to info?.id)
                            }
                        }
                        "2" -> {
                            if (StringUtils.isEmptyOrNull(userId)) {
                                val data = LoginData()
                                data.toNext = "seriesintrodetail"
                                data.seriesid = info?.id
                                context.startActivity<TransitionActivity>(
                                    "loginData" to data
                                )
                            } else {
                                context.startActivity<SeriesDetailActivity>(
                                    IntentKeys.SERIES_ID to info?.id
                                )
                            }
                        }
                        "3"-> {
                            if (StringUtils.isEmptyOrNull(userId)) {
                                val data = LoginData()
                                data.toNext = "courseroomdetail"
                                data.courseroomid = info?.id
                                context.startActivity<TransitionActivity>(
                                    "loginData" to data
                                )
                            } else {
                                context.startActivity<CourseRoomDetailActivity>(
                                    IntentKeys.COURSE_ROOM_ID to info?.id
                                )
                            }
                        }
                    }
                }
                // 排序按钮
                findViewById<BorderTextView>(R.id.tv_renqi).setOnClickListener {
                    // These tab listeners are attached on every bind, although the tabs are
                    // visible only on the first row of types "6" and "7". A tap stores
                    // classification and recolours the tabs directly, without a rebind.
                    if (ClickUtils.isFastClick()){
                        return@setOnClickListener
                    }
                    classification = "renqi"
                    val currentClassification = classification
                    findViewById<BorderTextView>(R.id.tv_renqi).let { tv ->
                        findViewById<BorderTextView>(R.id.tv_createtime).let { tvCreateTime ->
                            updateSortTabs(currentClassification, tv, tvCreateTime)
                        }
                    }
                    // Only type "7" inside MorningActivity asks the host to reload with the chosen
                    // key; for type "6" a tap changes only the stored state and the colours.
                    if ("7" == type && context is MorningActivity) {
                        context.initOtherData("renqi")
                    }
                }
                findViewById<BorderTextView>(R.id.tv_createtime).setOnClickListener {
                    if (ClickUtils.isFastClick()){
                        return@setOnClickListener
                    }
                    classification = "createtime"
                    val currentClassification = classification
                    findViewById<BorderTextView>(R.id.tv_renqi).let { tv ->
                        findViewById<BorderTextView>(R.id.tv_createtime).let { tvCreateTime ->
                            updateSortTabs(currentClassification, tv, tvCreateTime)
                        }
                    }
                    // The same rule as the other tab, passing "createtime" so the host reloads in
                    // that order.
                    if ("7" == type && context is MorningActivity) {
                        context.initOtherData("createtime")
                    }
                }
            }
        }
        // 更新排序标签状态
        private fun updateSortTabs(currentClassification: String, tvRenqi: BorderTextView, tvCreateTime: BorderTextView) {
            // The selected tab gets a #D6AA74 fill with white text and the other a white fill with
            // grey text; any value other than "renqi" selects the createtime tab.
            if ("renqi" == currentClassification) {
                tvRenqi.setContentColorResource("#D6AA74")
                tvRenqi.setTextColor(Color.parseColor("#ffffff"))
                tvCreateTime.setContentColorResource("#ffffff")
                tvCreateTime.setTextColor(Color.parseColor("#888888"))
            } else {
                tvCreateTime.setContentColorResource("#D6AA74")
                tvCreateTime.setTextColor(Color.parseColor("#ffffff"))
                tvRenqi.setContentColorResource("#ffffff")
                tvRenqi.setTextColor(Color.parseColor("#888888"))
            }
        }
    }
}
