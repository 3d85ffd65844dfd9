/*
 * Answers connectivity questions from ConnectivityManager's active NetworkInfo when a context is
 * given, and from the static connected flag when it is not. register, called with a context,
 * stores the application context and installs one NetworkChangeCallback that keeps connected in
 * step with the default network. Before that, or below Android N, the flag keeps its last value,
 * which is true at start. The player helpers pass through to JZUtils, except the navigation-bar
 * pair, which edit the system UI flags on the decor view of the activity found from the context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;

import cn.jzvd.JZUtils;

/**
 * Network state (every server call checks isNetworkAvailable first) and the video players'
 * helpers: time labels, saved play positions and the system bars (JZUtils of the player library).
 */
public final class NetworkUtils {

    /**
     * Starts true, so checks made without a context pass before register runs. It is volatile
     * because the network callback writes it while callers read it on their own threads.
     */
    private static volatile boolean connected = true;
    private static Context appContext;
    /**
     * Non-null once registered; register returns early when it is set, so only one callback is
     * installed.
     */
    private static ConnectivityManager.NetworkCallback watcher;

    private NetworkUtils() {
    }

    private static NetworkInfo activeInfo(Context context) {
        // A null context or a missing service gives null, and the checks below treat that as not
        // connected.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Whether a network is connected; without a context the last state the watcher saw. */
    public static boolean isNetworkAvailable(Context context) {
        // Only this null-context path reads the cached flag; any non-null context queries the live
        // state.
        if (context == null) {
            return connected;
        }
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        // Only a connected active network of Wi-Fi type counts. A null context gives false here,
        // unlike isNetworkAvailable.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi(Context context) {
        return isWifiConnected(context);
    }

    /** Remembers the application context for the watcher. */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /** Starts following the default network (once per process), for calls made without a context. */
    public static synchronized void register(Context context) {
        init(context);
        // Stops below API 24, where registerDefaultNetworkCallback does not exist. It also stops
        // when a callback is already installed or no context was ever supplied.
        if (watcher != null || appContext == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        // Seeds the flag with the current state before the callback reports anything.
        connected = isNetworkAvailable(appContext);
        // Returning Unit satisfies the Kotlin function type from Java. onLost passes whether some
        // active network remains, e.g. losing Wi-Fi while mobile data is up leaves connected true.
        watcher = new NetworkChangeCallback(cm, (Boolean isConnected, Network network) -> {
            connected = isConnected;
            return kotlin.Unit.INSTANCE;
        });
        cm.registerDefaultNetworkCallback(watcher);
    }

    /* ===== player helpers ===== */

    /** Milliseconds as "mm:ss" or "h:mm:ss". */
    public static String stringForTime(long millis) {
        return JZUtils.stringForTime(millis);
    }

    public static String stringForTime(int millis) {
        return JZUtils.stringForTime(millis);
    }

    public static String formatTime(long millis) {
        return JZUtils.stringForTime(millis);
    }

    public static String formatTime(int millis) {
        return JZUtils.stringForTime(millis);
    }

    /** Saves the play position of a video URL (read back by the player when it starts again). */
    public static void saveProgress(Context context, Object url, long position) {
        // A null context or URL is dropped here instead of being handed to JZUtils.
        if (context != null && url != null) {
            JZUtils.saveProgress(context, url, position);
        }
    }

    public static void saveProgress(Context context, Object url, int position) {
        // Widens the position to long and reuses the null checks of the long overload.
        saveProgress(context, url, (long) position);
    }

    public static int statusBarHeight(Context context) {
        return JZUtils.getStatusBarHeight(context);
    }

    public static void hideStatusBar(Context context) {
        JZUtils.hideStatusBar(context);
    }

    public static void showStatusBar(Context context) {
        JZUtils.showStatusBar(context);
    }

    public static void hideSystemUi(Context context) {
        JZUtils.hideSystemUI(context);
    }

    public static void showSystemUi(Context context) {
        JZUtils.showSystemUI(context);
    }

    public static void hideNavigationBar(Context context) {
        View decor = decorView(context);
        if (decor != null) {
            // OR-ing keeps the flags already set; with IMMERSIVE_STICKY a swipe reveals the bar
            // only briefly before it hides again.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static void showNavigationBar(Context context) {
        View decor = decorView(context);
        if (decor != null) {
            // Clears only the two flags that hideNavigationBar sets and leaves the other
            // visibility flags alone.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        }
    }

    private static View decorView(Context context) {
        // When no activity can be found from the context, or it has no window, the result is null
        // and both navigation-bar calls do nothing.
        Activity activity = JZUtils.scanForActivity(context);
        Window window = activity == null ? null : activity.getWindow();
        return window == null ? null : window.getDecorView();
    }
}
