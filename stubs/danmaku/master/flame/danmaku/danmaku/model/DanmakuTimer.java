// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.model.DanmakuTimer (not served by
// any registry here): the DanmakuView's clock as reported to its callback.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    /** The current time in ms. */
    public long currMillisecond;
}
