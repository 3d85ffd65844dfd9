/*
 * Turns headset and media-key broadcasts into pause or resume calls on PlayService for the play
 * item cached in AppCacheStore. An audio-becoming-noisy broadcast pauses only when that item is
 * playing. Media-button intents act only on key-up events, so each press triggers once rather than
 * on both down and up.
 */
package com.dalronia.carrytreasure.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.view.KeyEvent
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import unnamed.AppCacheStore
import unnamed.Logger

class MediaButtonIntentReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        // keyEvent is null when the intent carries no key extra; every use below is null-safe, so
        // such a value only logs as null and matches no key code.
        val keyEvent: KeyEvent? = intent?.getParcelableExtra(Intent.EXTRA_KEY_EVENT)
        val keyCode: Int? = keyEvent?.keyCode
        val keyAction: Int? = keyEvent?.action
        Logger.debug("MediaButtonReceiver", "$action" + "code=" + "$keyCode" + ",action=" + "$keyAction")
        val currentPlay = AppCacheStore.getCurrentPlay()
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == action) {
            if (PlayService.isPlaying(currentPlay)) PlayService.pause()
        } else if (Intent.ACTION_MEDIA_BUTTON == action) {
            val mediaKeyCode: Int? = keyEvent?.keyCode
            val eventAction: Int? = keyEvent?.action
            val eventTime: Long? = keyEvent?.eventTime

            if (mediaKeyCode == KeyEvent.KEYCODE_MEDIA_STOP || mediaKeyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (eventAction == KeyEvent.ACTION_UP) {
                    if (PlayService.isPlaying(currentPlay)) PlayService.pause()
                }
            } else if (mediaKeyCode == KeyEvent.KEYCODE_HEADSETHOOK || mediaKeyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || mediaKeyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (eventAction == KeyEvent.ACTION_UP) {
                    if (PlayService.isPlaying(currentPlay)) PlayService.pause()
                    else if (PlayService.isCurrentPlaying(currentPlay)) PlayService.resume()
                }
            } else if (mediaKeyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                //do nothing
            }
        }
    }

}
