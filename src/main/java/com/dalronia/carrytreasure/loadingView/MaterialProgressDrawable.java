package com.dalronia.carrytreasure.loadingView;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * The spinning ring with an optional arrow drawn inside the LoadingView circle. It redraws
 * through the view it is set on (its drawable callback).
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {

    public MaterialProgressDrawable(Context context, View parent) {
        super(context);
        setStyle(DEFAULT);
    }

    /** Draws the ring in this single colour. */
    public void setColor(int color) {
        setColorSchemeColors(color);
    }
}
