package unnamed

import android.content.Context

/**
 * Watch-time tracking of the live-course playback view; the record keeping is
 * PlayStatsReporter's.
 */
object TrackUtil {

    /** Playback of item id starts; noRecord = no earlier record exists for it. */
    @JvmStatic
    fun startRecord(context: Context?, id: String?, isEnd: String?, noRecord: Boolean,
                    trainId: String?, memberId: String?, index: Int) {
        val c = context ?: return
        PlayStatsReporter.reportPlay(c, id ?: "", isEnd ?: "N", noRecord, trainId ?: "", memberId ?: "", index)
    }

    /** A new record section begins (the player is playing again). */
    @JvmStatic
    fun resetRecord(context: Context?, trainId: String?, memberId: String?, index: Int, isNew: Boolean) {
        val c = context ?: return
        PlayStatsReporter.startRecord(c, trainId ?: "", memberId ?: "", index, isNew)
    }

    /** The running record stops ("2" = live replay). */
    @JvmStatic
    fun stopRecord(context: Context?, playType: String?) {
        val c = context ?: return
        PlayStatsReporter.stopRecord(c, playType ?: "")
    }

    /** The stopped record is sent. */
    @JvmStatic
    fun uploadRecord(context: Context?, index: Int, playType: String?, trainId: String?, memberId: String?) {
        val c = context ?: return
        PlayStatsReporter.pauseRecord(c, index, playType ?: "", trainId ?: "", memberId ?: "")
    }
}
