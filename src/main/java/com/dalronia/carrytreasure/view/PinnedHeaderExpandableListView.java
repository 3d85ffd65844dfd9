/*
 * The list registers itself as its own scroll listener, so every scroll and every layout runs
 * updateHeader. updateHeader asks the adapter for the state at the first visible row and records
 * whether, and how high, to draw the header. dispatchDraw then paints the header over the rows at
 * headerTop, and the touch methods swallow touches that land on it. The header is measured and
 * laid out here but drawn by hand, not through normal child drawing.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose current group header stays pinned at the top while its children
 * scroll under it, and is pushed up by the next group. The adapter says, per position, whether
 * the pinned header is hidden (0), shown (1) or being pushed up (2) and fills the header view;
 * a tap on the pinned header collapses its group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface HeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        int getHeaderState(int groupPosition, int childPosition);

        void configureHeader(View headerView, int groupPosition, int childPosition, int state);

        void setGroupState(int groupPosition, int state);

        int getGroupState(int groupPosition);
    }

    private View headerView;
    private HeaderAdapter headerAdapter;
    private boolean headerVisible;
    private int headerTop;

    public PinnedHeaderExpandableListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This takes the list's single scroll-listener slot. An outside setOnScrollListener would
        // replace it and stop the header updates.
        setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        headerView = view;
        if (view != null) setFadingEdgeLength(0);
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement HeaderAdapter leaves headerAdapter null, which keeps
        // the header hidden.
        headerAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The header is measured with the list's own specs. Without this its measured size would
        // stay zero and the layout below would give it no area.
        if (headerView != null) measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            // The header is fixed at the list's top-left at its measured size. The vertical shift
            // is applied only when drawing, through headerTop.
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            updateHeader();
        }
    }

    private void updateHeader() {
        if (headerView == null || headerAdapter == null || getCount() == 0) {
            headerVisible = false;
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        // A negative group means the first visible position is not inside any group, for example a
        // list header row.
        if (group < 0) {
            headerVisible = false;
            return;
        }
        int state = headerAdapter.getHeaderState(group, child);
        switch (state) {
            case HeaderAdapter.PINNED_HEADER_GONE:
                headerVisible = false;
                break;
            case HeaderAdapter.PINNED_HEADER_VISIBLE:
                headerAdapter.configureHeader(headerView, group, child, state);
                headerTop = 0;
                headerVisible = true;
                break;
            case HeaderAdapter.PINNED_HEADER_PUSHED_UP:
                headerAdapter.configureHeader(headerView, group, child, state);
                View first = getChildAt(0);
                int bottom = first == null ? headerView.getHeight() : first.getBottom();
                // Example: with a header height of 60 and a first visible row bottom of 40,
                // headerTop is -20, so the header is drawn 20 px above the top. With a bottom of
                // 80 it stays at 0.
                headerTop = Math.min(0, bottom - headerView.getHeight());
                headerVisible = true;
                break;
            default:
                headerVisible = false;
                break;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible && headerView != null) {
            canvas.save();
            canvas.translate(0, headerTop);
            drawChild(canvas, headerView, getDrawingTime());
            canvas.restore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A press inside the header's visible band (its height plus a zero or negative headerTop)
        // is taken from the rows so that onTouchEvent handles it.
        if (headerVisible && headerView != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ev.getY() <= headerView.getHeight() + headerTop) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerVisible && headerView != null && ev.getY() <= headerView.getHeight() + headerTop) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                // On release, the group is read again from the first visible position. If that
                // group is expanded, it is collapsed and the list jumps to its row.
                int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
                if (group >= 0 && isGroupExpanded(group)) {
                    collapseGroup(group);
                    setSelectedGroup(group);
                }
            }
            // Every event in the header band is consumed, so rows under the header get no touches.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
    }
}
