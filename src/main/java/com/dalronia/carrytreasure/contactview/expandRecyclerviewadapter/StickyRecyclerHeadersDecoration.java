/*
 * Draws headers over a RecyclerView's items and reserves space for them. getItemOffsets asks
 * headerManager whether an item's adapter position has a header. If it does, the item's top
 * (vertical) or left (horizontal) offset grows by the header view's size plus its margins.
 * onDrawOver walks the visible children, fetches each needed header from headerProvider, lets
 * headerManager compute its rectangle, pinned or inline, and hands it to headerDrawer. The
 * computed rectangles are cached per adapter position in headerRects, which findHeaderPositionAt
 * searches until invalidateHeaders clears it along with the provider's state.
 */
package com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.DefaultHeaderDrawer;
import unnamed.DefaultHeaderProvider;
import unnamed.DefaultOrientationHelper;
import unnamed.HeaderDrawer;
import unnamed.HeaderManager;
import unnamed.HeaderMeasurer;
import unnamed.OrientationHelper;
import unnamed.StickyHeaderAdapter;

public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    /**
     * Maps an adapter position to the rectangle last computed for its header; entries are only
     * added in onDrawOver and are reused on later frames.
     */
    public final SparseArray<Rect> headerRects = new SparseArray<>();
    public final StickyHeaderAdapter adapter;
    public final OrientationHelper orientationHelper;
    public final HeaderProvider headerProvider;
    public final HeaderDrawer headerDrawer;
    public final HeaderManager headerManager;
    public final HeaderMeasurer headerMeasurer;

    /**
     * Scratch rectangle that applyHeaderOffset reuses to receive the header margins, so no Rect is
     * allocated per item offset.
     */
    public final Rect tempRect = new Rect();

    /**
     * The constructors chain down, building a default for each collaborator not supplied; the
     * drawer, provider and manager they create share the same orientationHelper, and the manager
     * also gets the same provider and measurer.
     */
    public StickyRecyclerHeadersDecoration(StickyHeaderAdapter adapter) {
        this(adapter, new DefaultOrientationHelper(), new HeaderMeasurer());
    }

    public StickyRecyclerHeadersDecoration(StickyHeaderAdapter adapter, OrientationHelper orientationHelper, HeaderMeasurer measurer) {
        this(adapter, orientationHelper, measurer, new DefaultHeaderDrawer(orientationHelper), new DefaultHeaderProvider(adapter, orientationHelper));
    }

    public StickyRecyclerHeadersDecoration(StickyHeaderAdapter adapter, OrientationHelper orientationHelper, HeaderMeasurer measurer, HeaderDrawer headerDrawer, HeaderProvider headerProvider) {
        this(adapter, headerDrawer, orientationHelper, measurer, headerProvider, new HeaderManager(adapter, headerProvider, orientationHelper, measurer));
    }

    public StickyRecyclerHeadersDecoration(StickyHeaderAdapter adapter, HeaderDrawer headerDrawer, OrientationHelper orientationHelper, HeaderMeasurer measurer, HeaderProvider headerProvider, HeaderManager headerManager) {
        this.adapter = adapter;
        this.headerProvider = headerProvider;
        this.orientationHelper = orientationHelper;
        this.headerDrawer = headerDrawer;
        this.headerMeasurer = measurer;
        this.headerManager = headerManager;
    }

    public int findHeaderPositionAt(int x, int y) {
        // Returns the first cached position whose rectangle contains the point, or -1 when none
        // does, which includes every call before anything has been drawn.
        for (int i = 0; i < headerRects.size(); i++) {
            if (headerRects.get(headerRects.keyAt(i)).contains(x, y)) {
                return headerRects.keyAt(i);
            }
        }

        return -1;
    }

    public View getHeaderView(RecyclerView parent, int position) {
        return headerProvider.getHeader(parent, position);
    }

    public void invalidateHeaders() {
        headerProvider.invalidate();
        // Cleared along with the provider so old rectangles cannot match points on headers that
        // will be rebuilt.
        headerRects.clear();
    }

    public final void applyHeaderOffset(Rect outRect, View header, int orientation) {
        headerMeasurer.measureHeaderMargins(tempRect, header);

        if (orientation == RecyclerView.VERTICAL) {
            // Only the leading side is set; for example, a 40 px tall header with 8 px top and 4
            // px bottom margins gives outRect.top = 52.
            outRect.top = header.getHeight() + tempRect.top + tempRect.bottom;
        } else {
            outRect.left = header.getWidth() + tempRect.left + tempRect.right;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        final int position = parent.getChildAdapterPosition(view);
        // Views being removed or not yet bound have no adapter position and get no header space.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        final int firstAdapterPosition = orientationHelper.getStartAfterPadding(parent);
        if (headerManager.hasHeader(position, firstAdapterPosition)) {
            View header = getHeaderView(parent, position);
            applyHeaderOffset(outRect, header, orientationHelper.getOrientation(parent));
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        final int childCount = parent.getChildCount();
        // Nothing is drawn when no children are laid out or the adapter is empty.
        if (childCount <= 0 || adapter.getItemCount() <= 0) {
            return;
        }

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }

            // A pinned header is drawn even when hasHeader reports none for this child's position.
            boolean hasStickyHeader = headerManager.isPinnedHeader(child, orientationHelper.getOrientation(parent), position);

            if (hasStickyHeader || headerManager.hasHeader(position, orientationHelper.getStartAfterPadding(parent))) {
                View header = headerProvider.getHeader(parent, position);

                Rect headerOffset = headerRects.get(position);
                // A rectangle is created once per position and then overwritten in place by
                // calculateHeaderRect on each frame.
                if (headerOffset == null) {
                    headerOffset = new Rect();
                    headerRects.put(position, headerOffset);
                }

                headerManager.calculateHeaderRect(headerOffset, parent, header, child, hasStickyHeader);
                headerDrawer.drawHeader(parent, c, header, headerOffset);
            }
        }
    }
}
