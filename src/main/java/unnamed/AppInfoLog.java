package unnamed;

import android.util.Log;

/** Logcat output of AppInfoUtils' failed package lookups. */
public final class AppInfoLog {

    public static void error(String msg, Throwable e) {
        Log.e("Log3", msg, e);
    }
}
