/*
 * Shows the "about us" screen. On creation it colours the status bar, inflates the layout, fills
 * the annotated view fields and gets the clipboard service, then wires up the clicks. Tapping the
 * social account or support contact text copies that text to the clipboard and shows a toast.
 * Tapping the underlined web text opens a fixed address with ACTION_VIEW, and the close row
 * finishes the activity.
 */
package com.dalronia.carrytreasure.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.utils.DeviceUtil;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.saleshelper.R;

/**
 * 关于我们
 *
 */
public class AboutUsActivity extends BaseActivity {

    @ViewInject(R.id.aboutus_close)
    private LinearLayout aboutus_close;
    @ViewInject(R.id.version)
    TextView version;

    TextView web_add;//网址点击
    TextView socialAccount,kefuQQ;
    ClipboardManager cmb;

    private MyOnClickListener listener = new MyOnClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this, true, R.color.titlecolor);
        setContentView(R.layout.activity_aboutus);
        // Injection fills the @ViewInject fields from the layout set just above, so it must follow
        // setContentView; initView uses both of those fields.
        ViewUtils.inject(this);
        // Fetched before initView because the shared click listener writes copied text into it.
        cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        web_add = (TextView) findViewById(R.id.web_add);
        socialAccount = (TextView) findViewById(R.id.socialAccount);
        kefuQQ = (TextView)findViewById(R.id.kefuQQ);
        aboutus_close.setOnClickListener(listener);
        socialAccount.setOnClickListener(listener);
        kefuQQ.setOnClickListener(listener);
        // setFlags replaces the paint's whole flag set, so underline becomes the only flag on this
        // text.
        web_add.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        // Builds "V " plus the installed version name, for example "V 2.1".
        version.setText("V "+DeviceUtil.getVersionName(getApplicationContext()));
        web_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.company-site.example");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * One instance, held in the listener field, serves the close row and both copy fields by
     * switching on the view id. The web text has its own anonymous listener.
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.aboutus_close:
                    finish();
                    break;
                case R.id.socialAccount:
                    // The text is trimmed, so the clipboard gets the shown text without
                    // surrounding whitespace.
                    cmb.setText(socialAccount.getText().toString().trim());
                    Toast.makeText(AboutUsActivity.this,"已复制到剪切板",Toast.LENGTH_SHORT).show();
                    break;
                case R.id.kefuQQ://客服qq
                    cmb.setText(kefuQQ.getText().toString().trim());
                    Toast.makeText(AboutUsActivity.this,"已复制到剪切板",Toast.LENGTH_SHORT).show();

                    break;
                default:
                    break;
            }

        }
    }


}
