/*
 * Slides a view sideways with two ObjectAnimators on translationX: slideInAnimator moves it from 0
 * out to a 150dp offset, and slideOutAnimator moves it back to 0. Both update listeners write the
 * latest animated value into currentTranslation, which toggle reads so it does not repeat a slide
 * when the view is already at the offset. toggle reverses a running return animation by cancelling
 * it and starting the outward one at the mirrored play time. show starts the return only when
 * neither animator is running.
 */
package unnamed

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View

class PyqSlideAnimator(
    /**
     * Context for the dp to px conversion
     */
    var context: Context,
    var iv_pyq: View
) : SlideToggleable {
    private var duration = 300L
    private var distance = 200f
    var slideInAnimator: ObjectAnimator?
    var slideOutAnimator: ObjectAnimator?
    private var currentTranslation = 0.0f
    private var savedPlayTime: Long = 0

    init {
        // The 200f default is replaced here, before either animator is built, so both animators
        // use 150dp converted to pixels.
        distance = DensityUtil.dp2px(context, 150f).toFloat()
        slideInAnimator =
            ObjectAnimator.ofFloat(iv_pyq, "translationX", 0f, distance.toFloat())
        slideInAnimator!!.setDuration(duration)
        slideInAnimator!!.addUpdateListener { animation: ValueAnimator ->
            onSlideInUpdate(
                this,
                animation
            )
        }
        slideOutAnimator =
            ObjectAnimator.ofFloat(iv_pyq, "translationX", distance.toFloat(), 0f)
        slideOutAnimator!!.setDuration(duration)
        slideOutAnimator!!.addUpdateListener { animation: ValueAnimator ->
            onSlideOutUpdate(
                this,
                animation
            )
        }
    }

    override fun toggle() {
        if (slideOutAnimator?.isRunning == false) {
            // Skips the outward slide when the last recorded value is already the full offset, for
            // example after a finished slide-in.
            if (slideInAnimator?.isRunning == false && currentTranslation != distance.toFloat()) {
                slideInAnimator?.start()
            }
        } else {
            // Reverse a running slide-out from the position it has reached
            savedPlayTime = slideOutAnimator?.currentPlayTime!!
            slideOutAnimator?.cancel()
            slideInAnimator?.start()
            // Mirrors elapsed time so the view resumes near where it stopped: if slide-out had run
            // 100 of 300 ms, slide-in picks up at 200 ms.
            slideInAnimator?.currentPlayTime = duration - savedPlayTime
        }
    }

    override fun show() {
        if (slideInAnimator?.isRunning == false && slideOutAnimator?.isRunning == false) {
            // The animator's start value is fixed at distance, so the view moves to the full
            // offset first if it is not already there.
            slideOutAnimator!!.start()
        }
    }

    fun stopSlideIn() {
        savedPlayTime = slideInAnimator!!.currentPlayTime
        // Cancel leaves the view at its current translation rather than jumping to the end value.
        slideInAnimator!!.cancel()
    }

    fun getScreenX(view: View): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location[0] //x轴
    }

    companion object {
        private fun onSlideInUpdate(slide: PyqSlideAnimator, animation: ValueAnimator) {
            // The cast holds because both animators are created with ofFloat.
            slide.currentTranslation = animation.animatedValue as Float
        }

        private fun onSlideOutUpdate(slide: PyqSlideAnimator, animation: ValueAnimator) {
            slide.currentTranslation = animation.animatedValue as Float
        }
    }
}
