/*
 * Keeps one shared SharedPreferences file, created lazily on the first getPrefs call, and sends
 * every typed read, write, remove and clear through it. Each write opens its own editor and calls
 * apply. The change is visible in memory at once and is written to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class AegisPrefs {
    public static final String PREFS_NAME = "aegis";
    public static SharedPreferences prefs;

    /**
     * Synchronized so that concurrent first calls create the instance only once. After that the
     * cached instance is returned and the context argument is ignored.
     */
    public static synchronized SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            if (Build.VERSION.SDK_INT >= 24) {
                // From API 24 the file lives in device-protected storage, which can be read before
                // the user first unlocks the device.
                prefs = context.createDeviceProtectedStorageContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            } else {
                prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
        }
        return prefs;
    }

    public static int getInt2(String key, int defValue, Context context) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static long getLong2(String key, long defValue, Context context) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static String getString2(String key, String defValue, Context context) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void clear2(Context context) {
        getPrefs(context).edit().clear().apply();
    }

    public static void remove2(String key, Context context) {
        getPrefs(context).edit().remove(key).apply();
    }

    public static void putInt2(String key, int value, Context context) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong2(String key, long value, Context context) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static void putString2(String key, String value, Context context) {
        getPrefs(context).edit().putString(key, value).apply();
    }
}
