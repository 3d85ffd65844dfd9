/*
 * Data holder built on BaseInfo with many mutable properties, mostly nullable strings that start
 * empty. No methods act on them.
 */
package com.dalronia.carrytreasure.bean.version4p3

import com.dalronia.carrytreasure.bean.Advlist
import com.dalronia.carrytreasure.bean.BaseInfo

class LiveNew96Info : BaseInfo() {
    /**
     * Unlike most fields here, this one is non-null, so it always holds text. It starts as "00".
     */
    var vipGrade: String = "00"
    var bannerList: MutableList<Advlist>? = mutableListOf()
    var viptext: String? = ""
    var ifPerfect: String? = ""
    var viptime: String? = ""
    var mypointsurlNew: String? = ""
    var notpartnerurl: String? = ""
    var pointstaskurl: String? = ""
    var shareweburl: String? = ""
    var recruiturl: String? = ""

    var rankName: String? = ""
    var rankStr: String? = ""
    var rank: String? = ""

    var classVipStr: String? = ""
    var classVip: String? = ""

    var knowledgeVip: String? = ""
    var knowledgeVipStr: String? = ""

    /**
     * This field and rankScore start as "0" rather than empty text, as does couponnum below.
     */
    var learnTime: String? = "0"
    var rankScore: String? = "0"
    /**
     * An Int that cannot be null and starts at 1.
     */
    var ifprompt: Int = 1

    var mypointsorderurl: String? = ""
    var willexpire: String? = ""

    var couponnum: String? = "0"
    /**
     * A nullable Long that starts at zero, unlike the string fields around it.
     */
    var coupontime: Long? = 0

    var ifTopVip: String? = ""
    var ifTestTopVip: String? = ""
    var invitetag: String? = ""
    var inviteicon: String? = ""
    var invitetext: String? = ""
}
