package unnamed

import android.app.Activity
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target

/**
 * For pictures inside an introduction text: once loaded, the picture is scaled to the width of
 * its view (the screen width while the view is not laid out) and the view gets the matching
 * height, so the whole picture shows at its own proportions.
 */
class ImageLoadOption(private val activity: Activity) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        val view = (target as? ImageViewTarget<*>)?.view ?: return false
        val drawable = resource ?: return false
        if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) return false
        val width = if (view.width > 0) view.width else activity.resources.displayMetrics.widthPixels
        val scale = width.toFloat() / drawable.intrinsicWidth
        view.scaleType = ImageView.ScaleType.MATRIX
        view.imageMatrix = Matrix().apply { setScale(scale, scale) }
        view.layoutParams = view.layoutParams?.apply { height = (drawable.intrinsicHeight * scale).toInt() }
        return false
    }
}
