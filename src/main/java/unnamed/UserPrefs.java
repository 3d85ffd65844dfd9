package unnamed;

/** The signed-in user's stored values; see {@link AppCacheStore}. */
public final class UserPrefs {

    private UserPrefs() {
    }

    /** Id of the signed-in user, "" when signed out. */
    public static String getUserId() {
        return AppCacheStore.getUserId();
    }
}
