package unnamed;

import android.view.View;

/**
 * A text badge shown on a tab.
 */
public interface TabBadge {
    /** The badge text; null or empty hides the badge. */
    void setBadgeText(String text);

    /** Moves the badge onto target (null takes it off). */
    void bindTarget(View target);
}
