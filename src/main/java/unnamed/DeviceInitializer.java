package unnamed;

import android.content.Context;

/**
 * Holds the application context the device-id (UTDID) code works with. init may be called any
 * number of times; the first non-null context wins.
 */
public final class DeviceInitializer {

    private static final DeviceInitializer INSTANCE = new DeviceInitializer();

    private volatile Context context;

    private DeviceInitializer() {
    }

    public static DeviceInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** The context given to init, or null before init. */
    public Context getContext() {
        return context;
    }
}
