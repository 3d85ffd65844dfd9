/*
 * A bottom dialog built in code: a coloured bar with cancel, title and confirm, above a row of
 * WheelView columns. Builder writes the settings into one dialog before it is shown, and
 * onCreateView reads them to create the wheels set to the current time. Changing the month or year
 * rebuilds the day range, and confirm turns the wheel values into epoch milliseconds for the
 * callback.
 */
package com.dalronia.carrytreasure.pickerview;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalronia.carrytreasure.pickerview.data.Type;
import com.dalronia.carrytreasure.pickerview.listener.OnDateSetListener;
import com.dalronia.carrytreasure.pickerview.wheel.WheelView;

import java.util.Calendar;

/**
 * A time picker shown from the bottom: columns for the parts of the time (see {@link Type}),
 * starting at the current time; "确定" reports the picked time to the callback.
 */
public class TimePickerDialog extends DialogFragment {
    /**
     * Defaults used when the Builder leaves a setting unset.
     */
    private Type type = Type.ALL;
    private OnDateSetListener callBack;
    private String title = "";
    private int themeColor = Color.parseColor("#ED5514");
    private int selectorColor = Color.parseColor("#333333");
    private int textSize = 14;
    /**
     * Applies to the month, day, hour and minute wheels, never to the year.
     */
    private boolean cyclic = true;

    /**
     * These are created in onCreateView; year stays null unless the type is ALL, and selectedYear
     * then uses the current year.
     */
    private WheelView year;
    private WheelView month;
    private WheelView day;
    private WheelView hour;
    private WheelView minute;

    public static class Builder {
        /**
         * build returns this same instance, so Builder calls made after build still change the
         * returned dialog.
         */
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setType(Type type) {
            // A null type falls back to ALL.
            dialog.type = type == null ? Type.ALL : type;
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public Builder setTitleStringId(String title) {
            dialog.title = title == null ? "" : title;
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            dialog.selectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int sp) {
            dialog.textSize = sp;
            return this;
        }

        /** Whether the columns wrap around at their ends. */
        public Builder setCyclic(boolean cyclic) {
            dialog.cyclic = cyclic;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(requireContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(themeColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText("取消");
        cancel.setOnClickListener(v -> dismiss());
        TextView titleView = barText(title);
        titleView.setGravity(Gravity.CENTER);
        TextView sure = barText("确定");
        sure.setOnClickListener(v -> {
            // pickedMillis reads the wheels at the moment of the tap, and the callback runs before
            // the dialog closes.
            if (callBack != null) callBack.onDateSet(this, pickedMillis());
            dismiss();
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        // The title takes all width left between the two buttons.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, dp(44), 1f));
        bar.addView(sure, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(requireContext());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        Calendar now = Calendar.getInstance();
        if (type == Type.ALL) {
            year = wheel(wheels);
            // The year covers 50 years either side of now and never wraps.
            year.setRange(now.get(Calendar.YEAR) - 50, now.get(Calendar.YEAR) + 50, "年", false);
            year.setValue(now.get(Calendar.YEAR));
        }
        month = wheel(wheels);
        month.setRange(1, 12, "月", cyclic);
        // Calendar.MONTH counts from 0, so 1 is added for the 1..12 wheel.
        month.setValue(now.get(Calendar.MONTH) + 1);
        day = wheel(wheels);
        // The day wheel needs its range, taken from the month already set, before setValue can
        // place today's day.
        updateDays();
        day.setValue(now.get(Calendar.DAY_OF_MONTH));
        hour = wheel(wheels);
        hour.setRange(0, 23, "时", cyclic);
        hour.setValue(now.get(Calendar.HOUR_OF_DAY));
        minute = wheel(wheels);
        minute.setRange(0, 59, "分", cyclic);
        minute.setValue(now.get(Calendar.MINUTE));
        // When the month or year changes, the day count is recomputed, and WheelView.setRange
        // pulls an out-of-range day down: day 31 moved into a 29-day February becomes 29.
        month.setOnValueChangedListener((p, o, n) -> updateDays());
        if (year != null) year.setOnValueChangedListener((p, o, n) -> updateDays());
        root.addView(wheels);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Done in onStart because the dialog window exists by then; the window sits at the
            // bottom and spans the full width.
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView barText(String text) {
        TextView t = new TextView(requireContext());
        t.setText(text);
        t.setTextColor(Color.WHITE);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        t.setGravity(Gravity.CENTER);
        t.setPadding(dp(16), 0, dp(16), 0);
        return t;
    }

    private WheelView wheel(LinearLayout parent) {
        WheelView w = new WheelView(requireContext());
        // NumberPicker.setTextColor and setTextSize exist only from API 29, so on older devices
        // the colour and size settings are ignored.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            w.setTextColor(selectorColor);
            w.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        }
        // Zero width with weight 1 gives every column an equal share of the row.
        parent.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return w;
    }

    private int selectedYear() {
        return year != null ? year.getValue() : Calendar.getInstance().get(Calendar.YEAR);
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields; day 1 is valid in every month, so
        // getActualMaximum gives that month's length, such as 29 for February in a leap year.
        c.clear();
        c.set(selectedYear(), month.getValue() - 1, 1);
        day.setRange(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "日", cyclic);
    }

    private long pickedMillis() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Seconds are set to 0 and clear() zeroes the milliseconds, so the result is a whole
        // minute in the default time zone.
        c.set(selectedYear(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue(), 0);
        return c.getTimeInMillis();
    }
}
