// Stand-in for the Time-Selector library's org.feezu.liuli.timeselector.TimeFilterSelector (not
// served by any registry here): only what the app calls. The picker of a filter bar: the same
// bottom-sheet date/time picker as TimeSelector, limited to [startDate, endDate]; confirm hands the
// picked "yyyy-MM-dd HH:mm" to the ResultHandler, cancel calls the CancelHandler.
package org.feezu.liuli.timeselector;

import android.content.Context;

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

    public TimeFilterSelector(Context context, ResultHandler resultHandler, String startDate, String endDate,
                              CancelHandler cancelHandler) {
        super(context, startDate, endDate);
        this.resultHandler = resultHandler;
        this.cancelHandler = cancelHandler;
    }

    public void setMode(MODE mode) {
        setColumns(true, true, mode != MODE.YM, mode == MODE.YMDHM, mode == MODE.YMDHM);
    }

    @Override
    protected void onPicked(String time) {
        if (resultHandler != null) {
            resultHandler.handle(time);
        }
    }

    @Override
    protected void onCancelled() {
        if (cancelHandler != null) {
            cancelHandler.onCancel();
        }
    }
}
