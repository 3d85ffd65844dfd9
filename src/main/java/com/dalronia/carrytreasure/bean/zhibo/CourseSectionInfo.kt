/*
 * Serializable section bean with a non-null title and two separate course item lists, both empty
 * by default.
 */
package com.dalronia.carrytreasure.bean.zhibo

import java.io.Serializable

class CourseSectionInfo : Serializable {
    //课堂标题
    var sectiontitle:String = ""
    //课堂小节课程列表
    var courselist:MutableList<CourseItemInfo> = mutableListOf()
    //课堂直播列表
    var livelist:MutableList<CourseItemInfo> = mutableListOf()
}
