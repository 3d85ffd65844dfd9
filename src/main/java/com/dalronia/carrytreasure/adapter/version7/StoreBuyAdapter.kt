/*
 * Shows a user's store purchase orders in a RecyclerView, each row holding either one item or a
 * nested list of items, with paid, unpaid or refunded state, price and gold-coin totals, and a
 * countdown for unpaid orders. setData loads the list and seeds endTimes with a countdown value
 * for each unpaid position. onBindViewHolder reads that map and writes each tick back into it, so
 * the map stays keyed by list position. The action button's label, set during binding, is what its
 * click handler dispatches on, leading to WeChat payment through payOrder or to course, coupon,
 * logistics or order-detail screens. Cancelling goes through a dialog, a server request and
 * CancelCallback, which removes the order via removeByExchangeOrderId and shifts the countdown
 * keys to match.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.MyCouponActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version7.StoreBuyInfo
import com.dalronia.carrytreasure.view.MyCountDownView
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.item_storebuy.view.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import unnamed.DensityUtils
import unnamed.DialogHelper
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.KvStore
import unnamed.ParamKeys
import unnamed.CipherUtil
import unnamed.Constants
import unnamed.ResponseCallback
import unnamed.RecyclerSetup
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UrlConfig
import unnamed.UserUtil
import unnamed.WeChatUtils as WeChatUtil
import unnamed.PayEvent
import unnamed.Encryptor

/**
 * Keeps the row data, the countdown values per position, and one paying flag shared by the pay
 * button of every row.
 */
class StoreBuyAdapter(var context: Context) : RecyclerView.Adapter<StoreBuyAdapter.MyHolder>() {

    /**
     * setData assigns the caller's list by reference, so the caller and this adapter share one
     * instance. getItemCount and onBindViewHolder dereference it with !!, so it must not be null
     * while the list is shown.
     */
    var dataList : MutableList<StoreBuyInfo>? = ArrayList()

    //记录时间点
    var endTimes: ConcurrentHashMap<Int, String>? = ConcurrentHashMap()
    //正在支付中
    var paying = false

    //删除所有数据
    fun clear(){
        // Empties the list in place, which also empties the list the caller passed to setData,
        // since they are the same object.
        dataList?.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList!!.size
    }

    /**
     * Example: for paystate values [Y, N, N], endTimes gains keys 1 and 2 holding those orders'
     * endtime strings. endtime must be non-null for every unpaid order, or the !! throws.
     */
    fun setData(list: MutableList<StoreBuyInfo>?) {
        dataList = list
        dataList!!.let {
            for (i in it.indices){
                if ("Y" != it[i].paystate) {
                    // Only unpaid orders get a countdown entry; positions are indexes into this
                    // list, so an insert shifts them and they no longer line up.
                    endTimes?.put(i, it[i].endtime!!)
                }
            }
        }
        notifyDataSetChanged()
    }

    //支付
    private fun payOrder(orderId: String?) {
        // A user with no id is sent to login and no request is made. The paying check comes after
        // this, so a logged-out tap never sets the flag.
        val userid = UserUtil.getUserId(context)
        if (StringUtils.isEmpty(userid)) {
            context.startActivity<ELoginActivity>()
            return
        }
        // paying blocks a second tap while a request is in flight. Both early returns below and
        // both network callbacks set it back to false, otherwise the pay button would stop
        // responding.
        if (paying) return
        paying = true
        val api = WXAPIFactory.createWXAPI(context, UrlConfig.WX_APP_ID)
        if (!WeChatUtil.isInstalled(context)) {
            paying = false
            ToastUtil.show("未安装微信")
            return
        }
        // Clients whose reported supported API value is below this threshold are refused before
        // any server request.
        if (api.wxAppSupportAPI < 570425345) {
            paying = false
            ToastUtil.show("请更新微信客户端")
            return
        }
        val params = JSONObject()
        // The user id is encrypted with Constants.ENCRYPT_KEY and then passed through
        // CipherUtil.encode. The same pairing builds the encrypted user id query values for the
        // web pages opened from the rows.
        params.put(ParamKeys.USER_ID, CipherUtil.encode(Encryptor.encrypt(userid, Constants.ENCRYPT_KEY)))
        params.put("orderId", orderId)
        HttpRequest.postJson(
            UrlConfig.PAY_ORDER_URL,
            context,
            params.toString(),
            object : ResponseCallback {
                override fun onSuccess(s: String) {
                    // Reset first, so the empty-body, error-status and JSON-parse paths all leave
                    // the button usable again.
                    paying = false
                    if (StringUtils.isEmpty(s)) {
                        ToastUtil.show("支付失败！")
                        return
                    }
                    try {
                        val json = JSONObject(s)
                        // Only status "0" counts as success. Any other status shows the server's
                        // msg, or 下单失败 when msg is absent.
                        if (json.has("status") && "0" == json.getString("status")) {
                            // A missing isfree field counts as "N", so the response is treated as
                            // needing WeChat payment.
                            val isfree = if (json.has("isfree")) json.getString("isfree") else "N"
                            if ("Y" == isfree) {//免费兑换，无需调起微信支付
                                // Free orders skip WeChat entirely and announce completion through
                                // an EventBus PayEvent of type "goods".
                                val eventBean = PayEvent()
                                eventBean.type = "goods"
                                EventBus.getDefault().post(eventBean)
                                ToastUtil.show("支付成功!")
                            } else {
                                // Each missing field becomes an empty string instead of failing,
                                // so an incomplete response still produces a PayReq that is sent
                                // to WeChat.
                                val appId = if (json.has("appid")) json.getString("appid") else ""
                                val partnerId = if (json.has("partnerid")) json.getString("partnerid") else ""
                                val prepayId = if (json.has("prepayid")) json.getString("prepayid") else ""
                                val packageValue = if (json.has("package")) json.getString("package") else ""
                                val nonceStr = if (json.has("noncestr")) json.getString("noncestr") else ""
                                val time = if (json.has("timestamp")) json.getString("timestamp") else ""
                                val sign = if (json.has("sign")) json.getString("sign") else ""
                                val orderid = if (json.has("orderid")) json.getString("orderid") else ""
                                val req = PayReq()
                                req.appId = appId
                                req.partnerId = partnerId
                                req.prepayId = prepayId
                                req.packageValue = packageValue
                                req.nonceStr = nonceStr
                                req.timeStamp = time
                                req.sign = sign
                                api.sendReq(req)
                                // After the request is handed to WeChat, the payment type and the
                                // server's order id are written to the "GetDevice" key-value
                                // store. The list itself is not changed here.
                                val mmkv = KvStore.getMmkv("GetDevice")
                                mmkv?.encode("wxpaytype", "goods")
                                mmkv?.encode("orderid", orderid)
                            }
                        } else {
                            ToastUtil.show(if (json.has("msg")) json.getString("msg") else "下单失败")
                        }
                    } catch (e: JSONException) {
                        // Malformed JSON is only printed: no toast is shown, and paying was
                        // already reset above.
                        e.printStackTrace()
                    }
                }

                // A network failure releases the flag and shows a generic toast.
                override fun onFailure(s: String) {
                    paying = false
                    ToastUtil.show("支付失败！")
                }

            })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // Every row uses the same layout. The two order shapes are told apart in onBindViewHolder
        // by toggling view visibility.
        return MyHolder (LayoutInflater.from(context).inflate(R.layout.item_storebuy, parent, false))
    }


    /**
     * Holds no fields. Rows reach their views through synthetic properties on itemView.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Rebuilds endTimes after the row at index removed is deleted. Keys below it stay, its own key
     * is dropped, and keys above it move down one. Example: keys {0, 2, 3} with removed = 2 become
     * {0, 2}, and the new key 2 holds the value that was at 3.
     */
    private fun shiftEndTimes(removed: Int) {
        val map = endTimes ?: return
        // Filling a fresh map before replacing the contents keeps a moved key from overwriting a
        // value that has not been read yet.
        val shifted = ConcurrentHashMap<Int, String>()
        for ((k, v) in map) {
            if (k < removed) shifted[k] = v else if (k > removed) shifted[k - 1] = v
        }
        map.clear()
        map.putAll(shifted)
    }

    /**
     * Removes only the first order whose exchangeorderid matches. It counts the index alongside
     * the iterator so that shiftEndTimes gets the position the order held. With no match, the list
     * and the map are unchanged, but the list is still redrawn.
     */
    fun removeByExchangeOrderId(exchangeorderid: String?) {
        dataList!!.let { list ->
            val iter = list.iterator()
            var index = 0
            while (iter.hasNext()) {
                val infoItem = iter.next()
                if (exchangeorderid == infoItem.exchangeorderid) {
                    iter.remove()
                    shiftEndTimes(index)
                    break
                }
                index++
            }
            notifyDataSetChanged()
        }
    }
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val info = dataList!![position]
        // An ordertype other than 1 shows the nested item list and hides the single-item block and
        // the action button. ordertype 1 shows the single item. Visibility is set on both branches
        // because recycled holders keep the state left by the previous row.
        if(info.ordertype != 1){
            holder.itemView.buy_tvtopay.visibility = View.GONE
            holder.itemView.cl_single.visibility = View.GONE
            holder.itemView.item_recyclerView.visibility = View.VISIBLE
            // A new inner adapter is created on every bind. It carries this order's pay state,
            // delivery state, refund state and order id to the nested rows.
            val innerAdapter = StoreBuyInnerAdapter(context,info.paystate,info.ifdelivery,info.refund,info.exchangeorderid)
            RecyclerSetup.attach(context, holder.itemView.item_recyclerView, innerAdapter)
            innerAdapter.setData(info.OrderItemList)
        }else{
            holder.itemView.cl_single.visibility = View.VISIBLE
            holder.itemView.item_recyclerView.visibility = View.GONE
            // Loads the image with a 5dp corner radius at 85dp by 85dp, each converted to pixels.
            ImageLoader.loadRound(context,info.itempic,R.drawable.team_image_default,DensityUtils.dp2px(context,5f),DensityUtils.dp2px(context,85f),DensityUtils.dp2px(context,85f),holder.itemView.buy_itempic)
            holder.itemView.buy_itemtitle.text = info.itemname
            var priceStr = ""
            // A price that parses to zero shows nothing. Gold coins go on a new line under a
            // price, or stand alone if there is no price. Example: price "0" with costpoints "100"
            // gives "100金币", and price "0" with costpoints "0" falls back to "¥0.00".
            if (!StringUtils.isEmpty(info.price)) {
                priceStr = if (info.price!=null&&info.price!!.toFloat()==0f){
                    ""
                }else{
                    "¥" + StringUtils.formatPrice(info.price)
                }
            }
            var goldStr = ""
            if (!StringUtils.isEmpty(info.costpoints) && "0" != info.costpoints) {
                goldStr = if (!StringUtils.isEmpty(priceStr)) {
                    "\n" + info.costpoints + "金币"
                } else {
                    info.costpoints + "金币"
                }
            }
            if ("" ==priceStr && "" ==goldStr) {
                holder.itemView.buy_itemprice.text = "¥0.00"
            } else {
                holder.itemView.buy_itemprice.text = priceStr + goldStr
            }
            holder.itemView.buy_itemspecification.text = info.specification
            // Quantity shows as x followed by giftnum, and is blank when giftnum is empty.
            if(!StringUtils.isEmpty(info.giftnum)){
                holder.itemView.buy_itemnum.text = "x"+info.giftnum
            }else{
                holder.itemView.buy_itemnum.text = ""
            }
        }



        // The amount-paid line follows the same rules as the item price, but uses paymoney and
        // joins price and coins with "+" on one line. Example: "¥" plus the formatted paymoney
        // plus "+100金币".
        holder.itemView.buy_itemtime.text = info.paytime
        var priceStr = ""
        if (!StringUtils.isEmpty(info.paymoney)) {
            priceStr = if (info.paymoney!=null&&info.paymoney!!.toFloat()==0f){
                ""
            }else{
                "¥" + StringUtils.formatPrice(info.paymoney)
            }
        }
        var goldStr = ""
        if (!StringUtils.isEmpty(info.costpoints) && "0" != info.costpoints) {
            goldStr = if (!StringUtils.isEmpty(priceStr)) {
                "+" + info.costpoints + "金币"
            } else {
                info.costpoints + "金币"
            }
        }
        if ("" ==goldStr && "" ==priceStr) {
            holder.itemView.buy_tvactualpay.text = "¥0.00"
        } else {
            holder.itemView.buy_tvactualpay.text = priceStr + goldStr
        }
        // A refund value of 1 shows a grey 已退款 button and hides the cancel button and the
        // countdown. Any other value shows the paid or unpaid state.
        if (info.refund != 1) {
            // In this branch the action button is shown only for single-item orders.
            if(info.ordertype != 1){
                holder.itemView.buy_tvtopay.visibility = View.GONE
            }else{
                holder.itemView.buy_tvtopay.visibility = View.VISIBLE
            }
            val type = info.type
            // For paid orders the button's label depends on type, and that label decides what the
            // click handler below does.
            if ("Y" == info.paystate) {
                holder.itemView.buy_tvcancelpay.visibility = View.GONE
                holder.itemView.buy_itemtime.visibility = View.VISIBLE
                holder.itemView.ll_pay.visibility = View.GONE
                holder.itemView.buy_tvtopay.setTextColor(Color.parseColor("#ff662f"))
                holder.itemView.buy_tvtopay.setContentColorResource("#ffffff")
                holder.itemView.buy_tvtopay.setStrokeColor("#ff662f")
                val toSeeTxt: String
                when (type) {
                    "卡密" -> //卡密
                        toSeeTxt = "查看卡密"
                    "后台联系邮寄" ->
                        toSeeTxt = if ("0" == info.ifdelivery) "待发货" else {
                            //查看物流
                            "查看物流"
                        }
                    "COURSEROOM", "RFP" -> toSeeTxt = "去听课"
                    "MONEY", "COUPON" -> toSeeTxt = "去查看"
                    else -> toSeeTxt = "查看详情"
                }
                holder.itemView.buy_tvtopay.text = toSeeTxt
            } else {
                holder.itemView.buy_tvcancelpay.visibility = View.VISIBLE
                holder.itemView.buy_itemtime.visibility = View.GONE
                holder.itemView.ll_pay.visibility = View.VISIBLE
                holder.itemView.payCountDown.visibility = View.VISIBLE
                // A value saved in endTimes for this position takes precedence over the order's
                // endtime. Each tick saves the remaining millis back, so a row rebound after
                // scrolling resumes from its last tick instead of restarting.
                val endTime = if (StringUtils.isEmpty(endTimes?.get(position))) info.endtime else endTimes?.get(position)
                holder.itemView.payCountDown.start(endTime!!.toLong(),  "剩", true, false, false, false, false)
                holder.itemView.payCountDown.setTickListener(object : MyCountDownView.OnTickListener {
                    override fun onTick(millis: Long) {
                        endTimes?.put(position, millis.toString())
                    }
                })
                holder.itemView.buy_tvtopay.text = "去付款"
                holder.itemView.buy_tvtopay.setTextColor(Color.parseColor("#ffffff"))
                holder.itemView.buy_tvtopay.setContentColorResource("#ff662f")
                holder.itemView.buy_tvtopay.setStrokeColor("#ff662f")
            }

        }else{
            holder.itemView.buy_tvtopay.visibility = View.VISIBLE
            holder.itemView.buy_tvcancelpay.visibility = View.GONE
            holder.itemView.ll_pay.visibility = View.GONE
            holder.itemView.payCountDown.visibility = View.GONE
            holder.itemView.buy_tvtopay.text = "已退款"
            holder.itemView.buy_tvtopay.setStrokeColor("#e6e6e6")
            holder.itemView.buy_tvtopay.setContentColorResource("#e6e6e6")
            holder.itemView.buy_tvtopay.setTextColor(Color.parseColor("#666666"))
        }


                 // Dispatches on the label set above, not on the order's fields, so any label text
                 // changed in binding must also be changed here. 查看卡密, 待发货 and 查看详情 fall to else
                 // and open the order detail page. 已退款 does nothing.
                 holder.itemView.buy_tvtopay.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val userid = UserUtil.getUserId(context)
                        val text: String = holder.itemView.buy_tvtopay.text.toString()
                        when (text) {
                            "去付款" -> {
                                payOrder(info.exchangeorderid)
                            }
                            "去听课" -> {
                                // RFP items open an rfpinform web page in PointsActivity. A
                                // logged-out user goes to login with that page as desurl and an
                                // empty userid. Other course types open the course room by
                                // courseroomid.
                                if ("RFP" == info.type) {
                                    if (StringUtils.isEmpty(userid)) {
                                        val loginData = LoginData()
                                        loginData.toNext = "banner_points"
                                        loginData.desurl = UrlConfig.getBaseUrl() + "/web/points/rfpinform.do?itemid=" + info.itemid + "&userid="
                                        context.startActivity<ELoginActivity>("loginData" to loginData)
                                    } else {
                                        val desurl = UrlConfig.getBaseUrl() + "/web/points/rfpinform.do?itemid=" + info.itemid + "&userid=" + CipherUtil.encode(Encryptor.encrypt(userid, Constants.ENCRYPT_KEY))
                                        context.startActivity<PointsActivity>("desurl" to desurl)
                                    }
                                } else {
                                    context.startActivity<CourseRoomDetailActivity>(
                                        ParamKeys.COURSE_ROOM_ID to info.courseroomid,
                                    )
                                }
                            }
                            "去查看" -> {
                                // Coupon and money items open MyCouponActivity with flag 1, going
                                // through login first when there is no user id.
                                if (StringUtils.isEmpty(userid)) {
                                    val loginData = LoginData()
                                    loginData.toNext = "mycoupon"
                                    loginData.flag = 1
                                    context.startActivity<ELoginActivity>("loginData" to loginData)
                                } else {
                                    context.startActivity<MyCouponActivity>("flag" to 1)
                                }
                            }
                            "已退款" -> {
                            }
                            "查看物流" -> {
                                // Logistics opens the URL in info.logistics in a web page titled
                                // h5page.
                                context.startActivity<BBWebActivity>(
                                    "url" to info.logistics,
                                    "title" to "h5page"
                                )
                            }
                            else -> {
                                // A logged-out user goes to login carrying the order detail URL
                                // with an empty userId. Otherwise the URL gets the encrypted id
                                // and opens in PointsActivity.
                                if (StringUtils.isEmpty(userid)) {
                                    val loginData2 = LoginData()
                                    loginData2.toNext = "banner_points"
                                    loginData2.desurl = UrlConfig.getBaseUrl() + "/web/points/orderdetails.do?isapp=Y&exchangeorderid=" + info.exchangeorderid + "&userId="
                                    context.startActivity<ELoginActivity>("loginData" to loginData2)
                                } else {
                                    val desurl =
                                        UrlConfig.getBaseUrl() + "/web/points/orderdetails.do?isapp=Y&exchangeorderid=" + info.exchangeorderid + "&userId=" + CipherUtil.encode(Encryptor.encrypt(userid, Constants.ENCRYPT_KEY))
                                    context.startActivity<PointsActivity>("desurl" to desurl)
                                }
                            }
                        }
                    }
                })


        // A new listener bound to this row's order is set on every bind, so a recycled cancel
        // button acts on the order now shown.
        holder.itemView.buy_tvcancelpay.setOnClickListener(CancelClickListener(info))
        //查看详情
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val userid = UserUtil.getUserId(context)
                if (StringUtils.isEmpty(userid)) {
                    val loginData = LoginData()
                    loginData.toNext = "banner_points"
                    loginData.desurl = UrlConfig.getBaseUrl() + "/web/points/orderdetails.do?isapp=Y&exchangeorderid=" + info.exchangeorderid + "&userId="
                    context.startActivity<ELoginActivity>("loginData" to loginData)
                } else {
                    val desurl =
                        UrlConfig.getBaseUrl() + "/web/points/orderdetails.do?isapp=Y&exchangeorderid=" + info.exchangeorderid + "&userId=" + CipherUtil.encode(Encryptor.encrypt(userid, Constants.ENCRYPT_KEY))
                    context.startActivity<PointsActivity>("desurl" to desurl)
                }
            }
        })
    }

    /**
     * 内部类
     */
    inner class CancelClickListener(private val info: StoreBuyInfo) : View.OnClickListener {
        /**
         * Shows the cancel dialog. Only confirming sends a request, and the text entered there
         * becomes the cancel reason.
         */
        override fun onClick(v: View) {
            DialogHelper.getInstance().showCancelDialog(

                context,
                CancelDialogCallback()
            )
        }

        /**
         * An inner class, so onConfirm can reach both the order captured by CancelClickListener
         * and the enclosing adapter.
         */
        inner class CancelDialogCallback : DialogHelper.DialogCallback {
            /**
             * Dismissing the dialog this way sends nothing.
             */
            override fun onCancel(dialog: Dialog?) {

            }

            override fun onConfirm(dialog: Dialog?, content: String?) {
                requestCancelOrder(
                    context,
                    info,
                    content,
                    this@StoreBuyAdapter
                )
            }
        }
    }

    private fun requestCancelOrder(
        context: Context,
        info: StoreBuyInfo?,
        content: String?,
        adapter: StoreBuyAdapter
    ) {
        // Sends the user id as returned by UserUtil, together with the order id and the reason.
        // The reply goes to CancelCallback, which holds this adapter.
        val params = JSONObject()
        params.put("userid", UserUtil.getUserId(context))
        params.put("exchangeorderid", info?.exchangeorderid)
        params.put("cancelreason", content)
        HttpRequest.postJson(UrlConfig.CANCEL_ORDER_URL, context, params.toString(), CancelCallback(adapter, info))
    }

    /**
     * A nested, not inner, class, so it receives the adapter as a parameter. A status of "0"
     * removes the order, and any other status shows the server's msg.
     */
    class CancelCallback
    internal constructor(private val adapter: StoreBuyAdapter?, private val info: StoreBuyInfo?) : ResponseCallback {

        override fun onSuccess(s: String?) {
            if (StringUtils.isEmpty(s)) {
                ToastUtil.show("订单取消失败")
                return
            }
            // The reply is parsed with fastjson into BaseInfo, and only its status and msg are
            // read.
            val baseInfo = JSON.parseObject(s, BaseInfo::class.java)
            if ("0" == baseInfo.status) {
                ToastUtil.show("订单取消成功")
                // The cancelled order leaves the list, and endTimes keys are shifted to match.
                adapter?.removeByExchangeOrderId(info?.exchangeorderid)
            } else {
                ToastUtil.show(baseInfo.msg)
            }
        }

        override fun onFailure(s: String?) {

        }
    }

}
