// Stand-in for the Getui push SDK's com.igexin.sdk.PushService, the SDK's own background service.
// Here it holds no connection: it binds nothing and stops as soon as it is started.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
