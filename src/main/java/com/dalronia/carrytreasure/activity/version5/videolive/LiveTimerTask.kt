/*
 * Runnable that updates the live-duration label from the activity's lastTickMillis, stores the
 * elapsed whole seconds in pptElapsed, then reposts itself one second later.
 */
package com.dalronia.carrytreasure.activity.version5.videolive

import android.widget.TextView

import com.dalronia.saleshelper.R

import unnamed.DateUtil

class LiveTimerTask(private val activity: VideoLiveActivity) : Runnable {
    override fun run() {
        val srcTimeTamp = System.currentTimeMillis()
        var timearray = DateUtil.getTimeDifference(srcTimeTamp.toString(), activity.lastTickMillis.toString())
        // Integer division drops the remainder, so 90500 ms gives 90.
        activity.pptElapsed = (srcTimeTamp - activity.lastTickMillis) / 1000
        // Elements 1, 2 and 3 of the difference array each print as a two-digit field, joined by
        // colons.
        activity.findViewById<TextView>(R.id.tv_time).text = "时长 " + String.format(
            "%02d", timearray[1]
        ) + ":" + String.format("%02d", timearray[2]) + ":" + String.format(
            "%02d",
            timearray[3]
        )
        // 每秒刷新一次直播时长
        activity.autoScrollHandler.postDelayed(this, 1000)
    }
}
