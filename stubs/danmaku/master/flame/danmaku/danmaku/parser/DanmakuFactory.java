// Stand-in for DanmakuFlameMaster's danmaku factory (not served by any registry here): makes the
// danmaku items (unnamed.df, the app's name for the library's item class) a DanmakuView shows.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import unnamed.df;

public class DanmakuFactory {

    /** Item type: scrolls from right to left. */
    public static final int TYPE_SCROLL_RL = 1;

    /** A new item of the given type, or null for a type this view cannot show. */
    public df createDanmaku(int type, DanmakuContext context) {
        if (type != TYPE_SCROLL_RL) {
            return null;
        }
        return new df(type);
    }
}
