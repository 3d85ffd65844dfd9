package com.dalronia.carrytreasure.bean.version8

class NewUserCourse {
    /**
     * Received state is a string flag, "1" or "0", not a boolean.
     */
    var ifreceivecourse: String? = ""//1=>已领取；0=>未领取,
    var title: String? = ""//标题,
    var topimg: String? = ""//顶部头部,
    var roomheadpic: String? = ""//老师照片,
    var newUserWelfareUrl: String? = ""//规则页面,
    var sharepic: String? = ""//分享图,
    var courseroomid: String? = ""//用其领取课程和查看详情
    var roomusername: String? = ""//主播名称,
    var renqi: String? = ""//人气,
    /**
     * Price is only a default display value; the real price needs a separate request.
     */
    var price: String? = ""//默认是19.9，需要自己调接口，新人还是golbal=1,
}
