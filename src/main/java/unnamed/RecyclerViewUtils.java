/*
 * Passes its grid request straight to RecyclerViewHelper.initGrid. That method returns on a null
 * view and otherwise sets a GridLayoutManager, turns off nested scrolling and sets the adapter.
 */
package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerViewUtils name of {@link RecyclerViewHelper}'s grid set-up.
 */
public final class RecyclerViewUtils {
    private RecyclerViewUtils() {
    }

    public static void setGridAdapter(Context context, RecyclerView recyclerView, RecyclerView.Adapter<?> adapter, int spanCount) {
        RecyclerViewHelper.initGrid(context, recyclerView, adapter, spanCount);
    }
}
