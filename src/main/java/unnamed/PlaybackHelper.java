package unnamed;

import android.content.Context;

import com.dalronia.carrytreasure.service.audiocontrol.PlayService;

/**
 * Background audio of the course players.
 */
public final class PlaybackHelper {
    private PlaybackHelper() {
    }

    /** Stops the background audio and its service (nothing without a context). */
    public static void stop(Context context) {
        if (context != null) {
            PlayService.stopService(context);
        }
    }
}
