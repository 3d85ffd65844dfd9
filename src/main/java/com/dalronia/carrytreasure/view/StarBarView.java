/*
 * Draws five stars in the empty colour and paints each one's filled share on top through a clip,
 * so a mark of 2.5 shows two full stars and a left half. setStarMark clamps the mark to 0-5 and
 * rounds it up when integer marks are on. Touch handling turns the x position into a mark, passes
 * it through setStarMark and then reports the stored value to the listener. The star size follows
 * the view height, with 16dp as the measured default.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars showing a mark from 0 to 5. With touch on, tapping or dragging sets the
 * mark (rounded up to whole stars when integer marks are on, never below 1) and reports it to the
 * {@link OnStarChangeListener}.
 */
public class StarBarView extends View {
    private static final int STAR_COUNT = 5;

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private float starMark = 0f;
    private boolean integerMark = false;
    private boolean isTouch = true;
    private OnStarChangeListener onStarChangeListener;

    public StarBarView(Context context) {
        this(context, null);
    }

    public StarBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setColor(Color.parseColor("#FFB400"));
        emptyPaint.setColor(Color.parseColor("#E0E0E0"));
    }

    public void setStarMark(float mark) {
        float m = Math.max(0f, Math.min(STAR_COUNT, mark));
        // E.g. 3.2 becomes 4 with integer marks on and stays 3.2 otherwise; 7 becomes 5.
        starMark = integerMark ? (float) Math.ceil(m) : m;
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    /** true: marks are whole stars. */
    public boolean getIntegerMark() {
        return integerMark;
    }

    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
        // Re-applies the current mark, so turning integer marks on rounds it up at once.
        setStarMark(starMark);
    }

    public boolean isIntegerMark() {
        return integerMark;
    }

    /** Whether the user may change the mark by touch. */
    public void setIsTouch(boolean isTouch) {
        this.isTouch = isTouch;
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        onStarChangeListener = listener;
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    private float spacing() {
        return 4 * density();
    }

    private float starSize() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the height is 0 or less, so 16dp is used instead.
        return h > 0 ? h : 16 * density();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float size = 16 * density();
        // Wanted width is five 16dp stars and four 4dp gaps plus padding: at density 2 that is 160
        // + 32 = 192px.
        int w = (int) (getPaddingLeft() + getPaddingRight() + size * STAR_COUNT + spacing() * (STAR_COUNT - 1));
        int h = (int) (getPaddingTop() + getPaddingBottom() + size);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        // Ten points alternate between the outer radius and an inner radius of 0.4 of it, 36
        // degrees apart, starting straight up at -90 degrees.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = (i % 2 == 0) ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) starPath.moveTo(x, y);
            else starPath.lineTo(x, y);
        }
        starPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = starSize();
        float top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + spacing());
            buildStar(left, top, size);
            canvas.drawPath(starPath, emptyPaint);
            // Star i gets the share of the mark above i, clamped to 0-1: with mark 2.5, stars 0
            // and 1 are full, star 2 is clipped to its left half, and the rest stay empty.
            float fill = Math.max(0f, Math.min(1f, starMark - i));
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouch) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP) {
            float size = starSize();
            float x = event.getX() - getPaddingLeft();
            // The mark is x measured in units of one star plus one gap: with 32px stars and 8px
            // gaps, x = 100 gives 2.5, which integer marks round up to 3.
            float mark = x / (size + spacing());
            // A touch left of the first star still gives 1, so touch cannot set a mark of 0.
            mark = Math.max(1f, Math.min(STAR_COUNT, mark));
            setStarMark(mark);
            if (action == MotionEvent.ACTION_UP) performClick();
            // Called on every down, move and up, with the stored and possibly rounded mark rather
            // than the raw one.
            if (onStarChangeListener != null) onStarChangeListener.onStarChange(starMark);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
