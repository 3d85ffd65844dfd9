/*
 * Draws three circles in a row that grow and shrink together while the whole view spins. The scale
 * animator stores its current value in scaleValue and asks for a redraw, and drawIndicator reads
 * that value on each frame.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalronia.carrytreasure.xrecycleview.progressindicator.indicator.BaseIndicatorController;

import java.util.ArrayList;
import java.util.List;

public class TripleScaleIndicator extends BaseIndicatorController {
    public float scaleValue = 0.5f;

    @Override
    public List<Animator> buildAnimators() {
        List<Animator> animators = new ArrayList<>();

        // The scale goes from 0.5 to 1 and back over 1000 ms and repeats forever (repeat count
        // -1). Each circle therefore pulses between half and full radius.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(0.5f, 1f, 0.5f);
        scaleAnim.setDuration(1000);
        scaleAnim.setRepeatCount(-1);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleValue = (float) animation.getAnimatedValue();
                invalidateView();
            }
        });
        scaleAnim.start();

        // Rotates the host view itself a full turn per second, separately from the drawing.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(getView(), "rotation", 0, 180, 360);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(-1);
        rotateAnim.start();

        // Both animators are already running when they are returned to the caller.
        animators.add(scaleAnim);
        animators.add(rotateAnim);

        return animators;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        // For a 100 by 60 view, the radius is 10 and the centers sit at x 20, 50 and 80 on y 30,
        // three radii apart.
        float radius = getWidth() / 10;
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;

        // 绘制左侧圆
        canvas.save();
        // Translating before scaling shrinks each circle about its own center. save and restore
        // keep one circle's transforms from carrying over to the next.
        canvas.translate(centerX - 2 * radius - radius, centerY);
        canvas.scale(scaleValue, scaleValue);
        canvas.drawCircle(0, 0, radius, paint);
        canvas.restore();

        // 绘制中间圆
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.scale(scaleValue, scaleValue);
        canvas.drawCircle(0, 0, radius, paint);
        canvas.restore();

        // 绘制右侧圆
        canvas.save();
        canvas.translate(centerX + 2 * radius + radius, centerY);
        canvas.scale(scaleValue, scaleValue);
        canvas.drawCircle(0, 0, radius, paint);
        canvas.restore();
    }
}
