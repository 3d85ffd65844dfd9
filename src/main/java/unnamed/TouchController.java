package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets the small floating player window (target) be dragged around inside its parent. A touch
 * that moves less than touchSlop px stays a tap and reaches the target's own click handling;
 * a drag moves the window with the finger, kept inside the parent's bounds.
 */
public class TouchController implements View.OnTouchListener {
    protected final Context context;
    protected final ViewGroup parent;
    protected final View target;
    protected final int touchSlop;

    private float downRawX;
    private float downRawY;
    private float startTranslationX;
    private float startTranslationY;
    private boolean dragging;

    public TouchController(Context context, ViewGroup parent, View target, int touchSlop) {
        this.context = context;
        this.parent = parent;
        this.target = target;
        this.touchSlop = touchSlop;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (target == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startTranslationX = target.getTranslationX();
                startTranslationY = target.getTranslationY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    moveTo(startTranslationX + dx, startTranslationY + dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    v.performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    /** Moves the window, clamped so that it stays wholly inside the parent. */
    private void moveTo(float translationX, float translationY) {
        if (parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
            float minX = -target.getLeft();
            float maxX = parent.getWidth() - target.getRight();
            float minY = -target.getTop();
            float maxY = parent.getHeight() - target.getBottom();
            translationX = Math.max(minX, Math.min(maxX, translationX));
            translationY = Math.max(minY, Math.min(maxY, translationY));
        }
        target.setTranslationX(translationX);
        target.setTranslationY(translationY);
    }
}
