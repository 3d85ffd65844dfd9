/*
 * A PopupWindow built in code: a bar with cancel, title and confirm, above three NumberPicker
 * wheels. parse turns the starting text into a year, month and day, clamped by the valid ranges. A
 * shared listener keeps the day wheel's maximum matched to the chosen year and month. The confirm
 * action is bound only in show, so the popup must be shown through show for confirming to fill a
 * field.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bottom popup with year, month and day wheels for a customer's birthday. It opens on the date
 * given as "yyyy年M月d日" (1985-1-1 when unreadable); "确定" writes the choice into the target
 * field as "yyyy-M-d".
 */
public class BirthdayPopWindow extends PopupWindow {

    private final Activity activity;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final TextView cancelButton;
    private final TextView confirmButton;

    public BirthdayPopWindow(Activity activity, String initialDate) {
        super(activity);
        this.activity = activity;
        // The current year is both the upper bound for parse's check and the last value on the
        // year wheel.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int[] date = parse(initialDate, thisYear);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (15 * activity.getResources().getDisplayMetrics().density);
        cancelButton = button(activity, "取消", pad);
        confirmButton = button(activity, "确定", pad);
        confirmButton.setTextColor(Color.parseColor("#5B52B5"));
        TextView title = new TextView(activity);
        title.setText("选择生日");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#333333"));
        bar.addView(cancelButton);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(confirmButton);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        yearPicker = picker(activity, 1900, thisYear, date[0]);
        monthPicker = picker(activity, 1, 12, date[1]);
        // The day wheel's range starts from the parsed month, for example 1..29 for February 2024.
        dayPicker = picker(activity, 1, daysIn(date[0], date[1]), date[2]);
        // When the year or month changes, the day range is reset. NumberPicker lowers its value to
        // a smaller maximum, so 31 January moved to February 2023 becomes 28.
        NumberPicker.OnValueChangeListener fixDays = (p, oldValue, newValue) -> {
            int max = daysIn(yearPicker.getValue(), monthPicker.getValue());
            dayPicker.setMaxValue(max);
        };
        yearPicker.setOnValueChangedListener(fixDays);
        monthPicker.setOnValueChangedListener(fixDays);
        LinearLayout.LayoutParams third = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(yearPicker, third);
        wheels.addView(monthPicker, new LinearLayout.LayoutParams(third));
        wheels.addView(dayPicker, new LinearLayout.LayoutParams(third));
        root.addView(wheels);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelButton.setOnClickListener(v -> dismiss());
    }

    private static TextView button(Context context, String text, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(pad, pad, pad, pad);
        view.setTextColor(Color.parseColor("#666666"));
        return view;
    }

    private static NumberPicker picker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // The start value is clamped into range; if it were out of range, setValue would instead
        // move it to the other end.
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus and
        // opening the keyboard, so values are chosen by scrolling only.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    static int daysIn(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear resets all fields, including time of day, so only the year and month set next
        // decide the result.
        calendar.clear();
        // Calendar months count from 0, so month 2 is set as 1: daysIn(2024, 2) gives 29 and
        // daysIn(2023, 2) gives 28.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** "1990年5月3日" → {1990, 5, 3}; anything else → {1985, 1, 1}. */
    static int[] parse(String text, int thisYear) {
        if (text != null) {
            // "日" is optional and find allows text around the date, so both "生日 1990年5月3日" and
            // "1990年5月3" match.
            Matcher m = Pattern.compile("(\\d{4})年(\\d{1,2})月(\\d{1,2})日?").matcher(text);
            if (m.find()) {
                int year = Integer.parseInt(m.group(1));
                int month = Integer.parseInt(m.group(2));
                int day = Integer.parseInt(m.group(3));
                // A date that matches but is impossible falls back to the default: "2001年2月30日"
                // fails because 30 > 28.
                if (year >= 1900 && year <= thisYear && month >= 1 && month <= 12 && day >= 1 && day <= daysIn(year, month)) {
                    return new int[]{year, month, day};
                }
            }
        }
        return new int[]{1985, 1, 1};
    }

    /** Shows the wheels at the bottom of the screen; "确定" fills target. */
    public void show(Context context, final EditText target) {
        // The listener is bound here so it captures this call's target; each show replaces the
        // previous one.
        confirmButton.setOnClickListener(v -> {
            // The date is written without zero padding, for example "1990-5-3".
            target.setText(yearPicker.getValue() + "-" + monthPicker.getValue() + "-" + dayPicker.getValue());
            dismiss();
        });
        // A finishing activity's window cannot host the popup, so it is not shown; the confirm
        // listener set above stays in place.
        if (activity.isFinishing()) return;
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
