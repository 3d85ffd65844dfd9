package unnamed;

/** The AppUtil name of {@link AppUtils}. */
public final class AppUtil extends AppUtils {

    private AppUtil() {
    }
}
