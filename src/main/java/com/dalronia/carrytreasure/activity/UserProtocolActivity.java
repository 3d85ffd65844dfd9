/*
 * Shows one web page, normally the user agreement, in a WebView that fills the screen. onCreate
 * builds the view and loads the address taken from the intent. onKeyDown steps back through the
 * page history before leaving, and onDestroy releases the WebView.
 */
package com.dalronia.carrytreasure.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalronia.carrytreasure.utils.Constant;

/**
 * Shows the user agreement page. Extra "protocol": the page address; a path (such as
 * "/mingya/agreement.html") is put under the server address.
 */
public class UserProtocolActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户协议");
        webView = new WebView(this);
        // A plain WebViewClient makes link taps load inside this WebView instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String protocol = getIntent().getStringExtra("protocol");
        if (!TextUtils.isEmpty(protocol)) {
            // Anything starting with "http" (https too) loads as given. Anything else is appended
            // to Constant.getBANNERURL() with no slash handling. A null or empty extra loads
            // nothing and leaves a blank page.
            webView.loadUrl(protocol.startsWith("http") ? protocol : Constant.getBANNERURL() + protocol);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history. Only when there is none does the default handling
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
