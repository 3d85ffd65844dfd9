/*
 * Serializable holder pairing a title with a nullable list of nullable detail rows.
 */
package com.dalronia.carrytreasure.bean.zhibo

import java.io.Serializable

class CourseRoomIntroducesInfo : Serializable {
    //课堂详情
    //标题
    var title:String? = ""
    //每一行详情
    var courseRoomIntroduceDetails:MutableList<CourseRoomIntroducesDetail?>? = mutableListOf()
}
