/*
 * Team home-page response extending BaseInfo: team name, cover image and role fields, plus nodes
 * split into admin and common Team02Bean lists.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * 团队首页节点
 */
class Team02Info :BaseInfo(){
    var teamname:String? = ""
    var coverimg:String? = ""
    var memberid:String? = ""
    var myteamnew:String? = ""
    var roleid:String? = ""
    var adminnode:List<Team02Bean>? = ArrayList()
    var commonnode:List<Team02Bean>?=ArrayList()
}
