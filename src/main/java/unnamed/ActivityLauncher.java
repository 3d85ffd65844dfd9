/*
 * Every public overload ends in the four-argument activity launch. That launch registers a fresh
 * StartActivityForResult launcher under a new key, fires it once, and unregisters it when the
 * result arrives, before handing the result on. The only state shared between calls is the key
 * counter.
 */
package unnamed;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts an activity for its result at any time (not only while the caller is being created):
 * a one-off launcher is registered with the caller's ActivityResultRegistry, used once and
 * unregistered when the result comes. The callback may be null. A result that arrives after the
 * caller's process was recreated is not delivered.
 */
public final class ActivityLauncher {

    /**
     * Gives each registration its own key, such as "ActivityLauncher#1" and then "#2", so two
     * launches pending at once never share one.
     */
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private ActivityLauncher() {
    }

    public static void launch(ComponentActivity activity, Intent intent, ActivityOptionsCompat options,
                              final ActivityResultCallback<ActivityResult> callback) {
        // A null or finishing caller gets no launch, and its callback is never called.
        if (activity == null || intent == null || activity.isFinishing()) {
            return;
        }
        // A one-slot array lets the anonymous callback reach the launcher that register returns,
        // since a local assigned afterwards could not be captured.
        final ActivityResultLauncher<Intent>[] holder = new ActivityResultLauncher[1];
        holder[0] = activity.getActivityResultRegistry().register(
                "ActivityLauncher#" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The slot is filled before launch, so it is set by the time a result
                        // comes. Unregistering first frees the key even if the caller's callback
                        // throws.
                        if (holder[0] != null) {
                            holder[0].unregister();
                        }
                        if (callback != null) {
                            callback.onActivityResult(result);
                        }
                    }
                });
        // Options are null from the shorter overloads, which gives a default launch.
        holder[0].launch(intent, options);
    }

    public static void launch(ComponentActivity activity, Intent intent, ActivityResultCallback<ActivityResult> callback) {
        launch(activity, intent, null, callback);
    }

    public static void launch(Fragment fragment, Intent intent, ActivityOptionsCompat options,
                              ActivityResultCallback<ActivityResult> callback) {
        if (fragment != null) {
            // A fragment with no activity yields null here, so the main launch returns without
            // starting anything.
            launch(fragment.getActivity(), intent, options, callback);
        }
    }

    public static void launchForResult(ComponentActivity activity, Intent intent, ActivityOptionsCompat options,
                                       ActivityResultCallback<ActivityResult> callback) {
        launch(activity, intent, options, callback);
    }

    public static void launchForResult(ComponentActivity activity, Intent intent,
                                       ActivityResultCallback<ActivityResult> callback) {
        launch(activity, intent, null, callback);
    }

    public static void startForResult(ComponentActivity activity, Intent intent, ActivityOptionsCompat options,
                                      ActivityResultCallback<ActivityResult> callback) {
        launch(activity, intent, options, callback);
    }

    public static void startForResult(ComponentActivity activity, Intent intent,
                                      ActivityResultCallback<ActivityResult> callback) {
        launch(activity, intent, null, callback);
    }
}
