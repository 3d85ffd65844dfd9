/*
 * Shows the user's real-name verification status and lets the user submit a name and ID card
 * number. onCreate loads the cached name, ID number, avatar path and audit status from the base
 * activity's key-value store. initParam then binds the views and shows either the verified layout
 * or the input form. Text watchers on the two inputs post Boolean messages to ButtonStateHandler,
 * which attaches or removes the submit button's click listener, so the button does nothing until
 * both fields pass their checks. onClick validates the input and calls requestData, whose success
 * path writes the results back to the store, switches to the verified layout and posts a
 * RefreshEvent. showDialog reverses this by showing the form again and storing "N".
 */
package com.dalronia.carrytreasure.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.ClickUtils;
import unnamed.ClickableColorSpan;
import unnamed.ConfirmDialog;
import org.greenrobot.eventbus.EventBus;
import unnamed.ImageLoader;
import unnamed.KeyboardHelper;
import unnamed.NetRequest;
import unnamed.RefreshEvent;
import unnamed.RequestCallback;
import unnamed.TextHelper;
import unnamed.ToastUtils;

public class AttesteActivity extends BaseActivity implements View.OnClickListener{
    public LinearLayout backLayout;//返回键
    public CircleImageView headImg1;//认证的头像
    public CircleImageView headImg2;//认证的头像
    public CircleImageView headImg3;//认证的头像
    public RelativeLayout yLayout;
    public RelativeLayout nLayout;
    public LinearLayout attestBtnLayout;//认证按钮所在外层布局
    public LinearLayout contentLayout;
    public TextView attestBtn;//认证按钮本身
    public TextView nameLabel;
    public TextView codeLabel;
    public EditText attestName;
    public EditText attestCode;
    public TextView maskedName;
    public TextView idCardText;
    public LinearLayout rzLayout;
    public TextView rzButton;
    public TextView contactButton;
    /**
     * Created while the activity is constructed, so it delivers messages on that thread's looper.
     * onDestroy clears its pending messages.
     */
    public Handler handler = new ButtonStateHandler(new WeakReference<AttesteActivity>(this));
    public String headUrl;    //头像地址用于2种界面显示
    public String realName;   //真实姓名用于2种界面显示
    public String idCardCode; //身份证号码用于2种界面显示
    public String  auditStatus; //审核状态。Y通过，N未通过
    /**
     * nameText and codeText hold the last text of each input, updated in afterTextChanged. Each
     * watcher reads the other field's copy. Both start empty, so the button stays disabled until
     * both fields have been typed into.
     */
    public String nameText = ""; //姓名
    public String codeText = "";//身份证号
    public String attestRemark;
    public boolean hasBankCard;
    public String[] reAttestTips;
    public View headerBackground;



    /**
     * Depends on headUrl, realName, idCardCode and auditStatus, so it must run after
     * setContentView and after onCreate has loaded those values.
     */
    public void initParam(){
        headerBackground = findViewById(R.id.headerBackground);
        backLayout = findViewById(R.id.backLayout);
        headImg1 = findViewById(R.id.headImg1);
        headImg2 = findViewById(R.id.headImg2);
        headImg3 = findViewById(R.id.headImg3);
        yLayout = findViewById(R.id.y_layout);
        nLayout = findViewById(R.id.n_layout);
        attestBtnLayout = findViewById(R.id.attest_btn_layout);
        contentLayout = findViewById(com.dalronia.saleshelper.R.id.content);
        attestBtn = findViewById(R.id.attest_btn);
        nameLabel = findViewById(com.dalronia.saleshelper.R.id.name);
        codeLabel = findViewById(R.id.code);
        attestName = findViewById(R.id.attest_name);
        attestCode = findViewById(R.id.attest_code);
        rzLayout = findViewById(R.id.rz_layout);
        maskedName = findViewById(R.id.maskedName);
        idCardText = findViewById(R.id.idcardcode);
        rzButton = findViewById(R.id.rz_btn);
        contactButton = findViewById(R.id.contact_btn);
        contactButton.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        contactButton.getPaint().setColor(getResources().getColor(R.color.textColor));
        contactButton.getPaint().setAntiAlias(true);
        // Relative avatar paths get the API base URL in front. For example, "/img/a.png" becomes
        // the base URL followed by "/img/a.png"; a full http or https URL is left unchanged.
        if(!headUrl.startsWith("https") && !headUrl.startsWith("http")) {
            headUrl = ApiConfig.getBaseUrl() + headUrl;
        }
        // The same avatar is loaded into all three image views, with user_card_head as the
        // placeholder.
        ImageLoader.loadImage(headUrl, R.drawable.user_card_head, headImg1);
        ImageLoader.loadImage(headUrl, R.drawable.user_card_head, headImg2);
        ImageLoader.loadImage(headUrl, R.drawable.user_card_head, headImg3);
        // Hides the first character of the name, so "ABC" is shown as "*BC". A null, empty or
        // one-character name is shown as it is.
        if (!TextHelper.isEmpty(realName) && realName.length() > 1) {
            maskedName.setText("*" + realName.substring(1));
        }else {
            maskedName.setText(realName);
        }
        idCardText.setText(TextHelper.maskIdCard(idCardCode));
        // Only "Y" (in any case) selects the verified layout. Any other value, including the empty
        // default, shows the input form.
        if ("Y".equalsIgnoreCase(auditStatus)) {
            yLayout.setVisibility(View.VISIBLE);
            nLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            rzLayout.setVisibility(View.VISIBLE);
        } else {
            yLayout.setVisibility(View.GONE);
            nLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            rzLayout.setVisibility(View.GONE);
        }
        backLayout.setOnClickListener(this);

        nameLabel.setOnClickListener(this);
        codeLabel.setOnClickListener(this);
        String textString = rzButton.getText().toString();
        // The clickable part runs from the character after the first space to the end. For "Call:
        // 12345" the space is at index 5, so the span covers "12345". With no space, indexOf
        // returns -1, the start becomes 0 and the whole text is clickable.
        int weightStart = textString.indexOf(" ") + 1;
        int weightEnd = textString.length();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The span sits on rzButton's text, but a tap copies contactButton's text to the
                // clipboard.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(contactButton.getText().toString());
                ToastUtils.show("已复制");
            }
        };
        SpannableString spannableString = new SpannableString(textString);
        spannableString.setSpan(new ClickableColorSpan(onClickListener, "#5B52B5",true), weightStart,
                weightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rzButton.setText(spannableString);
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableColorSpan.
        rzButton.setMovementMethod(LinkMovementMethod.getInstance());
        attestName.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the button when the ID field has text and the name now has at least one
                // character. The name is read from s because nameText is only updated afterwards,
                // in afterTextChanged.
                if (!"".equals(codeText) && s.length() > 0) {
                    Message m = Message.obtain();
                    m.obj = true;
                    handler.sendMessage(m);
                }else {
                    Message m = Message.obtain();
                    m.obj = false;
                    handler.sendMessage(m);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                nameText = s.toString();
            }
        });

        attestCode.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The ID number must be exactly 18 characters. For example, 17 or 19 characters
                // send false, and the button loses its listener.
                if (!"".equals(nameText) && s.length() == 18) {
                    Message m = Message.obtain();
                    m.obj = true;
                    handler.sendMessage(m);
                }else {
                    Message m = Message.obtain();
                    m.obj = false;
                    handler.sendMessage(m);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                codeText = s.toString();
            }
        });
    }
    @Override
    public void onClick(View v){
        // Drops repeated taps that arrive too close together, before any branch runs.
        if (ClickUtils.isFastClick()) return;
        if(v.getId()==R.id.backLayout) {
            finish();
        }else if(v.getId()== R.id.attest_btn) {
            // Checks run in order: empty name, then empty ID, then ID format. Only input that
            // passes all three closes the keyboard and sends the request.
            if(TextHelper.isEmpty(attestName.getText().toString())){
                ToastUtils.show("请输入姓名");
            }else if(TextHelper.isEmpty(attestCode.getText().toString())){
                ToastUtils.show("请输入身份证号");
            }else if(!TextHelper.isEmpty(attestCode.getText().toString()) && !TextHelper.isIdCard(attestCode.getText().toString()) ){
                ToastUtils.show("请输入正确的身份证号");
            }else{
                KeyboardHelper.hideKeyboard(this);
                requestData();
            }
        } else if(v.getId()== com.dalronia.saleshelper.R.id.name) {
            // The label is a placeholder for the field. A tap swaps it for the EditText, focuses
            // it and opens the keyboard, and ADJUST_RESIZE makes the window shrink to make room
            // for the keyboard.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            nameLabel.setVisibility(View.GONE);
            attestName.setVisibility(View.VISIBLE);
            attestName.requestFocus();
            KeyboardHelper.showKeyboard(attestName);
        } else if(v.getId()== R.id.code) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            codeLabel.setVisibility(View.GONE);
            attestCode.setVisibility(View.VISIBLE);
            attestCode.requestFocus();
            KeyboardHelper.showKeyboard(attestCode);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atteste);
        setHeaderViewGone(true);
        // Uses the same keys that requestData's success path and showDialog write. With missing
        // entries every value falls back to an empty string.
        realName = getSharedPreferences().decodeString("realname", "");
        idCardCode = getSharedPreferences().decodeString("idcardcode", "");
        headUrl = getSharedPreferences().decodeString("headurl", "");
        auditStatus = getSharedPreferences().decodeString("auditstatus", "");
        reAttestTips = new String[]{"重新实名认证会解除您“实名认证”标签，直到新的认证完成", "您已绑定银行卡，重新实名认证会解绑银行卡，您确定继续吗?"};
        initParam();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerBackground.getLayoutParams();
        // Sets the header spacer's height to the status bar height.
        lp.height = ImmersionBar.getStatusBarHeight(this);
        // An unverified user starts directly in the name field with the keyboard open, without
        // tapping the label.
        if(nLayout.getVisibility() == View.VISIBLE){
            nameLabel.setVisibility(View.GONE);
            attestName.setVisibility(View.VISIBLE);
            attestName.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            KeyboardHelper.showKeyboard(attestName);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued button-state messages so none are handled after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 发送认证请求
     */
    public void requestData() {
        // Sends userid, username and idcardcode as a JSON string to the "uc-08" request. Only
        // status "0" counts as success; any other status shows the server's msg. An empty response
        // and onFailure both leave the screen unchanged.
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("userid",getUserid());
            requestData.put("username",attestName.getText().toString());
            requestData.put("idcardcode",attestCode.getText().toString());
            NetRequest.post("uc-08", this, requestData.toString(), new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        if(!TextHelper.isEmpty(response)){
                            JSONObject responseData = new JSONObject(response);
                            if("0".equals(responseData.getString("status"))){
                                ToastUtils.show("实名认证成功");
                                getSharedPreferences().encode("auditstatus", "Y");
                                getSharedPreferences().encode("realname", attestName.getText().toString());
                                // Stores the masked ID number, not the number the user typed.
                                getSharedPreferences().encode("idcardcode", TextHelper.maskIdCard(attestCode.getText().toString()));
                                yLayout.setVisibility(View.VISIBLE);
                                nLayout.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.GONE);
                                rzLayout.setVisibility(View.VISIBLE);
                                // Shows the name as typed, without the first-character mask that
                                // initParam applies.
                                maskedName.setText(attestName.getText().toString());
                                idCardText.setText(TextHelper.maskIdCard(attestCode.getText().toString()));
                                // Posts to the default EventBus so subscribers listening for the
                                // "attest" refresh can update.
                                EventBus.getDefault().post(new RefreshEvent(true,"attest"));

                            }else{
                                ToastUtils.show(responseData.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                @Override
                public void onFailure(String errString) {}
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showDialog() {
        // The builder receives the user id and the "attest" tag; what the dialog shows comes from
        // ConfirmDialog.
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this, getUserid(), "attest", "");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // On confirm, switches back to the input form and stores "N" locally. This
                    // method sends no request.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        yLayout.setVisibility(View.GONE);
                        nLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        rzLayout.setVisibility(View.GONE);
                        sharedPreferences.encode("auditstatus","N");
                    }
                });
        builder.create().show();
    }

    @Override
    public void onBackPressed(){

        super.onBackPressed();
    }

    /**
     * A static class that holds the activity through a WeakReference, so queued messages do not
     * keep the activity alive.
     */
    public static class ButtonStateHandler extends Handler {
        public WeakReference<AttesteActivity> activityRef;

        public ButtonStateHandler (WeakReference<AttesteActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a Boolean. true makes the activity the button's click listener with
            // the all_btn_down background. false removes the listener, so taps do nothing, and
            // sets all_btn_clickable.
            if ((Boolean) msg.obj) {
                activityRef.get().attestBtn.setOnClickListener(activityRef.get());
                activityRef.get().attestBtn.setBackgroundResource(R.drawable.all_btn_down);
            }else {
                activityRef.get().attestBtn.setOnClickListener(null);
                activityRef.get().attestBtn.setBackgroundResource(R.drawable.all_btn_clickable);
            }

        }
    }
}
