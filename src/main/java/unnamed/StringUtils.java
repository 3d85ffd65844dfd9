package unnamed;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * String checks and number/time text for the screens. Everything {@link StringUtils2} has
 * (isEmptyOrNull, isWhitespace, formatPriceText, formatStudyCount, formatWan, formatTimestamp,
 * buildFileName, ...) is inherited; this class adds the members that only the StringUtils,
 * StringUtil and TextUtil names are called with.
 */
public class StringUtils extends StringUtils2 {

    protected StringUtils() {
    }

    /** Null or nothing but blanks. */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isBlank(CharSequence str) {
        return isEmpty(str);
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmptyOrNull(str);
    }

    /** Same test as isEmptyOrNull (short names kept by older screens). */
    public static boolean p(String str) {
        return isEmptyOrNull(str);
    }

    public static boolean r(String str) {
        return isEmptyOrNull(str);
    }

    /** Equality of two texts, optionally ignoring case; two nulls are equal. */
    public static boolean equals(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /** A money amount with two decimals ("12" gives "12.00"); empty gives "0.00". */
    public static String formatPrice(String price) {
        return formatDecimalTwo(price);
    }

    public static String formatMoney(String money) {
        return formatDecimalTwo(money);
    }

    /** A count, from 10000 on in 万 with one decimal ("12345" gives "1.2万"); bad input gives "0". */
    public static String formatCount(String count) {
        try {
            return formatWan(count);
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    public static String formatNum(String count) {
        return formatCount(count);
    }

    /** Seconds as "mm:ss" ("125" gives "02:05"). */
    public static String formatSeconds(String seconds) {
        return formatSecondsColon(seconds);
    }

    public static String formatDuration(String seconds) {
        return formatSecondsColon(seconds);
    }

    public static String parseTime(String seconds) {
        return formatSecondsColon(seconds);
    }

    /**
     * A time from the server: a millisecond timestamp reads as "刚刚", "HH:mm" (today) or
     * "MM-dd"; a small number is a length in seconds and reads as "mm:ss"; any other text is
     * shown as it is.
     */
    public static String formatTime(String time) {
        if (isEmptyOrNull(time)) {
            return "";
        }
        String t = time.trim();
        if (!TextUtils.isDigitsOnly(t)) {
            return t.contains(".") && t.replace(".", "").length() > 0
                    && TextUtils.isDigitsOnly(t.replace(".", "")) ? formatSecondsColon(t) : t;
        }
        if (t.length() >= 12) {
            return formatTimestamp(t);
        }
        return formatSecondsColon(t);
    }

    /** A number text without its trailing zeros ("2.50" gives "2.5", "0" gives "0"). */
    public static String toNumber(String number) {
        if (isEmptyOrNull(number)) {
            return "0";
        }
        try {
            BigDecimal value = new BigDecimal(number.trim()).stripTrailingZeros();
            return value.signum() == 0 ? "0" : value.toPlainString();
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    /** The number in a text, 0 when it is empty or not a number ("12.7" gives 12). */
    public static int toInt(String number) {
        if (isEmptyOrNull(number)) {
            return 0;
        }
        try {
            return new BigDecimal(number.trim()).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseInt(String number) {
        return toInt(number);
    }

    /**
     * The extension of a URL's file, with its dot; when it has none, the usual one of the
     * media type (image ".jpg", video ".mp4", audio ".mp3").
     */
    public static String getExtension(String url, String type) {
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            return name.substring(dot).toLowerCase(Locale.ROOT);
        }
        if ("video".equals(type)) {
            return ".mp4";
        }
        if ("audio".equals(type)) {
            return ".mp3";
        }
        return ".jpg";
    }

    /** The local file name a downloaded video or audio is kept under (md5 of the URL + extension). */
    public static String getFileName(String url, String type) {
        return url == null ? "" : buildFileName(url, type);
    }
}
