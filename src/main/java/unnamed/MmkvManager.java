package unnamed;

import com.tencent.mmkv.MMKV;

/**
 * Opens named MMKV stores.
 */
public final class MmkvManager {
    private MmkvManager() {
    }

    /** The store with this id, or null when MMKV is not initialised. */
    public static MMKV getMmkv(String id) {
        try {
            return MMKV.mmkvWithID(id);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
