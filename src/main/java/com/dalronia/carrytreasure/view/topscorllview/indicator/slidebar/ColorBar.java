/*
 * Fills the bounds that the indicator passes in with one anti-aliased colour.
 */
package com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A plain coloured bar, as wide as the tab unless a width is set. */
public class ColorBar extends ScrollBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorBar(Context context, int color, int height, Gravity gravity) {
        // Width 0 makes the bar take the tab's width until setWidth changes it. When drawn, the
        // height is capped at the indicator's height.
        super(0, height, gravity);
        paint.setColor(color);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public int getColor() {
        return paint.getColor();
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int right, int bottom) {
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
