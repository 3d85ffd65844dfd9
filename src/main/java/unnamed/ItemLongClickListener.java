package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Long press on a list row: the touch that started it (null when unknown), the pressed view,
 * the row position and its item.
 */
public interface ItemLongClickListener {
    void onItemLongClick(MotionEvent event, View view, int position, Object item);
}
