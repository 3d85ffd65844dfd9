/*
 * Shows a dialog-styled screen with two buttons: confirm closes it and logs out of the IM session
 * through ImFacade, and cancel only closes it.
 */
package com.dalronia.carrytreasure.activity.rongyun;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalronia.saleshelper.R;

import unnamed.ImFacade;

public class RetryDialogActivity extends FragmentActivity {

    public TextView confirmButton;
    public TextView cancelButton;
    //Dialog的内容
    public TextView hintContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retry_dialog);
        confirmButton = findViewById(R.id.pop_confirm_btn);
        cancelButton = findViewById(R.id.pop_cancel_btn);
        hintContent = findViewById(R.id.pop_hint_msg_content);

        confirmButton.setOnClickListener(this::onConfirmClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    // 屏蔽所有按键，弹窗只能通过按钮关闭
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called, so Activity's default key handling in onKeyDown does
        // not run.
        return false;
    }


    private void onConfirmClicked(View view) {
        // finish only marks the activity to close, so logoutIm still runs right after it in this
        // same call.
        finish();
        ImFacade.logoutIm();
    }

    private void onCancelClicked(View view) {
        finish();
    }
}
