/*
 * Extends BaseInfo with DbClassify and DbList lists, both null until set, plus a url string and
 * two VIP flag strings.
 */
package com.dalronia.carrytreasure.bean.version7

import com.dalronia.carrytreasure.bean.BaseInfo

class DbInfo : BaseInfo(){

    var classifyList: List<DbClassify>? = null
    var dataBankList: MutableList<DbList>? = null
    var dataBankUrl: String? = ""
    var ifTopVip: String? = ""
    var ifOldVip: String? = ""
}
