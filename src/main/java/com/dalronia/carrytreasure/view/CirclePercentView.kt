/*
 * Draws a round progress indicator. It paints a solid disc in color_F93B00, then a white disc
 * inset by 2px, then a pie wedge starting at the top whose sweep is progress times 360 degrees.
 * Setting progress calls postInvalidate, so a new value leads to a redraw even when set off the UI
 * thread. The three-argument constructor also reads a back colour, a diameter and a front colour
 * from styleable attributes into fields.
 */
package com.dalronia.carrytreasure.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import com.dalronia.saleshelper.R

class CirclePercentView : View {
    /**
     * Fraction of the circle to fill: 0.25 sweeps 90 degrees from the top, and 1 or more fills the
     * whole inner disc.
     */
    var progress = 0f
        set(value) {
            field = value
            this.postInvalidate()
        }
    var mDiameter: Int = 0
    var mFrontColor = 0
    var mBackColor = 0
    private var paint: Paint? = null

    constructor(context: Context) : super(context) {
        initPaint(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaint(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaint(context)
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.CirclePercentView, defStyleAttr, 0)
        val n = typedArray.indexCount
        for (i in 0 until n) {
            val attr = typedArray.getIndex(i)
            // Matches raw indexes 0, 1 and 2 rather than R.styleable constants, so the order of
            // the attributes in the styleable declaration decides which field each value lands in;
            // the diameter defaults to 40sp converted to pixels.
            when (attr) {
                // 背景色
                0 -> mBackColor = typedArray.getColor(attr, -0x1000000)
                // 直径
                1 -> mDiameter = typedArray.getDimensionPixelSize(attr, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 40f, resources.displayMetrics).toInt())
                // 前景色
                2 -> mFrontColor = typedArray.getColor(attr, -0xffff01)
            }
        }
        // Returns the TypedArray to the pool; it must not be read after this.
        typedArray.recycle()
    }

    fun initPaint(context: Context) {
        paint = Paint()
        paint?.isAntiAlias = true
        paint?.style = Paint.Style.FILL
    }


    @SuppressLint("DrawAllocation")
    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rectF = RectF(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        paint?.color= ContextCompat.getColor(context,R.color.color_F93B00)
        // A full 360-degree sweep with useCenter paints a solid disc over the view bounds; the
        // white disc drawn next is 2px smaller on each side, leaving a 2px coloured ring.
        canvas.drawArc(rectF, -90f, 360f, true, paint!!)
        val rectF2 = RectF(2f, 2f, measuredWidth.toFloat()-2, measuredHeight.toFloat()-2)
        paint?.color= ContextCompat.getColor(context,com.dalronia.saleshelper.R.color.white)
        canvas.drawArc(rectF2, -90f, 360f, true, paint!!)
        paint?.color= ContextCompat.getColor(context,R.color.color_F93B00)
        // The wedge runs clockwise from -90 degrees, which is the top; progress 0.5 sweeps 180
        // degrees and fills the right half.
        canvas.drawArc(rectF2, -90.toFloat(), (360 * progress), true, paint!!)
    }


}
