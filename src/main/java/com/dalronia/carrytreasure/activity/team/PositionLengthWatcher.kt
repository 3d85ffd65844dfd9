/*
 * Caps the watched EditText at 20 characters by writing back the first 20, moving the cursor to
 * the end and showing a toast.
 */
package com.dalronia.carrytreasure.activity.team

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import unnamed.ToastUtils

class PositionLengthWatcher(val name: EditText): TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val result = s.toString()
        if (result.length > 20){
            val str1 = result.substring(0,20)
            // setText calls onTextChanged again, but with exactly 20 characters the check fails,
            // so it stops after one pass.
            name.setText(str1)
            name.setSelection(20)
            ToastUtils.show("职位名称最多20个字")
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
