package unnamed;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Plays one voice clip at a time (follow-up records, answers) on an ExoPlayer. Each
 * {@link #getInstance} gives the calling screen its own player, which the screen releases.
 */
public class AudioPlayer {

    private final SimpleExoPlayer player;
    private Player.EventListener replaceableListener;

    private AudioPlayer(Context context) {
        player = new SimpleExoPlayer.Builder(context.getApplicationContext()).build();
    }

    public static AudioPlayer getInstance(Context context) {
        return new AudioPlayer(context);
    }

    /** Plays {@code url} (a URL or a local path) from the start. */
    public void play(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        player.stop();
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void addListener(Player.EventListener listener) {
        player.addListener(listener);
    }

    /** Like {@link #addListener}, but replaces the listener set by the previous call. */
    public void setListener(Player.EventListener listener) {
        if (replaceableListener != null) {
            player.removeListener(replaceableListener);
        }
        replaceableListener = listener;
        if (listener != null) {
            player.addListener(listener);
        }
    }
}
