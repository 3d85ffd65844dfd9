/*
 * Shows a plan document in a JsBridge-enabled WebView and lets the user share it. initUI reads the
 * user from shared preferences and the customer, plan and product details from the launching
 * intent, then sets the title and loads the page. The loaded URL gets the language and an isapp
 * flag appended, while the shared link, kept in fullPlanUrl, carries only the language. Both back
 * buttons and the system back key step through web history before closing. A close request from
 * the page finishes the activity.
 */
package com.dalronia.carrytreasure.activity.hkprod;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.saleshelper.R;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlConfig;
import unnamed.WebViewConfig;
import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.JsBridgeHelper;
import unnamed.ShareDialog;
import unnamed.StringUtils;

/**
 * 方案演示
 */

public class HKPlanActivity extends BaseActivity implements View.OnClickListener {

    public String userNumber, userId, userName;
    public Intent intent;
    public String planUrl, custName, language, planId, prodName, prodLogo, fullPlanUrl;
    public RelativeLayout backLayout;
    public RelativeLayout loadingLayout;
    public TextView titleText;
    public BridgeWebView webView;
    public LinearLayout bottomBackLayout;
    public LinearLayout sendPlanLayout;
    /**
     * Built once in initUI with "hkplan" as its source; doshare fills its content each time before
     * showing it.
     */
    public ShareDialog shareDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hk_plan);
        backLayout = (RelativeLayout) findViewById(R.id.hk_plan_back);
        loadingLayout = (RelativeLayout) findViewById(R.id.wgh_loading);
        titleText = (TextView) findViewById(R.id.hk_plan_title);
        webView = (BridgeWebView) findViewById(R.id.hk_plan);
        bottomBackLayout = (LinearLayout) findViewById(R.id.hk_bottom_back);
        sendPlanLayout = (LinearLayout) findViewById(R.id.hk_send_planbook);
        initUI();
    }

    public void initUI() {
        shareDialog = new ShareDialog(this, 1, this);
        shareDialog.setSource("hkplan");
        backLayout.setOnClickListener(this);
        bottomBackLayout.setOnClickListener(this);
        sendPlanLayout.setOnClickListener(this);
        userNumber = getSharedPreferences().decodeString("usernumber", "");
        userId = getSharedPreferences().decodeString("userid", "");
        userName = getSharedPreferences().decodeString("username", "");
        intent = getIntent();
        // Extras may be null; a null custName changes only the greeting in doshare.
        custName = intent.getStringExtra("custname");
        planUrl = intent.getStringExtra("planurl");
        language = intent.getStringExtra("lang");
        planId = intent.getStringExtra("planid");
        prodName = intent.getStringExtra("prodname");
        prodLogo = intent.getStringExtra("prodlogo");
        titleText.setText("给" + custName + "的计划书");
        initWebView(planUrl);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hk_plan_back:
                // Both back buttons behave like onBackPressed: they go back within the page
                // history and finish only on the first page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.hk_bottom_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.hk_send_planbook:
                // 发送计划书
                doshare();
                break;
            default:
                break;
        }

    }


    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and the field is nulled so a repeated
        // call skips the destroy.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(String url) {
        WebViewConfig.setup(webView);
        // The value is a percentage, so 30 opens the page at 30% zoom.
        webView.setInitialScale(30);//初始缩放为30%
        JsBridgeHelper jsBridgeHelper = new JsBridgeHelper();
        // Only onClose acts, finishing the activity; the other bridge callbacks ignore what the
        // page sends.
        jsBridgeHelper.bind(this,this, webView, new JsBridgeHelper.BridgeCallback() {
            @Override
            public void onRequest(@Nullable String data, @NotNull CallBackFunction message) {

            }

            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onMessage(@Nullable String data) {

            }

            @Override
            public void onEvent(@Nullable String data) {

            }

            @Override
            public void onAction(@Nullable String data) {

            }
        });
        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the load instead of proceeding.
                sslErrorHandler.cancel();
            }

        });
        // The parameters are joined with "&", so planurl must already carry a query string and be
        // non-null. Example: "/plan?id=7" with lang "en" loads the base URL plus
        // "/plan?id=7&lang=en&isapp=Y" and shares the base URL plus "/plan?id=7&lang=en".
        fullPlanUrl = url + "&lang=" + language;
        if(url.startsWith("http"))
            webView.loadUrl(url + "&lang=" + language + "&isapp=Y");
        else
            webView.loadUrl(UrlConfig.getBaseUrl() + url + "&lang=" + language + "&isapp=Y");


    }
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
    public void addShareLog(){
        // Records a share by posting userid, planid and prodtype "HK" as "PLNS-05"; both callbacks
        // ignore the response.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("planid", planId);
            jsonObject.put("prodtype", "HK");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.post("PLNS-05",this,jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(String result) {

            }
        });


    }
    public void doshare(){
        // Without a customer name the message uses a generic address; the title, link and image
        // are built the same way in both branches.
        if(custName!=null){
            // The link and logo get the base URL prefixed only when they don't start with "http",
            // and an empty logo is passed as "".
            shareDialog.setShareContent(prodName + "投保方案演示",  "尊敬的"+custName+"，这是我专门为您定制的投保方案，敬请查阅", fullPlanUrl.startsWith("http") ? fullPlanUrl : UrlConfig.getBaseUrl()+fullPlanUrl,StringUtils.isEmpty(prodLogo)?"":(prodLogo.startsWith("http") ? prodLogo : UrlConfig.getBaseUrl()+prodLogo));
        }else{
            shareDialog.setShareContent(prodName + "投保方案演示",  "尊敬的客户，这是我专门为您定制的投保方案，敬请查阅", fullPlanUrl.startsWith("http") ? fullPlanUrl : UrlConfig.getBaseUrl()+fullPlanUrl,StringUtils.isEmpty(prodLogo)?"":(prodLogo.startsWith("http") ? prodLogo : UrlConfig.getBaseUrl()+prodLogo));
        }
        shareDialog.show();
    }
}
