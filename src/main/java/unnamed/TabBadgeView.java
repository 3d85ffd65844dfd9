package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * A text badge on a tab (e.g. the comment count beside "评论"), drawn by BadgeView.
 */
public class TabBadgeView extends BadgeView implements TabBadge {

    public TabBadgeView(Context context) {
        super(context);
    }

    @Override
    public void setBadgeText(String text) {
        setText(text == null ? "" : text);
        setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bindTarget(View target) {
        setTargetView(target);
    }

    public void setBadgeBackgroundColor(int color) {
        Drawable background = getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else {
            setBackgroundColor(color);
        }
    }

    public void setBadgeTextColor(int color) {
        setTextColor(color);
    }

    /** With shadow off the badge is drawn flat. */
    public void setShowShadow(boolean show) {
        setElevation(show ? 2 * getResources().getDisplayMetrics().density : 0f);
    }

    /** Offsets from the target's corner, in dp when isDp. */
    public void setGravityOffset(float horizontal, float vertical, boolean isDp) {
        setBadgeMargin(horizontal, vertical, isDp);
    }
}
