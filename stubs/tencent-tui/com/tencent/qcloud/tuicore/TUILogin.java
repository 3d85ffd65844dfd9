// Stand-in for Tencent TUIKit's com.tencent.qcloud.tuicore.TUILogin. TUIKit and its IM login are
// not available here (no network, no IM service): login answers onError and no user is ever
// logged in.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.qcloud.tuicore.interfaces.TUICallback;

public final class TUILogin {
    /** Error code handed to TUICallback.onError: TUIKit is not available in this build. */
    public static final int ERR_NOT_AVAILABLE = -1;

    private TUILogin() {
    }

    public static void login(Context context, int sdkAppId, String userId, String userSig, TUICallback callback) {
        if (callback != null) {
            callback.onError(ERR_NOT_AVAILABLE, "TUIKit login is not available");
        }
    }

    /** The logged-in user id, or null: nobody can log in through this stand-in. */
    public static String getLoginUser() {
        return null;
    }
}
