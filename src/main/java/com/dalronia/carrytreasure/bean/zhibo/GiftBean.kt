/*
 * Plain gift bean of four nullable strings, each empty by default.
 */
package com.dalronia.carrytreasure.bean.zhibo

class GiftBean {
    var giftid: String? = ""
    var unusedmoney: String? = ""
    var failtime: String? = ""
    var title: String? = ""
}
