package unnamed;

import android.app.Activity;

/**
 * Closing animation of a screen: it slides out to the right while the one below slides back in.
 */
public final class PageTransition {
    private PageTransition() {
    }

    /** Call right after finish() (or super.onBackPressed()). */
    public static void onExit(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
}
