package unnamed;

import android.os.SystemClock;

/**
 * Guards against repeated taps: a tap within {@link #MIN_INTERVAL_MS} of the last accepted one
 * counts as "fast" and is meant to be dropped. ClickUtil and ClickGuard are the same guard.
 */
public class ClickUtils {

    /** Shortest gap between two accepted taps. */
    public static final long MIN_INTERVAL_MS = 500;

    private static long lastClickTime;
    private static boolean clicked;

    protected ClickUtils() {
    }

    /**
     * True when this tap follows the last accepted one too closely. An accepted tap (false) is
     * remembered as the new last tap; a dropped one is not.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (clicked && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        clicked = true;
        lastClickTime = now;
        return false;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    public static boolean checkDoubleClick() {
        return isFastClick();
    }

    /** Marks now as the last accepted tap. */
    public static synchronized void recordClick() {
        clicked = true;
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
