/*
 * Shows an HTML fragment passed in the "content" intent extra inside a web view, wrapped in a
 * minimal page with a device-width viewport. onCreate finds the views, sets up the web view
 * clients and height cap, then loads the page. Back and taps on either the top or bottom text view
 * close the screen with the same fade/hold transition, and onDestroy releases the web view.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.view.MyWebView;
import com.dalronia.saleshelper.R;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import unnamed.DensityUtils;
import unnamed.WebViewConfig;

public class CheckProdRuleActivity extends BaseActivity {
    public TextView topView, bottomView;
    public MyWebView webView;

    public String content;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override comes after super.onBackPressed has finished the activity, so
        // the fade applies to this exit.
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prodrule_dialog);
        webView = (MyWebView)findViewById(R.id.content);
        topView = (TextView)findViewById(R.id.top);
        bottomView = (TextView)findViewById(R.id.bottom);
        WebViewConfig.initWebView(webView);
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        webView.setWebViewClient(new BridgeWebViewClient(webView){
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // 证书无效时不继续加载
                sslErrorHandler.cancel();
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

        });
        webView.setWebChromeClient(new WebChromeClient());
        // 开启硬件加速
        if (webView.isHardwareAccelerated()) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Caps the height at the screen height minus 200 dp in pixels; if 200 dp comes to 600 px,
        // a 2000 px screen gives a cap of 1400 px.
        webView.setMaxHeight(DensityUtils.getScreenHeight(this) - DensityUtils.dip2px(this, 200.0F));

        String header = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head> <body>";
        String footer = " </body></html>";
        // If the "content" extra is absent, Java string concatenation puts the text "null" into
        // the body.
        String html = header + content+ footer;
        // The page is passed as a string with a null base URL and declared as UTF-8 text/html.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as onBackPressed: finish first, then override the transition so it
                // applies to this close.
                finish();
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });
    }


    @Override
    public void onDestroy() {
        // The web view is destroyed before super.onDestroy and the field cleared, so the null
        // check stops a second pass from touching a destroyed view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
