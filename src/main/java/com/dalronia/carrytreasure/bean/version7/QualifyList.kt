package com.dalronia.carrytreasure.bean.version7

class QualifyList {
    var title: String? = ""//String 标题
    var desc: String? = ""//String 描述
    var listImg: String? = ""//String 列表图片
    var picUrl: String? = ""//String 背景url
    var toType = 0
    var levelId = 0

    var trainRights = false//Boolean 是否显示培训权益
    var classNum = 0//Int 培训课程数量
    var learnTime = 0//Int 培训课程时间
    /**
     * Zero means learning has not started, so it is not the same as zero progress.
     */
    var schedule = 0.0//Double 课程学习进度，0 表示未开启学习
    var price = 0.0//Double 证书价格
}
