/*
 * Member list response; allmembernum is a string, separate from memberlist's size.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * 部落成员列表
 */
class Team15Info  : BaseInfo(){
    var allmembernum:String? = ""
    var memberlist:List<UserList>? = ArrayList()
}
