package unnamed;

/** The KeyboardUtil name of {@link KeyboardUtils}. */
public final class KeyboardUtil extends KeyboardUtils {
    private KeyboardUtil() {
    }
}
