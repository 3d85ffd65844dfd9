package unnamed;

/** The ClickUtil name of {@link ClickUtils}. */
public final class ClickUtil extends ClickUtils {
    private ClickUtil() {
    }
}
