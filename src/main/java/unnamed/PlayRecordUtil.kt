package unnamed

import android.content.Context

/**
 * Progress report of a playing course, under the name the live-course playback view uses; the record keeping is
 * PlayStatsReporter's.
 */
object PlayRecordUtil {

    /**
     * Reports the listened progress of item id (e.g. "livecourseid:12"); isEnd "N" while it
     * plays, index -1 for a single item.
     */
    @JvmStatic
    fun save(context: Context?, id: String?, isEnd: String?, hasSpeed: Boolean,
           trainId: String?, memberId: String?, index: Int) {
        val c = context ?: return
        PlayStatsReporter.reportProgress(c, id ?: "", isEnd ?: "N", hasSpeed, trainId ?: "", memberId ?: "", index)
    }
}
