package unnamed;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

/** Text in the colour of a colour resource. */
public class ColorResSpan extends ForegroundColorSpan {

    public ColorResSpan(Context context, int colorRes) {
        super(ContextCompat.getColor(context, colorRes));
    }
}
