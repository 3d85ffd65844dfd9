/*
 * Acts as a short-lived gate that either sends a logged-out user to login or opens a web page
 * whose address comes from the server. With no userid it starts TransitionActivity with a
 * LoginData whose toNext is "newplanbook". Otherwise it shows a loading dialog and calls initData.
 * Every branch in onCreate and in both callbacks ends with finish and the same fade/hold
 * transition, so the activity closes once the request returns.
 */
package com.dalronia.carrytreasure.activity.version5

import android.os.Bundle

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_jump.*

import org.jetbrains.anko.internals.AnkoInternals

import org.json.JSONObject

import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils

class JumpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jump)
        btn_back.setOnClickListener {
            finish()
        }
        if (StringUtils.isEmptyOrNull(userid)) {
            val logD = LoginData()
            logD.toNext = "newplanbook"
            // finish is called right after login is started, so coming back from login does not
            // return to this screen.
            AnkoInternals.internalStartActivity(this, TransitionActivity::class.java, arrayOf("loginData" to logD))
            finish()
            overridePendingTransition(
                R.anim.fade,
                R.anim.hold
            )
        } else {
            showLoadingDialog()
            // The loading dialog shown here is dismissed at the start of both onSuccess and
            // onFailure.
            initData()
        }
    }

    fun initData() {
        val ackdata = JSONObject()
        ackdata.put("userid",userid)
        // The request body carries only the userid, sent as a JSON string.
        ServerApi.postSignedAction("planbook-02", this@JumpActivity, ackdata.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                cancelLoadingDialog()
                if (StringUtils.isEmptyOrNull(response)) {
                    finish()
                    overridePendingTransition(
                        R.anim.fade,
                        R.anim.hold
                    )
                } else {
                    val baseInfo = JsonParser.parseObject(response, BaseInfo::class.java)
                    // Only status "0" counts as success. If the response cannot be parsed,
                    // baseInfo is null, the comparison fails and the else branch closes the
                    // activity.
                    if ("0" == baseInfo?.status) {
                        // The page address is read from the msg field of the response, and a
                        // missing or empty value just closes the activity.
                        val url = baseInfo?.msg
                        if (StringUtils.isEmptyOrNull(url)) {
                            finish()
                            overridePendingTransition(
                                R.anim.fade,
                                R.anim.hold
                            )
                        } else {
                            // Opens the web page with the fixed title "acmebroker" and the url
                            // supplied by the server, then closes this gate so that Back skips it.
                            AnkoInternals.internalStartActivity(this@JumpActivity, BBWebActivity::class.java, arrayOf("title" to "acmebroker","url" to url))
                            finish()
                            overridePendingTransition(
                                R.anim.fade,
                                R.anim.hold
                            )
                        }
                    } else {
                        finish()
                        overridePendingTransition(
                            R.anim.fade,
                            R.anim.hold
                        )
                    }
                }
            }

            // A failed request closes the activity without showing the user any message.
            override fun onFailure(response: String?) {
                cancelLoadingDialog()
                finish()
                overridePendingTransition(
                    R.anim.fade,
                    R.anim.hold
                )
            }
        })
    }

}
