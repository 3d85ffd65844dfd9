/*
 * Wraps a CountDownTimer built from totalMillis and intervalMillis, passing its ticks and its end
 * to optional listeners set through chainable setters. Only one timer is held at a time: start
 * cancels any running one before building a new one, and both cancel and the finish callback clear
 * the reference.
 */
package unnamed;

import android.os.CountDownTimer;

/**
 * A countdown that reports each tick (milliseconds left) and the end to its listeners.
 */
public class TimerHelper {

    public interface OnTickListener {
        void onTick(Long millisUntilFinished);
    }

    public interface OnFinishListener {
        void onFinish();
    }

    private final long totalMillis;
    private final long intervalMillis;
    private OnTickListener tickListener;
    private OnFinishListener finishListener;
    private CountDownTimer timer;

    public TimerHelper(long totalMillis, long intervalMillis) {
        this.totalMillis = totalMillis;
        this.intervalMillis = intervalMillis;
    }

    public TimerHelper setOnTickListener(OnTickListener listener) {
        this.tickListener = listener;
        return this;
    }

    public TimerHelper setOnFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
        return this;
    }

    /** Starts from the full time again; a running countdown is cancelled first. */
    public void start() {
        // Without this, a second start would leave the earlier timer running, and both would call
        // the listeners.
        cancel();
        timer = new CountDownTimer(totalMillis, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tickListener != null) tickListener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared before notifying, so a listener that calls start again keeps its new
                // timer.
                timer = null;
                if (finishListener != null) finishListener.onFinish();
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
