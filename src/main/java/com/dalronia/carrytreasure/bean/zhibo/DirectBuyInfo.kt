/*
 * Plain record of twelve non-null string fields, each empty by default.
 */
package com.dalronia.carrytreasure.bean.zhibo

class DirectBuyInfo {
    var type:String = ""
    var liveuid:String = ""
    var liveid:String = ""
    var seriesid:String = ""
    var title:String = ""
    /**
     * No explicit type is given; the empty literal makes this a non-null String.
     */
    var nickname = ""
    var personid:String = ""
    var buytime:String = ""
    var buynum:String = ""
    var discount:String = ""
    var refund:String = ""
    var refundtime:String = ""
}
