// Part of the stand-in for the Time-Selector library (org.feezu.liuli.timeselector; not served by
// any registry here): the date/time picker behind TimeSelector and TimeFilterSelector. Columns for
// year, month, day, hour and minute (as the mode shows them), limited to [start, end]; the picked
// time is handed over as "yyyy-MM-dd HH:mm" (columns not shown count as their first value).
package org.feezu.liuli.timeselector;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateTimePicker {

    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private final Context context;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private Calendar selected;
    private final boolean[] shown = {true, true, true, true, true};
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private String title;
    private boolean loop = true;
    private boolean cancelOnTouchOutside = true;
    private Dialog dialog;

    protected DateTimePicker(Context context, String startDate, String endDate) {
        this.context = context;
        Date s = parse(startDate);
        Date e = parse(endDate);
        start.setTime(s != null ? s : new Date(0));
        end.setTime(e != null ? e : new Date());
        for (Calendar c : new Calendar[]{start, end}) {
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        if (end.before(start)) {
            end.setTime(start.getTime());
        }
    }

    /** The picked time, "yyyy-MM-dd HH:mm". */
    protected abstract void onPicked(String time);

    /** The picker was closed without a pick. */
    protected abstract void onCancelled();

    /** Which of year, month, day, hour, minute are shown. */
    protected final void setColumns(boolean year, boolean month, boolean day, boolean hour, boolean minute) {
        shown[0] = year;
        shown[1] = month;
        shown[2] = day;
        shown[3] = hour;
        shown[4] = minute;
        refresh();
    }

    public void setTitle(String title) {
        this.title = title;
        if (dialog != null) {
            PickerDialog.setTitle(dialog, title);
        }
    }

    /** Whether the columns wrap around from their last value to their first. */
    public void setIsLoop(boolean loop) {
        this.loop = loop;
        refresh();
    }

    /** Whether a tap outside the picker closes it (as a cancel). */
    public void setCanceledOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /** Moves the earliest time that can be picked. */
    public void setStartTime(String startDate) {
        Date s = parse(startDate);
        if (s == null) {
            return;
        }
        start.setTime(s);
        if (end.before(start)) {
            end.setTime(start.getTime());
        }
        refresh();
    }

    /** Opens the picker (at the last picked or set time, else now, kept within range). */
    public void show() {
        if (dialog == null) {
            LinearLayout columns = new LinearLayout(context);
            columns.setOrientation(LinearLayout.HORIZONTAL);
            columns.setGravity(Gravity.CENTER);
            for (int i = 0; i < FIELDS.length; i++) {
                NumberPicker p = new NumberPicker(context);
                p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                final int column = i;
                p.setOnValueChangedListener((picker, oldVal, newVal) -> onColumnChanged(column, newVal));
                pickers[i] = p;
                columns.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            dialog = PickerDialog.create(context, title, columns, cancelOnTouchOutside,
                    () -> onPicked(format(selected)), this::onCancelled);
        }
        if (selected == null) {
            selected = Calendar.getInstance();
        }
        refresh();
        dialog.show();
    }

    /** Moves the columns to time ("yyyy-MM-dd HH:mm" or "yyyy-MM-dd"), kept within range. */
    public void setSelectedTime(String time) {
        Date d = parse(time);
        if (d == null) {
            return;
        }
        selected = Calendar.getInstance();
        selected.setTime(d);
        refresh();
    }

    // ---- internals ----

    private void onColumnChanged(int column, int value) {
        if (column == 1 || column == 0) {
            // Keep the day valid when the month or year changes (31 Jan -> Feb -> 28/29).
            int day = selected.get(Calendar.DAY_OF_MONTH);
            selected.set(Calendar.DAY_OF_MONTH, 1);
            selected.set(FIELDS[column], value);
            selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            selected.set(FIELDS[column], value);
        }
        refresh();
    }

    /** Clamps the selection into range field by field and shows each column's range. */
    private void refresh() {
        if (selected == null) {
            return;
        }
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        // The day is put back after year and month, so that a month change cannot roll it over.
        int wantedDay = selected.get(Calendar.DAY_OF_MONTH);
        selected.set(Calendar.DAY_OF_MONTH, 1);
        boolean onStart = true;
        boolean onEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int f = FIELDS[i];
            int min = onStart ? start.get(f) : selected.getActualMinimum(f);
            int max = onEnd ? end.get(f) : selected.getActualMaximum(f);
            if (f == Calendar.DAY_OF_MONTH) {
                max = Math.min(max, selected.getActualMaximum(f));
            }
            int current = f == Calendar.DAY_OF_MONTH ? wantedDay : selected.get(f);
            int value = shown[i] ? current : min;
            value = Math.max(min, Math.min(max, value));
            selected.set(f, value);
            onStart = onStart && value == start.get(f);
            onEnd = onEnd && value == end.get(f);
            NumberPicker p = pickers[i];
            if (p != null) {
                p.setVisibility(shown[i] ? android.view.View.VISIBLE : android.view.View.GONE);
                String[] labels = new String[max - min + 1];
                for (int v = min; v <= max; v++) {
                    int shownValue = f == Calendar.MONTH ? v + 1 : v;
                    labels[v - min] = f == Calendar.YEAR ? String.valueOf(shownValue)
                            : String.format(Locale.ROOT, "%02d", shownValue);
                }
                p.setDisplayedValues(null);
                p.setMinValue(min);
                p.setMaxValue(max);
                p.setDisplayedValues(labels);
                p.setValue(value);
                p.setWrapSelectorWheel(loop);
            }
        }
    }

    private static Date parse(String s) {
        if (s == null) {
            return null;
        }
        for (String pattern : new String[]{FORMAT, "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.ROOT).parse(s.trim());
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String format(Calendar c) {
        return new SimpleDateFormat(FORMAT, Locale.ROOT).format(c.getTime());
    }
}
