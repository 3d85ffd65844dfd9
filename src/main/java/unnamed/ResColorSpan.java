package unnamed;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

/**
 * Text colour given as a colour resource.
 */
public class ResColorSpan extends ForegroundColorSpan {
    public ResColorSpan(Context context, int colorRes) {
        super(ContextCompat.getColor(context, colorRes));
    }
}
