/*
 * Holds a time picker's settings as public mutable fields. They are seeded from TimePickerConfig
 * defaults and fixed colour values.
 */
package unnamed;

import android.graphics.Color;

import com.dalronia.carrytreasure.pickerview.data.Type;

public class PickerOptions {
    public Type type = TimePickerConfig.DEFAULT_TYPE;

    /**
     * Colours are ARGB ints; the leading FF byte makes each of them fully opaque.
     */
    public int dividerColor = 0xFFE60012;
    //标题和按钮部分的颜色
    public int titleColor = Color.WHITE;//标题文字颜色
    public String submitText = TimePickerConfig.submitText;//提交文字
    public String cancelText = TimePickerConfig.cancelText;//取消文字
    public String titleText = TimePickerConfig.titleText;//标题文字
    //滚轮部分颜色
    public int textColorOut = 0xff999999;
    public int textColorCenter = 0xff404040;
    public int textSize = 12;

    //启用循环
    public boolean cyclic = true;

    public String yearLabel = TimePickerConfig.yearLabel;
    public String monthLabel = TimePickerConfig.monthLabel;
    public String dayLabel = TimePickerConfig.dayLabel;
    public String hourLabel = TimePickerConfig.hourLabel;
    public String minuteLabel = TimePickerConfig.minuteLabel;


    /**
     * Both bounds start at 0L, while currentDate takes the clock time when this object is built.
     */
    public DateValue startDate = new DateValue(0L);
    public DateValue endDate = new DateValue(0L);
    public DateValue currentDate = new DateValue(System.currentTimeMillis());

    /**
     * Stays null until a caller assigns it.
     */
    public Calendar calendar;


}
