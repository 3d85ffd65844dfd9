package unnamed;

import android.content.Context;

/**
 * Starts WeChat sign-in from the "me" screen (to bind WeChat); the flow itself is
 * WeChatLoginHandler's.
 */
public class PopupManager extends WeChatLoginHandler {
    public PopupManager(Context context) {
        super(context);
    }

    /** Asks WeChat for authorisation; state comes back with the answer (e.g. the bind tag). */
    public void startWxLogin(String state) {
        sendAuthRequest(state);
    }
}
