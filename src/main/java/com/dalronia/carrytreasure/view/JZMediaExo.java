/*
 * Adapts an ExoPlayer to Jzvd's JZMediaInterface on the main thread. prepare builds a fresh player
 * for the current URL with the data source's headers, attaches the SAVED_SURFACE texture if there
 * is one, and starts a poll that reports the buffered percentage. Player.Listener callbacks are
 * turned into MediaPlayer-style calls on jzvd: the first READY becomes onPrepared, later
 * BUFFERING/READY pairs become buffering start and end, ENDED becomes completion, and a seek jump
 * becomes seek complete. The prepared and buffering flags are reset on each prepare, and every
 * control call does nothing while player is null. The first available texture is stored and
 * triggers prepare; later textures are replaced with the stored one.
 */
package com.dalronia.carrytreasure.view;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

/**
 * Media engine for the JiaoZi players over ExoPlayer (media3). The player is made and used on
 * the main thread; its events are handed to the Jzvd the way JZMediaSystem hands MediaPlayer's.
 */
public class JZMediaExo extends JZMediaInterface implements Player.Listener {

    /**
     * Buffer poll period in milliseconds.
     */
    private static final long BUFFER_PROGRESS_INTERVAL = 300;

    private ExoPlayer player;
    private boolean prepared;
    private boolean buffering;
    /**
     * Reposts itself until buffering reaches 100%: at 40% it runs again 300 ms later, and at 100%
     * it stops. It also stops once the player is gone.
     */
    private final Runnable bufferProgress = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            jzvd.setBufferProgress(player.getBufferedPercentage());
            if (player.getBufferedPercentage() < 100) {
                handler.postDelayed(this, BUFFER_PROGRESS_INTERVAL);
            }
        }
    };

    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
        // A main-looper handler keeps the poll on the same thread as the player calls.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void prepare() {
        // Drops any earlier player and its poll so only one of each is running.
        releasePlayer();
        // Reset so the first READY of the new item reports onPrepared.
        prepared = false;
        buffering = false;
        // The data source's headers go on every HTTP request, and redirects between http and https
        // are followed.
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true)
                .setDefaultRequestProperties(jzvd.jzDataSource.headerMap);
        // DefaultDataSource reads local and content URIs itself and sends network URIs to the HTTP
        // factory.
        DefaultDataSource.Factory dataSource = new DefaultDataSource.Factory(jzvd.getContext(), http);
        player = new ExoPlayer.Builder(jzvd.getContext())
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSource))
                .build();
        player.addListener(this);
        player.setRepeatMode(jzvd.jzDataSource.looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        player.setMediaItem(MediaItem.fromUri(String.valueOf(jzvd.jzDataSource.getCurrentUrl())));
        // Without a stored texture, video output is attached later, through setSurface or when
        // onSurfaceTextureAvailable stores one and prepares again.
        if (SAVED_SURFACE != null) {
            player.setVideoSurface(new Surface(SAVED_SURFACE));
        }
        player.prepare();
        handler.post(bufferProgress);
    }

    @Override
    public void start() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean isPlaying() {
        // Also true while buffering, since only the wish to play and the ended state are checked.
        return player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED;
    }

    @Override
    public void seekTo(long time) {
        // A seek to the current position is skipped, so it produces no onSeekComplete.
        if (player != null && time != player.getCurrentPosition()) {
            player.seekTo(time);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            releasePlayer();
            // The stored texture is cleared only when a player existed.
            SAVED_SURFACE = null;
        }
    }

    private void releasePlayer() {
        // Removing the poll first means a pending buffer report does not run after release.
        handler.removeCallbacks(bufferProgress);
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        // ExoPlayer reports a negative value while the duration is unknown; it is clamped to 0.
        return player != null ? Math.max(player.getDuration(), 0) : 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (player != null) {
            // ExoPlayer has one volume, so the channels are averaged: 1.0 and 0.0 give 0.5.
            player.setVolume((leftVolume + rightVolume) / 2);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_BUFFERING) {
            // Buffering before the first READY is not reported, and the buffering flag stops
            // repeated start events.
            if (prepared && !buffering) {
                buffering = true;
                jzvd.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            }
        } else if (playbackState == Player.STATE_READY) {
            if (!prepared) {
                prepared = true;
                // Only the first READY after prepare counts as prepared.
                jzvd.onPrepared();
            } else if (buffering) {
                buffering = false;
                jzvd.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            }
        } else if (playbackState == Player.STATE_ENDED) {
            jzvd.onCompletion();
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        jzvd.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // Width is scaled by the pixel aspect ratio to give the display width: 720 × 576 at a
        // ratio of about 1.422 reports 1024 × 576.
        jzvd.onVideoSizeChanged((int) (videoSize.width * videoSize.pixelWidthHeightRatio), videoSize.height);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Only jumps caused by a seek are reported; other discontinuities such as a loop restart
        // are ignored.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            jzvd.onSeekComplete();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // ExoPlayer's error code is passed as the extra value.
        jzvd.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, error.errorCode);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first texture is stored and starts playback; a later one is swapped for the stored
        // texture so the video continues without preparing again.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false keeps TextureView from releasing the texture, so the stored one stays
        // usable.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
