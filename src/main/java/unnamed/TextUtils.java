package unnamed;

/**
 * Text checks of input fields.
 */
public class TextUtils extends StringUtils {
    private TextUtils() {
    }

    /** Null, blank, or the literal text "null". */
    public static boolean isBlankOrNull(String text) {
        return isEmptyOrNull(text);
    }
}
