// Stand-in for xUtils 2's com.lidroid.xutils.ViewUtils (not served by any registry here): only
// what the app calls. Binds every @ViewInject field by reflection through findViewById.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class ViewUtils {

    private ViewUtils() {
    }

    /** Binds the activity's @ViewInject fields to views of its content view. */
    public static void inject(Activity activity) {
        bind(activity, activity.getWindow().getDecorView());
    }

    /** Binds the holder's (fragment, view holder...) @ViewInject fields to views under root. */
    public static void inject(Object holder, View root) {
        bind(holder, root);
    }

    private static void bind(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                View view = root.findViewById(inject.value());
                if (view == null) {
                    continue; // like a missing id in the layout: the field stays as it was
                }
                if (!field.getType().isInstance(view)) {
                    throw new IllegalStateException("@ViewInject " + c.getName() + "." + field.getName()
                            + ": view is a " + view.getClass().getName() + ", not a " + field.getType().getName());
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("@ViewInject " + c.getName() + "." + field.getName(), e);
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String n = c.getName();
        return c == Object.class || n.startsWith("android.") || n.startsWith("androidx.") || n.startsWith("java.");
    }
}
