package com.dalronia.carrytreasure.bean.team

/**
 * Which of the other fields apply is keyed by type; isofficial only applies when type is draft.
 */
class CourseInfo {
    var type:String? = ""//class：直播课堂;lesson/draft/inform/join
    var courseid:String? = ""//课程id
    /**
     * The flag is kept as a string, so compare it with "1" or "0" rather than as a boolean.
     */
    var istest:String? = "0"//1：是测试，0：不是。
    var showtext:String? = ""//显示名称
    var createtime:String? = ""//时间
    var title:String? = ""//标题
    var ismicro:String? = ""//直播等级1系统级2定制级
    var isofficial:String? = ""//是不是官方，类型为draft时使用0普通 1官方
}
