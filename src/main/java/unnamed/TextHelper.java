package unnamed;

/**
 * The StringUtils text helpers (isEmpty, isIdCard, maskIdCard ...) under the name the identity
 * screen uses.
 */
public class TextHelper extends StringUtils {
    private TextHelper() {
    }
}
