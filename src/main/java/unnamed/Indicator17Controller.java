/*
 * Draws three balls in a row whose size and opacity beat in opposite phase. One animator drives
 * the two outer balls, and a second drives the middle one.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 17: three balls beating, the middle one against the outer two.
 */
public class Indicator17Controller extends BaseAnimation {

    private float outer = 1f;
    private float middle = 0.75f;

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        // Both animators share the same duration and start together. The outer balls shrink while
        // the middle ball grows, and the reverse.
        list.add(loop(700, 0, a -> outer = (float) a.getAnimatedValue(), 1f, 0.75f, 1f));
        list.add(loop(700, 0, a -> middle = (float) a.getAnimatedValue(), 0.75f, 1f, 0.75f));
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float gap = 4;
        // As in the hopping balls, three diameters and two gaps of 4 fill the width.
        float radius = (getWidth() - gap * 2) / 6;
        int old = paint.getAlpha();
        for (int i = 0; i < 3; i++) {
            float scale = i == 1 ? middle : outer;
            // Opacity follows size: scale 0.75 gives alpha 191, and 1 gives 255.
            paint.setAlpha((int) (255 * scale));
            canvas.save();
            // Translating before scaling keeps each ball's centre fixed while it resizes.
            canvas.translate(radius + i * (radius * 2 + gap), getHeight() / 2f);
            canvas.scale(scale, scale);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
        paint.setAlpha(old);
    }
}
