/*
 * Truncates the input field's text to its first 20 characters whenever an edit makes it longer,
 * then moves the cursor to the end and shows a notice.
 */
package com.dalronia.carrytreasure.activity.team

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import unnamed.ToastUtils

/**
 * 输入框部门名检测
 */
class DepartmentNameWatcher(val inputEdt: EditText): TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        var editable = s.toString()
        if (editable.length > 20) {
            editable = editable.substring(0, 20)
            // This re-fires the watcher, which then finds exactly 20 characters and stops.
            inputEdt.setText(editable)
            inputEdt.setSelection(20)
            ToastUtils.show("部门名称最多20个字")
        }

    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }

}
