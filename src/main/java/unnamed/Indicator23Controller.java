/*
 * Draws eight rounded spokes around the centre, each with its own alpha. Animator i starts 120
 * units after the previous one, so the fading travels round the circle.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 23: eight spokes round a circle, fading in turn.
 */
public class Indicator23Controller extends BaseAnimation {

    private final int[] alpha = {255, 255, 255, 255, 255, 255, 255, 255};

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            final int index = i;
            // The value runs through 1, 0.3 and back to 1 and is turned into alpha directly. For
            // example, 0.3 gives 76.
            list.add(loop(1000, 120L * i, a -> alpha[index] = (int) (255 * (float) a.getAnimatedValue()), 1f, 0.3f, 1f));
        }
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        // Spokes are a fifth of the width long and a twentieth thick.
        float length = getWidth() / 5f;
        float thickness = getWidth() / 20f;
        // The distance to each spoke's centre lets its outer end touch the view's edge.
        float ring = getWidth() / 2f - length / 2;
        int old = paint.getAlpha();
        for (int i = 0; i < 8; i++) {
            paint.setAlpha(alpha[i]);
            canvas.save();
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            // Rotating first and then translating along the rotated x axis makes each spoke point
            // outward from the centre.
            canvas.rotate(45 * i);
            canvas.translate(ring, 0);
            // A corner radius of half the thickness gives the spokes fully round ends.
            canvas.drawRoundRect(new RectF(-length / 2, -thickness / 2, length / 2, thickness / 2), thickness / 2, thickness / 2, paint);
            canvas.restore();
        }
        paint.setAlpha(old);
    }
}
