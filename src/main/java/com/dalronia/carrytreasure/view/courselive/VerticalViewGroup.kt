/*
 * Vertical linear layout that shows a string as a column of RotateTextViews, one per character.
 * Each child gets the stored color and size and a background chosen by its index. setText stores
 * the string and rebuilds every child from scratch.
 */
package com.dalronia.carrytreasure.view.courselive

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import unnamed.StringUtils

class VerticalViewGroup : LinearLayout {
    var txt : String? = ""
    var color : Int? = Color.parseColor("#333333")
    /**
     * Applied through the TextView.textSize setter, so it is in sp.
     */
    var size : Int? = 13
    var mContext : Context? = null

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        orientation = VERTICAL
        mContext = context
    }

    private fun rebuildViews() {
        // Clearing first makes each setText replace the column; when StringUtils.isEmpty(txt)
        // holds, the group is left with no children.
        removeAllViews() // 移除所有现有的子视图

        // 逐个创建新的子视图
        if (!StringUtils.isEmpty(txt)) {
            // "abc" yields three views showing a, b and c, top to bottom.
            for (i in txt!!.indices) {
                val textView = RotateTextView(mContext!!)
                val layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
                layoutParams.setMargins(0,0,0,0) // 设置间距
                textView.layoutParams = layoutParams
                textView.setPadding(0,0,0,0)
                textView.setTextColor(color!!)
                textView.text = txt?.substring(i, i + 1)
                textView.textSize = size!!.toFloat()
                // 设置不同的背景色
                val backgroundColor =
                    when (i) {
                        0 -> Color.parseColor("#ff6969")
                        1 -> Color.parseColor("#ff9758")
                        2 -> Color.parseColor("#4093c6")
                        3 -> Color.parseColor("#929292")
                        4 -> Color.parseColor("#8cd941")
                        else -> Color.parseColor("#fffff6")
                    }
                // Indices 0 to 4 each get their own color; every later index shares the else
                // color.
                textView.setBackgroundColor(backgroundColor)
                addView(textView, layoutParams)
            }
        }
    }

    fun setText(text: String?) {
        txt = text
        rebuildViews()
    }

    /**
     * Only stores the value; children already built keep their color until the next setText
     * rebuilds them.
     */
    fun setTextColor(color : Int) {
        this.color = color
    }

    /**
     * Takes effect at the next setText, like setTextColor.
     */
    fun setTextSize(size : Int) {
        this.size = size
    }
}
