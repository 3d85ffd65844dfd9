package unnamed;

import android.content.Context;

/**
 * State kept while a plan (a set of products on the product detail screen) is edited.
 */
public final class PlanUtil {
    private PlanUtil() {
    }

    /**
     * Called when a product leaves the plan: the product audio marked as current no longer
     * belongs to the plan, so the mark is dropped.
     */
    public static void clear(Context context) {
        if (context != null) {
            UserUtil.setCurrentPlay(context, "");
        }
    }
}
