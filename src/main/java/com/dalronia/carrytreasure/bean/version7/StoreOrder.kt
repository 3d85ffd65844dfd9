/*
 * Mutable holder for one order line, as listed in StoreBuyInfo.OrderItemList; every field is a
 * nullable string defaulting to empty.
 */
package com.dalronia.carrytreasure.bean.version7

class StoreOrder {
    var orderid: String? = ""
    var itemid: String? = ""
    var itempic: String? = ""
    var itemname: String? = ""
    var courseroomid: String? = ""
    var price: String? = ""
    var giftnum: String? = ""
    var specification: String? = ""
    var type: String? = ""
    var logistics: String? = ""
    var cardnoList: String? = ""
}
