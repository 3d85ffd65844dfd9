/*
 * Binds a list of new-user benefit offers (course rooms, VIP, and "comparison" items) into
 * RecyclerView rows, and turns taps into navigation or a WeChat Pay order. updateData supplies the
 * list and the entry flag. onBindViewHolder then fills each row's title, image, price text and
 * button label according to the item's type, and wires two click listeners. Users who are not
 * logged in are always sent to TransitionActivity first. Logged-in taps either open the matching
 * screen or call placeOrder, which posts an order request and then either broadcasts a
 * PaySuccessEvent for free orders or hands the server's signed fields to the WeChat SDK.
 */
package com.dalronia.carrytreasure.adapter.version8

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.version8.NewUserFirstOrder
import com.dalronia.carrytreasure.view.MyCountDownView
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.AppUtils
import unnamed.DensityUtil
import org.greenrobot.eventbus.EventBus
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.MmkvHelper
import unnamed.PaySuccessEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.WeChatUtils

/**
 *
 *  功能：新人使用专享
 *
 */
class HomeNewUseBenefitAdapter(context: Context) : RecyclerView.Adapter<HomeNewUseBenefitAdapter.Holder>() {
    /**
     * Used to inflate rows, convert dp and sp, start activities, and, when it is a BaseActivity,
     * show and cancel the loading dialog.
     */
    var context = context
    /**
     * Null until updateData runs; getItemCount then reports 0, so onBindViewHolder is never asked
     * to bind a position.
     */
    var orders : List<NewUserFirstOrder>?= null
    // 入口标识，决定点击统计使用的事件编号
    var entryFlag : String? = ""

    /**
     * ViewHolder类
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
    }

    /**
     * Every child view is looked up with findViewById on each bind, because the holder keeps no
     * view references.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val orderBean = orders?.get(position)
        //创建引用
        val tvTitle = holder.itemView.findViewById<TextView>(R.id.tv_title)
        //标题
        tvTitle?.text = orderBean?.title
        //图标
        ImageLoader.loadRoundedImage(orderBean?.imgurl,R.drawable.team_image_default,DensityUtil.dp2px(context,5f),DensityUtil.dp2px(context,50f),DensityUtil.dp2px(context,50f),holder.itemView.findViewById<ImageView>(R.id.iv_course))
        //原价
        val ceCoursePriceOld = holder.itemView.findViewById<TextView>(R.id.tv_course_oldprice)
        //中划线
        ceCoursePriceOld?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        // 价格 默认字体
        holder.itemView.findViewById<TextView>(R.id.tv_course_price)?.typeface = Typeface.DEFAULT
        // 倒计时
        holder.itemView.findViewById<MyCountDownView>(R.id.cdView)?.visibility = View.GONE
        //副标题
        holder.itemView.findViewById<TextView>(R.id.sub_text)?.visibility = View.GONE
        // The plain typeface and the hidden countdown and subtitle set above are reset on every
        // bind, because recycled rows keep whatever the previous item left; each branch below
        // turns on only what it needs. A type that matches no branch gets no price text or button
        // label here.
        if("courseroom" == orderBean?.type){//课程
            // 设置福利期到期倒计时
            val failureTime = orderBean.failuretimestamp?.times(1000)
            // 判断游客未到期，登录后不到期还有优惠
            val diff = failureTime?.minus(System.currentTimeMillis())
            // The countdown shows only while the deadline is ahead. failuretimestamp is scaled by
            // 1000 to compare with System.currentTimeMillis(): if that lands 5000 ms after now,
            // diff is 5000 and the view is shown. A null timestamp or a diff of zero or less hides
            // it.
            if(failureTime != null && diff != null && diff > 0){ // 未到期
                holder.itemView.findViewById<MyCountDownView>(R.id.cdView)?.visibility = View.VISIBLE
                holder.itemView.findViewById<MyCountDownView>(R.id.cdView)?.startCountDown(
                    failureTime,
                    "仅剩 ",
                    true,
                    true,
                    false,
                    false,
                    false
                )
                // When the countdown ends while the row is bound, refreshPrice replaces the
                // discounted display with the regular price.
                holder.itemView.findViewById<MyCountDownView>(R.id.cdView)?.setOverTimeListener {
                    refreshPrice(holder, orderBean)
                }
            }else{
                holder.itemView.findViewById<MyCountDownView>(R.id.cdView)?.visibility = View.GONE
            }
            // Logged-in users whose offer has no live deadline see only the regular price.
            // Everyone else, including guests with an expired or missing deadline, sees nowprice,
            // with price struck through as the old price.
            val price : String
            //判断登陆状态
            if(!StringUtils.isEmptyOrNull(AppCacheStore.getUserId()) && (failureTime ==null || diff == null || diff<=0)){
                price = "¥"+ StringUtils.formatDecimalFromString(orderBean.price)
                ceCoursePriceOld?.text = ""
            }else{
                price = "¥"+ StringUtils.formatDecimalFromString(orderBean.nowprice)
                ceCoursePriceOld?.text = "¥"+StringUtils.formatDecimalFromString(orderBean.price)
            }
            // The span runs from index 1 to the end, so the leading ¥ keeps the view's own size;
            // for "¥19.9" (length 5), characters 1 to 5 ("19.9") become 15sp.
            val ssb = SpannableString(price)
            //第二个参数表示起始位置，从0开始的，第三个参数表示结束位置
            ssb.setSpan(
                AbsoluteSizeSpan(DensityUtil.sp2px(context, 15f)), 1,
                price.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            holder.itemView.findViewById<TextView>(R.id.tv_course_price)?.text = ssb
            //值 字体加粗
            holder.itemView.findViewById<TextView>(R.id.tv_course_price)?.typeface = Typeface.DEFAULT_BOLD
            // The label follows purchase state, and the price-button listener below reads this
            // same text back as its log label.
            if(orderBean.hasbought){
                holder.itemView.findViewById<TextView>(R.id.tv_course_btn)?.text = "去听课"
            }else{
                holder.itemView.findViewById<TextView>(R.id.tv_course_btn)?.text = "立即开通"
            }
        }else if("vip" == orderBean?.type) {//VIP
            val price = "¥"+ StringUtils.formatDecimalFromString(orderBean.nowprice)
            val ssb = SpannableString(price)
            //第二个参数表示起始位置，从0开始的，第三个参数表示结束位置
            ssb.setSpan(
                AbsoluteSizeSpan(DensityUtil.sp2px(context, 15f)), 1,
                price.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            holder.itemView.findViewById<TextView>(R.id.tv_course_price)?.text = ssb
            //值 字体加粗
            holder.itemView.findViewById<TextView>(R.id.tv_course_price)?.typeface = Typeface.DEFAULT_BOLD
            // VIP rows always show nowprice with price as the struck-through old price, with no
            // countdown and no login check.
            holder.itemView.findViewById<TextView>(R.id.tv_course_oldprice)?.text = "¥"+ StringUtils.formatDecimalFromString(orderBean.price)
            if(orderBean.hasbought){
                holder.itemView.findViewById<TextView>(R.id.tv_course_btn)?.text = "已开通"
            }else{
                holder.itemView.findViewById<TextView>(R.id.tv_course_btn)?.text = "立即开通"
            }
        }else if("comparison" == orderBean?.type){
            val price = "¥"+ StringUtils.formatDecimalFromString(orderBean.nowprice)
            val ssb = SpannableString(price)
            //第二个参数表示起始位置，从0开始的，第三个参数表示结束位置
            ssb.setSpan(
                AbsoluteSizeSpan(DensityUtil.sp2px(context, 15f)), 1,
                price.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            holder.itemView.findViewById<TextView>(R.id.tv_course_price)?.text = ssb
            //值 字体加粗
            holder.itemView.findViewById<TextView>(R.id.tv_course_price)?.typeface = Typeface.DEFAULT_BOLD
            // Comparison rows show no old price but reveal the subtitle, which every bind
            // otherwise hides.
            holder.itemView.findViewById<TextView>(R.id.tv_course_oldprice)?.text = ""
            holder.itemView.findViewById<TextView>(R.id.sub_text).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.sub_text).text = orderBean.subhead
            if(orderBean.hasbought){
                holder.itemView.findViewById<TextView>(R.id.tv_course_btn)?.text = "去使用"
            }else{
                holder.itemView.findViewById<TextView>(R.id.tv_course_btn)?.text = "立即购买"
            }
        }
        //点击事件
        holder.itemView.setOnClickListener {
            // Row taps only navigate and never pay: guests go to TransitionActivity, and logged-in
            // users go to the item's screen whether or not it was bought.
            if(StringUtils.isEmptyOrNull(AppCacheStore.getUserId())){
                context.startActivity<TransitionActivity>()
            }else{
                if ("courseroom" == orderBean?.type) {//课程
                    context.startActivity<CourseRoomDetailActivity>(
                        IntentKeys.EXTRA_COURSEROOM_ID to orderBean.courseroomid
                    )
                } else if ("vip" == orderBean?.type) {//VIP
                    context.startActivity<VipActivity>()
                } else if ("comparison" == orderBean?.type) {
                    // The web page receives the current user id as a query parameter.
                    val url = ApiConfig.getWebBaseUrl() + "/iweb/hbAssistant?userid=" + AppCacheStore.getUserId()
                    context.startActivity<BBWebActivity>(
                        "title" to "h5page",
                        "url" to url
                    )
                }
            }
        }
        // 价格按钮
        holder.itemView.findViewById<TextView>(R.id.tv_course_btn)?.setOnClickListener {
            // The price button repeats the login gate. For course and VIP items it then logs a
            // click whose event code depends on entryFlag ("Y" picks the first code) and whose
            // label is the button's current text; comparison taps are not logged.
            if(StringUtils.isEmptyOrNull(AppCacheStore.getUserId())){
                context.startActivity<TransitionActivity>()
            }else{
                if ("courseroom" == orderBean?.type) {//课程
                    val method = if("Y" == entryFlag){
                        "8-7-3"
                    }else{
                        "8-7-6"
                    }
                    ServerApi.logEvent(context, method, "", holder.itemView.findViewById<TextView>(R.id.tv_course_btn).text.toString())
                    if(orderBean.hasbought){// 已经购买，直接去看课程
                        context.startActivity<CourseRoomDetailActivity>(
                            IntentKeys.EXTRA_COURSEROOM_ID to orderBean.courseroomid
                        )
                    }else{// 未购买课程，调起支付
                        // An unbought course goes to payment; placeOrder shows the loading dialog
                        // and handles the result itself.
                        placeOrder(orderBean)
                    }
                } else if ("vip" == orderBean?.type) {//VIP
                    val method = if("Y" == entryFlag){
                        "8-7-4"
                    }else{
                        "8-7-7"
                    }
                    ServerApi.logEvent(context, method, "", holder.itemView.findViewById<TextView>(R.id.tv_course_btn).text.toString())
                    if(orderBean.hasbought){// 已经购买vip，直接去VIP页面
                        context.startActivity<VipActivity>()
                    }else{// 未购买VIP,调起支付
                        placeOrder(orderBean)
                    }
                } else if ("comparison" == orderBean?.type) {
                    if(orderBean.hasbought){// 已购买，直接打开网页
                        val url = ApiConfig.getWebBaseUrl() + "/iweb/hbAssistant?userid=" + AppCacheStore.getUserId()
                        context.startActivity<BBWebActivity>(
                            "title" to "h5page",
                            "url" to url
                        )
                    }else{// 没有购买，调起支付
                        placeOrder(orderBean)
                    }
                }
            }
        }
    }

    /**
     * 倒计时结束后恢复原价显示
     */
    private fun refreshPrice(holder: Holder, it:NewUserFirstOrder) {
        // Writes a plain string, so the 15sp span from onBindViewHolder is dropped; the bold
        // typeface stays because it is not reset here.
        val price = "¥"+ StringUtils.formatDecimalFromString(it.price)
        holder.itemView.findViewById<TextView>(R.id.tv_course_price)?.text = price
        holder.itemView.findViewById<TextView>(R.id.tv_course_oldprice)?.text = ""
        holder.itemView.findViewById<MyCountDownView>(R.id.cdView)?.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // attachToRoot is false so the RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_home_newuserbenefit, parent, false))
    }

    override fun getItemCount(): Int {
        return orders?.size ?: 0
    }

    /**
     * 设置内容
     */
    fun updateData(list : List<NewUserFirstOrder>?,key:String?){
        orders = list
        entryFlag = key
        // Every row is rebound; the click listeners read entryFlag at click time, so a new flag
        // applies to taps straight away.
        notifyDataSetChanged()
    }

    /**
     * 下单并支付
     */
    fun placeOrder(order: NewUserFirstOrder?) {
        (context as? BaseActivity)?.showLoadingDialog()
        val json = JsonParser.createRequestJson()
        var type = ""
        var url = ""
        // PRICE starts as the regular price, and the comparison branch overwrites the same key
        // with nowprice, so course and VIP orders send price while comparison orders send
        // nowprice.
        json.put(IntentKeys.PRICE, order?.price)
        // type becomes the tag carried by PaySuccessEvent and stored as wxpaytype, and url picks
        // the order endpoint; codeid is sent only when it is non-empty.
        if ("courseroom" == order?.type) {
            type = "course"
            url = ApiConfig.ORDERPAY_LIVE_APP
            json.put(IntentKeys.COURSEROOM_ID, order.courseroomid)
            json.put(IntentKeys.ORDER_TYPE, "3")
            if (!StringUtils.isEmptyOrNull(order.codeid)) {
                json.put(IntentKeys.CODE_ID, order.codeid)
            }
        } else if ("vip" == order?.type) {
            type = "vip"
            url = ApiConfig.ORDERPAY_Vip_APP
            json.put("version", AppUtils.getVersionName(context))
            json.put("goodsid", order.goodsid)
        } else if ("comparison" == order?.type) {
            type = "comparison"
            url = ApiConfig.ORDERPAY_BAIBAO_HB
            json.put("goodsid", order.goodsid)
            json.put("goodstype", order.goodsType)
            json.put(IntentKeys.PRICE, order.nowprice)
        }
        // Created before the request so the callback can check the installed client's support
        // level and send the pay request.
        val api = WXAPIFactory.createWXAPI(context, ApiConfig.WX_APP_ID)
        ServerApi.postToPath(url, context, json.toString(), object : ResponseCallback {
            override fun onSuccess(content: String?) {
                (context as? BaseActivity)?.cancelLoadingDialog()
                var showMsg = "下单失败"
                if (StringUtils.isEmptyOrNull(content)) {
                    ToastUtils.show(showMsg)
                } else {
                    val contentObj = JSONObject(content!!)
                    // Only status "0" counts as a placed order; any other status, or none, shows
                    // the server's msg, falling back to 下单失败.
                    if (contentObj.has("status") && "0" == contentObj.getString("status")) {//下单成功
                        var isFree = "N"
                        if (contentObj.has("isfree")) {
                            isFree = contentObj.getString("isfree")
                        }
                        // A free order skips WeChat entirely and broadcasts success, with the pay
                        // type, through EventBus.
                        if ("Y" == isFree) {//免费订单，无需支付
                            val payEvent = PaySuccessEvent()
                            payEvent.setPayType(type)
                            EventBus.getDefault().post(payEvent)
                            ToastUtils.show("支付成功！")
                        } else {
                            if (!WeChatUtils.isWeChatInstalled(context)) {
                                ToastUtils.show("未安装微信")
                            } else if (api.getWXAppSupportAPI() < 570425345) {
                                ToastUtils.show("请更新微信客户端")
                            } else {
                                //调起微信支付
                                val payRequest = PayReq()
                                // Each PayReq field is copied from the response key of the same
                                // name, or set to an empty string when that key is absent.
                                payRequest.appId = if(contentObj.has("appid")) contentObj.getString("appid") else ""
                                payRequest.partnerId = if(contentObj.has("partnerid")) contentObj.getString("partnerid") else ""
                                payRequest.prepayId = if(contentObj.has("prepayid")) contentObj.getString("prepayid") else ""
                                payRequest.packageValue = if(contentObj.has("package")) contentObj.getString("package") else ""
                                payRequest.nonceStr = if(contentObj.has("noncestr")) contentObj.getString("noncestr") else ""
                                payRequest.timeStamp = if(contentObj.has("timestamp")) contentObj.getString("timestamp") else ""
                                payRequest.sign = if(contentObj.has("sign")) contentObj.getString("sign") else ""
                                var orderId = ""
                                if (contentObj.has("orderid")) {
                                    orderId = contentObj.getString("orderid")
                                }
                                api?.sendReq(payRequest)
                                // The pay type and order id are saved in the GetDevice MMKV store
                                // after the request has been handed to WeChat.
                                val mmkv = MmkvHelper.getMmkv("GetDevice")
                                mmkv?.encode("wxpaytype", type)
                                mmkv?.encode("orderid", orderId)
                            }
                        }
                    } else {
                        if (contentObj.has("msg")) {
                            showMsg = contentObj.getString("msg")
                        }
                        ToastUtils.show(showMsg)
                    }
                }
            }
            override fun onFailure(content: String?) {
                (context as? BaseActivity)?.cancelLoadingDialog()
                ToastUtils.show("下单失败")
            }
        })

    }

}
