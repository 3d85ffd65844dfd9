/*
 * Wraps a non-null, initially empty, mutable list of Team02Bean entries.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

class Team53Info : BaseInfo() {
    var nodelist: MutableList<Team02Bean> = ArrayList()
}
