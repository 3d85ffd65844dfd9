/*
 * Keeps one shared MediaPlayer. play releases any current player, builds a new one, and starts it
 * from the prepared callback once asynchronous preparation finishes. pause and release act on
 * whichever player exists. The completion listener is remembered, so every new player gets it.
 */
package com.dalronia.carrytreasure.utils;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/** Plays one voice note at a time (the follow-up record recordings). */
public class MediaPlayUtil {
    private static MediaPlayUtil instance;
    private MediaPlayer player;
    private MediaPlayer.OnCompletionListener onCompleteListener;

    private MediaPlayUtil() {
    }

    public static synchronized MediaPlayUtil getInstance() {
        if (instance == null) instance = new MediaPlayUtil();
        return instance;
    }

    public void setPlayOnCompleteListener(MediaPlayer.OnCompletionListener listener) {
        onCompleteListener = listener;
        // The listener is also applied to the live player, so one set during playback takes effect
        // for the current note.
        if (player != null) player.setOnCompletionListener(listener);
    }

    /** Stops what is playing and plays the file or address given. */
    public void play(String path) {
        // Releasing first is what keeps playback to one note at a time.
        release();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        player.setOnCompletionListener(onCompleteListener);
        // Starting in the prepared callback avoids calling start before prepareAsync has finished.
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // On a bad path or source, the half-built player is released and player is null again.
            release();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public void release() {
        if (player != null) {
            try {
                // The surrounding catch lets release still run when stop is called on a player
                // that was never prepared.
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            player.release();
            player = null;
        }
    }
}
