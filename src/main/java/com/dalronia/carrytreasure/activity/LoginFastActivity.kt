/*
 * Runs a login screen that accepts a phone number plus an SMS code, with a second path through
 * WEIXIN authorization. Clicks and text watchers lead to userLogin, or to the UMShareAPI
 * callbacks, which may fetch profile fields over HTTP before submitWeixinLogin posts them. A
 * successful response writes the account keys into getSharedPreferences(), posts EventBus events
 * and ends in toNextActivity. A global layout listener compares window heights to detect the soft
 * keyboard and sends booleans to animatHandler, which slides the logo and form up or back down.
 * loginData comes in through the intent and is handed on to the password, bind and next screens.
 */
package com.dalronia.carrytreasure.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.WXBean
import com.dalronia.saleshelper.R
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import java.io.IOException
import java.nio.charset.Charset
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_loginfast.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONException
import org.json.JSONObject
import unnamed.CircleMessageSender
import unnamed.CustomerUpdateEvent
import unnamed.DensityUtils
import unnamed.HttpRequest
import unnamed.IntentFactory
import unnamed.KeyboardUtils
import unnamed.KvStore
import unnamed.LogUtil
import unnamed.NetworkUtil
import unnamed.RefreshEvent
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UserUtil
import unnamed.AppUtil
import unnamed.UrlCallback

class LoginFastActivity : BaseLoginActivity(), View.OnClickListener, UMAuthListener {
    /**
     * Holds the "updatetime" value read in requestPublicData; when it is null or empty, a
     * successful response takes the first-save branch with no date comparison.
     */
    var lastupdate: String? = null
    /**
     * Toggled by select_img and starts false, so the box must be ticked on each visit before
     * btn_getCode will request a code.
     */
    var agreeProtocol = false
    /**
     * Filled by onComplete or requestWeixinUserInfo; submitWeixinLogin dereferences it with !!, so
     * it must be set before that call.
     */
    private var wxBean: WXBean? = null

    /**
     * Pixel heights set in onCreate; their sum is the height difference the layout listener treats
     * as "no keyboard".
     */
    var statusBarHeight = 0
    var navigationHeight = 0
    /**
     * keyboardHeight is recorded only once, from the first difference above the threshold;
     * keyboardShowing keeps the last seen state so that only transitions trigger an animation.
     */
    var keyboardHeight = 0
    var keyboardShowing = false

    /**
     * Created in initParam and used with !! in back handling and clicks, so initParam must run
     * before any of them.
     */
    private var countDownTimer: CountDownTimer? = null
    private var loginData: LoginData? = null

    /**
     * Latest mobile text from onTextChanged, which afterTextChanged reads to show or hide the
     * clear button.
     */
    private var lastMobileText: CharSequence = ""
    private val shareMedia = SHARE_MEDIA.WEIXIN

    /**
     * Empty until a login response supplies "userid"; toNextActivity and analytics read it
     * afterwards.
     */
    private var userId = ""      //用户ID

    /**
     * The message obj is cast to Boolean without a check. true shrinks the logo to 70% and lifts
     * it by 90dp and the content by 110dp; false runs the same moves in reverse back to zero. Both
     * run over 300 ms.
     */
    var animatHandler = Handler(Handler.Callback {
        val flag = it.obj as Boolean
        if (flag) {
            val anim_img_scaleX = ObjectAnimator.ofFloat(logo_img, "ScaleX", 1f, 0.7f)
            val anim_img_scaleY = ObjectAnimator.ofFloat(logo_img, "ScaleY", 1f, 0.7f)
            val anim_img_translationY = ObjectAnimator.ofFloat(logo_img, "TranslationY", 0f, -DensityUtils.dp2px(this, 90f).toFloat())
            val anim_content_translationY = ObjectAnimator.ofFloat(content_layout, "TranslationY", 0f, -DensityUtils.dp2px(this, 110f).toFloat())

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(anim_img_scaleX, anim_img_scaleY, anim_img_translationY, anim_content_translationY)
            animatorSet.duration = 300
            animatorSet.start()
        } else {
            val anim_img_scaleX = ObjectAnimator.ofFloat(logo_img, "ScaleX", 0.7f, 1f)
            val anim_img_scaleY = ObjectAnimator.ofFloat(logo_img, "ScaleY", 0.7f, 1f)
            val anim_img_translationY = ObjectAnimator.ofFloat(logo_img, "TranslationY", -DensityUtils.dp2px(this, 90f).toFloat(), 0f)
            val anim_content_translationY = ObjectAnimator.ofFloat(content_layout, "TranslationY", -DensityUtils.dp2px(this, 110f).toFloat(), 0f)

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(anim_img_scaleX, anim_img_scaleY, anim_img_translationY, anim_content_translationY)
            animatorSet.duration = 300
            animatorSet.start()

        }
        return@Callback false
    })

    /**
     * Example: a root height of 2000 with a visible frame of 1200 gives a difference of 800; with
     * bars of 60 and 120 the threshold is 180, so the keyboard counts as shown and keyboardHeight
     * becomes 620 if it is still 0.
     */
    val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val r = Rect()
            mainlayout!!.getWindowVisibleDisplayFrame(r)

            var screenHeight = mainlayout!!.rootView.height
            val heightDifference = screenHeight - (r.bottom - r.top)

            if (keyboardHeight == 0 && heightDifference > statusBarHeight + navigationHeight) {
                keyboardHeight = heightDifference - statusBarHeight - navigationHeight
            }

            // onGlobalLayout fires on every layout pass, so a message is sent only when the state
            // flips; otherwise the animation would restart from its start values each time.
            if (keyboardShowing) {
                if (heightDifference <= statusBarHeight + navigationHeight) {
                    keyboardShowing = false
                    val message = Message.obtain()
                    message.obj = false
                    animatHandler.sendMessage(message)
                }
            } else {
                if (heightDifference > statusBarHeight + navigationHeight) {
                    keyboardShowing = true

                    val message = Message.obtain()
                    message.obj = true
                    animatHandler.sendMessage(message)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loginfast)

        // Falls back to a fresh LoginData when no extra is present, so the later !! uses of
        // loginData cannot hit null.
        loginData = if (intent.hasExtra("loginData")) {
            intent.getSerializableExtra("loginData") as LoginData
        } else {
            LoginData()
        }
        // initParam installs the watchers before initView prefills the number, so the prefill also
        // updates the clear button through afterTextChanged.
        initParam()
        initView()
        // The bar heights are read first, because the keyboard listener subtracts them.
        statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        navigationHeight = if (ImmersionBar.hasNavigationBar(this)) ImmersionBar.getNavigationBarHeight(this) else 0
        mainlayout!!.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, but requestPublicData sends a request only while no "Common" data
        // is cached.
        requestPublicData("")
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removing the listener and pending messages keeps keyboard changes from animating views
        // after destruction.
        if (mainlayout != null) {
            mainlayout!!.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        }
        animatHandler.removeCallbacksAndMessages(null)
    }

    fun initParam() {
        back.setOnClickListener(this)
        login_pwd.setOnClickListener(this)
        login_user_login.setOnClickListener(this)
        clears.setOnClickListener(this)
        select_img.setOnClickListener(this)
        iv_wx_fast_login.setOnClickListener(this)
        btn_getCode.setOnClickListener(this)


        input_mobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                lastMobileText = s
            }

            override fun afterTextChanged(s: Editable) {
                if (lastMobileText.length > 0) {
                    clears.visibility = View.VISIBLE
                } else {
                    clears.visibility = View.GONE
                }
            }
        })

        // The clear button shows only while the field has focus and holds text.
        input_mobile.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                clears.visibility = View.GONE
            } else {
                if (TextUtils.isEmpty(input_mobile.text)) {
                    clears.visibility = View.GONE
                } else {
                    clears.visibility = View.VISIBLE
                }
            }
        }

        register_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // The login is sent as soon as the code reaches exactly 6 characters. A 7th character
            // does not resend it, but deleting back to 6 sends it again.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isEmpty()) {
                    return
                }
                if (s.toString().length == 6) {
                    KeyboardUtils.hideKeyboard(this@LoginFastActivity)
                    userLogin(input_mobile.text.toString(), "")
                }
            }
        })

        // The timer runs 60 s with 1 s ticks and keeps the button unclickable. At l = 59000 the
        // label shows 59s; onFinish re-enables the button.
        countDownTimer = object : CountDownTimer(60000L, 1000L) {
            override fun onFinish() {
                btn_getCode.text = "重新获取"
                btn_getCode.setTextColor(Color.parseColor("#7a71d5"))
                btn_getCode.isClickable = true
            }

            override fun onTick(l: Long) {
                btn_getCode.text = "重发(" + l / 1000 + "s)"
                btn_getCode.setTextColor(Color.parseColor("#999999"))
                btn_getCode.isClickable = false
            }
        }

    }

    fun initView() {
        // Prefers the number passed in loginData, otherwise the stored "usernumber"; either way
        // the cursor is placed after the last digit.
        if (!StringUtils.isEmpty(loginData!!.mobiles)) {
            input_mobile.setText(loginData!!.mobiles)
            input_mobile.setSelection(loginData!!.mobiles!!.length)
        } else {
            input_mobile.setText(getSharedPreferences().decodeString("usernumber", ""))
            if (!StringUtils.isEmpty(getSharedPreferences().decodeString("usernumber", ""))) {
                input_mobile.setSelection(getSharedPreferences().decodeString("usernumber", "")!!.length)
            }
        }
        if (!NetworkUtil.isConnected(this)) {
            ToastUtil.showToast("无网络连接")
        }

        if (TextUtils.isEmpty(input_mobile.text)) {
            clears.visibility = View.GONE
        }
    }

    /**
     * Matches 11 digits beginning with 1: "13812345678" passes, "23812345678" fails, and a
     * 10-digit "1381234567" fails.
     */
    fun isMobileNum(num: String): Boolean {
        val p = Pattern.compile("^(1[0-9][0-9])\\d{8}$")
        val m = p.matcher(num)
        return m.matches()
    }

    /**
     * Stops the countdown; when toNext is "caculate", the string "OK" is posted on EventBus before
     * the screen closes.
     */
    override fun onBackPressed() {
        countDownTimer!!.cancel()
        if ("caculate" == loginData!!.toNext) {
            EventBus.getDefault().post("OK")
        }
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        val intent = Intent()
        when (v.id) {
            // The checks run in order: protocol ticked, number non-empty, length 11, pattern. The
            // countdown starts before "uc-02" is sent, so the button stays locked even if the
            // request fails.
            R.id.btn_getCode -> {
                val mobileNum = input_mobile.text.toString()
                if (!agreeProtocol) {
                    ToastUtil.showToast("请先勾选下方协议")
                    return
                }
                if ("" == mobileNum) {
                    ToastUtil.showToast("手机号不能为空！")
                    return
                } else if (mobileNum.length != 11) {
                    ToastUtil.showToast("请填写正确的手机号！")
                    return
                } else if (!isMobileNum(mobileNum)) {
                    ToastUtil.showToast("请填写正确的手机号！")
                    return
                }
                countDownTimer!!.start()
                val mobileCode = JSONObject()
                try {
                    mobileCode.put("mobile", mobileNum)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                HttpRequest.sendRequest("uc-02", this, mobileCode.toString(), SmsCodeCallback())
            }
            R.id.back -> {
                countDownTimer!!.cancel()
                KeyboardUtils.hideKeyboard(this@LoginFastActivity)
                // Finishes 50 ms after hiding the keyboard, then posts "OK" when toNext is
                // "caculate", the same as a back press.
                Handler().postDelayed({
                    finish()
                    if ("caculate" == loginData!!.toNext) {
                        EventBus.getDefault().post("OK")
                    }
                }, 50)
            }
            // Copies a non-empty typed number into loginData so the password screen receives it,
            // then closes this screen.
            R.id.login_pwd -> {
                countDownTimer!!.cancel()
                val mobileNum = input_mobile.text.toString()
                if (mobileNum.isNotEmpty()) {
                    loginData!!.mobiles = mobileNum
                }

                AnkoInternals.internalStartActivity(this, LoginPwdActivity::class.java, arrayOf("loginData" to loginData))
                finish()
            }
            R.id.login_user_login -> {
                // Validates the inputs, then sends the login. Login is also sent automatically
                // when a 6-character code is entered.
                if (StringUtils.isEmpty(input_mobile.text.toString().trim { it <= ' ' })) {
                    ToastUtil.showToast("请输入手机号")
                    return
                }
                if (StringUtils.isEmpty(register_code.text.toString().trim { it <= ' ' })) {
                    ToastUtil.showToast("请输入验证码")
                    return
                }
                userLogin(input_mobile.text.toString(), "")
            }
            R.id.clears -> {
                input_mobile.setText("")
            }
            // Flips the agreement flag and swaps the checkbox image to match.
            R.id.select_img -> if (agreeProtocol) {
                agreeProtocol = false
                select_img.setImageResource(R.mipmap.login_nor)
            } else {
                agreeProtocol = true
                select_img.setImageResource(R.mipmap.login_sel)
            }
            R.id.iv_wx_fast_login -> loginWeixin()
        }
    }

    /**
     * getPlatformInfo reports back through this activity's UMAuthListener methods; the toast is
     * shown right after the call, before any result arrives.
     */
    private fun loginWeixin() {
        val umShareAPI = UMShareAPI.get(this)
        if (!umShareAPI.isInstall(this, shareMedia)) {
            ToastUtil.showToast("您没有安装微信")
            return
        }
        umShareAPI.getPlatformInfo(this, shareMedia, this)
        ToastUtil.showToast("正在验证")
    }

    override fun onStart(share_media: SHARE_MEDIA) {
    }

    /**
     * A null map does nothing. When name, iconurl and gender are all empty, the profile is fetched
     * with the returned access_token and openid; otherwise the fields already in the map are
     * submitted directly.
     */
    override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: MutableMap<String, String>?) {
        map?.let {
            wxBean = WXBean()
            wxBean!!.openid = map["openid"]
            wxBean!!.unionid = map["unionid"]
            wxBean!!.name = map["name"]
            wxBean!!.iconurl = map["iconurl"]
            wxBean!!.gender = map["gender"]

            val loginUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + map["access_token"] + "&openid=" + map["openid"]

            if (StringUtils.isEmpty(map["name"]) && StringUtils.isEmpty(map["iconurl"]) && StringUtils.isEmpty(map["gender"])) {
                requestWeixinUserInfo(loginUrl)
            } else {
                submitWeixinLogin()
            }
        }
    }

    override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {
        LogUtil.error("wxlogin", throwable.message)
    }

    override fun onCancel(share_media: SHARE_MEDIA, i: Int) {
    }

    /**
     * Uses tag 1001 and rebuilds wxBean from openid, unionid, nickname, headimgurl and sex. A sex
     * of "1" maps to one label and any other value to the other. A missing key throws
     * JSONException, so nothing is submitted, and failures are ignored.
     */
    private fun requestWeixinUserInfo(url: String) {
        HttpRequest.requestUrl(url, 1001, this, object : UrlCallback {

            override fun requestGetData(tag: Int, data: String) {
                try {
                    if (!StringUtils.isEmpty(data)) {
                        val dataJson = JSONObject(data)
                        wxBean = WXBean()
                        wxBean!!.openid = dataJson.getString("openid")
                        wxBean!!.unionid = dataJson.getString("unionid")
                        wxBean!!.name = dataJson.getString("nickname")
                        wxBean!!.iconurl = dataJson.getString("headimgurl")
                        wxBean!!.gender = if ("1" == dataJson.getString("sex")) "男" else "女"

                        submitWeixinLogin()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun requestFaile(tag: Int, data: String) {}
        })
    }

    /**
     * 提交微信登录
     */
    private fun submitWeixinLogin() {
        // Only non-empty profile fields go into the body, plus the channel name and device id, and
        // it is sent as "wx-01".
        try {
            val wxLogin = JSONObject()
            if (!StringUtils.isEmpty(wxBean!!.openid)) {
                wxLogin.put("openid", wxBean!!.openid)
            }
            if (!StringUtils.isEmpty(wxBean!!.unionid)) {
                wxLogin.put("unionid", wxBean!!.unionid)
            }
            if (!StringUtils.isEmpty(wxBean!!.name)) {
                wxLogin.put("nickname", wxBean!!.name)
            }
            if (!StringUtils.isEmpty(wxBean!!.gender)) {
                wxLogin.put("sex", wxBean!!.gender)
            }
            if (!StringUtils.isEmpty(wxBean!!.iconurl)) {
                wxLogin.put("headimgurl", wxBean!!.iconurl)
            }
            wxLogin.put("sourcecode", AppApplication.getApp().channelName)
            wxLogin.put("equipcode", AppUtil.getDeviceId(this))
            HttpRequest.sendRequest("wx-01", this, wxLogin.toString(), object : ResponseCallback {
                override fun onSuccess(data: String) {
                    try {
                        if (!StringUtils.isEmpty(data)) {
                            val respon = JSONObject(data)
                            // Status "0" with isbind "Y" stores the account keys, using "" for
                            // missing optional ones, then posts refresh events, sends
                            // CircleMessageSender, uploads user info, signs in analytics under
                            // "WX" and moves on. Any other isbind passes wxBean inside loginData
                            // to BindMobileActivity.
                            if ("0" == respon.getString("status")) {
                                if ("Y" == respon.getString("isbind")) {
                                    userId = respon.getString("userid")
                                    getSharedPreferences()?.encode("userid", userId)
                                    getSharedPreferences()?.encode("username", if (respon.has("username")) respon.getString("username") else "")
                                    getSharedPreferences()?.encode("loginusername", if (respon.has("username")) respon.getString("username") else "")
                                    getSharedPreferences()?.encode("usernumber", if (respon.has("mobile")) respon.getString("mobile") else "")
                                    getSharedPreferences()?.encode("sex", if (respon.has("sex")) respon.getString("sex") else "")
                                    EventBus.getDefault().post(LocalRefreshEvent("atteste", "13", -1, ""))
                                    EventBus.getDefault().post(CustomerUpdateEvent("success"))

                                    if (respon.has("userid")) {
                                        CircleMessageSender().send(this@LoginFastActivity, userId)
                                    }

                                    HttpRequest.uploadUserInfo(this@LoginFastActivity, UserUtil.getUserInfo(this@LoginFastActivity))
                                    MobclickAgent.onProfileSignIn("WX",userId)

                                    toNextActivity()
                                } else {
                                    loginData?.weixin = wxBean
                                    AnkoInternals.internalStartActivity(this@LoginFastActivity, BindMobileActivity::class.java, arrayOf("loginData" to loginData))
                                    finish()
                                }
                            } else {
                                // A non-zero status shows the server's "msg", falling back to the
                                // fixed failure text when that is empty.
                                if (!StringUtils.isEmpty(respon.getString("msg"))) {
                                    ToastUtil.showToast(respon.getString("msg"))
                                } else {
                                    ToastUtil.showToast("微信登录失败")
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // Any transport failure gives the same timeout toast; wxBean stays set, so another
                // tap re-authorizes from scratch.
                override fun onFailure(data: String) {
                    ToastUtil.showToast("网络连接超时")
                }

            })
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * 请求运营公共数据
     */
    private fun requestPublicData(lastupdatetime: String) {
        // The "Common" key in the "Commonality" store gates the request; once it holds data, this
        // method does nothing.
        var reference: MMKV? = KvStore.open("Commonality")
        val common = reference?.decodeString("Common", "")
        if (StringUtils.isEmpty(common)) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val lastData = JSONObject()
            try {
                lastupdate = reference?.getString("updatetime", "")
                lastData.put("lastupdatetime", lastupdate)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Sends the stored update time as "lastupdatetime". A reply with status "0" and hasnew
            // "yes" (any case) is the only one considered for saving.
            HttpRequest.sendCommonRequest("sys-03", this, lastData.toString(), object : ResponseCallback {
                override fun onSuccess(data: String) {
                    try {
                        if (!StringUtils.isEmpty(data)) {
                            val common = JSONObject(data)
                            val status = common.getString("status")
                            val hasnew = common.getString("hasnew")
                            // 当前请求获取到的为最新的数据，准予保存在本地
                            if ("0" == status && "yes".equals(hasnew, true)) {
                                // 第一次存入最新公共数据
                                if (TextUtils.isEmpty(lastupdate)) {
                                    // With no stored time, the response, its "updatetime" and its
                                    // "awardtext" are saved without comparison.
                                    reference?.encode("Common", data)
                                    val updatetime = common.getString("updatetime")
                                    reference?.encode("updatetime", updatetime)
                                    reference?.encode("awardtext", common.getString("awardtext"))
                                } else if (!common.has("updatetime")) {
                                    // Without "updatetime" there is nothing to compare, so the
                                    // response is dropped.
                                    return
                                } else {
                                    val updatetime = common.getString("updatetime")
                                    try {
                                        // Both times are parsed with the same pattern. The data is
                                        // overwritten only when the stored time is strictly
                                        // earlier; equal or later stored times keep the cache, and
                                        // a parse failure skips saving.
                                        val currentdate = sdf.parse(updatetime)
                                        val currentTime = currentdate.time
                                        val olddate = sdf.parse(lastupdate!!)
                                        val oldTime = olddate.time
                                        // 将比当前数据库中的数据版本新的数据保存
                                        if (oldTime < currentTime) {
                                            reference?.encode("Common", data)
                                            reference?.encode("updatetime", updatetime)
                                            reference?.encode("awardtext", common.getString("awardtext"))
                                        }
                                    } catch (e: ParseException) {
                                        e.printStackTrace()
                                    }

                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }

                // On failure, the bundled asset "common.txt" is read whole as UTF-8 into "Common".
                // "updatetime" is not written, so the next successful save takes the first-save
                // branch.
                override fun onFailure(data: String) {
                    try {
                        val `is` = resources.assets.open("common.txt")
                        val lenght = `is`.available()
                        val buffer = ByteArray(lenght)
                        `is`.read(buffer)
                        `is`.close()

                        val resultString = String(buffer, Charset.forName("utf-8"))
                        reference?.encode("Common", resultString)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            })
        }
    }

    /**
     * 请求登录接口
     */
    fun userLogin(mobile: String?, flash: String) {
        // Builds the body from the given mobile, device id, logintype (passed as "" by every
        // caller here), the typed code and the channel name, and sends it as "uc-01-1".
        val BindUse = JSONObject()
        try {
            BindUse.put("mobile", mobile)
            BindUse.put("equipcode", AppUtil.getDeviceId(this))
            BindUse.put("logintype", flash)
            BindUse.put("checkcode", register_code.text.toString())
            BindUse.put("sourcecode", AppApplication.getApp().channelName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpRequest.sendRequest("uc-01-1", this, BindUse.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                if (!StringUtils.isEmpty(data)) {
                    try {
                        val respons = JSONObject(data)
                        // On status "0", userid is stored before "username" is read. A reply
                        // lacking "username" throws JSONException after userid is saved and stops
                        // before navigation. A CircleMessageSender error is caught so the login
                        // still completes.
                        if ("0" == respons.getString("status")) {
                            userId = respons.getString("userid")

                            getSharedPreferences()?.encode("userid", userId)
                            getSharedPreferences()?.encode("username", respons.getString("username"))
                            getSharedPreferences()?.encode("loginusername", respons.getString("username"))
                            getSharedPreferences()?.encode("usernumber", input_mobile.text.toString().trim { it <= ' ' })
                            try {
                                if (respons.has("userid")) {
                                    CircleMessageSender().send(this@LoginFastActivity, userId)
                                }
                            } catch (exc: Exception) {
                                exc.printStackTrace()
                            }

                            HttpRequest.uploadUserInfo(this@LoginFastActivity, UserUtil.getUserInfo(this@LoginFastActivity))
                            MobclickAgent.onProfileSignIn(userId)

                            EventBus.getDefault().post(LocalRefreshEvent("atteste", "13", -1, ""))
                            EventBus.getDefault().post(RefreshEvent(true))

                            toNextActivity()
                        } else {
                            // A non-zero status shows the server's "msg" directly; a missing "msg"
                            // key ends in the JSONException catch with no toast.
                            ToastUtil.showToast(respons.getString("msg"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }

            // Transport failure leaves the code field filled, so the user can tap login to retry.
            override fun onFailure(data: String) {
                ToastUtil.showToast(R.string.network_error)
            }
        })
    }

    /**
     * Refreshes config, starts the screen chosen by loginData.toNext with the stored userId and
     * loginData, then closes this one.
     */
    fun toNextActivity() {
        HttpRequest.refreshConfig(applicationContext)
        IntentFactory.startNext(this@LoginFastActivity, loginData!!.toNext, userId, loginData)
        finish()
    }

}
