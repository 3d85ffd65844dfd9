/*
 * RecyclerView that remembers where a touch went down and, on a move that passes the edge slop
 * both horizontally and vertically, asks its AllContactAdapter to close opened swipe rows before
 * the normal touch handling runs. Any exception during handling is printed and the event is
 * reported as not consumed.
 */
package com.dalronia.carrytreasure.contactview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.adapter.customer.AllContactAdapter;

public class TouchableRecyclerView2 extends RecyclerView {
    public Context context;

    public int edgeSlop;

    // 按下时的坐标
    private int downX;
    private int downY;

    public TouchableRecyclerView2(Context context)
    {
        this(context, null);
    }

    public TouchableRecyclerView2(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TouchableRecyclerView2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The slop is the platform's scaled edge slop in pixels for this context.
        this.edgeSlop = ViewConfiguration.get(this.context).getScaledEdgeSlop();

    }

    public void dismissSwipe() {
        if (getAdapter() != null)
            ((AllContactAdapter) getAdapter()).closeOpenedLayouts();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) event.getX();
                    int moveY = (int) event.getY();
                    int deltaX = Math.abs(downX - moveX);
                    int deltaY = Math.abs(moveY - downY);
                    // Both axes must exceed the slop. With a slop of 24 px, a move of 30 by 10
                    // does not dismiss, and a move of 30 by 30 does.
                    if(deltaX > edgeSlop && deltaY > edgeSlop) {
                        dismissSwipe();
                    }
                    break;

            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the event is not consumed, and super.onTouchEvent is skipped for
            // it.
            return false;
        }
    }

}
