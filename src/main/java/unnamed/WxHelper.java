package unnamed;

import android.content.Context;

/**
 * Starts WeChat sign-in from the login screen; the flow itself is WeChatLoginHandler's.
 */
public class WxHelper extends WeChatLoginHandler {
    public WxHelper(Context context) {
        super(context);
    }

    /** Asks WeChat for authorisation; state comes back with the answer. */
    public void login(String state) {
        sendAuthRequest(state);
    }
}
