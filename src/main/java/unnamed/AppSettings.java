package unnamed;

import com.tencent.mmkv.MMKV;

/**
 * Settings and playback records without a context, on {@link AppCacheStore}'s stores. Course
 * keys look like "livecourseid:7" or "courseid:12"; the {@code user} argument is the audio's
 * user name ("" for the course itself). Positions are in ms, listen times in seconds.
 */
public final class AppSettings {

    private AppSettings() {
    }

    private static MMKV live() {
        return MmkvProvider.getMmkv(AppCacheStore.LIVEDATA_STORE);
    }

    private static MMKV user() {
        return MmkvProvider.getMmkv(UserUtil.USER_STORE);
    }

    public static String getUserId() {
        return AppCacheStore.getUserId();
    }

    public static String getUserTeamId() {
        return AppCacheStore.getUserTeamId();
    }

    /* ===== speed ===== */

    public static float getAudioSpeed() {
        return AppCacheStore.getAudioSpeed();
    }

    public static float getPlaySpeed() {
        return AppCacheStore.getAudioSpeed();
    }

    public static void saveAudioSpeed(float speed) {
        AppCacheStore.saveAudioSpeed(speed);
    }

    public static void setPlaySpeed(float speed) {
        AppCacheStore.saveAudioSpeed(speed);
    }

    /* ===== progress ===== */

    public static long getAudioProgress(String key, String user) {
        return key == null ? 0 : AppCacheStore.getAudioProgress(key, user);
    }

    public static long getPlayPosition(String key, String user) {
        return getAudioProgress(key, user);
    }

    public static void savePlayPosition(String key, long positionMs, String user) {
        AppCacheStore.saveAudioProgress(key, positionMs, user);
    }

    public static void setPlayPosition(String key, long positionMs, String user) {
        AppCacheStore.saveAudioProgress(key, positionMs, user);
    }

    public static int getAudioListenTime(String key, String user) {
        return key == null ? 0 : AppCacheStore.getAudioListenTime(key, user);
    }

    public static int getProgressSeconds(String key, String user) {
        return getAudioListenTime(key, user);
    }

    public static void savePlaySeconds(String key, int seconds, String user) {
        if (key != null) {
            AppCacheStore.saveAudioListenTime(key, seconds, user);
        }
    }

    public static void setProgressSeconds(String key, int seconds, String user) {
        savePlaySeconds(key, seconds, user);
    }

    /** When listening to this course's audio at {@code url} was last recorded ("" before that). */
    public static String getPlayRecord(String key, String user, String url) {
        MMKV kv = live();
        return kv != null ? kv.decodeString(AppCacheStore.getUserId() + key + url + "playrecord", "") : "";
    }

    /** One more second of listening. */
    public static void tickPlayTime() {
        AppCacheStore.incrementListenDuration();
    }

    /** Every how many seconds of playback a progress report is sent (0 = none). */
    public static int getReportInterval() {
        return AppCacheStore.getIntervalTime();
    }

    /** Marks the course as the user's live-data course (its content and progress are kept). */
    public static void saveUserLiveData(String key) {
        AppCacheStore.saveUserKeyLiveData(key);
    }

    /* ===== what is playing ===== */

    public static String getPlayingId() {
        MMKV kv = live();
        return kv != null ? kv.decodeString(AppCacheStore.getUserId() + "currentplay", "") : "";
    }

    public static String getPlayingUrl() {
        return AppCacheStore.getCurrPlayUrl();
    }

    public static void setCurrentPlayUrl(String url) {
        AppCacheStore.saveCurrPlayUrl(url);
    }

    /** The course room and course the user is in (qualification tests go on from here). */
    public static void saveCourse(String roomId, String courseRoomId) {
        MMKV kv = live();
        if (kv != null) {
            kv.encode(AppCacheStore.getUserId() + "currentroom", roomId == null ? "" : roomId);
            kv.encode(AppCacheStore.getUserId() + "currentcourseroom", courseRoomId == null ? "" : courseRoomId);
        }
    }

    public static void saveCourseEvaluated(String courseRoomId) {
        AppCacheStore.saveEvaluate(courseRoomId);
    }

    public static void setEvaluated(String courseRoomId) {
        AppCacheStore.saveEvaluate(courseRoomId);
    }

    /* ===== downloaded videos ===== */

    /** The file a course video was downloaded to ("" when it was not). */
    public static String getVideoFileName(String key, String user, String url) {
        MMKV kv = live();
        return kv != null ? kv.decodeString(AppCacheStore.getUserId() + key + "videofile", "") : "";
    }

    public static void saveVideoFileName(String key, String fileName) {
        MMKV kv = live();
        if (kv != null) {
            kv.encode(AppCacheStore.getUserId() + key + "videofile", fileName == null ? "" : fileName);
        }
    }

    /* ===== data library downloads (by file URL) ===== */

    public static void saveDownloadProgress(String url, int progress) {
        AppCacheStore.saveTeamFileProgress(url, progress);
    }

    public static void removeDownloadProgress(String url) {
        AppCacheStore.removeTeamFileProgress(url);
    }

    public static void removeDownloadInfo(String url) {
        AppCacheStore.removeTeamFileProgressMax(url);
    }

    /* ===== home caches ===== */

    public static String getHomeLiveData() {
        return AppCacheStore.getHomeLiveData();
    }

    public static void saveHomeLiveData(String data) {
        AppCacheStore.saveHomeLiveData(data);
    }

    public static String getHomeLiveRightData() {
        return AppCacheStore.getHomeLiveRightData();
    }

    public static void saveHomeLiveRightData(String data) {
        AppCacheStore.saveHomeLiveRightData(data);
    }

    /* ===== plain values ===== */

    public static void put(String key, boolean value) {
        MMKV kv = user();
        if (kv != null) {
            kv.encode(AppCacheStore.getUserId() + key, value);
        }
    }

    public static void putInt(String key, int value) {
        AppCacheStore.saveLivePosition(key, value);
    }

    /**
     * Whether customer service opens as a web page (a dialog) instead of the native chat screen;
     * the "webcustomerservice" flag of the common settings, off unless set.
     */
    public static boolean useWebCustomerService() {
        MMKV kv = MmkvProvider.getMmkv("Commonality");
        return kv != null && kv.decodeBool("webcustomerservice", false);
    }
}
