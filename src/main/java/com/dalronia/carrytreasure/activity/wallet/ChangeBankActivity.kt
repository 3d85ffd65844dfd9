/*
 * Lets the user confirm their phone by SMS code before editing bank card details. onCreate shows
 * the stored number and builds a 60-second countdown. Tapping get_code calls getCode, which starts
 * the countdown and asks the server to send a code. Commit calls verifyCode, and only a status "0"
 * reply moves on to BankInfoActivity. The get_code label also works as state, deciding whether
 * another code may be requested.
 */
package com.dalronia.carrytreasure.activity.wallet

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_changebank.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.StringUtils
import unnamed.ChangeBankEvent
import unnamed.ServerApi
import unnamed.PairFactory
import unnamed.KeyboardUtils
import unnamed.ToastUtils
import unnamed.ResponseCallback

class ChangeBankActivity : BaseActivity(), View.OnClickListener {

    /**
     * Built in onCreate and cancelled on back press, on the back button and after a successful
     * verification.
     */
    @JvmField
    var codeTimer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changebank)
        title_tv.text = "更换银行卡"
        btn_back.setOnClickListener(this)
        get_code.setOnClickListener(this)
        commit_bankinfo.setOnClickListener(this)

        // The number is read from shared preferences under "usernumber". An empty default makes
        // getCode stop with a toast.
        mobile_number.text = getSharedPreferences().getString("usernumber", "")

        // Runs 60000 ms and ticks every 1000 ms. The label shows whole seconds left by integer
        // division, so 59400 ms gives "重发(59s)".
        codeTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                get_code.text = "重发(${millisUntilFinished / 1000}s)"
            }

            override fun onFinish() {
                // This text matches one of the two labels onClick accepts, so a new code can be
                // requested again.
                get_code.text = "重新获取"
            }
        }

    }

    fun verifyCode() {
        val sendJson = JSONObject()
        sendJson.put("userid", getUserid())
        sendJson.put("checkcode", input_code.text.toString().trim())
        // Sends the userid and the trimmed code. onFailure is empty, so a failed request leaves
        // the screen unchanged.
        ServerApi.postSignedAction("livenew-132", this, sendJson.toString(),object :ResponseCallback{
            override fun onSuccess(body: String?) {
                if (!StringUtils.isEmptyOrNull(body)){
                    val dealBody = JsonParser.fromJson(body, BaseInfo::class.java)
                    // Only status "0" counts as verified; any other status shows the server
                    // message.
                    if ("0" == dealBody?.status){
                        codeTimer?.cancel()
                        EventBus.getDefault().post(ChangeBankEvent("CHANGEBANK"))
                        // Passes pagetype=edit to BankInfoActivity. finish then takes this screen
                        // off the back stack.
                        AnkoInternals.internalStartActivity(this@ChangeBankActivity, BankInfoActivity::class.java, arrayOf(PairFactory.of("pagetype","edit")))
                        finish()
                    }else{
                        dealBody?.msg?.let { ToastUtils.show(it) }
                    }
                }
            }

            override fun onFailure(e: String?) {
            }
        })
    }

    fun getCode() {
        if (StringUtils.isEmptyOrNull(mobile_number.text.toString().trim())){
            ToastUtils.show("手机号不能为空")
            return
        }
        // The countdown starts before the request is sent, and GetCodeCallback ignores the reply.
        // So the timer runs whatever the server answers.
        codeTimer?.start()
        val sendJson = JSONObject()
        sendJson.put("userid", getUserid())
        sendJson.put("mobile", mobile_number.text.toString().trim())
        ServerApi.postSignedAction("livenew-131", this, sendJson.toString(), GetCodeCallback())
    }

    internal class GetCodeCallback : ResponseCallback {
        override fun onSuccess(body: String?) {}
        override fun onFailure(e: String?) {}
    }

    override fun onBackPressed() {
        codeTimer?.cancel()
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps on any of the three buttons are dropped here.
        if (ClickUtils.isFastDoubleClick()) return
        when (v?.id) {
            R.id.btn_back -> {
                codeTimer?.cancel()
                finish()
            }
            R.id.get_code -> {
                // Only request a new code when the countdown is not running
                if ("重新获取" == get_code.text.toString() || "获取验证码" == get_code.text.toString()) {
                    getCode()
                }
            }
            R.id.commit_bankinfo -> {
                KeyboardUtils.hideSoftKeyboard(this@ChangeBankActivity)
                // Only an empty code is rejected here. Its length and format are not checked.
                if (StringUtils.isEmptyOrNull(input_code.text.toString())) {
                    ToastUtils.show("请输入验证码")
                    return
                }
                verifyCode()
            }
        }
    }
}
