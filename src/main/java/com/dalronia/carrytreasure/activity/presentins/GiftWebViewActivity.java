/*
 * Shows the page from the "url" Intent extra in a JS-bridge web view and pushes user and customer
 * details into it through JavaScript calls. onCreate binds the views and reads the user id and the
 * "isPush" flag. initView reads the share and customer extras, may send a push-launched guest to
 * the login screen, configures the web view and loads the newest entry in history. After every
 * page load, GiftPageClient records the URL and calls the page's setvalue and receiveCustomer
 * functions. A customer returned through onActivityResult, or a phone picked in the popup, reaches
 * the page through the same receiveCustomer call, with each argument passed through escapeJs.
 * history mirrors the web view's back stack: a URL is appended when its page finishes, and the
 * last entry is removed whenever back navigation stays inside the web view.
 */
package com.dalronia.carrytreasure.activity.presentins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity;
import com.dalronia.carrytreasure.bean.ParamConditionBean;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.saleshelper.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.ImageSaveHelper;
import unnamed.JsBridgeHelper;
import unnamed.PopupView;
import unnamed.StringUtils;
import unnamed.UrlConfig;
import unnamed.UserUtil;
import unnamed.WebViewConfig;

@SuppressLint("SetJavaScriptEnabled")
public class GiftWebViewActivity extends BaseActivity {
    /**
     * userId is read at creation and again in onRestart. initView turns a missing mobile,
     * idCardNum, custName or email into "", but leaves custId as it came.
     */
    public String url, userId, mobile, idCardNum, custName, custId, email;
    public LinearLayout backLayout;
    public BridgeWebView webView;
    public TextView titleText;
    public LoadingView loadingView;
    /**
     * Ordered URLs of loaded pages. The first entry is the start address, each later page is added
     * once when it finishes, and back navigation removes the last entry.
     */
    public ArrayList<String> history;
    /**
     * loginRedirected keeps the login screen from being launched more than once per instance if
     * initView runs again.
     */
    public boolean fromPush = false, loginRedirected = false;

    public String shareTitle, shareSummary, sharePicUrl, itemCode;//分享属性
    /**
     * Holds the address of the last long-pressed image.
     */
    public String hitUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_webview);
        webView = findViewById(R.id.banner_webview);
        titleText = findViewById(R.id.banner_title);
        backLayout = findViewById(R.id.banner_back);
        loadingView = findViewById(R.id.loading_view);
        userId = getUserid();
        history = new ArrayList<>();
        fromPush = getIntent().getBooleanExtra("isPush", false);
        initView();
    }

    public void initView() {
        // Only a push launch with an empty user id opens the login screen, and the page below
        // still loads.
        if (fromPush && !loginRedirected) {
            if ("".equals(userId)) {
                Intent intentLogin = new Intent();
                intentLogin.setClass(GiftWebViewActivity.this, ELoginActivity.class);
                startActivity(intentLogin);
                loginRedirected = true;
            }
        }
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        shareTitle = intent.getStringExtra("sharetitle");
        shareSummary = intent.getStringExtra("itemsharesummer");
        sharePicUrl = intent.getStringExtra("sharepicurl");
        itemCode = intent.getStringExtra("itemcode");
        mobile = intent.getStringExtra("mobile");
        idCardNum = intent.getStringExtra("idcardnum");
        custName = intent.getStringExtra("custname");
        custId = intent.getStringExtra("custid");
        email = intent.getStringExtra("email");
        // Empty strings here make the page receive '' rather than the text null that escapeJs
        // produces for a null value.
        if(custName==null)
            custName = "";
        if(idCardNum==null)
            idCardNum = "";
        if(mobile==null)
            mobile = "";
        if(email==null)
            email = "";
        if (!StringUtils.isEmpty(sharePicUrl) && !sharePicUrl.startsWith("http") && !sharePicUrl.startsWith("https"))
            sharePicUrl = UrlConfig.getBaseUrl() + sharePicUrl;
        // With no start address nothing is loaded; only the back button is wired.
        if (!TextUtils.isEmpty(url)) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    WebView.HitTestResult result = webView.getHitTestResult();
                    if (result != null) {
                        int type = result.getType();
                        // Only a plain image, or an image inside a link, is passed to
                        // ImageSaveHelper. Returning false leaves the long press unconsumed.
                        if (type == WebView.HitTestResult.IMAGE_TYPE
                                || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            hitUrl = result.getExtra();
                            ImageSaveHelper.save(GiftWebViewActivity.this, hitUrl, false);
                        }
                    }
                    return false;
                }
            });
            initWebView();
            // history is empty only on the first run, when the start address is stored, prefixed
            // with the base URL if it is relative.
            if (history.size() == 0) {
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    history.add(UrlConfig.getBaseUrl() + url);
                } else {
                    history.add(url);
                }
            }
            // Loads the newest history entry, which on the first run is the start address.
            webView.loadUrl(history.get(history.size() - 1));
        }
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each web back step drops one history entry; with no web history the activity
                // closes.
                if (webView.canGoBack()) {
                    webView.goBack();
                    history.remove(history.size() - 1);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The order is web history first, then an open phone picker popup, then leaving the
        // activity, so the popup closes here only when the web view has no history.
        if (webView.canGoBack()) {
            webView.goBack();
            history.remove(history.size() - 1);
        } else if (payMethodPopup != null && payMethodPopup.isShowing()) {
            payMethodPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called before the first loadUrl, so the page client, chrome client and bridge are all in
     * place for the start page.
     */
    private void initWebView() {
        WebViewConfig.apply(webView);
        GiftPageClient giftPageClient = new GiftPageClient(webView);
        webView.setWebViewClient(giftPageClient);
        JsDialogChromeClient webChromeClient = new JsDialogChromeClient();
        webView.setWebChromeClient(webChromeClient);

        // Only onBack acts, and it closes the activity; the other bridge messages are ignored.
        new JsBridgeHelper().init(this, this, webView, new JsBridgeHelper.BridgeCallback() {
            @Override
            public void onEvent(@Nullable String name) {
            }

            @Override
            public void onCallWithMessage(@Nullable String result, @NotNull CallBackFunction msg) {

            }

            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onCall(@Nullable String mobile) {

            }

            @Override
            public void onResponse(@Nullable String result) {
            }
        });
    }

    /**
     * Alert and confirm dialogs both fall through to the default handling.
     */
    public class JsDialogChromeClient extends WebChromeClient {

        public JsDialogChromeClient() {
            super();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    /**
     * Webview相关回调
     */
    public class GiftPageClient extends BridgeWebViewClient {
        public GiftPageClient(BridgeWebView self) {
            super(self);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(final WebView view, String bannerurl) {
            super.onPageFinished(view, bannerurl);
            titleText.setText(webView.getTitle());
            loadingView.setVisibility(View.GONE);
            // The contains test stops a reload of the same address from adding it twice.
            if (!history.contains(bannerurl)) {
                history.add(bannerurl);
            }
            // post defers the call until the current callback returns. The page's setvalue
            // receives the user id and the platform text 'android'.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl("javascript:setvalue('" + userId + "','android')");
                }
            });
            // This runs before the posted calls, since post only queues them.
            webView.getSettings().setJavaScriptEnabled(true);
            // receiveCustomer is called only when the launch supplied a customer id. Its arguments
            // are always ordered id, mobile, name, ID card number, email, as in every other call
            // in this class.
            if (!StringUtils.isEmpty(custId)) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:receiveCustomer('" + escapeJs(custId) + "','" + escapeJs(mobile) + "','" + escapeJs(custName) + "','" + escapeJs(idCardNum) + "','" + escapeJs(email) + "')");
                    }
                });
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    @Override
    public void onRestart() {
        // Rereading the id here means a login completed in another screen while this one was
        // stopped reaches the page through setvalue.
        userId = UserUtil.getUserId(this);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setvalue('" + userId + "','android')");
            }
        });
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        // The null check and the cleared field prevent a second destroy.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    /**
     * The phone last picked in the popup, also returned by setPopWindow.
     */
    public String selectedPhone = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 13 is handled, and data is read without a null check.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 13:
                    final String custId = data.getStringExtra("custid");
                    final String custName = data.getStringExtra("custname");
                    // A missing idcardnum or email becomes "". A missing custid or custname stays
                    // null and is sent as the text null.
                    String idCardNum = data.getStringExtra("idcardnum")==null?"":data.getStringExtra("idcardnum");
                    final String email = data.getStringExtra("email")==null?"":data.getStringExtra("email");
                    final List<String> phoneNumber = data.getStringArrayListExtra("phoneNumber");
                    // The phone count picks the path. None sends an empty mobile, one sends it
                    // directly, and two or more open a picker: a list of three shows three rows.
                    if (phoneNumber != null && phoneNumber.size() != 0) {
                        if (phoneNumber.size() == 1) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:receiveCustomer('" + escapeJs(custId) + "','" + escapeJs(phoneNumber.get(0)) + "','" + escapeJs(custName) + "','" + escapeJs(idCardNum) + "','" + escapeJs(email) + "')");
                                }
                            });
                        } else if (phoneNumber.size() > 1) {
                            setPopWindow("选择手机号码", 0, phoneNumber, custId, custName, idCardNum, email);
                        }
                    }else{
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:receiveCustomer('" + escapeJs(custId) + "','" + "" + "','" + escapeJs(custName) + "','" + escapeJs(idCardNum) + "','" + escapeJs(email) + "')");
                            }
                        });
                    }
                    break;
            }
        }
    }


    public PopupView payMethodPopup;
    public List<ParamConditionBean> payMethods;

    /**
     * Builds one unselected ParamConditionBean per phone and shows the popup at the bottom.
     * Picking a row sends that phone to receiveCustomer, and cancelling sends an empty mobile. The
     * return value is read before any pick happens, so it is whatever selectedPhone held when the
     * method was called.
     */
    public String setPopWindow(final String title, final int style, final List<String> payPlatfroms, final String custId, final String custName, final String idCardNum, final String email) {
        payMethods = new ArrayList<>();
        // A null or empty list shows nothing and just returns selectedPhone.
        if (payPlatfroms != null && payPlatfroms.size() != 0) {
            for (String s : payPlatfroms) {
                ParamConditionBean condition1 = new ParamConditionBean();
                condition1.setName(s);
                condition1.setIsselect("N");
                payMethods.add(condition1);
            }
            payMethodPopup = new PopupView(title, style, payMethods, R.layout.pop_paymethod, this, new PopupView.OnSelectListener() {
                @Override
                public void onSelect(String value, int id) {
                    selectedPhone = value;
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:receiveCustomer('" + escapeJs(custId) + "','" + escapeJs(selectedPhone) + "','" + escapeJs(custName) + "','" + escapeJs(idCardNum) + "','" + escapeJs(email) + "')");
                        }
                    });
                }
            }, new PopupView.OnCancelListener() {
                @Override
                public void onCancel() {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:receiveCustomer('" + escapeJs(custId) + "','" + "" + "','" + escapeJs(custName) + "','" + escapeJs(idCardNum) + "','" + escapeJs(email) + "')");
                        }
                    });
                }
            });
            // If this popup is already showing it is dismissed; otherwise it is shown at the
            // bottom, anchored to the currently focused view.
            if (payMethodPopup.isShowing()) {
                payMethodPopup.dismiss();
            } else {
                payMethodPopup.showAtLocation(getCurrentFocus(), Gravity.BOTTOM, 0, 0);
            }
        }
        return selectedPhone;
    }

    // 转义后放入单引号包围的JavaScript字符串
    private static String escapeJs(String value) {
        // A null value becomes the bare text null, so inside the quotes the page receives the
        // string 'null'.
        if (value == null) {
            return "null";
        }
        // Backslashes are escaped first; doing it after the quote step would double the added
        // backslash and turn \' into \\', which ends the string early. Example: a'b becomes a\'b,
        // and a line break becomes \n.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
