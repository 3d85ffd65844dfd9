package unnamed;

import android.content.Context;

/** The HintPopup name of {@link HintPopupWindow}. */
public class HintPopup extends HintPopupWindow {

    public HintPopup(int layoutRes, Context context, CharSequence message) {
        super(layoutRes, context, message);
    }
}
