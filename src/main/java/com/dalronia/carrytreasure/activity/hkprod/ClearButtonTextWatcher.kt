/*
 * Shows the clear button while the field holds text and hides it (GONE) when empty: onTextChanged
 * stores the current text, and afterTextChanged, which Android calls after it, checks that text.
 */
package com.dalronia.carrytreasure.activity.hkprod

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

class ClearButtonTextWatcher(private val clearButton: ImageView) : TextWatcher {
    var lastText: CharSequence? = null

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        if (lastText?.length!! > 0) clearButton.visibility = View.VISIBLE
        else clearButton.visibility = View.GONE
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        lastText = s
    }
}
