// Stand-in for Aliyun Sophix's com.taobao.sophix.SophixApplication, the stub Application that the
// manifest names. No patching: in onCreate it creates the real Application named by the
// @SophixEntry on one of its nested classes, attaches this stub's base context to it and runs its
// onCreate; afterwards it hands on configuration changes, low-memory and trim-memory calls and
// the activity lifecycle events to the callbacks the real Application registered. onTerminate is
// not handed on: a device never calls it, only an emulated process (such as the test host) does.
package com.taobao.sophix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SophixApplication extends Application {
    private static final String TAG = "SophixApplication";

    private Application realApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        realApplication = createRealApplication();
        registerActivityLifecycleCallbacks(new LifecycleForwarder(realApplication));
        realApplication.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (realApplication != null) {
            realApplication.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (realApplication != null) {
            realApplication.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (realApplication != null) {
            realApplication.onTrimMemory(level);
        }
    }

    /** The real Application, instantiated from @SophixEntry and given this stub's base context. */
    private Application createRealApplication() {
        Class<? extends Application> entry = findEntryClass(getClass());
        if (entry == null) {
            throw new IllegalStateException(getClass().getName()
                    + " has no nested class annotated with @SophixEntry");
        }
        try {
            Application app = entry.getDeclaredConstructor().newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(app, getBaseContext());
            return app;
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("cannot attach " + entry.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + entry.getName(), e);
        }
    }

    private static Class<? extends Application> findEntryClass(Class<?> stubClass) {
        for (Class<?> c = stubClass; c != null && c != SophixApplication.class; c = c.getSuperclass()) {
            for (Class<?> nested : c.getDeclaredClasses()) {
                SophixEntry entry = nested.getAnnotation(SophixEntry.class);
                if (entry != null) {
                    return entry.value();
                }
            }
        }
        return null;
    }

    /**
     * Activities report their lifecycle to the Application the system knows (this stub); this
     * hands each event on to the callbacks the real Application registered on itself.
     */
    private static final class LifecycleForwarder implements ActivityLifecycleCallbacks {
        private final Application target;
        private final Field callbacksField;

        LifecycleForwarder(Application target) {
            this.target = target;
            Field field = null;
            try {
                field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
                field.setAccessible(true);
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.w(TAG, "activity lifecycle callbacks of the real application cannot be reached", e);
            }
            this.callbacksField = field;
        }

        private List<ActivityLifecycleCallbacks> callbacks() {
            if (callbacksField == null) {
                return Collections.emptyList();
            }
            try {
                Object value = callbacksField.get(target);
                if (!(value instanceof Collection)) {
                    return Collections.emptyList();
                }
                Collection<?> registered = (Collection<?>) value;
                List<ActivityLifecycleCallbacks> copy = new ArrayList<>();
                synchronized (registered) {
                    for (Object o : registered) {
                        copy.add((ActivityLifecycleCallbacks) o);
                    }
                }
                return copy;
            } catch (IllegalAccessException e) {
                return Collections.emptyList();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (ActivityLifecycleCallbacks c : callbacks()) {
                c.onActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            for (ActivityLifecycleCallbacks c : callbacks()) {
                c.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (ActivityLifecycleCallbacks c : callbacks()) {
                c.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (ActivityLifecycleCallbacks c : callbacks()) {
                c.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (ActivityLifecycleCallbacks c : callbacks()) {
                c.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (ActivityLifecycleCallbacks c : callbacks()) {
                c.onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (ActivityLifecycleCallbacks c : callbacks()) {
                c.onActivityDestroyed(activity);
            }
        }
    }
}
