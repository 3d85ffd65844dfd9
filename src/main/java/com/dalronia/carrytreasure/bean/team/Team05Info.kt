/*
 * Personal team list response extending BaseInfo, wrapping a list of TeamInfo.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * 个人团队列表
 */

class Team05Info : BaseInfo(){
    var teamlist:List<TeamInfo>? = ArrayList()
}
