/*
 * Holds a fixed-reference NoticeInfo list whose contents can still change.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

class Team37Info : BaseInfo() {
    val noticelist: MutableList<NoticeInfo>? = ArrayList()
}
