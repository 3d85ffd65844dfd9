// Stand-in for DanmakuFlameMaster's
// master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory (not served by any registry here).
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;

public final class DanmakuLoaderFactory {

    /** The tag of the Bilibili XML format. */
    public static final String TAG_BILI = "bili";

    private DanmakuLoaderFactory() {
    }

    /** A loader for the given format tag. */
    public static ILoader create(String tag) {
        if (!TAG_BILI.equalsIgnoreCase(tag)) {
            throw new IllegalArgumentException("unknown danmaku format: " + tag);
        }
        return new ILoader();
    }
}
