package unnamed;

import android.content.Context;

/**
 * Leaving a page that may have been opened from a link; see {@link ActivityCacheHelper#onExit}.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    public static void handleExit(Context context, String linkId) {
        ActivityCacheHelper.onExit(context, linkId);
    }

    public static void goBack(Context context, String linkId) {
        ActivityCacheHelper.onExit(context, linkId);
    }
}
