package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The drag handling of the floating player window, under the name one player screen uses;
 * see TouchController.
 */
public class PlaybackTouchListener extends TouchController {
    public PlaybackTouchListener(Context context, ViewGroup parent, View target, int touchSlop) {
        super(context, parent, target, touchSlop);
    }
}
