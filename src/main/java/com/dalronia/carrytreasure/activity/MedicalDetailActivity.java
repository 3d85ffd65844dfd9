/*
 * Loads a product page in a WebView, appending the stored user id to the given URL and exposing a
 * JsOperation bridge. The toolbar shows the loaded page's title. The back button, the back key and
 * onBackPressed each step back through the WebView history first and only close the screen when
 * there is none.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.saleshelper.R;

/**
 *医疗险详细界面
 */
public class MedicalDetailActivity extends BaseActivity {

    RelativeLayout prod_back;
    WebView webview;
    String desurl;
    String userid;
    String prodname;
    TextView    title;//标题
    SharedPreferences sharedPreferences;//SharedPreferences缓存

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this,true);
        setContentView(R.layout.activity_medicaldetail);
        initUI();
    }

    /**
     * 初始化界面
     */
    public void initUI(){
        sharedPreferences=getSharedPreferences("GetDevice", 0);
        // An empty string when no login is stored, so the URL then ends in "userid=".
        userid=sharedPreferences.getString("userid","");

        Intent ii=getIntent();
        desurl=ii.getStringExtra("desurl");
        // Appends with "&", so desurl is expected to carry a query string already. For example,
        // "p.html?id=5" with user "u1" gives "p.html?id=5&userid=u1".
        String url=desurl+"&userid="+userid;

        webview = (WebView) findViewById(R.id.webView);
        prod_back=(RelativeLayout) findViewById(R.id.prod_back);
        title=(TextView)findViewById(R.id.title_text);
        prod_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webview.canGoBack()){
                    webview.goBack();
                }else {
                    finish();
                }
            }
        });
        WebSettings seting = webview.getSettings();
        // Every load goes to the network and skips the WebView cache.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存机制
        seting.setDefaultTextEncodingName("UTF-8");//文字编码
        seting.setJavaScriptEnabled(true);// 开启JavaScript支持
        // Keeps link navigation inside this WebView and updates the title after each load.
        webview.setWebViewClient(new MyWebViewClient());
        // 自适应屏幕
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小

        // Page scripts reach the bridge as ssbdObj, for example ssbdObj.call().
        webview.addJavascriptInterface(new JsOperation(this,userid,this), "ssbdObj");

        try {
            // Relative URLs get the banner base prefix. Example: "m.html?id=5&userid=u1" becomes
            // getBANNERURL() + "m.html?id=5&userid=u1".
            if(url.startsWith("http")){
                webview.loadUrl(url);
            }else {
                webview.loadUrl(Constant.getBANNERURL()+url);
            }
        }catch (Exception e){
            // Any exception while starting the load is reported with a short toast.
            Toast.makeText(MedicalDetailActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
        }
    }
    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // Uses the document title of each finished page, including pages reached by links.
            title.setText(view.getTitle()); //设置title
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while the WebView has history, so onBackPressed runs only when
        // there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack(); //返回上一页面
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Gives the same history-first behaviour for back presses that do not pass through
        // onKeyDown.
        if(webview.canGoBack()){
            webview.goBack();
        }else {
            super.onBackPressed();
        }
    }
}
