/*
 * Mutable holder of user name, type, test flag, links, share details and group link, each a
 * nullable String that starts empty.
 */
package com.dalronia.carrytreasure.bean.version4

class HbbInfo {

    var username: String? = ""
    var qnheadurl: String? = ""
    var type: String? = ""
    var iftest: String? = ""
    var url: String? = ""
    var sharepic: String? = ""
    var sharetitle: String? = ""
    var shareurl: String? = ""
    var sharedesc: String? = ""
    var hbburl: String? = ""
    var ifHaveGroup:String? =""//是否有学习群
    var groupUrl:String? =""

}
