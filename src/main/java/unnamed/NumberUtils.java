package unnamed;

/**
 * Number helpers.
 */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** Nearest whole number, halves up: 12.5 -> 13, 12.4 -> 12. */
    public static int roundToInt(float value) {
        return Math.round(value);
    }
}
