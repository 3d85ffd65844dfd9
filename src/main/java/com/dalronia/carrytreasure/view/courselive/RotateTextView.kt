/*
 * Text view drawn turned 90 degrees about its centre and measured as a square whose side is its
 * measured height, so a 40 x 16 result becomes 16 x 16; VerticalViewGroup uses one per character.
 */
package com.dalronia.carrytreasure.view.courselive

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

class RotateTextView : TextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onDraw(canvas: Canvas?) {
        canvas?.rotate(90f, width / 2f, height / 2f)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredHeight)
    }
}
