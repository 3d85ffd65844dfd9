/*
 * The pull-to-refresh header view, built in code as a small spinner beside a title line and an
 * optional time line. The PtrFrameLayout drives it through the PtrUIHandler callbacks: prepare and
 * reset restore the idle text, position changes switch between the pull and release texts, begin
 * shows the spinner, and complete hides it and records the time. That time is shown on the next
 * reset or prepare. The frame stored by attachFrame or configureFrame is what refreshComplete acts
 * on.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * The pull-to-refresh header of the product and plan pages: "下拉刷新" while pulling, "释放刷新"
 * once far enough, a spinner with "正在刷新" while refreshing and "刷新完成" at the end. With
 * showTime it also shows when the page was last refreshed.
 */
public class CustomPtrHeader extends LinearLayout implements PtrUIHandler {
    private final TextView title;
    private final TextView time;
    private final ProgressBar progress;
    private final boolean showTime;
    private PtrFrameLayout frame;
    /**
     * Stays 0 until the first completed refresh, and showLastTime treats 0 as never refreshed.
     */
    private long lastRefresh;

    public CustomPtrHeader(Context context) {
        this(context, false);
    }

    public CustomPtrHeader(Context context, boolean showTime) {
        super(context);
        this.showTime = showTime;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12dp in pixels, used for the vertical padding and for the gap between spinner and texts.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        addView(progress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding(pad, 0, 0, 0);
        title = new TextView(context);
        title.setTextColor(Color.parseColor("#666666"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        time = new TextView(context);
        time.setTextColor(Color.parseColor("#999999"));
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        time.setVisibility(GONE);
        texts.addView(title);
        texts.addView(time);
        addView(texts);
        // Idle text shown before the first callback.
        title.setText("下拉刷新");
    }

    /** Remembers the frame this header belongs to. */
    public void attachFrame(PtrFrameLayout frame) {
        this.frame = frame;
    }

    public void setPtrFrame(PtrFrameLayout frame) {
        attachFrame(frame);
    }

    /** Sets the pull feel of the frame: resistance, release distance and closing times. */
    public void configureFrame(PtrFrameLayout frame) {
        // Also stores the frame, so refreshComplete works without a separate attachFrame call.
        this.frame = frame;
        frame.setResistance(1.7f);
        frame.setRatioOfHeaderHeightToRefresh(1.2f);
        frame.setDurationToClose(200);
        // Durations are in milliseconds.
        frame.setDurationToCloseHeader(800);
        frame.setKeepHeaderWhenRefresh(true);
        // With pull-to-refresh off, refresh starts on release, not as soon as the distance is
        // reached. This matches the "释放刷新" prompt set in onUIPositionChange.
        frame.setPullToRefresh(false);
    }

    public void bindPtrFrame(PtrFrameLayout frame) {
        configureFrame(frame);
    }

    /** Ends the refresh of the frame this header belongs to. */
    public void refreshComplete() {
        // Does nothing until a frame has been attached or configured.
        if (frame != null) frame.refreshComplete();
    }

    private void showLastTime() {
        // Hidden when showTime is off or no refresh has completed yet.
        if (showTime && lastRefresh > 0) {
            // Shows hours and minutes only, with no date.
            time.setText("上次更新：" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(lastRefresh)));
            time.setVisibility(VISIBLE);
        } else {
            time.setVisibility(GONE);
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progress.setVisibility(GONE);
        title.setText("下拉刷新");
        showLastTime();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // A new pull starts from the idle text, whatever the last gesture left behind.
        progress.setVisibility(GONE);
        title.setText("下拉刷新");
        showLastTime();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progress.setVisibility(VISIBLE);
        title.setText("正在刷新");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        progress.setVisibility(GONE);
        title.setText("刷新完成");
        // Recorded here but displayed only at the next reset or prepare, through showLastTime.
        lastRefresh = System.currentTimeMillis();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Only while the finger is pulling in the prepare state. After release, the text is left
        // as it was until begin.
        if (status != PtrFrameLayout.PTR_STATUS_PREPARE || !isUnderTouch) return;
        int offset = indicator.getCurrentPosY();
        int toRefresh = frame.getOffsetToRefresh();
        // For example, with an offset to refresh of 120px, a pull at 130px shows the release text
        // and one at 100px shows the pull text.
        title.setText(offset >= toRefresh ? "释放刷新" : "下拉刷新");
    }
}
