package com.dalronia.carrytreasure.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.dalronia.saleshelper.R;
import com.tencent.mmkv.MMKV;

import unnamed.LoadingDialog;
import unnamed.MmkvHelper;

/**
 * Base of most screens: puts the subclass layout under a status-bar spacer (the "header view"),
 * keeps the status bar transparent, reads the signed-in user id from the "GetDevice" store and
 * owns the shared loading dialog that adapters and fragments open through their host.
 */
public class BaseActivity extends AppCompatActivity {
    /** Holds the subclass layout, below the status-bar spacer. */
    public FrameLayout contentFrame;
    /** The status-bar spacer above the content. */
    public View statusBarView;
    /** Main-thread handler; its pending posts are dropped in onDestroy. */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /** The same handler under the name the older screens use. */
    public Handler mHandler = handler;
    public String userId;
    public MMKV sharedPreferences;
    public LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_compat_status_bar);
        statusBarView = findViewById(R.id.view_status_bar_place);
        contentFrame = (FrameLayout) findViewById(R.id.frame_layout_content_place);

        ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
        lp.height = getStatusBarHeight();
        statusBarView.setLayoutParams(lp);
        statusBarView.setBackgroundColor(Color.WHITE);
        applyStatusBar(true);

        // userId stays null when the store is unavailable.
        sharedPreferences = MmkvHelper.getMmkv("GetDevice");
        if (sharedPreferences != null) {
            userId = sharedPreferences.decodeString("userid", "");
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, contentFrame, false);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    /** Transparent status bar with dark (true) or light (false) icons. */
    private void applyStatusBar(boolean darkFont) {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(darkFont).init();
    }

    /**
     * Hides the status-bar spacer so the content runs under the status bar (full-screen headers,
     * landscape video). darkFont picks the colour of the status-bar icons drawn over it.
     */
    public void setHeaderViewGone(boolean darkFont) {
        if (statusBarView != null) statusBarView.setVisibility(View.GONE);
        applyStatusBar(darkFont);
    }

    /** Shows the white status-bar spacer again, with dark icons. */
    public void setHeaderViewVisible() {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(Color.WHITE);
            statusBarView.setVisibility(View.VISIBLE);
        }
        applyStatusBar(true);
    }

    /** Shows the spacer in black, with light icons (video screens). */
    public void setHeaderViewBlackVisible() {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(Color.BLACK);
            statusBarView.setVisibility(View.VISIBLE);
        }
        applyStatusBar(false);
    }

    /** Hides the spacer and keeps light icons, for content that is dark under the status bar. */
    public void setHeaderViewBlackGone() {
        if (statusBarView != null) statusBarView.setVisibility(View.GONE);
        applyStatusBar(false);
    }

    public int getStatusBarHeight() {
        return ImmersionBar.getStatusBarHeight(this);
    }

    public int getNavBarHeight() {
        return ImmersionBar.getNavigationBarHeight(this);
    }

    public void showLoadingDialog() {
        if (isFinishing()) return;
        if (loadingDialog == null) {
            // One dialog per screen, created on first use and reused.
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show(this);
    }

    public void cancelLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss(this);
        }
    }

    /** The "GetDevice" key-value store (user id, number, name, flags). */
    public MMKV getSharedPreferences() {
        return sharedPreferences;
    }

    /** The signed-in user's id, read afresh so a login on another screen is seen; "" when none. */
    public String getUserid() {
        if (sharedPreferences != null) {
            userId = sharedPreferences.decodeString("userid", "");
        }
        return userId;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
