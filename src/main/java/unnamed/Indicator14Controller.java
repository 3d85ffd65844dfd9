/*
 * Draws four vertical rounded bars whose vertical scale comes from bars. Each bar has its own
 * duration and delay, so the heights drift out of step instead of moving together.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 14: four bars changing height at different speeds.
 */
public class Indicator14Controller extends BaseAnimation {

    private final float[] bars = {1f, 1f, 1f, 1f};

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        long[] durations = {1260, 430, 1010, 730};
        long[] delays = {770, 290, 280, 740};
        for (int i = 0; i < 4; i++) {
            final int index = i;
            // Each bar's height factor moves through 1, 0.5 and back to 1.
            list.add(loop(durations[i], delays[i], a -> bars[index] = (float) a.getAnimatedValue(), 1f, 0.5f, 1f));
        }
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        // Width is split into nine units. Bar i is centred at 1.5, 3.5, 5.5 and 7.5 units and is
        // one unit wide, which leaves a one-unit gap at both ends and between bars.
        float gap = getWidth() / 9f;
        for (int i = 0; i < 4; i++) {
            canvas.save();
            canvas.translate((2 + i * 2) * gap - gap / 2, getHeight() / 2f);
            canvas.scale(1, bars[i]);
            // Full bar height is 0.8 of the view. Translating to mid-height first makes the
            // scaling shrink the bar around its centre.
            canvas.drawRoundRect(new RectF(-gap / 2, -getHeight() / 2.5f, gap / 2, getHeight() / 2.5f), 5, 5, paint);
            canvas.restore();
        }
    }
}
