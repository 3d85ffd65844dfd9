package unnamed;

import android.content.Context;
import android.text.TextPaint;

/**
 * A struck-through original price: colour (a colour resource), size (sp) and a line through it.
 */
public class StrikethroughColorSpan extends TextColorSpan {
    public StrikethroughColorSpan(Context context, int colorRes, float textSizeSp) {
        super(context, colorRes, textSizeSp);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setStrikeThruText(true);
    }
}
