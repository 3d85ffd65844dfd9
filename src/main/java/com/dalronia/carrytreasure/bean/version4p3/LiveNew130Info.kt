/*
 * Data holder built on BaseInfo with one nullable list of RecordInfo entries that starts empty.
 * Each entry holds two nullable strings.
 */
package com.dalronia.carrytreasure.bean.version4p3

import com.dalronia.carrytreasure.bean.BaseInfo

class LiveNew130Info : BaseInfo() {
    var giveRecordList: MutableList<RecordInfo>? = mutableListOf()

    class RecordInfo {
        var username: String?=""
        var createtime:String?=""
    }
}
