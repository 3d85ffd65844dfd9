/*
 * Turns raw text from the server and screens into display strings and checks. It covers blank
 * tests, prices, counts in 万, second and timestamp labels, ID and bank card checks and masks, and
 * md5-based cache keys and file names. Most methods are static chains onto a few workers
 * (isEmptyOrNull, formatDecimalTwo, formatWan, formatSecondsColon, md5), so changing one of these
 * changes every alias that forwards to it. The only state is the compiled patterns and the
 * per-thread date formats. extractVideoMetadataAsync reads a remote video's size and first-second
 * frame on its own thread and hands them to a callback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串相关处理: string checks and number/time text for the screens (isEmptyOrNull, isWhitespace,
 * formatPriceText, formatStudyCount, formatWan, formatTimestamp, buildFileName, ...). StringUtil,
 * TextUtil and the other helper names extend it.
 */
public class StringUtils {

    /**
     * Protected rather than private, so that subclasses can extend this class while nothing
     * outside creates instances.
     */
    protected StringUtils() {
    }

    /** Null or nothing but blanks. */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isBlank(CharSequence str) {
        // For a CharSequence this is the trim test above. A String argument resolves to
        // isBlank(String), which uses isWhitespace instead.
        return isEmpty(str);
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmptyOrNull(str);
    }

    /** Equality of two texts, optionally ignoring case; two nulls are equal. */
    public static boolean equals(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            // When one side is null the result is true only if both are null, because a == b is
            // then a reference test.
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
            // formatWan lets NumberFormatException out for text such as "abc"; catching it here is
            // what makes "0" the fallback. Text below 10000 comes back unchanged.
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
        // isEmptyOrNull also treats the literal text "null" as empty, so it gives "" as well.
        if (isEmptyOrNull(time)) {
            return "";
        }
        String t = time.trim();
        if (!TextUtils.isDigitsOnly(t)) {
            // Handles texts with a dot, such as "90.5", which isDigitsOnly rejects. If the text is
            // digits once the dots are removed, it becomes "01:30"; anything else, such as
            // "12:30", is returned as it is.
            return t.contains(".") && t.replace(".", "").length() > 0
                    && TextUtils.isDigitsOnly(t.replace(".", "")) ? formatSecondsColon(t) : t;
        }
        // Twelve or more digits are read as epoch milliseconds. Shorter digit runs are second
        // counts, so "125" gives "02:05".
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
            // stripTrailingZeros keeps the scale of a zero, so "0.00" could print as "0.00"
            // without this check. toPlainString keeps "100" from printing as "1E+2".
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
            // intValue truncates toward zero ("-3.9" gives -3). For values beyond int range it
            // keeps only the low 32 bits.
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
        // lastIndexOf returns -1 when there is no slash, so +1 takes the whole text.
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            // Lower-cased, so "clip.MP4?x=1" gives ".mp4". A dot anywhere in the last path segment
            // counts, so "v1.2/file" sees no dot in "file" and falls to the type default.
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
        // A null URL gives "" here, so buildFileName is never called with null from this path.
        return url == null ? "" : buildFileName(url, type);
    }

    // 字母数字中文开头判断正则
    public final static String alnumChineseRegex = "^[a-z0-9A-Z\\u4e00-\\u9fa5]+$";

    /**
     * Only space, tab, CR and LF count as blank. Unlike isEmptyOrNull, the text "null" is not
     * blank.
     */
    public static boolean isWhitespace(String str) {
        if ((str == null) || ("".equals(str))) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c != ' ') && (c != '\t') && (c != '\r') && (c != '\n')) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmptyOrNull(String str) {
        // The literal text "null", after trimming, counts as empty, so server fields serialized as
        // "null" read as missing.
        return (str == null) || ("".equals(str.trim())) || (str.trim().length() == 0) || ("null".equals(str.trim()));
    }

    /**
     * 判断开头为字母或数字或中文
     */
    public static boolean startsWithAlnumChinese(String s) {
        if (isEmptyOrNull(s)) {
            return false;
        } else {
            Pattern p = Pattern.compile(getAlnumChineseRegex());
            Matcher m = p.matcher(s.charAt(0) + "");
            return m.matches();
        }
    }

    /**
     * 去除非字母数字的字符、trim
     *
     * @return 清洗后的字符串
     */
    public static String stripNonAlphanumeric(String str) {
        String regEx = "[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(regEx);
        // Removes every char outside ASCII letters and digits, including spaces and Chinese, so
        // "A-1 b" gives "A1b".
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 中文数字转化成数字
     */
    public static int chineseNumeralToInt(String chineseNumeral) {
        // The marker text is removed before the empty check, so a text made only of it returns 0.
        chineseNumeral = chineseNumeral.replaceAll("tjke", "");
        if (isEmptyOrNull(chineseNumeral)) {
            return 0;
        }
        int len = chineseNumeral.length();
        int[] intArry = new int[len];

        // Each char maps to one digit by position, not by unit. Any unknown char, 十 included,
        // becomes 1, so "十二" gives 12 and "二十" gives 21.
        for (int i = 0; i < chineseNumeral.length(); i++) {
            String s = chineseNumeral.substring(i, i + 1);
            if ("一".equals(s))
                intArry[i] = 1;
            else if ("二".equals(s))
                intArry[i] = 2;
            else if ("三".equals(s))
                intArry[i] = 3;
            else if ("四".equals(s))
                intArry[i] = 4;
            else if ("五".equals(s))
                intArry[i] = 5;
            else if ("六".equals(s))
                intArry[i] = 6;
            else if ("七".equals(s))
                intArry[i] = 7;
            else if ("八".equals(s))
                intArry[i] = 8;
            else if ("九".equals(s))
                intArry[i] = 9;
            else if ("零".equals(s))
                intArry[i] = 0;
            else
                intArry[i] = 1;
        }
        // More than three chars always gives 0. Otherwise the digits are read as a positional
        // number, e.g. "一零二" gives 102.
        if (len > 3) {
            return 0;
        }
        if (len == 3) {
            return intArry[0] * 100 + intArry[1] * 10 + intArry[2];
        } else if (len == 2) {
            return intArry[0] * 10 + intArry[1];
        } else {
            return intArry[0];
        }
    }

    public static String formatSecondsColon(String seconds) {
        // The "0" shortcut only catches the exact text; "0.0" reaches the parse and ends as
        // "00:00" through the zero check.
        if (isEmptyOrNull(seconds) || "0".equals(seconds)) {
            return "00:00";
        }
        int second = 0;
        try {
            if (seconds.contains(".")) {
                // The cast truncates, so "90.9" becomes 90 seconds ("01:30"). Unparsable text
                // leaves second at 0 and gives "00:00".
                second = (int) Float.parseFloat(seconds);
            } else {
                second = Integer.parseInt(seconds);
            }
        } catch (NumberFormatException e) {

        }
        if (second == 0) {
            return "00:00";
        }
        // Minutes are not capped at 60: 3725 seconds gives "62:05".
        int minute1 = second / 60;
        int second1 = second % 60;
        second = (second1 == 0 ? 0 : second1);
        return String.format("%02d", minute1) + ":" + String.format("%02d", second);
    }

    /**
     * Same parsing as formatSecondsColon with quote marks as separators: "125" gives 02'05".
     */
    public static String formatSecondsQuote(String seconds) {
        if (isEmptyOrNull(seconds)) {
            return "00'00\"";
        }
        int second = 0;
        try {
            if (seconds.contains(".")) {
                second = (int) Float.parseFloat(seconds);
            } else {
                second = Integer.parseInt(seconds);
            }
        } catch (NumberFormatException e) {

        }
        if (second == 0) {
            return "00'00\"";
        }
        int minute1 = second / 60;
        int second1 = second % 60;
        second = (second1 == 0 ? 0 : second1);
        return String.format("%02d", minute1) + "'" + String.format("%02d", second) + "\"";
    }

    /**
     * Used by isEmail with matches(), so the whole text must fit, not just a part of it.
     */
    public final static Pattern emailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    public final static Pattern imagePattern = Pattern.compile(".*?(gif|jpeg|png|jpg|bmp)");

    public final static Pattern urlPattern = Pattern.compile("^(https|http)://.*?$(net|com|.com.cn|org|me|)");

    public static boolean isEmail(String email) {
        if (email == null || email.trim().length() == 0) return false;
        // Blank text is rejected before the regex runs.
        return emailPattern.matcher(email).matches();
    }

    public static String getAlnumChineseRegex() {
        return alnumChineseRegex;
    }

    public static boolean isIdCard(String idCard) {
        // Exactly 18 chars (17 digits plus a digit or X/x) or exactly 15 digits. The pattern is
        // compiled again on each call.
        Pattern p = Pattern.compile("\\d{17}[0-9Xx]|\\d{15}");
        Matcher m = p.matcher(idCard);
        return m.matches();
    }


    public static boolean isLuhnValid(String numCard) {
        // The last char is taken as the check digit and the rest as the payload. For "79927398713"
        // the payload "7992739871" computes to '3', which matches.
        final char check = computeLuhnCheckDigit(numCard.substring(0, numCard.length() - 1));
        return check != 'N' && numCard.charAt(numCard.length() - 1) == check;
    }

    /**
     * 按Luhn算法计算校验位，输入不是纯数字时返回'N'
     */
    public static char computeLuhnCheckDigit(String digits) {
        if (digits == null || digits.trim().length() == 0 || !digits.matches("\\d+")) {
            return 'N';
        }
        char[] chars = digits.trim().toCharArray();
        int sum = 0;
        // j counts from the rightmost payload digit, so that digit and every second one to its
        // left are doubled. A doubled digit above 9 has its two digits summed (8*2=16 gives 7).
        for (int i = chars.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chars[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                k = k / 10 + k % 10;
            }
            sum += k;
        }
        // Rounds the sum up to the next multiple of 10. For "7992739871" the sum is 67, so the
        // check digit is 10-7=3.
        return (sum % 10 == 0) ? '0' : (char) ((10 - sum % 10) + '0');
    }

    public static String xorTransform(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // XOR with the same constant is its own inverse, so calling this twice returns the
            // original text.
            chars[i] = (char) (chars[i] ^ 116);
        }
        return new String(chars);
    }

    public static String maskIdCard(String txt) {
        // Only the first and last chars stay visible; any length other than 15 or 18 gives "".
        if (txt.length() == 15)
            return txt.substring(0, 1) + "*************" + txt.substring(14, 15);
        else if (txt.length() == 18)
            return txt.substring(0, 1) + "****************" + txt.substring(txt.length() - 1);
        else
            return "";
    }

    public static String formatDecimalTwo(String price) {
        try {
            if (isEmptyOrNull(price)) {
                price = "0";
            }
            DecimalFormat df = new DecimalFormat("0.00");
            // DecimalFormat rounds half-even ("2.345" gives "2.34") and uses the default locale's
            // separator. A parse failure gives "0", not "0.00".
            return df.format(new BigDecimal(price)).trim();
        } catch (Exception e) {
            return "0";
        }
    }

    public static String formatPriceText(String price) {
        return formatDecimalTwo(price);
    }

    public static String formatDecimalOne(Object number) {
        try {
            // String.valueOf(null) is the text "null", which isEmptyOrNull treats as empty, so a
            // null number gives "0.0".
            String num = String.valueOf(number);
            if (isEmptyOrNull(num)) {
                num = "0.0";
            }
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(new BigDecimal(num)).trim();
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Each thread gets its own SimpleDateFormat because the class keeps mutable parse state
     * between calls.
     */
    public static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    public static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    public static String formatInteger(double num) {
        DecimalFormat df = new DecimalFormat();
        String style = "0";
        df.applyPattern(style);
        // The "0" pattern rounds half-even: 12.5 gives "12" and 13.5 gives "14".
        return df.format(num);
    }

    public static String formatPercent(double num) {
        DecimalFormat df = new DecimalFormat();
        String style = "0.00%";
        df.applyPattern(style);
        // The "%" pattern multiplies by 100: 0.1234 gives "12.34%".
        return df.format(num);
    }

    public static String formatFloat(float num) {
        return num == 0 ? "0" : new DecimalFormat("#.##").format(num);
    }

    public static String formatDecimalFromString(String num) {
        if (isEmptyOrNull(num)) {
            return "0";
        }
        try {
            // "#.##" drops trailing zeros: "3.456" gives "3.46" and "35.0" gives "35".
            return new DecimalFormat("#.##").format(Float.parseFloat(num));
        } catch (Exception e) {
            return "0";
        }
    }

    public static String formatStudyCount(String count) {
        if (isEmptyOrNull(count)) {
            return "0次学习";
        }
        // Unlike formatCount, nothing here catches NumberFormatException, so a non-number throws.
        double c = Double.parseDouble(count);
        // Locale.CHINA fixes the decimal point. 12345 gives "1.2万次学习", while text under 10000
        // keeps its original form, e.g. "0012".
        return c >= 10000 ? String.format(Locale.CHINA, "%.1f", c / 10000) + "万次学习" : count + "次学习";
    }

    public static String formatWan(String count) {
        if (isEmptyOrNull(count)) {
            return "0";
        }
        double c = Double.parseDouble(count);
        return c >= 10000 ? String.format(Locale.CHINA, "%.1f", c / 10000) + "万" : count;
    }

    public static String formatWanWithUnit(String count, String unit) {
        if (isEmptyOrNull(count)) {
            return "0";
        }
        double c = Double.parseDouble(count);
        // Keeps only whole 万, padded to two digits: 50000 gives "05" plus unit and 123456 gives
        // "12" plus unit.
        return c >= 10000 ? String.format(Locale.CHINA, "%02d", (int) (c / 10000)) + unit : count;
    }

    public static String formatWanSuffixW(String count) {
        if (isEmptyOrNull(count)) {
            return "";
        }
        double c = Double.parseDouble(count);
        // Same rule as formatWan with "w" as the suffix, but empty text gives "" instead of "0".
        return c >= 10000 ? String.format(Locale.CHINA, "%.1f", c / 10000) + "w" : count;
    }

    public static String buildQrUrlHash(String url, String qrUrl) {
        try {
            String qrurl = "";
            if (!StringUtils.isEmptyOrNull(qrUrl)) {
                qrurl = URLEncoder.encode(qrUrl, "utf-8");
            }
            // The encoded qrUrl joins with & when the URL already has a query and with ?
            // otherwise. The hash is then taken over the combined text, so the same pair always
            // gives the same key.
            if (url.contains("?")) {
                if (!StringUtils.isEmptyOrNull(qrurl))
                    url += "&qrurl=" + qrurl;
            } else {
                if (!StringUtils.isEmptyOrNull(qrurl)) {
                    url += "?qrurl=" + qrurl;
                }
            }
            return StringUtils.md5(url);
        } catch (Exception e) {
            return "";
        }
    }


    public static String md5(String condition) {
        // Returns "" for empty text, including the literal "null", so such inputs all share one
        // key.
        if (StringUtils.isEmptyOrNull(condition))
            return "";
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            byte[] mds = digest.digest(condition.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(40);
            for (byte x : mds) {
                // A byte below 0x10 gets a leading zero, so the result is always 32 lowercase hex
                // chars.
                if ((x & 0xff) >> 4 == 0) {
                    sb.append("0").append(Integer.toHexString(x & 0xff));
                } else {
                    sb.append(Integer.toHexString(x & 0xff));
                }
            }
            condition = sb.toString();

            return condition;
        } catch (Exception e) {
        }
        // Reached only when the digest or UTF-8 encoding throws; every failure then maps to this
        // one fixed name.
        return "wenjian";
    }


    public static String buildFileName(String url, String type) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (fileName.contains("?")) {
            // Drops the query so "a.mp4?t=1" yields ".mp4". The extension keeps its original case.
            fileName = fileName.substring(0, fileName.lastIndexOf("?"));
        }

        String ext = "";
        if ("image".equals(type)) {
            ext = fileName.lastIndexOf(".") != -1 ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
            return ext;
        } else if ("video".equals(type)) {
            ext = fileName.lastIndexOf(".") != -1 ? fileName.substring(fileName.lastIndexOf(".")) : ".mp4";
            // The hash covers the whole URL, query included, so URLs that differ only in the query
            // get different file names.
            return md5(url) + ext;
        } else if ("audio".equals(type)) {
            ext = fileName.lastIndexOf(".") != -1 ? fileName.substring(fileName.lastIndexOf(".")) : ".mp3";
            return md5(url) + ext;
        }
        return "";
    }


    public static void extractVideoMetadataAsync(Context context, String url, final VideoInfoCallback callback) {
        // A new single-thread executor per call; the finally block below shuts it down once this
        // one task ends.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // 下面是需要的参数：宽、高、缩略图文件名
                String width = "";
                String height = "";

                String[] info = new String[3];

                // 解析可能会很久，放在子线程里做
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                try {
                    // With an empty URL nothing is read and the callback is never called.
                    if (!StringUtils.isEmptyOrNull(url)) {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent",
                                "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");

                        retr.setDataSource(url, headers);
                        retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // 这里是获取视频的原始宽度和高度
                        width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                        info[0] = width;
                        info[1] = height;

                        // getFrameAtTime takes microseconds, so this is the frame at one second.
                        Bitmap bitmap = retr.getFrameAtTime(1 * 1000000);

                        // The thumbnail is named after md5 of the URL, so the same video always
                        // maps to the same file in the thumbnail directory.
                        boolean isSaved = ImageSaver.saveBitmap(context, bitmap, md5(url) + ".jpg", ImageStoreKt.getThumbDirectory(context), false);
                        info[2] = isSaved ? md5(url) + ".jpg" : "";
                        // The callback runs on the executor thread, not the main thread. It gets
                        // width, height and the thumbnail name, which is "" when saving failed. On
                        // an exception before this line it is not called.
                        callback.onVideoInfo(info, bitmap);

                        Logger.log("videoInfoNet", "url=" + url + ",width=" + width + ",height=" + height + ",thumb=" + md5(url) + ".jpg");

                        // 这里需要关闭
                        retr.release();
                    }
                } catch (Exception e) {
                    Logger.log("videoInfoNet", "url=" + url + ",width=" + 0 + ",height=" + 0 + ",thumb=" + md5(url) + ".jpg");
                    e.printStackTrace();
                } finally {
                    executorService.shutdown();
                    Logger.log("videoInfoNet", "执行finally里的关闭：" + executorService.isShutdown() + "，url = " + url);
                }
            }
        });
    }


    public static double ceilToTwoDecimals(double price) {
        // BigDecimal.valueOf uses the shortest decimal text of the double, so 0.1 stays 0.10.
        BigDecimal bigDecimal = BigDecimal.valueOf(price);
        // CEILING rounds toward positive infinity: 1.231 gives 1.24 and -1.239 gives -1.23.
        bigDecimal = bigDecimal.setScale(2, RoundingMode.CEILING);

        return bigDecimal.doubleValue();
    }

    /**
     * 取路径中最后一个"/"与最后一个"."之间的文件名，失败时返回"course"
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = "course";
        try {
            // "/a/b/lesson.mp4" gives "lesson". A path with no dot, or a dot before the last
            // slash, makes substring throw and leaves "course".
            name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
        } catch (Exception e) {
        }
        return name;
    }

    public static String formatTimestamp(String time) {
        String date = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Long aLong = Long.parseLong(time);
            Date now = new Date(aLong);
            int before = 0;
            // Compares calendar days as text, so a time late yesterday and one early today are
            // told apart even if less than 24 hours apart.
            if (sdf.format(now).equals(sdf.format(getDateAfterDays(before)))) { // 今天
                long minutes = (System.currentTimeMillis() - aLong) / 1000 / 60;
                // Times in the future give negative minutes, so they also show as "刚刚".
                date = minutes <= 1 ? "刚刚" : new SimpleDateFormat("HH:mm").format(now);
            } else {
                date = new SimpleDateFormat("MM-dd").format(now);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-numeric or overflowing text is caught and gives "".
        return date;
    }

    public static Date getDateAfterDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.add rolls over month and year ends, so 1 on the last day of a month gives the
        // first of the next.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static String maskBankCardNumber(String txt) {
        // A 19-digit number becomes "6222 0200 1234 5678 901", and the loop below masks every
        // group but the last: "**** **** **** **** 901".
        txt = txt.replaceAll("\\d{4}(?!$)", "$0 ");//在非结尾的每四位加上一个空格
        String[] strs = txt.split(" ");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strs.length; i++) {
            //将开始到结尾之间四位数字加上空格隐藏
            if (i == strs.length - 1) {
                sb.append(strs[i]);
            } else
                sb.append("**** ");
        }
        return sb.toString();
    }

    // Names the screens use for the helpers above.
    public static boolean isEmpty(String str) { return isEmptyOrNull(str); }
    public static boolean hasValue(String str) { return !isEmptyOrNull(str); }
    public static boolean isBlank(String str) { return isWhitespace(str); }
    public static String timeAudioFormat(String seconds) { return formatSecondsColon(seconds); }
    public static String getFormatPrice(String price) { return formatPriceText(price); }
    public static String getSimplePrice(String price) { return formatDecimalFromString(price); }
    public static String formatPriceNumber(String price) { return formatDecimalFromString(price); }
    public static String formatNumber(String num) { return formatDecimalFromString(num); }
    public static String formatPopularity(String count) { return formatWan(count); }
    public static String getFormatRenQi(String count) { return formatWan(count); }
    public static String toDisplayText(String count) { return formatWan(count); }
    // Cache key derived from a long text such as a media url.
    public static String toKey(String text) { return md5(text); }
}
