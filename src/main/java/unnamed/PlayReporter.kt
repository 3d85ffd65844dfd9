package unnamed

import android.content.Context

/**
 * Listening statistics of the background audio player. The record keeping itself is
 * PlayStatsReporter's; this object maps the audio player's events onto it and keeps the
 * per-course listening record of the qualification courses.
 */
object PlayReporter {

    /** A tick while item id plays: the listened time so far is reported. */
    @JvmStatic
    fun reportListenTime(context: Context?, id: String?, isEnd: String?, hasSpeed: Boolean,
                         trainId: String?, memberId: String?, index: Int) {
        val c = context ?: return
        PlayStatsReporter.reportProgress(c, id ?: "", isEnd ?: "N", hasSpeed, trainId ?: "", memberId ?: "", index)
    }

    /** Playback started (or resumed after a user action): a new record begins. */
    @JvmStatic
    fun reportPlay(context: Context?, trainId: String?, memberId: String?, index: Int, isNew: Boolean) {
        val c = context ?: return
        PlayStatsReporter.startRecord(c, trainId ?: "", memberId ?: "", index, isNew)
    }

    /** Playback paused: the running record is closed and sent. */
    @JvmStatic
    fun reportPause(context: Context?, index: Int, playState: String?, trainId: String?, memberId: String?) {
        val c = context ?: return
        PlayStatsReporter.pauseRecord(c, index, playState ?: "", trainId ?: "", memberId ?: "")
    }

    /** The item played to its end: the running record is closed and sent. */
    @JvmStatic
    fun reportPlayEnd(context: Context?, index: Int, playState: String?, trainId: String?, memberId: String?) {
        val c = context ?: return
        PlayStatsReporter.pauseRecord(c, index, playState ?: "", trainId ?: "", memberId ?: "")
    }

    /** The player lost playWhenReady: the running record stops ("1" rtmp live, "2" other live, "" else). */
    @JvmStatic
    fun reportPauseState(context: Context?, playState: String?) {
        val c = context ?: return
        PlayStatsReporter.stopRecord(c, playState ?: "")
    }

    /** The player's playing flag, once a second. */
    @JvmStatic
    fun reportPlayingState(context: Context?, isPlaying: Boolean, fromAudio: Boolean) {
        val c = context ?: return
        PlayStatsReporter.updatePlayState(c, isPlaying, fromAudio)
    }

    /**
     * Seconds listened to a qualification course; the furthest value is kept (store key
     * "qualifyPlayTime" + id).
     */
    @JvmStatic
    fun reportQualifyPlayTime(context: Context?, qualifyId: String?, seconds: Int) {
        if (qualifyId.isNullOrEmpty()) return
        val key = "qualifyPlayTime$qualifyId"
        val old = AppCacheStore.getShareData(key, 0) as? Int ?: 0
        if (seconds > old) AppCacheStore.saveShareData(key, seconds)
    }

    /** A qualification course was listened to the end (store key "qualifyFinished" + id). */
    @JvmStatic
    fun reportQualifyFinish(context: Context?, qualifyId: String?, levelId: String?) {
        if (qualifyId.isNullOrEmpty()) return
        AppCacheStore.saveShareData("qualifyFinished$qualifyId", true)
    }
}
