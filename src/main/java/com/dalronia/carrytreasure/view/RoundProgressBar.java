/*
 * Draws a grey full ring, then an orange arc over it for the played share, then an orange play
 * triangle or two pause bars in the middle. setValue and setPlay store their state and invalidate,
 * and onDraw derives every size from the current view size.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round play button of the audio player: a ring showing how much has played (0-100) around
 * a play triangle, or pause bars while playing.
 */
public class RoundProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path triangle = new Path();
    private float value;
    private boolean playing;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both rings use a 2dp stroke, e.g. 6px at density 3.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#E5E5E5"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.parseColor("#ED5514"));
        iconPaint.setColor(Color.parseColor("#ED5514"));
    }

    /** How much has played, 0-100. */
    public void setValue(float value) {
        // Out-of-range values are clamped, so 150 draws a full ring and -5 an empty one.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    /** true draws the pause bars, false the play triangle. */
    public void setPlay(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the ring's outer edge stays inside the view
        // instead of being cut off.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Starts at -90 degrees (twelve o'clock) and runs clockwise; value 25 sweeps 90 degrees to
        // three o'clock.
        canvas.drawArc(oval, -90, 360 * value / 100, false, progressPaint);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Icon half-size s is a fifth of the shorter side: in a 50px view s is 10, giving bars
        // 20px tall and about 6.7px wide with a 6.7px gap, or a triangle from 7px left of the
        // centre to 10px right of it.
        float s = Math.min(getWidth(), getHeight()) / 5f;
        if (playing) {
            canvas.drawRect(cx - s, cy - s, cx - s / 3, cy + s, iconPaint);
            canvas.drawRect(cx + s / 3, cy - s, cx + s, cy + s, iconPaint);
        } else {
            triangle.reset();
            triangle.moveTo(cx - s * 0.7f, cy - s);
            triangle.lineTo(cx + s, cy);
            triangle.lineTo(cx - s * 0.7f, cy + s);
            triangle.close();
            canvas.drawPath(triangle, iconPaint);
        }
    }
}
