/*
 * Draws one filled dot centred in the view, sized by radius and coloured by a paint built from
 * circleColor and alpha. Attributes are read only by the two-argument constructor. Afterwards
 * setCircleColor and setRadius change these values and request a redraw.
 */
package com.dalronia.carrytreasure.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.dalronia.saleshelper.R

/**
 * 圆点
 */
class CircleView : View {
    // 圆半径
    private var radius: Int? = 0
    private var circleColor: Int? = 0
    private var alpha: Int? = 0

    //画笔
    var paint: Paint? = Paint()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        // Defaults are a 5px radius, #E3BC85 and an alpha of 125 out of 255. The one-argument
        // constructor skips this and keeps a plain default paint.
        val attr = context.obtainStyledAttributes(attrs, R.styleable.CircleView)
        // 半径
        radius = attr.getDimensionPixelSize(2, 5)
        // 色值
        circleColor = attr.getColor(0, Color.parseColor("#E3BC85"))
        // 透明度
        alpha = attr.getInteger(1, 125)
        attr.recycle()

        paint = Paint()
        paint?.isAntiAlias = true
        paint?.color = circleColor!!
        paint?.alpha = alpha!!
        paint?.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //当前画布的宽高
        val w = width
        val h = height
        // The centre is half the laid-out size, so a 20x10 view draws the dot at (10, 5).
        val cx = w / 2f
        val cy = h / 2f
        //开始绘制
        canvas.drawCircle(cx, cy, radius?.toFloat()!!, paint!!)
    }

    /**
     * 设置圆的色值
     */
    fun setCircleColor(colorId: Int) {
        // If the id cannot be resolved, ContextCompat.getColor throws and the color_E3BC85
        // resource is used instead.
        try {
            circleColor = ContextCompat.getColor(context, colorId)
            invalidate()
        } catch (e: Exception) {
            //默认绘制色值
            circleColor = ContextCompat.getColor(context, R.color.color_E3BC85)
        }
        // Alpha is applied after colour because Paint.setColor also replaces the alpha with the
        // colour's own alpha channel.
        paint?.color = circleColor!!
        paint?.alpha = alpha!!
        invalidate()
    }

    /**
     * 设置圆的半径
     */
    fun setRadius(r: Int) {
        // The value is in pixels and is used as the circle radius on the next onDraw.
        radius = r
        invalidate()
    }
}
