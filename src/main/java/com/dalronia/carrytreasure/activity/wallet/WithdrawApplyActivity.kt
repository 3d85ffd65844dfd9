/*
 * Runs the withdrawal screen: initData posts "livenew-115" and stores the parsed reply in info,
 * and every click handler reads info to decide whether the user must sign the electronic contract,
 * bind a bank card, or may enter an amount. A valid amount opens the verification-code dialog.
 * There, getCode requests a code, codeTimer locks the resend button for 60 seconds, and
 * submitWithdraw posts "livenew-116". On success the screen reloads and posts a LocalRefreshEvent.
 * Card binding arrives as an EventBus "BINDBANK" message, and a successful contract result sets
 * signstatus to "IN" locally until the next reload replaces info.
 */
package com.dalronia.carrytreasure.activity.wallet

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW12
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.saleshelper.R

import kotlin.Pair

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.ActivityLauncher
import unnamed.ApiConfig
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.ClickableColorSpan
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.MessageDialog
import unnamed.MessageEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class WithdrawApplyActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays null until the first "livenew-115" reply with data arrives, and is replaced whole on
     * each reload. startContract and bindBank edit it in place. While it is null, every status
     * comparison fails, so click handlers take their fallback branches.
     */
    var info: LIVENEW12? = null
    /**
     * Holds the most recent verification-code dialog so submitWithdraw can dismiss it on success;
     * each showCodeDialog call overwrites it.
     */
    var dialog: Dialog? = null

    /**
     * Only a RESULT_OK result changes anything. Signstatus then becomes "IN", so the bank-card and
     * withdraw buttons show the review-pending prompt until initData loads the server's real
     * status. If info is null, the assignment is skipped.
     */
    fun startContract(intent: Intent) {
        ActivityLauncher.launchForResult(this, intent, null) { result ->
            if (result.resultCode != android.app.Activity.RESULT_OK) return@launchForResult
            info?.signstatus = "IN"
        }
    }

    /**
     * Delivered on the main thread while the activity is registered between onCreate and
     * onDestroy. Only events with isRefresh set and type "BINDBANK" are handled. The full card
     * number is stored in info, but the label shows only the last four digits: a 16-digit card
     * ending in 5678 shows "尾号5678", and a card of four digits or fewer is shown whole.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bindBank(event: MessageEvent) {
        if (event.isRefresh && "BINDBANK" == event.type) {
            val bankName = event.bankName
            var cardno = event.bankCardNo
            info?.bankcardno = cardno
            info?.bankname = bankName
            cardno = if (cardno.length > 4) {
                cardno.substring(cardno.length - 4)
            } else {
                cardno
            }
            // 银行卡信息为空
            if (!StringUtils.isEmptyOrNull(cardno))
                findViewById<TextView>(R.id.withdraw_tixian_bankcard).text = "$bankName 尾号$cardno"
            else findViewById<TextView>(R.id.withdraw_tixian_bankcard).text = "去绑卡"
        }
    }

    /**
     * Order matters here: the EventBus registration and all listeners are in place before initData
     * runs, so a reply or a bind event always finds its views wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_money)
        EventBus.getDefault().register(this)

        findViewById<TextView>(R.id.title_tv).text = "提现申请"
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.withdraw_tixian_bankcard).setOnClickListener(this)
        findViewById<TextView>(R.id.electronic_contract).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.withdraw_tixian_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.withdraw_tixian_allbtn).setOnClickListener(this)

        // Assigning flags replaces every existing paint flag with just underline and anti-alias.
        findViewById<TextView>(R.id.electronic_contract).paint.flags =
            Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        findViewById<TextView>(R.id.electronic_contract).paint.isAntiAlias = true

        findViewById<MySwipeRefreshLayout>(R.id.swipelayout).setColorSchemeResources(R.color.systemcolor)
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout).isEnabled = true
        // Pull-to-refresh reruns the same load; refresh(true) then disables the layout, so a
        // second pull cannot start while a request is pending.
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout).setOnRefreshListener {
            // when user pulls refresh, call same logic
            initData()
        }

        // add text watcher
        findViewById<EditText>(R.id.withdraw_tixian_money).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Shows a tax preview of 6% of the formatted amount. For input "100", tm is 100f and
            // tmf is "6.0", which is formatted again for display. A formatted value of "0" or an
            // empty field hides the line.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.length!! > 0) {
                    val money = StringUtils.formatPriceText(s.toString())
                    val tm = money.toFloat()
                    // 未输入提现金额
                    if ("0" == money) findViewById<TextView>(R.id.shui_tv).visibility = View.GONE
                    else {
                        findViewById<TextView>(R.id.shui_tv).visibility = View.VISIBLE
                        // 按6%计算税费
                        val tmf: String = (tm * 0.06f).toString()
                        findViewById<TextView>(R.id.shui_tv).text =
                            "扣除税费：" + StringUtils.formatPriceText(tmf)
                    }
                } else findViewById<TextView>(R.id.shui_tv).visibility = View.GONE
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // 添加支付费率规则
        val feiRule = View.OnClickListener {
            // An address starting with "http" (which also covers "https") is used as is; any other
            // value is treated as a path under ApiConfig.baseUrl(). An empty or null address makes
            // the tap do nothing.
            val pageUrl = info?.withdrawalurl
            if (!StringUtils.isEmptyOrNull(pageUrl)) {
                var webUrl = when (pageUrl?.startsWith("http")) {
                    true -> pageUrl
                    else -> ApiConfig.baseUrl() + pageUrl
                }

                startActivity<BBWebActivity>(
                    Pair("title", "h5page"),
                    Pair("url", webUrl)
                )
            }
        }

        // Same address resolution as feiRule, but using the tax page address from info.
        val shuiRule = View.OnClickListener {
            val pageUrl = info?.taxUrl
            if (!StringUtils.isEmptyOrNull(pageUrl)) {
                var webUrl = when (pageUrl?.startsWith("http")) {
                    true -> pageUrl
                    else -> ApiConfig.baseUrl() + pageUrl
                }

                startActivity<BBWebActivity>(
                    Pair("title", "h5page"),
                    Pair("url", webUrl)
                )
            }
        }

        val guizeTxt = findViewById<TextView>(R.id.withdraw_tixian_guize).text.toString().trim()
        //获取自己定制的SpannableString对象
        val spannable = SpannableString(guizeTxt)
        //设置特殊的文字颜色和支持点击
        val feiIndex: Int = guizeTxt.indexOf("意") + 1
        val shuiIndex: Int = guizeTxt.indexOf("见") + 1
        spannable.setSpan(
            ClickableColorSpan(feiRule, "#497FF6", true),
            feiIndex,
            feiIndex + 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ClickableColorSpan(shuiRule, "#497FF6", true),
            shuiIndex,
            shuiIndex + 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is what routes taps on the text to the clickable spans; without it
        // the spans are only coloured.
        findViewById<TextView>(R.id.withdraw_tixian_guize).text = spannable
        findViewById<TextView>(R.id.withdraw_tixian_guize).movementMethod =
            LinkMovementMethod.getInstance()


        // Runs last, after every view used by the reply handler has been configured.
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    // 获取首页提现信息
    fun initData() {
        // Inputs stay disabled from here until either callback calls refresh(false). This happens
        // before the empty-data return, so the screen is re-enabled even when no data comes back.
        refresh(true)
        val jsonData = JSONObject().apply {
            put("userid", getUserid())
        }

        ServerApi.postSignedAction("livenew-115", this, jsonData.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                refresh(false)
                if (StringUtils.isEmptyOrNull(data)) return
                // Info is replaced before the status check, so a non-"0" reply still overwrites
                // the previous data while the labels keep their old text.
                info = JsonParser.fromJson(data, LIVENEW12::class.java)
                when (info?.status) {
                    "0" -> {
                        val wthdrawal = info?.withdrawal
                        findViewById<TextView>(R.id.withdraw_tixian_allmoney).text = StringUtils.formatPriceText(wthdrawal)
                        // A balance below 1 shows the insufficient-funds hint, for example "0.50".
                        // Otherwise the hint repeats the formatted balance.
                        val balance = wthdrawal?.toFloat()
                        if (balance!! < 1f) findViewById<EditText>(R.id.withdraw_tixian_money).hint = "金额不足提现"
                        else findViewById<EditText>(R.id.withdraw_tixian_money).hint = "可提现" + StringUtils.formatPriceText(wthdrawal) + "元"

                        var bankcardno = info?.bankcardno
                        // Trimmed to the last four digits as in bindBank; a null or empty number
                        // falls through to the "去绑卡" label.
                        bankcardno = if ((bankcardno?.length ?: 0) > 4) bankcardno!!.substring(bankcardno.length - 4) else bankcardno
                        // 银行卡信息为空
                        if (!StringUtils.isEmptyOrNull(bankcardno)) findViewById<TextView>(R.id.withdraw_tixian_bankcard).text = "${info?.bankname} 尾号${bankcardno}"
                        else findViewById<TextView>(R.id.withdraw_tixian_bankcard).text = "去绑卡"

                        // Only the button text reflects a pending application; the button stays
                        // clickable, and onClick checks hascashin again itself.
                        if ("Y" == info?.hascashin) findViewById<BorderTextView>(R.id.withdraw_tixian_confirm).text = "提现申请中"
                        else findViewById<BorderTextView>(R.id.withdraw_tixian_confirm).text = "提现"
                    }
                    else -> info?.msg?.let { ToastUtils.show(it) }
                }
            }

            override fun onFailure(data: String?) {
                refresh(false)
            }

        })
    }

    /**
     * 刷新中控制 true 加载中 false 加载完成
     */
    fun refresh(isLoading: Boolean) {
        // Every interactive control follows the same flag, so nothing can start a second action
        // while a load is in flight.
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout).isEnabled = !isLoading
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout).isRefreshing = isLoading
        findViewById<TextView>(R.id.withdraw_tixian_allbtn).isEnabled = !isLoading
        findViewById<TextView>(R.id.withdraw_tixian_bankcard).isEnabled = !isLoading
        findViewById<BorderTextView>(R.id.withdraw_tixian_confirm).isEnabled = !isLoading
        findViewById<EditText>(R.id.withdraw_tixian_money).isEnabled = !isLoading
        findViewById<TextView>(R.id.electronic_contract).isEnabled = !isLoading
    }

    // 验证码结果回调
    private class SendCodeCallback : ResponseCallback {
        override fun onSuccess(data: String) {
            if (StringUtils.isEmptyOrNull(data)) return
            val info = JsonParser.fromJson<BaseInfo>(data, BaseInfo::class.java)
            when (info?.status) {
                "0" -> ToastUtils.show("发送成功")
                else -> info?.msg?.let { ToastUtils.show(it) }
            }
        }

        override fun onFailure(data: String) { ToastUtils.show(R.string.network_error) }
    }

    @SuppressLint("SetTextI18n")
    fun showCodeDialog(money: String) {
        dialog = Dialog(this)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(this, R.layout.item_tixiancode_layout, null)
        dialog?.setContentView(view)
        dialog?.setCanceledOnTouchOutside(false)
        val dialogWindow = dialog?.window
        dialogWindow?.setGravity(Gravity.CENTER)

        // 验证码倒计时
        codeTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                view.findViewById<TextView>(R.id.item_tixian_getcode).text = "获取验证码"
                view.findViewById<TextView>(R.id.item_tixian_getcode).setTextColor(Color.parseColor("#5b51cd"))
                view.findViewById<TextView>(R.id.item_tixian_getcode).isClickable = true
            }

            override fun onTick(time: Long) {
                view.findViewById<TextView>(R.id.item_tixian_getcode).text =
                    "${(time / 1000).toString()}s"
                view.findViewById<TextView>(R.id.item_tixian_getcode).setTextColor(Color.parseColor("#999999"))
                view.findViewById<TextView>(R.id.item_tixian_getcode).isClickable = false
            }
        }
        // get phone
        val phoneTxt = view.findViewById<TextView>(R.id.item_tixian_phone)
        phoneTxt.text = "发送至手机${info?.mobile}"

        // set button listener
        view.findViewById<TextView>(R.id.item_tixian_getcode).setOnClickListener {
            // 获取验证码
            getCode()
            codeTimer?.start()
        }
        // 确定申请
        view.findViewById<TextView>(R.id.item_tixian_code_confirm).setOnClickListener {
            // Only checks that a code was entered; whether it is correct is decided by the
            // "livenew-116" reply.
            val code = view.findViewById<EditText>(R.id.item_tixian_code).text.toString().trim()
            if (!StringUtils.isEmptyOrNull(code)) {
                submitWithdraw(money, code, info?.mobile!!)
            } else ToastUtils.show("请输入验证码")
        }
        // 取消
        view.findViewById<TextView>(R.id.item_tixian_code_cancel).setOnClickListener {
            // Stops the countdown so it does not keep updating a dismissed view.
            codeTimer?.cancel()
            dialog?.dismiss()
        }

        dialog?.show()
    }

    // 提交提现申请
    fun submitWithdraw(amount:String,checkcode:String,mobile:String) {
        val jsonData = JSONObject().apply {
            put("userid", getUserid())
            put("amount", amount)
            put("checkcode", checkcode)
            put("mobile", mobile)
        }

        ServerApi.postSignedAction("livenew-116", this, jsonData.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                if (StringUtils.isEmptyOrNull(data)) return
                // 操作结果
                try {
                    val socketJson = JSONObject(data)
                    if (socketJson.has("status") && "0" == socketJson.get("status")) {
                        // Success path: stop the timer, close the dialog, clear the amount (the
                        // watcher then hides the tax line), reload balances, and notify other
                        // screens via LocalRefreshEvent.
                        codeTimer?.cancel()
                        dialog?.dismiss()
                        ToastUtils.show("申请成功")
                        findViewById<EditText>(R.id.withdraw_tixian_money).setText("")
                        initData()
                        EventBus.getDefault().post(LocalRefreshEvent("withdraw", "12", -1, ""))
                    } else if (socketJson.has("msg")) {
                        val showText = socketJson.getString("msg")
                        ToastUtils.show(showText)
                    }

                } catch (e: Exception) {
                    // Unparseable replies are only logged; the dialog stays open so the user can
                    // retry.
                    e.printStackTrace()
                }
            }

            override fun onFailure(data: String) { ToastUtils.show(R.string.network_error) }
        })
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps are dropped before any branch runs.
        if (ClickUtils.isFastClick()) return

        when (v?.id) {
            R.id.btn_back -> finish()
            // 选择银行卡
            R.id.withdraw_tixian_bankcard -> {
                val status = info?.signstatus
                // "Y" opens bank details, and "IN" only explains that review is pending. Every
                // other value, including a null info, prompts the user to sign first.
                when (status) {
                    "Y" -> startActivity<BankInfoActivity>()
                    // 审核中
                    "IN" -> {
                        val dialog2 = ConfirmPopup()
                        dialog2.show(this, "电子签约审核中，请等待审核完成再绑定", "", true, "确定", false, "", BindBankPendingCallback())
                    }
                    else -> {
                        val dialog2 = ConfirmPopup()
                        dialog2.show(this, "绑定银行卡需先进行电子签约", "", true, "确定", false, "", object :
                            ConfirmPopup.ConfirmCallback {
                            override fun onConfirm() {
                                val intent = Intent().apply {
                                    setClass(this@WithdrawApplyActivity, ElectronicContractActivity::class.java)
                                    putExtra("url", info?.withdrawalurl)
                                }
                                startContract(intent)
                            }
                        })
                    }
                }

            }
            // 电子合同签约
            R.id.electronic_contract -> {
                val status = info?.signstatus
                showSignStatusDialog(status)
            }
            // 提现
            R.id.withdraw_tixian_confirm -> {
                // Checks run in order: unsigned or rejected contract, review pending, signed but
                // no card, then the application and daily-limit flags, and only then the amount. A
                // null info or an unknown status skips the first three.
                KeyboardUtils.hideKeyboard(this)
                // 合同是否签约 N 审核失败 NOT 未进行合同签约 IN 审核中 Y 审核通过
                if ("N" == info?.signstatus  || "NOT" == info?.signstatus) {
                    val dialog2 = ConfirmPopup()
                    dialog2.show(this, "提现需进行电子签约并绑定银行卡，才可进行提现", "", true, "确定", false, "", object : ConfirmPopup.ConfirmCallback {
                        override fun onConfirm() {
                            val intent = Intent().apply {
                                setClass(this@WithdrawApplyActivity, ElectronicContractActivity::class.java)
                                putExtra("url", info?.withdrawalurl)
                            }
                            startContract(intent)

                        }
                    })
                } else if ("IN" == info?.signstatus) {
                    val dialog2 = ConfirmPopup()
                    dialog2.show(this, "电子签约审核中，请等待审核完成再进行提现", "", true, "确定", false, "", ReviewPendingCallback())
                } else if ("Y" == info?.signstatus && StringUtils.isEmptyOrNull(info?.bankcardno)) {
                    // 银行卡信息为空
                    val dialog2 = ConfirmPopup()
                    dialog2.showWithCancel(this, "提现需进行电子签约并绑定银行卡，才可进行提现", "", true, "去绑卡", true, "取消",
                        object : ConfirmPopup.ConfirmCancelCallback {
                            override fun onConfirm() {
                                startActivity<BankInfoActivity>()
                            }
                            override fun onCancel() { }
                        })
                } else {
                    // 判断当前是否申请中状态
                    if ("Y" == info?.hascashin) {
                        ToastUtils.show("提现申请中")
                    } else if ("1" == info?.settlestatus) {
                        ToastUtils.show("今日已提现")
                    } else {
                        // 获取提现金额
                        val moneyEd = findViewById<EditText>(R.id.withdraw_tixian_money)?.text?.toString()?.trim()
                        // The limit comes from the displayed, formatted balance label, not from
                        // info.withdrawal.
                        val allMoney = findViewById<TextView>(R.id.withdraw_tixian_allmoney)?.text?.toString()?.trim()
                        // An empty field or any value equal to zero, such as "0.00", gets the
                        // enter-amount toast. Then "3" triggers the minimum popup, while "5"
                        // passes the minimum check and is compared with the balance.
                        if (!StringUtils.isEmptyOrNull(moneyEd) && moneyEd?.toFloat() != 0f) {
                            if (moneyEd!!.toFloat() < 5f) {
                                val dialog2 = ConfirmPopup()
                                dialog2.show(this, "每笔提现金额需大于5元才可提现", "", true, "确定", false, "", MinAmountCallback())
                            } else if (moneyEd.toFloat() > allMoney?.toFloat()!!) {
                                ToastUtils.show("金额不足提现")
                            } else {
                                // The trimmed text is passed on exactly as typed and is later sent
                                // as the amount.
                                showCodeDialog(moneyEd)
                            }
                        } else ToastUtils.show("请输入提现金额")
                    }
                }
            }
            // 全部金额提现
            R.id.withdraw_tixian_allbtn -> {
                // 判断当前是否申请中状态
                if ("Y" == info?.hascashin) {
                    ToastUtils.show("提现申请中")
                } else if ("1" == info?.settlestatus) {
                    ToastUtils.show("今日已提现")
                } else {
                    // Fills in the formatted full balance, which also fires the tax preview, and
                    // moves the cursor to the end of the inserted text.
                    findViewById<EditText>(R.id.withdraw_tixian_money).setText(StringUtils.formatPriceText(info?.withdrawal))
                    val strlength = StringUtils.formatPriceText(info?.withdrawal).length
                    // 显示的数字位数
                    if (strlength > 0) findViewById<EditText>(R.id.withdraw_tixian_money).setSelection(strlength)
                }
            }
            else -> { }
        }
    }

    // 返回用户电子签约状态弹框
    fun showSignStatusDialog(singType: String?) {
        val builder = MessageDialog.Builder(this)
        builder.setTitle("")
        val showStr =
            when (singType) {
                // 审核失败 重新签约
                "N" -> "您的电子签约审核未通过，请重新进行电子签约"
                // 未进行签约
                "NOT" -> "应税务局报税需求，即日起在星河平台提现的用户需进行电子签约"
                // 审核中
                "IN" -> "签约已提交，3分钟后可查看审核结果"
                // 已签约查看合同
                "Y" -> {
                    val intent = Intent().apply {
                        setClass(this@WithdrawApplyActivity, ElectronicContractActivity::class.java)
                        putExtra("status", "Y")
                        putExtra("url", info?.withdrawalurl)
                    }
                    startContract(intent)
                    return
                }
                else -> ""
            }
        if ("IN" == singType) {
            builder.setMessage(showStr)
                .setPositiveButton("确定") { di, id ->
                    di.cancel()
                }
        } else {
            builder.setMessage(showStr)
                .setPositiveButton("去签约") { di, id ->
                    di.cancel()
                    val intent = Intent().apply {
                        setClass(this@WithdrawApplyActivity, ElectronicContractActivity::class.java)
                        putExtra("url", info?.withdrawalurl)
                    }
                    startContract(intent)
                }
                .setNegativeButton("取消") { di, id -> di.cancel() }
        }

        builder.create().show()
    }

    // 验证码运行
    private var codeTimer: CountDownTimer? = null
    // 获取验证码
    fun getCode() {
        // Uses the mobile number from the last loaded info; the reply only produces toasts through
        // SendCodeCallback.
        val jsonData = JSONObject().apply {
            put("userid", getUserid())
            put("mobile", info?.mobile)
        }

        ServerApi.postSignedData("uc-02", this, jsonData.toString(), SendCodeCallback())
    }

    // 签约审核中无法绑卡的提示回调
    private class BindBankPendingCallback : ConfirmPopup.ConfirmCallback {
        /**
         * Confirming this popup leads to no further action in this activity.
         */
        override fun onConfirm() {
            // do nothing
        }
    }

    // 签约审核中无法提现的提示回调
    private class ReviewPendingCallback : ConfirmPopup.ConfirmCallback {
        /**
         * Confirming this popup leads to no further action in this activity.
         */
        override fun onConfirm() {
            // do nothing
        }
    }

    // 提现金额不足
    private class MinAmountCallback : ConfirmPopup.ConfirmCallback {
        /**
         * Confirming this popup leads to no further action in this activity.
         */
        override fun onConfirm() {
            // do nothing
        }
    }
}
