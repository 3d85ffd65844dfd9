package unnamed;

import android.content.Context;
import android.view.View;

/** Makes count badges for views of one screen. */
public class BadgeFactory {

    private final Context context;

    public BadgeFactory(Context context) {
        this.context = context;
    }

    /** A hidden (count 0) badge placed over target; with no target it is not attached. */
    public BadgeView createBadge(View target) {
        BadgeView badge = new BadgeView(context);
        badge.setTargetView(target);
        return badge;
    }
}
