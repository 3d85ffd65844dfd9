// Stand-in for the 3D wheel library's com.jp.wheelview3d.WheelView3D (not served by any registry
// here): the app's in-source org.feezu...wheelview3d.WheelView3D under the name the app imports.
// setCurrentItem also records the item as selected, so the selection is right before the wheel
// has drawn.
package com.jp.wheelview3d;

import android.content.Context;
import android.util.AttributeSet;

public class WheelView3D extends org.feezu.liuli.timeselector.wheelview3d.WheelView3D {

    public WheelView3D(Context context) {
        super(context);
    }

    public WheelView3D(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView3D(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCurrentItem(int position) {
        super.setCurrentItem(position);
        if (wheelState != null) {
            wheelState.selectedIndex = position;
        }
        currentPosition = position;
        lastPosition = position;
    }
}
