/*
 * Holds one user row, including inviter, handler and reason text, as nullable strings that start
 * empty.
 */
package com.dalronia.carrytreasure.bean.team

import java.io.Serializable

/**
 * Implements Serializable so instances can go through Java object serialization; every property is
 * a String, which is itself serializable.
 */
class UserList : Serializable {
    var userid: String? = ""
    var inviteusername: String? = ""
    var handleusername: String? = ""
    var type: String? = ""
    var applyid: String? = ""
    var username: String? = ""
    var headurl: String? = ""
    var reason: String? = ""
    var groupname: String? = ""
    var mobile: String? = ""
    var memberid: String? = ""
    var headpic: String? = ""
    var showtext: String? = ""
}
