/*
 * Draws a filled ball that pulses down to 30% size inside two opposite 90-degree arcs. The arcs
 * shrink to 60% and turn once per second. Three animators share the 1000 ms period and write
 * ballScale, arcScale and degrees, so the three stay in step. drawIndicator paints the ball with
 * the paint's own style, then switches to stroke for the arcs and restores the style.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 3: a pulsing ball inside two turning arcs.
 */
public class Indicator3Controller extends BaseAnimation {

    private float ballScale = 1f;
    private float arcScale = 1f;
    private float degrees;

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        list.add(loop(1000, 0, a -> ballScale = (float) a.getAnimatedValue(), 1f, 0.3f, 1f));
        list.add(loop(1000, 0, a -> arcScale = (float) a.getAnimatedValue(), 1f, 0.6f, 1f));
        list.add(loop(1000, 0, a -> degrees = (float) a.getAnimatedValue(), 0f, 180f, 360f));
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 100-pixel view gives radius 44, so the ball's radius is about 14.7 before
        // scaling.
        float radius = Math.min(getWidth(), getHeight()) / 2f - 6;
        canvas.save();
        canvas.translate(cx, cy);
        canvas.scale(ballScale, ballScale);
        canvas.drawCircle(0, 0, radius / 3, paint);
        // Restoring here stops the ball's scale from carrying over to the arcs, which set their
        // own scale and rotation.
        canvas.restore();
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        canvas.save();
        canvas.translate(cx, cy);
        canvas.scale(arcScale, arcScale);
        canvas.rotate(degrees);
        RectF oval = new RectF(-radius, -radius, radius, radius);
        // Arcs starting at 225 and 45 degrees lie opposite each other, and each covers a quarter
        // turn.
        canvas.drawArc(oval, 225, 90, false, paint);
        canvas.drawArc(oval, 45, 90, false, paint);
        canvas.restore();
        paint.setStyle(style);
    }
}
