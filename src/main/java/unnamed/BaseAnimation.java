package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dalronia.carrytreasure.xrecycleview.progressindicator.indicator.BaseIndicatorController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the loading animations: five vertical bars whose heights follow scales. By default the
 * bars shrink to 40 % and back one after another, left to right. Subclasses replace
 * createAnimators (and drawIndicator) and build their loops with loop().
 */
public class BaseAnimation extends BaseIndicatorController {

    /** Vertical scale of each bar, 1 = full height. */
    public float[] scales = new float[]{1f, 1f, 1f, 1f, 1f};

    /** Asks the host view to redraw; safe from animator callbacks. */
    public void refresh() {
        invalidateView();
    }

    @Override
    public List<Animator> buildAnimators() {
        return createAnimators();
    }

    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            final int index = i;
            animators.add(loop(1000, 100L * (i + 1), a -> scales[index] = (float) a.getAnimatedValue(), 1f, 0.4f, 1f));
        }
        return animators;
    }

    /**
     * A started, endlessly repeating animator over values; each step hands the animator to
     * onStep and then redraws.
     */
    protected ValueAnimator loop(long duration, long delay, final ValueAnimator.AnimatorUpdateListener onStep, float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            onStep.onAnimationUpdate(a);
            refresh();
        });
        animator.start();
        return animator;
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        float gap = getWidth() / 11f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < 5; i++) {
            canvas.save();
            canvas.translate((2 + i * 2) * gap - gap / 2, centerY);
            canvas.scale(1, scales[i]);
            canvas.drawRoundRect(new RectF(-gap / 2, -getHeight() / 2.5f, gap / 2, getHeight() / 2.5f), 5, 5, paint);
            canvas.restore();
        }
    }
}
