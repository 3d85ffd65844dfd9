package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalronia.carrytreasure.app.AppApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of the app's open activities, the one last in front last, kept from the Application's
 * activity lifecycle callbacks (registered at start). Also the "leaving a page" hooks of pages that
 * can be opened from outside the app (links, pushes): when such a page is the last one of its
 * task, leaving it opens the app's start screen instead of dropping out of the app.
 */
public final class ActivityCacheHelper {

    /** The one helper (also reached through {@link #getInstance()}). */
    public static final ActivityCacheHelper instance = new ActivityCacheHelper();

    private final List<Activity> activities = new ArrayList<>();
    /** The Application whose activity callbacks feed the stack. */
    private Application registered;

    private ActivityCacheHelper() {
    }

    public static ActivityCacheHelper getInstance() {
        instance.ensureRegistered();
        return instance;
    }

    /** Starts following the activities once the Application exists (ActivityStack.init at start). */
    private synchronized void ensureRegistered() {
        Application app = AppApplication.getApp();
        if (app != null && app != registered) {
            app.registerActivityLifecycleCallbacks(callbacks);
            registered = app;
            synchronized (activities) {
                activities.clear();   // those of an earlier Application are gone
            }
        }
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // A screen becomes the current one when it comes to the front (so during its onCreate
            // the one it opens over is still current), and again when it is brought back.
            synchronized (activities) {
                activities.remove(activity);
                activities.add(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            removeActivity(activity);
        }
    };

    public void add(Activity activity) {
        synchronized (activities) {
            if (activity != null && !activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    /** The activity on top (the one the user sees), or null. */
    public Activity currentActivity() {
        ensureRegistered();
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity();
    }

    public Activity getTopActivity() {
        return currentActivity();
    }

    /** The activity below the top one, or null. */
    public Activity getPreviousActivity() {
        ensureRegistered();
        synchronized (activities) {
            return activities.size() < 2 ? null : activities.get(activities.size() - 2);
        }
    }

    public void remove(Activity activity) {
        removeActivity(activity);
    }

    public void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            removeActivity(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes every open activity of the given class. */
    public void finishActivity(Class<?> type) {
        for (Activity activity : snapshot()) {
            if (activity.getClass() == type) {
                finishActivity(activity);
            }
        }
    }

    /** Finishes every open activity, {@code activity} included. */
    public void exitApp(Activity activity) {
        for (Activity a : snapshot()) {
            finishActivity(a);
        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    private List<Activity> snapshot() {
        synchronized (activities) {
            return new ArrayList<>(activities);
        }
    }

    /* ===== leaving a page that may have been opened from outside ===== */

    /**
     * Called just before {@code context}'s page closes. {@code linkId} is the id the page was
     * opened for from a link ("" from inside the app). When nothing of the app is behind the
     * page, the app's start screen is opened so that the user stays in the app.
     */
    public static void onExit(Context context, String linkId) {
        Activity activity = DisplayUtil.findActivity(context);
        if (activity == null || !activity.isTaskRoot()) {
            return;
        }
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(launch);
        }
    }

    public static void handleExit(Context context, String linkId) {
        onExit(context, linkId);
    }

    public static void exit(Context context, String linkId) {
        onExit(context, linkId);
    }

    public static void onLeave(Context context, String linkId) {
        onExit(context, linkId);
    }

    public static void onPageBack(Context context, String linkId) {
        onExit(context, linkId);
    }

    public static void onPageExit(Context context, String linkId) {
        onExit(context, linkId);
    }

    public static void onActivityClose(Context context, String linkId) {
        onExit(context, linkId);
    }

    public static void clear(Context context, String linkId) {
        onExit(context, linkId);
    }

    public static void clearCache(Context context, String linkId) {
        onExit(context, linkId);
    }

    public static void remove(Context context, String linkId) {
        onExit(context, linkId);
    }

    public static void saveActivityCache(Context context, String linkId) {
        onExit(context, linkId);
    }

    public static void cacheUrl(Context context, String url) {
        onExit(context, url);
    }

    /** Brings the app to the front: its top activity, or its start screen when none is open. */
    public static void bringToFront(Context context) {
        if (context == null) {
            return;
        }
        Activity top = getInstance().currentActivity();
        Intent intent;
        if (top != null) {
            intent = new Intent(context, top.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                return;
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
