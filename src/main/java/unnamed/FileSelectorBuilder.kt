package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent

/**
 * Opens the system document picker for choosing files to upload to the data library. The
 * screen that starts it closes right away, so the picker's result (the chosen documents' URIs,
 * several when multi-select is on) goes on to that screen's caller.
 */
class FileSelectorBuilder {
    private var activity: Activity? = null
    private var title: String? = null
    private var multiSelect = false
    private var buttonText: String? = null
    private var upStep: String? = null
    private var color: String? = null

    fun setActivity(activity: Activity) = apply { this.activity = activity }

    fun setTitle(title: String?) = apply { this.title = title }

    fun setMultiSelect(multiSelect: Boolean) = apply { this.multiSelect = multiSelect }

    /** Text of the confirm button ("上传"). */
    fun setButtonText(text: String?) = apply { this.buttonText = text }

    /** Where the upload was started from, passed on with the result for the statistics. */
    fun setUpStep(upStep: String?) = apply { this.upStep = upStep }

    /** Title bar colour, "#rrggbb". */
    fun setColor(color: String?) = apply { this.color = color }

    fun start() {
        val host = activity ?: return
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect)
            putExtra(Intent.EXTRA_TITLE, title)
            putExtra("buttonText", buttonText)
            putExtra("upStep", upStep)
            putExtra("color", color)
            addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        }
        try {
            host.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.show("没有可用的文件管理器")
        }
    }
}
