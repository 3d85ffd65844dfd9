package com.dalronia.carrytreasure.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.OnBounceDistanceChangeListener;

/**
 * Bounce container (id rblayout of activity_knowledge_detail, QuestionDetailActivity). It holds the
 * page content; where the content under the finger cannot scroll any further, a drag moves the
 * content past the edge at half the finger's speed, and on release it springs back.
 * The drag is reported to the OnBounceDistanceChangeListener: onDistanceChange(distance, direction) while it
 * moves and onFingerUp(distance, direction) on release, with the distance in pixels and the
 * direction one of STATE_ONE (pulled down at the top), STATE_TWO (pulled up at the bottom),
 * STATE_THREE (pulled right at the left edge) or STATE_FOUR (pulled left at the right edge).
 * setResetDistance caps how far the content moves (0: no cap); setNeedReset(false) leaves the
 * content where it was released instead of springing back.
 */
public class ReboundLayout extends FrameLayout {

    private static final long RESET_DURATION = 250;

    private final int touchSlop;
    private boolean needReset = true;
    private int resetDistance;
    private OnBounceDistanceChangeListener listener;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private int direction;
    private float offset;
    private ValueAnimator resetAnimator;
    private boolean lastAxisVertical = true;

    public ReboundLayout(Context context) {
        this(context, null);
    }

    public ReboundLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReboundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setNeedReset(boolean needReset) {
        this.needReset = needReset;
    }

    public void setResetDistance(int resetDistance) {
        this.resetDistance = Math.max(0, resetDistance);
    }

    public void setOnBounceDistanceChangeListener(OnBounceDistanceChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                direction = 0;
                if (resetAnimator != null) resetAnimator.cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    int dir = dy > 0 ? OnBounceDistanceChangeListener.STATE_ONE : OnBounceDistanceChangeListener.STATE_TWO;
                    if (!canScroll(this, true, dy > 0 ? -1 : 1, downX, downY)) direction = dir;
                } else if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    int dir = dx > 0 ? OnBounceDistanceChangeListener.STATE_THREE : OnBounceDistanceChangeListener.STATE_FOUR;
                    if (!canScroll(this, false, dx > 0 ? -1 : 1, downX, downY)) direction = dir;
                }
                if (direction != 0) {
                    lastX = ev.getX();
                    lastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (direction == 0) onInterceptTouchEvent(ev);
                if (direction == 0) return true;
                boolean vertical = direction == OnBounceDistanceChangeListener.STATE_ONE || direction == OnBounceDistanceChangeListener.STATE_TWO;
                float delta = vertical ? ev.getY() - lastY : ev.getX() - lastX;
                lastX = ev.getX();
                lastY = ev.getY();
                float sign = (direction == OnBounceDistanceChangeListener.STATE_ONE || direction == OnBounceDistanceChangeListener.STATE_THREE) ? 1 : -1;
                // Half the finger's movement; never past the resting position to the other side.
                float distance = Math.max(0, sign * offset + delta * sign / 2f);
                if (resetDistance > 0) distance = Math.min(distance, resetDistance);
                applyOffset(sign * distance);
                if (listener != null) listener.onDistanceChange((int) distance, direction);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (direction != 0) {
                    if (listener != null) listener.onFingerUp((int) Math.abs(offset), direction);
                    if (needReset) springBack();
                }
                direction = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void springBack() {
        if (offset == 0) return;
        if (resetAnimator != null) resetAnimator.cancel();
        resetAnimator = ValueAnimator.ofFloat(offset, 0f);
        resetAnimator.setDuration(RESET_DURATION);
        resetAnimator.addUpdateListener(animation -> applyOffset((Float) animation.getAnimatedValue()));
        resetAnimator.start();
    }

    /** Moves every child by value along the axis of the current (or last) drag. */
    private void applyOffset(float value) {
        boolean vertical = direction == 0 ? lastAxisVertical : (direction == OnBounceDistanceChangeListener.STATE_ONE || direction == OnBounceDistanceChangeListener.STATE_TWO);
        lastAxisVertical = vertical;
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (vertical) {
                child.setTranslationY(value);
                child.setTranslationX(0);
            } else {
                child.setTranslationX(value);
                child.setTranslationY(0);
            }
        }
    }

    /** Whether the view at (x, y) inside v, or one of its ancestors up to v, can still scroll that way. */
    private static boolean canScroll(View v, boolean vertical, int dir, float x, float y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != VISIBLE) continue;
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, vertical, dir, cx, cy)) {
                    return true;
                }
            }
        }
        return vertical ? v.canScrollVertically(dir) : v.canScrollHorizontally(dir);
    }
}
