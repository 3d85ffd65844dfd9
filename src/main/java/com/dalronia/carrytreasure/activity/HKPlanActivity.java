/*
 * Shows a customer's plan page in a WebView and lets the user share it or, from page script, open
 * the dialer with their stored number. onCreate injects the views, then initUI reads the user's
 * number, id and name from the "GetDevice" preferences and the plan URL, language and product
 * fields from the launching Intent before handing the URL to initWebView. The WebView keeps every
 * link inside itself, and at each page start it records whether the page's scheme and host match
 * the base from Constant.getBANNERURL(). The "ssbdObj" bridge checks that flag before dialing.
 * Sharing builds its links from the same base.
 */
package com.dalronia.carrytreasure.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.ShareUtils;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.saleshelper.R;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class HKPlanActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.hk_plan_title)
    TextView hk_plan_title;

    @ViewInject(R.id.hk_plan)
    WebView hk_plan;

    @ViewInject(R.id.hk_bottom_back) // 返回
    LinearLayout hk_bottom_back;

    @ViewInject(R.id.hk_plan_back)//返回
            RelativeLayout hk_plan_back;

    @ViewInject(R.id.hk_send_planbook) // 分享
            LinearLayout hk_send_planbook;

    String custname;

    String url;

    String share_url;

    String lang;

    String userid,mobile,username;

    String prodname;

    String prodlogo;

    Intent intent;

    SharedPreferences sharedPreferences;

    private ShareUtils shareUtils;

    /**
     * Volatile so that the value written in onPageStarted is seen by call() when the bridge runs
     * it on another thread.
     */
    private volatile boolean pageOnBannerHost;

    /**
     * Compares only the scheme and the host, ignoring case; port and path are ignored. A null
     * pageUrl, or a base with no host or scheme, gives false. A page host of null fails
     * equalsIgnoreCase. For example, base scheme https and page scheme http on the same host gives
     * false.
     */
    private boolean isBannerHost(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri base = Uri.parse(Constant.getBANNERURL());
        Uri page = Uri.parse(pageUrl);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(HKPlanActivity.this,true);
        setContentView(R.layout.activity_hk_plan);
        ViewUtils.inject(this);
        initUI();
    }

    public void initUI(){
        shareUtils = new ShareUtils(HKPlanActivity.this,-1,HKPlanActivity.this);

        hk_plan_back.setOnClickListener(this);
        hk_bottom_back.setOnClickListener(this);
        hk_send_planbook.setOnClickListener(this);

        // Missing keys default to "". call() depends on an empty mobile meaning nothing is dialed.
        sharedPreferences = getSharedPreferences("GetDevice", Context.MODE_PRIVATE);
        mobile = sharedPreferences.getString("usernumber", "");
        userid = sharedPreferences.getString("userid", "");
        username = sharedPreferences.getString("username", "");

        intent = getIntent();
        // Extras missing from the Intent come back null. doshare switches to a generic greeting
        // when custname is null.
        custname = intent.getStringExtra("custname");
        url = intent.getStringExtra("planurl");
        lang = intent.getStringExtra("lang");
        prodname = intent.getStringExtra("prodname");
        prodlogo = intent.getStringExtra("prodlogo");

        hk_plan_title.setText("给"+custname+"的计划书");

        initWebView(url);
    }

    //打开网页，并加载当前网页
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(String url) {
        hk_plan.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        hk_plan.getSettings().setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
        hk_plan.getSettings().setJavaScriptEnabled(true);
        // 支持缩放
        hk_plan.getSettings().setSupportZoom(true);
        //使用宽视口
        hk_plan.getSettings().setUseWideViewPort(true);
        // Starts the page at 30 percent scale.
        hk_plan.setInitialScale(30);

        // Page script reaches JsOperation.call() as ssbdObj.call().
        hk_plan.addJavascriptInterface(new JsOperation(HKPlanActivity.this), "ssbdObj");

        //覆写WebViewClient类的shouldOverrideUrlLoading
        //目的是在点击超链接时不调用系统的浏览器
        hk_plan.setWebViewClient(new WebViewClient() {
            //点击页面中的超链接 回调这个方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //根据URL 加载
                view.loadUrl(url);
                // Returning true after loadUrl keeps navigation inside this WebView. Each followed
                // link then reaches onPageStarted, which recomputes the host flag.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recomputed on every page start, so leaving the base host turns the dial bridge
                // off until a page on that host loads again.
                pageOnBannerHost = isBannerHost(url);
                super.onPageStarted(view, url, favicon);
            }
        });
        // Joined with "&", so the planurl extra is expected to already hold a query string. For
        // example, "plan?id=1" with lang "chs" shares base+"plan?id=1&lang=chs", and the loaded
        // page also gets "&isapp=Y".
        share_url = url+"&lang="+lang;
        hk_plan.loadUrl(Constant.getBANNERURL()+url+"&lang="+lang+"&isapp=Y");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both back views behave the same way as onBackPressed.
            case R.id.hk_plan_back:
                if (hk_plan.canGoBack()){
                    hk_plan.goBack();
                }else{
                    finish();
                }
                break;
            case R.id.hk_bottom_back:
                if (hk_plan.canGoBack()){
                    hk_plan.goBack();
                }else{
                    finish();
                }
                break;
            case R.id.hk_send_planbook:
                doshare();
                break;
        }
    }

    public void doshare(){
        if(custname!=null){
            // The title is the product name plus a fixed suffix. The link is base+share_url and
            // the image is base+prodlogo. The two branches differ only in the greeting.
            shareUtils.setShareContent(prodname+"投保方案演示","尊敬的"+custname+"，这是我专门为您定制的投保方案，敬请查阅",Constant.getBANNERURL()+share_url,Constant.getBANNERURL()+prodlogo);
            shareUtils.show();
        }else{
            shareUtils.setShareContent(prodname+"投保方案演示","尊敬的客户，这是我专门为您定制的投保方案，敬请查阅",Constant.getBANNERURL()+share_url,Constant.getBANNERURL()+prodlogo);
            shareUtils.show();
        }
    }

    //返回键时 浏览器后退 而不是退出浏览器
    @Override
    public void onBackPressed() {
        if (hk_plan.canGoBack()){
            hk_plan.goBack();
        }else{
            finish();
        }
    }

    class JsOperation {
        Activity mActivity;

        public JsOperation(Activity activity) {
            this.mActivity = activity;
        }

        @JavascriptInterface
        public void call() {
            // Calls from pages whose scheme or host differ from the base are ignored.
            if (!pageOnBannerHost) {
                return;
            }
            if (!"".equals(mobile)) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mobile));
                startActivity(intent);
            }
        }
    }
}
