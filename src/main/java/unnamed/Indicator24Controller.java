/*
 * Draws a triangle that flips in 3D. An android.graphics.Camera turns the two rotation angles into
 * a Matrix, and the matrix is applied to the canvas for each frame. The two animators' value lists
 * interleave, so only one angle changes between neighbouring values: X turns first, then Y, then X
 * back, then Y back.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation 24: a triangle flipping over one axis and then the other.
 */
public class Indicator24Controller extends BaseAnimation {

    private float rotateX;
    private float rotateY;
    /**
     * The camera and matrix are reused on every frame and rebuilt from the angles each time.
     */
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
        // Saving and then restoring the camera stops rotations from adding up across frames.
        camera.save();
        camera.rotateX(rotateX);
        camera.rotateY(rotateY);
        camera.getMatrix(matrix);
        camera.restore();
        // Pre- and post-translating by half the size makes the flip pivot on the view's centre
        // instead of its top-left corner.
        matrix.preTranslate(-getWidth() / 2f, -getHeight() / 2f);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        Path path = new Path();
        // The triangle's points are lower left (w/5, 4h/5), lower right (4w/5, 4h/5) and top
        // centre (w/2, h/5).
        path.moveTo(getWidth() / 5f, getHeight() * 4 / 5f);
        path.lineTo(getWidth() * 4 / 5f, getHeight() * 4 / 5f);
        path.lineTo(getWidth() / 2f, getHeight() / 5f);
        path.close();
        canvas.save();
        // The matrix is applied only between save and restore, so later drawing on this canvas is
        // not rotated.
        canvas.concat(matrix);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
