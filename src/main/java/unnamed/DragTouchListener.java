/*
 * Moves the target by changing its translation, not its layout position, so the parent's layout
 * stays untouched. ACTION_DOWN records the raw touch point and the starting translation, then
 * returns false so the view's own click handling still sees the gesture. Moves are consumed only
 * once the finger passes the system touch slop. The dragging flag then makes the release consume
 * the up event too, so a drag does not end in a click. On release only the horizontal translation
 * is animated; the vertical one stays where the drag left it.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a floating button (customer service, activity entry) be dragged inside its parent. When
 * let go it slides to the nearer side, {@code margin} px from the edge. A touch that hardly
 * moves stays a click.
 */
public class DragTouchListener implements View.OnTouchListener {

    private final View parent;
    private final View target;
    private final int margin;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTx;
    private float startTy;
    private boolean dragging;

    public DragTouchListener(Context context, View parent, View target, int margin) {
        this.parent = parent;
        this.target = target;
        this.margin = margin;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a target, the view the listener is attached to is the one moved.
        View view = target != null ? target : v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startTx = view.getTranslationX();
                startTy = view.getTranslationY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Uses straight-line distance, so a small diagonal move that stays under the slop
                // still counts as a tap.
                if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                    return false;
                }
                dragging = true;
                view.setTranslationX(clampX(view, startTx + dx));
                view.setTranslationY(clampY(view, startTy + dy));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                snapToSide(view);
                return true;
            default:
                return false;
        }
    }

    private int parentWidth() {
        return parent != null ? parent.getWidth() : ((View) target.getParent()).getWidth();
    }

    private int parentHeight() {
        return parent != null ? parent.getHeight() : ((View) target.getParent()).getHeight();
    }

    private float clampX(View view, float tx) {
        float left = view.getLeft() + tx;
        float min = margin;
        float max = parentWidth() - view.getWidth() - margin;
        // When the view plus both margins is wider than the parent, there is no valid range, so
        // the offset is left unclamped.
        if (max < min) {
            return tx;
        }
        // Example: left 100, width 50, parent 400 and margin 16 give the range 16..334. A tx of
        // 300 would put the left edge at 400, which is clamped to 334, so 234 is returned.
        return Math.max(min, Math.min(max, left)) - view.getLeft();
    }

    private float clampY(View view, float ty) {
        float top = view.getTop() + ty;
        float min = margin;
        float max = parentHeight() - view.getHeight() - margin;
        if (max < min) {
            return ty;
        }
        return Math.max(min, Math.min(max, top)) - view.getTop();
    }

    private void snapToSide(View view) {
        float center = view.getLeft() + view.getTranslationX() + view.getWidth() / 2f;
        // Example: with parent 400, width 50 and margin 16, a view centered at 125 goes left to
        // 16, and one centered at 250 goes right to 334.
        float targetLeft = center < parentWidth() / 2f ? margin : parentWidth() - view.getWidth() - margin;
        view.animate().translationX(targetLeft - view.getLeft()).setDuration(200).start();
    }
}
