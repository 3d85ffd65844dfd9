/*
 * Fills its whole bounds with a white rounded rectangle whose 12dp radius is converted to pixels
 * from the screen density each time it draws.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A white rectangle with 12dp rounded corners, used as the background of list cards. */
public class RoundedRectangle extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundedRectangle(Context context) {
        this(context, null);
    }

    public RoundedRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At density 2 the radius is 24px; the rect is rebuilt on every draw, so a size change
        // needs no extra handling.
        float radius = 12 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
