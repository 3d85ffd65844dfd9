package com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * Provides headers as views to go at the top of the recycler view
 */
public interface HeaderProvider {
    /**
     * Returns the header view for the item at position, laid out against parent so it can be drawn
     * above the list.
     */
    public View getHeader(RecyclerView parent, int position);

    /**
     * Drops cached header views so later calls build them again.
     */
    public void invalidate();
}
