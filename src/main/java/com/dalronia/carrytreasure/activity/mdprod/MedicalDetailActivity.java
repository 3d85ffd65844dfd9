/*
 * Opens the web page named by the "desurl" Intent extra, with the current user id appended, in a
 * JS-bridge web view. initUI binds the views and applies the shared WebViewConfig. It installs a
 * MedicalPageClient that shows a loading indicator while a page loads and copies the page title
 * into the header. It then registers bridge callbacks and finally loads the address. The back key,
 * the system back action and the header back button all step back through the web view's history
 * first, and leave the activity only when there is none.
 */
package com.dalronia.carrytreasure.activity.mdprod;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.dalronia.saleshelper.R;

import org.jetbrains.annotations.NotNull;

import unnamed.JsBridgeHelper;
import unnamed.ToastUtil;
import unnamed.UrlConfig;
import unnamed.WebViewConfig;

public class MedicalDetailActivity extends BaseActivity  {
    /**
     * url keeps the raw extra; fullUrl adds the userid parameter and is the address actually
     * loaded.
     */
    public String url, fullUrl = "";
    public BridgeWebView webView;
    public RelativeLayout backLayout;
    public LoadingView loadingView;
    public TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dalronia.saleshelper.R.layout.activity_medicaldetail);
        this.initUI();
    }

    /**
     * Returning true after goBack consumes the key so the activity stays open; every other key
     * goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        else
            return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    // 初始化相关控件，也跳转
    public void initUI() {
        Intent intent = getIntent();
        url = intent.getStringExtra("desurl");
        // The "&" joiner expects the extra to already carry a query string: "page?id=5" with user
        // id 42 becomes "page?id=5&userid=42". userId is inherited from BaseActivity.
        fullUrl = url + "&userid=" + userId;
        webView = findViewById(R.id.webView);
        backLayout = findViewById(com.dalronia.saleshelper.R.id.back_layout);
        titleText = findViewById(com.dalronia.saleshelper.R.id.title);
        loadingView = findViewById(com.dalronia.saleshelper.R.id.loading_view);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // The client and bridge are installed before loadUrl so the first page already gets the
        // loading indicator and the bridge hooks.
        WebViewConfig.apply(webView);
        MedicalPageClient medicalPageClient = new MedicalPageClient(webView);
        webView.setWebViewClient(medicalPageClient);
        // Only onBack has a body, and it closes the activity; events, calls and responses from the
        // page are ignored.
        new JsBridgeHelper().init(this, this, webView, new JsBridgeHelper.BridgeCallback() {
            @Override
            public void onEvent(@Nullable String name) {

            }

            @Override
            public void onCallWithMessage(@Nullable String result, @NotNull CallBackFunction msg) {

            }

            @Override
            public void onBack() {
                MedicalDetailActivity.this.finish();
            }

            @Override
            public void onCall(@Nullable String result) {

            }

            @Override
            public void onResponse(@Nullable String result) {

            }
        });
        try {
            // This is a contains test, not a prefix test, so any address with "http" anywhere is
            // loaded as is. Otherwise the address is treated as relative, e.g. "md?id=5&userid=42"
            // becomes getBaseUrl() followed by that text.
            if (fullUrl.contains("http"))
                webView.loadUrl(fullUrl);
            else
                webView.loadUrl(UrlConfig.getBaseUrl() + fullUrl);
        } catch (Exception e) {
            // An exception from loading only shows a toast; the activity stays open on an empty
            // page.
            ToastUtil.Toast2.show("加载失败");
        }
    }


    /**
     * Webview相关回调
     */
    public class MedicalPageClient extends BridgeWebViewClient {
        public MedicalPageClient(BridgeWebView self) {
            super(self);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url2) {
            super.onPageFinished(view, url2);
            // The header shows the page's own title once loading finishes.
            titleText.setText(view.getTitle());
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the request, so that page does not load.
            handler.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Here the web view is released after super.onDestroy; the null check and the cleared
        // field prevent a second destroy.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
