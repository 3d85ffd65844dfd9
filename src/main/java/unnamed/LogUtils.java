package unnamed;

/** The LogUtils name of {@link Logger}. */
public final class LogUtils extends Logger {
    private LogUtils() {
    }
}
