package com.dalronia.carrytreasure.view.courselive.jzvd;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's standard video player (controls, poster, dialogs): the served JiaoZi JzvdStd.
 */
public class JzvdStd extends cn.jzvd.JzvdStd {

    public JzvdStd(Context context) {
        super(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
