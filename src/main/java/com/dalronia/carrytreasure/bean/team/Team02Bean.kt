/*
 * One node shown on the team home page, held in Team02Info.adminnode and commonnode; every field
 * is a nullable string.
 */
package com.dalronia.carrytreasure.bean.team

class Team02Bean{
    var nodeid: String? = ""
    var nodepic: String? = ""
    var nodename: String? = ""
    var type: String? = ""
    var bannertype: String? = ""
    var desurl: String? = ""
    var value: String? = ""
    var inforid: String? = ""
    var needlogin: String? = ""
    var isshare: String? = ""
    var sharevalue: String? = ""
    /**
     * Only shownewpoint defaults to "N"; every other field starts as an empty string.
     */
    var shownewpoint: String? = "N"
    var nodecolor: String? = ""
    var groupname: String? = ""
    var isshow: String? = ""
    var advname:String? = ""
    var sharecount:String? = ""
    var code:String? = ""
    var extravalue:String? = ""
    var trackList: String? = ""
}
