// Stand-in for the Getui push SDK's com.igexin.sdk.GTServiceManager, which the app's own push
// service hands its start/bind intents to. With no push SDK there is nothing to start.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class GTServiceManager {
    private static final GTServiceManager INSTANCE = new GTServiceManager();

    private GTServiceManager() {
    }

    public static GTServiceManager getInstance() {
        return INSTANCE;
    }

    /** Accepts the service's intent; no push service runs behind it. */
    public void onServiceCreate(Context context, Intent intent) {
    }
}
