/*
 * Answers a permission-listener registration from the current state of the PermissionManager
 * singleton. The caller's callback is wrapped in a CallbackAdapter, and all three outcomes are
 * delivered through that wrapper.
 */
package com.zx.sdk.identity;

import android.app.Activity;
import android.os.Handler;

import com.zx.sdk.api.PermissionCallback;

public class RegisterListenerTask implements Runnable {
    public final PermissionCallback callback;
    public final Activity activity;

    public RegisterListenerTask(ZXManager zxManager, PermissionCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            CallbackAdapter callbackProxy = new CallbackAdapter(this.callback);
            Handler control = PermissionManager.s_controlChannel;
            PermissionManager manager = PermissionManager.ManagerSingleton.s_instance;
            // While a request is still needed, the registration is posted to the manager's control
            // handler and runs later on that handler's thread. Otherwise the answer is delivered
            // at once, as authorized or unauthorized.
            if (manager.needsRequest()) {
                control.post(new ListenerRegistrationTask(manager, this.activity, callbackProxy));
            } else if (manager.isAuthorized()) {
                callbackProxy.onAuthorized();
            } else {
                callbackProxy.onUnauthorized();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, MessageBuilder.create("ZXManager.registerListener(listener) failed: "));
        }
    }
}
