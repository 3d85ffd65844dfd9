/*
 * A span that sets both text size and colour on the paint for the range it covers; the colour and
 * the px size are resolved once, in the constructor.
 */
package unnamed;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Text colour (a colour resource) and size (sp) for part of a text.
 */
public class TextColorSpan extends MetricAffectingSpan {
    protected final int color;
    protected final float textSizePx;

    public TextColorSpan(Context context, int colorRes, float textSizeSp) {
        this.color = ContextCompat.getColor(context, colorRes);
        // Scales sp by the display's scaled density, e.g. 14 sp at a scaled density of 3 gives 42
        // px.
        this.textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTextSize(textSizePx);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTextSize(textSizePx);
        paint.setColor(color);
    }
}
