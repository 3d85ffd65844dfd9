/*
 * Dialog dismiss listener whose callback does nothing on dismissal.
 */
package com.dalronia.carrytreasure.fragment

import android.content.DialogInterface

class EmptyDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
    }
}
