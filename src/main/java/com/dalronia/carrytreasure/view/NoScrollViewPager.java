package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose pages can be turned only in code unless swiping is allowed. */
public class NoScrollViewPager extends ViewPager {
    private boolean notScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true (the default) blocks swiping; false allows it. */
    public void setNotScroll(boolean notScroll) {
        this.notScroll = notScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !notScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !notScroll && super.onTouchEvent(ev);
    }
}
