package unnamed;

/**
 * The StringUtils time texts (formatTime: "刚刚", "HH:mm" today, "MM-dd" before) under the name
 * the news list uses.
 */
public class TimeUtil extends StringUtils {
    private TimeUtil() {
    }
}
