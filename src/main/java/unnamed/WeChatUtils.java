package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat (and QQ) presence checks and WeChat pay. The app id is {@link ApiConfig#WX_APP_ID}.
 */
public final class WeChatUtils {

    /** Called once the pay request has been handed to WeChat, with the order id of the reply. */
    public interface OnPaySent {
        void onSent(String orderId);
    }

    private WeChatUtils() {
    }

    private static IWXAPI api(Context context) {
        return WXAPIFactory.createWXAPI(context, ApiConfig.WX_APP_ID);
    }

    /** Whether WeChat is installed on this phone. */
    public static boolean isWeChatInstalled(Context context) {
        return context != null && api(context).isWXAppInstalled();
    }

    public static boolean isInstalled(Context context) {
        return isWeChatInstalled(context);
    }

    public static boolean isWeixinInstalled(Context context) {
        return isWeChatInstalled(context);
    }

    public static boolean isWeChatAvailable(Context context) {
        return isWeChatInstalled(context);
    }

    public static boolean hasWeChatApp(Context context) {
        return isWeChatInstalled(context);
    }

    /** Whether QQ is installed on this phone. */
    public static boolean isQQInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isQqInstalled(Context context) {
        return isQQInstalled(context);
    }

    /**
     * Hands the order of a pay reply ({@code appid}, {@code partnerid}, {@code prepayid},
     * {@code package}, {@code noncestr}, {@code timestamp}, {@code sign}, {@code orderid}) to
     * WeChat; the result arrives in the app's WXPayEntryActivity. Without WeChat the user is told
     * so and nothing is sent. {@code onSent} then gets the order id.
     */
    public static void pay(Activity activity, JSONObject order, OnPaySent onSent) {
        if (activity == null || order == null) {
            return;
        }
        IWXAPI api = api(activity);
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("请先安装微信");
            return;
        }
        PayReq req = new PayReq();
        req.appId = order.optString("appid", ApiConfig.WX_APP_ID);
        req.partnerId = order.optString("partnerid");
        req.prepayId = order.optString("prepayid");
        req.packageValue = order.optString("package");
        req.nonceStr = order.optString("noncestr");
        req.timeStamp = order.optString("timestamp");
        req.sign = order.optString("sign");
        api.registerApp(req.appId);
        api.sendReq(req);
        if (onSent != null) {
            onSent.onSent(order.optString("orderid"));
        }
    }
}
