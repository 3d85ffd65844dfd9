/*
 * Defers a ZXManager.getTag lookup for the stored alias. If the lookup throws, a non-null callback
 * gets failure code 10000 with the exception message, and the error is reported either way.
 */
package com.zx.sdk.identity;

import com.zx.sdk.api.Callback;

public class GetTagTask implements Runnable {
    public final String alias;
    public final Callback callback;

    public GetTagTask(ZXManager zxManager, String alias, Callback callback) {
        this.alias = alias;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            ZXManager.getInstance().getTag(this.alias, this.callback);
        } catch (Throwable e) {
            if (this.callback != null) {
                this.callback.onFailed(10000, e.getMessage());
            }
            ErrorReporter.report(e, MessageBuilder.create("ZXManager.getTag() failed: "));
        }
    }
}
