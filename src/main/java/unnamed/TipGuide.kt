package unnamed

import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * A one-off guide layer over a screen: a tinted full-window layer whose content the caller fills
 * in setGuideView; a tap anywhere removes it and runs the dismiss listener.
 *
 * `TipGuide.with(fragment).setGuideView { layer -> ... }.setBackgroundColor(c)
 *      .setOnDismissListener { ... }.show()`
 */
class TipGuide private constructor(private val fragment: Fragment) {
    private var fill: ((FrameLayout) -> Unit)? = null
    private var backgroundColor = Color.parseColor("#99000000")
    private var onDismiss: (() -> Unit)? = null

    companion object {
        @JvmStatic
        fun with(fragment: Fragment): TipGuide = TipGuide(fragment)
    }

    /** Fills the guide layer (a FrameLayout covering the window). */
    fun setGuideView(fill: (FrameLayout) -> Unit): TipGuide {
        this.fill = fill
        return this
    }

    fun setBackgroundColor(color: Int): TipGuide {
        backgroundColor = color
        return this
    }

    fun setOnDismissListener(listener: () -> Unit): TipGuide {
        onDismiss = listener
        return this
    }

    /** Puts the layer on top of the fragment's window; nothing happens while it is detached. */
    fun show() {
        val activity = fragment.activity ?: return
        if (activity.isFinishing) return
        val decor = activity.window?.decorView as? ViewGroup ?: return
        val layer = FrameLayout(activity)
        layer.setBackgroundColor(backgroundColor)
        layer.isClickable = true
        layer.setOnClickListener {
            decor.removeView(layer)
            onDismiss?.invoke()
        }
        fill?.invoke(layer)
        decor.addView(layer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
