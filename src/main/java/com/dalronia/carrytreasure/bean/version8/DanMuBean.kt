package com.dalronia.carrytreasure.bean.version8

/**
 * One bullet comment; vtime places it on the video timeline.
 */
class DanMuBean {
    var danmuid = 0//主键,
    var courseid: String? = ""//课程id,
    var userid: String? = ""//用户id,
    var content: String? = ""//弹幕内容,
    var createtime: String? = ""//创建时间,
    var vtime: Float? = 0f//视频时间
}
