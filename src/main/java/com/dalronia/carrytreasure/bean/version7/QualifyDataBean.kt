package com.dalronia.carrytreasure.bean.version7

/**
 * Flattens a section (QualifyCListModel) and its lessons (QualifyCListInnerModel) into one row
 * type; ids are nullable here, unlike the source models.
 */
class QualifyDataBean {
    var title: String? = ""//名称
    var type: String? = ""//类型
    var videourl: String? = ""//视频
    var ifListened: String? = ""//是否听过
    var ifTested: String? = ""//是否已测试
    var ifHasTest: String? = ""//是否有测试
    var courseRoomId: Int? = 0//课程id
    var courseId: Int? = 0//小课程id
    /**
     * Local UI state only, defaulting to collapsed.
     */
    var ifExpand = false//标识是否展开
    var titleParent: String? = ""//父标题名称
    var sumNum = 0//总课程数量
    var learnedNum = 0//已学课程数量
    var ifLearned: String? = ""//是否已学习
}
