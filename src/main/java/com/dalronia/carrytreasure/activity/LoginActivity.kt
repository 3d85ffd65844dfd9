/*
 * Runs a login screen with two modes in a view flipper: phone plus a six-digit code (child 0) and
 * phone plus password. It also offers a Wx login started through WxHelper, whose user info comes
 * back as an EventBus event to getWx. Every request path first checks the agreed flag and shows
 * the privacy dialog built in onCreate while it is false. Agreeing in that dialog, or ticking the
 * checkbox, can itself send the code login. Each successful response writes the same profile keys
 * to sharedPreferences, posts refresh events and ends in toNextActivity, which routes onward and
 * finishes. A global layout listener infers keyboard visibility from the visible window frame and
 * sends messages to AnimHandler, which slides and scales the logo and form.
 */
package com.dalronia.carrytreasure.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.LoginResultInfo
import com.dalronia.carrytreasure.bean.WXBean
import com.dalronia.carrytreasure.view.MyViewFlipper
import com.dalronia.saleshelper.R
import com.umeng.analytics.MobclickAgent

import java.lang.ref.WeakReference
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONException
import org.json.JSONObject

import unnamed.AccountUtils
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.AppLinkNavigator
import unnamed.AppUtils
import unnamed.ChangeBankEvent
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImFacade
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.NetworkUtils
import unnamed.PairFactory
import unnamed.RefreshEvent
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.WxHelper

/**
 * Registered with EventBus from onCreate to onDestroy so getWx can receive Wx user info. One
 * onClick serves every view wired in initParam, told apart by view id.
 */
class LoginActivity : BaseLoginActivity(), View.OnClickListener {
    /**
     * Gate for every login and code request. select_img toggles it and the dialog's agree button
     * sets it; it is not saved, so each new instance starts unagreed.
     */
    private var agreed: Boolean = false
    /**
     * Set in onCreate. statusBarHeight plus navBarHeight is the threshold checkKeyboard uses:
     * window shrinkage above that sum counts as an open keyboard.
     */
    private var statusBarHeight = 0
    private var navBarHeight = 0
    /**
     * Written once, on the first reading above the threshold, as the shrinkage minus both bars;
     * checkKeyboard never updates it after that.
     */
    private var keyboardHeight: Int = 0
    /**
     * Last state reported to AnimHandler, so a message is sent only when the state flips, not on
     * every layout pass.
     */
    private var keyboardVisible: Boolean = false
    /**
     * Built in initParam. It starts only after "uc-02" returns status "0", and is cancelled on
     * back, on the back button and on every mode switch.
     */
    private var codeTimer: CountDownTimer? = null
    /**
     * Comes from the "loginData" extra or a fresh LoginData. Its mobiles prefill the phone fields,
     * close and toNext steer toNextActivity, and it is forwarded to BindMobileActivity and
     * AgainSetPwdActivity.
     */
    private var loginData: LoginData? = null
    private var wxHelper: WxHelper? = null
    private var dialogHelper: DialogManager? = null
    /**
     * Created once in onCreate and reused. Callers dismiss it if it is showing and then show it
     * again, so a repeated prompt reopens the same dialog.
     */
    private var agreeDialog: Dialog? = null

    /**
     * Wraps the whole text in one ClickableSpan. A tap opens BBWebActivity with the url, the text
     * as title and needLogin false. The span only gets taps if the TextView uses
     * LinkMovementMethod, as onCreate sets for user_protocol.
     */
    fun createLinkSpan(text: String, url: String, colorHex: String): SpannableString {
        val spannable = SpannableString(text)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AnkoInternals.internalStartActivity(
                    this@LoginActivity,
                    BBWebActivity::class.java,
                    arrayOf(
                        PairFactory.create("url", url as Any?),
                        PairFactory.create("title", text as Any?),
                        PairFactory.create("needLogin", false as Any)
                    )
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                // Replaces the link colour with colorHex and drops the default underline;
                // Color.parseColor needs a form such as "#RRGGBB".
                ds.color = Color.parseColor(colorHex)
                ds.isUnderlineText = false
            }
        }, 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * Order matters: the layout must be set before any findViewById, loginData is read before
     * initView prefills from it, and initParam attaches the text watchers before initView writes
     * the phone fields, so those writes update the clear icons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Missing extra gives an empty LoginData, so initView falls back to the stored
        // "usernumber".
        loginData = if (intent.hasExtra("loginData")) intent.getSerializableExtra("loginData") as LoginData else LoginData()
        EventBus.getDefault().register(this)
        wxHelper = WxHelper(this)
        dialogHelper = DialogManager.getInstance()
        initParam()
        initView()
        statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        navBarHeight = if (ImmersionBar.hasNavigationBar(this)) ImmersionBar.getNavigationBarHeight(
            this
        ) else 0
        // The same layoutListener instance is removed in onDestroy; a different lambda there would
        // leave this one attached.
        findViewById<RelativeLayout>(R.id.mainlayout)?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        val userProtocol = findViewById<TextView>(R.id.user_protocol)
        // Cleared first and then built by appending plain text and two link spans in reading
        // order.
        userProtocol.text = ""
        userProtocol.append("阅读并同意")
        userProtocol.append(createLinkSpan("《用户协议》", "${ApiConfig.getBaseUrl()}/agreement/agreement.html", "#7a71d5"))
        userProtocol.append("及")
        userProtocol.append(createLinkSpan("《隐私政策》", "${ApiConfig.getBaseUrl()}/agreement/privacypolicy.html", "#7a71d5"))
        // Without LinkMovementMethod the two ClickableSpans draw in colour but ignore taps.
        userProtocol.movementMethod = android.text.method.LinkMovementMethod.getInstance()
        val drawable = ContextCompat.getDrawable(this, R.mipmap.login_more)
        if (drawable != null) {
            // Because setCompoundDrawables uses the bounds as given, the icon is drawn from 1dp
            // down to its minimum height, which nudges it down against the text.
            drawable.setBounds(0, DensityUtil.dpToPx(this, 1.0f), drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.login_change).setCompoundDrawables(null, null, drawable, null)
        }
        // Same two links as the protocol line but in a different colour, passed as segments for
        // DialogManager to lay out in the privacy dialog.
        val agreeSegments = listOf(
            SpannableString("请阅读并同意"),
            createLinkSpan("《用户协议》", "${ApiConfig.getBaseUrl()}/agreement/agreement.html", "#FF5E3E"),
            SpannableString("和"),
            createLinkSpan("《隐私政策》", "${ApiConfig.getBaseUrl()}/agreement/privacypolicy.html", "#FF5E3E"),
            SpannableString("后进行登录")
        )
        // The callback reacts only to tv_agree. After agreeing, if code mode is shown and the code
        // already has exactly 6 characters, the code login is sent at once, so the user need not
        // tap again.
        agreeDialog = dialogHelper?.showLoginPrivacyDialog(this, agreeSegments) { view ->
            if (view.id == R.id.tv_agree) {
                agreed = true
                findViewById<ImageView>(R.id.select_img).setImageResource(R.mipmap.login_sel)
                if (findViewById<MyViewFlipper>(R.id.myViewFlipper).displayedChild == 0
                    && findViewById<EditText>(R.id.register_code).text.toString().length == 6
                ) {
                    userLogin(findViewById<EditText>(R.id.fast_input_mobile).text.toString().trim())
                }
            }
        }
    }

    /**
     * Clearing animHandler's queue drops any pending keyboard message, so no animation is built
     * for a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<RelativeLayout>(R.id.mainlayout)?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        EventBus.getDefault().unregister(this)
        animHandler.removeCallbacksAndMessages(null)
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the screen becomes visible again, not only on first creation.
        ServerApi.updateCommonData(this)
    }

    /**
     * Runs on the main thread. It acts only on type "getWxUserInfo" carrying the same
     * WX_LOGIN_STATE that onClick passes to wxHelper.login, so other Wx results are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getWx(event: RefreshEvent2) {
        if ("getWxUserInfo" == event.type && ApiConfig.WX_LOGIN_STATE == event.state) {
            val wxInfo = JsonParser.fromJson(event.data, WXBean::class.java)
            loginWithWx(wxInfo)
        }
    }

    /**
     * Wires every click target to this activity's onClick, adds the four text watchers and builds
     * the resend timer. It must run before initView so prefilled text reaches the watchers.
     */
    fun initParam() {
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.login_change).setOnClickListener(this)
        findViewById<ImageView>(R.id.select_img).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_wx_fast_login).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_getCode).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.fast_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.fast_clears).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.pwd_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.pwd_clears).setOnClickListener(this)
        findViewById<ImageView>(R.id.pwd_clears_pwd).setOnClickListener(this)
        findViewById<TextView>(R.id.forget_pwd).setOnClickListener(this)
        // Shows fast_clears only while the field has text; beforeTextChanged and afterTextChanged
        // do nothing.
        findViewById<EditText>(R.id.fast_input_mobile).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (s.toString().isNotEmpty()) {
                    findViewById<ImageView>(R.id.fast_clears).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.fast_clears).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // Same clear-icon rule for the password-mode phone field and pwd_clears.
        findViewById<EditText>(R.id.pwd_input_mobile).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (s.toString().isNotEmpty()) {
                    findViewById<ImageView>(R.id.pwd_clears).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.pwd_clears).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // For the password field, empty text hides the clear icon and returns before restyling.
        // Otherwise the login button turns active once the trimmed text has 6 or more characters:
        // "abc12" stays grey, "abc123" turns white. This is styling only; the pwd_login click
        // checks the field again.
        findViewById<EditText>(R.id.input_pwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val isPwdInputComplete = s?.toString()?.isNotEmpty()!!

                if (!isPwdInputComplete) {
                    findViewById<ImageView>(R.id.pwd_clears_pwd).visibility = View.GONE
                    return
                }
                findViewById<ImageView>(R.id.pwd_clears_pwd).visibility = View.VISIBLE
                // Trimmed here, so "  ab  " counts as 2 characters.
                if (s?.toString()?.trim()?.length!! >= 6) {
                    findViewById<LinearLayout>(R.id.pwd_login).setBackgroundResource(R.drawable.bg_fastlogin_btn_done)
                    findViewById<TextView>(R.id.tv_pwd_login).setTextColor(Color.parseColor("#ffffff"))
                } else {
                    findViewById<LinearLayout>(R.id.pwd_login).setBackgroundResource(R.drawable.bg_fastlogin_btn)
                    findViewById<TextView>(R.id.tv_pwd_login).setTextColor(Color.parseColor("#808080"))
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Acts after each edit that leaves exactly 6 characters: it hides the keyboard, then
        // prompts for agreement or sends the code login. Typing the sixth digit submits on its
        // own; 5 or 7 characters do nothing. Deleting a digit and retyping it submits again.
        findViewById<EditText>(R.id.register_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.toString().isNotEmpty()) {
                    if (s.toString().length == 6) {
                        KeyboardUtils.hideSoftKeyboard(this@LoginActivity)

                        if (!agreed) {
                            if (agreeDialog?.isShowing as Boolean) {
                                agreeDialog?.dismiss()
                            }
                            agreeDialog?.show()
                        } else {
                            userLogin(findViewById<EditText>(R.id.fast_input_mobile).text.toString().trim())
                        }
                    }
                }
            }
        })
        // 60-second countdown with one-second ticks. l / 1000 is integer division, so 59999 ms
        // shows "重发(59s)". During the countdown the button is greyed and unclickable, and onFinish
        // makes it clickable again.
        codeTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(l: Long) {
                findViewById<TextView>(R.id.btn_getCode).text = "重发(" + l / 1000 + "s)"
                findViewById<TextView>(R.id.btn_getCode).setTextColor(Color.parseColor("#999999"))
                findViewById<TextView>(R.id.btn_getCode).isClickable = false
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.btn_getCode).text = "重新获取"
                findViewById<TextView>(R.id.btn_getCode).setTextColor(Color.parseColor("#7a71d5"))
                findViewById<TextView>(R.id.btn_getCode).isClickable = true
            }
        }
    }

    /**
     * Prefers loginData.mobiles and falls back to the stored "usernumber", which every successful
     * login writes. Both phone fields get the same number with the cursor at the end, so either
     * mode opens filled.
     */
    fun initView() {
        //账号
        if (!StringUtils.isEmptyOrNull(loginData?.mobiles)) {
            findViewById<EditText>(R.id.fast_input_mobile).setText(loginData?.mobiles)
            findViewById<EditText>(R.id.fast_input_mobile)
                .setSelection(loginData?.mobiles?.length!!)
            findViewById<EditText>(R.id.pwd_input_mobile).setText(loginData?.mobiles)
            findViewById<EditText>(R.id.pwd_input_mobile)
                .setSelection(loginData?.mobiles?.length!!)
        } else {
            findViewById<EditText>(R.id.fast_input_mobile).setText(
                sharedPreferences.decodeString(
                    "usernumber", ""
                )
            )
            if (!StringUtils.isEmptyOrNull(
                    sharedPreferences.decodeString(
                        "usernumber",
                        ""
                    )
                )
            ) {
                findViewById<EditText>(R.id.fast_input_mobile).setSelection(
                    sharedPreferences.decodeString(
                        "usernumber",
                        ""
                    )?.length!!
                )
            }

            findViewById<EditText>(R.id.pwd_input_mobile).setText(
                sharedPreferences.decodeString(
                    "usernumber", ""
                )
            )
            if (!StringUtils.isEmptyOrNull(
                    sharedPreferences.decodeString(
                        "usernumber",
                        ""
                    )
                )
            ) {
                findViewById<EditText>(R.id.pwd_input_mobile).setSelection(
                    sharedPreferences.decodeString(
                        "usernumber",
                        ""
                    )?.length!!
                )
            }

        }
        // Only warns; the screen stays usable and each request path checks the network again or
        // relies on the callback's failure.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show("无网络连接")
        }
        // The watchers fire only on edits, so a field left empty by the prefill needs its clear
        // icon hidden here.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.fast_input_mobile).text.toString())) {
            findViewById<ImageView>(R.id.fast_clears).visibility = View.GONE
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.pwd_input_mobile).text.toString())) {
            findViewById<ImageView>(R.id.pwd_clears).visibility = View.GONE
        }
    }

    /**
     * Matches 11 digits starting with 1 ("1", two digits, then eight). "13812345678" passes,
     * "23812345678" and the 10-digit "1381234567" fail. The pattern is compiled again on every
     * call.
     */
    fun isMobileNum(num: String): Boolean {
        val p = Pattern.compile("^(1[0-9][0-9])\\d{8}\$") // 验证手机号
        val m = p.matcher(num)
        return m.matches()
    }

    /**
     * Password login. Status "0" stores the profile and goes on. "1" shows an inline credentials
     * error. Any other status, or an empty response, hides the loading dialog and shows an error.
     */
    fun doPwdLogin() {
        // Every branch of both callbacks cancels this dialog, including the success branch, which
        // does so just before toNextActivity finishes the screen.
        showLoadingDialog()
        val json = JSONObject()
        json.put(
            "mobile",
            findViewById<EditText>(R.id.pwd_input_mobile).text.toString()
        )
        json.put(
            "password",
            findViewById<EditText>(R.id.input_pwd).text.toString()
        )
        // Device code and channel name go with every login request, here and in loginWithWx and
        // userLogin.
        json.put("equipcode", AppUtils.getEquipCode(this))
        json.put("sourcecode", AppApplication.getApp().getChannelName())
        // Sent under action "uc-01". The callback reads the phone field again at response time,
        // not the value sent.
        ServerApi.postSignedData(
            "uc-01",
            this,
            json.toString(), object : ResponseCallback {
                override fun onSuccess(data: String) {
                    if (!StringUtils.isEmptyOrNull(data)) {
                        val result = JsonParser.fromJson(data, LoginResultInfo::class.java)
                        if ("0" == result?.getStatus()) {
                            // Kept in a field because toNextActivity passes userId2 to
                            // routeToPage.
                            userId2 = result?.userid!!
                            sharedPreferences.encode("userid", userId2)
                            sharedPreferences.encode("username", result?.username)
                            sharedPreferences.encode("loginusername", result?.username)
                            // The number typed in password mode becomes the prefill initView reads
                            // next time.
                            sharedPreferences.encode("usernumber", findViewById<EditText>(R.id.pwd_input_mobile).text.toString().trim())
                            sharedPreferences.encode("sex", result?.sex)
                            if (!StringUtils.isEmptyOrNull(result?.userid)) {
                                // Cleared only when the server returned a non-empty userid.
                                ImFacade.clearLocal(
                                        this@LoginActivity,
                                        userId2
                                    )
                            }
                            ServerApi.reportUserLogin(
                                this@LoginActivity,
                                AppCacheStore.getUserGtCid()
                            )
                            // Tells LocalRefreshEvent subscribers that login state changed;
                            // toNextActivity then posts its own refresh events.
                            EventBus.getDefault().post(LocalRefreshEvent("loginorout", "", -1, ""))

                            //友盟登录统计
                            MobclickAgent.onProfileSignIn(userId2)
                            //登录成功
                            cancelLoadingDialog()
                            // Called last because it finishes this activity.
                            toNextActivity()
                        } else if ("1" == result?.getStatus()) {
                            cancelLoadingDialog()
                            // Credential errors appear in the inline pwd_tip rather than a toast,
                            // like the field checks in onClick.
                            findViewById<TextView>(R.id.pwd_tip).text = "用户名或密码错误"
                            findViewById<TextView>(R.id.pwd_tip).visibility =
                                View.VISIBLE
                        } else {
                            cancelLoadingDialog()
                            ToastUtils.show("出错了~")
                        }
                    } else {
                        cancelLoadingDialog()
                        ToastUtils.show("出错了~")
                    }


                }

                override fun onFailure(data: String) {
                    ToastUtils.show("出错了~")
                    cancelLoadingDialog()
                }

            })


    }

    /**
     * Returns early, without a request, when openid is empty, so the openid check that follows
     * always passes. Only non-empty profile fields go into the payload for "wx-01". No loading
     * dialog is shown on this path. Status "0" with isbind "Y" logs in; status "0" otherwise goes
     * to phone binding; any other status toasts the server msg.
     */
    fun loginWithWx(wxUser: WXBean?) {
        val json = JSONObject()
        if (StringUtils.isEmptyOrNull(wxUser?.getOpenid())) return
        if (!StringUtils.isEmptyOrNull(wxUser?.getOpenid())) {
            json.put("openid", wxUser?.getOpenid())
        }
        if (!StringUtils.isEmptyOrNull(wxUser?.getUnionid())) {
            json.put("unionid", wxUser?.getUnionid())
        }
        if (!StringUtils.isEmptyOrNull(wxUser?.getNickname())) {
            json.put("nickname", wxUser?.getNickname())
        }
        if (!StringUtils.isEmptyOrNull(wxUser?.getSex())) {
            json.put("sex", wxUser?.getSex())
        }
        if (!StringUtils.isEmptyOrNull(wxUser?.getHeadimgurl())) {
            json.put("headimgurl", wxUser?.getHeadimgurl())
        }
        json.put(
            "sourcecode",
            AppApplication.getApp().getChannelName()
        )
        json.put("equipcode", AppUtils.getEquipCode(this))
        ServerApi.postSignedData(
            "wx-01",
            this,
            json.toString(),
            object : ResponseCallback {
                override fun onSuccess(data: String) {
                    try {
                        if (!StringUtils.isEmptyOrNull(data)) {
                            val result = JsonParser.fromJson(data, LoginResultInfo::class.java)
                            if ("0" == result?.getStatus()) {
                                // Bound account: the stored "usernumber" is the server's mobile,
                                // since no phone field was used on this path.
                                if ("Y" == result?.isbind) {
                                    userId2 = result?.userid!!
                                    sharedPreferences?.encode("userid", userId2)
                                    sharedPreferences?.encode("username", result?.username)
                                    sharedPreferences?.encode(
                                        "loginusername",
                                        result?.username
                                    )
                                    sharedPreferences?.encode("usernumber", result?.mobile)
                                    sharedPreferences?.encode("sex", result?.sex)
                                    EventBus.getDefault()
                                        .post(LocalRefreshEvent("loginorout", "", -1, ""))
                                    // toNextActivity posts RefreshEvent("success") as well, so
                                    // subscribers get it twice on this path.
                                    EventBus.getDefault().post(RefreshEvent("success"))
                                    if (!StringUtils.isEmptyOrNull(result?.userid)) {
                                        ImFacade.clearLocal(this@LoginActivity, result?.userid)
                                    }
                                    ServerApi.reportUserLogin(
                                        this@LoginActivity,
                                        AppCacheStore.getUserGtCid()
                                    )
                                    //友盟登录统计
                                    MobclickAgent.onProfileSignIn("WX", userId2)
                                    toNextActivity()

                                } else {
                                    // Unbound account: the Wx profile travels in loginData to
                                    // BindMobileActivity, and this screen finishes without calling
                                    // toNextActivity.
                                    loginData?.weixin = wxUser
                                    AnkoInternals.internalStartActivity(
                                        this@LoginActivity,
                                        BindMobileActivity::class.java,
                                        arrayOf(
                                            PairFactory.create("loginData", loginData)
                                        )
                                    )
                                    finish()
                                }
                            } else {
                                result?.getMsg()?.let { ToastUtils.show(it) }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(data: String) {
                    ToastUtils.show("网络连接超时")
                }
            })
    }

    /**
     * Empty until a login succeeds; each success path sets it before calling toNextActivity.
     */
    private var userId2 = ""
    /**
     * ClickUtils.isFastClick drops quick repeated clicks for every view here. Logins sent by the
     * code watcher or the privacy dialog do not pass through this check.
     */
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            // Wx login needs agreement first; the result comes back later through getWx.
            R.id.iv_wx_fast_login -> {
                if (!agreed) {
                    if (agreeDialog?.isShowing as Boolean) {
                        agreeDialog?.dismiss()
                    }
                    agreeDialog?.show()
                } else {
                    wxHelper?.login(ApiConfig.WX_LOGIN_STATE)
                }

            }
            // Stops the countdown and hides the keyboard, then finishes 100 ms later through a
            // Handler instead of at once.
            R.id.back -> {
                codeTimer?.cancel()
                KeyboardUtils.hideSoftKeyboard(this)
                val handler = Handler()
                handler.postDelayed(
                    {
                        closeActivity(this)
                    },
                    100
                )
            }
            R.id.fast_clears -> findViewById<EditText>(R.id.fast_input_mobile).setText("")
            R.id.pwd_clears -> findViewById<EditText>(R.id.pwd_input_mobile).setText("")
            R.id.pwd_clears_pwd -> findViewById<EditText>(R.id.input_pwd).setText("")
            // Copies the code-mode phone field into loginData.mobiles, even when password mode is
            // showing, and only when it is non-empty. It then opens AgainSetPwdActivity without
            // finishing this screen.
            R.id.forget_pwd -> {
                KeyboardUtils.hideSoftKeyboard(this)
                val value = findViewById<EditText>(R.id.fast_input_mobile).text.toString()
                if (value.isNotEmpty()) {
                    loginData?.mobiles = value
                }
                AnkoInternals.internalStartActivity(
                    this@LoginActivity, AgainSetPwdActivity::class.java, arrayOf(
                        PairFactory.create("loginData", loginData),
                    )
                )
            }
            // Checks run in order: network, empty, length 11, then pattern; agreement comes last,
            // just before the "uc-02" request. A 10-digit number gets the wrong-number toast
            // before any request is made.
            R.id.btn_getCode -> {
                val phone = findViewById<EditText>(R.id.fast_input_mobile).text.toString()
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show("当前无网络")
                } else if (StringUtils.isEmptyOrNull(phone)) {
                    ToastUtils.show("手机号不能为空！")
                } else if (phone.length != 11) {
                    ToastUtils.show("请填写正确的手机号！")
                } else if (!isMobileNum(phone)) {
                    ToastUtils.show("请填写正确的手机号！")
                } else {
                    if (!agreed) {
                        if (agreeDialog?.isShowing as Boolean) {
                            agreeDialog?.dismiss()
                        }
                        agreeDialog?.show()
                        return
                    }
                    val json = JSONObject()
                    json.put("mobile", phone)
                    ServerApi.postSignedData(
                        "uc-02",
                        this,
                        json.toString(), object : ResponseCallback {
                            override fun onSuccess(data: String) {
                                if (!StringUtils.isEmptyOrNull(data)) {
                                    val baseInfo = JsonParser.fromJson(data, BaseInfo::class.java)
                                    // The countdown starts only on status "0", so after a server
                                    // error the button stays clickable for an immediate retry.
                                    if ("0" == baseInfo?.status) {
                                        codeTimer?.start()
                                    } else {
                                        baseInfo?.msg?.let { ToastUtils.show(it) }
                                    }
                                } else {
                                    ToastUtils.show("发送失败")
                                }

                            }

                            override fun onFailure(data: String) {
                                ToastUtils.show(R.string.network_error)
                            }

                        })
                }
            }

            // Field errors go to pwd_tip in a fixed order: empty phone, bad phone, empty password,
            // short password. The tip is hidden only when the request is actually sent.
            R.id.pwd_login -> {
                KeyboardUtils.hideSoftKeyboard(this)
                // 先判断网络
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show("当前无网络")
                } else {
                    // 再判断手机号是否正常
                    if (StringUtils.isEmptyOrNull(
                            findViewById<EditText>(R.id.pwd_input_mobile).text.toString()
                        )
                    ) {
                        findViewById<TextView>(R.id.pwd_tip).text = "请输入手机号码"
                        findViewById<TextView>(R.id.pwd_tip).visibility =
                            View.VISIBLE
                    } else if (!isMobileNum(findViewById<EditText>(R.id.pwd_input_mobile).text.toString())) {
                        findViewById<TextView>(R.id.pwd_tip).text = "请输入正确的手机号号码"
                        findViewById<TextView>(R.id.pwd_tip).visibility =
                            View.VISIBLE
                    } else if (StringUtils.isEmptyOrNull(
                            findViewById<EditText>(R.id.input_pwd).text.toString()
                        )
                    ) {
                        findViewById<TextView>(R.id.pwd_tip).text = "请输入密码"
                        findViewById<TextView>(R.id.pwd_tip).visibility =
                            View.VISIBLE
                    } else if (findViewById<EditText>(R.id.input_pwd).text.toString().length < 6) {
                        findViewById<TextView>(R.id.pwd_tip).text = "请输入正确长度的密码"
                        findViewById<TextView>(R.id.pwd_tip).visibility =
                            View.VISIBLE
                    } else if (!agreed) {
                        if (agreeDialog?.isShowing as Boolean) {
                            agreeDialog?.dismiss()
                        }
                        agreeDialog?.show()
                        return
                    } else {
                        findViewById<TextView>(R.id.pwd_tip).visibility =
                            View.GONE
                        doPwdLogin()
                    }
                }
            }
            // Validates and prompts, then sends the request through userLogin once the user has
            // agreed. The code watcher, the checkbox and the dialog also call userLogin.
            R.id.fast_login -> {
                val phone = findViewById<EditText>(R.id.fast_input_mobile).text.toString()
                // Only emptiness is checked here; the phone pattern and the code length are left
                // to the server.
                if (StringUtils.isEmptyOrNull(phone.trim())) {
                    ToastUtils.show("请输入手机号")
                } else if (StringUtils.isEmptyOrNull(
                        findViewById<EditText>(R.id.register_code).text.toString().trim()
                    )
                ) {
                    ToastUtils.show("请输入验证码")
                } else if (!agreed) {
                    if (agreeDialog?.isShowing as Boolean) {
                        agreeDialog?.dismiss()
                    }
                    agreeDialog?.show()
                } else {
                    userLogin(phone.trim())
                }
            }
            // Ticking the box in code mode with a 6-character code sends the login at once,
            // matching the privacy dialog's callback; unticking only flips the flag and icon.
            R.id.select_img -> if (agreed) {
                agreed = false
                findViewById<ImageView>(R.id.select_img).setImageResource(R.mipmap.login_nor)
            } else {
                agreed = true
                findViewById<ImageView>(R.id.select_img).setImageResource(R.mipmap.login_sel)
                if (findViewById<MyViewFlipper>(R.id.myViewFlipper).displayedChild == 0) {
                    val code = findViewById<EditText>(R.id.register_code).text.toString()
                    if (code.length == 6) {
                        userLogin(findViewById<EditText>(R.id.fast_input_mobile).text.toString().trim())
                    }
                }
            }
            // Switches modes and carries the phone number across. Leaving code mode clears the
            // code and resets the resend button, so a countdown cut short by cancel does not leave
            // it stuck unclickable. The link label names the mode the next tap will open.
            R.id.login_change -> {
                codeTimer?.cancel()
                if (findViewById<MyViewFlipper>(R.id.myViewFlipper).displayedChild == 0) {
                    findViewById<MyViewFlipper>(R.id.myViewFlipper).showNext()
                    // Clearing the code leaves 0 characters, so the code watcher does not submit.
                    findViewById<EditText>(R.id.register_code).setText("")
                    findViewById<TextView>(R.id.btn_getCode).text = "获取验证码"
                    findViewById<TextView>(R.id.btn_getCode).setTextColor(Color.parseColor("#7a71d5"))
                    findViewById<TextView>(R.id.btn_getCode).isClickable = true
                    val phone = findViewById<EditText>(R.id.fast_input_mobile).text.toString()
                    if (!StringUtils.isEmptyOrNull(phone)) {
                        findViewById<EditText>(R.id.pwd_input_mobile).setText(phone)
                        findViewById<EditText>(R.id.pwd_input_mobile)
                            .setSelection(phone.length)
                    } else {
                        findViewById<EditText>(R.id.pwd_input_mobile).setText("")
                    }
                    findViewById<TextView>(R.id.login_change).text = "快捷登录"
                    findViewById<EditText>(R.id.pwd_input_mobile).requestFocus()
                } else {
                    // Clearing the password fires the password watcher, which hides the clear icon
                    // but returns before restyling. That is why the grey button style is set here
                    // explicitly.
                    findViewById<MyViewFlipper>(R.id.myViewFlipper).showPrevious()
                    findViewById<EditText>(R.id.input_pwd).setText("")
                    findViewById<TextView>(R.id.pwd_tip).visibility =
                        View.GONE
                    findViewById<LinearLayout>(R.id.pwd_login).setBackgroundResource(R.drawable.bg_fastlogin_btn)
                    findViewById<TextView>(R.id.tv_pwd_login).setTextColor(Color.parseColor("#808080"))
                    val phone =
                        findViewById<EditText>(R.id.pwd_input_mobile).text.toString()
                    if (!StringUtils.isEmptyOrNull(phone)) {
                        findViewById<EditText>(R.id.fast_input_mobile).setText(phone)
                        findViewById<EditText>(R.id.fast_input_mobile)
                            .setSelection(phone.length)
                    } else {
                        findViewById<EditText>(R.id.fast_input_mobile).setText("")
                    }
                    findViewById<TextView>(R.id.login_change).text = "密码登录"
                    findViewById<EditText>(R.id.fast_input_mobile).requestFocus()
                }
            }
        }
    }

    /**
     * Shared ending for all three successful logins; it expects userId2 to be set already. It
     * syncs device info, saves the account for the current user's live status, posts the refresh
     * events, routes by loginData.toNext and finishes.
     */
    fun toNextActivity() {
        //同步一次设备信息到服务器
        ServerApi.saveDeviceInfo(this)

        // loginData.close is read with !!, so it must be non-null here. ChangeBankEvent("OK") is
        // posted only when close is true.
        if (loginData?.close!!) {
            EventBus.getDefault().post(ChangeBankEvent("OK"))
        }
        AccountUtils.saveAccount(
            this,
            AppCacheStore.getLiveStatus(AppCacheStore.getCurrentUserKey())
        )
        EventBus.getDefault().post(RefreshEvent("success"))
        EventBus.getDefault().post(RefreshEvent2(true))
        AppLinkNavigator.routeToPage(
            this@LoginActivity,
            loginData?.toNext,
            userId2,
            loginData
        )
        finish()
    }

    /**
     * Code login under "uc-01-1". The phone comes from the argument and the code is read from
     * register_code at call time, so callers need not pass it. Unlike doPwdLogin, no loading
     * dialog is shown and sex is not stored. A non-"0" status toasts the server msg and leaves the
     * code in place.
     */
    fun userLogin(fastLoginNumber: String) {
        val json = JSONObject()
        json.put("mobile", fastLoginNumber)
        json.put("equipcode", AppUtils.getEquipCode(this))
        json.put("logintype", "")
        json.put("checkcode", findViewById<EditText>(R.id.register_code).text.toString())
        json.put("sourcecode", AppApplication.getApp().getChannelName())
        ServerApi.postSignedData(
            "uc-01-1",
            this,
            json.toString(), object : ResponseCallback {
                override fun onSuccess(data: String) {
                    try {
                        if (!StringUtils.isEmptyOrNull(data)) {
                            val result = JsonParser.fromJson(data, LoginResultInfo::class.java)
                            if ("0" == result?.getStatus()) {
                                userId2 = result?.userid!!
                                sharedPreferences?.encode("userid", userId2)
                                sharedPreferences?.encode("username", result?.username)
                                sharedPreferences?.encode("loginusername", result?.username)
                                // Stores the field's trimmed text, which matches the argument
                                // because every caller passes that same trimmed text.
                                sharedPreferences?.encode(
                                    "usernumber",
                                    findViewById<EditText>(R.id.fast_input_mobile).text.toString().trim()
                                )
                                if (!StringUtils.isEmptyOrNull(result?.userid)) {
                                    ImFacade.clearLocal(
                                            this@LoginActivity,
                                            result?.userid
                                        )
                                }
                                ServerApi.reportUserLogin(
                                    this@LoginActivity,
                                    AppCacheStore.getUserGtCid()
                                )
                                MobclickAgent.onProfileSignIn(result?.userid)


                                EventBus.getDefault()
                                    .post(LocalRefreshEvent("loginorout", "", -1, ""))
                                // toNextActivity posts RefreshEvent2(true) again, so subscribers
                                // see it twice on this path.
                                EventBus.getDefault().post(RefreshEvent2(true))
                                toNextActivity()

                            } else {
                                result?.getMsg()?.let { ToastUtils.show(it) }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // Failures show a toast, with no retry.
                override fun onFailure(data: String) {
                    ToastUtils.show(R.string.network_error)
                }

            })

    }


    /**
     * Holds the activity only weakly, so a queued message does not keep a finished screen alive.
     * msg.obj must be a Boolean: true plays the shrink-and-raise set, false plays the reverse.
     */
    class AnimHandler(var activityRef: WeakReference<LoginActivity>) : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only checkKeyboard sends these messages, and it always puts a Boolean in obj.
            val isKeyboardShowing = msg.obj as Boolean

            // The logo scales from 1 to 0.7 and rises 90dp, while the flipper, protocol row and
            // mode link each rise 110dp, all together over 200 ms.
            if (isKeyboardShowing) {
                // 键盘弹出：缩小并上移
                val scaleX = ObjectAnimator.ofFloat(activityRef.get()?.findViewById<ImageView>(R.id.logo_img), "ScaleX", 1f, 0.7f)
                val scaleY = ObjectAnimator.ofFloat(activityRef.get()?.findViewById<ImageView>(R.id.logo_img), "ScaleY", 1f, 0.7f)
                val moveY = ObjectAnimator.ofFloat(activityRef.get()?.findViewById<ImageView>(R.id.logo_img), "TranslationY", 0f, -DensityUtil.dpToPx(activityRef.get(), 90f).toFloat())
                val bglayoutMoveY =  ObjectAnimator.ofFloat(activityRef.get()?.findViewById<MyViewFlipper>(R.id.myViewFlipper), "TranslationY", 0f, -DensityUtil.dpToPx(activityRef.get(), 110f)
                    .toFloat())
                val llprotocl =ObjectAnimator.ofFloat(activityRef.get()?.findViewById<LinearLayout>(R.id.ll_protocol), "TranslationY", 0f, -DensityUtil.dpToPx(activityRef.get(), 110f)
                    .toFloat())
                val loginchangelayoutMoveY = ObjectAnimator.ofFloat(activityRef.get()?.findViewById<TextView>(R.id.login_change), "TranslationY", 0f, -DensityUtil.dpToPx(activityRef.get(), 110f)
                    .toFloat())

                val animatorSet = AnimatorSet()
                animatorSet.playTogether(scaleX, scaleY, moveY, bglayoutMoveY,llprotocl,loginchangelayoutMoveY)
                animatorSet.duration = 200
                animatorSet.start()

            } else {
                // 键盘收起：恢复到原始位置
                val scaleX = ObjectAnimator.ofFloat(activityRef.get()?.findViewById<ImageView>(R.id.logo_img), "ScaleX", 0.7f, 1f)
                val scaleY = ObjectAnimator.ofFloat(activityRef.get()?.findViewById<ImageView>(R.id.logo_img), "ScaleY", 0.7f, 1f)
                val moveY = ObjectAnimator.ofFloat(activityRef.get()?.findViewById<ImageView>(R.id.logo_img), "TranslationY", -DensityUtil.dpToPx(activityRef.get(), 90f).toFloat(), 0f)
                val bglayoutMoveY =   ObjectAnimator.ofFloat(activityRef.get()?.findViewById<MyViewFlipper>(R.id.myViewFlipper), "TranslationY", -DensityUtil.dpToPx(activityRef.get(), 110f)
                    .toFloat(), 0f)
                val llprotocl =ObjectAnimator.ofFloat(activityRef.get()?.findViewById<LinearLayout>(R.id.ll_protocol), "TranslationY", -DensityUtil.dpToPx(activityRef.get(), 110f)
                    .toFloat(), 0f)
                val loginchangelayoutMoveY =   ObjectAnimator.ofFloat(activityRef.get()?.findViewById<TextView>(R.id.login_change), "TranslationY", -DensityUtil.dpToPx(activityRef.get(), 110f)
                    .toFloat(), 0f)
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(scaleX, scaleY, moveY, bglayoutMoveY,llprotocl,loginchangelayoutMoveY)
                animatorSet.duration = 200
                animatorSet.start()

            }
        }
    }

    /**
     * Built during construction on the main thread, so the no-argument Handler posts to the main
     * looper.
     */
    private val animHandler: AnimHandler = AnimHandler(WeakReference(this))
    /**
     * Kept in a field so onDestroy can remove the exact instance added in onCreate.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboard(this) }

    /**
     * keypadHeight is the root view height minus the visible frame height. With root 2340, status
     * bar 80 and nav bar 130 the threshold is 210. A closed keyboard leaves a 2130 frame, so
     * keypadHeight is 210 and counts as hidden. A 900 px keyboard makes it 1110, shown, and
     * keyboardHeight is set to 900.
     */
    private fun checkKeyboard(activity: LoginActivity) {
        val r = Rect()
        activity.findViewById<RelativeLayout>(R.id.mainlayout)
            ?.getWindowVisibleDisplayFrame(r)
        val screenHeight =  activity.findViewById<RelativeLayout>(R.id.mainlayout)?.rootView?.height!!
        val keypadHeight = screenHeight - (r.bottom - r.top)
        if (activity.keyboardHeight == 0) { // 初始化keyboardHeight值
            if (keypadHeight > activity.statusBarHeight + navBarHeight) {
                activity.keyboardHeight = keypadHeight - activity.statusBarHeight - navBarHeight
            }
        }
        // A message is sent only on a change in either direction, so repeated layout passes with
        // the keyboard open do not restart the animation.
        if (activity.keyboardVisible) {
            if (keypadHeight <= activity.statusBarHeight + navBarHeight) {
                activity.keyboardVisible = false
                val message = Message.obtain()
                message.obj = false
                activity.animHandler.sendMessage(message)
            }
        } else {
            if (keypadHeight > activity.statusBarHeight + navBarHeight) { // 当键盘高度大于状态栏 + 底部导航栏高度时判断为显示，否则为隐藏
                activity.keyboardVisible = true
                val message = Message.obtain()
                message.obj = true
                activity.animHandler.sendMessage(message)
            }
        }
    }

    /**
     * The back button's delayed post calls this.
     */
    private fun closeActivity(activity: LoginActivity) {
        activity.finish()
    }

    /**
     * Stops the countdown before the default back handling closes the screen.
     */
    override fun onBackPressed() {
        codeTimer?.cancel()
        super.onBackPressed()
    }
}
