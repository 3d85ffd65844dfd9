package com.dalronia.carrytreasure.utils;

import android.app.Activity;

/** Screen measures for the tab bars of the older screens. */
public class BaseTools {

    private BaseTools() {
    }

    /** The width of the activity's display in pixels. */
    public static int getWindowsWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
