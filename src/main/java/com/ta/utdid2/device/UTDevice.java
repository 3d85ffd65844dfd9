/*
 * Exposes a static lookup for the device identifier, initializing shared state before delegating
 * the lookup.
 */
package com.ta.utdid2.device;

import android.content.Context;

import unnamed.DeviceInitializer;

public class UTDevice {

    @Deprecated
    public static String getUtdid(final Context context) {
        // A null context skips initialization and returns a fixed fallback string.
        if (null == context) {
            return "ffffffffffffffffffffffff";
        }
        DeviceInitializer.getInstance().init(context);
        return DeviceIdManager.getInstance().getUtdid(context);
    }
}
