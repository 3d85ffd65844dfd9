/*
 * Mutable holder for one store purchase: item, payment and delivery fields, plus StoreOrder lines
 * in OrderItemList.
 */
package com.dalronia.carrytreasure.bean.version7

class StoreBuyInfo {
    var exchangeorderid: String? = ""
    var type: String? = ""
    var itemid: String? = ""
    var itempic: String? = ""
    var itemname: String? = ""
    var memo: String? = ""
    var specification: String? = ""
    var cardno: String? = ""
    var costpoints: String? = ""
    var paytime: String? = ""
    var price: String? = ""
    var marketprice: String? = ""
    var giftnum: String? = ""
    var paymoney: String? = ""
    var ifdelivery: String? = ""
    var courseroomid: String? = ""
    var logistics: String? = ""
    /**
     * Numeric, unlike the string fields; starts at zero.
     */
    var refund: Int? = 0
    var endtime: String? = ""
    var paystate: String? = ""

    /**
     * Starts empty, not null.
     */
    var OrderItemList: List<StoreOrder>? = ArrayList()
    /**
     * Defaults to 1; postage below defaults to 0.
     */
    var ordertype: Int? = 1
    var postage: Int? = 0
}
