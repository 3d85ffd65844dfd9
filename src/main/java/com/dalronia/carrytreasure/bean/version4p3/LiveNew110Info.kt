/*
 * Data holder built on BaseInfo with two nullable record lists that start empty. Both lists use
 * the nested Recordlist type.
 */
package com.dalronia.carrytreasure.bean.version4p3

import com.dalronia.carrytreasure.bean.BaseInfo

class LiveNew110Info : BaseInfo() {
    var recordlist: MutableList<Recordlist>? = mutableListOf()
    var knowledgeVipRecordList: MutableList<Recordlist>? = mutableListOf()

    /**
     * Every field is a nullable String that starts as empty text.
     */
    class Recordlist {
        var title: String? = ""
        var starttime: String? = ""
        var endtime: String? = ""
        var paymoney: String? = ""
        var myjifen: String? = ""
        var vipstatus: String? = ""
    }
}
