/*
 * Team structure response extending BaseInfo, carrying team and member identifiers as strings.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * 架构列表
 */
class TEAM26Info : BaseInfo(){
     var teamid:String? = ""
     var role:String? = ""
     var teamname:String? = ""
     var userid:String? = ""
     var introduce:String? = ""
     var memberid:String? = ""
     var username:String? = ""
     /**
      * userlist and nodelist share the TeamUserInfo type; both start empty but may be set to null.
      */
     var userlist:List<TeamUserInfo>? = ArrayList()
     var nodelist:List<TeamUserInfo>? = ArrayList()
     var createtime:String? = ""
}
