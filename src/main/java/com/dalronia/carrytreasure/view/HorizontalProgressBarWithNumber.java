/*
 * Draws a horizontal progress bar with three parts: a rounded reached segment from the left up to
 * progress/max of the usable width, a rounded unreached segment after it, and a circular thumb at
 * the boundary. Colors, sizes and flags come from styled attributes in readAttributes, which also
 * replaces the padding with a right padding derived from the bar height. onMeasure sizes the
 * height from the bar, thumb and text, and stores mRealWidth, the width that onDraw scales
 * progress against.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.dalronia.saleshelper.R;

public class HorizontalProgressBarWithNumber extends ProgressBar
{
    //默认的大小
    public final static int DEFAULT_TEXT_SIZE = 10;
    public final static int DEFAULT_TEXT_COLOR = 0xFFFC00D1;
    public final static int DEFAULT_COLOR_UNREACHED_COLOR = 0xFFD3D6DA;//未到达的颜色
    public final static int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = 2;
    public final static int DEFAULT_SIZE_THUMB = 2;
    public final static int DEFAULT_THUMB_COLOR = 0xFF3F51B5;
    public final static int DEFAULT_SIZE_TEXT_OFFSET = 0;

    /**
     * One paint is reused for every shape, with its color switched before each draw; its text size
     * also drives measureHeight.
     */
    public Paint mPaint = new Paint();

    public int mTextColor = DEFAULT_TEXT_COLOR;
    /**
     * Field initializers run after the ProgressBar constructor, so getResources is available for
     * these conversions.
     */
    public int mTextSize = spToPx(DEFAULT_TEXT_SIZE);

    public int mBarHeight = dipToPx(DEFAULT_HEIGHT_REACHED_PROGRESS_BAR);

    //已经完成部分的颜色
    public int mReachedColor = DEFAULT_TEXT_COLOR;

    public int mThumbSize = dipToPx(DEFAULT_SIZE_THUMB);
    /**
     * unreached bar color
     */
    public int mUnreachedColor = DEFAULT_COLOR_UNREACHED_COLOR;
    /**
     * thumb color
     */
    public int mThumbColor = DEFAULT_THUMB_COLOR;


    public boolean mIfDrawText = true;
    public boolean mIfDrawThumb = true;

    /**
     * Width between paddings, set in onMeasure and read by onDraw.
     */
    public int mRealWidth;

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs,
                                           int defStyle)
    {
        super(context, attrs, defStyle);

        readAttributes(attrs);

        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
        mPaint.setAntiAlias(true);
    }

    /**
     * Each attribute read falls back to the current field value or a default constant; the reached
     * color falls back to the text color just read.
     */
    public final void readAttributes(AttributeSet attrs)
    {
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.HorizontalProgressBarWithNumber);
        //text_color
        mTextColor = ta.getColor(3, DEFAULT_TEXT_COLOR);
        // text size
        mTextSize = (int) ta.getDimension(4, mTextSize);
        // thumb color
        mThumbColor = ta.getColor(0, DEFAULT_THUMB_COLOR);
        // 已经完成部分的颜色
        mReachedColor = ta.getColor(2, mTextColor);
        // unreached color
        mUnreachedColor = ta.getColor(7, DEFAULT_COLOR_UNREACHED_COLOR);
        // bar height
        mBarHeight = (int) ta.getDimension(1, mBarHeight);

        mThumbSize = (int) ta.getDimension(6, mThumbSize);

        // Any non-zero value of this attribute turns mIfDrawText off.
        int textVisibility = ta.getInt(5, 0);
        if (textVisibility != 0)
        {
            mIfDrawText = false;
        }
        ta.recycle();

        // 重新调整padding大小
        int paddingRight = (int) (mBarHeight * 0.8);
        dipToPx(1);
        dipToPx(1);
        // Left, top and bottom padding become 0 and right padding becomes 80% of the bar height,
        // truncated; a 10 px bar gives 8 px, and mRealWidth shrinks by that amount.
        setPadding(0, 0, paddingRight, 0);
    }

    /**
     * Unless the spec is exact, the height is the largest of bar, thumb and text line, plus
     * vertical padding; AT_MOST caps that at the spec size and UNSPECIFIED uses it as is.
     */
    public final int measureHeight(int measureSpec)
    {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode != MeasureSpec.EXACTLY)
        {
            float textHeight = (mPaint.descent() - mPaint.ascent());
            int result = (int) (getPaddingTop() + getPaddingBottom() + Math.max(
                    Math.max(mBarHeight, mThumbSize),
                    Math.abs(textHeight)));
            if (mode == MeasureSpec.AT_MOST)
            {
                size = Math.min(result, size);
            } else
            {
                size = result;
            }
        }
        return size;
    }

    @Override
    public synchronized void onDraw(Canvas canvas)
    {
        canvas.save();
        // The origin moves to the left content edge and the vertical middle, so the bars span -h/2
        // to h/2 around y = 0.
        canvas.translate(getPaddingLeft(), getHeight() / 2);

        float radio = getProgress() * 1.0f / getMax();
        // Example: mRealWidth 200 and progress 30 of 100 give a ratio of 0.3 and endX 60,
        // truncated to a whole pixel.
        float progressPosX = (int) (mRealWidth * radio);

        String text = getProgress() + "%";
        mPaint.measureText(text);
        mPaint.descent();
        mPaint.ascent();
        float wight = getPaddingBottom() + getPaddingTop() + mBarHeight;
        // off is both the thumb radius and how far the unreached bar stops before the padded right
        // edge; with no vertical padding, a 10 px bar gives about 8.3 px.
        float off = wight / 1.2f;
        // 已完成部分长度
        float endX = progressPosX;
        if (endX > -1)
        {
            mPaint.setColor(mReachedColor);
            RectF  rectF = new RectF(0, -mBarHeight/2, endX, mBarHeight/2);
            canvas.drawRoundRect(rectF, 25f, 25f, mPaint);
        }
        // 画未到达progress，即剩余进度条
        mPaint.setColor(mUnreachedColor);
        RectF rectF = new RectF(endX,-mBarHeight / 2, mRealWidth + getPaddingRight() - off, mBarHeight / 2);
        canvas.drawRoundRect(rectF, 25f, 25f, mPaint);
        if (mIfDrawThumb)
        {
            mPaint.setColor(mThumbColor);
            // The thumb center is nudged 4 px inward: to the right at zero progress and to the
            // left otherwise.
            if(endX == 0){
                canvas.drawCircle(endX + 4, 0, off, mPaint);
            }else {
                canvas.drawCircle(endX -4, 0, off, mPaint);
            }

        }

        canvas.restore();
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec,
                                       int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // mRealWidth is refreshed on each measure because onDraw scales progress against it.
        mRealWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    /**
     * dp 转 px
     */
    public int dipToPx(int val)
    {
        // The result is truncated toward zero; 2 dp at density 3 gives 6 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                val, getResources().getDisplayMetrics());
    }

    /**
     * sp 转 px
     */
    public int spToPx(int spVal)
    {
        // Uses the scaled-pixel unit, so the display's font scaling is included, then truncates.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, getResources().getDisplayMetrics());
    }

}
