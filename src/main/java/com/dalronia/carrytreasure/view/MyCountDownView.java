package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * A TextView that counts down: "prefix" followed by the time left, updated every second (every
 * tenth when tenths are shown). The time is given in milliseconds, either as the time left or,
 * when it is an epoch timestamp, as the moment the count ends. The tick listener hears the time
 * left on every update and the over-time listener once the count reaches zero.
 */
public class MyCountDownView extends AppCompatTextView {
    /** Values above this (about 2001-09-09) are taken as end timestamps rather than durations. */
    private static final long TIMESTAMP_THRESHOLD = 1_000_000_000_000L;

    public interface OnTickListener {
        void onTick(long millisUntilFinished);
    }

    /** The tick listener under its other name. */
    public interface OnCountDownTickListener extends OnTickListener {
    }

    public interface OnOverTimeListener {
        void onOverTime();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTickListener tickListener;
    private OnOverTimeListener overTimeListener;
    private long endElapsed;
    private String prefix = "";
    private boolean showDays;
    private boolean unitText;
    private boolean showTenths;
    private boolean hideZeroHours;
    private boolean keepWhenOver;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endElapsed - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                setText(keepWhenOver ? prefix + format(0) : "");
                if (tickListener != null) tickListener.onTick(0);
                if (overTimeListener != null) overTimeListener.onOverTime();
                return;
            }
            setText(prefix + format(left));
            if (tickListener != null) tickListener.onTick(left);
            long delay = showTenths ? 100 : (left % 1000 == 0 ? 1000 : left % 1000);
            handler.postDelayed(this, delay);
        }
    };

    public MyCountDownView(Context context) {
        super(context);
    }

    public MyCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTickListener(OnTickListener listener) {
        tickListener = listener;
    }

    public void setOverTimeListener(OnOverTimeListener listener) {
        overTimeListener = listener;
    }

    public void start(long millis, boolean showDays) {
        startCountDown(millis, "", showDays, false, false, false, false);
    }

    public void start(long millis, String prefix, boolean showDays, boolean unitText,
                      boolean showTenths, boolean hideZeroHours, boolean keepWhenOver) {
        startCountDown(millis, prefix, showDays, unitText, showTenths, hideZeroHours, keepWhenOver);
    }

    public void startCountDown(long millis, String prefix, boolean showDays) {
        startCountDown(millis, prefix, showDays, false, false, false, false);
    }

    public void startCountDown(long millis, String prefix, boolean showDays, boolean unitText) {
        startCountDown(millis, prefix, showDays, unitText, false, false, false);
    }

    public void startCountDown(long millis, String prefix, boolean showDays, boolean unitText,
                               boolean showTenths) {
        startCountDown(millis, prefix, showDays, unitText, showTenths, false, false);
    }

    /**
     * Starts (or restarts) the count. showDays writes whole days as "N天"; unitText writes
     * "时分秒" instead of colons; showTenths adds tenths of a second; hideZeroHours leaves out a
     * zero hour; keepWhenOver leaves the zero time shown instead of clearing the text.
     */
    public void startCountDown(long millis, String prefix, boolean showDays, boolean unitText,
                               boolean showTenths, boolean hideZeroHours, boolean keepWhenOver) {
        cancel();
        long left = millis > TIMESTAMP_THRESHOLD ? millis - System.currentTimeMillis() : millis;
        this.prefix = prefix == null ? "" : prefix;
        this.showDays = showDays;
        this.unitText = unitText;
        this.showTenths = showTenths;
        this.hideZeroHours = hideZeroHours;
        this.keepWhenOver = keepWhenOver;
        endElapsed = SystemClock.elapsedRealtime() + left;
        running = true;
        tick.run();
    }

    public void startCountDownWithPrefix(long millis, String prefix, boolean showDays, boolean unitText,
                                         boolean showTenths) {
        startCountDown(millis, prefix, showDays, unitText, showTenths, false, false);
    }

    public void startPayCountDown(long millis, String prefix, boolean showDays, boolean unitText,
                                  boolean showTenths, boolean hideZeroHours, boolean keepWhenOver) {
        startCountDown(millis, prefix, showDays, unitText, showTenths, hideZeroHours, keepWhenOver);
    }

    /** Stops the count and leaves the text as it is. */
    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    private String format(long millis) {
        long totalSeconds = millis / 1000;
        long days = showDays ? totalSeconds / 86400 : 0;
        long hours = (totalSeconds - days * 86400) / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("天");
        boolean withHours = !(hideZeroHours && hours == 0 && days == 0);
        if (unitText) {
            if (withHours) sb.append(String.format(Locale.US, "%02d时", hours));
            sb.append(String.format(Locale.US, "%02d分%02d秒", minutes, seconds));
        } else {
            if (withHours) sb.append(String.format(Locale.US, "%02d:", hours));
            sb.append(String.format(Locale.US, "%02d:%02d", minutes, seconds));
        }
        if (showTenths) sb.append('.').append(millis % 1000 / 100);
        return sb.toString();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            handler.removeCallbacks(tick);
            tick.run();
        }
    }
}
