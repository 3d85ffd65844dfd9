/*
 * Member-management response extending BaseInfo, with role and share fields plus a mutable list of
 * NodeInfo.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * 架构成员管理
 */
class Team04Info : BaseInfo(){
    var role:String? = ""
    var sharetitle:String? = ""
    var sharecontent:String? = ""
    var shareurl:String? = ""
    var shareimg:String? = ""
    var nodelist:MutableList<NodeInfo>? = ArrayList()
}
