package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Data kept on the device for screens that can work without the server. localMode says whether
 * they read it instead of asking the server (off by default).
 */
public class LocalStore {
    public static boolean localMode = false;

    private static LocalStore instance;
    private final SharedPreferences prefs;

    private LocalStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("localstore", Context.MODE_PRIVATE);
    }

    public static synchronized LocalStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStore(context);
        }
        return instance;
    }

    /** The stored customer-merge suggestions (the "combinlist" reply as JSON), "{}" when none. */
    public String getMergeData() {
        return prefs.getString("mergeData", "{}");
    }
}
