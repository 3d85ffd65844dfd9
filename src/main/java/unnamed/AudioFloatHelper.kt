package unnamed

import android.content.Context
import android.content.Intent

/** Talks to the floating audio player shown over the app's screens. */
object AudioFloatHelper {

    /**
     * Makes the floating player reload the cover, title and length of the item now playing from
     * the cache (broadcast "overall_play_reset"; liveUid travels along, "" for the current one).
     */
    @JvmStatic
    fun refresh(context: Context, liveUid: String?) {
        val intent = Intent("overall_play_reset")
        intent.setPackage(context.packageName)
        intent.putExtra("liveuid", liveUid ?: "")
        context.sendBroadcast(intent)
    }
}
