package unnamed;

import android.content.res.Resources;

/**
 * dp to px conversion (obfuscated name kept from the callers), on the system display metrics.
 */
public final class j15 {
    private j15() {
    }

    /** dp to px as a float: b(4f) is 12f at density 3. */
    public static float b(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** dp to px rounded to whole pixels. */
    public static int c(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
