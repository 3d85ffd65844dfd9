/*
 * Only reserves the gap through getItemOffsets and draws nothing, so the RecyclerView's background
 * shows through.
 */
package com.dalronia.carrytreasure.utils.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Leaves space pixels under every row but the last. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // The position is -1 for a view being removed, and the last item sits at count - 1; both
        // get no gap. Example: 4 items give gaps under positions 0, 1 and 2.
        outRect.set(0, 0, 0, position >= 0 && position < count - 1 ? space : 0);
    }
}
