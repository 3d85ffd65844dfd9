/*
 * Draws a 270-degree stroked ring that turns a full circle while it shrinks to 60% and grows back,
 * both over the same 750 ms cycle. The two animators write scale and degrees, and drawIndicator
 * applies them to a canvas moved to the view's centre.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 2: an open ring that turns while it shrinks and grows.
 */
public class Indicator2Controller extends BaseAnimation {

    private float scale = 1f;
    private float degrees;

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        list.add(loop(750, 0, a -> scale = (float) a.getAnimatedValue(), 1f, 0.6f, 1f));
        list.add(loop(750, 0, a -> degrees = (float) a.getAnimatedValue(), 0f, 180f, 360f));
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        // The style is saved here and put back at the end because the paint comes from the caller
        // and is shared.
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        float radius = Math.min(getWidth(), getHeight()) / 2f - 6;
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        // Scaling with the origin at the centre makes the ring shrink around its own middle; the
        // 3-pixel stroke shrinks with it.
        canvas.scale(scale, scale);
        canvas.rotate(degrees);
        // Start -45 with sweep 270 leaves a 90-degree gap, and that gap is what makes the turning
        // visible.
        canvas.drawArc(new RectF(-radius, -radius, radius, radius), -45, 270, false, paint);
        canvas.restore();
        paint.setStyle(style);
    }
}
