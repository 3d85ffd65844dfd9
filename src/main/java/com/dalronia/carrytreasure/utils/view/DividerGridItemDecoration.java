/*
 * Draws grid lines for a RecyclerView. getItemOffsets reserves width pixels below every cell, and
 * to the right of every cell except those in the last column. onDraw paints those strips with the
 * colour. The column count comes from a GridLayoutManager, or is 1 for any other manager.
 */
package com.dalronia.carrytreasure.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Grid lines of the given width (pixels) and colour resource between the cells of a grid. */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int width;

    public DividerGridItemDecoration(Context context, int width, int colorRes) {
        // Clamped to at least 1 px, so a width of 0 or less still produces a visible line.
        this.width = Math.max(1, width);
        paint.setColor(ContextCompat.getColor(context, colorRes));
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int span = spanCount(parent);
        int position = parent.getChildAdapterPosition(view);
        // Example: with span 3, positions 2, 5 and 8 end a row and get no right gap. Because it
        // counts positions, it matches columns only when every cell fills one span.
        boolean lastColumn = (position + 1) % span == 0;
        outRect.set(0, 0, lastColumn ? 0 : width, width);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The horizontal line under the cell runs width pixels past its right edge, covering
            // the corner where it meets the vertical line.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + width, child.getBottom() + width, paint);
            // The vertical line to the right of the cell spans the cell's height.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + width, child.getBottom(), paint);
        }
    }
}
