package unnamed;

import android.app.Activity;
import android.content.Context;

import com.dalronia.carrytreasure.service.audiocontrol.PlayService;

/**
 * Signing out, and the player bookkeeping that goes with switching accounts or courses. The
 * record members are the names the players use for {@link PlayStatsReporter}'s study-time
 * records: the 7-argument ones report progress of an item, the ones taking an index and a play
 * state close the running record, the (context, type) ones stop it.
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    /* ===== account ===== */

    /** Forgets the signed-in user (the user's fields and the message switches); the study record stops. */
    public static void logout(Context context, boolean stopPlayback) {
        PlayStatsReporter.stopRecord(context, "");
        AppCacheStore.clearUserData();
    }

    public static void signOut(Context context, boolean stopPlayback) {
        logout(context, stopPlayback);
    }

    /** Called when the account or the course changes: the running record of {@code playType} stops. */
    public static void saveAccount(Context context, String playType) {
        PlayStatsReporter.stopRecord(context, playType);
    }

    public static void setLiveStatus(Context context, String playType) {
        PlayStatsReporter.stopRecord(context, playType);
    }

    public static void applyLiveStatus(Context context, String playType) {
        PlayStatsReporter.stopRecord(context, playType);
    }

    /** Hides (false) or allows (true) the floating audio player. */
    public static void showFloatPlayer(Activity activity, boolean show) {
        AppCacheStore.saveFloatStatus(show);
    }

    /** Pauses the background audio from outside its screen (the notification). */
    public static void stopPlayer(Context context, boolean keepRecord) {
        PlayService.pausePlayback();
        if (!keepRecord) {
            PlayStatsReporter.stopRecord(context, "");
        }
    }

    /* ===== progress of an item ===== */

    public static void reportProgress(Context context, String id, String isEnd, boolean hasSpeed, String trainId,
                                      String memberId, int index) {
        PlayStatsReporter.reportProgress(context, id, isEnd, hasSpeed, trainId, memberId, index);
    }

    public static void updatePlayRecord(Context context, String id, String isEnd, boolean hasSpeed, String trainId,
                                        String memberId, int index) {
        PlayStatsReporter.reportProgress(context, id, isEnd, hasSpeed, trainId, memberId, index);
    }

    public static void syncPlayRecord(Context context, String id, String isEnd, boolean hasSpeed, String trainId,
                                      String memberId, int index) {
        PlayStatsReporter.reportProgress(context, id, isEnd, hasSpeed, trainId, memberId, index);
    }

    public static void reportListen(Context context, String id, String isEnd, boolean hasSpeed, String trainId,
                                    String memberId, int index) {
        PlayStatsReporter.reportProgress(context, id, isEnd, hasSpeed, trainId, memberId, index);
    }

    /* ===== a record starts ===== */

    public static void notifyPlaying(Context context, String trainId, String memberId, int index, boolean isNew) {
        PlayStatsReporter.startRecord(context, trainId, memberId, index, isNew);
    }

    /* ===== the running record is closed ===== */

    public static void notifyPause(Context context, int index, String playState, String trainId, String memberId) {
        PlayStatsReporter.pauseRecord(context, index, playState, trainId, memberId);
    }

    public static void notifyPaused(Context context, int index, String playState, String trainId, String memberId) {
        PlayStatsReporter.pauseRecord(context, index, playState, trainId, memberId);
    }

    public static void notifyComplete(Context context, int index, String playState, String trainId, String memberId) {
        PlayStatsReporter.pauseRecord(context, index, playState, trainId, memberId);
    }

    public static void notifyStopped(Context context, int index, String playState, String trainId, String memberId) {
        PlayStatsReporter.pauseRecord(context, index, playState, trainId, memberId);
    }

    public static void pausePlay(Context context, int index, String playState, String trainId, String memberId) {
        PlayStatsReporter.pauseRecord(context, index, playState, trainId, memberId);
    }

    public static void updateState(Context context, int index, String playState, String trainId, String memberId) {
        PlayStatsReporter.pauseRecord(context, index, playState, trainId, memberId);
    }

    /* ===== the running record stops ("1" live stream, "2" live replay, "" other) ===== */

    public static void notifyStop(Context context, String playType) {
        PlayStatsReporter.stopRecord(context, playType);
    }

    public static void updateLoading(Context context, String playType) {
        PlayStatsReporter.stopRecord(context, playType);
    }

    public static void endPlay(Context context, String playType) {
        PlayStatsReporter.stopRecord(context, playType);
    }

    public static void resetState(Context context, String playType) {
        PlayStatsReporter.stopRecord(context, playType);
    }

    public static void saveStatus(Context context, String playType) {
        PlayStatsReporter.stopRecord(context, playType);
    }

    public static void record(Context context, String playType) {
        PlayStatsReporter.stopRecord(context, playType);
    }

    public static void checkLogin(Context context, String playType) {
        PlayStatsReporter.stopRecord(context, playType);
    }

    public static void release(Context context) {
        PlayStatsReporter.stopRecord(context, "");
    }
}
