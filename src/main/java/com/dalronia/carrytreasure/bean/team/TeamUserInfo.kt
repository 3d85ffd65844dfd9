/*
 * Holds one team member's record as mutable nullable properties that start as empty strings or an
 * empty list, not null.
 */
package com.dalronia.carrytreasure.bean.team

class TeamUserInfo {
    var groupid: String? = ""
    var userid: String? = ""
    var parentid: String? = ""
    var groupname: String? = ""
    var username: String? = ""
    var headurl: String? = ""
    var mobile: String? = ""
    var role: String? = ""
    var type: String? = ""
    var memberid: String? = ""
    var allparentidlist: MutableList<String>? = mutableListOf()
}
