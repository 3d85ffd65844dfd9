package com.dalronia.carrytreasure.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import unnamed.DialogHelper;
import unnamed.InputDialog;

/**
 * Base of the newer team and live screens. A subclass calls {@link #setupLayout(int)} from
 * onCreate; that sets the layout, then runs {@link #init()} (views) and {@link #initData()}
 * (first load). Server replies are handed to {@link #requestGetData(int, String)} or
 * {@link #requestFaile(int, String)} with the caller's request code.
 */
public abstract class MyBaseActivity extends BaseActivity implements View.OnClickListener {
    public Activity activity;
    /** Shared input/comment/password dialogs of the live and team screens. */
    public DialogHelper dialogHelper;
    /** The same dialogs under the name the team screens use. */
    public InputDialog inputDialog;
    private Dialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        dialogHelper = DialogHelper.getInstance();
        inputDialog = InputDialog.getInstance();
    }

    public void setupLayout(int layoutResID) {
        setContentView(layoutResID);
        init();
        initData();
    }

    public void setContentLayout(int layoutResID) {
        setupLayout(layoutResID);
    }

    /** Finds the views and sets their listeners. */
    public abstract void init();

    /** Reads the intent and starts the first load. */
    public abstract void initData();

    public abstract void requestGetData(int requestCode, String response);

    public abstract void requestFaile(int requestCode, String response);

    /** Every screen registers itself as the click listener of its views. */
    @Override
    public abstract void onClick(View v);

    /** Shows the small "waiting" indicator while a request runs. */
    public void waitDlgShow() {
        if (isFinishing()) return;
        if (waitDialog == null) {
            waitDialog = dialogHelper.showWaitingDialog(this);
        }
        if (!waitDialog.isShowing()) waitDialog.show();
    }

    public void waitDlgDismiss() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public void showError(String msg) {
        showMessage(msg);
    }

    public void showMessage(String msg) {
        if (msg == null || msg.length() == 0 || isFinishing()) return;
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        waitDlgDismiss();
        super.onDestroy();
    }
}
