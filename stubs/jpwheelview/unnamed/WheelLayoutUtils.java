// Part of the stand-in for the 3D wheel library (not served by any registry here), under the name
// the in-source wheelview3d classes import: layout helpers of the wheel.
package unnamed;

import android.view.ViewGroup;

import org.feezu.liuli.timeselector.wheelview3d.WheelView3D;

public final class WheelLayoutUtils {

    private WheelLayoutUtils() {
    }

    /** Layout params of size along the wheel's scroll axis, filling the cross axis. */
    public static ViewGroup.LayoutParams createLayoutParams(int orientation, int size) {
        return orientation == WheelView3D.HORIZONTAL
                ? new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT)
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
    }

    /** The radius of the cylinder on which items of itemSize each take anglePerItem degrees. */
    public static double computeRadius(int itemSize, float anglePerItem) {
        return itemSize / Math.toRadians(anglePerItem);
    }
}
