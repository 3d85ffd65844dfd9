// Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory, under the scrambled name the app's imports
// give it (not served by any registry here).
package unnamed;

import master.flame.danmaku.danmaku.loader.ILoader;

public final class wa0 {

    /** The tag of the Bilibili XML format. */
    public static final String a = "bili";

    private wa0() {
    }

    /** A loader for the given format tag. */
    public static ILoader a(String tag) {
        if (!a.equalsIgnoreCase(tag)) {
            throw new IllegalArgumentException("unknown danmaku format: " + tag);
        }
        return new ILoader();
    }
}
