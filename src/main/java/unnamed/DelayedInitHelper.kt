package unnamed

import android.app.Activity
import android.media.AudioManager

/**
 * Work a playback screen defers until it is on screen: the volume keys are bound to the media
 * stream, so they change the playback volume rather than the ringer.
 */
object DelayedInitHelper {
    @JvmStatic
    fun init(activity: Activity) {
        if (activity.isFinishing) return
        activity.volumeControlStream = AudioManager.STREAM_MUSIC
    }
}
