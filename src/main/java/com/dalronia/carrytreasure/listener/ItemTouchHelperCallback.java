package com.dalronia.carrytreasure.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.ItemTouchHelperAdapter;

/**
 * Reorders the rows of a sortable list by dragging: each move is handed to the adapter's
 * onItemMove. longPressDrag lets a long press start the drag (otherwise the row's drag handle
 * starts it through the ItemTouchHelper); dragEnabled turns dragging on at all.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final RecyclerView.Adapter<?> adapter;
    private final boolean longPressDrag;
    private final boolean dragEnabled;

    public ItemTouchHelperCallback(RecyclerView.Adapter<?> adapter, boolean longPressDrag, boolean dragEnabled) {
        this.adapter = adapter;
        this.longPressDrag = longPressDrag;
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (!dragEnabled) return makeMovementFlags(0, 0);
        int drag = recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false;
        if (adapter instanceof ItemTouchHelperAdapter) {
            return ((ItemTouchHelperAdapter) adapter).onItemMove(from, to);
        }
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // rows are not swiped away
    }
}
