/*
 * Taps reach onClick, which drops rapid repeats and hands the two buttons to sendCode and bind.
 * Both read and check the number through mobile and validMobile before any request. loginData and
 * codeTimer are set once in onCreate: sendCode starts the timer only when "uc-02" answers status
 * "0", and bind reads the WeChat profile from loginData. A good "wx-03" answer goes to onBound,
 * which writes the session, posts refresh events and routes on. onDestroy cancels the timer.
 */
package com.dalronia.carrytreasure.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.LoginResultInfo
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.AppLinkNavigator
import unnamed.AppUtils
import unnamed.ClickUtils
import unnamed.ImFacade
import unnamed.JsonParser
import unnamed.RefreshEvent
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Binds a mobile number to a WeChat account that has none. The login screens ("wx-01" answered
 * isbind != "Y") send the user here with "loginData", whose weixin holds the WeChat profile. The
 * user asks for an SMS code ("uc-02", as on the login screen) and confirms; "wx-03" binds the
 * number to the WeChat openid/unionid and answers like a login (LoginResultInfo). The account is
 * then saved the way LoginActivity saves a WeChat login and the user goes on to loginData.toNext.
 */
class BindMobileActivity : BaseActivity(), View.OnClickListener {

    private var loginData: LoginData? = null
    private var codeTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bind_mobile_activity)
        // as? gives null when the extra is missing or of another type; bind then closes the screen
        // with a toast instead of failing here.
        loginData = intent?.getSerializableExtra("loginData") as? LoginData
        findViewById<TextView>(R.id.title_tv)?.text = "绑定手机号"
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.bind_get_code)?.setOnClickListener(this)
        findViewById<TextView>(R.id.bind_confirm)?.setOnClickListener(this)
        // A 60-second countdown with a tick each second keeps the code button disabled and shows
        // the seconds left, using integer division: 45 300 ms left reads "45s…". onFinish enables
        // the button again.
        codeTimer = object : CountDownTimer(60_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                // If the view cannot be found the tick is skipped quietly.
                val view = findViewById<TextView>(R.id.bind_get_code) ?: return
                view.isEnabled = false
                view.text = "${millisUntilFinished / 1000}s后重新获取"
            }

            override fun onFinish() {
                val view = findViewById<TextView>(R.id.bind_get_code) ?: return
                view.isEnabled = true
                view.text = "获取验证码"
            }
        }
    }

    /**
     * An empty string when the field is absent; trimming keeps stray spaces from failing the
     * length check.
     */
    private fun mobile(): String = (findViewById<EditText>(R.id.bind_input_mobile)?.text?.toString() ?: "").trim()

    private fun validMobile(phone: String): Boolean {
        if (phone.isEmpty()) {
            ToastUtils.show("手机号不能为空！")
            return false
        }
        // A number must be exactly 11 characters, start with 1 and be all digits: "13800001234"
        // passes, while "1380000123" (10 characters) or "23800001234" fails.
        if (phone.length != 11 || !phone.startsWith("1") || !phone.all { it.isDigit() }) {
            ToastUtils.show("请填写正确的手机号！")
            return false
        }
        return true
    }

    private fun sendCode() {
        val phone = mobile()
        if (!validMobile(phone)) return
        val json = JSONObject()
        json.put("mobile", phone)
        ServerApi.postSignedData("uc-02", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                // An empty answer leaves info null, so the else branch shows the default message.
                val info = if (StringUtils.isEmptyOrNull(data)) null else JsonParser.fromJson(data, BaseInfo::class.java)
                if ("0" == info?.status) {
                    codeTimer?.start()
                } else {
                    ToastUtils.show(info?.msg.takeUnless { it.isNullOrEmpty() } ?: "发送失败")
                }
            }

            override fun onFailure(error: String?) {
                ToastUtils.show("网络连接不可用")
            }
        })
    }

    private fun bind() {
        val phone = mobile()
        if (!validMobile(phone)) return
        val code = (findViewById<EditText>(R.id.bind_input_code)?.text?.toString() ?: "").trim()
        if (code.isEmpty()) {
            ToastUtils.show("请输入验证码")
            return
        }
        val wx = loginData?.weixin
        // Without an openid there is nothing to bind the number to, so the screen closes.
        if (wx == null || StringUtils.isEmptyOrNull(wx.openid)) {
            ToastUtils.show("微信授权信息已失效，请重新登录")
            finish()
            return
        }
        val json = JSONObject()
        json.put("mobile", phone)
        json.put("checkcode", code)
        json.put("openid", wx.openid)
        // Optional fields are sent as "" because org.json removes a key when it is put with null,
        // so these keys are always present.
        json.put("unionid", wx.unionid ?: "")
        json.put("nickname", wx.nickname ?: "")
        json.put("sex", wx.sex ?: "")
        json.put("headimgurl", wx.headimgurl ?: "")
        json.put("sourcecode", AppApplication.getApp()?.channelName ?: "")
        json.put("equipcode", AppUtils.getEquipCode(this))
        // Both callbacks close the dialog.
        showLoadingDialog()
        ServerApi.postSignedData("wx-03", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                cancelLoadingDialog()
                val result = if (StringUtils.isEmptyOrNull(data)) null else JsonParser.fromJson(data, LoginResultInfo::class.java)
                // onBound also needs a non-empty userid, because it stores that id and routes with
                // it.
                if (result != null && "0" == result.status && !StringUtils.isEmptyOrNull(result.userid)) {
                    onBound(result)
                } else {
                    ToastUtils.show(result?.msg.takeUnless { it.isNullOrEmpty() } ?: "绑定失败")
                }
            }

            override fun onFailure(error: String?) {
                cancelLoadingDialog()
                ToastUtils.show("网络连接超时")
            }
        })
    }

    /** Saves the new session like a WeChat login on LoginActivity, then routes on. */
    private fun onBound(result: LoginResultInfo) {
        // bind calls onBound only after checking userid, so it is non-null here.
        val userId = result.userid!!
        val store = getSharedPreferences()
        // The store can be null (BaseActivity leaves it unset when it is unavailable); the writes
        // are then skipped.
        store?.encode("userid", userId)
        store?.encode("username", result.username)
        store?.encode("loginusername", result.username)
        store?.encode("usernumber", result.mobile)
        store?.encode("sex", result.sex)
        ImFacade.clearLocal(this, userId)
        ServerApi.reportUserLogin(this, AppCacheStore.getUserGtCid())
        ServerApi.saveDeviceInfo(this)
        // Each of the three event types reaches its own subscribers, so all of them refresh after
        // the login.
        EventBus.getDefault().post(LocalRefreshEvent("loginorout", "", -1, ""))
        EventBus.getDefault().post(RefreshEvent("success"))
        EventBus.getDefault().post(RefreshEvent2(true))
        // The screen finishes after routing, so Back does not return to the binding form.
        AppLinkNavigator.routeToPage(this, loginData?.toNext, userId, loginData)
        finish()
    }

    override fun onClick(v: View?) {
        // Dropping fast repeat taps keeps a double tap on confirm from sending "wx-03" twice.
        if (v == null || ClickUtils.isFastClick()) return
        when (v.id) {
            R.id.btn_back -> finish()
            R.id.bind_get_code -> sendCode()
            R.id.bind_confirm -> bind()
        }
    }

    override fun onDestroy() {
        // Cancelling stops onTick from running after the screen is gone.
        codeTimer?.cancel()
        super.onDestroy()
    }
}
