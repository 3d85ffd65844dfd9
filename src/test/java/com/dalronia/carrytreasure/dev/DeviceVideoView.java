package com.dalronia.carrytreasure.dev;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Robolectric's VideoView doing with a source what a device's does (named in
 * robolectric.properties). Robolectric's only records the URI and the calls. Here the view plays
 * its source through a MediaPlayer (Robolectric's, which dev/DeviceMediaPlayer lets read the file):
 * prepared, the player goes to the view's prepared listener and starts if start was asked; its
 * events (first frame shown, end, error) go to the view's listeners; length and position are the
 * player's. A source the player cannot read goes to the error listener.
 */
@Implements(VideoView.class)
public class DeviceVideoView extends ShadowVideoView {
    private MediaPlayer player;
    private boolean prepared;
    private boolean wantStart;
    private MediaPlayer.OnInfoListener infoListener;

    @Implementation
    protected void setOnInfoListener(MediaPlayer.OnInfoListener listener) { infoListener = listener; }

    @Override @Implementation
    protected void setVideoPath(String path) { super.setVideoPath(path); open(Uri.parse(path)); }

    @Override @Implementation
    protected void setVideoURI(Uri uri) { super.setVideoURI(uri); open(uri); }

    private void open(Uri uri) {
        release();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            if (p != player) return;
            prepared = true;
            if (getOnPreparedListener() != null) getOnPreparedListener().onPrepared(p);
            if (wantStart) p.start();
        });
        mp.setOnInfoListener((p, what, extra) -> infoListener != null && infoListener.onInfo(p, what, extra));
        mp.setOnCompletionListener(p -> {
            if (getOnCompletionListener() != null) getOnCompletionListener().onCompletion(p);
        });
        mp.setOnErrorListener((p, what, extra) -> error(what, extra));
        try {
            mp.setDataSource(realView.getContext(), uri);
            mp.prepareAsync();
        } catch (java.io.IOException | RuntimeException e) {
            error(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private boolean error(int what, int extra) {
        MediaPlayer mp = player;
        release();
        return getOnErrorListener() != null && getOnErrorListener().onError(mp, what, extra);
    }

    private void release() {
        if (player != null) player.release();
        player = null;
        prepared = false;
        wantStart = false;
    }

    @Override @Implementation
    protected void start() {
        super.start();
        wantStart = true;
        if (prepared) player.start();
    }

    @Override @Implementation
    protected void pause() {
        super.pause();
        wantStart = false;
        if (prepared && player.isPlaying()) player.pause();
    }

    @Override @Implementation
    protected void stopPlayback() { super.stopPlayback(); release(); }

    @Override @Implementation
    protected boolean isPlaying() { return prepared && player.isPlaying(); }

    @Override @Implementation
    protected void seekTo(int msec) { super.seekTo(msec); if (prepared) player.seekTo(msec); }

    @Override @Implementation
    protected int getDuration() { return prepared ? player.getDuration() : -1; }

    @Override @Implementation
    protected int getCurrentPosition() { return prepared ? player.getCurrentPosition() : 0; }
}
