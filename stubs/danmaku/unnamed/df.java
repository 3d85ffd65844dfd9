// Stand-in for DanmakuFlameMaster's danmaku item (BaseDanmaku), under the scrambled name the app's
// imports give it (not served by any registry here): the fields the app sets before adding the
// item to a DanmakuView.
package unnamed;

public class df {
    /** When the item enters, in ms on the DanmakuView's clock. */
    public long a;
    /** The text. */
    public String b;
    /** Text colour. */
    public int e;
    /** Outline/shadow colour. */
    public int h;
    /** Text size in px. */
    public float j;
    /** Padding around the text in px. */
    public int l;
    /** Live: shown as soon as it is added, even if its time has passed. */
    public boolean v;

    private final int type;

    public df(int type) {
        this.type = type;
    }

    /** The item type (see DanmakuFactory). */
    public int getType() {
        return type;
    }
}
