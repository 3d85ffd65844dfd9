/*
 * Carries one row of a listening summary: a course or exam title, listener counts, times, answer
 * tallies and lecturer, all as nullable strings.
 */
package com.dalronia.carrytreasure.bean.zhibo

class CourseListenInfo {
    var title: String? = ""
    var listennum: String? = "" //听课人数
    var alllistennum: String? = ""
    var listentime: String? = ""
    var effectivetime: String? = "" //有效时长
    var type: String? = ""// 1期末考试
    var liveuid: String? = ""// 讲师id
    var courseid: String? = ""
    var answernum: String? = ""// 答题数
    var allrightnum: String? = ""// 正确数
    var isofficial: String? = "" //是否官方课程：1是
}
