package com.dalronia.carrytreasure.bean.version7

import java.io.Serializable

/**
 * Serializable so a whole course detail can be passed as one object; every nested type it holds
 * must stay Serializable too.
 */
class QualifyCDetailModel :Serializable{
    var title: String? = ""//课程标题
    var topImg: String? = ""//头部图片
    var courseRoomId = 0//课程id
    var introduction: String? = ""//课程简介
    var progress: String? = ""//课程进展
    var tips: String? = ""//温馨提示
    var buttonText: String? = ""//领取状态
    var classHour = 0//课时
    var sectionNum = 0//小节数
    var learnedNum = 0//已学习节数
    var courseNum = 0
    var price = 0.0//价格
    var oldprice = 0.0//老价格
    var sharetitle: String? = ""//分享标题
    var sharedesc: String? = ""//分享描述
    var sharepic: String? = ""//分享logo
    var shareurl: String? = ""//分享url
}
