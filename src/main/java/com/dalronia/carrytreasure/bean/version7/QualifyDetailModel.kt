package com.dalronia.carrytreasure.bean.version7

class QualifyDetailModel {
    var levelTitle: String? = ""//标题
    var classNum = 0//课程数量
    var learnTime = 0//学习小时数
    var company: String? = ""//发证机构
    /**
     * Defaults to an empty array, yet may still be null.
     */
    var tag: Array<String>? = emptyArray()//标签
    var schedule = 0.0//学习进度
    var score = 0.0//考试分数
    var buttonText: String? = ""//获取学习资料
    var price = 0.0//价格
    var oldprice = 0.0//老价格
    var ifCertified: String? = ""//Y/N,是否已认证
    /**
     * Non-null type, unlike the other lists in these models.
     */
    var courseRoomList: List<QualifyCourseModel> = ArrayList()//课程列表
    var ifShowEvalSystem: String? = ""//是否显示测评体系
    var evalSystemUrl: String? = ""//url
    var tips: String? = ""//温馨提示
}
