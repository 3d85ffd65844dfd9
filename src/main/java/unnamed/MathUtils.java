package unnamed;

/** Number conversions of the players and the points payment. */
public final class MathUtils {

    private MathUtils() {
    }

    /** Nearest whole number (halves up). */
    public static int roundToInt(double value) {
        return (int) Math.round(value);
    }

    public static int roundToInt(float value) {
        return Math.round(value);
    }

    public static long roundToLong(double value) {
        return Math.round(value);
    }

    public static long roundToLong(float value) {
        return Math.round((double) value);
    }

    /** The whole part (12.8 gives 12). */
    public static int toInt(float value) {
        return (int) value;
    }

    public static int toInt(double value) {
        return (int) value;
    }
}
