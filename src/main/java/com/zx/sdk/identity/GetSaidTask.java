/*
 * Defers a ZXManager.getSAID request so that it can be queued. It holds the app id, key, package
 * name, channel, device id, token and callback given at construction and forwards them unchanged
 * to the singleton when run.
 */
package com.zx.sdk.identity;

import com.zx.sdk.api.SAIDCallback;

public class GetSaidTask implements Runnable {
    public final String appId;
    public final String appKey;
    public final String packageName;
    public final String channel;
    public final String deviceId;
    public final String token;
    public final SAIDCallback callback;

    public GetSaidTask(ZXManager zxManager, String appId, String appKey, String packageName, String channel, String deviceId, String token, SAIDCallback callback) {
        this.appId = appId;
        this.appKey = appKey;
        this.packageName = packageName;
        this.channel = channel;
        this.deviceId = deviceId;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            ZXManager.getInstance().getSAID(this.appId, this.appKey, this.packageName, this.channel, this.deviceId, this.token, this.callback);
        } catch (Throwable e) {
            // If the request throws, a non-null callback gets failure code 10000 with the
            // exception message, so the caller still gets an answer. The error is reported whether
            // or not a callback exists.
            if (this.callback != null) {
                this.callback.onFailed(10000, e.getMessage());
            }
            ErrorReporter.report(e, MessageBuilder.create("ZXManager.getSAID() failed: "));
        }
    }
}
