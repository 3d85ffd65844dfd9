package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/** Reads the margins a sticky header view asks for. */
public class HeaderMeasurer {

    /** Fills outRect with header's layout margins, or zeros when it has none. */
    public void measureHeaderMargins(Rect outRect, View header) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            outRect.set(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
