/*
 * Runs a phone-number change as a sequence of pages in a view flipper. A button first asks the
 * server whether a change is allowed (livenew-137); if it is, the next page opens, sends a code to
 * the stored number and starts a 60-second resend countdown. A complete code is checked
 * (livenew-139), and success moves to the new-number page, which stops the first countdown. There
 * the user requests a code for the new number (livenew-138, type "02") and submits the change
 * (livenew-140), which posts an EventBus event and closes the screen. The two timer fields are
 * cancelled on back navigation.
 */
package com.dalronia.carrytreasure.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.CodeInputLayout
import com.dalronia.carrytreasure.view.MyViewFlipper
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.regex.Pattern
import unnamed.ChangeBankEvent
import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.MmkvHelper
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class ChangeMobile : BaseActivity(),View.OnClickListener {
    /**
     * Holds the countdown most recently started for the current number, so back handling and the
     * move to the new-number page can cancel it; newTimer plays the same role for the new number.
     */
    private var originalTimer: CountDownTimer? = null
    private var newTimer: CountDownTimer? = null
    /**
     * Filled from MMKV in onCreate and compared with the typed number so that the same number
     * cannot be submitted as the new one.
     */
    private var currentMobile: String? = ""

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changemobile)
        // 初始化视图
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<BorderTextView>(R.id.bt_verification)?.setOnClickListener(this)
        findViewById<TextView>(R.id.resent_code)?.setOnClickListener(this)
        findViewById<TextView>(R.id.send_code)?.setOnClickListener(this)
        findViewById<BorderTextView>(R.id.commit_newphone)?.setOnClickListener(this)
        findViewById<TextView>(R.id.title_tv)?.text = "更换手机号"
        // 读取当前绑定的手机号
        val mmkv = MmkvHelper.getMmkv("GetDevice")
        // If getMmkv returns null the field becomes null, and the string template below would then
        // show the text "null".
        currentMobile = mmkv?.decodeString("usernumber","")
        findViewById<TextView>(R.id.curr_mobile).text = currentMobile
        findViewById<TextView>(R.id.curr_code_mobile).text = "已发送至手机${currentMobile}"

        // The count passed in selects the step: at 1 the code page for the current number is
        // shown, at 2 the new-number page is shown.
        findViewById<MyViewFlipper>(R.id.viewFlipper).setOnViewCountListeners(object: MyViewFlipper.OnViewCountListener{
            override fun onViewCountChanged(count: Int) {
               when(count){
                   1 ->{
                       findViewById<CodeInputLayout>(R.id.code_input).showKeyboard()
                       // Every arrival at this page sends a fresh code and restarts the countdown.
                       startCountdown(currentMobile,"original")
                   }
                   2 ->{
                       originalTimer?.cancel()
                       KeyboardUtils.showKeyboard(findViewById<EditText>(R.id.new_phonenum),this@ChangeMobile)
                   }
               }
            }
        })

        // The code passed to onSuccess is not used; verifyOldCode reads it back from the view
        // through getPhoneCode.
        findViewById<CodeInputLayout>(R.id.code_input).setInputListener(object: CodeInputLayout.InputListener{
            override fun onSuccess(code: String) {
                verifyOldCode("original")
            }

            override fun onIncomplete() {

            }
        })

    }

    override fun onBackPressed() {
        newTimer?.cancel()
        originalTimer?.cancel()
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        // Drops taps that ClickUtils reports as too fast, so one double tap cannot fire the same
        // request twice.
        if(ClickUtils.isFastClick()){
            return
        }
        when(view?.id){
            R.id.btn_back ->{
                KeyboardUtils.hideKeyboard(this)
                newTimer?.cancel()
                originalTimer?.cancel()
                this.finish()
            }
            R.id.bt_verification->{
                 requestVerification()
            }
            R.id.resent_code ->{
                // Only reachable again after the countdown's onFinish makes the label clickable.
                startCountdown(currentMobile,"original")
            }
            R.id.send_code ->{
                // 获取页面上输入的手机号码
                val newPhone = findViewById<EditText>(R.id.new_phonenum).text.toString().trim()
                // The checks run in order (empty, 11 characters, number pattern, same as current),
                // and only a number that passes all of them gets a code sent.
                if(StringUtils.isEmptyOrNull(newPhone)){
                    ToastUtils.show("请输入手机号")
                }else if (newPhone.length != 11) {
                    ToastUtils.show("请输入正确的手机号")
                }else if(!isMobileNum(newPhone)){
                    ToastUtils.show("请输入正确的手机号")
                }else if (currentMobile == newPhone) {
                    ToastUtils.show("新手机号和当前手机号相同，无需更换")
                }else{
                    startCountdown(newPhone,"new")
                }
            }

            R.id.commit_newphone ->{
                KeyboardUtils.hideKeyboard(this)
                // Only the code is checked for emptiness here; the number is sent as it currently
                // appears in the field.
                val newPhone = findViewById<EditText>(R.id.new_phonenum).text.toString().trim()
                val code = findViewById<EditText>(R.id.new_code).text.toString().trim()
                if (StringUtils.isEmptyOrNull(code)){
                    ToastUtils.show("请输入验证码")
                }else{
                    submitMobileChange(newPhone, code)
                }
            }
        }
    }

    // 提交更换手机号接口
    private fun submitMobileChange(phone: String, code: String) {
        // The button stays disabled until one of the callbacks re-enables it, which blocks
        // duplicate submissions while the request is pending.
        findViewById<BorderTextView>(R.id.commit_newphone).isEnabled = false
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put("newmobile",phone)
        params.put("checkcode",code)
        ServerApi.postSignedAction("livenew-140", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                findViewById<BorderTextView>(R.id.commit_newphone).isEnabled = true
                if (StringUtils.isEmptyOrNull(response)) {
                    ToastUtils.show("更换失败")
                    return
                }
                val info = JsonParser.fromJson(response, BaseInfo::class.java)
                // A status of "0" means success; any other status shows the server's msg, or a
                // fallback text when msg is null.
                if ("0" == info?.status) {
                    newTimer?.cancel()
                    ToastUtils.show("手机号更换成功")
                    // Notifies EventBus subscribers before the screen closes.
                    EventBus.getDefault().post(ChangeBankEvent("changemobile"))
                    finish()
                } else {
                    ToastUtils.show(info?.msg ?: "更换失败")
                }
            }

            override fun onFailure(error: String?) {
                findViewById<BorderTextView>(R.id.commit_newphone).isEnabled = true
                ToastUtils.show("更换失败")
            }
        })
    }

    // 请求验证码并启动60秒倒计时
    private fun startCountdown(phone: String?,type: String) {
        // The code request goes out before the timer starts, and the countdown runs whether or not
        // the request succeeds.
        getCode(phone,type)
        if("original" == type){
            // The countdown lasts 60 s and ticks every second. Integer division floors the label,
            // so 45,300 ms left shows 45s.
            originalTimer = object : CountDownTimer(60 * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    findViewById<TextView>(R.id.resent_code).text = "重新发送(${millisUntilFinished / 1000}s)"
                    findViewById<TextView>(R.id.resent_code).isClickable = false
                }
                override fun onFinish() {
                    // On finish the label resets and becomes clickable again, so a new code can be
                    // requested.
                    findViewById<TextView>(R.id.resent_code).text = "重新发送(60s)"
                    findViewById<TextView>(R.id.resent_code).isClickable = true
                }
            }
            originalTimer?.start()
        }else{
            newTimer = object : CountDownTimer(60 * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    findViewById<TextView>(R.id.send_code).text = "重新发送(${millisUntilFinished / 1000}s)"
                    findViewById<TextView>(R.id.send_code).isClickable = false
                }
                override fun onFinish() {
                    findViewById<TextView>(R.id.send_code).text = "重新发送(60s)"
                    findViewById<TextView>(R.id.send_code).isClickable = true
                }
            }
            newTimer?.start()
        }
    }

    fun getCode(phone: String?,type: String){
        // 获取验证码请求
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put("mobile", phone)
        // "original" maps to "01" and any other type maps to "02", which matches the mapping in
        // verifyOldCode.
        params.put("type", if ("original" == type) "01" else "02")

        // 调用获取验证码接口
        ServerApi.postSignedAction("livenew-138", this, params.toString(), CodeSentCallback())
    }

    private fun requestVerification() {
        // Disabled until a response or failure arrives, so the eligibility check cannot run twice
        // at once.
        findViewById<BorderTextView>(R.id.bt_verification).isEnabled = false
        // 查询是否允许更换手机号
        val params = JSONObject()
        params.put("userid", getUserid())

        // 调用第一个接口
        ServerApi.postSignedAction("livenew-137", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                findViewById<BorderTextView>(R.id.bt_verification).isEnabled = true
                if (StringUtils.isEmptyOrNull(response)) {
                    return
                }
                // 解析返回参数
                val json = JSONObject(response!!)
                // The flipper advances only when status is "0" and canreplacemobile is "Y"; a "0"
                // without that field does nothing, and a response with no status is ignored.
                if (json.has("status") ) {
                    if("0" == json.getString("status")){
                        if(json.has("canreplacemobile")){
                            if("Y" == json.getString("canreplacemobile")){
                                findViewById<MyViewFlipper>(R.id.viewFlipper).showNext()
                            }else{
                                ToastUtils.show("您今年已更换过手机号，不可再次更换")
                            }
                        }
                    }else{
                        // 其他错误提示
                        val msg = if (json.has("msg")) json.getString("msg") else "出错了"
                        ToastUtils.show(msg)
                    }
                }
            }

            override fun onFailure(error: String?) {
                findViewById<BorderTextView>(R.id.bt_verification).isEnabled = true
                ToastUtils.show("出错了")
            }
        })
    }

    private fun verifyOldCode(type: String){
        // 校验原手机号收到的验证码
        val codeType = if ("original" == type) "01" else "02"
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put("type", codeType)
        params.put("checkcode",findViewById<CodeInputLayout?>(R.id.code_input)?.getPhoneCode())
        ServerApi.postSignedAction("livenew-139", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                if (StringUtils.isEmptyOrNull(response)) {
                    ToastUtils.show("校验验证码出错")
                    return
                }
                val info = JsonParser.fromJson(response, BaseInfo::class.java)
                // The keyboard is hidden whether or not the code passed.
                findViewById<CodeInputLayout>(R.id.code_input).hideKeyboard()
                if ("0" == info?.status) {
                    // 成功跳转到下一步
                    findViewById<MyViewFlipper>(R.id.viewFlipper).showNext()
                } else {
                    ToastUtils.show(info?.msg ?: "校验验证码出错") // 错误提示
                }
            }

            override fun onFailure(error: String?) {
                ToastUtils.show("校验验证码出错")
            }
        })
    }

    // 校验是否手机号
    fun isMobileNum(num: String): Boolean{
        // Matches exactly 11 digits starting with 1. For example, "13800000000" matches, while
        // "23800000000" fails on its first digit.
        val p = Pattern.compile("^(1[0-9][0-9])\\d{8}$")
        return p.matcher(num).matches()
    }
}
