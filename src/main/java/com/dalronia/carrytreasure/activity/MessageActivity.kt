package com.dalronia.carrytreasure.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils

/**
 * Message centre (from the bell on the "me" tab, the "message" login route and the old product
 * page). Each row opens MessageListActivity with the list type that screen understands:
 * 1 activities, 2 notices (小典通告), 3 comments and answers, 5 likes, 6 follows, 7 answer
 * invitations, 8 rewards. The header shows the unread total from "qar-37" (the same count as the
 * badge on the "me" tab). The old product page also passes "activemark"/"sysmark"/"commark";
 * a "1" there puts a dot on the activity, notice or comment row.
 */
class MessageActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (StringUtils.isEmptyOrNull(getUserid())) {
            val loginData = LoginData()
            loginData.toNext = "message"
            startActivity(Intent(this, TransitionActivity::class.java).putExtra("loginData", loginData))
            finish()
            return
        }
        setContentView(R.layout.message_activity)
        findViewById<TextView>(R.id.title_tv)?.text = "消息"
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        for (id in ROWS.keys) findViewById<View>(id)?.setOnClickListener(this)
        showDot(R.id.msg_activity_dot, intent?.getStringExtra("activemark"))
        showDot(R.id.msg_notice_dot, intent?.getStringExtra("sysmark"))
        showDot(R.id.msg_comment_dot, intent?.getStringExtra("commark"))
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every return, since reading a list changes the unread total.
        if (!StringUtils.isEmptyOrNull(getUserid())) loadUnreadCount()
    }

    private fun showDot(id: Int, mark: String?) {
        findViewById<View>(id)?.visibility = if ("1" == mark) View.VISIBLE else View.GONE
    }

    private fun loadUnreadCount() {
        val params = JSONObject()
        params.put("userid", getUserid())
        ServerApi.postSignedCommand("qar-37", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                if (StringUtils.isEmptyOrNull(data)) return
                try {
                    val obj = JSONObject(data!!)
                    if ("0" != obj.optString("status")) return
                    val num = obj.optString("num", "0")
                    val countView = findViewById<TextView>(R.id.msg_unread_count) ?: return
                    if (StringUtils.isEmptyOrNull(num) || "0" == num) {
                        countView.visibility = View.GONE
                    } else {
                        countView.visibility = View.VISIBLE
                        countView.text = "${num}条未读消息"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(error: String?) {
            }
        })
    }

    override fun onClick(v: View?) {
        if (v == null || ClickUtils.isFastClick()) return
        if (v.id == R.id.btn_back) {
            finish()
            return
        }
        val row = ROWS[v.id] ?: return
        // Opening a marked row clears its dot.
        when (v.id) {
            R.id.msg_row_activity -> showDot(R.id.msg_activity_dot, "0")
            R.id.msg_row_notice -> showDot(R.id.msg_notice_dot, "0")
            R.id.msg_row_comment -> showDot(R.id.msg_comment_dot, "0")
        }
        val intent = Intent(this, MessageListActivity::class.java)
        intent.putExtra("type", row.first)
        intent.putExtra("title", row.second)
        startActivity(intent)
    }

    companion object {
        /** Row id to (MessageListActivity type, title). */
        private val ROWS = linkedMapOf<Int, Pair<String, String>>(
            R.id.msg_row_activity to ("1" to "最新活动"),
            R.id.msg_row_notice to ("2" to "小典通告"),
            R.id.msg_row_comment to ("3" to "评论和回答"),
            R.id.msg_row_zan to ("5" to "赞"),
            R.id.msg_row_attention to ("6" to "关注"),
            R.id.msg_row_invite to ("7" to "邀请回答"),
            R.id.msg_row_shang to ("8" to "赞赏")
        )
    }
}
