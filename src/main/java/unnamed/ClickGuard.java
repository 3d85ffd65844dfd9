package unnamed;

/** The ClickGuard name of {@link ClickUtils}. */
public final class ClickGuard extends ClickUtils {
    private ClickGuard() {
    }
}
