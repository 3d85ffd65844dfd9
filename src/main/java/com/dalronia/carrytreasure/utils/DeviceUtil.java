package com.dalronia.carrytreasure.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/** Device and app facts sent with the older requests. */
public class DeviceUtil {

    private DeviceUtil() {
    }

    public static boolean isConnected(Context context) {
        return IsNetConnet.isNetworkAvailable(context);
    }

    /** The app's version name, "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    /** The Android id of the device, "" when it is not available. */
    public static String getDeviceId(Context context) {
        if (context == null) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
