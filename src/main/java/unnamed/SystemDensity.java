package unnamed;

import android.content.res.Resources;

/**
 * dp to px conversion on the system display metrics.
 */
public final class SystemDensity {
    private SystemDensity() {
    }

    /** dp to px as a float: dpToPx(4f) is 12f at density 3. */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** dp to px rounded to whole pixels. */
    public static int dpToPxRounded(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
