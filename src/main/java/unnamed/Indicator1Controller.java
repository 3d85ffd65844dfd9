/*
 * Draws a 3 x 3 grid of balls, each with its own size and alpha. Each ball has its own animator
 * with its own duration and delay, and each writes to its slot, where index = row * 3 + col.
 * drawIndicator lays out the grid around the view's centre and reads those slots.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 1: a 3 x 3 grid of balls, each pulsing in size and opacity at its own pace.
 */
public class Indicator1Controller extends BaseAnimation {

    /**
     * Grid slots in row-major order, starting at full size and full opacity so the first frame
     * shows a complete grid.
     */
    private final float[] size = {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    private final int[] alpha = {255, 255, 255, 255, 255, 255, 255, 255, 255};

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        long[] durations = {720, 1020, 1280, 1420, 1450, 1180, 870, 1450, 1060};
        long[] delays = {0, 240, 120, 480, 360, 0, 240, 120, 480};
        for (int i = 0; i < 9; i++) {
            final int index = i;
            list.add(loop(durations[i], delays[i], a -> {
                size[index] = (float) a.getAnimatedValue();
                // Opacity never drops below 30 percent. For example, size 0.5 gives 255 * 0.65,
                // which is 165.
                alpha[index] = (int) (255 * (0.3f + 0.7f * size[index]));
            }, 1f, 0.5f, 1f));
        }
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float gap = 4;
        // Three diameters and four gaps of 4 must fit the smaller side. For example, min 100 gives
        // a radius of 14.
        float radius = (Math.min(getWidth(), getHeight()) - gap * 4) / 6;
        // start and top are the centres of the first column and row, so the middle ball lands on
        // the view's centre.
        float start = getWidth() / 2f - (radius * 2 + gap);
        float top = getHeight() / 2f - (radius * 2 + gap);
        int oldAlpha = paint.getAlpha();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int i = row * 3 + col;
                canvas.save();
                canvas.translate(start + col * (radius * 2 + gap), top + row * (radius * 2 + gap));
                canvas.scale(size[i], size[i]);
                paint.setAlpha(alpha[i]);
                canvas.drawCircle(0, 0, radius, paint);
                canvas.restore();
            }
        }
        // The alpha was changed for each ball, so the caller's value is restored.
        paint.setAlpha(oldAlpha);
    }
}
