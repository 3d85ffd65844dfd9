/*
 * Holds four nullable, mutable text fields, each starting as an empty string.
 */
package com.dalronia.carrytreasure.bean.version4p3

class VipMasterInfo {
    var economizeprice: String? = ""
    var createtime: String? = ""
    var title: String? = ""
    var parentTitle: String? = ""
}
