/*
 * Keeps a tab indicator and a ViewPager in step, with either one allowed to be null. The
 * constructor hooks the indicator's tap listener and the pager's page-change listener. setAdapter
 * then gives the same adapter to both and replays any page asked for earlier. pendingItem records
 * the last requested or selected page, so setCurrentItem called before setAdapter takes effect
 * once the adapter arrives. Most of the later setters and getters forward to setPageOffscreenLimit
 * or return the same fields.
 */
package com.dalronia.carrytreasure.view.topscorllview.indicator;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a tab indicator to a ViewPager: the adapter gives both the pages (fragments) and the tab
 * views; a tap on a tab turns the pager, and turning the pager moves the indicator and tells the
 * page-change listener.
 */
public class IndicatorController {

    /**
     * Fragment pages with a tab view each. A subclass gives the fragments through
     * {@link #getFragmentForPage(int)} (or FragmentPagerAdapter's getItem) and the tab views
     * through {@link #getViewForTab(int, View, ViewGroup)} (or {@link #getTabView}).
     */
    public abstract static class IndicatorFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Set by attach. When present, getItemView asks it rather than the local tabViews list.
         */
        private Indicator indicator;
        /**
         * Indexed by page position and padded with nulls, so it can have gaps.
         */
        private final List<View> tabViews = new ArrayList<>();

        @SuppressWarnings("deprecation")
        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Throws by default, so a subclass must override this method or getItem.
         */
        public Fragment getFragmentForPage(int position) {
            throw new IllegalStateException("the adapter gives no fragment for page " + position);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentForPage(position);
        }

        public View getViewForTab(int position, View convertView, ViewGroup container) {
            View tab = getTabView(position, convertView, container);
            while (tabViews.size() <= position) tabViews.add(null);
            tabViews.set(position, tab);
            return tab;
        }

        /** The default tab: the page title in a centred 14sp TextView. */
        public View getTabView(int position, View convertView, ViewGroup container) {
            // A recycled view is reused only if it is a TextView; otherwise a new one is made.
            TextView tab = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(container.getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            CharSequence title = getPageTitle(position);
            tab.setText(title == null ? "" : title);
            return tab;
        }

        /** The tab view made for position, or null before the tabs are built. */
        public View getItemView(int position) {
            if (indicator != null) return indicator.getItemView(position);
            return position >= 0 && position < tabViews.size() ? tabViews.get(position) : null;
        }

        void attach(Indicator indicator) {
            this.indicator = indicator;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Passing the adapter to the indicator again after the pager is notified lets the tabs
            // follow the new page count.
            if (indicator != null) indicator.setTabAdapter(this);
        }
    }

    /** The same adapter under its other name. */
    public abstract static class IndicatorAdapter extends IndicatorFragmentPagerAdapter {
        public IndicatorAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
    }

    protected final Indicator indicatorView;
    protected final ViewPager viewPager;
    private IndicatorFragmentPagerAdapter adapter;
    private Indicator.OnIndicatorPageChangeListener onIndicatorPageChangeListener;
    /**
     * Starts at 0, so without any call the first page is replayed in setAdapter.
     */
    private int pendingItem;

    public IndicatorController(Indicator indicator, ViewPager viewPager) {
        this.indicatorView = indicator;
        this.viewPager = viewPager;
        if (indicator != null) {
            indicator.setOnItemSelectListener(position -> {
                if (viewPager != null) {
                    int current = viewPager.getCurrentItem();
                    // Moving to the next or previous page animates; a longer jump such as 0 to 3
                    // switches at once. The pager's onPageSelected then moves the indicator.
                    viewPager.setCurrentItem(position, Math.abs(position - current) <= 1);
                } else {
                    // Without a pager, setCurrentItem moves the indicator and records pendingItem.
                    setCurrentItem(position, false);
                }
            });
        }
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The indicator is updated before the listener's three scroll callbacks, which
                    // all receive the same values.
                    if (indicatorView != null) indicatorView.onPageScrolled(position, positionOffset);
                    Indicator.OnIndicatorPageChangeListener l = onIndicatorPageChangeListener;
                    if (l != null) {
                        l.onIndicatorPageScrolled(position, positionOffset, positionOffsetPixels);
                        l.onIndicatorScrolled(position, positionOffset, positionOffsetPixels);
                        l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // The previous page must be read here, before the indicator's own current item
                    // is changed on the next lines.
                    int previous = indicatorView != null ? indicatorView.getCurrentItem() : pendingItem;
                    pendingItem = position;
                    if (indicatorView != null) indicatorView.setCurrentItem(position, true);
                    Indicator.OnIndicatorPageChangeListener l = onIndicatorPageChangeListener;
                    if (l != null) {
                        // Argument order differs: the first callback gets (previous, current), the
                        // other two get (current, previous).
                        l.onIndicatorPageChange(previous, position);
                        l.onIndicatorPageSelected(position, previous);
                        l.onPageSelected(position, previous);
                    }
                }
            });
        }
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        this.adapter = adapter;
        if (adapter == null) return;
        // attach may receive a null indicator, and then getItemView falls back to the tabViews
        // list.
        adapter.attach(indicatorView);
        if (viewPager != null) viewPager.setAdapter(adapter);
        if (indicatorView != null) indicatorView.setTabAdapter(adapter);
        // A page requested before the adapter existed is applied now if it is in range. Otherwise
        // the pager stays on whatever page setAdapter left it on.
        if (pendingItem < adapter.getCount()) setCurrentItem(pendingItem, false);
    }

    public IndicatorFragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public IndicatorFragmentPagerAdapter getIndicatorAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item, boolean anim) {
        pendingItem = item;
        // pendingItem is stored even when nothing can move yet, which is what setAdapter later
        // replays.
        if (adapter == null || item < 0 || item >= adapter.getCount()) return;
        if (viewPager != null) viewPager.setCurrentItem(item, anim);
        // The indicator is also set directly, so it moves even when there is no pager to report
        // the change.
        if (indicatorView != null) indicatorView.setCurrentItem(item, anim);
    }

    public int getCurrentItem() {
        // Once the pager has an adapter, the pager's page is returned; before that, the recorded
        // request.
        if (viewPager != null && adapter != null) return viewPager.getCurrentItem();
        return pendingItem;
    }

    public void setOnIndicatorPageChangeListener(Indicator.OnIndicatorPageChangeListener listener) {
        onIndicatorPageChangeListener = listener;
    }

    public void setOnTransitionListener(Indicator.OnTransitionListener listener) {
        if (indicatorView != null) indicatorView.setOnTransitionListener(listener);
    }

    public void setIndicatorOnTransitionListener(Indicator.OnTransitionListener listener) {
        setOnTransitionListener(listener);
    }

    /** How many pages on each side of the current one the pager keeps alive. */
    public void setPageOffscreenLimit(int limit) {
        // Kept at 1 or more: 0 becomes 1. The count-named setters below forward here, so a count
        // of 4 keeps 4 pages on each side of the current one.
        if (viewPager != null) viewPager.setOffscreenPageLimit(Math.max(1, limit));
    }

    public int getOffscreenPageLimit() {
        // 0 when there is no pager.
        return viewPager != null ? viewPager.getOffscreenPageLimit() : 0;
    }

    public void setOffscreenPageLimit(int limit) {
        setPageOffscreenLimit(limit);
    }

    public void setPageLimit(int limit) {
        setPageOffscreenLimit(limit);
    }

    /** Keeps this many pages alive (the number of tabs, so none is rebuilt when switching). */
    public void setPageCount(int count) {
        setPageOffscreenLimit(count);
    }

    public void setItemCount(int count) {
        setPageOffscreenLimit(count);
    }

    public void setTabCount(int count) {
        setPageOffscreenLimit(count);
    }

    public int getCount() {
        // 0 until an adapter is set.
        return adapter != null ? adapter.getCount() : 0;
    }

    public void setCount(int count) {
        setPageOffscreenLimit(count);
    }

    public Indicator getIndicatorView() {
        return indicatorView;
    }

    public TabItemProvider getTabProvider() {
        // The indicator itself, seen through its TabItemProvider interface; the two getters below
        // return the same object.
        return indicatorView;
    }

    public TabItemProvider getItemProvider() {
        return indicatorView;
    }

    public TabItemProvider getTabItemProvider() {
        return indicatorView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
