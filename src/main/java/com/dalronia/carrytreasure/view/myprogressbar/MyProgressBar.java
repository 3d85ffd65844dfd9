package com.dalronia.carrytreasure.view.myprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar of a given width in pixels (the share of likes of one answer level), with a
 * round indicator at its end. It never draws shorter than its default width.
 */
public class MyProgressBar extends View {
    private final Paint forePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progressWidth;

    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        forePaint.setColor(Color.parseColor("#f2f2f2"));
        indicatorPaint.setColor(Color.parseColor("#f2f2f2"));
    }

    /** The shortest bar, in pixels: the height of the bar (room for the indicator). */
    public int getDefaultWidth() {
        return (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setProgressWidth(int width) {
        progressWidth = Math.max(getDefaultWidth(), width);
        requestLayout();
        invalidate();
    }

    public void setFore_color(String color) {
        forePaint.setColor(parse(color));
        invalidate();
    }

    public void setIndicator_color(String color) {
        indicatorPaint.setColor(parse(color));
        invalidate();
    }

    private int parse(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException | NullPointerException e) {
            return Color.parseColor("#f2f2f2");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(Math.max(getDefaultWidth(), progressWidth), widthMeasureSpec);
        int height = resolveSize(getDefaultWidth(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float w = Math.min(getWidth(), Math.max(getDefaultWidth(), progressWidth));
        rect.set(0, h / 4, w, h * 3 / 4);
        canvas.drawRoundRect(rect, h / 4, h / 4, forePaint);
        canvas.drawCircle(w - h / 2, h / 2, h / 2, indicatorPaint);
    }
}
