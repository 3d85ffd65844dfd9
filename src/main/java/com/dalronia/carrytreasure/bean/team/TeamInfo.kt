/*
 * Holds team and group fields as nullable strings, plus a non-null memberisselect flag.
 */
package com.dalronia.carrytreasure.bean.team

class TeamInfo {
    var teamid: String? = ""
    var listimg: String? = ""
    var teamname: String? = ""
    var isnew: String? = ""
    var isexist: String? = ""
    var introduce: String? = ""
    var status: String? = ""
    var msg: String? = ""
    var membernum: String? = ""

    var groupid: String? = ""
    var groupname: String? = ""
    /**
     * Starts false and is the only Boolean field here.
     */
    var memberisselect = false
}
