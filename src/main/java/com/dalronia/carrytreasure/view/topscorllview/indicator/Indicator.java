package com.dalronia.carrytreasure.view.topscorllview.indicator;

import android.view.View;

/**
 * A row of tabs bound to a ViewPager by an {@link IndicatorController}: it builds one tab view
 * per page, follows the pager's scrolling and reports taps on a tab.
 */
public interface Indicator extends TabItemProvider {

    /**
     * Page callbacks; a listener overrides the ones it needs. Every "selected" callback runs when
     * the page changes and every "scrolled" callback while the pager moves (the pages name them
     * differently).
     */
    interface OnIndicatorPageChangeListener {
        /** The page before and the page now shown. */
        default void onIndicatorPageChange(int preItem, int currentItem) {
        }

        /** The page now shown and the page before. */
        default void onIndicatorPageSelected(int currentItem, int preItem) {
        }

        /** The page now shown and the page before. */
        default void onPageSelected(int currentItem, int preItem) {
        }

        default void onIndicatorPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        default void onIndicatorScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    /**
     * Styles a tab as the pager moves: selectPercent is 1 for the tab fully selected, 0 for an
     * unselected one and in between while the pager is being dragged from one to the other.
     */
    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    /** Taps on a tab. */
    interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    void setTabAdapter(IndicatorController.IndicatorFragmentPagerAdapter adapter);

    void setCurrentItem(int item, boolean anim);

    int getCurrentItem();

    void onPageScrolled(int position, float positionOffset);

    void setOnItemSelectListener(OnItemSelectListener listener);

    void setOnTransitionListener(OnTransitionListener listener);
}
