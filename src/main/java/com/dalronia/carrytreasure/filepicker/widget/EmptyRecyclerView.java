/*
 * Extends RecyclerView so a separate empty view is shown while the adapter has no items.
 * setAdapter moves one shared observer from the old adapter to the new one, and both it and
 * setmEmptyView recheck visibility at once; after that only onChanged notifications trigger a
 * recheck, since the observer overrides no range callbacks.
 */
package com.dalronia.carrytreasure.filepicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    public View emptyView;

    public AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }
    };

    public final void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            // True when the adapter has items, which hides the empty view; with no empty view or
            // no adapter, nothing changes.
            final boolean emptyVisible = getAdapter().getItemCount() > 0;
            emptyView.setVisibility(emptyVisible ? View.GONE : View.VISIBLE);
        }
    }

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Unregistering first stops a replaced adapter from toggling this view's empty state.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        updateEmptyView();
    }

    public void setmEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }
}
