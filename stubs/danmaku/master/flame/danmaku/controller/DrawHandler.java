// Stand-in for DanmakuFlameMaster's master.flame.danmaku.controller.DrawHandler (not served by any
// registry here): only its Callback interface, which the app implements.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public final class DrawHandler {

    private DrawHandler() {
    }

    /** Events of a DanmakuView. */
    public interface Callback {
        /** The view's clock moved (once a frame while running). */
        void updateTimer(DanmakuTimer timer);

        /** Nothing is left to draw. */
        void drawingFinished();

        /** An item came on screen. */
        void danmakuShown(BaseDanmaku danmaku);

        /** prepare() has finished; the view can be started. */
        void prepared();
    }
}
