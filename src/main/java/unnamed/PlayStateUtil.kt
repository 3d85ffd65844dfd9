package unnamed

import android.content.Context

/**
 * Play-state records of the live-course playback view; the record keeping is
 * PlayStatsReporter's.
 */
object PlayStateUtil {

    /** Playback paused or ended: the running record is closed and sent. */
    @JvmStatic
    fun updateState(context: Context?, index: Int, playType: String?, trainId: String?, memberId: String?) {
        val c = context ?: return
        PlayStatsReporter.pauseRecord(c, index, playType ?: "", trainId ?: "", memberId ?: "")
    }

    /** The play type changed ("2" = live replay): the running record stops. */
    @JvmStatic
    fun updateType(context: Context?, playType: String?) {
        val c = context ?: return
        PlayStatsReporter.stopRecord(c, playType ?: "")
    }
}
