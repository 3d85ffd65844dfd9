// Stand-in for xUtils 2's com.lidroid.xutils.view.annotation.ViewInject (not served by any
// registry here): only what the app uses. Marks a field that ViewUtils.inject fills with the view
// whose id is value().
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    /** The view id to look up. */
    int value();
}
