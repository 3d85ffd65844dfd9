package unnamed;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Accelerometer listener that works out how the device is held and reports each change as an
 * ActivityInfo.SCREEN_ORIENTATION_* value.
 */
public class OrientationListener implements SensorEventListener {
    /** Gravity (m/s²) an axis must carry before the reading counts; flat devices change nothing. */
    private static final float MIN_GRAVITY = 5f;

    public interface Callback {
        void onOrientationChanged(int orientation);
    }

    private final Callback callback;
    private int lastOrientation = -1;

    public OrientationListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        int orientation;
        if (Math.abs(x) > Math.abs(y) && Math.abs(x) > MIN_GRAVITY) {
            // Positive x: the left edge is down.
            orientation = x > 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (Math.abs(y) > MIN_GRAVITY) {
            orientation = y > 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else {
            return;
        }
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            if (callback != null) {
                callback.onOrientationChanged(orientation);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
