/*
 * Builds a horizontal row of a small system spinner and a TextView, padded 10 dp above and below.
 * setState switches their visibility and text.
 */
package com.dalronia.carrytreasure.xrecycleview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A stand-alone load-more footer (the same look as {@link XRecyclerView}'s own): a spinner and a
 * line of text. States: {@link #STATE_LOADING}, {@link #STATE_COMPLETE} (hidden),
 * {@link #STATE_NO_MORE}.
 */
public class LoadingMoreFooter extends LinearLayout {

    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NO_MORE = 2;

    private final ProgressBar progress;
    private final TextView text;
    private int progressStyle;

    public LoadingMoreFooter(Context context) {
        this(context, null);
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        // 10 dp in pixels, rounded; for example, 20 px at density 2.
        int pad = Math.round(10 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        text = new TextView(context);
        text.setPadding(Math.round(8 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
        addView(progress);
        addView(text);
        // Starts hidden until a load begins.
        setState(STATE_COMPLETE);
    }

    /** Kept for the callers' style number; the footer always shows the system spinner. */
    public void setProgressStyle(int style) {
        // The value is stored only; no view here reads it.
        progressStyle = style;
    }

    public int getProgressStyle() {
        return progressStyle;
    }

    /** Text colour as "#rrggbb". */
    public void setFooterContentColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it does not recognise.
        text.setTextColor(Color.parseColor(color));
    }

    public void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                progress.setVisibility(View.VISIBLE);
                text.setText("正在加载...");
                // Loading shows the spinner again, since the no-more state may have hidden it.
                setVisibility(View.VISIBLE);
                break;
            case STATE_NO_MORE:
                progress.setVisibility(View.GONE);
                text.setText("没有更多了");
                setVisibility(View.VISIBLE);
                break;
            // STATE_COMPLETE and any unknown value hide the whole footer; the spinner and text
            // keep their last settings.
            default:
                setVisibility(View.GONE);
                break;
        }
    }
}
