/*
 * A vertical marquee that splits the adapter's rows into pages and flips between them. setAdapter,
 * setItemCount, setSingleLine and the adapter's data-change callback each call rebuild. rebuild
 * throws away every page and makes new row views through the adapter's createView and updateView.
 * Flipping is started by the caller; rebuild only keeps it going across a rebuild.
 */
package com.dalronia.carrytreasure.view.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

/**
 * A vertical marquee: the adapter's rows are shown itemCount at a time and the view flips up to
 * the next group every few seconds while flipping. Single-line mode shows one row per page.
 */
public class XMarqueeView extends ViewFlipper implements MarqueeAdapter.OnDataChangedListener {
    /**
     * The adapter is registered as this view's data-change listener, so any change it reports
     * rebuilds the pages.
     */
    private MarqueeAdapter<?> adapter;
    /**
     * Kept at 1 or more by setItemCount, so the page loop in rebuild always moves forward.
     */
    private int itemCount = 1;
    private boolean singleLine;

    public XMarqueeView(Context context) {
        this(context, null);
    }

    public XMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        // The new page slides up from one full height below into place, while the old one slides
        // up by its own height; both take 500 ms, well inside the 3000 ms flip interval.
        TranslateAnimation in = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        in.setDuration(500);
        TranslateAnimation out = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        out.setDuration(500);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setAdapter(MarqueeAdapter<?> adapter) {
        // Unhooks the old adapter first, so its later changes no longer rebuild this view.
        if (this.adapter != null) this.adapter.setOnDataChangedListener(null);
        this.adapter = adapter;
        if (adapter != null) adapter.setOnDataChangedListener(this);
        rebuild();
    }

    public MarqueeAdapter<?> getAdapter() {
        return adapter;
    }

    /** How many rows each page shows. */
    public void setItemCount(int itemCount) {
        // Without this clamp, 0 would give perPage 0 and the loop in rebuild would never advance.
        this.itemCount = Math.max(1, itemCount);
        rebuild();
    }

    public int getItemCount() {
        return itemCount;
    }

    /** true: one row per page, whatever the item count. */
    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        rebuild();
    }

    @Override
    public void onDataChanged() {
        rebuild();
    }

    private void rebuild() {
        // The flipping state is read before stopFlipping clears it, so the new pages can resume.
        boolean flipping = isFlipping();
        stopFlipping();
        removeAllViews();
        if (adapter == null) return;
        int count = adapter.getCount();
        int perPage = singleLine ? 1 : itemCount;
        // With 5 rows and perPage 2 the pages hold rows 0–1, 2–3 and 4.
        for (int start = 0; start < count; start += perPage) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            for (int position = start; position < Math.min(count, start + perPage); position++) {
                View item = adapter.createView(this);
                page.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // The row is filled after it is added, so updateView sees it already inside its
                // page.
                adapter.updateView(page, item, position);
            }
            addView(page);
        }
        // Flipping restarts only when there is more than one page; with 0 or 1 pages it stays
        // stopped until startFlipping is called again.
        if (flipping && getChildCount() > 1) startFlipping();
    }
}
