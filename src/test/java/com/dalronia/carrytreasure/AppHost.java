package com.dalronia.carrytreasure;

import android.content.Context;
import android.view.View;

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
    private static Object lastApplication;

    private AppHost() {
    }

    /**
     * On a device each start of the app is a new process; here each test gets a new Application
     * in the same JVM, so what a process would lose goes with the earlier Application: the screens
     * earlier tests left open stop getting the app's bus events, and the picture library's
     * double-tap guard forgets a tap made on an earlier test's clock (Robolectric starts the clock
     * again for each test, so that tap would lie in the future and block the next one), and
     * FileProvider forgets the folders it read for an earlier test's files.
     */
    private static void freshProcess() {
        Object app = RuntimeEnvironment.getApplication();
        if (app == lastApplication) {
            return;
        }
        lastApplication = app;
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            java.lang.reflect.Field tap = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
            tap.setAccessible(true);
            tap.setLong(null, Long.MIN_VALUE / 2);
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void consented() {
        freshProcess();
        RuntimeEnvironment.getApplication().getSharedPreferences("SSBD", Context.MODE_PRIVATE)
                .edit().putString("privatestatus", "Y").commit();
        AppApplication.getApp().initApp();
    }

    public static void signedIn(String userid) {
        consented();
        MmkvHelper.getMmkv("GetDevice").encode("userid", userid);
    }

    /**
     * A user's tap: only on a view that is on screen with a size (performClick alone would also
     * reach a view that nobody can see).
     */
    public static void tap(View view) {
        ShadowLooper.idleMainLooper();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError(name + " is not on screen with a size (shown " + view.isShown()
                    + ", " + view.getWidth() + "x" + view.getHeight() + ")");
        }
        if (view.getParent() instanceof android.widget.AdapterView && !view.hasOnClickListeners()) {
            // a row of a list or grid: the touch is the list's item click (a row with a click
            // listener of its own takes the touch itself)
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
            return;
        }
        view.performClick();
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
