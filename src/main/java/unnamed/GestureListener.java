package unnamed;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Swipe-back for the login screens: a quick, mostly horizontal fling to the right of at least
 * 100dp acts like the back key.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final Activity activity;

    public GestureListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        if (start == null || end == null || activity == null || activity.isFinishing()) return false;
        float dx = end.getRawX() - start.getRawX();
        float dy = end.getRawY() - start.getRawY();
        float minDistance = 100 * activity.getResources().getDisplayMetrics().density;
        if (dx > minDistance && Math.abs(dx) > 2 * Math.abs(dy) && velocityX > 0) {
            activity.onBackPressed();
            return true;
        }
        return false;
    }
}
