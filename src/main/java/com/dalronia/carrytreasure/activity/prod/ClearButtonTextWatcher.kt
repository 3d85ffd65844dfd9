/*
 * Toggles an optional clear button: onTextChanged records the current text, and afterTextChanged,
 * which Android calls after it, shows the button when that text is non-empty and hides it (GONE)
 * otherwise; a null button is skipped.
 */
package com.dalronia.carrytreasure.activity.prod

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

internal class ClearButtonTextWatcher(private val clearButton: ImageView?) : TextWatcher {
    var lastText: CharSequence? = null

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(editable: Editable) {
        if (lastText!!.isNotEmpty()) clearButton?.visibility = View.VISIBLE
        else clearButton?.visibility = View.GONE
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        lastText = charSequence
    }
}
