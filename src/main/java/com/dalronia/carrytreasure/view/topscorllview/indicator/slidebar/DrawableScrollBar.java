package com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * A bar drawn from a drawable resource at the bottom of the selected tab, at its own size
 * (or the size set in code).
 */
public class DrawableScrollBar extends ScrollBar {
    private final Drawable drawable;

    public DrawableScrollBar(Context context, int drawableRes) {
        super(0, 0, Gravity.BOTTOM);
        drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int right, int bottom) {
        if (drawable == null) return;
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
    }
}
