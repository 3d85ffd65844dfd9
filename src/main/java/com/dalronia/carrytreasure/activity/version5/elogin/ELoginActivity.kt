/*
 * Runs a one-tap phone-number login screen driven by the GYManager SDK. onCreate reads the
 * LoginData extra, builds the privacy text and dialog, gives the views and listeners to the SDK
 * through EloginActivityParam, then calls eAccountLogin. A successful SDK result yields a token
 * and gyuid that requestLogin posts to "user-login01". A status "0" reply's msg goes to userLogin,
 * which posts to "uc-01-1", stores the account in sharedPreferences, posts refresh events and
 * routes on through toNextActivity. SDK failures either close the screen or switch to
 * LoginActivity carrying the same loginData.
 */
package com.dalronia.carrytreasure.activity.version5.elogin

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.g.gysdk.EloginActivityParam
import com.g.gysdk.GYManager
import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.LoginActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.AccountUtils
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.AppLinkNavigator
import unnamed.AppUtils
import unnamed.ClickUtils
import unnamed.DialogManager
import unnamed.ImFacade
import unnamed.JsonParser
import unnamed.Logger
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class ELoginActivity : BaseActivity() {
    /**
     * Passed on unchanged to LoginActivity or AppLinkNavigator; its toNext value selects the page
     * opened after login.
     */
    private var loginData: LoginData? = null
    /**
     * Built in initLoginParams and must exist before startAccountLogin passes it to eAccountLogin.
     */
    private var eloginParam: EloginActivityParam? = null
    private var dialogHelper: DialogManager? = null
    /**
     * Created by setupPrivacyText; onLoginClick shows it when the agreement box is unchecked.
     */
    private var privacyDialog: Dialog? = null

    /**
     * Registered as the SDK's UI error listener: the raw json text is toasted and the loading
     * dialog is hidden.
     */
    private fun onUiError(json: String) {
        ToastUtils.show(json)
        cancelLoadingDialog()
    }

    /**
     * Registered as the SDK login button listener. An already open privacy dialog is dismissed
     * before show() is called again.
     */
    private fun onLoginClick(view: View) {
        with(findViewById<CheckBox>(R.id.privacy_checkbox)) {
            if (!isChecked) {
                if (privacyDialog?.isShowing as Boolean) privacyDialog?.dismiss()
                privacyDialog?.show()
                // 未勾选协议时中断登录
                throw IllegalStateException("请先阅读并同意相关协议")
            }
        }
        // Reached only with the box checked; the dialog is hidden again by the SDK callbacks in
        // startAccountLogin, by onUiError or by onDestroy.
        showLoadingDialog()
    }

    private fun onOtherLoginClick(view: View) {
        // Ignores rapid repeat taps so LoginActivity is not started twice.
        if (ClickUtils.isFastClick()) {
            return
        }
        cancelLoadingDialog()
        // The same loginData goes along so the fallback screen keeps the post-login target.
        startActivity<LoginActivity>("loginData" to loginData)
        finish()
    }

    private fun onAgreeTextClick(view: View) {
        // Click handler given to the privacy dialog; only a tap on tv_agree ticks the checkbox,
        // and other views are ignored.
        when (view.id) {
            R.id.tv_agree -> {
                findViewById<CheckBox>(R.id.privacy_checkbox)?.isChecked = true
            }
        }
    }

    /**
     * Trades the SDK token and gyuid for the number used by userLogin: on status "0" the reply's
     * msg is passed on as the mobile value, otherwise msg is toasted.
     */
    fun requestLogin(token: String, gyuid: String) {
        val json = JSONObject()
        json.put("token", token) //sdk获取的token
        json.put("gyuid", gyuid) //sdk获取的用户
        ServerApi.postSignedCommand("user-login01", this@ELoginActivity, json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                // An empty reply does nothing, with no toast.
                if (!StringUtils.isEmptyOrNull(data)) {
                    val info = JsonParser.fromJson(data, BaseInfo::class.java)
                    // A null info fails this test and falls into the else branch, where the
                    // null-safe let skips the toast.
                    if ("0" == info?.status) {
                        userLogin(info?.msg)
                    } else {
                        info?.msg?.let { ToastUtils.show(it) }
                    }
                }
            }

            // Request failures leave the screen as it is, with no message.
            override fun onFailure(data: String?) {
            }
        })
    }

    /**
     * 弹窗中返回 SpannableString
     */
    private fun createLinkSpan(
        text: String,
        url: String,
        colorHexString: String
    ): SpannableString {
        // Wraps the whole text in one clickable span drawn in the given hex color without
        // underline; a tap opens BBWebActivity with the url, the text as title and needLogin
        // false. Color.parseColor throws on a malformed color string.
        val spannableString = SpannableString(text)
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor(colorHexString)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                startActivity<BBWebActivity>(
                    "url" to url,
                    "title" to text,
                    "needLogin" to false
                )
            }
        }, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    private fun initLoginParams() {
        // The privacy text is filled in before the views are handed to the SDK by id.
        setupPrivacyText()
        eloginParam = EloginActivityParam().setActivity(this)
            .setNumberTextview(findViewById(R.id.number_textview))
            .setLoginButton(findViewById(R.id.login_button))
            .setSloganTextview(findViewById(R.id.slogan_textview))
            .setPrivacyCheckbox(findViewById(R.id.privacy_checkbox))
            .setPrivacyTextview(findViewById(R.id.privacy_textview))
            .setUiErrorListener { json ->
                onUiError(
                    json
                )
            }
            .setLoginOnClickListener { v ->
                onLoginClick(
                    v
                )
            }
        // other_login bypasses the SDK and goes to LoginActivity.
        findViewById<BorderTextView>(R.id.other_login).setOnClickListener { v -> onOtherLoginClick(v) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elogin)
        // Without the extra a new LoginData is used, so loginData is non-null from here on.
        loginData = if (intent.hasExtra("loginData"))
            intent.getSerializableExtra("loginData") as LoginData
        else LoginData()
        // Must be set before initLoginParams, because setupPrivacyText builds privacyDialog
        // through it.
        dialogHelper = DialogManager.getInstance()
        initLoginParams()
        // Login starts at once, using the eloginParam built just above.
        startAccountLogin()
        findViewById<ImageView>(R.id.iv_elogin_back).setOnClickListener { onBackClick(it) }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun onDestroy() {
        // Hides any loading dialog still open so it does not outlive the activity.
        cancelLoadingDialog()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Refreshes the shared request data each time the screen becomes visible.
        ServerApi.updateCommonData(this)
    }

    /**
     * Builds the inline agreement line and the privacy dialog from the same three links: the two
     * agreement pages under ApiConfig's base URL and the policy named by the SDK's pre-login
     * result. Inline links are blue and dialog links are red.
     */
    private fun setupPrivacyText() {
        findViewById<TextView>(R.id.privacy_textview).setLineSpacing(8f, 1f)
        // LinkMovementMethod makes the ClickableSpans respond to taps.
        findViewById<TextView>(R.id.privacy_textview).movementMethod = LinkMovementMethod.getInstance()
        // TransitionActivity opens this screen only after a valid or freshly successful pre-login,
        // so a result is expected here.
        val preLoginResult = GYManager.getInstance().getPreLoginResult()
        // Cleared first so the appended parts start from empty text.
        findViewById<TextView>(R.id.privacy_textview).text = ""
        findViewById<TextView>(R.id.privacy_textview).append("同意")
        findViewById<TextView>(R.id.privacy_textview).append(
            createLinkSpan(
                "《用户协议》",
                "${ApiConfig.getBaseUrl()}/agreement/agreement.html",
                "#3973FF"
            )
        )
        findViewById<TextView>(R.id.privacy_textview).append("和")
        findViewById<TextView>(R.id.privacy_textview).append(
            createLinkSpan(
                "《隐私政策》",
                "${ApiConfig.getBaseUrl()}/agreement/privacypolicy.html",
                "#3973FF"
            )
        )
        findViewById<TextView>(R.id.privacy_textview).append("、")
        findViewById<TextView>(R.id.privacy_textview).append(
            createLinkSpan(
                preLoginResult.getPrivacyName(), preLoginResult.getPrivacyUrl(), "#3973FF"
            )
        )
        findViewById<TextView>(R.id.privacy_textview).append("并使\u2f64用本机号码登录")
        // The dialog is built once here and reused by onLoginClick; taps in it go to
        // onAgreeTextClick.
        privacyDialog = dialogHelper?.showLoginPrivacyDialog(
            this, mutableListOf<SpannableString>().apply {
                add(SpannableString("请阅读并同意"))
                add(createLinkSpan("《用户协议》", "${ApiConfig.getBaseUrl()}/agreement/agreement.html", "#FF5E3E"))
                add(SpannableString("和"))
                add(createLinkSpan("《隐私政策》", "${ApiConfig.getBaseUrl()}/agreement/privacypolicy.html", "#FF5E3E"))
                add(SpannableString("、"))
                add(
                    createLinkSpan(
                        preLoginResult.getPrivacyName(),
                        preLoginResult.getPrivacyUrl(),
                        "#FF5E3E"
                    )
                )
                add(SpannableString("后进行登录"))
            }) { view: View -> onAgreeTextClick(view) }
    }

    private fun startAccountLogin() {
        // Passes 5000 as the SDK timeout along with the prepared views and listeners.
        GYManager.getInstance().eAccountLogin(eloginParam, 5000,
            object : GyCallBack {
                override fun onSuccess(gyResponse: GYResponse?) {
                    // The loading dialog is hidden on both outcomes before anything else.
                    cancelLoadingDialog()
                    try {
                        // msg is JSON whose data object holds token and expiredTime; any parse
                        // error is printed and the user stays on this screen.
                        val jsonObject = JSONObject(gyResponse?.msg!!)
                        val data = jsonObject.getJSONObject("data")
                        val token = data.getString("token")
                        // expiredTime is only logged and is not used further.
                        val expiredTime = data.getLong("expiredTime")
                        Logger.d("eloginResult_token", "expiredTime:" + expiredTime)
                        requestLogin(token, gyResponse!!.gyuid)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailed(
                    gyResponse: GYResponse?
                ) {
                    cancelLoadingDialog()
                    val jsonObject = JSONObject(gyResponse?.msg!!)
                    val errorCode = jsonObject.getString("errorCode")
                    // Codes "-20301" and "-20302" just close the screen; any other code switches
                    // to LoginActivity with loginData.
                    when (errorCode) {
                        "-20301", "-20302" -> {
                            finish()
                        }
                        else -> {
                            startActivity<LoginActivity>("loginData" to loginData)
                            finish()
                        }
                    }
                }
            })
    }

    /**
     * Restores the cached live status, saves device info and routes to loginData.toNext with the
     * activity's userid, then closes this screen.
     */
    fun toNextActivity() {
        AccountUtils.setLiveStatus(this, AppCacheStore.getLiveStatus(AppCacheStore.getLiveStatusKey()))
        ServerApi.saveDeviceInfo(this)
        AppLinkNavigator.routeToPage(this, this.loginData?.toNext, this.userid, this.loginData)
        finish()
    }

    fun userLogin(msg: String?) {
        val jsonObject = JSONObject()
        // msg is the number from the "user-login01" reply; checkcode stays empty and logintype is
        // "flash" for this path.
        jsonObject.put("mobile", msg)
        jsonObject.put("equipcode", AppUtils.getDeviceId(this))
        jsonObject.put("checkcode", "")
        jsonObject.put("logintype", "flash")
        jsonObject.put("sourcecode", AppApplication.getApp().channelName)
        ServerApi.postSignedData(
            "uc-01-1",
            this@ELoginActivity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(data: String) {
                    try {
                        // An empty reply is ignored with no message.
                        if (StringUtils.isEmptyOrNull(data)) return
                        val response = JSONObject(data)
                        val status = response.getString("status")
                        if ("0" == status) {
                            // On status "0" the returned userid and username are stored, the
                            // username under two keys, and msg as usernumber.
                            val serverUserid = response.getString("userid")
                            sharedPreferences?.encode("userid", serverUserid)
                            sharedPreferences?.encode("username", response.getString("username"))
                            //登录用户名
                            sharedPreferences?.encode("loginusername", response.getString("username"))
                            sharedPreferences?.encode("usernumber", msg)
                            val useridSos = serverUserid
                            if (response.has("userid")) {
                                // Clears local IM data for the new userid.
                                ImFacade.core.clearLocal(this@ELoginActivity, useridSos)
                            }
                            // Reports the login, signs the profile into Umeng analytics and posts
                            // two refresh events to subscribers before routing on.
                            ServerApi.reportUserLogin(this@ELoginActivity, AppCacheStore.getReportParams())
                            MobclickAgent.onProfileSignIn(useridSos)
                            EventBus.getDefault().post(LocalRefreshEvent("loginorout", "", -1, ""))
                            EventBus.getDefault().post(RefreshEvent2(true))
                            toNextActivity()
                        } else {
                            // Any other status shows the server's msg as a toast and stays on this
                            // screen.
                            val result = response.getString("msg")
                            ToastUtils.show(result)
                        }
                    } catch (e: JSONException) {
                        // Malformed JSON is only printed; the user gets no feedback.
                        e.printStackTrace()
                    }
                }

                override fun onFailure(data: String) {
                }
            })
    }
}
