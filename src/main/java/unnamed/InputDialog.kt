package unnamed

import android.app.Dialog
import android.content.Context
import android.view.View

/**
 * The InputDialog name of [DialogManager] (same dialogs, same listeners), plus the input dialog
 * with a length limit, the trial-VIP prompt and the web page dialog under the names these screens
 * call them. [OnEditDialogListener] / [OnDialogResultListener] are DialogManager's listeners.
 */
class InputDialog : DialogManager() {

    interface OnEditDialogListener : DialogManager.OnEditDialogListener

    interface OnDialogResultListener : DialogManager.OnDialogResultListener

    /**
     * Bottom input dialog: [inputIndex] picks the one-line (0) or multi-line (1) field,
     * [inputMode] the keyboard (1/3 digits, 2 decimal), [maxCount] the longest text. The answer
     * goes to the listener set with setEditDialogListener.
     */
    fun showZhiboInputAdvDialog(
        context: Context, title: String?, defaultText: String?, hint: String?,
        inputIndex: Int, inputMode: Int, maxCount: Int
    ): Dialog = showZhiboLimitInputDialog(context, title, defaultText, hint, inputIndex, inputMode, maxCount)

    /** The trial-VIP prompt; [listener] gets the tap on its buttons. */
    fun showExperienceDialog(context: Context, listener: View.OnClickListener): Dialog =
        showVipFreeDialog(context, listener)

    /** A dialog showing the web page at [url] (shown by the caller). */
    fun createUrlDialog(context: Context, url: String?): Dialog = showUploadAudioDialog(context, url)

    companion object {
        private val shared: InputDialog by lazy { InputDialog() }

        @JvmStatic
        fun getInstance(): InputDialog = shared

        fun showZhiboInputAdvDialog(
            context: Context, title: String?, defaultText: String?, hint: String?,
            inputIndex: Int, inputMode: Int, maxCount: Int
        ): Dialog = shared.showZhiboInputAdvDialog(context, title, defaultText, hint, inputIndex, inputMode, maxCount)

        fun setEditDialogListener(listener: DialogManager.OnEditDialogListener?) =
            shared.setEditDialogListener(listener)
    }
}
