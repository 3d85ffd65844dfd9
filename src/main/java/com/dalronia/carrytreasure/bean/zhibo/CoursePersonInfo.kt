package com.dalronia.carrytreasure.bean.zhibo

/**
 * Every field is nullable and defaults to "", so missing keys read as empty strings.
 */
class CoursePersonInfo {
    var personid: String? = "" ///////////////用户id
    var headurl: String? = ""////用户头像
    var username: String? = ""////用户昵称
    var isrz: String? = ""// “1”认证；“2”未认证
    var listentime: String? = "" ////上课时长
    var effectivetime: String? = "" ////有效时长
    var answered: String? = "" ////答题数
    var right: String? = "" ////正确数
}
