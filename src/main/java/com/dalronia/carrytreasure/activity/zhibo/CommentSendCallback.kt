/*
 * Handles the server reply to a sent live-room comment. On status "0" it parses the message that
 * was sent, and for a "txt" message it resets the activity's comment paging, clears the input box,
 * reloads comments and confirms with a toast. Any other status shows the reply's "msg" or a
 * fallback text, and a malformed reply shows the JSON error text.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.text.Editable
import android.widget.EditText

import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.saleshelper.R

import org.json.JSONException
import org.json.JSONObject

import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * @des 评论发送请求的回调
 */
class CommentSendCallback(private val rawMessage: String, private val activity: LivePlayerActivity) : ResponseCallback {
    override fun onSuccess(result: String?) {
        try {
            if (!StringUtils.isEmptyOrNull(result)) {
                val json = JSONObject(result!!)
                val status = json.getString("status")
                if ("0" == status) {
                    // The reply is only read for its status; the message type comes from
                    // rawMessage, the payload that was sent, so a successful non-"txt" message
                    // gets no UI update here.
                    val bean = JsonParser.fromJson(rawMessage, ZhiboMessageBean::class.java)
                    activity.run {
                        if ("txt" == bean?.msgtype) {
                            // Setting currentpage to 0 before loadCourseComments(false) makes the
                            // reload start from the first page.
                            currentpage = 0
                            findViewById<EditText>(R.id.et_comment).setText(Editable.Factory.getInstance().newEditable(""))
                            loadCourseComments(false)
                            ToastUtils.show("评论成功")
                        }
                    }
                } else {
                    val str = if (json.has("msg")) {
                        json.getString("msg")
                    } else "发送失败"
                    ToastUtils.show(str)
                }
            }
        } catch (e: JSONException) {
            ToastUtils.show(e.message.toString())
        }
    }

    override fun onFailure(error: String?) {

    }
}
