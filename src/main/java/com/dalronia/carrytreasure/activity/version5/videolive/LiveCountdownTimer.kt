/*
 * Every second, rebuilds the countdown text view from the time left until the course start time,
 * split into days, hours, minutes and seconds, with the number runs styled through the activity.
 */
package com.dalronia.carrytreasure.activity.version5.videolive

import android.os.CountDownTimer
import android.text.SpannableString
import android.widget.TextView
import com.dalronia.saleshelper.R
import unnamed.DateUtil

/**
 * 倒计时器
 *
 * 显示距离开播时间的“天 时 分 秒”格式化信息。
 */
class LiveCountdownTimer(
    millis: Long?,
    private val activity: LiveCourseActivity
) : CountDownTimer(millis as Long, 1000) {

    /**
     * The timer's own millis is unused; each tick recomputes from the wall clock and the course
     * starttime.
     */
    override fun onTick(l: Long) {
        val nowDate = System.currentTimeMillis().toString()
        val startDate = activity.course?.starttime
        val countdown = DateUtil.getCountdownParts(nowDate, startDate)

        val day = String.format("%02d", countdown[0])
        val hour = String.format("%02d", countdown[1])
        val min = String.format("%02d", countdown[2])
        val sec = String.format("%02d", countdown[3])
        val value = "$day 天  $hour 时  $min 分  $sec 秒"

        // For "05 天  03 时  07 分  09 秒" the indices are 3, 9, 15 and 21, so applyTitleStyle gets
        // 0–3, 5–9, 11–15 and 17–21, each range ending at a unit character.
        val index1 = value.indexOf("天")
        val index2 = value.indexOf("时")
        val index3 = value.indexOf("分")
        val index4 = value.indexOf("秒")

        val ssb = SpannableString(value)
        activity.applyTitleStyle(ssb, 0, index1)
        activity.applyTitleStyle(ssb, index1 + 2, index2)
        activity.applyTitleStyle(ssb, index2 + 2, index3)
        activity.applyTitleStyle(ssb, index3 + 2, index4)

        activity.findViewById<TextView>(R.id.tv_countdown).text = ssb
    }

    /**
     * Nothing runs at the end, so the last tick's text stays shown.
     */
    override fun onFinish() {
    }
}
