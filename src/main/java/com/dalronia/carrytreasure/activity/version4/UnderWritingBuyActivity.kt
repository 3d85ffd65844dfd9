/*
 * Shows a purchase screen that offers group buying or a single purchase. The screen is filled from
 * a signed "course-36" request, and a tap on either buy button places a WeChat payment order.
 * onCreate wires the click listeners, sizes the header image, attaches the marquee adapter and
 * calls init. The init callback stores the parsed Course36Info in course, which the lifecycle
 * methods, the share button, the group list dialog and payResult all read afterwards. Both buy
 * buttons go through getOrderPay: a free order posts a PaySuccessEvent directly, and a paid order
 * hands a PayReq to the WeChat API. The activity is registered on EventBus from onCreate to
 * onDestroy, so payResult gets each PaySuccessEvent on the main thread, opens the group page for
 * the "hbb" type and finishes.
 */
package com.dalronia.carrytreasure.activity.version4

import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.version4.Course36Info
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.marqueeview.XMarqueeView
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiKeys
import unnamed.ClickUtils
import unnamed.ConfigUrl
import unnamed.DataCallback
import unnamed.DensityUtil
import unnamed.GroupMarqueeAdapter
import unnamed.HttpRequest
import unnamed.InputDialog
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.PaySuccessEvent
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.WeChatUtils

class UnderWritingBuyActivity : BaseActivity(), View.OnClickListener {
    @JvmField
    var course: Course36Info? = null
    @JvmField
    var shareHelper:ShareDialog? = null
    @JvmField
    var marqueeAdapter:GroupMarqueeAdapter? = null
    @JvmField
    var popupDialog:Dialog? = null

    override fun onClick(v: View?) {
        // Drops taps that ClickUtils counts as too fast, which stops a double tap from placing two
        // orders.
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.group_button -> {
                // Sends groupbuy "Y" with an empty groupid; init labels this button with the group
                // price (price).
                getOrderPay("Y","")
            }
            R.id.year_button -> {
                // Sends groupbuy "N"; init labels this button with the full price (oldprice).
                getOrderPay("N","")
            }
            R.id.share_layout -> {
                var shareurl = course?.shareurl
                if (!shareurl?.startsWith("http")!!) {
                    shareurl = ConfigUrl.baseUrl() + shareurl
                }
                shareHelper?.setShareData(course?.sharetitle, course?.sharedesc, shareurl, course?.sharepic)
                shareHelper?.showShareDialog()
            }
            R.id.group_all -> {
                // Keeps the returned dialog so a later getOrderPay can dismiss it.
                popupDialog = InputDialog.getInstance().showPublicClassDialog(this, course?.groupbuydetaillist)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_underwritingbuy)
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.group_button).setOnClickListener(this)
        findViewById<TextView>(R.id.year_button).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.group_all).setOnClickListener(this)
        shareHelper = ShareDialog(this, -1, this)
        findViewById<TextView>(R.id.title_tv).text = "开通使用权限"
        // Assigning flags replaces every paint flag, so anti-aliasing is set again next to the
        // strike-through that marks the old price.
        findViewById<TextView>(R.id.group_original_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        findViewById<TextView>(R.id.group_original_price).paint.isAntiAlias = true
        var params = findViewById<ImageView>(R.id.open_bg).layoutParams as RelativeLayout.LayoutParams
        // Sets the header height to 46.4% of the screen width, e.g. 1080 px wide gives (1080 *
        // 0.464).toInt() = 501 px.
        params.height = (DensityUtil.getScreenWidth(this)*0.464).toInt()

        val drawable = ContextCompat.getDrawable(this, R.mipmap.group_more)
        // setCompoundDrawables draws with the drawable's existing bounds, so they must be set
        // first; the top edge starts 1 dp down instead of 0.
        drawable?.setBounds(0, DensityUtil.dpToPx(this, 1f), drawable.minimumWidth, drawable.minimumHeight)
        findViewById<TextView>(R.id.group_all)?.compoundDrawablePadding = DensityUtil.dpToPx(this, 4f)
        findViewById<TextView>(R.id.group_all)?.setCompoundDrawables(null, null, drawable, null)

        marqueeAdapter = GroupMarqueeAdapter(this)
        findViewById<XMarqueeView>(R.id.xMarqueeView).setAdapter(marqueeAdapter)
        // Runs last, because its callback fills marqueeAdapter and the views bound above.
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // Flips only with three or more group entries, matching init; with fewer the marquee shows
        // every entry at once and stays still.
        if (course != null && course?.groupbuydetaillist != null && (course?.groupbuydetaillist?.size ?: 0) >= 3) {
            findViewById<XMarqueeView>(R.id.xMarqueeView).startFlipping()
        }
    }

    override fun onStop() {
        super.onStop()
        // Same three-entry condition as onStart, so flipping is stopped only where onStart started
        // it.
        if (course != null && course?.groupbuydetaillist != null && (course?.groupbuydetaillist?.size ?: 0) >= 3) {
            findViewById<XMarqueeView>(R.id.xMarqueeView).stopFlipping()
        }
    }

    fun init(){
        val params = JSONObject()
        params.put("userid", getUserid())
        // The response arrives in a DataCallback; an empty body is ignored and the views keep
        // their layout defaults.
        HttpRequest.postSignedAction("course-36", this, params.toString(),
            object : DataCallback {
                override fun onSuccess(result: String?) {
                    if (StringUtils.isEmptyOrNull(result)) return
                    course = JsonParser.fromJson(result, Course36Info::class.java)
                    // Status "0" means success. Any other status shows the server's msg when one
                    // is present.
                    if ("0" == course?.status) {
                        // The share entry appears only when shareurl is non-empty, which the share
                        // click relies on when it reads shareurl.
                        if (StringUtils.isEmptyOrNull(course?.shareurl)) findViewById<LinearLayout>(R.id.share_layout).visibility = View.GONE else findViewById<LinearLayout>(R.id.share_layout).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.group_price).text =
                            "¥" + StringUtils.formatPriceText(course?.price)
                        findViewById<TextView>(R.id.group_original_price).text =
                            StringUtils.formatPriceText(course?.oldprice)
                        val price = StringUtils.formatPriceText(course?.economizeprice)
                        val dayPrice = StringUtils.formatPriceText(course?.dayprice)
                        // Both amounts come from formatPriceText, e.g. economizeprice and dayprice
                        // give "立省{price}元，每天低至{dayPrice}元".
                        findViewById<BorderTextView>(R.id.group_save_price).text =
                            "立省${price}元，每天低至${dayPrice}元"
                        // Type "00" hides the remaining-validity line; any other type shows
                        // dateInterval as the days left.
                        if ("00" == course?.type) findViewById<TextView>(R.id.group_effective).visibility =
                            View.GONE else {
                            findViewById<TextView>(R.id.group_effective).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.group_effective).text =
                                "当前有效期：剩余" + course?.dateInterval + "天"
                        }
                        findViewById<TextView>(R.id.year_button).text =
                            "单独购买 " + StringUtils.formatPriceText(course?.oldprice)
                        findViewById<TextView>(R.id.group_button).text =
                            "立即开团 " + StringUtils.formatPriceText(course?.price)
                        val groupbuydetaillist = course?.groupbuydetaillist
                        if (groupbuydetaillist != null && groupbuydetaillist.isNotEmpty()) {
                            findViewById<LinearLayout>(R.id.groupbuy_layout).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.group_person).text = "${course?.groupnum}" + "人已开团，可直接参团"
                            // One entry uses single-line mode with itemCount 1 and no flipping;
                            // two entries show itemCount 2 without flipping; five entries show 2
                            // at a time and flip through them.
                            if (groupbuydetaillist.size < 3) {
                                if (groupbuydetaillist.size == 1) findViewById<XMarqueeView>(
                                    R.id.xMarqueeView
                                ).setSingleLine(true)
                                findViewById<XMarqueeView>(R.id.xMarqueeView).itemCount =
                                    groupbuydetaillist.size
                                findViewById<XMarqueeView>(R.id.xMarqueeView).stopFlipping()
                            } else {
                                findViewById<XMarqueeView>(R.id.xMarqueeView).itemCount = 2
                                findViewById<XMarqueeView>(R.id.xMarqueeView).startFlipping()
                            }
                            // The share fields go to the adapter before setData, so items built
                            // from the new list can use them.
                            marqueeAdapter?.setShareInfo(
                                false,
                                course?.groupsharetitle,
                                course?.groupsharedesc,
                                course?.groupsharepic,
                                course?.groupshareurl
                            )
                            marqueeAdapter?.setData(groupbuydetaillist)
                        } else findViewById<LinearLayout>(R.id.groupbuy_layout).visibility =
                            View.GONE
                    } else course?.msg?.let { LogUtil.show(it) }
                }

                // Request failures are ignored: course keeps its previous value and no message is
                // shown.
                override fun onFailure(error: String?) {
                }
            })
    }

    fun getOrderPay(groupbuy:String,groupid:String?) {
        // Closes the group list dialog first, so it does not stay on screen during the loading
        // dialog and payment.
        if (popupDialog != null && popupDialog!!.isShowing) {
            popupDialog!!.dismiss()
        }
        // The API object is created before the request so the callback can check the installed
        // client's support level.
        val api = WXAPIFactory.createWXAPI(this, ConfigUrl.wxAppId)
        // Both callbacks cancel this loading dialog before doing anything else, so no outcome
        // leaves it showing.
        showLoadingDialog()
        val params = JSONObject()
        params.put(ApiKeys.USER_ID, getUserid())
        params.put("groupbuy", groupbuy)
        params.put("groupid", groupid)
        HttpRequest.postToPath(ConfigUrl.payOrderUrl, this, params.toString(), object : DataCallback {
                override fun onSuccess(result: String?) {
                    cancelLoadingDialog()
                    if (StringUtils.isEmptyOrNull(result)) {
                        LogUtil.show("下单失败")
                        return
                    }
                    // result is known to be non-empty here. A body that is not valid JSON makes
                    // JSONObject throw, which is reported as a failed order.
                    val json = try {
                        JSONObject(result!!)
                    } catch (e: JSONException) {
                        LogUtil.show("下单失败")
                        return
                    }
                    // Only status "0" counts as a placed order; otherwise the server's msg is
                    // shown, or the generic failure text when msg is absent.
                    if (json.has("status") && "0" == json.getString("status")) {
                        // A missing isfree is treated as "N", so the order is paid through WeChat.
                        val isfree = if (json.has("isfree")) json.getString("isfree") else "N"
                        val joingroupid = if (json.has("groupid")) json.getString("groupid") else ""
                        // A free order skips WeChat and posts the event itself; payResult on this
                        // same activity then opens the group page and finishes.
                        if ("Y" == isfree){
                            val event = PaySuccessEvent()
                            event.payType = "hbb"
                            event.groupId = joingroupid
                            EventBus.getDefault().post(event)
                            LogUtil.show("支付成功！")
                        } else {
                            // Stops here without sending a request if WeChat is not installed.
                            val isPaySupported = WeChatUtils.isWeChatInstalled(this@UnderWritingBuyActivity)
                            if (!isPaySupported) {
                                LogUtil.show("未安装微信")
                                return
                            }
                            // Compares wxAppSupportAPI with a fixed minimum, and sends no request
                            // when the installed client reports a lower value.
                            val isPaySupportedApi = api!!.wxAppSupportAPI >= 0x22000001
                            if (!isPaySupportedApi) {
                                LogUtil.show("请更新微信客户端")
                                return
                            }
                            val req = PayReq()
                            // Each missing field becomes an empty string instead of throwing, so
                            // the request is still built and sent.
                            req.appId = if (json.has("appid")) json.getString("appid") else ""
                            req.partnerId =
                                if (json.has("partnerid")) json.getString("partnerid") else ""
                            req.prepayId =
                                if (json.has("prepayid")) json.getString("prepayid") else ""
                            req.packageValue =
                                if (json.has("package")) json.getString("package") else ""
                            req.nonceStr =
                                if (json.has("noncestr")) json.getString("noncestr") else ""
                            req.timeStamp =
                                if (json.has("timestamp")) json.getString("timestamp") else ""
                            req.sign = if (json.has("sign")) json.getString("sign") else ""
                            val orderId = if (json.has("orderid")) json.getString("orderid") else ""
                            // Hands the request to WeChat; the payment outcome does not come back
                            // through this callback.
                            api.sendReq(req)
                            // Saves the pay type "hbb" and the order id under "wxpaytype" and
                            // "orderid" only after sendReq has been called.
                            getSharedPreferences()?.encode("wxpaytype", "hbb")
                            getSharedPreferences()?.encode("orderid", orderId)
                        }
                    } else {
                        // Shows the server's msg when one is present, otherwise the generic
                        // order-failure text.
                        LogUtil.show(if (json.has("msg")) json.getString("msg") else "下单失败")
                    }
                }

                override fun onFailure(error: String?) {
                    cancelLoadingDialog()
                    // A transport failure shows the same generic text as a rejected order.
                    LogUtil.show("下单失败")
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent) {
        if ("hbb" == event.payType) {
            if (!StringUtils.isEmptyOrNull(event.groupId)){
                if (!StringUtils.isEmptyOrNull(course?.groupUrl)){
                    var url = course?.groupUrl+event.groupId+"&isapp=Y&userid="+getUserid()
                    if (!url.startsWith("http")){
                        url = ConfigUrl.baseUrl() +url
                    }
                    // Opens the group page in BBWebActivity, passing the URL under the "url"
                    // extra.
                    startActivity<BBWebActivity>("url" to url)
                }
            }
            finish()
        }
    }
}
