package com.dalronia.carrytreasure.view.christmasview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Floats a heart up the layout along buildPath: it pops up to full size, turns to a random
 * angle and fades out, then is removed from the layout. The more hearts are still in flight,
 * the higher the next one rises.
 */
public class DefaultHeartAnimator extends BaseHeartAnimator {

    private final AtomicInteger inFlight = new AtomicInteger(0);

    public DefaultHeartAnimator(AnimatorConfig config) {
        super(config);
    }

    @Override
    public void animate(final View child, final ViewGroup parent) {
        parent.addView(child, new ViewGroup.LayoutParams(config.width, config.height));
        Path path = buildPath(inFlight, parent, 2);
        inFlight.incrementAndGet();

        ObjectAnimator move = ObjectAnimator.ofFloat(child, View.X, View.Y, path);
        ObjectAnimator rotate = ObjectAnimator.ofFloat(child, View.ROTATION, 0f, randomAngle());
        ObjectAnimator fade = ObjectAnimator.ofFloat(child, View.ALPHA, 1f, 0f);
        Keyframe[] sizes = {Keyframe.ofFloat(0f, 0.2f), Keyframe.ofFloat(0.1f, 1f), Keyframe.ofFloat(1f, 1f)};
        ObjectAnimator grow = ObjectAnimator.ofPropertyValuesHolder(child,
                PropertyValuesHolder.ofKeyframe(View.SCALE_X, sizes),
                PropertyValuesHolder.ofKeyframe(View.SCALE_Y, sizes));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(move, rotate, fade, grow);
        set.setDuration(config.duration);
        set.setInterpolator(new LinearInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removed on the next frame, not while the parent is dispatching this callback.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(child);
                    }
                });
                inFlight.decrementAndGet();
            }
        });
        set.start();
    }
}
