/*
 * Extends BaseInfo with a live course model, a top-VIP flag string ("0" or "1"), and goods and
 * inviter lists that default to empty mutable lists.
 */
package com.dalronia.carrytreasure.bean.version5.courselive

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.informations.AuthorModel
import com.dalronia.carrytreasure.bean.zhibo.Course01

class LiveInfo: BaseInfo() {
    //直播课模型
    var livemodel: Course01? = null
    //是否是最顶端的vip  0 不是 1是
    var ifTopVip: String? = ""
    //直播课详情页已购推荐列表商品列表(空[]或者有值)
    var goodslist: MutableList<StudyBuyInfo>? = mutableListOf()
    //邀请人列表
    var invitelist: MutableList<AuthorModel>? = mutableListOf()
}
