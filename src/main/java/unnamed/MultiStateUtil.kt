package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalronia.carrytreasure.view.MultiStateView

/**
 * Switches a MultiStateView to its empty or error state and fills that state's view. The state
 * layouts differ from screen to screen, so the first TextView and the first ImageView found in
 * the state view are the ones that get the text and the picture.
 */
object MultiStateUtil {

    /**
     * Shows the empty state. A textColor or imageRes of -1 keeps what the layout has.
     */
    @JvmStatic
    fun showEmpty(view: MultiStateView?, text: String?, textColor: Int, imageRes: Int) {
        if (view == null) return
        view.setViewState(MultiStateView.STATE_EMPTY)
        val emptyView = view.getViewForState(MultiStateView.STATE_EMPTY) ?: return
        findFirst(emptyView, TextView::class.java)?.let { tv ->
            if (text != null) tv.text = text
            if (textColor != -1) tv.setTextColor(textColor)
        }
        if (imageRes != -1) {
            findFirst(emptyView, ImageView::class.java)?.setImageResource(imageRes)
        }
    }

    /**
     * Shows the error state; a tap on it (or on any clickable view inside it) runs retry.
     */
    @JvmStatic
    fun showError(view: MultiStateView?, retry: () -> Unit) {
        if (view == null) return
        view.setViewState(MultiStateView.STATE_ERROR)
        val errorView = view.getViewForState(MultiStateView.STATE_ERROR) ?: return
        setClickOnStateView(errorView, View.OnClickListener { retry() })
    }

    /**
     * Sets listener on the state view itself and on the clickable views inside it, so that a
     * retry button in the layout reaches the same listener.
     */
    @JvmStatic
    fun setClickOnStateView(stateView: View, listener: View.OnClickListener) {
        stateView.setOnClickListener(listener)
        if (stateView is ViewGroup) {
            for (i in 0 until stateView.childCount) {
                val child = stateView.getChildAt(i)
                if (child.isClickable) child.setOnClickListener(listener)
                if (child is ViewGroup) setClickOnStateView(child, listener)
            }
        }
    }

    private fun <T : View> findFirst(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                val found = findFirst(root.getChildAt(i), type)
                if (found != null) return found
            }
        }
        return null
    }
}

/** Shows the empty state with this text; -1 keeps the layout's colour or picture. */
fun MultiStateView?.showEmpty(text: String?, textColor: Int, imageRes: Int) =
    MultiStateUtil.showEmpty(this, text, textColor, imageRes)

/** Shows the error state; tapping it runs retry. */
fun MultiStateView?.showError(retry: () -> Unit) = MultiStateUtil.showError(this, retry)

/** Shows the error state; tapping it runs retry. */
fun MultiStateView?.showErrorRetry(retry: () -> Unit) = MultiStateUtil.showError(this, retry)

/** Runs action when the error view of this MultiStateView is tapped (the state is left as it is). */
fun MultiStateView?.click(action: () -> Unit) {
    val errorView = this?.getViewForState(MultiStateView.STATE_ERROR) ?: return
    MultiStateUtil.setClickOnStateView(errorView, View.OnClickListener { action() })
}
