package unnamed;

/**
 * Play-state and per-course flags of the course room, kept in the same MMKV stores as
 * AppCacheStore (this class only names them the way the course-room screens ask for them).
 */
public final class SpUtil {

    private SpUtil() {
    }

    /** Stores a String, Integer, Boolean, Float or Long under key in the shared store. */
    public static void put(String key, Object value) {
        AppCacheStore.saveShareData(key, value);
    }

    /** Reads key with the type of defValue; defValue when nothing can be read. */
    public static Object get(String key, Object defValue) {
        Object value = AppCacheStore.getShareData(key, defValue);
        return value != null ? value : defValue;
    }

    public static String getUserId() {
        return AppCacheStore.getUserId();
    }

    /** The play id ("courseid:…") the player last started. */
    public static String getPlayingId() {
        return AppCacheStore.getUserKeyLiveData();
    }

    public static String getCurrentAudioId() {
        return AppCacheStore.getUserKeyLiveData();
    }

    public static void setCurrentPlay(String playId) {
        AppCacheStore.saveUserKeyLiveData(playId);
    }

    public static boolean isAudioPlaying(String playId) {
        return AppCacheStore.isAudioPlaying(playId);
    }

    /** The share pop shows once a day per course. */
    public static boolean isShowSharePop(String courseId) {
        return AppCacheStore.isCourseShowNotToday(courseId);
    }

    public static void setSharePopShown(String courseId) {
        AppCacheStore.saveCourseShowTag(courseId);
    }

    public static boolean isSatisfactionShown(String courseId) {
        return AppCacheStore.isEvaluated(courseId);
    }

    public static void setSatisfactionShown(String courseId) {
        AppCacheStore.saveEvaluate(courseId);
    }

    /** The audio file name last played for the play id ("" for a video). */
    public static void setPlayRecord(String playId, String audioName) {
        AppCacheStore.saveCurrAudioName(playId, audioName);
    }

    public static void saveCourseAudio(String courseId, String audioUrl) {
        AppCacheStore.saveCurrAudioName(courseId, audioUrl);
    }

    /** Where the play id came from, e.g. "roomvideo:&lt;room id&gt;", or its media type. */
    public static void setPlaySource(String playId, String source) {
        AppCacheStore.saveAudioType(playId, source);
    }

    public static void setPlayList(String playId, String listJson) {
        AppCacheStore.saveLiveDataContent(playId, listJson);
    }

    public static void savePlayList(String playId, String listJson) {
        AppCacheStore.saveLiveDataContent(playId, listJson);
    }

    /** Cover, title, room name and length (seconds) shown by the floating player. */
    public static void setPlayInfo(String playId, String image, String title, String roomName, int seconds, int progress) {
        AppCacheStore.saveLiveBean(playId, image, title, roomName, StringUtils.formatSecondsColon(String.valueOf(seconds)), progress);
    }

    public static void savePlayInfo(String playId, String image, String title, String roomName, int seconds, int progress) {
        setPlayInfo(playId, image, title, roomName, seconds, progress);
    }

    public static void savePlayProgress(String playId, int position, String audioName) {
        AppCacheStore.saveAudioPosition(playId, position, audioName);
    }

    /** Index of the item to resume, -1 when there is none. */
    public static int getPlayPosition(String playId) {
        return AppCacheStore.getLivePosition(playId);
    }

    /** Duration in seconds of the audio at url. */
    public static void saveAudioDuration(String url, int seconds) {
        AppCacheStore.saveIntByKey(url, seconds);
    }

    /** The saved team training (JSON), "" when none. */
    public static String getTeamTrainInfo() {
        return AppCacheStore.getUserTeamTrainInfo();
    }
}
