/*
 * Lets a long press lift a grid cell, draw a translucent snapshot of it under the finger, and
 * report each cell the finger passes over as a move. dispatchTouchEvent records the latest touch
 * point before the grid handles any event, so startDrag (run from the long-click listener) can
 * work out where inside the cell the finger grabbed it, and dispatchDraw can place the snapshot.
 * While dragPosition holds a cell, onTouchEvent takes every event: a move over a different cell
 * calls onChange(from, to) and advances dragPosition, and an up or cancel ends the drag. This
 * class reorders no data itself.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * The picture grid of the question editor: a long press lifts a picture, which follows the
 * finger; passing over another picture reports the move (from, to) to the change listener, which
 * reorders its list and refreshes the grid.
 */
public class DragGridView extends MyGridView {

    public interface OnChangeListener {
        void onChange(int from, int to);
    }

    /**
     * Alpha 200 of 255 leaves the lifted snapshot partly see-through.
     */
    private final Paint dragPaint = new Paint();
    private OnChangeListener onChangeListener;
    private Bitmap dragBitmap;
    /**
     * INVALID_POSITION means no drag is in progress; onTouchEvent uses it to choose between
     * dragging and normal grid handling.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;
    private float touchX;
    private float touchY;
    /**
     * Offset of the touch point inside the lifted cell, so the snapshot keeps that same point
     * under the finger instead of jumping its corner to it.
     */
    private float grabX;
    private float grabY;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragPaint.setAlpha(200);
        // The long-click result comes from startDrag: true consumes the press, false (a cell with
        // no size) leaves it unhandled.
        setOnItemLongClickListener((parent, view, position, id) -> startDrag(view, position));
    }

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }

    private boolean startDrag(View view, int position) {
        // Bitmap.createBitmap throws for a zero width or height, so a cell that is not laid out
        // refuses the drag.
        if (view.getWidth() == 0 || view.getHeight() == 0) return false;
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        // touchX and getLeft are both in this grid's coordinates; a touch at (150, 90) on a cell
        // at left 100, top 60 gives a grab of (50, 30), and the snapshot is drawn at touch minus
        // grab.
        grabX = touchX - view.getLeft();
        grabY = touchY - view.getTop();
        dragPosition = position;
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        invalidate();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stored before super so the long-press handler and dispatchDraw use the most recent
        // finger position.
        touchX = ev.getX();
        touchY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == AdapterView.INVALID_POSITION) return super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int over = pointToPosition((int) ev.getX(), (int) ev.getY());
            // Reports once per cell entered: dragging from 2 over 5 calls onChange(2, 5) and sets
            // dragPosition to 5, so further moves over 5 report nothing and the next move starts
            // from 5.
            if (over != AdapterView.INVALID_POSITION && over != dragPosition) {
                if (onChangeListener != null) onChangeListener.onChange(dragPosition, over);
                dragPosition = over;
            }
            invalidate();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragPosition = AdapterView.INVALID_POSITION;
            dragBitmap = null;
            invalidate();
        }
        // During a drag every event is consumed here and never reaches the superclass.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the snapshot sits above every cell.
        if (dragBitmap != null) canvas.drawBitmap(dragBitmap, touchX - grabX, touchY - grabY, dragPaint);
    }
}
