// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.model.android.AndroidDisplayer
// (not served by any registry here): what a parser knows of the screen it parses for, set by
// DanmakuView.prepare.
package master.flame.danmaku.danmaku.model.android;

public class AndroidDisplayer {

    private final float density;

    public AndroidDisplayer(float density) {
        this.density = density;
    }

    /** The screen's display density (1 = 160 dpi). */
    public float getDensity() {
        return density;
    }
}
