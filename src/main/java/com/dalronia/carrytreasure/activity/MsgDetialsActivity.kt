package com.dalronia.carrytreasure.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dalronia.saleshelper.R
import unnamed.ApiConfig
import unnamed.StringUtils

/**
 * Detail of one notice from the message centre (MessageListActivity, MessageRemindActivity and the
 * activity/system message lists). Callers pass "msgtitle" (title bar), "desurl" (the notice page)
 * and "msgid"; the list screens mark the message read themselves before opening it, so this screen
 * only shows the page (the id is not needed here). A relative "desurl" is resolved against the banner host, like the other
 * message pages.
 */
class MsgDetialsActivity : BaseActivity(), View.OnClickListener {

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.msg_detials_activity)
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        val title = intent?.getStringExtra("msgtitle")
        findViewById<TextView>(R.id.title_tv)?.text = if (StringUtils.isEmptyOrNull(title)) "消息详情" else title

        val progress = findViewById<ProgressBar>(R.id.msg_progress)
        webView = findViewById(R.id.msg_webview)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                progress?.visibility = View.GONE
            }
        }
        val url = resolveUrl(intent?.getStringExtra("desurl"))
        if (StringUtils.isEmptyOrNull(url)) {
            // A notice without a page: nothing to load, the empty text stays.
            progress?.visibility = View.GONE
            findViewById<TextView>(R.id.msg_empty_text)?.visibility = View.VISIBLE
            webView?.visibility = View.GONE
        } else {
            webView?.loadUrl(url!!)
        }
    }

    private fun resolveUrl(desurl: String?): String? {
        if (StringUtils.isEmptyOrNull(desurl)) return null
        if (desurl!!.startsWith("http://") || desurl.startsWith("https://")) return desurl
        val base = ApiConfig.getBannerURL()
        return if (base.endsWith("/") && desurl.startsWith("/")) base + desurl.substring(1) else base + desurl
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_back) onBackPressed()
    }

    override fun onBackPressed() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
