/*
 * Starts the app through the Sophix hot-patch stub. In attachBaseContext it installs multidex,
 * then sets up SophixManager with the app's version name and secret metadata and initializes it.
 * Patch-load results come back through a status callback into handlePatchStatus. That method logs
 * every result, then, depending on the code, stops there, kills the process if the app is in the
 * background, or clears the local patches.
 */
package com.dalronia.carrytreasure.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.multidex.MultiDex;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;

import java.util.List;

public class SophixStubApplication extends SophixApplication {
    /**
     * Tag for every Log.i call in this class, including the status dump and the per-code messages.
     */
    public final String logTag="SophixStubApplication";

    /**
     * Passed as the third argument to setSecretMetaData, after the two literal strings.
     */
    public final String metaDataKey="YOUR_SOPHIX_RSA_SECRET";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex is installed before initSophix runs, so anything the Sophix setup needs from
        // secondary dex files can already be loaded.
        MultiDex.install(this);
        // Called from attachBaseContext, so patch setup finishes before the Android framework
        // calls onCreate.
        initSophix();
    }

    public final void initSophix() {
        // If the package lookup throws NameNotFoundException, the empty catch leaves this
        // fallback, so Sophix is given "0.0.0" as the version.
        String appVersion = "0.0.0";
        try {
            appVersion = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The builder chain must end with initialize(); each setter before it only configures the
        // shared SophixManager instance.
        SophixManager.getInstance().setContext(this)
                .setAppVersion(appVersion)
                .setAesKey(null)
                .setSecretMetaData("YOUR_SOPHIX_APP_KEY", "YOUR_SOPHIX_APP_SECRET", metaDataKey)
                .setEnableDebug(false)
                .setEnableFullLog()
                .setPatchLoadStatusStub((mode, code, info, handlePatchVersion) -> {
                    // 补丁加载回调通知
                    handlePatchStatus(mode, code, info, handlePatchVersion);
                }).initialize();
    }

    /**
     * 补丁加载回调
     */

    private void handlePatchStatus(int mode, int code, String info, int handlePatchVersion){
        // Packs all four callback values into one log line, so every status is recorded before the
        // code-specific branches below.
        String message = "\n修复模式：" + mode
                +"，\n回调code：" + code
                +"，\n修复信息：" + info
                +"，\n修复版本：" + handlePatchVersion;
        Log.i(logTag,message);
        if (code == 1) {
            // 表明补丁加载成功
            Log.i(logTag, "sophix load patch success!");
        } else if (code == 12) {
            // 新补丁需重启生效, 应用在后台时直接结束进程
            Log.i(logTag, "sophix preload patch success. restart app to make effect.");
            // The process is killed only when isBackground says true; in the foreground the
            // preloaded patch waits for the next start.
            if (isBackground(this)) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else if (code == 13 ||
                code == 4 ||
                code == 11 ||
                code == 22) {
            // 清空本地补丁
            SophixManager.getInstance().cleanPatches();
        }
    }

    /**
     * Scans the running processes for the one whose process name equals this package name. It
     * returns true only if that process is found and its importance is anything other than
     * IMPORTANCE_FOREGROUND. A null service, a null or empty list, or no matching process all give
     * false, so the caller never kills the process in those cases.
     */
    public boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager==null) return false;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null||appProcesses.size()<=0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named exactly after the package matches; processes with other names
            // are skipped.
            if (appProcess.processName.equals(context.getPackageName())) {
                // The first matching process decides the result, and the loop stops there.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    @SophixEntry(AppApplication.class)
    @Keep
    public static class RealApplicationStub{
    }
}
