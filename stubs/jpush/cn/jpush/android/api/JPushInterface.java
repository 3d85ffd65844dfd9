// Stand-in for JPush's cn.jpush.android.api.JPushInterface. No push service runs here (no network):
// init only records the context, and setting alias/tags reports failure through the callback.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public final class JPushInterface {
    /** Intent extra holding a push message's custom JSON. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** Code handed to TagAliasCallback when the push service is not available (nonzero = failure). */
    public static final int ERROR_NOT_AVAILABLE = -1;

    private static boolean debugMode;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(ERROR_NOT_AVAILABLE, alias, tags);
        }
    }
}
