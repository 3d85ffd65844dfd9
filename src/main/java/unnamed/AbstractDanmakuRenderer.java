/*
 * Abstract danmaku renderer generic over T, which serves both as the drawing target and as the
 * data type, and over config type F. Subclasses supply drawing, data, visibility, alpha, draw type
 * and cache state, and hardware acceleration is reported off by default.
 */
package unnamed;

import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

public abstract class AbstractDanmakuRenderer<T,F> implements DanmakuHost {

    public abstract void drawDanmaku(DanmakuItem item, T canvas, float left, float top, boolean fromWorkerThread);

    public abstract void release();

    @Override
    public boolean isHardwareAccelerated() {
        return false;
    }

    public abstract BaseCacheStuffer getDrawState();

    public abstract void setData(T data);

    public abstract T getData();

    public abstract void setVisible(boolean visible);

    public abstract void setConfig(F cfg);

    public abstract void setDrawType(int type);

    public abstract void setDrawAlpha(float alpha);

    public abstract void setDrawState(BaseCacheStuffer state);
}
