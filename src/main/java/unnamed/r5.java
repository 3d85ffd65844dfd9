package unnamed;

import cn.jzvd.JZUtils;

/**
 * Jzvd's time formatting under its obfuscated name.
 */
public final class r5 {
    private r5() {
    }

    /** Milliseconds as "mm:ss", or "hh:mm:ss" from one hour on. */
    public static String a(long timeMs) {
        return JZUtils.stringForTime(timeMs);
    }
}
