/*
 * Tells header code which axis a list scrolls along and where its content starts.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Orientation and start padding of a list laid out by a LinearLayoutManager (vertical otherwise). */
public class DefaultOrientationHelper implements OrientationHelper {

    @Override
    public int getOrientation(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).getOrientation();
        }
        return LinearLayoutManager.VERTICAL;
    }

    @Override
    public int getStartAfterPadding(RecyclerView recyclerView) {
        // Vertical lists start below their top padding, horizontal ones after their left padding.
        return getOrientation(recyclerView) == LinearLayoutManager.VERTICAL
                ? recyclerView.getPaddingTop() : recyclerView.getPaddingLeft();
    }
}
