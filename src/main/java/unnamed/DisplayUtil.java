/*
 * Formats playback times, tells whether the active network is Wi-Fi, and shows or hides the status
 * and navigation bars of the activity behind a context. The bar methods that take a Context get
 * their window through window(), which unwraps ContextWrapper layers down to an Activity. When no
 * Activity is found they do nothing. showSystemUI undoes hideSystemUI by resetting the decor
 * view's flags, while showStatusBar and hideStatusBar work on the separate window flag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Player screen helpers: time text, Wi-Fi check and the status/navigation bars of the activity
 * that hosts a player. The dp and screen size members come from {@link DensityUtil}.
 */
public final class DisplayUtil extends DensityUtil {

    private DisplayUtil() {
    }

    /** Milliseconds as "mm:ss", or "HH:mm:ss" from one hour on; negative values read as 0. */
    public static String formatTime(long timeMs) {
        // Any time of 24 hours (86400000 ms) or more also gives "00:00", the same as zero.
        if (timeMs <= 0 || timeMs >= 24L * 60 * 60 * 1000) {
            return "00:00";
        }
        // Example: 3725000 ms is 3725 s, which gives 5 s, 2 min and 1 h, so the result is
        // "01:02:05". 125000 ms has no hours and gives "02:05".
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifi(Context context) {
        if (context == null) {
            return false;
        }
        // Only the currently active network is judged. A null context, a null manager, no active
        // network or one that is not connected all give false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The activity behind a (possibly wrapped) context, or null. */
    public static Activity findActivity(Context context) {
        // Walks the wrapper chain one base at a time. It returns null on reaching a context that
        // is not a ContextWrapper without having passed an Activity, as with an application
        // context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static Window window(Context context) {
        Activity activity = findActivity(context);
        return activity != null ? activity.getWindow() : null;
    }

    public static void showStatusBar(Context context) {
        Window window = window(context);
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void hideStatusBar(Context context) {
        Window window = window(context);
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @SuppressWarnings("deprecation")
    public static void showSystemUI(Context context) {
        Window window = window(context);
        if (window != null) {
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears in one step every flag that
            // hideNavigationBar set.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    public static void hideSystemUI(Context context) {
        Window window = window(context);
        if (window != null) {
            hideNavigationBar(window);
        }
    }

    /** Immersive full screen: navigation and status bars hidden until the user swipes. */
    @SuppressWarnings("deprecation")
    public static void hideNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        // The LAYOUT_ flags keep the content laid out as if the bars were already gone, so it does
        // not jump when they hide or come back.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
