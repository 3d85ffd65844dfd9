/*
 * Extends BaseInfo with a courseroomid, title, share image and CourseSectionInfo list; the list
 * starts empty rather than null.
 */
package com.dalronia.carrytreasure.bean.version7

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.zhibo.CourseSectionInfo

class DownlaodInfo : BaseInfo(){

    var courseroomid: String? = ""
    var title: String? = ""
    var shareimg: String? = ""
    var sectionList: List<CourseSectionInfo>? = ArrayList()
}
