/*
 * Collects a typed report reason and sends it for an answer or a comment. onCreate reads the
 * category and target extras, caps the text field and keeps a live character counter. A tap on
 * submit calls submit, which checks the text, builds the request and picks the command from
 * "upstep". It then closes the screen when the server answers status "0". The sending flag blocks
 * a second submit until the reply arrives.
 */
package com.dalronia.carrytreasure.activity.community

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Report with a typed reason, opened when the report category "其他" is picked on an answer
 * (AnswerDetailActivity) or on a comment/reply (AnswerDetailActivity, AnswerMoreCommentActivity).
 * Extras: "reporttypepk" and "reporttypetitle" (the category), and "upstep", which names the target:
 * "communitydetailactivity" reports the answer "answerid" with "qa-10"; "answerdetail" reports the
 * comment "commentid" / reply "replyid" with "qar-32". Both are sent the way those screens send the
 * other categories, with the typed text as "reportcontent".
 */
class PublishReportActivity : BaseActivity(), View.OnClickListener {

    private var reportTypePk: String? = null
    private var reportTypeTitle: String? = null
    private var upstep: String? = null
    /**
     * True from sending until the reply, success or failure. onClick ignores submit meanwhile.
     */
    private var sending = false
    private lateinit var contentEdit: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.publish_report_activity)
        reportTypePk = intent?.getStringExtra("reporttypepk")
        reportTypeTitle = intent?.getStringExtra("reporttypetitle")
        upstep = intent?.getStringExtra("upstep")
        findViewById<TextView>(R.id.title_tv)?.text = "举报"
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.report_type)?.text = reportTypeTitle
        findViewById<TextView>(R.id.report_submit)?.setOnClickListener(this)
        val countView = findViewById<TextView>(R.id.report_count)
        countView?.text = "0/$MAX_LENGTH"
        contentEdit = findViewById(R.id.report_content)!!
        // LengthFilter cuts typed and pasted text at MAX_LENGTH characters. The counter below
        // counts the raw text, spaces included.
        contentEdit.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
        contentEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Example: 57 characters typed shows "57/200".
                countView?.text = "${s?.length ?: 0}/$MAX_LENGTH"
            }
        })
    }

    private fun submit() {
        // Trimmed, so text of only spaces counts as empty and is not sent.
        val content = contentEdit.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtils.show("请输入举报内容")
            return
        }
        val params = JSONObject()
        params.put("userid", getUserid())
        // JSONObject.put with a null value stores nothing, so a missing category extra leaves its
        // key out of the request.
        params.put("reporttypepk", reportTypePk)
        params.put("reporttypetitle", reportTypeTitle)
        params.put("reportcontent", content)
        val code: String
        // Matched ignoring case. Any other "upstep", including a missing one, falls through to the
        // comment/reply command.
        if ("communitydetailactivity".equals(upstep, true)) {
            code = "qa-10"
            params.put("answerid", intent?.getStringExtra("answerid"))
        } else {
            code = "qar-32"
            // A missing comment or reply id is sent as "" so both keys are always present.
            params.put("commentid", intent?.getStringExtra("commentid") ?: "")
            params.put("replyid", intent?.getStringExtra("replyid") ?: "")
        }
        sending = true
        showLoadingDialog()
        ServerApi.postSignedCommand(code, this, params.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                sending = false
                cancelLoadingDialog()
                // A reply that is not JSON ends silently. The dialog is already closed, and the
                // screen stays open for another try.
                val obj = try { JSONObject(data ?: "") } catch (e: Exception) { null } ?: return
                // Status "0" confirms and closes the screen. Otherwise the server's msg is shown
                // if there is one, and nothing is shown if not.
                if ("0" == obj.optString("status")) {
                    ToastUtils.show("举报成功")
                    finish()
                } else if (!StringUtils.isEmptyOrNull(obj.optString("msg"))) {
                    ToastUtils.show(obj.optString("msg"))
                }
            }

            override fun onFailure(error: String?) {
                sending = false
                cancelLoadingDialog()
                // The failure text is read as JSON for a msg. If it is not JSON or has no msg, the
                // generic network text is shown.
                val msg = try { JSONObject(error ?: "").optString("msg") } catch (e: Exception) { "" }
                ToastUtils.show(if (StringUtils.isEmptyOrNull(msg)) "网络连接不可用" else msg)
            }
        })
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.btn_back -> finish()
            // Submit needs both no request in flight and no fast repeat click.
            R.id.report_submit -> if (!sending && !ClickUtils.isFastClick()) submit()
        }
    }

    companion object {
        /**
         * Shared by the input filter and the counter text.
         */
        private const val MAX_LENGTH = 200
    }
}
