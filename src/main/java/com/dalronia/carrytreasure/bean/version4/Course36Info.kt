/*
 * Extends BaseInfo with course pricing, share fields and group-buy data; all prices are strings,
 * and a separate groupshare set sits alongside the plain share fields.
 */
package com.dalronia.carrytreasure.bean.version4

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version5.GroupBuyInfo

class Course36Info : BaseInfo() {
    var price: String? = ""
    var oldprice: String? = ""
    var headurlList: MutableList<String>? = mutableListOf()
    var dayprice: String? = ""
    var economizeprice: String? = ""
    var type: String? = ""
    var dateInterval: String? = ""
    //分享部分
    var sharepic: String? = ""
    var sharetitle: String? = ""
    var shareurl: String? = ""
    var sharedesc: String? = ""
    var groupUrl: String? = ""//报团链接
    var ingroup: String? = ""//是否已经拼团

    /**
     * Group-buy detail entries; this starts as an empty list rather than null.
     */
    var groupbuydetaillist: MutableList<GroupBuyInfo>? = mutableListOf()
    var groupnum: String? = ""

    var groupsharetitle: String? = ""
    var groupsharedesc: String? = ""
    var groupsharepic: String? = ""
    var groupshareurl: String? = ""
}
