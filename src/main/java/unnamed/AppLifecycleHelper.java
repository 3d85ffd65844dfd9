/*
 * Counts started activities through a single ActivityLifecycleCallbacks registered on the
 * application. The count going from 0 to 1 fires onStarted and sets a returning flag; the count
 * going from 1 to 0 fires onStopped. Transitions caused by a configuration change such as rotation
 * are skipped, and the flag makes the next resume fire onResumed once.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells its callback when the app as a whole comes to the foreground (onStarted), goes to the
 * background (onStopped), and when the first screen is resumed after coming back (onResumed).
 */
public class AppLifecycleHelper {

    public interface Callback {
        void onStarted();

        void onStopped();

        void onResumed();
    }

    private final Application application;
    private int startedCount;
    private boolean returning;
    private boolean changingConfigurations;

    public AppLifecycleHelper(Application application) {
        this.application = application;
    }

    /**
     * The counters belong to the helper rather than the callback, so a second register call on the
     * same helper would move them twice per event.
     */
    public void register(final Callback callback) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Rotation: the stopping activity sets changingConfigurations, its count drop is
                // not reported, and the recreated activity's start from 0 is not reported either,
                // because the flag changes only on the next stop.
                if (startedCount++ == 0 && !changingConfigurations) {
                    returning = true;
                    callback.onStarted();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (returning) {
                    returning = false;
                    callback.onResumed();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                changingConfigurations = activity.isChangingConfigurations();
                // The startedCount > 0 check keeps the count from going negative when a stop
                // arrives for a start that happened before registration.
                if (startedCount > 0 && --startedCount == 0 && !changingConfigurations) {
                    callback.onStopped();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
