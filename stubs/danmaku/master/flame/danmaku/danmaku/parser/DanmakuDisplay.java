// Stand-in for DanmakuFlameMaster's displayer (not served by any registry here): what a parser
// knows of the screen it parses for, set by DanmakuView.prepare.
package master.flame.danmaku.danmaku.parser;

public class DanmakuDisplay {

    private final float density;

    public DanmakuDisplay(float density) {
        this.density = density;
    }

    /** The screen's display density (1 = 160 dpi). */
    public float getDensity() {
        return density;
    }
}
