package unnamed;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Pinyin initials of Chinese text, for the A–Z grouping of the contact-style lists. The
 * common Chinese characters (GB2312 level 1) are ordered by their pinyin; the first character
 * of each initial in that order marks where the initial begins, so a character's initial is the
 * last boundary not after it. Rarer characters and symbols give "#"; Latin letters and digits
 * stay as they are (lower case). PinyinUtils and CharacterParser are the same helper.
 */
public class PinyinHelper {

    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
    /** First character of each initial, in GB2312 order (啊 a, 芭 b, 擦 c, ... 匝 z). */
    private static final String BOUNDARIES = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    /** Just after the last level-1 character. */
    private static final int LEVEL1_END = 0xD7FA;
    private static final Charset GB2312 = Charset.forName("GB2312");
    private static final int[] CODES = new int[BOUNDARIES.length()];

    static {
        for (int i = 0; i < BOUNDARIES.length(); i++) {
            CODES[i] = gbCode(BOUNDARIES.charAt(i));
        }
    }

    protected PinyinHelper() {
    }

    private static int gbCode(char c) {
        byte[] b = String.valueOf(c).getBytes(GB2312);
        if (b.length != 2) {
            return -1;
        }
        return ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
    }

    /** The pinyin initial of one character ("#" when it has none). */
    public static String toPinyin(char c) {
        if (c < 128) {
            return Character.isLetterOrDigit(c) ? String.valueOf(c).toLowerCase(Locale.ROOT) : "#";
        }
        int code = gbCode(c);
        if (code < CODES[0] || code >= LEVEL1_END) {
            return "#";
        }
        for (int i = CODES.length - 1; i >= 0; i--) {
            if (code >= CODES[i]) {
                return String.valueOf(LETTERS.charAt(i));
            }
        }
        return "#";
    }

    public static String getPinyin(char c) {
        return toPinyin(c);
    }

    public static String charToPinyin(char c) {
        return toPinyin(c);
    }

    public static String getCharPinyin(char c) {
        return toPinyin(c);
    }

    /** The initials of every character of {@code text}, joined by {@code separator}. */
    public static String toPinyin(String text, String separator) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(toPinyin(text.charAt(i)));
        }
        return sb.toString();
    }

    public static String getPinyin(String text, String separator) {
        return toPinyin(text, separator);
    }
}
