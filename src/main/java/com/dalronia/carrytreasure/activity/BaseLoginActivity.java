/*
 * A base activity for login-related screens. It wraps every subclass layout in a shared frame
 * below a status-bar spacer and applies the same immersive status bar settings. It also loads the
 * user id and push flag from the "GetDevice" MMKV store and owns a loading dialog that is created
 * when first needed. Subclasses call setContentView after super.onCreate, and this class's
 * override inflates their layout into contentFrame. When saved state is restored, the activity
 * launches HomePageActivity.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.dalronia.saleshelper.R;
import com.tencent.mmkv.MMKV;
import com.umeng.socialize.UMShareAPI;

import unnamed.ActivityCacheHelper;
import unnamed.GestureListener;
import unnamed.MmkvHelper;
import unnamed.ActivityStack;
import unnamed.LoadingDialog;

public class BaseLoginActivity extends FragmentActivity {
    /**
     * Assigned in onCreate, and the setContentView override adds to it. A subclass must call
     * super.onCreate before its own setContentView, or contentFrame is still null.
     */
    public FrameLayout contentFrame;
    public Handler handler = new Handler();
    private String userId;
    public MMKV sharedPreferences;
    public LoadingDialog loadingDialog;
    public String ispush;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定标题栏类型
        super.setContentView(R.layout.activity_compat_status_bar);

        //初始化沉浸式状态栏
        View placeView = findViewById(R.id.view_status_bar_place);
        //初始化主容器
        contentFrame = (FrameLayout) findViewById(R.id.frame_layout_content_place);

        // The spacer takes the status bar's height so content starts below the transparent status
        // bar.
        ViewGroup.LayoutParams flp = placeView.getLayoutParams();
        flp.height = ImmersionBar.getStatusBarHeight(this);
        placeView.setLayoutParams(flp);
        ImmersionBar.with(this).transparentStatusBar()  //透明状态栏
                .statusBarColor(com.dalronia.saleshelper.R.color.white)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.titlecolor)
                .init();
        //初始化手势操作类
        initGestureDetector();

        // If the store is null, userId and ispush stay null.
        sharedPreferences = MmkvHelper.getMmkv("GetDevice");
        if(sharedPreferences != null){
            userId = sharedPreferences.decodeString("userid","");
            ispush = sharedPreferences.decodeString("ispush","N");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The same status bar setup runs in onCreate, onStart and onResume, so it is applied again
        // each time the activity comes back to the foreground.
        ImmersionBar.with(this).transparentStatusBar()  //透明状态栏
                .statusBarColor(com.dalronia.saleshelper.R.color.white)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.titlecolor)
                .init();
    }
    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // After restored state, the activity pushes itself onto ActivityStack and starts
        // HomePageActivity with upStep "guidePage" and the NEW_TASK and CLEAR_TOP flags. It then
        // removes itself from ActivityCacheHelper.
        ActivityStack.push(this);
        Intent intent = new Intent(this, HomePageActivity.class);
        intent.putExtra("upStep", "guidePage");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //清除以保存的页面栈
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ActivityCacheHelper.getInstance().remove(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        ImmersionBar.with(this).transparentStatusBar()  //透明状态栏
                .statusBarColor(com.dalronia.saleshelper.R.color.white)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.titlecolor)
                .init();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to UMShareAPI so share and third-party login flows started from here
        // get their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UMShareAPI.get(this).release();
        // A dialog still showing when its activity is destroyed causes a leaked-window error, so
        // it is dismissed here.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setContentView(int layoutResID) {
        //获取要加载的View
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        contentFrame.addView(view);//加入主内容区域
    }

    private void initGestureDetector() {
        // Creates the detector at most once.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureListener(this));
        }
    }

    public void showLoadingDialog(){
        // Creates the dialog on first use and reuses it afterwards.
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(BaseLoginActivity.this);
        }
        loadingDialog.show(BaseLoginActivity.this);
    }

    public void cancelLoadingDialog(){
        // Does nothing if the dialog was never created.
        if(loadingDialog != null){
            loadingDialog.dismiss(BaseLoginActivity.this);
        }
    }

    public MMKV getSharedPreferences() {
        return sharedPreferences;
    }

    public String getUserid() {
        return userId;
    }

    public String getIspush() {
        return ispush;
    }

    /**
     * Writes only to the store and leaves the ispush field unchanged, so getIspush returns the old
     * value until onCreate reads the store again.
     */
    public void setIspush(String ispush) {
        this.sharedPreferences.encode("ispush", ispush);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Treats the toolbar's home button the same as the back key.
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public GestureDetector gestureDetector;
}
