package com.dalronia.carrytreasure.bean.zhibo

/**
 * Every field is a nullable String with a default, so a missing JSON key keeps the default rather
 * than null. Flags default to "N", so absent flags read as "no".
 */
class CourseRoomInfo {

    var courseroomid:String? = "" //当前课堂id
    var title:String? = "" //课堂标题
    var subtitle:String? = "" //课堂描述
    var roomuserid:String? = "" //老师的id
    var roomheadpic:String? = "" //老师头像
    var roomusername:String? = "" //老师昵称
    var renqi:String? = "" //老师人气
    var price:String? = "" //原价
    var coursenum:String? = "" //系列课总数
    var gradetitle:String? = "" //年级列表
    var nowprice:String? = "" //折扣价
    /**
     * Only "Y" means there is a notice. Any other value, including null, counts as no notice.
     */
    var isnew:String? = "N" //是否有最新公告：N没有、Y有
    var newupdatetime:String? = "" //最新的更新时间
    var newupdatetitle:String? = "" //最新的更新标题
    var votes:String? = ""  //询问课堂数
    var courseroomnum:String? = ""//上课课堂数
    var needpassword:String? = "N" //是否需要密码:N不需要、Y需要
    var type:String? = "" //课程类型：LIVECOURSE纯文字课程、LIVENEW1直播课程、LIVENEW19图文直播课程、LIVENEW0录播课程
    var newupdatetitlelist:MutableList<String?> = mutableListOf() //最新更新标题列表

    //我的
    var ifbuy:String? = "" //是否已经购买此课程
    var ispassword:String? = ""
    var tag:String? = ""
}
