/*
 * Holds the lower-case key strings as constants. Several names are aliases of one string, so they
 * read and write the same entry; for example, PRODUCT_ID sends "courseid".
 */
package unnamed;

/**
 * Names of request fields and intent extras (the server's and the screens' lower-case names).
 */
public final class ParamKeys {
    public static final String USER_ID = "userid";
    /**
     * EMAIL is the same "userid" key as USER_ID, so a value put under one is read back under the
     * other.
     */
    public static final String EMAIL = USER_ID;
    public static final String COURSE_ID = "courseid";
    public static final String courseId = COURSE_ID;
    public static final String COURSE_ROOM_ID = "courseroomid";
    public static final String LIVE_ROOM_ID = COURSE_ROOM_ID;
    public static final String ROOM_ID = "roomid";
    public static final String SERIES_ID = "seriesid";
    public static final String seriesId = SERIES_ID;
    public static final String LIVE_ID = "liveid";
    public static final String liveId = LIVE_ID;
    public static final String LIVE_UID = "liveuid";
    public static final String liveUid = LIVE_UID;
    public static final String AUDIO_ID = "audioid";
    public static final String PRODUCT_ID = COURSE_ID;
    /**
     * ORDER_TYPE, PRODUCT_TYPE and JOIN_TYPE all write "type". Putting two of them into one intent
     * or map keeps only the last value.
     */
    public static final String ORDER_TYPE = "type";
    public static final String PRODUCT_TYPE = ORDER_TYPE;
    public static final String JOIN_TYPE = ORDER_TYPE;
    /**
     * ORDER_EXTRA, JOIN_EXTRA and COURSE_EXTRA all map to "couponid".
     */
    public static final String ORDER_EXTRA = "couponid";
    public static final String JOIN_EXTRA = ORDER_EXTRA;
    public static final String COURSE_EXTRA = ORDER_EXTRA;

    private ParamKeys() {
    }
}
