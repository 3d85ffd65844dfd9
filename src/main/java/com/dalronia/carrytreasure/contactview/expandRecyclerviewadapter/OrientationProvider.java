package com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Provides a way to determine the orientation of the layout being decorated by
 * the {@link StickyRecyclerHeadersDecoration}.
 */
public interface OrientationProvider {
    /**
     * {@link LinearLayoutManager#getOrientation()}
     */
    public int getOrientation(RecyclerView recyclerView);

    /**
     * {@link LinearLayoutManager#getReverseLayout()}
     */
    public boolean isReverseLayout(RecyclerView recyclerView);
}
