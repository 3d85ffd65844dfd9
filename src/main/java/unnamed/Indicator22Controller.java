/*
 * Draws eight balls on a circle, each with a scale that also sets its opacity. Animator i starts
 * 120 units after animator i - 1. As a result, the fading and shrinking travel round the circle.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 22: eight balls on a circle, fading and shrinking in turn.
 */
public class Indicator22Controller extends BaseAnimation {

    private final float[] scale = {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            final int index = i;
            // Each ball's scale moves through 1, 0.4 and back to 1.
            list.add(loop(1000, 120L * i, a -> scale[index] = (float) a.getAnimatedValue(), 1f, 0.4f, 1f));
        }
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float radius = getWidth() / 10f;
        // The ring radius is the half-width minus one ball radius, so a full-size ball's outer
        // edge touches the view's edge.
        float ring = getWidth() / 2f - radius;
        int old = paint.getAlpha();
        for (int i = 0; i < 8; i++) {
            // The balls are 45 degrees apart, starting at the right-hand side. With y growing
            // downward, the order runs clockwise.
            double angle = Math.PI / 4 * i;
            // Opacity follows size: scale 0.4 gives alpha 102.
            paint.setAlpha((int) (255 * scale[i]));
            canvas.save();
            canvas.translate(getWidth() / 2f + (float) (ring * Math.cos(angle)), getHeight() / 2f + (float) (ring * Math.sin(angle)));
            canvas.scale(scale[i], scale[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
        paint.setAlpha(old);
    }
}
