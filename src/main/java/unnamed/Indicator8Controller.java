/*
 * Moves two squares around the four corners of the view, two corners apart, while each one turns
 * and pulses. progress runs from 0 to 4 over 1600 ms, one unit per side, and corner maps it to a
 * point on the rectangle of corner centres. The rotation and scale animators cover four segments
 * in the same period. On each side a square turns 180 degrees counter-clockwise, and its scale
 * alternates between shrinking to half and growing back.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 8: two squares chasing each other round the corners while turning and shrinking.
 */
public class Indicator8Controller extends BaseAnimation {

    /**
     * Sides travelled, 0 to 4. The integer part picks the starting corner, and the fraction is the
     * distance along that side.
     */
    private float progress;
    private float degrees;
    private float scale = 1f;

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        list.add(loop(1600, 0, a -> progress = (float) a.getAnimatedValue(), 0f, 4f));
        list.add(loop(1600, 0, a -> degrees = (float) a.getAnimatedValue(), 0f, -180f, -360f, -540f, -720f));
        list.add(loop(1600, 0, a -> scale = (float) a.getAnimatedValue(), 1f, 0.5f, 1f, 0.5f, 1f));
        return list;
    }

    private float[] corner(float step) {
        // The corner rectangle is inset by half of width / 5, which equals the squares' half-size
        // of width / 10, so an unscaled square at a corner touches the edges.
        float side = getWidth() / 5f;
        float min = side / 2;
        float maxX = getWidth() - side / 2;
        float maxY = getHeight() - side / 2;
        float[][] corners = {{min, min}, {maxX, min}, {maxX, maxY}, {min, maxY}};
        // The modulo maps step 4 back to corner 0. The corners run top-left, top-right,
        // bottom-right, bottom-left.
        int from = ((int) Math.floor(step)) % 4;
        int to = (from + 1) % 4;
        // Example: step 2.25 gives from 2, to 3 and t 0.25, a quarter of the way from bottom-right
        // to bottom-left.
        float t = step - (float) Math.floor(step);
        return new float[]{corners[from][0] + (corners[to][0] - corners[from][0]) * t,
                corners[from][1] + (corners[to][1] - corners[from][1]) * t};
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float half = getWidth() / 10f;
        for (int i = 0; i < 2; i++) {
            // Adding 2 puts the second square two corners ahead, diagonally opposite the first;
            // the modulo keeps the step below 4.
            float[] p = corner((progress + i * 2) % 4);
            canvas.save();
            canvas.translate(p[0], p[1]);
            canvas.rotate(degrees);
            canvas.scale(scale, scale);
            canvas.drawRect(-half, -half, half, half, paint);
            canvas.restore();
        }
    }
}
