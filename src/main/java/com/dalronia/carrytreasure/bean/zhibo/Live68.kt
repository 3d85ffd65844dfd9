/*
 * Holds a course list response built on BaseInfo; each entry is an InnerInfo carrying course
 * identity, payment, sharing, group and display fields, mostly as strings.
 */
package com.dalronia.carrytreasure.bean.zhibo

import com.dalronia.carrytreasure.bean.BaseInfo

class Live68 : BaseInfo() {
    var courselist: MutableList<InnerInfo> = mutableListOf()

    /**
     * As an inner class, every InnerInfo keeps a reference to its outer Live68 and can only be
     * created through a Live68 instance.
     */
    inner class InnerInfo {
        var levelId: Int = 0
        var tcourseid: Int = 0
        var coursetype: String = ""//课程类型：1=正常课程，3=精选直播
        var courseid: String = ""
        var title: String = ""
        var courseroomtitle: String? = ""
        var listimg: String = ""
        var author: String = ""
        var coursenum: String = ""
        var learntime: String = ""
        var personid: String = ""
        var actualpay: String = ""
        var codepay: String = ""
        var paytime: String = ""
        var isfree: String? = ""
        var isbuy: String? = ""
        var source: String? = ""
        var online: String? = ""
        var ismicro: String? = "" //0-系列课 1-微课
        var speed: String? = "0"  //0-正常 1-倍速
        var isofficial: String? = "" //0-非官方 1-官方
        var type: String? = ""//type=1版本1.0     type=2版本2.0
        var ifusergive: String? = ""//0非赠送1赠送
        var num: String? = "" //直播预告
        var sharedesc: String? = ""//分享内容
        var sharetitle: String? = ""//分享标题
        var sharepic: String? = ""//分享的图片
        var shareurl: String? = ""//分享的链接
        var candelete: String? = ""//是否能删除，0-不能 1-能删除
        var dr: String? = ""
        var timetitle: String? = ""
        var failuretime: String? = ""
        // Defaults to "1", and diffgroup below defaults to "0", so entries that never receive
        // these fields still get those values.
        var mytype: String? = "1"
        var diffgroup: String? = "0"//普通课程不用做特殊判断 默认0即可
        var diffperson: String? = ""//该课程下的组队人数
        var againbuy: String? = ""//是否重复购买 0-未购买过 1-已购买过 重复购买弹提示
        var groupurl: String? = ""//组队课二维码
        // These two flags are Booleans, unlike the other flag fields here, which are strings such
        // as "0" or "1".
        var isclick: Boolean = false
        var showdelete: Boolean = false
    }
}
