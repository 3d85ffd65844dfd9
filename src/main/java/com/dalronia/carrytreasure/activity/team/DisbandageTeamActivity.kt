/*
 * Lets the user disband their team after confirming with an SMS code. The phone number comes from
 * the "phone" intent extra: onCreate reads it, and only then does initView put it in the field.
 * Tapping send_code posts userid and mobile to "uc-02". Tapping confirm posts userid, the cached
 * team id and the typed code to "team-45". On a status "0" reply, the returned teamid is saved to
 * AppCacheStore, ChangeBankEvent and TeamChangedEvent are posted on the default EventBus, and the
 * screen closes. Both requests use the SwipeRefreshLayout only as a busy spinner.
 */
package com.dalronia.carrytreasure.activity.team

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ChangeBankEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TeamChangedEvent
import unnamed.ToastUtils

class DisbandageTeamActivity : BaseActivity() {
    /**
     * The "" default is replaced in onCreate by the intent extra, which can be null; initView and
     * onSendCodeClick use !!, so the activity must be started with this extra.
     */
    var phone: String? = ""

    // Counts down the 60 second wait before the SMS code can be requested again
    inner class SendCodeTimer : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            // Runs 60 seconds after start, which is the only point where a successful request
            // makes send_code usable again.
            findViewById<TextView>(R.id.send_code).isEnabled = true
            findViewById<TextView>(R.id.send_code).text = "获取短信密码"
        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Ticks arrive about every 1000 ms and the seconds are found by integer division, so
            // 59400 ms left shows as 59.
            findViewById<TextView>(R.id.send_code).text = "${millisUntilFinished / 1000}秒后可重发"
        }
    }

    private fun sendVerifyCode(phoneNumber: String) {
        // Disabled before the request so repeated taps cannot send several codes. It is enabled
        // again by SendCodeTimer.onFinish, or at once when the request does not succeed.
        findViewById<TextView>(R.id.send_code).isEnabled = false
        // The layout is enabled only while a request runs so its spinner can show; at every other
        // time it stays disabled so the user cannot pull to refresh.
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = true
        val postJSON = JSONObject()
        postJSON.put("userid", getUserid())
        postJSON.put("mobile", phoneNumber)
        ServerApi.postSignedData("uc-02", this, postJSON.toString(), object :
            ResponseCallback {
            override fun onSuccess(basicStr: String?) {
                // Enabled first for every reply, then disabled again below only when the server
                // accepts.
                findViewById<TextView>(R.id.send_code).isEnabled = true
                findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                try {
                    var msg = ""
                    if (!StringUtils.isEmptyOrNull(basicStr)) {
                        val bodyJSON = JSONObject(basicStr!!)
                        if (bodyJSON.has("status") && "0" == bodyJSON.getString("status")) {
                            // The resend countdown starts only after the server accepts the
                            // request with status "0". If the reply is an error or cannot be
                            // parsed, send_code stays enabled so the code can be requested again.
                            findViewById<TextView>(R.id.send_code).isEnabled = false
                            codeTimer.start()
                            ToastUtils.showToast("验证码已发出")
                        } else if (bodyJSON.has("msg")) {
                            msg = bodyJSON.getString("msg")
                            ToastUtils.showToast(msg)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            // A failed request only restores the button and spinner, with no message to the user.
            override fun onFailure(error: String?) {
                findViewById<TextView>(R.id.send_code).isEnabled = true
                findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
            }
        })
    }

    /**
     * Created with the activity; as an inner class it can reach this activity's views from its
     * callbacks.
     */
    private val codeTimer = SendCodeTimer()
    private fun initView() {
        findViewById<TextView>(R.id.title_tv).text = "解散团队"
        findViewById<EditText>(R.id.phone_number).setText(phone!!)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            onBackClick(
                it
            )
        }
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        // The spinner moves from offset 0 to the offheight dimension, which toInt truncates to
        // whole pixels.
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setProgressViewOffset(
            false, 0,
            resources.getDimension(R.dimen.offheight).toInt()
        )
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
        findViewById<TextView>(R.id.send_code).setOnClickListener {
            onSendCodeClick(it)
        }
        findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            onConfirmClick(it)
        }
    }

    private fun disbandTeam(code: String) {
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = true
        val postJSON = JSONObject()
        postJSON.put("userid", getUserid())
        // The team to disband is taken from the cache, not from the intent.
        postJSON.put("teamid", AppCacheStore.getUserTeamId())
        postJSON.put("code", code)
        ServerApi.postSignedAction("team-45", this, postJSON.toString(), object :
            ResponseCallback {
            override fun onSuccess(basicStr: String?) {
                findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                try {
                    var msg = ""
                    if (!StringUtils.isEmptyOrNull(basicStr)) {
                        val bodyJSON = JSONObject(basicStr!!)
                        if (bodyJSON.has("status") && "0" == bodyJSON.getString("status")) {
                            ToastUtils.showToast("成功解散团队")
                            // If the reply has no teamid, an empty id is saved, so the cached team
                            // id is overwritten on every success.
                            var teamid = ""
                            if (bodyJSON.has("teamid")) {
                                teamid = bodyJSON.getString("teamid")
                            }
                            AppCacheStore.saveUserTeamId(teamid)
                            // The events are posted before finish so subscribers elsewhere can
                            // update their team and bank state.
                            EventBus.getDefault().post(ChangeBankEvent("ok"))
                            val event = TeamChangedEvent()
                            event.setTeamId(teamid)
                            EventBus.getDefault().post(event)
                            finish()
                        } else if (bodyJSON.has("msg")) {
                            msg = bodyJSON.getString("msg")
                            ToastUtils.showToast(msg)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(error: String?) {
                findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disbandage_team)

        // Must run before initView, which writes this value into phone_number.
        phone = intent?.getStringExtra("phone")
        initView()
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun onSendCodeClick(view: View) {
        // Sends to the number from the intent; any edit the user makes to the phone_number field
        // is not read here.
        sendVerifyCode(phone!!)
    }

    fun onConfirmClick(view: View) {
        // Only an empty check guards the code here; its length and format are left to the server.
        val code = findViewById<EditText>(R.id.code_number).text.toString()
        if (StringUtils.isEmptyOrNull(code)) {
            ToastUtils.showToast("请输入验证码")
            return
        }
        disbandTeam(code)
    }
}
