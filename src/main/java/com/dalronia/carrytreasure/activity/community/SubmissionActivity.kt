/*
 * Collects a title plus a link or body text, checks them locally, and posts them as one JSON
 * request through ServerApi.postSignedOption. The screen closes only when the server answers
 * status "0". The sending flag is raised before the request and cleared in both callbacks. onClick
 * consults that flag, so a second submit cannot start while one is in flight.
 */
package com.dalronia.carrytreasure.activity.community

import android.os.Bundle
import android.text.InputFilter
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
 * Article submission (投稿), opened from "我的文章" on CommunityUserCenterActivity while the user has
 * no articles yet (extra "title", the title bar text, "我的文章"). The user gives the article's
 * title, its original link and/or its text, and sends it to the news module for review with
 * "reads-20" (the articles module whose "reads-22" lists an author's articles); once published it
 * shows up in the article list that "我的文章" opens afterwards.
 */
class SubmissionActivity : BaseActivity(), View.OnClickListener {

    /**
     * True from the moment the request is sent until either callback runs; while it is set,
     * onClick drops taps on the submit button.
     */
    private var sending = false
    private lateinit var titleEdit: EditText
    private lateinit var urlEdit: EditText
    private lateinit var contentEdit: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.submission_activity)
        val title = intent?.getStringExtra("title")
        findViewById<TextView>(R.id.title_tv)?.text = if (StringUtils.isEmptyOrNull(title)) "投稿" else title
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.submission_submit)?.setOnClickListener(this)
        titleEdit = findViewById(R.id.submission_title)!!
        urlEdit = findViewById(R.id.submission_url)!!
        contentEdit = findViewById(R.id.submission_content)!!
        // Caps the title at TITLE_MAX (50) characters; the length filter also cuts pasted text
        // that is longer.
        titleEdit.filters = arrayOf(InputFilter.LengthFilter(TITLE_MAX))
    }

    private fun submit() {
        val title = titleEdit.text.toString().trim()
        val url = urlEdit.text.toString().trim()
        val content = contentEdit.text.toString().trim()
        if (title.isEmpty()) {
            ToastUtils.show("请输入文章标题")
            return
        }
        // A link alone, a body alone, or both pass; only both empty is refused.
        if (url.isEmpty() && content.isEmpty()) {
            ToastUtils.show("请填写文章链接或正文")
            return
        }
        if (url.isNotEmpty() && !url.startsWith("http://") && !url.startsWith("https://")) {
            ToastUtils.show("请输入正确的文章链接")
            return
        }
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put("title", title)
        // An empty link or body is still sent, as an empty string, rather than left out.
        params.put("url", url)
        params.put("content", content)
        sending = true
        showLoadingDialog()
        ServerApi.postSignedOption("reads-20", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                sending = false
                cancelLoadingDialog()
                // A null or unparseable reply returns here after the flag and the dialog were
                // already reset, so no toast is shown.
                val obj = try { JSONObject(data ?: "") } catch (e: Exception) { null } ?: return
                if ("0" == obj.optString("status")) {
                    ToastUtils.show("投稿成功，请等待审核")
                    finish()
                } else {
                    val msg = obj.optString("msg")
                    ToastUtils.show(if (StringUtils.isEmptyOrNull(msg)) "投稿失败" else msg)
                }
            }

            override fun onFailure(error: String?) {
                sending = false
                cancelLoadingDialog()
                ToastUtils.show("网络连接不可用")
            }
        })
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.btn_back -> finish()
            // The flag covers a request in flight; ClickUtils.isFastClick filters rapid repeated
            // taps.
            R.id.submission_submit -> if (!sending && !ClickUtils.isFastClick()) submit()
        }
    }

    companion object {
        private const val TITLE_MAX = 50
    }
}
