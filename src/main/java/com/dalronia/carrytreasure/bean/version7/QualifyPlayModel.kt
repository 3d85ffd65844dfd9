package com.dalronia.carrytreasure.bean.version7

/**
 * 播放实体类
 */
class QualifyPlayModel {
    /**
     * title : 课程标题
     * type : 课程类型（0语音 1视频 ）
     * duration : 时长(分)
     * ifCollected : 是否已收藏(0:未收藏，1：已收藏)
     * videoUrl : 观看视频或者音频地址
     * ifListened : 是否已听(0:未听完，1：已听完)
     * ifHasTest : 是否有测评(0:没有，1：有)
     * ifGotScore : 是否获得体验分(0:未获取，1：已获取)
     */
    var courseId = 0
    var courseRoomId = 0
    var title: String? = ""
    var type: String? = ""
    /**
     * Duration is in minutes, unlike audioTime in the PPT model, which is in seconds.
     */
    var duration = 0
    /**
     * All the flag fields here are strings holding "0" or "1", so compare them as text. An empty
     * string means no value has been set.
     */
    var ifCollected: String? = ""
    var videoUrl: String? = ""
    var ifListened: String? = ""
    var ifHasTest: String? = ""
    var ifGotScore: String? = ""
    var levelId = 0
    var courseRoomShareImg: String? = ""
}
