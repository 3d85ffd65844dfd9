package unnamed;

/**
 * Display text of server times.
 */
public final class TimeFormatUtils {
    private TimeFormatUtils() {
    }

    /** A millisecond timestamp as "刚刚", "HH:mm" (today) or "MM-dd"; see StringUtils.formatTime. */
    public static String format(String time) {
        return StringUtils.formatTime(time);
    }
}
