/*
 * Plain record of six nullable strings, each empty by default, including refund fields.
 */
package com.dalronia.carrytreasure.bean.zhibo

class GiftRecord {
    var usedmoney:String? = ""
    var unusedmoney:String? = ""
    var createtime:String? = ""
    var courseroomtitle:String? = ""
    var refundtime:String? = ""
    var isrefund:String? = ""
}
