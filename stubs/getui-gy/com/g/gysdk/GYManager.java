// Stand-in for the Getui one-tap login SDK's com.g.gysdk.GYManager. No operator pre-login can be
// made here: init and every login call answer through the callback's onFailed with a
// "not available" GYResponse, and isPreLoginResultValid() stays false, so the app falls back to
// its SMS/password login.
package com.g.gysdk;

import android.content.Context;

public class GYManager {
    /** What a successful pre-login would have returned; this stand-in never has one. */
    public static class PreLoginResult {
        private final String privacyName;
        private final String privacyUrl;

        PreLoginResult(String privacyName, String privacyUrl) {
            this.privacyName = privacyName;
            this.privacyUrl = privacyUrl;
        }

        public String getPrivacyName() {
            return privacyName;
        }

        public String getPrivacyUrl() {
            return privacyUrl;
        }
    }

    private static final GYManager INSTANCE = new GYManager();

    private GYManager() {
    }

    public static GYManager getInstance() {
        return INSTANCE;
    }

    public void preInit(Context context) {
    }

    /** Reports through the config's callback (if any) that the SDK could not start. */
    public void init(GyConfig config) {
        if (config != null && config.getCallBack() != null) {
            config.getCallBack().onFailed(GYResponse.notAvailable("init"));
        }
    }

    /** No operator network here: always answers onFailed. */
    public void ePreLogin(int timeoutMs, GyCallBack callBack) {
        if (callBack != null) {
            callBack.onFailed(GYResponse.notAvailable("ePreLogin"));
        }
    }

    public boolean isPreLoginResultValid() {
        return false;
    }

    /** No pre-login has succeeded: an empty, invalid result (no operator privacy link). */
    public PreLoginResult getPreLoginResult() {
        return new PreLoginResult("", "");
    }

    /** Without a valid pre-login nothing can be exchanged for a token: always answers onFailed. */
    public void eAccountLogin(EloginActivityParam param, int timeoutMs, GyCallBack callBack) {
        if (callBack != null) {
            callBack.onFailed(GYResponse.notAvailable("eAccountLogin"));
        }
    }
}
