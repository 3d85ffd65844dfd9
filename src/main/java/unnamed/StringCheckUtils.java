package unnamed;

/**
 * The StringUtils checks (isEmptyOrNull and the rest) under the name the banner screen uses.
 */
public class StringCheckUtils extends StringUtils {
    private StringCheckUtils() {
    }
}
