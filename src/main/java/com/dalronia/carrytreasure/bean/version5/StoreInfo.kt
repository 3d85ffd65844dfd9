/*
 * Holds five nullable string fields for one item, each defaulting to empty.
 */
package com.dalronia.carrytreasure.bean.version5

class StoreInfo {
    var itemid: String? = ""
    var itemname: String? = ""
    var costpoints: String? = ""
    var price: String? = ""
    var itempic: String? = ""
}
