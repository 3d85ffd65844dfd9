// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.model.BaseDanmaku (not served by
// any registry here): the danmaku item, with the fields the app sets before adding the item to a
// DanmakuView.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    /** When the item enters, in ms on the DanmakuView's clock. */
    public long time;
    /** The text. */
    public String text;
    /** Text colour. */
    public int textColor;
    /** Outline/shadow colour. */
    public int textShadowColor;
    /** Text size in px. */
    public float textSize;
    /** Padding around the text in px. */
    public int padding;
    /** Live: shown as soon as it is added, even if its time has passed. */
    public boolean isLive;

    private final int type;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    /** The item type (see DanmakuFactory). */
    public int getType() {
        return type;
    }
}
