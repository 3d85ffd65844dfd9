package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter.StickyRecyclerHeadersAdapter;

/**
 * The adapter a sticky-header decoration draws headers from, under the name the adapters
 * implement; see {@link StickyRecyclerHeadersAdapter}.
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> extends StickyRecyclerHeadersAdapter<VH> {
}
