/*
 * Moves three stroked rings round the corners of a triangle, driven by one value t in 0 to 3. at()
 * maps a step to a point on the edge between one corner and the next. Each ring uses t shifted by
 * its index, so the rings stay one corner apart.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 11: three rings walking round a triangle.
 */
public class Indicator11Controller extends BaseAnimation {

    private float t;

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        list.add(loop(2000, 0, a -> t = (float) a.getAnimatedValue(), 0f, 3f));
        return list;
    }

    private float[] at(float step) {
        float[][] corners = {{0.5f, 0.2f}, {0.8f, 0.75f}, {0.2f, 0.75f}};
        // The integer part picks the edge, and wrapping with % 3 makes the last corner lead back
        // to the first.
        int from = ((int) step) % 3;
        int to = (from + 1) % 3;
        float f = step - (int) step;
        return new float[]{(corners[from][0] + (corners[to][0] - corners[from][0]) * f) * getWidth(),
                (corners[from][1] + (corners[to][1] - corners[from][1]) * f) * getHeight()};
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getWidth() / 30f);
        float radius = getWidth() / 10f;
        for (int i = 0; i < 3; i++) {
            // For example, with t = 1.5 and i = 2, the step is 0.5. That is halfway from the top
            // corner to the lower right: (0.65w, 0.475h).
            float[] p = at((t + i) % 3);
            canvas.drawCircle(p[0], p[1], radius, paint);
        }
        // Restores the fill style so the shared paint is not left in stroke mode for other
        // drawing.
        paint.setStyle(style);
    }
}
