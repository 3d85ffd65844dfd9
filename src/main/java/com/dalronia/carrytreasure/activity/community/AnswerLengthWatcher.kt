/*
 * Shows a toast while the trimmed answer is 2000 characters or longer; the other two callbacks do
 * nothing.
 */
package com.dalronia.carrytreasure.activity.community

import android.text.Editable
import android.text.TextWatcher
import unnamed.ToastUtils

class AnswerLengthWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // This runs on every edit at or above the limit, so the toast repeats, and the text itself
        // is never cut.
        if(s.toString().trim().isNotEmpty() && s.toString().trim().length >= 2000)
        {
         ToastUtils.show("答案最多2000个字")
        }
    }

}
