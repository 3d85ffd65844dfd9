/*
 * Runs a WeChat login. It sends an auth request that carries a caller's state, trades the returned
 * code for an access token, fetches user info with that token and open id, and posts the raw user
 * info JSON on the EventBus. Each handled outcome after the auth response, success or failure,
 * ends by finishing the given activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.dalronia.carrytreasure.bean.WXBean;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import org.greenrobot.eventbus.EventBus;

public class WeChatLoginHandler {
    public interface LoginListener {
        void onLoginSuccess(WXBean wxBean);
    }

    public Context context;
    public LoginListener listener;

    public WeChatLoginHandler(Context context) {
        this.context = context;
    }

    /** 第一步：触发微信授权登录 */
    public void sendAuthRequest(String state) {
        // If WeChat is not installed, a toast is shown and no request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, ApiConfig.WX_APP_ID, false);
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("未安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The state set here comes back in the response and is carried on to the posted event.
        req.scope = "snsapi_userinfo";
        req.state = state;
        api.sendReq(req);
    }

    /** 第二步：处理微信回调结果 */
    public void onAuthResponse(Activity activity, BaseResp resp) {
        // Any response other than an auth response only closes the activity.
        if (!(resp instanceof SendAuth.Resp)) {
            activity.finish();
            return;
        }
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        String code = authResp.code;
        String state = authResp.state;

        // 先拿 access_token，再拿用户信息
        String url = String.format(
                "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                ApiConfig.WX_APP_ID, ApiConfig.WX_APP_SECRET, code);

        // Request tag 100 marks the token exchange. An empty body, a null parse result or a failed
        // request each show the same error toast and close the activity.
        ServerApi.getWithTag(url, 100, context, new RequestListener() {
            @Override
            public void requestGetData(int requestCode, String result) {
                if (StringUtils.isEmptyOrNull(result)) {
                    ToastUtils.show("微信服务器异常");
                    activity.finish();
                    return;
                }
                WXBean wxBean = JsonParser.fromJson(result, WXBean.class);
                if (wxBean == null) {
                    ToastUtils.show("微信服务器异常");
                    activity.finish();
                    return;
                }
                // The state from the auth response is copied onto the token result so that it
                // reaches the final event.
                wxBean.setState(state);
                fetchUserInfo(activity, wxBean);
            }

            @Override
            public void requestFaile(int requestCode, String result) {
                ToastUtils.show("微信服务器异常");
                activity.finish();
            }
        });
    }

    public final void fetchUserInfo(Activity activity, WXBean wxBean) {
        String url = String.format(
                "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                wxBean.getAccess_token(), wxBean.getOpenid());

        // Request tag 101 marks the user info fetch.
        ServerApi.getWithTag(url, 101, context, new RequestListener() {
            @Override
            public void requestGetData(int requestCode, String result) {
                Logger.log("WXEntryActivity111", "userinfo resp=" + result);
                if (StringUtils.isEmptyOrNull(result)) {
                    ToastUtils.show("微信服务器异常");
                    activity.finish();
                    return;
                }
                // The event carries the raw user info JSON and uses the state as both state and
                // source; it is posted before the activity is finished.
                RefreshEvent2 event = new RefreshEvent2(true, "getWxUserInfo");
                event.setData(result);
                event.setState(wxBean.getState());
                event.setSource(wxBean.getState());
                EventBus.getDefault().post(event);
                activity.finish();
            }

            @Override
            public void requestFaile(int requestCode, String result) {
                ToastUtils.show("微信服务器异常");
                activity.finish();
            }
        });
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }
}
