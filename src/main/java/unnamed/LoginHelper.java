package unnamed;

import android.app.Activity;

/**
 * Starts the WeChat authorisation for a screen. The result comes back through the WeChat entry
 * activity, which posts {@link RefreshEvent2} "getWxUserInfo" with the given state.
 */
public class LoginHelper {

    private final Activity activity;

    public LoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void startLogin(String state) {
        if (activity != null && !activity.isFinishing()) {
            new WeChatLoginHandler(activity).sendAuthRequest(state);
        }
    }

    public void login(String state) {
        startLogin(state);
    }
}
