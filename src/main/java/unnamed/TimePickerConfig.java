/*
 * Shared picker settings. Colors, text size, cyclic scrolling and the default type are constants,
 * while the button texts, title and date and time unit labels are mutable statics.
 */
package unnamed;

import com.dalronia.carrytreasure.pickerview.data.Type;

public class TimePickerConfig
{
    public static final int WHITE_COLOR = 0xffffffff;
    public static final int GRAY_TEXT_COLOR = 0xff999999;
    public static final int DARK_TEXT_COLOR = 0xff404040;
    public static final boolean CYCLIC = true;//是否循环滚动
    public static final int TEXT_SIZE = 12;


    /**
     * These fields are not final, so a change made to them is seen by every reader.
     */
    public static String cancelText = "取消";
    public static String submitText = "确定";
    public static final int ACCENT_COLOR = 0xffe60012;

    public static String title = "TimePicker";

    public static final Type DEFAULT_TYPE = Type.ALL;//默认

    //标签
    public static String yearLabel = "年";
    public static String monthLabel = "月";
    public static String dayLabel = "日";
    public static String hourLabel = "时";
    public static String minuteLabel = "分";
}
