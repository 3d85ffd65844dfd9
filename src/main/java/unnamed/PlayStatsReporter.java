package unnamed;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Study-time records of the players (course audio, videos, live replays).
 * <p>
 * A record runs from {@link #startRecord} (playback starts) to {@link #pauseRecord} or
 * {@link #stopRecord} (playback pauses, ends or the page closes); while it runs,
 * {@link #updatePlayState} counts the seconds actually played ({@link AppCacheStore}'s listen
 * duration, started at its listen create time). Closing a record appends it, with the item it was
 * for, to the user's list of study records (livedata store, key user id + "studyrecords", at most
 * {@link #MAX_RECORDS}) and resets the counter. {@link #reportPlay} / {@link #reportProgress}
 * say which item (e.g. "livecourseid:7") is being played and how far.
 */
public final class PlayStatsReporter {

    /** Oldest records are dropped beyond this many. */
    static final int MAX_RECORDS = 200;

    private static String currentId = "";
    private static String currentTrainId = "";
    private static String currentMemberId = "";
    private static boolean running;

    private PlayStatsReporter() {
    }

    private static MMKV store() {
        return MmkvProvider.getMmkv(AppCacheStore.LIVEDATA_STORE);
    }

    private static String recordsKey() {
        return AppCacheStore.getUserId() + "studyrecords";
    }

    /** Playback of {@code id} starts; {@code noRecord}: no earlier record exists for it. */
    public static synchronized void reportPlay(Context context, String id, String isEnd, boolean noRecord,
                                               String trainId, String memberId, int index) {
        if (running && noRecord) {
            closeRecord(index, "");
        }
        currentId = id == null ? "" : id;
        currentTrainId = trainId == null ? "" : trainId;
        currentMemberId = memberId == null ? "" : memberId;
        startRecord(context, trainId, memberId, index, noRecord);
    }

    /** How far {@code id} has been played; "Y" in {@code isEnd} marks it played to the end. */
    public static synchronized void reportProgress(Context context, String id, String isEnd, boolean hasSpeed,
                                                   String trainId, String memberId, int index) {
        if (id != null && !id.isEmpty()) {
            currentId = id;
        }
        if (trainId != null && !trainId.isEmpty()) {
            currentTrainId = trainId;
        }
        if (memberId != null && !memberId.isEmpty()) {
            currentMemberId = memberId;
        }
        if ("Y".equalsIgnoreCase(isEnd)) {
            closeRecord(index, "end");
        }
    }

    /** A record begins (playback is running); a new one replaces a running one only when {@code isNew}. */
    public static synchronized void startRecord(Context context, String trainId, String memberId, int index,
                                                boolean isNew) {
        if (running && isNew) {
            closeRecord(index, "");
        }
        if (!running) {
            running = true;
            AppCacheStore.resetListenDuration();
            AppCacheStore.saveListenCreateTime(DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
        if (trainId != null && !trainId.isEmpty()) {
            currentTrainId = trainId;
        }
        if (memberId != null && !memberId.isEmpty()) {
            currentMemberId = memberId;
        }
    }

    public static void reportStatus(Context context, String trainId, String memberId, int index, boolean isNew) {
        startRecord(context, trainId, memberId, index, isNew);
    }

    /** Playback paused or ended: the running record is closed. */
    public static synchronized void pauseRecord(Context context, int index, String playState, String trainId,
                                                String memberId) {
        closeRecord(index, playState);
    }

    /** The running record stops ("1" live stream, "2" live replay, "" other). */
    public static synchronized void stopRecord(Context context, String playType) {
        closeRecord(-1, playType);
    }

    public static void report(Context context, String playType) {
        stopRecord(context, playType);
    }

    /** The player's playing flag, about once a second: a playing second is counted. */
    public static synchronized void updatePlayState(Context context, boolean isPlaying, boolean fromAudio) {
        if (isPlaying) {
            if (!running) {
                startRecord(context, currentTrainId, currentMemberId, -1, false);
            }
            AppCacheStore.incrementListenDuration();
        }
    }

    private static void closeRecord(int index, String playType) {
        if (!running) {
            return;
        }
        running = false;
        int seconds = AppCacheStore.getListenDurationTime();
        if (seconds > 0 && !currentId.isEmpty()) {
            appendRecord(seconds, index, playType);
        }
        AppCacheStore.resetListenDuration();
    }

    private static void appendRecord(int seconds, int index, String playType) {
        MMKV kv = store();
        if (kv == null) {
            return;
        }
        try {
            JSONArray list = new JSONArray(kv.decodeString(recordsKey(), "[]"));
            JSONObject record = new JSONObject();
            record.put("id", currentId);
            record.put("starttime", AppCacheStore.getListenCreateTime());
            record.put("seconds", seconds);
            record.put("index", index);
            record.put("playtype", playType == null ? "" : playType);
            record.put("trainid", currentTrainId);
            record.put("memberid", currentMemberId);
            list.put(record);
            while (list.length() > MAX_RECORDS) {
                list.remove(0);
            }
            kv.encode(recordsKey(), list.toString());
        } catch (JSONException e) {
            kv.encode(recordsKey(), "[]");
        }
    }
}
