/*
 * Draws a square that flips in 3D. Over a 2500 ms cycle it turns 180 degrees about the x axis,
 * then about the y axis, then undoes each in the same order. The keyframes of the two animators
 * are laid out so that only one angle changes in each quarter of the cycle. drawIndicator turns
 * both angles into a matrix with android.graphics.Camera and applies that matrix around the view's
 * centre.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Camera;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 4: a square that flips over its horizontal and then its vertical axis.
 */
public class Indicator4Controller extends BaseAnimation {

    private float rotateX;
    private float rotateY;
    private final Camera camera = new Camera();
    private final Matrix matrix = new Matrix();

    @Override
    public List<Animator> createAnimators() {
        List<Animator> list = new ArrayList<>();
        list.add(loop(2500, 0, a -> rotateX = (float) a.getAnimatedValue(), 0f, 180f, 180f, 0f, 0f));
        list.add(loop(2500, 0, a -> rotateY = (float) a.getAnimatedValue(), 0f, 0f, 180f, 180f, 0f));
        return list;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float half = Math.min(getWidth(), getHeight()) / 4f;
        // Saving and restoring the camera around the rotations keeps them from adding up across
        // frames. getMatrix copies the result into the reused matrix.
        camera.save();
        camera.rotateX(rotateX);
        camera.rotateY(rotateY);
        camera.getMatrix(matrix);
        camera.restore();
        // Camera rotations pivot at the origin. Shifting by minus the centre before and by the
        // centre after makes the flip pivot on the view's middle.
        matrix.preTranslate(-getWidth() / 2f, -getHeight() / 2f);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(getWidth() / 2f - half, getHeight() / 2f - half, getWidth() / 2f + half, getHeight() / 2f + half, paint);
        canvas.restore();
    }
}
