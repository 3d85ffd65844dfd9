/*
 * Drives a five-dot pulse. Each index gets its own endless 1000 ms animator, which writes a scale
 * into the inherited scales array and then calls refresh.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class PulseAnimations extends BaseAnimation {

    /**
     * 创建动画
     */
    @Override
    public List<Animator> createAnimators() {
        List<Animator> toReturn = new ArrayList<>();
        // The delays mirror around the middle, so index 2 starts first, indexes 1 and 3 at 200 ms,
        // and indexes 0 and 4 at 400 ms, giving a wave outward from the centre.
        long[] delay = {400, 200, 0, 200, 400};

        for (int i = 0; i < 5; i++) {
            final int index = i;
            // Each cycle goes from 1 to 0.4 and back to 1 within the 1000 ms duration.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delay[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // index is a final copy of i because the listener runs later, after the loop
                    // has moved on.
                    scales[index] = (float) animation.getAnimatedValue();
                    PulseAnimations.this.refresh();
                }
            });
            // Animators are started here and also returned, so callers receive animations that are
            // already running.
            scaleAnim.start();
            toReturn.add(scaleAnim);
        }
        return toReturn;
    }
}
