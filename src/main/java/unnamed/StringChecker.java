package unnamed;

/**
 * The StringUtils checks (isEmpty and the rest) under the name the channel screen uses.
 */
public class StringChecker extends StringUtils {
    private StringChecker() {
    }
}
