package unnamed;

import android.content.Context;

/**
 * The DensityUtils name of {@link DensityUtil}: every conversion and screen size is inherited
 * from it.
 */
public final class DensityUtils extends DensityUtil {

    private DensityUtils() {
    }

    /**
     * Reads the display metrics once so that the first conversion does not pay for it. Nothing
     * is kept: every call reads the context it is given.
     */
    public static void init(Context context) {
        getScreenWidth(context);
    }
}
