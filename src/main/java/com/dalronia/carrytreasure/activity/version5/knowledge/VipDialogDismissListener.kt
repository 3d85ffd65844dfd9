/*
 * Dismiss listener with an empty body, so a dismissed dialog triggers nothing.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.content.DialogInterface

/**
 * Dialog 消失监听
 */
class VipDialogDismissListener : DialogInterface.OnDismissListener {
	override fun onDismiss(dialogInterface: DialogInterface?) {}
}
