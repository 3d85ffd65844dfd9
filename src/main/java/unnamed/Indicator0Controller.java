/*
 * Draws three balls in a row whose scale factors live in ball. createAnimators gives each ball its
 * own animator that writes the current value into that ball's slot, and drawIndicator reads the
 * slots on every draw. The animators differ only in start delay, so the shrinking passes from left
 * to right.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 0: three balls that shrink and grow in turn from left to right.
 */
public class Indicator0Controller extends BaseAnimation {

    private final float[] ball = {1f, 1f, 1f};

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            final int index = i;
            // Delays are 120, 240 and 360 for i = 0, 1, 2; each ball's value moves through 1, 0.3
            // and back to 1.
            list.add(loop(750, 120L * (i + 1), a -> ball[index] = (float) a.getAnimatedValue(), 1f, 0.3f, 1f));
        }
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float gap = 4;
        // Three diameters and two gaps must fit the smaller side, so radius = (min - 8) / 6; for
        // example, 100 gives about 15.3.
        float radius = (Math.min(getWidth(), getHeight()) - gap * 2) / 6;
        // x is the centre of the left ball, so the middle ball sits exactly at the view's centre.
        float x = getWidth() / 2f - (radius * 2 + gap);
        for (int i = 0; i < 3; i++) {
            canvas.save();
            canvas.translate(x + (radius * 2 + gap) * i, getHeight() / 2f);
            canvas.scale(ball[i], ball[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }
}
