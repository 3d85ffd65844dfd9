package unnamed;

/** Small text checks used around the logged-in user's screens. */
public final class LoginUtils {

    private LoginUtils() {
    }

    /** True for null, "", blanks and the text "null". */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty() || "null".equalsIgnoreCase(s.trim());
    }

    /**
     * A number of seconds ("45", "45.6") comes back as whole seconds ("45"); a date-time comes
     * back short as {@link DateUtil#formatTime(String)} gives it.
     */
    public static String formatTime(String time) {
        if (isEmpty(time)) {
            return "";
        }
        String t = time.trim();
        if (t.matches("\\d{1,6}(\\.\\d+)?")) {
            return String.valueOf((int) Double.parseDouble(t));
        }
        return DateUtil.formatTime(t);
    }
}
