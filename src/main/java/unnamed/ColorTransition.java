/*
 * Tab indicators call onTransition with a tab view and how far it is selected. The listener finds
 * the first TextView inside that view, clamps the fraction to 0..1, blends the two colours channel
 * by channel and, when both sizes are set, interpolates the text size. The setters return this so
 * calls can be chained; withColors and createTransition do the same as setColor.
 */
package unnamed;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager;
import com.dalronia.carrytreasure.view.topscorllview.indicator.TabItemProvider;

/**
 * Tab styling of the indicators: the tab's text goes from the unselected to the selected color
 * (and, with {@link #setSize}, text size in sp) as the tab becomes selected.
 */
public class ColorTransition implements IndicatorViewPager.OnTransitionListener,
        TabItemProvider.OnTransitionTextListener {

    /**
     * Opaque defaults, used until setColor is called.
     */
    private int selectColor = 0xFF333333;
    private int unSelectColor = 0xFF999999;
    /**
     * Both sizes stay 0 until setSize, so by default only the colour changes.
     */
    private float selectSize;
    private float unSelectSize;

    public ColorTransition setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    public ColorTransition withColors(int selectColor, int unSelectColor) {
        return setColor(selectColor, unSelectColor);
    }

    public ColorTransition createTransition(int selectColor, int unSelectColor) {
        return setColor(selectColor, unSelectColor);
    }

    /** Text sizes in sp; 0 leaves the size alone. */
    public ColorTransition setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        TextView text = findText(view);
        if (text == null) {
            return;
        }
        // Clamping keeps a fraction such as 1.2 from going past the selected colour.
        float p = Math.max(0f, Math.min(1f, selectPercent));
        text.setTextColor(blend(unSelectColor, selectColor, p));
        // Both sizes must be positive; setting just one leaves the size alone.
        if (selectSize > 0 && unSelectSize > 0) {
            // E.g. unselected 14, selected 18, p 0.5 gives 16sp.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, unSelectSize + (selectSize - unSelectSize) * p);
        }
    }

    /**
     * Searches depth first and returns the view itself if it is a TextView; null makes
     * onTransition do nothing.
     */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int blend(int from, int to, float p) {
        // Each channel moves linearly and is truncated, e.g. 0x99 to 0x33 at p 0.5 gives 153 + (51
        // - 153) * 0.5 = 102.
        int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * p);
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * p);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * p);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * p);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
