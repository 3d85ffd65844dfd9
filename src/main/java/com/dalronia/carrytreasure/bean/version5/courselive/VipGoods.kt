/*
 * Serializable holder for a VIP benefit product: prices and the special title are strings
 * defaulting to "0", vipTitle to empty, goodsid to 0.
 */
package com.dalronia.carrytreasure.bean.version5.courselive

import java.io.Serializable

class VipGoods: Serializable {
    /**vip权益商品ID*/
    var goodsid: Int? = 0
    /**商品原价格*/
    var price: String? = "0"
    /**商品现价格*/
    var newprice: String? = "0"
    /**vip权益商品原价格*/
    var topprice: String? = "0"
    /**vip权益商品临时优惠价格*/
    var specialprice: String? = "0"
    /**vip权益商品临时优惠标题文字*/
    var specialtitle: String? = "0"
    /**vip标题*/
    var vipTitle: String? = ""
    /**vip临时权益价格*/
    var temporaryTopPrice: String? = "0"
}
