/*
 * Draws three balls in a row, each moved up and down by its own offset. The offsets start 70 units
 * apart.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 16: three balls hopping up and down one after another.
 */
public class Indicator16Controller extends BaseAnimation {

    private final float[] offset = {0f, 0f, 0f};

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            final int index = i;
            // The values 0, -1, 0, 1, 0 take a ball up, back to the middle, down and back again.
            list.add(loop(600, 70L * (i + 1), a -> offset[index] = (float) a.getAnimatedValue(), 0f, -1f, 0f, 1f, 0f));
        }
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float gap = 4;
        // The radius comes from the width alone: three diameters plus two gaps of 4.
        float radius = (getWidth() - gap * 2) / 6;
        // The travel limit lets an offset of -1 put the ball's top on the upper edge, since y then
        // equals radius.
        float travel = getHeight() / 2f - radius;
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(radius + i * (radius * 2 + gap), getHeight() / 2f + offset[i] * travel, radius, paint);
        }
    }
}
