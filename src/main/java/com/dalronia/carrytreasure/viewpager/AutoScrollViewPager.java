/*
 * Posts scrollTask on a main-thread Handler; each run moves one page ahead and posts itself again
 * after the interval. autoScroll records whether the loop should be running. Touches, detaching
 * and reattaching remove and repost the task based on it. Every path that posts first removes any
 * queued run, so at most one run waits at a time.
 */
package com.dalronia.carrytreasure.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that turns to the next page every interval milliseconds once
 * {@link #startAutoScroll()} is called, pausing while the user touches it. With cycling on it
 * goes from the last page back to the first; with it off it stops at the last page.
 */
public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 3000;
    private boolean cycle = true;
    private boolean autoScroll;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            // With one page or none, nothing moves, but the task keeps polling at the interval.
            if (count > 1) {
                int next = getCurrentItem() + 1;
                if (next >= count) {
                    // Without cycling, the loop ends at the last page: autoScroll is cleared and
                    // the task is not posted again.
                    if (!cycle) {
                        autoScroll = false;
                        return;
                    }
                    // The jump back to page 0 is made without animation.
                    setCurrentItem(0, false);
                } else {
                    setCurrentItem(next, true);
                }
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        // Intervals below 100 ms are raised to 100.
        this.interval = Math.max(100, interval);
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void startAutoScroll() {
        autoScroll = true;
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScroll) {
            int action = ev.getActionMasked();
            // A touch pauses the loop. Lifting or cancelling restarts it with a full interval.
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(scrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(scrollTask);
                handler.postDelayed(scrollTask, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops posting while off screen. autoScroll is kept, so onAttachedToWindow can resume the
        // loop.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, interval);
        }
    }
}
