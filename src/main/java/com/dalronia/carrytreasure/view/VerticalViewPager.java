/*
 * Gives a PDF adapter to a ViewPager whose touch coordinates are swapped between the axes and
 * whose pages are shifted, so the pager's horizontal paging shows and responds as vertical paging.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

/** Shows the pages of a downloaded PDF one below the other, turned by swiping up and down. */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, String pdfPath) {
        super(context);
        setPageTransformer(true, (View page, float position) -> {
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                // Cancels the pager's own sideways shift and moves the page down by its offset
                // instead, so the next page (position 1) sits one height below; pages more than
                // one away are hidden.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
        setAdapter(new PDFPagerAdapter(context, pdfPath));
    }

    /** Turns a vertical move into the horizontal one the pager understands. */
    private MotionEvent swapXY(MotionEvent ev) {
        float w = getWidth();
        float h = getHeight();
        // Scales each coordinate onto the other axis: in a 1000x2000 view, a touch at (100, 500)
        // becomes (250, 200).
        float x = (ev.getY() / h) * w;
        float y = (ev.getX() / w) * h;
        ev.setLocation(x, y);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping twice restores the original point, so children that receive this event after
        // the check see real coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
