package unnamed

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide
import java.util.Locale

/**
 * The VIP "surprise" offer shown when the user leaves the VIP page: the offer picture, the time
 * left on it (counting down) and a close mark. A tap on the picture runs onClick (the discount
 * dialog); the countdown's ticks and end also go to the listeners given.
 */
class VipSurprisePopup(
    private val activity: Activity,
    private val tickListener: TimerHelper.OnTickListener?,
    private val finishListener: TimerHelper.OnFinishListener?,
    private val onClick: (View) -> Unit
) : PopupWindow(activity) {

    private val image = ImageView(activity)
    private val countdown = TextView(activity)
    private var timer: TimerHelper? = null

    init {
        val d = activity.resources.displayMetrics.density
        val root = FrameLayout(activity)
        val column = LinearLayout(activity)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL
        image.adjustViewBounds = true
        image.setOnClickListener { v ->
            dismiss()
            onClick(v)
        }
        column.addView(image, LinearLayout.LayoutParams((300 * d).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
        countdown.setTextColor(Color.WHITE)
        countdown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        countdown.gravity = Gravity.CENTER
        column.addView(countdown)
        val close = TextView(activity)
        close.text = "×"
        close.setTextColor(Color.WHITE)
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
        close.gravity = Gravity.CENTER
        close.setOnClickListener { dismiss() }
        column.addView(close)
        root.addView(column, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        contentView = root
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
        setOnDismissListener { timer?.cancel() }
    }

    /**
     * Shows the offer picture and counts remainingMillis down; null means the offer does not
     * expire and no time is shown.
     */
    fun bindData(remainingMillis: Long?, imageUrl: String?) {
        Glide.with(activity).load(ImageLoader.formatUrl(imageUrl)).into(image)
        timer?.cancel()
        if (remainingMillis == null || remainingMillis <= 0) {
            countdown.visibility = View.GONE
            return
        }
        countdown.visibility = View.VISIBLE
        countdown.text = timeLeft(remainingMillis)
        timer = TimerHelper(remainingMillis, 1000)
            .setOnTickListener { left ->
                countdown.text = timeLeft(left ?: 0L)
                tickListener?.onTick(left)
            }
            .setOnFinishListener {
                countdown.text = timeLeft(0L)
                finishListener?.onFinish()
                dismiss()
            }
        timer?.start()
    }

    private fun timeLeft(millis: Long): String {
        val s = millis / 1000
        return String.format(Locale.US, "剩余 %02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
    }
}
