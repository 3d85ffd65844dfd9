package com.dalronia.carrytreasure.bean.zhibo

/**
 * String fields default to "", so missing keys read as ""; personlist stays null until set.
 */
class Course15 {
    var status: String? = "" //直播间状态（0未开始 1直播中 2已结束）
    var msg: String? = "" //如果status值为0,则返回“程序未开始”。
    var timelength: String? = "" // 对应视频时长
    var alllistennum: String? = "" //听课总人数+1
    var audiotime: String? = ""
    var alleffectivetime: String? = "" //所有听课人数有效时长
    var personnum: String? = "" //当前有效人数+1
    var personlist: ArrayList<CoursePersonInfo>? = null //出席用户列表
}
