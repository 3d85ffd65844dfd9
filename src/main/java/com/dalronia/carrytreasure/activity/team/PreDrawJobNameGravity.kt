/*
 * Sets the job_name label's gravity once, just before the next draw: right when the text fits on
 * one line and left when it wraps.
 */
package com.dalronia.carrytreasure.activity.team

import android.view.Gravity
import android.view.ViewTreeObserver
import android.widget.TextView
import com.dalronia.saleshelper.R

class PreDrawJobNameGravity(private val activity: TeamEditMemberActivity): ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        activity.findViewById<TextView>(R.id.job_name).viewTreeObserver.removeOnPreDrawListener(this)
        activity.findViewById<TextView>(R.id.job_name)?.let {
            if (it.lineCount == 1) {
                it.gravity = Gravity.RIGHT
            } else {
                it.gravity = Gravity.LEFT
            }
        }
        // The listener removes itself first, so it runs only once; returning false skips this
        // frame so the next one uses the new gravity.
        return false
    }
}
