/*
 * Replaces the base bar animation with three circles. Three looping animators write into a shared
 * scale array, and drawIndicator reads that array to scale and fade each circle.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 18: three balls that pulse together in size while fading, the middle one a
 * beat behind.
 */
public class BallPulseAnimation extends BaseAnimation {

    private final float[] ball = {1f, 1f, 1f};

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        // Only the middle ball (index 1) starts 250 ms late; the two outer balls run in step.
        long[] delays = {0, 250, 0};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            list.add(loop(1000, delays[i], a -> ball[index] = (float) a.getAnimatedValue(), 1f, 0.5f, 1f));
        }
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float gap = 4;
        // Three diameters plus two 4-pixel gaps fill the shorter side: a 100 px view gives
        // (100-8)/6 ≈ 15.3 px radius.
        float radius = (Math.min(getWidth(), getHeight()) - gap * 2) / 6;
        int old = paint.getAlpha();
        for (int i = 0; i < 3; i++) {
            // Alpha follows scale, so at 0.5 the ball is drawn at alpha 127.
            paint.setAlpha((int) (255 * ball[i]));
            canvas.save();
            canvas.translate(getWidth() / 2f + (i - 1) * (radius * 2 + gap), getHeight() / 2f);
            canvas.scale(ball[i], ball[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
        // The paint's alpha is put back because the caller supplies the paint.
        paint.setAlpha(old);
    }
}
