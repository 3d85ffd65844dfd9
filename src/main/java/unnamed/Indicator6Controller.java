/*
 * Draws five balls in a row. Balls 0, 2 and 4 shrink while balls 1 and 3 grow, and the two sets
 * move up and down in opposite directions. Three one-second animators write odd, even and lift,
 * and drawIndicator picks odd or even for each ball by its index.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 6: five balls, the odd ones shrinking while the even ones grow, rising and falling.
 */
public class Indicator6Controller extends BaseAnimation {

    /**
     * Starts at 1, the first keyframe of its animator; even starts at 0.4 for the same reason.
     */
    private float odd = 1f;
    private float even = 0.4f;
    private float lift;

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        list.add(loop(1000, 0, a -> odd = (float) a.getAnimatedValue(), 1f, 0.4f, 1f));
        list.add(loop(1000, 0, a -> even = (float) a.getAnimatedValue(), 0.4f, 1f, 0.4f));
        list.add(loop(1000, 0, a -> lift = (float) a.getAnimatedValue(), 0f, 1f, 0f));
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float radius = getWidth() / 10f;
        float travel = getHeight() / 4f;
        for (int i = 0; i < 5; i++) {
            // Index 0 counts as odd here, so the first, third and fifth balls use odd.
            boolean isOdd = i % 2 == 0;
            float scale = isOdd ? odd : even;
            // lift - 0.5 runs from -0.5 to 0.5. With height 100, travel is 25 and the balls go
            // 12.5 above or below the centre, mirrored between the two sets.
            float y = getHeight() / 2f + (isOdd ? -1 : 1) * (lift - 0.5f) * travel;
            canvas.save();
            // Centres fall at odd multiples of the radius, so the five diameters fill the width:
            // width 100 gives centres 10, 30, 50, 70 and 90.
            canvas.translate(radius + i * radius * 2, y);
            canvas.scale(scale, scale);
            canvas.drawCircle(0, 0, radius * 0.8f, paint);
            canvas.restore();
        }
    }
}
