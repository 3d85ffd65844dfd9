/*
 * Hosts a Media3 library session around a player, so media controllers can connect and playback
 * can continue in the background. onCreate builds the player and wraps it in a session with a
 * default callback. onGetSession hands that same session to every controller. Teardown releases
 * the session before its player, and removing the task pauses playback and stops the service.
 */
package com.dalronia.carrytreasure.service

import android.content.Intent

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession

import unnamed.ViewUtils

@androidx.media3.common.util.UnstableApi
class PlayBackService : MediaLibraryService(){
    private var player: ExoPlayer? = null
    private var mediaSession: MediaLibrarySession? = null

    override fun onCreate() {
        super.onCreate()
        player = ViewUtils.buildPlayer(this)
        // The non-null assertion relies on buildPlayer returning a player. The empty callback
        // leaves every library request to the default behavior.
        mediaSession = MediaLibrarySession.Builder(this, player!!, object : MediaLibrarySession.Callback {}).build()
    }

    override fun onDestroy() {
        mediaSession?.release()
        // The player is reached through the session, because the player field itself is never
        // cleared or released directly.
        mediaSession?.player?.release()
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        val player = mediaSession?.player
        // Playback is paused before stopSelf, so audio does not continue after the user swipes the
        // app away.
        if (player?.isPlaying == true) {
            player.pause()
        }
        super.onTaskRemoved(rootIntent)
        stopSelf()
    }

    @OptIn(UnstableApi::class) override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? {
        return mediaSession
    }
}
