/*
 * Lets tiles of the grid be reordered by dragging. A long press snapshots the pressed cell into a
 * bitmap and marks its position as held in the DragAdapter. While a drag is active, onTouchEvent
 * takes every touch: moving over another cell swaps the two items and the drag follows the moved
 * item, and lifting or cancelling restores the adapter. dispatchTouchEvent records each touch
 * point, which sets the grab offset and places the floating bitmap drawn in dispatchDraw.
 */
package com.dalronia.carrytreasure.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.dalronia.carrytreasure.adapter.DragAdapter;

import java.lang.ref.WeakReference;

/**
 * The grid of chosen tags: a long press lifts a tag, which then follows the finger; passing over
 * another tag moves it there ({@link DragAdapter#exchange}). The grid is as tall as all its rows.
 */
public class DragGrid extends MyGridView {
    /**
     * Weak references, so these statics do not keep a context or activity from being garbage
     * collected; get() may return null.
     */
    private static WeakReference<Context> appContext = new WeakReference<>(null);
    private static WeakReference<Activity> hostActivity = new WeakReference<>(null);

    private final Paint dragPaint = new Paint();
    private Bitmap dragBitmap;
    private int dragPosition = AdapterView.INVALID_POSITION;
    private float touchX;
    private float touchY;
    private float grabOffsetX;
    private float grabOffsetY;

    /** Remembers the application context used by the grids. */
    public static void init(Context context) {
        // Keeps the application context rather than the one passed in.
        appContext = new WeakReference<>(context == null ? null : context.getApplicationContext());
    }

    /** Remembers the screen the grids are shown in. */
    public static void attachActivity(Activity activity) {
        hostActivity = new WeakReference<>(activity);
    }

    public DragGrid(Context context) {
        this(context, null);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 200 of 255 makes the dragged snapshot slightly see-through.
        dragPaint.setAlpha(200);
        // Returning startDrag's result consumes the long press only when a drag actually begins.
        setOnItemLongClickListener((parent, view, position, id) -> startDrag(view, position));
    }

    private DragAdapter dragAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof DragAdapter ? (DragAdapter) adapter : null;
    }

    private boolean startDrag(View view, int position) {
        DragAdapter adapter = dragAdapter();
        // No drag without a DragAdapter, or for a cell not yet measured, because a zero-sized
        // bitmap cannot be created.
        if (adapter == null || view.getWidth() == 0 || view.getHeight() == 0) return false;
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        // touchX and touchY are the latest point from dispatchTouchEvent. The offset keeps the
        // finger on the same spot of the tile; for example a touch at (130, 70) on a cell at (100,
        // 50) gives an offset of (30, 20).
        grabOffsetX = touchX - view.getLeft();
        grabOffsetY = touchY - view.getTop();
        dragPosition = position;
        adapter.setHoldPosition(position);
        // The adapter is told which position is held and that the drop item is hidden, then
        // redrawn so the lifted cell shows that state.
        adapter.setShowDropItem(false);
        adapter.notifyDataSetChanged();
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before super, so the long-press handler and the drawing see the current point.
        touchX = ev.getX();
        touchY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no drag active, the grid scrolls and clicks as usual.
        if (dragPosition == AdapterView.INVALID_POSITION) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // INVALID_POSITION when the finger is over no cell, so gaps and edges cause no
                // swap.
                int over = pointToPosition((int) ev.getX(), (int) ev.getY());
                DragAdapter adapter = dragAdapter();
                if (over != AdapterView.INVALID_POSITION && over != dragPosition && adapter != null) {
                    adapter.exchange(dragPosition, over);
                    // The dragged item now sits at over, so the next swap starts from there.
                    dragPosition = over;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                return true;
            default:
                // Every other action is consumed while dragging, so the grid does not scroll under
                // the drag.
                return true;
        }
    }

    private void stopDrag() {
        DragAdapter adapter = dragAdapter();
        if (adapter != null) {
            adapter.setShowDropItem(true);
            // -1 clears the held position.
            adapter.setHoldPosition(-1);
            adapter.notifyDataSetChanged();
        }
        dragPosition = AdapterView.INVALID_POSITION;
        dragBitmap = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the dragged tile floats above the grid.
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, touchX - grabOffsetX, touchY - grabOffsetY, dragPaint);
        }
    }
}
