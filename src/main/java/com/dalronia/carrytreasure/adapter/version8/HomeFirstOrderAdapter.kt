/*
 * Shows new-user first-order offers in a RecyclerView, one card per item of type courseroom, vip
 * or comparison, with an image, a title, an action button and a price whose amount is drawn
 * larger. Course cards can also show a countdown. When it ends, the card switches to the regular
 * price. Tapping a card or its button sends a visitor with no user id to the login screen.
 * Otherwise it opens the matching screen, or calls payOrder for an item not yet bought. payOrder
 * posts an order request and, on acceptance, either posts a PaySuccessEvent for a free order or
 * starts a WeChat payment. updateData supplies both the list and the channel.
 */
package com.dalronia.carrytreasure.adapter.version8

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.version8.NewUserFirstOrder
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.item_home_firstorder.view.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.AppUtils
import unnamed.DensityUtil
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

import org.json.JSONException
import org.json.JSONObject

/**
 * The context is used to inflate rows, size images and text, start activities, and show or hide
 * the loading dialog when it is a BaseActivity.
 */
class HomeFirstOrderAdapter(var context: Context) : RecyclerView.Adapter<HomeFirstOrderAdapter.Holder>() {
    /**
     * Only "Y" selects the first set of analytics event ids in onButtonClick; any other value,
     * null included, selects the second set.
     */
    var channel: String? = ""
    /**
     * A null list gives a count of 0, so no rows are bound.
     */
    var orders: List<NewUserFirstOrder>? = null

    override fun getItemCount(): Int {
        return orders?.size ?: 0
    }

    /**
     * Replaces the list and channel together, then redraws every row; there is no per-item
     * diffing.
     */
    fun updateData(orders: List<NewUserFirstOrder>?, channel: String?) {
        this.orders = orders
        this.channel = channel
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = orders?.get(position)
        ImageLoader.loadImage(
            item?.imgurl,
            R.drawable.team_image_default,
            DensityUtil.dpToPx(context, 5f),
            DensityUtil.dpToPx(context, 60f),
            DensityUtil.dpToPx(context, 60f),
            holder.itemView.iv_course
        )
        var price = ""
        // The timestamp is taken as seconds and scaled to milliseconds, e.g. 1500 becomes
        // 1,500,000; a null item or timestamp leaves end null.
        val end: Long? = item?.failuretimestamp?.times(1000)
        // A positive remaining time means the offer is still running; zero or negative means it
        // has passed.
        val downTime = end?.minus(System.currentTimeMillis())
        // Both optional views are hidden first because holders are reused, so a countdown or
        // subhead from an earlier row must not leak into this one.
        holder.itemView.cdView?.visibility = View.GONE
        holder.itemView.sub_text?.visibility = View.GONE
        if ("courseroom" == item?.type) {//课程
            if (end != null && downTime != null && downTime > 0) {
                holder.itemView.cdView?.visibility = View.VISIBLE
                holder.itemView.cdView?.start(end, "仅剩 ", true, true, false, false, false)
                // When the countdown finishes, showExpiredPrice rewrites this holder's price with
                // the regular price and hides the countdown.
                holder.itemView.cdView?.setOverTimeListener { showExpiredPrice(item, this, holder) }
            } else {
                holder.itemView.cdView?.visibility = View.GONE
            }
            holder.itemView.tv_course_price?.text = item?.title
            if (item?.hasbought == true) {
                holder.itemView.tv_course_btn?.text = "去听课"
            } else {
                holder.itemView.tv_course_btn?.text = "立即开通"
            }
            // A logged-in user whose deadline is missing or passed sees price; a visitor without a
            // user id, or anyone while the countdown runs, sees nowprice.
            price = if (!StringUtils.isEmptyOrNull(AppCacheStore.getUserId()) && (end == null || downTime == null || downTime <= 0)) {
                "首单福利 ¥" + StringUtils.formatDecimalFromString(item?.price)
            } else {
                "首单福利 ¥" + StringUtils.formatDecimalFromString(item?.nowprice)
            }
        } else if ("vip" == item?.type) {//vip
            holder.itemView.tv_course_price?.text = item?.title
            if (item?.hasbought == true) {
                holder.itemView.tv_course_btn?.text = "已开通"
            } else {
                holder.itemView.tv_course_btn?.text = "立即开通"
            }
            price = "首单福利 ¥" + StringUtils.formatDecimalFromString(item?.nowprice)
        } else if ("comparison" == item?.type) {//比价
            holder.itemView.tv_course_price?.text = item?.title
            holder.itemView.sub_text.visibility = View.VISIBLE
            holder.itemView.sub_text.text = item?.subhead
            if (item?.hasbought == true) {
                holder.itemView.tv_course_btn?.text = "去使用"
            } else {
                holder.itemView.tv_course_btn?.text = "立即购买"
            }
            price = "首单福利 ¥" + StringUtils.formatDecimalFromString(item?.nowprice)
        }

        // For an unrecognised type the price stays an empty string, so the title becomes empty
        // text.
        val styledText = SpannableString(price)
        // The span starts one past "¥", so only the amount is enlarged; in "首单福利 ¥9.9" the "¥" is
        // at index 5, so indices 6 through the end get 16sp.
        styledText.setSpan(AbsoluteSizeSpan(DensityUtil.spToPx(context, 16f)), price.indexOf("¥") + 1, price.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        holder.itemView.tv_title?.text = styledText

        // Listeners are set again on every bind so they capture this position's current item
        // rather than one from a recycled row.
        holder.itemView.setOnClickListener {
            onItemClick(this, item, it)
        }
        holder.itemView.tv_course_btn?.setOnClickListener {
            onButtonClick(this, item, holder, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_firstorder, parent, false)
        return Holder(view)
    }
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Builds and posts an order for one item and shows a loading dialog that both callbacks later
     * cancel; payType is kept for the success event or the WeChat hand-off.
     */
    fun payOrder(item: NewUserFirstOrder?) {
        (context as? BaseActivity)?.showLoadingDialog()
        var payType = ""
        var wxPayInterface = ""
        val params = JsonParser.createBaseParams()
        /**
         * price is always sent first; the comparison branch puts nowprice under the same key
         * afterwards.
         */
        params.put(IntentKeys.PRICE, item?.price)
        if ("courseroom" == item?.type) {//课程
            payType = "course"
            wxPayInterface = ApiConfig.ORDERPAY_LIVE_APP
            params.put(IntentKeys.COURSEROOM_ID, item.courseroomid)
            params.put(IntentKeys.PAY_TYPE, "3")
            if (!StringUtils.isEmptyOrNull(item.codeid)) {
                params.put(IntentKeys.CODE_ID, item.codeid)
            }
        } else if ("vip" == item?.type) {//vip
            payType = "vip"
            wxPayInterface = ApiConfig.ORDERPAY_Vip_APP
            params.put("version", AppUtils.getVersionName(context))
            params.put("goodsid", item.goodsid)
        } else if ("comparison" == item?.type) {//比价
            payType = "comparison"
            wxPayInterface = ApiConfig.ORDERPAY_BAIBAO_HB
            params.put("goodsid", item.goodsid)
            params.put("goodstype", item.goodsType)
            params.put(IntentKeys.PRICE, item.nowprice)
        }
        //请求下单
        val msgApi = WXAPIFactory.createWXAPI(context, ApiConfig.WX_APP_ID)
        /**
         * The request path, and with it the server endpoint, depends on the item type chosen
         * above.
         */
        ServerApi.postToPath(wxPayInterface, context, params.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                (context as? BaseActivity)?.cancelLoadingDialog()
                var msg = "下单失败"
                if (StringUtils.isEmptyOrNull(s)) {
                    ToastUtils.show(msg)
                } else {
                    // A non-empty body that is not JSON makes JSONObject throw, and that is
                    // shown as an order failure. Only a status of "0" counts as an accepted order.
                    val result = try {
                        // s is non-empty here because the empty-or-null case returned earlier.
                        JSONObject(s!!)
                    } catch (e: JSONException) {
                        ToastUtils.show(msg)
                        return
                    }
                    // Only a status of "0" counts as an accepted order; any other status, or none,
                    // falls through to the server message.
                    if (result.has("status") && "0" == result.getString("status")) {
                        // A missing isfree field counts as "N", so payment through WeChat is
                        // required.
                        val isfree = if (result.has("isfree")) result.getString("isfree") else "N"
                        if ("Y" == isfree) {
                            // A free order needs no payment, so success is announced at once with
                            // the pay type for any EventBus subscribers.
                            val event= PaySuccessEvent()
                            event.setPayType(payType)
                            EventBus.getDefault().post(event)
                            ToastUtils.show("支付成功！")
                        } else {
                            // The checks run in this order and each one stops before a request is
                            // built, so the user sees only the first problem.
                            if (!WeChatUtils.isWeChatInstalled(context)) {
                                ToastUtils.show("未安装微信")
                                return
                            }
                            if (msgApi.wxAppSupportAPI < Build.PAY_SUPPORTED_SDK_INT) {
                                ToastUtils.show("请更新微信客户端")
                                return
                            }
                            val request = PayReq()
                            // Each missing field in the response becomes an empty string rather
                            // than throwing.
                            request.appId = if (result.has("appid")) result.getString("appid") else ""
                            request.partnerId = if (result.has("partnerid")) result.getString("partnerid") else ""
                            request.prepayId = if (result.has("prepayid")) result.getString("prepayid") else ""
                            request.packageValue = if (result.has("package")) result.getString("package") else ""
                            request.nonceStr = if (result.has("noncestr")) result.getString("noncestr") else ""
                            request.timeStamp = if (result.has("timestamp")) result.getString("timestamp") else ""
                            request.sign = if (result.has("sign")) result.getString("sign") else ""
                            val orderid=if (result.has("orderid")) result.getString("orderid") else ""
                            msgApi.sendReq(request)

                            // After the request is sent, the pay type and order id are written to
                            // the "GetDevice" MMKV store under wxpaytype and orderid; a null store
                            // skips both writes.
                            val device = MmkvHelper.getMmkv("GetDevice")
                            device?.encode("wxpaytype", payType)
                            device?.encode("orderid", orderid)
                        }
                    } else {
                        // The server's msg replaces the default failure text when present.
                        msg = if (result.has("msg")) result.getString("msg") else msg
                        ToastUtils.show(msg)
                    }
                }
            }

            override fun onFailure(s: String?) {
                (context as? BaseActivity)?.cancelLoadingDialog()
                ToastUtils.show("下单失败")
            }
        })
    }

    /**
     * These helpers take the adapter as a parameter because companion functions have no adapter
     * instance of their own.
     */
    companion object {
        /**
         * With no stored user id, every card tap goes to TransitionActivity before the type is
         * looked at.
         */
        fun onItemClick(adapter: HomeFirstOrderAdapter, item: NewUserFirstOrder?, it: View) {
            if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                //未登录
                adapter.context.startActivity<TransitionActivity>()
                return
            }
            if ("courseroom" == item?.type) {//课程
                adapter.context.startActivity<CourseRoomDetailActivity>(IntentKeys.EXTRA_COURSE_ROOM_ID to item.courseroomid)
            } else if ("vip" == item?.type) {//vip
                adapter.context.startActivity<VipActivity>()
            } else if ("comparison" == item?.type) {//比价
                // The comparison page is a web page whose URL carries the current user id as a
                // query parameter.
                val url = "${ApiConfig.getWebHost()}/iweb/hbAssistant?userid=" + AppCacheStore.getUserId()
                adapter.context.startActivity<BBWebActivity>("title" to "h5page", "url" to url)
            }
        }

        /**
         * Same login gate as onItemClick, then per type: log an event, open content if already
         * bought, otherwise start payment.
         */
        fun onButtonClick(adapter: HomeFirstOrderAdapter, item: NewUserFirstOrder?, holder: Holder, it: View) {
            if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                //未登录
                adapter.context.startActivity<TransitionActivity>()
                return
            }
            if ("courseroom" == item?.type) {//课程
                // Channel "Y" logs 8-7-3 for courses and any other channel logs 8-7-6; the
                // button's current text is sent with the event.
                val eventId = if ("Y" == adapter.channel) {
                    "8-7-3"
                } else {
                    "8-7-6"
                }
                ServerApi.logEvent(adapter.context, eventId, "", holder.itemView.tv_course_btn.text.toString())
                // item is non-null here, since the type comparison above can only match a non-null
                // item.
                if (item.hasbought) {
                    adapter.context.startActivity<CourseRoomDetailActivity>(IntentKeys.EXTRA_COURSE_ROOM_ID to item.courseroomid)
                } else {
                    adapter.payOrder(item)
                }
            } else if ("vip" == item?.type) {//vip
                val eventId2 = if ("Y" == adapter.channel) {
                    "8-7-4"
                } else {
                    "8-7-7"
                }
                ServerApi.logEvent(adapter.context, eventId2, "", holder.itemView.tv_course_btn.text.toString())
                if (item.hasbought) {
                    adapter.context.startActivity<VipActivity>()
                } else {
                    adapter.payOrder(item)
                }
            } else if ("comparison" == item?.type) {
                if (item.hasbought) {
                    val url = "${ApiConfig.getWebHost()}/iweb/hbAssistant?userid=" + AppCacheStore.getUserId()
                    adapter.context.startActivity<BBWebActivity>("title" to "h5page", "url" to url)
                } else {
                    adapter.payOrder(item)
                }
            }
        }

        /**
         * Runs when the course countdown ends, switching the title to the regular price and hiding
         * the countdown.
         */
        private fun showExpiredPrice(item: NewUserFirstOrder?, adapter: HomeFirstOrderAdapter, holder: Holder) {
            val price = "首单福利 ¥" + StringUtils.formatDecimalFromString(item?.price)
            val styledText = SpannableString(price)
            // Here the span begins at "¥" itself, so the symbol is enlarged along with the amount,
            // e.g. indices 5 through the end of "首单福利 ¥9.9".
            styledText.setSpan(AbsoluteSizeSpan(DensityUtil.spToPx(adapter.context, 16f)), price.indexOf("¥"), price.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            holder.itemView.tv_title?.text = styledText
            holder.itemView.cdView?.visibility = View.GONE
        }
    }
}
