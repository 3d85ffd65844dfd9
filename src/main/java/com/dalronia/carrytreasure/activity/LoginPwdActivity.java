/*
 * Drives a phone-and-password login screen that can also sign in through WeChat authorization,
 * then routes the user onward according to the LoginData passed in by the caller. Clicks are
 * handled in onClick: password login goes through userLogin, and WeChat login goes from authWeixin
 * through onComplete to loginByWeixin. A successful login saves the session values to the base
 * class store, posts EventBus refresh events and calls toNextActivity, which jumps to the target
 * named by loginData.getToNext() and finishes. A global layout listener detects the soft keyboard
 * and sends a message to animHandler, which slides the logo and the form up or back down. On every
 * start, requestPublicData fills the shared "Common" cache only when that cache is empty.
 */
package com.dalronia.carrytreasure.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity;
import com.dalronia.carrytreasure.app.AppApplication;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.LoginData;
import com.dalronia.carrytreasure.bean.WXBean;
import com.dalronia.saleshelper.R;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CloseEvent;
import unnamed.CustomerUpdateEvent;
import unnamed.DataCallback;
import unnamed.UrlCallback;
import unnamed.DensityUtils;
import unnamed.IntentFactory;
import unnamed.HttpRequest;
import unnamed.KeyboardUtils;
import unnamed.KvStore;
import unnamed.ClickableColorSpan;
import unnamed.NetworkUtil;
import unnamed.RefreshEvent;
import unnamed.ResponseCallback;
import unnamed.CircleMessageSender;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UrlConfig;
import unnamed.UserUtil;
import unnamed.AppUtil;

/**
 * Acts as its own click listener for every tappable view and as the UMAuthListener that receives
 * the result of the WeChat authorization started in authWeixin.
 */
public class LoginPwdActivity extends BaseLoginActivity implements View.OnClickListener, UMAuthListener {

    public ImageView backBtn;
    public RelativeLayout rl_root;
    public RelativeLayout rl_content;
    public EditText et_phone;
    public EditText et_pwd;
    public TextView tv_tip;
    public TextView tv_fast_login;
    public TextView tv_login;
    public TextView tv_forget_pwd;
    public ImageView img_wx_login;
    public ImageView logoImage;
    public ImageView protImage;

    public ImageView clearMobileButton;
    public ImageView clearPwdButton;
    /**
     * Records whether the agreement box is ticked; a password login is refused while this is
     * false, and only the select_prot click toggles it.
     */
    public boolean protChecked = false;
    /**
     * Filled from the server reply after either kind of login, then passed to IntentFactory.jump
     * in toNextActivity.
     */
    public String userId = "";
    /**
     * Built in onComplete or requestWxUserInfo from the authorization data; loginByWeixin reads
     * it, and the bind-mobile screen receives it inside loginData.
     */
    public WXBean wxBean;
    /**
     * 通过login获取到的loginData，进行跳转的操作
     */
    public LoginData loginData;
    public TextView agrTv;
    /**
     * Status bar and navigation bar heights are measured once in onCreate; the keyboard listener
     * treats any hidden height above their sum as the keyboard.
     */
    public int statusBarHeight;
    public int navigationBarHeight;
    /**
     * Set only the first time a keyboard is detected, while it is still 0, and never reset
     * afterwards.
     */
    public int keyboardHeight;
    /**
     * Holds the last keyboard state that was animated, so a message is sent only when the state
     * flips and not on every layout pass.
     */
    public boolean keyboardVisible;
    /**
     * Opened in requestPublicData on the "Commonality" store; the network callbacks write the
     * "Common", "updatetime" and "awardtext" keys through it.
     */
    public MMKV catchStore;
    /**
     * The last update time that was stored, read before the request is sent; the success callback
     * compares the server's time against it.
     */
    public String updatetime;
    /**
     * Created during field initialization on the UI thread, so it runs on that thread's looper and
     * the animators start on the main thread; msg.obj carries a Boolean keyboard-visible flag.
     */
    public Handler animHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean keyboradVisible = (boolean) msg.obj;
            // Keyboard shown: the logo shrinks to 70% and rises 90dp while the form rises 110dp,
            // all over 300 ms, so the inputs stay above the keyboard.
            if (keyboradVisible) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(logoImage, "ScaleX", 1.0f, 0.7f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(logoImage, "ScaleY", 1.0f, 0.7f);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(logoImage, "TranslationY", 0, -DensityUtils.dp2px(LoginPwdActivity.this, 90));
                ObjectAnimator translationYY = ObjectAnimator.ofFloat(rl_content, "TranslationY", 0, -DensityUtils.dp2px(LoginPwdActivity.this, 110));
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleX, scaleY, translationY, translationYY);
                animatorSet.setDuration(300);
                animatorSet.start();
            } else {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(logoImage, "ScaleX", 0.7f, 1.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(logoImage, "ScaleY", 0.7f, 1.0f);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(logoImage, "TranslationY", -DensityUtils.dp2px(LoginPwdActivity.this, 90), 0);
                ObjectAnimator translationYY = ObjectAnimator.ofFloat(rl_content, "TranslationY", -DensityUtils.dp2px(LoginPwdActivity.this, 110), 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleX, scaleY, translationY, translationYY);
                animatorSet.setDuration(300);
                animatorSet.start();
            }
            // Returning false lets the Handler's own handleMessage run as well; it does nothing
            // more here.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginpwd);
        EventBus.getDefault().register(this);
        // loginData must be assigned before initParam, because initParam reads
        // loginData.getMobiles() to prefill the phone field.
        if (getIntent().hasExtra("loginData")) {
            loginData = (LoginData) getIntent().getSerializableExtra("loginData");
        } else {
            loginData = new LoginData();
        }
        // Binds the views and installs the listeners; it must run after setContentView, and before
        // the agreement text and the layout listener use agrTv and rl_root.
        initParam();
        statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        if (ImmersionBar.hasNavigationBar(this)) {
            navigationBarHeight = ImmersionBar.getNavigationBarHeight(this);
        } else {
            // 0 when there is no navigation bar, so the keyboard threshold becomes the status bar
            // height alone.
            navigationBarHeight = 0;
        }
        // Fires on every layout pass of the root; it is removed again in onDestroy.
        rl_root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        String tipText = agrTv.getText().toString().trim();
        SpannableString styledText = new SpannableString(tipText);
        // Each link span starts at a 《 and covers six characters, that bracket plus the next five;
        // for a 《 at index 7 the span is 7 to 13, end exclusive. The first 《 opens the agreement
        // page and the last 《 opens the privacy page.
        int fStart1 = tipText.indexOf("《");
        int fEnd1 = fStart1 + 5 + 1;
        int fStart2 = tipText.lastIndexOf("《");
        int fEnd2 = fStart2 + 5 + 1;
        View.OnClickListener listener1 = (v) -> {
            String url = UrlConfig.getBaseUrl() + "/agreement/agreement.html";
            Intent in = new Intent(LoginPwdActivity.this, BBWebActivity.class);
            in.putExtra("url", url);
            in.putExtra("needLogin", false);
            in.putExtra("title", "h5page");
            startActivity(in);
        };
        // Same as listener1 but loads the privacy-policy page; both pages open with needLogin
        // false, so they can be viewed before signing in.
        View.OnClickListener listener2 = (v) -> {
            String url = UrlConfig.getBaseUrl() + "/agreement/privacypolicy.html";
            Intent in = new Intent(LoginPwdActivity.this, BBWebActivity.class);
            in.putExtra("url", url);
            in.putExtra("needLogin", false);
            in.putExtra("title", "h5page");
            startActivity(in);
        };
        ClickableColorSpan clickableSpan1 = new ClickableColorSpan(listener1, "#7a71d5", false);
        ClickableColorSpan clickableSpan2 = new ClickableColorSpan(listener2, "#7a71d5", false);
        styledText.setSpan(clickableSpan1, fStart1, fEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(clickableSpan2, fStart2, fEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agrTv.setText(styledText);
        // Without LinkMovementMethod the ClickableColorSpans would draw but would not receive
        // taps.
        agrTv.setMovementMethod(LinkMovementMethod.getInstance());
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.login_more);
        if (drawable != null) {
            // Starting the bounds 1dp from the top moves the arrow icon down slightly relative to
            // the text; the drawable's minimum size gives its width and height.
            drawable.setBounds(0, DensityUtils.dp2px(this, 1), drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_fast_login.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in onCreate; the pending keyboard messages are
        // then cleared so that no animation runs on a destroyed view.
        EventBus.getDefault().unregister(this);
        rl_root.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        animHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, but requestPublicData makes a network call only while the "Common"
        // cache is empty.
        requestPublicData("");
    }

    /**
     * 请求公共的数据信息
     */
    public void requestPublicData(String str) {

        JSONObject jsonObject = new JSONObject();
        catchStore = KvStore.instance.open("Commonality");
        String oldjsonoflb = catchStore.decodeString("Common", "");
        // A cached value of null, empty or the literal text "null" counts as no cache; any other
        // value skips the request completely.
        if (null == oldjsonoflb || "".equals(oldjsonoflb) || "null".equals(oldjsonoflb)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                updatetime = catchStore.decodeString("updatetime", "");
                jsonObject.put("lastupdatetime", updatetime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpRequest.request("sys-03", this, jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    JSONObject jsonObj;
                    try {
                        if (!StringUtils.isEmpty(data)) {
                            jsonObj = new JSONObject(data);
                            String status = jsonObj.getString("status");
                            String hasnew = jsonObj.getString("hasnew");
                            if ("0".equals(status) && "yes".equalsIgnoreCase(hasnew)) {
                                // No stored time means a first fill, so the reply is saved without
                                // any time comparison.
                                if (TextUtils.isEmpty(updatetime)) {
                                    catchStore.encode("Common", data);
                                    String updatetimenow = jsonObj.getString("updatetime");
                                    catchStore.encode("updatetime", updatetimenow);
                                    catchStore.encode("awardtext", jsonObj.getString("awardtext"));
                                } else {
                                    // A reply that has no updatetime is ignored when a stored time
                                    // exists, because there is nothing to compare against.
                                    if (!jsonObj.has("updatetime")) {
                                        return;
                                    }
                                    String updatetimenow = jsonObj.getString("updatetime");
                                    try {
                                        // Both times use the yyyy-MM-dd HH:mm:ss pattern; the
                                        // cache is replaced only when the stored time is strictly
                                        // earlier. An equal time keeps the old data, and a string
                                        // that does not parse keeps it as well.
                                        long time = sdf.parse(updatetimenow).getTime();
                                        long time2 = sdf.parse(updatetime).getTime();
                                        if (time2 < time) {
                                            catchStore.encode("Common", data);
                                            catchStore.encode("updatetime", updatetimenow);
                                            catchStore.encode("awardtext", jsonObj.getString("awardtext"));
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String data) {
                    try {
                        // On a network failure the bundled common.txt asset is decoded as UTF-8
                        // and stored as "Common", so later reads still find data; updatetime is
                        // left unchanged.
                        InputStream is = getResources().getAssets().open("common.txt");
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        String oldjsonoflb = new String(buffer, "utf-8");
                        catchStore.encode("Common", oldjsonoflb);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 登录之后统一跳页中心
     */
    private void toNextActivity() {
        // HttpRequest is initialized again after login, before the follow-up screens make their
        // requests.
        HttpRequest.init(getApplicationContext());
        if (loginData.getClose()) {
            EventBus.getDefault().post(new CloseEvent("OK"));
        }
        EventBus.getDefault().post(new CustomerUpdateEvent("success"));
        EventBus.getDefault().post(new RefreshEvent(true));
        IntentFactory.jump(LoginPwdActivity.this, loginData.getToNext(), userId, loginData);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void CloseEvent(CloseEvent event) {
        if (event.getMessage().equals("OK")) {
            finish();
        }
    }

    public void initParam() {
        backBtn = findViewById(R.id.login_back);
        tv_fast_login = findViewById(R.id.login_fast);
        agrTv = findViewById(R.id.fastlogin_tv_arg);
        tv_login = findViewById(R.id.login_login);
        tv_forget_pwd = findViewById(R.id.login_forgetpwd);
        tv_tip = findViewById(R.id.tip);
        et_phone = findViewById(R.id.login_phone);
        et_pwd = findViewById(R.id.login_pwd);
        clearMobileButton = findViewById(R.id.login_delphone);
        clearPwdButton = findViewById(R.id.login_delpwd);
        protImage = findViewById(R.id.select_prot);
        rl_root = findViewById(R.id.rl_root);
        rl_content = findViewById(com.dalronia.saleshelper.R.id.content_layout);
        logoImage = findViewById(R.id.main_content);
        //添加微信登录
        img_wx_login = findViewById(R.id.login_wx);
        // A phone number passed in through loginData wins; otherwise the number saved by the last
        // successful login ("usernumber") is shown. Either way the cursor is placed at the end.
        if (!StringUtils.isEmpty(loginData.getMobiles())) {
            et_phone.setText(loginData.getMobiles());
            et_phone.setSelection(loginData.getMobiles().length());
        } else {
            //设置手机号码
            et_phone.setText(getSharedPreferences().decodeString("usernumber", ""));
            if (!StringUtils.isEmpty(getSharedPreferences().decodeString("usernumber", ""))) {
                et_phone.setSelection(getSharedPreferences().decodeString("usernumber", "").length());
            }
        }
        backBtn.setOnClickListener(this);
        tv_fast_login.setOnClickListener(this);
        img_wx_login.setOnClickListener(this);
        clearMobileButton.setOnClickListener(this);
        clearPwdButton.setOnClickListener(this);
        protImage.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        //添加手机号输入的条件
        et_phone.addTextChangedListener(new TextWatcher() {//设置手机号的状态
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // TextWatcher calls onTextChanged before afterTextChanged, so phoneText is always
                // set before afterTextChanged reads it.
                phoneText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows while there is any text. Losing focus hides it, and
                // gaining focus shows it only if the field is not empty.
                if (phoneText.length() > 0) {
                    clearMobileButton.setVisibility(View.VISIBLE);
                } else {
                    clearMobileButton.setVisibility(View.GONE);
                }
            }
        });

        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearMobileButton.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(et_phone.getText())) {
                        clearMobileButton.setVisibility(View.GONE);
                    } else {
                        clearMobileButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pwdText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The login button looks active only when the password is non-blank after trimming
                // and at least 6 characters long, which matches the length check in onClick.
                if (TextUtils.isEmpty(et_pwd.getText().toString().trim()) || et_pwd.getText().toString().length() < 6) {
                    tv_login.setBackgroundResource(R.drawable.bg_fastlogin_btn);
                    tv_login.setTextColor(Color.parseColor("#808080"));
                } else {
                    tv_login.setBackgroundResource(R.drawable.bg_fastlogin_btn_done);
                    tv_login.setTextColor(Color.parseColor("#ffffff"));
                }
                // Hides the clear-password button when the field becomes empty.
                if (pwdText.length() <= 0) {
                    clearPwdButton.setVisibility(View.GONE);
                }
            }
        });
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearPwdButton.setVisibility(View.GONE);
                } else {
                    // On focus gain the clear button stays hidden only when the field is empty;
                    // otherwise its visibility is left unchanged.
                    if (TextUtils.isEmpty(et_pwd.getText())) {
                        clearPwdButton.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * 验证是否是手机号
     */
    public boolean isMobileNum(String mobiles) {
        String telRegex = "^(1[0-9][0-9])\\d{8}$";//以1开头的11位数字
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }

    /**
     * Last text seen by each field's TextWatcher; they are written in onTextChanged and read in
     * afterTextChanged.
     */
    public CharSequence phoneText;
    public CharSequence pwdText;

    @Override
    public void onBackPressed() {
        // For the "caculate" target a plain String "OK" is posted, which reaches String
        // subscribers and not CloseEvent ones, before the normal back handling.
        if ("caculate".equals(loginData.getToNext())) {
            EventBus.getDefault().post("OK");
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.login_back://返回按钮
                // The keyboard is hidden first, and the finish, plus the "caculate" notice, runs
                // 50 ms later from a posted Runnable.
                KeyboardUtils.hideSoftInput(this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        if ("caculate".equals(loginData.getToNext())) {
                            EventBus.getDefault().post("OK");
                        }
                    }
                }, 50);

                break;
            case R.id.login_fast://快速登录
                String mobiles = et_phone.getText().toString();
                intent.setClass(LoginPwdActivity.this, LoginFastActivity.class);
                // Switches to the SMS-code login: a typed phone number is carried over in
                // loginData and this screen finishes, so there is only one login screen on the
                // stack.
                if (mobiles.length() > 0) {
                    loginData.setMobiles(mobiles);
                }
                intent.putExtra("loginData", loginData);
                startActivity(intent);
                finish();
                break;
            case R.id.login_wx: //微信登录
                authWeixin();
                break;
            case R.id.login_delphone: //删除手机号
                et_phone.setText("");
                break;
            case R.id.login_delpwd://删除密码
                et_pwd.setText("");
                break;
            case R.id.select_prot: //协议
                if (protChecked) {
                    protChecked = false;
                    protImage.setImageResource(R.mipmap.login_nor);
                } else {
                    protChecked = true;
                    protImage.setImageResource(R.mipmap.login_sel);
                }
                break;
            // Opens password reset with the typed phone number in loginData; this screen stays
            // open so the user can come back to it.
            case R.id.login_forgetpwd: //找回密码
                intent.setClass(LoginPwdActivity.this, AgainSetPwdActivity.class);
                String phonenumber = et_phone.getText().toString();
                if (phonenumber.length() > 0) {
                    loginData.setMobiles(phonenumber);
                }
                intent.putExtra("loginData", loginData);
                startActivity(intent);
                break;
            case R.id.login_login: //登录
                KeyboardUtils.hideSoftInput(this);
                // Checks run in this order and the first failure stops the login: agreement
                // ticked, network, phone present, phone format, password present, password at
                // least 6 characters. Input problems show in tv_tip, while agreement and network
                // problems show as toasts.
                if (!protChecked) {//是否勾选协议
                    ToastUtil.Toast2.show("请先勾选下方协议");
                    return;
                }
                if (!NetworkUtil.isConnected(LoginPwdActivity.this)) {
                    ToastUtil.Toast2.show("当前无网络");
                    return;
                }
                if ("".equals(et_phone.getText().toString())) {//输入手机号
                    tv_tip.setText("请输入手机号码");
                    tv_tip.setVisibility(View.VISIBLE);
                    return;
                }
                if (!isMobileNum(et_phone.getText().toString())) {//请输入正确手机号
                    tv_tip.setText("请输入正确的手机号号码");
                    tv_tip.setVisibility(View.VISIBLE);
                    return;
                }
                if ("".equals(et_pwd.getText().toString())) {//输入密码
                    tv_tip.setText("请输入密码");
                    tv_tip.setVisibility(View.VISIBLE);
                    return;
                }
                if (et_pwd.getText().toString().length() < 6) {//密码错误
                    tv_tip.setText("密码错误");
                    tv_tip.setVisibility(View.VISIBLE);
                    return;
                }
                // The tip is cleared only after every check passes; connectivity is checked again
                // right before the request is sent.
                tv_tip.setVisibility(View.GONE);
                if (NetworkUtil.isConnected(LoginPwdActivity.this)) {
                    userLogin();
                } else {
                    ToastUtil.Toast2.show("当前无网络");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 使用手机号与密码进行登录
     */
    public void userLogin() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", et_phone.getText().toString());
            jsonObject.put("password", et_pwd.getText().toString());
            jsonObject.put("equipcode", AppUtil.getEquipCode(this));
            jsonObject.put("sourcecode", AppApplication.getApp().getChannelName());
            HttpRequest.requestLogin("uc-01", this, jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    try {
                        if (!StringUtils.isEmpty(data)) {
                            JSONObject obj = new JSONObject(data);
                            if (obj.has("status")) {
                                if ("0".equals(obj.getString("status"))) {
                                    // A reply without userid or username throws a JSONException
                                    // here, so nothing is stored and the user stays on this
                                    // screen.
                                    userId = obj.getString("userid");
                                    getSharedPreferences().encode("userid", userId);
                                    getSharedPreferences().encode("username", obj.getString("username"));
                                    getSharedPreferences().encode("loginusername", obj.getString("username"));
                                    // The number saved here is the one initParam shows on the next
                                    // visit.
                                    getSharedPreferences().encode("usernumber", et_phone.getText().toString().trim());
                                    if (obj.has("sex")) {
                                        getSharedPreferences().encode("sex", obj.getString("sex"));
                                    }
                                    try {
                                        if (obj.has("userid")) {
                                            // Any exception from the message sender is caught so
                                            // that it cannot stop the login flow below.
                                            new CircleMessageSender().send(LoginPwdActivity.this, userId);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    //加载个人信息
                                    HttpRequest.loadUserInfo(LoginPwdActivity.this, UserUtil.getUserInfo(LoginPwdActivity.this));
                                    // The profile load and the refresh event are started before
                                    // jumpToNext finishes the activity.
                                    EventBus.getDefault().post(new LocalRefreshEvent("atteste", "13", -1, ""));
                                    MobclickAgent.onProfileSignIn(userId);
                                    jumpToNext(); //跳转
                                } else if ("1".equals(obj.getString("status"))) {
                                    tv_tip.setText("用户名或密码错误");
                                    tv_tip.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String data) {
                    ToastUtil.Toast2.show("网络连接超时");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the root view's height with the visible window frame. For example, with a total
     * height of 2340, a visible height of 1400, a status bar of 80 and a navigation bar of 130,
     * keypadHeight is 940, which is above 210, so the keyboard height becomes 730 and a "visible"
     * message is sent.
     */
    public ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            rl_root.getWindowVisibleDisplayFrame(rect);
            int totalHeight = rl_root.getRootView().getHeight();
            // 根视图高度减去可见区域高度，超过状态栏与导航栏高度之和即视为键盘弹起
            int keypadHeight = totalHeight - (rect.bottom - rect.top);
            if (getKeyboardHeight() == 0 && keypadHeight > getStatusBarHeight() + getNavigationBarHeight()) {
                int keyboardHeight = keypadHeight - getStatusBarHeight() - getNavigationBarHeight();
                setKeyboardHeight(keyboardHeight);
            }
            // Messages go out only on a change of state, so repeated layout passes with the
            // keyboard still open or still closed send nothing.
            if (isKeyboardVisible()) {
                if (keypadHeight <= getStatusBarHeight() + getNavigationBarHeight()) {
                    setKeyboardVisible(false);
                    Message msg = Message.obtain();
                    msg.obj = false;
                    animHandler.sendMessage(msg);
                }
            } else {
                if (keypadHeight > getStatusBarHeight() + getNavigationBarHeight()) {
                    setKeyboardVisible(true);
                    Message msg = Message.obtain();
                    msg.obj = true;
                    animHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * The platform used for both the install check and the authorization in authWeixin.
     */
    public SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;

    @Override
    public void onStart(SHARE_MEDIA share_media) {
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
        if (data != null) {
            wxBean = new WXBean();
            wxBean.setOpenid(data.get("openid"));
            wxBean.setUnionid(data.get("unionid"));
            wxBean.setName(data.get("name"));
            wxBean.setIconurl(data.get("iconurl"));
            wxBean.setGender(data.get("gender"));
            if (StringUtils.isEmpty(data.get("name")) && StringUtils.isEmpty(data.get("iconurl"))
                    && StringUtils.isEmpty(data.get("gender"))) {
                String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + data.get("access_token") + "&openid=" + data.get("openid");

                requestWxUserInfo(url);
            } else {
                loginByWeixin();
            }
        }
    }


    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
    }

    private void loginByWeixin() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!StringUtils.isEmpty(wxBean.getOpenid())) {
                jsonObject.put("openid", wxBean.getOpenid());
            }
            if (!StringUtils.isEmpty(wxBean.getUnionid())) {
                jsonObject.put("unionid", wxBean.getUnionid());
            }
            if (!StringUtils.isEmpty(wxBean.getName())) {
                jsonObject.put("nickname", wxBean.getName());
            }
            if (!StringUtils.isEmpty(wxBean.getGender())) {
                jsonObject.put("sex", wxBean.getGender());
            }
            if (!StringUtils.isEmpty(wxBean.getIconurl())) {
                jsonObject.put("headimgurl", wxBean.getIconurl());
            }
            jsonObject.put("sourcecode", AppApplication.getApp().getChannelName());
            jsonObject.put("equipcode", AppUtil.getEquipCode(LoginPwdActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.requestLogin("wx-01", LoginPwdActivity.this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (!StringUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);
                        if ("0".equals(obj.getString("status"))) { //请求成功
                            if ("Y".equals(obj.getString("isbind"))) {
                                getSharedPreferences().encode("userid", obj.getString("userid"));
                                userId = obj.getString("userid");
                                // Values missing from the reply are stored as empty strings, so
                                // entries left from an earlier session are overwritten.
                                getSharedPreferences().encode("username", obj.has("username") ? obj.getString("username") : "");
                                getSharedPreferences().encode("loginusername", obj.has("username") ? obj.getString("username") : "");
                                getSharedPreferences().encode("usernumber", obj.has("mobile") ? obj.getString("mobile") : "");
                                getSharedPreferences().encode("sex", obj.has("sex") ? obj.getString("sex") : "");
                                EventBus.getDefault().post(new LocalRefreshEvent("atteste", "13", -1, ""));
                                if (obj.has("userid")) {
                                    new CircleMessageSender().send(LoginPwdActivity.this, userId);
                                }
                                //加载个人信息
                                HttpRequest.loadUserInfo(LoginPwdActivity.this, UserUtil.getUserInfo(LoginPwdActivity.this));
                                MobclickAgent.onProfileSignIn("WX", userId);
                                jumpToNext();
                            } else {
                                Intent intent = new Intent(LoginPwdActivity.this, BindMobileActivity.class);
                                loginData.setWeixin(wxBean);
                                intent.putExtra("loginData", loginData);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // A non-zero status shows the server's msg when present; a reply that
                            // has no msg key throws here, and no toast is shown.
                            if (!StringUtils.isEmpty(obj.getString("msg"))) {
                                ToastUtil.Toast2.show(obj.getString("msg"));
                            } else {
                                ToastUtil.Toast2.show("微信登录失败");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String data) {
                ToastUtil.Toast2.show("网络连接超时");
            }
        });
    }

    /**
     * @Description: 执行授权.可用于登陆,获取用户信息
     */
    private void authWeixin() {
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        //  判断是否安装应用
        if (!umShareAPI.isInstall(this, shareMedia)) {
            ToastUtil.Toast2.show("您没有安装微信");
            return;
        }

        umShareAPI.getPlatformInfo(this, shareMedia, this);
        ToastUtil.Toast2.show("正在验证");
    }

    /**
     * 调用微信的接口获取当前用户的微信详情信息
     */
    private void requestWxUserInfo(String url) {
        HttpRequest.requestUrl(url, 1001, LoginPwdActivity.this, new UrlCallback() {
            @Override
            public void requestGetData(int requestId, String response) {
                try {
                    if (!StringUtils.isEmpty(response)) {
                        JSONObject obj = new JSONObject(response);
                        wxBean = new WXBean();
                        wxBean.setOpenid(obj.getString("openid"));
                        wxBean.setUnionid(obj.getString("unionid"));
                        wxBean.setName(obj.getString("nickname"));
                        wxBean.setIconurl(obj.getString("headimgurl"));
                        wxBean.setGender("1".equals(obj.getString("sex")) ? "男" : "女");
                        callLoginByWeixin();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(int requestId, String key) {

            }
        });
    }

    public void callLoginByWeixin() {
        loginByWeixin();
    }

    /**
     * 跳转到下一个页面
     */
    public void jumpToNext() {
        toNextActivity();
    }


    /**
     * Keyboard height stays 0 until the listener first sees a keyboard.
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * Both setters return the value they stored.
     */
    public int setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        return this.keyboardHeight;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public boolean setKeyboardVisible(boolean keyboardVisible) {
        this.keyboardVisible = keyboardVisible;
        return this.keyboardVisible;
    }

    public LoginData getLoginData() {
        return loginData;
    }

    public WXBean getWxBean() {
        return wxBean;
    }

    /**
     * Replaces the bean that loginByWeixin will read, and returns it.
     */
    public WXBean setWxBean(WXBean bean) {
        this.wxBean = bean;
        return this.wxBean;
    }
}
