/*
 * Click handler that dismisses the Dialog it was built with, whichever view was clicked.
 */
package com.dalronia.carrytreasure.activity.hkprod

import android.app.Dialog
import android.view.View

internal class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
