package unnamed;

/**
 * Rounding helpers.
 */
public final class MathUtil {
    private MathUtil() {
    }

    /** Nearest whole number, halves up: 12.5 -> 13, 12.4 -> 12. */
    public static int roundToInt(float value) {
        return Math.round(value);
    }
}
