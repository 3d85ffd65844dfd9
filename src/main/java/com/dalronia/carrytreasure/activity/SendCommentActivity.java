/*
 * Collects a comment of at most 100 characters and hands it back by writing the static
 * NewsDetailActivity.mCommentBean.comment, not through result extras. onCreate sets RESULT_OK at
 * once, then initParam binds the views and initUI wires the click and text listeners. Cancelling
 * through input_comment or the back key clears the shared comment to an empty string; a valid send
 * stores the text and finishes after a short delay. btn_emoji doubles as a live count of
 * characters left.
 */
package com.dalronia.carrytreasure.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalronia.carrytreasure.app.AppManager;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.saleshelper.R;

public class SendCommentActivity extends Activity implements View.OnClickListener {

    private RelativeLayout input_comment;
    private RelativeLayout input_comment_white;
    private EditText et_comment;
    private TextView btn_emoji;
    private TextView btn_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this,true,R.color.titlecolor);
        setContentView(R.layout.activity_send_comment);
        AppManager.getAppManager().addActivity(this);
        // Set before anything else, so every exit, cancel included, reports RESULT_OK; cancel and
        // send differ only in what they leave in mCommentBean.comment.
        setResult(Activity.RESULT_OK);
        initParam();
        initUI();
    }

    private void initParam(){
        input_comment = findViewById(R.id.input_comment);
        input_comment_white = findViewById(R.id.input_comment_white);
        et_comment = findViewById(R.id.et_comment);
        btn_emoji = findViewById(R.id.btn_emoji);
        btn_send = findViewById(R.id.btn_send);
    }

    private void initUI(){
        input_comment.setOnClickListener(this);
        input_comment_white.setOnClickListener(this);
        et_comment.setOnClickListener(this);
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count uses the untrimmed length: 104 characters shows -4 in red, 100 shows 0
                // in gray. btn_send checks the trimmed length, so trailing spaces can turn the
                // count red while sending still passes.
                btn_emoji.setText(""+(100-et_comment.getText().length()));
                if(et_comment.getText().length()>100){
                    btn_emoji.setTextColor(getResources().getColorStateList(R.color.lite_red));
                }else{
                    btn_emoji.setTextColor(getResources().getColorStateList(R.color.light_gray));
                }

            }
        });
        btn_emoji.setOnClickListener(this);
        btn_send.setOnClickListener(this);
    }

    /**
     * 开启输入法
     */
    public void openInput(final EditText et) {
        // Clears the field, switches the window to resize around the keyboard, then forces the
        // keyboard up for et.
        et.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 关闭输入法
     */
    public void closeInput(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only while the input method is active; otherwise there is nothing to
        // dismiss.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        closeInput(et_comment);
        // Clearing the shared comment marks this exit as a cancel, the same as a tap on
        // input_comment.
        NewsDetailActivity.mCommentBean.comment="";
        input_comment.setVisibility(View.GONE);
        super.onBackPressed();
        // Called after super so that closing shows no transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()) {
            // Clicks on input_comment_white, et_comment and btn_emoji reach this switch but match
            // no case, so they do nothing.
            case R.id.input_comment:
                closeInput(et_comment);
                NewsDetailActivity.mCommentBean.comment="";
                input_comment.setVisibility(View.GONE);
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.btn_send:
                // The keyboard closes before validation, so it stays down even when a toast keeps
                // the screen open.
                closeInput(et_comment);
                if (TextUtils.isEmpty(et_comment.getText().toString().trim())) {
                    Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The limit applies to the trimmed text, but the untrimmed text is what gets
                // stored below.
                if (et_comment.getText().toString().trim().length() > 100) {
                    Toast.makeText(this, "评论最多可输入100字", Toast.LENGTH_SHORT).show();
                    break;
                }
                input_comment.setVisibility(View.GONE);
                NewsDetailActivity.mCommentBean.comment=et_comment.getText().toString();
                // The comment is already stored before the 50 ms delay, and only the finish and
                // the no-animation transition wait for it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       finish();
                        overridePendingTransition(0, 0);
                    }
                }, 50);
                break;
        }
    }
}
