/*
 * Courseware entry extending BaseInfo, with a title, a course count, a saved flag and a courseware
 * URL.
 */
package com.dalronia.carrytreasure.bean.version7

import com.dalronia.carrytreasure.bean.BaseInfo

class WareModel:BaseInfo() {
    var title: String? = ""
    var courseNum:Int?=0
    var ifSaved:String? = ""
    var coursewareUrl: String? = ""
}
