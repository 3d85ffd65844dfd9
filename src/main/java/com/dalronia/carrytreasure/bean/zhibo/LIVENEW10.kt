package com.dalronia.carrytreasure.bean.zhibo

//家人共学  该课程需要购买   LIVENEW10
class LIVENEW10 {
    /**
     * All fields are non-null strings. shangtype uses the codes listed in its comment.
     */
    var msg: String = ""
    var status: String = ""
    var isopenshang: String = ""
    var divideproportion: String = ""
    //家人共学介绍
    var introduce: String = ""
    //打赏的类型
    // 10打赏直播间 11打赏老师 12不能打赏 13可以打赏
    var shangtype: String = ""
}
