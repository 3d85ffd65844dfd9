package unnamed;

/**
 * Order path of the home module list (postToPath, relative to the pay module).
 */
public final class ApiUrls {
    public static final String SUBMIT_ORDER = ApiConfig.ORDER_CREATE;

    private ApiUrls() {
    }
}
