/*
 * Wraps one EditText in a Runnable whose run() passes it to KeyboardUtils.showKeyboard.
 */
package com.dalronia.carrytreasure.activity.hkprod

import android.widget.EditText
import unnamed.KeyboardUtils

internal class ShowKeyboardRunnable(private val editText: EditText) : Runnable {
    override fun run() {
        KeyboardUtils.showKeyboard(editText)
    }
}
