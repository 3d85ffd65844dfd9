/*
 * A two-TextView ticker that rotates through dataList on a Timer, each tick writing the next
 * string into the hidden view and swapping it in with a one-second slide. Styled attributes read
 * in the constructor feed makeView, so they must be set before setFactory builds the views;
 * setData and setColorList stop the rotation, and startTimer restarts it.
 */
package com.dalronia.carrytreasure.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import com.dalronia.saleshelper.R
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class MyViewSwitcher : ViewSwitcher, ViewSwitcher.ViewFactory {
    var mContext: Context = context
    var attrs: AttributeSet? = null
    private var textSize = 13f
    private var textColor = Color.parseColor("#ffffff")
    private var maxLines = 1
    private var ellipsize: String? = "3"
    private var animationDirection: Int? = 0
    var timer: Timer? = null
    var num = 0
    private var running = false
    private var textStyle = 0
    var dataList: MutableList<String> = ArrayList()
    private val colorList = mutableListOf<Int>()
    private val viewCache = mutableMapOf<Int, View>()

    fun findCachedViewById(id: Int): View? {
        return viewCache[id] ?: (findViewById<View>(id)?.also { viewCache[id] = it })
    }

    // 清除View缓存方法
    fun clearViewCache() {
        viewCache.clear()
    }

    constructor(mContext: Context, attrs: AttributeSet? = null) : super(mContext, attrs) {
        this.mContext = mContext
        this.attrs = attrs

        textSize = 13f
        textColor = Color.parseColor("#ffffff")
        maxLines = 1
        ellipsize = "3"
        animationDirection = 0

        // indices into R.styleable.MyViewSwitcher
        val typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.MyViewSwitcher)
        textSize = typedArray.getDimension(4, 15f)
        textColor = typedArray.getColor(3, Color.RED)
        maxLines = typedArray.getInt(2, 0)
        ellipsize = typedArray.getString(1)
        textStyle = typedArray.getInt(5, 0)
        animationDirection = typedArray.getInt(0, 0)
        typedArray.recycle()
        // Value 0 slides new text up from one parent height below while the old leaves upward; 1
        // reverses this; any other value sets no animation.
        when (animationDirection) {
            0 -> {
                applyRightSlideAnimation()
            }
            1 -> {
                applyLeftSlideAnimation()
            }
        }

        // ViewSwitcher calls makeView for both children here, so every field it reads is already
        // final.
        setFactory(this)
    }

    fun setSlideAnimations(
        inFromXType: Int, inFromXValue: Float, inToXType: Int, inToXValue: Float,
        inFromYType: Int, inFromYValue: Float, inToYType: Int, inToYValue: Float,
        outFromXType: Int, outFromXValue: Float, outToXType: Int, outToXValue: Float,
        outFromYType: Int, outFromYValue: Float, outToYType: Int, outToYValue: Float
    ) {
        val inAnimation = TranslateAnimation(
            inFromXType, inFromXValue,
            inToXType, inToXValue,
            inFromYType, inFromYValue,
            inToYType, inToYValue
        ).apply {
            // Both animations last 1000 ms and keep their end position.
            duration = 1000
            fillAfter = true
        }
        setInAnimation(inAnimation)

        // 配置退出动画
        val outAnimation = TranslateAnimation(
            outFromXType, outFromXValue,
            outToXType, outToXValue,
            outFromYType, outFromYValue,
            outToYType, outToYValue
        ).apply {
            duration = 1000
            fillAfter = true
        }

        setOutAnimation(outAnimation)
    }

    fun showTextWithColor(text: CharSequence?, colorResId: Int) {
        // nextView is the hidden child, filled before showNext brings it into view.
        val textView = nextView as TextView
        textView.text = text
        textView.setTextColor(resources.getColor(colorResId))
        showNext()
    }

    fun startTimer(period: Long = 2000) {
        if (timer == null) {
            timer = Timer()
        }
        // The running flag keeps a second call from scheduling a second task on the same Timer.
        if (!running) {
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    // num increments before the UI post and the first run has no delay, so with
                    // three items the order shown is indices 1, 2, 0.
                    num++
                    (mContext as? Activity)?.runOnUiThread {
                        if (dataList.size > 0) {
                            setText(dataList[currentPosition])
                        }
                    }
                }
            }, 0, period)
            running = true
        }
    }

    val currentPosition: Int
        get() = if (dataList.size > 0) {
            // num is never reset, so after stopTimer and startTimer the rotation resumes where it
            // stopped.
            num % dataList.size
        } else {
            -1
        }

    fun stopTimer() {
        running = false
        timer?.cancel()
        // A cancelled Timer cannot schedule again, so it is dropped and startTimer creates a new
        // one.
        timer = null
    }

    override fun makeView(): View {
        val textView = TextView(mContext)
        // Only the strings "1" to "4" set truncation; null or any other value leaves none.
        when (ellipsize) {
            "1" -> textView.ellipsize = TextUtils.TruncateAt.START
            "2" -> textView.ellipsize = TextUtils.TruncateAt.MIDDLE
            "3" -> textView.ellipsize = TextUtils.TruncateAt.END
            "4" -> textView.ellipsize = TextUtils.TruncateAt.MARQUEE
        }
        // Only the single BOLD or ITALIC values change the typeface; 0 or the combined value keeps
        // the default.
        when (textStyle) {
            Typeface.BOLD -> textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            Typeface.ITALIC -> textView.typeface = Typeface.defaultFromStyle(Typeface.ITALIC)
        }

        if (maxLines >0)
            textView.maxLines = maxLines

        // getDimension already returned pixels, so the size is applied in px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView.setTextColor(textColor)
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.setLayoutParams(lp)
        return textView
    }


    fun setColorList(theData: List<Int>) {
        // The rotation stays stopped until startTimer is called again.
        stopTimer()
        colorList.clear()
        colorList.addAll(theData)
    }

    fun setData(list: List<String>) {
        // Equal size plus containment both ways is treated as the same list, ignoring order and
        // counts: ["a","a","b"] against ["a","b","b"] returns early and keeps the timer running.
        if (dataList.size == list.size && dataList.containsAll(list) && list.containsAll(dataList)) {
            return
        }
        stopTimer()
        dataList.clear()
        dataList.addAll(list)
    }

    fun setText(text: CharSequence?) {
        val textView = nextView as TextView
        textView.text = text
        showNext()
    }

    fun applyRightSlideAnimation() {
        setSlideAnimations(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_PARENT, 1f, Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_PARENT, -1f
        )
    }

    fun applyLeftSlideAnimation() {
        setSlideAnimations(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_PARENT, -1f, Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_PARENT, 1f
        )
    }

}
