package com.dalronia.carrytreasure.bean.version4

/**
 * A single follow-trend item; ifread is a String flag, not a Boolean.
 */
class Qar43Bean {
    var username:String?="" //老师名称
    var qnheadurl:String?="" //老师头像
    var message:String?="" // 直播 开始 内容
    var totype:String?="" //是否是直播
    var toid:String?="" //直播id
    var createtime:String?="" //时间
    var ifread:String?="" //是否读过
    var id:String?=""
}
