package unnamed;

import android.content.Context;

import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app keeps about the signed-in user and their playback: the user's own fields live in
 * the "GetDevice" store, course progress and play state in {@link AppCacheStore}'s stores.
 * Course keys look like "courseid:12", "livecourseid:7" or "prodkey:abc"; the last argument of
 * the progress members is the audio's user name ("" for the course itself). Positions are in
 * ms (long), listen times in seconds (int). The context arguments are not needed (the stores
 * are process-wide) and are kept for the callers.
 */
public final class UserUtil {

    static final String USER_STORE = "GetDevice";

    private UserUtil() {
    }

    private static MMKV user() {
        return MmkvProvider.getMmkv(USER_STORE);
    }

    private static MMKV live() {
        return MmkvProvider.getMmkv(AppCacheStore.LIVEDATA_STORE);
    }

    private static String str(MMKV kv, String key, String def) {
        return kv != null ? kv.decodeString(key, def) : def;
    }

    private static void put(MMKV kv, String key, String value) {
        if (kv != null) {
            kv.encode(key, value == null ? "" : value);
        }
    }

    private static boolean bool(MMKV kv, String key, boolean def) {
        return kv != null ? kv.decodeBool(key, def) : def;
    }

    private static void put(MMKV kv, String key, boolean value) {
        if (kv != null) {
            kv.encode(key, value);
        }
    }

    private static int integer(MMKV kv, String key, int def) {
        return kv != null ? kv.decodeInt(key, def) : def;
    }

    private static void put(MMKV kv, String key, int value) {
        if (kv != null) {
            kv.encode(key, value);
        }
    }

    /* ===== the signed-in user ===== */

    /** The signed-in user's id, "" for a guest. */
    public static String getUserId(Context context) {
        return AppCacheStore.getUserId();
    }

    public static String loadUserId(Context context) {
        return AppCacheStore.getUserId();
    }

    public static String getLoginUserId(Context context) {
        return AppCacheStore.getUserId();
    }

    /** The user's sign-in; empty for a guest (the app signs requests with the user id). */
    public static String getToken(Context context) {
        return AppCacheStore.getUserId();
    }

    public static String getEmail(Context context) {
        return AppCacheStore.getUserId();
    }

    /** Whose information to load after signing in: the signed-in user's id. */
    public static String getUserInfo(Context context) {
        return AppCacheStore.getUserId();
    }

    public static void saveGyUid(Context context, String gyUid) {
        AppCacheStore.saveEloginGyUid(gyUid);
    }

    /** The user's VIP flag from the customer screen ("Y"/"N"; "" when unknown). */
    public static String getVip(Context context) {
        return str(user(), "vip", "");
    }

    public static void setVip(Context context, String vip) {
        put(user(), "vip", vip);
    }

    public static boolean isVip(Context context) {
        return "Y".equalsIgnoreCase(getVip(context));
    }

    /* ===== where a search was started ===== */

    /** Where the current search was opened from ("community", "home_search", ...). */
    public static String getSource(Context context) {
        return str(user(), "source", "");
    }

    public static String getUserType(Context context) {
        return getSource(context);
    }

    public static void markSource(Context context, String source) {
        put(user(), "source", source);
    }

    /** Remembers the click path step the product search was reached by. */
    public static void recordUpStep(Context context, String upStep) {
        AppCacheStore.saveUpStep(upStep);
    }

    /** Counts an analytics event by name (kept locally, one counter per event). */
    public static void onEvent(Context context, String event) {
        MMKV kv = user();
        put(kv, "event_" + event, integer(kv, "event_" + event, 0) + 1);
    }

    /* ===== plain values ===== */

    public static String getString(Context context, String key) {
        return str(user(), key, "");
    }

    /** The listen time in seconds kept for {@code key} and the audio {@code user} ("" for the course). */
    public static int getString(Context context, String key, String user) {
        return getSpInt(context, key, user);
    }

    public static void putString(String key, String value) {
        put(user(), key, value);
    }

    /** The text under {@code key}, or {@code def} when nothing is stored. */
    public static Object getValue(String key, String def) {
        return str(user(), key, def);
    }

    public static boolean getBoolean(Context context, String key) {
        return bool(user(), key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(user(), key, value);
    }

    public static boolean getParam(String key, boolean def) {
        return bool(user(), key, def);
    }

    public static void setParam(String key, boolean value) {
        put(user(), key, value);
    }

    /* ===== refresh flags of the customer screens ===== */

    public static boolean isRefresh(Context context) {
        return bool(user(), "refresh", false);
    }

    public static void setRefresh(Context context, boolean refresh) {
        put(user(), "refresh", refresh);
    }

    public static void putRefreshFlag(Context context, boolean refresh) {
        setRefresh(context, refresh);
    }

    public static void update(Context context, boolean refresh) {
        setRefresh(context, refresh);
    }

    public static boolean isCacheSelection(Context context) {
        return bool(user(), "cacheselection", false);
    }

    public static void setCacheSelection(Context context, boolean cache) {
        put(user(), "cacheselection", cache);
    }

    /* ===== customers ===== */

    public static int getCustomerCount(Context context) {
        return integer(user(), AppCacheStore.getUserId() + "customercount", 0);
    }

    public static void saveCustomerCount(Context context, int count) {
        put(user(), AppCacheStore.getUserId() + "customercount", count);
    }

    public static void setCustNum(Context context, int count) {
        saveCustomerCount(context, count);
    }

    public static List<SortModel> getSelectedCustomers(Context context) {
        return AppCacheStore.getSortModels();
    }

    public static void saveSelectedCustomers(Context context, List<SortModel> models) {
        AppCacheStore.saveSortModels(models);
    }

    /* ===== screen caches ===== */

    /** The last tool list the server sent (JSON), "" when none. */
    public static String getCache(Context context) {
        return str(user(), AppCacheStore.getUserId() + "toolcache", "");
    }

    public static void saveCache(Context context, String data) {
        put(user(), AppCacheStore.getUserId() + "toolcache", data);
    }

    public static String getNewsListCache(Context context) {
        return AppCacheStore.getHomeNewsData();
    }

    public static void saveNewsListCache(Context context, String data) {
        AppCacheStore.saveHomeNewsData(data);
    }

    public static String getRecommendData(Context context) {
        return AppCacheStore.getHomePlanData();
    }

    public static void saveRecommendData(Context context, String data) {
        AppCacheStore.saveHomePlanData(data);
    }

    public static String getTeamTrainInfo(Context context, String def) {
        String info = AppCacheStore.getUserTeamTrainInfo();
        return StringUtils.isEmptyOrNull(info) ? def : info;
    }

    /** When the visitor list was last looked at (ms as text, "" before the first look). */
    public static String getVisitorTime(Context context) {
        return str(user(), AppCacheStore.getUserId() + "visitortime", "");
    }

    /** Clearing the "new visitor" mark records now as the last look at the visitors. */
    public static void setHasNewVisitor(Context context, boolean hasNew) {
        if (!hasNew) {
            put(user(), AppCacheStore.getUserId() + "visitortime", String.valueOf(System.currentTimeMillis()));
        }
    }

    /* ===== follow-up voice notes ===== */

    public static List<Follow_Record_Params.Audiolist> getCachedAudios(Context context) {
        return AppCacheStore.getVoicesData();
    }

    public static void saveAudioList(Context context, List<Follow_Record_Params.Audiolist> list) {
        AppCacheStore.saveVoicesData(list != null ? list : new ArrayList<Follow_Record_Params.Audiolist>());
    }

    /* ===== course playback ===== */

    /** Course content (PPT pages, messages) as JSON, kept for the player. */
    public static void saveAudioList(Context context, String key, String json) {
        AppCacheStore.saveLiveDataContent(key, json);
    }

    public static void saveMessages(Context context, String key, String json) {
        AppCacheStore.saveLiveDataContent(key, json);
    }

    /** Which audio of a course (its user name) is the current one. */
    public static void saveAudioName(Context context, String courseId, String audioName) {
        AppCacheStore.saveCurrAudioName(courseId, audioName);
    }

    public static void saveProdAudio(Context context, String prodKey, String audioId) {
        AppCacheStore.saveCurrAudioName("prodkey:" + prodKey, audioId);
    }

    public static void saveCourseType(Context context, String key, String type) {
        AppCacheStore.saveAudioType(key, type);
    }

    /** The course shown in the "continue listening" list: picture, title, teacher, length, progress. */
    public static void saveCourseInfo(Context context, String key, String image, String title, String user,
                                      String length, int progress) {
        AppCacheStore.saveLiveBean(key, image, title, user, length, progress);
    }

    public static void saveCourse(Context context, String key, String image, String title, String user,
                                  String length, int progress) {
        saveCourseInfo(context, key, image, title, user, length, progress);
    }

    public static void saveCourseHistory(Context context, String key, String image, String title, String user,
                                        String length, int progress) {
        saveCourseInfo(context, key, image, title, user, length, progress);
    }

    /** The last course played, for "continue listening". */
    public static void saveCurrentCourse(Context context, String key) {
        put(live(), AppCacheStore.getUserId() + "resumecourse", key);
    }

    public static String getResumeCourseId(Context context) {
        return str(live(), AppCacheStore.getUserId() + "resumecourse", "");
    }

    /** Whether the course can be continued: its details were kept when it was played. */
    public static boolean isResumeCourse(Context context, String key) {
        return !StringUtils.isEmptyOrNull(key) && !StringUtils.isEmptyOrNull(AppCacheStore.getLiveBean(key));
    }

    /** The id of what is playing now ("" when nothing). */
    public static void setCurrentPlay(Context context, String id) {
        put(live(), AppCacheStore.getUserId() + "currentplay", id);
    }

    public static String getPlayState(Context context) {
        return str(live(), AppCacheStore.getUserId() + "currentplay", "");
    }

    public static String getUserIdentity(Context context) {
        return getPlayState(context);
    }

    public static String getCurrentUrl(Context context) {
        return AppCacheStore.getCurrPlayUrl();
    }

    /* progress in ms */

    public static long getPosition(Context context, String key, String user) {
        return key == null ? 0 : AppCacheStore.getAudioProgress(key, user);
    }

    public static void savePosition(Context context, String key, long position, String user) {
        AppCacheStore.saveAudioProgress(key, position, user);
    }

    public static long getPlayPosition(Context context, String key, String user) {
        return getPosition(context, key, user);
    }

    public static long getSpString(Context context, String key, String user) {
        return getPosition(context, key, user);
    }

    public static long getCurPosition(Context context, String key, String user) {
        return getPosition(context, key, user);
    }

    public static void savePlayPosition(Context context, String key, long position, String user) {
        savePosition(context, key, position, user);
    }

    public static void saveCourseProgress(Context context, String key, long position, String user) {
        savePosition(context, key, position, user);
    }

    public static void saveLongValue(Context context, String key, long position, String user) {
        savePosition(context, key, position, user);
    }

    public static void saveCourseState(Context context, String key, long position, String user) {
        savePosition(context, key, position, user);
    }

    public static void saveProgress(Context context, String key, long position, String user) {
        savePosition(context, key, position, user);
    }

    /* listen time in seconds */

    public static int getSpInt(Context context, String key, String user) {
        return key == null ? 0 : AppCacheStore.getAudioListenTime(key, user);
    }

    public static int getCurTime(Context context, String key, String user) {
        return getSpInt(context, key, user);
    }

    public static void savePlaySeconds(Context context, String key, int seconds, String user) {
        if (key != null) {
            AppCacheStore.saveAudioListenTime(key, seconds, user);
        }
    }

    public static void savePlayPosition(Context context, String key, int seconds, String user) {
        savePlaySeconds(context, key, seconds, user);
    }

    public static void saveCourseProgress(Context context, String key, int seconds, String user) {
        savePlaySeconds(context, key, seconds, user);
    }

    public static void saveIntValue(Context context, String key, int seconds, String user) {
        savePlaySeconds(context, key, seconds, user);
    }

    /** The longest length seen for the course, in ms. */
    public static long getDuration(Context context, String key) {
        return AppCacheStore.getMaxDuration(key);
    }

    /* page of a PPT course */

    public static int getCourseIndex(Context context, String key) {
        return Math.max(0, AppCacheStore.getLivePosition(key));
    }

    public static int getSavedPosition(Context context, String key) {
        return getCourseIndex(context, key);
    }

    public static void saveCourseIndex(Context context, String key, int index) {
        AppCacheStore.saveLivePosition(key, index);
    }

    /* speed */

    public static float getPlaySpeed(Context context) {
        return AppCacheStore.getAudioSpeed();
    }

    public static float getPlaybackSpeed(Context context) {
        return AppCacheStore.getAudioSpeed();
    }

    public static void setPlaySpeed(Context context, float speed) {
        AppCacheStore.saveAudioSpeed(speed);
    }

    public static void saveSpeed(Context context, float speed) {
        AppCacheStore.saveAudioSpeed(speed);
    }

    /* listening time records */

    /** When the current listening stretch started ("yyyy-MM-dd HH:mm:ss", "" before any). */
    public static String getStartTime(Context context) {
        return AppCacheStore.getListenCreateTime();
    }

    public static void setStartTime(Context context, String time) {
        AppCacheStore.saveListenCreateTime(time);
    }

    public static String getBeginTime(Context context, String key, String user, String url) {
        return AppCacheStore.getListenCreateTime();
    }

    /** One more second of listening. */
    public static void recordPlayTick(Context context) {
        AppCacheStore.incrementListenDuration();
    }

    /** Every how many seconds of listening a study record is written (0 = never). */
    public static int getLearningNoteRate(Context context) {
        return AppCacheStore.getIntervalTime();
    }

    /* the course evaluation prompt */

    public static boolean hasEvaluated(Context context, String courseRoomId) {
        return AppCacheStore.isEvaluated(courseRoomId);
    }

    public static void setEvaluated(Context context, String courseRoomId) {
        AppCacheStore.saveEvaluate(courseRoomId);
    }

    public static void markEvaluateShown(Context context, String courseRoomId) {
        AppCacheStore.saveEvaluate(courseRoomId);
    }

    public static void markEvaluateClosed(Context context, String courseRoomId) {
        AppCacheStore.saveEvaluate(courseRoomId);
    }
}
