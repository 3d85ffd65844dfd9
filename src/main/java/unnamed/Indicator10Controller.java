/*
 * Moves two balls along a fixed seven-point path, driven by a single value t. The animator writes
 * t, and drawIndicator turns it into a position through at(). The second ball is the first one
 * mirrored through the view's centre.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 10: two balls bouncing between the corners, deflecting off the centre.
 */
public class Indicator10Controller extends BaseAnimation {

    private float t;

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        // t runs through 0 to 6, one unit for each segment of the path in at().
        list.add(loop(2000, 0, a -> t = (float) a.getAnimatedValue(), 0f, 1f, 2f, 3f, 4f, 5f, 6f));
        return list;
    }

    private float[] at(float step) {
        float[][] path = {{0.2f, 0.2f}, {0.5f, 0.5f}, {0.8f, 0.2f}, {0.2f, 0.2f}, {0.5f, 0.5f}, {0.8f, 0.2f}, {0.2f, 0.2f}};
        // Clamping to 5 keeps path[from + 1] inside the seven points. At step 6, from is 5 and f
        // is 1, which gives the last point.
        int from = Math.min((int) step, 5);
        float f = step - from;
        // Linear interpolation scaled to the view. For example, step 2.5 gives from 2 and f 0.5,
        // so x = 0.5w and y = 0.2h.
        return new float[]{(path[from][0] + (path[from + 1][0] - path[from][0]) * f) * getWidth(),
                (path[from][1] + (path[from + 1][1] - path[from][1]) * f) * getHeight()};
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float radius = getWidth() / 10f;
        float[] p = at(t);
        canvas.drawCircle(p[0], p[1], radius, paint);
        canvas.drawCircle(getWidth() - p[0], getHeight() - p[1], radius, paint);
    }
}
