/*
 * Gives the RecyclerView blank item views of a fixed size along the wheel's axis; binding does
 * nothing, so the items carry no text. getItemText exposes the wheel adapter's labels by index,
 * and the item count is the label count plus extra rows.
 */
package org.feezu.liuli.timeselector.wheelview3d;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.WheelLayoutUtils;
import unnamed.WheelViewHolder;

public class WheelRecyclerAdapter extends RecyclerView.Adapter<WheelViewHolder> {

    public final int orientation;
    public final int itemSize;
    public final int itemCount;
    public final int totalCount;
    public WheelView3D.WheelAdapter wheelAdapter;

    public WheelRecyclerAdapter(int orientation, int itemSize, int itemCount) {
        this.orientation = orientation;
        this.itemSize = itemSize;
        this.itemCount = itemCount;
        // Twice itemCount extra rows are added to the label count. With itemCount 3 and 5 labels,
        // getItemCount returns 6 + 5 = 11.
        this.totalCount = itemCount * 2;
    }

    @Override
    public WheelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = new View(viewGroup.getContext());
        view.setLayoutParams(WheelLayoutUtils.createLayoutParams(orientation, itemSize));
        return new WheelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WheelViewHolder wheelViewHolder, int i) {

    }

    @Override
    public int getItemCount() {
        // With no wheel adapter set, only the totalCount extra rows exist.
        return totalCount + (wheelAdapter == null ? 0 : wheelAdapter.getCount());
    }


    public String getItemText(int position) {

        // Returns an empty string when no wheel adapter is set. Otherwise the position goes
        // straight to getItem, so it is treated as a label index, not a recycler position.
        return wheelAdapter == null ? "" : wheelAdapter.getItem(position);
    }
}
