/*
 * Spins a 120-degree arc around the view's centre. One repeating animator drives degrees from 0
 * through 180 to 360, and drawIndicator rotates the canvas by that amount.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 27: a half circle spinning round.
 */
public class Indicator27Controller extends BaseAnimation {

    private float degrees;

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        list.add(loop(600, 0, a -> degrees = (float) a.getAnimatedValue(), 0f, 180f, 360f));
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        // Four pixels are held back from the shorter half-side so the arc stays inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - 4;
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.rotate(degrees);
        // Start -60 with sweep 120 centres the arc on the x axis before rotation; useCenter false
        // draws no lines to the centre.
        canvas.drawArc(new RectF(-radius, -radius, radius, radius), -60, 120, false, paint);
        canvas.restore();
    }
}
