/*
 * Builds popups on the `pop_hint_tip` and `pop_comment_tip` layouts and wires their buttons to the
 * companion's handlers. `createHintPopup` and `showHintPopup` set button and title visibility from
 * their flags; the only difference is that `showHintPopup` also forwards cancel to its callback.
 * Every handler dismisses the popup first, then runs the callback, finishes the Activity or starts
 * the comment screen. The many alias methods and interfaces all end in these builders: `show`
 * picks one by the callback's runtime type, and the others are fixed to one builder.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalronia.carrytreasure.activity.zhibo.PublishCommentActivity
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.startActivity

/**
 * Each show/create call builds a new HintPopupWindow; nothing is kept between calls.
 */
class ConfirmPopup {

    /**
     * Receives only the confirm button; a plain `ConfirmCallback` is never told of cancel.
     */
    interface ConfirmCallback {
         fun onConfirm()
    }

    /**
     * Extends ConfirmCallback, so one object receives both the confirm and the cancel button
     * events.
     */
    interface CancelCallback : ConfirmCallback {
         /**
          * Called after the popup is dismissed, and only through `showHintPopup`.
          */
         fun onCancel()
    }

    /**
     * Returns the popup so the caller can dismiss it later. With a null callback, confirm finishes
     * the context, which must then be an Activity or the cast throws.
     */
    fun createHintPopup(context: Context?, tip: String,
                        title: String = "",
                        confirm: Boolean = true, confirmStr: String = "确定",
                        cancle: Boolean = true, cancleStr: String = "取消",
                        confirmCallBack: ConfirmCallback? = null
    ):HintPopupWindow{
        // The tip text goes into the popup's constructor; only buttons and title are set up below.
        val vr= HintPopupWindow(R.layout.pop_hint_tip, context, tip)
        if (vr.isShowing)
            vr.dismiss()
        else{
            // A freshly inflated copy of the layout serves as the parent passed to
            // `showAtLocation`, with `Gravity.FILL` and no offset.
            vr.showAtLocation(View.inflate(context, R.layout.pop_hint_tip, null), Gravity.FILL, 0, 0)
            // When hidden, the confirm button gets no click listener.
            if (confirm) {
                // Views are looked up through `contentView` with safe calls, so a missing id or
                // content view is skipped without error.
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_confirm)?.visibility=View.VISIBLE
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_confirm)?.text = confirmStr
                // The click passes the context along so a null callback can finish the Activity.
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_confirm)
                    ?.setOnClickListener { onConfirmClicked(vr,confirmCallBack,context,it) }
            } else {
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_confirm)?.visibility=View.GONE
            }

            // The title defaults to "", so the title view is hidden unless a non-empty title is
            // passed.
            if (!TextUtils.isEmpty(title)) {
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_msg_title)?.visibility=View.VISIBLE
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_msg_title)?.text = title
            }else
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_msg_title)?.visibility=View.GONE

            if (cancle){
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_cancel)?.visibility=View.VISIBLE
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_cancel)?.text = cancleStr
                // Cancel here only dismisses; the callback given to this method never hears it.
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_cancel)?.setOnClickListener {onCancelClicked(vr,it) }
            }
            else
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_cancel)?.visibility=View.GONE

            // The divider only makes sense between two buttons, so it shows only when both buttons
            // are visible.
            if (confirm && cancle)
                vr.contentView?.findViewById<TextView>(R.id.line)?.visibility=View.VISIBLE
            else
                vr.contentView?.findViewById<TextView>(R.id.line)?.visibility=View.GONE
        }
        return vr
    }

    /**
     * Same layout and rules as createHintPopup, but cancel also reaches the callback. The popup is
     * not returned.
     */
    fun showHintPopup(context: Context?, tip: String,
                      title: String = "",
                      confirm: Boolean = true, confirmStr: String = "确定",
                      cancle: Boolean = true, cancleStr: String = "取消",
                      callBack: CancelCallback? = null
    ) {
        // Same sequence as `createHintPopup`; the callback type is what lets cancel be forwarded.
        val vr= HintPopupWindow(R.layout.pop_hint_tip, context, tip)
        if (vr.isShowing)
            vr.dismiss()
        else{
            vr.showAtLocation(View.inflate(context, R.layout.pop_hint_tip, null), Gravity.FILL, 0, 0)
            if (confirm) {
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_confirm)?.visibility=View.VISIBLE
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_confirm)?.text = confirmStr
                // Confirm reaches `onConfirm`, or finishes the Activity when the callback is null.
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_confirm)
                    ?.setOnClickListener { onConfirmWithListener(vr,callBack,context,it) }
            } else {
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_confirm)?.visibility=View.GONE
            }

            if (!TextUtils.isEmpty(title)) {
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_msg_title)?.visibility=View.VISIBLE
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_msg_title)?.text = title
            }else
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_msg_title)?.visibility=View.GONE

            if (cancle){
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_cancel)?.visibility=View.VISIBLE
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_cancel)?.text = cancleStr
                // Unlike `createHintPopup`, cancel here reaches the callback's `onCancel`.
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_cancel)?.setOnClickListener { onCancelWithListener(vr,callBack,it) }
            }
            else
                vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_cancel)?.visibility=View.GONE

            if (confirm && cancle)
                vr.contentView?.findViewById<TextView>(R.id.line)?.visibility=View.VISIBLE
            else
                vr.contentView?.findViewById<TextView>(R.id.line)?.visibility=View.GONE
        }
    }

    /**
     * Button visibility is left as the layout defines it. Confirm always finishes the context as
     * an Activity; cancel only dismisses.
     */
    fun showDiscardPopup(context: Context?) {
        // Fixed tip text and no title setup, so the title view stays as the layout defines it.
        val vr= HintPopupWindow(R.layout.pop_hint_tip, context, "是否放弃本次操作")
        if (vr.isShowing)
            vr.dismiss()
        else{
            vr.showAtLocation(View.inflate(context, R.layout.pop_hint_tip, null), Gravity.FILL, 0, 0)
            vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_confirm)?.text = "确定"
            // Confirm always finishes, with no callback to intercept it.
            vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_confirm)?.setOnClickListener { onConfirmFinish(vr,context,it) }
            vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_cancel)?.text = "取消"
            vr.contentView?.findViewById<TextView>(R.id.pop_hint_btn_cancel)?.setOnClickListener { onDiscardCancel(vr,it) }
        }
    }

    /**
     * A picUrl starting with "http" (this includes https) is loaded as is; any other value is
     * appended to ApiConfig.url(); a null picUrl takes that second path.
     */
    fun showCommentTipPopup(context: Context?, content: String?, picUrl: String?, roomName: String?, roomTitle: String?) {
        // No tip string is passed; content is shown only through the fields set below.
        val vr= HintPopupWindow(R.layout.pop_comment_tip, context)
        if (vr.isShowing)
            vr.dismiss()
        else{
            vr.showAtLocation(View.inflate(context, R.layout.pop_comment_tip, null), Gravity.FILL, 0, 0)
            // A null room name or title sets null text, which a `TextView` shows as empty.
            vr.contentView?.findViewById<TextView>(R.id.roomname)?.text = roomName
            vr.contentView?.findViewById<TextView>(R.id.roomtitle)?.text = roomTitle
            ImageLoader.load(if (picUrl != null && picUrl.startsWith("http")){picUrl}else{ApiConfig.url()+picUrl}
                , R.drawable.user_card_head, vr.contentView?.findViewById<CircleImageView>(R.id.roompic))
            // Content is carried to the comment screen only when this button is tapped.
            vr.contentView?.findViewById<TextView>(R.id.pop_confirm)?.setOnClickListener {onCommentClicked(vr,context,content,it)}
            // Close only dismisses; it starts nothing.
            vr.contentView?.findViewById<ImageView>(R.id.zhibo_tip_close)?.setOnClickListener {onCloseClicked(vr,it)}

        }
    }

    // Names the screens use for the callbacks and popups above.
    interface ConfirmListener : CancelCallback
    /**
     * Only this alias extends `ConfirmCallback` alone. Through `show` it therefore goes to
     * `createHintPopup`, where cancel never reaches it. The other aliases extend `CancelCallback`
     * and go to `showHintPopup`.
     */
    interface OnConfirmListener : ConfirmCallback
    interface Callback : CancelCallback
    interface DialogCallback : CancelCallback
    interface ChoiceCallback : CancelCallback
    interface SecondCallback : CancelCallback
    interface ConfirmCancelCallback : CancelCallback
    interface OnDialogClickListener : CancelCallback

    /** The hint popup; a callback that is also a CancelCallback hears the cancel button too. */
    fun show(context: Context?, tip: String, title: String = "", confirm: Boolean = true, confirmStr: String = "确定",
             cancle: Boolean = true, cancleStr: String = "取消", callback: ConfirmCallback? = null) {
        // Dispatch is by the runtime type of the callback. A null callback is not a
        // `CancelCallback`, so it takes `createHintPopup`, where confirm finishes the Activity.
        if (callback is CancelCallback) showHintPopup(context, tip, title, confirm, confirmStr, cancle, cancleStr, callback)
        else createHintPopup(context, tip, title, confirm, confirmStr, cancle, cancleStr, callback)
    }

    /**
     * Like the two below, this has no defaults and passes everything to `show`, so the same
     * runtime-type dispatch applies.
     */
    fun showDialog(context: Context?, tip: String, title: String, confirm: Boolean, confirmStr: String,
                   cancle: Boolean, cancleStr: String, callback: ConfirmCallback?) =
        show(context, tip, title, confirm, confirmStr, cancle, cancleStr, callback)

    fun showConfirm(context: Context?, tip: String, title: String, confirm: Boolean, confirmStr: String,
                    cancle: Boolean, cancleStr: String, callback: ConfirmCallback?) =
        show(context, tip, title, confirm, confirmStr, cancle, cancleStr, callback)

    fun showConfirmDialog(context: Context?, tip: String, title: String, confirm: Boolean, confirmStr: String,
                          cancle: Boolean, cancleStr: String, callback: ConfirmCallback?) =
        show(context, tip, title, confirm, confirmStr, cancle, cancleStr, callback)

    /**
     * Always uses `createHintPopup`, even for a `CancelCallback`, so cancel is not forwarded; in
     * return the caller gets the popup back.
     */
    fun showConfirmPopup(context: Context?, tip: String, title: String, confirm: Boolean, confirmStr: String,
                         cancle: Boolean, cancleStr: String, callback: ConfirmCallback?): HintPopupWindow =
        createHintPopup(context, tip, title, confirm, confirmStr, cancle, cancleStr, callback)

    /**
     * Like the two below, this requires a `CancelCallback`, so cancel is always forwarded when the
     * callback is non-null.
     */
    fun showChoice(context: Context?, tip: String, title: String, confirm: Boolean, confirmStr: String,
                   cancle: Boolean, cancleStr: String, callback: CancelCallback?) =
        showHintPopup(context, tip, title, confirm, confirmStr, cancle, cancleStr, callback)

    fun showChoiceDialog(context: Context?, tip: String, title: String, confirm: Boolean, confirmStr: String,
                         cancle: Boolean, cancleStr: String, callback: CancelCallback?) =
        showHintPopup(context, tip, title, confirm, confirmStr, cancle, cancleStr, callback)

    fun showWithCancel(context: Context?, tip: String, title: String, confirm: Boolean, confirmStr: String,
                       cancle: Boolean, cancleStr: String, callback: CancelCallback?) =
        showHintPopup(context, tip, title, confirm, confirmStr, cancle, cancleStr, callback)

    /** "是否放弃本次操作": confirm finishes the activity. */
    fun show(context: Context?) = showDiscardPopup(context)
    /**
     * Same popup as the one-argument `show`.
     */
    fun showExitDialog(context: Context?) = showDiscardPopup(context)
    fun showDiscardChangesDialog(context: Context?) = showDiscardPopup(context)

    /**
     * The handlers take the popup, callback and context as arguments, so each click lambda
     * captures only these.
     */
    companion object{
         /**
          * The popup is dismissed before the callback runs or the Activity finishes.
          */
         fun onConfirmClicked(hintPop: HintPopupWindow, callback: ConfirmCallback?, context: Context?, view: View) {
            // The popup is dismissed before the callback, so a callback that opens another popup
            // does not find this one still showing.
            hintPop.dismiss()
             if (callback != null) {
                 callback.onConfirm()
             }else{
                (context as Activity).finish()
            }
        }

         // Same steps as `onConfirmClicked`, typed for the cancel-aware callback.
         fun onConfirmWithListener(vr: HintPopupWindow, callback: CancelCallback?, context: Context?, view: View) {
            vr.dismiss()
             if (callback != null) {
                 callback.onConfirm()
             }else{
                (context as Activity).finish()
            }
        }

         /**
          * With a null callback, cancel only dismisses the popup.
          */
         fun onCancelWithListener(vr: HintPopupWindow, callback: CancelCallback?, view: View) {
            // Dismissal comes first here as well, before `onCancel` runs.
            vr.dismiss()
             if (callback != null) {
                callback.onCancel()
            }
        }
        // The context must be a non-null Activity, or the cast throws after the popup is already
        // dismissed.
        fun onConfirmFinish(vr: HintPopupWindow, context: Context?, view: View) {
            vr.dismiss()
            (context as Activity).finish()
        }

        /**
         * Repeated fast taps are dropped before dismissing, so a double tap starts
         * PublishCommentActivity once. A null context only dismisses.
         */
        fun onCommentClicked(vr: HintPopupWindow, context: Context?, content: String?, view: View) {
            if (ClickUtils.isFastClick()) return
            vr.dismiss()
            // Starts the comment screen with "upStep" set to "write" and the tip's content under
            // `IntentKeys.content`.
            context?.startActivity<PublishCommentActivity>("upStep" to "write", IntentKeys.content to content)
        }

         // Used by `createHintPopup`'s cancel button; it has no callback to call.
         fun onCancelClicked(hintPop: HintPopupWindow,view:View) {
            hintPop.dismiss()
        }
        // Cancel of the discard popup leaves the Activity running.
        fun onDiscardCancel(vr: HintPopupWindow, view: View) {
            vr.dismiss()
        }
        // Close button of the comment popup.
        fun onCloseClicked(vr: HintPopupWindow, view: View) {
            vr.dismiss()
        }

    }


}
