package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * One lock object per key (a live room id), so that messages of one room are handled one at a
 * time while other rooms go on.
 */
public class MessageLockManager {
    private static volatile MessageLockManager instance;
    private final Map<String, Object> locks = new HashMap<>();

    public static MessageLockManager getInstance() {
        if (instance == null) {
            synchronized (MessageLockManager.class) {
                if (instance == null) {
                    instance = new MessageLockManager();
                }
            }
        }
        return instance;
    }

    /** The lock of key, created on first use; a null key shares one lock with the empty key. */
    public synchronized Object getLock(String key) {
        String k = key == null ? "" : key;
        Object lock = locks.get(k);
        if (lock == null) {
            lock = new Object();
            locks.put(k, lock);
        }
        return lock;
    }

    /** Forgets the lock of key; the next getLock makes a new one. */
    public synchronized void releaseLock(String key) {
        locks.remove(key == null ? "" : key);
    }
}
