/*
 * Holds one EditText and, each time run() is called, passes it to KeyboardUtils.showKeyboard.
 */
package com.dalronia.carrytreasure.activity.prod

import android.widget.EditText
import unnamed.KeyboardUtils

/**
 * 显示软键盘的任务
 */
internal class ShowKeyboardRunnable(private val editText: EditText) : Runnable {
    override fun run() {
        KeyboardUtils.showKeyboard(editText)
    }
}
