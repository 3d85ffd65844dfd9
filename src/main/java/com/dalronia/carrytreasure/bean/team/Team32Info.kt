/*
 * Carries a team's detail fields plus a UserList list; every field is a nullable String defaulting
 * to empty except userlist, which starts as an empty mutable list.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

class Team32Info : BaseInfo() {
    var teamid: String? = ""
    var applynum: String? = ""

    var teamname: String? = ""

    var introduce: String? = ""

    var logo: String? = ""

    var coverimg: String? = ""
    var userlist: MutableList<UserList>? = ArrayList()

    var personnum: String? = ""

    var role: String? = ""

    var shareurl: String? = ""

    var shareimg: String? = ""

    var sharetitle: String? = ""

    var sharecontent: String? = ""

    var sumobile: String? = ""

    var iscommend: String? = ""

}
