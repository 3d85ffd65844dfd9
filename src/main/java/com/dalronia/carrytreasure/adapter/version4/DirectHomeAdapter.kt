/*
 * Shows a mixed list of LiveBean rows in a RecyclerView, drawing each as a course card, a series
 * card or a live-session card depending on typeparent, with a group header when titleparent is
 * set. The adapter owns one shared list, and MyViewHolder.bind reads it by position and wires taps
 * to detail or "more" screens. For rows the current user owns, bind opens a bottom operation
 * dialog whose buttons go through OperationClickListener. That listener either starts another
 * activity or posts a signed request through ServerApi, and on a "0" status the callback edits the
 * same shared list in place and calls notifyDataSetChanged. The from and which strings together
 * decide which operations the dialog offers.
 */
package com.dalronia.carrytreasure.adapter.version4

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version4.DirectMoreActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseStartActivity
import com.dalronia.carrytreasure.activity.zhibo.DirectDeleteActivity
import com.dalronia.carrytreasure.activity.zhibo.DirectMoveActivity
import com.dalronia.carrytreasure.activity.zhibo.ZhiBoSeriesSortActivity
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TagIconSpan
import unnamed.ToastUtils

/**
 * userid is compared with each item's personid to decide whether owner controls appear. from is
 * passed into bind, into the dialog and into the "frompage" extra. trainBean is forwarded
 * unchanged as the "trainbean" extra to every screen started from a row.
 */
class DirectHomeAdapter(var context: Context, var userid: String, var from:String, var trainBean: TeamTrainBean?):
    RecyclerView.Adapter<DirectHomeAdapter.MyViewHolder>() {

    /**
     * Null until addList or setData is first called. Every holder receives this same reference
     * through bind, so removals and field changes made in the network callbacks change the
     * adapter's data directly.
     */
    var liveList : MutableList<LiveBean>? = null

    /**
     * Appends to the current list, creating it on the first call, so paging calls pile up in
     * order. Duplicates are not filtered, and every row is rebound rather than only the inserted
     * range.
     */
    fun addList(list: MutableList<LiveBean>){
        if(liveList == null){
            liveList = mutableListOf()
        }
        liveList?.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * A null list counts as zero rows, so onBindViewHolder is never reached before data arrives,
     * and bind can assume a non-null list.
     */
    override fun getItemCount(): Int {
        return if(liveList == null){
            0
        }else{
            liveList!!.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params and leaves attaching to the RecyclerView, as the adapter contract requires.
        val view = LayoutInflater.from(context).inflate(R.layout.item_direct_home, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Replaces the list reference instead of copying it, so anything added earlier through addList
     * is dropped. The caller's list becomes the shared list that the holders later change.
     */
    fun setData(list: MutableList<LiveBean>){
        liveList = list
        notifyDataSetChanged()
    }

    /**
     * The whole list and the position are passed rather than one item, because bind looks at the
     * next entry to place the divider, and the dialog actions need the list to remove or change
     * rows.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(context, liveList, position, userid, from, this, trainBean)
    }

    /**
     * One layout serves all three card kinds. bind switches between course_layout and live_layout
     * and resets the texts and colours it uses, because holders are recycled across rows of
     * different kinds.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holds the last dialog opened from this holder. It is reassigned on every
         * showOperationDialog call, and OperationClickListener, an inner class, dismisses whatever
         * this field holds after it handles a tap.
         */
        var dialog: Dialog? = null

        //编辑/删除的操作弹窗
        fun showOperationDialog(context: Context, list: MutableList<LiveBean>?, from: String,which:String,posiotn: Int, adapter: DirectHomeAdapter) {
            // The item is read once, by position, when the dialog opens. The title and every
            // visibility decision below use this snapshot, while the click handlers read the list
            // again when a button is tapped.
            val item = list?.get(posiotn)
            dialog = Dialog(context, R.style.mimaDialog)
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Bottom gravity, zero decor padding and a MATCH_PARENT width with WRAP_CONTENT height
            // make the dialog a full-width sheet pinned to the bottom edge. It is sized only as
            // tall as the visible operations need.
            dialog?.window?.also {
                it.setGravity(Gravity.BOTTOM)
                it.decorView.setPadding(0, 0, 0, 0)
                val lp = it.attributes
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                it.attributes = lp
            }
            val view = View.inflate(context, R.layout.item_operation_dialog, null)
            val dialog_title = view.findViewById<TextView>(R.id.dialog_title)//操作title
            val operation0_layout = view.findViewById<RelativeLayout>(R.id.operation0_layout)//操作0-单节免费
            val operation0_img = view.findViewById<ImageView>(R.id.operation0_img)//操作0-单节免费
            val operation1  = view.findViewById<TextView>(R.id.operation1)//操作1-移入系列课
            val operation2 = view.findViewById<TextView>(R.id.operation2)//操作2-结束直播
            val operation3 = view.findViewById<TextView>(R.id.operation3)//操作3-删除直播
            val operation4 = view.findViewById<TextView>(R.id.operation4)//操作4-课程分组
            val operation5 = view.findViewById<TextView>(R.id.operation5)//操作5-移出系列课
            val operation6 = view.findViewById<TextView>(R.id.operation6)//操作6-删除课程
            val operation7 = view.findViewById<TextView>(R.id.operation7)//操作7-开始直播
            val dialog_cancle = view.findViewById<TextView>(R.id.dialog_cancle)//操作8-取消

            // which selects the title prefix: "xilieke" gets the series label and any other value
            // gets the live label. If item is null, the template prints "null" after the prefix.
            if("xilieke".equals(which, true)){
                dialog_title.text = "系列课程：${item?.title}"
            }else{
                dialog_title.text = "直播主题：${item?.title}"
            }
            dialog_cancle.setOnClickListener {
                dialog?.cancel()
            }
            //隐藏所有的操作
            operation0_layout.visibility = View.GONE
            // All operations start hidden, so each branch below only has to switch on what it
            // allows. If a from value matches no branch, the dialog shows only the title and
            // cancel.
            operation1.visibility = View.GONE
            operation2.visibility = View.GONE
            operation3.visibility = View.GONE
            operation4.visibility = View.GONE
            operation5.visibility = View.GONE
            operation6.visibility = View.GONE
            operation7.visibility = View.GONE
            //判断显示哪个操作
            if("direct" == from){
                if("zhiboke".equals(which, true)){
                    //直播课 可以显示 操作一 3 7
                    operation1.visibility = View.VISIBLE
                    operation3.visibility = View.VISIBLE
                    // livestatus is matched case-insensitively against fixed labels. A null
                    // livestatus matches neither label, so neither the end-live nor the start-live
                    // operation appears.
                    if("直播中".equals(item?.livestatus,true)){
                        //操作2-结束直播
                        operation2.visibility = View.VISIBLE
                    }
                    if("已下线".equals(item?.livestatus,true)){
                        //只能选择操作7-开始直播
                        operation7.visibility = View.VISIBLE
                    }else{
                        //已上线 无操作
                        operation7.text = "已上线"
                        operation7.visibility = View.GONE
                    }
                }else if("xilieke".equals(which, true)){
                    //系列课 可以显示 操作4 6
                    operation4.visibility = View.VISIBLE
                    operation6.visibility = View.VISIBLE
                }
            }else{
                // Outside "direct", the branch depends on from alone. "zhibo_intro" shows 1 and 3,
                // plus 2 while live. "xilieke_intro" shows the free toggle, 3 and 5, plus 2 while
                // live and 7 when offline.
                if("zhibo_intro".equals(from, true)){
                    //直播课 可以显示 操作一 3
                    operation1.visibility = View.VISIBLE
                    if("直播中".equals(item?.livestatus,true)){
                        //操作2-结束直播
                        operation2.visibility = View.VISIBLE
                    }
                    operation3.visibility = View.VISIBLE
                }else if("xilieke_intro".equals(from, true)){
                    //系列课 可以显示 操作0 3 5
                    operation0_layout.visibility = View.VISIBLE
                    // singlefree "Y" or "N" picks the on or off switch image. Any other value,
                    // null included, hides the whole toggle row, so the toggle cannot be tapped
                    // for an item with no known state.
                    if("Y".equals(item?.singlefree,true)) {
                        operation0_img.setImageResource(R.drawable.user_set_open)
                    }else if("N".equals(item?.singlefree,true)){
                        operation0_img.setImageResource(R.drawable.user_set_close)
                    }else{
                        operation0_layout.visibility = View.GONE
                    }
                    if("直播中".equals(item?.livestatus,true)){
                        //操作2-结束直播
                        operation2.visibility = View.VISIBLE
                    }
                    operation3.visibility = View.VISIBLE
                    operation5.visibility = View.VISIBLE
                    if("已下线".equals(item?.livestatus,true)){
                        //只能选择操作7-开始直播
                        operation7.visibility = View.VISIBLE
                    }else{
                        //已上线 无操作
                        operation7.text = "已上线"
                        operation7.visibility = View.GONE
                    }
                }
            }

            //设置点击事件
            operation0_img.setOnClickListener(OperationClickListener(context,posiotn, list,adapter))
            // Each button gets its own listener carrying the same position and list, and the
            // listener decides by view id. Operation 0's listener sits on the image, so a tap
            // elsewhere in its row does nothing.
            operation1.setOnClickListener(OperationClickListener(context,posiotn, list,adapter))
            operation2.setOnClickListener(OperationClickListener(context,posiotn, list,adapter))
            operation3.setOnClickListener(OperationClickListener(context,posiotn, list,adapter))
            operation4.setOnClickListener(OperationClickListener(context,posiotn, list,adapter))
            operation5.setOnClickListener(OperationClickListener(context,posiotn, list,adapter))
            operation6.setOnClickListener(OperationClickListener(context,posiotn, list,adapter))
            operation7.setOnClickListener(OperationClickListener(context,posiotn, list,adapter))

            // The content is set after the window is configured and before show.
            dialog?.setContentView(view)
            // Assumes context is an Activity, because the cast throws otherwise. The dialog is not
            // shown while that Activity is finishing, since showing a window for a finishing
            // Activity can fail.
            if (!(context as Activity).isFinishing) {
                dialog?.show()
            }
        }

        /**
         * Chooses the card from typeparent: "zhuanlan" draws a course card, "xilieke" draws a
         * series card in the live layout, and anything else draws a live-session card, including a
         * null item.
         */
        fun bind(context: Context, list: MutableList<LiveBean>?, position: Int,userid: String,from: String,adapter: DirectHomeAdapter,trainBean: TeamTrainBean?) {
            val view = itemView
            // list may be null in the signature, but the list!! check further down makes a
            // non-null list a precondition of bind.
            val item = list?.get(position)
            val titleparent = item?.titleparent
            // A non-empty titleparent marks the first row of a group and shows the header as
            // "titleparent（itemnum）". For example, titleparent "直播" with itemnum 5 shows "直播（5）".
            // The check_more link appears only when showmore is true.
            if(!StringUtils.isEmpty(titleparent)){
                view.findViewById<RelativeLayout>(R.id.divide_layout).visibility =View.VISIBLE
                view.findViewById<TextView>(R.id.num_text).text = "${titleparent}（${item?.itemnum}）"
                if((item?.showmore == true)){
                    view.findViewById<TextView>(R.id.check_more).visibility =View.VISIBLE
                }else{
                    view.findViewById<TextView>(R.id.check_more).visibility =View.GONE
                }
            }else{
                view.findViewById<RelativeLayout>(R.id.divide_layout).visibility =View.GONE
            }
            // The divider under a row shows only when the next row starts a new group, that is,
            // when it has a non-empty titleparent. The last row is not checked.
            if(position < list!!.size -1){
                //下一项是新分组的开头时才显示分隔线
                if(StringUtils.isEmpty(list[position + 1].titleparent)){
                    view.findViewById<TextView>(R.id.divide_line).visibility =View.GONE
                }else{
                    view.findViewById<TextView>(R.id.divide_line).visibility =View.VISIBLE
                }
            }
            if("zhuanlan" == item?.typeparent){
                view.findViewById<LinearLayout>(R.id.live_layout).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.course_layout).visibility =View.VISIBLE
                view.findViewById<TextView>(R.id.item_title).text = item?.title
                // The course branch asserts a non-null item from here on. An empty tag hides the
                // tag view instead of leaving an empty bordered box.
                if(StringUtils.isEmpty(item!!.tag)){
                    view.findViewById<BorderTextView>(R.id.course_tag).visibility =View.GONE
                }else{
                    view.findViewById<BorderTextView>(R.id.course_tag).visibility =View.VISIBLE
                    view.findViewById<BorderTextView>(R.id.course_tag).text = item.tag
                }
                // The dp values are converted to pixels for the current screen density before they
                // are passed to the image loader, with empty_photo as the placeholder.
                ImageLoader.loadRoundedImage(
                    item.listimg, R.drawable.empty_photo,
                    DensityUtil.dp2px(context, 5F), DensityUtil.dp2px(
                        context, 76F
                    ), DensityUtil.dp2px(context, 102F), view.findViewById(R.id.item_headpic)
                )
                // An empty currnum goes to the empty check below, and a count that is missing or
                // not a number is read as 0. If currnum is at least totalnum, the course is complete, so "共N讲"
                // is shown. Otherwise the text reads "已更新curr/total讲". For example, currnum 3 and
                // totalnum 10 give "已更新3/10讲".
                if (StringUtils.isEmpty(item.currnum) || (item.currnum?.toIntOrNull() ?: 0) >= (item.totalnum?.toIntOrNull() ?: 0)) {
                    // Inside the complete-or-empty case, an empty or "0" currnum shows popularity
                    // alone. Otherwise "共N讲" is shown. For example, currnum "12" with an empty
                    // totalnum reads the total as 0, so 12 >= 0 and the text is "共12讲 | " plus the
                    // popularity.
                    if(StringUtils.isEmpty(item.currnum) || "0" == item.currnum){
                        view.findViewById<TextView>(R.id.item_desc).text =
                            StringUtils.formatPopularity(item.renqi)
                    }else{
                        view.findViewById<TextView>(R.id.item_desc).text =
                            "共" + item.currnum + "讲 | " + StringUtils.formatPopularity(item.renqi)
                    }
                } else {
                    view.findViewById<TextView>(R.id.item_desc).text =
                        "已更新" + item.currnum + "/" + item.totalnum + "讲 | " + StringUtils.formatPopularity(item.renqi)
                }
                // Labels are tried in a fixed order: onlyForTopVip "Y" (case-sensitive), then
                // ifbuy "Y", then vipchoice "Y", and only then the price logic. An item that has
                // been bought and is also VIP-only therefore shows the member label.
                if ("Y" == item.onlyForTopVip) {
                    view.findViewById<TextView>(R.id.item_oldprice).text = ""
                    view.findViewById<TextView>(R.id.item_price).text = "畅学会员专享"
                    view.findViewById<TextView>(R.id.item_price).setTextColor(Color.parseColor("#F1A33A"))
                } else if ("Y".equals(item.ifbuy, true)) {
                    view.findViewById<TextView>(R.id.item_oldprice).text = ""
                    view.findViewById<TextView>(R.id.item_price).text = "已订阅"
                    view.findViewById<TextView>(R.id.item_price).setTextColor(Color.parseColor("#F93B00"))
                } else if ("Y".equals(item.vipchoice, true)) {
                    view.findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                    view.findViewById<TextView>(R.id.item_price).text = "限时免费"
                    view.findViewById<TextView>(R.id.item_price).setTextColor(Color.parseColor("#F1A33A"))
                } else {
                    // A group price above zero takes priority over the normal price. A non-empty
                    // price string must parse as a number here, because toFloat throws on anything
                    // else.
                    if (!StringUtils.isEmpty(item.groupprice) &&  item.groupprice?.toFloat()!! > 0) {
                        view.findViewById<TextView>(R.id.item_price)?.visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.item_price)
                            ?.setTextColor(Color.parseColor("#F93B00"))
                        val realprice: String?
                        realprice =
                            if (!StringUtils.isEmpty(item.price) && item.price?.toFloat()!! > 0) {
                                item.price
                            } else if (!StringUtils.isEmpty(item.nowprice) &&  item.nowprice?.toFloat()!! > 0) {
                                item.nowprice
                            } else {
                                "0"
                            }
                        if (!StringUtils.isEmpty(realprice) && realprice?.toFloat()!! > 0) {
                            view.findViewById<TextView>(R.id.item_oldprice).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.item_oldprice).text = StringUtils.formatPrice(realprice)
                            view.findViewById<TextView>(R.id.item_oldprice).paint.isAntiAlias = true
                            view.findViewById<TextView>(R.id.item_oldprice).paint.flags =
                                Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                        } else {
                            view.findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                        }
                        // The main price text reads "团购价：" followed by the formatted group price.
                        val row_item_text = "团购价：" + StringUtils.formatPrice(item.groupprice)
                        view.findViewById<TextView>(R.id.item_oldprice).visibility = View.GONE
                        view.findViewById<TextView>(R.id.item_price)?.text = row_item_text
                    } else {
                        // Without a group price, a positive nowprice is shown formatted in the
                        // darker colour, and anything else shows "免费" in the lighter colour. A
                        // positive price is then shown struck through as the original price.
                        if (!StringUtils.isEmpty(item.nowprice) && item.nowprice?.toFloat()!! > 0) {
                            view.findViewById<TextView>(R.id.item_price).text = StringUtils.formatPrice(
                                item.nowprice
                            )
                            view.findViewById<TextView>(R.id.item_price)
                                .setTextColor(Color.parseColor("#F93B00"))
                        } else {
                            view.findViewById<TextView>(R.id.item_price).text = "免费"
                            view.findViewById<TextView>(R.id.item_price)
                                .setTextColor(Color.parseColor("#F1A33A"))
                        }
                        if (!StringUtils.isEmpty(item.price) && item.price?.toFloat()!! > 0) {
                            view.findViewById<TextView>(R.id.item_oldprice).text = StringUtils.formatPrice(
                                item.price
                            )
                            // Assigning flags replaces every paint flag, so the struck-through old
                            // price keeps anti-aliasing only because both flags are set together.
                            view.findViewById<TextView>(R.id.item_oldprice).paint.flags =
                                Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                        } else {
                            view.findViewById<TextView>(R.id.item_oldprice).text = ""
                        }
                    }
                }
                view.findViewById<TextView>(R.id.sub).text = item.subtitle


                // Each card's "more" link opens DirectMoreActivity with a different type: "3" for
                // courses, "2" for series and "1" for live rows. A tap is ignored when
                // ClickUtils.isFastClick() returns true.
                view.findViewById<TextView>(R.id.check_more).setOnClickListener {
                    if (ClickUtils.isFastClick()) {
                    } else {
                        context.startActivity<DirectMoreActivity>(*arrayOf("type" to "3", IntentKeys.PERSON_ID to item.personid, "trainbean" to trainBean, "frompage" to from))
                    }
                }


                //设置点击事件
                itemView.setOnClickListener {
                    if (ClickUtils.isFastClick()) {
                    } else {
                        // A tap on a course card opens the course detail, keyed by the item id
                        // under COURSE_ID.
                        context.startActivity<CourseRoomDetailActivity>(*arrayOf(IntentKeys.COURSE_ID to item.id, "trainbean" to trainBean))
                    }
                }

            }else if("xilieke" == item?.typeparent){
                // Series cards reuse the live layout, so they share its title, picture, tag,
                // description and price views.
                view.findViewById<LinearLayout>(R.id.live_layout).visibility =View.VISIBLE
                view.findViewById<LinearLayout>(R.id.course_layout).visibility =View.GONE
                view.findViewById<TextView>(R.id.item_zhibo_title).text = item?.title
                if(StringUtils.isEmpty(item!!.tag)){
                    view.findViewById<BorderTextView>(R.id.live_tag).visibility =View.GONE
                }else{
                    view.findViewById<BorderTextView>(R.id.live_tag).visibility =View.VISIBLE
                    view.findViewById<BorderTextView>(R.id.live_tag).text = item.tag
                }
                ImageLoader.loadRoundedImage(
                    item.listimg, R.drawable.empty_photo,
                    DensityUtil.dp2px(context, 5F), DensityUtil.dp2px(
                        context, 73F
                    ), DensityUtil.dp2px(context, 73F), view.findViewById(R.id.item_zhibo_pic)
                )
                // Uses the same counting rule as the course card, but writes to desc_text. For
                // example, currnum "10" with totalnum "10" gives "共10讲 | " plus the popularity,
                // and currnum "4" with totalnum "10" gives "已更新4/10讲 | " plus the popularity.
                if (StringUtils.isEmpty(item.currnum) || (item.currnum?.toIntOrNull() ?: 0) >= (item.totalnum?.toIntOrNull() ?: 0)) {
                    if(StringUtils.isEmpty(item.currnum) || "0" == item.currnum){
                        view.findViewById<TextView>(R.id.desc_text).text =
                            StringUtils.formatPopularity(item.renqi)
                    }else{
                        view.findViewById<TextView>(R.id.desc_text).text =
                            "共" + item.currnum + "讲 | " + StringUtils.formatPopularity(item.renqi)
                    }
                } else {
                    view.findViewById<TextView>(R.id.desc_text).text =
                        "已更新" + item.currnum + "/" + item.totalnum + "讲 | " + StringUtils.formatPopularity(item.renqi)
                }
                // itemtype picks the price label: "1" is "免费", "2" is "加密", "3" uses the bought,
                // VIP, nowprice and price rules, "4" is "测试", and any other value clears both
                // price texts. For "1" and "2", only from "direct_other" with ifbuy "Y" replaces
                // the label with "已订阅".
                when(item.itemtype){
                    "1"  -> {
                        view.findViewById<TextView>(R.id.befor_price).text = ""
                        view.findViewById<TextView>(R.id.new_price).text = "免费"
                        view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F1A33A"))
                        if("direct_other" == from){
                            if("Y".equals(item.ifbuy, true)){
                                view.findViewById<TextView>(R.id.new_price).text = "已订阅"
                                view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F93B00"))
                            }
                        }
                    }
                    "2"  -> {
                        view.findViewById<TextView>(R.id.befor_price).text = ""
                        view.findViewById<TextView>(R.id.new_price).text = "加密"
                        view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F93B00"))
                        if("direct_other" == from){
                            if("Y".equals(item.ifbuy, true)){
                                view.findViewById<TextView>(R.id.new_price).text = "已订阅"
                                view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F93B00"))
                            }
                        }
                    }
                    "3"  -> {
                        if("Y".equals(item.ifbuy, true)){
                            view.findViewById<TextView>(R.id.befor_price).text = ""
                            view.findViewById<TextView>(R.id.new_price).text = "已订阅"
                            view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F93B00"))
                        }else if("Y".equals(item.vipchoice, true)){
                            view.findViewById<TextView>(R.id.befor_price).visibility = View.GONE
                            view.findViewById<TextView>(R.id.new_price).text = "限时免费"
                            view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F1A33A"))
                        }else{
                            if(!StringUtils.isEmpty(item.nowprice) && item.nowprice?.toFloat()!!>0){
                                view.findViewById<TextView>(R.id.new_price).text = StringUtils.formatPrice(item.nowprice)
                                view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F93B00"))
                            }else{
                                view.findViewById<TextView>(R.id.new_price).text = "免费"
                                view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F1A33A"))
                            }
                            if(!StringUtils.isEmpty(item.price) && item.price?.toFloat()!!>0){
                                view.findViewById<TextView>(R.id.befor_price).text = StringUtils.formatPrice(item.price)
                                view.findViewById<TextView>(R.id.befor_price).paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                            }else{
                                view.findViewById<TextView>(R.id.befor_price).text = ""
                            }
                        }
                    }
                    "4"  -> {
                        view.findViewById<TextView>(R.id.befor_price).text = ""
                        view.findViewById<TextView>(R.id.new_price).text = "测试"
                        view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F1A33A"))
                    }
                    else -> {
                        view.findViewById<TextView>(R.id.new_price).text = ""
                        view.findViewById<TextView>(R.id.befor_price).text = ""
                    }
                }

                // The grouping button shows only when the series' personid equals the adapter's
                // userid. The listener below is attached either way, but a hidden view receives no
                // taps.
                if(userid == item.personid){
                    //该系列课为我创建 应该有分组按钮，展示刚属性
                    view.findViewById<ImageView>(R.id.fenzu).visibility =View.VISIBLE
                }else{
                    view.findViewById<ImageView>(R.id.fenzu).visibility =View.GONE
                }
                view.findViewById<ImageView>(R.id.fenzu).setOnClickListener {
                    if(ClickUtils.isFastClick()){

                    }else{
                        // Opens the dialog with which "xilieke", so under from "direct" it offers
                        // the grouping and delete operations.
                        showOperationDialog(context, list,from,"xilieke",position, adapter)
                    }

                }
                view.findViewById<TextView>(R.id.check_more).setOnClickListener {
                    if (ClickUtils.isFastClick()) {
                    } else {
                        context.startActivity<DirectMoreActivity>(*arrayOf("type" to "2", IntentKeys.PERSON_ID to item.personid, "trainbean" to trainBean, "frompage" to from))
                    }
                }

                //设置点击事件
                itemView.setOnClickListener {
                    if (ClickUtils.isFastClick()) {
                    } else {
                        // A tap on a series card opens the series detail, keyed by the item id
                        // under SERIES_ID.
                        context.startActivity<SeriesDetailActivity>(*arrayOf(IntentKeys.SERIES_ID to item.id, "trainbean" to trainBean))
                    }
                }
            }else{
                view.findViewById<LinearLayout>(R.id.live_layout).visibility =View.VISIBLE
                view.findViewById<LinearLayout>(R.id.course_layout).visibility =View.GONE
                // For a live row with singlefree "Y", the four placeholder characters "icon" are
                // covered by one image span, so only the icon is drawn. A space and the title are
                // then appended after it.
                if("Y" == item?.singlefree){
                    val span = TagIconSpan(context, R.mipmap.zhibo_xilieke_mianfei_icon1)
                    span.setSpacing(DensityUtil.dp2px(context,1f))
                    val builder: SpannableString = SpannableString("icon")
                    builder.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    view.findViewById<TextView>(R.id.item_zhibo_title).setText(builder)
                    //把文字显示出来 并缩进一些距离
                    view.findViewById<TextView>(R.id.item_zhibo_title).append(" " + item.title)
                }else{
                    view.findViewById<TextView>(R.id.item_zhibo_title).text = item?.title
                }

                if(StringUtils.isEmpty(item?.tag)){
                    view.findViewById<BorderTextView>(R.id.live_tag).visibility =View.GONE
                }else{
                    view.findViewById<BorderTextView>(R.id.live_tag).visibility =View.VISIBLE
                    view.findViewById<BorderTextView>(R.id.live_tag).text = item?.tag
                }
                ImageLoader.loadRoundedImage(
                    item?.listimg, R.drawable.empty_photo,
                    DensityUtil.dp2px(context, 5F), DensityUtil.dp2px(
                        context, 73F
                    ), DensityUtil.dp2px(context, 73F), view.findViewById(R.id.item_zhibo_pic)
                )
                // Shows the start time and popularity. Kotlin's nullable string plus writes "null"
                // when begintime or item is null.
                view.findViewById<TextView>(R.id.desc_text).text = item?.begintime+" | "+StringUtils.formatPopularity(item?.renqi)
                // online "1" overrides any itemtype and shows "已下线" in place of the price. Only
                // items that are not offline go through the itemtype table, which matches the
                // series table.
                when {
                    "1" == item?.online -> {
                        view.findViewById<TextView>(R.id.befor_price).text = ""
                        view.findViewById<TextView>(R.id.new_price).text = "已下线"
                        view.findViewById<TextView>(R.id.new_price).setTextColor(
                            Color.parseColor("#F1A33A")
                        )
                    }
                    else -> when(item?.itemtype){
                        "1"  -> {
                            view.findViewById<TextView>(R.id.befor_price).text = ""
                            view.findViewById<TextView>(R.id.new_price).text = "免费"
                            view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F1A33A"))
                            if("direct_other" == from){
                                if("Y".equals(item.ifbuy, true)){
                                    view.findViewById<TextView>(R.id.new_price).text = "已订阅"
                                    view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F93B00"))
                                }
                            }
                        }
                        "2"  -> {
                            view.findViewById<TextView>(R.id.befor_price).text = ""
                            view.findViewById<TextView>(R.id.new_price).text = "加密"
                            view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F93B00"))
                            if("direct_other" == from){
                                if("Y".equals(item.ifbuy, true)){
                                    view.findViewById<TextView>(R.id.new_price).text = "已订阅"
                                    view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F93B00"))
                                }
                            }
                        }
                        "3"  -> {
                            if("Y".equals(item.ifbuy, true)){
                                view.findViewById<TextView>(R.id.befor_price).text = ""
                                view.findViewById<TextView>(R.id.new_price).text = "已订阅"
                                view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F93B00"))
                            }else if("Y".equals(item.vipchoice, true)){
                                view.findViewById<TextView>(R.id.befor_price).visibility = View.GONE
                                view.findViewById<TextView>(R.id.new_price).text = "限时免费"
                                view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F1A33A"))
                            }else{
                                if(!StringUtils.isEmpty(item.nowprice) && item.nowprice?.toFloat()!!>0){
                                    view.findViewById<TextView>(R.id.new_price).text = StringUtils.formatPrice(item.nowprice)
                                    view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F93B00"))
                                }else{
                                    view.findViewById<TextView>(R.id.new_price).text = "免费"
                                    view.findViewById<TextView>(R.id.new_price).setTextColor(Color.parseColor("#F1A33A"))
                                }
                                if(!StringUtils.isEmpty(item.price) && item.price?.toFloat()!!>0){
                                    view.findViewById<TextView>(R.id.befor_price).text = StringUtils.formatPrice(item.price)
                                    view.findViewById<TextView>(R.id.befor_price).paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                                }else{
                                    view.findViewById<TextView>(R.id.befor_price).text = ""
                                }
                            }
                        }
                        else -> {
                            view.findViewById<TextView>(R.id.new_price).text = ""
                            view.findViewById<TextView>(R.id.befor_price).text = ""
                        }
                    }
                }

                // Owner controls appear only for the creator's own live rows and never on the
                // "zhibo_intro" page. That means the dialog cannot be opened from a live row on
                // that page.
                if(userid == item?.personid){
                    //该直播课为我创建 应该有更多按钮，展示刚属性
                    if("zhibo_intro" == from){
                        //讲师介绍页面不显示可操作item
                        view.findViewById<ImageView>(R.id.fenzu).visibility =View.GONE
                    }else{
                        view.findViewById<ImageView>(R.id.fenzu).visibility =View.VISIBLE
                    }
                }else{
                    view.findViewById<ImageView>(R.id.fenzu).visibility =View.GONE
                }
                view.findViewById<ImageView>(R.id.fenzu).setOnClickListener {
                    if (ClickUtils.isFastClick()) {
                    } else {
                        // Opens the dialog with which "zhiboke", so the live-session rules for the
                        // current from value apply.
                        showOperationDialog(context, list,from,"zhiboke",position, adapter)
                    }

                }
                view.findViewById<TextView>(R.id.check_more).setOnClickListener {
                    if (ClickUtils.isFastClick()) {
                    } else {
                        context.startActivity<DirectMoreActivity>(*arrayOf("type" to "1", IntentKeys.PERSON_ID to item?.personid, "trainbean" to trainBean, "frompage" to from))
                    }
                }

                //设置点击事件
                itemView.setOnClickListener {
                    if (ClickUtils.isFastClick()) {
                    } else {
                        // On the "myspeak" page an offline live row only shows a toast. On every
                        // other page, the detail screen opens even when the row is offline.
                        if("myspeak" == from && "1" == item?.online){
                            //直播课已下线
                            ToastUtils.showToast("该课程已下线~")
                        }else{
                            //进入详情页面
                            context.startActivity<LiveDetailActivity>(*arrayOf(IntentKeys.LIVE_ID to item?.id, "trainbean" to trainBean))
                        }

                    }
                }
            }


        }

        //移出系列课
        fun removeFromSeries(context: Context,liveId: String?,seriesId: String?,position: Int, list: MutableList<LiveBean>?,adapter: DirectHomeAdapter) {
            // Builds the request body. If a put throws, the exception is only printed and the
            // request is still sent with whichever keys were already added.
            val jsonObject = JSONObject()
            try {
                jsonObject.put("userid", AppCacheStore.getUserId())
                jsonObject.put(IntentKeys.LIVE_ID,liveId)
                jsonObject.put(IntentKeys.SERIES_ID,seriesId)
                jsonObject.put("type","remove")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Success means a "status" of "0", compared case-insensitively. Any other status shows
            // the server's msg if present. The status is cast to String, so the response must
            // carry it as a JSON string.
            ServerApi.postSignedAction("live-16",context, jsonObject.toString(), object: ResponseCallback {
                override fun onSuccess(data: String) {
                    try {
                        if (!StringUtils.isEmpty(data)) {
                            val jsonObject = JSONObject(data)
                            if (jsonObject.has("status")) {
                                val status = jsonObject["status"] as String
                                if ("0".equals(status, true)) {
                                    ToastUtils.showToast("移出系列课成功")
                                    //删除成功
                                    list?.removeAt(position)
                                    // The row removed is the one at the position captured when the
                                    // dialog opened, and all rows are rebound because positions
                                    // after it shift.
                                    adapter.notifyDataSetChanged()
                                    //通知局部刷新
                                    val event = LocalRefreshEvent(
                                        "createdirect",
                                        "13",
                                        -1,
                                        ""
                                    )
                                    // Posts a LocalRefreshEvent on the default EventBus so that
                                    // subscribers elsewhere can update their own views after the
                                    // removal.
                                    EventBus.getDefault().post(event)
                                } else if (jsonObject.has("msg")) {
                                    ToastUtils.showToast(jsonObject.getString("msg"))
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // Failures give the user no feedback and leave the list unchanged. The same holds
                // for the three request methods below.
                override fun onFailure(data: String) {

                }
            })
        }

        //结束直播
        fun endLive(context: Context,liveId: String?,position: Int, list: MutableList<LiveBean>?,adapter: DirectHomeAdapter) {
            // Ends a live session by its id. On success the row's livestatus becomes "回放", so when
            // the dialog is reopened it no longer offers operation 2, which requires "直播中".
            val jsonObject = JSONObject()
            try {
                jsonObject.put("userid", AppCacheStore.getUserId())
                jsonObject.put(IntentKeys.LIVE_ID,liveId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            ServerApi.postSignedAction("live-19",context, jsonObject.toString(), object: ResponseCallback {
                override fun onSuccess(data: String) {
                    try {
                        if (!StringUtils.isEmpty(data)) {
                            val jsonObject = JSONObject(data)
                            if (jsonObject.has("status")) {
                                val status = jsonObject["status"] as String
                                if ("0".equals(status, true)) {
                                    ToastUtils.showToast("结束直播成功")
                                    list?.get(position)?.livestatus = "回放"
                                    adapter.notifyDataSetChanged()
                                } else if (jsonObject.has("msg")) {
                                    ToastUtils.showToast(jsonObject.getString("msg"))
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(data: String) {

                }
            })
        }

        //删除系列课
        fun deleteLive(context: Context,liveId: String?,position: Int, list: MutableList<LiveBean>?,adapter: DirectHomeAdapter) {
            // The id passed in as liveId is sent under the SERIES_ID key. On success the row at
            // the captured position is removed and every row is rebound.
            val jsonObject = JSONObject()
            try {
                jsonObject.put("userid", AppCacheStore.getUserId())
                jsonObject.put(IntentKeys.SERIES_ID,liveId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            ServerApi.postSignedAction("live-35",context, jsonObject.toString(), object: ResponseCallback {
                override fun onSuccess(data: String) {
                    try {
                        if (!StringUtils.isEmpty(data)) {
                            val jsonObject = JSONObject(data)
                            if (jsonObject.has("status")) {
                                val status = jsonObject["status"] as String
                                if ("0".equals(status, true)) {
                                    ToastUtils.showToast("删除成功")
                                    //删除成功
                                    list?.removeAt(position)
                                    adapter.notifyDataSetChanged()
                                } else if (jsonObject.has("msg")) {
                                    ToastUtils.showToast(jsonObject.getString("msg"))
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(data: String) {

                }
            })
        }

        //设置/关闭-单节免费
        fun toggleSingleFree(context: Context, list: MutableList<LiveBean>?, position: Int, adapter: DirectHomeAdapter) {
            // Sends the opposite of the current singlefree value. "Y" sends "N", and anything
            // else, including null, sends "Y".
            val jsonObject = JSONObject()
            try {
                jsonObject.put("userid", AppCacheStore.getUserId())
                jsonObject.put(IntentKeys.LIVE_ID,list?.get(position)?.id)
                jsonObject.put(IntentKeys.SERIES_ID,list?.get(position)?.seriesid)
                if("Y".equals(list?.get(position)?.singlefree,true)){
                    //已经设置为单节免费，应该去取消
                    jsonObject.put("singlefree","N")
                }else{
                    //设置为单节免费
                    jsonObject.put("singlefree","Y")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            ServerApi.postSignedAction("livenew-04",context, jsonObject.toString(), object: ResponseCallback {
                override fun onSuccess(data: String) {
                    try {
                        if (!StringUtils.isEmpty(data)) {
                            val jsonObject = JSONObject(data)
                            if (jsonObject.has("status")) {
                                when {
                                    "0".equals(jsonObject["status"] as String, true) -> {
                                        // The item still holds its old value when the response
                                        // arrives, so checking it again here flips it the same way
                                        // the request did. For example, "Y" sent "N", and now the
                                        // item is set to "N" and the closed toast is shown.
                                        val item = list?.get(position)
                                        if("Y".equals(list?.get(position)?.singlefree,true)){
                                            //其原有状态是已经设置为单节免费，现在需要设置为不免费
                                            item?.singlefree = "N"
                                            ToastUtils.showToast("单节免费已关闭")
                                        }else{
                                            //设置为单节免费
                                            item?.singlefree = "Y"
                                            ToastUtils.showToast("单节免费已开启")
                                        }
                                        adapter.notifyDataSetChanged()
                                    }
                                    else -> if (jsonObject.has("msg")) {
                                        ToastUtils.showToast(jsonObject.getString("msg"))
                                    }
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(data: String) {

                }
            })
        }

        /**
         * As an inner class, it calls the holder's request methods and dismisses the holder's
         * dialog field. position and list are fixed when the dialog is built.
         */
        inner class OperationClickListener(var context: Context, var position: Int, var list: MutableList<LiveBean>?, var adapter: DirectHomeAdapter) : View.OnClickListener {

            override fun onClick(v: View) {
                // A fast repeat tap returns before dismissing, so the dialog stays open for the
                // next tap.
                if (ClickUtils.isFastClick()) {
                    return
                } else {
                    // The item is read again when the button is tapped. All later actions use this
                    // item's id, seriesid and online fields.
                    val item = list?.get(position)
                    when(v.id){
                        R.id.operation0_img -> {
                            //设置单节免费或依旧单节免费
                            toggleSingleFree(context,list,position, adapter = adapter)
                        }
                        R.id.operation1 -> {
                            //移入系列课
                            context.startActivity<DirectMoveActivity>(*arrayOf(IntentKeys.LIVE_ID to item?.id, "position" to position))
                        }
                        R.id.operation2 -> {
                            //结束直播
                            endLive(context,item?.id,position, list,adapter = adapter)
                        }
                        R.id.operation3 -> {
                            //删除直播
                            context.startActivity<DirectDeleteActivity>(*arrayOf(IntentKeys.LIVE_ID to item?.id))
                        }
                        R.id.operation4 -> {
                            //课程分组
                            context.startActivity<ZhiBoSeriesSortActivity>(*arrayOf(IntentKeys.SERIES_ID to item?.id))
                        }
                        R.id.operation5 -> {
                            //移出系列课
                            removeFromSeries(context,item?.id,item?.seriesid,position, list,adapter = adapter)
                        }
                        R.id.operation6 -> {
                            //删除系列课
                            deleteLive(context,item?.id,position, list,adapter = adapter)
                        }
                        R.id.operation7 -> {
                            //开始直播
                            context.startActivity<CourseStartActivity>(*arrayOf(IntentKeys.LIVE_ID to item?.id, IntentKeys.ONLINE to item?.online))
                        }
                    }
                    // The dialog closes after any tap that passes the fast-click check. For
                    // network operations it closes before the response arrives, and the row
                    // updates later in the callback.
                    dialog?.dismiss()

                }
            }

        }

    }
}
