package com.dalronia.carrytreasure.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.EditText;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks a date (a customer's birthday) starting from a "y年m月d日" text and writes the picked
 * date back into a text field in the same form.
 */
public class DateTimePickDialogUtil {
    private static final Pattern DATE = Pattern.compile("(\\d{4})年(\\d{1,2})月(\\d{1,2})日");
    private final Activity activity;
    private final String initDate;

    public DateTimePickDialogUtil(Activity activity, String initDate) {
        this.activity = activity;
        this.initDate = initDate;
    }

    /** Opens the date picker; on "OK" the field shows the picked date. */
    public void dateTimePicKDialog(Context context, final EditText input) {
        Calendar c = Calendar.getInstance();
        if (initDate != null) {
            Matcher m = DATE.matcher(initDate);
            if (m.find()) {
                c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
            }
        }
        new DatePickerDialog(activity != null ? activity : context,
                (view, year, month, day) -> input.setText(year + "年" + (month + 1) + "月" + day + "日"),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
