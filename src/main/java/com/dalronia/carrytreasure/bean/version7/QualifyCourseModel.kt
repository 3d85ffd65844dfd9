package com.dalronia.carrytreasure.bean.version7

/**
 * Not Serializable, so it cannot be stored inside the Serializable course models as they stand.
 */
class QualifyCourseModel {
    var title: String? = "" //String 课程标题
    var listImg: String? = "" //String 课程图片
    var courseRoomId = 0 //Int 课程类型  id
    var type = 0 //Int 课程类型
    var finishNum = 0 //Int 已学习课程数
    var allNum = 0 //Int 所有课程数
    var testUrl: String? = "" //String 点击的跳转URL
    var testType: String? = "" //String 考试/证书类型
}
