/*
 * Draws nine balls in a three-by-three grid, each fading between full and 30% opacity on its own
 * repeating animator. createAnimators writes each ball's alpha into the shared array by index, and
 * drawIndicator reads that array to paint the grid row by row.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 26: a 3 x 3 grid of balls blinking at different speeds.
 */
public class Indicator26Controller extends BaseAnimation {

    /**
     * One alpha per ball; index i sits in column i % 3 and row i / 3. Each ball stays opaque until
     * its animator runs.
     */
    private final int[] alpha = {255, 255, 255, 255, 255, 255, 255, 255, 255};

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        long[] durations = {960, 930, 1190, 1130, 1340, 940, 1200, 820, 1190};
        // Math.max below turns the negative entries into zero, so entries 5 and 6 start with no
        // delay.
        long[] delays = {360, 400, 680, 410, 710, -150, -120, 10, 320};
        for (int i = 0; i < 9; i++) {
            final int index = i;
            // The keyframes 1, 0.3, 1 give alpha 255 down to 76 and back.
            list.add(loop(durations[i], Math.max(0, delays[i]), a -> alpha[index] = (int) (255 * (float) a.getAnimatedValue()), 1f, 0.3f, 1f));
        }
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float gap = 4;
        // Four gaps of 4 are taken from the shorter side and the rest is split into six radii: a
        // 100-pixel side gives radius 14.
        float radius = (Math.min(getWidth(), getHeight()) - gap * 4) / 6;
        // The first column's centre is one diameter plus one gap left of the centre, so the middle
        // column is centred.
        float start = getWidth() / 2f - (radius * 2 + gap);
        float top = getHeight() / 2f - (radius * 2 + gap);
        int old = paint.getAlpha();
        for (int i = 0; i < 9; i++) {
            paint.setAlpha(alpha[i]);
            canvas.drawCircle(start + (i % 3) * (radius * 2 + gap), top + (i / 3) * (radius * 2 + gap), radius, paint);
        }
        paint.setAlpha(old);
    }
}
