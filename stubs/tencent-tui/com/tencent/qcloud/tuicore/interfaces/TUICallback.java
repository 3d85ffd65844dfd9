// Stand-in for Tencent TUIKit's com.tencent.qcloud.tuicore.interfaces.TUICallback (result of a
// TUIKit call such as TUILogin.login).
package com.tencent.qcloud.tuicore.interfaces;

public abstract class TUICallback {
    public abstract void onSuccess();

    public abstract void onError(int errorCode, String errorMessage);
}
