/*
 * Receives WeChat payment results and turns them into app events. The SDK delivers each result to
 * onResp, which reads the pending order details saved in the "GetDevice" MMKV store. A failure or
 * cancel posts a PayCancelEvent at once; a success first asks the server, at an endpoint chosen
 * from the stored wxpaytype, whether the order is paid, and only a confirmed "Y" posts a
 * PaySuccessEvent on EventBus. Once the stored details are read, the activity finishes right after
 * dispatching, without waiting for the server reply.
 */
package com.dalronia.saleshelper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import org.greenrobot.eventbus.EventBus;
import unnamed.MmkvHelper;
import unnamed.PayCancelEvent;
import unnamed.PaySuccessEvent;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxapi;

    /**
     * Static accessor used from the anonymous ResponseCallback to read payInterface from the outer
     * instance.
     */
    public static String getPayInterface(WXPayEntryActivity wxPayEntryActivity) {
        return wxPayEntryActivity.payInterface;
    }

    /**
     * Copied from the stored "interfaces" key on each payment result and attached to the success
     * event.
     */
    public String payInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The true flag asks the SDK to check the calling app's signature.
        wxapi = WXAPIFactory.createWXAPI(this, ApiConfig.WX_APP_ID, true);
        wxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment responses are handled; other types neither post events nor finish the
        // activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int resultCode = resp.errCode;

            MMKV mmkv = MmkvHelper.getMmkv("GetDevice");
            // Without the store, the method returns before posting any event or finishing.
            if (mmkv == null) return;
            String wxpaytype = mmkv.decodeString("wxpaytype", "");
            String wxpaycourseid = mmkv.decodeString("wxpaycourseid", "");
            // Missing keys give empty strings and a levelid of 0, which flow into the events
            // unchanged.
            int levelid = mmkv.decodeInt("levelid", 0);
            payInterface=mmkv.decodeString("interfaces", "");

            switch (resultCode) {
                case 0://支付成功
                    String orderid = mmkv.decodeString("orderid", "");
                    String userid = mmkv.decodeString("userid", "");
                    String personname = mmkv.decodeString("personname", "");
                    String money = mmkv.decodeString("money", "");
                    String url = "";
                    // Picks the server endpoint that confirms the order: the group and plain
                    // variants of knowledge and vip share an endpoint, commonpay reads its
                    // endpoint from the stored "checkinterfaces" key, and an unknown or empty type
                    // falls back to TYPE_COMMON.
                    switch (wxpaytype) {
                        case "knowledgegroup":
                            url = ApiConfig.TYPE_KNOWLEDGE;
                            break;
                        case "knowledgeVip":
                            url = ApiConfig.TYPE_KNOWLEDGE;
                            break;
                        case "vip":
                            url = ApiConfig.TYPE_VIP;
                            break;
                        case "vipgroup":
                            url = ApiConfig.TYPE_VIP;
                            break;
                        case "comparison":
                            url = ApiConfig.TYPE_COMPARISON;
                            break;
                        case "qualifybuy":
                            url = ApiConfig.TYPE_QUALIFY;
                            break;
                        case "hbb":
                            url = ApiConfig.TYPE_HBB;
                            break;
                        case "goods":
                            url = ApiConfig.TYPE_GOODS;
                            break;
                        case "shang":
                            url = ApiConfig.TYPE_SHANG;
                            break;
                        case "commonpay":
                            url = mmkv.decodeString("checkinterfaces", "");
                            break;
                        default:
                            url = ApiConfig.TYPE_COMMON;
                            break;
                    }
                    // Starts an asynchronous check; the finish() below runs before its reply
                    // arrives.
                    checkIsPaySuceess(userid,orderid, personname, money, url, wxpaytype,wxpaycourseid,levelid);
                    break;
                // Failure and cancel post the same event type carrying the stored pay type, and
                // differ only in the toast text.
                case -1://支付失败
                    PayCancelEvent payCancelEvent1=new PayCancelEvent();
                    payCancelEvent1.payType = wxpaytype;
                    EventBus.getDefault().post(payCancelEvent1);
                    ToastUtils.show("支付失败");
                    break;
                case -2://支付取消
                    PayCancelEvent payCancelEvent2=new PayCancelEvent();
                    payCancelEvent2.payType = wxpaytype;
                    EventBus.getDefault().post(payCancelEvent2);
                    ToastUtils.show("支付已取消");
                    break;
            }
            // Reached for every payment result, including codes other than 0, -1 and -2, which
            // post nothing.
            finish();
        }
    }

    /**
     * 查询是否购买成功的接口
     *
     * @param userid
     */
    public void checkIsPaySuceess(String userid,String orderid, String personname, String money, String interfaces, String type,String courseId,int levelId) {
        // Only userid and orderid are sent; personname, money, type, courseId and levelId are kept
        // only for building the success event.
        JSONObject object = new JSONObject();
        try {
            object.put("userid", userid);
            object.put("orderid", orderid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts the JSON body to the endpoint passed in as interfaces; the reply is parsed in
        // onSuccess.
        ServerApi.post(interfaces, this, object.toString(),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            if (!StringUtils.isEmptyOrNull(response)) {

                                JSONObject jsonObject = new JSONObject(response);
                                // A reply counts only when status is the string "0"; any other or
                                // missing status shows the server's msg, or a default
                                // payment-failed text.
                                if (jsonObject.has("status") && "0".equals(jsonObject.getString("status"))) {

                                    // ispay defaults to "N" and groupid to empty, so a reply
                                    // lacking ispay posts no event and one lacking groupid posts
                                    // an event with an empty group id.
                                    String ispay = "N";
                                    if (jsonObject.has("ispay")) {
                                        ispay = jsonObject.getString("ispay");
                                    }

                                    String groupId = "";
                                    if (jsonObject.has("groupid")) {
                                        groupId = jsonObject.getString("groupid");
                                    }

                                    // Only "Y" in any letter case posts the event; status "0" with
                                    // any other ispay value shows nothing.
                                    if (!StringUtils.isEmptyOrNull(ispay)) {
                                        if ("Y".equalsIgnoreCase(ispay)) {
                                            PaySuccessEvent paySuccessEvent = new PaySuccessEvent();
                                            String types=type;
                                            // The VIP endpoint forces the event type to vip, so
                                            // both "vip" and "vipgroup" purchases reach
                                            // subscribers as "vip".
                                            if(ApiConfig.TYPE_VIP.equals(interfaces))types="vip";
                                            paySuccessEvent.setLevelId(levelId);
                                            paySuccessEvent.setType(types);
                                            paySuccessEvent.setCourseId(courseId);
                                            paySuccessEvent.setPayInterface(getPayInterface(WXPayEntryActivity.this));

                                            // Only tip payments set payee name, user id and amount
                                            // on the event; this code leaves them unset for other
                                            // types.
                                            if ("shang".equals(type)) {//打赏添加字段
                                                paySuccessEvent.setPersonName(personname);
                                                paySuccessEvent.setUserId(userid);
                                                paySuccessEvent.setMoney(money);

                                                ToastUtils.show("谢谢打赏！");
                                            } else {
                                                ToastUtils.show("支付成功！");
                                            }

                                            paySuccessEvent.setGroupId(groupId);
                                            EventBus.getDefault().post(paySuccessEvent);
                                        }
                                    }
                                } else {
                                    String msg="支付失败";
                                    if(jsonObject.has("msg"))
                                        msg=jsonObject.getString("msg");
                                    ToastUtils.show(msg);
                                }

                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed; no toast or event follows.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {


                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
