package com.dalronia.carrytreasure.bean.version7

import java.io.Serializable

/**
 * Serializable, so EvaluateReplyModel in replylist must also stay serializable. showzananim is
 * client-side state with no matching label, and iszan defaults to "N", unlike most flags here.
 */
class EvaluateModel : Serializable{
    //是否显示点赞动画
    var showzananim:Boolean = false
    //评论id
    var evaluateid:String? = ""
    //评论者id
    var userid:String? = ""
    //评论人用户名
    var username:String? = ""
    //头像
    var headurl:String? = ""
    //	是否vip
    var isvip:String? = ""
    //	新版是否顶级vip
    var ifTopVip:String? = ""
    //评论内容
    var content:String? = ""
    //评分分数
    var score:String? = "0"
    //是否精选
    var isjing:String? = ""
    //添加时间
    var createtime:String? = ""
    //课程名称
    var coursetitle:String? = ""
    //点赞总数
    var zannum:String? = ""
    //是否被点过赞
    var iszan:String? = "N"
    //ip属地
    var ipProvince: String? = ""
    var replylist: List<EvaluateReplyModel>? = ArrayList()

}
