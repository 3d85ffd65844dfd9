/*
 * Shows a tip screen from which the user can close the screen or request an invite link for a live
 * session and share it. onCreate binds the two clickable views and reads the live id and a
 * serialized activity info from the launching intent. A tap on the invite button calls
 * requestInvite, which posts the user id and live id as action "live-41". On a "0" status the
 * reply's URL, picture, title and content are stored in fields and handed to a fresh ShareDialog,
 * while any other status shows the server message as a toast.
 */
package com.dalronia.carrytreasure.activity.zhibo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.zhibo.ZhiboActivityInfo;
import com.dalronia.saleshelper.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.IntentKeys;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.ShareDialog;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class InviteGuestTipActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout closeLayout;
    public TextView inviteButton;
    public ShareDialog shareHelper;
    /**
     * The four share fields are filled only by a successful invite reply and stay null until one
     * arrives.
     */
    public String inviteUrl;
    public String sharePic;
    public String shareTitle;
    public String shareContent;
    public ZhiboActivityInfo activityInfo;
    public String liveId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inviteguesttip);
        closeLayout = findViewById(R.id.backLayout);
        inviteButton = findViewById(R.id.invite_button);
        closeLayout.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        activityInfo = (ZhiboActivityInfo) getIntent().getSerializableExtra("shareEntity");
        liveId = getIntent().getStringExtra(IntentKeys.LIVE_ID);
    }

    @Override
    public void onClick(View view) {
        // Taps that come too soon after the previous one, as judged by ClickUtils, are dropped, so
        // quick repeat taps do not send duplicate invite requests.
        if (ClickUtils.isFastClick()){
            return;
        }
        int id = view.getId();
        if (id == R.id.backLayout){
            finish();
        }else if (id == R.id.invite_button){
            requestInvite();
        }
    }

    public void requestInvite(){
        JSONObject message = new JSONObject();
        // A JSONException from put is only logged, and the request is still sent with whatever
        // keys were added before it.
        try {
            message.put("userid", getUserid());
            message.put(IntentKeys.LIVE_ID,liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = message.toString();
        ServerApi.postSignedAction("live-41", this, params, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    // An empty or null reply is ignored silently. So is a reply that fails to
                    // parse or lacks any of the four share keys, because getString throws and the
                    // catch below only logs.
                    if (!StringUtils.isEmptyOrNull(content)){
                        JSONObject jsonObject = new JSONObject(content);
                        if ("0".equals(jsonObject.getString("status"))) {
                            inviteUrl = jsonObject.getString("inviteurl");
                            sharePic = jsonObject.getString("sharepic");
                            shareContent = jsonObject.getString("sharecontent");
                            shareTitle = jsonObject.getString("sharetitle");
                            // Each successful reply builds a new dialog, so a later tap shows the
                            // latest share data instead of reusing an earlier dialog.
                            shareHelper = new ShareDialog(InviteGuestTipActivity.this,getUserid(), InviteGuestTipActivity.this);
                            shareHelper.setShareData(shareTitle,shareContent,inviteUrl,sharePic);
                            shareHelper.show();
                        } else {
                            // This default text is shown when a failing reply carries no msg key.
                            String msg = "请求错误";
                            if (jsonObject.has("msg")) {
                                msg = jsonObject.getString("msg");
                            }
                            ToastUtils.show(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure leaves the screen unchanged and shows no toast.
            @Override
            public void onFailure(String message) {
            }
        });
    }
}
