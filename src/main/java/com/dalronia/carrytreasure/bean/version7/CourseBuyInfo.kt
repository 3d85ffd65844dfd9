/*
 * Extends BaseInfo with a text field and three nullable lists that start empty; courselist and
 * data both hold CourseBuyItem, and pointsOrderList holds StoreBuyInfo.
 */
package com.dalronia.carrytreasure.bean.version7

import com.dalronia.carrytreasure.bean.BaseInfo

class CourseBuyInfo: BaseInfo() {
    var vipShowText:String?=""
    var courselist:MutableList<CourseBuyItem>?= mutableListOf()
    var data:MutableList<CourseBuyItem>?= mutableListOf()
    var pointsOrderList:MutableList<StoreBuyInfo>?= mutableListOf()//积分商城订单(points-01)
}
