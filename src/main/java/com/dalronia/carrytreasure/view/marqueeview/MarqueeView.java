/*
 * Draws one line of text and scrolls it left by having its handler post itself a message every 10
 * ms, each time shifting textX by textSpeed and redrawing. onMeasure resets textX to the left
 * padding and computes the text width, baseline and view width that each scroll step reads.
 * Attaching to a window, setText and setScroll(true) start the message loop, and detaching removes
 * any pending step.
 */
package com.dalronia.carrytreasure.view.marqueeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import unnamed.StringUtils;

/**写法
 MarqueeView marqueeView = findViewById(R.id.marqueeView);
 marqueeView.setText("坚强地活着，认真努力着，不抱怨，不将就。");
 marqueeView.setTextSize(54);
 marqueeView.setTextColor(getResources().getColor(R.color.red));
 marqueeView.setTextSpeed(6.0f);
 marqueeView.setScroll(false);
 */
public class MarqueeView extends View {
    /**
     * The handler changes textX on every step, and onDraw reads it, along with textY, to place the
     * text.
     */
    public Paint paint;
    public String text;
    public float textSize;
    public float textSpeed = 3.5f;
    public int textColor;
    public float textX; //text的X坐标
    public float textY; //text的Y坐标
    public float textWidth; //文本长度
    public int viewWidth; //view的长度
    public MarqueeHandler handler;
    public boolean scroll = true;

    /**
     * Reaches the view only through a WeakReference, so queued messages hold no strong reference
     * to it.
     */
    public static class MarqueeHandler extends Handler {

        public WeakReference<MarqueeView> marqueeView;

        public MarqueeHandler(WeakReference<MarqueeView> marqueeView) {
            this.marqueeView = marqueeView;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // When scroll is false the handler returns without reposting, so the loop stops;
                // setScroll(true), setText or a new attach starts it again.
                if (!MarqueeView.isScrollOf(marqueeView.get())) {
                    return;
                }
                MarqueeView view = marqueeView.get();
                MarqueeView.setTextXOf(view, MarqueeView.getTextXOf(view) - MarqueeView.getTextSpeedOf(marqueeView.get()));
                // 文本完全移出左侧后，从右侧重新开始
                if (Math.abs(MarqueeView.getTextXOf(marqueeView.get())) > MarqueeView.getTextWidthOf(marqueeView.get()) && MarqueeView.getTextXOf(marqueeView.get()) < 0) {
                    MarqueeView.setTextXOf(marqueeView.get(), MarqueeView.getViewWidthOf(marqueeView.get()));
                }
                marqueeView.get().invalidate();
                // Each step schedules the next, which keeps the loop going while scroll stays
                // true.
                sendEmptyMessageDelayed(0, 10);
            }
        }
    }

    public static boolean isScrollOf(MarqueeView m) {
        return m.scroll;
    }

    public static void setTextXOf(MarqueeView m,float f) {
        m.textX=f;
    }

    public static float getTextXOf(MarqueeView m) { return m.textX; }

    public static float getTextWidthOf(MarqueeView m) { return m.textWidth; }

    public static int getViewWidthOf(MarqueeView m) { return m.viewWidth; }

    public static float getTextSpeedOf(MarqueeView m) {
        return m.textSpeed;
    }

    /**
     * Used by setTextSize when the size passed in is zero or negative.
     */
    public final float defaultTextSize = 30;
    public Context context;

    public MarqueeView(Context context) {
        super(context);
        init(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        // When StringUtils.isEmptyOrNull reports the text empty, it is swapped for "" so that
        // measureText and drawText always get a string.
        if (StringUtils.isEmptyOrNull(text)) {
            text = "";
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(30);
        handler = new MarqueeHandler(new WeakReference<MarqueeView>(this));
    }

    //计算View的高度
    public final int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Under EXACTLY the spec size is used. Otherwise the height is the text size plus vertical
        // padding, capped by the spec size under AT_MOST. For example, size 30 with padding 5 and
        // 5 gives 40, and AT_MOST 32 gives 32.
        if (specMode == MeasureSpec.EXACTLY) {//精确
            result = specSize;
        } else {
            result = (int) paint.getTextSize() + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {//最大值
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    //计算View的宽度
    public final int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;//精确
        } else {
            // Wrap-content width is the measured text width plus horizontal padding. The handler
            // wraps the text back to this width.
            result = (int) paint.measureText(text) + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {//最大值
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onAttachedToWindow() {
        if (!StringUtils.isEmptyOrNull(text)) {
            // The first step comes after a 2000 ms pause, and only when there is text.
            handler.sendEmptyMessageDelayed(0, 2000);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(text, textX, textY, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textWidth = paint.measureText(text);
        textX = getPaddingLeft();
        // Adding the absolute ascent to the top padding puts the baseline where the tallest glyphs
        // start at the top padding.
        textY = getPaddingTop() + Math.abs(paint.ascent());
        // Each measure pass also resets textX here, so a relayout puts the text back at the left
        // padding.
        viewWidth = this.measureWidth(widthMeasureSpec);
        int measuredHeight = this.measureHeight(heightMeasureSpec);
        setMeasuredDimension(viewWidth, measuredHeight);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
        // Posts only when no step is queued and the view is attached, so two message chains never
        // run at once and double the speed.
        if (scroll && !handler.hasMessages(0) && isAttachedToWindow()) {
            handler.sendEmptyMessage(0);
        }
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        if (StringUtils.isEmptyOrNull(text)) {
            this.text = "";
        }
        // Drops any queued step and then schedules a fresh 2000 ms pause, so the new text waits
        // before scrolling.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        handler.sendEmptyMessageDelayed(0, 2000);
        // The new text's width is measured in the layout pass this asks for.
        requestLayout();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        paint.setColor(textColor);
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        if (textSize <= 0) {
            paint.setTextSize(defaultTextSize);
        } else {
            paint.setTextSize(textSize);
        }
        invalidate();
    }

    public void setTextSpeed(float textSpeed) {
        // Each step reads this value, so the change takes effect on the next tick.
        this.textSpeed = textSpeed;
        invalidate();
    }

    public boolean isScroll() {
        return scroll;
    }

    public float getTextSpeed() {
        return textSpeed;
    }
}
