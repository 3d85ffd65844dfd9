// Stand-in for the ZX device-ID SDK's com.zx.sdk.identity.Logger (not served by any registry here):
// only what the app's identity tasks call, written to logcat.
package com.zx.sdk.identity;

import android.util.Log;

public final class Logger {

    public static void debug(String msg) {
        Log.d("ZXSDK", msg);
    }

    public static void error(Throwable e) {
        Log.e("ZXSDK", "", e);
    }
}
