package unnamed

import android.app.Activity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

/**
 * Hands an order reply to WeChat pay. The reply carries the WeChat fields (appid, partnerid,
 * prepayid, package, noncestr, timestamp, sign) and the server's orderid. The result comes back
 * later through WXPayEntryActivity, which reads what onOrder stored.
 */
object PayHelper {

    /**
     * Calls onOrder with the order id first (so it can be stored for the pay result), then sends
     * the pay request. Returns false when WeChat did not take the request (not installed, or the
     * reply lacks a prepay id).
     */
    @JvmStatic
    fun startPay(activity: Activity, order: JSONObject, onOrder: (String?) -> Unit): Boolean {
        val orderId = order.optString("orderid", "")
        onOrder(orderId)
        val req = PayReq()
        req.appId = order.optString("appid", ApiConfig.WX_APP_ID)
        req.partnerId = order.optString("partnerid", "")
        req.prepayId = order.optString("prepayid", "")
        req.packageValue = order.optString("package", "")
        req.nonceStr = order.optString("noncestr", "")
        req.timeStamp = order.optString("timestamp", "")
        req.sign = order.optString("sign", "")
        if (req.prepayId.isNullOrEmpty()) {
            return false
        }
        val api = WXAPIFactory.createWXAPI(activity, req.appId)
        return api.sendReq(req)
    }
}
