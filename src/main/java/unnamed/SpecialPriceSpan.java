package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * The original price shown before a special price: grey and struck through.
 */
public class SpecialPriceSpan extends CharacterStyle {
    private static final int GREY = Color.parseColor("#999999");

    public SpecialPriceSpan(Context context) {
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(GREY);
        paint.setStrikeThruText(true);
    }
}
