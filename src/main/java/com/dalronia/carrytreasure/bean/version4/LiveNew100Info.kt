/*
 * Response data with a VIP price, two nullable strings and a ClassOneBean list.
 */
package com.dalronia.carrytreasure.bean.version4

import com.dalronia.carrytreasure.bean.BaseInfo

class LiveNew100Info : BaseInfo() {
    var vipPrice:Double=0.0
    var officalTag:String?=""
    var ifTopVip:String?=""
    var classonelist:List<ClassOneBean>?= ArrayList()
}
