// Stand-in for DanmakuFlameMaster's danmaku factory (not served by any registry here): makes the
// danmaku items (BaseDanmaku) a DanmakuView shows.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuFactory {

    /** Item type: scrolls from right to left. */
    public static final int TYPE_SCROLL_RL = 1;

    /** A new item of the given type, or null for a type this view cannot show. */
    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        if (type != TYPE_SCROLL_RL) {
            return null;
        }
        return new BaseDanmaku(type);
    }
}
