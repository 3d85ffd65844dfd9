package com.dalronia.carrytreasure.view.topscorllview.indicator;

/** Holds the older page-scroll callback of the indicator pages. */
public final class d {
    private d() {
    }

    /** Page scrolling and page change from one item to another. */
    public interface h {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageChanged(int preItem, int currentItem);
    }
}
