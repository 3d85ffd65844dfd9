/*
 * Draws a horizontal track with five stage dots whose fill follows a progress value. The stage
 * thresholds are 199, 1000, 2000 and 5000. setStaticProgress jumps straight to a value.
 * setProgress animates from 0 to the value over 500 ms, and each frame writes progress and
 * redraws. onDraw maps progress to a point along the line and colours one more dot for each
 * threshold passed. Both setters add 1 to their input, so a caller's 0 still counts as above zero.
 */
package com.dalronia.carrytreasure.view.myprogressbar

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class StageProgressBar : View {
    private var baseLinePaint: Paint? = null
    private var inactivePaint: Paint? = null
    private var activePaint: Paint? = null
    private var trackPaint: Paint? = null
    private var dotRadius = 16
    private var paddingStart = 30
    /**
     * Starts at 1, the same stored value that an input of 0 produces after the +1 offset.
     */
    private var progress = 1f

    /**
     * Progress value set by [setStaticProgress].
     */
    private var pendingProgress = 0f

    /**
     * If true, the stage dots are drawn from the animated progress value,
     * otherwise from the static value.
     */
    private var useAnimatedValue = true
    private var animator: ValueAnimator? = null

    /**
     * The init block runs before every secondary constructor body, so the paints exist however the
     * view is inflated.
     */
    init {
        initPaints()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * This method sets the progress value without animation.
     *
     * @param progress new progress
     */
    fun setStaticProgress(progress: Float) {
        useAnimatedValue = true
        // progress and pendingProgress get the same offset value, so onDraw reads one number
        // whichever flag branch it takes.
        this.progress = progress + 1
        pendingProgress = this.progress
        invalidate()
    }

    private fun initPaints() {
        activePaint = Paint().apply {
            style = Paint.Style.FILL
        }
        activePaint?.color = Color.parseColor("#ff8229")
        activePaint?.isAntiAlias = true
        trackPaint = Paint().apply {
            color = Color.parseColor("#FFE6B6")
        }
        trackPaint?.strokeWidth = 8.0f

        inactivePaint = Paint().apply {
            style = Paint.Style.FILL
        }
        inactivePaint?.color = Color.parseColor("#d8d8d8")
        inactivePaint?.isAntiAlias = true
        baseLinePaint = Paint().apply {
            color = Color.parseColor("#f0f0f0")
        }
        baseLinePaint?.strokeWidth = 8.0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width
        // Width left after both paddings and five dot diameters, split into four integer gaps:
        // with width 1000, (1000 - 60 - 160) / 4 = 195.
        val itemWidth = (width - paddingStart * 2 - dotRadius * 2 * 5) / 4

        // 画底线
        canvas.drawLine(
            paddingStart + dotRadius * 2.0f,
            height / 2f,
            width - paddingStart - dotRadius * 2.0f,
            height / 2f, baseLinePaint!!
        )

        // 画进度线
        val tempProgress = progress
        // The value is interpolated linearly inside its stage, using float division. With
        // itemWidth 195 and progress 600: 94 + 195 + (401 / 801) * 195 ≈ 386.6. Values at or below
        // 0, as well as values above 5000, fall to the last branch and draw to the end of the
        // track.
        val stopP = if (tempProgress > 0 && tempProgress <= 199) {
            (paddingStart + dotRadius * 2) + tempProgress / (199 - 0) * itemWidth
        } else if (tempProgress > 199 && tempProgress <= 1000) {
            (paddingStart + dotRadius * 4) + itemWidth + (tempProgress - 199) / (1000 - 199) * itemWidth
        } else if (tempProgress > 1000 && tempProgress <= 2000) {
            (paddingStart + dotRadius * 6) + itemWidth * 2 + (tempProgress - 1000) / (2000 - 1000) * itemWidth
        } else if (tempProgress > 2000 && tempProgress <= 5000) {
            (paddingStart + dotRadius * 8) + itemWidth * 3 + (tempProgress - 2000) / (5000 - 2000) * itemWidth
        } else {
            (paddingStart + dotRadius * 10) + itemWidth * 4f
        }
        canvas.drawLine(
            (paddingStart + dotRadius).toFloat(),
            height / 2f,
            stopP,
            height / 2f, trackPaint!!
        )
        // Gray circles are centred at paddingStart + dotRadius*(2i+1) + itemWidth*i for i from 1
        // to 5. The orange circles below use the same formula for i from 0 to 4.
        for (i in 1..5) {
            canvas.drawCircle(
                (paddingStart + dotRadius * (2.0f * i + 1) + itemWidth * i).toFloat(),
                height / 2f, dotRadius.toFloat(), inactivePaint!!
            )
        }
        val p = if (useAnimatedValue) {
            progress
        } else {
            pendingProgress
        }
        // A negative value leaves every stage dot gray.
        if (p < 0) {
            return
        }
        canvas.drawCircle((paddingStart + dotRadius).toFloat(), height / 2f, dotRadius.toFloat(), activePaint!!)
        // Each threshold check returns before the next orange dot: p = 1500 passes 199 and 1000
        // and stops at 2000, giving three orange dots.
        if (p <= 199) {
            return
        }
        canvas.drawCircle(
            (paddingStart + dotRadius * 3f + itemWidth).toFloat(),
            height / 2f, dotRadius.toFloat(), activePaint!!
        )
        if (p <= 1000) {
            return
        }
        canvas.drawCircle(
            (paddingStart + dotRadius * 5f + itemWidth * 2f).toFloat(),
            height / 2f, dotRadius.toFloat(), activePaint!!
        )
        if (p <= 2000) {
            return
        }
        canvas.drawCircle(
            (paddingStart + dotRadius * 7f + itemWidth * 3f).toFloat(),
            height / 2f, dotRadius.toFloat(), activePaint!!
        )
        if (p <= 5000) {
            return
        }
        canvas.drawCircle(
            (paddingStart + dotRadius * 9f + itemWidth * 4f).toFloat(),
            height / 2f, dotRadius.toFloat(), activePaint!!
        )
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        suggestedMinimumWidth
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Set current stage progress with an animation.
     *
     * @param progress new progress
     */
    fun setProgress(progress: Float) {
        // Applies the same +1 offset as setStaticProgress.
        val setP = progress + 1
        if (animator == null)
            // The one animator is reused, and its values are reset on every call, so each call
            // animates up from 0 rather than from the current progress.
            animator = ValueAnimator.ofFloat(0f, setP)
        animator?.setFloatValues(0f, setP)
        animator?.addUpdateListener { animation ->
                this.progress = animation?.animatedValue as Float
                invalidate()
            }
        animator?.duration = 500
        animator?.start()
    }

}
