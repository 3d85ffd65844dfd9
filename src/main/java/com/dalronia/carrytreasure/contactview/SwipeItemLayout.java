/*
 * Lays the action child at the right edge and the content child over it at the left padding. A
 * ViewDragHelper slides the content horizontally between the closed position and one action-width
 * to the left. Drags, flings, open() and close() all end in a settle animation driven by
 * computeScroll. When the helper goes idle, the content's final position decides the opened flag,
 * and setOpened tells the delegate only when that flag changes. onLayout reads the flag, so a
 * relayout keeps an open row open.
 */
package com.dalronia.carrytreasure.contactview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A list row that slides left to reveal its actions. The first child is the action area (laid
 * out at the right edge), the second the row's content on top of it. Dragging the content left
 * past half the action width opens the row, anything less closes it; the delegate hears when a
 * row starts opening, is open and is closed.
 */
public class SwipeItemLayout extends ViewGroup {

    public interface SwipeDelegate {
        void onOpened(SwipeItemLayout layout);

        void onStartOpen(SwipeItemLayout layout);

        void onClosed(SwipeItemLayout layout);
    }

    /** The delegate under its other method names. */
    public interface Delegate {
        void onSwipeOpened(@NonNull SwipeItemLayout layout);

        void onSwipeStartOpen(@NonNull SwipeItemLayout layout);

        void onSwipeClosed(@NonNull SwipeItemLayout layout);
    }

    private final ViewDragHelper dragHelper;
    private SwipeDelegate delegate;
    private boolean swipeAble = true;
    private boolean opened;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setDelegate(SwipeDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Wraps the other interface in a SwipeDelegate, so the rest of the class calls one set of
     * methods; passing null clears the delegate.
     */
    public void setDelegate(final Delegate d) {
        this.delegate = d == null ? null : new SwipeDelegate() {
            @Override
            public void onOpened(SwipeItemLayout layout) {
                d.onSwipeOpened(layout);
            }

            @Override
            public void onStartOpen(SwipeItemLayout layout) {
                d.onSwipeStartOpen(layout);
            }

            @Override
            public void onClosed(SwipeItemLayout layout) {
                d.onSwipeClosed(layout);
            }
        };
    }

    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
        // Disabling also snaps an open row shut at once, without animation.
        if (!swipeAble) closeWithoutAnimation();
    }

    public boolean isSwipeAble() {
        return swipeAble;
    }

    public boolean getSwipeAble() {
        return swipeAble;
    }

    private View bottom() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View top() {
        // With a single child, that child is the content and bottom() is null, so range() is 0 and
        // tryCaptureView refuses every drag.
        return getChildCount() > 1 ? getChildAt(1) : (getChildCount() == 1 ? getChildAt(0) : null);
    }

    private int range() {
        View b = bottom();
        return b == null ? 0 : b.getMeasuredWidth();
    }

    /** Slides the row shut. */
    public void close() {
        View t = top();
        if (t == null) return;
        // smoothSlideViewTo returns false when the content is already in place; then no settle
        // runs, so the state is set here. A running settle sets the state instead when the helper
        // goes idle.
        if (dragHelper.smoothSlideViewTo(t, getPaddingLeft(), t.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setOpened(false);
        }
    }

    public void open() {
        View t = top();
        if (t == null || !swipeAble) return;
        if (dragHelper.smoothSlideViewTo(t, getPaddingLeft() - range(), t.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setOpened(true);
        }
    }

    public void closeWithoutAnimation() {
        View t = top();
        // Moves the content by its distance from the left padding in one step; no drag state
        // change follows, so the flag is set directly.
        if (t != null) t.offsetLeftAndRight(getPaddingLeft() - t.getLeft());
        setOpened(false);
    }

    private void setOpened(boolean open) {
        // Repeated calls with the same state are dropped, so the delegate hears each open or close
        // once.
        if (opened == open) return;
        opened = open;
        if (delegate != null) {
            if (open) delegate.onOpened(this);
            else delegate.onClosed(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View t = top();
        View b = bottom();
        if (t == null) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            return;
        }
        measureChild(t, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(t.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(t.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        if (b != null) {
            // The action area gets the row's inner height exactly but an unspecified width, so it
            // keeps its own width, which becomes the swipe range.
            int h = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
            b.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), h);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View top = top();
        View bottom = bottom();
        int right = r - l - getPaddingRight();
        if (bottom != null) {
            bottom.layout(right - bottom.getMeasuredWidth(), getPaddingTop(),
                    right, getPaddingTop() + bottom.getMeasuredHeight());
        }
        if (top != null) {
            // Places the content shifted left by the range when the row is open; without this, any
            // layout pass would snap an open row back to closed.
            int left = getPaddingLeft() - (opened ? range() : 0);
            top.layout(left, getPaddingTop(), left + top.getMeasuredWidth(), getPaddingTop() + top.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeAble) return super.onInterceptTouchEvent(ev);
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeAble) return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        // Once the content has moved more than the touch slop, the parent list is asked to stop
        // intercepting, so a sideways drag is not taken over as a scroll.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(top() == null ? 0 : top().getLeft() - getPaddingLeft()) > dragHelper.getTouchSlop()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return swipeAble && child == top() && bottom() != null;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the content between one range left of the padding and the padding itself: with
            // padding 0 and range 200, left is held in -200..0.
            return Math.max(getPaddingLeft() - range(), Math.min(getPaddingLeft(), left));
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return range();
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            // Called only when a drag starts on a closed row.
            if (!opened && delegate != null) delegate.onStartOpen(SwipeItemLayout.this);
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int offset = getPaddingLeft() - releasedChild.getLeft();
            // A fling faster than 500 px/s to the left opens the row, and one faster than 500 px/s
            // to the right closes it. Slower releases go by distance: with range 200, left -120
            // gives offset 120 > 100, so the row opens, while left -80 closes it.
            boolean open = xvel < -500 || (xvel <= 500 && offset > range() / 2);
            dragHelper.settleCapturedViewAt(open ? getPaddingLeft() - range() : getPaddingLeft(), releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeItemLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                View t = top();
                // The settled position, not the release decision, sets the flag, so the open() and
                // close() animations also end here.
                if (t != null) setOpened(t.getLeft() < getPaddingLeft());
            }
        }
    }
}
