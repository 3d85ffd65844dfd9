/*
 * A serializable section that pairs a title with its BuyInfo list, which starts empty.
 */
package com.dalronia.carrytreasure.bean.version7

import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import java.io.Serializable

class CourseMunu : Serializable{
    var sectiontitle:String? = ""
    var courselist:List<BuyInfo>? = ArrayList()
}
