/*
 * Adds a TextView as the list's first header row and grows its height with the finger while the
 * list is at its top. Releasing past 60 dp holds the header at 50 dp, sets refreshing and calls
 * onRefresh. The list registers itself as its own scroll listener and calls onLoadMore when
 * scrolling stops with the last row shown. refreshing and loadingMore block a second call until
 * notifyDataSetChanged clears both and closes the header. Neither callback can happen until a
 * listener is set with setSmoothListViewListener.
 */
package com.dalronia.carrytreasure.view.topsmoothlistview.SmoothListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh and load-more at the end. Pulling the list down at its top
 * past the threshold calls onRefresh; scrolling to the last row calls onLoadMore (when enabled).
 * {@link #notifyDataSetChanged()} refreshes the rows and closes both.
 */
public class SmoothListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The scroll listener of the list (the list keeps its own for load-more). */
    public interface OnScrollListener extends AbsListView.OnScrollListener {
        void onTopView(android.view.View topView);
    }

    /**
     * The header never goes below 1 px; a height of 1 is its closed state.
     */
    private final TextView refreshHeader;
    private OnRefreshListener listener;
    /**
     * The caller's scroll listener; each scroll event is passed on to it before load-more is
     * checked.
     */
    private AbsListView.OnScrollListener userScrollListener;
    private boolean refreshEnable = true;
    private boolean loadMoreEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 while no pull gesture is under way.
     */
    private float lastY = -1;

    public SmoothListView(Context context) {
        this(context, null);
    }

    public SmoothListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = new TextView(context);
        refreshHeader.setGravity(Gravity.CENTER);
        refreshHeader.setText("下拉刷新");
        refreshHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // Added as a non-selectable header before any adapter is set, so it becomes row 0 of the
        // list.
        addHeaderView(refreshHeader, null, false);
        // The list listens to itself. setOnScrollListener is overridden below, so callers cannot
        // replace this registration.
        super.setOnScrollListener(this);
    }

    private int dp(float v) {
        // Converts dp to px, truncated; 60 dp on a density-2 screen is 120 px.
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public void setSmoothListViewListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
        // Disabling also closes an open header.
        if (!enable) setHeaderHeight(1);
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    /** Whether the list may be pulled past its ends (the stretch of the over-scroll). */
    public void setStretching(boolean stretching) {
        setOverScrollMode(stretching ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // The caller's listener is stored and called from this list's own callbacks, and the
        // list's registration on itself stays in place.
        userScrollListener = l;
    }

    /** Refreshes the rows and ends a refresh or load-more in progress. */
    public void notifyDataSetChanged() {
        ListAdapter adapter = getAdapter();
        // Because a header was added, ListView wraps the adapter. The page's adapter is unwrapped
        // here so its own notify runs.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) ((BaseAdapter) adapter).notifyDataSetChanged();
        // Both flags are cleared only here, so this call must follow each refresh or load-more
        // reply, or no further one can start.
        refreshing = false;
        loadingMore = false;
        setHeaderHeight(1);
        refreshHeader.setText("下拉刷新");
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
        // Heights below 1 are raised to 1, so the header row stays in the list while closed.
        lp.height = Math.max(1, height);
        refreshHeader.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull handling is skipped while refreshing, while disabled, or when no listener is set.
        if (!refreshEnable || refreshing || listener == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no down seen here takes its own Y as the starting point, so the
                // first step is 0.
                if (lastY < 0) lastY = ev.getRawY();
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = refreshHeader.getLayoutParams().height;
                // The header changes only while row 0 is visible, and only on a downward move or
                // while it is already open. An upward move therefore shrinks an open header before
                // the list scrolls.
                if (getFirstVisiblePosition() == 0 && (dy > 0 || height > 1)) {
                    // Half of the finger travel goes to the header: a 100 px drag adds 50 px.
                    int next = height + (int) (dy / 2);
                    setHeaderHeight(next);
                    refreshHeader.setText(next >= dp(60) ? "释放立即刷新" : "下拉刷新");
                    // Keeps the list at its top while the header changes, and returns true so the
                    // list itself does not scroll on this move.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // Lift and cancel both start a refresh when the header has reached 60 dp; below
                // that, the header closes.
                if (refreshHeader.getLayoutParams().height >= dp(60)) {
                    refreshing = true;
                    setHeaderHeight(dp(50));
                    refreshHeader.setText("正在刷新...");
                    listener.onRefresh();
                } else {
                    setHeaderHeight(1);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) userScrollListener.onScrollStateChanged(view, scrollState);
        // getCount includes the header row, so the last-row test compares against the list's full
        // count.
        if (scrollState == SCROLL_STATE_IDLE && loadMoreEnable && !loadingMore && listener != null
                && getCount() > 0 && getLastVisiblePosition() >= getCount() - 1) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
