/*
 * Opens the page carried by a JPush notification. onCreate binds the views, reads the stored
 * "userid" from the "GetDevice" preferences and wires the back button, and initView then parses
 * the notification's extra JSON. A page loads only when "PUSHTYPE" is NEWMSG in any letter case
 * and "MSGURL" is non-empty. In that case the WebView gets JavaScript enabled and a JsOperation
 * built with the userid, exposed to pages as "ssbdObj".
 */
package com.dalronia.carrytreasure.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.saleshelper.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.webView)
    private WebView webView; //新闻页web
    @ViewInject(R.id.template_back)
    private RelativeLayout template_back;

    String userid; //从sharepreferen中获取

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this,true);
        setContentView(R.layout.activity_push_detail);
        ViewUtils.inject(this);
        SharedPreferences sharedPreferences = getSharedPreferences("GetDevice", Context.MODE_PRIVATE);
        // Defaults to "" when no userid was saved; it is read before initView because JsOperation
        // is constructed with it.
        userid = sharedPreferences.getString("userid","");
        setMonitor();
        initView();
    }

    private void setMonitor() {
        template_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.template_back:   //返回
                finish();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initView() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The JPush extra string is logged and then parsed as JSON; a malformed string ends in the
        // catch and nothing is loaded.
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.i("=========",extra);
        JSONObject jsonObject = null;
        String  pushtype = null;
        try {
            jsonObject = new JSONObject(extra);
            if(jsonObject.has("PUSHTYPE")){
                pushtype = jsonObject.getString("PUSHTYPE");
                if("NEWMSG".equalsIgnoreCase(pushtype)){//判断push类型
                    String titlepic = jsonObject.getString("MSGTYPE");//获取消息类型
                    // replaceAll takes a regex, so "\\\\" matches a single backslash and every
                    // backslash is removed; an escaped "\/" becomes "/". getString throws if
                    // MSGTYPE or MSGURL is missing, which skips loading.
                    String titlepicurl = jsonObject.getString("MSGURL").replaceAll("\\\\","");//获取消息URL
                    if(!TextUtils.isEmpty(titlepicurl)){
                        webView.getSettings()
                                .setJavaScriptCanOpenWindowsAutomatically(true);
                        webView.getSettings().setDefaultTextEncodingName("UTF-8");
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.addJavascriptInterface(new JsOperation(PushDetailActivity.this,userid,PushDetailActivity.this), "ssbdObj");
                        // Loading the URL here and returning true keeps link navigation inside
                        // this WebView instead of handing it to another app.
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view,
                                                                    String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                        // For MSGTYPE "1" the cleaned URL is appended to Constant.getBANNERURL();
                        // for any other type MSGURL is loaded directly.
                        if("1".equals(titlepic)){
                            webView.loadUrl(Constant.getBANNERURL()+titlepicurl);
                        }else {
                            webView.loadUrl(titlepicurl);
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
