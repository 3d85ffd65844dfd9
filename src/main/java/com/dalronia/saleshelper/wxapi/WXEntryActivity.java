/*
 * Entry activity for WeChat SDK callbacks, handling authorization responses and messages opened
 * from WeChat. onCreate and onNewIntent hand the incoming intent to the SDK, which calls back
 * onReq or onResp on this activity. A show-message request whose messageExt holds JSON is parsed
 * into a Team02Bean and routed through AppLinkNavigator; an authorization response either shows a
 * toast and closes, or is passed to WeChatLoginHandler.
 */
package com.dalronia.saleshelper.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.dalronia.carrytreasure.bean.team.Team02Bean;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import unnamed.ApiConfig;
import unnamed.AppLinkNavigator;
import unnamed.AppSettings;
import unnamed.JsonParser;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.WeChatLoginHandler;

public class WXEntryActivity extends WXCallbackActivity {

    public IWXAPI wxApi;
    public WeChatLoginHandler callbackHandler;
    /**
     * Set when a show-message request is handled; the next onReq call only clears it and returns
     * early, without finishing.
     */
    public boolean reqInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("WXEntryActivity111", "onCreate");
        wxApi = WXAPIFactory.createWXAPI(this, ApiConfig.WX_APP_ID, false);
        wxApi.registerApp(ApiConfig.WX_APP_ID);
        wxApi.handleIntent(getIntent(), this);
        // onResp creates the handler itself if it is still null, so a response delivered by
        // handleIntent above does not depend on this line.
        callbackHandler = new WeChatLoginHandler(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        if (callbackHandler == null) {
            callbackHandler = new WeChatLoginHandler(this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
        if (reqInProgress) {
            reqInProgress = false;
            return;
        }
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX &&baseReq instanceof ShowMessageFromWX.Req) {
            reqInProgress = true;
            ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;

            // 微信侧传递过来的透传信息，对应分享时设置的messageExt
            String extInfo = req.message.messageExt;

            Logger.log("WXEntryActivity111","extInfo="+extInfo);

            // Empty or null extInfo, or JSON that parses to null, leaves the request unhandled
            // apart from finishing.
            if (!StringUtils.isEmptyOrNull(extInfo)) {
                Team02Bean team02Bean = JsonParser.fromJson(extInfo, Team02Bean.class);
                if (null != team02Bean) {
                    AppLinkNavigator.handleBannerClick(this, AppSettings.getUserId(), team02Bean,"","","","");
                }
            }
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
        int code = baseResp.errCode;
        // Codes -1, -4 and -2 show a toast and close the activity; -1 uses the SDK's error text,
        // while -4 and -2 show fixed texts for refused and cancelled authorization. Any other
        // code, including 0, goes to the login handler, and this method does not finish the
        // activity in that branch.
        if (-1 == code) {
            String content = baseResp.errStr;
            ToastUtils.show(content);
            finish();
        } else if (-4 == code) {
            String content = "已拒绝授权";
            ToastUtils.show(content);
            finish();
        } else if (-2 == code) {
            String content = "已取消授权";
            ToastUtils.show(content);
            finish();
        } else {
            if (callbackHandler == null) {
                callbackHandler = new WeChatLoginHandler(this);
            }
            callbackHandler.onAuthResponse(this, baseResp);
        }
    }
}
