package unnamed;

import android.content.Context;

import com.igexin.sdk.PushManager;

/**
 * Applies the signed-in user's push switch (settings screen, stored per user as
 * userid + "pushClosed") once the push SDK is initialised.
 */
public final class PushInitializer {
    private PushInitializer() {
    }

    public static void init(Context context) {
        String userId = AppCacheStore.getUserId();
        if (StringUtils.isEmptyOrNull(userId)) {
            return;
        }
        Object closed = AppCacheStore.getShareData(userId + "pushClosed", false);
        PushManager push = PushManager.getInstance();
        // Push is on after initialisation; only a user who closed it needs a change.
        if (Boolean.TRUE.equals(closed) && push.isPushTurnedOn(context)) {
            push.turnOffPush(context);
        }
    }
}
