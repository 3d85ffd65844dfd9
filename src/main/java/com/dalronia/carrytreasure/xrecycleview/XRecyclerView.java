/*
 * Wraps the page's adapter in a WrapAdapter whose rows run in order: an optional refresh header,
 * the added header views, the page's rows, the added foot views and an optional load-more footer.
 * Every position the page's adapter reports is shifted by the header count. A data observer on the
 * page's adapter forwards its change notices to the wrapper with that shift and keeps the empty
 * view in step. Scroll-state changes start load-more, and touch events drive the pull-down header.
 * The flags isLoadingData, isNoMore and refreshing are shared by both paths and block a new load
 * while set.
 */
package com.dalronia.carrytreasure.xrecycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header views, a pull-down refresh header and a load-more footer.
 *
 * <p>When the list comes to rest with its last row on screen, load-more is enabled, no load is
 * running and "no more" is not set, the footer shows progress and {@link LoadingListener#onLoadMore()}
 * runs. The page then calls {@link #loadMoreComplete()} when the reply arrives, or
 * {@link #setNoMore(boolean)} when the server has nothing further. Pull-down refresh (off on most
 * pages, which use a SwipeRefreshLayout instead) calls {@link LoadingListener#onRefresh()} and is
 * closed with {@link #refreshComplete()}.
 */
public class XRecyclerView extends RecyclerView {

    /** Load-more (and optional pull-refresh) callbacks. */
    public interface LoadingListener {
        void onLoadMore();

        /** Pull-down refresh; only called when pull refresh is enabled. */
        default void onRefresh() {
        }
    }

    /**
     * The wrapper's own view types sit just above Integer.MIN_VALUE. Header index i gets
     * TYPE_HEADER_BASE + i and foot-view index j gets TYPE_FOOT_BASE + j, which leaves 998 header
     * slots before the two ranges meet. The page adapter's own view types must stay outside these
     * values, or its rows would be built as headers or footers.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE + 2;
    private static final int TYPE_FOOT_BASE = Integer.MIN_VALUE + 1000;

    /**
     * Footer states for setFooterState; any value other than LOADING and NO_MORE hides the footer.
     */
    private static final int FOOTER_LOADING = 0;
    private static final int FOOTER_COMPLETE = 1;
    private static final int FOOTER_NO_MORE = 2;

    /**
     * Added header and foot views in display order. The wrapper reads these lists live, so each
     * change must be followed by a full refresh of the wrapper, as addHeaderView and addFootView
     * do.
     */
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footViews = new ArrayList<>();
    private LinearLayout refreshHeader;
    private TextView refreshText;
    private LinearLayout footerView;
    private ProgressBar footerProgress;
    private TextView footerText;
    private View emptyView;

    private WrapAdapter wrapAdapter;
    private Adapter innerAdapter;
    private LoadingListener loadingListener;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * Set by hideFooter and never cleared here, so the footer row keeps its slot but stays GONE in
     * every state.
     */
    private boolean footerHidden = false;
    /**
     * True from the moment onLoadMore is called until loadMoreComplete, setNoMore or
     * setLoadingMoreEnabled(false) clears it. While it is set, onLoadMore is not called again.
     */
    private boolean isLoadingData = false;
    /**
     * While true, the footer shows its end text and scrolling to the end starts no load.
     * prepareLoading, setNoMore(false) and startRefresh clear it.
     */
    private boolean isNoMore = false;
    private boolean refreshing = false;
    private int loadingMoreProgressStyle = 0;
    /**
     * Raw Y of the last touch seen by the pull gesture, or -1 while no gesture is under way.
     */
    private float lastY = -1;

    /**
     * Forwards the page adapter's notices to the wrapper, adding the header count to each position
     * so the notice lands on the right row. Full changes, inserts and removals also re-check the
     * empty view.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Example: with pull refresh on and two header views, headerCount is 3, so a change at
            // page position 4 is reported at wrapper position 7.
            wrapAdapter.notifyItemRangeChanged(positionStart + wrapAdapter.headerCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart + wrapAdapter.headerCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + wrapAdapter.headerCount(), itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + wrapAdapter.headerCount(), itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A block move is sent as one move per row, each shifted by the header count. For
            // example, moving 2 rows from 0 to 5 with a header count of 1 sends 1 to 6 and 2 to 7.
            int h = wrapAdapter.headerCount();
            for (int i = 0; i < itemCount; i++) {
                wrapAdapter.notifyItemMoved(fromPosition + h + i, toPosition + h + i);
            }
        }
    };

    public XRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public XRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both views are built once here and kept for the life of the list; the wrapper only moves
        // them into holders.
        buildRefreshHeader(context);
        buildFooter(context);
    }

    /**
     * Converts dp to pixels for this screen, truncated to an int; 50 dp on a density-2 screen is
     * 100 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void buildRefreshHeader(Context context) {
        refreshHeader = new LinearLayout(context);
        refreshHeader.setGravity(Gravity.CENTER);
        refreshHeader.setOrientation(LinearLayout.HORIZONTAL);
        refreshText = new TextView(context);
        refreshText.setText("下拉刷新");
        refreshHeader.addView(refreshText);
        // Starts at height 0, so the refresh row takes no space until a pull or startRefresh gives
        // it height.
        refreshHeader.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    private void buildFooter(Context context) {
        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(10);
        footerView.setPadding(0, pad, 0, pad);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = new TextView(context);
        footerText.setPadding(dp(8), 0, 0, 0);
        footerView.addView(footerProgress);
        footerView.addView(footerText);
        footerView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer starts hidden.
        setFooterState(FOOTER_COMPLETE);
    }

    /**
     * LOADING and NO_MORE show the footer unless hideFooter was called, and NO_MORE also hides the
     * spinner. Any other state hides the whole footer.
     */
    private void setFooterState(int state) {
        switch (state) {
            case FOOTER_LOADING:
                footerProgress.setVisibility(View.VISIBLE);
                footerText.setText("正在加载...");
                footerView.setVisibility(footerHidden ? View.GONE : View.VISIBLE);
                break;
            case FOOTER_NO_MORE:
                footerProgress.setVisibility(View.GONE);
                footerText.setText("没有更多了");
                footerView.setVisibility(footerHidden ? View.GONE : View.VISIBLE);
                break;
            default:
                footerView.setVisibility(View.GONE);
                break;
        }
    }

    // ---- setup ----

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The old adapter is unregistered first, so its later changes stop reaching this list once
        // it is replaced.
        if (innerAdapter != null) {
            innerAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        innerAdapter = adapter;
        // A null adapter drops the wrapper too, and the empty view is left as it was.
        if (adapter == null) {
            wrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        // The observer is registered only after the wrapper exists, because its callbacks forward
        // to wrapAdapter.
        adapter.registerAdapterDataObserver(dataObserver);
        updateEmptyView();
    }

    /** The page's own adapter (not the wrapper holding the headers and footer). */
    @Nullable
    @Override
    public Adapter getAdapter() {
        // Callers get the page's adapter, but the positions RecyclerView reports for holders still
        // count the header rows in front of it.
        return innerAdapter;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        // Turning pull refresh on or off adds or removes row 0 and shifts every other position by
        // one, so the wrapper is refreshed in full. When switching off, the header is collapsed
        // first.
        if (pullRefreshEnabled == enabled) return;
        pullRefreshEnabled = enabled;
        if (!enabled) collapseRefreshHeader();
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    /** Turns pull-down refresh off. */
    public void disableRefresh() {
        setPullRefreshEnabled(false);
    }

    public void disablePullRefresh() {
        setPullRefreshEnabled(false);
    }

    /** Turns the pull-down refresh header on. */
    public void setDefaultHeaderEnabled() {
        setPullRefreshEnabled(true);
    }

    /** Turns the load-more footer on. */
    public void setDefaultFooterEnabled() {
        setLoadingMoreEnabled(true);
    }

    /** Turns load-more on (the footer at the end of the list). */
    public void initLoadMore() {
        setLoadingMoreEnabled(true);
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        // Switching off also ends any running load and hides the footer. The full refresh is
        // needed only when the footer row is actually added or removed.
        boolean changed = loadingMoreEnabled != enabled;
        loadingMoreEnabled = enabled;
        if (!enabled) {
            isLoadingData = false;
            setFooterState(FOOTER_COMPLETE);
        }
        if (changed && wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public boolean isLoadingMoreEnabled() {
        return loadingMoreEnabled;
    }

    /** The usual list setup: no pull-down refresh (the page refreshes), load-more on. */
    public void initDefaults() {
        setPullRefreshEnabled(false);
        setLoadingMoreEnabled(true);
    }

    public void applyDefaultStyle() {
        initDefaults();
    }

    public void setUp() {
        initDefaults();
    }

    public void prepare() {
        initDefaults();
    }

    /** Kept for the footer's look; the footer always shows the system progress spinner. */
    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public int getLoadingMoreProgressStyle() {
        return loadingMoreProgressStyle;
    }

    /** Keeps the load-more footer hidden in every state. */
    public void hideFooter() {
        // Hides the footer at once, since the flag alone would only take effect on the next
        // setFooterState call.
        footerHidden = true;
        footerView.setVisibility(View.GONE);
    }

    public void addHeaderView(View view) {
        // A null view or one already added is ignored, so the same view never takes two rows.
        if (view == null || headerViews.contains(view)) return;
        headerViews.add(view);
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    /** Drops every header view added so far (the refresh header stays). */
    public void removeAllHeaderViews() {
        headerViews.clear();
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    /** A divider under the header views; it scrolls with them. */
    public void addDividerView(View view) {
        addHeaderView(view);
    }

    /** A view shown after the rows, above the load-more footer. */
    public void addFootView(View view) {
        if (view == null || footViews.contains(view)) return;
        footViews.add(view);
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    /** Shown instead of the list while the page's adapter holds no rows. */
    public void setEmptyView(View view) {
        emptyView = view;
        updateEmptyView();
    }

    /**
     * Hides this list itself while the page's adapter has no rows, and shows it again once rows
     * arrive. Without an empty view or an adapter, nothing changes.
     */
    private void updateEmptyView() {
        if (emptyView == null || innerAdapter == null) return;
        boolean empty = innerAdapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    // ---- load more ----

    /** Ends a load-more: the footer goes away and the next scroll to the end may load again. */
    public void loadMoreComplete() {
        // If setNoMore(true) came first, the footer keeps its end text; otherwise it hides.
        isLoadingData = false;
        setFooterState(isNoMore ? FOOTER_NO_MORE : FOOTER_COMPLETE);
    }

    public void finishLoading() {
        loadMoreComplete();
    }

    public void finishLoadMore() {
        loadMoreComplete();
    }

    public void loadComplete() {
        loadMoreComplete();
    }

    public void stopLoadMore() {
        loadMoreComplete();
    }

    /** True: the footer says there is nothing more and scrolling no longer loads. */
    public void setNoMore(boolean noMore) {
        // Also ends any running load, so a page can answer its last load-more with this call
        // alone.
        isLoadingData = false;
        isNoMore = noMore;
        setFooterState(noMore ? FOOTER_NO_MORE : FOOTER_COMPLETE);
    }

    public boolean isNoMore() {
        return isNoMore;
    }

    /** False once the page has said there is nothing more to load. */
    public boolean hasMoreData() {
        return !isNoMore;
    }

    public void setNoMore() {
        setNoMore(true);
    }

    public void noMoreLoading() {
        setNoMore(true);
    }

    public void showNoMore() {
        setNoMore(true);
    }

    public void noMore() {
        setNoMore(true);
    }

    public void noMoreData() {
        setNoMore(true);
    }

    public void setNoMoreData() {
        setNoMore(true);
    }

    public void showNoMoreData() {
        setNoMore(true);
    }

    public void onNoMoreData() {
        setNoMore(true);
    }

    public void loadNoMore() {
        setNoMore(true);
    }

    public void loadMoreEnd() {
        setNoMore(true);
    }

    /**
     * Called before each request: clears the "no more" mark so that a later page can load again.
     * A load-more already under way keeps its footer.
     */
    public void prepareLoading() {
        // The footer shows progress again only if a load-more is still running; otherwise it
        // hides.
        isNoMore = false;
        setFooterState(isLoadingData ? FOOTER_LOADING : FOOTER_COMPLETE);
    }

    public void prepareLoad() {
        prepareLoading();
    }

    public void startLoading() {
        prepareLoading();
    }

    public void showLoading() {
        prepareLoading();
    }

    public void resetLoadMore() {
        prepareLoading();
    }

    /** Back to the first-page state: no load running, "no more" cleared, refresh closed. */
    public void reset() {
        // setNoMore(false) clears the end mark and the running load, loadMoreComplete then hides
        // the footer, and refreshComplete closes the pull header and clears refreshing.
        setNoMore(false);
        loadMoreComplete();
        refreshComplete();
    }

    public void resetLoading() {
        reset();
    }

    public void resetState() {
        reset();
    }

    public void resetLoadState() {
        reset();
    }

    public void refresh() {
        reset();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more starts only when the list comes to rest. It also needs a listener and
        // load-more switched on, with no load, refresh or end mark under way, and a wrapper
        // present.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData
                || !loadingMoreEnabled || isNoMore || refreshing || wrapAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // An empty layout has no last row to test.
        if (layoutManager == null || layoutManager.getChildCount() == 0) return;
        int lastVisible = lastVisiblePosition(layoutManager);
        int total = wrapAdapter.getItemCount();
        // The end test uses wrapper positions, footer included. Example: with pull refresh off, 2
        // header views, 20 rows and the footer make 23 rows. With row 22 visible and 8 children
        // laid out, 22 >= 22 and 23 > 8, so onLoadMore runs. If all 23 rows fit on screen, the
        // child count equals the total and nothing loads.
        if (lastVisible >= total - 1 && total > layoutManager.getChildCount()) {
            // The flag and footer are set before the callback, so a listener that calls
            // loadMoreComplete at once leaves the footer hidden.
            isLoadingData = true;
            setFooterState(FOOTER_LOADING);
            loadingListener.onLoadMore();
        }
    }

    private static int lastVisiblePosition(LayoutManager layoutManager) {
        // Linear layouts, and grids as a subclass, report the last visible position directly.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sg = (StaggeredGridLayoutManager) layoutManager;
            // A staggered grid reports one last position per span, and the largest is taken; spans
            // ending at 17 and 19 give 19.
            int[] last = sg.findLastVisibleItemPositions(null);
            int max = -1;
            for (int p : last) max = Math.max(max, p);
            return max;
        }
        // For other layout managers, the position of the last child laid out is used, or -1 if
        // there is none.
        View last = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
        return last == null ? -1 : layoutManager.getPosition(last);
    }

    // ---- pull refresh ----

    /**
     * true opens the refresh header and calls onRefresh (when pull refresh is on and a listener
     * is set); false closes it.
     */
    public void setRefreshing(boolean refresh) {
        // A true request is dropped when pull refresh is off or no listener is set; false always
        // closes the header.
        if (refresh && pullRefreshEnabled && loadingListener != null) {
            startRefresh();
        } else if (!refresh) {
            refreshComplete();
        }
    }

    public void refreshComplete() {
        // Cleared before collapsing, so the next pull and load-more are allowed again.
        refreshing = false;
        collapseRefreshHeader();
    }

    public void stopRefresh() {
        refreshComplete();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private void startRefresh() {
        // refreshing is set first, so touches and load-more stay blocked while onRefresh runs and
        // until refreshComplete. The end mark is cleared so the reloaded list can load further
        // pages.
        refreshing = true;
        setRefreshHeaderHeight(dp(50));
        refreshText.setText("正在刷新...");
        isNoMore = false;
        loadingListener.onRefresh();
    }

    private void collapseRefreshHeader() {
        setRefreshHeaderHeight(0);
        refreshText.setText("下拉刷新");
    }

    private void setRefreshHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
        // Until the wrapper has laid the header out, it may have no layout params, so new ones are
        // made then.
        if (lp == null) {
            lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        // Heights below zero are clamped, so pulling back up past the start leaves the header
        // collapsed at 0.
        lp.height = Math.max(0, height);
        refreshHeader.setLayoutParams(lp);
    }

    /**
     * True when the refresh header is currently a child of this list and its top has not scrolled
     * above the list's top edge, which happens only when the list is at its very start.
     */
    private boolean refreshHeaderOnTop() {
        ViewParent parent = refreshHeader.getParent();
        return parent == this && refreshHeader.getTop() >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull handling is skipped while refreshing, while disabled, or when no listener is set.
        if (!pullRefreshEnabled || refreshing || loadingListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no down seen here (for instance, after a child took the down) takes
                // its own Y as the start, so the first step is 0.
                if (lastY < 0) lastY = ev.getRawY();
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int current = refreshHeader.getLayoutParams() == null ? 0 : refreshHeader.getLayoutParams().height;
                if (refreshHeaderOnTop() && (dy > 0 || current > 0)) {
                    // Half of the finger travel goes to the header, so a 100 px drag adds 50 px.
                    // On a density-2 screen, the text switches once the header reaches 100 px.
                    int next = current + (int) (dy / 2);
                    setRefreshHeaderHeight(next);
                    refreshText.setText(next >= dp(50) ? "释放立即刷新" : "下拉刷新");
                    // While the header is open, the move returns before RecyclerView's own
                    // handling, so the rows do not scroll under the pull.
                    if (next > 0) return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                int height = refreshHeader.getLayoutParams() == null ? 0 : refreshHeader.getLayoutParams().height;
                // Only a lift with the header at 50 dp or more starts a refresh. A cancelled
                // gesture, or a shorter pull, collapses the header.
                if (height >= dp(50) && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else if (height > 0) {
                    collapseRefreshHeader();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears any half-done gesture, so the first touch after reattaching starts from its own
        // down.
        lastY = -1;
    }

    // ---- wrapper ----

    private static class SimpleHolder extends ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
        }
    }

    /** Puts the refresh header, the header views and the footer around the page's adapter. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        /**
         * spanInner is the grid's lookup from before this wrapper replaced it, kept so
         * onDetachedFromRecyclerView can put it back.
         */
        private final Adapter adapter;
        private GridLayoutManager.SpanSizeLookup spanInner;
        private GridLayoutManager.SpanSizeLookup spanLookup;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            setHasStableIds(false);
        }

        /**
         * The refresh header counts as a row only while pull refresh is on, so every later
         * position shifts when that setting changes.
         */
        int refreshCount() {
            return pullRefreshEnabled ? 1 : 0;
        }

        int headerCount() {
            return refreshCount() + headerViews.size();
        }

        boolean isRefreshHeader(int position) {
            return pullRefreshEnabled && position == 0;
        }

        boolean isHeader(int position) {
            return position >= refreshCount() && position < headerCount();
        }

        boolean isFooter(int position) {
            // When load-more is on, the footer is always the last row.
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        int footViewIndex(int position) {
            // Example: with 3 header rows, 5 page rows and 1 foot view, wrapper position 8 gives
            // index 0. Position 9 gives 1, which is out of range, so the result is -1.
            int index = position - headerCount() - adapter.getItemCount();
            return index >= 0 && index < footViews.size() ? index : -1;
        }

        boolean isSpecial(int position) {
            return isRefreshHeader(position) || isHeader(position) || isFooter(position)
                    || footViewIndex(position) >= 0;
        }

        @Override
        public int getItemCount() {
            // Example: pull refresh on, 2 headers, 5 rows, 1 foot view and load-more on give 1 + 2
            // + 5 + 1 + 1 = 10 rows.
            return headerCount() + adapter.getItemCount() + footViews.size()
                    + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (isRefreshHeader(position)) return TYPE_REFRESH_HEADER;
            // A header at wrapper position 2, with pull refresh on, is header index 1 and gets
            // TYPE_HEADER_BASE + 1.
            if (isHeader(position)) return TYPE_HEADER_BASE + position - refreshCount();
            if (isFooter(position)) return TYPE_FOOTER;
            int foot = footViewIndex(position);
            if (foot >= 0) return TYPE_FOOT_BASE + foot;
            // Page rows are passed on with the header count taken off, so the page adapter sees
            // its own positions.
            return adapter.getItemViewType(position - headerCount());
        }

        @Override
        public long getItemId(int position) {
            // The wrapper's own rows have no id; page rows keep the id from the page adapter.
            if (isSpecial(position)) return NO_ID;
            return adapter.getItemId(position - headerCount());
        }

        /**
         * Each header or footer view is a single shared instance. A new holder for it, for
         * instance after a full refresh, must first take it out of the parent it had.
         */
        private View detach(View view) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
            return view;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) return new SimpleHolder(detach(refreshHeader));
            if (viewType == TYPE_FOOTER) return new SimpleHolder(detach(footerView));
            int headerIndex = viewType - TYPE_HEADER_BASE;
            if (headerIndex >= 0 && headerIndex < headerViews.size()) {
                ViewHolder holder = new SimpleHolder(detach(headerViews.get(headerIndex)));
                // Header holders are kept out of the recycled pool, so a header view is never
                // handed to another position.
                holder.setIsRecyclable(false);
                return holder;
            }
            int footIndex = viewType - TYPE_FOOT_BASE;
            if (footIndex >= 0 && footIndex < footViews.size()) {
                return new SimpleHolder(detach(footViews.get(footIndex)));
            }
            // Any other type belongs to the page adapter, which builds its own holder.
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (isSpecial(position)) return;
            // bindViewHolder (not onBindViewHolder) makes the wrapped adapter the row's binding
            // adapter, so getBindingAdapterPosition in its rows answers (the list position)
            adapter.bindViewHolder(holder, position - headerCount());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (isSpecial(position)) return;
            adapter.bindViewHolder(holder, position - headerCount());
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            // In a grid, every wrapper row spans the full width, and page rows ask the grid's
            // earlier lookup using their own positions. For example, with a span count of 3, a
            // header takes all 3 cells instead of 1.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
                spanInner = inner;
                spanLookup = new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isSpecial(position)) return grid.getSpanCount();
                        return inner == null ? 1 : inner.getSpanSize(position - headerCount());
                    }
                };
                grid.setSpanSizeLookup(spanLookup);
            }
            // The page adapter is then told as well, so its own attach work runs.
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            // The earlier lookup is restored only if the grid still uses this wrapper's lookup, so
            // a lookup set by other code in the meantime is left alone.
            if (manager instanceof GridLayoutManager && spanInner != null
                    && ((GridLayoutManager) manager).getSpanSizeLookup() == spanLookup) {
                ((GridLayoutManager) manager).setSpanSizeLookup(spanInner);
            }
            adapter.onDetachedFromRecyclerView(recyclerView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            int position = holder.getLayoutPosition();
            // Staggered grids have no span lookup, so the wrapper's rows are made full span when
            // they come on screen instead.
            if (isSpecial(position)) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
                return;
            }
            adapter.onViewAttachedToWindow(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            // SimpleHolder holds only the wrapper's own views, so the page adapter hears only
            // about its own holders.
            if (!(holder instanceof SimpleHolder)) adapter.onViewDetachedFromWindow(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!(holder instanceof SimpleHolder)) adapter.onViewRecycled(holder);
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
            // The wrapper's own holders are not reused after a failed recycle.
            if (holder instanceof SimpleHolder) return false;
            return adapter.onFailedToRecycleView(holder);
        }
    }

    /** Shows the header as the list's first row, its view (found by id) at the given height. */
    public void setZoomViewById(View header, int zoomViewId, int height) {
        // The header goes in as a header view row. The zoom view's height is set only if the view
        // is found, the height is positive and the view already has layout params.
        addHeaderView(header);
        View zoomView = header != null ? header.findViewById(zoomViewId) : null;
        if (zoomView != null && height > 0 && zoomView.getLayoutParams() != null) {
            zoomView.getLayoutParams().height = height;
            zoomView.requestLayout();
        }
    }
}
