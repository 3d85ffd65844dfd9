package com.dalronia.carrytreasure.fragment.version7

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.dalronia.saleshelper.R
import unnamed.StringUtils

/**
 * "文稿" tab of the course detail and course room screens: the course's written introduction, a web
 * page. The host passes "introduceurl" as an argument on the first load and later swaps the page
 * with setIntroduceUrl (course detail) or loadUrl (course room) when the course changes.
 */
class SectionClassDraftFragment : Fragment() {

    private var webView: WebView? = null
    private var url: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.section_class_draft_fragment, container, false)
        webView = root.findViewById(R.id.draft_webview)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.webViewClient = WebViewClient()
        if (url == null) url = arguments?.getString("introduceurl")
        show()
        return root
    }

    /** Shows another introduction page (course detail). */
    fun setIntroduceUrl(introduceUrl: String?) {
        loadUrl(introduceUrl)
    }

    /** Shows another introduction page (course room); kept until the view exists. */
    fun loadUrl(introduceUrl: String?) {
        if (introduceUrl == url && webView?.url != null) return
        url = introduceUrl
        show()
    }

    private fun show() {
        val page = url
        if (webView == null || StringUtils.isEmptyOrNull(page)) return
        webView?.loadUrl(page!!)
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
