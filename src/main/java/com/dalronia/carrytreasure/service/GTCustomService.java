/*
 * Passes every start and bind call to the push SDK's GTServiceManager so the SDK runs inside this
 * service. The service is not recreated when killed and returns no binder.
 */
package com.dalronia.carrytreasure.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.igexin.sdk.GTServiceManager;

public class GTCustomService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GTServiceManager.getInstance().onServiceCreate(this, intent);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        GTServiceManager.getInstance().onServiceCreate(this, intent);
        return null;
    }
}
