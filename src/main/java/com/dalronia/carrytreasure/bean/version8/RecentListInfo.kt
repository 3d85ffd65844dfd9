/*
 * Extends BaseInfo with share title, text, image and link fields, a top-VIP flag kept as "1" or
 * "0", and a nested list wrapper.
 */
package com.dalronia.carrytreasure.bean.version8

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version4.LiveBean

class RecentListInfo : BaseInfo() {
    var data: InnerList? = null
    var sharedesc: String? = ""//分享描述,
    var shareurl: String? = ""//分享链接,
    var sharepic: String? = ""//分享图,
    var sharetitle: String? = ""//分享标题,
    var ifTopVip: String? = "" //是否是超级vip（1是；0不是）

    /**
     * The LiveBean list is read through data, one level down.
     */
    class InnerList {
        var courseroomList: List<LiveBean>? = null

    }
}
