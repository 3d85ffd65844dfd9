/*
 * A named group of CourseItemInfo entries, with a play flag and the id of the course being played.
 */
package com.dalronia.carrytreasure.bean.version7

import com.dalronia.carrytreasure.bean.zhibo.CourseItemInfo

class CourseItemGroup {
    var mPlayStatus = false
    var mName: String? = ""
    var courseroomid: String? = ""
    var mPlayCourseId: String? = ""
    var mList: List<CourseItemInfo>? = ArrayList()

}
