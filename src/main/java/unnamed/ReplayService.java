package unnamed;

import android.content.Context;
import android.content.Intent;

import com.dalronia.carrytreasure.service.PlayBackService;

/**
 * Starts the media session service that the video replay screen plays through.
 */
public final class ReplayService {
    private ReplayService() {
    }

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.startService(new Intent(context, PlayBackService.class));
        } catch (IllegalStateException e) {
            // the app is in the background: the screen plays without the session
            Logger.log("ReplayService", "not started: " + e.getMessage());
        }
    }
}
