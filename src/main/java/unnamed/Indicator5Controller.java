/*
 * Draws two pairs of opposite quarter arcs. The outer pair turns clockwise, and the inner pair, at
 * half the radius, turns the other way. Both pairs shrink to 60% and grow back each second. One
 * scale animator and one angle animator serve both pairs, so the counter-rotation comes only from
 * drawing the inner pair with -degrees.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 5: two arcs turning in opposite directions while they breathe.
 */
public class Indicator5Controller extends BaseAnimation {

    private float scale = 1f;
    private float degrees;

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        list.add(loop(1000, 0, a -> scale = (float) a.getAnimatedValue(), 1f, 0.6f, 1f));
        list.add(loop(1000, 0, a -> degrees = (float) a.getAnimatedValue(), 0f, 180f, 360f));
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // Example: a 100-pixel view gives outer 46 and inner 23.
        float outer = Math.min(getWidth(), getHeight()) / 2f - 4;
        float inner = outer / 2;
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(scale, scale);
        canvas.rotate(degrees);
        RectF big = new RectF(-outer, -outer, outer, outer);
        // The outer arcs sit left (135) and right (-45). The inner ones, at 225 and 45, cover top
        // and bottom, so the two pairs start crossed.
        canvas.drawArc(big, 135, 90, false, paint);
        canvas.drawArc(big, -45, 90, false, paint);
        canvas.restore();
        // A new save and translate are needed because restore undid the outer rotation. Drawing on
        // without them would add the inner rotation on top of the outer one.
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(scale, scale);
        canvas.rotate(-degrees);
        RectF small = new RectF(-inner, -inner, inner, inner);
        canvas.drawArc(small, 225, 90, false, paint);
        canvas.drawArc(small, 45, 90, false, paint);
        canvas.restore();
        paint.setStyle(style);
    }
}
