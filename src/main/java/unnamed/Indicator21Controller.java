/*
 * Draws three stroked rings spreading from the centre, starting 0, 200 and 400 apart. Each
 * animator stores only a scale. drawIndicator works out each ring's opacity from that scale at
 * draw time.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 21: three rings rippling outwards one after another.
 */
public class Indicator21Controller extends BaseAnimation {

    private final float[] scale = {0f, 0f, 0f};

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            final int index = i;
            // Each ring's scale goes from 0 up to 1.
            list.add(loop(1000, 200L * i, a -> scale[index] = (float) a.getAnimatedValue(), 0f, 1f));
        }
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        Paint.Style style = paint.getStyle();
        int old = paint.getAlpha();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        for (int i = 0; i < 3; i++) {
            // Alpha is computed here rather than stored. For example, scale 0.75 gives 63, so
            // larger rings are fainter.
            paint.setAlpha((int) (255 * (1 - scale[i])));
            canvas.save();
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            canvas.scale(scale[i], scale[i]);
            // All three rings share the same full radius, so they differ only in scale and
            // opacity.
            canvas.drawCircle(0, 0, Math.min(getWidth(), getHeight()) / 2f - 4, paint);
            canvas.restore();
        }
        // Puts back the caller's alpha and style after the loop.
        paint.setAlpha(old);
        paint.setStyle(style);
    }
}
