/*
 * Holds the key strings that the live-room and discount screens put into JSON and Intent extras,
 * and passes the fast-tap check on to ClickUtils. Several constants share one value, so either
 * name reads the same key.
 */
package unnamed;

/**
 * Names of the JSON fields and Intent extras of the live-room and discount screens. The value is
 * the field name the server and the receiving screens use: lower case without separators.
 */
public final class FieldUtil {

    /**
     * Only static members; the private constructor keeps it from being created.
     */
    private FieldUtil() {
    }

    public static final String AMOUNT = "amount";
    public static final String APPLY_MONEY = "applymoney";
    public static final String CODE = "code";
    public static final String COUPON_ID = "couponid";
    public static final String COURSE_ID = "courseid";
    public static final String COURSEDISCOUNTCOUNT = "coursediscountcount";
    public static final String COURSEDISCOUNTPRICE = "coursediscountprice";
    public static final String COURSEDISCOUNTVALIDTIME = "coursediscountvalidtime";
    public static final String DATA = "data";
    public static final String DISCOUNT_TYPE = "discounttype";
    /**
     * EXTRA_SOURCE ("extrasource") and SOURCE ("source") are different keys, so a value put under
     * one is not found under the other.
     */
    public static final String EXTRA_SOURCE = "extrasource";
    public static final String GROUP_ID = "groupid";
    public static final String LIVE_UID = "liveuid";
    public static final String LIVEType = "livetype";
    public static final String MSG = "msg";
    public static final String ONLINE = "online";
    public static final String ONLINE_TIME = "onlinetime";
    public static final String PAY_COURSE_ID = "paycourseid";
    public static final String PAY_WAY = "payway";
    /**
     * RESPFLAG, STATUS and status all hold "status", so a response flag and a status are read from
     * the same JSON field.
     */
    public static final String RESPFLAG = "status";
    public static final String roomId = "roomid";
    public static final String SEARCH_GROUP_ID = "searchgroupid";
    public static final String SEARCH_PERSON_ID = "searchpersonid";
    public static final String SEARCH_TYPE = "searchtype";
    public static final String SERIECOURSEID = "seriecourseid";
    public static final String seriesId = "seriesid";
    public static final String SOURCE = "source";
    public static final String STATUS = "status";
    public static final String status = "status";
    public static final String TEACHER_ID = "teacherid";
    public static final String type = "type";
    /**
     * USER_ID, UserId and userId all hold "userid"; an extra put under one can be read under any
     * of them.
     */
    public static final String USER_ID = "userid";
    public static final String UserId = "userid";
    public static final String userId = "userid";
    public static final String voiceLength = "voicelength";
    public static final String voiceUrl = "voiceurl";
    public static final String ZHIBOCOURSEID = "zhibocourseid";

    /** Whether this tap follows the last accepted one too closely ({@link ClickUtils#isFastClick()}). */
    public static boolean isFastClick() {
        return ClickUtils.isFastClick();
    }
}
