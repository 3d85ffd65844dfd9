package unnamed;

import com.tencent.mmkv.MMKV;

/**
 * The KvStore name of {@link MmkvProvider}. Called statically ({@code KvStore.open(name)}) and
 * through the handles {@code Companion}, {@code instance} and {@code store}, which are one
 * {@link Handle}.
 */
public final class KvStore {

    /** Instance face of the store opener for the handle fields. */
    public static final class Handle {
        Handle() {
        }

        public MMKV getMmkv(String name) {
            return MmkvProvider.getMmkv(name);
        }

        public MMKV get(String name) {
            return MmkvProvider.getMmkv(name);
        }

        public MMKV open(String name) {
            return MmkvProvider.getMmkv(name);
        }
    }

    public static final Handle Companion = new Handle();
    public static final Handle instance = Companion;
    public static final Handle store = Companion;

    private KvStore() {
    }

    public static MMKV getMmkv(String name) {
        return MmkvProvider.getMmkv(name);
    }

    public static MMKV open(String name) {
        return MmkvProvider.getMmkv(name);
    }
}
