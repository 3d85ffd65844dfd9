package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid set-up of the picture lists inside other lists.
 */
public final class RecyclerViewUtils {
    private RecyclerViewUtils() {
    }

    /**
     * Lays recyclerView out as a grid of spanCount columns showing adapter. The grid does not
     * scroll by itself, so the enclosing list scrolls it.
     */
    public static void setGridAdapter(Context context, RecyclerView recyclerView, RecyclerView.Adapter<?> adapter, int spanCount) {
        if (recyclerView == null) {
            return;
        }
        GridLayoutManager manager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }
}
