package unnamed;

/** The TextUtil name of {@link StringUtils} (isEmpty, isBlank, getFileName). */
public final class TextUtil extends StringUtils {

    private TextUtil() {
    }
}
