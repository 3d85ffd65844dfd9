// Stand-in for DanmakuFlameMaster's master.flame.danmaku.ui.widget.DanmakuView (not served by any
// registry here): only what the app calls. A transparent view over the video that scrolls text
// items ("danmaku") from right to left on lines at its top. It keeps its own clock (ms since
// start(), stopped while paused); an item enters when the clock reaches its time and takes
// (3.8 s x the context's scroll speed factor) to cross the view.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private static final long BASE_DURATION_MS = 3800;

    /** An item on screen: which line, when it entered, how wide it is. */
    private static final class Shown {
        final BaseDanmaku item;
        final int line;
        final long enteredAt;
        final float width;
        final float textSize;

        Shown(BaseDanmaku item, int line, long enteredAt, float width, float textSize) {
            this.item = item;
            this.line = line;
            this.enteredAt = enteredAt;
            this.width = width;
            this.textSize = textSize;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<BaseDanmaku> waiting = new ArrayList<>();
    private final List<Shown> onScreen = new ArrayList<>();
    private final DanmakuTimer timer = new DanmakuTimer();
    private DanmakuContext config = DanmakuContext.create();
    private DrawHandler.Callback callback;
    private boolean started;
    private boolean paused;
    private boolean danmakuVisible = true;
    private boolean showFps;
    private boolean finishedReported;
    private long clockBase;
    private long pausedAt;
    private long lastFrameAt;
    private float fps;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Takes the parser's items and the display settings; then reports prepared. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        config = context != null ? context : DanmakuContext.create();
        if (parser != null) {
            parser.setDisplayer(new AndroidDisplayer(getResources().getDisplayMetrics().density));
            for (BaseDanmaku item : parser.getDanmakus()) {
                enqueue(item);
            }
        }
        post(() -> {
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    /** Starts the clock at 0. */
    public void start() {
        started = true;
        paused = false;
        finishedReported = false;
        clockBase = SystemClock.uptimeMillis();
        invalidate();
    }

    public void pause() {
        if (started && !paused) {
            paused = true;
            pausedAt = SystemClock.uptimeMillis();
        }
    }

    public void resume() {
        if (started && paused) {
            clockBase += SystemClock.uptimeMillis() - pausedAt;
            paused = false;
            invalidate();
        }
    }

    /** Stops and forgets everything; the view can be prepared again. */
    public void release() {
        started = false;
        paused = false;
        waiting.clear();
        onScreen.clear();
        callback = null;
        invalidate();
    }

    public void show() {
        danmakuVisible = true;
        invalidate();
    }

    /** Hides the items; the clock keeps running. */
    public void hide() {
        danmakuVisible = false;
        onScreen.clear();
        invalidate();
    }

    /** Removes the items on screen and those whose time has already come. */
    public void clearDanmakusOnScreen() {
        runOnMain(() -> {
            onScreen.clear();
            long now = getCurrentTime();
            waiting.removeIf(d -> d.time <= now);
            invalidate();
        });
    }

    /** Adds an item; it enters when the clock reaches its time (at once if that has passed). */
    public void addDanmaku(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        runOnMain(() -> {
            enqueue(item);
            finishedReported = false;
            invalidate();
        });
    }

    /** The view's clock in ms (0 before start). */
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return (paused ? pausedAt : SystemClock.uptimeMillis()) - clockBase;
    }

    /** Draws the frame rate in the bottom-left corner when on. */
    public void showFPS(boolean show) {
        showFps = show;
        invalidate();
    }

    /** Draws through an off-screen layer when on. */
    public void enableDanmakuDrawingCache(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        long now = getCurrentTime();
        long duration = (long) (BASE_DURATION_MS * config.getScrollSpeedFactor());
        int width = getWidth();

        for (Iterator<BaseDanmaku> it = waiting.iterator(); it.hasNext(); ) {
            BaseDanmaku item = it.next();
            if (item.time > now) {
                break; // waiting is sorted by time
            }
            it.remove();
            if (!danmakuVisible || (!item.isLive && now - item.time > duration)) {
                continue; // hidden, or too old to show
            }
            place(item, now, width, duration);
        }

        for (Iterator<Shown> it = onScreen.iterator(); it.hasNext(); ) {
            Shown s = it.next();
            float x = xOf(s, now, width, duration);
            if (x + s.width < 0) {
                it.remove();
                continue;
            }
            drawItem(canvas, s, x);
        }

        if (showFps) {
            long t = SystemClock.uptimeMillis();
            if (lastFrameAt > 0 && t > lastFrameAt) {
                fps = 1000f / (t - lastFrameAt);
            }
            lastFrameAt = t;
            paint.setStyle(Paint.Style.FILL);
            paint.clearShadowLayer();
            paint.setColor(Color.RED);
            paint.setTextSize(12 * getResources().getDisplayMetrics().density);
            canvas.drawText(String.format(java.util.Locale.ROOT, "fps %.1f", fps), 4, getHeight() - 4, paint);
        }

        timer.currMillisecond = now;
        if (callback != null) {
            callback.updateTimer(timer);
        }
        boolean idle = onScreen.isEmpty() && waiting.isEmpty();
        if (idle && !finishedReported) {
            finishedReported = true;
            if (callback != null) {
                callback.drawingFinished();
            }
        }
        if (!paused && !idle) {
            postInvalidateOnAnimation();
        }
    }

    private void enqueue(BaseDanmaku item) {
        int i = waiting.size();
        while (i > 0 && waiting.get(i - 1).time > item.time) {
            i--;
        }
        waiting.add(i, item);
    }

    private float textSizeOf(BaseDanmaku item) {
        float size = item.textSize > 0 ? item.textSize : 18 * getResources().getDisplayMetrics().density;
        return size * config.getScaleTextSize();
    }

    private static float xOf(Shown s, long now, int width, long duration) {
        return width - (now - s.enteredAt) * (width + s.width) / (float) duration;
    }

    /** Puts an item on the first line where it will not run into the one before it. */
    private void place(BaseDanmaku item, long now, int width, long duration) {
        if (config.isDuplicateMergingEnabled()) {
            for (Shown s : onScreen) {
                if (s.item.text != null && s.item.text.equals(item.text)) {
                    return;
                }
            }
        }
        float textSize = textSizeOf(item);
        paint.setTextSize(textSize);
        float itemWidth = paint.measureText(item.text == null ? "" : item.text) + 2 * item.padding;
        float lineHeight = textSize + 2 * item.padding;
        int lines = config.getMaximumLines(item.getType());
        if (lines <= 0) {
            lines = Math.max(1, (int) (getHeight() / lineHeight));
        }
        int line = -1;
        for (int l = 0; l < lines && line < 0; l++) {
            if (lineFree(l, itemWidth, now, width, duration)) {
                line = l;
            }
        }
        if (line < 0) {
            if (!config.isOverlappingAllowed(item.getType())) {
                return; // no room: dropped
            }
            line = 0;
        }
        onScreen.add(new Shown(item, line, now, itemWidth, textSize));
        if (callback != null) {
            callback.danmakuShown(item);
        }
    }

    private boolean lineFree(int line, float newWidth, long now, int width, long duration) {
        float newSpeed = (width + newWidth) / duration;
        for (Shown s : onScreen) {
            if (s.line != line) {
                continue;
            }
            float tail = xOf(s, now, width, duration) + s.width;
            if (tail > width) {
                return false; // still entering
            }
            float speed = (width + s.width) / duration;
            // The new item must not catch this one before it has left the view.
            if (newSpeed > speed && width - newSpeed * (tail / speed) <= 0) {
                return false;
            }
        }
        return true;
    }

    private void drawItem(Canvas canvas, Shown s, float x) {
        BaseDanmaku item = s.item;
        String text = item.text == null ? "" : item.text;
        paint.setTextSize(s.textSize);
        float baseline = s.line * (s.textSize + 2 * item.padding) + item.padding - paint.ascent();
        float left = x + item.padding;
        int style = config.getStyle();
        if (style == DanmakuContext.STYLE_STROKEN && config.getStyleValue() > 0) {
            paint.clearShadowLayer();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(config.getStyleValue());
            paint.setColor(item.textShadowColor);
            canvas.drawText(text, left, baseline, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        if (style == DanmakuContext.STYLE_SHADOW && config.getStyleValue() > 0) {
            paint.setShadowLayer(config.getStyleValue(), 0, 0, item.textShadowColor);
        } else {
            paint.clearShadowLayer();
        }
        paint.setColor(item.textColor);
        canvas.drawText(text, left, baseline, paint);
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }
}
