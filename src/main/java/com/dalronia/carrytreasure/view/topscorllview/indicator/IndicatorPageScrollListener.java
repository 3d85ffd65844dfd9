package com.dalronia.carrytreasure.view.topscorllview.indicator;

/** The older page-scroll callback of the indicator pages: page scrolling and page change from one item to another. */
public interface IndicatorPageScrollListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageChanged(int preItem, int currentItem);
}
