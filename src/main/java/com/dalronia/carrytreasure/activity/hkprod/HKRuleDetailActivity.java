/*
 * Shows a titled rule text passed in by the launching Intent, either as plain text in a scroll
 * view or as HTML in an embedded web view. onCreate binds the title, detail and back views, then
 * initParams binds the two content containers. initUI runs last because it writes into all of
 * them. The web view is torn down when the activity is destroyed.
 */
package com.dalronia.carrytreasure.activity.hkprod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.saleshelper.R;
import com.tencent.smtt.sdk.WebView;

/**
 * 详细规则
 */
public class HKRuleDetailActivity extends BaseActivity {
    public TextView detailText,titleText;
    public RelativeLayout backLayout;
    public ScrollView contentScroll;
    public BridgeWebView htmlWebView;


    //根据id初始化控件
    public void initParams() {
        contentScroll = (ScrollView) findViewById(R.id.rule_content_text);
        htmlWebView = (BridgeWebView) findViewById(R.id.rule_content_html);

    }

    //刷新UI
    public void initUI() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("content");
        titleText.setText(title);
        // The first character decides the mode: "<p>Rule</p>" goes to the web view, while "Rule 1"
        // goes to the text view. Exactly one of the two containers is left visible.
        if (msg.startsWith("<")) {//处理富文本
            contentScroll.setVisibility(View.GONE);
            htmlWebView.setVisibility(View.VISIBLE);
            // Loads the string itself as the page content, in UTF-8, instead of fetching an
            // address.
            htmlWebView.loadDataWithBaseURL(null, msg, "text/html", "UTF-8", null);
        } else {
            contentScroll.setVisibility(View.VISIBLE);
            htmlWebView.setVisibility(View.GONE);
            detailText.setText(msg);
        }


        backLayout.setOnClickListener(view -> HKRuleDetailActivity.this.finish());
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hkruledetail);
        detailText = findViewById(R.id.hk_rule_detail);
        titleText = findViewById(R.id.hk_rule_title);
        backLayout = findViewById(R.id.hk_rule_back);
        // Both init calls come after setContentView so findViewById can resolve the views, and
        // initUI also needs the three fields set just above.
        initParams();
        initUI();
    }

    @Override
    public void onDestroy() {
        // The null check and the cleared field keep destroy from running on an already released
        // view.
        if (htmlWebView != null) {
            htmlWebView.destroy();
            htmlWebView = null;
        }
        super.onDestroy();
    }
}
