package com.dalronia.carrytreasure.bean.version7

/**
 * 播放PPT相关的ppt实体
 */
class QualifyPlayPptModel {
    /**
     * courseId : 课程id
     * sort : 页码
     * audioUrl : 音频地址
     * audioTime : 音频总时长(秒)
     * imgUrl : ppt地址
     */
    var audioId = 0
    var courseId = 0
    var sort = 0
    /**
     * Audio length is in seconds, while QualifyPlayModel.duration is in minutes.
     */
    var audioTime = 0
    var imgUrl: String? = ""
    var audioUrl: String? = ""
}
