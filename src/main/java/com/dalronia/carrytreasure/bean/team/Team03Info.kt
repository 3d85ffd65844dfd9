/*
 * Lesson list response extending BaseInfo, holding LessonInfo entries that start empty.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * 课程列表
 */
class Team03Info : BaseInfo(){
    var lessonlist:List<LessonInfo>? = ArrayList()
}
