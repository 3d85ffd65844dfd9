/*
 * Shows a toast while the trimmed question description is 1000 characters or longer; the other two
 * callbacks do nothing.
 */
package com.dalronia.carrytreasure.activity.community

import android.text.Editable
import android.text.TextWatcher
import unnamed.ToastUtils

class QuestionLengthWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // This fires on every change at or above the limit and does not shorten the text.
            if(s.toString().trim().isNotEmpty() && s.toString().trim().length>=1000)
            {
              ToastUtils.show("问题描述最多1000个字")
            }
    }

}
