/*
 * Writes to logcat under the caller's tag. The debug, info and error methods each send
 * String.valueOf(msg) to Log.d, Log.i or Log.e, and the variants of each level differ only in
 * name.
 */
package unnamed;

import android.util.Log;

/** Logcat output under the caller's tag. LogUtils and the log members of LogUtil hand on to it. */
public class Logger {

    /**
     * Protected so that LogUtil and LogUtils can extend this class and inherit its static methods.
     */
    protected Logger() {
    }

    private static String text(Object msg) {
        // A null msg becomes the text "null", so Log is never handed a null message.
        return String.valueOf(msg);
    }

    public static void debug(String tag, Object msg) {
        Log.d(tag, text(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, text(msg));
    }

    public static void logDebug(String tag, Object msg) {
        Log.d(tag, text(msg));
    }

    public static void log(String tag, Object msg) {
        Log.i(tag, text(msg));
    }

    public static void print(String tag, Object msg) {
        Log.i(tag, text(msg));
    }

    public static void info(String tag, Object msg) {
        Log.i(tag, text(msg));
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, text(msg));
    }

    public static void error(String tag, Object msg) {
        Log.e(tag, text(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, text(msg));
    }
}
