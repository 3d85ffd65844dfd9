// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.model.android.DanmakuContext (not
// served by any registry here): only what the app calls. The display settings a DanmakuView draws
// with, and the factory that makes danmaku items for it.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class DanmakuContext {

    /** Text style: plain. */
    public static final int STYLE_NONE = 0;
    /** Text style: a shadow of radius value[0]. */
    public static final int STYLE_SHADOW = 1;
    /** Text style: an outline of width value[0]. */
    public static final int STYLE_STROKEN = 2;

    public final DanmakuFactory danmakuFactory = new DanmakuFactory();

    int style = STYLE_NONE;
    float styleValue;
    boolean duplicateMergingEnabled;
    float scrollSpeedFactor = 1f;
    float scaleTextSize = 1f;
    final Map<Integer, Integer> maximumLines = new HashMap<>();
    final Map<Integer, Boolean> overlappingAllowed = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        this.style = style;
        this.styleValue = values != null && values.length > 0 ? values[0] : 0f;
        return this;
    }

    /** When on, an item whose text is already on screen is not shown again. */
    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        this.duplicateMergingEnabled = enabled;
        return this;
    }

    /** Scales the time an item takes to cross the view (2 = twice as long). */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        if (factor > 0) {
            this.scrollSpeedFactor = factor;
        }
        return this;
    }

    /** Scales every item's text size. */
    public DanmakuContext setScaleTextSize(float scale) {
        if (scale > 0) {
            this.scaleTextSize = scale;
        }
        return this;
    }

    /** The most lines items of each type may use; items with no free line are dropped. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLinesByType) {
        maximumLines.clear();
        if (maxLinesByType != null) {
            maximumLines.putAll(maxLinesByType);
        }
        return this;
    }

    /** Types mapped to true may be drawn over other items instead of waiting for a free line. */
    public DanmakuContext setOverlappingAllowed(Map<Integer, Boolean> allowedByType) {
        overlappingAllowed.clear();
        if (allowedByType != null) {
            overlappingAllowed.putAll(allowedByType);
        }
        return this;
    }

    public int getStyle() {
        return style;
    }

    public float getStyleValue() {
        return styleValue;
    }

    public boolean isDuplicateMergingEnabled() {
        return duplicateMergingEnabled;
    }

    public float getScrollSpeedFactor() {
        return scrollSpeedFactor;
    }

    public float getScaleTextSize() {
        return scaleTextSize;
    }

    /** The line limit for a type, or 0 for no limit. */
    public int getMaximumLines(int type) {
        Integer n = maximumLines.get(type);
        return n == null ? 0 : n;
    }

    public boolean isOverlappingAllowed(int type) {
        return Boolean.TRUE.equals(overlappingAllowed.get(type));
    }
}
