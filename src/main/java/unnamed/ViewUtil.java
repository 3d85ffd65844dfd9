package unnamed;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dalronia.carrytreasure.view.MultiStateView;

/**
 * View helpers of the course room screen.
 */
public final class ViewUtil {
    private ViewUtil() {
    }

    /** Taps on the error state of stateView (and the buttons in it) go to listener. */
    public static void setRetryListener(MultiStateView stateView, View.OnClickListener listener) {
        StateViewHelper.setupStateView(stateView, listener);
    }

    /**
     * The largest text size in sp, at most maxSizeSp, at which text fits in maxWidthPx on one
     * line of textView (steps of 0.5 sp, never below 1 sp).
     */
    public static float fitTextSize(TextView textView, float maxSizeSp, String text, int maxWidthPx) {
        if (text == null || text.isEmpty() || maxWidthPx <= 0) {
            return maxSizeSp;
        }
        Paint paint = new Paint(textView.getPaint());
        float size = maxSizeSp;
        while (size > 1f) {
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                    textView.getResources().getDisplayMetrics()));
            if (paint.measureText(text) <= maxWidthPx) {
                break;
            }
            size -= 0.5f;
        }
        return Math.max(size, 1f);
    }
}
