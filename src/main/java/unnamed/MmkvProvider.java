package unnamed;

import com.tencent.mmkv.MMKV;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Opens the app's named MMKV stores ("GetDevice" for the signed-in user, "Commonality" for the
 * server's common settings, "SaveDraft", and the stores of {@link AppCacheStore}). MMKV must
 * have been initialized by the Application; before that, or when the native library is not
 * there, the store is null and callers fall back to their defaults.
 */
public class MmkvProvider {

    /** Stores the app writes to; {@link MmkvHelper#clear()} empties these and any opened since. */
    static final Set<String> KNOWN_STORES = new LinkedHashSet<>();

    static {
        String[] names = {"GetDevice", "Commonality", "SaveDraft", AppCacheStore.PREFERENCES_STORE,
                AppCacheStore.LIVEDATA_STORE, AppCacheStore.TEAMDATA_STORE, AppCacheStore.TEAMFILEDATA_STORE,
                AppCacheStore.HOTWORDDATA_STORE, AppCacheStore.HOMEDATA_STORE, AppCacheStore.SHARE_DATA_STORE};
        for (String name : names) {
            KNOWN_STORES.add(name);
        }
    }

    protected MmkvProvider() {
    }

    /** The store named {@code name} (the default store for an empty name), or null. */
    public static MMKV getMmkv(String name) {
        try {
            if (name == null || name.isEmpty()) {
                return MMKV.defaultMMKV();
            }
            MMKV kv = MMKV.mmkvWithID(name);
            synchronized (KNOWN_STORES) {
                KNOWN_STORES.add(name);
            }
            return kv;
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            return null;
        }
    }
}
