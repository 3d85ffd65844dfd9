package unnamed;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

/**
 * Plays a voice introduction (series, live, voice page) on a media3 ExoPlayer. Each
 * {@link #getInstance}/{@link #create} gives the calling screen its own player, which the screen
 * releases.
 */
public class VoicePlayer {

    private final ExoPlayer player;

    private VoicePlayer(Context context) {
        player = new ExoPlayer.Builder(context.getApplicationContext()).build();
    }

    public static VoicePlayer getInstance(Context context) {
        return new VoicePlayer(context);
    }

    public static VoicePlayer create(Context context) {
        return new VoicePlayer(context);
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

    public void addListener(Player.Listener listener) {
        player.addListener(listener);
    }
}
