package com.dalronia.carrytreasure.activity.zhibo

import unnamed.ConfirmDialog2

/**
 * Both callbacks do nothing, so confirming or cancelling only dismisses the dialog.
 */
class CancelDialogListener : ConfirmDialog2.CancelCallback {
    override fun onConfirm() {}
    override fun onCancel() {}
}
