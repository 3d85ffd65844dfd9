/*
 * Wraps a list of NewsList messages, each recording team, member and user ids, sender name and
 * headurl, content, type and send time.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

class Team91Info : BaseInfo() {
    var newslist: List<NewsList>? = ArrayList()

    class NewsList {
        var logid: String? = ""
        var teamid: String? = ""
        var memberid: String? = ""
        var userid: String? = ""
        var content: String? = ""
        var msgtype: String? = ""
        var sendtime: String? = ""
        var username: String? = ""
        var headurl: String? = ""
    }
}
