/*
 * Holds one course order row as flat fields. coursenum, speed and diffgroup default to "0", mytype
 * defaults to "1", and payinfolist starts as an empty but nullable list.
 */
package com.dalronia.carrytreasure.bean.version7

class CourseBuyItem {
    var orderid:String?=""
    var obligation:String?=""
    var obligationfailuretime:String?=""
    var coursenum:String?="0"
    var paymoney:String?=""
    var lecturername:String?=""
    var coursetype:String?=""
    var courseid:String?=""
    var ifusergive:String?=""
    var num:String?=""
    var title:String?=""
    var listimg:String?=""
    var timetitle:String?=""
    /**
     * actualpay and codepay are the only non-null fields here, so assigning null to either does
     * not compile.
     */
    var actualpay:String = ""
    var codepay: String = ""
    var online:String?=""
    var speed:String?="0"
    var isofficial:String?=""
    var candelete:String?=""
    var dr:String?=""
    var mytype:String?="1"
    var diffgroup:String?="0"
    var diffperson:String?=""
    var againbuy:String?=""
    var groupurl:String?=""
    var sharedesc:String?=""
    var sharetitle:String?=""
    var sharepic:String?=""
    var shareurl:String?=""
    var failuretime:String?=""
    var refundedmoney:String?=""
    var price:String?=""
    var payinfolist:MutableList<PayInfo>?= mutableListOf()
    var refundstatus:String?=""
    var timenum:String?=""
}
