/*
 * Holds course detail page data on top of BaseInfo: a middle banner, VIP expiry fields, course,
 * listen and section lists, and flags for a private teaching package and test users.
 */
package com.dalronia.carrytreasure.bean.zhibo

import com.dalronia.carrytreasure.bean.Advlist
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version7.CourseMunu

/**
 * desc:课程详情页
 */
class LIVENEW56 : BaseInfo() {
    var midBanner: Advlist? = null
    var vipFailureTime: String? = ""//vip到期时间
    var ifOldVip: String? = ""//是否vip过期
    /**
     * The lists start empty but are declared nullable, so readers must still handle null.
     */
    var courselist: MutableList<BuyInfo>? = mutableListOf()
    var listenlist: MutableList<BuyInfo>? = mutableListOf()
    var sectionlist: MutableList<CourseMunu>? = mutableListOf()
    var ifBuyPrivateTeach: String? = ""//是否已购买私教包
    var ifTestTopVip: Boolean = false//是否高阶会员身份测试用户
}
