/*
 * Clears an optional EditText on click by setting empty text; a null field is ignored.
 */
package com.dalronia.carrytreasure.activity.prod

import android.view.View
import android.widget.EditText

internal class ClearTextClickListener(private val editText: EditText?) : View.OnClickListener {
    override fun onClick(view: View) {
        editText?.setText("")
    }
}
