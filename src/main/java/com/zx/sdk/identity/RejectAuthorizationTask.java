/*
 * Records a user refusal by setting PermissionState.grantStatus to 0 and authorization value 0
 * with the shared auth manager, and reports any failure.
 */
package com.zx.sdk.identity;

public class RejectAuthorizationTask implements Runnable {

    public RejectAuthorizationTask(ZXManager zxManager) {
    }

    @Override
    public void run() {
        try {
            PermissionState.grantStatus = 0;
            SdkCore.Holder.INSTANCE.authManager.setAuthorization(0);
        } catch (Throwable e) {
            ErrorReporter.report(e, MessageBuilder.create("卓信ID拒绝授权 error: "));
        }
    }
}
