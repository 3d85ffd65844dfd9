package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** Reordering of the sortable lists (course material, series, intro blocks). */
public interface DragListener {

    /** The user pressed the drag handle of this row. */
    void onStartDrags(RecyclerView.ViewHolder holder);

    /** Move this row one place: 0 up, 1 down (or to the given target position). */
    void onMoveData(RecyclerView.ViewHolder holder, int direction);

    /** Remove this row. */
    void onRemoveData(RecyclerView.ViewHolder holder);
}
