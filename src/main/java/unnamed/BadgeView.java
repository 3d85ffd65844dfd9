/*
 * A TextView styled as a rounded red bubble that can attach itself to a target view. setTargetView
 * places it inside the target's FrameLayout or RelativeLayout, or wraps the target in a new
 * FrameLayout. applyLayout then rebuilds the badge's layout params to suit the parent type, using
 * the stored gravity and margins. Gravity and margin setters reapply the layout right away when
 * the badge is attached.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A small red count bubble drawn over a target view. A count of 0 hides it unless hideOnNull is
 * off, and counts above 99 show "99+".
 */
public class BadgeView extends TextView {

    private boolean hideOnNull = true;
    /**
     * The default is the top-end corner; START and END are resolved against layout direction when
     * the parent is a RelativeLayout.
     */
    private int badgeGravity = Gravity.END | Gravity.TOP;
    private int marginHorizontal;
    private int marginVertical;

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setIncludeFontPadding(false);
        setSingleLine(true);
        int padding = dp(4);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#ff3939"));
        background.setCornerRadius(dp(9));
        setBackground(background);
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        // Starts with a count of 0, so a fresh badge is hidden until a positive count arrives.
        setBadgeCount(0);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setBadgeCount(int count) {
        // A count of 120 shows "99+"; a negative count shows its own digits, but it is hidden like
        // 0 while hideOnNull is on.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count <= 0 && hideOnNull ? View.GONE : View.VISIBLE);
    }

    /** With hideOnNull off, a 0 count still shows the bubble (as "0"). */
    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        int count;
        try {
            // The count is read back from the shown text: "99+" becomes 99 and still shows, while
            // text that is not a number counts as 0.
            count = Integer.parseInt(getText().toString().replace("+", ""));
        } catch (NumberFormatException e) {
            count = 0;
        }
        setBadgeCount(count);
    }

    /** size is in dp when isDp, otherwise in sp. */
    public void setBadgeTextSize(float size, boolean isDp) {
        setTextSize(isDp ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setBadgePadding(float padding, boolean isDp) {
        // Without isDp the value is taken as pixels. All four sides get it, replacing the zero top
        // and bottom padding set in the constructor.
        int px = isDp ? dp(padding) : (int) padding;
        setPadding(px, px, px, px);
    }

    public void setBadgeGravity(int gravity) {
        this.badgeGravity = gravity;
        applyLayout();
    }

    /** Offsets from the target's corner, in dp when isDp. */
    public void setBadgeMargin(float horizontal, float vertical, boolean isDp) {
        this.marginHorizontal = isDp ? dp(horizontal) : (int) horizontal;
        this.marginVertical = isDp ? dp(vertical) : (int) vertical;
        applyLayout();
    }

    /**
     * Puts the badge over target: inside it when it is a FrameLayout or RelativeLayout, otherwise
     * target is wrapped in a FrameLayout that also holds the badge.
     */
    public void setTargetView(View target) {
        // Detaching first keeps the badge from having two parents, since addView rejects a child
        // that already has one; calling this again moves the badge.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // A null target only detaches the badge.
        if (target == null) return;
        if (target instanceof FrameLayout || target instanceof RelativeLayout) {
            ((ViewGroup) target).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            // The wrapper takes the target's index and layout params, so it fills the same slot in
            // the parent and the target keeps its place on screen.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout wrapper = new FrameLayout(getContext());
            parent.addView(wrapper, index, params);
            wrapper.addView(target);
            wrapper.addView(this);
        }
        // When the target is neither a Frame or RelativeLayout nor has a parent, the badge stays
        // unattached and applyLayout returns without doing anything.
        applyLayout();
    }

    private void applyLayout() {
        if (!(getParent() instanceof ViewGroup)) return;
        int w = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params;
        if (getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, w);
            // Any resolved horizontal gravity other than LEFT, including center, aligns the badge
            // to the parent's right.
            int horizontal = Gravity.getAbsoluteGravity(badgeGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            lp.addRule(horizontal == Gravity.LEFT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            // Only BOTTOM gravity aligns to the bottom; any other vertical gravity aligns to the
            // top.
            lp.addRule((badgeGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                    ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
            lp.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
            params = lp;
        } else {
            // FrameLayout parents, including the wrapper made by setTargetView, take the gravity
            // directly. The same margin is applied on both sides of each axis.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, w, badgeGravity);
            lp.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
            params = lp;
        }
        setLayoutParams(params);
    }
}
