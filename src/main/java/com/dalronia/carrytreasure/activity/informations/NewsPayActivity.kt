/*
 * Confirms the purchase of one news item passed in the "model" extra. It shows the item's title,
 * image, struck-through original price and current price. Tapping the pay button places an order
 * with the server. A paid order's returned fields go to the WeChat SDK as a PayReq; a free order
 * (isfree "Y") posts a PaySuccessEvent instead. payResult runs on the main thread and closes the
 * loading dialog and the screen for any event whose pay type is "news". EventBus registration
 * happens in onCreate after the login check.
 */
package com.dalronia.carrytreasure.activity.informations

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.informations.InforModel
import com.dalronia.saleshelper.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_newspay.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiConfig
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.PaySuccessEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.WeChatUtils

class NewsPayActivity : BaseActivity(),View.OnClickListener {
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.btn_user -> {
                showLoadingDialog()
                // The loading dialog opens before the order request. It is closed when the request
                // ends without an order, on the paid WeChat path or by payResult.
                createOrder(inforModel?.nowprice ?: "")
            }
        }
    }

    /**
     * Created in onCreate. createOrder dereferences it with `!!`, so payment works only after
     * onCreate has run.
     */
    var mWXAPI: IWXAPI? = null
    private var inforModel: InforModel?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newspay)
        // Without a user id, the activity opens the login transition and finishes before it
        // registers with EventBus or reads the extra.
        if(StringUtils.isEmptyOrNull(getUserid())){
            startActivity<TransitionActivity>()
            finish()
            return
        }
        // Registration lets payResult receive PaySuccessEvent, including the one this activity
        // posts on the free path.
        EventBus.getDefault().register(this)
        title_tv?.text = "确认支付"
        btn_back?.setOnClickListener(this)
        mWXAPI = WXAPIFactory.createWXAPI(this, ApiConfig.WX_APP_ID)
        inforModel= intent?.getSerializableExtra("model") as InforModel
        list_title?.text = inforModel?.title
        ImageLoader.loadRoundedImage(inforModel?.titlepic, R.color.background, DensityUtil.dip2px(this,5f), (DensityUtil.dip2px(this,98f)),DensityUtil.dip2px(this,72f),list_image)
        // Price display works like this. An empty nowprice shows the free label with no original
        // price. Otherwise, price "99" with nowprice "9.9" shows 99 struck through next to 9.9. A
        // nowprice of "0" shows the free label again.
        if(StringUtils.isEmptyOrNull(inforModel?.nowprice))
        {
            //现价为空
            nowprice_view.text = "限时免费"
            price_view.text = ""
        }else{
            //现价不为空
            val oldprice=inforModel?.price
            if(!StringUtils.isEmptyOrNull(oldprice)){
               price_view.paint.isAntiAlias = true //抗锯齿
               // This assignment replaces all earlier paint flags with strike-through and
               // anti-alias.
               price_view.paint.flags= Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                if((oldprice as String).toFloat()>0){
                    price_view.text=inforModel?.price
                }
                else{
                    price_view.text = ""
                }
            }
            else{
                price_view.text = ""
            }
            if((inforModel?.nowprice as String).toFloat()>0){
                nowprice_view.text =inforModel?.nowprice
            }
            else{
                nowprice_view.text ="限时免费"
            }
        }
        // The pay button becomes active only after the display is filled.
        btn_user.setOnClickListener(this)
    }

    /**
     * Posts order type "4" with the user id, item id and given price to NEWS_ORDER_URL. The
     * response then leads to a free completion, a PayReq sent through the SDK, or an error toast.
     */
    fun createOrder(nowprice: String) {
        // Payment needs the WeChat app installed and an SDK support level of at least the
        // threshold below. Either failure only closes the dialog, shows a toast and makes no request.
        if (!WeChatUtils.isWeChatInstalled(this)) {
            cancelLoadingDialog()
            ToastUtils.show("未安装微信")
            return
        }
        val wxSdkVersion = mWXAPI!!.wxAppSupportAPI
        if (wxSdkVersion < 570425345) {
            cancelLoadingDialog()
            ToastUtils.show("请更新微信客户端")
            return
        }
        val params = JSONObject()
        // A JSONException is only logged, and the request still goes out with the fields added
        // before it.
        try {
            params.put(IntentKeys.USER_ID, getUserid())
            params.put(IntentKeys.INFOR_ID, inforModel?.inforid)
            params.put(IntentKeys.ORDER_TYPE, "4")
            params.put(IntentKeys.PRICE, nowprice)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ServerApi.postToPath(ApiConfig.NEWS_ORDER_URL, this, params.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {

                // An empty body and a body that is not JSON both close the dialog and show the
                // same order-failed toast.
                if (StringUtils.isEmptyOrNull(s)) {
                    cancelLoadingDialog()
                    ToastUtils.show("下单失败")
                    return
                }
                val `object` = try {
                    JSONObject(s)
                } catch (e: JSONException) {
                    cancelLoadingDialog()
                    ToastUtils.show("下单失败")
                    return
                }
                // Success requires a "status" field equal to the string "0". Otherwise the
                // server's "msg", if present, replaces the default toast text.
                if (`object`.has("status") && "0" == `object`.getString("status")) {

                    var isfree = ""
                    // A missing "isfree" field counts as "N", which is the paid path.
                    isfree = if (`object`.has("isfree")) {
                        `object`.getString("isfree")
                    } else {
                        "N"
                    }
                    // The free path leaves the dialog open. The posted event reaches this
                    // activity's own payResult, which closes the dialog and finishes the screen.
                    if ("Y" == isfree) {
                        val event1 = PaySuccessEvent()
                        event1.setPayType("news")
                        EventBus.getDefault().post(event1)
                        ToastUtils.show("支付成功！")
                    } else {
                        cancelLoadingDialog()
                        // Each absent field becomes an empty string, so getString never throws
                        // here.
                        val appid = if (`object`.has("appid")) `object`.getString("appid") else ""
                        val partnerId = if (`object`.has("partnerid")) `object`.getString("partnerid") else ""
                        val prepayId = if (`object`.has("prepayid")) `object`.getString("prepayid") else ""
                        val `package` = if (`object`.has("package")) `object`.getString("package") else ""
                        val nonceStr = if (`object`.has("noncestr")) `object`.getString("noncestr") else ""
                        val timeStamp = if (`object`.has("timestamp")) `object`.getString("timestamp") else ""
                        val sign = if (`object`.has("sign")) `object`.getString("sign") else ""
                        var orderid = ""
                        if (`object`.has("orderid")) {
                            orderid = `object`.getString("orderid")
                        }
                        val req = PayReq()
                        req.appId = appid
                        req.partnerId = partnerId
                        req.prepayId = prepayId
                        req.packageValue = `package`
                        req.nonceStr = nonceStr
                        req.timeStamp = timeStamp
                        req.sign = sign
                        // The dialog is already closed at this point. The screen stays open until
                        // a "news" PaySuccessEvent arrives.
                        mWXAPI?.sendReq(req)
                        // The pay type and order id are written after the request is sent; nothing
                        // in this class reads them back.
                        this@NewsPayActivity.getSharedPreferences()?.encode("wxpaytype", "news")
                        this@NewsPayActivity.getSharedPreferences()?.encode("orderid", orderid)
                    }
                } else {
                    var msg = "下单失败"
                    if (`object`.has("msg")) {
                        msg = `object`.getString("msg")
                    }
                    cancelLoadingDialog()
                    ToastUtils.show(msg)
                }
            }

            // A request failure closes the dialog and shows the same order-failed toast.
            override fun onFailure(s: String?) {
                cancelLoadingDialog()
                ToastUtils.show("下单失败")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 支付成功 关闭页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: PaySuccessEvent?) {
        // A null event or any pay type other than "news" is ignored.
        if (event == null) return
        if ("news" == event.getPayType()) {
            cancelLoadingDialog()
            finish()
        }
    }
}
