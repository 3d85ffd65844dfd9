// Stand-in for the Time-Selector library's org.feezu.liuli.timeselector.TimeFilterSelector (not
// served by any registry here): only what the app calls. The range picker of a filter bar: the same
// bottom-sheet date/time picker as TimeSelector, limited to [startDate, endDate], shown twice, for
// the start and then for the end (not before the start); the second confirm hands the range
// "start至end" (each "yyyy-MM-dd HH:mm"), which the filters split on 至, to the ResultHandler;
// cancel calls the CancelHandler.
package org.feezu.liuli.timeselector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TimeFilterSelector extends DateTimePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    public interface CancelHandler {
        void onCancel();
    }

    /** Columns shown: year-month-day, year-month, or year-month-day hour:minute (the default). */
    public enum MODE {
        YMD, YM, YMDHM
    }

    private final ResultHandler resultHandler;
    private final CancelHandler cancelHandler;
    private final String startDate;
    private String rangeStart;

    public TimeFilterSelector(Context context, ResultHandler resultHandler, String startDate, String endDate,
                              CancelHandler cancelHandler) {
        super(context, startDate, endDate);
        this.resultHandler = resultHandler;
        this.cancelHandler = cancelHandler;
        this.startDate = startDate;
    }

    public void setMode(MODE mode) {
        setColumns(true, true, mode != MODE.YM, mode == MODE.YMDHM, mode == MODE.YMDHM);
    }

    @Override
    protected void onPicked(String time) {
        if (rangeStart == null) {
            rangeStart = time;
            setStartTime(time);
            new Handler(Looper.getMainLooper()).post(this::show);   // once this confirm has closed it
            return;
        }
        String range = rangeStart + "至" + time;
        rangeStart = null;
        setStartTime(startDate);
        if (resultHandler != null) {
            resultHandler.handle(range);
        }
    }

    @Override
    protected void onCancelled() {
        rangeStart = null;
        setStartTime(startDate);
        if (cancelHandler != null) {
            cancelHandler.onCancel();
        }
    }
}
