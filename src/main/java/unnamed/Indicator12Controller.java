/*
 * Draws a single ball that grows from the centre while fading. The animator sets both scale and
 * alpha, and drawIndicator applies them.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 12: one ball growing from nothing while it fades out.
 */
public class Indicator12Controller extends BaseAnimation {

    private float scale;
    private int alpha = 255;

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        list.add(loop(1000, 0, a -> {
            scale = (float) a.getAnimatedValue();
            // Alpha falls as the ball grows. For example, scale 0.5 gives 127, and full size gives
            // 0, which is invisible.
            alpha = (int) (255 * (1 - scale));
        }, 0f, 1f));
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        // Keeps the caller's alpha so it can be put back after drawing.
        int old = paint.getAlpha();
        paint.setAlpha(alpha);
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(scale, scale);
        // Subtracting 4 keeps the full-size ball just inside the view's edges.
        canvas.drawCircle(0, 0, Math.min(getWidth(), getHeight()) / 2f - 4, paint);
        canvas.restore();
        paint.setAlpha(old);
    }
}
