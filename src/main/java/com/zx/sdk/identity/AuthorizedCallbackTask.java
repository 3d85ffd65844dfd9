/*
 * Runs after the user grants permission: it records authorization value 1 with the shared auth
 * manager, asks the ZXManager singleton to update with the granted state, and then tells the
 * caller's callback.
 */
package com.zx.sdk.identity;

import com.zx.sdk.api.PermissionCallback;

public class AuthorizedCallbackTask implements Runnable {
    public final PermissionCallback callback;

    public AuthorizedCallbackTask(ZXManager zxManager, PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            SdkCore.Holder.INSTANCE.authManager.setAuthorization(1);
            DebugLog.info("用户已授权获取卓信ID");
            // The update has its own try, so a failure there is only logged and onAuthorized still
            // runs; a failure outside it skips the callback and is reported.
            try {
                ZXManager.getInstance().update(PermissionState.grantedState);
            } catch (Exception e) {
                DebugLog.error(e.getMessage());
            }
            this.callback.onAuthorized();
        } catch (Throwable e) {
            ErrorReporter.report(e, MessageBuilder.create("卓信ID授权失败 error: "));
        }
    }
}
