/*
 * Reads facts about the running app from the package manager and the activity manager. Failed
 * lookups return a fallback value (0, null or "") instead of throwing. getPackageName reads its
 * result from getPackageInfo2. isMainProcess compares that package name with the process name that
 * getProcessName finds, so both lookups must succeed for a real comparison to take place.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * app信息获取类
 */
public class AppInfoUtils {

    /**
     * 获取应用目标SDK版本
     *
     * @param context 应用上下文
     * @return SDK版本号
     */
    public static int getTargetSdkVersion(Context context) {
        // Stays 0 when the lookup throws; the error is only logged, so a failure comes back as 0.
        int targetSdkVersion = 0;
        try {
            targetSdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            AppInfoLog.error("", e);
        }
        return targetSdkVersion;
    }

    /**
     * 获取包信息
     */
    public static PackageInfo getPackageInfo2(Context context) {
        PackageInfo packageInfo = null;
        try {
            // GET_CONFIGURATIONS also asks for the package's configuration preferences;
            // packageInfo stays null when the call throws.
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            AppInfoLog.error("", e);
        }

        return packageInfo;
    }

    public static String getPackageName(Context context) {
        // Empty string when getPackageInfo2 returned null.
        String packageName = "";

        PackageInfo packageInfo = getPackageInfo2(context);
        if (packageInfo != null) {
            packageName = packageInfo.packageName;
        }

        return packageName;
    }

    public static String getProcessName(Context context) {
        try {
            // Finds this process by matching its pid against each running app process. Null comes
            // back if none matches, or if any call throws, including iterating a null process
            // list.
            int mPid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == mPid) {
                    return process.processName;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        String packageName = getPackageName(context);
        // A missing process name or package name counts as the main process, so failed lookups
        // lean to true. For example, "a.b" against "a.b" gives true, while "a.b:remote" against
        // "a.b" gives false.
        if (TextUtils.isEmpty(processName)) return true;
        if (TextUtils.isEmpty(packageName)) return true;
        return processName.equals(packageName);
    }

}
