/*
 * Serializable holder of nullable string fields plus a list of nested serializable UserInfo
 * entries.
 */
package com.dalronia.carrytreasure.bean.version5

import java.io.Serializable
import java.util.ArrayList

class GroupBuyInfo :Serializable{

    /**
     * remainingtime : 203589
     * invalidtime : 0
     * price : 1013
     * diffnum : 0
     * groupid : 3
     * userinfo : []
     */

    var remainingtime: String? = "0"
    /**
     * Defaults to "0", as do remainingtime and diffnum, so parsing an unset value as a number
     * gives zero.
     */
    var invalidtime: String? = "0"
    var price: String? = ""
    var diffnum: String? = "0"
    var groupid: String? = ""
    var userinfo: List<UserInfo>? = ArrayList()

    class UserInfo :Serializable{
        var username: String? = ""
        var qnheadurl: String? = ""
    }
}
