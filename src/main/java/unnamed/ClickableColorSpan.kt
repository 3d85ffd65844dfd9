package unnamed

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A tappable piece of text in its own colour (the app's purple by default), underlined or not;
 * the tap goes to the listener. The text view needs a LinkMovementMethod.
 */
class ClickableColorSpan @JvmOverloads constructor(
    private val listener: View.OnClickListener?,
    colorStr: String = "#5B52B5",
    private val underLineVisible: Boolean = false
) : ClickableSpan() {

    private val colorValue: Int = Color.parseColor(colorStr)

    override fun onClick(widget: View) {
        listener?.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = colorValue
        ds.isUnderlineText = underLineVisible
    }
}
