package unnamed;

/** The KeyboardHelper name of {@link KeyboardUtils}. */
public final class KeyboardHelper extends KeyboardUtils {
    private KeyboardHelper() {
    }
}
