// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (the SDK is not served here).
// Nothing connects to a push server: the client keeps only the local on/off switch the app reads,
// and feedback or badge requests report that nothing was sent.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private boolean pushTurnedOn = true;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** No service is bound here, so no client id is ever delivered. */
    public void initialize(Context context) {
    }

    public synchronized void turnOnPush(Context context) {
        pushTurnedOn = true;
    }

    public synchronized void turnOffPush(Context context) {
        pushTurnedOn = false;
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return pushTurnedOn;
    }

    /** No launcher badge support here: returns false (badge not set). */
    public boolean setBadgeNum(Context context, int num) {
        return false;
    }

    /**
     * Without a connection to the push server no feedback can be delivered, so this returns false
     * (the SDK's "not sent").
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
