/*
 * Holds only string constants and one flag method. Many names share a value, so a screen that
 * writes under one alias and reads under another still finds the same entry. The private
 * constructor keeps the class from being instantiated.
 */
package unnamed;

/**
 * Names of the Intent extras, Bundle arguments and JSON fields the screens pass to each other
 * and to the server. The value is the field name the server and the receiving screens use:
 * lower case without separators ("courseid", "userid", ...). Aliases (KEY_*, EXTRA_*, the
 * camel-case ones) carry the same value as the plain name.
 */
public final class IntentKeys {

    private IntentKeys() {
    }

    /**
     * Every value is a compile-time constant, so Java copies it into each class that uses it. A
     * changed value only takes effect in callers once they are recompiled.
     */
    public static final String ACTION_TYPE = "actiontype";
    public static final String ADMIN_USER_ID = "adminuserid";
    public static final String ADV_LIST = "advlist";
    public static final String ALL_SPECIAL = "allspecial";
    public static final String ATTENTION_ID = "attentionid";
    public static final String BACKGROUND_PIC = "backgroundpic";
    public static final String BEGIN_TIME = "begintime";
    public static final String CODE = "code";
    public static final String CODE_ID = "codeid";
    public static final String COLUMN_ID = "columnid";
    public static final String CONTENT = "content";
    /**
     * Lower-case alias of CONTENT. Both are the key "content", so either name works on either side
     * of a put and get.
     */
    public static final String content = "content";
    public static final String COUPON_ID = "couponid";
    public static final String COURSE_ID = "courseid";
    public static final String COURSE_LIST = "courselist";
    public static final String COURSE_ROOM_ID = "courseroomid";
    public static final String COURSE_ROOM_LIST = "courseroomlist";
    /**
     * Same key as COURSE_ID and KEY_COURSE_ID.
     */
    public static final String courseId = "courseid";
    public static final String COURSEROOM_ID = "courseroomid";
    public static final String courseRoomId = "courseroomid";
    public static final String CREATE_MODE = "createmode";
    /**
     * CRID is one more alias of "courseroomid", alongside COURSE_ROOM_ID, COURSEROOM_ID,
     * courseRoomId and the KEY_ and EXTRA_ course-room names; it is not a separate key.
     */
    public static final String CRID = "courseroomid";
    public static final String DATA = "data";
    public static final String DATA_LIST = "datalist";
    public static final String DISTRIBUTION_PROPORTION = "distributionproportion";
    public static final String EXTRA = "extra";
    public static final String EXTRA_COURSE_ROOM_ID = "courseroomid";
    public static final String EXTRA_COURSEROOM_ID = "courseroomid";
    /**
     * EXTRA_ID, ID, id and KEY_ID are all the key "id", so an extra put under any of them is read
     * back by all of them.
     */
    public static final String EXTRA_ID = "id";
    /**
     * Same key as PACKAGE_ID.
     */
    public static final String EXTRA_PACKAGE_ID = "packageid";
    /**
     * EXTRA_TYPE, KEY_TYPE and TYPE share "type". Putting two values under these names into one
     * Intent or Bundle keeps only the last one, because it is a single key.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String FLAG = "flag";
    public static final String FROM = "from";
    public static final String FROM_PAGE = "frompage";
    public static final String GOODS_ID = "goodsid";
    public static final String HOST_ID = "hostid";
    public static final String ID = "id";
    public static final String id = "id";
    public static final String INDEX = "index";
    public static final String INFOR_ID = "inforid";
    public static final String INTRO_LIST = "introlist";
    public static final String INTRO_TYPE = "introtype";
    public static final String INTRODUCE_ID = "introduceid";
    public static final String INTRODUCE_LIST = "introducelist";
    public static final String IS_DISTRIBUTION = "isdistribution";
    public static final String IS_SHARE = "isshare";
    public static final String IS_SPECIAL = "isspecial";
    public static final String ITEMS = "items";
    public static final String KEY_COURSE_ID = "courseid";
    public static final String KEY_COURSE_ROOM_ID = "courseroomid";
    public static final String KEY_COURSEROOMID = "courseroomid";
    public static final String KEY_EVALUATION_CONTENT = "evaluationcontent";
    public static final String KEY_ID = "id";
    public static final String KEY_LIVE_ID = "liveid";
    /**
     * Same key as ROOM_ID.
     */
    public static final String KEY_ROOM_ID = "roomid";
    public static final String KEY_SERIES_ID = "seriesid";
    public static final String KEY_TYPE = "type";
    public static final String KEY_URL = "url";
    /**
     * KEY_USER_ID, KEY_USERID, OTHER_USER_ID, PERSON_USER_ID, USER_ID, USER_ID_EXTRA, USERID and
     * userId all resolve to "userid".
     */
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_USERID = "userid";
    public static final String KEYWORD = "keyword";
    public static final String LESSON_ID = "lessonid";
    public static final String LESSON_INFO = "lessoninfo";
    public static final String LESSON_LIST = "lessonlist";
    public static final String LESSON_NAME = "lessonname";
    public static final String LIST = "list";
    public static final String LIST_PIC = "listpic";
    public static final String LIVE_COURSE_ID = "livecourseid";
    public static final String LIVE_ID = "liveid";
    public static final String LIVE_LIST = "livelist";
    public static final String LIVE_OUTLINE_LIST = "liveoutlinelist";
    public static final String LIVE_TYPE = "livetype";
    /**
     * LIVE_UID ("liveuid") and LIVE_USER_ID ("liveuserid") are two different keys, unlike most
     * look-alike pairs here.
     */
    public static final String LIVE_UID = "liveuid";
    public static final String LIVE_USER_ID = "liveuserid";
    /**
     * Same key as LIVE_ID and KEY_LIVE_ID.
     */
    public static final String liveId = "liveid";
    public static final String MEMBER_ID = "memberid";
    public static final String MODE = "mode";
    public static final String MSG = "msg";
    public static final String MY_LIST = "mylist";
    public static final String NICKNAME = "nickname";
    public static final String ONLINE = "online";
    public static final String ONLINE_STATUS = "onlinestatus";
    public static final String ORDER = "order";
    public static final String ORDER_EXTRA = "orderextra";
    /**
     * The value is plain "orderid"; the _KEY suffix is only in the name.
     */
    public static final String ORDER_ID_KEY = "orderid";
    public static final String ORDER_KIND = "orderkind";
    public static final String ORDER_PARAM = "orderparam";
    public static final String ORDER_TYPE = "ordertype";
    /**
     * Despite its prefix, this holds the same "userid" as USER_ID, so a Bundle that has both holds
     * a single entry.
     */
    public static final String OTHER_USER_ID = "userid";
    public static final String PACKAGE_ID = "packageid";
    public static final String PACKAGE_NAME = "packagename";
    public static final String PAGE = "page";
    public static final String PAGE_NUM = "pagenum";
    public static final String PAGE_TYPE = "pagetype";
    public static final String PASSWORD = "password";
    public static final String PAY_CHANNEL = "paychannel";
    public static final String PAY_MONEY = "paymoney";
    public static final String PAY_TYPE = "paytype";
    public static final String PEOPLE_INTRO_LIST = "peopleintrolist";
    public static final String PEOPLE_LIST = "peoplelist";
    public static final String PERSON_ID = "personid";
    /**
     * Also "userid"; it differs from PERSON_ID and personId, which are "personid".
     */
    public static final String PERSON_USER_ID = "userid";
    public static final String personId = "personid";
    public static final String PREVIEW_URL = "previewurl";
    public static final String PRICE = "price";
    public static final String PRODUCT_ID = "productid";
    public static final String PRODUCT_TYPE = "producttype";
    public static final String RECOMMEND_LIST = "recommendlist";
    public static final String RECORD_ID = "recordid";
    public static final String REMARK = "remark";
    /**
     * ROOM_COURSE_ID ("roomcourseid") and COURSE_ROOM_ID ("courseroomid") are separate keys; the
     * word order decides which one is meant.
     */
    public static final String ROOM_COURSE_ID = "roomcourseid";
    public static final String ROOM_ID = "roomid";
    public static final String ROOM_TYPE = "roomtype";
    public static final String SCAL_URL = "scalurl";
    public static final String SEARCH_KEY = "searchkey";
    public static final String SERIES_COURSE_ID = "seriescourseid";
    public static final String SERIES_ID = "seriesid";
    public static final String SERIES_INTRO_LIST = "seriesintrolist";
    public static final String SERIES_NUM = "seriesnum";
    /**
     * Same key as SERIES_ID and KEY_SERIES_ID; SERIES_COURSE_ID is a separate key.
     */
    public static final String seriesId = "seriesid";
    public static final String SORT = "sort";
    public static final String SOURCE = "source";
    public static final String SOURCE_ID = "sourceid";
    public static final String SOURCE_TYPE = "sourcetype";
    public static final String SPECIAL_PRICE = "specialprice";
    public static final String SPECIAL_TIME = "specialtime";
    public static final String STATUS = "status";
    public static final String SUITABLE = "suitable";
    public static final String SUMMARY_LIST = "summarylist";
    public static final String TEAM_ID = "teamid";
    public static final String TEAM_TYPE = "teamtype";
    /**
     * Same key as TEAM_ID; TEAM_TYPE is a separate key.
     */
    public static final String teamId = "teamid";
    public static final String TITLE = "title";
    public static final String TRAIN_ID = "trainid";
    public static final String TRAIN_NAME = "trainname";
    public static final String TYPE = "type";
    public static final String USER_ID = "userid";
    public static final String USER_ID_EXTRA = "userid";
    public static final String USERID = "userid";
    public static final String userId = "userid";

    /**
     * Whether submitting is held back app-wide. No screen holds it back, so a form whose own
     * checks pass is submitted.
     */
    public static boolean isSubmitBlocked() {
        // A constant false, so a caller's check on this flag never stops a submit.
        return false;
    }
}
