/*
 * Arranges children left to right and wraps them into lines, with optional passes that reorder and
 * justify them. onMeasure and onLayout both start a new line when the next child would pass the
 * right edge. onLayout also records contentWidth and the number of children per line in
 * lineCounts. layoutBestFit reorders children so each line is packed as fully as possible through
 * fillBestRow. justify inserts SpacerView children so that full lines stretch to the content
 * width, and keepLines trims the children to the first lines. These passes read measured widths,
 * contentWidth and lineCounts from an earlier layout, so the request methods defer them with
 * post().
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutAlign extends ViewGroup {
    /**
     * Vertical gap in pixels added between lines; 0 unless the styled attribute gives a size.
     */
    public int lineSpacing = 0;
    /**
     * Scratch list that fillBestRow appends chosen views to, row after row; layoutBestFit re-adds
     * them in that order and then clears it.
     */
    public List<View> selectedViews = new ArrayList<>();
    /**
     * Number of children on each line from the last onLayout, spacers included; keepLines sums
     * these to decide how many children to keep.
     */
    public List<Integer> lineCounts = new ArrayList<>();
    /**
     * Non-spacer children kept by the last keepLines run, the value passed to countListener.
     */
    public int shownCount = 0;

    /**
     * Width between left and right padding, set in onLayout; it stays 0 before the first layout
     * pass, and justify and the knapsack table size depend on it.
     */
    public int contentWidth;
    public SpecialCountListener countListener;
    /**
     * Kept for creating SpacerView instances in justify.
     */
    public Context context;

    // Placeholder inserted between the children of a line to spread them over the full width
    public class SpacerView extends View {
        public SpacerView(Context context) {
            super(context);
        }
    }

    /**
     * Rebuilds the children so each full line is spread across contentWidth. Old spacers are
     * dropped and the remaining views are re-added in order. Between the views of each line except
     * the last, a SpacerView is added, and these spacers share the line's free space evenly. The
     * final line stays left aligned.
     */
    public final void justify() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        // Spacers from an earlier justify are excluded, so the pass can be repeated without
        // stacking gaps.
        int visibleChildCount = childCount;
        int childIndex = 0;
        while (childIndex < childCount) {
            if (getChildAt(childIndex) instanceof SpacerView) {
                visibleChildCount--;
            }
            childIndex++;
        }
        View[] views = new View[visibleChildCount];
        int[] widths = new int[visibleChildCount];
        int viewIndex = 0;
        int visibleChildIndex = 0;
        while (viewIndex < childCount) {
            View child = getChildAt(viewIndex);
            if (!(child instanceof SpacerView)) {
                views[visibleChildIndex] = child;
                ViewGroup.LayoutParams params = child.getLayoutParams();
                int childWidth = child.getMeasuredWidth();
                // Widths include horizontal margins, matching how onLayout decides where lines
                // wrap.
                int totalWidth = childWidth;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    totalWidth += ((ViewGroup.MarginLayoutParams) params).leftMargin + ((ViewGroup.MarginLayoutParams) params).rightMargin;
                }
                widths[visibleChildIndex] = totalWidth;
                visibleChildIndex++;
            }
            viewIndex++;
        }
        // Every child, spacers included, is detached here; from now on views[] is the only record
        // of the order.
        removeAllViews();
        int accumulatedWidth = 0;
        int lineStart = 0;
        int lineEnd = visibleChildCount;
        int index = 0;
        // Example with contentWidth 300 and widths 100, 100, 120: at index 2 the sum 320
        // overflows, so the line is v0 and v1. Its freeSpace is 100 over one gap, so v0, a 100 px
        // spacer and v1 are added, and v2 starts the next line.
        while (index < lineEnd) {
            accumulatedWidth += widths[index];
            if (accumulatedWidth > contentWidth) {
                // freeSpace is the width that the line before index leaves unused.
                int freeSpace = contentWidth - (accumulatedWidth - widths[index]);
                // lineLast is the number of gaps in the line, one less than its view count; -1
                // means the overflowing view opened the line itself.
                int lineLast = (index - lineStart) - 1;
                if (lineLast >= 0) {
                    if (lineLast > 0) {
                        // Integer division drops the remainder: freeSpace 101 over 2 gaps gives 50
                        // each, so the line ends 1 px short of the right edge.
                        int spacing = freeSpace / lineLast;
                        // Spacer width is the share of free space and its height is 0; the same
                        // params object is shared by every spacer on this line.
                        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(spacing, 0);
                        int j = lineStart;
                        int len = index - 1;
                        while (j < len) {
                            addView(views[j]);
                            addView(new SpacerView(context), marginLayoutParams);
                            j++;
                        }
                    }
                    // The last view of the line gets no spacer after it.
                    addView(views[index - 1]);
                    lineStart = index;
                    // Stepping back makes the loop revisit the overflowing view as the first view
                    // of the next line.
                    index--;
                } else {
                    // A view wider than contentWidth on its own occupies a line alone.
                    addView(views[index]);
                    lineStart = index + 1;
                }
                accumulatedWidth = 0;
            }
            index++;
        }
        // Views of the final, unfilled line are appended without spacers.
        int i = lineStart;
        int len2 = visibleChildCount;
        while (i < len2) {
            addView(views[i]);
            i++;
        }
    }

    /**
     * Reorders children so each line holds the subset of views that fills contentWidth most fully,
     * keeping the original order within a line. Because each subset is optimal, no remaining view
     * fits in the space it leaves. So onLayout breaks lines exactly at the subset boundaries.
     */
    public final void layoutBestFit() {
        int childCount = getChildCount();

        if (childCount == 0) {
            return;
        }
        int visibleChildCount = 0;
        int childIndex = 0;
        while (childIndex < childCount) {
            if (!(getChildAt(childIndex) instanceof SpacerView)) {
                visibleChildCount++;
            }
            childIndex++;
        }

        View[] views = new View[visibleChildCount];
        int[] widths = new int[visibleChildCount];
        int visibleChildIndex = 0;
        int viewIndex = 0;
        while (viewIndex < childCount) {
            View child = getChildAt(viewIndex);
            if (!(child instanceof SpacerView)) {
                views[visibleChildIndex] = child;
                ViewGroup.LayoutParams childParams = child.getLayoutParams();
                int totalWidth = child.getMeasuredWidth();
                if (childParams instanceof ViewGroup.MarginLayoutParams) {
                    totalWidth += ((ViewGroup.MarginLayoutParams) childParams).leftMargin;
                    totalWidth += ((ViewGroup.MarginLayoutParams) childParams).rightMargin;
                }
                widths[visibleChildIndex++] = totalWidth;
            }
            viewIndex++;
        }
        int[] headWidths = new int[visibleChildCount];
        for (int i = 0; i < visibleChildCount; i++) {
            // A view wider than contentWidth is counted as exactly contentWidth, so it can still
            // be chosen alone for a row of the knapsack table.
            int widthLimit = widths[i] > contentWidth ? contentWidth : widths[i];
            headWidths[i] = widthLimit;
        }

        fillBestRow(views, headWidths);

        // selectedViews holds each non-spacer view once, so spacers vanish here and come back only
        // through a later justify.
        removeAllViews();
        for (View view : selectedViews) {
            addView(view);
        }
        // Clearing it keeps the next call from re-adding these views.
        selectedViews.clear();
    }

    /**
     * Converting each incoming params object to MarginLayoutParams lets measure, layout and the
     * width passes count margins for any child.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ViewGroup.MarginLayoutParams(p);
    }

    // Picks the views that fill one line best (0/1 knapsack over the widths), then repeats for the rest
    public final void fillBestRow(View[] views, int[] widths) {
        int size = views.length;
        // maxWidths[i][j] is the largest total width reachable with the first i views in a
        // capacity of j pixels; each call allocates (size+1) x (contentWidth+1) cells.
        int[][] maxWidths = new int[size + 1][contentWidth + 1];
        for (int i = 0; i < size + 1; i++) {
            for (int j = 0; j < contentWidth; j++) {
                maxWidths[i][j] = 0;
            }
        }
        boolean[] finialVals = new boolean[size];
        for (int i = 0; i < size; i++) {
            finialVals[i] = false;
        }

        for (int i = 1; i <= size; i++) {
            for (int j = 0; j <= contentWidth; j++) {
                // View i-1 is either skipped, or taken with its width added to the best fill of
                // the remaining capacity. The j < width check comes first, so a negative column is
                // never read. On a tie, the view is taken.
                maxWidths[i][j] = j < widths[i - 1] || maxWidths[i - 1][j] > maxWidths[i - 1][j - widths[i - 1]] + widths[i - 1] ?
                        maxWidths[i - 1][j] : maxWidths[i - 1][j - widths[i - 1]] + widths[i - 1];
            }
        }
        // Walking back from full capacity, a view is marked when its row's value matches the take
        // branch. Example with contentWidth 10 and widths 6, 5, 4: the best fill is 10, and the
        // walk marks the 4 and then the 6, leaving the 5 for the next row.
        int j = contentWidth;
        for (int i = size; i > 0; --i) {
            if (j < widths[i - 1]) {
                continue;
            }
            if (maxWidths[i][j] == maxWidths[i - 1][j - widths[i - 1]] + widths[i - 1]) {
                finialVals[i - 1] = true;
                j -= widths[i - 1];
            }
        }
        int tailCount = 0;
        for (int i = 0; i < size; i++) {
            if (finialVals[i]) {
                selectedViews.add(views[i]);
            } else {
                tailCount++;
            }
        }

        // Recursion ends once every view has been placed in some row.
        if (tailCount == 0) {
            return;
        }

        View[] tailViews = new View[tailCount];
        int[] tailWidths = new int[tailCount];

        int tailIndex = 0;
        for (int i = 0; i < size; i++){
            if (finialVals[i] == false) {
                tailViews[tailIndex] = views[i];
                tailWidths[tailIndex] = widths[i];
                tailIndex++;
            }
        }

        // With non-negative widths capped at contentWidth, each call picks at least one view, so
        // the set of unplaced views shrinks on each call.
        fillBestRow(tailViews, tailWidths);
    }

    /**
     * Places children left to right, wrapping when the next child would pass the right edge, and
     * recomputes contentWidth and lineCounts as it goes.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int x = paddingLeft;
        int y = paddingTop;
        int maxWidth = r - l;
        // contentWidth is refreshed on every layout pass; justify and layoutBestFit depend on it.
        this.contentWidth = (maxWidth - paddingLeft) - paddingRight;
        int rightPadding = paddingLeft + paddingRight;
        // usedContentWidth starts at both paddings, so comparing it with the full width r - l is
        // the same as comparing content against contentWidth.
        int usedContentWidth = rightPadding;
        this.lineCounts.clear();
        int childCounts = 0;
        int maxHeight = 0;
        int childCount = getChildCount();
        int i = 0;
        while (i < childCount) {
            View child = getChildAt(i);
            int childWidth = 0;
            int childHeight = 0;
            // 8 is View.GONE; gone children take no space and are not counted in lineCounts.
            if (child.getVisibility() != 8) {
                int childWidth2 = child.getMeasuredWidth();
                int childHeight2 = child.getMeasuredHeight();
                int cl = 0;
                int ct = 0;
                int cr = 0;
                int cb = 0;
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    int leftMargin = ((ViewGroup.MarginLayoutParams) params).leftMargin;
                    int rightMargin = ((ViewGroup.MarginLayoutParams) params).rightMargin;
                    int topMargin = ((ViewGroup.MarginLayoutParams) params).topMargin;
                    int bottMargin = ((ViewGroup.MarginLayoutParams) params).bottomMargin;
                    cl = x + leftMargin;
                    cr = x + leftMargin + childWidth2;
                    ct = y + topMargin;
                    cb = y + topMargin + childHeight2;
                    childWidth = leftMargin + rightMargin;
                    childHeight = topMargin + bottMargin;
                } else {
                    cl = x;
                    cr = x + childWidth2;
                    ct = y;
                    cb = y + childHeight2;
                }
                int childWidth3 = childWidth + childWidth2;
                int childHeight3 = childHeight + childHeight2;
                int childHeight4 = usedContentWidth + childWidth3;
                // Wrap only when the current line already has a child, so an oversized first child
                // stays on its own line instead of leaving an empty one.
                if (childHeight4 > maxWidth && childCounts > 0) {
                    this.lineCounts.add(childCounts);
                    childCounts = 0;
                    x = paddingLeft;
                    // The new line starts below the tallest child of the previous line, with
                    // vertical margins counted, plus lineSpacing.
                    y += maxHeight + this.lineSpacing;
                    maxHeight = 0;
                    // Child bounds are recomputed from the reset x and the new y.
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        int leftMargin2 = ((ViewGroup.MarginLayoutParams) params).leftMargin;
                        int topMargin2 = ((ViewGroup.MarginLayoutParams) params).topMargin;
                        cl = paddingLeft + leftMargin2;
                        cr = x + leftMargin2 + childWidth2;
                        ct = y + topMargin2;
                        cb = y + topMargin2 + childHeight2;
                        x = paddingLeft;
                        usedContentWidth = rightPadding;
                    } else {
                        cl = x;
                        cr = x + childWidth2;
                        ct = y;
                        cb = y + childHeight2;
                        x = paddingLeft;
                        usedContentWidth = rightPadding;
                    }
                }
                child.layout(cl, ct, cr, cb);
                childCounts++;
                // maxHeight tracks the tallest child of the current line for the next wrap.
                if (childHeight3 > maxHeight) {
                    maxHeight = childHeight3;
                }
                usedContentWidth += childWidth3;
                x += childWidth3;
            }
            i++;
        }
        // The last line is recorded here; with no visible children this adds a single 0.
        this.lineCounts.add(childCounts);
    }

    /**
     * Repeats onLayout's wrapping rule to find the total height; the width is always taken from
     * the spec.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int y = paddingTop;
        int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int usedContentWidth = paddingLeft + paddingRight;
        int maxHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != 8) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                int childHeight = 0;
                int childWidth = 0;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    // heightUsed is y, so a child further down is offered less of the parent's
                    // height.
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, y);
                    childWidth = ((ViewGroup.MarginLayoutParams) params).leftMargin + ((ViewGroup.MarginLayoutParams) params).rightMargin;
                    childHeight = ((ViewGroup.MarginLayoutParams) params).topMargin + ((ViewGroup.MarginLayoutParams) params).bottomMargin;
                } else {
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                }
                int childWidth2 = child.getMeasuredWidth() + childWidth;
                int childHeight2 = child.getMeasuredHeight() + childHeight;
                int usedContentWidth2 = usedContentWidth + childWidth2;
                // Same non-empty-line condition as in onLayout.
                if (usedContentWidth2 > maxWidth && usedContentWidth > paddingLeft + paddingRight) {
                    y += maxHeight + this.lineSpacing;
                    usedContentWidth2 = paddingLeft + paddingRight + childWidth2;
                    maxHeight = 0;
                }
                if (childHeight2 > maxHeight) {
                    maxHeight = childHeight2;
                }
                usedContentWidth = usedContentWidth2;
            }
        }
        // 1073741824 is MeasureSpec.EXACTLY; otherwise the height is the last line's top plus its
        // tallest child plus bottom padding. Example: top padding 10, two lines of 40 px,
        // lineSpacing 8 and bottom padding 10 give 10 + 40 + 8 + 40 + 10 = 108.
        setMeasuredDimension(maxWidth, heightSpecMode == 1073741824 ? heightSpecSize : (y + maxHeight) + paddingBottom);
    }

    public FlowLayoutAlign(Context context) {
        this(context, null);
    }

    public FlowLayoutAlign(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Stores the context for spacers and reads lineSpacing as a pixel size, defaulting to 0 when
     * the attribute is absent.
     */
    public FlowLayoutAlign(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayoutAlign);
        this.lineSpacing = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    public static void justifyNow(FlowLayoutAlign layout) {
        layout.justify();
    }

    public static void layoutNow(FlowLayoutAlign layout) {
        layout.layoutBestFit();
    }

    /**
     * Defers justify through post() so it runs later on the view's message queue, since it needs
     * measured widths and contentWidth from a layout pass.
     */
    public void requestJustify() {
        FlowLayoutAlign that = this;
        that.post(new Runnable() {
            @Override
            public void run() {
                justifyNow(that);
            }
        });
    }

    public void requestLayoutBestFit() {
        FlowLayoutAlign that = this;
        that.post(new Runnable() {
            @Override
            public void run() {
                layoutNow(that);
            }
        });
    }

    public void refresh() {
        requestRelayoutAll();
    }

    /**
     * Reorders and then justifies in one posted task, so justify sees the best-fit order and its
     * own line breaks match the rows chosen by fillBestRow.
     */
    public void requestRelayoutAll() {
        FlowLayoutAlign that = this;
        that.post(new Runnable() {
            @Override
            public void run() {
                layoutNow(that);
                justifyNow(that);
            }
        });
    }

    /**
     * Default params are wrapped as MarginLayoutParams too, so children added without params still
     * carry margins.
     */
    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.MarginLayoutParams(super.generateDefaultLayoutParams());
    }

    /**
     * Keeps only the children of the first {@code count} lines and reports the shown count.
     */
    public void keepLines(int count) {
        // Counts come from lineCounts of the last onLayout and include spacers, and children are
        // kept by index in their current order. Example: lineCounts [3, 2] and count 1 keep the
        // first three children, say view, spacer, view, which gives shownCount 2. A count above
        // the number of lines keeps everything. countListener must be set before the posted task
        // runs.
        FlowLayoutAlign that = this;
        that.post(new Runnable() {
            @Override
            public void run() {
                int lines = count > lineCounts.size() ? lineCounts.size() : count;
                int keepChildCount = 0;
                for (int i = 0; i < lines; i++) {
                    keepChildCount += lineCounts.get(i);
                }
                List<View> views = new ArrayList<>();
                for (int i = 0; i < keepChildCount; i++) {
                    // Views are collected before removeAllViews, since getChildAt can no longer
                    // reach them afterwards.
                    views.add(getChildAt(i));
                }
                removeAllViews();
                shownCount = 0;
                for (View view : views) {
                    if (!(view instanceof SpacerView)) {
                        shownCount++;
                    }
                    addView(view);
                }
                countListener.onCountChanged(shownCount);
            }
        });
    }

    public void setSpecialCountInterface(SpecialCountListener listener) {
        this.countListener = listener;
    }

    /**
     * Receives the number of non-spacer children left after keepLines.
     */
    public interface SpecialCountListener {
        void onCountChanged(int count);
    }
}
