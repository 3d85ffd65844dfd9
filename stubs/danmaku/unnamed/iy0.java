// Stand-in for DanmakuFlameMaster's DrawHandler, under the scrambled name the app's imports give it
// (not served by any registry here): only its Callback interface (d), which the app implements.
package unnamed;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public final class iy0 {

    private iy0() {
    }

    /** Events of a DanmakuView. */
    public interface d {
        /** The view's clock moved (once a frame while running). */
        void a(DanmakuTimer timer);

        /** Nothing is left to draw. */
        void b();

        /** An item came on screen. */
        void c(BaseDanmaku danmaku);

        /** prepare() has finished; the view can be started. */
        void d();
    }
}
