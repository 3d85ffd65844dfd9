package com.dalronia.carrytreasure.bean.version8

class NewUserFirstOrder {
    var courseroomid: String? = ""//课程id
    var goodsType = 0//商品类型 0.直播间  1.课程  3.高端直播课,
    var nowprice: String? = ""//现价,
    var price: String? = ""//原价,
    var title: String? = ""//标题,
    var goodsid = 0//商品id,
    var codeid: String? = ""//订单号,
    /**
     * Remaining payment time is nullable, so read it with a null check even though it defaults to
     * 0.
     */
    var failuretimestamp: Long? = 0L//付款剩余时间
    var type: String? = ""//1直播，2课程,
    var imgurl: String? = ""//图片连接,
    var subhead: String? = ""//标签,
    /**
     * Set by the app, not the server, to mark whether the item can be bought.
     */
    var hasbought = false//app使用，用来说明是否可购买，，跟type为0的标志是一样的
}
