package unnamed;

import android.content.Context;

/** An inline icon (e.g. the reward badge before a question title), centred on the text line. */
public class IconSpan extends CenteredImageSpan {

    public IconSpan(Context context, int resourceId) {
        super(context, resourceId);
    }
}
