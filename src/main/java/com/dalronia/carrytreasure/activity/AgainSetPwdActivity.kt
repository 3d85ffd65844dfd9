/*
 * Shows a screen where the user resets a password with a phone number and an SMS code, then signs
 * in with the account the server returns. onCreate reads a LoginData from the intent, fills in the
 * phone field and wires the listeners. A global layout listener measures the keyboard, and
 * animatHandler slides the logo and form up when the keyboard opens and back down when it closes.
 * getCode checks the phone number, starts a 60-second resend countdown and posts "uc-02". The
 * reset button checks all fields and posts "uc-04"; on status "0" it saves the user fields,
 * broadcasts events, routes onward with `from` and finishes.
 */
package com.dalronia.carrytreasure.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.saleshelper.R
import com.umeng.analytics.MobclickAgent

import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

import unnamed.AppLinkNavigator
import unnamed.ChangeBankEvent
import unnamed.ClickUtils
import unnamed.DensityUtil
import org.greenrobot.eventbus.EventBus
import unnamed.ImFacade
import unnamed.KeyboardUtils
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class AgainSetPwdActivity : BaseLoginActivity() {

    /**
     * Latest phone text from onTextChanged, read by afterTextChanged to show or hide the phone
     * clear icon.
     */
    private var phoneText: CharSequence? = null
    private var pwdText: CharSequence? = null
    /**
     * Both bar heights are read once in onCreate; their sum is the height above which a missing
     * part of the window counts as a keyboard.
     */
    private var statusBarHeight = 0
    private var navigationBarHeight = 0
    /**
     * Set once, on the first layout pass where a keyboard is found, and kept after that.
     */
    private var keyboardHeight = 0
    /**
     * Last keyboard state sent to animatHandler, so that an animation runs only when the state
     * changes.
     */
    private var keyboardVisible = false
    private var countDownTimer: CountDownTimer? = null
    private var loginData: LoginData? = null

    private val clearClickListener = ClearClickListener()
    /**
     * Target passed to AppLinkNavigator after a successful reset; it is an empty string when
     * loginData has no toNext.
     */
    var from = ""

    /**
     * Cancels the resend countdown so its ticks stop touching this screen's views after leaving.
     */
    override fun onBackPressed() {
        countDownTimer?.cancel()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_againsetpwd)
        // Without a "loginData" extra, an empty LoginData is used, so loginData is non-null from
        // here on.
        loginData = if (intent?.hasExtra("loginData")!!) {
            intent?.getSerializableExtra("loginData") as LoginData
        } else {
            LoginData()
        }
        from = if (StringUtils.isEmptyOrNull(loginData!!.toNext))
            ""
        else
            loginData?.toNext!!
        val mobiles = loginData?.mobiles
        // Prefills the phone field and puts the cursor after the last digit.
        if (!StringUtils.isEmptyOrNull(mobiles)) {
            findViewById<EditText>(R.id.reset_phoneNumber).setText(mobiles)
            findViewById<EditText>(R.id.reset_phoneNumber).setSelection(mobiles?.length!!)
        }
        initView()
        registerMonitor()
        registerEditText()
        // The bar heights must be known before the layout listener is added, because
        // checkKeyboardVisibility compares against them.
        statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        navigationBarHeight =
            if (ImmersionBar.hasNavigationBar(this)) ImmersionBar.getNavigationBarHeight(this) else 0
        findViewById<RelativeLayout>(R.id.mainlayout).viewTreeObserver.addOnGlobalLayoutListener(
            layoutListener
        )
        // Runs for 60 s and ticks every 1 s; it is only started by getCode once the phone number
        // passes all checks.
        countDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
            // Makes the resend button clickable again and gives it back its active color.
            override fun onFinish() {
                findViewById<TextView>(R.id.reset_getCode).text = "重新获取"
                findViewById<TextView>(R.id.reset_getCode).setTextColor(Color.parseColor("#7a71d5"))
                findViewById<TextView>(R.id.reset_getCode).isClickable = true
            }

            // Seconds are found by integer division, for example 45300 ms left shows "重发(45s)";
            // the button is not clickable while counting.
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.reset_getCode).text = "重发(" + millisUntilFinished / 1000 + "s)"
                findViewById<TextView>(R.id.reset_getCode).setTextColor(Color.parseColor("#999999"))
                findViewById<TextView>(R.id.reset_getCode).isClickable = false
            }
        }

        findViewById<TextView>(R.id.reset_getCode).setOnClickListener { getCode() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued keyboard messages so no animation starts on the views of a destroyed
        // activity, and detaches the layout listener.
        animatHandler.removeCallbacksAndMessages(null)
        findViewById<RelativeLayout>(R.id.mainlayout).viewTreeObserver.removeOnGlobalLayoutListener(
            layoutListener
        )
    }

    /**
     * The message obj is a Boolean: true means the keyboard opened, false means it closed.
     */
    var animatHandler: Handler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        if (msg.obj as Boolean) {
            val logoImage = findViewById<ImageView>(R.id.logo_img)
            val scaleXAnima = ObjectAnimator.ofFloat(logoImage, "ScaleX", 1f, 0.7f)
            val scaleYAnima = ObjectAnimator.ofFloat(logoImage, "ScaleY", 1f, 0.7f)
            val tranY = ObjectAnimator.ofFloat(
                logoImage,
                "TranslationY",
                0f,
                (-DensityUtil.dp2px(this@AgainSetPwdActivity, 100.0f)).toFloat()
            )
            val tranlayoutY = ObjectAnimator.ofFloat(
                findViewById<RelativeLayout>(R.id.content_layout),
                "TranslationY",
                0f,
                (-DensityUtil.dp2px(this@AgainSetPwdActivity, 150.0f)).toFloat()
            )

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(scaleXAnima, scaleYAnima, tranY, tranlayoutY)
            animatorSet.duration = 300
            animatorSet.start()
        } else {
            val logoImage = findViewById<ImageView>(R.id.logo_img)
            val scaleXAnima = ObjectAnimator.ofFloat(logoImage, "ScaleX", 0.7f, 1f)
            val scaleYAnima = ObjectAnimator.ofFloat(logoImage, "ScaleY", 0.7f, 1f)
            val tranY = ObjectAnimator.ofFloat(
                logoImage,
                "TranslationY",
                (-DensityUtil.dp2px(this@AgainSetPwdActivity, 100.0f)).toFloat(),
                0f
            )
            val tranlayoutY = ObjectAnimator.ofFloat(
                findViewById<RelativeLayout>(R.id.content_layout),
                "TranslationY",
                (-DensityUtil.dp2px(this@AgainSetPwdActivity, 150.0f)).toFloat(),
                0f
            )

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(scaleXAnima, scaleYAnima, tranY, tranlayoutY)
            animatorSet.duration = 300
            animatorSet.start()
        }
        // Returning false lets the Handler go on to its own handleMessage after this callback.
        false
    })

    /**
     * Held in a field so the same instance added in onCreate can be removed in onDestroy.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboardVisibility() }

    /**
     * Treats the height the visible window frame lacks, compared with the root view, as the
     * keyboard, after allowing for the system bars.
     */
    private fun checkKeyboardVisibility() {
        val r = Rect()
        val mainlayout = findViewById<RelativeLayout>(R.id.mainlayout)
        mainlayout.getWindowVisibleDisplayFrame(r)

        val screenHeight = mainlayout.rootView.height
        // Example: root height 2340 and visible frame 1400 tall give keypadHeight 940; with a
        // status bar of 80 and a navigation bar of 130 the threshold is 210, so the keyboard is
        // shown and keyboardHeight becomes 730.
        val keypadHeight = screenHeight - (r.bottom - r.top)
        if (keyboardHeight == 0) {
            if (keypadHeight > statusBarHeight + navigationBarHeight) {
                keyboardHeight = keypadHeight - statusBarHeight - navigationBarHeight
            }
        }

        // Only a change of state sends a message, so repeated layout passes with the keyboard open
        // do not start the animation again.
        if (keyboardVisible) {
            if (keypadHeight <= statusBarHeight + navigationBarHeight) {
                keyboardVisible = false
                val message: Message = Message.obtain()
                message.obj = false
                animatHandler.sendMessage(message)
            }
        } else {
            if (keypadHeight > statusBarHeight + navigationBarHeight) {
                keyboardVisible = true
                val message: Message = Message.obtain()
                message.obj = true
                animatHandler.sendMessage(message)
            }
        }
    }

    /**
     * Checks, in order, that the phone number is not empty, is 11 characters after trimming, and
     * matches isMobileNum; a failed check only shows a toast.
     */
    fun getCode() {
        val phoneNumber = findViewById<EditText>(R.id.reset_phoneNumber).text.toString().trim()
        if (StringUtils.isEmptyOrNull(phoneNumber)) {
            ToastUtils.showToast("手机号不能为空")
        } else if (phoneNumber.length != 11) {
            ToastUtils.showToast("请填写正确的手机号")
        } else if (!isMobileNum(phoneNumber)) {
            ToastUtils.showToast("请填写正确的手机号")
        } else {
            // The countdown starts before the request is sent, so the button is locked even if the
            // request fails.
            countDownTimer?.start()
            val postObject = JSONObject()
            postObject.put("mobile", phoneNumber)
            // The request body is only {"mobile": phone}; SendCodeCallback shows a toast on
            // network failure.
            ServerApi.postSignedData("uc-02", this, postObject.toString(),
                SendCodeCallback()
            )
        }
    }

    /**
     * Hides each clear icon when its field starts empty, for example when no phone number was
     * prefilled.
     */
    fun initView() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.reset_phoneNumber).text.toString())) {
            findViewById<ImageView>(R.id.number_clears).visibility = View.GONE
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.reset_pwd1).text.toString())) {
            findViewById<ImageView>(R.id.pwd1_clears).visibility = View.GONE
        }
    }

    /**
     * Accepts exactly 11 digits that begin with 1, for example "13812345678"; the whole string
     * must match, and a null argument throws.
     */
    fun isMobileNum(num: String?): Boolean {
        val p =
            "^(1[0-9][0-9])\\d{8}\$" //遵循格式化手机号的正则表达式

        // 编译正则表达式
        val pattern = Pattern.compile(p)
        return pattern.matcher(num!!).matches()
    }

    /**
     * Each field gets two listeners: a TextWatcher that shows its clear icon while there is text,
     * and a focus listener that hides the icon when the field loses focus.
     */
    fun registerEditText() {
        //编辑输入框添加监听
        findViewById<EditText>(R.id.reset_phoneNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                phoneText = arg0
            }

            override fun afterTextChanged(arg0: Editable) {
                if (phoneText?.length!! > 0) {
                    findViewById<ImageView>(R.id.number_clears).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.number_clears).visibility = View.GONE
                }
            }
        })

        //获取焦点事件
        findViewById<EditText>(R.id.reset_phoneNumber).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                findViewById<ImageView>(R.id.number_clears).visibility = View.GONE
            } else {
                val phoneEdit = findViewById<EditText>(R.id.reset_phoneNumber).text
                // The text is trimmed before the check, so a phone field holding only spaces keeps
                // its icon hidden on focus, though the TextWatcher would still show it while
                // typing.
                if (TextUtils.isEmpty(phoneEdit.trim())) {
                    findViewById<ImageView>(R.id.number_clears).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.number_clears).visibility = View.VISIBLE
                }
            }
        }


        //编辑输入框添加监听
        findViewById<EditText>(R.id.reset_pwd1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                pwdText = arg0
            }

            override fun afterTextChanged(arg0: Editable) {
                if (pwdText?.isNotEmpty()!!) {
                    findViewById<ImageView>(R.id.pwd1_clears).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.pwd1_clears).visibility = View.GONE
                }
            }
        })

        //获取焦点事件
        findViewById<EditText>(R.id.reset_pwd1).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                findViewById<ImageView>(R.id.pwd1_clears).visibility = View.GONE
            } else {
                // Unlike the phone field, this check does not trim, so spaces alone count as text.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.reset_pwd1).text.toString())) {
                    findViewById<ImageView>(R.id.pwd1_clears).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.pwd1_clears).visibility = View.VISIBLE
                }
            }
        }
    }

    fun registerMonitor() {
        findViewById<ImageView>(R.id.number_clears).setOnClickListener(clearClickListener)
        findViewById<ImageView>(R.id.pwd1_clears).setOnClickListener(clearClickListener)

        // Cancels the countdown and hides the keyboard, then finishes 50 ms later so the keyboard
        // starts hiding before the activity closes.
        findViewById<ImageView>(R.id.again_back).setOnClickListener {
            countDownTimer?.cancel()
            KeyboardUtils.hideSoftInput(this)
            Handler().postDelayed({
                this@AgainSetPwdActivity.finish()
            }, 50)
        }
        // Validation stops at the first failure: empty phone, wrong length, pattern mismatch,
        // empty code, empty password, then a password length outside 6 to 16 inclusive (5 is
        // rejected, 16 is accepted).
        findViewById<TextView>(R.id.txt_resetPwd).setOnClickListener {
            val number = findViewById<EditText>(R.id.reset_phoneNumber).text.toString()
            val code = findViewById<EditText>(R.id.reset_code).text.toString()
            val pwd1 = findViewById<EditText>(R.id.reset_pwd1).text.toString()
            // The phone number is not trimmed here, unlike in getCode, so leading or trailing
            // spaces make the length check fail.
            if ("" == number) {
                ToastUtils.showToast("手机号不能为空")
            } else if (number.length != 11) {
                ToastUtils.showToast("请输入正确的手机号")
            } else if (!isMobileNum(number)) {
                ToastUtils.showToast("请输入正确的手机号")
            } else if ("" == code) {
                ToastUtils.showToast("验证码不能为空")
            } else if ("" == pwd1) {
                ToastUtils.showToast("密码不能为空")
            } else {
                if (pwd1.length < 6 || pwd1.length > 16) {
                    ToastUtils.showToast("密码长度为6-16位！")
                } else {
                    // Sends the code, the new password, the phone number and the app's channel
                    // name, with an empty userid.
                    val postObject = JSONObject()
                    postObject.put("userid", "")
                    postObject.put("checkcode", code)
                    postObject.put("newpassword", pwd1)
                    postObject.put("mobile", number)
                    postObject.put("sourcecode", AppApplication.getApp().channelName)
                    ServerApi.postSignedData("uc-04", this, postObject.toString(),
                        object : ResponseCallback {
                            override fun onSuccess(data: String) {
                                try {
                                    // An empty response is ignored; any status other than "0" or
                                    // "1" also does nothing.
                                    if (!StringUtils.isEmptyOrNull(data)) {
                                        val object6 = JSONObject(data)

                                        //返回状态
                                        val status = object6.getString("status")
                                        // getString throws JSONException when a key is missing, so
                                        // a response without "username" stops after userid has
                                        // been saved, and the catch below only prints the trace.
                                        if ("0" == status) {
                                            //获取userid并保存
                                            val userid = object6.getString("userid")
                                            sharedPreferences.encode("userid", userid)
                                            //获取username并保存
                                            val username = object6.getString("username")
                                            sharedPreferences.encode("username", username)
                                            // Reads the phone field again at response time instead
                                            // of the validated value, trimmed.
                                            sharedPreferences.encode(
                                                "usernumber",
                                                findViewById<EditText>(R.id.reset_phoneNumber).text.toString().trim()
                                            )
                                            sharedPreferences.encode("loginusername", username)
                                            if (object6.has("sex")) {
                                                sharedPreferences.encode("sex", object6.getString("sex"))
                                            }
                                            MobclickAgent.onProfileSignIn(userid)
                                            // These three events are posted before routing, so
                                            // their subscribers hear about the sign-in before this
                                            // screen finishes.
                                            EventBus.getDefault()
                                                .post(LocalRefreshEvent("loginorout", "", -1, ""))
                                            EventBus.getDefault().post(ChangeBankEvent("OK"))
                                            EventBus.getDefault().post(RefreshEvent2(true))
                                            countDownTimer?.cancel()
                                            ServerApi.saveDeviceInfo(applicationContext)
                                            // Routing uses `from` taken from the intent's toNext,
                                            // together with the new userid and the original
                                            // loginData.
                                            AppLinkNavigator.routeToPage(this@AgainSetPwdActivity, from, userid, loginData)
                                            ImFacade.clearLocal(this@AgainSetPwdActivity, userid)
                                            this@AgainSetPwdActivity.finish()
                                        } else if ("1" == status) {
                                            // For status "1" the server's own msg text is shown.
                                            val msg = object6.getString("msg")
                                            ToastUtils.showToast(msg)
                                        }
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onFailure(data: String) {
                                ToastUtils.showToast(R.string.network_error)
                            }
                        })
                }
            }
        }
    }

    /**
     * Shared by both clear icons; it tells them apart by view id.
     */
    inner class ClearClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            // Ignores the click when ClickUtils.isFastClick() returns true.
            if (ClickUtils.isFastClick()) {
                return
            }
            when (v.id) {
                // Setting empty text fires the field's TextWatcher, which then hides the icon that
                // was tapped.
                R.id.number_clears -> findViewById<EditText>(R.id.reset_phoneNumber).setText("")
                R.id.pwd1_clears -> findViewById<EditText>(R.id.reset_pwd1).setText("")

            }
        }
    }

    /**
     * Used only by getCode; a successful response needs no handling because the countdown is
     * already running, and a failure shows the network error toast.
     */
    class SendCodeCallback : ResponseCallback {

        override fun onSuccess(data: String) {}

        override fun onFailure(data: String) {
            ToastUtils.showToast(R.string.network_error)
        }
    }

}
