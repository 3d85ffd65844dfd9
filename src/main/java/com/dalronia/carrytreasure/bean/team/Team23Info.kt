/*
 * Holds one team's basic profile as text fields, each defaulting to an empty string.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

class Team23Info : BaseInfo() {
    var teamid: String? = ""
    var teamname: String? = ""
    var teamsize: String? = ""
    var area: String? = ""
    var introduce: String? = ""
    var createtime: String? = ""
}
