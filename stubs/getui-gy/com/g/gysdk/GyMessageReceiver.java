// Stand-in for the Getui one-tap login SDK's com.g.gysdk.GyMessageReceiver, the broadcast
// receiver base whose callbacks an app overrides. Without the SDK no broadcast carries these
// events, so onReceive hands nothing on.
package com.g.gysdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GyMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onGyUidReceived(Context context, String gyuid) {
    }

    public void onInit(Context context, boolean success) {
    }

    public void onError(Context context, GYResponse response) {
    }
}
