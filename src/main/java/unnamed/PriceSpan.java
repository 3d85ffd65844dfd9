package unnamed;

import android.content.Context;

/** The PriceSpan name of {@link ColorSizeSpan} (struck-out old price). */
public class PriceSpan extends ColorSizeSpan {

    public PriceSpan(Context context, int colorRes, float sizeSp) {
        super(context, colorRes, sizeSp);
    }
}
