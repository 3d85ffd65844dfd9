/*
 * Serializable holder of one user's card details; every field is a nullable string that starts
 * empty.
 */
package com.dalronia.carrytreasure.bean.informations

import java.io.Serializable

class CardModel : Serializable {
    var userid: String? = ""
    var username: String? = ""
    var headurl: String? = ""
    var wechatno: String? = ""
    var wechaturl: String? = ""
    var introduce: String? = ""
    var bgpic: String? = ""
    var mobile: String? = ""
}
