/*
 * Shows one web page inside a bridge-enabled WebView with a title bar, back and close controls,
 * and an optional share button. The page address and share data come from the launching Intent.
 * The page can hide or show the title bar and header through the bridge, and every new page
 * restores them. The share button opens the login transition screen when no user id is cached.
 * Otherwise it builds absolute share and image URLs and opens a ShareDialog.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.JsCallback;
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity;
import com.dalronia.saleshelper.R;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.jetbrains.annotations.NotNull;

import unnamed.AppCacheStore;
import unnamed.ApiConfig;
import unnamed.ClickUtils;
import unnamed.ShareDialog;
import unnamed.ViewUtils;

public class GuideDetailActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout backLayout;
    public RelativeLayout titleLayout;
    public BridgeWebView webView;
    public TextView titleText;
    public LinearLayout footerLayout;
    public TextView closeText;
    public ImageView shareButton;
    public ShareDialog shareDialog;
    public String userId;
    public String desUrl;
    /**
     * Address last passed to loadUrl; set only in initWebView.
     */
    public String loadingurl="";
    /**
     * The default is replaced in initParam by the "isshare" extra, which may be null.
     */
    public String isShare="N";
    public String shareTitle;
    public String shareContent;
    public String sharePic;
    public String shareUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initParam, because initParam looks up every view by id.
        setContentView(R.layout.activity_guidedetail);
        //初始化属性
        initParam();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so a second call, or a call before initParam ran, does not destroy a missing
        // view; nulling drops the reference once destroyed.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Re-reads the cached user id and runs initParam again, so the views are rebound and the
        // page is reloaded from the Intent each time the activity comes back to the front.
        userId=AppCacheStore.getUserId();
        initParam();
    }

    @Override
    public void onBackPressed() {
        // The system back key first steps back through the WebView's own history and only leaves
        // the activity when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 初始化属性
     */
    public void initParam() {
        // Can run more than once (onCreate and onRestart); each run re-finds the views, re-sets
        // listeners and reloads the page.
        backLayout=(LinearLayout)findViewById(R.id.guide_back);
        titleLayout=(RelativeLayout)findViewById(R.id.rl_title);
        webView=(BridgeWebView)findViewById(R.id.guide_webview);
        titleText=(TextView)findViewById(R.id.iv_title);
        footerLayout=(LinearLayout)findViewById(R.id.layout_footer);
        closeText=(TextView)findViewById(R.id.tv_close);
        shareButton=(ImageView)findViewById(R.id.imageView_more);
        backLayout.setOnClickListener(this);
        closeText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        userId=AppCacheStore.getUserId();
        desUrl=getIntent().getStringExtra("desurl");
        isShare=getIntent().getStringExtra("isshare");
        shareTitle=getIntent().getStringExtra("sharetitle");
        shareContent=getIntent().getStringExtra("sharecontent");
        sharePic=getIntent().getStringExtra("sharepic");
        shareUrl=getIntent().getStringExtra("shareurl");
        // The comparison is done on the constant, so a missing "isshare" extra (null) hides the
        // button rather than failing.
        if("Y".equalsIgnoreCase(isShare)){
            shareButton.setVisibility(View.VISIBLE);
        }else{
            shareButton.setVisibility(View.GONE);
        }
        // With no "desurl" extra there is nothing to show, so the activity closes. A relative path
        // such as "/guide/a.html" is prefixed with the API base URL; anything starting with "http"
        // is used as is.
        if(desUrl != null){
            if(!desUrl.startsWith("http")){
                desUrl = ApiConfig.getBaseUrl()+desUrl;
            }
            initWebView(desUrl);
        }else{
            finish();
        }
    }

    // 初始化WebView
    public void initWebView(String url){
        // The WebView is configured and given its clients before the bridge handlers are
        // registered and the page is loaded, so the first page already uses GuideWebClient.
        ViewUtils.setupWebView(this, webView);
        webView.setWebViewClient(new GuideWebClient(webView));
        webView.setWebChromeClient(new WebChromeClient());
        // Among the bridge callbacks only hideTopBar and backToHome change anything here; the
        // others have empty bodies.
        new H5BridgeHandlers().registerJsHandlers(this, this, webView, new H5BridgeHandlers.WebViewCallback() {
            @Override
            public void showDownload(String url) {
            }

            @Override
            public void customFunction(@Nullable String title) {

            }

            @Override
            public void hideTopBar(boolean isTitleHidden, boolean isHeaderHidden) {
                // The title bar and the inherited header are toggled independently; onPageStarted
                // turns both back on for the next page.
                if(isTitleHidden){
                    titleLayout.setVisibility(View.GONE);
                }else{
                    titleLayout.setVisibility(View.VISIBLE);
                }
                if(isHeaderHidden){
                    setHeaderViewGone(true);
                }else{
                    setHeaderViewVisible();
                }
            }

            @Override
            public void shareWeChat(@Nullable String url) {

            }

            @Override
            public void closePop(@Nullable String url) {

            }

            @Override
            public void showBackHome(@Nullable String url) {

            }

            @Override
            public void backToHome() {
                GuideDetailActivity.this.finish();
            }

            @Override
            public void exchangeConsumePay(@Nullable String data, @NotNull JsCallback callback) {

            }
        });
        loadingurl=url;
        webView.loadUrl(loadingurl);
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too close together are dropped, so a double tap cannot open two share
        // dialogs or finish twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if(v.getId()==R.id.guide_back){
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }else if(v.getId()==R.id.tv_close){
            finish();
        }else if(v.getId()==R.id.imageView_more){
            // An empty cached user id means no one is signed in, so sharing is replaced by the
            // login transition screen.
            if(userId.length()==0){
                //未登录时跳转到登录过渡页
                Intent intent=new Intent();
                intent.setClass(GuideDetailActivity.this, TransitionActivity.class);
                startActivity(intent);
            }else{
                // With no "shareurl" extra the page address is shared; desUrl was already made
                // absolute in initParam. Unlike initParam, this check looks for "http" anywhere in
                // the string.
                String sharedurl="";
                if(shareUrl == null || shareUrl.length() == 0){
                    sharedurl=desUrl;
                    if(!sharedurl.contains("http")){
                        sharedurl=ApiConfig.getBaseUrl()+desUrl;
                    }
                } else {
                    sharedurl=shareUrl;
                    if(!sharedurl.contains("http")){
                        sharedurl=ApiConfig.getBaseUrl()+shareUrl;
                    }
                    // A share URL containing "userid" gets the user id appended, e.g.
                    // ".../a?userid=" with id "42" becomes ".../a?userid=42".
                    if(sharedurl.contains("userid")){
                        sharedurl=sharedurl+userId;
                    }
                }
                //分享图片
                String shareimg=sharePic;
                // A null picture stays null; a relative one is prefixed with the base URL like the
                // page address.
                if(shareimg != null && !shareimg.contains("http")){
                    shareimg=ApiConfig.getBaseUrl()+sharePic;
                }
                // A new dialog is created on every share tap, replacing the reference to any
                // earlier one.
                shareDialog = new ShareDialog(GuideDetailActivity.this, -1,this);
                shareDialog.setShareData(shareTitle,shareContent,sharedurl,shareimg);
                shareDialog.showShareDialog();
            }

        }

    }

    /**
     * Bridge-aware client that ties page events to this activity's title bar and header.
     */
    public class GuideWebClient extends BridgeWebViewClient {
        public GuideWebClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling the handler stops loading any page whose certificate fails, so such pages
            // never appear.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every new page restores the title bar and header, so hiding requested through
            // hideTopBar lasts only for the page that asked for it.
            titleLayout.setVisibility(View.VISIBLE);
            setHeaderViewVisible();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // The title comes from the activity's WebView field rather than the callback
            // parameter.
            titleText.setText(GuideDetailActivity.this.webView.getTitle());
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

    }

}
