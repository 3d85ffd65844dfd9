/*
 * Shows one rule's title and content, which HKRuleActivity sends as extras. Content that looks
 * like HTML is rendered in a WebView, and any other content goes into a scrolling TextView. The
 * back control and the system back key both close the screen.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.saleshelper.R;

public class HKRuleDetailActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.hk_rule_back)
    private RelativeLayout hk_rule_back;
    @ViewInject(R.id.hk_rule_detail)
    private TextView hk_rule_detail;
    @ViewInject(R.id.hk_rule_title)
    private TextView hk_rule_title;
    private ScrollView rule_content_text;
    private WebView rule_content_html;
    private String title;
    private String content;
    private Intent intent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this,true);
        setContentView(R.layout.activity_hkruledetail);
        ViewUtils.inject(this);
        initParams();
        initUI();
    }

    /**
     * These two views are not injected, so this method must run before initUI, which sets their
     * visibility.
     */
    public void initParams(){
        rule_content_text=(ScrollView) findViewById(R.id.rule_content_text);
        rule_content_html=(WebView) findViewById(R.id.rule_content_html);
    }
    public void initUI(){
        hk_rule_back.setOnClickListener(this);
        intent = getIntent();
        title=intent.getStringExtra("title");
        content=intent.getStringExtra("content");
        hk_rule_title.setText(title);
        // The first character picks the renderer. "<p>Term</p>" loads into the WebView as UTF-8
        // HTML with no base URL, so relative links have nothing to resolve against. "Term 1" goes
        // into the TextView. Only the chosen view stays visible.
        if(content.startsWith("<")){
            rule_content_text.setVisibility(View.GONE);
            rule_content_html.setVisibility(View.VISIBLE);
            rule_content_html.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

        }else {
            rule_content_text.setVisibility(View.VISIBLE);
            rule_content_html.setVisibility(View.GONE);
            hk_rule_detail.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hk_rule_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
    *系统返回键
    */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
