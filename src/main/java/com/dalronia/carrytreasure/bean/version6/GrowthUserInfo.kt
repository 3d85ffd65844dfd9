/*
 * Holds a rank record; the three point fields are strings defaulting to "0", and isCurrent alone
 * is non-null, false by default.
 */
package com.dalronia.carrytreasure.bean.version6

class GrowthUserInfo {
    var rankname:String?=""
    //当前积分
    var currentpoints:String?="0"
    var basispoints:String?="0"
    //下一等级积分
    var nextpoints:String?="0"
    var endtime:String?=""
    var rank:String?=""
    var isCurrent:Boolean=false
    var currentrank:String?=""
}
