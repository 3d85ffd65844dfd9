/*
 * Moves two balls around a triangle of points, with the second ball mirrored through the view's
 * centre so the two stay opposite. One animator runs t from 0 to 3 each second, and at maps t to a
 * pixel point.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 9: two balls swapping places along a zigzag.
 */
public class Indicator9Controller extends BaseAnimation {

    private float t;

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        list.add(loop(1000, 0, a -> t = (float) a.getAnimatedValue(), 0f, 1f, 2f, 3f));
        return list;
    }

    /** Position on the path left-middle, top-centre, right-middle, back; as fractions. */
    private float[] at(float step) {
        float[][] path = {{0.2f, 0.5f}, {0.5f, 0.2f}, {0.8f, 0.5f}, {0.2f, 0.5f}};
        // Clamping to 2 makes t = 3 resolve to segment 2 with f = 1, which lands on the last point
        // instead of indexing past the path.
        int from = Math.min((int) step, 2);
        float f = step - from;
        return new float[]{(path[from][0] + (path[from + 1][0] - path[from][0]) * f) * getWidth(),
                (path[from][1] + (path[from + 1][1] - path[from][1]) * f) * getHeight()};
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float radius = getWidth() / 10f;
        float[] a = at(t);
        canvas.drawCircle(a[0], a[1], radius, paint);
        float[] b = at(t);
        // Mirroring both coordinates reflects the point through the centre: a ball at 0.2, 0.5 of
        // the width and height has its twin at 0.8, 0.5.
        canvas.drawCircle(getWidth() - b[0], getHeight() - b[1], radius, paint);
    }
}
