/*
 * Base for indicator controllers: each subclass draws one frame and supplies its animators, while
 * this class holds the host view and drives the animator list as a group. setView must be called
 * before getWidth, getHeight or invalidateView, and initAnimators must run before changeAnimStatus
 * has any effect.
 */
package com.dalronia.carrytreasure.xrecycleview.progressindicator.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

public abstract class BaseIndicatorController {
    /**
     * Null until initAnimators runs; changeAnimStatus treats null as nothing to do.
     */
    public List<Animator> animators;
    public View view;


    public enum AnimStatus {
        START, END, CANCEL
    }

    public void setView(View v) {
        this.view = v;
    }

    public void initAnimators() {
        this.animators = buildAnimators();
    }

    public void invalidateView() {
        // postInvalidate may be called from any thread, so animator callbacks can request a redraw
        // through this.
        view.postInvalidate();
    }

    public abstract void drawIndicator(Canvas canvas, Paint paint);

    public abstract List<Animator> buildAnimators();

    /**
     * Applies one status to each animator, skipping those already in the target state: START only
     * starts stopped animators, while END and CANCEL only touch running ones.
     */
    public void changeAnimStatus(AnimStatus status) {
        if (animators == null) {
            return;
        }
        int count = animators.size();
        for (int i = 0; i < count; i++) {
            Animator animator = animators.get(i);
            boolean isRunning = animator.isRunning();
            switch (status) {
                case START:
                    if (!isRunning) {
                        animator.start();
                    }
                    break;
                case END:
                    if (isRunning) {
                        animator.end();
                    }
                    break;
                case CANCEL:
                    if (isRunning) {
                        animator.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public View getView() {
        return this.view;
    }

    public int getWidth() {
        return this.view.getWidth();
    }

    public int getHeight() {
        return this.view.getHeight();
    }
}
