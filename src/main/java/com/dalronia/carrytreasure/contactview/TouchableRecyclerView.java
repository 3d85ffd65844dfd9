/*
 * Closes the open swipe rows of a list once a drag moves past the edge slop both across and along
 * the list. onTouchEvent keeps the down point in downX/downY, checks each move against it, and
 * calls dismissSwipe, which walks the attached children through closeIn. Every event is then
 * passed on to RecyclerView unchanged.
 */
package com.dalronia.carrytreasure.contactview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The contact list: a drag that moves both across and along the list closes the rows whose
 * actions are open.
 */
public class TouchableRecyclerView extends RecyclerView {
    /**
     * Scaled edge slop in pixels, read once per view; a move must exceed it on both axes.
     */
    private final int edgeSlop;
    private int downX;
    private int downY;

    public TouchableRecyclerView(Context context) {
        this(context, null);
    }

    public TouchableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    /** Closes every open swipe row on screen. */
    public void dismissSwipe() {
        for (int i = 0; i < getChildCount(); i++) {
            closeIn(getChildAt(i));
        }
    }

    /**
     * Depth-first search: a SwipeItemLayout is closed and its own children are not searched, any
     * other ViewGroup is searched, and plain views are skipped.
     */
    private static void closeIn(View view) {
        if (view instanceof SwipeItemLayout) {
            ((SwipeItemLayout) view).close();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) closeIn(group.getChildAt(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.abs(downX - (int) event.getX());
                int dy = Math.abs((int) event.getY() - downY);
                // Both distances must exceed the slop: with a slop of 24, a move of dx 30, dy 10
                // closes nothing, while dx 30, dy 30 closes every open row on screen.
                if (dx > edgeSlop && dy > edgeSlop) dismissSwipe();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
