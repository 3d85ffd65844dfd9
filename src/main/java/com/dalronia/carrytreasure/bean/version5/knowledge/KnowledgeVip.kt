package com.dalronia.carrytreasure.bean.version5.knowledge

class KnowledgeVip {
    /**
     * Every field is a string defaulting to empty; flags such as iffailure and ifactivity are
     * compared as "Y"/"N" text, not booleans.
     */
    var failuretime: String?="" //cricleinfo ：circle_failure_time：付费时间
    var qnheadurl: String?="" //cricleinfo ：circle_avatar：用户头像
    var username: String?="" //cricleinfo ：circle_name：用户昵称   圈子知识+圈名称

    var qaNum: String?="" //cricleinfo ：questionAnswerNum：	问答数量
    var dayNum: String?="" //cricleinfo ：surplusNumber：	剩余天数

    var iffailure: String?="" //cricleinfo ：circle_if_failure：付费是否有效	是：Y,否：N

    var ifknowledgeVip: String?="" //cricleinfo ：if_knowledge_vip：是否开通知识圈付费，Y:开通 N:未开通
    var h5Url: String?=""

    var price: String?="" //cricleinfo ：circle_price_tag：标签开关文案

    var ifexpire: String?="" //cricleinfo ：circle_if_expire：是否过期

    var vipsharetitle: String?="" //cricleinfo ,sharetitle
    var vipsharedesc: String?="" //cricleinfo ,sharedesc
    var vipsharepic: String?="" //cricleinfo ,sharepic
    var vipshareurl: String?="" //cricleinfo ,shareurl

    var ruleUrl: String?="" //cricleinfo ,serviceUrl

    var ifactivity: String?="" //cricleinfo ，ifActivity：活动是否开启 关闭:N, 开启:Y
    var activitytext: String?="" //cricleinfo ,activityText：活动标题
    var activityurl: String?="" //cricleinfo ,activityUrl：活动链接

    var vipuserurl: String?="" //cricleinfo ,vipQnHeadUrl：会员用户头像
}
