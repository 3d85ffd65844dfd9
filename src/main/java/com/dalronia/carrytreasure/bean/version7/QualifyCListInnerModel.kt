package com.dalronia.carrytreasure.bean.version7

import java.io.Serializable

/**
 * Serializable because QualifyCListModel holds a list of these; dropping it breaks serializing the
 * parent.
 */
class QualifyCListInnerModel : Serializable{
    var title: String? = ""//名称
    var type: String? = ""//类型
    var videourl: String? = ""//视频
    var ifListened: String? = ""//是否听过
    var ifTested: String? = ""//是否已测试
    var ifHasTest: String? = ""//是否有测试
    var courseRoomId = 0//课程id
    var courseId = 0//小课程id
}
