package com.dalronia.carrytreasure.view.topscorllview.indicator;

/** Holds the older page-scroll callback of the indicator pages. */
public final class d {
    private d() {
    }

    /** Page scrolling (b) and page change from one item to another (a). */
    public interface h {
        void b(int position, float positionOffset, int positionOffsetPixels);

        void a(int preItem, int currentItem);
    }
}
