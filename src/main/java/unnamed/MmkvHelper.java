package unnamed;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/** The MmkvHelper name of {@link MmkvProvider}, plus {@link #clear()} for account deletion. */
public final class MmkvHelper extends MmkvProvider {

    private MmkvHelper() {
    }

    public static MMKV get(String name) {
        return getMmkv(name);
    }

    public static MMKV getUtilsMmkv(String name) {
        return getMmkv(name);
    }

    /** Empties every store of the app (all user data, caches, drafts and settings). */
    public static void clear() {
        List<String> names;
        synchronized (KNOWN_STORES) {
            names = new ArrayList<>(KNOWN_STORES);
        }
        for (String name : names) {
            MMKV kv = getMmkv(name);
            if (kv != null) {
                kv.clearAll();
            }
        }
        MMKV def = getMmkv(null);
        if (def != null) {
            def.clearAll();
        }
    }
}
