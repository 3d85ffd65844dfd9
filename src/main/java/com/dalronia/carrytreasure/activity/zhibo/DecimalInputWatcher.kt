/*
 * Keeps an EditText's text a decimal amount: at most two digits after the dot, "0" added before a
 * bare dot, and no leading zero before a digit. The watcher is attached to the same EditText it
 * edits, so each setText here re-enters onTextChanged with the corrected text.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 限制输入框只能输入小数点后两位
 */

class DecimalInputWatcher
/**
 * @param editText
 * 编辑框的数据
 */
    (private val editText: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        var s = s
        //删除“.”后面超过2位后的数据
        if (s.toString().contains(".")) {
            // Counts the digits after the dot: "1.234" gives 5-1-1=3, so the text is cut to
            // "1.23".
            if (s.length - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                    s.toString().indexOf(".") + 3)
                editText.setText(s)
                if (start == s.length) {
                    editText.setSelection(start)
                } else {
                    editText.setSelection(start + 1)
                }
            }
        }
        //如果"."在起始位置,则起始位置自动补0
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0$s"
            editText.setText(s)
            editText.setSelection(2)
        }

        //如果起始位置为0,且第二位跟的不是".",则无法后续输入
        if (s.toString().startsWith("0")
            && s.toString().trim().length > 1
        ) {
            // A leading zero may only be followed by "."; "05" becomes "5", while "0" and "0.5"
            // stay.
            if (s.toString().substring(1, 2) != ".") {
                editText.setText(s.subSequence(1, s.length))
                editText.setSelection(1)
            }
        }
    }

    override fun afterTextChanged(s: Editable) {}
}
