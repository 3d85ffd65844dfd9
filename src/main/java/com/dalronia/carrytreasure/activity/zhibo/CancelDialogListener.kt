/*
 * Implements the confirm popup's callback with both handlers left empty.
 */
package com.dalronia.carrytreasure.activity.zhibo

import unnamed.ConfirmPopup

class CancelDialogListener : ConfirmPopup.CancelCallback {
    override fun onConfirm() {}
    override fun onCancel() {}
}
