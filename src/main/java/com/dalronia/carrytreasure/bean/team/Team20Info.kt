/*
 * Joined teams sit in a List-typed field; recommended teams in a mutable one.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * 我参与的团队
 */
class Team20Info : BaseInfo(){
    var joinlist:List<TeamInfo>? = ArrayList()
    var commendlist:MutableList<TeamInfo>? = ArrayList()
}
