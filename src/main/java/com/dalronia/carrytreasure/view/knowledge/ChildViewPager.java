package com.dalronia.carrytreasure.view.knowledge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager inside a scrolling list (the slides of a knowledge post): while it can still turn
 * in the swipe's direction it keeps the gesture from the list around it.
 */
public class ChildViewPager extends ViewPager {
    private float downX;

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int direction = ev.getX() < downX ? 1 : -1;
                getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(direction));
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
