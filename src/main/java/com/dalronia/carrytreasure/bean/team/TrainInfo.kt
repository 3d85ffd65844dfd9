/*
 * Holds one training entry as mutable nullable properties; counts such as membernum and testnum
 * are strings, so callers parse them before arithmetic.
 */
package com.dalronia.carrytreasure.bean.team

class TrainInfo {
    var trainid: String? = ""
    var trainname: String? = ""
    var sendtime: String? = ""
    var membernum: String? = ""
    var isrecall: String? = ""
    var hasplayratio: String? = ""
    var dotestnum: String? = ""
    var testnum: String? = ""
    var truenum: String? = ""
    var memberlist: MutableList<NodeInfo>? = mutableListOf()
    var createtime: String? = ""
    var allcoursenum: String? = ""
}
