/*
 * Backs a RecyclerView of purchased course orders. Each row shows a cover, title, study progress
 * and pay, cancel and delete buttons, plus one optional section chosen by coursetype and mytype:
 * an audition countdown, a group-buy panel, or an expandable price or detail view. MyHolder.bind
 * lays out the whole row and wires every click. The payload overload of onBindViewHolder first
 * runs that full bind through the superclass, then re-applies only the audition section. The three
 * concurrent maps share one key, orderid followed by courseid, so countdowns resume from their
 * last tick after a row is recycled. Server calls go through ServerApi, and their nested callbacks
 * call removeItem to drop the affected row on success.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version7.OrderSearchActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.MorningActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version7.CourseBuyItem
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.ExpandablePriceView
import com.dalronia.carrytreasure.view.MyCountDownView
import com.dalronia.carrytreasure.view.OrderDetailView
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.concurrent.ConcurrentHashMap

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import com.tencent.mm.opensdk.modelpay.PayReq

import unnamed.ApiConfig
import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.AppCacheStore
import unnamed.ConfirmPopup
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.Encoder
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.MmkvHelper
import unnamed.OnItemClickListener
import unnamed.PaySuccessEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.WeChatUtils

/**
 * Holds the row list and three per-row caches. context inflates rows and starts activities, and
 * the share dialog casts it to Activity, so it must be an Activity for that path.
 */
class CourseBuyChildAdapter(context: Context, listener: OnItemClickListener): RecyclerView.Adapter<CourseBuyChildAdapter.MyHolder>() {
    /**
     * setData reassigns this reference rather than copying, so the adapter then shares the
     * caller's list. getItemCount and updateCountDown use !! on it.
     */
    var items: MutableList<CourseBuyItem>? = mutableListOf<CourseBuyItem>()
    var context: Context = context
    var listener: OnItemClickListener = listener
    //判断item是否展开
    var expandStates: ConcurrentHashMap<String, Boolean>? = null

    /**
     * Remaining audition seconds per row key, kept as a string. Tick listeners in bind overwrite
     * it on every tick, and bind prefers it over item.failuretime. A row bound again therefore
     * restarts from the latest value: seeded "120", 30 ticks later it holds "90", and the next
     * bind counts down from 90 000 ms.
     */
    var failureTimes: ConcurrentHashMap<String,String>? = null

    /**
     * Remaining unpaid-order seconds per row key. ExpandablePriceView's callback writes it, and
     * bind copies it back into item.obligationfailuretime before binding that view.
     */
    var obligationTimes: ConcurrentHashMap<String,String>? = null

    /**
     * Creates all three maps at construction, so the ?. calls on them find a map unless a caller
     * later sets a field to null.
     */
    init {
        expandStates = ConcurrentHashMap<String, Boolean>()
        failureTimes = ConcurrentHashMap<String, String>()
        obligationTimes = ConcurrentHashMap<String, String>()
    }

    /**
     * Payload bind. super delegates to the two-argument onBindViewHolder, so the full bind always
     * runs first. A non-empty payload, such as "changeCountDown" from updateCountDown, then
     * re-applies only the mytype "1" section. Unlike the full bind, this path reads
     * item.failuretime directly. Its tick listener goes through updateCountDown, which writes the
     * new value into the item and notifies this position again, so the countdown restarts from the
     * updated value.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if(payloads.isNotEmpty()){
            val item = items?.get(position)
            if("1" == item?.mytype){
                holder.itemView.findViewById<BorderLinearLayout>(R.id.buy_group_layout).visibility = View.GONE
                //判断是否为倒计时列表（在seved里面）
                val COURSE_MAP_KEY = item!!.orderid+item!!.courseid
                if(StringUtils.isEmptyOrNull(item!!.failuretime)){
                    holder.itemView.findViewById<BorderLinearLayout>(R.id.buy_audition_layout).visibility = View.GONE
                    // Prefers the cached remaining seconds over the item's own value, so the price
                    // view resumes where its timer stopped.
                    item!!.obligationfailuretime = if(StringUtils.isEmptyOrNull(obligationTimes?.get(COURSE_MAP_KEY)))
                    {
                        item!!.obligationfailuretime}else{obligationTimes?.get(COURSE_MAP_KEY)}
                    //判断是否有待付款时间.没有待付款显示详情
                    if(StringUtils.isEmptyOrNull(item!!.obligationfailuretime) && "Y" != item?.obligation && "Y" != item?.refundstatus){
                        holder.itemView.findViewById<OrderDetailView>(R.id.orderDetailView).visibility = View.VISIBLE
                        holder.itemView.findViewById<OrderDetailView>(R.id.orderDetailView).bindData(item, position)
                        holder.itemView.findViewById<OrderDetailView>(R.id.orderDetailView).setOnExpandStateChangeListener { titleTv, isExpanded ->
                            expandStates?.put(COURSE_MAP_KEY, isExpanded)
                        }
                    }else{
                        holder.itemView.findViewById<ExpandablePriceView>(R.id.expandPrice).visibility = View.VISIBLE
                        holder.itemView.findViewById<ExpandablePriceView>(R.id.expandPrice).bind(item, position) { remaining ->
                            obligationTimes?.put(COURSE_MAP_KEY, (remaining / 1000).toString())
                        }
                        holder.itemView.findViewById<ExpandablePriceView>(R.id.expandPrice).setOnExpandStateChangeListener { titleTv, isExpanded ->
                            expandStates?.put(COURSE_MAP_KEY, isExpanded)
                        }
                    }
                }else{
                    //显示倒计时
                    holder.itemView.findViewById<BorderLinearLayout>(R.id.buy_audition_layout).visibility = View.VISIBLE
                    holder.itemView.findViewById<MyCountDownView>(R.id.buy_auditionCdView)?.setTickListener { timeRemaining->
                        updateCountDown(COURSE_MAP_KEY,true,(timeRemaining / 1000).toString())
                    }
                    // failuretime holds seconds, so "45" becomes 45 000 ms. It must parse as a
                    // Long here, since toLong and !! throw otherwise.
                    holder.itemView.findViewById<MyCountDownView>(R.id.buy_auditionCdView)?.startCountDown(1000*item!!.failuretime?.toLong()!!, "倒计时：", false, false, true)
                }
            }
        }
    }
    /**
     * Every row inflates the same layout and there is no view type switching, so bind must reset
     * every optional section itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_coursebuy, parent, false)
        return  MyHolder(view)
    }
    inner class MyHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * Full bind for one row. It fills the shared header (cover, title, subtitle, progress, pay
         * buttons), hides the four optional sections, shows the one chosen by coursetype and
         * mytype, then installs the click handlers. The handlers capture item and position from
         * this call and act on the data as of the last bind. removeItem's notifyDataSetChanged
         * rebinds the rows, which refreshes those positions.
         */
        fun bind(
            context: Context,
            items: List<CourseBuyItem>?,
            position: Int,
            adapter: CourseBuyChildAdapter?,
            listener: OnItemClickListener
        ) {
            val item = items?.get(position)
            // The first row has no top gap; every other row gets 20 dp above its cover.
            val margin = if(position == 0) 0 else DensityUtil.dp2px(context,20f)
            val params = itemView.findViewById<ImageView>(R.id.buy_item_pic) .layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = margin
            ImageLoader.loadRoundImage(item?.listimg,R.drawable.team_image_default,DensityUtil.dp2px(context, 5f), DensityUtil.dp2px(context,90f), DensityUtil.dp2px(context,90f),itemView.findViewById<ImageView>(R.id.buy_item_pic))
            itemView.findViewById<TextView>(R.id.buy_item_title).text = item?.title
            // coursetype "4" rows list lecture count and hours; all other rows list lecturer name
            // and lecture count.
            if("4" == item?.coursetype){
                itemView.findViewById<TextView>(R.id.buy_item_user).text = "共"+item.coursenum+"讲"+" | 共" + item.timenum+"小时"
            }else{
                itemView.findViewById<TextView>(R.id.buy_item_user).text = item?.lecturername +" | 共"+item?.coursenum+"讲"
            }
            if("Y" == item?.isofficial){
                itemView.findViewById<ImageView>(R.id.buy_official_tag)?.visibility = View.VISIBLE
            }else{
                itemView.findViewById<ImageView>(R.id.buy_official_tag)?.visibility = View.GONE
            }
            // speed is a fraction string and must parse as a float. "0" shows 0% in orange, "1" or
            // more shows the finished label in gray, and "0.35" shows formatFloat(35.0) percent in
            // orange.
            if(item?.speed?.toFloat()==0.0f){
                itemView.findViewById<TextView>(R.id.buy_item_speed)?.text = "已学0%"
                itemView.findViewById<TextView>(R.id.buy_item_speed)?.setTextColor(Color.parseColor("#ff662f"))
            }else{
                if(item?.speed?.toFloat()!! >=1.0f){
                    itemView.findViewById<TextView>(R.id.buy_item_speed)?.text = "已学完"
                    itemView.findViewById<TextView>(R.id.buy_item_speed)?.setTextColor(ContextCompat.getColor(context, R.color.light_gray))
                }else{
                    itemView.findViewById<TextView>(R.id.buy_item_speed)?.text = "已学"+ StringUtils.formatFloat(item.speed?.toFloat()!! * 100)+"%"
                    itemView.findViewById<TextView>(R.id.buy_item_speed)?.setTextColor(Color.parseColor("#ff662f"))
                }
            }
            // obligation is checked before refundstatus, so a row flagged for both shows the pay
            // and cancel pair. The labels set here are what the click handlers below compare
            // against to choose an action.
            if("Y" == item!!.obligation){
                itemView.findViewById<BorderTextView>(R.id.buy_tv_topay).visibility = View.VISIBLE
                itemView.findViewById<BorderTextView>(R.id.buy_tv_cancelpay).visibility = View.VISIBLE
                itemView.findViewById<BorderTextView>(R.id.buy_tv_topay).text = "去付款"
                itemView.findViewById<BorderTextView>(R.id.buy_tv_topay).setStrokeColor("#ff662f")
                itemView.findViewById<BorderTextView>(R.id.buy_tv_topay).setContentColorResource("#ff6435")
                itemView.findViewById<BorderTextView>(R.id.buy_tv_topay).setTextColor(Color.parseColor("#ffffff"))
                itemView.findViewById<BorderTextView>(R.id.buy_tv_cancelpay).text = "取消订单"
                itemView.findViewById<BorderTextView>(R.id.buy_tv_cancelpay).setStrokeColor("#c8c8c8")
                itemView.findViewById<BorderTextView>(R.id.buy_tv_cancelpay).setTextColor(Color.parseColor("#888888"))
            }else if("Y" == item.refundstatus){
                itemView.findViewById<BorderTextView>(R.id.buy_tv_topay).visibility = View.VISIBLE
                itemView.findViewById<BorderTextView>(R.id.buy_tv_cancelpay).visibility = View.VISIBLE
                itemView.findViewById<BorderTextView>(R.id.buy_tv_topay).text = "已退款"
                itemView.findViewById<BorderTextView>(R.id.buy_tv_topay).setStrokeColor("#c8c8c8")
                itemView.findViewById<BorderTextView>(R.id.buy_tv_topay).setContentColorResource("#ffffff")
                itemView.findViewById<BorderTextView>(R.id.buy_tv_topay).setTextColor(Color.parseColor("#888888"))
                itemView.findViewById<BorderTextView>(R.id.buy_tv_cancelpay).text = "删除订单"
                itemView.findViewById<BorderTextView>(R.id.buy_tv_cancelpay).setStrokeColor("#c8c8c8")
                itemView.findViewById<BorderTextView>(R.id.buy_tv_cancelpay).setTextColor(Color.parseColor("#888888"))
            }else{
                itemView.findViewById<BorderTextView>(R.id.buy_tv_topay).visibility = View.GONE
                itemView.findViewById<BorderTextView>(R.id.buy_tv_cancelpay).visibility = View.GONE
            }
            // Views are recycled, so all optional sections are hidden first and only the one
            // that applies is shown again below.
            itemView.findViewById<BorderLinearLayout>(R.id.buy_group_layout).visibility = View.GONE
            itemView.findViewById<BorderLinearLayout>(R.id.buy_audition_layout).visibility = View.GONE
            itemView.findViewById<ExpandablePriceView>(R.id.expandPrice).visibility = View.GONE
            itemView.findViewById<OrderDetailView>(R.id.orderDetailView).visibility = View.GONE
            // coursetype "4" rows keep every optional section hidden.
            if("4" != item.coursetype){
                //判断是否为倒计时列表（在seved里面）
                val COURSE_MAP_KEY = item.orderid+item.courseid
                if("1" == item.mytype){
                    itemView.findViewById<BorderLinearLayout>(R.id.buy_group_layout).visibility = View.GONE
                    //由于试听过程中切换item状态改变
                    val failuretime = if(StringUtils.isEmptyOrNull(failureTimes?.get(COURSE_MAP_KEY))) {
                        item.failuretime
                    }else{failureTimes?.get(COURSE_MAP_KEY)
                    }
                    // An empty or null remaining time ends the audition branch, so the row falls
                    // through to either order details or the price view.
                    if(StringUtils.isEmptyOrNull(failuretime)){
                        itemView.findViewById<BorderLinearLayout>(R.id.buy_audition_layout).visibility = View.GONE

                        item.obligationfailuretime = if(StringUtils.isEmptyOrNull(obligationTimes?.get(COURSE_MAP_KEY))) {
                            item.obligationfailuretime
                        }else{obligationTimes?.get(COURSE_MAP_KEY)
                        }

                        if(StringUtils.isEmptyOrNull(item.obligationfailuretime) && "Y" != item.obligation && "Y" != item.refundstatus){
                            itemView.findViewById<OrderDetailView>(R.id.orderDetailView).visibility = View.VISIBLE
                            itemView.findViewById<OrderDetailView>(R.id.orderDetailView).bindData(item, position)
                            itemView.findViewById<OrderDetailView>(R.id.orderDetailView).setOnExpandStateChangeListener { titleTv, isExpanded ->
                                expandStates?.put(COURSE_MAP_KEY, isExpanded)
                            }
                        }else{
                            itemView.findViewById<ExpandablePriceView>(R.id.expandPrice).visibility = View.VISIBLE
                            itemView.findViewById<ExpandablePriceView>(R.id.expandPrice).bind(item, position) { remaining ->
                                obligationTimes?.put(COURSE_MAP_KEY, (remaining / 1000).toString())
                            }
                            itemView.findViewById<ExpandablePriceView>(R.id.expandPrice).setOnExpandStateChangeListener { titleTv, isExpanded ->
                                expandStates?.put(COURSE_MAP_KEY, isExpanded)
                            }
                        }
                    }else{
                        itemView.findViewById<BorderLinearLayout>(R.id.buy_audition_layout).visibility = View.VISIBLE
                        // Here the tick is only cached, without a notify; the payload path instead
                        // routes ticks through updateCountDown.
                        itemView.findViewById<MyCountDownView>(R.id.buy_auditionCdView)?.setTickListener { timeRemaining->
                            failureTimes?.put(COURSE_MAP_KEY,(timeRemaining / 1000).toString())
                        }
                        itemView.findViewById<MyCountDownView>(R.id.buy_auditionCdView)?.startCountDown(1000*failuretime?.toLong()!!, "倒计时：", false, false, true)
                    }
                }else if("2" == item.mytype){
                    itemView.findViewById<BorderLinearLayout>(R.id.buy_group_layout).visibility = View.VISIBLE
                    // diffgroup is the group's remaining seconds and must parse as a Long. Zero or
                    // less shows the failed state at once. A positive value such as "300" starts a
                    // 300 000 ms countdown whose expiry calls showGroupFailed.
                    if(item.diffgroup?.toLong()!! <=0){
                        itemView.findViewById<BorderTextView>(R.id.buy_open_group).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.buy_tv_countdown).visibility = View.GONE
                        itemView.findViewById<MyCountDownView>(R.id.buy_countdownView).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.buy_tv_group).text = "拼团失败，已自动退款"
                        itemView.findViewById<BorderTextView>(R.id.buy_open_group).text = "再次拼团"
                        // Unless againbuy is "Y", the retry button keeps its space but is
                        // invisible.
                        if("Y" != item.againbuy){
                            itemView.findViewById<BorderTextView>(R.id.buy_open_group).visibility = View.INVISIBLE
                        }
                    }else{
                        itemView.findViewById<BorderTextView>(R.id.buy_open_group).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.buy_tv_countdown).visibility = View.VISIBLE
                        itemView.findViewById<MyCountDownView>(R.id.buy_countdownView).visibility = View.VISIBLE
                        itemView.findViewById<BorderTextView>(R.id.buy_open_group).text = "邀请好友"
                        itemView.findViewById<TextView>(R.id.buy_tv_group).text = "差"+item.diffperson+"人"
                        itemView.findViewById<MyCountDownView>(R.id.buy_countdownView).setOverTimeListener {
                            showGroupFailed(itemView, item)
                        }
                        itemView.findViewById<MyCountDownView>(R.id.buy_countdownView).start(1000 * item.diffgroup?.toLong()!!, true);
                    }
                    // Group rows always show the price view, after restoring the cached unpaid
                    // time the same way as for mytype "1".
                    itemView.findViewById<ExpandablePriceView>(R.id.expandPrice).visibility = View.VISIBLE
                    item.obligationfailuretime = if(StringUtils.isEmptyOrNull(obligationTimes?.get(COURSE_MAP_KEY))) {
                        item.obligationfailuretime
                    }else{obligationTimes?.get(COURSE_MAP_KEY)
                    }
                    itemView.findViewById<ExpandablePriceView>(R.id.expandPrice).bind(item, position) { remaining ->
                        obligationTimes?.put(COURSE_MAP_KEY, (remaining / 1000).toString())
                    }
                    itemView.findViewById<ExpandablePriceView>(R.id.expandPrice).setOnExpandStateChangeListener { titleTv, isExpanded ->
                        expandStates?.put(COURSE_MAP_KEY, isExpanded)
                    }
                } else if("3" == item.mytype){
                    // mytype "3" is a failed group shown statically: the same texts as the expired
                    // branch, with no countdown.
                    itemView.findViewById<BorderLinearLayout>(R.id.buy_group_layout).visibility = View.VISIBLE
                    itemView.findViewById<BorderTextView>(R.id.buy_open_group).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.buy_tv_countdown).visibility = View.GONE
                    itemView.findViewById<MyCountDownView>(R.id.buy_countdownView).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.buy_tv_group).text = "拼团失败，已自动退款"
                    itemView.findViewById<BorderTextView>(R.id.buy_open_group).text = "再次拼团"
                    if("Y" != item.againbuy){
                        itemView.findViewById<BorderTextView>(R.id.buy_open_group).visibility = View.INVISIBLE
                    }
                    itemView.findViewById<ExpandablePriceView>(R.id.expandPrice).visibility = View.VISIBLE
                    item.obligationfailuretime = if(StringUtils.isEmptyOrNull(obligationTimes?.get(COURSE_MAP_KEY))) {
                        item.obligationfailuretime
                    }else{obligationTimes?.get(COURSE_MAP_KEY)
                    }
                    itemView.findViewById<ExpandablePriceView>(R.id.expandPrice).bind(item, position) { remaining ->
                        obligationTimes?.put(COURSE_MAP_KEY, (remaining / 1000).toString())
                    }
                    itemView.findViewById<ExpandablePriceView>(R.id.expandPrice).setOnExpandStateChangeListener { titleTv, isExpanded ->
                        expandStates?.put(COURSE_MAP_KEY, isExpanded)
                    }
                }else{
                    itemView.findViewById<BorderLinearLayout>(R.id.buy_group_layout).visibility = View.GONE
                }
            }
            // The same button means invite friends for an open group and retry for a failed one,
            // so the action depends on mytype and on the label shown.
            itemView.findViewById<BorderTextView>(R.id.buy_open_group).setOnClickListener {
                // The label test separates an open group, which opens the share dialog, from an
                // expired one whose label showGroupFailed changed to retry. The cast requires an
                // Activity context.
                if("2" == item.mytype && "再次拼团" != itemView.findViewById<BorderTextView>(R.id.buy_open_group).text.toString()){
                    val share= ShareDialog(context,-1, context as Activity)
                    share?.setShareContent(item?.sharetitle,item?.sharedesc,item?.shareurl,item?.sharepic)
                    share?.show()
                }else if("3" == item.mytype || "2" == item.mytype){
                    // dr "1" stops navigation with only a log line.
                    if("1" == item.dr){
                        LogUtil.i("课程已被删除")
                        return@setOnClickListener
                    }
                    // An empty or null coursetype is treated as "1". Values outside "1" to "4"
                    // match no branch and do nothing.
                    val COURSE_TYPE = if(StringUtils.isEmptyOrNull(item.coursetype)) "1" else item.coursetype
                    when(COURSE_TYPE) {
                        "1" -> {//直播课
                            // online "1" only logs the refund notice instead of opening the live
                            // page.
                            if("1" ==item.online){
                                LogUtil.i("该课程未按时开课，钱款将退还到您的支付账户，请注意查收")

                            }else{
                                context.startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to item.courseid)
                            }
                        }
                        "2" -> {
                            context.startActivity<SeriesDetailActivity>(IntentKeys.SERIES_ID to item.courseid)
                        }
                        "3" -> {
                            context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ROOM_ID to item.courseid)
                        }
                        "4" -> {
                            context.startActivity<MorningActivity>(IntentKeys.ROOM_ID to item.courseid)
                        }
                    }

                }
            }
            itemView.findViewById<BorderTextView>(R.id.buy_tv_topay).setOnClickListener {
                // Acts only while the pay label is shown; the refunded label reuses this button
                // with no action.
                if("去付款" == itemView.findViewById<BorderTextView>(R.id.buy_tv_topay).text.toString()) {
                    payOrder(context, item.orderid, item.courseid)
                }
            }
            itemView.findViewById<BorderTextView>(R.id.buy_tv_cancelpay).setOnClickListener {
                // The same button cancels an unpaid order or deletes a refunded one, chosen by the
                // label set above. Cancel goes through a dialog whose text arrives as suggestion
                // and becomes the cancel reason.
                if("取消订单" ==  itemView.findViewById<BorderTextView>(R.id.buy_tv_cancelpay).text.toString()){

                    DialogManager.getInstance().showCancelOrderDialog(context, object : DialogManager.OnDialogResultListener {
                        override fun onConfirm(dialog: Dialog?, suggestion: String?) {
                            startCancelOrder(context, item, suggestion, adapter)
                        }

                        // Dismissing the dialog leaves the order untouched.
                        override fun onCancel(dialog: Dialog?) {
                        }
                    })
                }else if("删除订单" ==  itemView.findViewById<BorderTextView>(R.id.buy_tv_cancelpay).text.toString()){
                    ConfirmPopup().show(context, "是否删除该订单", "", true, "删除", true, "取消", object : ConfirmPopup.ConfirmCallback {
                        override fun onConfirm() {
                            startDeleteOrder(context,item, adapter)
                        }
                    })
                }
            }
            // A deletable course consumes the long press, so the click does not open the course
            // behind the delete dialog; other rows still let the normal click follow.
            itemView.setOnLongClickListener {
                //删除课程
                if("Y" == item.candelete){
                    ConfirmPopup().show(context, "是否删除该课程", "", true, "确定", true, "取消", object : ConfirmPopup.ConfirmCallback {
                        override fun onConfirm() {
                            startDeleteCourse(context,item, adapter)
                        }
                    })
                }
                "Y" == item.candelete
            }
            // Row tap uses the same type routing as the retry button, with two differences. It
            // logs an event through ServerApi unless the context is OrderSearchActivity, and it
            // calls listener.onItemClick before each navigation. The live branch with online "1"
            // skips both the listener and the navigation.
            itemView.setOnClickListener {
                if("1" == item.dr){
                    LogUtil.i("课程已被删除")
                    return@setOnClickListener
                }
                val COURSE_TYPE = if(StringUtils.isEmptyOrNull(item.coursetype)) "1" else item.coursetype
                if(context !is OrderSearchActivity){
                    ServerApi.logSimpleEvent(context, "8-0-2-6")
                }
                when(COURSE_TYPE) {
                    "1" -> {//直播课
                        if("1" ==item.online){
                            LogUtil.i("该课程未按时开课，钱款将退还到您的支付账户，请注意查收")

                        }else{
                            listener.onItemClick(position, item)
                            context.startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to item.courseid)
                        }
                    }
                    "2" -> {
                        listener.onItemClick(position, item)
                        context.startActivity<SeriesDetailActivity>(IntentKeys.SERIES_ID to item.courseid)
                    }
                    "3" -> {
                        listener.onItemClick(position, item)
                        // Course-room pages get an extra source value here that the retry path
                        // does not pass.
                        context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ROOM_ID to item.courseid,"source" to "PURCHASED")
                    }
                    "4" -> {
                        listener.onItemClick(position, item)
                        // Type "4" opens a web page instead of a native screen. The user id is
                        // encrypted by AesUtil with AesKeyConfig.KEY and passed through Encoder
                        // before it goes into the query string.
                        val url = ApiConfig.getWebHost()+"/iweb/goodsDeatils?isapp=Y&itemId=${item.courseid}&userId=${
                            Encoder.encode(AesUtil.encrypt(AppCacheStore.getUserId(), AesKeyConfig.KEY))}"
                        context.startActivity<BBWebActivity>(
                            "title" to "h5page","url" to url)

                    }
                }
            }
        }

        /**
         * Switches a running group row to the failed state in place when its countdown runs out,
         * matching what bind shows for diffgroup of zero or less. It does not change the item, so
         * the next bind decides again from diffgroup.
         */
        private fun showGroupFailed(itemView: View, item: CourseBuyItem) {
            itemView.findViewById<TextView>(R.id.buy_tv_countdown).visibility = View.GONE
            itemView.findViewById<MyCountDownView>(R.id.buy_countdownView).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.buy_tv_group).text = "拼团失败，已自动退款"
            itemView.findViewById<BorderTextView>(R.id.buy_open_group).text = "再次拼团"
            if("Y" != item.againbuy){
                itemView.findViewById<BorderTextView>(R.id.buy_open_group).visibility = View.INVISIBLE
            }
        }
    }
    /**
     * Posts a signed cancel request carrying the user id, order id and the reason from the dialog.
     * CancelOrderCallback removes the row through the adapter argument, which bind passes as this.
     */
    fun startCancelOrder(
        context: Context,
        course: CourseBuyItem?,
        suggestion: String?,
        cancelOrder: CourseBuyChildAdapter?
    ) {
        val json = JSONObject()
        json.put("userid", AppCacheStore.getUserId())
        json.put("orderid", course?.orderid)
        json.put("cancelreason", suggestion)
        val jsonString = json.toString()
        ServerApi.postSignedData("coursenew-03",context, jsonString, CancelOrderCallback(cancelOrder,course, context))
    }
    /**
     * Deletes a refunded order, identified by order id alone; DeleteOrderCallback then removes the
     * matching row.
     */
    fun startDeleteOrder(context: Context, item: CourseBuyItem,adapter: CourseBuyChildAdapter?) {
        val json = JSONObject()
        json.put("userid", AppCacheStore.getUserId())
        json.put("orderid", item.orderid)
        val jsonString = json.toString()

        ServerApi.postSignedData("coursenew-09",context, jsonString, DeleteOrderCallback(adapter, item))
    }

    /**
     * The CourseBuyItem parameter supplies courseid and coursetype, and the adapter parameter is
     * handed to DeleteCourseCallback. This call uses postSignedAction, where the two order calls
     * use postSignedData.
     */
    fun startDeleteCourse(context: Context, startDeleteCourse: CourseBuyItem, item:CourseBuyChildAdapter?) {
        val json = JSONObject()
        json.put("userid", AppCacheStore.getUserId())
        json.put("courseid",startDeleteCourse.courseid)
        json.put("type",startDeleteCourse.coursetype)
        val jsonString = json.toString()
        ServerApi.postSignedAction("livenew-143",context, jsonString, DeleteCourseCallback(item,startDeleteCourse))
    }


    // 去支付
    fun payOrder(context: Context,orderid: String?,courseid:String?) {
        // A new IWXAPI is created for each payment and handed to the callback, which uses it to
        // check the client and to send the pay request.
        val api: IWXAPI = WXAPIFactory.createWXAPI(context, ApiConfig.WX_APP_ID)
        val json = JSONObject()
        json.put(IntentKeys.USER_ID, AppCacheStore.getUserId())
        json.put("orderid", orderid)
        ServerApi.postToPath(ApiConfig.PAY_ORDER_ACTION,context, json.toString(), PayOrderCallback(courseid, context, api, orderid))
    }


    /**
     * Handles the pay-order response. Status "0" with isfree "Y" completes at once by posting a
     * PaySuccessEvent. Any other status-"0" response starts a WeChat payment, and any other status
     * logs msg or a default text.
     */
    class PayOrderCallback(private val courseId: String?,
                           private val context: Context,
                           private val wxApi: IWXAPI,
                           private val orderId: String?) : ResponseCallback {

        override fun onSuccess(data: String) {
            if (StringUtils.isEmptyOrNull(data)) {
                LogUtil.i("下单失败")
                return
            }

            try {
                val jsonObject = JSONObject(data)
                if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                    val isFree = if (jsonObject.has("isfree")) jsonObject.getString("isfree") else "N"
                    if ("Y" == isFree) {
                        EventBus.getDefault().post(PaySuccessEvent().apply {
                            setType("course")
                            setCourseId(courseId)
                        })
                        LogUtil.i("订阅成功!")
                    } else {
                        // Both checks end the flow with a log line only, and no request is sent.
                        if (!WeChatUtils.isWeChatInstalled(context)) {
                            LogUtil.i("未安装微信")
                            return
                        }
                        // A client reporting a support level below this constant gets the update
                        // notice and no request.
                        if (wxApi.getWXAppSupportAPI() < 570425345) {
                            LogUtil.i("请更新微信客户端")
                            return
                        }

                        // Each field falls back to an empty string when the response omits it.
                        val req = PayReq().apply {
                            appId = if (jsonObject.has("appid")) jsonObject.getString("appid") else ""
                            partnerId = if (jsonObject.has("partnerid")) jsonObject.getString("partnerid") else ""
                            prepayId = if (jsonObject.has("prepayid")) jsonObject.getString("prepayid") else ""
                            packageValue = if (jsonObject.has("package")) jsonObject.getString("package") else ""
                            nonceStr = if (jsonObject.has("noncestr")) jsonObject.getString("noncestr") else ""
                            timeStamp = if (jsonObject.has("timestamp")) jsonObject.getString("timestamp") else ""
                            sign = if (jsonObject.has("sign")) jsonObject.getString("sign") else ""
                            if (jsonObject.has("orderid")) jsonObject.getString("orderid") // 返回值未使用
                        }

                        wxApi.sendReq(req)

                        // Records the pay type, order id and course id in the GetDevice store
                        // after the request is sent.
                        MmkvHelper.getMmkv("GetDevice")?.apply {
                            encode("wxpaytype", "course")
                            encode("orderid", orderId)
                            encode("wxpaycourseid", courseId)
                        }
                    }
                } else {
                    val msg = if (jsonObject.has("msg")) jsonObject.getString("msg") else "下单失败"
                    LogUtil.i(msg)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        /**
         * A failed call only logs.
         */
        override fun onFailure(data: String) {
            LogUtil.i("下单失败")
        }
    }

    /**
     * On status "0", removes the row by its order-and-course key and shows the canceled dialog.
     * Any other status logs msg when one is present.
     */
    class CancelOrderCallback(
        private val adapter: CourseBuyChildAdapter?,
        private val item: CourseBuyItem?,
        private val context: Context
    ) : ResponseCallback {
        override fun onSuccess(data: String?) {
            if (StringUtils.isEmptyOrNull(data)) {
                LogUtil.i("订单取消失败")
            } else {
                val info = JsonParser.fromJson<BaseInfo>(data, BaseInfo::class.java)
                if ("0" == info?.status) {
                    LogUtil.i("订单取消成功")
                    adapter?.removeItem(item?.orderid+item?.courseid)
                    DialogManager.getInstance().showOrderCanceledDialog(context)
                } else {
                    info?.msg?.let { LogUtil.i(it) }
                }
            }
        }
        /**
         * Failures are ignored and the row stays.
         */
        override fun onFailure(data: String?) {
        }

    }

    /**
     * Same success rule as the cancel callback, without a dialog.
     */
    class DeleteOrderCallback(
        private val adapter: CourseBuyChildAdapter?,
        private val item: CourseBuyItem
    ) : ResponseCallback {
        override fun onSuccess(data: String?) {
            if (StringUtils.isEmptyOrNull(data)) {
                LogUtil.i("删除失败")
            } else {
                val info = JsonParser.fromJson<BaseInfo>(data, BaseInfo::class.java)
                if ("0" == info?.status) {
                    LogUtil.i("删除成功")
                    adapter?.removeItem(item.orderid+item.courseid)
                } else {
                    info?.msg?.let { LogUtil.i(it) }
                }
            }
        }

        override fun onFailure(data: String?) {
        }
    }

    /**
     * Same flow as DeleteOrderCallback, with an early return for empty data.
     */
    class DeleteCourseCallback(private val adapter: CourseBuyChildAdapter?,
                                       private val item:CourseBuyItem) : ResponseCallback {
        override fun onSuccess(data: String?) {
            if (StringUtils.isEmptyOrNull(data)) {
                LogUtil.i("删除失败")
                return
            }

            val info = JsonParser.fromJson<BaseInfo>(data, BaseInfo::class.java)
            if ("0" == info?.status) {
                LogUtil.i("删除成功")
                adapter?.removeItem(item.orderid+item.courseid)
            } else {
                info?.msg?.let { LogUtil.i(it) }
            }
        }

        override fun onFailure(data: String?) {

        }
    }
    /**
     * The argument is the composite key orderid + courseid, which is how all three callbacks call
     * it. Only the first match is removed, then the whole list rebinds. Cache entries for that key
     * stay in the maps.
     */
    fun removeItem(courseid:String?) {
        val iterator = items?.iterator()
        while (iterator?.hasNext()!!) {
            val item = iterator.next()
            if (courseid == item.orderid+item.courseid){
                iterator.remove()
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Empties the list but leaves the three caches as they are.
     */
    fun clear() {
        items?.clear()
        notifyDataSetChanged()
    }
    /**
     * Replaces the list and seeds the caches; a null list throws on the !!.
     */
    fun setData(mutableList: MutableList<CourseBuyItem>?) {
        items = mutableList
        // Every row starts expanded, and each cache entry is reset from the new item. A non-null
        // value replaces any cached tick and a null removes it, so fresh server times override old
        // ticks.
        for (i in 0 until mutableList!!.size) {
            val COURSE_MAP_KEY = mutableList[i].orderid + mutableList[i].courseid
            expandStates?.put(COURSE_MAP_KEY, true)
            if (mutableList[i].failuretime != null) failureTimes?.put(COURSE_MAP_KEY, mutableList[i].failuretime!!) else failureTimes?.remove(COURSE_MAP_KEY)
            if (mutableList[i].obligationfailuretime != null) obligationTimes?.put(COURSE_MAP_KEY, mutableList[i].obligationfailuretime!!) else obligationTimes?.remove(COURSE_MAP_KEY)
        }
        notifyDataSetChanged()
    }
    fun appendData(data: MutableList<CourseBuyItem>?) {
        // Appends, then seeds the caches as setData does, for the new rows only; earlier rows keep
        // their cached values.
        items?.addAll(data!!)
        for (i in data!!.indices) {
            val COURSE_MAP_KEY =data[i].orderid + data[i].courseid
            expandStates?.put(COURSE_MAP_KEY, true)
            if (data[i].failuretime != null) failureTimes?.put(COURSE_MAP_KEY, data[i].failuretime!!) else failureTimes?.remove(COURSE_MAP_KEY)
            if (data[i].obligationfailuretime != null) obligationTimes?.put(COURSE_MAP_KEY, data[i].obligationfailuretime!!) else obligationTimes?.remove(COURSE_MAP_KEY)
        }
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return  items?.size!!
    }
    /**
     * The id is the position itself, so it changes whenever rows shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: CourseBuyChildAdapter.MyHolder, position: Int) {
        holder.bind(context, items, position, this,listener)

    }

    /**
     * Finds the row whose key matches, stores s as its failuretime when b is true, and notifies
     * that row with the "changeCountDown" payload so the payload overload handles it. Example: key
     * "127" at index 3 with s "44" sets items[3].failuretime to "44" and notifies position 3. With
     * no match, position 0 is notified instead.
     */
    fun updateCountDown(COURSE_MAP_KEY: String?, b: Boolean, s: String?) {
        var setOk = false
        for(i in 0 until items!!.size) {
            val orderid = items!![i].orderid
            val courseid = items!![i].courseid
            if (COURSE_MAP_KEY== orderid + courseid) {
                setOk = true
                if(b){
                    items!![i].failuretime = s
                }
                notifyItemChanged(i,"changeCountDown")
                break
            }
        }
        if(!setOk){
            notifyItemChanged(0,"changeCountDown")
        }
    }
}
