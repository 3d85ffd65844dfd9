package unnamed;

/** The StringUtil name of {@link StringUtils}, with the members only it is called with. */
public final class StringUtil extends StringUtils {

    private StringUtil() {
    }

    /** A price with two decimals ("9.9" gives "9.90"). */
    public static String getFormatPrice(String price) {
        return formatDecimalTwo(price);
    }

    public static boolean isEqual(String a, String b, boolean ignoreCase) {
        return equals(a, b, ignoreCase);
    }

    public static boolean textEquals(String a, String b, boolean ignoreCase) {
        return equals(a, b, ignoreCase);
    }
}
