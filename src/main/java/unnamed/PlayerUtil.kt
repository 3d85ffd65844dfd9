package unnamed

import android.content.Context
import android.net.Uri
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

/**
 * ExoPlayer set-up of the background audio player.
 */
object PlayerUtil {

    /** A player for speech audio that pauses when headphones are unplugged. */
    @JvmStatic
    fun createPlayer(context: Context?): ExoPlayer {
        val c = context ?: throw IllegalArgumentException("context is null")
        val attributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
            .build()
        return ExoPlayer.Builder(c)
            .setAudioAttributes(attributes, true)
            .setHandleAudioBecomingNoisy(true)
            .build()
    }

    /** Puts uri in the player in place of what it held; a null uri only clears it. */
    @JvmStatic
    fun setMediaUri(context: Context?, player: ExoPlayer, uri: Uri?) {
        if (uri == null) {
            player.clearMediaItems()
            return
        }
        player.setMediaItem(MediaItem.fromUri(uri))
    }

    /** Prepares the player and lets it start as soon as it can. */
    @JvmStatic
    fun preparePlayer(context: Context?, player: ExoPlayer?) {
        if (player == null) return
        player.prepare()
        player.playWhenReady = true
    }
}
