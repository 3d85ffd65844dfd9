package com.dalronia.carrytreasure.bean.zhibo

/**
 * Fields default to empty strings, so missing keys read as ""; both lists stay null until set.
 */
class Course14 {
    var status: String? = "" //直播间状态（0未开始 1直播中 2已结束）
    var msg: String? = "" //如果status值为0,则返回“程序未开始”
    /**
     * Effective listening length of this class.
     */
    var timelength: String? = "" //有效上课时长
    var alleffectivetime: String? = "" //所有听课人数的有效时长
    var personnum: String? = "" //总听课人数+1
    var courselist: ArrayList<CourseListenInfo>? = null //下课列表
    var listenlist: ArrayList<CourseListenInfo>? = null //课程列表，执行倒叙列出
}
