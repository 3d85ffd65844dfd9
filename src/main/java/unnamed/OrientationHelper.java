package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout facts the sticky-header decoration needs from its RecyclerView.
 */
public interface OrientationHelper {
    /** LinearLayoutManager.VERTICAL or HORIZONTAL. */
    int getOrientation(RecyclerView recyclerView);

    /** The start padding of the list along its orientation, in px. */
    int getStartAfterPadding(RecyclerView recyclerView);
}
