/*
 * Hosts an invite-card web page in a bridge-enabled WebView inside an activity with a title bar
 * and loading indicator. onCreate binds the views, reads the page address from the launching
 * intent and calls initWebview, which configures the WebView, wires the JS bridge and long-press
 * image saving, completes a relative address and starts the load. InviteWebViewClient toggles the
 * loading view and title as each page starts and finishes. Back presses and the title-bar back
 * button walk the WebView history before leaving the activity.
 */
package com.dalronia.carrytreasure.activity.zhibo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.saleshelper.R;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;

import org.jetbrains.annotations.NotNull;

import unnamed.ImageSaveHelper;
import unnamed.JsBridgeHelper;
import unnamed.ShareCardHelper;
import unnamed.StringUtils;
import unnamed.UrlConfig;
import unnamed.WebViewConfig;

/**
 * The public view fields are assigned in onCreate and are read by InviteWebViewClient, so they
 * must be bound before initWebview starts a load.
 */
public class InviteCardActivity extends BaseActivity  implements View.OnClickListener {
    public RelativeLayout backLayout;
    public TextView titleView;
    public BridgeWebView webView;
    public LoadingView loadingView;

    public ShareCardHelper shareHelper;
    /**
     * Holds the intent extra "desurl"; initWebview may rewrite it into an absolute address before
     * loading.
     */
    public String descUrl;
    @SuppressLint("AddJavascriptInterface")
    public void initWebview(){
        // 应用WebView配置
        WebViewConfig.apply(webView);

        // 自定义WebViewClient
        webView.setWebViewClient(new InviteWebViewClient(webView));

        // 设置WebChromeClient
        webView.setWebChromeClient(new WebChromeClient());

        // 初始化JSBridge
        JsBridgeHelper jsBridgeHelper = new JsBridgeHelper();
        // Of the bridge callbacks, only onClose does anything: it finishes this activity. URL,
        // message, error and load events are ignored.
        jsBridgeHelper.init(InviteCardActivity.this, InviteCardActivity.this, webView, new JsBridgeHelper.BridgeCallback() {
            @Override
            public void onUrl(@Nullable String url) {
            }

            @Override
            public void onMessage(@Nullable String content, @NotNull CallBackFunction message) {
            }

            @Override
            public void onClose() {
                // 关闭当前页面
                finish();
            }

            @Override
            public void onError(@Nullable String content) {
            }

            @Override
            public void onLoad(@Nullable String url) {
            }
        });

        // 长按保存图片
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit-test result describes the element under the last touch, which lets a
                // long press be resolved to an image address.
                com.tencent.smtt.sdk.WebView.HitTestResult result = webView.getHitTestResult();
                if (result != null) {
                    int type = result.getType();
                    if (type == com.tencent.smtt.sdk.WebView.HitTestResult.IMAGE_TYPE ||
                            type == com.tencent.smtt.sdk.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        String imageUrl = result.getExtra();
                        // Inline base64 PNG, JPG or JPEG data URIs are left alone. Any other image
                        // address is handed to ImageSaveHelper with false.
                        if(imageUrl.startsWith("data:image/png;base64")
                                ||imageUrl.startsWith("data:image/jpg;base64")
                                ||imageUrl.startsWith("data:image/jpeg;base64")){
                        }else {
                            ImageSaveHelper.saveImage(InviteCardActivity.this, imageUrl, false);
                        }
                    }
                }
                // Returning false leaves the long press unconsumed, so the WebView's default
                // long-press handling still runs.
                return false;
            }
        });

        // 确保URL是完整的
        if (!descUrl.startsWith("http")) {
            // A relative address gains the base URL prefix. For example "/card/1" becomes base
            // plus "/card/1". Anything already starting with "http", including "https", is loaded
            // unchanged.
            descUrl = UrlConfig.getBaseUrl() + descUrl;
        }
        webView.loadUrl(descUrl);
    }

    /**
     * Subclasses the bridge's WebViewClient so the bridge keeps working, and adds loading and
     * title feedback around each page.
     */
    public class InviteWebViewClient extends BridgeWebViewClient {

        public InviteWebViewClient(BridgeWebView webView) {
            super(webView);
        }
        @Override
        public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }
        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
            // The super call runs first so the bridge client's own page-start handling is
            // preserved.
            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(View.VISIBLE);
            // The title is blanked while loading and filled from the page title in onPageFinished.
            titleView.setText("");
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
            super.onPageFinished(view, url);
            loadingView.setVisibility(View.GONE);
            titleView.setText(view.getTitle());
        }
    }


    @Override
    public void onBackPressed() {
        // Goes back through the WebView history first and only leaves the activity when there is
        // no earlier page.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy and the field is cleared, so a repeat
        // call skips the destroy.
        if(webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onClick(View v) {
        int temp = v.getId();
        // The title-bar back button mirrors onBackPressed, but ends with finish() instead of the
        // default back handling.
        if(temp == R.id.rl_title_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitecard);
        backLayout = findViewById(R.id.rl_title_back);
        titleView = findViewById(R.id.tv_title_center);
        webView = findViewById(R.id.web_startup);
        loadingView = findViewById(R.id.loadView);
        descUrl=getIntent().getStringExtra("desurl");

        backLayout.setOnClickListener(this);
        // initWebview relies on webView, loadingView, titleView and descUrl, so it runs only after
        // they are assigned above.
        initWebview();
    }

    /**
     * 分享卡片
     */
    public void shareCard(String str) {
        // Empty input does nothing. Otherwise a new ShareCardHelper replaces any earlier one and
        // is shown with the given content.
        if (!StringUtils.isEmpty(str)) {
            shareHelper = new ShareCardHelper(InviteCardActivity.this);
            shareHelper.setContent(str);
            shareHelper.show();
        }
    }
}
