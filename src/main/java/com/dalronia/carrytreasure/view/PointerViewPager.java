package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that survives the "pointerIndex out of range" error which multi-touch (pinch-zoom
 * pages, fast two-finger swipes) can raise inside ViewPager's touch handling: such an event is
 * dropped instead of crashing the screen.
 */
public class PointerViewPager extends ViewPager {
    public PointerViewPager(Context context) {
        super(context);
    }

    public PointerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
