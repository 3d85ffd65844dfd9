package com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Expected adapter for {@link StickyRecyclerHeadersDecoration}
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

	/**
	 * Returns the header id for the item at the given position.
	 * @param position the item position
	 * @return the header id
	 */
	long getHeaderId(int position);

	/**
	 * Creates a new header ViewHolder.
	 * @param parent the header's view parent
	 * @return a view holder for the created view
	 */
	VH onCreateHeaderViewHolder(ViewGroup parent);

	/**
	 * Updates the header view to reflect the header data for the given position
	 * @param viewholder the header view holder
	 * @param position the header's item position
	 */
	void onBindHeaderViewHolder(VH viewholder, int position);

	/**
	 * 获取头部item的个数
	 */
	int getItemCount();
}
