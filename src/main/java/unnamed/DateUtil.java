package unnamed;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the screens show them. Times from the server come as millisecond
 * timestamps or as date texts ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
 * "yyyy-MM"); the members that take a String accept both. Durations from the server are in
 * seconds. DateUtils is the same helper.
 */
public class DateUtil {

    /** The pattern of the app's date-time pickers. */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy-MM", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyy年MM月dd日"};

    protected DateUtil() {
    }

    private static SimpleDateFormat fmt(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    /* ===== parsing ===== */

    /** A timestamp (ms) or date text as a Date; null when it is neither. */
    public static Date parse(String time) {
        if (time == null) {
            return null;
        }
        String t = time.trim();
        if (t.isEmpty() || "null".equals(t)) {
            return null;
        }
        if (TextUtils.isDigitsOnly(t) && t.length() >= 9) {
            try {
                return new Date(Long.parseLong(t));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        for (String pattern : PATTERNS) {
            try {
                SimpleDateFormat f = fmt(pattern);
                f.setLenient(false);
                return f.parse(t);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    /** {@code time} read with {@code pattern}; null when it does not match. */
    public static Date parse(String time, String pattern) {
        if (time == null) {
            return null;
        }
        try {
            return fmt(pattern).parse(time.trim());
        } catch (ParseException e) {
            return parse(time);
        }
    }

    public static Date parseDate(String time) {
        return parse(time);
    }

    public static Date parseDate(String time, String pattern) {
        return parse(time, pattern);
    }

    /** A date text or timestamp as milliseconds; 0 when it cannot be read. */
    public static long toTimestamp(String time, String pattern) {
        Date d = parse(time, pattern);
        return d == null ? 0 : d.getTime();
    }

    /* ===== formatting ===== */

    public static String format(Date date, String pattern) {
        return date == null ? "" : fmt(pattern).format(date);
    }

    public static String format(long millis, String pattern) {
        return fmt(pattern).format(new Date(millis));
    }

    /** A timestamp or date text in {@code pattern}; text that cannot be read comes back as it is. */
    public static String format(String time, String pattern) {
        Date d = parse(time);
        if (d == null) {
            return time == null ? "" : time;
        }
        return format(d, pattern);
    }

    /** Now in {@code pattern}. */
    public static String format(String pattern) {
        return format(new Date(), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatDate(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatDate(String time, String pattern) {
        return format(time, pattern);
    }

    /** The day of a timestamp or date text, "yyyy-MM-dd". */
    public static String formatDate(String time) {
        return format(time, "yyyy-MM-dd");
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatMillis(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String millisToString(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String reformat(String time, String pattern) {
        return format(time, pattern);
    }

    public static String reformatDate(String time, String pattern) {
        return format(time, pattern);
    }

    public static String parseAndFormat(String time, String pattern) {
        return format(time, pattern);
    }

    /** A picked date-time as the pickers show it ("yyyy-MM-dd HH:mm"). */
    public static String formatDisplayTime(String time) {
        return format(time, DEFAULT_PATTERN);
    }

    /** Timestamp or date text as "yyyy-MM-dd HH:mm". */
    public static String formatTimestamp(String time) {
        return format(time, DEFAULT_PATTERN);
    }

    /**
     * When something happened, short: "刚刚" within a minute, "HH:mm" today, "MM-dd HH:mm" this
     * year, else "yyyy-MM-dd HH:mm". Text that is not a time comes back as it is.
     */
    public static String formatTime(String time) {
        Date d = parse(time);
        if (d == null) {
            return time == null ? "" : time;
        }
        return relative(d);
    }

    public static String formatTime(Long millis) {
        return millis == null ? "" : relative(new Date(millis));
    }

    public static String formatMillis(String time) {
        return formatTime(time);
    }

    public static String formatChatTime(Long millis) {
        return formatTime(millis);
    }

    private static String relative(Date d) {
        long diff = System.currentTimeMillis() - d.getTime();
        if (diff >= 0 && diff < 60_000L) {
            return "刚刚";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(d);
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        if (sameYear && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return format(d, "HH:mm");
        }
        return format(d, sameYear ? "MM-dd HH:mm" : DEFAULT_PATTERN);
    }

    /* ===== now ===== */

    public static String formatNow(String pattern) {
        return format(new Date(), pattern);
    }

    public static String getCurrentDate(String pattern) {
        return formatNow(pattern);
    }

    public static String getCurrentTime(String pattern) {
        return formatNow(pattern);
    }

    public static String currentTime(String pattern) {
        return formatNow(pattern);
    }

    public static String getNowFormatted(String pattern) {
        return formatNow(pattern);
    }

    public static String getNowString(String pattern) {
        return formatNow(pattern);
    }

    public static String now(String pattern) {
        return formatNow(pattern);
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int currentYear() {
        return getYear();
    }

    public static int getCurrentYear() {
        return getYear();
    }

    /** This month, 1 to 12. */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** A follow-up record's time: now, or {@code millis}, as "yyyy-MM-dd HH:mm:ss". */
    public static String getCreateTime() {
        return formatNow("yyyy-MM-dd HH:mm:ss");
    }

    public static String getCreateTime(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /** The same time as the form shows it, "yyyy-MM-dd HH:mm". */
    public static String getDisplayDate() {
        return formatNow(DEFAULT_PATTERN);
    }

    public static String getDisplayDate(long millis) {
        return format(millis, DEFAULT_PATTERN);
    }

    /** The day {@code days} days before today, "yyyy-MM-dd" (the start of a "last N days" range). */
    public static String getDateAfterDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return format(c.getTime(), "yyyy-MM-dd");
    }

    /** The day {@code months} months before today, "yyyy-MM-dd". */
    public static String getDateAfterMonths(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months);
        return format(c.getTime(), "yyyy-MM-dd");
    }

    /* ===== spans ===== */

    /**
     * The span between two times (ms texts or date texts), in either order, as
     * {days, hours, minutes, seconds}. An unreadable time counts as now.
     */
    public static long[] getTimeDiff(String from, String to) {
        Date a = parse(from);
        Date b = parse(to);
        long start = a != null ? a.getTime() : System.currentTimeMillis();
        long end = b != null ? b.getTime() : System.currentTimeMillis();
        long seconds = Math.abs(end - start) / 1000;
        return new long[]{seconds / 86400, (seconds % 86400) / 3600, (seconds % 3600) / 60, seconds % 60};
    }

    public static long[] getTimeDifference(String from, String to) {
        return getTimeDiff(from, to);
    }

    public static long[] getCountdownParts(String now, String start) {
        return getTimeDiff(now, start);
    }

    /** Whole days from {@code from} to {@code to} (negative when {@code to} is earlier). */
    public static int daysBetween(Date from, Date to) {
        if (from == null || to == null) {
            return 0;
        }
        Calendar a = dayStart(from);
        Calendar b = dayStart(to);
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86_400_000d);
    }

    private static Calendar dayStart(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Full years from {@code birth} to today; 0 for null. */
    public static int getAge(Date birth) {
        if (birth == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /* ===== durations (seconds) ===== */

    /** "mm:ss" or "HH:mm:ss" as seconds; 0 when it cannot be read. */
    public static int toSeconds(String time) {
        if (time == null || time.trim().isEmpty()) {
            return 0;
        }
        int total = 0;
        try {
            for (String part : time.trim().split(":")) {
                total = total * 60 + (int) Float.parseFloat(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return total;
    }

    /**
     * A length in seconds as four pieces to join: days, hours, minutes, seconds with their unit
     * ("天", "小时", "分", "秒"); leading zero units are empty ("4530" gives "", "1小时", "15分",
     * "30秒"). Text that is not a number gives four empty pieces.
     */
    public static String[] formatDuration(String seconds) {
        long total;
        try {
            total = seconds == null ? 0 : (long) Double.parseDouble(seconds.trim());
        } catch (NumberFormatException e) {
            return new String[]{"", "", "", ""};
        }
        long d = total / 86400;
        long h = (total % 86400) / 3600;
        long m = (total % 3600) / 60;
        long s = total % 60;
        return new String[]{
                d > 0 ? d + "天" : "",
                d > 0 || h > 0 ? h + "小时" : "",
                d > 0 || h > 0 || m > 0 ? m + "分" : "",
                s + "秒"};
    }

    public static String[] formatDurationParts(String seconds) {
        return formatDuration(seconds);
    }

    public static String[] splitDuration(String seconds) {
        return formatDuration(seconds);
    }

    public static String[] splitTime(String seconds) {
        return formatDuration(seconds);
    }
}
