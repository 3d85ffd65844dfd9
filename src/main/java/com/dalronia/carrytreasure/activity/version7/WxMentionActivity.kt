/*
 * Drives a screen where the signed-in user binds a WeChat account and then subscribes to a service
 * account for a course room. A tap on the bind row starts the WeChat login, and its result comes
 * back as a RefreshEvent2 on EventBus, which getWx turns into a wx-01 bind request. When the reply
 * names another user already bound to that WeChat account, a dialog offers to unbind it through
 * wx-02, and UnbindCallback then starts the login again so the bind is retried. A successful bind,
 * or a return to the screen after the service-account dialog, queries livenew-154 and swaps the
 * subscribe button for the subscribed label.
 */
package com.dalronia.carrytreasure.activity.version7

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.WXBean
import com.dalronia.carrytreasure.bean.version7.SubscribeInfo
import com.dalronia.carrytreasure.view.BorderRelativeLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.AppUtils
import unnamed.ClickUtils
import unnamed.AlertDialogBuilder
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.LoginHelper
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ServiceAccountDialog
import unnamed.StringUtils
import unnamed.ToastUtils

class WxMentionActivity : BaseActivity(), View.OnClickListener {
    private var isRequesting: Boolean = false
    /**
     * Set when the service-account dialog is opened, so that onResume asks the server for the
     * subscription state once the user comes back to this screen.
     */
    private var pendingSubscribeCheck: Boolean = false
    private var loginHelper: LoginHelper? = null

    /**
     * Intent extras "ifbind" and "ifsubscribe" give the two statuses; getStringExtra gives null
     * when an extra is absent, and null never equals "Y", so the unbound or unsubscribed layout is
     * shown.
     */
    private var bindStatus: String? = ""
    private var subscribeStatus: String? = ""
    /**
     * Sent as courseroomid with every livenew-154 subscription query.
     */
    private var courseRoomId: String? = ""
    /**
     * Holds the hadbinduserid from the last wx-01 reply, the account that the confirm dialog would
     * unbind; empty means the WeChat account was free.
     */
    private var boundUserId = ""

    /**
     * ThreadMode.MAIN runs the handler on the main thread, so bindWechat's callbacks can change
     * views. Only events of type getWxUserInfo whose source is the WeChat login reach the bind;
     * every other RefreshEvent2 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getWx(eventBusBean: RefreshEvent2) {
        if ("getWxUserInfo" == eventBusBean.getType() && ApiConfig.WX_LOGIN == eventBusBean.getSource()) {
            val bean = JsonParser.fromJson(eventBusBean.getData(), WXBean::class.java)
            bindWechat(bean)
        }
    }

    /**
     * The reply's status picks the outcome. For "0", a success toast is shown and an
     * "appointmentmention" RefreshEvent2 is posted before the buttons are toggled. For "2", the
     * buttons are only toggled. Any other status, an empty body or a failure leaves the screen
     * unchanged.
     */
    private fun checkSubscribeStatus() {
        val json = JSONObject()
        json.put("userid", getUserid())
        json.put("courseroomid", courseRoomId)
        ServerApi.requestLive("livenew-154", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                if (StringUtils.isEmptyOrNull(data)) {
                    return
                }
                JsonParser.fromJson(data, SubscribeInfo::class.java)?.let { bean ->
                    if ("0" == bean.status) {
                        ToastUtils.show("预约成功")
                        EventBus.getDefault().post(RefreshEvent2(true, "appointmentmention"))
                        // With ifsubscribe "Y", the subscribe button is hidden and the subscribed
                        // label is shown. Any other value, null included, restores the button.
                        if ("Y" == bean.ifsubscribe) {
                            findViewById<BorderTextView>(R.id.brl_toWx).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_subscription).visibility = View.VISIBLE
                        } else {
                            findViewById<BorderTextView>(R.id.brl_toWx).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_subscription).visibility = View.GONE
                        }
                    } else if ("2" == bean.status) {
                        if ("Y" == bean.ifsubscribe) {
                            findViewById<BorderTextView>(R.id.brl_toWx).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_subscription).visibility = View.VISIBLE
                        } else {
                            findViewById<BorderTextView>(R.id.brl_toWx).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_subscription).visibility = View.GONE
                        }
                    }
                }
            }

            override fun onFailure(data: String?) {}
        })
    }

    // Unbinding the current user only reports success; unbinding another account
    // frees this WeChat account, so the WeChat login is started again.
    private class UnbindCallback(private val userId: String, private val activity: WxMentionActivity) : ResponseCallback {
        override fun onSuccess(data: String) {
            try {
                if (!StringUtils.isEmptyOrNull(data)) {
                    val jb = JSONObject(data)
                    if ("0" == jb.getString("status")) {
                        if (userId == AppCacheStore.getUserId()) {
                            ToastUtils.show("解绑成功")
                        } else {
                            // boundUserId is cleared before the new login; the next wx-01 reply
                            // sets it again.
                            activity.boundUserId = ""
                            activity.loginHelper?.startLogin(ApiConfig.WX_LOGIN)
                        }
                    } else {
                        if (jb.has("msg")) {
                            ToastUtils.show(jb.getString("msg"))
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        override fun onFailure(data: String) {
            ToastUtils.show("网络连接超时")
        }
    }

    /**
     * Sends wx-02 for the given user, and UnbindCallback decides what follows from whether that
     * user is the signed-in one.
     */
    private fun unbindWechat(userId: String) {
        val json = JSONObject()
        json.put("userid", userId)
        ServerApi.requestWx("wx-02", this, json.toString(), UnbindCallback(userId, this@WxMentionActivity))
    }

    /**
     * Confirming runs the unbind before the dialog is cancelled. The label decides which user is
     * unbound: "解除绑定" unbinds the signed-in user, and any other label, such as the "继续绑定" used by
     * bindWechat, unbinds boundUserId.
     */
    private fun showConfirmDialog(title: String, msg: String, cancelText: String, confirmText: String) {
        // A plain message dialog (ConfirmDialog.Builder is the trading-password dialog).
        val builder = AlertDialogBuilder.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
            .setPositiveButton(confirmText) { dlg, _ ->
                if ("解除绑定" == confirmText) {
                    unbindWechat(AppCacheStore.getUserId())
                } else {
                    isRequesting = true
                    unbindWechat(boundUserId)
                }
                dlg.cancel()
            }
            .setNegativeButton(cancelText) { dlg, _ -> dlg.cancel() }
        builder.create().show()
    }

    /**
     * With no openid, the method returns before any request, so nothing is shown to the user.
     * Optional profile fields are added only when non-empty, so the server never receives them as
     * blank values.
     */
    private fun bindWechat(bean: WXBean?) {
        val json = JSONObject()
        if (StringUtils.isEmptyOrNull(bean?.openid)) return
        if (!StringUtils.isEmptyOrNull(bean?.openid)) {
            json.put("openid", bean?.openid)
        }
        if (!StringUtils.isEmptyOrNull(bean?.unionid)) {
            json.put("unionid", bean?.unionid)
        }
        if (!StringUtils.isEmptyOrNull(bean?.nickname)) {
            json.put("nickname", bean?.nickname)
        }
        if (!StringUtils.isEmptyOrNull(bean?.sex)) {
            json.put("sex", bean?.sex)
        }
        if (!StringUtils.isEmptyOrNull(bean?.headimgurl)) {
            json.put("headimgurl", bean?.headimgurl)
        }
        // The bind always targets the signed-in user and carries the device id as equipcode.
        json.put("userid", AppCacheStore.getUserId())
        json.put("equipcode", AppUtils.getDeviceId(this))
        ServerApi.requestWx("wx-01", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                isRequesting = false
                try {
                    if (!StringUtils.isEmptyOrNull(data)) {
                        val jb = JSONObject(data)
                        // getString throws JSONException when status is missing, and the catch
                        // below only logs it, so a malformed reply changes nothing on screen.
                        if ("0" == jb.getString("status")) {
                            if (jb.has("hadbinduserid")) {
                                boundUserId = jb.getString("hadbinduserid")
                            } else {
                                boundUserId = ""
                            }
                            // A non-empty hadbinduserid means the WeChat account belongs to
                            // someone else, so the user must confirm an unbind first. Only with an
                            // empty value is the bind treated as done, and the subscription state
                            // is fetched right away.
                            if (!StringUtils.isEmptyOrNull(boundUserId)) {
                                showConfirmDialog("", "此微信号已绑定其它账号\n继续绑定会解除原账号绑定关系", "取消", "继续绑定")
                            } else {
                                findViewById<BorderRelativeLayout>(R.id.brl_bind).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_bind).visibility = View.VISIBLE

                                checkSubscribeStatus()

                                ToastUtils.show("已成功绑定微信")
                            }
                        } else if ("1" == jb.getString("status")) {
                            // getString("msg") throws when msg is absent, which ends in the catch,
                            // so the "绑定失败" fallback only appears for an empty msg.
                            if (!StringUtils.isEmptyOrNull(jb.getString("msg"))) {
                                ToastUtils.show(jb.getString("msg"))
                            } else {
                                ToastUtils.show("绑定失败")
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(data: String) {
                isRequesting = false
                ToastUtils.show("网络连接超时")
            }
        })
    }

    override fun onClick(v: View?) {
        // isFastClick filters rapid repeat taps, so a double tap cannot start two logins or open
        // two dialogs.
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.back_btn -> {
                finish()
            }
            R.id.brl_bind -> {
                loginHelper?.startLogin(ApiConfig.WX_LOGIN)
            }
            R.id.brl_toWx -> {
                val serviceDialog = ServiceAccountDialog(this@WxMentionActivity)
                serviceDialog.show("示例公众号")
                pendingSubscribeCheck = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bindwx_subscribe)
        // Registration must precede the login started from brl_bind, or getWx never receives the
        // WeChat result. onDestroy unregisters, so the bus does not keep this activity alive.
        EventBus.getDefault().register(this)
        bindStatus = intent?.getStringExtra("ifbind")
        subscribeStatus = intent?.getStringExtra("ifsubscribe")
        courseRoomId = intent?.getStringExtra(IntentKeys.COURSE_ROOM_ID)

        // Created before the click listeners are attached, so onClick and UnbindCallback find a
        // helper to start the login.
        loginHelper = LoginHelper(this)
        findViewById<ImageView>(R.id.back_btn).setOnClickListener(this)
        findViewById<BorderRelativeLayout>(R.id.brl_bind).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.brl_toWx).setOnClickListener(this)

        // These initial states come only from the intent. Later changes come from the bind and
        // subscription replies.
        if ("Y" == bindStatus) {
            findViewById<BorderRelativeLayout>(R.id.brl_bind).visibility = View.GONE
            findViewById<TextView>(R.id.tv_bind).visibility = View.VISIBLE
        } else {
            findViewById<BorderRelativeLayout>(R.id.brl_bind).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_bind).visibility = View.GONE
        }
        if ("Y" == subscribeStatus) {
            findViewById<BorderTextView>(R.id.brl_toWx).visibility = View.GONE
            findViewById<TextView>(R.id.tv_subscription).visibility = View.VISIBLE
        } else {
            findViewById<BorderTextView>(R.id.brl_toWx).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_subscription).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // The check runs only after brl_toWx has opened the service-account dialog, and it reuses
        // the same livenew-154 query that a successful bind triggers.
        if (pendingSubscribeCheck) {
            checkSubscribeStatus()
        }
    }
}
