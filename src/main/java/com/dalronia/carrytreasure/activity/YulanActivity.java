/*
 * Shows a web page in a bridge-enabled WebView as either the user's business card (intent extra
 * "from" is "card") or an insurance plan document (any other value), filling fields from intent
 * extras. initData picks the URL and hides or shows the card and plan button bars, then calls
 * initView. initView configures the WebView, installs PageWebViewClient for the three known
 * sources, and loads the URL after making it absolute against UrlConfig's base URL. The back
 * buttons walk WebView history before finishing. The share buttons build share text and absolute
 * links, and a static weak reference to the latest created instance lets initShare log a
 * successful plan share through addShareLog.
 */
package com.dalronia.carrytreasure.activity;

import android.graphics.Bitmap;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.dalronia.saleshelper.R;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalronia.carrytreasure.utils.ShareUtils2;
import unnamed.HttpRequest;
import unnamed.JsBridgeHelper;
import unnamed.ResponseCallback;
import unnamed.ShareDialog;
import unnamed.StringUtils;
import unnamed.UrlConfig;
import unnamed.UserUtil;
import unnamed.WebViewConfig;

public class YulanActivity extends BaseActivity implements android.view.View.OnClickListener {

    public RelativeLayout loadingLayout;
    public RelativeLayout backLayout;
    public BridgeWebView webView;
    public TextView titleView;

    //获取当前页面来源 plan 计划书预览
    public String fromType;

    //名片分享相关
    public LinearLayout shareCardLayout;
    public ShareUtils2 cardShareHelper;
    public String userName;//名片人姓名
    public String companyName;//名片人所属公司
    public String cardUrl;
    public String headUrl;
    public String imgurl;
    public String userId;// 当前用户id

    //计划书分享相关
    public ShareDialog planBookShareHelper;
    public String planUrl;
    public String planId;
    public String productName;
    public String productLogo;
    public String customerName;
    public String userNumber;


    //底部发送、返回
    public LinearLayout sendPlanLayout;
    public LinearLayout bottomBackLayout;
    public LinearLayout planBottomLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yulan);
        // Set before initData so the instance is reachable from initShare as soon as the page
        // starts loading; each newly created screen replaces the previous one, and the weak
        // reference does not keep a closed screen in memory.
        shown = new java.lang.ref.WeakReference<>(this);
        loadingLayout = findViewById(R.id.stand_layout);
        backLayout = findViewById(R.id.yulan_back);
        webView = findViewById(R.id.yulan_webview);
        titleView = findViewById(R.id.yulan_title);
        sendPlanLayout = findViewById(R.id.btn_send_planbook);
        bottomBackLayout = findViewById(R.id.btn_bottom_back);
        planBottomLayout = findViewById(R.id.planbook_bottom);
        shareCardLayout = findViewById(R.id.shareCard);//分享名片按钮

        // Missing keys give "", which the card share branch treats the same as no name.
        userName = sharedPreferences.getString("username","");
        userNumber = sharedPreferences.getString("usernumber","");

        userId = getUserid();


        // initData must run before initMonitor only in the sense that it already starts loading
        // the page; both need the views found above to be non-null.
        initData();
        initMonitor();
    }

    /** The plan preview on show; ShareUtils reports a finished share to it through initShare. */
    private static java.lang.ref.WeakReference<YulanActivity> shown;

    /**
     * Called by ShareUtils when a share from this screen has ended: a successful one ("Y") is
     * logged for the plan on show. channel is the platform it went to.
     */
    public static void initShare(String issuccess, String channel) {
        // shown is null until the first onCreate, and get() returns null once the screen has been
        // collected, so a late callback does nothing.
        YulanActivity activity = shown == null ? null : shown.get();
        // The constant-first comparison lets a null result fall through without an exception; only
        // "Y" logs, and channel is not forwarded.
        if (activity != null && "Y".equals(issuccess)) {
            activity.addShareLog();
        }
    }

    /**
     * 记录计划书分享数据
     */
    public void addShareLog() {
        // Request code handed to HttpRequest.request in place of a full URL.
        String  url = "PLNS-05";
        JSONObject requestObj = new JSONObject();
        // A JSONException is only printed, so the request still goes out with whatever fields were
        // added; on the card path planId is null, and org.json's put drops the "planid" key for a
        // null value.
        try {
            requestObj.put("userid", UserUtil.getUserId(this));
            requestObj.put("planid", planId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks are empty: the outcome is ignored and nothing is retried.
        HttpRequest.request(url, this, requestObj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String responseSuccess) {

            }

            @Override
            public void onFailure(String responseSuccess) {

            }
        });
    }

    public void initData() {
        // A missing extra leaves fromType null, which takes the plan branch and gets "&isapp=Y"
        // appended.
        fromType = getIntent().getStringExtra("from");
        if("card".equals(fromType)){//获取我名片的url地址
            shareCardLayout.setVisibility(View.VISIBLE);
            companyName = getIntent().getStringExtra("comp");
            planBottomLayout.setVisibility(View.GONE);
            cardUrl = getIntent().getStringExtra("cardurl");
            headUrl = getIntent().getStringExtra("headurl");
            // Relative head image paths are prefixed with the base URL, e.g. "/img/a.png" becomes
            // base + "/img/a.png"; values starting with "http" are kept as they are.
            if(!StringUtils.isEmpty(headUrl) && !headUrl.startsWith("http") && !headUrl.startsWith("https")){
                headUrl = UrlConfig.getBaseUrl() + headUrl;
            }
            titleView.setText("我的名片");
            initView(cardUrl);
        }else{
            customerName = getIntent().getStringExtra("custname");
            shareCardLayout.setVisibility(View.GONE);
            planUrl = getIntent().getStringExtra("planurl");
            planId = getIntent().getStringExtra("planid");
            productName = getIntent().getStringExtra("prodname");
            productLogo = getIntent().getStringExtra("prodlogo");
            // "custplan" loads the URL unchanged; every other non-card source appends "&isapp=Y",
            // which assumes planUrl already has a query string, e.g. "p.html?id=3" becomes
            // "p.html?id=3&isapp=Y".
            if("custplan".equals(fromType)){
                initView(planUrl);
            }else{
                initView(planUrl + "&isapp=Y");
            }
        }

    }

    public void initMonitor() {
        backLayout.setOnClickListener(this);
        bottomBackLayout.setOnClickListener(this);
        sendPlanLayout.setOnClickListener(this);
        shareCardLayout.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initView(String url) {
        WebViewConfig.configure(webView);
        webView.setInitialScale(30); //初始缩放30%
        //如果是从计划书记录点开预览，则不显示底部按钮
        if("custplan".equals(fromType)){
            planBottomLayout.setVisibility(View.GONE);
        }else if ("plan".equals(fromType)){
            planBottomLayout.setVisibility(View.VISIBLE);
        }

        // Other sources, including null, keep the WebView's existing client, so the loading
        // overlay and page-title updates in PageWebViewClient do not happen for them.
        if ("plan".equals(fromType) || "custplan".equals(fromType) || "card".equals(fromType)){
            webView.setWebViewClient(new PageWebViewClient(webView));
        }
        //加载地址
        String bridgeURL;
        // URLs starting with "http" are used as given, other non-empty values are joined to the
        // base URL, and an empty or null URL loads nothing.
        if(!StringUtils.isEmpty(url) && url.startsWith("http")){
            bridgeURL = url;
        }else if(!StringUtils.isEmpty(url) && !url.startsWith("http")){
            bridgeURL = UrlConfig.getBaseUrl() + url;
        }else{
            bridgeURL = "";
        }
        if (!StringUtils.isEmpty(bridgeURL))
            webView.loadUrl(bridgeURL);

        //桥接使用
        JsBridgeHelper bridgeHelper = new JsBridgeHelper();
        // Of the bridge callbacks, only onClose acts, by finishing this screen; the others ignore
        // what the page sends.
        bridgeHelper.register(this, this, webView, new JsBridgeHelper.BridgeCallback() {
            @Override
            public void onCustomer(@Nullable String custid) {
            }

            @Override
            public void onCall(@Nullable String phone, @NotNull CallBackFunction message) {

            }

            @Override
            public void onMessage(@Nullable String arg) {

            }

            @Override
            public void onClose() {
               finish();
            }

            @Override
            public void onShareImage(@Nullable String shareimgUrl) {

            }
        });
    }


    /**
     * Inner class so it can read fromType, loadingLayout and titleView of the enclosing screen.
     */
    public class PageWebViewClient extends BridgeWebViewClient {

        public PageWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String s, String s1) {
            super.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            // Shows the loading overlay for the three known sources while a page (including each
            // history step) loads.
            if("plan".equalsIgnoreCase(fromType) ||
                    "custplan".equalsIgnoreCase(fromType) || "card".equalsIgnoreCase(fromType)){
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // The HTML page title wins; a null or empty title falls back to a fixed title per
            // source, and unknown sources keep the current title.
            if(webView.getTitle() != null && !"".equals(webView.getTitle())){
                titleView.setText(webView.getTitle());
            }else{
                if("custplan".equals(fromType)){
                    titleView.setText("计划书查看");
                }else if("plan".equals(fromType)){
                    titleView.setText("计划书预览");
                }else if("card".equals(fromType)){
                    titleView.setText("我的名片");
                }
            }
            // Hidden on every finished load, whichever branch ran above.
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Certificate errors cancel the load, so such pages are not shown.
            sslErrorHandler.cancel();
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            super.onReceivedError(webView, i, s, s1);
        }


    }


    @Override
    public void onBackPressed() {
        // Steps back through pages visited inside the WebView and leaves the screen only when
        // there is no history.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Destroyed and cleared before super so the WebView releases its resources; later calls
        // that use webView without a null check would fail after this.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key only when there is WebView history; otherwise super reaches
        // onBackPressed, which then finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The top and bottom back buttons behave the same as the system back key.
            case R.id.yulan_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.btn_bottom_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.btn_send_planbook:
                //计划书分享逻辑
                planBookShareHelper = new ShareDialog(this, 1, this);
                planBookShareHelper.setType("plan");
                    // 分享计划书
                    if (customerName == null || TextUtils.isEmpty(customerName)) {
                        planBookShareHelper.setShareContent(productName + "投保方案演示",
                                "尊敬的客户，这是我专门为您定制的投保方案，敬请查阅",
                                (StringUtils.isEmpty(planUrl) ? "" : (planUrl.startsWith("http") ?
                                        planUrl : (UrlConfig.getBaseUrl() + planUrl))),
                                (StringUtils.isEmpty(productLogo) ? "" : (productLogo.startsWith("http") ?
                                        productLogo : (UrlConfig.getBaseUrl() + productLogo))));
                    } else {
                        planBookShareHelper.setShareContent(productName + "投保方案演示",
                                "尊敬的" + customerName + "，这是我专门为您定制的投保方案，敬请查阅",
                                (StringUtils.isEmpty(planUrl) ? "" : (planUrl.startsWith("http") ?
                                        planUrl : (UrlConfig.getBaseUrl() + planUrl))),
                                (StringUtils.isEmpty(productLogo) ? "" : (productLogo.startsWith("http") ?
                                        productLogo : (UrlConfig.getBaseUrl() + productLogo))));
                    }

                planBookShareHelper.show();
                break;
            case R.id.shareCard:
                // Empty fallback image used when no head image URL was passed in.
                String shareImgurl = "";
                cardShareHelper = new ShareUtils2(this);
                // Three texts: name with company, name only, or a generic card title when the
                // stored user name is empty.
                if (userName != null && !TextUtils.isEmpty(userName)) {
                    if (companyName != null && !TextUtils.isEmpty(companyName)) {
                        cardShareHelper.setShareContent(userName + "的名片", "我叫" + userName + ",来自" + companyName + ",为您提供专业保险定制方案",
                                (StringUtils.isEmpty(cardUrl) ? "" : (cardUrl.startsWith("http") ?
                                        cardUrl : (UrlConfig.getBaseUrl() + cardUrl))),
                                (StringUtils.isEmpty(headUrl) ? shareImgurl : headUrl));
                    } else {
                        cardShareHelper.setShareContent(userName + "的名片", "这是我的个人名片，我将为您提供专业的保险定制方案",
                                (StringUtils.isEmpty(cardUrl) ? "" : (cardUrl.startsWith("http") ?
                                        cardUrl : (UrlConfig.getBaseUrl() + cardUrl))),
                                (StringUtils.isEmpty(headUrl) ? shareImgurl : headUrl));
                    }
                } else {
                    cardShareHelper.setShareContent("我的个人名片", "这是我的个人名片，我将为您提供专业的保险定制方案",
                            (StringUtils.isEmpty(cardUrl) ? "" : (cardUrl.startsWith("http") ?
                                    cardUrl : (UrlConfig.getBaseUrl() + cardUrl))),
                            (StringUtils.isEmpty(headUrl) ? shareImgurl : headUrl));
                }
                cardShareHelper.show();

                break;
            default:
                break;
        }
    }

    public void requestShare(String channel) {
        String url = "CRD-07"; // 名片分享
        String date; // 分享时间
        SimpleDateFormat dateFormat;

        // Format uses the device's default time zone and locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = dateFormat.format(new Date());
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("userid", UserUtil.getUserId(this));
            requestObj.put("sharechannel", channel);
            requestObj.put("sharetime", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.request(url, this, requestObj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String responseSuccess) {
            }

            @Override
            public void onFailure(String responseSuccess) {

            }
        });
    }
}
