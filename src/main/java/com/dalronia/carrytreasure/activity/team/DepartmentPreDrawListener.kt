/*
 * Sets the alignment of the department name view once, just before its next draw: right-aligned if
 * the text fits on one line, left-aligned if it wraps.
 */
package com.dalronia.carrytreasure.activity.team

import android.view.Gravity
import android.view.ViewTreeObserver
import android.widget.TextView

import com.dalronia.saleshelper.R

/**
 * 预览完成-绘制之前的监听
 */
class DepartmentPreDrawListener(val activity: TeamDepartmentSettingActivity): ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // The listener is removed first so the check runs only once per registration.
        activity.findViewById<TextView>(R.id.department_name).viewTreeObserver.removeOnPreDrawListener(this)
        if(activity.findViewById<TextView>(R.id.department_name)?.lineCount == 1) {
            activity.findViewById<TextView>(R.id.department_name)?.gravity = Gravity.RIGHT
        } else {
            activity.findViewById<TextView>(R.id.department_name)?.gravity = Gravity.LEFT
        }
        return false
    }
}
