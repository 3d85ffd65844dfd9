package unnamed;

import android.content.Context;

/** The AppUtil name of {@link AppUtils}. */
public final class AppUtil extends AppUtils {

    private AppUtil() {
    }

    /** The app's versionName (short name kept by the product search). */
    public static String e(Context context) {
        return getVersionName(context);
    }
}
