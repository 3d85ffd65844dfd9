package com.dalronia.carrytreasure;

import android.content.Context;

import com.dalronia.carrytreasure.app.AppApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.MmkvHelper;

/**
 * What the app's start has done before a screen that a test opens directly: the privacy consent
 * given on the splash (GuidePageActivity stores it in "SSBD" and runs AppApplication.initApp), and
 * for a signed-in user the user id that LoginActivity stores.
 */
public final class AppHost {
    private AppHost() {
    }

    public static void consented() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SSBD", Context.MODE_PRIVATE)
                .edit().putString("privatestatus", "Y").commit();
        AppApplication.getApp().initApp();
    }

    public static void signedIn(String userid) {
        consented();
        MmkvHelper.getMmkv("GetDevice").encode("userid", userid);
    }

    /** Runs the main looper while the app's requests to the server replacement come back. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
