package unnamed;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * A struck-out old price: the given colour resource and text size (sp), with a line through.
 * PriceSpan is the same span.
 */
public class ColorSizeSpan extends MetricAffectingSpan {

    private final int color;
    private final float sizePx;

    public ColorSizeSpan(Context context, int colorRes, float sizeSp) {
        this.color = ContextCompat.getColor(context, colorRes);
        this.sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTextSize(sizePx);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTextSize(sizePx);
        paint.setColor(color);
        paint.setStrikeThruText(true);
    }
}
