/*
 * Bridge web view client that stops any page load hitting a certificate error; the view passed in
 * must be a BridgeWebView, or the constructor cast throws.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.view.View
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebView

/**
 * SSL 证书出错时取消加载的 WebViewClient
 */
class SslTrustWebViewClient(view: View) : BridgeWebViewClient(view as BridgeWebView) {
	override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
		// Cancelling, rather than proceeding, aborts the request that hit the error.
		handler?.cancel()
	}
}
