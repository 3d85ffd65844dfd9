/*
 * Declares three static status-bar overloads that take an activity and optional flags; each body
 * is empty, so a call changes nothing.
 */
package com.dalronia.carrytreasure.utils;

import android.app.Activity;

/**
 * 状态栏工具
 */

public class StatusBarUtils {

    public static void setStatusBar(Activity activity){

    }

    public static void setStatusBar(Activity activity, boolean colorOnly){

    }

    public static void setStatusBar(Activity activity, boolean colorOnly, int colorSource) {

    }

}
