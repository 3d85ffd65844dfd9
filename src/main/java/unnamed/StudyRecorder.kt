package unnamed

import android.content.Context

/**
 * Study records of the live-course playback view; the record keeping is PlayStatsReporter's.
 */
object StudyRecorder {

    /** The play type changed ("2" = the view switched to audio): the running record stops. */
    @JvmStatic
    fun setPlayState(context: Context?, playType: String?) {
        val c = context ?: return
        PlayStatsReporter.stopRecord(c, playType ?: "")
    }

    /** Reports the listened progress of item id (index -1 while it plays, 0 at a switch). */
    @JvmStatic
    fun saveRecord(context: Context?, id: String?, isEnd: String?, hasSpeed: Boolean,
                   trainId: String?, memberId: String?, index: Int) {
        val c = context ?: return
        PlayStatsReporter.reportProgress(c, id ?: "", isEnd ?: "N", hasSpeed, trainId ?: "", memberId ?: "", index)
    }
}
