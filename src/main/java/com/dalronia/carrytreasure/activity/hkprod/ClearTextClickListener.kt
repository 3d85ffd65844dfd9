/*
 * Click handler that empties its EditText by setting the text to an empty string.
 */
package com.dalronia.carrytreasure.activity.hkprod

import android.view.View
import android.widget.EditText

internal class ClearTextClickListener(private val editText: EditText) : View.OnClickListener {
    override fun onClick(v: View) {
        editText.setText("")
    }
}
