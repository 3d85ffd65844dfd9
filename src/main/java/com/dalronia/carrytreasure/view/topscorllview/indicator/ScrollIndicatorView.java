/*
 * Lays the tab views from an IndicatorFragmentPagerAdapter out in a LinearLayout inside this
 * scroll view, and draws the ScrollBar under the current tab. Two pieces of state drive the
 * drawing. currentItem is the selected tab. scrollPosition with scrollOffset is where the pager
 * sits between pages, and onPageScrolled updates them on each scroll step. Every change to either
 * runs updateTransitions, which gives each tab a selection percent, and then invalidates so
 * dispatchDraw moves the bar. A tap on a tab goes to the item select listener when one is set;
 * otherwise the tab selects itself here.
 */
package com.dalronia.carrytreasure.view.topscorllview.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.ScrollBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of tabs. With split-auto on, the tabs share the full width
 * equally; otherwise each keeps its own width and the row scrolls to keep the selected tab in
 * view. The scroll bar follows the pager between tabs, and the transition listener restyles
 * each tab as it gains or loses the selection.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {
    /**
     * This is the scroll view's only child. All tab views live in it, and its width is what
     * scrolls.
     */
    private final LinearLayout tabLayout;
    /**
     * Holds the tabs in position order next to tabLayout, so position lookups need no child index
     * and setTabAdapter can hand the old views back for reuse.
     */
    private final List<View> tabViews = new ArrayList<>();
    private IndicatorController.IndicatorFragmentPagerAdapter adapter;
    private ScrollBar scrollBar;
    private boolean mSplitAuto = false;
    /**
     * The selected tab. setTabAdapter keeps it within 0..count-1, but setCurrentItem stores
     * whatever value it is given.
     */
    private int currentItem = 0;
    /**
     * The page on the left side of a swipe, with scrollOffset giving how far (0 to 1) it has moved
     * toward the next page. The bar and the transitions are drawn from these two, not from
     * currentItem.
     */
    private int scrollPosition = 0;
    private float scrollOffset = 0f;
    private OnTransitionListener onTransitionListener;
    private OnItemSelectListener onItemSelectListener;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform scroll bar is turned off; the tab mark is drawn by the ScrollBar instead.
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Full height, with a width that wraps the tabs, so the row can be wider than the view and
        // scroll.
        addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** true: the tabs divide the whole width equally. */
    public void setSplitAuto(boolean splitAuto) {
        mSplitAuto = splitAuto;
        // Fill-viewport stretches the row to at least the view's width, and weight-1 tabs then
        // share it equally; for example, 4 tabs in 360 px get 90 px each.
        setFillViewport(splitAuto);
        // Tabs already added get the new params too, so the switch applies without rebuilding the
        // tabs.
        for (View tab : tabViews) {
            tab.setLayoutParams(tabParams());
        }
        requestLayout();
    }

    public boolean getSplitAuto() {
        return mSplitAuto;
    }

    private LinearLayout.LayoutParams tabParams() {
        if (mSplitAuto) {
            // A width of 0 with weight 1 makes each tab's width come only from its share of the
            // row.
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    public ScrollBar getScrollBar() {
        return scrollBar;
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        onTransitionListener = listener;
        // Runs at once, so the tabs show the current state without waiting for the next scroll.
        updateTransitions();
    }

    public OnTransitionListener getOnTransitionListener() {
        return onTransitionListener;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    /** Rebuilds the tabs from the adapter (also after the adapter's data changes). */
    @Override
    public void setTabAdapter(IndicatorController.IndicatorFragmentPagerAdapter adapter) {
        this.adapter = adapter;
        // The old tab views are passed back to the adapter, position by position, as views it may
        // reuse.
        List<View> old = new ArrayList<>(tabViews);
        tabViews.clear();
        tabLayout.removeAllViews();
        if (adapter == null) return;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convert = i < old.size() ? old.get(i) : null;
            View tab = adapter.getViewForTab(i, convert, tabLayout);
            // A reused view may still sit in a parent, and a view can have only one parent, so it
            // is removed first.
            if (tab.getParent() instanceof ViewGroup) {
                ((ViewGroup) tab.getParent()).removeView(tab);
            }
            final int position = i;
            // If an item select listener is set, the tap goes to it and it decides whether to
            // select. Without one, the tab selects itself with animation.
            tab.setOnClickListener(v -> {
                if (onItemSelectListener != null) {
                    onItemSelectListener.onItemSelected(position);
                } else {
                    setCurrentItem(position, true);
                }
            });
            tabLayout.addView(tab, tabParams());
            tabViews.add(tab);
        }
        // Keeps the selection on an existing tab when the count shrinks: with 3 tabs, currentItem
        // 5 becomes 2; with 0 tabs it becomes 0.
        if (currentItem >= count) currentItem = Math.max(0, count - 1);
        // The bar and the transitions restart at rest on the selected tab.
        scrollPosition = currentItem;
        scrollOffset = 0f;
        updateTransitions();
        invalidate();
    }

    @Override
    public View getItemView(int position) {
        return position >= 0 && position < tabViews.size() ? tabViews.get(position) : null;
    }

    public int getItemCount() {
        return tabViews.size();
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        currentItem = item;
        // A direct selection puts the bar at rest on the tab and drops any half-finished swipe
        // offset.
        scrollPosition = item;
        scrollOffset = 0f;
        updateTransitions();
        scrollToTab(item, anim);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        // position is the page on the left of the swipe, and the offset is its fraction toward
        // position + 1. currentItem is left unchanged.
        scrollPosition = position;
        scrollOffset = positionOffset;
        updateTransitions();
        invalidate();
    }

    private void scrollToTab(final int item, final boolean anim) {
        final View tab = getItemView(item);
        if (tab == null) return;
        // Posted so the tab's left and width are read after the pending layout; before layout they
        // can still be 0.
        post(() -> {
            // Centres the tab in the view. A tab at 400 px that is 100 px wide, in a 360 px view,
            // gives 400 + 50 - 180 = 270. Negative targets, for tabs near the start, are clamped
            // to 0.
            int target = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
            if (anim) smoothScrollTo(Math.max(0, target), 0);
            else scrollTo(Math.max(0, target), 0);
        });
    }

    private void updateTransitions() {
        if (onTransitionListener == null) return;
        for (int i = 0; i < tabViews.size(); i++) {
            float percent;
            // Example: at scrollPosition 2 with offset 0.3, tab 2 gets 0.7, tab 3 gets 0.3, and
            // every other tab gets 0.
            if (i == scrollPosition) percent = 1f - scrollOffset;
            else if (i == scrollPosition + 1) percent = scrollOffset;
            else percent = 0f;
            onTransitionListener.onTransition(tabViews.get(i), i, percent);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the bar lies over the tabs.
        super.dispatchDraw(canvas);
        if (scrollBar == null) return;
        View tab = getItemView(scrollPosition);
        if (tab == null) return;
        float left = tab.getLeft();
        float width = tab.getWidth();
        View next = getItemView(scrollPosition + 1);
        if (next != null && scrollOffset > 0f) {
            // The bar's left edge and width move linearly toward the next tab. A tab at 0 px and
            // 100 px wide, with the next at 100 px and 140 px wide, gives left 50 and width 120 at
            // offset 0.5.
            left += (next.getLeft() - tab.getLeft()) * scrollOffset;
            width += (next.getWidth() - tab.getWidth()) * scrollOffset;
        }
        // resolveWidth caps the bar's own width at the tab width, and the line below centres the
        // bar within the tab.
        int barWidth = scrollBar.resolveWidth((int) width);
        int barHeight = scrollBar.resolveHeight(getHeight());
        // Adding tabLayout.getLeft() converts from the row's coordinates into this view's.
        int barLeft = (int) (left + (width - barWidth) / 2f) + tabLayout.getLeft();
        int top;
        switch (scrollBar.getGravity()) {
            case TOP:
                top = 0;
                break;
            case CENTER:
                top = (getHeight() - barHeight) / 2;
                break;
            // BOTTOM, and any value other than TOP and CENTER, places the bar at the bottom edge.
            default:
                top = getHeight() - barHeight;
                break;
        }
        scrollBar.draw(canvas, barLeft, top, barLeft + barWidth, top + barHeight);
    }
}
