/*
 * Persists small per-user and app-wide values for playback, live rooms, team files and home
 * screens, each as a key in a named MMKV store, plus one audit flag in a private SharedPreferences
 * file. Each method that touches MMKV fetches its store through MmkvProvider.getMmkv on every call
 * and, when that yields null, skips the write or returns a fallback value. Most per-user keys are
 * built by string concatenation that starts with getUserId, and team file keys add getUserTeamId,
 * so the same call reaches another entry once the stored user or team id changes or clearUserData
 * removes the user id. List values are kept as JSON text and changed by reading, parsing, editing
 * and re-encoding the whole list. The one-line methods near the end forward to the earlier ones,
 * so each such pair reads or writes the same key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalronia.carrytreasure.app.AppApplication;
import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.dalronia.carrytreasure.bean.team.FileBean;
import com.dalronia.carrytreasure.bean.team.TeamTrainBean;
import com.dalronia.carrytreasure.bean.zhibo.LiveBean;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MMKV and SharedPreferences cache access for user, live, team and home data.
 */
public final class AppCacheStore {

    /**
     * Names of the MMKV stores passed to MmkvProvider.getMmkv; each holds its own group of keys,
     * so the same key text in two stores names two separate entries. A few methods also open the
     * stores Commonality and GetDevice by literal name.
     */
    public static final String PREFERENCES_STORE = "preferences";
    public static final String LIVEDATA_STORE = "livedata";
    public static final String TEAMDATA_STORE = "teamdata";
    public static final String TEAMFILEDATA_STORE = "teamfiledata";
    public static final String HOTWORDDATA_STORE = "hotworddata";
    public static final String HOMEDATA_STORE = "homedata";
    public static final String SHARE_DATA_STORE = "share_data";

    /**
     * Key of the JSON list written by saveSortModels and read by getSortModels in
     * PREFERENCES_STORE.
     */
    public static final String SORT_MODEL_KEY = "SortModel";

    /**
     * Writes type under appAuditModel in the private SharedPreferences file SSBD; commit() writes
     * synchronously before returning, so an isAppAuditModel call right after sees the new value.
     */
    public static void saveAppAuditModel(Context context, String type) {
        SharedPreferences prefs = context.getSharedPreferences("SSBD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("appAuditModel", type);
        editor.commit();
    }

    /**
     * True only for Y in any letter case; an absent key reads as N, so the flag is off until
     * saveAppAuditModel stores Y. This uses SharedPreferences rather than MMKV, which is why it
     * needs a Context.
     */
    public static boolean isAppAuditModel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SSBD", Context.MODE_PRIVATE);
        return "Y".equalsIgnoreCase(prefs.getString("appAuditModel", "N"));
    }

    /**
     * Reads the JSON text kept under Common in the Commonality store and returns its intervaltime
     * field as an int, for example {"intervaltime":"30"} gives 30. An empty stored value, a
     * missing or empty field, or text that org.json cannot parse (the JSONException is swallowed)
     * all leave the result at 0.
     */
    public static int getIntervalTime() {
        int intervalTime = 0;
        MMKV mmkv = MmkvProvider.getMmkv("Commonality");
        String common = "";
        if (mmkv != null) {
            common = mmkv.decodeString("Common", "");
        }
        if (!StringUtils.isEmptyOrNull(common)) {
            try {
                JSONObject json = new JSONObject(common);
                if (json.has("intervaltime") && !StringUtils.isEmptyOrNull(json.getString("intervaltime"))) {
                    // The field must hold a plain integer: Integer.parseInt throws
                    // NumberFormatException for other text, and that exception is not a
                    // JSONException, so the handler below does not catch it.
                    intervalTime = Integer.parseInt(json.getString("intervaltime"));
                }
            } catch (JSONException e) {
            }
        }
        return intervalTime;
    }

    /**
     * Drops key from the share store; getShareData then returns the caller's default for it.
     */
    public static void removeShareData(String key) {
        MMKV mmkv = MmkvProvider.getMmkv(SHARE_DATA_STORE);
        if (mmkv != null) {
            mmkv.remove(key);
        }
    }

    /**
     * Picks the MMKV encoder from the runtime type of data: String, Integer, Boolean, Float and
     * Long keep their type, and any other object is stored as its toString text, so a Double 2.5
     * is saved as the text 2.5 and must be read back with a String default. A null data falls
     * through to data.toString() and throws NullPointerException, so callers pass a value.
     */
    public static void saveShareData(String key, Object data) {
        MMKV mmkv = MmkvProvider.getMmkv(SHARE_DATA_STORE);
        if (mmkv == null) {
            return;
        }
        if (data instanceof String) {
            mmkv.encode(key, (String) data);
        } else if (data instanceof Integer) {
            mmkv.encode(key, (int) data);
        } else if (data instanceof Boolean) {
            mmkv.encode(key, (boolean) data);
        } else if (data instanceof Float) {
            mmkv.encode(key, (float) data);
        } else if (data instanceof Long) {
            mmkv.encode(key, (long) data);
        } else {
            mmkv.encode(key, data.toString());
        }
    }

    /**
     * The type of defValue picks the decoder, so it must match the type used when saving. Returns
     * null when the store is unavailable or when defValue is none of the five handled types, which
     * includes a null defValue.
     */
    public static Object getShareData(String key, Object defValue) {
        MMKV mmkv = MmkvProvider.getMmkv(SHARE_DATA_STORE);
        if (mmkv == null) {
            return null;
        }
        if (defValue instanceof String) {
            return mmkv.decodeString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return mmkv.decodeInt(key, (int) defValue);
        } else if (defValue instanceof Boolean) {
            return mmkv.decodeBool(key, (boolean) defValue);
        } else if (defValue instanceof Float) {
            return mmkv.decodeFloat(key, (float) defValue);
        } else if (defValue instanceof Long) {
            return mmkv.decodeLong(key, (long) defValue);
        }
        return null;
    }

    /**
     * Stores uuid under a key built from the user id, ivId, userName and, for ids not starting
     * with courseid:, the file extension of audioUrl. getCurrAudioUuid rebuilds the same key from
     * the same three inputs, so both must receive identical values. An empty ivId stores nothing
     * and an empty userName counts as the empty string.
     */
    public static void saveCurrAudioUuid(String ivId, String uuid, String userName, String audioUrl) {

        if (StringUtils.isEmptyOrNull(ivId)) return;

        if (StringUtils.isEmptyOrNull(userName)) userName = "";

        String userId = getUserId();

        String key;

        if (ivId.startsWith("courseid:")) {
            // Course ids leave the url out of the key, so every audio of one courseid: id with the
            // same userName shares a single uuid entry.
            key = userId + ivId + userName;
        } else {
            // On this branch audioUrl is dereferenced, so it must not be null.
            String fileName = audioUrl;
            // Example: a/b/track.mp3?x=1 is cut at the last ? to a/b/track.mp3, then after the
            // last / to track.mp3, giving the suffix .mp3. A name without a dot, such as track, is
            // used whole as the suffix.
            if (fileName.contains("?")) {
                fileName = fileName.substring(0, fileName.lastIndexOf("?"));
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            } else if (fileName.contains("/")) {
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            }
            String suffix = fileName.contains(".")
                    ? fileName.substring(fileName.lastIndexOf("."))
                    : fileName;
            key = userId + ivId + userName + suffix;
        }

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key + "curraudiouuid", uuid);
        }
    }

    /**
     * Returns the empty string when ivId or audioUrl is empty, when nothing was stored, or when
     * the store is unavailable. The key steps below copy saveCurrAudioUuid, so a change to one
     * must be made in both.
     */
    public static String getCurrAudioUuid(String ivId, String userName, String audioUrl) {
        if (StringUtils.isEmptyOrNull(ivId) || StringUtils.isEmptyOrNull(audioUrl)) {
            return "";
        }
        if (StringUtils.isEmptyOrNull(userName)) userName = "";

        String userId = getUserId();
        String key;

        if (ivId.startsWith("courseid:")) {
            key = userId + ivId + userName;
        } else {
            String fileName = audioUrl;
            if (fileName.contains("?")) {
                fileName = fileName.substring(0, fileName.lastIndexOf("?"));
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            } else if (fileName.contains("/")) {
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            }
            String suffix = fileName.contains(".")
                    ? fileName.substring(fileName.lastIndexOf("."))
                    : fileName;
            key = userId + ivId + userName + suffix;
        }

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString(key + "curraudiouuid", "") : "";
    }

    /**
     * The team-file progress methods key on userId + fileUrl + progress in TEAMFILEDATA_STORE
     * without the team id, so one url shares its progress across all teams of a user.
     */
    public static void removeTeamFileProgress(String fileUrl) {
        MMKV mmkv = MmkvProvider.getMmkv(TEAMFILEDATA_STORE);
        if (mmkv != null) {
            mmkv.remove(getUserId() + fileUrl + "progress");
        }
    }

    public static void saveTeamFileProgress(String fileUrl, int progress) {
        MMKV mmkv = MmkvProvider.getMmkv(TEAMFILEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + fileUrl + "progress", progress);
        }
    }

    public static int getTeamFileProgress(String fileUrl) {
        MMKV mmkv = MmkvProvider.getMmkv(TEAMFILEDATA_STORE);
        // Returns 0 both for a file with no saved progress and for an unavailable store.
        return mmkv != null ? mmkv.decodeInt(getUserId() + fileUrl + "progress", 0) : 0;
    }

    /**
     * progressmax is a separate long entry beside the int progress entry, for example progress 40
     * of max 100; removing one leaves the other in place.
     */
    public static void removeTeamFileProgressMax(String fileUrl) {
        MMKV mmkv = MmkvProvider.getMmkv(TEAMFILEDATA_STORE);
        if (mmkv != null) {
            mmkv.remove(getUserId() + fileUrl + "progressmax");
        }
    }

    public static void saveTeamFileProgressMax(String fileUrl, long max) {
        MMKV mmkv = MmkvProvider.getMmkv(TEAMFILEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + fileUrl + "progressmax", max);
        }
    }

    public static long getTeamFileProgressMax(String fileUrl) {
        MMKV mmkv = MmkvProvider.getMmkv(TEAMFILEDATA_STORE);
        return mmkv != null ? mmkv.decodeLong(getUserId() + fileUrl + "progressmax", 0) : 0;
    }

    /**
     * Adds file to the JSON list of its folder, or moves it to the end when the list already
     * contains it; the list is read, edited and written back whole. A null file is ignored.
     */
    public static void addTeamFile(FileBean file) {
        if (file == null) return;

        String fileList = getTeamFileList(file.getFolderid());
        if (StringUtils.isEmptyOrNull(fileList)) {
            List<FileBean> fileBeans = new ArrayList<>();
            fileBeans.add(file);
            saveTeamFileList(file.getFolderid(), fileBeans);
        } else {
            // A stored list that parses to null or to no entries is replaced by a fresh one-item
            // list in the else branch below.
            List<FileBean> fileBeans = JsonParser.parseList(fileList, FileBean.class);
            if (fileBeans != null && fileBeans.size() != 0) {
                // contains uses FileBean.equals; when it matches, the loop below removes the first
                // entry with the same non-empty qnurl before appending, so the file ends up last.
                // Example: list A,B,C with a file equal to B and sharing its qnurl gives A,C,B.
                if (fileBeans.contains(file)) {
                    int len = fileBeans.size();
                    for (int i = 0; i < len; i++) {
                        if (!StringUtils.isEmptyOrNull(file.getQnurl())
                                && file.getQnurl().equals(fileBeans.get(i).getQnurl())) {
                            fileBeans.remove(i);
                            break;
                        }
                    }
                    fileBeans.add(file);
                    saveTeamFileList(file.getFolderid(), fileBeans);
                } else {
                    fileBeans.add(file);
                    saveTeamFileList(file.getFolderid(), fileBeans);
                }
            } else {
                List<FileBean> list = new ArrayList<>();
                list.add(file);
                saveTeamFileList(file.getFolderid(), list);
            }
        }

    }

    /**
     * Removes the first entry whose non-empty qnurl equals the file's qnurl and writes the list
     * back even when nothing matched; entries with an empty qnurl are never removed here. A null
     * file, empty stored text or an empty parsed list returns without writing.
     */
    public static void removeTeamFile(FileBean file) {
        if (file == null) return;
        String fileList = getTeamFileList(file.getFolderid());
        if (StringUtils.isEmptyOrNull(fileList)) return;

        List<FileBean> fileBeans = JsonParser.parseList(fileList, FileBean.class);
        if (fileBeans == null || fileBeans.size() <= 0) return;

        for (int i = 0; i < fileBeans.size(); i++) {
            FileBean f = fileBeans.get(i);
            if (!StringUtils.isEmptyOrNull(f.getQnurl())
                    && f.getQnurl().equals(file.getQnurl())) {
                // Breaking right after the removal keeps the index loop from stepping past the
                // element that shifts into slot i.
                fileBeans.remove(f);
                break;
            }
        }

        saveTeamFileList(file.getFolderid(), fileBeans);
    }

    /**
     * Case-insensitive qnurl lookup in the folder's list; qnurl must not be null because
     * equalsIgnoreCase is called on it. Returns the first match, or null when the list is missing,
     * empty or has no match.
     */
    public static FileBean findTeamFile(String folderid, String qnurl) {
        String fileList = getTeamFileList(folderid);
        if (StringUtils.isEmptyOrNull(fileList)) return null;

        List<FileBean> fileBeans = JsonParser.parseList(fileList, FileBean.class);
        if (fileBeans == null || fileBeans.size() <= 0) return null;

        for (int i = 0; i < fileBeans.size(); i++) {
            FileBean f = fileBeans.get(i);
            if (qnurl.equalsIgnoreCase(f.getQnurl())) {
                return f;
            }
        }

        return null;
    }

    /**
     * Returns null without reading when isApp is 1 or fileid is empty; otherwise returns the first
     * entry whose fileid equals it exactly, letter case included.
     */
    public static FileBean findTeamFileById(String fileid, String isApp, String folderid) {
        if ("1".equals(isApp) || StringUtils.isEmptyOrNull(fileid)) return null;
        String fileList = getTeamFileList(folderid);
        if (StringUtils.isEmptyOrNull(fileList)) return null;

        List<FileBean> fileBeans = JsonParser.parseList(fileList, FileBean.class);
        if (fileBeans == null || fileBeans.size() <= 0) return null;

        for (int i = 0; i < fileBeans.size(); i++) {
            FileBean f = fileBeans.get(i);
            if (fileid.equals(f.getFileid())) {
                return f;
            }
        }

        return null;
    }

    /**
     * Keeps the folder ids as a JSON list under userId + teamId + teamfolderidlist, so each team
     * of a user has its own list.
     */
    public static void saveTeamFolderIds(List<String> fileList) {
        MMKV mmkv = MmkvProvider.getMmkv(TEAMFILEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + getUserTeamId() + "teamfolderidlist", JsonParser.toJson(fileList));
        }
    }

    public static String getTeamFolderIds() {
        MMKV mmkv = MmkvProvider.getMmkv(TEAMFILEDATA_STORE);
        return mmkv != null ? mmkv.decodeString(getUserId() + getUserTeamId() + "teamfolderidlist", "") : "";
    }

    /**
     * Appends folderid only if it is not already in the list, but rewrites the list either way;
     * the stored text is parsed as a JSON array of strings.
     */
    public static void addTeamFolderId(String folderid) {
        String fileIds = getTeamFolderIds();
        if (StringUtils.isEmptyOrNull(fileIds)) {
            List<String> fileBeans = new ArrayList<>();
            fileBeans.add(folderid);
            saveTeamFolderIds(fileBeans);
        } else {
            List<String> fileBeans = JsonParser.parseList(fileIds, String.class);
            if (!fileBeans.contains(folderid)) {
                fileBeans.add(folderid);
            }
            saveTeamFolderIds(fileBeans);
        }
    }

    public static void removeTeamFolderId(String folderid) {
        String fileIds = getTeamFolderIds();
        if (StringUtils.isEmptyOrNull(fileIds)) return;

        List<String> fileBeans = JsonParser.parseList(fileIds, String.class);
        if (fileBeans == null || fileBeans.size() <= 0) return;
        // List.remove(Object) removes only the first equal id; ids added through addTeamFolderId
        // are unique, so that is the only one.
        fileBeans.remove(folderid);
        saveTeamFolderIds(fileBeans);
    }

    /**
     * The key is userId + teamId + folderid + teamfilelist, and root in any letter case maps to
     * the empty folder id, so root and an empty id share one list. Example: user 7, team 3, folder
     * ROOT gives 73teamfilelist.
     */
    public static void saveTeamFileList(String folderid, List<FileBean> fileList) {
        if ("root".equalsIgnoreCase(folderid)) folderid = "";

        MMKV mmkv = MmkvProvider.getMmkv(TEAMFILEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + getUserTeamId() + folderid + "teamfilelist", JsonParser.toJson(fileList));
        }
    }

    /**
     * Applies the same root mapping as saveTeamFileList so reads find what was written; returns
     * the empty string when no list exists.
     */
    public static String getTeamFileList(String folderid) {
        if ("root".equalsIgnoreCase(folderid)) folderid = "";
        MMKV mmkv = MmkvProvider.getMmkv(TEAMFILEDATA_STORE);
        return mmkv != null ? mmkv.decodeString(getUserId() + getUserTeamId() + folderid + "teamfilelist", "") : "";
    }

    /**
     * An empty or null trainid is normalised to the empty string before storing. The key pairs the
     * user with teamid, a slot that setCourseTrainId fills with a course id.
     */
    public static void saveTrainId(String teamid, String trainid) {
        if (StringUtils.isEmptyOrNull(trainid)) {
            trainid = "";
        }

        MMKV mmkv = MmkvProvider.getMmkv(TEAMDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + teamid + "trainid", trainid);
        }
    }

    public static String getTrainId(String teamid) {
        MMKV mmkv = MmkvProvider.getMmkv(TEAMDATA_STORE);
        return mmkv != null ? mmkv.decodeString(getUserId() + teamid + "trainid", "") : "";
    }

    /**
     * UpStep and TvIsVip are app-wide: their keys carry no user id, and clearUserData leaves them
     * in place.
     */
    public static void saveUpStep(String step) {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        if (mmkv != null) {
            mmkv.encode("UpStep", step);
        }
    }

    public static String getUpStep() {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        return mmkv != null ? mmkv.decodeString("UpStep", "") : "";
    }

    public static void saveTvIsVip(String isVip) {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        if (mmkv != null) {
            mmkv.encode("TvIsVip", isVip);
        }
    }

    public static String getTvIsVip() {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        return mmkv != null ? mmkv.decodeString("TvIsVip", "") : "";
    }

    /**
     * Stores info under userId + ivId + last; setLastLive and saveRoomCourseId forward here with a
     * room id and a course id.
     */
    public static void saveLastLive(String ivId, String info) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + ivId + "last", info);
        }
    }

    public static String getLastLive(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString(getUserId() + ivId + "last", "") : "";
    }

    /**
     * Pause flag per user and id; clearPlayState removes it, after which isPaused reads false
     * again.
     */
    public static void savePauseStatus(boolean pauseStatus, String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + ivId + "pausestatus", pauseStatus);
        }
    }

    public static boolean isPaused(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeBool(getUserId() + ivId + "pausestatus", false) : false;
    }

    /**
     * Float flag per user; isFloatShown reads a never-saved flag as true but an unavailable store
     * as false.
     */
    public static void saveFloatStatus(boolean floatStatus) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + "floatstatus", floatStatus);
        }
    }

    public static boolean isFloatShown() {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeBool(getUserId() + "floatstatus", true) : false;
    }

    /**
     * Always stores false: the entry starts absent, which isTopTip reads as true, and nothing in
     * this class sets it back to true for that user and id.
     */
    public static void saveTopTip(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + ivId + "toptip", false);
        }
    }

    public static boolean isTopTip(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeBool(getUserId() + ivId + "toptip", true) : true;
    }

    /**
     * Logs the value, then stores it as a long per user and id; getTryCountDown returns 0 when
     * none was saved.
     */
    public static void saveTryCountDown(String ivId, long countDown) {
        Logger.log("tryCountDown_save", countDown + "");
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + ivId + "trytime", countDown);
        }
    }

    public static long getTryCountDown(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeLong(getUserId() + ivId + "trytime", 0) : 0;
    }

    /**
     * Keyed only by user id and userName with no media id, so every caller passing the same
     * userName shares one flag; an empty userName stores nothing and reads false.
     */
    public static void saveAudioStatus(String userName, boolean audioStatus) {
        if (StringUtils.isEmptyOrNull(userName)) return;

        String key = getUserId() + userName;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key + "audiostatus", audioStatus);
        }
    }

    public static boolean isAudioPlaying(String userName) {
        if (StringUtils.isEmptyOrNull(userName)) return false;

        String key = getUserId() + userName;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeBool(key + "audiostatus", false) : false;
    }

    /**
     * The raw ivId is the whole key, with no user prefix or suffix, so the entry is shared by
     * every user on the device; getAudioType falls back to audio when it is absent.
     */
    public static void saveAudioType(String ivId, String audioType) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(ivId, audioType);
        }
    }

    public static String getAudioType(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString(ivId, "audio") : "audio";
    }

    // The key is derived from the given string before it is stored.
    public static void saveIntByKey(String key, int value) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(StringUtils.toKey(key), value);
        }
    }

    /**
     * Applies the same StringUtils.toKey step as saveIntByKey, so both must be given the same
     * input string to meet; 0 when absent.
     */
    public static int getIntByKey(String key) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeInt(StringUtils.toKey(key), 0) : 0;
    }

    /**
     * The key is livestatus + ivId with no user id, so all users on the device share one status
     * per id.
     */
    public static void saveLiveStatus(String ivId, String liveStatus) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("livestatus" + ivId, liveStatus);
        }
    }

    public static String getLiveStatus(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString("livestatus" + ivId, "") : "";
    }

    /**
     * Video flag per user and videoId; removeVideoStatus deletes the entry, which isVideoPlaying
     * then reads as false, the same as a stored false. An empty videoId is ignored by all three.
     */
    public static void saveVideoStatus(String videoId, boolean videoStatus) {
        if (StringUtils.isEmptyOrNull(videoId)) return;
        String key = getUserId() + videoId;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key + "videostatus", videoStatus);
        }

    }

    public static void removeVideoStatus(String videoId) {
        if (StringUtils.isEmptyOrNull(videoId)) return;
        String key = getUserId() + videoId;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.remove(key + "videostatus");
        }

    }

    public static boolean isVideoPlaying(String videoId) {
        if (StringUtils.isEmptyOrNull(videoId)) return false;
        String key = getUserId() + videoId;
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeBool(key + "videostatus", false) : false;
    }

    /**
     * A null ivId returns early, but an empty one is still stored. For courseid: ids the key also
     * holds the name last saved by saveCurrAudioName for that course, so each audio of a course
     * keeps its own position, and saveCurrAudioName has to run before the first save for a new
     * audio to reach that audio's entry.
     */
    public static void saveAudioProgress(String ivId, long audioProgress, String userName) {
        if (ivId == null) return;
        if (StringUtils.isEmptyOrNull(userName)) userName = "";

        String userId = getUserId();
        String key;

        if (ivId.startsWith("courseid:")) {
            // Example: user 7, ivId courseid:42, current name intro.mp3 and userName t1 give
            // 7courseid:42intro.mp3t1audioprogressnew.
            key = userId + ivId + getCurrAudioName(ivId) + userName;
        } else {
            key = userId + ivId + userName;
        }

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key + "audioprogressnew", audioProgress);
        }
    }

    /**
     * Builds the key the same way as saveAudioProgress, but calls startsWith on ivId with no null
     * check, so ivId must not be null. Returns 0 when nothing was saved.
     */
    public static long getAudioProgress(String ivId, String userName) {
        if (StringUtils.isEmptyOrNull(userName)) userName = "";
        String userId = getUserId();
        String key;

        if (ivId.startsWith("courseid:")) {
            key = userId + ivId + getCurrAudioName(ivId) + userName;
        } else {
            key = userId + ivId + userName;
        }

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeLong(key + "audioprogressnew", 0) : 0;
    }

    /**
     * Same key layout as the progress methods with the audiolistentime suffix and an int value, so
     * position and listened seconds of one audio sit side by side; ivId must not be null.
     */
    public static void saveAudioListenTime(String ivId, int time, String userName) {
        if (StringUtils.isEmptyOrNull(userName)) userName = "";
        String key;

        String userId = getUserId();

        if (ivId.startsWith("courseid:")) {
            key = userId + ivId + getCurrAudioName(ivId) + userName;
        } else {
            key = userId + ivId + userName;
        }

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key + "audiolistentime", time);
        }
    }

    public static int getAudioListenTime(String ivId, String userName) {
        if (StringUtils.isEmptyOrNull(userName)) userName = "";
        String key;

        String userId = getUserId();

        if (ivId.startsWith("courseid:")) {
            key = userId + ivId + getCurrAudioName(ivId) + userName;
        } else {
            key = userId + ivId + userName;
        }

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeInt(key + "audiolistentime", 0) : 0;
    }

    /**
     * Strips one of the prefixes courseid:, qualify: or livecourseid: before building the key, so
     * courseid:42, qualify:42, livecourseid:42 and plain 42 all share one stored name. ivId must
     * not be null here.
     */
    public static void saveCurrAudioName(String ivId, String userName) {
        String userId = getUserId();

        // livecourseid: ids do not start with courseid:, so they reach the third branch.
        if (ivId.startsWith("courseid:")) {
            // replaceAll treats the prefix as a regular expression and removes every occurrence,
            // not only the leading one; the prefixes hold no regex metacharacters, so they match
            // literally.
            ivId = ivId.replaceAll("courseid:", "");
        } else if (ivId.startsWith("qualify:")) {
            ivId = ivId.replaceAll("qualify:", "");
        } else if (ivId.startsWith("livecourseid:")) {
            ivId = ivId.replaceAll("livecourseid:", "");
        }

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(userId + ivId + "curraudioname", userName);
        }
    }

    /**
     * Strips the same prefixes as saveCurrAudioName and returns the empty string for an empty
     * ivId; the progress, listen-time and current-listen methods call it to extend their keys for
     * courseid: ids.
     */
    public static String getCurrAudioName(String ivId) {
        if (StringUtils.isEmptyOrNull(ivId)) return "";
        if (ivId.startsWith("courseid:")) {
            ivId = ivId.replaceAll("courseid:", "");
        } else if (ivId.startsWith("qualify:")) {
            ivId = ivId.replaceAll("qualify:", "");
        } else if (ivId.startsWith("livecourseid:")) {
            ivId = ivId.replaceAll("livecourseid:", "");
        }
        String userId = getUserId();

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString(userId + ivId + "curraudioname", "") : "";
    }

    public static void saveListenCreateTime(String listenCreateTime) {
        String userId = getUserId();

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(userId + "listenCreateTime", listenCreateTime);
        }
    }

    public static String getListenCreateTime() {
        String userId = getUserId();

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString(userId + "listenCreateTime", "") : "";
    }

    /**
     * Adds one to the stored counter and writes it back; when the new value is 1, meaning the
     * counter was absent or reset, the current time is first saved as listenCreateTime. Example:
     * stored 0 becomes 1 and stamps the time, stored 1 becomes 2 and does not.
     */
    public static void incrementListenDuration() {
        String userId = getUserId();

        int listenDuration = getListenDurationTime();
        listenDuration = listenDuration + 1;

        if (listenDuration == 1) {
            saveListenCreateTime(DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
        }

        Logger.log("listenDurationTime", listenDuration + "");

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            // The boolean returned by encode is only logged, not acted on.
            boolean result = mmkv.encode(userId + "listenDurationTime2", listenDuration);
            Logger.log("listenDurationTimeResult", "===" + result);
        }

    }

    public static int getListenDurationTime() {
        String userId = getUserId();

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeInt(userId + "listenDurationTime2", 0) : 0;
    }

    /**
     * Writes 0 rather than removing the key, so the next incrementListenDuration reaches 1 and
     * stamps a new create time.
     */
    public static void resetListenDuration() {
        String userId = getUserId();
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(userId + "listenDurationTime2", 0);
        }
    }

    /**
     * For courseid: ids userName is left out and the current audio name is used instead; for other
     * ids userName, here a message id, is appended unchecked, so a null one adds the text null to
     * the key. An empty ivId stores nothing.
     */
    public static void saveCurrListenTime(String ivId, String userName, int listenTime) {
        if (StringUtils.isEmptyOrNull(ivId)) return;

        String userId = getUserId();
        String key;

        if (ivId.startsWith("courseid:")) {
            key = userId + ivId + getCurrAudioName(ivId);
        } else {
            key = userId + ivId + userName;
        }

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key + "curraudiolistentime", listenTime);
        }
    }

    /**
     * Takes the same branch as saveCurrListenTime and needs the same userName to find the stored
     * seconds; 0 when absent.
     */
    public static int getCurrListenTime(String ivId, String userName) {
        if (StringUtils.isEmptyOrNull(ivId)) return 0;

        String userId = getUserId();
        String key;
        if (ivId.startsWith("courseid:")) {
            key = userId + ivId + getCurrAudioName(ivId);
        } else {
            key = userId + ivId + userName;
        }

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeInt(key + "curraudiolistentime", 0) : 0;
    }

    /**
     * Int position per user and videoId under currtime, separate from the long audioprogressnew
     * entries; an empty videoId is ignored.
     */
    public static void saveCurrTime(String videoId, int currTime) {
        if (StringUtils.isEmptyOrNull(videoId)) return;
        String key = getUserId() + videoId;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key + "currtime", currTime);
        }

    }

    public static int getCurrTime(String videoId) {
        if (StringUtils.isEmptyOrNull(videoId)) return 0;
        String key = getUserId() + videoId;
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeInt(key + "currtime", 0) : 0;
    }

    /**
     * App-wide, not per user: one current play url for the whole device.
     */
    public static void saveCurrPlayUrl(String playUrl) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("currplayurl", playUrl);
        }
    }

    public static String getCurrPlayUrl() {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString("currplayurl", "") : "";
    }

    /**
     * Per-user speed stored as a float; getAudioSpeed returns 1f when unset or when the store is
     * unavailable.
     */
    public static void saveAudioSpeed(float speed) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + "audiospeed", speed);
        }
    }

    public static float getAudioSpeed() {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeFloat(getUserId() + "audiospeed", 1f) : 1f;
    }

    /**
     * Packs the six values into a LiveBean, serialises it to JSON and stores it under userId +
     * liveid + livebean; getLiveBean returns that JSON text rather than a bean.
     */
    public static void saveLiveBean(String liveid, String liveImg, String liveTitle, String user, String liveLength,
            int liveProgress) {
        LiveBean liveBean = new LiveBean();
        liveBean.setLiveuid(liveid);
        liveBean.setImage(liveImg);
        liveBean.setTitle(liveTitle);
        liveBean.setUser(user);
        liveBean.setLength(liveLength);
        liveBean.setProgress(liveProgress);

        String key = getUserId() + liveid;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key + "livebean", JsonParser.toJson(liveBean));
        }
    }

    public static String getLiveBean(String liveUid) {
        if (StringUtils.isEmptyOrNull(liveUid)) return "";

        String key = getUserId() + liveUid;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);

        return mmkv != null ? mmkv.decodeString(key + "livebean", "") : "";
    }

    /**
     * removeValueForKey deletes the MMKV entry, after which getLiveBean returns the empty string.
     */
    public static void removeLiveBean(String liveUid) {
        if (StringUtils.isEmptyOrNull(liveUid)) return;

        String key = getUserId() + liveUid;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.removeValueForKey(key + "livebean");
        }
    }

    /**
     * Stores raw content text per user and id under the livedata suffix; the message-list aliases
     * near the end read and write this entry. An empty ivId is ignored.
     */
    public static void saveLiveDataContent(String ivId, String contentString) {
        if (StringUtils.isEmptyOrNull(ivId)) return;

        String key = getUserId() + ivId;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key + "livedata", contentString);
        }
    }

    public static String getLiveDataString(String ivId) {
        if (StringUtils.isEmptyOrNull(ivId)) return "";
        String key = getUserId() + ivId;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString(key + "livedata", "") : "";
    }

    public static void removeLiveData(String ivId) {
        if (StringUtils.isEmptyOrNull(ivId)) return;

        String key = getUserId() + ivId;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.removeValueForKey(key + "livedata");
        }
    }

    /**
     * The read default of -1 shows that no position was saved, keeping it apart from a saved index
     * 0.
     */
    public static void saveLivePosition(String ivId, int position) {
        String userId = getUserId();

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(userId + ivId + "position", position);
        }
    }

    public static int getLivePosition(String ivId) {
        String userId = getUserId();

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeInt(userId + ivId + "position", -1) : -1;
    }

    /**
     * Writes the same key as saveEvaluate further down, so saveEvaluateFlag and isEvaluatedFlag
     * share one entry with saveEvaluate and isEvaluated.
     */
    public static void saveEvaluateFlag(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + ivId + "evaluate", true);
        }
    }

    public static boolean isEvaluatedFlag(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeBool(getUserId() + ivId + "evaluate", false) : false;
    }

    public static void saveFreshEventList(boolean freshStatus) {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        if (mmkv != null) {
            mmkv.encode("FreshEventList", freshStatus);
        }
    }

    public static boolean isFreshEventList() {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        return mmkv != null ? mmkv.decodeBool("FreshEventList", false) : false;
    }

    /**
     * The home-screen caches are app-wide strings under fixed keys in HOMEDATA_STORE; each getter
     * returns the empty string until its saver has run.
     */
    public static String getHomeLiveData() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        return mmkv != null ? mmkv.decodeString("homelivedata", "") : "";
    }

    public static void saveHomeLiveData(String homelivedata) {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("homelivedata", homelivedata);
        }
    }

    public static String getHomeToolData() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        return mmkv != null ? mmkv.decodeString("hometooldata", "") : "";
    }

    public static void saveHomeToolData(String hometooldata) {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("hometooldata", hometooldata);
        }
    }

    public static String getHomeData() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        return mmkv != null ? mmkv.decodeString("homedata", "") : "";
    }

    public static void saveHomeData(String homedata) {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("homedata", homedata);
        }
    }

    public static String getHomeNewsData() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        return mmkv != null ? mmkv.decodeString("homenewsdata", "") : "";
    }

    public static void saveHomeNewsData(String homenewsdata) {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("homenewsdata", homenewsdata);
        }
    }

    public static String getHomePlanData() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        return mmkv != null ? mmkv.decodeString("homeplandata", "") : "";
    }

    public static void saveHomePlanData(String homeplandata) {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("homeplandata", homeplandata);
        }
    }

    public static String getHomeLiveRightData() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        return mmkv != null ? mmkv.decodeString("homeliverightdata", "") : "";
    }

    public static void saveHomeLiveRightData(String homeliverightdata) {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("homeliverightdata", homeliverightdata);
        }
    }

    /**
     * Records the current time in milliseconds for isHomeSuspendExpired to compare against.
     */
    public static void saveHomeSuspendAdTime() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("homesuspendad", System.currentTimeMillis());
        }
    }

    /**
     * True once 48 hours, 172,800,000 ms, have passed since saveHomeSuspendAdTime; with no saved
     * time the value reads 0, so the gap is the full current epoch time and the result is true. An
     * unavailable store gives false. The product fits in an int, so it needs no long suffix.
     */
    public static boolean isHomeSuspendExpired() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            long timeInt = mmkv.decodeLong("homesuspendad", 0);
            long currentTime = System.currentTimeMillis();
            return currentTime - timeInt >= 48 * 60 * 60 * 1000;
        }
        return false;
    }

    /**
     * Stores today's date as yyyy-MM-dd under coursevipshowtag + userId + cid, for
     * isCourseVipShowNotToday to compare with today's date.
     */
    public static void saveCourseVipShowTag(String cid) {
        String currentTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        String key = "coursevipshowtag" + getUserId() + cid;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key, currentTime);
        }
    }

    public static String getCourseVipShowTag(String cid) {
        String key = "coursevipshowtag" + getUserId() + cid;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString(key, "") : "";
    }

    /**
     * True unless the saved date equals today's formatted date, so it is true for a cid never
     * saved and true again on any later day.
     */
    public static boolean isCourseVipShowNotToday(String cid) {
        String currentTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        return !currentTime.equals(getCourseVipShowTag(cid));
    }

    /**
     * Both top timers store the current milliseconds per user and id; their getters return 0 when
     * unset.
     */
    public static void saveTopTagTime(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + ivId + "toptag", System.currentTimeMillis());
        }
    }

    public static long getTopTagTime(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeLong(getUserId() + ivId + "toptag", 0) : 0;
    }

    public static void saveTopTryTime(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + ivId + "toptry", System.currentTimeMillis());
        }
    }

    public static long getTopTryTime(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeLong(getUserId() + ivId + "toptry", 0) : 0;
    }

    public static void saveSearchSize(int size) {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        if (mmkv != null) {
            mmkv.encode("SearchSize", size);
        }
    }

    public static int getSearchSize() {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        return mmkv != null ? mmkv.decodeInt("SearchSize", 0) : 0;
    }

    /**
     * Stores the current milliseconds per user; isBuyBannerExpired compares only the yyyyMMdd day
     * of that time with today's.
     */
    public static void saveBuyBannerTime() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + "buybanner", System.currentTimeMillis());
        }
    }

    /**
     * Example: saved at any moment of one day and checked later that day gives false; checked on
     * the next day gives true. Returns false when the store is unavailable.
     */
    public static boolean isBuyBannerExpired() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            long timeInt = mmkv.decodeLong(getUserId() + "buybanner", 0);
            String currentTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyyMMdd");
            String timeTag = DateUtil.formatTime(timeInt, "yyyyMMdd");
            return !timeTag.equals(currentTime);
        }
        return false;
    }

    /**
     * Per-user boolean in HOMEDATA_STORE, false until saved.
     */
    public static void saveUserMingya(boolean userMingya) {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + "usermingya", userMingya);
        }
    }

    public static boolean isUserMingya() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        return mmkv != null ? mmkv.decodeBool(getUserId() + "usermingya", false) : false;
    }

    public static void saveCouponTime(long couponTime) {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + "coupontime", couponTime);
        }
    }

    public static long getCouponTime() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        return mmkv != null ? mmkv.decodeLong(getUserId() + "coupontime", 0) : 0;
    }

    /**
     * The value is today's yyyy-MM-dd text with the user id appended, under one app-wide key, so a
     * later save by another user replaces it.
     */
    public static void saveSignTag() {
        String currentTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("signtag", currentTime + getUserId());
        }
    }

    public static String getSignTag() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        return mmkv != null ? mmkv.decodeString("signtag", "") : "";
    }

    /**
     * A time of 0 deletes the entry instead of storing 0; either way getAppUpdateTime then reads 0
     * and isAppUpdateExpired reports true.
     */
    public static void saveAppUpdateTime(long currentTime) {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            if (currentTime == 0) {
                mmkv.remove("app_update_time");
            } else {
                mmkv.encode("app_update_time", currentTime);
            }
        }
    }

    public static long getAppUpdateTime() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        return mmkv != null ? mmkv.decodeLong("app_update_time", 0) : 0;
    }

    /**
     * 72 hours is 259,200,000 ms, and the L suffix keeps the product a long. Without a saved time
     * the difference is the whole current epoch time, so the result is true.
     */
    public static boolean isAppUpdateExpired() {
        return System.currentTimeMillis() - getAppUpdateTime() >= 72 * 60 * 60 * 1000L;
    }

    public static void saveUserLastLaunch(long lastLaunch) {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("userlastlaunch", lastLaunch);
        }
    }

    public static long getUserLastLaunch() {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        return mmkv != null ? mmkv.decodeLong("userlastlaunch", 0) : 0;
    }

    /**
     * eloginGyUid and userGtCid are app-wide strings in PREFERENCES_STORE that clearUserData
     * leaves in place.
     */
    public static String getEloginGyUid() {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        return mmkv != null ? mmkv.decodeString("eloginGyUid", "") : "";
    }

    public static void saveEloginGyUid(String gyUid) {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        if (mmkv != null) {
            mmkv.encode("eloginGyUid", gyUid);
        }
    }

    /**
     * Compares today's yyyy-MM-dd with the date saveBuyVipShowDate saved for the current user;
     * true when they differ or none was saved.
     */
    public static boolean isBuyVipShowNotToday() {
        String currentTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        return !(currentTime).equals(getBuyVipShowTag());
    }

    public static void saveBuyVipShowDate() {
        String currentTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        String key = "buyvipshowtag" + getUserId();

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key, currentTime);
        }

    }

    public static String getBuyVipShowTag() {
        String key = "buyvipshowtag" + getUserId();

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString(key, "") : "";
    }

    /**
     * Writes Y; no method in this class stores another value under vipUpgrades.
     */
    public static void saveVipUpgrades() {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("vipUpgrades", "Y");
        }
    }

    /**
     * Returns N when never saved, but the empty string when the store is unavailable.
     */
    public static String getVipUpgrades() {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString("vipUpgrades", "N") : "";
    }

    /**
     * App-wide seek flag that reads true until false is saved.
     */
    public static boolean isSeekStatus() {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeBool("SeekStatus", true) : true;
    }

    public static void saveSeekStatus(boolean seekStatus) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("SeekStatus", seekStatus);
        }
    }

    public static void saveUserQualifyArea(int area) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("userqualifyarea", area);
        }
    }

    public static int getUserQualifyArea() {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeInt("userqualifyarea", 0) : 0;
    }

    /**
     * Per-user text for the zhuanqu lists; getBuyInfoJson returns this same entry.
     */
    public static void saveZhuanquLists(String lets) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + "zhuanqulists", lets);
        }
    }

    public static String getZhuanquLists() {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString(getUserId() + "zhuanqulists", "") : "";
    }

    /**
     * Same daily-tag pattern as saveCourseVipShowTag but under courseshowtag, so the two dates are
     * tracked separately.
     */
    public static void saveCourseShowTag(String cid) {
        String currentTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        String key = "courseshowtag" + getUserId() + cid;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key, currentTime);
        }
    }

    public static String getCourseShowTag(String cid) {
        String key = "courseshowtag" + getUserId() + cid;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString(key, "") : "";
    }

    public static boolean isCourseShowNotToday(String cid) {
        String currentTime = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        return !currentTime.equals(getCourseShowTag(cid));
    }

    /**
     * Reads true until false is saved; the key text FRIST is what is stored, so changing its
     * spelling would make existing installs read true again.
     */
    public static boolean isFirstLoadMajorCus() {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        return mmkv != null ? mmkv.decodeBool("IS_FRIST_LOAD_MAJORCUSFRAGMENT", true) : true;
    }

    public static void saveFirstLoadMajorCus(boolean aBoolean) {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        if (mmkv != null) {
            mmkv.encode("IS_FRIST_LOAD_MAJORCUSFRAGMENT", aBoolean);
        }
    }

    public static void saveCompleteData(String data) {
        String key = getUserId() + "completedata";

        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        if (mmkv != null) {
            mmkv.encode(key, data);
        }

    }

    public static String getCompleteData() {
        String key = getUserId() + "completedata";

        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        return mmkv != null ? mmkv.decodeString(key, "") : "";
    }

    /**
     * The team id stored here is part of every team file list and folder id list key, so saving
     * another id switches those methods to that team's lists.
     */
    public static void saveUserTeamId(String teamId) {
        String key = getUserId() + "userteamid";

        MMKV mmkv = MmkvProvider.getMmkv(TEAMDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key, teamId);
        }
    }

    public static String getUserTeamId() {
        String key = getUserId() + "userteamid";

        MMKV mmkv = MmkvProvider.getMmkv(TEAMDATA_STORE);
        return mmkv != null ? mmkv.decodeString(key, "") : "";
    }

    public static void saveTeamName(String teamName) {
        String key = getUserId() + "teamname";

        MMKV mmkv = MmkvProvider.getMmkv(TEAMDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key, teamName);
        }
    }

    public static String getTeamName() {
        String key = getUserId() + "teamname";
        MMKV mmkv = MmkvProvider.getMmkv(TEAMDATA_STORE);
        return mmkv != null ? mmkv.decodeString(key, "") : "";
    }

    /**
     * A null bean stores the empty string, which getUserTeamTrainInfo returns just as it does for
     * a never-saved entry.
     */
    public static void saveUserTeamTrainInfo(TeamTrainBean teamTrainBean) {
        String key = getUserId() + "userteamtraininfo";
        MMKV mmkv = MmkvProvider.getMmkv(TEAMDATA_STORE);
        if (mmkv != null) {
            String json = teamTrainBean != null ? JsonParser.toJson(teamTrainBean) : "";
            mmkv.encode(key, json);
        }
    }

    public static String getUserTeamTrainInfo() {
        String key = getUserId() + "userteamtraininfo";
        MMKV mmkv = MmkvProvider.getMmkv(TEAMDATA_STORE);
        return mmkv != null ? mmkv.decodeString(key, "") : "";
    }

    /**
     * Hot words use the caller's key verbatim in their own store, not tied to the user.
     */
    public static void saveHotWord(String key, String value) {
        MMKV mmkv = MmkvProvider.getMmkv(HOTWORDDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    public static String getHotWord(String key) {
        MMKV mmkv = MmkvProvider.getMmkv(HOTWORDDATA_STORE);
        return mmkv != null ? mmkv.decodeString(key, "") : "";
    }

    /**
     * Same entry as saveEvaluateFlag; the room aliases near the end forward here.
     */
    public static void saveEvaluate(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + ivId + "evaluate", true);
        }
    }

    public static boolean isEvaluated(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeBool(getUserId() + ivId + "evaluate", false) : false;
    }

    /**
     * Index per user, id and userName, without the course audio name that the progress keys add;
     * an empty ivId is ignored and an empty userName counts as the empty string.
     */
    public static void saveAudioPosition(String ivId, int audioPosition, String userName) {
        if (StringUtils.isEmptyOrNull(ivId)) return;
        if (StringUtils.isEmptyOrNull(userName)) userName = "";
        String key = getUserId() + ivId + userName;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key + "audioposition", audioPosition);
        }
    }

    public static int getAudioPosition(String ivId, String userName) {
        if (StringUtils.isEmptyOrNull(ivId)) return 0;
        if (StringUtils.isEmptyOrNull(userName)) userName = "";

        String key = getUserId() + ivId + userName;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeInt(key + "audioposition", 0) : 0;
    }

    /**
     * Keeps a JSON list of ids under the app-wide key outlivelist and appends liveId only when
     * absent. Missing text, text that parses to null and an empty list each produce a one-item
     * list, and every path rewrites the stored list.
     */
    public static void addOutLiveItem(String liveId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv == null) return;

        String outListString = getOutLiveList();
        if (StringUtils.isEmptyOrNull(outListString)) {
            List<String> outList = new ArrayList<>();
            outList.add(liveId);
            mmkv.encode("outlivelist", JsonParser.toJson(outList));
        } else {
            List<String> outList = JsonParser.parseList(outListString, String.class);
            if (outList == null) {
                outList = new ArrayList<>();
                outList.add(liveId);
                mmkv.encode("outlivelist", JsonParser.toJson(outList));
            } else if (outList.size() == 0) {
                outList.add(liveId);
                mmkv.encode("outlivelist", JsonParser.toJson(outList));
            } else {
                if (!outList.contains(liveId)) {
                    outList.add(liveId);
                }
                mmkv.encode("outlivelist", JsonParser.toJson(outList));
            }
        }
    }

    public static String getOutLiveList() {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString("outlivelist", "") : "";
    }

    public static void saveSortModels(List<SortModel> sortModels) {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        if (mmkv != null) {
            mmkv.encode(SORT_MODEL_KEY, JsonParser.toJson(sortModels));
        }
    }

    /**
     * A parse failure is caught and printed and a null result becomes an empty list, so callers
     * always get a non-null list. The cast to ArrayList throws ClassCastException for any other
     * List type, and the catch absorbs that too, giving an empty list.
     */
    public static List<SortModel> getSortModels() {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        String json = mmkv != null ? mmkv.decodeString(SORT_MODEL_KEY, "") : "";
        ArrayList<SortModel> list = null;
        try {
            list = (ArrayList<SortModel>) JsonParser.parseList(json, SortModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        list = list == null ? new ArrayList<>() : list;
        return list;
    }

    public static void saveVoicesData(List<Follow_Record_Params.Audiolist> audiolists) {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        if (mmkv != null) {
            mmkv.encode("VoicesData", JsonParser.toJson(audiolists));
        }
    }

    /**
     * Same empty-list fallback as getSortModels, but exceptions are dropped without printing and
     * the result is not cast.
     */
    public static List<Follow_Record_Params.Audiolist> getVoicesData() {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        String json = mmkv != null ? mmkv.decodeString("VoicesData", "") : "";
        List<Follow_Record_Params.Audiolist> list = null;
        try {
            list = JsonParser.parseList(json, Follow_Record_Params.Audiolist.class);
        } catch (Exception e) {
        }
        list = list == null ? new ArrayList<>() : list;
        return list;
    }

    /**
     * Removes eight profile fields from the GetDevice store, including userid, so getUserId then
     * returns the empty string and per-user keys lose their prefix; entries saved under the old
     * user id stay stored. The three message switches are set back to true rather than removed,
     * and the application's path list is cleared last.
     */
    public static void clearUserData() {
        MMKV mmkv = MmkvProvider.getMmkv("GetDevice");
        if (mmkv != null) {
            mmkv.remove("userid");
            mmkv.remove("compname");
            mmkv.remove("headurl");
            mmkv.remove("idcardcode");
            mmkv.remove("username");
            mmkv.remove("auditstatus");
            mmkv.remove("sex");
            mmkv.remove("realname");

            mmkv.putBoolean("isnewmsgopen", true);
            mmkv.putBoolean("isshangmsgopen", true);
            mmkv.putBoolean("isinvitemsgopen", true);
        }

        AppApplication.getApp().clearPathList();
    }

    // Current user's id; most per-user keys are prefixed with it.
    public static String getUserId() {
        // Returns the empty string when no user id is stored or the store is unavailable, so
        // per-user keys then start directly with their id or suffix.
        MMKV mmkv = MmkvProvider.getMmkv("GetDevice");
        return mmkv != null ? mmkv.decodeString("userid", "") : "";
    }

    public static void saveUserGtCid(String gtcid) {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        if (mmkv != null) {
            mmkv.encode("userGtCid", gtcid);
        }
    }

    public static String getUserGtCid() {
        MMKV mmkv = MmkvProvider.getMmkv(PREFERENCES_STORE);
        return mmkv != null ? mmkv.decodeString("userGtCid", "") : "";
    }

    /**
     * The key is userId plus ApiKeys.LIVE_KEY; every getPlaying and getCurrent alias below reads
     * this one entry.
     */
    public static void saveUserKeyLiveData(String userKeyLiveData) {
        String key = getUserId() + ApiKeys.LIVE_KEY;

        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key, userKeyLiveData);
        }
    }

    public static String getUserKeyLiveData() {
        String key = getUserId() + ApiKeys.LIVE_KEY;
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeString(key, "") : "";
    }

    /**
     * Keyed by user and title rather than a media id, so two items with the same title share one
     * duration.
     */
    public static void saveMaxDuration(String title, long maxDuration) {
        String key = getUserId() + title;
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(key + "maxDuration", maxDuration);
        }
    }

    public static long getMaxDuration(String title) {
        String key = getUserId() + title;
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null ? mmkv.decodeLong(key + "maxDuration", 0) : 0;
    }

    // Names the screens and players use for the values above. Each reads or writes the same key
    // as the method it calls.

    // The current play id ("courseid:..", "livecourseid:..", "qualify:..", a live uid).
    public static String getPlayingId() { return getUserKeyLiveData(); }
    /**
     * Each alias from here through getLastPlayUrl returns that same entry whatever its name,
     * including getLiveStatusKey and getLastPlayUrl.
     */
    public static String getPlayingKey() { return getUserKeyLiveData(); }
    public static String getPlayingAudioId() { return getUserKeyLiveData(); }
    public static String getPlayingLiveUid() { return getUserKeyLiveData(); }
    public static String getPlayUid() { return getUserKeyLiveData(); }
    public static String getCurrentAudio() { return getUserKeyLiveData(); }
    public static String getCurrentAudioId() { return getUserKeyLiveData(); }
    public static String getCurrentAudioIds() { return getUserKeyLiveData(); }
    public static String getCurrentAudioKey() { return getUserKeyLiveData(); }
    public static String getCurrentLiveId() { return getUserKeyLiveData(); }
    public static String getCurrentLiveuid() { return getUserKeyLiveData(); }
    public static String getCurrentPlay() { return getUserKeyLiveData(); }
    public static String getCurrentPlayId() { return getUserKeyLiveData(); }
    public static String getCurrentRoomId() { return getUserKeyLiveData(); }
    public static String getCurrentUserKey() { return getUserKeyLiveData(); }
    public static String getLiveKey() { return getUserKeyLiveData(); }
    public static String getLiveStatusKey() { return getUserKeyLiveData(); }
    public static String getLiveUid() { return getUserKeyLiveData(); }
    public static String getLiveuid() { return getUserKeyLiveData(); }
    public static String getMobilePlayKey() { return getUserKeyLiveData(); }
    public static String getLastPlayUrl() { return getUserKeyLiveData(); }
    /**
     * These six setters write the entry the getters above read.
     */
    public static void saveUserLiveData(String ivId) { saveUserKeyLiveData(ivId); }
    public static void saveCurrentId(String ivId) { saveUserKeyLiveData(ivId); }
    public static void setPlayingId(String ivId) { saveUserKeyLiveData(ivId); }
    public static void setPlayingKey(String ivId) { saveUserKeyLiveData(ivId); }
    public static void setCurrentPlayId(String ivId) { saveUserKeyLiveData(ivId); }
    public static void setPlayUid(String ivId) { saveUserKeyLiveData(ivId); }

    // Media type ("audio", "video", "live", "roomvideo:..") and live status per id.
    public static void saveLiveData(String ivId, String type) { saveAudioType(ivId, type); }
    /**
     * These setters write the raw-id key of saveAudioType, and getPlayType reads it with the audio
     * default.
     */
    public static void saveMediaType(String ivId, String type) { saveAudioType(ivId, type); }
    public static void savePlayType(String ivId, String type) { saveAudioType(ivId, type); }
    public static void setPlayType(String ivId, String type) { saveAudioType(ivId, type); }
    public static String getPlayType(String ivId) { return getAudioType(ivId); }
    /**
     * setLiveType writes livestatus + ivId through saveLiveStatus, an entry separate from the play
     * type.
     */
    public static void setLiveType(String ivId, String liveStatus) { saveLiveStatus(ivId, liveStatus); }

    // Playing flags: audio through saveAudioStatus, the course video player through
    // saveVideoStatus.
    public static boolean isPlaying(String ivId) { return isAudioPlaying(ivId); }
    /**
     * isPlaying above and these three pass ivId as the userName of isAudioPlaying, so the key is
     * userId + ivId + audiostatus and an empty ivId gives false.
     */
    public static boolean isVoicePlaying(String ivId) { return isAudioPlaying(ivId); }
    public static boolean isPlayingCourse(String ivId) { return isAudioPlaying(ivId); }
    public static boolean isOngoingPlayback(String ivId) { return isAudioPlaying(ivId); }
    /**
     * Reads the videostatus flag that setPlayingState writes and removePlaying deletes.
     */
    public static boolean isLivePlaying(String ivId) { return isVideoPlaying(ivId); }
    public static void setPlayingState(String videoId, boolean playing) { saveVideoStatus(videoId, playing); }
    public static void removePlaying(String videoId) { removeVideoStatus(videoId); }

    // Nothing sets a stop flag yet, so isStopped is false until one is stored; clearPlayState
    // drops the pause and stop flags of ivId.
    public static boolean isStopped(String ivId) {
        // The && short-circuits, so an unavailable store yields false without decoding.
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null && mmkv.decodeBool(getUserId() + ivId + "stopstatus", false);
    }

    public static void clearPlayState(String ivId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.remove(getUserId() + ivId + "pausestatus");
            mmkv.remove(getUserId() + ivId + "stopstatus");
        }
    }

    // Index of the current item in a message/slide list.
    public static void setAudioIndex(String ivId, int index, String trainId) { saveAudioPosition(ivId, index, trainId); }
    /**
     * trainId becomes the userName part of the audioposition key, so setAudioIndex, savePlayIndex
     * and getAudioIndex need the same trainId to meet.
     */
    public static void savePlayIndex(String ivId, int index, String trainId) { saveAudioPosition(ivId, index, trainId); }
    public static int getAudioIndex(String ivId, String trainId) { return getAudioPosition(ivId, trainId); }
    public static void saveMessageIndex(String ivId, int index) { saveLivePosition(ivId, index); }
    /**
     * putInt and saveMessageIndex go through saveLivePosition, whose reader
     * getPlayPosition(String) returns -1 when unset; getPlayPosition(String, String) below is a
     * different overload that reads audio progress.
     */
    public static void putInt(String ivId, int index) { saveLivePosition(ivId, index); }
    public static int getPlayPosition(String ivId) { return getLivePosition(ivId); }

    // Play position in milliseconds.
    public static void savePlayPosition(String ivId, long positionMs, String trainId) { saveAudioProgress(ivId, positionMs, trainId); }
    /**
     * All position setters and getters here use saveAudioProgress and getAudioProgress, so for
     * courseid: ids the position belongs to the audio named by saveCurrAudioName.
     */
    public static void setPlayPosition(String ivId, long positionMs, String trainId) { saveAudioProgress(ivId, positionMs, trainId); }
    public static void saveListenPosition(String ivId, long positionMs, String trainId) { saveAudioProgress(ivId, positionMs, trainId); }
    public static void setSeekMillis(String ivId, long positionMs, String trainId) { saveAudioProgress(ivId, positionMs, trainId); }
    public static long getPlayPosition(String ivId, String trainId) { return getAudioProgress(ivId, trainId); }
    public static long getListenPosition(String ivId, String trainId) { return getAudioProgress(ivId, trainId); }
    public static long getSeekMillis(String ivId, String trainId) { return getAudioProgress(ivId, trainId); }

    // Listened seconds.
    public static void saveListenTime(String ivId, int seconds, String trainId) { saveAudioListenTime(ivId, seconds, trainId); }
    /**
     * Listened seconds follow the course-name key rule of saveAudioListenTime; savePlayProgress
     * and the three-argument savePlayRecord write here too.
     */
    public static void saveListenSeconds(String ivId, int seconds, String trainId) { saveAudioListenTime(ivId, seconds, trainId); }
    public static void savePlaySeconds(String ivId, int seconds, String trainId) { saveAudioListenTime(ivId, seconds, trainId); }
    public static void setPlaySeconds(String ivId, int seconds, String trainId) { saveAudioListenTime(ivId, seconds, trainId); }
    public static void setProgressSeconds(String ivId, int seconds, String trainId) { saveAudioListenTime(ivId, seconds, trainId); }
    public static void savePlayProgress(String ivId, int seconds, String trainId) { saveAudioListenTime(ivId, seconds, trainId); }
    public static void savePlayRecord(String ivId, int seconds, String trainId) { saveAudioListenTime(ivId, seconds, trainId); }
    public static int getListenTime(String ivId, String trainId) { return getAudioListenTime(ivId, trainId); }
    public static int getPlaySeconds(String ivId, String trainId) { return getAudioListenTime(ivId, trainId); }

    // Listened seconds of one message (msguid) of a list.
    public static void setListenRecord(String ivId, String msgUid, int seconds) { saveCurrListenTime(ivId, msgUid, seconds); }
    /**
     * Both pass msgUid as userName, so for non-course ids each message gets its own entry, while
     * for courseid: ids the msgUid is left out of the key.
     */
    public static void saveMessageListenTime(String ivId, String msgUid, int seconds) { saveCurrListenTime(ivId, msgUid, seconds); }

    // Current audio name/url of a list, and the uuid kept for a downloaded item.
    public static void saveCourseExtra(String ivId, String audioName) { saveCurrAudioName(ivId, audioName); }
    /**
     * Writes audioUrl into the curraudioname entry, so it replaces the name saved by
     * saveCourseExtra for the same id and becomes part of later course progress keys.
     */
    public static void saveMessageUrl(String ivId, String audioUrl) { saveCurrAudioName(ivId, audioUrl); }
    public static void setCurrentAudio(String ivId, String uuid, String trainId, String audioUrl) { saveCurrAudioUuid(ivId, uuid, trainId, audioUrl); }
    /**
     * getCachePath and getPlayRecord return the uuid stored by setCurrentAudio and need the same
     * id, trainId and audioUrl to rebuild its key.
     */
    public static String getCachePath(String ivId, String trainId, String audioUrl) { return getCurrAudioUuid(ivId, trainId, audioUrl); }
    public static String getPlayRecord(String ivId, String trainId, String audioUrl) { return getCurrAudioUuid(ivId, trainId, audioUrl); }

    // Message list JSON of an id.
    public static void saveMessageList(String ivId, String json) { saveLiveDataContent(ivId, json); }
    public static void setMessageListJson(String ivId, String json) { saveLiveDataContent(ivId, json); }
    public static void setPlayList(String ivId, String json) { saveLiveDataContent(ivId, json); }
    public static String getMessageListJson(String ivId) { return getLiveDataString(ivId); }
    public static String getMessageJson(String ivId) { return getLiveDataString(ivId); }
    public static String getMessageCache(String ivId) { return getLiveDataString(ivId); }

    // Title card of an id (see saveLiveBean).
    public static void saveAudioInfo(String ivId, String image, String title, String user, String length, int progress) { saveLiveBean(ivId, image, title, user, length, progress); }
    public static void setCourseInfo(String ivId, String image, String title, String user, String length, int progress) { saveLiveBean(ivId, image, title, user, length, progress); }
    public static void setPlayInfo(String ivId, String image, String title, String user, String length, int progress) { saveLiveBean(ivId, image, title, user, length, progress); }
    /**
     * This six-argument savePlayRecord stores a title card; the three-argument overload above
     * stores listened seconds.
     */
    public static void savePlayRecord(String ivId, String image, String title, String user, String length, int progress) { saveLiveBean(ivId, image, title, user, length, progress); }
    public static String getLiveInfo(String ivId) { return getLiveBean(ivId); }

    // Last course listened in a room, evaluations, courses out of sharing, listen counter.
    public static void setLastLive(String roomId, String courseId) { saveLastLive(roomId, courseId); }
    /**
     * The course id is saved as the info value of saveLastLive, keyed by the room id.
     */
    public static void saveRoomCourseId(String roomId, String courseId) { saveLastLive(roomId, courseId); }
    public static String getLastCourseId(String roomId) { return getLastLive(roomId); }
    public static void addEvaluatedCourse(String roomId) { saveEvaluate(roomId); }
    public static void saveEvaluated(String roomId) { saveEvaluate(roomId); }
    public static void setCourseEvaluated(String roomId) { saveEvaluate(roomId); }
    public static boolean isCourseEvaluated(String roomId) { return isEvaluated(roomId); }
    /**
     * Course ids join the same app-wide outlivelist as addOutLiveItem, each added once.
     */
    public static void addOutCourse(String courseId) { addOutLiveItem(courseId); }
    public static void saveOutCourseId(String courseId) { addOutLiveItem(courseId); }
    /**
     * Each call adds one to the per-user listen counter and may stamp listenCreateTime.
     */
    public static void addPlayTime() { incrementListenDuration(); }
    public static void increasePlayTime() { incrementListenDuration(); }
    public static int getIntegralInterval() { return getIntervalTime(); }
    /**
     * All three return getIntervalTime, 0 when the value is unset or unparsable as JSON.
     */
    public static int getReportInterval() { return getIntervalTime(); }
    public static int getListenReportInterval() { return getIntervalTime(); }

    // Speed, play url and duration.
    public static float getPlaySpeed() { return getAudioSpeed(); }
    public static float getSpeed() { return getAudioSpeed(); }
    public static void setPlaySpeed(float speed) { saveAudioSpeed(speed); }
    public static void saveSpeed(float speed) { saveAudioSpeed(speed); }
    public static void saveMediaUrl(String playUrl) { saveCurrPlayUrl(playUrl); }
    public static void saveCurrentUrl(String playUrl) { saveCurrPlayUrl(playUrl); }
    public static void setPlayingUrl(String playUrl) { saveCurrPlayUrl(playUrl); }
    public static void saveDuration(String key, long duration) { saveMaxDuration(key, duration); }
    /**
     * The int overload widens duration to long, so both overloads share the maxDuration entry of a
     * key.
     */
    public static void saveDuration(String key, int duration) { saveMaxDuration(key, duration); }
    public static void setVideoDuration(String key, int duration) { saveMaxDuration(key, duration); }

    // Team.
    public static String getTeamId() { return getUserTeamId(); }
    public static String getTeamid() { return getUserTeamId(); }
    public static void setTeamId(String teamId) { saveUserTeamId(teamId); }
    public static void setTeamName(String teamName) { saveTeamName(teamName); }
    public static void setTrainBean(TeamTrainBean bean) { saveUserTeamTrainInfo(bean); }
    public static void setTeamTrainBean(TeamTrainBean bean) { saveUserTeamTrainInfo(bean); }
    public static void saveTeamTrain(TeamTrainBean bean) { saveUserTeamTrainInfo(bean); }
    public static String getTeamTrainJson() { return getUserTeamTrainInfo(); }
    /**
     * courseId takes the teamid slot of saveTrainId, so course ids and team ids share that key
     * space.
     */
    public static void setCourseTrainId(String courseId, String trainId) { saveTrainId(courseId, trainId); }
    public static void saveTeamFile(FileBean file) { addTeamFile(file); }
    /**
     * This three-string overload searches by fileid; the two-string findTeamFile above searches by
     * qnurl.
     */
    public static FileBean findTeamFile(String fileid, String isApp, String folderid) { return findTeamFileById(fileid, isApp, folderid); }

    // Values in the share store (see getShareData/saveShareData).
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defValue) { return (T) getShareData(key, defValue); }
    /**
     * The unchecked cast to T is checked only where the caller uses the result: a null from
     * getShareData passes, and a value of another type throws ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(String key, T defValue) { return (T) getShareData(key, defValue); }
    /**
     * put and putValue store through the runtime-type dispatch of saveShareData, so the later get
     * needs a default of that same type.
     */
    public static void put(String key, Object data) { saveShareData(key, data); }
    public static void putValue(String key, Object data) { saveShareData(key, data); }

    // Other screens.
    public static String getBuyInfoJson() { return getZhuanquLists(); }
    public static void saveLiveIntByKey(String key, int value) { saveIntByKey(key, value); }
    public static void closeBuyBanner() { saveBuyBannerTime(); }
    /**
     * True when the day of the last closeBuyBanner differs from today, so closing hides it for the
     * rest of that day only.
     */
    public static boolean isBuyBannerEnabled() { return isBuyBannerExpired(); }
    public static void setVipShowClosed() { saveBuyVipShowDate(); }
    /**
     * True until setVipShowClosed saves today's date, and true again on any later day.
     */
    public static boolean isVipShowEnabled() { return isBuyVipShowNotToday(); }
    public static void saveNewsCache(String data) { saveHomeNewsData(data); }
    /**
     * True until setSharePopShown runs for that room, since saveTopTip stores false.
     */
    public static boolean isShowSharePop(String roomId) { return isTopTip(roomId); }
    public static void setSharePopShown(String roomId) { saveTopTip(roomId); }
    /**
     * Returns the userGtCid string from PREFERENCES_STORE.
     */
    public static String getReportParams() { return getUserGtCid(); }
    /**
     * Reads the SSBD SharedPreferences flag, true only when it holds Y.
     */
    public static boolean isLecturerEntryHidden(Context context) { return isAppAuditModel(context); }
    /**
     * Logged in means a non-empty user id in the GetDevice store, so clearUserInfo turns it false.
     */
    public static boolean isLoggedIn() { return !StringUtils.isEmptyOrNull(getUserId()); }
    public static boolean isLogin() { return isLoggedIn(); }
    public static void clearUserInfo() { clearUserData(); }
    /**
     * The background time is the userlastlaunch long in HOMEDATA_STORE, 0 until set.
     */
    public static long getBackgroundTime() { return getUserLastLaunch(); }
    public static void setBackgroundTime(long time) { saveUserLastLaunch(time); }

    /**
     * Per-user live video text under livevideodata in HOMEDATA_STORE.
     */
    public static void setLiveVideoCache(String data) {
        MMKV mmkv = MmkvProvider.getMmkv(HOMEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + "livevideodata", data);
        }
    }

    /**
     * Marks the half dialog per user and room; isHalfDialogShown reads false until this runs.
     */
    public static void setHalfDialogShown(String roomId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode(getUserId() + roomId + "halfdialog", true);
        }
    }

    public static boolean isHalfDialogShown(String roomId) {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null && mmkv.decodeBool(getUserId() + roomId + "halfdialog", false);
    }

    // Set when the play notification is closed, so later updates do not post it again.
    public static void setNotificationClosed(boolean closed) {
        // App-wide flag, not per user; it stays set until false is saved.
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        if (mmkv != null) {
            mmkv.encode("notificationclosed", closed);
        }
    }

    public static boolean isNotificationClosed() {
        MMKV mmkv = MmkvProvider.getMmkv(LIVEDATA_STORE);
        return mmkv != null && mmkv.decodeBool("notificationclosed", false);
    }
}
