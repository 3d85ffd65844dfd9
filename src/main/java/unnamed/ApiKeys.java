package unnamed;

/**
 * Names of request and reply fields (status/msg of the reply envelope) and intent extras.
 */
public final class ApiKeys {
    public static final String CODE = "status";
    public static final String MESSAGE = "msg";
    public static final String USER_ID = "userid";
    public static final String KEY_USER_ID = USER_ID;
    public static final String TEAM_ID = "teamid";
    public static final String COURSE_ID = "courseid";
    public static final String KEY_COURSE_ID = COURSE_ID;
    public static final String KEY_TYPE = "type";
    public static final String NAME = "name";
    public static final String PHONE = "mobile";
    public static final String REASON = "reason";
    public static final String PACKAGE_ID = "packageid";
    public static final String PACKAGE_NAME = "packagename";
    public static final String CLASS_ONE_ID = "classoneid";
    /** Suffix of the per-user key of the last live room (AppCacheStore). */
    public static final String LIVE_KEY = "lastlive";

    private ApiKeys() {
    }
}
