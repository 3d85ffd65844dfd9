/*
 * Draws a wedge-shaped mouth that opens and closes while one dot slides from the right edge to the
 * mouth's centre and fades. Two repeating animators write mouth and dot, and drawIndicator reads
 * both on each frame, so the drawing stays still until createAnimators has run and its animators
 * are going.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 25: a pac-man opening and closing its mouth on a row of dots.
 */
public class Indicator25Controller extends BaseAnimation {

    /**
     * Half the mouth angle in degrees, 0 to 45. The arc starts here and sweeps 360 - 2 * mouth, so
     * at 45 it sweeps 270 degrees.
     */
    private float mouth;
    /**
     * Dot progress, from 0 at the right edge to 1 at the mouth's centre.
     */
    private float dot;

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        list.add(loop(650, 0, a -> mouth = (float) a.getAnimatedValue(), 0f, 45f, 0f));
        list.add(loop(650, 0, a -> dot = (float) a.getAnimatedValue(), 0f, 1f));
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float radius = getWidth() / 4f;
        float cx = getWidth() / 3f;
        float cy = getHeight() / 2f;
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), mouth, 360 - 2 * mouth, true, paint);
        float dotRadius = getWidth() / 22f;
        // Example: width 220 gives dotRadius 10 and cx about 73.3, so x is 210 at dot 0 and about
        // 73.3 at dot 1.
        float x = getWidth() - dotRadius - dot * (getWidth() - dotRadius - cx);
        int old = paint.getAlpha();
        // Alpha falls from 255 at dot 0 to 76 at dot 1 (255 * 0.3 = 76.5, truncated). The old
        // alpha is put back afterwards so the caller's paint is left as it was.
        paint.setAlpha((int) (255 * (1 - dot * 0.7f)));
        canvas.drawCircle(x, cy, dotRadius, paint);
        paint.setAlpha(old);
    }
}
